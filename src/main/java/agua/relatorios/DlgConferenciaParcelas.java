/*
 * Shows a modal dialog where the user picks a sort order and, optionally, a proprietor name or
 * registration number, then runs the parcel conference report with those choices. The constructor
 * that takes an Acesso stores it, builds the components, centres the window and opens a
 * transaction. Closing the dialog closes that transaction through the window listener. F9, Enter
 * in the search field or a click on the binocular label opens a DlgBuscaParcela lookup, whose
 * callback writes the chosen value back into the search field. Printing turns the selected radio
 * button into an order code and the search text into a SQL condition fragment, hands both to
 * RptParcelas, shows the report and closes the dialog.
 */
package agua.relatorios;

import agua.DlgBuscaParcela;
import agua.Global;

import componente.Acesso;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.event.KeyEvent;
import java.sql.Connection;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/** Dialogo de impressao de relatorio de conferencia de parcelas por FILTRO */
public class DlgConferenciaParcelas extends HotkeyDialog {

    /**
     * Holds the four order radio buttons so that only one can be selected at a time; ok() reads
     * this group to choose the order code.
     */
    private ButtonGroup GroupOrdem;
    private JButton btnCancelar;
    private JButton btnImprimir;
    private ButtonGroup buttonGroup;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JLabel labTitulo;
    public EddyLinkLabel lblBuscar;
    private JPanel pnlCorpo;
    private JRadioButton rdEndEntrega;
    private JRadioButton rdEndImovel;
    private JRadioButton rdInscricao;
    private JRadioButton rdProprietario;
    /**
     * Search text that the lookup fills in and ok() turns into a filter; its input mask changes
     * with the "Buscar por" combo.
     */
    private EddyFormattedTextField txtBusca;
    /**
     * Index 0 means search by proprietor name and index 1 by registration; eventoF9, ok and the
     * mask handler all branch on these indexes.
     */
    private JComboBox txtBuscarPor;
    /**
     * Supplies the connection for lookups and the transaction; only the Acesso constructor sets
     * it, so the plain Frame constructor leaves it null.
     */
    Acesso acesso;
    /**
     * Opened at the end of the Acesso constructor and closed in the windowClosed listener, so its
     * lifetime matches the dialog's.
     */
    private Connection transacao ;
    /**
     * Builds the three bands of the dialog: a white header, a body with order and search panels,
     * and a footer with the buttons. It also wires every listener to the handler methods below.
     */
    private void initComponents() {
        buttonGroup = new ButtonGroup();
        GroupOrdem = new ButtonGroup();
        jPanel1 = new JPanel();
        labTitulo = new JLabel();
        jLabel2 = new JLabel();
        jLabel6 = new JLabel();
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        btnCancelar = new JButton();
        btnImprimir = new JButton();
        jSeparator3 = new JSeparator();
        pnlCorpo = new JPanel();
        jSeparator2 = new JSeparator();
        jSeparator1 = new JSeparator();
        jPanel3 = new JPanel();
        rdInscricao = new JRadioButton();
        rdProprietario = new JRadioButton();
        rdEndImovel = new JRadioButton();
        rdEndEntrega = new JRadioButton();
        jPanel5 = new JPanel();
        jLabel3 = new JLabel();
        txtBuscarPor = new JComboBox<>();
        jLabel1 = new JLabel();
        lblBuscar = new EddyLinkLabel();
        txtBusca = new EddyFormattedTextField();

        // Disposing on close means the close box also ends in windowClosed, the one place the
        // transaction is closed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");
        // Whichever way the dialog closes, disposing it fires windowClosed, which gives back the
        // transaction opened in the constructor.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                try {
                    transacao.close();
                } catch (java.sql.SQLException e) {
                    e.printStackTrace();
                }
            }
        });

        // Header band with the title, the instruction line and the printer icon, kept at 65 pixels
        // high.
        jPanel1.setBackground(new java.awt.Color(255, 255, 255));
        jPanel1.setPreferredSize(new java.awt.Dimension(100, 65));

        labTitulo.setFont(new java.awt.Font("Dialog", 1, 14));
        labTitulo.setText("RELATÓRIO DE CONFERÊNCIA DE PARCELAS");

        jLabel2.setFont(new java.awt.Font("Dialog", 0, 12));
        jLabel2.setText("Selecione a ordem e a pesquisa desejada");

        jLabel6.setIcon(new ImageIcon(getClass().getResource("/img/impressora_42.png")));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(labTitulo)
                    .add(jLabel2))
                .addPreferredGap(LayoutStyle.RELATED, 141, Short.MAX_VALUE)
                .add(jLabel6)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(labTitulo)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel2))
                    .add(GroupLayout.TRAILING, jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .add(12, 12, 12))
        );

        // The header goes at the top, the buttons at the bottom and the body in the centre of the
        // BorderLayout content pane.
        getContentPane().add(jPanel1, java.awt.BorderLayout.PAGE_START);

        jPanel2.setPreferredSize(new java.awt.Dimension(100, 50));
        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel4.setBackground(new java.awt.Color(237, 237, 237));
        jPanel4.setOpaque(false);

        btnCancelar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnCancelar.setMnemonic('C');
        // The F5 label matches eventoF5, which does the same thing as this button: it closes the
        // dialog.
        btnCancelar.setText("F5 - Cancelar");
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnImprimir.setFont(new java.awt.Font("Dialog", 0, 11));
        btnImprimir.setMnemonic('O');
        // Despite its name, btnImprimir is labelled "Visualizar"; it and eventoF6 both call ok(),
        // which shows the report.
        btnImprimir.setText("F6 - Visualizar");
        btnImprimir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnImprimirActionPerformed(evt);
            }
        });

        jSeparator3.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator3.setForeground(new java.awt.Color(183, 206, 228));

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap(335, Short.MAX_VALUE)
                .add(btnImprimir)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancelar)
                .addContainerGap())
            .add(jSeparator3, GroupLayout.DEFAULT_SIZE, 526, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .add(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(btnImprimir, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        jPanel2.add(jPanel4, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        pnlCorpo.setBackground(new java.awt.Color(250, 250, 250));

        jSeparator1.setBackground(new java.awt.Color(239, 243, 231));
        jSeparator1.setForeground(new java.awt.Color(183, 206, 228));

        // Order panel; its four radio buttons map in ok() to the codes 1, 3, 5 and 6.
        jPanel3.setBackground(new java.awt.Color(255, 255, 255));
        jPanel3.setBorder(BorderFactory.createTitledBorder("Opções de Impressão"));

        rdInscricao.setBackground(new java.awt.Color(250, 250, 250));
        GroupOrdem.add(rdInscricao);
        rdInscricao.setFont(new java.awt.Font("Dialog", 0, 11));
        // Starting with Inscrição selected means the group always has a selection, so ok() never
        // reaches the report with an empty order code from normal use.
        rdInscricao.setSelected(true);
        rdInscricao.setText("Inscrição");
        rdInscricao.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdInscricao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdInscricaoActionPerformed(evt);
            }
        });

        rdProprietario.setBackground(new java.awt.Color(250, 250, 250));
        GroupOrdem.add(rdProprietario);
        rdProprietario.setFont(new java.awt.Font("Dialog", 0, 11));
        rdProprietario.setText("Proprietário");
        rdProprietario.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdProprietario.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdProprietarioActionPerformed(evt);
            }
        });

        rdEndImovel.setBackground(new java.awt.Color(250, 250, 250));
        GroupOrdem.add(rdEndImovel);
        rdEndImovel.setFont(new java.awt.Font("Dialog", 0, 11));
        rdEndImovel.setText("Endereço de imóvel");
        rdEndImovel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdEndImovel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdEndImovelActionPerformed(evt);
            }
        });

        rdEndEntrega.setBackground(new java.awt.Color(250, 250, 250));
        GroupOrdem.add(rdEndEntrega);
        rdEndEntrega.setFont(new java.awt.Font("Dialog", 0, 11));
        rdEndEntrega.setText("Endereço de entrega");
        rdEndEntrega.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdEndEntrega.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdEndEntregaActionPerformed(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(rdInscricao)
                    .add(rdProprietario))
                .addPreferredGap(LayoutStyle.RELATED, 190, Short.MAX_VALUE)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(rdEndImovel)
                    .add(rdEndEntrega))
                .add(102, 102, 102))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(rdInscricao)
                    .add(rdEndImovel))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(rdProprietario)
                    .add(rdEndEntrega))
            )
        );

        // Search panel: the combo picks what the text means, the text field holds it, and the F9
        // label opens the lookup.
        jPanel5.setBackground(new java.awt.Color(255, 255, 255));
        jPanel5.setBorder(BorderFactory.createTitledBorder("Opções de Pesquisa"));

        jLabel3.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel3.setText("Buscar por:");

        txtBuscarPor.setFont(new java.awt.Font("Dialog", 0, 11));
        // The position of these two entries is relied on by index elsewhere; reordering them would
        // swap name and registration handling in every branch.
        txtBuscarPor.setModel(new DefaultComboBoxModel<>(new String[] {
                "Proprietário", "Inscrição"}));
        txtBuscarPor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtBuscarPorActionPerformed(evt);
            }
        });

        jLabel1.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel1.setText("Busca:");

        lblBuscar.setBackground(new java.awt.Color(255, 255, 255));
        lblBuscar.setIcon(new ImageIcon(getClass().getResource("/img/binoculo_16.png")));
        // Shows the F9 hotkey next to the icon; clicking it does the same as eventoF9.
        lblBuscar.setText("F9");
        lblBuscar.setFont(new java.awt.Font("Dialog", 1, 11));
        lblBuscar.setName("");
        lblBuscar.setOpaque(false);
        lblBuscar.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblBuscarMouseClicked(evt);
            }
        });
        lblBuscar.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                lblBuscarKeyPressed(evt);
            }
        });

        txtBusca.setFont(new java.awt.Font("Dialog", 0, 11));
        // Enter in the search field starts the lookup without leaving the keyboard.
        txtBusca.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtBuscaKeyPressed(evt);
            }
        });

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel3)
                    .add(txtBuscarPor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(15, 15, 15)
                .add(jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel5Layout.createSequentialGroup()
                        .add(txtBusca, GroupLayout.DEFAULT_SIZE, 342, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(lblBuscar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(jPanel5Layout.createSequentialGroup()
                        .add(jLabel1)
                        .add(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel5Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jLabel3)
                    .add(jLabel1))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(txtBusca, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanel5Layout.createSequentialGroup()
                        .add(jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(txtBuscarPor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(lblBuscar, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                        .add(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator1, GroupLayout.DEFAULT_SIZE, 293, Short.MAX_VALUE)
                .add(233, 233, 233))
            .add(GroupLayout.TRAILING, jSeparator2, GroupLayout.DEFAULT_SIZE, 526, Short.MAX_VALUE)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(22, Short.MAX_VALUE))
        );

        getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);

        // Sizes the dialog from the preferred sizes set above, which is why no explicit size is
        // given.
        pack();
    }

    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {
        fechar();
    }

    private void btnImprimirActionPerformed(java.awt.event.ActionEvent evt) {
        ok();
    }

    /**
     * The radio handlers are empty because the choice is only read when ok() runs.
     */
    private void rdProprietarioActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void rdEndImovelActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void rdEndEntregaActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void rdInscricaoActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void lblBuscarMouseClicked(java.awt.event.MouseEvent evt) {
        eventoF9();
    }

    private void lblBuscarKeyPressed(java.awt.event.KeyEvent evt) {
    }

    /**
     * Switches the input mask when the search type changes. For example, choosing index 1 while
     * Global.mascaraInscricao is non-empty applies that mask, so a registration is typed in its
     * formatted shape. Choosing index 0, or having no mask configured, removes the mask so names
     * can be typed freely. Existing text in the field is not cleared here.
     */
    private void txtBuscarPorActionPerformed(java.awt.event.ActionEvent evt) {
        if (txtBuscarPor.getSelectedIndex() == 1
            && Global.mascaraInscricao != null && !Global.mascaraInscricao.equals("")) {
            txtBusca.setMask(Global.mascaraInscricao);
        } else {
            txtBusca.setMask(null);
        }

    }

    private void txtBuscaKeyPressed(java.awt.event.KeyEvent evt) {
        // Only Enter triggers the lookup; other keys are left to the field.
        if (evt.getKeyCode()==KeyEvent.VK_ENTER){
            eventoF9();
        }
    }

    /**
     * Same action as the Cancel button: disposes the dialog and so closes the transaction.
     */
    protected void eventoF5() {
        fechar();
    }

    /**
     * Same action as the Visualizar button: runs the report.
     */
    protected void eventoF6() {
        ok();
    }

    /**
     * Opens a lookup that is restricted by the same condition in both branches: tp_vinculo 2, no
     * dt_baixa, no cancellation date and the current Global.id_exercicio. The branch chosen by the
     * combo decides whether the callback writes back the person's name or their registration. A
     * null selection clears the field. With an empty field the lookup window is shown for the user
     * to search; otherwise the text is passed straight to buscar.
     */
    protected void eventoF9() {

        if(txtBuscarPor.getSelectedIndex()==0){

            // The condition is built by appending Global.id_exercicio as a number into the SQL
            // text; the lookup receives it together with the window title.
            DlgBuscaParcela dlg = new DlgBuscaParcela(acesso.getConexao(),

                                         new DlgBuscaParcela.Callback() {

                                             public void acao(DlgBuscaParcela.Pessoa p) {
                                                 if(p!=null){
                                                     txtBusca.setText(p.getNome());
                                                 }else{
                                                     txtBusca.setText("");
                                                 }

                                             }
                                         },
                                         " pi.tp_vinculo=2 and pi.dt_baixa is null and am.dt_cancelamento is null " +
                                         "and am.id_exercicio="+Global.id_exercicio, "Busca de Pessoas / Empresas");
            // The name is trimmed, so input made only of spaces counts as empty and opens the
            // lookup window instead of searching; any other text goes to buscar with mode 0.
            String nome = txtBusca.getText().trim();
            if(nome.length()==0){
                dlg.setVisible(true);
            }else{
                dlg.buscar(nome,0);
            }

        }else if(txtBuscarPor.getSelectedIndex()==1){
            // Same lookup and condition as the name branch, but the callback writes the
            // registration, so the field receives the value in the form getInscricao returns.
            DlgBuscaParcela dlg = new DlgBuscaParcela(acesso.getConexao(),

                                         new DlgBuscaParcela.Callback() {

                                             public void acao(DlgBuscaParcela.Pessoa p) {
                                                 if(p!=null){
                                                     txtBusca.setText(p.getInscricao());
                                                 }else{
                                                     txtBusca.setText("");
                                                 }

                                             }
                                         }," pi.tp_vinculo=2 and pi.dt_baixa is null and am.dt_cancelamento is null " +
                                         "and am.id_exercicio="+Global.id_exercicio, "Busca de Pessoas / Empresas");
            // When a mask is configured, the displayed text is passed through Util.desmascarar
            // before the search; otherwise the text goes as typed.
            String inscricao;
            if (Global.mascaraInscricao != null && !Global.mascaraInscricao.isEmpty()) {
                inscricao = Util.desmascarar(Global.mascaraInscricao, txtBusca.getText());
            } else {
                inscricao = txtBusca.getText();
            }
            // An empty registration opens the lookup window; any other value is searched directly
            // with mode 1.
            if(inscricao.length()==0){
                dlg.setVisible(true);
            }else{
                dlg.buscar(inscricao,1);
            }
        }
    }

    /**
     * Only sets the parent and modality; it builds no components and opens no transaction, so the
     * Acesso constructor is the one that yields a working dialog.
     */
    public DlgConferenciaParcelas(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
    }

    /**
     * The order matters. acesso is stored before the components are built, and the transaction is
     * opened last, after the window listener that closes it is already attached. With no parent
     * frame, centralizar places the dialog by its own rule.
     */
    public DlgConferenciaParcelas(Acesso acesso) {
        this(null,true);
        this.acesso = acesso;
        initComponents();
        centralizar();
        this.transacao = acesso.novaTransacao();
    }

    /**
     * Every exit path (Cancel, F5, the close box and the end of ok) goes through dispose, which
     * fires windowClosed and closes the transaction.
     */
    private void fechar(){
        dispose();
    }

    /**
     * Collects the dialog state and runs the report. The order becomes a code string: Inscrição
     * gives "1", Proprietário "3", Endereço de imóvel "5" and Endereço de entrega "6". The search
     * becomes a SQL fragment that starts with " AND ", or stays empty when the trimmed text is
     * blank.
     */
    private void ok(){

        String ord = "";

        if(GroupOrdem.isSelected(rdInscricao.getModel())){ord="1";}
        else if(GroupOrdem.isSelected(rdProprietario.getModel())){ord="3";}
        else if(GroupOrdem.isSelected(rdEndImovel.getModel())){ord="5";}
        else if(GroupOrdem.isSelected(rdEndEntrega.getModel())){ord="6";}


        String pesquisa = "";

        // Text made only of spaces adds no filter, so the report is run for everything that
        // matches its own conditions.
        if(txtBuscarPor.getSelectedIndex()==0 && !txtBusca.getText().trim().equals("")){

            // With index 0 and the text " Silva ", the trimmed "Silva" is quoted by Util.quotarStr
            // and appended as a LIKE on P.NOME. The text is compared as given, so any wildcard has
            // to be typed by the user.
            pesquisa += " AND P.NOME LIKE " + Util.quotarStr(txtBusca.getText().trim() );

        }else if(txtBuscarPor.getSelectedIndex()==1 && !txtBusca.getText().trim().equals("")){

            // The registration is stripped of its mask before quoting when a mask exists, so the
            // stored form is what gets compared against II.INSCRICAO.
            if (Global.mascaraInscricao != null && !Global.mascaraInscricao.isEmpty()) {
                pesquisa += " AND II.INSCRICAO LIKE " + Util.quotarStr(Util.desmascarar(
                    Global.mascaraInscricao, txtBusca.getText().trim()));
            } else {
                pesquisa += " AND II.INSCRICAO LIKE " + Util.quotarStr(txtBusca.getText().trim());
            }
        }

        // Passes null as the first argument, along with the shared Acesso, the order code and the
        // filter fragment; the report is shown before this dialog closes.
        RptParcelas rpt = new RptParcelas( null, acesso, ord, pesquisa );
        rpt.exibirRelatorio();

        // Closing after showing the report also closes the transaction opened in the constructor.
        fechar();

    }
}
