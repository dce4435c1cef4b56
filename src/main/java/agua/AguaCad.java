/*
 * Swing form that creates or edits one row of the agua table, linked to a property's iptu_imovel
 * row for the exercise in Global.id_exercicio. The constructor runs initComponents,
 * iniciarTabelaParcela and iniciarCadastro on a worker thread while a progress dialog is shown.
 * iniciarCadastro registers the key and the internal CampoValor fields with the ModeloCadastro
 * base class. It then either reserves a new id (insertion) or loads the stored row, the property
 * address and its owners (alteration). In insertion the F12 search fills owner, address and
 * campoId_iptu_imovel; saving copies the category checkboxes into their fields and commits only
 * when exactly one row changes. The Parcelas tab lists the record's AGUA_MOVIMENTO rows and sums
 * the amounts paid.
 */
package agua;

import componente.Acesso;
import componente.Callback;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.Util;

import comum.DlgBuscaPessoaEndereco;
import comum.cadastro.ComboGlobal;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.janela.DlgProgresso;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;
import eddydata.modelo.tabela.EddyTableModel.Column;
import eddydata.modelo.tabela.EddyTableModel.Row;
import eddydata.sql.CampoValor;
import eddydata.sql.Valor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Relies on the base class for the table name, the primary key, the registered fields and the
 * generated update statement; every campo field below stays null until iniciarCadastro registers
 * it, so no handler that touches them may run before loading finishes.
 */
public class AguaCad extends ModeloCadastro {

    /**
     * Holds the IptuOn and PropertyOn flag arrays that this form switches off while it fills
     * fields from code; IptuOn is switched back on afterwards, while PropertyOn is only ever
     * switched off here.
     */
    private ComboGlobal combo = new ComboGlobal();
    /**
     * Model of tbParcela, taken from the table in iniciarTabelaParcela; it is null before that
     * call, so preencherTabelaParcela must not run earlier.
     */
    private EddyTableModel mdlParcela;
    // <editor-fold defaultstate="collapsed" desc="PARAMETROS">
    private Callback callback;
    /**
     * Kept for the F12 search connection, the insert and update in salvarRegistro, the id reserved
     * by novoRegistro and the separate connection that the parcel query opens.
     */
    private Acesso acesso;
    /**
     * Either insercao or alteracao: iniciarCadastro chooses it from whether a key was passed,
     * novoRegistro resets it to insercao, and salvarRegistro uses it to pick its branch.
     */
    private ModeloCadastro.TipoOperacao operacao;
    // </editor-fold>
//    <editor-fold defaultstate="collapsed" desc="VARIAVEIS">
    private String inputTextEntr = null;
    /**
     * Search mode read by eventoF12: 1 searches by the owner text, 2 by the CPF/CNPJ text, and 0
     * opens an empty search. The key handlers set it just around the call and put it back to 0, so
     * a click on the F12 label always gets the empty search.
     */
    private int controlF12 = 0;
    private Integer id_bairro_entr;
    private Integer id_bairrologradouro;
    /**
     * Mirrors id_agua. In insertion it holds the id reserved from agua_id_agua_seq, which the
     * insert statement writes and which filters the parcel query.
     */
    private CampoValor campoId_chave_agua;
    /**
     * Points to the iptu_imovel row of the chosen property and exercise. The F12 callback sets it,
     * or alteration reads it from AGUA, and the address and owner queries use it as their
     * parameter.
     */
    private CampoValor campoId_iptu_imovel;
    /**
     * Person id used to find the compromissário by name only when the property has no active owner
     * link.
     */
    private CampoValor campoId_compromissario_arquivado;
    /**
     * Person id used to find the owner's name and documents only when no active owner link
     * (tp_vinculo 2 without dt_baixa) is found.
     */
    private CampoValor campoId_proprietario_arquivado;
    /**
     * Category flags stored as 1 or 0. salvarRegistro copies the checkbox states into them;
     * loading maps them back, and only the value 1 checks a box.
     */
    private CampoValor campoResidencial;
    private CampoValor campoComercial;
    private CampoValor campoIndustrial;
    private CampoValor campoIsento;
//    </editor-fold>

