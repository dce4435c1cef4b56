/*
 * Dialog that exports a text file of water-charge slips for the current exercise. The constructor
 * loads the default path and payment-place text from IPTU_CONFIGURACAO. It also fills the bairro
 * combo through the connection kept in transacao and builds the installment check list, whose
 * positions match the keys of mapParcela. The OK button calls eventoF6, which checks the path and
 * calls gerarArquivo. That method turns the dialog's choices into SQL filters, counts the matching
 * properties for the progress bar and writes, per property, a "C" header, "V" due-date summaries
 * and one "P" record per installment with a bank barcode. Closing the dialog closes transacao.
 */
package agua;

import componente.Acesso;
import componente.HotkeyDialog;
import componente.Util;

import comum.cadastro.ComboGlobal;

import eddydata.boleto.Banco;
import eddydata.boleto.BancoBrasil;
import eddydata.boleto.BancoReal;
import eddydata.boleto.Bancoob;
import eddydata.boleto.BoletoBean;
import eddydata.boleto.Bradesco;
import eddydata.boleto.CaixaEconomicaNovo;
import eddydata.boleto.Hsbc;
import eddydata.boleto.Itau;
import eddydata.boleto.NossaCaixa;
import eddydata.boleto.SantanderBanespa;
import eddydata.sql.Valor;

import java.awt.Component;
import java.io.File;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog; the OK button routes to eventoF6, and every way of closing it passes through the
 * dispose override below.
 */
public class DlgGerarArquivoBoleto extends HotkeyDialog {

    /**
     * Connection factory: each query in this class asks it for its own connection through
     * novaTransacao, except the combo fill, which uses transacao.
     */
    private Acesso acesso;
    private boolean erros;
    private int mes;
    /**
     * Opened in the constructor to fill the bairro combo; it stays open for the dialog's life and
     * is closed in dispose.
     */
    private java.sql.Connection transacao;
    private String id_recurso;
    private int febraban;
    private String id_exercicio;
    private String id_iptu;
    private double VenalPredial = 0;
    private double VenalTerritorial = 0;
    private double FatorG = 0;
    private double FatorT = 0;
    private double Vindice = 0;
    private double ValorIptu = 0;
    private double ValorIptuAposentado = 0;
    private double ValorTotal = 0;
    private double ValorTotalAposentado = 0;
    private double ValorTaxas = 0;
    private double ValorParcela = 0;
    private double ValorDesconto = 0;
    private double ImpostoPredial = 0;
    private double ImpostoTerritorial = 0;
    private double Soma = 0;
    private boolean Ok = false;
    private boolean Isento = false;
    private double Expediente = 0;
    private int Parcela = 0;
    private int CodBenfeitoria = 0;
    private int QtdeParcela = 0;
    private int NossoNumero = 0;
    private int i = 0;
    private String Barras = "";
    /**
     * Export path read from IPTU_CONFIGURACAO.LOCAL_ARQUIVO and copied into txtCaminho; stays ""
     * when the table has no row or the query fails, leaving the user to pick a file.
     */
    private String caminho_arq = "";
    private int febrab = 0;
    /**
     * Text from IPTU_CONFIGURACAO.LOCAL_PAGTO_CARNE, written into the 40-column payment-place
     * field of every header record.
     */
    private String local_pagto_iptu = "";
    /**
     * Overwritten with the INSCRICAO of each header row as gerarArquivo walks the properties.
     */
    private String inscricao = "";
    /**
     * Holds the Guia most recently built in gerarArquivo; each one is also appended to lista.
     */
    private Guia guia;
    /**
     * Receives one Guia per installment record written; being a field, it keeps the entries of
     * earlier generations run from the same dialog.
     */
    private List<Guia> lista = new ArrayList<Guia>();

    /**
     * Elements of lstParcela. A check box's own selected flag, not the list's selection, marks an
     * installment as chosen, and gerarArquivo reads that flag by position.
     */
    Vector<JCheckBox> vetorParcela = new Vector<JCheckBox>();
    /**
     * Keyed by the list position of each check box. Values hold "number;label" text, "1;PARCELA
     * ÚNICA" at key 0 and "n;PARCELA" for n from 1 to 12, which gerarArquivo splits on ";".
     */
    private HashMap<Integer, Valor> mapParcela = new HashMap<Integer, Valor>();

    /**
     * Creates new form DlgGerarArquivoBoleto
     */
    public DlgGerarArquivoBoleto(Acesso acesso) {
        // Modal with no owner window; initComponents runs first because every later step touches
        // the generated components.
        super(null, true);
        initComponents();
        this.acesso = acesso;
        // Must be open before the combo fill below, which queries through it.
        this.transacao = acesso.novaTransacao();
        // Centring uses the size that pack() set in initComponents; e.g. a 1920×1080 screen and a
        // 600×700 dialog give x = 660 and y = 190.
        java.awt.Dimension dim = getToolkit().getScreenSize();
        int x = (int) (dim.getWidth() - getSize().getWidth()) / 2;
        int y = (int) (dim.getHeight() - getSize().getHeight()) / 2;
        setLocation(x, y);
        // Loads the configuration before txtCaminho is set, so the field shows the configured
        // path.
        carregaConfiguracao();
        txtCaminho.setText(caminho_arq);
        ComboGlobal combo = new ComboGlobal(true);
        // Fills a temporary ComboGlobal with the bairros of Global.id_cidade, passing 3 as given;
        // only its model is kept, so txtBairroEntr ends up with the Valor items that gerarArquivo
        // casts and reads.
        combo.preencherCmbBairro(transacao, Global.id_cidade, 3);
        txtBairroEntr.setModel(combo.cmbBairroEntrega.getModel());
        // Starts with no bairro chosen, so the bairro filter stays off until the user picks one.
        txtBairroEntr.setSelectedIndex(-1);
        preencherParcelas();
    }

    /**
     * Reads the first row of IPTU_CONFIGURACAO on a short-lived connection closed by
     * try-with-resources. Any exception is swallowed, so the fields keep their defaults.
     */
    private void carregaConfiguracao() {
        String sql = " SELECT FEBRABAN, LOCAL_ARQUIVO, LOCAL_PAGTO_CARNE  FROM IPTU_CONFIGURACAO";
        try (java.sql.Connection c = acesso.novaTransacao()) {
            java.sql.ResultSet qry = c.createStatement().executeQuery(sql);
            if (qry.next()) {
                this.caminho_arq = qry.getString("LOCAL_ARQUIVO");
                this.febrab = qry.getInt("FEBRABAN");
                this.local_pagto_iptu = qry.getString("LOCAL_PAGTO_CARNE");
            }
        } catch (Exception ex) {
        }
    }

    private class TipoPagamento {

        int qtd_parcela;
        int id_tipo_cobranca;

        public TipoPagamento(int id_tipo_cobranca, int qtd_parcela) {
            this.id_tipo_cobranca = id_tipo_cobranca;
            this.qtd_parcela = qtd_parcela;
        }
    }

