/*
 * Records a manual payment ("baixa") on one water-billing movement row in AGUA_MOVIMENTO, and can
 * also reverse a payment already recorded there. The user picks a registration through the search
 * dialog, whose callback fills the tipo combo. Choosing a parcel and a tipo runs
 * carregarMovimento, which loads the matching row and decides from VL_PAGO and DIVIDA whether
 * saving is allowed; calcular then derives multa, juros and the amount to pay. Saving runs
 * permiteSalvar, haParcelasAnterioresNaoPagas and salvarRegistro, which updates the row on a
 * separate committed connection. Reversal shows the cancellation panel, and its OK button calls
 * estornaParcela. The lockCombo and lockCalculo flags stop combo events and recalculation from
 * running during setup and during nested updates.
 */
package agua;

import componente.Acesso;
import componente.Callback;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.Util;

import comum.EspecieRotina;
import comum.Funcao;
import comum.OperacaoRotina;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.janela.DlgProgresso;
import eddydata.sql.Valor;

import java.awt.BorderLayout;
import java.awt.Color;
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
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Uses the base class for getTransacao, the form's own connection for lookups and bank loading,
 * and for novaTransacao, which limparTela calls to start that connection afresh. Writes never go
 * through that connection: they go through connections from acesso.novaTransacao(), which this
 * class commits and closes itself.
 */
public class BaixaManualCad extends ModeloCadastro {

    /**
     * Optional listener. fechar runs it after the base close; when it is null, closing notifies
     * nobody.
     */
    private Callback callback;
    /**
     * Supplies two kinds of connection. getConexao is used by the search dialog and the
     * open-parcel count. novaTransacao gives the connections for the save and the reversal, which
     * are committed and closed in this class.
     */
    private Acesso acesso;
    /**
     * True when the loaded row has VL_PAGO above zero. carregarMovimento sets it, and a successful
     * reversal clears it. btnExcluirActionPerformed needs it true before it opens the cancellation
     * panel.
     */
    private boolean pago;
    /**
     * Set by carregarMovimento from AM.DIVIDA and compared there with 1 and 2, where both values
     * block saving, and with 1 in btnExcluirActionPerformed.
     */
    private int divida;
    /**
     * ID_BANCO of the loaded row. It is read as an int, so a null column becomes 0, and it is used
     * only to preselect the bank combo.
     */
    private int id_banco;
    /**
     * Starts true, so combo events fired while initComponents and iniciarCadastro build and reset
     * the form do not call carregarMovimento. The constructor clears it. The search callback sets
     * it again while it refills txtTipo.
     */
    private boolean lockCombo = true;
    /**
     * Guard for calcular. It is true during construction and while calcular runs, so focus-lost
     * events and any call back into calcular during a calculation return at once instead of
     * recursing.
     */
    private boolean lockCalculo = true;
    /**
     * Comma-separated parcel numbers found unpaid before the selected one, for example "2, 3".
     * haParcelasAnterioresNaoPagas rebuilds it on each call, and only the confirmation prompt in
     * salvarRegistro reads it.
     */
    private StringBuffer parcelas;
    private JButton bntCancelarParcela;
    private JButton bntOk;
    public EddyLinkLabel btnAjuda1;
    private JButton btnCancelar;
    private JButton btnExcluir;
    private JButton btnSalvarFechar;
    private JButton btnSalvarNovo;
    private JLabel jLabel1;
    private JLabel jLabel18;
    private JLabel jLabel25;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JLabel jLabel28;
    private JLabel jLabel29;
    private JLabel jLabel70;
    private JLabel jLabel71;
    private JLabel jLabel72;
    private JLabel jLabel73;
    private JLabel jLabel74;
    private JLabel jLabel75;
    private JLabel jLabel76;
    private JLabel jLabel77;
    private JLabel jLabel78;
    private JLabel jLabel81;
    private JLabel jLabel82;
    private JLabel jLabel9;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JSeparator jSeparator6;
    private JSeparator jSeparator7;
    public EddyLinkLabel lblBuscar;
    private JLabel lblDesconto;
    private JPanel pnlBaixo;
    private JPanel pnlCancelamento;
    private JPanel pnlMensagem;
    private JPanel pnlPricipal;
    private JPanel pnlTopo;
    /**
     * Items are Valor objects with value ID_BANCO and alias the bank name. The selected item's
     * value is written to AM.ID_BANCO on save.
     */
    private JComboBox txtBanco;
    private JTextField txtDiasAtraso;
    private EddyFormattedTextField txtDtBaixa;
    private EddyFormattedTextField txtDtPagto;
    private EddyFormattedTextField txtDtVecto;
    private JTextField txtEndereco;
    private EddyFormattedTextField txtInscricao;
    private EddyNumericField txtJuros;
    private JTextField txtLote;
    /**
     * Text shown inside the red pnlMensagem. configuraPnlMensagem sets it when a loaded parcel
     * cannot be saved.
     */
    private JLabel txtMensagem;
    /**
     * Read-only text holding the loaded ID_MOVIMENTO. estornaParcela and salvarRegistro put it
     * straight into their WHERE clauses, so it must hold the id that carregarMovimento loaded.
     */
    private JTextField txtMovimento;
    private EddyNumericField txtMulta;
    private JTextField txtNossoNumero;
    /**
     * Reason for a reversal. It is stored in OBS_CANCELAMENTO_BAIXA and must have at least 10
     * characters after trimming before bntOk proceeds.
     */
    private JTextArea txtObsCancelamento;
    /**
     * Index 0 is PARCELA ÚNICA and indices 1 to 12 are parcels 1 to 12. getParcela turns the index
     * into the PARCELA number used in queries.
     */
    private JComboBox txtParcela;
    private JTextField txtProprietario;
    /**
     * Filled only by the search callback with Valor items whose value is 1, 2 or 3. The selected
     * value is compared with AM.TIPO_COBRANCA in every movement query.
     */
    private JComboBox txtTipo;
    private EddyNumericField txtValor;
    private EddyNumericField txtVlDesconto;
    /**
     * Written by calcular and by carregarMovimento (from VL_PAGO). The save writes this number as
     * the amount paid.
     */
    private EddyNumericField txtVlPago;

    /**
     * Order matters here. The components must exist before iniciarCadastro resets them and fills
     * the bank list. Both locks are released only after that. carregaParcelas runs last, and any
     * action event its first addItem fires finds txtTipo empty, so no movement is loaded yet.
     */
    public BaixaManualCad(Acesso acesso) {
        super(acesso);
        this.acesso = acesso;
        initComponents();
        iniciarCadastro();
        lockCombo = false;
        lockCalculo = false;
        carregaParcelas();
    }

    /**
     * Adds 13 entries: index 0 "PARCELA ÚNICA", then "1" to "12", since the bound 13 is exclusive.
     * The search callback calls it only right after removeAllItems, so the list is never appended
     * to itself.
     */
    private void carregaParcelas() {
        txtParcela.addItem("PARCELA ÚNICA");
        for (int i = 1; i < 13; i++) {
            txtParcela.addItem(i + "");
        }
    }

    /**
     * Puts the delay between txtDtVecto and txtDtPagto in the days field. When the delay is
     * positive, it reads the JUROS_MULTA band for the current exercise whose INICIAL..FINAL range
     * holds that many days, and applies MULTA and JUROS as percentages of txtValor. Example: valor
     * 200,00, delay 10 days, band MULTA 2 and JUROS 1 gives multa 4,00 and juros 2,00. With no
     * delay, only the days field is reset, to 0.
     */
    private void calcularJurosMulta() {
        // Unparsable dates give 0 here, so a half-typed date takes the no-delay branch below.
        long dias = diasEntreDatas(txtDtVecto.getText(), txtDtPagto.getText());
        if (dias > 0) {
            txtDiasAtraso.setText(dias + "");
            // The day count is compared with both band limits inclusively by BETWEEN, and the
            // division filter is fixed at 1.
            String sql = " SELECT MULTA, JUROS FROM JUROS_MULTA "
                    + " WHERE ID_EXERCICIO = "
                    + Global.id_exercicio + " AND "
                    + dias + " BETWEEN INICIAL AND FINAL "
                    + " AND ID_DIVISAO = 1";
            try {
                // The lookup runs on the form's own transaction connection from the base class.
                ResultSet rs = super.getTransacao().createStatement().executeQuery(sql);
                if (rs.next()) {
                    // Both percentages apply to the original valor, not to each other. Multa does
                    // not raise the base used for juros.
                    double valor = Util.parseBrStrToDouble(txtValor.getText());
                    double multa = (valor * rs.getDouble(1) / 100);
                    double juros = (valor * rs.getDouble(2) / 100);
                    txtMulta.setText(Util.formatarDecimal("###,##0.00", multa));
                    txtJuros.setText(Util.formatarDecimal("###,##0.00", juros));
                    calcular();
                } else if (!rs.next() & Global.mensagem_juros_multa == 1) {
                    // No band covers this delay: multa and juros fall back to zero, and the
                    // message tells the user the day count that needs a band.
                    txtMulta.setText("0,00");
                    txtJuros.setText("0,00");
                    Util.mensagemInformacao("Juros e Multa não cadastrado! Por favor cadastre para o atraso de " + dias + " dia(s).");
                } else {
                    txtMulta.setText("0,00");
                    txtJuros.setText("0,00");
                }
                rs.getStatement().close();
            } catch (Exception e) {
                // SQL failures reach the Swing handler that started the calculation as an
                // unchecked exception.
                throw new RuntimeException(e);
            }
        } else {
            txtDiasAtraso.setText("0");
        }
    }

