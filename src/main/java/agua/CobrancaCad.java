/*
 * Builds a Swing form for the billing schedule of the current exercise, stored in AGUA_COBRANCA
 * and split by the category chosen in a combo box. The constructor shows a modal progress dialog,
 * and a worker thread builds the widgets, registers the table and key with the inherited
 * ModeloCadastro, then builds and fills the installment grid. The grid model mdlParcela links
 * loading and saving: preencherTabelaParcela fills one single-payment row and twelve installment
 * rows, each carrying a hidden row id, and salvarRegistro reads those rows back to decide between
 * UPDATE and INSERT on the inherited transaction. Saving or cancelling ends in fechar, which also
 * fires the caller's callback.
 */
package agua;

import componente.Acesso;
import componente.Callback;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.Util;

import comum.cadastro.ComboGlobal;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.janela.DlgProgresso;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;
import eddydata.sql.CampoValor;
import eddydata.sql.Valor;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * A cadastro screen that takes its transaction (getTransacao), table registration and closing from
 * ModeloCadastro. The installment rows and the accounting texts are written by SQL built in
 * salvarRegistro, not through the inherited field mapping.
 */
public class CobrancaCad extends ModeloCadastro {

    /**
     * Only its IptuOn flags are touched here: the construction thread clears each of them before
     * building the form and sets each back afterwards.
     */
    private ComboGlobal combo = new ComboGlobal();
    private String inputTextEntr = null;
    private int controlF12 = 0;
    /**
     * Five model columns: installment number, due date, value, type label and a hidden
     * AGUA_COBRANCA id. Row 0 is the single payment and rows 1 to 12 are installments 1 to 12. It
     * is null until iniciarTabelaParcela runs.
     */
    private EddyTableModel mdlParcela;
    /**
     * Fired by fechar after the form closes. It may be null, and fechar checks for that.
     */
    private Callback callback;
    private Acesso acesso;
    /**
     * Set to insercao or alteracao by iniciarCadastro, and set to insercao again by novoRegistro
     * after a save.
     */
    private ModeloCadastro.TipoOperacao operacao;
    private Integer id_bairro_entr, id_bairrologradouro;
    /**
     * Internal field for id_agua_cobranca. In insertion mode iniciarCadastro gives it a freshly
     * reserved sequence value.
     */
    private CampoValor campoId_chave_agua_cobranca;
    /**
     * Internal field for cat_ligacao. Loaded from TIPO_COBRANCA in edit mode, and set to the
     * selected category index plus one at each save.
     */
    private CampoValor campoCategoria;
    public EddyLinkLabel btnAjuda2;
    private JButton btnCancelar;
    private JButton btnSalvarNovo;
    private ButtonGroup buttonGroup1;
    private JComboBox cmbCategoria;
    private JLabel jLabel1;
    private JLabel jLabel16;
    private JLabel jLabel18;
    private JLabel jLabel19;
    private JLabel jLabel2;
    private JLabel jLabel20;
    private JLabel jLabel21;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator7;
    private JPanel pnlAbreveatura2;
    private JPanel pnlBaixo;
    private JPanel pnlDados;
    private JPanel pnlTopo;
    private JTable tblParcelas;
    private JTextField txtContabil;
    private JTextField txtContabilCorrecao;
    private JTextField txtContabilJuros;
    private JTextField txtContabilMulta;
    private JTextField txtExercicio;
    private JComboBox txtTipoFicha;

    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        jPanel2 = new javax.swing.JPanel();
        pnlDados = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        cmbCategoria = new javax.swing.JComboBox();
        jLabel2 = new javax.swing.JLabel();
        txtExercicio = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        tblParcelas = new javax.swing.JTable();
        pnlAbreveatura2 = new javax.swing.JPanel();
        jLabel16 = new javax.swing.JLabel();
        txtContabil = new javax.swing.JTextField();
        jLabel18 = new javax.swing.JLabel();
        txtContabilJuros = new javax.swing.JTextField();
        jLabel19 = new javax.swing.JLabel();
        txtContabilMulta = new javax.swing.JTextField();
        jLabel20 = new javax.swing.JLabel();
        txtContabilCorrecao = new javax.swing.JTextField();
        jLabel21 = new javax.swing.JLabel();
        txtTipoFicha = new javax.swing.JComboBox();
        pnlBaixo = new javax.swing.JPanel();
        btnSalvarNovo = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        btnAjuda2 = new componente.EddyLinkLabel();
        pnlTopo = new javax.swing.JPanel();
        jSeparator7 = new javax.swing.JSeparator();

