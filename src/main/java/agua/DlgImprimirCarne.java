/*
 * Lets the user pick water accounts by inscrição, by street or by neither, and optionally narrow
 * them to marked parcel numbers, one billing type and one due date. It then turns the matching
 * unpaid AGUA_MOVIMENTO rows into boletos shown in a JasperViewer. The constructor opens the
 * transaction c and fills the street and billing-type combos; the search label sets id_agua, and
 * preencherParcelas then lists that account's parcels as check boxes. ok reads the organisation
 * name, logo and bank code on a separate transaction, runs the boleto query on c in a background
 * thread behind a progress dialog, and then stamps DT_2VIA on IPTU_MOVIMENTO. The handlers and
 * that thread share id_agua, nomeLogradouro, mapParcela and c, and the close and cancel paths
 * close or replace c.
 */
package agua;

import componente.Acesso;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.HotkeyDialog;
import componente.Util;

import comum.Funcao;

import eddydata.febraban.Febraban;
import eddydata.modelo.janela.DlgProgresso;
import eddydata.sql.Valor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import net.sf.jasperreports.view.JasperViewer;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Non-modal dialog that builds water-bill boletos for one inscrição, one street or, with neither
 * chosen, every open parcel of the exercise, and shows them in a JasperViewer. F5 closes the
 * dialog; F6 and F7 start an emission.
 */
public class DlgImprimirCarne extends HotkeyDialog
{

    /**
     * Organisation name and bank code read by ok at the start of each emission; if that read fails
     * they keep the values of the previous run.
     */
    private String orgao                             = null;
    private String febraban                          = null;
    /**
     * Logo drawn on the boletos; ok replaces its image only when the organisation row carries logo
     * bytes.
     */
    private ImageIcon logotipo                       = new ImageIcon();
    private Acesso acesso;
    /**
     * Movimento whose DT_2VIA atualizarData_2Via stamps after an emission, and whose paid parcels
     * verificaTipoPagamento and atribuiCorpoCarne read.
     */
    private int id_movimento;
    private BigDecimal inscricao                     ;
    Febraban fb;
    /**
     * True while cmbLogradouro is being filled or cleared, so its action listener does
     * nothing.
     */
    private boolean lockCombo                   = true;
    /**
     * Street name used by the emission's street filter. carregaLogradouro reloads it from the
     * database by id rather than taking the combo text.
     */
    private String nomeLogradouro               =    "";
    /**
     * Set while preencherParcelas rebuilds the list and left set if its query fails, so
     * lstParcelaMouseClicked does not enable the due-date field in that state.
     */
    private boolean lockParcela;
    /**
     * Check boxes shown as lstParcela's rows; row i here and key i of mapParcela describe the same
     * parcel.
     */
    Vector<JCheckBox> vetorParcela = new Vector<JCheckBox>();
    /**
     * Maps a list row index to a Valor holding that parcel's number; the emission thread turns the
     * marked rows into the AM.PARCELA IN filter through it.
     */
    private HashMap<Integer, Valor> mapParcela      = new HashMap<Integer, Valor>();
    /**
     * Water account whose parcels are listed. It is set by the search callback or by a positive
     * argument to preencherParcelas, and zero means no account has been chosen.
     */
    private int id_agua                             = 0;
    

    private JButton btnCancelar;
    private JButton btnVisualizar;
    private JButton btnVisualizar1;
    private JCheckBox ckFormaPagamento;
    private JCheckBox ckInscricao;
    private JCheckBox ckParcela;
    private JComboBox cmbLogradouro;
    private ButtonGroup grupoSituacao;
    private JLabel jLabel2;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JScrollPane jScrollPane2;
    private JSeparator jSeparator1;
    private JSeparator jSeparator3;
    private JLabel labSubTitulo;
    private JLabel labTitulo;
    public EddyLinkLabel lblBuscar;
    private JLabel lblVencto;
    private JList lstParcela;
    private JPanel pnlCorpo;
    private EddyFormattedTextField txtInscricao1;
    private JComboBox txtTpCobranca;
    private EddyFormattedTextField txtdataVencimento;
    
    /**
     * Long-lived transaction used by the emission thread, qtdParcelas and atualizarData_2Via;
     * closing the progress dialog swaps it for a new one.
     */
    private Connection c ;
    