    /**
     * Builds the filters from the dialog, counts the matching properties and then writes one text
     * block per property. It runs on the thread that handled the button, so the progress label and
     * bar reach the screen only through the explicit paint calls below.
     */
    private void gerarArquivo() {
        // Accumulates the whole block for one property (header, V lines, P records); it is printed
        // once, at the end of that property's iteration.
        String l = ""; // linha
        String ls = ""; // conteúdo da linha
        String ordem = "";
        int max = 0;
        String parcelas_sql = "";
        List<Valor> parcelas = new ArrayList<Valor>();
        // Reads the checked state of each box in list order; index i is also the key into
        // mapParcela, because preencherParcelas filled both in the same order.
        for (int i = 0; i < lstParcela.getModel().getSize(); i++) {
            JCheckBox checkbox = (JCheckBox) lstParcela.getModel().getElementAt(i);

            if (checkbox.isSelected()) {
                parcelas.add(mapParcela.get(i));
            }

        }
        if (!parcelas.isEmpty()) {
            String ids = "(";
            String unica = "";

            for (Valor v : parcelas) {
                // data[0] is the installment number and data[1] the label; "1;PARCELA ÚNICA"
                // splits into "1" and "PARCELA ÚNICA", which selects the single-payment branch.
                String[] data = v.getValor().toString().split(";");
                if (data[1].equals("PARCELA ÚNICA")) {
                    if (unica.equals("")) {
                        unica += " AM.PARCELA IN (" + data[0] + ") AND  TP_COBRANCA = " + 1;
                    } else {
                        unica += " AND AM.PARCELA IN (" + data[0] + ") AND  TP_COBRANCA = " + 1;
                    }
                } else {
                    // Comma-separates ordinary installment numbers; checking installments 2 and 3
                    // turns ids into "(2, 3" before the closing parenthesis is added.
                    if (!ids.equals("(")) {
                        ids += ", ";
                    }
                    ids += data[0];
                }

            }
            ids += ")";
            // Three shapes of filter. Single installment alone gives " AND  AM.PARCELA IN (1) AND
            // TP_COBRANCA = 1". Ordinary installments alone give " AND AM.PARCELA IN (2, 3) AND
            // TP_COBRANCA = 0". Both give the two clauses joined with OR inside parentheses. If
            // nothing is checked, parcelas_sql stays "" and every installment is included.
            if (!unica.equals("") && parcelas.size() == 1) {
                parcelas_sql = " AND " + unica;
            } else if (unica.equals("")) {
                parcelas_sql = " AND AM.PARCELA IN " + ids + " AND TP_COBRANCA = " + 0;
            } else {
                parcelas_sql = " AND ((" + unica + ") OR  (AM.PARCELA IN " + ids + " AND TP_COBRANCA = " + 0 + "))";
            }

        }
        
        String abertas_sql = "";
        // Keeps a property only while it has at least one unpaid, uncancelled movement whose
        // charge has TP_COBRANCA = 1; the subquery correlates on A.ID_AGUA of the outer query.
        if (cbAbertas.isSelected()) {
            abertas_sql = " AND (SELECT COUNT(1) FROM AGUA_MOVIMENTO AM2\n"
                    + "INNER JOIN AGUA_COBRANCA AC2 ON AC2.ID_AGUA_COBRANCA = AM2.ID_AGUA_COBRANCA\n"
                    + "WHERE AC2.TP_COBRANCA = 1 AND AM2.ID_AGUA = A.ID_AGUA\n"
                    + "AND AM2.DT_PAGAMENTO IS NULL AND coalesce(AM2.CANCELADO, 0) = 0) > 0";
        }

        // Only one of the four radio buttons can be on at a time, and rdoInscricao starts
        // selected, so ordem normally holds one ORDER BY clause, which is appended last to
        // sql_capa.
        if (rdoInscricao.isSelected()) {
            ordem = " ORDER BY II.INSCRICAO ";
        } else if (rdoProprietario.isSelected()) {
            ordem = " ORDER BY P1.NOME ";
        } else if (rdoEndImovel.isSelected()) {
            ordem = " ORDER BY C1.NOME, L1.NOME, I1.NR_IMOVEL ";
        } else if (rdoEndCobranca.isSelected()) {
            ordem = " ORDER BY C2.NOME, L2.NOME, I2.NR_IMOVEL ";
        }
        String where_bairro = "";
        // Filters by bairro only when a bairro is chosen and cbBairro is ticked. The chosen
        // Valor's getValor() is concatenated into the SQL as the id, and the city is fixed to
        // Global.id_cidade.
        if (txtBairroEntr.getSelectedIndex() > -1 && cbBairro.isSelected()) {
            where_bairro = "\nAND B1.ID_BAIRRO = " + ((Valor) txtBairroEntr.getSelectedItem()).getValor() + " AND B1.ID_CIDADE = " + Global.id_cidade;
        }
        String cidade_origem = "";
        // The two city options exclude each other in the query. When both are ticked, the second
        // assignment wins and only properties whose billing city name equals the property's city
        // remain.
        if (cdCidadeOrigem.isSelected()) {
            cidade_origem = "\n AND C1.NOME <> C2.NOME";
        }
        if (cdCidadeOrigem1.isSelected()) {
            cidade_origem = "\n AND C1.NOME = C2.NOME";
        }

        // DISTINCT reduces the many movement rows of one AGUA id to one row per property, as the
        // header record and the progress count need. Inner joins require an active owner link
        // (TP_VINCULO = 2, no DT_BAIXA), a delivery property through ID_IMOVEL_ENTREGA, and zone,
        // category and parameter rows for the exercise; a property lacking any of these gets no
        // slip. COMP takes at most one person. The dialog filters are appended between the
        // exercise test and the fixed tests on CANCELADO, ISENTO and STATUS.
        String sql_capa = " SELECT DISTINCT II.INSCRICAO, II.ID_EXERCICIO, A.ID_AGUA AS ID_MOVIMENTO, P1.NOME AS PROP,\n"
                + " (SELECT P3.NOME FROM PESSOA P3 INNER JOIN PESSOA_IMOVEL PI3 ON P3.ID_PESSOA=PI3.ID_PESSOA\n"
                + " WHERE PI3.ID_IMOVEL = II.ID_IMOVEL AND II.ID_EXERCICIO = PI3.ID_EXERCICIO AND PI3.TP_VINCULO = 3 AND\n"
                + " (PI3.DT_BAIXA IS NULL or EXTRACT(YEAR FROM PI3.DT_BAIXA) = 2015) AND (PI3.DT_BAIXA IS NULL)\n"
                + " ORDER BY PI3.DT_BAIXA LIMIT 1) AS COMP, L1.NOME AS LOG, I1.NR_IMOVEL, I1.COMPLEMENTO, II.QUADRA,\n"
                + " II.LOTE, B1.NOME AS BAIRRO, L2.NOME AS LOG_E, I2.NR_IMOVEL AS NR_IMOVEL_E,\n"
                + " I2.COMPLEMENTO AS COMP_E, B2.NOME AS BAIRRO_E, C2.NOME AS CIDADE_E,\n"
                + " C2.UF AS UF_E, I2.CEP AS CEP_E, II.AREA_TERRENO, IP.IMP_TERRITORIAL,\n"
                + " II.AREA_CONSTRUIDA, IP.IMP_PREDIAL,\n"
                + " II.M2_TESTADA, II.FACE, II.INSCRICAO_CADASTRAL, Z.DESCRICAO AS ZONA, CAT.NOME AS CATEGORIA,\n"
                + " A1.NOME AS ABREV_L_I, A2.NOME AS ABREV_B_I, A3.NOME AS ABREV_L_E,\n"
                + " A4.NOME AS ABREV_B_E, A.ID_IPTU_IMOVEL, II.TESTADA1, II.TESTADA2, II.MATRICULA,\n"
                + " II.METRAGEM_FRENTE, II.METRAGEM_FUNDO, II.AREA_PRINCIPAL, II.AREA_COMER,\n"
                + " coalesce(P1.CPF_CNPJ,'') as CPF_CNPJ, C1.NOME AS CIDADE, DIF_AREA_CONSTRUIDA\n"
                + " FROM AGUA A \n"
                + " INNER JOIN AGUA_MOVIMENTO AM on A.ID_AGUA = AM.ID_AGUA\n"
                + " INNER JOIN AGUA_COBRANCA AC ON AC.ID_AGUA_COBRANCA = AM.ID_AGUA_COBRANCA\n"
                + " INNER JOIN IPTU_IMOVEL II ON II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL\n"
                + " INNER JOIN PESSOA_IMOVEL PI1 ON PI1.ID_IMOVEL = II.ID_IMOVEL AND II.ID_EXERCICIO = PI1.ID_EXERCICIO\n"
                + " AND PI1.TP_VINCULO = 2\n"
                + " AND PI1.DT_BAIXA IS NULL\n"
                + " INNER JOIN PESSOA P1 ON P1.ID_PESSOA = PI1.ID_PESSOA\n"
                + " LEFT JOIN PESSOA_IMOVEL PI2 ON PI2.ID_IMOVEL = II.ID_IMOVEL AND II.ID_EXERCICIO = PI2.ID_EXERCICIO\n"
                + " AND PI1.TP_VINCULO = 3\n"
                + " AND PI1.DT_BAIXA IS NULL\n"
                + " LEFT JOIN PESSOA P2 ON P2.ID_PESSOA = PI2.ID_PESSOA\n"
                + " INNER JOIN IMOVEL I1 ON I1.ID_IMOVEL = II.ID_IMOVEL\n"
                + " INNER JOIN BAIRRO_LOGRADOURO BL1 ON BL1.ID_BAIRROLOGRADOURO  = I1.ID_BAIRROLOGRADOURO\n"
                + " INNER JOIN BAIRRO B1 ON B1.ID_BAIRRO = BL1.ID_BAIRRO AND B1.ID_CIDADE = BL1.ID_CIDADE\n"
                + " INNER JOIN CIDADE C1 ON C1.ID_CIDADE = B1.ID_CIDADE\n"
                + " INNER JOIN LOGRADOURO L1 ON L1.ID_LOGRADOURO = BL1.ID_LOGRADOURO AND L1.ID_CIDADE = BL1.ID_CIDADE\n"
                + " LEFT  JOIN ABREVIATURA A1 ON A1.ID_ABREVIATURA = L1.ID_ABREVIATURA\n"
                + " LEFT  JOIN ABREVIATURA A2  ON A2.ID_ABREVIATURA = B1.ID_ABREVIATURA\n"
                + " INNER JOIN IMOVEL I2 ON I2.ID_IMOVEL = II.ID_IMOVEL_ENTREGA\n"
                + " INNER JOIN BAIRRO_LOGRADOURO BL2 ON BL2.ID_BAIRROLOGRADOURO = I2.ID_BAIRROLOGRADOURO\n"
                + " INNER JOIN BAIRRO B2 ON B2.ID_BAIRRO = BL2.ID_BAIRRO AND B2.ID_CIDADE = BL2.ID_CIDADE\n"
                + " INNER JOIN CIDADE C2 ON C2.ID_CIDADE = B2.ID_CIDADE\n"
                + " INNER JOIN LOGRADOURO L2 ON L2.ID_LOGRADOURO = BL2.ID_LOGRADOURO AND L2.ID_CIDADE = BL2.ID_CIDADE\n"
                + " LEFT  JOIN ABREVIATURA A3 ON A3.ID_ABREVIATURA = L2.ID_ABREVIATURA\n"
                + " LEFT  JOIN ABREVIATURA A4 ON A4.ID_ABREVIATURA = B2.ID_ABREVIATURA\n"
                + " INNER JOIN IPTU_PARAMETRO IP ON IP.ID_EXERCICIO = ii.ID_EXERCICIO\n"
                + " INNER JOIN IPTU_ZONA Z ON Z.ID_ZONA = II.ID_ZONA AND Z.ID_EXERCICIO = II.ID_EXERCICIO\n"
                + " INNER JOIN IPTU_CATEGORIA CAT ON CAT.ID_CATEGORIA = II.ID_CATEGORIA AND CAT.ID_EXERCICIO = II.ID_EXERCICIO\n"
                + " WHERE ii.ID_EXERCICIO =  " + Global.id_exercicio + "\n"
                + where_bairro
                + cidade_origem
                + parcelas_sql
                + abertas_sql
                + " AND AM.CANCELADO = 0  AND (A.ISENTO IS NULL OR A.ISENTO <> 1) AND II.STATUS = 0 " + ordem;
 
        // Opened outside the try so the finally block can close it however the method ends.
        java.sql.Connection c = acesso.novaTransacao();
        // Wrapping the DISTINCT query as a derived table counts properties rather than movements,
        // so max matches the number of header records the loop writes.
        String sql_count = " SELECT COUNT(*) FROM("
                + sql_capa
                + ") A";
        max = acesso.getPrimeiroValorInt(c, sql_count);
        pbProgresso.setMinimum(0);
        pbProgresso.setMaximum(max);
        lblStatus.setText("Preparando os dados para a criação do arquivo ...");
        // Forces an immediate paint, since the event thread stays busy until generation finishes.
        pnlCorpo.paint(pnlCorpo.getGraphics());
        PrintWriter p = null;
        java.sql.Connection c1 = null;
        try {
            File file = new File(txtCaminho.getText());
            // Creating the writer creates or empties the target file at once. Cp1252 stores each
            // character in one byte, so accented text keeps the byte widths of the fields equal to
            // their character widths.
            p = new PrintWriter(file, "Cp1252");

            ResultSet qry_capa = c.createStatement().executeQuery(sql_capa);
            lblStatus.setText(pbProgresso.getValue() + "/" + max + "   criando arquivo ...");
            pnlCorpo.paint(pnlCorpo.getGraphics());
            String sql = "";
            int cont = 0;
            // The account row comes from the id returned by Global.getIdBancoBoleto. Without that
            // row the method returns after an alert; the finally block still closes the writer,
            // leaving the file created above empty.
            sql = " select NUMERO, AGENCIA, DV_AGENCIA, CONTA, DV_CONTA, CORPO_BOLETO, BOLETO_LOCAL_PAGTO_1, BOLETO_LOCAL_PAGTO_2, BOLETO_CARTEIRA, BOLETO_ESPECIE_DOCUMENTO,NUMERO_CONVENIO from BANCO  where ID_BANCO = " + Global.getIdBancoBoleto(c);
            ResultSet rs1 = c.createStatement().executeQuery(sql);
            if (!rs1.next()) {
                Util.mensagemAlerta("Não foi definido uma conta para a utilização de boletos!");
                rs1.getStatement().close();

                return;
            }
            String agencia = rs1.getString("AGENCIA");
            // A value longer than 4 characters is trimmed, parsed as an integer and re-formatted
            // with pattern "0000"; non-numeric text throws NumberFormatException, which the outer
            // catch reports.
            if (agencia.length() > 4) {
                agencia = Util.formatarDecimal("0000", Integer.parseInt(rs1.getString("AGENCIA").trim()));
            }
            String dvcontacorrente = Util.extrairStr(rs1.getString("DV_CONTA"));
            String contacorrente = rs1.getString("CONTA");
            String dvagencia = Util.extrairStr(rs1.getString("DV_AGENCIA"));
            String numero_convenio = rs1.getString("NUMERO_CONVENIO");
            String local_pagto1 = rs1.getString("BOLETO_LOCAL_PAGTO_1");
            String local_pagto2 = rs1.getString("BOLETO_LOCAL_PAGTO_2");
            String carteira = rs1.getString("BOLETO_CARTEIRA");
            String numero = rs1.getString("NUMERO");
            String especie_documento = rs1.getString("BOLETO_ESPECIE_DOCUMENTO");
            // Only the second column, the CONTABIL_ORGAO CNPJ, is used below, as part of the
            // cedente text; without a matching row cnpj_o stays "".
            String sql1 = "SELECT co.endereco || ' - ' || c.nome, co.CNPJ FROM CONTABIL_ORGAO co\n"
                    + "inner join cidade c on c.id_cidade = co.id_cidade\n"
                    + "WHERE co.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            String cnpj_o = "";
            rs1 = c.createStatement().executeQuery(sql1);
            if (rs1.next()) {
                cnpj_o = rs1.getString(2);
            }

            // One iteration per property. A property's block reaches the file only after all its
            // installments are built, so a failure midway drops the whole block of that property.
            while (qry_capa.next()) {
                //instrução do tipo capa
                cont++;
                lblStatus.setText(cont + "/" + max);
                pbProgresso.setValue(cont);
                // Repaints only on every tenth row to limit painting cost; rows 10, 20, 30 and so
                // on trigger it.
                if (pbProgresso.getValue() % 10 == 0) {
                    pnlCorpo.paint(pnlCorpo.getGraphics());
                }
                // Header record. Its widths, counting 6 for the via text, add up to 666
                // characters. ID_MOVIMENTO is A.ID_AGUA padded to 7 digits (42 gives "0000042").
                // Street and bairro names get their abbreviation prefixed when one exists. The via
                // reads "2a VIA" when cbVia is ticked. The emission date is Util.hoje without
                // slashes. A null FACE is written as "00", and CPF_CNPJ loses its '/', '-' and '.'
                // characters.
                inscricao = qry_capa.getString("INSCRICAO");
                // CARDINAL DO GUIA
                l = "";
                //Instrução
                l += "C";
                //Exercício
                l += Util.Texto.alinharEsquerda(qry_capa.getInt("ID_EXERCICIO"), 4);
                //nLote
                l += Util.Texto.alinharEsquerda(qry_capa.getString("INSCRICAO"), 20);
                //Nguia
                l += Util.Texto.alinharEsquerda(Util.formatarDecimal("0000000", qry_capa.getInt("ID_MOVIMENTO")), 7);
                //proprietario
                l += Util.Texto.alinharEsquerda(qry_capa.getString("PROP"), 45);
                //compromissario
                l += Util.Texto.alinharEsquerda(qry_capa.getString("COMP"), 45);
                //Endereco do imovel
                l += Util.Texto.alinharEsquerda(qry_capa.getObject("ABREV_L_I") == null ? qry_capa.getString("LOG") : qry_capa.getObject("ABREV_L_I") + " " + qry_capa.getString("LOG"), 85);
                //Numero do imovel
                l += Util.Texto.alinharEsquerda(Util.formatarDecimal("0000", qry_capa.getInt("NR_IMOVEL")), 4);
                //Complemento
                l += Util.Texto.alinharEsquerda(qry_capa.getString("COMPLEMENTO"), 20);
                //quadra
                l += Util.Texto.alinharEsquerda(qry_capa.getString("QUADRA"), 10);
                //lote
                l += Util.Texto.alinharEsquerda(qry_capa.getString("LOTE"), 20);
                //bairro
                l += Util.Texto.alinharEsquerda(qry_capa.getObject("ABREV_B_I") == null ? qry_capa.getString("BAIRRO") : qry_capa.getObject("ABREV_B_I") + " " + qry_capa.getString("BAIRRO"), 55);
                //Endereco de entrega
                l += Util.Texto.alinharEsquerda(qry_capa.getObject("ABREV_L_E") == null ? qry_capa.getString("LOG_E") : qry_capa.getObject("ABREV_L_E") + " " + qry_capa.getString("LOG_E"), 85);
                //Numero de entrega
                l += Util.Texto.alinharEsquerda(Util.formatarDecimal("0000", qry_capa.getInt("NR_IMOVEL_E")), 4);
                //Numero do imovel complemento de entrega
                l += Util.Texto.alinharEsquerda(qry_capa.getString("COMP_E"), 20);
                //bairro de entrega
                l += Util.Texto.alinharEsquerda(qry_capa.getObject("ABREV_B_E") == null ? qry_capa.getString("BAIRRO_E") : qry_capa.getObject("ABREV_B_E") + " " + qry_capa.getString("BAIRRO_E"), 55);
                //cidade de entrega
                l += Util.Texto.alinharEsquerda(qry_capa.getString("CIDADE_E"), 35);
                //estado de entrega
                l += Util.Texto.alinharEsquerda(qry_capa.getString("UF_E"), 2);
                //cep de entrega
                l += Util.Texto.alinharEsquerda(qry_capa.getString("CEP_E"), 8);
                //Via
                l += cbVia.isSelected() ? "2a VIA" : "1a VIA";
                // data de emissao
                l += Util.Texto.alinharEsquerda(Util.desmascarar("/", Util.hoje()), 8);
                //numero de faces do imovel
                l += Util.Texto.alinharEsquerda(Util.formatarDecimal("00", qry_capa.getObject("FACE") == null ? 0 : qry_capa.getDouble("FACE")), 2);
                //local de pagamento
                l += Util.Texto.alinharEsquerda(local_pagto_iptu, 40);
                //vazio
                l += Util.Texto.alinharEsquerda("", 45);
                //inscricao cadastral
                l += Util.Texto.alinharEsquerda(qry_capa.getString("INSCRICAO_CADASTRAL"), 20);
                //cpf do contribuinte
                l += Util.Texto.alinharEsquerda(Util.desmascarar("/-.", qry_capa.getString("CPF_CNPJ")), 20);
                // Ends the header; the V and P lines of the same property follow in l.
                l += "\n";

                int conta_parcela = 0;
                // Each property gets a fresh connection for the due-date query; it is closed
                // afterwards and reopened for the installment query.
                c1 = acesso.novaTransacao();

                String linha = "";

                // Lists this property's due dates with the same installment filter as the main
                // query. Single-payment charges (TP_COBRANCA 1) come first, then the rest by
                // installment number, so rows of equal charge type arrive together.
                String sql_venc = "SELECT AC.DT_VENCIMENTO, (CASE WHEN AC.TP_COBRANCA = 1 THEN 'PARCELA ÚNICA' ELSE 'PARCELAS' END) || ': ' AS DESC,\n"
                        + "COALESCE(AC.TP_COBRANCA,0) as TP_COBRANCA\n"
                        + "FROM IPTU_IMOVEL I \n"
                        + "INNER JOIN AGUA A ON A.ID_IPTU_IMOVEL = I.ID_IPTU_IMOVEL\n"
                        + "INNER JOIN AGUA_MOVIMENTO AM ON AM.ID_AGUA = A.ID_AGUA\n"
                        + "INNER JOIN AGUA_COBRANCA AC ON AC.ID_AGUA_COBRANCA = AM.ID_AGUA_COBRANCA\n"
                        + "WHERE  coalesce(AM.CANCELADO, 0) = 0  AND AC.ID_EXERCICIO = " + (qry_capa.getInt("ID_EXERCICIO")) + "\n"
                        + "AND A.ID_AGUA = " + qry_capa.getInt("ID_MOVIMENTO") + parcelas_sql
                        + "\nORDER BY COALESCE(AC.TP_COBRANCA,0) DESC, AC.PARCELA";

                ResultSet qry_venc = c1.createStatement().executeQuery(sql_venc);
                Integer tp_cobranca = null;
                String descricao = null;
                // Groups consecutive rows of one charge type into a single V line. A group is
                // flushed when the type changes, before descricao is overwritten, so the flushed
                // line carries the previous group's label. Cutting the last two characters removes
                // "- " from the trailing " - ", leaving e.g. "VPARCELAS: DD/Mmm - DD/Mmm " with
                // one trailing space.
                while (qry_venc.next()) {
                    if (tp_cobranca == null) {
                        tp_cobranca = qry_venc.getInt("TP_COBRANCA");
                    }
                    if (tp_cobranca != qry_venc.getInt("TP_COBRANCA")) {
                        l += "V" + descricao + linha.substring(0, linha.length() - 2) + "\n";
                        linha = "";
                        tp_cobranca = qry_venc.getInt("TP_COBRANCA");
                    }
                    // Takes characters 0–1 of the Brazilian-format date as the day and characters
                    // 3–4 as the month number; getNomeMes turns that number into a name, cut to
                    // its first three letters.
                    String dia = Util.parseSqlToBrDate(qry_venc.getString("DT_VENCIMENTO")).substring(0, 2);
                    String mes = Util.getNomeMes((byte) Integer.parseInt(Util.parseSqlToBrDate(qry_venc.getString("DT_VENCIMENTO")).substring(3, 5)));
                    linha += dia + "/" + mes.substring(0, 3) + " - ";
                    descricao = qry_venc.getString("DESC");
                }
                // Flushes the last group; a property with no matching rows gets no V line.
                if (linha.length() > 0) {
                    l += "V" + descricao + linha.substring(0, linha.length() - 2) + "\n";
                }
                qry_venc.close();
                c1.close();
                // Reopened for the installment query; the finally block closes whatever connection
                // c1 holds last.
                c1 = acesso.novaTransacao();

                // QTD_PARCELA is 1 for a single-payment charge, and otherwise the count of
                // AGUA_COBRANCA rows with the same type, exercise and TIPO_COBRANCA. STATUS is the
                // text 'FALSE' for single payment and 'TRUE' otherwise. Ordering follows the V
                // lines, then due date and number.
                String sql_parc = " SELECT (CASE WHEN AC.TP_COBRANCA = 1 THEN 'PARCELA ÚNICA' ELSE 'PARCELAS' END) AS DESCRICAO, AM.PARCELA,\n"
                        + " AM.DT_VENCIMENTO, AM.VALOR AS VL_PARCELA, (CASE WHEN AC.TP_COBRANCA = 1 THEN 'FALSE' ELSE 'TRUE' END) AS STATUS, AM.NOSSO_NUMERO, "
                        + " CASE WHEN AC.TP_COBRANCA = 1 THEN 1 ELSE  (SELECT COUNT(1) FROM AGUA_COBRANCA AC2\n"
                        + " WHERE AC2.TP_COBRANCA = AC.TP_COBRANCA AND AC2.ID_EXERCICIO = AC.ID_EXERCICIO AND AC2.TIPO_COBRANCA =AC.TIPO_COBRANCA) END AS QTD_PARCELA,\n"
                        + " AC.ID_AGUA_COBRANCA, AM.QR_CODE "
                        + " FROM AGUA_MOVIMENTO AM "
                        + " INNER JOIN AGUA_COBRANCA AC ON AC.ID_AGUA_COBRANCA = AM.ID_AGUA_COBRANCA "
                        + " WHERE coalesce(AM.CANCELADO, 0) = 0 AND AM.ID_AGUA = " + qry_capa.getInt("ID_MOVIMENTO") + parcelas_sql
                        + " ORDER BY COALESCE(AC.TP_COBRANCA,0) DESC, AM.DT_VENCIMENTO, AM.PARCELA";

                // One P record per returned row.
                ResultSet qry_parc = c1.createStatement().executeQuery(sql_parc);

                while (qry_parc.next()) {
                    // Four fixed text lines with this installment's due date; the line breaks
                    // become spaces when written into the 255-column note field.
                    String descricao_boleto = "FINALIDADE: AGUA" + "\n"
                            + "NÃO RECEBER APÓS " + Util.parseSqlToBrDate(qry_parc.getDate("DT_VENCIMENTO")) + "\n"
                            + "OPTE PELA PARCELA ÚNICA - DESC. DE 15% OU PAGUE PARCELADO\n"
                            + "APÓS O VENCIMENTO, MULTA DE 2% E JUROS DE 1% AO MÊS";
                    
                    // One Guia per installment, filled from the header row and the installment row
                    // and kept in lista alongside the record.
                    guia = new Guia();
                    guia.setContribuinte(qry_capa.getString("PROP"));
                    guia.setInscricao(qry_capa.getString("INSCRICAO"));
                    guia.setParcela(qry_parc.getInt("PARCELA"));
                    guia.setVl_parcela(qry_parc.getDouble("VL_PARCELA"));
                    guia.setDescricao(qry_parc.getString("DESCRICAO"));
                    guia.setDt_vencimento(qry_parc.getDate("DT_VENCIMENTO"));
                    // Installment record: the widths from "P" to the flag add up to 327
                    // characters, the barcode brings it to 371 and the PIX code to 871.
                    // Installment 3 of 10 is written "03/10". The due date loses its slashes, and
                    // a value of 123.45 fills the 9 columns as "000012345" once the decimal comma
                    // is removed.
                    lista.add(guia);
                    // CARDINAL DO PARCELA
                    //instrução
                    l += Util.Texto.alinharEsquerda("P", 1);
                    //Moeda
                    l += Util.Texto.alinharEsquerda("REAL", 4);
                    //Descricao de cobranca
                    l += Util.Texto.alinharEsquerda(qry_parc.getString("DESCRICAO"), 40);
                    //nparcela
                    l += Util.Texto.alinharEsquerda(Util.formatarDecimal("00", qry_parc.getInt("PARCELA")) + "/" + Util.formatarDecimal("00", qry_parc.getInt("QTD_PARCELA")), 5);
                    //data de vencimento
                    l += Util.Texto.alinharEsquerda(Util.desmascarar("/", Util.parseSqlToBrDate(qry_parc.getString("DT_VENCIMENTO"))), 8);
                    //valor da parcela
                    l += Util.Texto.alinharEsquerda(Util.desmascarar(",", Util.formatarDecimal("0000000.00", qry_parc.getDouble("VL_PARCELA"))), 9);
                    //Observacao
                    l += Util.Texto.alinharEsquerda(descricao_boleto.replaceAll("\n", " "), 255);
                    // flag
                    l += Util.Texto.alinharEsquerda(qry_parc.getString("STATUS"), 5);
                    

                    // NOSSO_NUMERO prefixed with "0"; setNossoNumero then sizes it to the length
                    // chosen for the bank below.
                    String nosso_numero = "0" + qry_parc.getBigDecimal("NOSSO_NUMERO");
                    // Gerando os objetos dos bancos
                    BoletoBean boleto = new BoletoBean();
                    // The account data read once before the loop feeds a new BoletoBean for every
                    // installment; currency "9" is set for every bank.
                    boleto.setAgencia(agencia);
                    boleto.setDvAgencia(dvagencia.trim());
                    boleto.setContaCorrente(contacorrente);
                    boleto.setDvContaCorrente(dvcontacorrente);
                    boleto.setMoeda("9");
                    // Cedente text is Global.entidade followed by a space and the CNPJ, or by the
                    // space alone when cnpj_o is "".
                    boleto.setCedente(Global.entidade + " " + cnpj_o);

                    Banco banco = null;
                    // The bank number from the account row selects the boleto implementation. A
                    // non-numeric number throws NumberFormatException, and an unlisted one leaves
                    // banco null for the check below.
                    switch (Integer.parseInt(numero)) {
                        case 1: // Banco do Brasil
                            banco = new BancoBrasil();
                            break;

                        case 33: // Santander-Banespa
                            banco = new SantanderBanespa();
                            break;

                        case 104: // Caixa Economica
                            banco = new CaixaEconomicaNovo();
                            break;

                        case 151: // Nossa caixa
                            banco = new NossaCaixa();
                            // For bank 151 the account gets a space after its first two
                            // characters, so "1234567" becomes "12 34567". Because contacorrente
                            // lives outside the loop, the next installment starts from the spaced
                            // value; removing spaces first gives the same result on every pass.
                            contacorrente = contacorrente.replaceAll(" ", "");
                            contacorrente = contacorrente.substring(0, 2) + " " + contacorrente.substring(2);
                            boleto.setContaCorrente(contacorrente);
                            break;

                        case 237: // Bradesco
                            banco = new Bradesco();
                            break;

                        case 341: // Itau
                            banco = new Itau();
                            break;

                        case 356: // Banco Real
                            banco = new BancoReal();
                            break;

                        case 399:
                            banco = new Hsbc();
                            break;

                        case 756:
                            banco = new Bancoob();
                            break;
                        default:
                            break;
                    }

                    // An unsupported bank aborts the whole generation. The exception is caught by
                    // the outer catch, which shows it to the user.
                    if (banco == null) {
                        throw new java.lang.IllegalArgumentException("O banco " + numero + " não possui suporte a boletos.");
                    }

                    boleto.setNumConvenio(numero_convenio);
                    boleto.setCarteira(carteira);
                    boleto.setLocalPagamento(local_pagto1);
                    boleto.setLocalPagamento2(local_pagto2);
                    boleto.setEspecieDocumento(especie_documento);
                    // Document and processing dates are both the current date; only the due date
                    // comes from the installment.
                    boleto.setDataDocumento(Util.parseSqlToBrDate(new java.util.Date()));
                    boleto.setDataProcessamento(Util.parseSqlToBrDate(new java.util.Date()));
                    boleto.setDataVencimento(Util.parseSqlToBrDate(qry_parc.getDate("DT_VENCIMENTO")));
                    // tamanho do nosso número conforme o banco
                    int tamanho;
                    if (banco instanceof CaixaEconomicaNovo) {
                        tamanho = 15;
                    } else if (banco instanceof Hsbc) {
                        tamanho = 13;
                    } else if (banco instanceof BancoBrasil) {
                        tamanho = 10;
                    } else if (banco instanceof Bradesco) {
                        tamanho = 11;
                    } else {
                        tamanho = 7;
                    }
                    boleto.setNossoNumero(nosso_numero, tamanho);

                    boleto.setValorBoleto(qry_parc.getDouble("VL_PARCELA"));

                    // The bean is attached only after all its fields are filled, and the barcode
                    // is requested afterwards. It is then written in 44 columns, with '-', '/',
                    // '.' and apostrophes removed.
                    banco.setBoletoBean(boleto);
                    //Código de barras
                    l += Util.Texto.alinharEsquerda(Util.desmascarar("-/.'", banco.getCodigoBarras()), 44);
                    // With cbPIX ticked, each P record gains the movement's QR_CODE in 500
                    // columns, so record length depends on this option.
                    if(cbPIX.isSelected()) {
                        l += Util.Texto.alinharEsquerda(qry_parc.getString("qr_code"), 500);
                    }
                    // Ends the installment record.
                    l += "\n";                    

                }
                // Closes this property's installment query and connection before its block is
                // printed.
                qry_parc.close();
                c1.close();
                // Writes the property's whole block in one call.
                p.print(l);

            }
            // Closed here so the file is complete before the success message; the finally block
            // closes it again, which PrintWriter allows.
            p.close();
            Util.mensagemInformacao("Arquivo gerado com sucesso!");

        } catch (Exception ex) {
            // Any exception ends the run here, including the unsupported-bank one and SQL or
            // parsing failures, and is reported through Util.erro.
            Util.erro("Falha ao gerar o arquivo.", ex);

        } finally {
            // Closes the file, keeping the records printed before a failure or an early return.
            if (p != null) {
                p.close();
            }
            // c1 may already have been closed by the loop; c is the count, account and header
            // connection opened before the try.
            try {
                if (c1 != null) {
                    c1.close();
                }
                c.close();
            } catch (SQLException ex) {
            }
        }

    }