        setBackground(new java.awt.Color(254, 254, 254));
        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        setLayout(new java.awt.BorderLayout());

        jPanel2.setBackground(new java.awt.Color(255, 255, 255));

        pnlDados.setBackground(new java.awt.Color(252, 252, 252));
        pnlDados.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "DADOS DA COBRANÇA", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 11), new java.awt.Color(0, 19, 255)));

        jLabel1.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel1.setText("Categoria:");

        cmbCategoria.setFont(new java.awt.Font("Dialog", 0, 11));
        // The item order defines TIPO_COBRANCA as selected index plus one: Residencial is 1,
        // Comercial is 2 and Industrial is 3. Reordering the items changes which database rows are
        // loaded and written.
        cmbCategoria.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"Residencial", "Comercial", "Industrial"}));
        // Added after setModel, so building the model fires no reload while mdlParcela is still
        // null.
        cmbCategoria.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbCategoriaActionPerformed(evt);
            }
        });

        jLabel2.setFont(new java.awt.Font("Dialog", 1, 14));
        jLabel2.setForeground(new java.awt.Color(251, 10, 10));
        jLabel2.setText("EXERCÍCIO:");

        // Read-only display of Global.id_exercicio, filled after construction. Every query filters
        // on that global, not on this text.
        txtExercicio.setEditable(false);
        txtExercicio.setBackground(new java.awt.Color(255, 255, 204));
        txtExercicio.setFont(new java.awt.Font("Dialog", 0, 18));
        txtExercicio.setForeground(new java.awt.Color(251, 10, 10));

        org.jdesktop.layout.GroupLayout pnlDadosLayout = new org.jdesktop.layout.GroupLayout(pnlDados);
        pnlDados.setLayout(pnlDadosLayout);
        pnlDadosLayout.setHorizontalGroup(
            pnlDadosLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlDadosLayout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(cmbCategoria, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 270, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 94, Short.MAX_VALUE)
                .add(jLabel2)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(txtExercicio, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 243, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(30, 30, 30))
        );
        pnlDadosLayout.setVerticalGroup(
            pnlDadosLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlDadosLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlDadosLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(txtExercicio, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(cmbCategoria, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel1))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        tblParcelas.setFont(new java.awt.Font("Dialog", 0, 11));
        jScrollPane1.setViewportView(tblParcelas);

        pnlAbreveatura2.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Ficha Contábil", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 0, 11)));
        pnlAbreveatura2.setOpaque(false);

        jLabel16.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel16.setText("Principal:");

        txtContabil.setFont(new java.awt.Font("Dialog", 0, 11));
        // The name matches the AGUA_COBRANCA column that salvarRegistro writes this text into. The
        // juros, multa and correcao fields below follow the same pattern.
        txtContabil.setName("receita_orcamentaria"); // NOI18N

        jLabel18.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel18.setText("Juros:");

        txtContabilJuros.setFont(new java.awt.Font("Dialog", 0, 11));
        txtContabilJuros.setName("receita_orcamentaria_juros"); // NOI18N

        jLabel19.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel19.setText("Multa:");

        txtContabilMulta.setFont(new java.awt.Font("Dialog", 0, 11));
        txtContabilMulta.setName("receita_orcamentaria_multa"); // NOI18N

        jLabel20.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel20.setText("Correção:");

        txtContabilCorrecao.setFont(new java.awt.Font("Dialog", 0, 11));
        txtContabilCorrecao.setName("receita_orcamentaria_correcao"); // NOI18N

        jLabel21.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel21.setText("Tipo:");

        txtTipoFicha.setFont(new java.awt.Font("Dialog", 0, 11));
        txtTipoFicha.setName("TIPO_FICHA"); // NOI18N
        txtTipoFicha.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtTipoFichaKeyPressed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout pnlAbreveatura2Layout = new org.jdesktop.layout.GroupLayout(pnlAbreveatura2);
        pnlAbreveatura2.setLayout(pnlAbreveatura2Layout);
        pnlAbreveatura2Layout.setHorizontalGroup(
            pnlAbreveatura2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlAbreveatura2Layout.createSequentialGroup()
                .addContainerGap()
                .add(pnlAbreveatura2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel16)
                    .add(jLabel21))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlAbreveatura2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(pnlAbreveatura2Layout.createSequentialGroup()
                        .add(txtContabil, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 54, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(18, 18, 18)
                        .add(jLabel18)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtContabilJuros, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 54, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(txtTipoFicha, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .add(18, 18, 18)
                .add(jLabel19)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(txtContabilMulta, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 54, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(jLabel20)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(txtContabilCorrecao, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 54, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pnlAbreveatura2Layout.setVerticalGroup(
            pnlAbreveatura2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlAbreveatura2Layout.createSequentialGroup()
                .add(pnlAbreveatura2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel16)
                    .add(txtContabil, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel18)
                    .add(txtContabilJuros, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel19)
                    .add(txtContabilMulta, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel20)
                    .add(txtContabilCorrecao, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(pnlAbreveatura2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel21)
                    .add(txtTipoFicha, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 22, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlDados, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jScrollPane1)
                    .add(pnlAbreveatura2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(pnlDados, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlAbreveatura2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 86, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 301, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        add(jPanel2, java.awt.BorderLayout.CENTER);

        pnlBaixo.setBackground(new java.awt.Color(255, 255, 255));

        btnSalvarNovo.setBackground(new java.awt.Color(204, 204, 204));
        btnSalvarNovo.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 12));
        btnSalvarNovo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/alterar_16.png"))); // NOI18N
        btnSalvarNovo.setMnemonic('O');
        btnSalvarNovo.setText("Salvar - F3");
        // Runs eventoF3, so a click saves and then opens a fresh insertion, the same as the F3
        // path.
        btnSalvarNovo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSalvarNovoActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new java.awt.Color(204, 204, 204));
        btnCancelar.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 12));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("Cancelar - F5");
        // Runs eventoF5, which closes the form without saving and still fires the callback through
        // fechar.
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnAjuda2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/ajuda_17.png"))); // NOI18N
        btnAjuda2.setText("Ajuda");
        btnAjuda2.setFont(new java.awt.Font("Dialog", 0, 11));
        btnAjuda2.setName(""); // NOI18N
        btnAjuda2.setOpaque(false);
        btnAjuda2.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                btnAjuda2MouseClicked(evt);
            }
        });

        org.jdesktop.layout.GroupLayout pnlBaixoLayout = new org.jdesktop.layout.GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(
            pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .addContainerGap()
                .add(btnSalvarNovo)
                .add(18, 18, 18)
                .add(btnCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 130, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(btnAjuda2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 61, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(496, Short.MAX_VALUE))
        );
        pnlBaixoLayout.setVerticalGroup(
            pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(12, 12, 12)
                .add(pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnSalvarNovo)
                    .add(btnCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(btnAjuda2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        add(pnlBaixo, java.awt.BorderLayout.SOUTH);

        pnlTopo.setBackground(new java.awt.Color(255, 255, 255));
        pnlTopo.setPreferredSize(new java.awt.Dimension(100, 35));

        jSeparator7.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator7.setForeground(new java.awt.Color(1, 32, 62));

        org.jdesktop.layout.GroupLayout pnlTopoLayout = new org.jdesktop.layout.GroupLayout(pnlTopo);
        pnlTopo.setLayout(pnlTopoLayout);
        pnlTopoLayout.setHorizontalGroup(
            pnlTopoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jSeparator7, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 854, Short.MAX_VALUE)
        );
        pnlTopoLayout.setVerticalGroup(
            pnlTopoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlTopoLayout.createSequentialGroup()
                .addContainerGap(33, Short.MAX_VALUE)
                .add(jSeparator7, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

        add(pnlTopo, java.awt.BorderLayout.NORTH);
    }

    private void btnSalvarNovoActionPerformed(ActionEvent evt) {
        eventoF3();
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {
        eventoF5();
    }

    private void formFocusGained(FocusEvent evt) {
    }

    private void btnAjuda2MouseClicked(MouseEvent evt) {
        // Opens the help page through Util.abrirURL. The form's state is left unchanged.
        Util.abrirURL("http://ajuda.example/helpwiki/index.php/IPTU/Cadastro");
    }

    /**
     * The index is -1 right after a successful save, because salvarRegistro clears the selection
     * and that fires this listener. The guard skips the reload in that case, so the grid stays
     * empty until the user picks a category again.
     */
    private void cmbCategoriaActionPerformed(ActionEvent evt) {
        if (cmbCategoria.getSelectedIndex() != -1) {
            preencherTabelaParcela();
        }
    }

    private void txtTipoFichaKeyPressed(KeyEvent evt) {
    }

    /**
     * Returns only after the progress dialog is disposed. By then the form is built, the grid is
     * filled for the first category, and the save button may be disabled for a locked exercise.
     */
    public CobrancaCad(Acesso acesso, Callback callback) {

        super(acesso);
        this.acesso = acesso;
        this.callback = callback;
        // Always null here, so iniciarCadastro takes the insertion branch when the form is opened
        // this way. The anonymous class below can use it because it is never reassigned.
        String[] valorChavePrimaria = null;

        // Montagem da tela executada em outra thread enquanto o diálogo de progresso é exibido
        DlgProgresso dlg = new DlgProgresso((java.awt.Frame) getTopLevelAncestor(), true) {
            // The dialog is modal, so super.setVisible(true) blocks its caller. The worker thread
            // is therefore started before that call, and the thread's dispose in the finally block
            // is what lets the constructor's dlg.setVisible(true) return.
            @Override
            public void setVisible(boolean b) {

                if (b) {
                    new Thread() {
                        @Override
                        public void run() {

                            try {
                                for (int i = 0; i < combo.IptuOn.length; i++) {
                                    combo.IptuOn[i] = false;
                                }
                                // Widgets must exist before anything below touches txtExercicio,
                                // cmbCategoria or tblParcelas.
                                initComponents();
                                txtExercicio.setText(Global.id_exercicio + "");
                                // Must come before iniciarTabelaParcela. It adds the two tipo
                                // ficha items, and preencherTabelaParcela may call
                                // txtTipoFicha.setSelectedIndex(0 or 1), which JComboBox rejects
                                // with IllegalArgumentException on an empty list.
                                iniciarCadastro(valorChavePrimaria);
                                iniciarTabelaParcela();
                                for (int i = 0; i < combo.IptuOn.length; i++) {
                                    combo.IptuOn[i] = true;
                                }

                                //Bloqueia campos em exercicio anterior
                                if (Global.usaBloqueio_exercicio == 1
                                    && Global.verificaSeUltimoExercicio(getTransacao())) {
                                    bloquearCamposExercicioAnterior();
                                }

                            } finally {
                                // The finally block runs even when setup throws, so the dialog
                                // always closes. Hiding and showing the panel again makes it lay
                                // out the components built on this thread. An exception still ends
                                // run() afterwards.
                                CobrancaCad.this.setVisible(false);
                                CobrancaCad.this.setVisible(true);
                                dispose();
                            }
                        }
                    }.start();
                }
                // For b true this blocks until the worker thread disposes the dialog. For b false
                // it only hides the dialog.
                super.setVisible(b);
            }
        };

        // The indeterminate bar is used because the setup steps report no progress.
        dlg.getLabel().setText("Obtendo informações...");
        dlg.setIndeterminado(true);
        dlg.setVisible(true);
    }

    private void iniciarTabelaParcela() {

        // A new model is built on each call, but only the constructor calls this method, once.
        mdlParcela = new EddyTableModel();

        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Parcela");
        c.setAlign(SwingConstants.CENTER);
        mdlParcela.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Data Vencimento");
        c.setAlign(SwingConstants.CENTER);
        mdlParcela.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Valor");
        c.setAlign(SwingConstants.RIGHT);
        mdlParcela.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Tipo");
        c.setAlign(SwingConstants.CENTER);
        mdlParcela.addColumn(c);
        
        // The blank-header fifth column holds ID_AGUA_COBRANCA. An empty cell means the row does
        // not yet exist in the database.
        c = new EddyTableModel.Column();
        c.setColumn("");
        c.setAlign(SwingConstants.RIGHT);
        mdlParcela.addColumn(c);

        tblParcelas.setModel(mdlParcela);
        // removeColumn hides the column from the view only. The model keeps it at index 4, so
        // setCellData(4, ...) and getCell(4) keep working, and the view is left with indices 0 to
        // 3.
        tblParcelas.removeColumn(tblParcelas.getColumnModel().getColumn(4));
        tblParcelas.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        EddyFormattedTextField edtDtVencimento = new EddyFormattedTextField();
        edtDtVencimento.setFont(new java.awt.Font("Dialog", 0, 11));
        edtDtVencimento.setEditable(true);
        // The mask takes two, two and four digits separated by slashes. salvarRegistro passes the
        // edited text to Util.parseSqlDate.
        edtDtVencimento.setMask("##/##/####");

        EddyNumericField edtPrincipal = new EddyNumericField();
        edtPrincipal.setFont(new java.awt.Font("Dialog", 0, 11));
        edtPrincipal.setEditable(true);
        edtPrincipal.setMaximumFractionDigits(2);
        edtPrincipal.setDecimalFormat("#,##0.00");

        // View indices 1 and 2 are the date and value columns. They match the model indices
        // because the hidden column was the last one.
        tblParcelas.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(edtDtVencimento));
        tblParcelas.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(edtPrincipal));

        // The initial fill uses the category selected by default (index 0, Residencial), so
        // TIPO_COBRANCA is 1.
        preencherTabelaParcela();

        int[] tamanhoColunas = {358, 278, 358, 200};
        
        //Define o renderizador das células de cada coluna
        for (int i = 0; i < tblParcelas.getColumnModel().getColumnCount(); i++) {
            tblParcelas.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
        }
    }

    /**
     * Reloads the grid and the accounting fields for the selected category and
     * Global.id_exercicio. Each row keeps its empty date, value and id cells when no matching
     * AGUA_COBRANCA row is found.
     */
    private void preencherTabelaParcela() {

        // Clearing first means that switching categories never mixes rows from two categories.
        mdlParcela.clearRows(true);

        try {
            // Each pass adds one installment row, and pass 0 first adds the single-payment row.
            // Twelve passes therefore give thirteen rows: model row 0 is the single payment and
            // rows 1 to 12 hold installments 1 to 12.
            for (int i = 0; i < 12; i++) {

                if (i == 0) {
                    EddyTableModel.Row r = mdlParcela.addRow();
                    // The single payment is also stored as PARCELA 1. It is told apart from the
                    // first regular installment only by TP_COBRANCA = 1 against 0 or NULL.
                    r.setCellData(0, 1);
                    r.getCell(1).setEditable(true);
                    r.getCell(2).setEditable(true);
                    r.setCellData(3, "PARCELA ÚNICA");

                    // Example: with Comercial selected (index 1) the filter is TIPO_COBRANCA = 2.
                    String sql = "SELECT DT_VENCIMENTO, VALOR, ID_AGUA_COBRANCA FROM AGUA_COBRANCA\n"
                        + " WHERE PARCELA = 1\n AND ID_EXERCICIO = " + Global.id_exercicio
                        + "\n AND TP_COBRANCA = 1\n AND TIPO_COBRANCA = " + (cmbCategoria.getSelectedIndex() + 1);

                    mdlParcela.fireTableRowsInserted(i, 1);

                    // Each lookup opens its own connection through acesso.novaTransacao and closes
                    // it after reading, so loading never uses the form's transaction from
                    // getTransacao.
                    Connection c = acesso.novaTransacao();
                    ResultSet qry = c.createStatement().executeQuery(sql);
                    // Only the first matching row is used. With no match, the date, value and id
                    // cells stay empty, so a later save inserts a new row for this installment.
                    if (qry.next()) {
                        r.setCellData(1, Util.parseSqlToBrDate(qry.getDate(1)));
                        r.setCellData(2, Util.parseSqlToBrFloat(qry.getDouble(2)));
                        // The hidden id is what later makes salvarRegistro issue an UPDATE for
                        // this row instead of an INSERT.
                        r.setCellData(4, qry.getInt(3));
                    }
                    c.close();
                }

                EddyTableModel.Row r = mdlParcela.addRow();
                r.setCellData(0, i + 1);
                r.getCell(1).setEditable(true);
                r.getCell(2).setEditable(true);
                r.setCellData(3, "PARCELAS");


                // Installments match TP_COBRANCA 0 or NULL, so rows saved without that column set
                // are still shown as regular installments.
                String sql = "SELECT DT_VENCIMENTO, VALOR, ID_AGUA_COBRANCA FROM AGUA_COBRANCA\n"
                    + " WHERE PARCELA = " + (i + 1) + "\n AND ID_EXERCICIO = " + Global.id_exercicio + "\n AND (TP_COBRANCA = 0 OR TP_COBRANCA IS NULL)\n AND TIPO_COBRANCA = " + (cmbCategoria.getSelectedIndex() + 1);

                mdlParcela.fireTableRowsInserted(i, i + 1);

                Connection c = acesso.novaTransacao();
                ResultSet qry = c.createStatement().executeQuery(sql);
                if (qry.next()) {
                    r.setCellData(1, Util.parseSqlToBrDate(qry.getDate(1)));
                    r.setCellData(2, Util.parseSqlToBrFloat(qry.getDouble(2)));
                    r.setCellData(4, qry.getInt(3));
                }
                c.close();
            }

            // The ficha type and the four accounting texts are read from the first row found for
            // the exercise and category. salvarRegistro writes the same values into every row it
            // saves.
            String sql = "SELECT TIPO_FICHA, RECEITA_ORCAMENTARIA, RECEITA_ORCAMENTARIA_JUROS, RECEITA_ORCAMENTARIA_MULTA, RECEITA_ORCAMENTARIA_CORRECAO FROM AGUA_COBRANCA\n"
                + " WHERE  ID_EXERCICIO = " + Global.id_exercicio + "\n AND TIPO_COBRANCA = " + (cmbCategoria.getSelectedIndex() + 1);
            ResultSet qry = acesso.createStatement().executeQuery(sql);
            // With no row, the four text fields and the ficha combo keep what they held before.
            // After a save the text fields are empty because salvarRegistro clears them.
            if (qry.next()) {
                txtContabil.setText(qry.getString(2));
                txtContabilJuros.setText(qry.getString(3));
                txtContabilMulta.setText(qry.getString(4));
                txtContabilCorrecao.setText(qry.getString(5));
                // "O" selects index 0. Any other value, including NULL, selects index 1. This
                // relies on the item order set in preencherTipoFicha.
                txtTipoFicha.setSelectedIndex("O".equals(qry.getString(1)) ? 0 : 1);
            }

        } catch (SQLException ex) {
            // A SQL error is only logged. Rows added before the failure stay in the grid.
            Logger.getLogger(CobrancaCad.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void bloquearCamposExercicioAnterior() {
        // Only this button is disabled. Other widgets keep their state.
        btnSalvarNovo.setEnabled(false);
    }

    /**
     * Saves, then resets to a new insertion. The Salvar button also reaches this path.
     */
    protected void eventoF3() {
        salvarRegistro(true);
    }

    /**
     * Saves, then closes the form through fechar, which fires the callback.
     */
    protected void eventoF4() {
        salvarRegistro(false);
    }

    /**
     * Closes without writing anything. Edits made in the grid are discarded.
     */
    protected void eventoF5() {
        cancelar();
    }

    /**
     * Registers agua_cobranca and its integer key with the base class, adds two internal fields
     * and fills the ficha combo. It then chooses insertion or edit mode from whether a key value
     * was passed.
     */
    private void iniciarCadastro(String[] valorChavePrimaria) {

        super.setTabela("agua_cobranca");
        super.getChavePrimaria().addCampo("id_agua_cobranca", Types.INTEGER, null);
        super.setValor(valorChavePrimaria);

        campoId_chave_agua_cobranca = super.addCampoInterno("id_agua_cobranca", Types.INTEGER, null);
        campoCategoria = super.addCampoInterno("cat_ligacao", Types.INTEGER, null);
        // Adds two items on each call. The constructor calls this method once per instance.
        preencherTipoFicha(txtTipoFicha);

        if (valorChavePrimaria == null) {

            operacao = ModeloCadastro.TipoOperacao.insercao;

            try {
                // Reserves the next sequence value inside the form's transaction and stores it in
                // campoId_chave_agua_cobranca.
                String sql_chave = "SELECT nextval('agua_id_agua_cobranca_seq'::regclass)";
                ResultSet qry = getTransacao().createStatement().executeQuery(sql_chave);
                qry.next();

                campoId_chave_agua_cobranca.setValor(qry.getInt(1));

                qry.getStatement().close();
                qry.close();

            } catch (Exception e) {
                // Any failure is rethrown unchecked. In the construction thread the finally block
                // still closes the progress dialog.
                throw new RuntimeException(e);
            }

        } else {
            // Edit mode loads the inherited fields and then reads TIPO_COBRANCA for the given key
            // into campoCategoria.
            operacao = ModeloCadastro.TipoOperacao.alteracao;
            preencherCampos(true);

            try {
                String sql_agua = "SELECT TIPO_COBRANCA "
                    + " FROM AGUA_COBRANCA "
                    + " WHERE ID_AGUA_COBRANCA = " + valorChavePrimaria[0];
                ResultSet rs = getTransacao().createStatement().executeQuery(sql_agua);
                rs.next();
                campoCategoria.setValor(rs.getInt(1));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void cancelar() {
        fechar();
    }

    /**
     * Writes every grid row that has both a due date and a value, then commits them together on
     * the form's transaction. The form resets after a success and keeps its edits after a failure.
     */
    public void salvarRegistro(boolean inserirNovo) {

        if (!permitirSalvar()) {
            return;
        }

        String sql = "";
        int registrosAfetados = 0;

        // One ficha type for all rows. A null selection gives an empty string, which is quoted by
        // Util.quotarStr.
        String tipoFicha = (String) (txtTipoFicha.getSelectedItem() == null ? "" : ((Valor) txtTipoFicha.getSelectedItem()).getValor());

        try {
            campoCategoria.setValor(cmbCategoria.getSelectedIndex() + 1);
            for (int i = 0; i < mdlParcela.getRowCount(); i++) {
                EddyTableModel.Row r = mdlParcela.getRow(i);

                // A row is skipped when its date or value cell is null or empty. A database row
                // whose cells were cleared in the grid is therefore left unchanged, not removed.
                if (r.getCell(1).getData() != null && r.getCell(2).getData() != null && !r.getCell(1).getData().toString().isEmpty() && !r.getCell(2).getData().toString().isEmpty()) {

                    // A sequence value is fetched for every saved row, but only the INSERT branch
                    // uses it.
                    String sql_chave = "SELECT nextval('agua_id_agua_cobranca_seq'::regclass)";
                    ResultSet qry = getTransacao().createStatement().executeQuery(sql_chave);
                    qry.next();

                    // A present hidden id updates that exact row, leaving its PARCELA, exercise
                    // and category as they are. An empty id inserts a new row.
                    if (r.getCell(4).getData() != null && !r.getCell(4).getData().toString().isEmpty()) {
                        // TP_COBRANCA comes from the type label: "PARCELA ÚNICA" gives 1 and
                        // "PARCELAS" gives 0. The four accounting texts go through literalTexto.
                        sql = "UPDATE AGUA_COBRANCA\nSET DT_VENCIMENTO = " + Util.parseSqlDate(r.getCell(1).getData()) + ", VALOR = " + Util.parseSqlFloat(r.getCell(2).getData()) + ", TP_COBRANCA = " + (r.getCell(3).getData().toString().equals("PARCELA ÚNICA") ? 1 : 0) + ", tipo_ficha = " + Util.quotarStr(tipoFicha) + ", receita_orcamentaria = "+literalTexto(txtContabil.getText())+", receita_orcamentaria_juros = "+literalTexto(txtContabilJuros.getText())+", receita_orcamentaria_multa = "+literalTexto(txtContabilMulta.getText())+", receita_orcamentaria_correcao = "+literalTexto(txtContabilCorrecao.getText())+"\nWHERE ID_AGUA_COBRANCA = " + r.getCell(4).getData();
                    } else {
                        // Example: Industrial selected with the grid row for installment 3 inserts
                        // TIPO_COBRANCA 3, PARCELA 3 and TP_COBRANCA 0, with the id taken from the
                        // sequence value fetched above.
                        sql = "INSERT INTO AGUA_COBRANCA(ID_AGUA_COBRANCA, TIPO_COBRANCA, ID_EXERCICIO, VALOR, DT_VENCIMENTO, PARCELA, TP_COBRANCA, TIPO_FICHA, RECEITA_ORCAMENTARIA, RECEITA_ORCAMENTARIA_JUROS, RECEITA_ORCAMENTARIA_MULTA, RECEITA_ORCAMENTARIA_CORRECAO)\n VALUES(" + qry.getInt(1) + ", " + (cmbCategoria.getSelectedIndex() + 1) + ", " + Global.id_exercicio + ", " + Util.parseSqlFloat(r.getCell(2).getData()) + ", " + Util.parseSqlDate(r.getCell(1).getData()) + ", " + r.getCell(0).getData().toString() + ", " + (r.getCell(3).getData().toString().equals("PARCELA ÚNICA") ? 1 : 0)+","+Util.quotarStr(tipoFicha)+","+literalTexto(txtContabil.getText())+","+literalTexto(txtContabilJuros.getText())+","+literalTexto(txtContabilMulta.getText())+","+literalTexto(txtContabilCorrecao.getText())+")";
                    }

                    // Every statement runs on getTransacao, so the single commit or rollback below
                    // covers the whole batch.
                    acesso.executarUpdate(getTransacao(), sql);
                }
            }

            // The success message and the form reset come before the commit. If the commit throws,
            // the catch block rolls back and reports the error, but the grid has already been
            // cleared.
            Util.mensagemInformacao("Registros salvos com sucesso!");
            // Setting -1 fires cmbCategoriaActionPerformed, and its guard prevents a reload. The
            // ficha combo is not reset.
            cmbCategoria.setSelectedIndex(-1);
            mdlParcela.clearRows(true);
            txtContabil.setText("");
            txtContabilJuros.setText("");
            txtContabilMulta.setText("");
            txtContabilCorrecao.setText("");
            getTransacao().commit();

        } catch (Exception e) {
            // A failed rollback is only printed, and the error is still reported to the user
            // below.
            try {
                getTransacao().rollback();
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Util.erro("Falha ao salvar registro.", e);
            return;
        }

        // Reached only after a successful save; a failed one keeps the form and its edits.
        if (inserirNovo) {
            novoRegistro();
        } else {
            fechar();
        }
    }

    /**
     * Resets the base class to insertion with no key value and calls the inherited novaTransacao
     * before the next save.
     */
    private void novoRegistro() {
        operacao = ModeloCadastro.TipoOperacao.insercao;
        super.setValor(null);

        novaTransacao();
    }

    @Override
    public void fechar() {
        super.fechar();
        if (callback != null) {
            callback.acao();
        }
    }

    private boolean permitirSalvar() {
        // Always returns true, so salvarRegistro never stops at this check.
        return true;
    }

    /**
     * Builds a PostgreSQL escape-string literal from trimmed text. It doubles backslashes and
     * single quotes, for example a'b\c becomes E'a''b\\c'. Null and blank input both give E''.
     */
    private static String literalTexto(String texto) {
        String t = texto == null ? "" : texto.trim();
        return "E'" + t.replace("\\", "\\\\").replace("'", "''") + "'";
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void preencherCampos(boolean b) {
        super.preencherCampos(b);
    }
    
    /**
     * Item order matters: "O" must stay at index 0 because preencherTabelaParcela selects by
     * index. The first constructor argument of each Valor is the code that salvarRegistro reads
     * through getValor.
     */
    private void preencherTipoFicha(JComboBox combo){
        combo.addItem(new Valor("O", "ORÇAMENTÁRIA"));
        combo.addItem(new Valor("E", "EXTRAORÇAMENTÁRIA"));
    }
}