    /**
     * Called once, by the constructor. It resets the fields and the base transaction through
     * limparTela, hides both status panels and loads the bank list.
     */
    private void iniciarCadastro() {
        limparTela();
        pnlMensagem.setVisible(false);
        pnlCancelamento.setVisible(false);
        // preencherBanco appends to the combo, so it is run only here, once per form instance.
        preencherBanco();
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, which shows an alert and
     * moves focus. It returns true only when every check passes. Both save keys and the reversal
     * OK button call it first, so a reversal also needs valid dates, amounts, bank, lote and tipo.
     */
    private boolean permiteSalvar() {
        boolean saida = false;
        // An empty registration means no search result has filled the form yet.
        if (txtInscricao.getText().length() == 0) {
            Util.mensagemAlerta("Inscrição Inválida!");
            txtInscricao.requestFocus();
            saida = false;
        } else if (txtParcela.getSelectedIndex() == -1) {
            Util.mensagemAlerta("Parcela Inválida!");
            txtParcela.requestFocus();
            saida = false;
        } else if (txtBanco.getSelectedIndex() == -1) {
            Util.mensagemAlerta("Banco Inválido!");
            txtBanco.requestFocus();
            saida = false;
        } else if (!Util.isDate(txtDtVecto.getText())) {
            Util.mensagemAlerta("Data Vencimento Inválida!");
            txtDtVecto.requestFocus();
            saida = false;
        } else if (!Util.isDate(txtDtPagto.getText())) {
            Util.mensagemAlerta("Data Pagamento Inválida!");
            txtDtPagto.requestFocus();
            saida = false;
        } else if (!Util.isDate(txtDtBaixa.getText())) {
            Util.mensagemAlerta("Data Baixa Inválida!");
            txtDtBaixa.requestFocus();
            saida = false;
        } else if (Util.parseBrStrToDouble(txtValor.getText()) <= 0) {
            Util.mensagemAlerta("Valor Inválido!");
            txtValor.requestFocus();
            saida = false;
        } else if (Util.parseBrStrToDouble(txtVlPago.getText()) <= 0) {
            Util.mensagemAlerta("Valor Pago Inválido!");
            txtValor.requestFocus();
            saida = false;
        } else if (txtLote.getText().equals("")) {
            Util.mensagemAlerta("Lote Inválido!");
            txtLote.requestFocus();
            saida = false;
        } else if (txtTipo.getSelectedIndex() == -1) {
            Util.mensagemAlerta("Tipo Inválido!");
            txtTipo.requestFocus();
            saida = false;
        } else {
            saida = true;
        }
        return saida;
    }

    /**
     * Returns true when the registration has at least one non-cancelled, unpaid movement of the
     * same tipo in the current exercise with a lower PARCELA; only then does it refill parcelas
     * with those numbers. Example: saving parcel 4 with parcels 2 and 3 unpaid gives true and
     * parcelas "2, 3". For PARCELA ÚNICA getParcela gives 1, so only PARCELA values below 1 count.
     */
    private boolean haParcelasAnterioresNaoPagas() {
        String sql = "select count(*) from AGUA_MOVIMENTO AM\n"
                + "inner join AGUA A on A.ID_AGUA = AM.ID_AGUA\n"
                + "inner join IPTU_IMOVEL II on II.id_iptu_imovel = A.id_iptu_imovel\n"
                + "where (AM.CANCELADO = 0 OR AM.CANCELADO IS NULL) AND II.INSCRICAO = ?"
                + " and AM.DT_PAGAMENTO is null "
                + "and AM.PARCELA < " + getParcela() + " and AM.ID_EXERCICIO = "
                + Global.id_exercicio + " and AM.TIPO_COBRANCA = " + ((Valor) txtTipo.getItemAt(txtTipo.getSelectedIndex())).getValor().toString();
        int abertas;
        try {
            // The count uses acesso.getConexao() and closes its statement in finally. The list
            // below uses the form's transaction.
            PreparedStatement ps = acesso.getConexao().prepareStatement(sql);
            try {
                ps.setString(1, txtInscricao.getText());
                ResultSet rsCount = ps.executeQuery();
                // A count query with no row is treated as zero open parcels.
                abertas = rsCount.next() ? rsCount.getInt(1) : 0;
            } finally {
                ps.close();
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        if (abertas != 0) {
            // Unlike the count, this list also joins AGUA_COBRANCA and filters TP_COBRANCA by the
            // parcel choice: 1 for PARCELA ÚNICA (index 0), 0 for numbered parcels.
            String sql_parc = "select AM.PARCELA from AGUA A\n"
            + "inner join IPTU_IMOVEL II on II.id_iptu_imovel = A.id_iptu_imovel\n"
            + "inner join AGUA_MOVIMENTO AM on AM.ID_AGUA = A.ID_AGUA\n"
            + "inner join AGUA_COBRANCA C ON AM.ID_AGUA_COBRANCA = C.ID_AGUA_COBRANCA\n"
            + "and AM.ID_EXERCICIO = " + Global.id_exercicio + "\n"
            + "where (AM.CANCELADO = 0 OR AM.CANCELADO IS NULL) AND II.INSCRICAO = ?"
            + " and AM.DT_PAGAMENTO is null "
            + "and AM.PARCELA < " + getParcela()
            + (txtParcela.getSelectedIndex() == 0 ? " AND C.TP_COBRANCA = 1" : " AND C.TP_COBRANCA = 0")
            + " and AM.TIPO_COBRANCA = " + ((Valor) txtTipo.getItemAt(txtTipo.getSelectedIndex())).getValor().toString();
            try {
                // A new buffer on each call, so numbers from an earlier check are not carried into
                // this prompt.
                parcelas = new StringBuffer();
                PreparedStatement psParc = getTransacao().prepareStatement(sql_parc);
                psParc.setString(1, txtInscricao.getText());
                ResultSet rs = psParc.executeQuery();
                while (rs.next()) {
                    // The first number goes in bare and each later one is preceded by ", ", which
                    // gives "2, 3" rather than ", 2, 3".
                    if (parcelas.length() == 0) {
                        parcelas.append(rs.getString(1));
                    } else {
                        parcelas.append(", ").append(rs.getString(1));
                    }
                }
            } catch (SQLException ex) {
                // A failure while listing only prints the trace. The method still returns true,
                // and parcelas keeps whatever was read before the failure.
                ex.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loads every BANCO row, ordered by name (column 2), into txtBanco as Valor items whose value
     * is ID_BANCO and whose alias is NOME.
     */
    private void preencherBanco() {
        String sql = "SELECT ID_BANCO, NOME FROM BANCO ORDER BY 2";
        try {
            ResultSet qry = getTransacao().createStatement().executeQuery(sql);
            while (qry.next()) {
                Valor valor = new Valor();
                valor.setAlias(qry.getString(2));
                valor.setValor(qry.getObject(1));
                txtBanco.addItem(valor);
            }
            qry.getStatement().close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // No bank is preselected, so permiteSalvar fails until one is chosen or carregarMovimento
        // selects the stored one.
        txtBanco.setSelectedIndex(-1);
    }

    /**
     * Closes through the base class first and then notifies the callback, so the listener runs
     * after the form's own close logic.
     */
    @Override
    public void fechar() {
        super.fechar();
        if (callback != null) {
            callback.acao();
        }
        
    }

    /**
     * Target of F5 and the Fechar button. It closes the form without saving anything.
     */
    private void cancelar() {
        fechar();
    }

    /**
     * Passes the main panel to Util.limparCampos, starts a new transaction on the base class for
     * later lookups, and hides the red message. The constructor and F9 call it, so each search
     * starts from a fresh transaction.
     */
    private void limparTela() {
        Util.limparCampos(pnlPricipal);
        novaTransacao();
        txtInscricao.requestFocus();
        pnlMensagem.setVisible(false);
    }

    /**
     * Loads the movement matching registration, parcel number, tipo, exercise and cobrança type.
     * It fills the form and then enables or disables saving from the row's payment and DIVIDA
     * state. If no registration is set, no WHERE clause is added and the first row of the
     * unfiltered join is shown. A tipo must be selected, because the condition casts the selected
     * item; both callers check this first.
     */
    private void carregarMovimento() {
        String condicao = "";
        if (txtInscricao.getText().length() > 0) {
            condicao = " WHERE II.INSCRICAO = ?"
                    + " AND AM.PARCELA = " + getParcela()
                    + " AND AM.TIPO_COBRANCA = "
                    + ((Valor) txtTipo.getItemAt(txtTipo.getSelectedIndex())).getValor().toString()
                    + " AND AM.ID_EXERCICIO = " + Global.id_exercicio
                    + (txtParcela.getSelectedIndex() == 0 ? " AND C.TP_COBRANCA = 1" : " AND C.TP_COBRANCA = 0")
                    + " AND (AM.CANCELADO = 0 OR AM.CANCELADO IS NULL)";
        }
        // The owner comes from PESSOA_IMOVEL with TP_VINCULO 2 and no DT_BAIXA in the same
        // exercise as IPTU_IMOVEL. DISTINCT folds duplicates that the joins produce.
        String mov1 = "SELECT DISTINCT A2.NOME, L.NOME, I.NR_IMOVEL, A1.NOME, B.NOME,\n"
                + "P.NOME, AM.NOSSO_NUMERO, AM.ID_MOVIMENTO, II.INSCRICAO,\n"
                + "AM.PARCELA, AM.DT_VENCIMENTO, AM.VALOR,\n"
                + "AM.DT_PAGAMENTO, AM.DT_BAIXA,\n"
                + "AM.ID_BANCO,\n"
                + "AM.VL_PAGO, AM.LOTE, AM.DIVIDA\n"
                + "FROM AGUA A\n"
                + "INNER JOIN IPTU_IMOVEL II ON II.id_iptu_imovel = A.id_iptu_imovel\n"
                + "INNER JOIN imovel i ON i.id_imovel = ii.id_imovel\n"
                + "INNER JOIN bairro_logradouro bl ON bl.id_bairrologradouro = i.id_bairrologradouro\n"
                + "INNER JOIN cidade cei ON cei.id_cidade = bl.id_cidade\n"
                + "INNER JOIN bairro b ON b.id_bairro = bl.id_bairro AND b.id_cidade = bl.id_cidade\n"
                + "LEFT  JOIN ABREVIATURA A1 ON A1.ID_ABREVIATURA = B.ID_ABREVIATURA\n"
                + "INNER JOIN logradouro l ON l.id_logradouro = bl.id_logradouro AND l.id_cidade = bl.id_cidade\n"
                + "LEFT  JOIN ABREVIATURA A2 ON A2.ID_ABREVIATURA = L.ID_ABREVIATURA\n"
                + "INNER JOIN PESSOA_IMOVEL PI ON PI.ID_IMOVEL = II.ID_IMOVEL AND II.ID_EXERCICIO = PI.ID_EXERCICIO AND TP_VINCULO = 2 AND PI.DT_BAIXA IS NULL\n"
                + "INNER JOIN PESSOA P ON P.ID_PESSOA = PI.ID_PESSOA\n"
                + "INNER JOIN AGUA_MOVIMENTO AM ON AM.ID_AGUA = A.ID_AGUA\n"
                + "INNER JOIN AGUA_COBRANCA C ON AM.ID_AGUA_COBRANCA = C.ID_AGUA_COBRANCA\n"
                + condicao;
        try {
            // The ? placeholder exists only when condicao was built, so the parameter is bound
            // under the same test. Otherwise executing would fail for a missing or extra
            // parameter.
            PreparedStatement psMov = super.getTransacao().prepareStatement(mov1);
            if (txtInscricao.getText().length() > 0) {
                psMov.setString(1, txtInscricao.getText());
            }
            ResultSet rs = psMov.executeQuery();
            System.out.println(mov1);
            try {
                // Only the first row is used. If several rows match, the remaining rows are
                // ignored.
                if (rs.next()) {
                    // Example: "R" + " " + "FLORES" + ", " + "120" + ", " + "JD" + " " + "CENTRO"
                    // gives "R FLORES, 120, JD CENTRO". A missing street abbreviation, street name
                    // or neighbourhood abbreviation adds nothing in its place.
                    String end = (rs.getObject(1) == null ? "" : rs.getString(1) + " ")
                            + (rs.getObject(2) == null ? "" : rs.getString(2)) + ", "
                            + rs.getString(3) + ", "
                            + (rs.getObject(4) == null ? "" : rs.getString(4) + " ")
                            + rs.getString(5);
                    // Column 6 is P.NOME, the owner's name. The other fields are read by column
                    // label from the select list.
                    txtProprietario.setText(rs.getString(6));
                    txtInscricao.setText(rs.getString("INSCRICAO"));
                    txtEndereco.setText(end);
                    txtMovimento.setText(rs.getString("ID_MOVIMENTO"));
                    txtDtVecto.setText(Util.parseSqlToBrDate(rs.getString("DT_VENCIMENTO")));
                    txtValor.setText(Util.formatarDecimal("###,##0.00", rs.getDouble("VALOR")));
                    // An unpaid row gets today's date as both payment and baixa date, so a new
                    // baixa starts from today. A paid row shows its stored dates.
                    txtDtPagto.setText((rs.getObject("DT_PAGAMENTO") == null ? Util.hoje() : Util.parseSqlToBrDate(rs.getString("DT_PAGAMENTO"))));
                    txtDtBaixa.setText((rs.getObject("DT_BAIXA") == null ? Util.hoje() : Util.parseSqlToBrDate(rs.getString("DT_BAIXA"))));
                    // For an unpaid row VL_PAGO is normally 0,00. The saveable branch below
                    // recomputes it through calcular.
                    txtVlPago.setText(Util.formatarDecimal("###,##0.00", rs.getDouble("VL_PAGO")));
                    txtNossoNumero.setText(rs.getString("NOSSO_NUMERO"));
                    // With no stored lote, the default is today's date with its slashes removed by
                    // Util.desmascarar, so the date's digits alone become the lote.
                    txtLote.setText((rs.getObject("LOTE") == null ? Util.desmascarar("/", Util.hoje()) : rs.getString("LOTE")));
                    if (rs.getDouble("VL_PAGO") > 0) {
                        pago = true;
                    } else {
                        pago = false;
                    }
                    // getInt returns 0 for a null DIVIDA, which falls into the saveable branch
                    // when the row is unpaid.
                    divida = rs.getInt("DIVIDA");
                    id_banco = rs.getInt("ID_BANCO");
                    // setSelectedItem matches by equals, so this selects a bank only if Valor
                    // considers an item with the same value equal. A null alias plays no part in
                    // that match.
                    txtBanco.setSelectedItem(new Valor(id_banco, null));
                    // The checks run in this order: paid and DIVIDA 1, paid, DIVIDA 1, DIVIDA 2.
                    // Each shows the red panel and disables both save buttons, and that also
                    // blocks F3 and F4, which test isEnabled.
                    if (pago && divida == 1) {
                        pnlMensagem.setVisible(true);
                        configuraPnlMensagem("Parcela na Dívida Ativa e parcela já baixada!");
                        btnSalvarFechar.setEnabled(false);
                        btnSalvarNovo.setEnabled(false);
                    } else if (pago) {
                        pnlMensagem.setVisible(true);
                        configuraPnlMensagem("Parcela já baixada!");
                        btnSalvarFechar.setEnabled(false);
                        btnSalvarNovo.setEnabled(false);
                    } else if (divida == 1) {
                        pnlMensagem.setVisible(true);
                        configuraPnlMensagem("Parcela na Dívida Ativa!");
                        btnSalvarFechar.setEnabled(false);
                        btnSalvarNovo.setEnabled(false);
                    } else if (divida == 2) {
                        pnlMensagem.setVisible(true);
                        configuraPnlMensagem("A parcela única não pode ser paga! Há parcela(s) na Dívida Ativa.");
                        btnSalvarFechar.setEnabled(false);
                        btnSalvarNovo.setEnabled(false);
                    } else {
                        pnlMensagem.setVisible(false);
                        btnSalvarFechar.setEnabled(true);
                        btnSalvarNovo.setEnabled(true);
                        calcular();
                        txtBanco.setSelectedItem(null);
                    }
                } else {
                    // No match: only the payment fields are blanked. Registration, owner, address,
                    // movement id and the button states keep their previous values.
                    txtDtVecto.setText("");
                    txtValor.setText("");
                    txtDtPagto.setText("");
                    txtDtBaixa.setText("");
                    txtMulta.setText("");
                    txtJuros.setText("");
                    txtVlDesconto.setText("");
                    txtVlPago.setText("");
                    txtLote.setText("");
                    txtNossoNumero.setText("");
                }
            } finally {
                // Closing the statement also closes this result set, and it runs whether or not
                // filling the form threw.
                rs.getStatement().close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the label text only. Callers make pnlMensagem visible themselves.
     */
    public void configuraPnlMensagem(String mensagem) {
        txtMensagem.setText(mensagem);
    }

    /**
     * Returns whole days from data1 to data2 in dd/MM/yyyy, negative when data2 is earlier. One
     * hour is added before dividing by 86,400,000 ms per day, so a span shortened to 23 hours by a
     * clock change still gives 1. Example: payment 5 days early gives -120 h + 1 h = -119 h, which
     * truncates toward zero to -4. calcularJurosMulta treats any value of 0 or less as no delay.
     */
    public long diasEntreDatas(String data1, String data2) {
        // SimpleDateFormat is lenient by default, so a field out of range, such as day 32, rolls
        // into the next month instead of failing.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        Date d1 = null, d2 = null;
        try {
            d1 = df.parse(data1);
            d2 = df.parse(data2);
        } catch (ParseException e) {
            // An empty or half-typed date counts as no delay.
            return 0;
        }
        // Integer division truncates, so 24 h + 1 h gives 1 and 47 h + 1 h gives 2.
        long dt = ((d2.getTime() - d1.getTime()) + (1000 * 60 * 60));
        return dt / 86400000;
    }

    /**
     * Recomputes VALOR PAGO as valor + multa + juros - desconto, with zero as the floor. Example:
     * 200,00 + 4,00 + 2,00 - 10,00 = 196,00, and a desconto of 250,00 gives 0,00. lockCalculo is
     * set before the work and cleared in finally, so the flag is released even when the juros
     * lookup throws.
     */
    private void calcular() {
        if (!lockCalculo) {
            try {
                lockCalculo = true;
                // Multa and juros are looked up again from JUROS_MULTA only when
                // Global.mensagem_juros_multa is 1. Otherwise the values already in the fields,
                // typed or left from a lookup, are used.
                if (Global.mensagem_juros_multa == 1) {
                    calcularJurosMulta();
                }
                double valor = Util.parseBrStrToDouble(txtValor.getText());
                double multa = Util.parseBrStrToDouble(txtMulta.getText());
                double juros = Util.parseBrStrToDouble(txtJuros.getText());
                double desconto = Util.parseBrStrToDouble(txtVlDesconto.getText());
                double total = (valor + multa + juros) - desconto;
                // A desconto larger than the sum would give a negative amount. It is shown as zero
                // instead.
                if (total <= 0) {
                    total = 0;
                }
                txtVlPago.setText(Util.formatarDecimal("###,##0.00", total));
            } finally {
                lockCalculo = false;
            }
        }
    }

    /**
     * Opens the parcel search dialog on acesso.getConexao(). Its callback copies registration,
     * owner and address from the chosen person and rebuilds txtTipo from the person's flags. With
     * mostrarSempre false and a registration already present, it calls dlg.buscar(inscricao, 1)
     * directly. An empty registration always shows the dialog.
     */
    private void buscarContribuinte(boolean mostrarSempre) {
        final Valor mudarFoco = new Valor(false, null);
        DlgBuscaParcela dlg = new DlgBuscaParcela((Frame) this.getTopLevelAncestor(), acesso.getConexao(), new DlgBuscaParcela.Callback() {

            public void acao(final DlgBuscaParcela.Pessoa pessoaSelecionada) {
                // A separate indeterminate progress dialog stays up until the Runnable below has
                // filled the form and disposed of it.
                final DlgProgresso dlg = new DlgProgresso((Window) getTopLevelAncestor());
                dlg.setIndeterminado(true);
                dlg.getLabel().setText("Aguarde...");
                dlg.setVisible(true);
                final DlgBuscaParcela.Pessoa p = pessoaSelecionada;
                // The form fields and the tipo combo are filled on the event thread once the
                // progress dialog shows. The dialog is disposed in finally, even if filling fails.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        try {
                            // The tipo combo is emptied before either branch runs, so a null
                            // result also leaves it empty, and parcel changes then load nothing.
                            txtTipo.removeAllItems();
                            if (p != null) {
                                // lockCombo keeps each addItem below from triggering
                                // carregarMovimento. The movement loads on the next parcel or tipo
                                // selection the user makes.
                                lockCombo = true;
                                txtInscricao.setText(p.getInscricao());
                                txtProprietario.setText(p.getNome());
                                // The address here is only street and number. carregarMovimento
                                // later replaces it with the fuller form built from the
                                // abbreviation and neighbourhood columns.
                                txtEndereco.setText(p.getLogradouro_imv() + ", " + p.getNumero_imv());
                                mudarFoco.setValor(true);
                                // Each flag equal to 1 adds one item. Its value, 1, 2 or 3,
                                // becomes AM.TIPO_COBRANCA in the queries. A person with several
                                // flags lets the user choose among them.
                                if (p.getResidencial() == 1) {
                                    Valor valor = new Valor();
                                    valor.setAlias("Residencial");
                                    valor.setValor(1);
                                    txtTipo.addItem(valor);
                                }
                                if (p.getComercial() == 1) {
                                    Valor valor = new Valor();
                                    valor.setAlias("Comercial");
                                    valor.setValor(2);
                                    txtTipo.addItem(valor);
                                }
                                if (p.getIndustrial() == 1) {
                                    Valor valor = new Valor();
                                    valor.setAlias("Industrial");
                                    valor.setValor(3);
                                    txtTipo.addItem(valor);
                                }
                                lockCombo = false;
                            } else {
                                // No person chosen: the identifying fields are cleared and the
                                // parcel list is rebuilt from scratch through carregaParcelas.
                                txtInscricao.setText("");
                                txtProprietario.setText("");
                                txtEndereco.setText("");
                                txtParcela.removeAllItems();
                                carregaParcelas();
                            }
                        } finally {
                            dlg.dispose();
                        }
                    }
                });
            }
        },
                "", "Busca de Pessoas / Empresas");
        if (mostrarSempre) {
            dlg.setVisible(true);
        } else {
            String inscricao = txtInscricao.getText();
            if (inscricao.length() == 0) {
                dlg.setVisible(true);
            } else {
                dlg.buscar(inscricao, 1);
            }
        }
    }

    /**
     * Resets the form and its transaction, then always shows the search dialog, since the
     * registration has just been cleared.
     */
    protected void eventoF9() {
        limparTela();
        buscarContribuinte(true);
    }

    /**
     * Reverses a baixa on the given connection. It clears the payment and baixa dates, the bank
     * and the lote, sets VL_PAGO to 0 and stores the cancellation text. The row is matched by
     * txtMovimento and getParcela, so both must still describe the loaded row. The caller commits.
     */
    private void estornaParcela(Connection con) throws SQLException {
        String atualiza = " UPDATE AGUA_MOVIMENTO SET "
                + " DT_PAGAMENTO = null, "
                + " DT_BAIXA =  null, "
                + " VL_PAGO = 0, "
                + " ID_BANCO = null, "
                + " LOTE = null, "
                + " OBS_CANCELAMENTO_BAIXA = ?"
                + " WHERE ID_MOVIMENTO = " + txtMovimento.getText()
                + " AND PARCELA = " + getParcela();
        PreparedStatement pstmt = con.prepareStatement(atualiza);
        // The reason text is bound as a parameter. The id and parcel number are placed into the
        // SQL directly.
        pstmt.setString(1, txtObsCancelamento.getText());
        pstmt.executeUpdate();
        pstmt.close();
    }

    // The keys save only while the matching button is enabled; a paid or dívida ativa parcel
    // disables both.
    protected void eventoF3() {
        if (btnSalvarNovo.isEnabled() && permiteSalvar()) {
            salvarRegistro(true);
        }
    }

    protected void eventoF4() {
        if (btnSalvarFechar.isEnabled() && permiteSalvar()) {
            salvarRegistro(false);
        }
    }

    /**
     * Closes the form without saving, through cancelar and fechar.
     */
    protected void eventoF5() {
        cancelar();
    }

    /**
     * Maps the parcel combo index to a PARCELA number. Index 0 (PARCELA ÚNICA) and index 1 both
     * give 1, and index k gives k for 2 to 12. With no selection the index -1 is returned as is.
     * The queries tell index 0 from index 1 only through their TP_COBRANCA filter.
     */
    private int getParcela() {
        int n_parcela;
        if (txtParcela.getSelectedIndex() == 0) {
            n_parcela = 1;
        } else {
            n_parcela = txtParcela.getSelectedIndex();
        }
        return n_parcela;
    }

    /**
     * Records the payment on the selected movement in its own transaction from
     * acesso.novaTransacao(), separate from the form's transaction. proximaParcela true keeps the
     * form open on the next parcel; false closes it.
     */
    private void salvarRegistro(boolean proximaParcela) {
        // First of two possible confirmations. Declining either one returns before any connection
        // is opened.
        if (!Util.confirmado("Tem certeza que deseja baixar a parcela selecionada?")) {
            return;
        }
        // The open-parcel check runs only after the first confirmation. If earlier parcels are
        // unpaid, a second prompt lists their numbers from parcelas.
        if (haParcelasAnterioresNaoPagas() && !Util.confirmado("Parcela(s) "+parcelas+" em aberto. Deseja continuar com a baixa?")) {
            return;
        }
        Connection con = null;
        try {
            con = acesso.novaTransacao();
            // The index is read before the update, so the next parcel is chosen relative to the
            // one just paid, even though the reload below can change the form.
            int idx_parcela = txtParcela.getSelectedIndex();
            // Re-reads the movement by ID_MOVIMENTO and PARCELA on the new connection to get the
            // id to update.
            String sql = "select ID_MOVIMENTO from AGUA_MOVIMENTO WHERE ID_MOVIMENTO = "
                    + txtMovimento.getText() + " AND PARCELA = " + getParcela();
            ResultSet rs = con.createStatement().executeQuery(sql);
            int id_movimento_parcela;
            try {
                // If no row matches, reading from a result set with no current row throws
                // SQLException, and the catch below reports the failure.
                rs.next();
                id_movimento_parcela = rs.getInt(1);
                // A second matching row aborts with an exception before the log entry or the
                // update is written.
                if (rs.next()) {
                    throw new SecurityException("Múltiplas parcelas encontradas.");
                }
            } finally {
                rs.getStatement().close();
            }
            // The routine log entry goes through the same connection as the update, before it. The
            // pk fragment carries the movement id and the registration.
            Funcao.registrarRotinaUsuario(con, "Pagamento da parcela", null, EspecieRotina.calculo, OperacaoRotina.insercao, null, null,
                    "<pk>" + "<id_movimento>" + id_movimento_parcela + "</id_movimento>" + "<inscricao>" + txtInscricao.getText() + "</inscricao></pk>");
            // The dates come from Util.parseSqlDate, and the bank comes from the selected Valor,
            // which permiteSalvar has already required. TP_ARRECADACAO and
            // ID_SITUACAO_PARCELA_BAIXADA get fixed values, and only the lote is bound as a
            // parameter.
            sql = " UPDATE AGUA_MOVIMENTO SET "
                    + " DT_PAGAMENTO = "
                    + Util.parseSqlDate(txtDtPagto.getText()) + ", "
                    + " DT_BAIXA =  " + Util.parseSqlDate(txtDtBaixa.getText()) + ", "
                    + " VL_PAGO = " + Util.parseBrStrToDouble(txtVlPago.getText()) + ", "
                    + " ID_BANCO = " + ((Valor) txtBanco.getSelectedItem()).getValor() + ", "
                    + " TP_ARRECADACAO = 0, "
                    + " ID_SITUACAO_PARCELA_BAIXADA = 1, "
                    + " LOTE = ?"
                    + " WHERE ID_MOVIMENTO = " + id_movimento_parcela;
            try {
                PreparedStatement pstmt = con.prepareStatement(sql);
                pstmt.setString(1, txtLote.getText());
                pstmt.executeUpdate();
                // The commit comes before the success message and before the reload, so the reload
                // already sees the row as paid.
                con.commit();
                Util.mensagemInformacao("Baixa efetuada com sucesso!");
                // Save and new: selecting the next entry fires txtParcelaActionPerformed, which
                // loads it. Example: after index 3 (parcel 3), index 4 loads. On the last entry,
                // index 12, the same parcel is reloaded directly, so it shows as paid.
                if (proximaParcela) {
                    if (idx_parcela + 1 < txtParcela.getItemCount()) {
                        txtParcela.setSelectedIndex(idx_parcela + 1);
                    } else {
                        txtParcelaActionPerformed(null);
                    }
                } else {
                    // Save and close goes through fechar, so the callback runs.
                    fechar();
                }
            } finally {
                con.close();
            }           
        } catch (Exception ex) {
            // Any failure, including the duplicate check and a missing row, is reported through
            // Util.erro. The commit is then not reached.
            Util.erro("Falha ao salvar registro.", ex);
        }

    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        pnlPricipal = new JPanel();
        jLabel25 = new JLabel();
        txtProprietario = new JTextField();
        jLabel18 = new JLabel();
        txtNossoNumero = new JTextField();
        jLabel26 = new JLabel();
        jLabel27 = new JLabel();
        txtMovimento = new JTextField();
        jLabel28 = new JLabel();
        txtEndereco = new JTextField();
        jLabel29 = new JLabel();
        jLabel70 = new JLabel();
        txtBanco = new JComboBox<>();
        txtDtVecto = new EddyFormattedTextField();
        jLabel71 = new JLabel();
        jLabel72 = new JLabel();
        txtDtPagto = new EddyFormattedTextField();
        jLabel73 = new JLabel();
        txtDtBaixa = new EddyFormattedTextField();
        jLabel74 = new JLabel();
        jLabel75 = new JLabel();
        jLabel76 = new JLabel();
        jLabel77 = new JLabel();
        jLabel78 = new JLabel();
        txtValor = new EddyNumericField();
        txtVlPago = new EddyNumericField();
        txtJuros = new EddyNumericField();
        txtMulta = new EddyNumericField();
        txtLote = new JTextField();
        txtVlDesconto = new EddyNumericField();
        lblDesconto = new JLabel();
        jSeparator1 = new JSeparator();
        pnlMensagem = new JPanel();
        txtMensagem = new JLabel();
        txtParcela = new JComboBox<>();
        lblBuscar = new EddyLinkLabel();
        jLabel82 = new JLabel();
        txtDiasAtraso = new JTextField();
        txtInscricao = new EddyFormattedTextField();
        pnlCancelamento = new JPanel();
        jLabel81 = new JLabel();
        jScrollPane1 = new JScrollPane();
        txtObsCancelamento = new JTextArea();
        bntOk = new JButton();
        bntCancelarParcela = new JButton();
        jLabel1 = new JLabel();
        txtTipo = new JComboBox<>();
        pnlBaixo = new JPanel();
        jSeparator6 = new JSeparator();
        btnSalvarNovo = new JButton();
        btnSalvarFechar = new JButton();
        btnCancelar = new JButton();
        btnExcluir = new JButton();
        btnAjuda1 = new EddyLinkLabel();
        pnlTopo = new JPanel();
        jLabel9 = new JLabel();
        jSeparator7 = new JSeparator();

        // Any focus on the panel is forwarded to the registration field by formFocusGained.
        setBackground(new Color(255, 255, 255));
        setPreferredSize(new Dimension(700, 500));
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        setLayout(new BorderLayout());

        pnlPricipal.setBackground(new Color(252, 252, 252));

        jLabel25.setFont(new Font("Dialog", 0, 11));
        jLabel25.setText("Proprietário:");

        // Owner name is read-only. Only the search callback and carregarMovimento write it.
        txtProprietario.setEditable(false);
        txtProprietario.setBackground(new Color(250, 250, 250));
        txtProprietario.setFont(new Font("Dialog", 1, 11));
        txtProprietario.setName(""); // NOI18N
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

        jLabel18.setFont(new Font("Dialog", 1, 11));
        jLabel18.setForeground(new Color(251, 10, 10));
        jLabel18.setText("Inscrição:");

        // Nosso número and movement id are read-only and show the values of the loaded row.
        txtNossoNumero.setEditable(false);
        txtNossoNumero.setFont(new Font("Dialog", 1, 11));
        txtNossoNumero.setForeground(new Color(204, 0, 0));
        txtNossoNumero.setName("inscricao"); // NOI18N

        jLabel26.setFont(new Font("Dialog", 1, 11));
        jLabel26.setText("Nosso Número:");

        jLabel27.setFont(new Font("Dialog", 1, 11));
        jLabel27.setForeground(new Color(204, 0, 0));
        jLabel27.setText("Movimento:");

        txtMovimento.setEditable(false);
        txtMovimento.setFont(new Font("Dialog", 1, 11));
        txtMovimento.setForeground(new Color(204, 0, 0));
        txtMovimento.setName("inscricao"); // NOI18N

        jLabel28.setFont(new Font("Dialog", 0, 11));
        jLabel28.setText("Endereço:");

        txtEndereco.setEditable(false);
        txtEndereco.setBackground(new Color(250, 250, 250));
        txtEndereco.setFont(new Font("Dialog", 0, 11));
        txtEndereco.setName(""); // NOI18N

        jLabel29.setFont(new Font("Dialog", 1, 11));
        jLabel29.setText("Parcela:");

        jLabel70.setFont(new Font("Dialog", 0, 11));
        jLabel70.setText("Banco:");

        // Bank combo. Its action listener does nothing, so choosing a bank has no effect until a
        // save.
        txtBanco.setBackground(new Color(250, 250, 250));
        txtBanco.setFont(new Font("Dialog", 1, 11));
        txtBanco.setForeground(new Color(0, 0, 102));
        txtBanco.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtBancoActionPerformed(evt);
            }
        });
        txtBanco.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtBancoKeyPressed(evt);
            }
        });

        // The due date cannot be edited. Only the payment and baixa dates are typed, using the
        // dd/MM/yyyy mask that diasEntreDatas parses.
        txtDtVecto.setEditable(false);
        txtDtVecto.setBackground(new Color(250, 250, 250));
        txtDtVecto.setFont(new Font("Dialog", 0, 11));
        txtDtVecto.setMask("##/##/####");
        txtDtVecto.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtDtVectoFocusGained(evt);
            }
        });
        txtDtVecto.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtDtVectoKeyPressed(evt);
            }
        });

        jLabel71.setFont(new Font("Dialog", 0, 11));
        jLabel71.setText("Data Vencto:");

        jLabel72.setFont(new Font("Dialog", 0, 11));
        jLabel72.setText("Data Pagto:");

        txtDtPagto.setFont(new Font("Dialog", 0, 11));
        txtDtPagto.setMask("##/##/####");
        // Leaving the payment date runs calcular, because the delay, and so multa and juros,
        // depend on it.
        txtDtPagto.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtDtPagtoFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                txtDtPagtoFocusLost(evt);
            }
        });
        txtDtPagto.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtDtPagtoKeyPressed(evt);
            }
        });

        jLabel73.setFont(new Font("Dialog", 0, 11));
        jLabel73.setText("Data Baixa:");

        txtDtBaixa.setFont(new Font("Dialog", 0, 11));
        txtDtBaixa.setMask("##/##/####");
        txtDtBaixa.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                txtDtBaixaFocusGained(evt);
            }
        });
        txtDtBaixa.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtDtBaixaKeyPressed(evt);
            }
        });

        jLabel74.setFont(new Font("Dialog", 1, 11));
        jLabel74.setText("VALOR:");

        jLabel75.setFont(new Font("Dialog", 0, 11));
        jLabel75.setText("Juros:");

        jLabel76.setFont(new Font("Dialog", 0, 11));
        jLabel76.setText("Multa:");

        jLabel77.setFont(new Font("Dialog", 1, 11));
        jLabel77.setText("VALOR PAGO:");

        jLabel78.setFont(new Font("Dialog", 0, 11));
        jLabel78.setText("Lote:");

        // Valor is read-only and holds the movement's VALOR, the base for the percentages and for
        // the total.
        txtValor.setEditable(false);
        txtValor.setFont(new Font("Dialog", 1, 16));
        txtValor.setName("valor"); // NOI18N
        txtValor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtValorKeyPressed(evt);
            }
        });

        // Valor pago is read-only. Only calcular and carregarMovimento write it.
        txtVlPago.setEditable(false);
        txtVlPago.setFont(new Font("Dialog", 1, 16));
        txtVlPago.setName("valor"); // NOI18N
        txtVlPago.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtVlPagoActionPerformed(evt);
            }
        });
        txtVlPago.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtVlPagoKeyPressed(evt);
            }
        });

        // Juros, multa and desconto can be edited. Leaving any of them runs calcular, so the total
        // follows typed changes.
        txtJuros.setFont(new Font("Dialog", 0, 11));
        txtJuros.setName("valor"); // NOI18N
        txtJuros.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtJurosFocusLost(evt);
            }
        });
        txtJuros.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtJurosKeyPressed(evt);
            }
        });

        txtMulta.setFont(new Font("Dialog", 0, 11));
        txtMulta.setName("valor"); // NOI18N
        txtMulta.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtMultaActionPerformed(evt);
            }
        });
        txtMulta.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtMultaFocusLost(evt);
            }
        });
        txtMulta.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtMultaKeyPressed(evt);
            }
        });

        // Lote is editable. carregarMovimento fills it with the stored value or with today's date
        // digits.
        txtLote.setFont(new Font("Dialog", 0, 11));
        txtLote.setForeground(new Color(204, 0, 0));
        txtLote.setName("inscricao"); // NOI18N
        txtLote.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtLoteKeyPressed(evt);
            }
        });

        txtVlDesconto.setFont(new Font("Dialog", 0, 11));
        txtVlDesconto.setName("valor"); // NOI18N
        txtVlDesconto.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtVlDescontoActionPerformed(evt);
            }
        });
        txtVlDesconto.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtVlDescontoFocusLost(evt);
            }
        });
        txtVlDesconto.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtVlDescontoKeyPressed(evt);
            }
        });

        lblDesconto.setFont(new Font("Dialog", 0, 11));
        lblDesconto.setText("Desconto:");

        jSeparator1.setBackground(new Color(252, 252, 252));
        jSeparator1.setForeground(new Color(183, 206, 228));

        // Red box for the blocking messages set through configuraPnlMensagem. iniciarCadastro
        // starts it hidden.
        pnlMensagem.setBackground(new Color(255, 0, 0));
        pnlMensagem.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        pnlMensagem.setPreferredSize(new Dimension(26, 45));

        txtMensagem.setFont(new Font("Dialog", 1, 18));
        txtMensagem.setForeground(new Color(255, 255, 255));
        txtMensagem.setHorizontalAlignment(SwingConstants.CENTER);
        txtMensagem.setHorizontalTextPosition(SwingConstants.RIGHT);

        GroupLayout pnlMensagemLayout = new GroupLayout(pnlMensagem);
        pnlMensagem.setLayout(pnlMensagemLayout);
        pnlMensagemLayout.setHorizontalGroup(
            pnlMensagemLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(txtMensagem, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        pnlMensagemLayout.setVerticalGroup(
            pnlMensagemLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(txtMensagem, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
        );

        txtParcela.setBackground(new Color(250, 250, 250));
        txtParcela.setFont(new Font("Dialog", 1, 11));
        txtParcela.setForeground(new Color(0, 0, 102));
        // Each selection change reloads the movement through txtParcelaActionPerformed, unless
        // lockCombo is set or no tipo is selected.
        txtParcela.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtParcelaActionPerformed(evt);
            }
        });
        txtParcela.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtParcelaKeyPressed(evt);
            }
        });

        lblBuscar.setBackground(new Color(255, 255, 255));
        lblBuscar.setIcon(new ImageIcon(getClass().getResource("/img/binoculo_16.png"))); // NOI18N
        lblBuscar.setText("F9");
        lblBuscar.setFont(new Font("Dialog", 1, 11));
        lblBuscar.setHorizontalTextPosition(SwingConstants.LEFT);
        lblBuscar.setName(""); // NOI18N
        lblBuscar.setOpaque(false);
        // Clicking the F9 label runs the same search path as the F9 key.
        lblBuscar.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblBuscarMouseClicked(evt);
            }
        });

        jLabel82.setFont(new Font("Dialog", 0, 11));
        jLabel82.setText("Dias atraso:");

        // Days late is read-only. calcularJurosMulta writes it.
        txtDiasAtraso.setEditable(false);
        txtDiasAtraso.setFont(new Font("Dialog", 0, 11));
        txtDiasAtraso.setForeground(new Color(204, 0, 0));
        txtDiasAtraso.setName("inscricao"); // NOI18N
        txtDiasAtraso.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtDiasAtrasoKeyPressed(evt);
            }
        });

        // Registration is read-only. Only the search callback and carregarMovimento set it.
        txtInscricao.setEditable(false);
        txtInscricao.setForeground(new Color(251, 10, 10));
        txtInscricao.setFont(new Font("Dialog", 1, 11));

        // Panel holding the reversal reason and the OK and Cancelar buttons.
        // btnExcluirActionPerformed shows it, and a completed or abandoned reversal hides it.
        pnlCancelamento.setBorder(BorderFactory.createTitledBorder(null, "Cancelamento", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 1, 11)));
        pnlCancelamento.setOpaque(false);

        jLabel81.setFont(new Font("Dialog", 0, 11));
        jLabel81.setText("Detalhe Cancelamento:");

        txtObsCancelamento.setColumns(20);
        txtObsCancelamento.setFont(new Font("Dialog", 0, 11));
        txtObsCancelamento.setRows(5);
        jScrollPane1.setViewportView(txtObsCancelamento);

        bntOk.setBackground(new Color(204, 204, 204));
        bntOk.setFont(new Font("Dialog", 0, 11));
        bntOk.setMnemonic('S');
        bntOk.setText("Ok");
        bntOk.setMaximumSize(new Dimension(75, 23));
        bntOk.setMinimumSize(new Dimension(75, 23));
        bntOk.setPreferredSize(new Dimension(75, 23));
        // OK runs the reversal in bntOkActionPerformed.
        bntOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bntOkActionPerformed(evt);
            }
        });
        bntOk.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                bntOkKeyPressed(evt);
            }
        });

        bntCancelarParcela.setBackground(new Color(204, 204, 204));
        bntCancelarParcela.setFont(new Font("Dialog", 0, 11));
        bntCancelarParcela.setText("Cancelar");
        bntCancelarParcela.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bntCancelarParcelaActionPerformed(evt);
            }
        });
        bntCancelarParcela.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                bntCancelarParcelaKeyPressed(evt);
            }
        });

        GroupLayout pnlCancelamentoLayout = new GroupLayout(pnlCancelamento);
        pnlCancelamento.setLayout(pnlCancelamentoLayout);
        pnlCancelamentoLayout.setHorizontalGroup(
            pnlCancelamentoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, pnlCancelamentoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlCancelamentoLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1)
                    .addGroup(GroupLayout.Alignment.LEADING, pnlCancelamentoLayout.createSequentialGroup()
                        .addComponent(jLabel81)
                        .addGap(0, 542, Short.MAX_VALUE))
                    .addGroup(pnlCancelamentoLayout.createSequentialGroup()
                        .addComponent(bntOk, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(bntCancelarParcela, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        pnlCancelamentoLayout.setVerticalGroup(
            pnlCancelamentoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlCancelamentoLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel81)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 7, Short.MAX_VALUE)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlCancelamentoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(bntOk, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addComponent(bntCancelarParcela, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        jLabel1.setFont(new Font("Dialog", 1, 11));
        jLabel1.setText("Tipo:");

        txtTipo.setBackground(new Color(250, 250, 250));
        txtTipo.setFont(new Font("Dialog", 1, 11));
        // Each tipo selection change reloads the movement under the same guard as the parcel
        // combo.
        txtTipo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtTipoActionPerformed(evt);
            }
        });
        txtTipo.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtTipoKeyPressed(evt);
            }
        });

        GroupLayout pnlPricipalLayout = new GroupLayout(pnlPricipal);
        pnlPricipal.setLayout(pnlPricipalLayout);
        pnlPricipalLayout.setHorizontalGroup(
            pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSeparator1, GroupLayout.Alignment.TRAILING)
            .addGroup(pnlPricipalLayout.createSequentialGroup()
                .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(pnlPricipalLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel27)
                            .addComponent(jLabel26)
                            .addComponent(jLabel18)
                            .addGroup(pnlPricipalLayout.createSequentialGroup()
                                .addGap(97, 97, 97)
                                .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                    .addComponent(txtNossoNumero, GroupLayout.Alignment.LEADING)
                                    .addComponent(txtMovimento, GroupLayout.Alignment.LEADING)
                                    .addComponent(txtInscricao, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 171, GroupLayout.PREFERRED_SIZE))))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(pnlPricipalLayout.createSequentialGroup()
                                .addComponent(lblBuscar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(20, 20, 20)
                                .addComponent(jLabel25))
                            .addComponent(jLabel28)
                            .addComponent(jLabel29))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(txtEndereco)
                            .addComponent(txtProprietario)
                            .addGroup(GroupLayout.Alignment.TRAILING, pnlPricipalLayout.createSequentialGroup()
                                .addComponent(txtParcela, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel1)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(txtTipo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                    .addGroup(pnlPricipalLayout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel74)
                            .addComponent(jLabel72)
                            .addComponent(jLabel71)
                            .addComponent(jLabel70))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addGroup(pnlPricipalLayout.createSequentialGroup()
                                .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(txtValor, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(txtDtPagto, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(txtDtVecto, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(jLabel73)
                                    .addComponent(jLabel82)
                                    .addComponent(jLabel77))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(txtVlPago, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(txtDiasAtraso, GroupLayout.PREFERRED_SIZE, 144, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(txtDtBaixa, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)))
                            .addComponent(txtBanco, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel78)
                            .addComponent(jLabel75)
                            .addComponent(lblDesconto)
                            .addComponent(jLabel76))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(txtVlDesconto, GroupLayout.DEFAULT_SIZE, 91, Short.MAX_VALUE)
                            .addComponent(txtJuros, GroupLayout.DEFAULT_SIZE, 91, Short.MAX_VALUE)
                            .addComponent(txtMulta, GroupLayout.DEFAULT_SIZE, 91, Short.MAX_VALUE)
                            .addComponent(txtLote)))
                    .addGroup(pnlPricipalLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(pnlMensagem, GroupLayout.DEFAULT_SIZE, 710, Short.MAX_VALUE))
                    .addGroup(pnlPricipalLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(pnlCancelamento, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        pnlPricipalLayout.setVerticalGroup(
            pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlPricipalLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(pnlPricipalLayout.createSequentialGroup()
                        .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.CENTER, false)
                            .addComponent(txtDtBaixa, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel73))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(txtDiasAtraso, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel82))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(txtVlPago, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel77)))
                    .addGroup(pnlPricipalLayout.createSequentialGroup()
                        .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(pnlPricipalLayout.createSequentialGroup()
                                .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                    .addComponent(txtInscricao, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(txtProprietario, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel18)
                                    .addComponent(lblBuscar, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel25))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                    .addComponent(txtMovimento, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(txtEndereco, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel28))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                    .addComponent(txtNossoNumero, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(txtParcela, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel29)
                                    .addComponent(jLabel1)
                                    .addComponent(txtTipo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                            .addGroup(pnlPricipalLayout.createSequentialGroup()
                                .addGap(32, 32, 32)
                                .addComponent(jLabel27))
                            .addGroup(pnlPricipalLayout.createSequentialGroup()
                                .addGap(60, 60, 60)
                                .addComponent(jLabel26)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 6, GroupLayout.PREFERRED_SIZE)
                        .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(pnlPricipalLayout.createSequentialGroup()
                                .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(jLabel70)
                                    .addComponent(txtBanco, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.CENTER, false)
                                    .addComponent(txtDtVecto, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel71))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(txtDtPagto, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel72))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(jLabel74)
                                    .addComponent(txtValor, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)))
                            .addGroup(pnlPricipalLayout.createSequentialGroup()
                                .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addGroup(GroupLayout.Alignment.LEADING, pnlPricipalLayout.createSequentialGroup()
                                        .addGap(28, 28, 28)
                                        .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.CENTER, false)
                                            .addComponent(txtMulta, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(jLabel76)))
                                    .addGroup(GroupLayout.Alignment.LEADING, pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel78)
                                        .addComponent(txtLote, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(txtJuros, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel75))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(pnlPricipalLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(txtVlDesconto, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(lblDesconto))))))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(pnlMensagem, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(pnlCancelamento, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The main grid fills the centre, with the buttons below it and the title above.
        add(pnlPricipal, BorderLayout.CENTER);

        pnlBaixo.setBackground(new Color(255, 255, 255));

        btnSalvarNovo.setBackground(new Color(204, 204, 204));
        btnSalvarNovo.setFont(new Font("Dialog", 0, 12));
        btnSalvarNovo.setMnemonic('S');
        btnSalvarNovo.setText("F3 - Salvar & Novo");
        btnSalvarNovo.setMaximumSize(new Dimension(75, 23));
        btnSalvarNovo.setMinimumSize(new Dimension(75, 23));
        btnSalvarNovo.setPreferredSize(new Dimension(75, 23));
        // The save, close and reversal buttons run the same methods as the F3, F4 and F5 keys, or
        // open the cancellation panel.
        btnSalvarNovo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSalvarNovoActionPerformed(evt);
            }
        });

        btnSalvarFechar.setBackground(new Color(204, 204, 204));
        btnSalvarFechar.setFont(new Font("Dialog", 0, 12));
        btnSalvarFechar.setMnemonic('F');
        btnSalvarFechar.setText("F4 - Salvar & Fechar");
        btnSalvarFechar.setMaximumSize(new Dimension(75, 23));
        btnSalvarFechar.setMinimumSize(new Dimension(75, 23));
        btnSalvarFechar.setPreferredSize(new Dimension(75, 23));
        btnSalvarFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSalvarFecharActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new Color(204, 204, 204));
        btnCancelar.setFont(new Font("Dialog", 0, 12));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Fechar");
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        // Labelled "Cancelar pagto". It opens the reversal panel instead of deleting anything.
        btnExcluir.setBackground(new Color(204, 204, 204));
        btnExcluir.setFont(new Font("Dialog", 0, 12));
        btnExcluir.setMnemonic('E');
        btnExcluir.setText("Cancelar pagto");
        btnExcluir.setMaximumSize(new Dimension(75, 23));
        btnExcluir.setMinimumSize(new Dimension(75, 23));
        btnExcluir.setPreferredSize(new Dimension(75, 23));
        btnExcluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnExcluirActionPerformed(evt);
            }
        });

        // Help link opened by btnAjuda1MouseClicked.
        btnAjuda1.setIcon(new ImageIcon(getClass().getResource("/img/ajuda_17.png"))); // NOI18N
        btnAjuda1.setText("Ajuda");
        btnAjuda1.setFont(new Font("Dialog", 0, 11));
        btnAjuda1.setName(""); // NOI18N
        btnAjuda1.setOpaque(false);
        btnAjuda1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                btnAjuda1MouseClicked(evt);
            }
        });

        GroupLayout pnlBaixoLayout = new GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(
            pnlBaixoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlBaixoLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(btnSalvarNovo, GroupLayout.PREFERRED_SIZE, 136, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnSalvarFechar, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnExcluir, GroupLayout.PREFERRED_SIZE, 121, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnCancelar, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 143, Short.MAX_VALUE)
                .addComponent(btnAjuda1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
            .addComponent(jSeparator6, GroupLayout.Alignment.TRAILING)
        );
        pnlBaixoLayout.setVerticalGroup(
            pnlBaixoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlBaixoLayout.createSequentialGroup()
                .addComponent(jSeparator6, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlBaixoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(pnlBaixoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(btnSalvarFechar, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                        .addComponent(btnSalvarNovo, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                        .addComponent(btnCancelar, GroupLayout.PREFERRED_SIZE, 26, Short.MAX_VALUE)
                        .addComponent(btnExcluir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(btnAjuda1, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        add(pnlBaixo, BorderLayout.PAGE_END);

        pnlTopo.setBackground(new Color(255, 255, 255));

        jLabel9.setFont(new Font("Dialog", 1, 11));
        // Title text of the form's header.
        jLabel9.setText("Baixa Manual");

        jSeparator7.setBackground(new Color(238, 238, 238));

        GroupLayout pnlTopoLayout = new GroupLayout(pnlTopo);
        pnlTopo.setLayout(pnlTopoLayout);
        pnlTopoLayout.setHorizontalGroup(
            pnlTopoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSeparator7, GroupLayout.DEFAULT_SIZE, 734, Short.MAX_VALUE)
            .addGroup(pnlTopoLayout.createSequentialGroup()
                .addComponent(jLabel9)
                .addContainerGap(647, Short.MAX_VALUE))
        );
        pnlTopoLayout.setVerticalGroup(
            pnlTopoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, pnlTopoLayout.createSequentialGroup()
                .addComponent(jLabel9)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jSeparator7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        add(pnlTopo, BorderLayout.PAGE_START);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Sends focus to the registration field whenever the panel itself gains focus.
     */
    private void formFocusGained(FocusEvent evt) {//GEN-FIRST:event_formFocusGained
        txtInscricao.requestFocus();
    }//GEN-LAST:event_formFocusGained

    /**
     * Each field moves focus to its neighbour on the form grid.
     */
    private void txtDtBaixaKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtDtBaixaKeyPressed
        int code = evt.getKeyCode();
        if (code == KeyEvent.VK_UP) {
            txtBanco.requestFocus();
        } else if (code == KeyEvent.VK_DOWN) {
            // Down goes across the grid to desconto, and Enter or right goes on to valor.
            txtVlDesconto.requestFocus();
        } else if (code == KeyEvent.VK_ENTER || code == KeyEvent.VK_RIGHT) {
            txtValor.requestFocus();
        } else if (code == KeyEvent.VK_LEFT) {
            txtDtPagto.requestFocus();
        }
    }//GEN-LAST:event_txtDtBaixaKeyPressed

    private void txtDtBaixaFocusGained(FocusEvent evt) {//GEN-FIRST:event_txtDtBaixaFocusGained
        txtDtBaixa.selectAll();
    }//GEN-LAST:event_txtDtBaixaFocusGained

    /**
     * Arrow keys move focus even though valor is read-only. Enter or right goes on to juros.
     */
    private void txtValorKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtValorKeyPressed
        int code = evt.getKeyCode();
        if (code == KeyEvent.VK_UP) {
            txtBanco.requestFocus();
        } else if (code == KeyEvent.VK_DOWN) {
            txtVlPago.requestFocus();
        } else if (code == KeyEvent.VK_ENTER || code == KeyEvent.VK_RIGHT) {
            txtJuros.requestFocus();
        } else if (code == KeyEvent.VK_LEFT) {
            txtDtBaixa.requestFocus();
        }
    }//GEN-LAST:event_txtValorKeyPressed

    private void txtVlPagoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtVlPagoKeyPressed

    }//GEN-LAST:event_txtVlPagoKeyPressed

    private void txtVlPagoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_txtVlPagoActionPerformed

    }//GEN-LAST:event_txtVlPagoActionPerformed

    /**
     * Enter moves to multa. The right arrow is left to the field's own handling.
     */
    private void txtJurosKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtJurosKeyPressed
        final int code = evt.getKeyCode();
        if (code == KeyEvent.VK_UP) {
            txtBanco.requestFocus();
        } else if (code == KeyEvent.VK_DOWN) {
            txtLote.requestFocus();
        } else if (code == KeyEvent.VK_ENTER) {
            txtMulta.requestFocus();
        } else if (code == KeyEvent.VK_LEFT) {
            txtValor.requestFocus();
        }
    }//GEN-LAST:event_txtJurosKeyPressed

    /**
     * Recomputes the total with the typed juros. When Global.mensagem_juros_multa is 1, the lookup
     * inside calcular replaces it first.
     */
    private void txtJurosFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtJurosFocusLost
        calcular();
    }//GEN-LAST:event_txtJurosFocusLost

    /**
     * Down goes to the cancellation text only while that panel is shown. Otherwise focus stays in
     * multa.
     */
    private void txtMultaKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtMultaKeyPressed
        int code = evt.getKeyCode();
        if (code == KeyEvent.VK_ENTER || code == KeyEvent.VK_RIGHT) {
            txtVlDesconto.requestFocus();
        } else if (code == KeyEvent.VK_UP) {
            txtDtPagto.requestFocus();
        } else if (code == KeyEvent.VK_DOWN) {
            if (pnlCancelamento.isVisible()) {
                txtObsCancelamento.requestFocus();
            }
        }
    }//GEN-LAST:event_txtMultaKeyPressed

    /**
     * Recomputes the total after multa is edited, under the same lookup rule as juros.
     */
    private void txtMultaFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtMultaFocusLost
        calcular();
    }//GEN-LAST:event_txtMultaFocusLost

    private void txtMultaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_txtMultaActionPerformed

    }//GEN-LAST:event_txtMultaActionPerformed

    /**
     * Down or Enter reaches the cancellation text only when that panel is visible.
     */
    private void txtDiasAtrasoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtDiasAtrasoKeyPressed
        int code = evt.getKeyCode();
        if (code == KeyEvent.VK_UP) {
            txtJuros.requestFocus();
        } else if (code == KeyEvent.VK_DOWN || code == KeyEvent.VK_ENTER) {
            if (pnlCancelamento.isVisible()) {
                txtObsCancelamento.requestFocus();
            }
        } else if (code == KeyEvent.VK_LEFT) {
            txtLote.requestFocus();
        }
    }//GEN-LAST:event_txtDiasAtrasoKeyPressed

    /**
     * Mouse path to the same reset and search as the F9 key.
     */
    private void lblBuscarMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblBuscarMouseClicked
        eventoF9();
    }//GEN-LAST:event_lblBuscarMouseClicked

    /**
     * Enter moves from parcel to tipo, the next choice the movement query needs.
     */
    private void txtParcelaKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtParcelaKeyPressed
        int code = evt.getKeyCode();
        if (code == KeyEvent.VK_ENTER) {
            txtTipo.requestFocus();
        }
    }//GEN-LAST:event_txtParcelaKeyPressed

    /**
     * Loads the movement when a parcel and a tipo are both selected and no fill is in progress.
     * salvarRegistro and bntOkActionPerformed call it with a null event to reload the current
     * parcel after a write.
     */
    private void txtParcelaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_txtParcelaActionPerformed
        if (!lockCombo) {
            if ((txtParcela.getSelectedIndex() != -1) && (txtTipo.getSelectedIndex() != -1)) {
                carregarMovimento();
            }
        }
    }//GEN-LAST:event_txtParcelaActionPerformed

    private void txtProprietarioKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtProprietarioKeyPressed

    }//GEN-LAST:event_txtProprietarioKeyPressed

    private void txtProprietarioFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtProprietarioFocusLost

    }//GEN-LAST:event_txtProprietarioFocusLost

    /**
     * Up goes to the bank, down to multa, and Enter or right to the baixa date.
     */
    private void txtDtPagtoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtDtPagtoKeyPressed
        int code = evt.getKeyCode();
        if (code == KeyEvent.VK_UP) {
            txtBanco.requestFocus();
        } else if (code == KeyEvent.VK_DOWN) {
            txtMulta.requestFocus();
        } else if (code == KeyEvent.VK_ENTER || code == KeyEvent.VK_RIGHT) {
            txtDtBaixa.requestFocus();
        }
    }//GEN-LAST:event_txtDtPagtoKeyPressed

    /**
     * Changing the payment date changes the delay, so calcular runs again and, if configured,
     * redoes the juros and multa lookup.
     */
    private void txtDtPagtoFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtDtPagtoFocusLost
        calcular();
    }//GEN-LAST:event_txtDtPagtoFocusLost

    /**
     * The whole date is selected on entry, so typing replaces it.
     */
    private void txtDtPagtoFocusGained(FocusEvent evt) {//GEN-FIRST:event_txtDtPagtoFocusGained
        txtDtPagto.selectAll();
    }//GEN-LAST:event_txtDtPagtoFocusGained

    /**
     * Enter or right goes to valor pago. Down reaches the cancellation text only while that panel
     * is shown.
     */
    private void txtVlDescontoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtVlDescontoKeyPressed
        int code = evt.getKeyCode();
        if (code == KeyEvent.VK_ENTER || code == KeyEvent.VK_RIGHT) {
            txtVlPago.requestFocus();
        } else if (code == KeyEvent.VK_UP) {
            txtDtBaixa.requestFocus();
        } else if (code == KeyEvent.VK_DOWN) {
            if (pnlCancelamento.isVisible()) {
                txtObsCancelamento.requestFocus();
            }
        } else if (code == KeyEvent.VK_LEFT) {
            txtMulta.requestFocus();
        }
    }//GEN-LAST:event_txtVlDescontoKeyPressed

    /**
     * Recomputes so the desconto is subtracted at once, with zero as the floor.
     */
    private void txtVlDescontoFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtVlDescontoFocusLost
        calcular();
    }//GEN-LAST:event_txtVlDescontoFocusLost

    private void txtVlDescontoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_txtVlDescontoActionPerformed

    }//GEN-LAST:event_txtVlDescontoActionPerformed

    /**
     * Left goes to valor pago and right to days late. Down or Enter reaches the cancellation text
     * only while that panel is shown.
     */
    private void txtLoteKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtLoteKeyPressed
        int code = evt.getKeyCode();
        if (code == KeyEvent.VK_UP) {
            txtJuros.requestFocus();
        } else if (code == KeyEvent.VK_DOWN || code == KeyEvent.VK_ENTER) {
            if (pnlCancelamento.isVisible()) {
                txtObsCancelamento.requestFocus();
            }
        } else if (code == KeyEvent.VK_LEFT) {
            txtVlPago.requestFocus();
        } else if (code == KeyEvent.VK_RIGHT) {
            txtDiasAtraso.requestFocus();
        }
    }//GEN-LAST:event_txtLoteKeyPressed

    /**
     * Left goes to the bank, up to parcel, down to juros and Enter to the payment date.
     */
    private void txtDtVectoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtDtVectoKeyPressed
        final int code = evt.getKeyCode();
        if (code == KeyEvent.VK_LEFT) {
            txtBanco.requestFocus();
        } else if (code == KeyEvent.VK_UP) {
            txtParcela.requestFocus();
        } else if (code == KeyEvent.VK_DOWN) {
            txtJuros.requestFocus();
        } else if (code == KeyEvent.VK_ENTER) {
            txtDtPagto.requestFocus();
        }
    }//GEN-LAST:event_txtDtVectoKeyPressed

    /**
     * Selects the whole date on entry, although the field is read-only.
     */
    private void txtDtVectoFocusGained(FocusEvent evt) {//GEN-FIRST:event_txtDtVectoFocusGained
        txtDtVecto.selectAll();
    }//GEN-LAST:event_txtDtVectoFocusGained

    /**
     * Enter or right goes on to the due date, and left goes back to nosso número.
     */
    private void txtBancoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtBancoKeyPressed
        int code = evt.getKeyCode();
        if (code == KeyEvent.VK_ENTER || code == KeyEvent.VK_RIGHT) {
            txtDtVecto.requestFocus();
        } else if (code == KeyEvent.VK_LEFT) {
            txtNossoNumero.requestFocus();
        }
    }//GEN-LAST:event_txtBancoKeyPressed

    /**
     * Left goes to OK and up goes back to the reason text.
     */
    private void bntCancelarParcelaKeyPressed(KeyEvent evt) {//GEN-FIRST:event_bntCancelarParcelaKeyPressed
        int code = evt.getKeyCode();
        if (code == KeyEvent.VK_LEFT) {
            bntOk.requestFocus();
        } else if (code == KeyEvent.VK_UP) {
            txtObsCancelamento.requestFocus();
        }
    }//GEN-LAST:event_bntCancelarParcelaKeyPressed

    /**
     * Abandoning a reversal hides the panel and shows the red message again, which still holds the
     * text set when the paid parcel was loaded.
     */
    private void bntCancelarParcelaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_bntCancelarParcelaActionPerformed
        pnlMensagem.setVisible(true);
        pnlCancelamento.setVisible(false);
    }//GEN-LAST:event_bntCancelarParcelaActionPerformed

    /**
     * Right goes to the Fechar button and up goes back to the reason text.
     */
    private void bntOkKeyPressed(KeyEvent evt) {//GEN-FIRST:event_bntOkKeyPressed
        int code = evt.getKeyCode();
        if (code == KeyEvent.VK_RIGHT) {
            btnCancelar.requestFocus();
        } else if (code == KeyEvent.VK_UP) {
            txtObsCancelamento.requestFocus();
        }
    }//GEN-LAST:event_bntOkKeyPressed

    /**
     * Reverses the loaded payment. The form checks must pass, and the trimmed reason must have at
     * least 10 characters; "erro lote" has 9 and is refused. The update runs in its own
     * transaction, is committed, and then the parcel is reloaded, so the form shows it unpaid with
     * saving enabled again.
     */
    private void bntOkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_bntOkActionPerformed
        if (permiteSalvar()) {
            if (txtObsCancelamento.getText().trim().length() < 10) {
                Util.mensagemAlerta("O detalhe do cancelamento deve ter mais caracteres!");
                return;
            }
            try {
                Connection c = acesso.novaTransacao();
                try {
                    estornaParcela(c);
                    // pago is cleared at once, so the reversal button refuses a second reversal
                    // even before the reload resets the state.
                    pago = false;
                    pnlCancelamento.setVisible(false);
                    c.commit();
                    // The reload reads the now-unpaid row, runs calcular and clears the bank
                    // selection, as for any saveable parcel.
                    txtParcelaActionPerformed(null);
                    // The reload's blocking message is hidden, because the reversed parcel is
                    // saveable.
                    pnlMensagem.setVisible(false);
                    Util.mensagemInformacao("Cancelamento efetuado com sucesso!");
                    pnlCancelamento.setVisible(false);
                    txtObsCancelamento.setText("");
                } finally {
                    // Rolling back after a commit leaves the committed update in place. On a
                    // failure before the commit, it discards the estorno.
                    c.rollback();
                    c.close();
                }
            } catch (Exception ex) {
                Util.erro("Falha ao cancelar pagamento.", ex);
            }
        }
    }//GEN-LAST:event_bntOkActionPerformed

    /**
     * The button obeys the same enabled and validation checks as the F3 key.
     */
    private void btnSalvarNovoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnSalvarNovoActionPerformed
        eventoF3();
    }//GEN-LAST:event_btnSalvarNovoActionPerformed

    /**
     * The button obeys the same enabled and validation checks as the F4 key.
     */
    private void btnSalvarFecharActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnSalvarFecharActionPerformed
        eventoF4();
    }//GEN-LAST:event_btnSalvarFecharActionPerformed

    /**
     * Closes without saving, like the F5 key.
     */
    private void btnCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        eventoF5();
    }//GEN-LAST:event_btnCancelarActionPerformed

    private void txtBancoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_txtBancoActionPerformed
    }//GEN-LAST:event_txtBancoActionPerformed

    /**
     * Opens the help page through Util.abrirURL.
     */
    private void btnAjuda1MouseClicked(MouseEvent evt) {//GEN-FIRST:event_btnAjuda1MouseClicked
        Util.abrirURL("http://ajuda.example/helpwiki/index.php/IPTU/Baixa Manual");
    }//GEN-LAST:event_btnAjuda1MouseClicked

    /**
     * Same guard as the parcel combo: both combos must have a selection and lockCombo must be
     * false before the movement is reloaded.
     */
    private void txtTipoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_txtTipoActionPerformed
        if (!lockCombo) {
            if (txtParcela.getSelectedIndex() != -1 && txtTipo.getSelectedIndex() != -1) {
                carregarMovimento();
            }
        }
    }//GEN-LAST:event_txtTipoActionPerformed

    /**
     * Enter moves from tipo to the bank, the next field needed for a save.
     */
    private void txtTipoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtTipoKeyPressed
        int code = evt.getKeyCode();
        if (code == KeyEvent.VK_ENTER) {
            txtBanco.requestFocus();
        }
    }//GEN-LAST:event_txtTipoKeyPressed

    /**
     * Opens the reversal panel only for a paid parcel whose DIVIDA is not 1. For example, a paid
     * parcel with DIVIDA 2 may be reversed, but an unpaid one or one with DIVIDA 1 gets the alert.
     */
    private void btnExcluirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnExcluirActionPerformed
        if (divida != 1 && pago) {
            pnlMensagem.setVisible(false);
            pnlCancelamento.setVisible(true);
        } else {
            Util.mensagemAlerta("Parcela não pode ser excluída!");
        }
    }//GEN-LAST:event_btnExcluirActionPerformed

    public Callback getCallback() {
        return callback;
    }

    /**
     * Must be set before the form closes for the listener to run. fechar skips a null callback.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

}