    /**
     * The OK button's handler comes here; a blank or whitespace-only path stops with an alert
     * before any query runs.
     */
    protected void eventoF6() {
        if (txtCaminho.getText().trim().length() == 0) {
            Util.mensagemAlerta("Favor, selecione o caminho para exportar o arquivo");
            return;
        } else {
            gerarArquivo();
        }
    }

    /**
     * Closes the dialog through the dispose override, which also closes transacao.
     */
    private void fechar() {
        dispose();
    }

    /**
     * F5, Fechar and the window's close button all end here, so the connection that filled the
     * bairro combo is closed with the dialog.
     */
    @Override
    public void dispose() {
        try {
            // Errors while closing are ignored so the window still goes away.
            transacao.close();
        } catch (SQLException ex) {
        }
        super.dispose();
    }

    /**
     * Returns the ID_ISENCAO of the IPTU_MOVIMENTO row with this id, or 0 when no row exists or
     * the query fails; the connection is closed in finally.
     */
    private int getIdIsencao(int id_movimento) {
        int saida = 0;
        String sql = " SELECT ID_ISENCAO FROM IPTU_MOVIMENTO WHERE id_movimento = " + id_movimento;
        java.sql.Connection c = acesso.novaTransacao();
        try {
            java.sql.ResultSet qry = c.createStatement().executeQuery(sql);
            if (qry.next()) {
                saida = qry.getInt(1);
            }
        } catch (Exception ex) {
        } finally {
            try {
                if (!c.isClosed()) {
                    c.close();
                }
            } catch (SQLException ex) {
                java.util.logging.Logger.getLogger(DlgGerarArquivoBoleto.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
            }

        }
        return saida;
    }

    /**
     * Builds a discount notice from the IPTU_ISENCAO row found through getIdIsencao; IPTU 50 and
     * TSU 0 give "GUIA COM DESCONTO DE 50% NO IPTU - E DE 0% NO TSU". It returns "" when no row
     * matches, when both rates are zero or when the query fails.
     */
    private String retornaDesconto(int id_movimento) {
        int id_isencao = 0;
        int desc_iptu = 0;
        int desc_tsu = 0;
        String sql = " SELECT ID_ISENCAO, DESCRICAO, IPTU, TSU FROM IPTU_ISENCAO WHERE ID_ISENCAO =" + getIdIsencao(id_movimento);
        java.sql.ResultSet rs = null;
        try {
            rs = acesso.novaTransacao().createStatement().executeQuery(sql);
            if (!rs.next()) {
                return "";
            }
            id_isencao = rs.getInt("ID_ISENCAO");
            desc_iptu = rs.getInt("IPTU");
            desc_tsu = rs.getInt("TSU");
            if (desc_iptu > 0 || desc_tsu > 0) {
                return "GUIA COM DESCONTO DE " + desc_iptu + "% NO IPTU - E DE " + desc_tsu + "% NO TSU";
            } else {
                return "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Builds 13 check boxes: position 0 is the single payment and positions 1–12 are installments
     * 1–12, each paired with a mapParcela entry under the same index. Single selection mode only
     * limits the highlighted row; the mouse and key handlers flip the boxes, so any number of them
     * can be ticked.
     */
    private void preencherParcelas() {
        int index = 0;
        this.vetorParcela = new Vector<JCheckBox>();

        JCheckBox cb;
        // The renderer paints each JCheckBox element itself, so the box's checked state is what
        // the user sees.
        lstParcela.setCellRenderer(new CheckBoxCellRenderer());

        // Clearing first keeps keys and list positions aligned if this runs again.
        mapParcela.clear();

        cb = new JCheckBox("PARCELA 1 ÚNICA");
        cb.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        mapParcela.put(index++, new Valor("1;PARCELA ÚNICA", "1"));
        vetorParcela.add(cb);
        for (int i = 1; i <= 12; i++) {
            cb = new JCheckBox("PARCELA " + i + "");
            cb.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
            vetorParcela.add(cb);
            mapParcela.put(index++, new Valor(i + ";PARCELA", i + ""));
        }
        lstParcela.setListData(vetorParcela);
        lstParcela.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * The chooser keeps its default files-only mode, so the user picks a file whose absolute path
     * becomes the export target; cancelling leaves txtCaminho unchanged.
     */
    private void selecionarDiretorio() {
        JFileChooser arquivo = new JFileChooser();

        if (arquivo.showOpenDialog(arquivo) == JFileChooser.APPROVE_OPTION) {
            this.txtCaminho.setText(arquivo.getSelectedFile().getAbsoluteFile().toString());
        }
    }

    /**
     * Returns the list element itself, recoloured and bordered according to whether its row is the
     * list's selected one.
     */
    class CheckBoxCellRenderer implements ListCellRenderer {

        /**
         * One-pixel empty border on every side, used for rows that are not selected.
         */
        Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            JCheckBox checkbox = (JCheckBox) value;
            checkbox.setBackground(isSelected ? list.getSelectionBackground()
                    : list.getBackground());
            checkbox.setForeground(isSelected ? list.getSelectionForeground()
                    : list.getForeground());
            checkbox.setEnabled(list.isEnabled());
            checkbox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
            checkbox.setFocusPainted(false);
            checkbox.setBorderPainted(true);
            // The selected row takes the look-and-feel's focus highlight border.
            checkbox.setBorder(isSelected ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);
            return checkbox;
        }
    }

    /**
     * Holder for one installment's owner, inscrição, number, value, due date and label, filled in
     * gerarArquivo.
     */
    public class Guia {

        private String inscricao = "";
        private String contribuinte = "";
        private double vl_parcela = 0;
        private int parcela;
        private java.util.Date dt_vencimento;
        private String descricao = "";

        public String getInscricao() {
            return inscricao;
        }

        public void setInscricao(String inscricao) {
            this.inscricao = inscricao;
        }

        public String getContribuinte() {
            return contribuinte;
        }

        public void setContribuinte(String contribuinte) {
            this.contribuinte = contribuinte;
        }

        public double getVl_parcela() {
            return vl_parcela;
        }

        public void setVl_parcela(double vl_parcela) {
            this.vl_parcela = vl_parcela;
        }

        public int getParcela() {
            return parcela;
        }

        public void setParcela(int parcela) {
            this.parcela = parcela;
        }

        public java.util.Date getDt_vencimento() {
            return dt_vencimento;
        }

        public void setDt_vencimento(java.util.Date dt_vencimento) {
            this.dt_vencimento = dt_vencimento;
        }

        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        labTitulo = new javax.swing.JLabel();
        labSubTitulo = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        jSeparator3 = new javax.swing.JSeparator();
        btnCancelar3 = new javax.swing.JButton();
        btnOk = new javax.swing.JButton();
        btnAjuda1 = new componente.EddyLinkLabel();
        pnlCorpo = new javax.swing.JPanel();
        jSeparator1 = new javax.swing.JSeparator();
        rdoInscricao = new javax.swing.JRadioButton();
        jSeparator2 = new javax.swing.JSeparator();
        pbProgresso = new javax.swing.JProgressBar();
        lblStatus = new javax.swing.JLabel();
        rdoProprietario = new javax.swing.JRadioButton();
        rdoEndImovel = new javax.swing.JRadioButton();
        rdoEndCobranca = new javax.swing.JRadioButton();
        labSubTitulo1 = new javax.swing.JLabel();
        cbVia = new javax.swing.JCheckBox();
        jSeparator5 = new javax.swing.JSeparator();
        lblAno = new javax.swing.JLabel();
        txtCaminho = new javax.swing.JTextField();
        btnProcurar = new javax.swing.JButton();
        txtBairroEntr = new javax.swing.JComboBox<>();
        cbBairro = new javax.swing.JCheckBox();
        cdCidadeOrigem = new javax.swing.JCheckBox();
        cdCidadeOrigem1 = new javax.swing.JCheckBox();
        jScrollPane2 = new javax.swing.JScrollPane();
        lstParcela = new javax.swing.JList<>();
        lblStatus1 = new javax.swing.JLabel();
        cbAbertas = new javax.swing.JCheckBox();
        cbPIX = new javax.swing.JCheckBox();

        // The window's close button therefore runs the dispose override, which closes transacao.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Gerar arquivo");

        jPanel1.setBackground(new java.awt.Color(255, 255, 255));
        jPanel1.setPreferredSize(new java.awt.Dimension(100, 65));

        labTitulo.setFont(new java.awt.Font("Dialog", 1, 14)); // NOI18N
        labTitulo.setText("GERAR ARQUIVO PARA EMISSÃO DE CARNÊ - BOLETO");

        labSubTitulo.setFont(new java.awt.Font("Dialog", 0, 12)); // NOI18N
        labSubTitulo.setText("Selecione as opções para gerar o arquivo");

        jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/atualizar2_48.png"))); // NOI18N

        jLabel7.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/atualizar2_48.png"))); // NOI18N

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(labTitulo)
                    .add(labSubTitulo))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 76, Short.MAX_VALUE)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jLabel6)
                    .add(jLabel7))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel7)
                    .add(jLabel6)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(labTitulo)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(labSubTitulo)))
                .addContainerGap())
        );

        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

        jPanel2.setPreferredSize(new java.awt.Dimension(100, 50));
        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel4.setBackground(new java.awt.Color(237, 237, 237));
        jPanel4.setOpaque(false);

        jSeparator3.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator3.setForeground(new java.awt.Color(183, 206, 228));
        jPanel4.add(jSeparator3);

        btnCancelar3.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        btnCancelar3.setMnemonic('C');
        btnCancelar3.setText("F5 - Fechar");
        btnCancelar3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelar3ActionPerformed(evt);
            }
        });
        jPanel4.add(btnCancelar3);

        btnOk.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        btnOk.setMnemonic('O');
        btnOk.setText("F6 - Gerar Arquivo");
        btnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });
        jPanel4.add(btnOk);

        btnAjuda1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/ajuda_17.png"))); // NOI18N
        btnAjuda1.setText("Ajuda");
        btnAjuda1.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        btnAjuda1.setName(""); // NOI18N
        btnAjuda1.setOpaque(false);
        btnAjuda1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                btnAjuda1MouseClicked(evt);
            }
        });
        jPanel4.add(btnAjuda1);

        jPanel2.add(jPanel4, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        pnlCorpo.setBackground(new java.awt.Color(250, 250, 250));

        jSeparator1.setBackground(new java.awt.Color(239, 243, 231));
        jSeparator1.setForeground(new java.awt.Color(183, 206, 228));

        rdoInscricao.setBackground(new java.awt.Color(250, 250, 250));
        buttonGroup1.add(rdoInscricao);
        rdoInscricao.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        // Inscription order is the default, so ordem is set even if the user never touches a radio
        // button.
        rdoInscricao.setSelected(true);
        rdoInscricao.setText("Inscrição");
        rdoInscricao.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdoInscricao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdoInscricaoActionPerformed(evt);
            }
        });

        lblStatus.setFont(new java.awt.Font("AlArabiya", 0, 11));
        lblStatus.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblStatus.setText("Parado");

        rdoProprietario.setBackground(new java.awt.Color(250, 250, 250));
        buttonGroup1.add(rdoProprietario);
        rdoProprietario.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        rdoProprietario.setText("Proprietário");
        rdoProprietario.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdoProprietario.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdoProprietarioActionPerformed(evt);
            }
        });

        rdoEndImovel.setBackground(new java.awt.Color(250, 250, 250));
        buttonGroup1.add(rdoEndImovel);
        rdoEndImovel.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        // Like the other order buttons, its state is read only when gerarArquivo builds ordem, so
        // no listener is needed.
        rdoEndImovel.setText("Endereço Imóvel");
        rdoEndImovel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        rdoEndCobranca.setBackground(new java.awt.Color(250, 250, 250));
        buttonGroup1.add(rdoEndCobranca);
        rdoEndCobranca.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        rdoEndCobranca.setText("Endereço Cobrança");
        rdoEndCobranca.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdoEndCobranca.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdoEndCobrancaActionPerformed(evt);
            }
        });

        labSubTitulo1.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        labSubTitulo1.setText("Ordem da Emissão:");

        cbVia.setBackground(new java.awt.Color(250, 250, 250));
        cbVia.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        // When ticked, the header's via field reads "2a VIA" instead of "1a VIA".
        cbVia.setText("2ª Via");
        cbVia.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        lblAno.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        lblAno.setText("Caminho a exportar:");

        txtCaminho.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N

        btnProcurar.setBackground(new java.awt.Color(204, 204, 204));
        btnProcurar.setFont(new java.awt.Font("AlArabiya", 0, 11));
        btnProcurar.setText("Navegar");
        btnProcurar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnProcurarActionPerformed(evt);
            }
        });

        txtBairroEntr.setFont(new java.awt.Font("Dialog", 1, 11)); // NOI18N
        txtBairroEntr.setForeground(new java.awt.Color(0, 0, 102));
        txtBairroEntr.setName(""); // NOI18N
        txtBairroEntr.setOpaque(false);
        // Choosing a bairro ticks cbBairro through txtBairroEntrActionPerformed.
        txtBairroEntr.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtBairroEntrActionPerformed(evt);
            }
        });

        cbBairro.setBackground(new java.awt.Color(250, 250, 250));
        cbBairro.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        cbBairro.setText("Bairro");
        cbBairro.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        cdCidadeOrigem.setBackground(new java.awt.Color(250, 250, 250));
        cdCidadeOrigem.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        // Not in a button group with cdCidadeOrigem1, so both can be ticked; gerarArquivo then
        // applies only the second.
        cdCidadeOrigem.setText("Somente contribuintes com endereço de cobrança fora da cidade de origem do imóvel");
        cdCidadeOrigem.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        cdCidadeOrigem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cdCidadeOrigemActionPerformed(evt);
            }
        });

        cdCidadeOrigem1.setBackground(new java.awt.Color(250, 250, 250));
        cdCidadeOrigem1.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        cdCidadeOrigem1.setText("Somente contribuintes com endereço de cobrança dentro da cidade de origem do imóvel");
        cdCidadeOrigem1.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        cdCidadeOrigem1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cdCidadeOrigem1ActionPerformed(evt);
            }
        });

        // Boxes flip on mousePressed; the mouseClicked handler is empty.
        lstParcela.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                lstParcelaMousePressed(evt);
            }
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lstParcelaMouseClicked(evt);
            }
        });
        // Space flips the box of the selected row.
        lstParcela.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                lstParcelaKeyPressed(evt);
            }
        });
        jScrollPane2.setViewportView(lstParcela);

        lblStatus1.setFont(new java.awt.Font("AlArabiya", 0, 11));
        lblStatus1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblStatus1.setText("Parcelas");

        cbAbertas.setBackground(new java.awt.Color(250, 250, 250));
        cbAbertas.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        // Adds the open-installment subquery to the main filter.
        cbAbertas.setText("Somente parcelas abertas");
        cbAbertas.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        cbPIX.setFont(new java.awt.Font("Dialog", 0, 11)); // NOI18N
        // Appends each movement's QR_CODE to its installment record.
        cbPIX.setText("Adicionar qr code pix");
        cbPIX.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        org.jdesktop.layout.GroupLayout pnlCorpoLayout = new org.jdesktop.layout.GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator1)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jScrollPane2)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(cbBairro)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtBairroEntr, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(jSeparator5)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(jSeparator2)
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(lblAno)
                                .add(8, 8, 8)
                                .add(txtCaminho)))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnProcurar))
                    .add(pbProgresso, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, cdCidadeOrigem1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(cbVia)
                            .add(cdCidadeOrigem)
                            .add(labSubTitulo1)
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(rdoInscricao)
                                .add(18, 18, 18)
                                .add(rdoProprietario)
                                .add(18, 18, 18)
                                .add(rdoEndImovel)
                                .add(18, 18, 18)
                                .add(rdoEndCobranca))
                            .add(lblStatus)
                            .add(lblStatus1)
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(cbAbertas)
                                .add(57, 57, 57)
                                .add(cbPIX)))
                        .add(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 11, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(labSubTitulo1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(rdoInscricao)
                    .add(rdoEndImovel)
                    .add(rdoProprietario)
                    .add(rdoEndCobranca))
                .add(18, 18, 18)
                .add(jSeparator5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(txtBairroEntr, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 22, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(cbBairro, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(cbVia, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(9, 9, 9)
                .add(cdCidadeOrigem, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(cdCidadeOrigem1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(jSeparator2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblAno)
                    .add(txtCaminho, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(btnProcurar))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(lblStatus1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 133, Short.MAX_VALUE)
                .add(18, 18, 18)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(cbAbertas, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(cbPIX))
                .add(10, 10, 10)
                .add(lblStatus)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pbProgresso, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnProcurarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnProcurarActionPerformed

        // Opens the file chooser and copies the chosen path into txtCaminho.
        selecionarDiretorio();
    }//GEN-LAST:event_btnProcurarActionPerformed

    /**
     * Empty: the order radios are read only when generating.
     */
    private void rdoEndCobrancaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rdoEndCobrancaActionPerformed
    }//GEN-LAST:event_rdoEndCobrancaActionPerformed

    private void rdoProprietarioActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rdoProprietarioActionPerformed
    }//GEN-LAST:event_rdoProprietarioActionPerformed

    private void rdoInscricaoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rdoInscricaoActionPerformed
    }//GEN-LAST:event_rdoInscricaoActionPerformed

    private void btnCancelar3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelar3ActionPerformed
        // Same path as the window's close button, ending in the dispose override.
        this.fechar();
    }//GEN-LAST:event_btnCancelar3ActionPerformed

    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
        // Runs the same check and generation as the F6 path.
        this.eventoF6();
    }//GEN-LAST:event_btnOkActionPerformed

    private void btnAjuda1MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_btnAjuda1MouseClicked
        // Opens the help page through Util.abrirURL.
        Util.abrirURL("http://ajuda.example/helpwiki/index.php/IPTU/Gerar Arquivo Boleto");
    }//GEN-LAST:event_btnAjuda1MouseClicked

    private void txtBairroEntrActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtBairroEntrActionPerformed
        // Keeps cbBairro in step with the combo: a chosen bairro ticks it and a cleared one
        // unticks it; the user may still untick it to drop the filter.
        if (txtBairroEntr.getSelectedIndex() != -1) {
            cbBairro.setSelected(true);
        } else {
            cbBairro.setSelected(false);
        }
    }//GEN-LAST:event_txtBairroEntrActionPerformed

    private void cdCidadeOrigemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cdCidadeOrigemActionPerformed
    }//GEN-LAST:event_cdCidadeOrigemActionPerformed

    private void cdCidadeOrigem1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cdCidadeOrigem1ActionPerformed
    }//GEN-LAST:event_cdCidadeOrigem1ActionPerformed

    private void lstParcelaMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lstParcelaMousePressed
        // locationToIndex maps the pointer to a row. A repaint is needed because changing a check
        // box held by the list does not notify the list.
        int index = lstParcela.locationToIndex(evt.getPoint());

        if (index != -1) {
            JCheckBox checkbox = (JCheckBox) lstParcela.getModel().getElementAt(index);
            checkbox.setSelected(!checkbox.isSelected());
            repaint();
        }
    }//GEN-LAST:event_lstParcelaMousePressed

    private void lstParcelaMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lstParcelaMouseClicked
    }//GEN-LAST:event_lstParcelaMouseClicked

    private void lstParcelaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_lstParcelaKeyPressed
        // Space flips the box of the selected row, mirroring the mouse toggle for keyboard use.
        if (evt.getKeyCode() == evt.VK_SPACE) {

            int index = lstParcela.getSelectedIndex();

            if (index != -1) {
                JCheckBox checkbox = (JCheckBox) lstParcela.getModel().getElementAt(index);
                checkbox.setSelected(!checkbox.isSelected());
                repaint();
            }
        }
    }//GEN-LAST:event_lstParcelaKeyPressed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    public componente.EddyLinkLabel btnAjuda1;
    private javax.swing.JButton btnCancelar3;
    private javax.swing.JButton btnOk;
    private javax.swing.JButton btnProcurar;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JCheckBox cbAbertas;
    private javax.swing.JCheckBox cbBairro;
    private javax.swing.JCheckBox cbPIX;
    private javax.swing.JCheckBox cbVia;
    private javax.swing.JCheckBox cdCidadeOrigem;
    private javax.swing.JCheckBox cdCidadeOrigem1;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JSeparator jSeparator5;
    private javax.swing.JLabel labSubTitulo;
    private javax.swing.JLabel labSubTitulo1;
    private javax.swing.JLabel labTitulo;
    private javax.swing.JLabel lblAno;
    /**
     * Shows "n/max" while generating; the explicit paint calls make it visible during the run.
     */
    private javax.swing.JLabel lblStatus;
    private javax.swing.JLabel lblStatus1;
    /**
     * Raw JList whose elements are the JCheckBox objects built in preencherParcelas.
     */
    private javax.swing.JList lstParcela;
    /**
     * Range set per run from the property count; its value is the number of properties written so
     * far.
     */
    private javax.swing.JProgressBar pbProgresso;
    private javax.swing.JPanel pnlCorpo;
    private javax.swing.JRadioButton rdoEndCobranca;
    private javax.swing.JRadioButton rdoEndImovel;
    private javax.swing.JRadioButton rdoInscricao;
    private javax.swing.JRadioButton rdoProprietario;
    /**
     * Its model is replaced in the constructor with the bairro model from ComboGlobal; items are
     * cast to Valor in gerarArquivo.
     */
    private javax.swing.JComboBox txtBairroEntr;
    /**
     * Export file path, prefilled from the configuration; eventoF6 refuses a blank value.
     */
    private javax.swing.JTextField txtCaminho;
    // End of variables declaration//GEN-END:variables
}
