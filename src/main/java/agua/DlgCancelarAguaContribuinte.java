/*
 * Lets a user cancel, for the current exercise, the unpaid water movements of one contributor, who
 * is picked by registration number and owner name. The constructor builds the form and then runs
 * the F9 search at once. That search's callback fills the owner and registration fields, and
 * pressing Enter in the owner field runs a narrower search that fills the same two fields. The F6
 * action reads those fields and the reason, finds the water record through its property in one
 * transaction, stamps its unpaid movements as cancelled and commits. Both search paths and the
 * cancel step share only the text fields and the Acesso object.
 */
package agua;

import componente.Acesso;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.HotkeyDialog;
import componente.Util;

import comum.MovimentoNaoEncontradoException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class DlgCancelarAguaContribuinte extends HotkeyDialog {

    /**
     * Supplies the shared connection handed to both search dialogs and the fresh transaction
     * opened for each cancellation.
     */
    private Acesso acesso;
    public EddyLinkLabel btnAjuda1;
    private JButton btnCalcular;
    private JButton btnFechar;
    private ButtonGroup buttonGroup1;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JSeparator jSeparator3;
    private JLabel labSubTitulo;
    private JLabel labTitulo;
    public EddyLinkLabel lbFileChooser2;
    private JPanel pnlCorpo;
    /**
     * Registration number written by the search callbacks and used as the lookup key in eventoF6.
     * Its mask is set in the constructor only when one is configured.
     */
    private EddyFormattedTextField txtInscricao;
    /**
     * Free-text reason. It must reach five characters after trimming, and it is stored untrimmed,
     * as typed, on each cancelled movement.
     */
    private JTextField txtMotivo;
    /**
     * Owner name. Whether it is empty decides if eventoF9 shows the search window or calls buscar
     * directly with this name.
     */
    private JTextField txtProprietario;

    public DlgCancelarAguaContribuinte(Frame parent, Acesso acesso) {
        super(parent, true);
        initComponents();
        // The global mask is applied only when it is non-null and non-empty; otherwise the field
        // keeps its default format.
        if (Global.mascaraInscricao != null && !Global.mascaraInscricao.equals("")) {
            txtInscricao.setMask(Global.mascaraInscricao);
        }
        
        // acesso is stored after initComponents but before eventoF9, which needs it for the search
        // connection. Calling eventoF9 above this line would dereference a null field.
        this.acesso = acesso; 
        // Passing null centres the dialog on the screen rather than on the parent frame.
        setLocationRelativeTo(null);
        // The owner field is still empty here, so this start-up call always takes the path that
        // shows the search window.
        eventoF9();
    }
    
    /**
     * Cancels the selected contributor's movements after a confirmation prompt, and only while the
     * cancel button is enabled. The reason checks run after the transaction is opened, so a
     * rejected reason still reaches the finally block that closes it.
     */
    protected void eventoF6() {
        if(btnCalcular.isEnabled()){
            if(Util.confirmado("Tem certeza que deseja cancelar o cálculo do contribuinte?")){
                try {
                    // Each cancellation gets its own transaction. The finally below closes it on
                    // every path, including the early returns for an invalid reason.
                    Connection c = acesso.novaTransacao();
                    try{
                        if(txtMotivo.getText().trim().length() == 0){
                            Util.mensagemInformacao("Digite o motivo do cancelamento");
                            return;
                        }
                        // A trimmed length below five is rejected. For example, "abc" (3) fails,
                        // "multa" (5) passes, and surrounding spaces never count toward the
                        // length.
                        if(txtMotivo.getText().trim().length() < 5){
                            Util.mensagemInformacao("O motivo deve ter mais caracteres!");
                            return;
                        }
                        // buscando a inscricao
                        int id_agua = 0;
                        // Joins the water record to its property so the typed registration can
                        // locate it, limited to the current exercise. Only the first row returned
                        // is used.
                        String sql = "select id_agua from agua a inner join iptu_imovel ii "
                            + "on ii.id_iptu_imovel = a.id_iptu_imovel where inscricao = " + Util.quotarStr(txtInscricao.getText())
                            + "\nand id_exercicio = " + Global.id_exercicio;
                        ResultSet rs = c.createStatement().executeQuery(sql);
                        if(rs.next()){
                            id_agua = rs.getInt("id_agua");
                            
                            // cancelando movimento
                            sql = "update agua_movimento set cancelado = 1, dt_cancelamento = " + Util.parseSqlDate(new java.util.Date())
                            + ", MOTIVO = " + Util.quotarStr(txtMotivo.getText())
                            + " where ID_AGUA = " + id_agua +"\n"
                            + " and id_exercicio = " + Global.id_exercicio + "\n"
                            + " and dt_pagamento is null";
                            // Only movements with no payment date are changed, so paid
                            // installments keep their state. The row count from executeUpdate is
                            // not read, so the success message appears whether one row or none
                            // matched.
                            Statement s = c.createStatement();
                            s.executeUpdate(sql);
                            s.close();
                            // The commit runs before the success message, so the message is only
                            // shown after the change has been committed.
                            c.commit();
                            Util.mensagemInformacao("Cancelamento efetuado com sucesso!");
                            
                        }else{
                            // No row exists for this registration in the current exercise, so
                            // nothing is updated before the connection closes.
                            Util.mensagemErro("Inscrição não encontrada!");
                        }
                        
                    }catch(IllegalArgumentException ex){
                        // Any IllegalArgumentException raised inside the block shows its own
                        // message, then the transaction is rolled back.
                        Util.mensagemAlerta(ex.getMessage());
                        c.rollback();
                    
                    }catch(MovimentoNaoEncontradoException ex){
                        // Reports a fixed not-found alert and rolls back.
                        Util.mensagemAlerta("Movimento não encontrado!");
                        c.rollback();
                    
                    }finally{
                        // This close covers success, both handled exceptions and the validation
                        // returns.
                        c.close();
                    }
                    
                } catch (SQLException ex) {
                    // SQL failures from opening, querying, updating, committing, rolling back or
                    // closing all end here and are reported with one message.
                    Util.erro("Erro ao cancelar o cálculo.", ex);
                }
                
            }
        }
        
    }
    
    /**
     * Opens the person search with an empty extra filter, unlike the Enter path, which restricts
     * it. The callback clears both fields first, so a null selection leaves them empty instead of
     * keeping stale values.
     */
    protected void eventoF9() {
        DlgBuscaParcela dlg = new DlgBuscaParcela(acesso.getConexao(), new DlgBuscaParcela.Callback() {
            public void acao(DlgBuscaParcela.Pessoa p) {
                txtProprietario.setText("");
                txtInscricao.setText("");
                if (p != null) {
                    txtProprietario.setText(p.getNome());
                    txtInscricao.setText(p.getInscricao());
                }
            }
        }, "", "Busca de Pessoas / Empresas");

        // If a name is already typed, buscar is called with it and the search window is not shown
        // here.
        String nome = txtProprietario.getText().trim();
        if (nome.length() == 0) {
            dlg.setVisible(true);
        } else {
            dlg.buscar(nome, 0);
        }
    }

    /**
     * Builds three regions of the content pane: a white header at the top, the input body in the
     * centre and the button bar at the bottom. It then packs the dialog to their preferred sizes.
     */
    private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        jPanel1 = new JPanel();
        labTitulo = new JLabel();
        labSubTitulo = new JLabel();
        jLabel7 = new JLabel();
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        jSeparator3 = new JSeparator();
        btnFechar = new JButton();
        btnCalcular = new JButton();
        btnAjuda1 = new EddyLinkLabel();
        pnlCorpo = new JPanel();
        jLabel5 = new JLabel();
        txtProprietario = new JTextField();
        lbFileChooser2 = new EddyLinkLabel();
        txtInscricao = new EddyFormattedTextField();
        jLabel6 = new JLabel();
        txtMotivo = new JTextField();

        // Closing the window disposes it, with the same effect as the F5 button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Cálculo do IPTU");

        jPanel1.setBackground(new Color(255, 255, 255));
        jPanel1.setPreferredSize(new Dimension(100, 65));

        labTitulo.setFont(new Font("Dialog", 1, 14));
        labTitulo.setText("CANCELAR CÁLCULO DO CONTRIBUINTE");

        labSubTitulo.setFont(new Font("Dialog", 0, 11));
        labSubTitulo.setText("Selecione a inscrição do contribuinte");

        jLabel7.setIcon(new ImageIcon(getClass().getResource("/img/contrato.png")));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The stretchable gap between the text and the icon keeps the icon at the right edge as
        // the dialog widens.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(labTitulo)
                    .add(labSubTitulo))
                .addPreferredGap(LayoutStyle.RELATED, 254, Short.MAX_VALUE)
                .add(jLabel7)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel7)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(labTitulo)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(labSubTitulo)))
                .addContainerGap())
        );
        getContentPane().add(jPanel1, BorderLayout.NORTH);

        jPanel2.setPreferredSize(new Dimension(100, 50));
        jPanel2.setLayout(new BorderLayout());

        jPanel4.setBackground(new Color(237, 237, 237));
        jPanel4.setOpaque(false);

        jSeparator3.setBackground(new Color(238, 238, 238));
        jSeparator3.setForeground(new Color(183, 206, 228));

        btnFechar.setFont(new Font("Dialog", 0, 11));
        btnFechar.setMnemonic('C');
        btnFechar.setText("F5 - Fechar");
        btnFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnFecharActionPerformed(evt);
            }
        });

        btnCalcular.setFont(new Font("Dialog", 0, 11));
        btnCalcular.setMnemonic('I');
        btnCalcular.setText("F6 - Cancelar Cálculo");
        // The cancel button leads to eventoF6, the same method its F6 label names.
        btnCalcular.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCalcularActionPerformed(evt);
            }
        });

        btnAjuda1.setIcon(new ImageIcon(getClass().getResource("/img/ajuda_17.png")));
        btnAjuda1.setText("Ajuda");
        btnAjuda1.setFont(new Font("Dialog", 0, 11));
        btnAjuda1.setName("");
        btnAjuda1.setOpaque(false);
        btnAjuda1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                btnAjuda1MouseClicked(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // The container gap of 302 can grow, which keeps the help, cancel and close buttons
        // aligned to the right.
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jSeparator3, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap(302, Short.MAX_VALUE)
                .add(btnAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(btnCalcular)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnFechar)
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .add(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnFechar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(btnCalcular, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(btnAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(14, 14, 14))
        );

        jPanel2.add(jPanel4, BorderLayout.CENTER);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pnlCorpo.setBackground(new Color(250, 250, 250));

        jLabel5.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel5.setText("Inscrição:");

        txtProprietario.setFont(new Font("Dialog", 0, 11));
        txtProprietario.setName("nome");
        txtProprietario.setPreferredSize(new Dimension(67, 21));
        // Enter in the owner field starts the filtered search.
        txtProprietario.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtProprietarioKeyPressed(evt);
            }
        });

        lbFileChooser2.setBackground(new Color(255, 255, 255));
        lbFileChooser2.setIcon(new ImageIcon(getClass().getResource("/img/binoculo_16.png")));
        lbFileChooser2.setText("F9");
        lbFileChooser2.setFont(new Font("Dialog", 1, 11));
        lbFileChooser2.setName("");
        lbFileChooser2.setOpaque(false);
        // Clicking the F9 label repeats the search used at start-up.
        lbFileChooser2.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lbFileChooser2MouseClicked(evt);
            }
        });
        lbFileChooser2.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                lbFileChooser2KeyPressed(evt);
            }
        });

        jLabel6.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel6.setText("Motivo do cancelamento:");

        txtMotivo.setFont(new Font("Dialog", 0, 11));

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        // The top row holds the registration field at a fixed width of 126, the growing owner
        // field and the search link. The second row holds the reason field at a fixed width of
        // 282, with filler after it.
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(jLabel5)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtInscricao, GroupLayout.PREFERRED_SIZE, 126, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtProprietario, GroupLayout.DEFAULT_SIZE, 361, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(lbFileChooser2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(jLabel6)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtMotivo, GroupLayout.PREFERRED_SIZE, 282, GroupLayout.PREFERRED_SIZE)
                        .add(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel5)
                    .add(txtProprietario, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(lbFileChooser2, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                    .add(txtInscricao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel6)
                    .add(txtMotivo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(21, Short.MAX_VALUE))
        );

        getContentPane().add(pnlCorpo, BorderLayout.CENTER);

        // pack comes after every panel is added, so the dialog takes their combined preferred
        // sizes.
        pack();
    }

    private void btnFecharActionPerformed(ActionEvent evt) {
        // Closes the dialog without touching the database.
        dispose();
    }

    private void btnCalcularActionPerformed(ActionEvent evt) {
        eventoF6();
    }

    private void txtProprietarioKeyPressed(KeyEvent evt) {
        // Only Enter reacts. A blank owner skips the search, but focus still moves to the
        // registration field.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            if (!txtProprietario.getText().trim().equals("")) {
                // This search passes a filter on link type, an unset dt_baixa and the current
                // exercise, so it can return fewer people than the F9 search.
                DlgBuscaParcela dlg = new DlgBuscaParcela(acesso.getConexao(), new DlgBuscaParcela.Callback() {
                    public void acao(DlgBuscaParcela.Pessoa p) {
                        txtProprietario.setText("");
                        txtInscricao.setText("");
                        if (p != null) {
                            txtProprietario.setText(p.getNome());
                            txtInscricao.setText(p.getInscricao());
                        }
                    }
                }, " tp_vinculo=2 and dt_baixa is null and mi.id_exercicio=" + Global.id_exercicio, "Busca de Pessoas / Empresas");
                // Searches with the text as typed, untrimmed, although the blank check above trims
                // it.
                dlg.buscar(txtProprietario.getText(), 0);
            }
            // Focus moves whether or not a search ran.
            txtInscricao.requestFocus();
        }
    }

    private void lbFileChooser2MouseClicked(MouseEvent evt) {
        eventoF9();
    }
    
    private void lbFileChooser2KeyPressed(KeyEvent evt) {
    }

    private void btnAjuda1MouseClicked(MouseEvent evt) {
        // Hands the help page address to Util.abrirURL.
        Util.abrirURL("http://ajuda.example/helpwiki/index.php/IPTU/Cancelar Parcelas");
    }
}