    /**
     * Builds the header, the button bar and the filter panel and connects the controls to their
     * handlers; the constructor calls it before anything else touches a component.
     */
    private void initComponents() {
        grupoSituacao = new ButtonGroup();
        jPanel1 = new JPanel();
        labTitulo = new JLabel();
        labSubTitulo = new JLabel();
        jLabel6 = new JLabel();
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        btnCancelar = new JButton();
        jSeparator3 = new JSeparator();
        btnVisualizar = new JButton();
        btnVisualizar1 = new JButton();
        pnlCorpo = new JPanel();
        jSeparator1 = new JSeparator();
        ckInscricao = new JCheckBox();
        lblBuscar = new EddyLinkLabel();
        txtInscricao1 = new EddyFormattedTextField();
        cmbLogradouro = new JComboBox();
        jLabel2 = new JLabel();
        ckParcela = new JCheckBox();
        jScrollPane2 = new JScrollPane();
        lstParcela = new JList();
        lblVencto = new JLabel();
        txtdataVencimento = new EddyFormattedTextField();
        ckFormaPagamento = new JCheckBox();
        txtTpCobranca = new JComboBox();

        // Closing from the window frame fires windowClosing, which closes c. fechar sends the
        // same event, so F5 and Cancel close c too.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jPanel1.setBackground(new Color(237, 237, 237));
        jPanel1.setPreferredSize(new Dimension(100, 65));

        // Font style 1 is bold and 0 is plain, the values of Font.BOLD and Font.PLAIN.
        labTitulo.setFont(new Font("Dialog", 1, 14));
        labTitulo.setText("EMISSÃO DE CARNÊS");

        labSubTitulo.setFont(new Font("Dialog", 0, 12));
        labSubTitulo.setText("Selecione as opções para a impressão");
        jLabel6.setIcon(new ImageIcon(getClass().getResource("/img/imprimir_48.png")));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                                .add(labTitulo)
                                .add(labSubTitulo))
                                .addPreferredGap(LayoutStyle.RELATED, 212, Short.MAX_VALUE)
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
                                        .add(labSubTitulo))
                                        .add(GroupLayout.TRAILING, jLabel6, GroupLayout.DEFAULT_SIZE, 41, Short.MAX_VALUE))
                                        .addContainerGap())
        );

        getContentPane().add(jPanel1, BorderLayout.NORTH);

        jPanel2.setPreferredSize(new Dimension(100, 50));
        jPanel2.setLayout(new BorderLayout());

        jPanel4.setBackground(new Color(237, 237, 237));
        jPanel4.setOpaque(false);

        btnCancelar.setFont(new Font("Dialog", 0, 11));
        btnCancelar.setMnemonic('C');
        // The button texts name the hotkeys that eventoF5, eventoF6 and eventoF7 handle, which run
        // the same actions as these buttons.
        btnCancelar.setText("F5 - Cancelar");
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        jSeparator3.setBackground(new Color(238, 238, 238));
        jSeparator3.setForeground(new Color(183, 206, 228));

        btnVisualizar.setFont(new Font("Dialog", 0, 11));
        btnVisualizar.setMnemonic('O');
        btnVisualizar.setText("F7 - Visualizar");
        btnVisualizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnVisualizarActionPerformed1(evt);
            }
        });

        btnVisualizar1.setFont(new Font("Dialog", 0, 11));
        btnVisualizar1.setMnemonic('O');
        btnVisualizar1.setText("F6 - Imprimir");
        btnVisualizar1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnVisualizar1ActionPerformed1(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                        .addContainerGap(193, Short.MAX_VALUE)
                        .add(btnVisualizar1)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnVisualizar)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnCancelar)
                        .addContainerGap())
                        .add(jSeparator3, GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                        .add(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(btnVisualizar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                .add(btnVisualizar1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
        );

        jPanel2.add(jPanel4, BorderLayout.CENTER);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pnlCorpo.setBackground(new Color(255, 255, 255));

        jSeparator1.setBackground(new Color(239, 243, 231));
        jSeparator1.setForeground(new Color(183, 206, 228));

        ckInscricao.setBackground(new Color(255, 255, 255));
        ckInscricao.setFont(new Font("Dialog", 0, 11));
        ckInscricao.setText("Por inscrição:");
        ckInscricao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ckInscricaoActionPerformed(evt);
            }
        });

        lblBuscar.setBackground(new Color(255, 255, 255));
        lblBuscar.setIcon(new ImageIcon(getClass().getResource("/img/binoculo_16.png")));
        lblBuscar.setFont(new Font("Dialog", 1, 11));
        lblBuscar.setName("");
        lblBuscar.setOpaque(false);
        lblBuscar.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblBuscarMouseClicked(evt);
            }
        });
        lblBuscar.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                lblBuscarKeyPressed(evt);
            }
        });

        txtInscricao1.setFont(new Font("Dialog", 0, 11));
        txtInscricao1.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtInscricao1KeyPressed(evt);
            }
        });

        cmbLogradouro.setFont(new Font("Dialog", 0, 11));
        cmbLogradouro.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmbLogradouroActionPerformed(evt);
            }
        });

        jLabel2.setBackground(new Color(255, 255, 255));
        jLabel2.setFont(new Font("Dialog", 0, 11));
        jLabel2.setText("Por Logradouro:");

        ckParcela.setBackground(new Color(250, 250, 250));
        ckParcela.setFont(new Font("Dialog", 0, 11));
        ckParcela.setText("Parcela:");
        ckParcela.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                ckParcelaItemStateChanged(evt);
            }
        });
        // User clicks on ckParcela fire this action listener, but the setSelected(true) calls in
        // the list handlers fire only item events, so those handlers enable the date field
        // themselves.
        ckParcela.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ckParcelaActionPerformed(evt);
            }
        });

        lstParcela.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                lstParcelaMousePressed(evt);
            }
            public void mouseClicked(MouseEvent evt) {
                lstParcelaMouseClicked(evt);
            }
        });
        lstParcela.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                lstParcelaKeyPressed(evt);
            }
        });
        jScrollPane2.setViewportView(lstParcela);

        lblVencto.setFont(new Font("Dialog", 0, 11));
        lblVencto.setText("Dt. Vencimento:");

        // The date field starts disabled with its blank mask text. Only the parcel filter enables
        // it, and while it stays blank each boleto keeps its own due date.
        txtdataVencimento.setText("  /  /    ");
        txtdataVencimento.setEnabled(false);
        txtdataVencimento.setMask("##/##/####");

        ckFormaPagamento.setBackground(new Color(250, 250, 250));
        ckFormaPagamento.setFont(new Font("Dialog", 0, 11));
        ckFormaPagamento.setSelected(true);
        ckFormaPagamento.setText("Forma de pagamento:");
        ckFormaPagamento.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                ckFormaPagamentoItemStateChanged(evt);
            }
        });

        txtTpCobranca.setBackground(new Color(250, 250, 250));
        txtTpCobranca.setFont(new Font("Dialog", 0, 11));
        txtTpCobranca.setForeground(new Color(0, 0, 102));
        // Clicking the billing-type combo ticks ckFormaPagamento, while choosing an item fires the
        // action listener, which relists the parcels.
        txtTpCobranca.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                txtTpCobrancaMouseClicked(evt);
            }
        });
        txtTpCobranca.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtTpCobrancaActionPerformed(evt);
            }
        });

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
                pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(jSeparator1)
                .add(pnlCorpoLayout.createSequentialGroup()
                        .add(45, 45, 45)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(pnlCorpoLayout.createSequentialGroup()
                                        .add(ckParcela)
                                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                                .add(pnlCorpoLayout.createSequentialGroup()
                                                        .add(lblVencto)
                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                        .add(txtdataVencimento, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.RELATED, 178, GroupLayout.PREFERRED_SIZE))
                                                        .add(GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
                                                                .add(jScrollPane2, GroupLayout.PREFERRED_SIZE, 290, GroupLayout.PREFERRED_SIZE)
                                                                .add(34, 34, 34))))
                                                                .add(pnlCorpoLayout.createSequentialGroup()
                                                                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING)
                                                                                .add(jLabel2)
                                                                                .add(ckInscricao))
                                                                                .addPreferredGap(LayoutStyle.RELATED)
                                                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                                                                        .add(cmbLogradouro, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                                        .add(pnlCorpoLayout.createSequentialGroup()
                                                                                                .add(txtInscricao1, GroupLayout.PREFERRED_SIZE, 162, GroupLayout.PREFERRED_SIZE)
                                                                                                .addPreferredGap(LayoutStyle.RELATED)
                                                                                                .add(lblBuscar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                                                .add(0, 0, Short.MAX_VALUE))))
                                                                                                .add(pnlCorpoLayout.createSequentialGroup()
                                                                                                        .add(ckFormaPagamento)
                                                                                                        .add(12, 12, 12)
                                                                                                        .add(txtTpCobranca, GroupLayout.PREFERRED_SIZE, 221, GroupLayout.PREFERRED_SIZE)
                                                                                                        .add(0, 0, Short.MAX_VALUE)))
                                                                                                        .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(
                pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlCorpoLayout.createSequentialGroup()
                        .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(txtInscricao1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(ckInscricao))
                                        .add(lblBuscar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(LayoutStyle.UNRELATED)
                                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                                                .add(ckFormaPagamento)
                                                .add(txtTpCobranca, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.RELATED, 14, Short.MAX_VALUE)
                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(jScrollPane2, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                                                        .add(ckParcela))
                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                                                                .add(lblVencto)
                                                                .add(txtdataVencimento, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                                                                .addPreferredGap(LayoutStyle.UNRELATED)
                                                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                                                                        .add(cmbLogradouro, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                                                                        .add(jLabel2))
                                                                        .add(27, 27, 27))
        );

        getContentPane().add(pnlCorpo, BorderLayout.CENTER);

        // pack sizes the dialog from these preferred sizes; the constructor centres it only after
        // this.
        pack();
    }

    private void btnVisualizarActionPerformed(ActionEvent evt){
        ok(true);
    }

    private void btnCancelarActionPerformed(ActionEvent evt){
        fechar();
    }

    /**
     * After c is closed here, the emission thread and atualizarData_2Via cannot use it again; both
     * catch what that raises.
     */
    private void formWindowClosing(WindowEvent evt){
        try
        {
            c.close();
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
        }
    }

    private void lblBuscarMouseClicked(MouseEvent evt){

        // Opens the person search with a condition on the current exercise. When a pessoa is
        // chosen, the callback fills the inscrição field, ticks ckInscricao and records that
        // pessoa's id_agua.
        DlgBuscaParcela dlg = new DlgBuscaParcela(acesso.getConexao(), new DlgBuscaParcela.Callback()
        {

            public void acao(DlgBuscaParcela.Pessoa pessoa)
            {


               if(pessoa != null)
               {
                    ckInscricao.setSelected(true);

                    txtInscricao1.setText(pessoa.getInscricao() );

                    id_agua = pessoa.getId_agua();



                }else {
                    // A null pessoa empties the inscrição text but leaves ckInscricao and id_agua
                    // as they were.
                    txtInscricao1.setText("");
                }
                
            }
        }, "  am.id_exercicio=" + Global.id_exercicio, "Busca de Pessoas / Empresas");

        dlg.setVisible(true);

        // The argument replaces id_agua only when it is positive; otherwise the list is rebuilt
        // for the id_agua the callback left, and any earlier marks are lost.
        preencherParcelas(id_movimento);
        
    }

    private void lblBuscarKeyPressed(KeyEvent evt){
    }

    /**
     * Any key in the inscrição field switches the filter to inscrição and clears the street.
     * setSelected does not fire ckInscricao's action listener, so the parcel controls keep their
     * enabled state, and cmbLogradouroActionPerformed ignores index -1.
     */
    private void txtInscricao1KeyPressed(KeyEvent evt){
        ckInscricao.setSelected(true);
        cmbLogradouro.setSelectedIndex(-1);
    }

    private void btnVisualizarActionPerformed1(ActionEvent evt){
        ok(true);
    }

    private void btnVisualizar1ActionPerformed1(ActionEvent evt){
        ok(false);
    }

    /**
     * Picking a street moves the filter away from inscrição and loads nomeLogradouro. Events
     * raised while the combo is filled or emptied are skipped through lockCombo, and a cleared
     * selection does nothing.
     */
    private void cmbLogradouroActionPerformed(ActionEvent evt){

        if(!lockCombo){
            if(cmbLogradouro.getSelectedIndex()!=-1)
            {
                ckInscricao.setSelected(false);
                txtInscricao1.setText("");
                carregaLogradouro();
            }
        }

    }

    private void ckParcelaItemStateChanged(ItemEvent evt){

    }

    /**
     * The due-date field is editable only while the parcel filter is on, and the emission reads it
     * only in that case.
     */
    private void ckParcelaActionPerformed(ActionEvent evt){
        if(ckParcela.isSelected())
        {
            txtdataVencimento.setEnabled(true);
        }
        else
        {
            txtdataVencimento.setEnabled(false);
        }
    }

    /**
     * Pressing a row toggles that parcel's check box. locationToIndex returns the nearest row, so
     * a press below the last row toggles the last one; it returns -1 only when the list is empty.
     */
    private void lstParcelaMousePressed(MouseEvent evt){

        int index = lstParcela.locationToIndex(evt.getPoint());

        if ( index != -1 ) {
            JCheckBox checkbox = (JCheckBox)lstParcela.getModel().getElementAt(index);
            checkbox.setSelected(!checkbox.isSelected());
            repaint();
            // Marking or unmarking any parcel turns the parcel filter on. setSelected alone would
            // not run ckParcelaActionPerformed, so the date field is enabled here.
            ckParcela.setSelected(true);
            if(ckParcela.isSelected())
            {
                txtdataVencimento.setEnabled(true);
            }
            else
            {
                txtdataVencimento.setEnabled(false);
            }
        }

    }

    private void lstParcelaMouseClicked(MouseEvent evt){
        if(!lockParcela)
        {
            txtdataVencimento.setEnabled(true);
        }
    }

    /**
     * Space toggles the highlighted row's box. The parcel filter is switched on even when no row
     * is highlighted.
     */
    private void lstParcelaKeyPressed(KeyEvent evt){

        if(evt.getKeyCode() == KeyEvent.VK_SPACE){
            int index = lstParcela.getSelectedIndex();
            if ( index != -1 ) {
                JCheckBox checkbox = (JCheckBox)lstParcela.getModel().getElementAt(index);
                checkbox.setSelected(!checkbox.isSelected());
                repaint();
            }
            ckParcela.setSelected(true);
            if(ckParcela.isSelected())
            {
                txtdataVencimento.setEnabled(true);
            }
            else
            {
                txtdataVencimento.setEnabled(false);
            }

        }
    }

    /**
     * Only user clicks reach this handler; the setSelected calls in the other handlers leave
     * ckParcela and lstParcela as they were. A disabled lstParcela also paints its boxes greyed
     * through CheckBoxCellRenderer.
     */
    private void ckInscricaoActionPerformed(ActionEvent evt){
        if(ckInscricao.isSelected())
        {
            ckParcela.setEnabled(true);
            lstParcela.setEnabled(true);
        }
        else
        {
            ckParcela.setEnabled(false);
            lstParcela.setEnabled(false);
        }
    }

    private void ckFormaPagamentoItemStateChanged(ItemEvent evt){

    }

    private void txtTpCobrancaMouseClicked(MouseEvent evt){
        ckFormaPagamento.setSelected(true);
    }

    /**
     * Parcel numbers are listed per billing type, so a change of type rebuilds the list for the
     * same id_agua and drops any marks.
     */
    private void txtTpCobrancaActionPerformed(ActionEvent evt){
        preencherParcelas(0);
    }

    /**
     * F5 closes like Cancel; F6 and F7 both call ok, differing only in the flag they pass.
     */
    protected void eventoF5(){
        fechar();
    }

    protected void eventoF6(){
        ok(false);
    }

    protected void eventoF7(){
        ok(true);
    }


    /**
     * Opens as a non-modal dialog. acesso must be stored before the transaction is opened and the
     * combos filled. preencherTipoCobranca's first addItem selects that item and fires
     * txtTpCobrancaActionPerformed, which runs preencherParcelas(0) while id_agua is still zero
     * and so only resets the list state.
     */
    public DlgImprimirCarne(java.awt.Frame parent, Acesso acesso) {
        super(parent, false);
        initComponents();

        // The inscrição mask is applied only when Global.mascaraInscricao is set and non-empty;
        // otherwise the field keeps its default mask.
        if (Global.mascaraInscricao != null && !Global.mascaraInscricao.equals("")){
            txtInscricao1.setMask(Global.mascaraInscricao);
        }

        centralizar();
        this.acesso = acesso;

       c =  acesso.novaTransacao();
       

        preencherComboLogradouro();

        preencherTipoCobranca();
        


    }
    
    /**
     * Sending WINDOW_CLOSING instead of calling dispose lets formWindowClosing run first;
     * DISPOSE_ON_CLOSE then disposes the dialog.
     */
    private void fechar(){
        dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }

    

    /**
     * Builds condition text over the IPTU tables aliased IMV, M, P and LEE. Inscrição takes
     * priority over street. With neither chosen, the result starts directly with the fixed
     * conditions, e.g. "(M.CANCELADO = 0 OR M.CANCELADO IS NULL) AND (P.CANCELADO = 0 ...".
     */
    private String construirWhere(){

        StringBuffer str = new StringBuffer();

        if (ckInscricao.isSelected()){

            if (str.length() != 0)
                str.append(" and ");

            try
            {
                str.append( "cast(trim(IMV.INSCRICAO) as VARCHAR) between "+Util.quotarStr(Util.desmascarar(".",txtInscricao1.getText())) );
                    
            }
            catch(Exception ex)
            {
                // An inscrição that Util.desmascarar cannot handle shows an alert, then aborts the
                // caller with a RuntimeException that wraps the cause.
                Util.mensagemAlerta("Digite um intervalo de inscrição válido!");
                throw new RuntimeException(ex);
            }

        }
        else if (cmbLogradouro.getSelectedIndex()>-1)
        {
            str.append(" LEE.NOME = " + Util.quotarStr(nomeLogradouro));
        }


        if (str.length() != 0)
            str.append(" and ");

        // These conditions apply in every case: neither the movimento nor the parcel is cancelled
        // (a null CANCELADO counts as not cancelled), the movimento belongs to the current
        // exercise, and the parcel value is positive.
        str.append("(M.CANCELADO = 0 OR M.CANCELADO IS NULL)");
        str.append(" AND (P.CANCELADO = 0 OR P.CANCELADO IS NULL)");
        str.append(" AND M.ID_EXERCICIO = " + Global.id_exercicio);
        str.append(" AND P.VL_PARCELA > 0");

        return str.toString();
    }

    /**
     * Counts the paid parcels that match the given filter; a non-zero count alerts the user and
     * returns true. COUNT always yields one row, so the result of rs.next() is not checked, and
     * the finally closes the statement through rs.getStatement even when the alert is shown.
     * SQLException is rethrown as RuntimeException.
     */
    private boolean haParcelasPagas(String where){

        String sql = ""
            + "select count(1) from IPTU_MOVIMENTO_PARCELA P\n"
            + "inner join IPTU_MOVIMENTO M on M.ID_MOVIMENTO = P.ID_MOVIMENTO\n"
            + "inner join IPTU_IMOVEL IMV on IMV.ID_IPTU_IMOVEL = M.ID_IPTU_IMOVEL\n"
            + "where " + where + " and P.DT_PAGAMENTO is not null";

        try
        {
            Statement stm = c.createStatement();
            ResultSet rs = stm.executeQuery(sql);

            try
            {
                rs.next();

                if (rs.getInt(1) == 0)
                    return false;
                else
                {
                    Util.mensagemAlerta("Atenção, Há parcela(s) paga(s)!");
                    return true;
                }
            }
            finally
            {
                rs.getStatement().close();
            }
        }
        catch (SQLException ex)
        {
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Reads the billing type of id_movimento's paid, non-cancelled parcels. It returns null when
     * none is paid or the query fails, "parcelas" when QTD_PARCELA exceeds one (e.g. 10), and
     * "parcela_unica" otherwise (e.g. 1). Only the first row is read, and the message is shown
     * only when tp is 1.
     */
    private String verificaTipoPagamento(int tp){
        String mensagem ="";
        String vtp = " SELECT DISTINCT MP.ID_TIPO_COBRANCA, TC.DESCRICAO, TC.QTD_PARCELA "
                + " FROM IPTU_MOVIMENTO_PARCELA MP "
                + " INNER JOIN IPTU_TIPO_COBRANCA TC ON TC.ID_TIPO_COBRANCA = MP.ID_TIPO_COBRANCA "
                + " WHERE ID_MOVIMENTO = "+id_movimento+" AND DT_PAGAMENTO IS NOT NULL AND (MP.CANCELADO = 0 OR MP.CANCELADO IS NULL)";
        
        
        try {
            ResultSet rs = c.createStatement().executeQuery(vtp);
            if (!rs.next()){
               return null;
            }else{
                if(rs.getInt("QTD_PARCELA") > 1){
                    mensagem = "IPTU sendo pago em forma de "+rs.getString("DESCRICAO") +"!";
                    if(tp == 1)
                        Util.mensagemInformacao(mensagem);
                    return "parcelas";           
                }else{
                    mensagem = "IPTU pago em forma de "+rs.getString("DESCRICAO") +"!";
                    if(tp == 1)
                        Util.mensagemInformacao(mensagem);
                    return "parcela_unica";
                }
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
       return null;
   
    }

    /**
     * Fills the street combo with Valor items ordered by name, each holding ID_LOGRADOURO as its
     * value and NOME as its alias.
     */
    private void preencherComboLogradouro()
    {
        cmbLogradouro.removeAllItems();

        try
        {
           String sql = "SELECT ID_LOGRADOURO, NOME FROM LOGRADOURO ORDER BY NOME";
           ResultSet qry = acesso.createStatement().executeQuery(sql);

           // Each addItem may select an item and fire an action event. The lock keeps
           // cmbLogradouroActionPerformed from loading a street during the fill. The field
           // starts true, so the removeAllItems above is also ignored on the first call.
           lockCombo = true;

           while (qry.next())
           {
               Valor v = new Valor();
               v.setValor(qry.getInt(1));
               v.setAlias(qry.getString(2));
               cmbLogradouro.addItem(v);
              
           } 
          
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }

        // Clearing the selection means no street filter applies until the user picks one. The lock
        // is released here even when the query failed part way, leaving whatever items were added.
        cmbLogradouro.setSelectedIndex(-1);
        lockCombo = false;
    }

    /**
     * Reloads the chosen street's name by its id, so the emission filters by the name stored in
     * LOGRADOURO.
     */
    private void carregaLogradouro()
    {
        String sql = "";
        String condicao = "";
        if(cmbLogradouro.getSelectedIndex()>-1)
        {
            condicao = " WHERE ID_LOGRADOURO= "+ ((Valor) cmbLogradouro.getSelectedItem()).getValor();

            sql = "SELECT NOME FROM LOGRADOURO" + condicao;

            try
            {
                ResultSet qry = acesso.createStatement().executeQuery(sql);

                if(qry.next())
                {
                    nomeLogradouro = qry.getString("NOME");
                }
                else
                {
                    
                    // If that id no longer exists, the whole combo is emptied under the lock and
                    // the name is reset, so the next emission runs without a street filter; the
                    // finally releases the lock even if removeAllItems throws.
                    lockCombo = true;

                    try
                    {
                        cmbLogradouro.removeAllItems();
                    }
                    finally
                    {
                        lockCombo = false;
                    }
                    nomeLogradouro ="";
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();

            }
        }
        else
        {
            // Reached only when there is no selection; cmbLogradouroActionPerformed calls this
            // method only with an index other than -1.
            Util.mensagemAlerta("Selecione o Logradouro");
            cmbLogradouro.requestFocus();
        }

    }

    /**
     * Runs one emission. The organisation data is read on the calling thread; the boleto query,
     * the viewer and the DT_2VIA update then run on a new thread while the progress dialog is
     * shown.
     */
    private void ok(boolean visualizar){

        String sql = " SELECT U.NOME AS NOME_ORGAO, U.LOGOTIPO, U.ID_CIDADE, C.UF, C.NOME AS CIDADE, U.ID_CIDADE, C.UF, IC.UTILIZAR_BOLETO, " 
                    + " IC.MASCARA_INSCRICAO, IC.IMPRIMIR_PAGOS, U.ID_LOGRADOURO_MANUAL, " 
                    + " IC.MENSAGEM_JUROS_MULTA, " 
                    + " IC.MODELO_CERTIDAO, U.USA_CARTAO_CIDADAO, IC.ENDERECO_BOLETO, "
                    + " U.USA_ITBI, IC.FEBRABAN " 
                    + " FROM CONTABIL_ORGAO U  " 
                    + " LEFT JOIN CIDADE C ON C.ID_CIDADE = U.ID_CIDADE "
                    + " LEFT JOIN IPTU_CONFIGURACAO IC ON IC.ID_ORGAO = U.ID_ORGAO "
                    + " WHERE U.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id);

        ResultSet qry = null;
        Connection conexao = null;


        byte[] logotipo_bytes = null;
        try{
            // The organisation query runs on its own new transaction, not on c, closed once read.
            // If no row comes back, the error is reported and orgao and febraban keep their
            // earlier values, which are null on the first run.
            conexao = acesso.novaTransacao();
            qry = conexao.createStatement().executeQuery(sql);
            qry.next();

            orgao = qry.getString("NOME_ORGAO");
            logotipo_bytes = qry.getBytes("LOGOTIPO");
            // FEBRABAN is formatted with the pattern 0000 and later passed to the Febraban object
            // as the bank code.
            febraban = Util.formatarDecimal("0000",qry.getInt("FEBRABAN"));


        }catch (Exception e){
            Util.erro("Falha ao obter órgão.", e);
        }finally{
            // The catch-all also absorbs the failure when conexao is still null because
            // novaTransacao itself threw.
            try { conexao.close(); } catch (Exception ex) { }
        }
            // Without logo bytes, logotipo keeps the image from an earlier run, or none on the
            // first.
            if(logotipo_bytes != null)
                logotipo.setImage(Toolkit.getDefaultToolkit().createImage(logotipo_bytes));

        final DlgProgresso dlg = new DlgProgresso(this);
        
        final Thread thread = new Thread() {

            // Filtros opcionais; ficam vazios quando nenhuma parcela é marcada
            String tipo_pagamento = "";
            private String where2 = "";
        
        
            public void run(){

                try {
                    StringBuffer str = new StringBuffer();

                    

                    // Collects the numbers of the marked rows through mapParcela, whose keys match
                    // the list model's indexes.
                    if(ckParcela.isSelected())
                    {
                        
                        List<Valor> parcelas = new ArrayList<Valor>();

                        for(int i=0;i<lstParcela.getModel().getSize();i++)
                        {

                            JCheckBox checkbox = (JCheckBox)lstParcela.getModel().getElementAt(i);

                            if(checkbox.isSelected())
                            {
                                parcelas.add(mapParcela.get(i));
                            }
                        }
                        
                        
                        if(!parcelas.isEmpty()){
                           
                            // Example: parcels 2 and 5 marked with PARCELAS chosen give " AND
                            // AM.PARCELA IN (2, 5)" and " AND TP_COBRANCA =  0"; any other
                            // billing-type label gives TP_COBRANCA = 1.
                            String ids = "(";

                            for(Valor v:parcelas)
                            {
                                if(!ids.equals("("))
                                {
                                    ids +=", ";
                                }

                                ids +=v.getValor();
                            }

                            ids += ")";

                            where2 =" AND AM.PARCELA IN "+ids;
                            tipo_pagamento = txtTpCobranca.getSelectedItem().equals("PARCELAS") ? " AND TP_COBRANCA =  0": " AND TP_COBRANCA = 1";
                            
                        }
                    }

                        // Inscrição wins over street here as well. The inscrição is compared for
                        // equality after passing through Util.desmascarar with ".", and the street
                        // is compared by the name carregaLogradouro loaded.
                        if (ckInscricao.isSelected()){

                            try
                            {
                                str.append( " and cast(trim(II.INSCRICAO) as VARCHAR) = "+Util.quotarStr(Util.desmascarar(".",txtInscricao1.getText())) );

                            }
                            catch(Exception ex)
                            {
                                Util.mensagemAlerta("Digite um intervalo de inscrição válido!");
                                throw new RuntimeException(ex);
                            }

                        }
                        else if (cmbLogradouro.getSelectedIndex()>-1)
                        {
                            str.append(" and L.NOME = " + Util.quotarStr(nomeLogradouro));
                        }




                    // Selects the unpaid, uncancelled water movements of the current exercise,
                    // together with their owner (TP_VINCULO 2 with no DT_BAIXA) and street. The
                    // ordering keeps each inscrição's boletos together by cobrança and parcel.
                    String sql = ""   
                    + "\n SELECT DISTINCT P.NOME, II.INSCRICAO, AM.PARCELA, AM.VALOR, AM.DT_VENCIMENTO, AM.NOSSO_NUMERO, P.ID_PESSOA,"  
                    + "\n II.INSCRICAO, A.ID_AGUA, C.TP_COBRANCA, C.ID_AGUA_COBRANCA"  
                    + "\n FROM AGUA_MOVIMENTO AM"  
                    + "\n INNER JOIN AGUA_COBRANCA C ON (AM.ID_AGUA_COBRANCA = C.ID_AGUA_COBRANCA)"  
                    + "\n INNER JOIN AGUA A ON A.ID_AGUA = AM.ID_AGUA"
                    + "\n INNER JOIN IPTU_IMOVEL II ON II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL"  
                    + "\n INNER JOIN PESSOA_IMOVEL PI ON PI.ID_IMOVEL = II.ID_IMOVEL AND II.ID_EXERCICIO = PI.ID_EXERCICIO AND TP_VINCULO = 2 AND PI.DT_BAIXA IS NULL"  
                    + "\n INNER JOIN PESSOA P ON P.ID_PESSOA = PI.ID_PESSOA " 
                    + "\n INNER JOIN IMOVEL I ON I.ID_IMOVEL = II.ID_IMOVEL"  
                    + "\n INNER JOIN BAIRRO_LOGRADOURO BL ON BL.ID_BAIRROLOGRADOURO = I.ID_BAIRROLOGRADOURO"  
                    + "\n INNER JOIN LOGRADOURO L ON L.ID_LOGRADOURO = BL.ID_LOGRADOURO"  
                    + "\n WHERE AM.DT_CANCELAMENTO IS NULL " 
                    + "\n AND AM.ID_EXERCICIO = "+Global.id_exercicio
                    + "\n AND AM.DT_PAGAMENTO IS NULL"
                    + str.toString()
                    + where2
                    +tipo_pagamento
                    + "\n ORDER BY II.INSCRICAO, C.ID_AGUA_COBRANCA, AM.PARCELA, AM.DT_VENCIMENTO";

                    // The query runs on the shared c, which qtdParcelas also uses inside the loop
                    // below; the finally closes this statement.
                    ResultSet rs = c.createStatement().executeQuery(sql);

                    try{

                         
                        // This local Febraban object shadows the field fb and collects one boleto
                        // per row. Its JasperPrint is requested only after the loop ends.
                        Febraban fb = new Febraban(logotipo.getImage(),"1",
                                    orgao,febraban,"020");

                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                         
                            while (rs.next()){
                                // getLong returns 0 for a NULL NOSSO_NUMERO, so such a row gets
                                // "0" as its nosso número.
                                Long nosso_numero = rs.getLong("NOSSO_NUMERO");
                                String nn = nosso_numero.toString();

                                String inscricao = rs.getString("INSCRICAO");

                                double valor = rs.getDouble("VALOR");


                                Date data = rs.getDate("DT_VENCIMENTO");
                                String parcela = "";


                                // Example: parcel 3 of an account that has 12 uncancelled rows of
                                // the same billing type in the exercise is labelled "3/12".
                                parcela = rs.getString("PARCELA") + "/"+qtdParcelas(rs.getInt("ID_AGUA"),rs.getInt("TP_COBRANCA")) ;

                                String contribuinte = rs.getString("NOME");






                                // With the parcel filter on and digits typed in the date field,
                                // every boleto takes that date instead of its own DT_VENCIMENTO.
                                if(ckParcela.isSelected() 
                                        && !Util.desmascarar(txtdataVencimento.getMask()
                                        ,txtdataVencimento.getText()).trim().isEmpty()){
                                     data = Util.extrairDate(txtdataVencimento.getText());
                                }
                                                                    
                                String descricao_boleto = "";               
                                                                    
                                descricao_boleto ="Após o Vencimento. Multa 0,33% ao dia máximo de 10%.\nJuros de 1% ao mês ou fração.";

                                String id_agua = rs.getString("ID_AGUA");

                                fb.add(nn, 
                                "AGUA", 
                                inscricao, 
                                inscricao, 
                                id_agua, 
                                valor, 
                                valor,
                                (rs.getInt("TP_COBRANCA") == 1),
                                parcela, 
                                data,
                                "Correios_Caixa eletrônico_Autoatendimento",
                                Global.id_exercicio,
                                "Real",
                                "\n\n\nContribuinte: "+
                                contribuinte+"\n\n\n"+descricao_boleto+""
                                        , (rs.getInt("TP_COBRANCA") == 1)
                                     );
                                
                                



                             
                            } 

                         // The false argument keeps the application running when the viewer is
                         // closed; the viewer opens maximised.
                         JasperViewer jv = new JasperViewer(fb.getJasperPrint(),false);

                        jv.setExtendedState(Frame.MAXIMIZED_BOTH);
                        jv.setVisible(true);


                    }finally {
                        rs.getStatement().close();
                    }

                }catch (Exception ex){
                    Util.erro("Falha ao emitir relatório.", ex);
                }finally{
                    // dispose fires windowClosed, not windowClosing, so the cancel listener below
                    // does not run on normal completion or on error.
                    dlg.dispose();
                }

                // Runs after success and after failure alike; it updates id_movimento on c and
                // commits c.
                atualizarData_2Via();
               
            }

        };

        // Closing the progress dialog stops the thread and swaps c for a new transaction, so later
        // emissions do not run on the connection the stopped thread was using.
        dlg.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {

                thread.stop();
                Util.mensagemInformacao("Cancelado pelo usuário!");

                try { c.close(); } catch (Exception ex) { }
                c = acesso.novaTransacao();
            }
        });
        
        // The progress dialog is set up and shown before the thread starts.
        dlg.getLabel().setText("Buscando informações...");
        dlg.setIndeterminado(true);
        dlg.setVisible(true);

        thread.start();



    }

    /**
     * Builds "\nDESCRICAO = value" lines for the positive benfeitoria items of id_movimento's
     * first parcel, for billing types with more than one parcel. When qtd_parcela is 1, each value
     * is first multiplied by QTD_PARCELA and passed through Funcao.tiraDizima; e.g. 10.5 with
     * QTD_PARCELA 10 gives 105.0 before that call. It returns an empty string when nothing matches
     * or the query fails.
     */
    public String atribuiCorpoCarne (int id_movimento, int qtd_parcela)
    {
        double mult_parc = 0;
        String sql_benf, retorna_parcela ="";
        sql_benf = " SELECT  B.DESCRICAO, PI.VL_BENFEITORIA, TC.QTD_PARCELA "
                
                 + " FROM IPTU_MOVIMENTO_PARCELA_ITEM PI "
                 + " INNER JOIN IPTU_BENFEITORIA B ON B.ID_BENFEITORIA = PI.ID_BENFEITORIA AND B.ID_EXERCICIO = PI.ID_EXERCICIO"
                 + " INNER JOIN IPTU_MOVIMENTO_PARCELA CI ON CI.ID_MOVIMENTO_PARCELA = PI.ID_MOVIMENTO_PARCELA "
                 + " INNER JOIN IPTU_TIPO_COBRANCA TC ON TC.ID_TIPO_COBRANCA = CI.ID_TIPO_COBRANCA "
                 + " INNER JOIN IPTU_MOVIMENTO MI ON MI.ID_MOVIMENTO = CI.ID_MOVIMENTO "
                 + " INNER JOIN IPTU_IMOVEL I ON I.ID_IPTU_IMOVEL = MI.ID_IPTU_IMOVEL "

                 + " WHERE CI.ID_MOVIMENTO = "+id_movimento
                 + " AND TC.QTD_PARCELA > 1 AND CI.PARCELA = 1 "

                 + " AND PI.VL_BENFEITORIA > 0 AND (MI.CANCELADO = 0 or MI.CANCELADO is null)";
        try
        {
            ResultSet rs7 = c.createStatement().executeQuery(sql_benf);
            while (rs7.next())
            {
                if(qtd_parcela == 1)
                {
                    mult_parc = Funcao.tiraDizima((rs7.getDouble("VL_BENFEITORIA") * rs7.getInt("QTD_PARCELA")) + "");

                    retorna_parcela += "\n" + rs7.getString("DESCRICAO")  + " = " + mult_parc;
                }
                else

                    retorna_parcela += "\n" + rs7.getString("DESCRICAO")  + " = " + rs7.getDouble("VL_BENFEITORIA");


            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return retorna_parcela;

    }




    /**
     * Looks up the exemption tied to the inscricao field's property in the current exercise and
     * returns its IPTU and TSU values as "IPTU:x - TSU:y", e.g. "IPTU:50 - TSU:0". It returns "0"
     * when there is no exemption or the query fails.
     */
    private String retornaDesconto(){
        int id_isencao=0,desc_iptu=0,desc_tsu=0;
        String sql = " SELECT I.ID_ISENCAO, I.DESCRICAO, I.IPTU, I.TSU "
                + " FROM IPTU_ISENCAO I"
                + " INNER JOIN IPTU_IMOVEL II ON I.ID_ISENCAO = II.ID_ISENCAO "
                + " WHERE INSCRICAO ="+Util.quotarStr(inscricao)+
                " AND ID_EXERCICIO = " + Global.id_exercicio+
                " AND II.ID_ISENCAO <> 0";
        ResultSet rs = null;
        try {
            rs = c.createStatement().executeQuery(sql);
            if(rs.next()){
                id_isencao = rs.getInt("ID_ISENCAO");
                desc_iptu = rs.getInt("IPTU");
                desc_tsu = rs.getInt("TSU");
                return "IPTU:"+desc_iptu +" - TSU:"+desc_tsu;
            }else{
                return "0";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "0";
        }

    }
    

    /**
     * Counts the uncancelled AGUA_MOVIMENTO rows of one account and billing type in the exercise,
     * paid rows included, as the total in the "n/total" label. COUNT always returns a row, so the
     * default 12 is used only when the query throws, and that error is swallowed.
     */
    private int qtdParcelas(int id_agua, int tp_cobranca){
        int qtd_parcelas = 12;
        String sql = "SELECT COUNT(M.ID_AGUA) FROM AGUA_MOVIMENTO M\n"
                + " INNER JOIN AGUA_COBRANCA C ON (M.ID_AGUA_COBRANCA = C.ID_AGUA_COBRANCA)\n"
                + " WHERE M.ID_AGUA = "+id_agua+"\n"
                + " AND C.TP_COBRANCA = "+tp_cobranca+"\n"
                + " AND M.DT_CANCELAMENTO IS NULL\n"
                + " AND M.ID_EXERCICIO = "+Global.id_exercicio;
        try {
            ResultSet rs = c.createStatement().executeQuery(sql);
            if (rs.next()){
                qtd_parcelas = rs.getInt(1);
            }
            rs.getStatement().close();
        } catch (Exception e) {
        }
        return qtd_parcelas;
    }

    /**
     * Writes the current local date and time, formatted by getDateTime, into id_movimento's
     * DT_2VIA and commits c; on failure it prints the error and shows it as an alert.
     */
    public void atualizarData_2Via() {
        String update = " UPDATE IPTU_MOVIMENTO SET DT_2VIA = '"+getDateTime() +"'"
                + " WHERE ID_MOVIMENTO = "+id_movimento;

        try
        {
            PreparedStatement pstmt = c.prepareStatement(update);
            pstmt.executeUpdate();
            pstmt.close();
            c.commit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Util.mensagemAlerta(ex.toString());
        }
    }

    /**
     * Produces the yyyy-MM-dd HH:mm:ss text that atualizarData_2Via embeds in its UPDATE.
     */
    private String getDateTime() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date data = new Date();
        return dateFormat.format(data);
    }
    
    
    public void preencherParcelas(int novo_id_agua) {
        // Um id positivo substitui o id_agua atual
        if(novo_id_agua > 0)
          id_agua = novo_id_agua;
            
        lockParcela = true;
        // A new Vector on each call gives setListData a fresh model, and reinstalling the renderer
        // makes the rows paint as check boxes.
        vetorParcela = new Vector<JCheckBox>();
        lstParcela.setCellRenderer(new CheckBoxCellRenderer());
        mapParcela.clear();
        int index = 0;
        
        // txtTpCobranca must have a selected item, or equals is called on null. Any label other
        // than PARCELAS maps to billing type 1.
        int id_tipo_cobranca = txtTpCobranca.getSelectedItem().equals("PARCELAS") ? 0 : 1;

        if(id_agua > 0)
        {
            // Lists the account's parcel numbers for the chosen billing type in ascending order.
            String sql = "SELECT I.PARCELA FROM  AGUA_MOVIMENTO I INNER JOIN AGUA_COBRANCA C ON (I.ID_AGUA_COBRANCA = C.ID_AGUA_COBRANCA) "
                        + "WHERE ID_AGUA = "+id_agua + " AND TP_COBRANCA = " +id_tipo_cobranca
                        + " ORDER BY 1;";
            
            try
            {
               // Uses its own transaction, which shadows the field c, and closes it in the
               // finally.
               Connection c = acesso.novaTransacao();

               ResultSet rs = c.createStatement().executeQuery(sql);

               try
                {
                    while (rs.next())
                    {
                        JCheckBox cb = new JCheckBox("PARCELA "+rs.getInt(1)+"");
                        cb.setFont(new java.awt.Font("Dialog",Font.PLAIN,11));
                        vetorParcela.add(cb);
                        // index increases in the order the rows are added, so map key i matches
                        // list row i.
                        mapParcela.put(index++, new Valor(rs.getInt(1)+"",rs.getInt(1)+""));
                    }

                    lstParcela.setListData(vetorParcela);
                    // Single selection limits only the highlighted row. The marks are held by the
                    // check boxes themselves, so several parcels can be marked at once.
                    lstParcela.setSelectionMode(ListSelectionModel.SINGLE_SELECTION );

                    lockParcela = false;
                }
                finally
                {
                    rs.getStatement().close();
                    c.close();
                }
            }
            catch (SQLException ex)
            {
                throw new RuntimeException(ex);
            }
          
        } 
           
    }
    
    /**
     * Paints each list value, which is itself a JCheckBox, so the box's own checked state is what
     * shows. Colours and border follow the row selection, and the enabled state follows the list.
     */
    class CheckBoxCellRenderer implements ListCellRenderer
    {

        Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

        public Component getListCellRendererComponent(JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus)
        {
            JCheckBox checkbox = (JCheckBox) value;
            checkbox.setBackground(isSelected ? list.getSelectionBackground()
                    : list.getBackground());
            checkbox.setForeground(isSelected ? list.getSelectionForeground()
                    : list.getForeground());
            checkbox.setEnabled(list.isEnabled());
            checkbox.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
            checkbox.setFocusPainted(false);
            checkbox.setBorderPainted(true);
            checkbox.setBorder(isSelected ? UIManager.getBorder("List.focusCellHighlightBorder")
                    : noFocusBorder);
            return checkbox;
        }
    }
    
    /**
     * Adds one label per distinct TP_COBRANCA of the exercise, in ascending order. The first
     * addItem also selects that item and fires the combo's action listener, which relists the
     * parcels. On SQLException an error is shown and the combo may stay empty.
     */
    private void preencherTipoCobranca()
    {
        
        String sql = "select DISTINCT TP_COBRANCA from AGUA_COBRANCA where ID_EXERCICIO = "+Global.id_exercicio+"\n"
                + "order by 1";

        try
        {
            Connection c = acesso.novaTransacao();

            ResultSet rs = c.createStatement().executeQuery(sql);

            try
            {
                while (rs.next())
                {
                    txtTpCobranca.addItem( descricaoCobranca(rs.getInt(1)) );
                }

                rs.getStatement().close();
            }
            finally
            {
                c.close();
                
            }
        }
        catch (SQLException ex)
        {
            Util.erro("Falha ao preencher tipo de cobrança.", ex);
        }
    }
    
    /**
     * Labels 0 as PARCELAS and 1 as PARCELA ÚNICA, and gives any other value an empty label. The
     * PARCELAS text must match the equals checks in preencherParcelas and in the emission thread.
     */
    private String descricaoCobranca(int tp_cobranca){
        String descricao = "";
        switch (tp_cobranca) {
            case 0:
               descricao = "PARCELAS";
                break;
            case 1:
                descricao = "PARCELA ÚNICA";
                break;
                
        }
    return descricao;    
    }
    
}