    private void initComponents() {
//        <editor-fold defaultstate="collapsed" desc="INICIALIZAÇÃO DOS COMPONENTES">

        buttonGroup1 = new ButtonGroup();
        // Every text field below starts out non-editable. Data reaches them only from code (the
        // F12 search or loading), and iniciarCadastro makes txtInscricao editable only when the
        // record is new.
        jPanel2 = new JPanel();
        tbdPrincipal = new JTabbedPane();
        sclDados = new JScrollPane();
        pnlDados = new JPanel();
        pnlCidadao = new JPanel();
        jLabel25 = new JLabel();
        txtProprietario = new JTextField();
        jLabel19 = new JLabel();
        jLabel26 = new JLabel();
        txtCompromissario = new JTextField();
        lbNascimento = new JLabel();
        jLabel43 = new JLabel();
        txtExercicio = new JTextField();
        lblF12 = new EddyLinkLabel();
        txtCPF = new EddyFormattedTextField();
        jLabel29 = new JLabel();
        txtPossuidor = new JTextField();
        txtRG = new JTextField();
        txtChave = new EddyFormattedTextField();
        jLabel20 = new JLabel();
        jLabel1 = new JLabel();
        cbResidencial = new JCheckBox();
        cbComercial = new JCheckBox();
        cbIndustrial = new JCheckBox();
        cbIsento = new JCheckBox();
        jLabel2 = new JLabel();
        txtInscricao = new EddyFormattedTextField();
        pnlImovel = new JPanel();
        jLabel27 = new JLabel();
        jLabel36 = new JLabel();
        jLabel37 = new JLabel();
        jLabel92 = new JLabel();
        jLabel93 = new JLabel();
        txtNumeroImv = new JTextField();
        jLabel94 = new JLabel();
        txtCepImv = new EddyFormattedTextField();
        jLabel95 = new JLabel();
        txtReferenciaImv = new JTextField();
        jLabel96 = new JLabel();
        txtUFImv = new JTextField();
        txtCidadeImv = new JTextField();
        txtBairroImv = new JTextField();
        txtLogradouroImv = new JTextField();
        txtComplementoImv = new JTextField();
        lbInformacaoExercicio = new JLabel();
        jPanel3 = new JPanel();
        jScrollPane1 = new JScrollPane();
        tbParcela = new JTable();
        jLabel86 = new JLabel();
        txtVlPago = new EddyNumericField();
        pnlTopo1 = new JPanel();
        jLabel12 = new JLabel();
        jSeparator6 = new JSeparator();
        ckCanceladas = new JCheckBox();
        pnlBaixo = new JPanel();
        btnSalvarNovo = new JButton();
        btnSalvarFechar = new JButton();
        btnCancelar = new JButton();
        btnAjuda2 = new EddyLinkLabel();
        pnlTopo = new JPanel();
        jSeparator7 = new JSeparator();

        setBackground(new Color(254, 254, 254));
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        setLayout(new BorderLayout());

        jPanel2.setBackground(new Color(255, 255, 255));

        tbdPrincipal.setBackground(new Color(254, 254, 254));
        tbdPrincipal.setFont(new Font("Dialog", 0, 11));
        tbdPrincipal.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                tbdPrincipalFocusLost(evt);
            }
        });

        sclDados.setBackground(new Color(255, 255, 255));
        sclDados.setBorder(null);
        // The scroll pane wraps pnlDados, so the contributor and address panels can scroll when
        // the window is smaller than this preferred size.
        sclDados.setPreferredSize(new Dimension(752, 616));

        pnlDados.setBackground(new Color(255, 255, 255));
        pnlDados.setPreferredSize(new Dimension(752, 500));
        pnlDados.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                pnlDadosFocusGained(evt);
            }
        });

        pnlCidadao.setBackground(new Color(252, 252, 252));
        pnlCidadao.setBorder(BorderFactory.createTitledBorder(null, "DADOS DO CONTRIBUINTE", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 1, 11), new Color(0, 19, 255)));
        pnlCidadao.setForeground(new Color(0, 57, 255));
        pnlCidadao.setFont(new Font("Dialog", 0, 11));

        jLabel25.setFont(new Font("Dialog", 0, 11));
        jLabel25.setText("Proprietário:");

        
        // Though read-only, the field can still take focus and key events, which lets Enter start
        // a search by its text (see txtProprietarioKeyPressed).
        txtProprietario.setEditable(false);
        txtProprietario.setBackground(new Color(250, 250, 250));
        txtProprietario.setFont(new Font("Dialog", 1, 11));
        txtProprietario.setName("");
        txtProprietario.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtProprietarioFocusLost(evt);
            }
        });
        txtProprietario.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtProprietarioKeyPressed(evt);
            }
        });

        jLabel19.setFont(new Font("Dialog", 0, 11));
        jLabel19.setText("CPF/CNPJ:");

        jLabel26.setFont(new Font("Dialog", 0, 11));
        jLabel26.setText("Compromissário:");

        
        txtCompromissario.setEditable(false);
        txtCompromissario.setBackground(new Color(250, 250, 250));
        txtCompromissario.setFont(new Font("Dialog", 0, 11));
        txtCompromissario.setName("");
        txtCompromissario.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtCompromissarioFocusLost(evt);
            }
        });
        txtCompromissario.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtCompromissarioKeyPressed(evt);
            }
        });

        lbNascimento.setFont(new Font("Dialog", 0, 11));
        lbNascimento.setText("RG/I.E.");

        jLabel43.setFont(new Font("Dialog", 1, 14));
        jLabel43.setForeground(new Color(251, 10, 10));
        jLabel43.setText("EXERCÍCIO:");

        txtExercicio.setEditable(false);
        txtExercicio.setBackground(new Color(255, 255, 204));
        txtExercicio.setFont(new Font("Dialog", 1, 18));
        txtExercicio.setForeground(new Color(251, 10, 10));
        
        // Not focusable, so arrow and Enter navigation never lands on the exercise display.
        txtExercicio.setFocusable(false);

        lblF12.setBackground(new Color(255, 255, 255));
        // The image has to be on the classpath: a missing resource makes getResource return null,
        // the ImageIcon constructor then fails, and building the form stops.
        lblF12.setIcon(new ImageIcon(getClass().getResource("/img/binoculo_16.png"))); // NOI18N
        lblF12.setText("F12");
        lblF12.setFont(new Font("Dialog", 1, 11));
        lblF12.setHorizontalTextPosition(SwingConstants.LEFT);
        lblF12.setName("");
        lblF12.setOpaque(false);
        // A click opens the search with an empty text, because controlF12 is 0 outside the key
        // handlers.
        lblF12.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblF12MouseClicked(evt);
            }
        });
        lblF12.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                lblF12KeyPressed(evt);
            }
        });

        txtCPF.setEditable(false);
        txtCPF.setBackground(new Color(250, 250, 250));
        txtCPF.setFont(new Font("Dialog", 0, 11));
        txtCPF.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtCPFActionPerformed(evt);
            }
        });
        txtCPF.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtCPFKeyPressed(evt);
            }
        });

        jLabel29.setFont(new Font("Dialog", 0, 11));
        jLabel29.setText("Possuidor:");

        
        txtPossuidor.setEditable(false);
        txtPossuidor.setBackground(new Color(250, 250, 250));
        txtPossuidor.setFont(new Font("Dialog", 0, 11));
        txtPossuidor.setName("");
        txtPossuidor.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtPossuidorFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                txtPossuidorFocusLost(evt);
            }
        });
        txtPossuidor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtPossuidorKeyPressed(evt);
            }
        });

        
        txtRG.setEditable(false);
        txtRG.setFont(new Font("Dialog", 0, 11));

        
        // Shows the record id; it is filled only in alteration, from campoId_chave_agua.
        txtChave.setEditable(false);
        txtChave.setBackground(new Color(250, 250, 250));
        txtChave.setFont(new Font("Dialog", 1, 11));
        txtChave.setName("");
        txtChave.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtChaveFocusLost(evt);
            }
        });
        txtChave.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtChaveKeyPressed(evt);
            }
        });

        jLabel20.setFont(new Font("Dialog", 0, 11));
        jLabel20.setForeground(new Color(251, 10, 10));
        jLabel20.setText("Id.:");

        jLabel1.setFont(new Font("Dialog", 0, 11));
        jLabel1.setText("Categoria:");

        cbResidencial.setBackground(new Color(252, 252, 252));
        cbResidencial.setFont(new Font("Dialog", 0, 11));
        cbResidencial.setText("Residencial");

        cbComercial.setBackground(new Color(252, 252, 252));
        cbComercial.setFont(new Font("Dialog", 0, 11));
        cbComercial.setText("Comercial");

        cbIndustrial.setBackground(new Color(252, 252, 252));
        cbIndustrial.setFont(new Font("Dialog", 0, 11));
        cbIndustrial.setText("Industrial");

        cbIsento.setBackground(new Color(252, 252, 252));
        cbIsento.setFont(new Font("Dialog", 0, 11));
        cbIsento.setText("Isento");

        jLabel2.setFont(new Font("Dialog", 0, 11));
        jLabel2.setText("Inscrição:");

        
        txtInscricao.setEditable(false);
        txtInscricao.setBackground(new Color(250, 250, 250));
        txtInscricao.setFont(new Font("Dialog", 1, 11));
        txtInscricao.setName("");
        txtInscricao.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtInscricaoFocusLost(evt);
            }
        });

        // Labels sit in a right-aligned column with the fields in a second column; the owner field
        // shares its row with the F12 link, and inscrição, exercise and id share the first row.
        GroupLayout pnlCidadaoLayout = new GroupLayout(pnlCidadao);
        pnlCidadao.setLayout(pnlCidadaoLayout);
        pnlCidadaoLayout.setHorizontalGroup(
            pnlCidadaoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCidadaoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCidadaoLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jLabel25)
                    .add(jLabel19)
                    .add(jLabel26)
                    .add(jLabel29)
                    .add(jLabel1)
                    .add(jLabel2))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCidadaoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(txtCompromissario)
                    .add(txtPossuidor)
                    .add(GroupLayout.TRAILING, pnlCidadaoLayout.createSequentialGroup()
                        .add(txtProprietario)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(lblF12, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(pnlCidadaoLayout.createSequentialGroup()
                        .add(txtCPF, GroupLayout.DEFAULT_SIZE, 214, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(lbNascimento)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtRG, GroupLayout.DEFAULT_SIZE, 215, Short.MAX_VALUE)
                        .add(284, 284, 284))
                    .add(pnlCidadaoLayout.createSequentialGroup()
                        .add(txtInscricao, GroupLayout.PREFERRED_SIZE, 258, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel43)
                        .add(3, 3, 3)
                        .add(txtExercicio)
                        .add(4, 4, 4)
                        .add(jLabel20)
                        .add(2, 2, 2)
                        .add(txtChave, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(pnlCidadaoLayout.createSequentialGroup()
                        .add(cbResidencial)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(cbComercial)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(cbIndustrial)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(cbIsento)
                        .add(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        pnlCidadaoLayout.setVerticalGroup(
            pnlCidadaoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCidadaoLayout.createSequentialGroup()
                .add(pnlCidadaoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCidadaoLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(txtExercicio, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                        .add(jLabel43)
                        .add(jLabel2)
                        .add(txtInscricao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    )
                    .add(pnlCidadaoLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(txtChave, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                        .add(jLabel20)
                    )
                )
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCidadaoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtProprietario, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                    .add(lblF12, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel25))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCidadaoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtCPF, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                    .add(lbNascimento)
                    .add(txtRG, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel19))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCidadaoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtCompromissario, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel26))
                .add(8, 8, 8)
                .add(pnlCidadaoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtPossuidor, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel29))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCidadaoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(cbResidencial)
                    .add(jLabel1)
                    .add(cbComercial)
                    .add(cbIndustrial)
                    .add(cbIsento))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Gives the compromissário and owner fields the same height.
        pnlCidadaoLayout.linkSize(new Component[] {txtCompromissario, txtProprietario}, GroupLayout.VERTICAL);

        pnlImovel.setBackground(new Color(252, 252, 252));
        pnlImovel.setBorder(BorderFactory.createTitledBorder(null, " ENDEREÇO DO IMÓVEL", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 1, 11), new Color(0, 64, 255)));
        // Pressing the mouse on the address panel, or focusing it, sends focus to the owner field,
        // since every address field is read-only.
        pnlImovel.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                pnlImovelMousePressed(evt);
            }
        });
        pnlImovel.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                pnlImovelFocusGained(evt);
            }
        });

        jLabel27.setFont(new Font("Dialog", 0, 11));
        jLabel27.setText("UF:");

        jLabel36.setFont(new Font("Dialog", 0, 11));
        jLabel36.setText("Cidade: ");

        jLabel37.setFont(new Font("Dialog", 0, 11));
        jLabel37.setText("Bairro: ");

        jLabel92.setFont(new Font("Dialog", 0, 11));
        jLabel92.setText("Logradouro: ");

        jLabel93.setFont(new Font("Dialog", 0, 11));
        jLabel93.setText("N.º");

        
        txtNumeroImv.setEditable(false);
        txtNumeroImv.setBackground(new Color(250, 250, 250));
        txtNumeroImv.setFont(new Font("Dialog", 0, 11));
        txtNumeroImv.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtNumeroImvFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                txtNumeroImvFocusLost(evt);
            }
        });
        txtNumeroImv.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtNumeroImvKeyPressed(evt);
            }
        });

        jLabel94.setFont(new Font("Dialog", 0, 11));
        jLabel94.setText("CEP:");

        
        txtCepImv.setEditable(false);
        txtCepImv.setFont(new Font("Dialog", 0, 11));
        // CEP is shown through an eight-digit mask split as 2, 3 and 3 digits.
        txtCepImv.setMask("##.###-###");
        txtCepImv.setName("");

        jLabel95.setFont(new Font("Dialog", 0, 10));
        jLabel95.setText("Pto. Ref.:");

        
        txtReferenciaImv.setEditable(false);
        txtReferenciaImv.setFont(new Font("Dialog", 0, 11));
        txtReferenciaImv.setName("");
        txtReferenciaImv.setPreferredSize(new Dimension(67, 21));

        jLabel96.setFont(new Font("Dialog", 0, 11));
        jLabel96.setText("Compl.:");

        
        txtUFImv.setEditable(false);
        txtUFImv.setFont(new Font("Dialog", 0, 11));
        txtUFImv.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtUFImvActionPerformed(evt);
            }
        });

        
        txtCidadeImv.setEditable(false);
        txtCidadeImv.setFont(new Font("Dialog", 0, 11));
        txtCidadeImv.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtCidadeImvActionPerformed(evt);
            }
        });

        
        txtBairroImv.setEditable(false);
        txtBairroImv.setFont(new Font("Dialog", 0, 11));
        txtBairroImv.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtBairroImvActionPerformed(evt);
            }
        });

        
        txtLogradouroImv.setEditable(false);
        txtLogradouroImv.setBackground(new Color(250, 250, 250));
        txtLogradouroImv.setFont(new Font("Dialog", 0, 11));
        txtLogradouroImv.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtLogradouroImvFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                txtLogradouroImvFocusLost(evt);
            }
        });
        txtLogradouroImv.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtLogradouroImvKeyPressed(evt);
            }
        });

        
        txtComplementoImv.setEditable(false);
        txtComplementoImv.setBackground(new Color(250, 250, 250));
        txtComplementoImv.setFont(new Font("Dialog", 0, 11));
        txtComplementoImv.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtComplementoImvFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                txtComplementoImvFocusLost(evt);
            }
        });
        txtComplementoImv.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtComplementoImvKeyPressed(evt);
            }
        });

        GroupLayout pnlImovelLayout = new GroupLayout(pnlImovel);
        pnlImovel.setLayout(pnlImovelLayout);
        pnlImovelLayout.setHorizontalGroup(
            pnlImovelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlImovelLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlImovelLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jLabel37)
                    .add(jLabel27)
                    .add(jLabel94)
                    .add(jLabel92))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlImovelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlImovelLayout.createSequentialGroup()
                        .add(txtUFImv, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                        .add(175, 175, 175)
                        .add(jLabel36)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtCidadeImv)
                    )
                    .add(GroupLayout.TRAILING, txtBairroImv)
                    .add(GroupLayout.TRAILING, pnlImovelLayout.createSequentialGroup()
                        .add(txtLogradouroImv)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(jLabel93)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtNumeroImv, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE))
                    .add(pnlImovelLayout.createSequentialGroup()
                        .add(txtCepImv, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel95)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtReferenciaImv, GroupLayout.DEFAULT_SIZE, 433, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel96)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtComplementoImv, GroupLayout.PREFERRED_SIZE, 157, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        pnlImovelLayout.setVerticalGroup(
            pnlImovelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlImovelLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlImovelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel36)
                    .add(txtCidadeImv, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                    .add(txtUFImv, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel27))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlImovelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel93)
                    .add(txtNumeroImv, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                    .add(txtLogradouroImv, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel92))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlImovelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtBairroImv, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel37))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlImovelLayout.createParallelGroup(GroupLayout.BASELINE, false)
                    .add(txtCepImv, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel95)
                    .add(txtReferenciaImv, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                    .add(txtComplementoImv, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel96)
                    .add(jLabel94))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        lbInformacaoExercicio.setFont(new Font("Dialog", 3, 11));
        // The label stays empty unless bloquearCamposExercicioAnterior puts the blocked-record
        // notice in it; the layout places it above the contributor panel.
        lbInformacaoExercicio.setForeground(new Color(251, 10, 10));

        GroupLayout pnlDadosLayout = new GroupLayout(pnlDados);
        pnlDados.setLayout(pnlDadosLayout);
        pnlDadosLayout.setHorizontalGroup(
            pnlDadosLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlDadosLayout.createSequentialGroup()
                .add(pnlDadosLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlDadosLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(pnlDadosLayout.createParallelGroup(GroupLayout.TRAILING)
                            .add(GroupLayout.LEADING, pnlImovel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(GroupLayout.LEADING, pnlCidadao, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        )
                    )
                    .add(pnlDadosLayout.createSequentialGroup()
                        .add(376, 376, 376)
                        .add(lbInformacaoExercicio)
                    )
                )
                .addContainerGap())
        );
        pnlDadosLayout.setVerticalGroup(
            pnlDadosLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlDadosLayout.createSequentialGroup()
                .add(lbInformacaoExercicio)
                .add(2, 2, 2)
                .add(pnlCidadao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlImovel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        sclDados.setViewportView(pnlDados);

        // First tab holds the record data; the second tab, added below, holds the parcel grid.
        tbdPrincipal.addTab("Dados", sclDados);

        jPanel3.setBackground(Color.white);

        jScrollPane1.setBackground(new Color(255, 255, 255));

        
        // A bare model is set here. iniciarTabelaParcela casts tbParcela.getModel() back to this
        // type and adds the columns, so swapping in another model type breaks that cast.
        tbParcela.setModel(new EddyTableModel());
        jScrollPane1.setViewportView(tbParcela);

        jLabel86.setFont(new Font("Dialog", 0, 11));
        jLabel86.setText("Vl. pago:");

        
        txtVlPago.setEditable(false);
        txtVlPago.setFont(new Font("Dialog", 0, 11));
        txtVlPago.setName("valor");
        txtVlPago.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtVlPagoKeyPressed(evt);
            }
        });

        pnlTopo1.setBackground(new Color(255, 255, 255));
        pnlTopo1.setPreferredSize(new Dimension(100, 23));

        jLabel12.setFont(new Font("Bitstream Vera Sans", 1, 11));
        jLabel12.setText("Consulta de Parcelas");

        jSeparator6.setBackground(new Color(238, 238, 238));

        GroupLayout pnlTopo1Layout = new GroupLayout(pnlTopo1);
        pnlTopo1.setLayout(pnlTopo1Layout);
        pnlTopo1Layout.setHorizontalGroup(
            pnlTopo1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jSeparator6)
            .add(pnlTopo1Layout.createSequentialGroup()
                .add(jLabel12)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pnlTopo1Layout.setVerticalGroup(
            pnlTopo1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, pnlTopo1Layout.createSequentialGroup()
                .add(jLabel12)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jSeparator6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        ckCanceladas.setBackground(new Color(255, 255, 255));
        ckCanceladas.setFont(new Font("Dialog", 0, 11));
        ckCanceladas.setText("Mostrar parcelas canceladas");
        // Toggling the box reruns the parcel query, with or without the cancelled rows.
        ckCanceladas.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ckCanceladasActionPerformed(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel3Layout.createSequentialGroup()
                        .add(jLabel86, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtVlPago, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(18, 18, 18)
                        .add(ckCanceladas)
                        .add(544, 544, 544))
                    .add(jPanel3Layout.createSequentialGroup()
                        .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jScrollPane1)
                            .add(GroupLayout.TRAILING, pnlTopo1, GroupLayout.DEFAULT_SIZE, 869, Short.MAX_VALUE))
                        .addContainerGap())))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(pnlTopo1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 451, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE, false)
                    .add(txtVlPago, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel86)
                    .add(ckCanceladas))
                .addContainerGap())
        );

        tbdPrincipal.addTab("Parcelas", jPanel3);

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(tbdPrincipal)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, tbdPrincipal, GroupLayout.DEFAULT_SIZE, 566, Short.MAX_VALUE)
        );

        // The tabs fill the centre, the button bar goes to the south and the separator strip to
        // the north.
        add(jPanel2, BorderLayout.CENTER);

        pnlBaixo.setBackground(new Color(255, 255, 255));

        btnSalvarNovo.setBackground(new Color(204, 204, 204));
        btnSalvarNovo.setFont(new Font("Bitstream Vera Sans", 0, 12));
        btnSalvarNovo.setIcon(new ImageIcon(getClass().getResource("/img/alterar_16.png"))); // NOI18N
        btnSalvarNovo.setMnemonic('O');
        btnSalvarNovo.setText("Salvar & Novo - F3");
        // Each bottom button forwards to the hook named after its function key, so a button and
        // its key follow the same path.
        btnSalvarNovo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSalvarNovoActionPerformed(evt);
            }
        });

        btnSalvarFechar.setBackground(new Color(204, 204, 204));
        btnSalvarFechar.setFont(new Font("Bitstream Vera Sans", 0, 12));
        btnSalvarFechar.setMnemonic('F');
        btnSalvarFechar.setText("Salvar & Fechar - F4");
        btnSalvarFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSalvarFecharActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new Color(204, 204, 204));
        btnCancelar.setFont(new Font("Bitstream Vera Sans", 0, 12));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("Cancelar - F5");
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnAjuda2.setIcon(new ImageIcon(getClass().getResource("/img/ajuda_17.png"))); // NOI18N
        btnAjuda2.setText("Ajuda");
        btnAjuda2.setFont(new Font("Dialog", 0, 11));
        btnAjuda2.setName("");
        btnAjuda2.setOpaque(false);
        // The help link only passes a fixed page address to Util.abrirURL.
        btnAjuda2.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                btnAjuda2MouseClicked(evt);
            }
        });

        GroupLayout pnlBaixoLayout = new GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(
            pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .addContainerGap()
                .add(btnSalvarNovo)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnSalvarFechar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(btnAjuda2, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(375, Short.MAX_VALUE))
        );
        pnlBaixoLayout.setVerticalGroup(
            pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(12, 12, 12)
                .add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnSalvarFechar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(btnSalvarNovo)
                    .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(btnAjuda2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        add(pnlBaixo, BorderLayout.SOUTH);

        pnlTopo.setBackground(new Color(255, 255, 255));
        pnlTopo.setPreferredSize(new Dimension(100, 35));

        jSeparator7.setBackground(new Color(238, 238, 238));
        jSeparator7.setForeground(new Color(1, 32, 62));

        GroupLayout pnlTopoLayout = new GroupLayout(pnlTopo);
        pnlTopo.setLayout(pnlTopoLayout);
        pnlTopoLayout.setHorizontalGroup(
            pnlTopoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jSeparator7, GroupLayout.DEFAULT_SIZE, 894, Short.MAX_VALUE)
        );
        pnlTopoLayout.setVerticalGroup(
            pnlTopoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, pnlTopoLayout.createSequentialGroup()
                .addContainerGap(33, Short.MAX_VALUE)
                .add(jSeparator7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        add(pnlTopo, BorderLayout.NORTH);
    }// </editor-fold>
    private JButton btnCancelar;
    private JButton btnSalvarFechar;
    private JButton btnSalvarNovo;
    private ButtonGroup buttonGroup1;
    private JCheckBox cbComercial;
    private JCheckBox cbIndustrial;
    private JCheckBox cbIsento;
    private JCheckBox cbResidencial;
    private JCheckBox ckCanceladas;
    private JLabel jLabel1;
    private JLabel jLabel12;
    private JLabel jLabel19;
    private JLabel jLabel2;
    private JLabel jLabel20;
    private JLabel jLabel25;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JLabel jLabel29;
    private JLabel jLabel36;
    private JLabel jLabel37;
    private JLabel jLabel43;
    private JLabel jLabel86;
    private JLabel jLabel92;
    private JLabel jLabel93;
    private JLabel jLabel94;
    private JLabel jLabel95;
    private JLabel jLabel96;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator6;
    private JSeparator jSeparator7;
    private JLabel lbInformacaoExercicio;
    private JLabel lbNascimento;
    public EddyLinkLabel btnAjuda2;
    public EddyLinkLabel lblF12;
    private JPanel pnlBaixo;
    private JPanel pnlCidadao;
    private JPanel pnlDados;
    private JPanel pnlImovel;
    private JPanel pnlTopo;
    private JPanel pnlTopo1;
    private JScrollPane sclDados;
    private JTable tbParcela;
    private JTabbedPane tbdPrincipal;
    private JTextField txtBairroImv;
    private EddyFormattedTextField txtCPF;
    private EddyFormattedTextField txtCepImv;
    private EddyFormattedTextField txtChave;
    private JTextField txtCidadeImv;
    private JTextField txtComplementoImv;
    private JTextField txtCompromissario;
    private JTextField txtExercicio;
    private EddyFormattedTextField txtInscricao;
    private JTextField txtLogradouroImv;
    private JTextField txtNumeroImv;
    private JTextField txtPossuidor;
    private JTextField txtProprietario;
    private JTextField txtRG;
    private JTextField txtReferenciaImv;
    private JTextField txtUFImv;
    private EddyNumericField txtVlPago;

    private void tbdPrincipalFocusLost(FocusEvent evt) {
    }

    /**
     * Arrow keys move between the stacked fields: Up goes to CPF, and Down or Enter goes on to
     * possuidor.
     */
    private void txtCompromissarioKeyPressed(KeyEvent evt) {
        int code = evt.getKeyCode();

        if (code == KeyEvent.VK_UP) {
            txtCPF.requestFocus();
        } else if (code == KeyEvent.VK_DOWN || code == KeyEvent.VK_ENTER) {
            txtPossuidor.requestFocus();
        }
    }

    private void txtProprietarioKeyPressed(KeyEvent evt) {

        int code = evt.getKeyCode();

        // Enter runs the search in mode 1 with the typed owner text, then resets the mode so later
        // calls fall back to the empty search.
        if (code == KeyEvent.VK_ENTER) {
            this.controlF12 = 1;
            eventoF12();
            this.controlF12 = 0;
        } else if (code == KeyEvent.VK_DOWN) {
            txtCPF.requestFocus();
        }
    }

    private void txtCompromissarioFocusLost(FocusEvent evt) {
    }

    private void txtProprietarioFocusLost(FocusEvent evt) {
    }

    private void btnSalvarNovoActionPerformed(ActionEvent evt) {
        eventoF3();
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {
        eventoF5();
    }

    private void btnSalvarFecharActionPerformed(ActionEvent evt) {
        eventoF4();
    }

    private void txtNumeroImvFocusGained(FocusEvent evt) {
    }

    private void txtNumeroImvFocusLost(FocusEvent evt) {
    }

    private void txtNumeroImvKeyPressed(KeyEvent evt) {
        // Enter and Down move to the complement field, Up to the neighbourhood field, and Left to
        // the street field on the same row.
        if ((evt.getKeyCode() == KeyEvent.VK_ENTER) || (evt.getKeyCode() == KeyEvent.VK_DOWN)) {
            txtComplementoImv.requestFocus();
        } else if (evt.getKeyCode() == KeyEvent.VK_UP) {
            txtBairroImv.requestFocus();
        } else if (evt.getKeyCode() == KeyEvent.VK_LEFT) {
            txtLogradouroImv.requestFocus();
        }
    }

    private void lblF12MouseClicked(MouseEvent evt) {
        // The label is disabled in alteration, where the owner and property cannot be changed.
        if (lblF12.isEnabled()) {
            eventoF12();
        }
    }

    private void lblF12KeyPressed(KeyEvent evt) {
    }

    private void txtCPFKeyPressed(KeyEvent evt) {

        int code = evt.getKeyCode();

        // Up goes back to the owner field, Right to RG/I.E. on the same row, and Down to
        // compromissário.
        if (code == KeyEvent.VK_UP) {
            txtProprietario.requestFocus();
        } else if (code == KeyEvent.VK_ENTER) {
            // Enter searches in mode 2, by the CPF/CNPJ text currently shown.
            this.controlF12 = 2;
            eventoF12();
            this.controlF12 = 0;
        } else if (code == KeyEvent.VK_RIGHT) {
            txtRG.requestFocus();
        } else if (code == KeyEvent.VK_DOWN) {
            txtCompromissario.requestFocus();
        }
    }

    private void txtPossuidorFocusLost(FocusEvent evt) {
    }

    private void txtPossuidorKeyPressed(KeyEvent evt) {
        int code = evt.getKeyCode();

        // Up returns to compromissário; Down or Enter jumps to the first address field, the UF.
        if (code == KeyEvent.VK_UP) {
            txtCompromissario.requestFocus();
        } else if (code == KeyEvent.VK_DOWN || code == KeyEvent.VK_ENTER) {
            txtUFImv.requestFocus();
        }
    }

    private void txtPossuidorFocusGained(FocusEvent evt) {

        // Scrolls so the contributor panel is in view when focus arrives here from further down.
        pnlDados.scrollRectToVisible(pnlCidadao.getBounds());
    }

    private void pnlImovelFocusGained(FocusEvent evt) {
        // Focusing the address panel itself sends focus back to the owner field.
        txtProprietario.requestFocus();
    }

    private void pnlImovelMousePressed(MouseEvent evt) {
        txtProprietario.requestFocus();
    }

    private void txtUFImvActionPerformed(ActionEvent evt) {
    }

    private void txtCidadeImvActionPerformed(ActionEvent evt) {
    }

    private void txtBairroImvActionPerformed(ActionEvent evt) {
    }

    private void txtLogradouroImvFocusGained(FocusEvent evt) {
    }

    private void txtLogradouroImvFocusLost(FocusEvent evt) {
    }

    private void txtLogradouroImvKeyPressed(KeyEvent evt) {
    }

    private void txtComplementoImvFocusGained(FocusEvent evt) {
    }

    private void txtComplementoImvFocusLost(FocusEvent evt) {
    }

    private void txtComplementoImvKeyPressed(KeyEvent evt) {
    }

    private void pnlDadosFocusGained(FocusEvent evt) {
    }

    private void formFocusGained(FocusEvent evt) {
    }

    private void txtVlPagoKeyPressed(KeyEvent evt) {
    }

    private void txtChaveFocusLost(FocusEvent evt) {
    }

    private void txtChaveKeyPressed(KeyEvent evt) {
    }

    private void btnAjuda2MouseClicked(MouseEvent evt) {
        Util.abrirURL("http://www2.ajuda.example/helpwiki/index.php/IPTU/Cadastro");
    }

    private void txtCPFActionPerformed(ActionEvent evt) {
    }

    private void txtInscricaoFocusLost(FocusEvent evt) {
        // Only warns on leaving the field; the blocking check is repeated in permitirSalvar at
        // save time.
        if (!isUnico()) {
            Util.mensagemAlerta("Inscrição já cadastrada!");
        }
    }

    private void ckCanceladasActionPerformed(ActionEvent evt) {
        // The query reads the checkbox itself, so this rerun picks up the new state.
        preencherTabelaParcela();
    }

    /**
     * Monta a tela em segundo plano enquanto exibe o diálogo de progresso.
     *
     * @param acesso
     * @param valorChavePrimaria
     */
    public AguaCad(Acesso acesso, final String[] valorChavePrimaria) {
        super(acesso);
        this.acesso = acesso;
        // Showing the progress dialog starts the loading thread, so the panel's widgets are only
        // created inside run(); nothing may touch them until initComponents has returned there.
        DlgProgresso dlg = new DlgProgresso((Frame) getTopLevelAncestor(),
                true) {
            @Override
            public void setVisible(boolean b) {
                if (b) {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // Flags are off while fields are filled from code and set back on
                                // once loading succeeds; if loading throws, they stay off.
                                for (int i = 0; i < combo.IptuOn.length; i++) {
                                    combo.IptuOn[i] = false;
                                }
                                // Order matters: iniciarTabelaParcela needs tbParcela from
                                // initComponents, and iniciarCadastro needs the widgets and
                                // mdlParcela, because it may start preencherTabelaParcela.
                                initComponents();
                                iniciarTabelaParcela();
                                iniciarCadastro(valorChavePrimaria);

                                for (int i = 0; i < combo.IptuOn.length; i++) {
                                    combo.IptuOn[i] = true;
                                }

                                // Checked only after loading, so a blocked record is still
                                // displayed in full; only the save buttons are disabled.
                                if (Global.usaBloqueio_exercicio == 1 && Global.verificaSeUltimoExercicio(AguaCad.this.getTransacao())) {
                                    bloquearCamposExercicioAnterior();
                                }
                            } finally {
                                // Runs even when loading throws. It hides and shows the panel
                                // again so the newly built widgets appear, then disposes the
                                // dialog; any exception still ends the worker thread.
                                AguaCad.this.setVisible(false);
                                AguaCad.this.setVisible(true);
                                dispose();
                            }
                        }
                    }.start();
                }
                // The worker thread is started before the dialog itself becomes visible, so
                // loading runs while the dialog is on screen.
                super.setVisible(b);
            }
        };
        dlg.getLabel().setText("Obtendo informações...");
        dlg.setIndeterminado(true);
        dlg.setVisible(true);
    }

    private void bloquearCamposExercicioAnterior() {
        // Only the two save paths are disabled; the fields stay as they are and Cancel still
        // closes the form.
        btnSalvarFechar.setEnabled(false);
        btnSalvarNovo.setEnabled(false);
        lbInformacaoExercicio.setText("*** CADASTRO BLOQUEADO NO EXERCICIO ATUAL ***");
    }

    private void iniciarTabelaParcela() {
        // Columns are added in the order that preencherTabelaParcela fills by index 0 to 10, so a
        // column inserted here shifts every later setCellData index.
        mdlParcela = (EddyTableModel) (tbParcela.getModel());
        Column c;

        c = new Column();
        c.setColumn("Parc.");
        c.setAlign(JLabel.CENTER);
        mdlParcela.addColumn(c);

        c = new Column();
        c.setColumn("Categoria");
        c.setAlign(JLabel.LEFT);
        mdlParcela.addColumn(c);

        c = new Column();
        c.setColumn("Tipo Parcela");
        c.setAlign(JLabel.LEFT);
        mdlParcela.addColumn(c);

        c = new Column();
        c.setColumn("Valor");
        c.setAlign(JLabel.RIGHT);
        mdlParcela.addColumn(c);

        c = new Column();
        c.setColumn("Dt. Venc.");
        c.setAlign(JLabel.CENTER);
        mdlParcela.addColumn(c);

        c = new Column();
        c.setColumn("Dt. Pagto.");
        c.setAlign(JLabel.CENTER);
        mdlParcela.addColumn(c);

        c = new Column();
        c.setColumn("Vl. Pago");
        c.setAlign(JLabel.RIGHT);
        mdlParcela.addColumn(c);

        c = new Column();
        c.setColumn("Lote");
        c.setAlign(JLabel.CENTER);
        mdlParcela.addColumn(c);

        c = new Column();
        c.setColumn("Dt. Baixa");
        c.setAlign(JLabel.CENTER);
        mdlParcela.addColumn(c);

        c = new Column();
        c.setColumn("Dt. Cancelamento");
        c.setAlign(JLabel.CENTER);
        mdlParcela.addColumn(c);

        c = new Column();
        c.setColumn("Motivo Cancelamento");
        c.setAlign(JLabel.LEFT);
        mdlParcela.addColumn(c);

        // With auto-resize off, each column keeps its preferred width and the scroll pane scrolls
        // sideways; the widths below add up to 1270.
        tbParcela.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tbParcela.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // One width per column, indexed by column position. The loop runs over the column count,
        // so adding a column without a width raises ArrayIndexOutOfBoundsException.
        int[] tamanhoColunas = {80, 150, 150, 100, 100, 100, 100, 100, 100, 130,
            160};
        for (int i = 0; i < tbParcela.getColumnModel().getColumnCount(); i++) {
            tbParcela.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
            tbParcela.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }
    }

    protected void eventoF3() {
        // F3 saves and, on success, resets the form for another new record.
        salvarRegistro(true);
    }

    protected void eventoF4() {
        // F4 saves and, on success, closes the form.
        salvarRegistro(false);
    }

    protected void eventoF5() {
        // F5 closes without saving; nothing is rolled back here.
        cancelar();
    }

    private void exibirCidadeImv(Integer id_cidade) {
        try {
            // A null id clears the field. Otherwise the id must match a CIDADE row: with no row,
            // rs.next() is false, getString throws, and the error is rethrown unchecked.
            if (id_cidade == null) {
                this.txtCidadeImv.setText("");
            } else {
                String sql = "select NOME from CIDADE where ID_CIDADE = " + id_cidade;
                ResultSet rs = getTransacao().createStatement().executeQuery(sql);
                try {
                    rs.next();
                    this.txtCidadeImv.setText(rs.getString(1));
                } finally {
                    // Closing the statement from the result set frees both, whether or not reading
                    // succeeded.
                    rs.getStatement().close();
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private void exibirBairroImv(Integer id_bairro, Integer id_cidade) {
        try {
            // Null clears the field. Otherwise the SQL concatenation yields NULL when there is no
            // abbreviation, so coalesce falls back to the bare name: abbreviation A with name B
            // gives "A B", and no abbreviation gives "B".
            if (id_bairro == null) {
                this.txtBairroImv.setText("");
            } else {
                // nome do bairro com a abreviatura
                String sql = " select coalesce(A.NOME ||' '|| B.NOME, B.NOME) "
                        + "  from BAIRRO B "
                        + " left join ABREVIATURA A on A.ID_ABREVIATURA = B.ID_ABREVIATURA "
                        + " where B.ID_BAIRRO = " + id_bairro
                        + " and B.ID_CIDADE = " + id_cidade;
                ResultSet rs = getTransacao().createStatement().executeQuery(sql);
                try {
                    rs.next();
                    this.txtBairroImv.setText(rs.getString(1));
                } finally {
                    rs.getStatement().close();
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private void exibirLogradouroImv(Integer id_logradouro, Integer id_cidade) {
        try {
            // Null clears the field. The inner join with bairro_logradouro means a street with no
            // neighbourhood link returns no row and makes the read throw; with several links, only
            // the first row is used.
            if (id_logradouro == null) {
                this.txtLogradouroImv.setText("");
            } else {
                // nome do logradouro com a abreviatura
                String sql = " select l.id_logradouro, a.nome, l.nome "
                        + " from logradouro l "
                        + " left join abreviatura a on l.id_abreviatura=a.id_abreviatura "
                        + " inner join bairro_logradouro bl on l.id_logradouro = bl.id_logradouro and l.id_cidade=bl.id_cidade "
                        + " where l.id_logradouro = " + id_logradouro
                        + " and l.id_cidade=" + id_cidade;

                ResultSet rs = getTransacao().createStatement().executeQuery(sql);
                try {
                    rs.next();
                    // The abbreviation is prefixed only when present: abbreviation R with street S
                    // gives "R S", and without one it gives just "S".
                    this.txtLogradouroImv.setText(rs.getObject(2) != null ? rs.getString(2) + " " + rs.getString(3) : rs.getString(3));
                } finally {
                    rs.getStatement().close();
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    protected void eventoF12() {
        // Guard shared by the key handlers and the label, so neither can search while alteration
        // has disabled the label.
        if (!lblF12.isEnabled()) {
            return;
        }

        // Builds the search on the access connection, with a filter for active owner links
        // (tp_vinculo 2, no dt_baixa) whose property has an IPTU_IMOVEL row with STATUS 0 in the
        // current exercise. The callback below receives the chosen person, or null.
        DlgBuscaPessoaEndereco dlg = new DlgBuscaPessoaEndereco((Window) getTopLevelAncestor(), acesso.getConexao(),
                new DlgBuscaPessoaEndereco.Callback() {
                    @Override
                    public void acao(DlgBuscaPessoaEndereco.Pessoa p) {
                        // Clears the person fields, number, complement and IPTU link first, so a
                        // null result leaves no data from an earlier pick.
                        txtCompromissario.setText("");
                        txtProprietario.setText("");
                        txtCPF.setText("");
                        txtRG.setText("");
                        txtPossuidor.setText("");
                        txtComplementoImv.setText("");
                        txtNumeroImv.setText("");
                        campoId_iptu_imovel.setValor(null);

                        if (p != null) {

                            combo.IptuOn[0] = false;
                            combo.IptuOn[1] = false;
                            combo.IptuOn[2] = false;
                            combo.IptuOn[3] = false;

                            txtProprietario.setText(p.getNome());
                            exibirBairroImv(p.getId_bairro(), p.getId_cidade());
                            exibirLogradouroImv(p.getId_logradouro(), p.getId_cidade());
                            txtNumeroImv.setText(p.getNr_imovel() + "");
                            txtCepImv.setText(p.getCep());
                            txtReferenciaImv.setText(p.getPonto_referencia());
                            Object cpf = p.getCpf();
                            // Person type 0 gets the 11-digit CPF mask and RG; any other type gets
                            // the 14-digit CNPJ mask and state registration. With no CPF/CNPJ,
                            // both fields stay empty.
                            if (p.getTp_pessoa() == 0 && cpf != null) {
                                txtCPF.setText(Util.mascarar("###.###.###-##", p.getCpf()));
                                txtRG.setText(p.getRg());
                            } else if (cpf != null) {
                                txtCPF.setText(Util.mascarar("##.###.###/####-##", p.getCpf()));
                                txtRG.setText(p.getIe());
                            }
                            txtUFImv.setText(p.getUf());
                            exibirCidadeImv(p.getId_cidade());
                            txtComplementoImv.setText(p.getComplemento());

                            try {
                                // Looks up the property's IPTU row for the current exercise; its
                                // id becomes campoId_iptu_imovel, which the save then writes to
                                // AGUA.
                                String sql = "select id_iptu_imovel, inscricao from iptu_imovel where id_imovel = ?"
                                        + " and id_exercicio = " + Global.id_exercicio;
                                PreparedStatement psImovel = getTransacao().prepareStatement(sql);
                                psImovel.setObject(1, p.getId_imovel(), Types.INTEGER);
                                ResultSet rs = psImovel.executeQuery();
                                rs.next();
                                campoId_iptu_imovel.setValor(rs.getInt("id_iptu_imovel"));
                                txtInscricao.setText(rs.getString("INSCRICAO"));

                                //PEGA O Compromissario
                                sql = " select p.nome from pessoa_imovel pi "
                                        + " inner join pessoa p on p.id_pessoa=pi.id_pessoa "
                                        + " where pi.tp_vinculo=3 and pi.id_imovel=?"
                                        + " and pi.id_exercicio = " + Global.id_exercicio;
                                PreparedStatement psCompromissario = getTransacao().prepareStatement(sql);
                                psCompromissario.setObject(1, p.getId_imovel(), Types.INTEGER);
                                ResultSet qry = psCompromissario.executeQuery();
                                if (qry.next()) {
                                    txtCompromissario.setText(qry.getString(1));
                                }
                                qry.getStatement().close();
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }

                            combo.IptuOn[0] = true;
                            combo.IptuOn[1] = true;
                            combo.IptuOn[2] = true;
                            combo.IptuOn[3] = true;
                        }
                    }
                }, " pi.tp_vinculo=2 and pi.dt_baixa is null "
                + "AND (SELECT II.ID_IPTU_IMOVEL FROM IPTU_IMOVEL II WHERE II.ID_IMOVEL = I.ID_IMOVEL AND II.ID_EXERCICIO = " + Global.id_exercicio
                + " AND II.STATUS = 0) IS NOT NULL "
                , "Busca de Pessoas / Empresas", Global.id_exercicio);
        // Chooses the opening search from controlF12: the CPF text in mode 2, the owner text in
        // mode 1, otherwise an empty mode-1 search.
        if (controlF12 == 2) {
            dlg.buscar(txtCPF.getText(), 2);
        } else if (controlF12 == 1) {
            dlg.buscar(txtProprietario.getText(), 1);
        } else {
            dlg.buscar("", 1);
        }
    }

    private void iniciarCadastro(String[] valorChavePrimaria) {
        // The table and key have to be set before the internal fields are added and before
        // preencherCampos reads through the base class.
        super.setTabela("agua");
        super.getChavePrimaria().addCampo("id_agua", Types.INTEGER, null);
        super.setValor(valorChavePrimaria);

        // Registered with the base class, so their values take part in the update that
        // gerarSqlAlteracao produces for this record.
        campoId_chave_agua = addCampoInterno("id_agua", Types.INTEGER, null);
        campoId_iptu_imovel = addCampoInterno("id_iptu_imovel", Types.INTEGER, null);
        campoId_proprietario_arquivado = addCampoInterno("id_proprietario_arquivado", Types.INTEGER, null);
        campoId_compromissario_arquivado = addCampoInterno("id_compromissario_arquivado", Types.INTEGER, null);
        
        campoResidencial = addCampoInterno("residencial", Types.INTEGER, null);
        campoComercial = addCampoInterno("comercial", Types.INTEGER, null);
        campoIndustrial = addCampoInterno("industrial", Types.INTEGER, null);
        campoIsento = addCampoInterno("isento", Types.INTEGER, null);


        // Hands the data panel to the base class, along with all its child widgets.
        super.addContainer(pnlDados);

        preencherLado();

        // tipo de cadastro: insercao ou alteracao?
        if (valorChavePrimaria == null) {
            // Automatic numbering proposes MAX(inscrição)+1, and the field stays editable so the
            // user can change it.
            if (Global.usaAtribuicao_automatica_insc == 1) {
                txtInscricao.setText(verificaUltimaInscricao());
            }
            txtInscricao.setEditable(true);
            this.operacao = ModeloCadastro.TipoOperacao.insercao;
            // preenche o exercicio do imovel
            txtExercicio.setText(Util.extrairStr(Global.id_exercicio));
            try {
                // The id is reserved before anything is saved, so the insert in salvarRegistro
                // already knows it. A PostgreSQL sequence value is consumed even if the form is
                // cancelled.
                String sql_chave = "SELECT nextval('agua_id_agua_seq'::regclass)";
                ResultSet qry = getTransacao().createStatement().executeQuery(sql_chave);
                qry.next();
                campoId_chave_agua.setValor(qry.getInt(1));
                qry.getStatement().close();
                qry.close();

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {  // Alteracao
            this.operacao = ModeloCadastro.TipoOperacao.alteracao;

            // preenche o exercicio do imovel
            txtExercicio.setText(Global.id_exercicio + "");
            // preencherCampos must load campoId_chave_agua before the next line reads it; a null
            // value there throws and aborts the load.
            preencherCampos(true);
            txtChave.setText(campoId_chave_agua.getValor().toString());
            // The owner and property of a stored record cannot be changed, so the search is turned
            // off.
            lblF12.setEnabled(false);

            try {
                String sql_agua = "SELECT ID_IPTU_IMOVEL, RESIDENCIAL, COMERCIAL, INDUSTRIAL, ISENTO "
                        + " FROM AGUA "
                        + " WHERE ID_AGUA = ?";
                PreparedStatement ps = getTransacao().prepareStatement(sql_agua);
                // The key may arrive wrapped in single quotes; valorChave strips them, so "'15'"
                // becomes 15 before parsing.
                ps.setInt(1, Integer.parseInt(valorChave(valorChavePrimaria[0])));
                ResultSet rs = ps.executeQuery();
                rs.next();

                // getInt returns 0 for SQL NULL, so a missing category flag leaves its box
                // unchecked.
                campoId_iptu_imovel.setValor(rs.getInt(1));
                
                campoResidencial.setValor(rs.getInt(2));
                // Only the stored value 1 checks a box; 0 or any other value leaves it clear.
                cbResidencial.setSelected(campoResidencial.getValor().toString().equals("1") ? true : false);
                campoComercial.setValor(rs.getInt(3));
                cbComercial.setSelected(campoComercial.getValor().toString().equals("1") ? true : false);
                campoIndustrial.setValor(rs.getInt(4));
                cbIndustrial.setSelected(campoIndustrial.getValor().toString().equals("1") ? true : false);
                campoIsento.setValor(rs.getInt(5));
                cbIsento.setSelected(campoIsento.getValor().toString().equals("1") ? true : false);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }


            try {
                // Walks from the IPTU row to the property, its street-neighbourhood link, the
                // neighbourhood and the city, giving the ids for the display helpers and the
                // literal address fields.
                String sql_imovel = " SELECT b.id_cidade, bl.id_bairro, bl.id_logradouro, \n"
                        + "UPPER(c.uf), i.nr_imovel, i.cep, i.ponto_referencia, i.complemento, ii.inscricao \n"
                        + "FROM iptu_imovel ii\n"
                        + " INNER JOIN imovel i on ii.id_imovel = i.id_imovel\n"
                        + "INNER JOIN bairro_logradouro bl ON bl.id_bairrologradouro = i.id_bairrologradouro\n"
                        + "INNER JOIN bairro b ON bl.id_bairro = b.id_bairro AND bl.id_cidade = b.id_cidade\n"
                        + "INNER JOIN cidade c ON b.id_cidade = c.id_cidade\n"
                        + "WHERE ii.id_iptu_imovel=?";
                PreparedStatement ps = getTransacao().prepareStatement(sql_imovel);
                ps.setObject(1, campoId_iptu_imovel.getValor(), Types.INTEGER);
                ResultSet qry = ps.executeQuery();
                qry.next();
                for (int i = 0; i < combo.PropertyOn.length; i++) {
                    combo.PropertyOn[i] = false;
                }

                txtUFImv.setText(qry.getString(4));
                // getInt gives 0 for NULL ids, so the helpers receive 0 rather than null and run
                // their query instead of clearing the field.
                exibirCidadeImv(qry.getInt(1));
                exibirBairroImv(qry.getInt(2), qry.getInt(1));
                exibirLogradouroImv(qry.getInt(3), qry.getInt(1));
                txtComplementoImv.setText(qry.getString(8));
                txtInscricao.setText(qry.getString(9));
                txtNumeroImv.setText(qry.getString(5));
                txtCepImv.setText(qry.getString(6));
                txtReferenciaImv.setText(qry.getString(7));
                qry.getStatement().close();
                qry.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            // pega o proprietario
            try {
                // Active owner (tp_vinculo 2) and, in a subquery, the active compromissário
                // (tp_vinculo 3) for the same IPTU row; both placeholders take the same id. The
                // subquery must yield at most one row, or the database raises an error.
                String sql_imovel = " SELECT P1.NOME AS PROPRIETARIO, P1.CPF_CNPJ, P1.RG, P1.TP_PESSOA,"
                        + "  (SELECT P2.NOME AS COMPROMISSARIO "
                        + "  FROM IPTU_IMOVEL II INNER JOIN PESSOA_IMOVEL PI2 ON II.ID_IMOVEL = PI2.ID_IMOVEL AND II.ID_EXERCICIO = PI2.ID_EXERCICIO "
                        + "  INNER JOIN PESSOA P2 ON P2.ID_PESSOA = PI2.ID_PESSOA "
                        + "  WHERE II.ID_IPTU_IMOVEL = ? AND PI2.TP_VINCULO = 3 "
                        + "  AND PI2.DT_BAIXA IS NULL), P1.INSC_ESTADUAL "
                        + "  FROM IPTU_IMOVEL II2 INNER JOIN PESSOA_IMOVEL PI1 ON II2.ID_IMOVEL = PI1.ID_IMOVEL AND II2.ID_EXERCICIO = PI1.ID_EXERCICIO "
                        + "  INNER JOIN PESSOA P1 ON P1.ID_PESSOA = PI1.ID_PESSOA "
                        + "  WHERE II2.ID_IPTU_IMOVEL = ? AND PI1.TP_VINCULO = 2 "
                        + "  AND PI1.DT_BAIXA IS NULL ";
                PreparedStatement ps = getTransacao().prepareStatement(sql_imovel);
                ps.setObject(1, campoId_iptu_imovel.getValor(), Types.INTEGER);
                ps.setObject(2, campoId_iptu_imovel.getValor(), Types.INTEGER);
                ResultSet qry01 = ps.executeQuery();
                if (qry01.next()) {
                    txtProprietario.setText(qry01.getString(1));
                    if (qry01.getInt(4) == 0) {
                        // A null or empty document clears the field; otherwise the mask follows
                        // the person type, as in the F12 callback.
                        txtCPF.setText((qry01.getObject(2) != null) && !qry01.getString(2).equals("") ? Util.mascarar("###.###.###.-##", qry01.getString(2)) : "");
                        txtRG.setText(qry01.getString("RG"));
                    } else {
                        txtCPF.setText((qry01.getObject(2) != null) && !qry01.getString(2).equals("") ? Util.mascarar("##.###.###/####-##", qry01.getString(2)) : "");
                        txtRG.setText(qry01.getString("INSC_ESTADUAL"));
                    }
                    txtCompromissario.setText(qry01.getString(5));
                    qry01.getStatement().close();
                } else {
                    String sql = "select P.NOME, P.CPF_CNPJ, P.RG, P.TP_PESSOA, P.INSC_ESTADUAL"
                            + " from PESSOA P"
                            + " where P.ID_PESSOA = ?";
                    PreparedStatement ps02 = getTransacao().prepareStatement(sql);
                    ps02.setObject(1, this.campoId_proprietario_arquivado.getValor(), Types.INTEGER);
                    ResultSet qry02 = ps02.executeQuery();
                    System.out.println("SQL: " + sql);
                    if (qry02.next()) {
                        txtProprietario.setText(qry02.getString(1));
                        if (qry02.getInt(4) == 0) {
                            txtCPF.setText((qry02.getObject(2) != null) && !qry02.getString(2).equals("") ? Util.mascarar("###.###.###.-##", qry02.getString(2)) : "");
                            txtRG.setText(qry02.getString("RG"));
                        } else {
                            txtCPF.setText((qry02.getObject(2) != null) && !qry02.getString(2).equals("") ? Util.mascarar("##.###.###/####-##", qry02.getString(2)) : "");
                            txtRG.setText(qry02.getString("INSC_ESTADUAL"));
                        }
                    }
                    qry02.getStatement().close();
                    sql = "select P.NOME from PESSOA P where P.ID_PESSOA = ?";
                    ps02 = getTransacao().prepareStatement(sql);
                    ps02.setObject(1, this.campoId_compromissario_arquivado.getValor(), Types.INTEGER);
                    qry02 = ps02.executeQuery();
                    System.out.println("SQL: " + sql);
                    if (qry02.next()) {
                        txtCompromissario.setText(qry02.getString(1));
                    }
                    qry02.getStatement().close();
                }

            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            // Runs on its own thread; preencherTabelaParcela opens and closes its own connection,
            // so it does not share the form's transaction.
            new Thread() {
                @Override
                public void run() {
                    preencherTabelaParcela();
                }
            }.start();
        }

    }

    private static String valorChave(String valor) {
        // Trims the text and removes one enclosing pair of single quotes: " '42' " gives "42". A
        // single "'" is returned unchanged, because both ends must be distinct quote characters.
        String v = valor.trim();
        if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
            v = v.substring(1, v.length() - 1).trim();
        }
        return v;
    }

    public String verificaUltimaInscricao() {
        String inscricao = "";
        // Treats inscrição as an integer. With an empty AGUA table, MAX is NULL and so is the sum,
        // so the method returns null; a non-numeric inscrição makes the cast fail, and the method
        // returns "" after printing the error.
        String sqlInsc = "SELECT MAX(CAST (INSCRICAO AS INTEGER)) + 1 AS NOVA_INSCRICAO FROM AGUA";
        try {
            ResultSet rs = getTransacao().createStatement().executeQuery(sqlInsc);
            if (rs.next()) {
                inscricao = rs.getString(1);
            }
        } catch (Exception e) {
            System.out.println("Erro ao buscar nova inscricao\n" + e);
        }
        return inscricao;
    }

    private void preencherLado() {
        Valor valor = new Valor();
        //lado
        valor.setAlias("DIREITO");
        valor.setValor("1");

        valor = new Valor();
        //lado
        valor.setAlias("ESQUERDO");
        valor.setValor("0");
    }

    private void fillCmbComplEntr(int numero, int id_bairro, int id_logradouro, int id_cidade) {
        String sql = " SELECT i.nr_imovel, i.cep, i.ponto_referencia, i.complemento \n"
                + "FROM imovel i\n"
                + "INNER JOIN bairro_logradouro bl ON bl.id_bairrologradouro = i.id_bairrologradouro\n"
                + "WHERE bl.id_bairro = " + id_bairro + "\n"
                + "AND bl.id_logradouro = " + id_logradouro + "\n"
                + "AND i.nr_imovel = " + numero + "\n"
                + "AND bl.id_cidade = " + id_cidade;
        try {
            ResultSet qry = getTransacao().createStatement().executeQuery(sql);

            while (qry.next()) {
                Valor v = new Valor();
                v.setValor(qry.getString(4));
                v.setAlias(qry.getString(4));
            }
            qry.getStatement().close();
            qry.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void cancelar() {
        // Closing goes through fechar, so the callback still runs.
        fechar();
    }

    public void salvarRegistro(boolean inserirNovo) {
        // Names are upper-cased before validation and saving, and the shown text changes even if
        // validation then refuses the save.
        txtProprietario.setText(txtProprietario.getText().toUpperCase());
        txtCompromissario.setText(txtCompromissario.getText().toUpperCase());
        txtPossuidor.setText(txtPossuidor.getText().toUpperCase());

        if (!permitirSalvar()) {// faz algumas validacoes para ver se permite salvar
            return;
        }

        int registrosAfetados = 0;

        try {

            // Checkbox states are copied into the internal fields just before the SQL is built, so
            // the stored flags always follow the boxes.
            campoResidencial.setValor(cbResidencial.isSelected() ? 1 : 0);
            campoComercial.setValor(cbComercial.isSelected() ? 1 : 0);
            campoIndustrial.setValor(cbIndustrial.isSelected() ? 1 : 0);
            campoIsento.setValor(cbIsento.isSelected() ? 1 : 0);

            // In insercao there is no break: after the bare insert commits and the key is set,
            // control falls into alteracao, which writes every other field through the generated
            // update.
            switch (operacao) {
                case insercao:
                    // Inserts only the reserved id and today's date; the rest of the row comes
                    // from the update that follows.
                    String sql = "insert into agua (id_agua, dt_cadastro) values ("
                            + campoId_chave_agua.getValor() + "," + Util.parseSqlDate(new Date()) + ")";
                    acesso.executarUpdate(getTransacao(), sql);
                    // Committed on its own, so if the update then fails, the rollback below keeps
                    // this bare row.
                    getTransacao().commit();

                    String[] aux = new String[1];
                    aux[0] = Util.quotarStr(campoId_chave_agua.getValor().toString());
                    // The key is set so the following update targets the row just inserted.
                    super.setValor(aux);
                case alteracao:
                    sql = super.gerarSqlAlteracao();
                    System.out.println(sql);
                    registrosAfetados = acesso.executarUpdate(getTransacao(), sql);
                    break;
            }

            // Zero rows means the update matched nothing; it is thrown so the catch rolls back and
            // reports it.
            if (registrosAfetados == 0) {
                throw new Exception("O registro nao foi salvo.");
            }
            if (registrosAfetados == 1) {
                getTransacao().commit();
            } else if (registrosAfetados > 1) {
                getTransacao().rollback();
                throw new Exception("Multiplos registros afetados.");
            }
        } catch (Exception e) {
            // On any failure the transaction is rolled back, an error is shown and the method
            // returns, leaving the form open.
            try {
                getTransacao().rollback();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Util.erro("Falha ao salvar registro.", e);
            return;
        }

        // Reached only after a successful save; after an error the form keeps what was entered.
        if (inserirNovo) {
            novoRegistro();
        } else {
            fechar();
        }
    }

    /**
     * Resets the form to insertion state on a fresh transaction. The key is cleared and a new id
     * is reserved, so the next save goes through the insert branch again.
     */
    private void novoRegistro() {
        operacao = ModeloCadastro.TipoOperacao.insercao;
        super.setValor(null);
        Util.limparCampos(pnlDados);
        // A fresh transaction is opened before nextval, so the new id is reserved on the
        // connection the next save will use.
        novaTransacao();
        campoId_chave_agua.setValor(acesso.getPrimeiroValorInt(getTransacao(), "SELECT nextval('agua_id_agua_seq'::regclass)"));
        // Turned back on because alteration had disabled the search.
        lblF12.setEnabled(true);

        this.txtExercicio.setText(Util.extrairStr(Global.id_exercicio));

        txtInscricao.requestFocus();
    }

    private boolean isUnico() {
        boolean saida = false;
        // The text goes through Util.desmascarar with ".-" before the lookup, and the database is
        // queried with the result.
        String incricao = Util.desmascarar(".-", txtInscricao.getText().trim());
        try {
            // Checked only when the text is non-empty and the field is editable; in alteration the
            // field is read-only, so the method reports unique without querying.
            if ((incricao.length() > 0) && (txtInscricao.isEditable())) {
                // Counts AGUA rows whose IPTU row carries this inscrição in the current exercise;
                // a count above zero makes the result false.
                String sql = " SELECT COUNT(ID_AGUA) "
                        + " FROM AGUA a inner join iptu_imovel ii on ii.id_iptu_imovel = a.id_iptu_imovel WHERE II.INSCRICAO = ?\n"
                        + "AND II.ID_EXERCICIO = " + Global.id_exercicio;
                PreparedStatement ps = getTransacao().prepareStatement(sql);
                ps.setString(1, incricao);
                ResultSet qry = ps.executeQuery();
                qry.next();
                if (qry.getInt(1) > 0) {
                    saida = false;
                } else {
                    saida = true;
                }
            } else {
                saida = true;
            }

            return saida;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed query reports the inscrição as unique, so an error does not stop the save.
            return true;
        }
    }

    @Override
    public void fechar() {
        // The base class closes first; the callback runs afterwards, whether the form was saved or
        // cancelled.
        super.fechar();

        if (callback != null) {
            callback.acao();
        }
    }

    private boolean permitirSalvar() {
        // Requires an inscrição, then a unique one, then a property number; the first failure
        // shows its alert and refuses the save.
        if (txtInscricao.getText().length() == 0) {
            Util.mensagemAlerta("Favor informe uma inscrição para o imóvel!");
            return false;

        } else if (txtInscricao.getText().length() == 0) {
            Util.mensagemAlerta("Digite um número de inscrição!");
            return false;
        } else if (!isUnico()) {
            Util.mensagemAlerta("Número de inscrição já existe!");
            return false;
        }
        if (txtNumeroImv.getText().length() == 0) {
            JOptionPane.showMessageDialog(
                    this,
                    "É necessário informar o número do imóvel!",
                    "Atenção",
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        // Set before the form closes; fechar runs it once per close.
        this.callback = callback;
    }

    @Override
    public void preencherCampos(boolean b) {
        // Only delegates to the base class loader, which fills the registered fields for the
        // current key.
        super.preencherCampos(b);
    }

    private boolean validaCataoCidadao(Integer cartao_cidadao) {
        String sql = " SELECT COUNT(ID_PESSOA) "
                + " FROM PESSOA "
                + " WHERE CARTAO_CIDADAO = " + cartao_cidadao;
        try {
            ResultSet rs = this.getTransacao().createStatement().executeQuery(sql);
            rs.next();
            if (rs.getInt(1) == 0) {
                Util.mensagemAlerta("Cartão cidadão não cadastrado!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private String retornaCategoria(String categoria) {
        // Maps the stored category code to text: "1" is Residencial, "2" Comercial, "3"
        // Industrial; null and any other value give "".
        if (categoria == null) {
            return "";
        }

        if (categoria.equals("1")) {
            return "Residencial";
        } else if (categoria.equals("2")) {
            return "Comercial";
        } else if (categoria.equals("3")) {
            return "Industrial";
        } else {
            return "";
        }
    }

    private void preencherTabelaParcela() {
        // Rows are cleared first, so each call rebuilds the whole grid.
        this.mdlParcela.clearRows(true);
        // Filters by the current exercise. Unless cancelled rows are requested, rows with
        // CANCELADO equal to 1 are dropped, and NULL counts as not cancelled.
        String sql = "SELECT AM.*, C.TP_COBRANCA\n"
                + " FROM AGUA_MOVIMENTO AM\n"
                + " INNER JOIN AGUA_COBRANCA C ON AM.ID_AGUA_COBRANCA = C.ID_AGUA_COBRANCA\n"
                + " INNER JOIN AGUA A ON A.ID_AGUA = AM.ID_AGUA"
                + " WHERE AM.ID_EXERCICIO = " + Global.id_exercicio + (ckCanceladas.isSelected() ? "" : "\nAND (AM.CANCELADO IS NULL OR AM.CANCELADO <> 1)");

        // The record filter is a parameter, bound below to campoId_chave_agua.
        String where = "\nAND A.ID_AGUA = ?";
        // Rows are grouped by charge type, then by due date, amount and parcel number.
        String orderBy = " ORDER BY TIPO_COBRANCA, DT_VENCIMENTO, VALOR, PARCELA";

        try {
            // A separate connection from acesso, closed in the finally below, so the query can run
            // off the form's transaction and thread.
            Connection c = acesso.novaTransacao();
            try {
                PreparedStatement ps = c.prepareStatement(sql + where + orderBy);
                ps.setObject(1, this.campoId_chave_agua.getValor(), Types.INTEGER);
                ResultSet qry = ps.executeQuery();
                Row r;
                //cor de fundo de linha cinza
                Color cPago = Color.decode("#c4ccd4");
                int idx = 0;
                double vl_pago_total = 0;

                while (qry.next()) {

                    String inicio = "";
                    String fim = "";

                    // Rows with a cancellation date have every cell wrapped in HTML strikethrough,
                    // so they show crossed out when cancelled rows are listed.
                    if (qry.getObject("DT_CANCELAMENTO") != null) {
                        inicio = "<html><s>";
                        fim = "</html></s>";
                    }
                    r = mdlParcela.addRow(false);
                    r.setCellData(0 //PARCELA
                            , inicio + Util.extrairStr(qry.getInt("PARCELA")) + fim);
                    r.setCellData(1 //TIPO_COBRANCA
                            , inicio + Util.extrairStr(retornaCategoria(qry.getString("TIPO_COBRANCA"))) + fim);
                    // Charge type 1 shows as a single payment; any other value shows as
                    // instalments.
                    r.setCellData(2 //TP_COBRANCA
                            , inicio + Util.extrairStr(qry.getInt("TP_COBRANCA") == 1 ? "PARCELA UNICA" : "PARCELAS") + fim);
                    r.setCellData(3 //VALOR
                            , inicio + Util.extrairStr(Util.parseSqlToBrFloat(qry.getObject("VALOR"))) + fim);
                    r.setCellData(4 //DT_VENCIMENTO
                            , inicio + Util.extrairStr(Util.parseSqlToBrDate(qry.getObject("DT_VENCIMENTO"))) + fim);
                    r.setCellData(5 //DT_PAGAMENTO
                            , inicio + Util.extrairStr(Util.parseSqlToBrDate(qry.getObject("DT_PAGAMENTO"))) + fim);
                    // getDouble returns 0 for NULL, so unpaid rows keep the normal background and
                    // add nothing to the total.
                    double vl_pago = qry.getDouble("VL_PAGO");
                    if (vl_pago != 0) {
                        r.setRowBackground(cPago);
                    }
                    r.setCellData(6 //VL_PAGO
                            , inicio + Util.extrairStr(Util.parseSqlToBrFloat(vl_pago)) + fim);
                    r.setCellData(7 //LOTE
                            , inicio + Util.extrairStr(qry.getString("LOTE")) + fim);
                    r.setCellData(8 //DT_BAIXA
                            , inicio + Util.extrairStr(Util.parseSqlToBrDate(qry.getObject("DT_BAIXA"))) + fim);
                    r.setCellData(9 //DT_CANCELAMENTO
                            , inicio + Util.extrairStr(Util.parseSqlToBrDate(qry.getObject("DT_CANCELAMENTO"))) + fim);
                    r.setCellData(10 //MOTIVO
                            , inicio + Util.extrairStr(qry.getString("MOTIVO")) + fim);
                    // The post-increment passes the same index twice, so each insert event covers
                    // just that one row: 0 for the first row, 1 for the second.
                    mdlParcela.fireTableRowsInserted(idx, idx++);
                    vl_pago_total += vl_pago;
                }
                // The total is the sum of the paid amounts; payments of 50.00 and 25.50 with one
                // unpaid row give 75.50, with two grey rows.
                txtVlPago.setValue(vl_pago_total);
                qry.getStatement().close();
            } finally {
                c.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // A final full refresh after the per-row events, made also when no rows were found.
        mdlParcela.fireTableDataChanged();
    }
}
