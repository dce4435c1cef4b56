/*
 * Builds the water-billing cover report. It reads the issuing body's header data, turns each water
 * account in the list and its instalments into boleto beans grouped per account, and fills the
 * compiled boleto_capa template, which is then shown or printed. exbirRelatorio drives the run and
 * calls getRelatorio, which runs all per-account queries on the shared connection and updates the
 * progress dialog handed to the constructor. Each account yields one Tabela bean holding owner and
 * address fields plus a ready-made boleto sub-report (data source, parameters and template
 * stream). The dialog is made visible while boletos are assembled and is disposed once the report
 * has been filled.
 */
package agua.relatorios;

import agua.AguaParcelas;
import agua.Global;
import agua.Parcela;

import componente.Util;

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
import eddydata.boleto.Relatorio;
import eddydata.boleto.SantanderBanespa;
import eddydata.modelo.janela.DlgProgresso;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Holds the connection, account list and progress dialog for one report run; they are set only by
 * the constructor, so a second call reuses the same objects.
 */
public class RptBoletoCapa {

    /**
     * Every query in this class runs on this connection, and each statement is closed after its
     * rows are read; the connection itself is never closed here, so the caller keeps ownership.
     */
    private Connection c;
    /**
     * Each entry is one water account (getIdAgua) with its instalments (getParcelas); one Tabela
     * is built per entry, in list order, and one boleto per instalment.
     */
    private List<AguaParcelas> aguas;
    /**
     * Shown and switched to a determinate bar in getRelatorio, advanced once per instalment, and
     * disposed by exbirRelatorio after the report is filled.
     */
    private DlgProgresso dlg;
    private ImageIcon logotipo = new ImageIcon();

    /**
     * Only stores the arguments; no query runs until exbirRelatorio is called.
     */
    public RptBoletoCapa(Connection c, List<AguaParcelas> aguas, DlgProgresso dlg) {
        this.c = c;
        this.aguas = aguas;
        this.dlg = dlg;
    }

    /**
     * Loads the header data, builds the bean list through getRelatorio, fills boleto_capa.jasper,
     * then either opens a maximized viewer (visualizar true) or prints without a print dialog
     * (false). Any failure while loading the template, filling, viewing or printing is rethrown as
     * a RuntimeException wrapping the cause.
     */
    public void exbirRelatorio(boolean visualizar) throws SQLException, JRException {
        String cidade = null, endereco = null, orgao = null;

        // Global.Orgao.id is quoted into the SQL text by Util.quotarStr. The LEFT JOIN keeps the
        // row when IPTU_CONFIGURACAO has no entry for the body, while the INNER JOIN on CIDADE
        // drops it when the body has no matching city.
        String sql = "SELECT CO.NOME, CO.BRASAO, C.NOME AS CIDADE, CO.ENDERECO, CO.BAIRRO, IC.FEBRABAN "
                + "FROM CONTABIL_ORGAO CO "
                + "INNER JOIN CIDADE C ON C.ID_CIDADE = CO.ID_CIDADE "
                + " LEFT JOIN IPTU_CONFIGURACAO IC ON IC.ID_ORGAO = CO.ID_ORGAO "
                + "WHERE CO.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

        byte[] brasao_bytes = null, logotipo_bytes = null;
        // Only the first row is read; if there is none or any read fails, Util.erro reports it and
        // execution continues with the header values still null, so the report is filled with null
        // header parameters.
        try {
            ResultSet qry = c.createStatement().executeQuery(sql);
            qry.next();
            orgao = qry.getString(1);
            brasao_bytes = qry.getBytes(2);
            logotipo_bytes = qry.getBytes(2);
            cidade = qry.getString(3);
            // District is appended after " - ", e.g. "Rua A, 10" and "Centro" give "Rua A, 10 -
            // Centro"; a null column appears as the text null.
            endereco = qry.getString(4) + " - " + qry.getString(5);
            qry.getStatement().close();
        } catch (Exception e) {
            Util.erro("Falha ao obter órgão.", e);
        }
        // When the crest column is null the icon is left without an image, so the brasao parameter
        // passed below is null.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }
        if (logotipo_bytes != null) {
            logotipo.setImage(Toolkit.getDefaultToolkit().createImage(logotipo_bytes));
        }

        // Footer text: the user's name, " - ", then today's date formatted by
        // Util.parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome + " - ";
        usuario_data += Util.parseSqlToBrDate(new Date());

        // getRelatorio must run before the fill: it shows the progress dialog and builds every
        // Tabela bean, whose getters the bean data source reads by property name.
        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

        // These keys must match the parameter names declared in boleto_capa.jasper.
        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        parametros.put("brasao", brasao.getImage());
        parametros.put("cidade", cidade);
        parametros.put("usuario_data", usuario_data);
        parametros.put("endereco", endereco);
        JasperPrint impressao = null;
        try {
            // The compiled template is loaded from the classpath and its stream is handed straight
            // to fillReport.
            InputStream input = getClass().getResourceAsStream("/agua/rpt/boleto_capa.jasper");
            impressao = JasperFillManager.fillReport(input, parametros, ds);
            // The dialog is closed only after a successful fill; if fillReport throws, control
            // jumps to the catch and dispose is skipped.
            dlg.dispose();

            if (visualizar) {
                // The false argument means closing the viewer window does not exit the
                // application.
                JasperViewer jv = new JasperViewer(impressao, false);
                // The viewer opens maximized.
                jv.setExtendedState(Frame.MAXIMIZED_BOTH);
                jv.setVisible(true);
            } else {
                // The false argument suppresses the print dialog, so the job goes to the default
                // print service.
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the boleto bank settings once, loads the body's water message, picks the Banco
     * implementation from the bank number, then for each account runs the owner and address query
     * and builds one BoletoBean per instalment. Returns null after an alert when the configured
     * bank row is missing. SQL errors are rethrown as RuntimeException; an unsupported bank number
     * or an account without an owner row throws IllegalArgumentException, which reaches the caller
     * unchanged.
     */
    private List<Tabela> getRelatorio() {
        List lista = new ArrayList();
        try {
            // The bank id comes from Global.getIdBancoBoleto and is concatenated into the SQL
            // text; only the first matching row is used.
            String sql = "select NUMERO, AGENCIA, DV_AGENCIA, CONTA, DV_CONTA, CORPO_BOLETO,BOLETO_LOCAL_PAGTO_1, "
                    + "BOLETO_LOCAL_PAGTO_2, BOLETO_CARTEIRA, BOLETO_ESPECIE_DOCUMENTO, NUMERO_CONVENIO, QR_CODE "
                    + "from BANCO where ID_BANCO= " + Global.getIdBancoBoleto(c);

            ResultSet rs = c.createStatement().executeQuery(sql);

            // The statement is closed before returning so the alert path does not leave it open.
            if (!rs.next()) {
                Util.mensagemAlerta("Tributo sem boleto vinculado!");
                rs.getStatement().close();
                return null;
            }
            String agencia = rs.getString("AGENCIA");
            // An agency longer than four characters is trimmed, parsed as an integer and
            // reformatted with the pattern 0000; e.g. " 0123 " parses to 123 before formatting.
            // Agencies of four characters or fewer are used unchanged.
            if (agencia == null || agencia.length() > 4) {
                agencia = Util.formatarDecimal("0000", Integer.parseInt(rs.getString("AGENCIA").trim()));
            }
            String dvagencia = Util.extrairStr(rs.getString("DV_AGENCIA"));
            String contacorrente = rs.getString("CONTA");
            String dvcontacorrente = Util.extrairStr(rs.getString("DV_CONTA"));
            String numero = rs.getString("NUMERO");
            String local_pagto1 = rs.getString("BOLETO_LOCAL_PAGTO_1");
            String local_pagto2 = rs.getString("BOLETO_LOCAL_PAGTO_2");
            String carteira = rs.getString("BOLETO_CARTEIRA");
            String especie_documento = rs.getString("BOLETO_ESPECIE_DOCUMENTO");
            String numero_convenio = rs.getString("NUMERO_CONVENIO");
            rs.getStatement().close();

            // The message is fetched with a bound parameter and only its first row is read; its
            // lines become the boleto instructions below.
            sql = "select msg_agua from contabil_orgao where ID_ORGAO = ?";
            PreparedStatement ps = c.prepareStatement(sql);
            ps.setString(1, Global.Orgao.id);
            rs = ps.executeQuery();
            rs.next();
            String msg_agua = Util.extrairStr(rs.getString(1));
            rs.getStatement().close();

            Banco banco = null;
            // numero must parse as an integer, e.g. "001" parses to 1 and selects BancoBrasil. Any
            // other number leaves banco null and is rejected just below. A non-numeric value
            // throws NumberFormatException, which the SQLException catch does not handle.
            switch (Integer.parseInt(numero)) {
                case 1:
                    banco = new BancoBrasil();
                    break;
                case 33:
                    banco = new SantanderBanespa();
                    break;
                case 104:
                    banco = new CaixaEconomicaNovo();
                    break;
                case 151:
                    banco = new NossaCaixa();
                    // For this bank the account gets exactly one space after its first two
                    // characters: "1 234567" becomes "1234567", then "12 34567". The account needs
                    // at least two non-blank characters or substring throws.
                    contacorrente = contacorrente.replaceAll(" ", "");
                    contacorrente = contacorrente.substring(0, 2) + " " + contacorrente.substring(2);

                    break;
                case 237:
                    banco = new Bradesco();
                    break;
                case 341:
                    banco = new Itau();
                    break;
                case 356:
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
            if (banco == null) {
                throw new IllegalArgumentException("O banco " + numero + " não possui suporte a boletos.");
            }

            // The total number of instalments across all accounts sets the progress maximum; e.g.
            // three accounts with 12, 12 and 1 instalments give 25 steps, one per boleto built
            // below.
            int count = 0;
            for (AguaParcelas agua : aguas) {
                count += agua.getParcelas().size();
            }
            // The dialog is shown and made determinate before the first step is counted, so
            // progress starts from the value it already holds.
            dlg.setVisible(true);
            dlg.setIndeterminado(false);
            dlg.setMaxProgress(count);
            dlg.getLabel().setText("Montando boletos...");

            for (AguaParcelas agua : aguas) {
                // Joins the current-year property record to its water account, its open owner link
                // (TP_VINCULO = 2, no DT_BAIXA), the property address and a separate delivery
                // address, each street and district prefixed with its abbreviation when one
                // exists. The correlated subquery picks one open link of type 3 as compromissario.
                // The account id and exercise year are concatenated into the SQL text.
                sql = "SELECT DISTINCT P.CPF_CNPJ, P.NOME AS PROPRIETARIO, CASE WHEN ALEE.NOME IS NULL THEN LEE.NOME ELSE ALEE.NOME ||' '|| LEE.NOME END AS LOG_ENTREGA, "
                        + "CASE WHEN BEE.ID_ABREVIATURA IS NOT NULL THEN ABEE.NOME ||' '|| BEE.NOME ELSE BEE.NOME END AS BAIRRO_ENTREGA,"
                        + "EE.NR_IMOVEL AS NUMERO_ENTREGA, CEE.NOME AS CID_ENTREGA, CEE.UF AS ESTADO_ENTREGA, COALESCE(EE.CEP,'') AS CEP_ENTREGA, COALESCE(EE.COMPLEMENTO,'') AS COMPLEMENTO_ENTREGA, "
                        + "IMV.INSCRICAO, CASE WHEN ALEI.NOME IS NULL THEN LEI.NOME ELSE ALEI.NOME ||' '|| LEI.NOME END AS ENDERECO,"
                        + "CASE WHEN BEI.ID_ABREVIATURA IS NOT NULL THEN ABEI.NOME ||' '|| BEI.NOME ELSE BEI.NOME END AS BAIRRO,\n"
                        + "IM.NR_IMOVEL AS NUMERO, CEI.NOME AS CIDADE, CEI.UF AS ESTADO, COALESCE(IM.CEP,'') AS CEP, COALESCE(IM.COMPLEMENTO,'') AS COMPLEMENTO, "
                        + "IMV.INSCRICAO_CADASTRAL,\n"
                        + "(SELECT P3.NOME FROM PESSOA P3 INNER JOIN PESSOA_IMOVEL PI3 ON P3.ID_PESSOA=PI3.ID_PESSOA\n"
                        + "     WHERE PI3.ID_IMOVEL = IM.ID_IMOVEL AND PI3.ID_EXERCICIO = IMV.ID_EXERCICIO AND PI3.TP_VINCULO = 3 AND\n"
                        + "     (PI3.DT_BAIXA IS NULL or EXTRACT(YEAR FROM PI3.DT_BAIXA) = " + Global.id_exercicio + ") AND (PI3.DT_BAIXA IS NULL)\n"
                        + "     ORDER BY PI3.DT_BAIXA LIMIT 1) AS COMPROMISSARIO\n"
                        + "FROM IPTU_IMOVEL IMV\n"
                        + "INNER JOIN AGUA A ON A.ID_IPTU_IMOVEL = IMV.ID_IPTU_IMOVEL\n"
                        + "INNER JOIN PESSOA_IMOVEL PI ON PI.ID_IMOVEL = IMV.ID_IMOVEL AND PI.ID_EXERCICIO = IMV.ID_EXERCICIO AND PI.TP_VINCULO = 2 AND PI.DT_BAIXA IS NULL\n"
                        + "INNER JOIN PESSOA P ON P.ID_PESSOA = PI.ID_PESSOA\n"
                        + "INNER JOIN IMOVEL IM ON IM.ID_IMOVEL = IMV.ID_IMOVEL\n"
                        + "INNER JOIN IMOVEL EE ON EE.ID_IMOVEL = IMV.ID_IMOVEL_ENTREGA\n"
                        + "INNER JOIN BAIRRO_LOGRADOURO BL ON BL.ID_BAIRROLOGRADOURO = IM.ID_BAIRROLOGRADOURO\n"
                        + "INNER JOIN BAIRRO BEI ON BEI.ID_BAIRRO = BL.ID_BAIRRO AND BEI.ID_CIDADE = BL.ID_CIDADE\n"
                        + "INNER JOIN CIDADE CEI ON CEI.ID_CIDADE = BEI.ID_CIDADE\n"
                        + "INNER JOIN LOGRADOURO LEI ON LEI.ID_LOGRADOURO = BL.ID_LOGRADOURO AND LEI.ID_CIDADE = BL.ID_CIDADE\n"
                        + "LEFT JOIN ABREVIATURA ALEI ON ALEI.ID_ABREVIATURA = LEI.ID_ABREVIATURA\n"
                        + "LEFT JOIN ABREVIATURA ABEI ON ABEI.ID_ABREVIATURA = BEI.ID_ABREVIATURA\n"
                        + "INNER JOIN BAIRRO_LOGRADOURO BLE ON BLE.ID_BAIRROLOGRADOURO = EE.ID_BAIRROLOGRADOURO\n"
                        + "INNER JOIN BAIRRO BEE ON BEE.ID_BAIRRO = BLE.ID_BAIRRO AND BEE.ID_CIDADE = BLE.ID_CIDADE\n"
                        + "INNER JOIN CIDADE CEE ON CEE.ID_CIDADE = BEE.ID_CIDADE\n"
                        + "INNER JOIN LOGRADOURO LEE ON LEE.ID_LOGRADOURO = BLE.ID_LOGRADOURO AND LEE.ID_CIDADE = BLE.ID_CIDADE\n"
                        + "LEFT JOIN ABREVIATURA ALEE ON ALEE.ID_ABREVIATURA = LEE.ID_ABREVIATURA\n"
                        + "LEFT JOIN ABREVIATURA ABEE ON ABEE.ID_ABREVIATURA = BEE.ID_ABREVIATURA\n"
                        + "where A.ID_AGUA = " + agua.getIdAgua() + " AND IMV.ID_EXERCICIO = " + Global.id_exercicio;

                rs = c.createStatement().executeQuery(sql);
                // Only the first row is used, so extra owner rows are ignored; an account with no
                // row stops the whole report with IllegalArgumentException.
                if (!rs.next()) {
                    throw new IllegalArgumentException("Pessoa não encontrada.");
                }

                Tabela tab = new Tabela();

                String cliente_nome = rs.getString("PROPRIETARIO");
                tab.setProprietario(cliente_nome);
                // Falls back to the owner's name when there is no compromissario or it is an empty
                // string.
                tab.setCompromissario((rs.getString("COMPROMISSARIO") != null && !rs.getString("COMPROMISSARIO").equals("")) ? rs.getString("COMPROMISSARIO") : cliente_nome);
                // The registro shown on the cover is the water account id itself.
                tab.setRegistro(String.valueOf(agua.getIdAgua()));
                String endereco = rs.getString("ENDERECO");
                String cep = rs.getString("CEP");
                String bairro = rs.getString("BAIRRO");
                String cidade = rs.getString("CIDADE");
                String estado = rs.getString("ESTADO");
                String complemento = rs.getString("COMPLEMENTO");
                String numeroI = rs.getString("NUMERO");
                String cpf_cnpj = rs.getString("CPF_CNPJ");
                tab.setEndereco_entrega(rs.getString("LOG_ENTREGA"));
                tab.setBairro_entrega(rs.getString("BAIRRO_ENTREGA"));
                tab.setNumero_entrega(rs.getString("NUMERO_ENTREGA"));
                tab.setCidade_entrega(rs.getString("CID_ENTREGA"));
                tab.setUf_entrega(rs.getString("ESTADO_ENTREGA"));
                String cep_entrega = rs.getString("CEP_ENTREGA");
                // CEP_ENTREGA is coalesced to '' in the SQL. A value of exactly eight characters
                // is masked, e.g. "12345678" becomes "12345-678"; any other length, including
                // empty, is kept as is.
                if (cep_entrega.length() == 8) {
                    cep_entrega = Util.mascarar("#####-###", cep_entrega);
                }
                tab.setCep_entrega(cep_entrega);
                tab.setComplemento_entrega(rs.getString("COMPLEMENTO_ENTREGA"));
                // When a mask is configured, each A in it becomes the placeholder #, e.g. "AA.AAA"
                // becomes "##.###", before Util.mascarar formats the raw inscription; a null or
                // empty mask keeps the raw value.
                tab.setInscricao(Global.mascaraInscricao == null || Global.mascaraInscricao.equals("")
                        ? rs.getString("INSCRICAO") : Util.mascarar(Global.mascaraInscricao.replaceAll("A", "#"), rs.getString("INSCRICAO")));
                // A null cadastral inscription is stored as an empty string.
                tab.setInscricao_cadastral(rs.getString("INSCRICAO_CADASTRAL") == null ? "" : rs.getString("INSCRICAO_CADASTRAL"));
                tab.setEndereco_imovel(endereco);
                tab.setBairro_imovel(bairro);
                tab.setNumero_imovel(numeroI);
                tab.setCidade_imovel(cidade);
                tab.setUf_imovel(estado);
                // Same eight-character rule as the delivery CEP; the masked value is also reused
                // as the sacado CEP on every boleto of this account.
                if (cep.length() == 8) {
                    cep = Util.mascarar("#####-###", cep);
                }
                tab.setCep_imovel(cep);
                tab.setComplemento_imovel(complemento);
                tab.setExercicio(String.valueOf(Global.id_exercicio));
                // Closed only after every column has been read, since the result set is unusable
                // once its statement closes.
                rs.getStatement().close();

                Relatorio relatorio = null;
                // One Relatorio per account collects that account's boletos for the bank chosen
                // above.
                relatorio = new Relatorio(banco, 1);

                for (Parcela p : agua.getParcelas()) {
                    // One progress step per instalment, matching the total computed before the
                    // loop.
                    dlg.setProgress(dlg.getProgress() + 1);

                    // The body's address with its city, and its CNPJ, are queried again for every
                    // instalment; when no row is found both stay empty strings.
                    String sql1 = "SELECT co.endereco || ' - ' || c.nome, co.CNPJ FROM CONTABIL_ORGAO co\n"
                            + "inner join cidade c on c.id_cidade = co.id_cidade\n"
                            + "WHERE co.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
                    String endereco_o = "", cnpj_o = "";
                    ResultSet rs1 = c.createStatement().executeQuery(sql1);
                    if (rs1.next()) {
                        endereco_o = rs1.getString(1);
                        cnpj_o = rs1.getString(2);
                    }
                    rs1.getStatement().close();

                    p.getMensagem();

                    BoletoBean boleto = new BoletoBean();
                    boleto.setAgencia(agencia);
                    boleto.setDvAgencia(dvagencia.trim());
                    boleto.setContaCorrente(contacorrente);
                    boleto.setDvContaCorrente(dvcontacorrente);
                    boleto.setMoeda("9");

                    // The cedente is the entity name, a space, then the CNPJ from the query above.
                    boleto.setCedente(Global.entidade + " " + cnpj_o);
                    boleto.setNumConvenio(numero_convenio);
                    boleto.setEndereco(endereco_o);
                    boleto.setCarteira(carteira);
                    boleto.setAcrescimo(0d);
                    boleto.setLocalPagamento(local_pagto1);
                    boleto.setLocalPagamento2(local_pagto2);
                    // Each line of msg_agua fills one instruction slot in order: up to five lines
                    // are used and any further lines are dropped. An empty message splits into one
                    // empty string, so only Instrucao1 is set, to empty.
                    String[] instrucoes = msg_agua.split("\n");
                    if (instrucoes.length >= 1) {
                        boleto.setInstrucao1(instrucoes[0]);
                    }
                    if (instrucoes.length >= 2) {
                        boleto.setInstrucao2(instrucoes[1]);
                    }
                    if (instrucoes.length >= 3) {
                        boleto.setInstrucao3(instrucoes[2]);
                    }
                    if (instrucoes.length >= 4) {
                        boleto.setInstrucao4(instrucoes[3]);
                    }
                    if (instrucoes.length >= 5) {
                        boleto.setInstrucao5(instrucoes[4]);
                    }

                    boleto.setEspecieDocumento(especie_documento);
                    boleto.setDataDocumento(Util.parseSqlToBrDate(new Date()));  // data atual
                    boleto.setDataProcessamento(Util.parseSqlToBrDate(new Date()));// data atual
                    // The due date comes from the instalment and is formatted the same way as
                    // today's date.
                    boleto.setDataVencimento(Util.parseSqlToBrDate(p.getVencimento()));
                    // The nosso número length depends on the bank: 15 for CaixaEconomicaNovo, 13
                    // for Hsbc, 10 for BancoBrasil, 11 for Bradesco and 7 for the rest. The number
                    // goes to setNossoNumero as decimal text together with that length.
                    int tamanho = 7;
                    Long nossonumero = p.getNosso_numero();
                    if (banco instanceof CaixaEconomicaNovo) {
                        tamanho = 15;
                    } else if (banco instanceof Hsbc) {
                        tamanho = 13;
                    } else if (banco instanceof BancoBrasil) {
                        tamanho = 10;
                    } else if (banco instanceof Bradesco) {
                        tamanho = 11;
                    }
                    boleto.setNossoNumero(nossonumero + "", tamanho);
                    boleto.setNomeSacado(cliente_nome);
                    boleto.setEnderecoSacado(endereco);
                    boleto.setBairroSacado(bairro);
                    boleto.setCidadeSacado(cidade);
                    boleto.setUfSacado(estado);
                    boleto.setCepSacado(cep);
                    boleto.setCpfSacado(cpf_cnpj);
                    // The instalment's nosso número also serves as the document number.
                    boleto.setDocumento(p.getNosso_numero().toString());

                    // When getNumero_parcela is 1 the text is "ÚNICA"; otherwise it is getParcela,
                    // a slash, then getNumero_parcela, e.g. 3 and 12 give "3/12".
                    boleto.setParcela((p.getNumero_parcela() == 1 ? "ÚNICA" : p.getParcela() + "/" + p.getNumero_parcela()));
                    boleto.setValorBoleto(p.getVl_parcela());

                    relatorio.addBoleto(boleto);

                }

                // Integer.parseInt drops leading zeros from the bank number, so "033" resolves to
                // 33.gif; the image must exist under that resource folder.
                String brasao = "/eddydata/boleto/resource/" + Integer.parseInt(banco.getNumero()) + ".gif";
                Image logotipo_banco = new ImageIcon(getClass().getResource(brasao)).getImage();
                Image fundo = new ImageIcon(getClass().getResource("/eddydata/boleto/resource/fundo2.gif")).getImage();
                // The sub-report pieces are stored on the Tabela: the account's boletos as a bean
                // data source, the compiled boleto2 template as a stream, and the bank logo and
                // background as its parameters.
                tab.setDsCarne(new JRBeanCollectionDataSource(relatorio.getBoletos()));
                InputStream is = getClass().getResourceAsStream("/eddydata/boleto/resource/boleto2.jasper");

                // The stream is stored unread, and reading it consumes it, so each Tabela needs
                // its own; the loop opens a new one per account.
                tab.setJasperCarne(is);
                HashMap params = new HashMap();
                params.put("logotipo_banco", logotipo_banco);
                params.put("fundo", fundo);
                tab.setParamCarne(params);
                // Beans are appended in the same order as aguas.
                lista.add(tab);
            }
            return lista;
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Row bean for boleto_capa, one per water account, holding owner and compromissario names,
     * inscriptions, delivery and property addresses, and the sub-report data. The bean data source
     * reads it through its getters, so property names must match the template's field names.
     */
    public static class Tabela implements Cloneable {

        /**
         * Holds the inscription already masked with Global.mascaraInscricao when a mask is
         * configured.
         */
        private String inscricao;
        private String inscricao_cadastral;
        private String exercicio;
        private String proprietario;
        /**
         * Holds the type-3 link's name, or the owner's name when that is null or empty.
         */
        private String compromissario;
        /**
         * Holds the water account id as text.
         */
        private String registro;

        private String endereco_entrega;
        private String numero_entrega;
        private String complemento_entrega;
        private String uf_entrega;
        /**
         * Delivery CEP, shown as #####-### when it arrived with exactly eight characters.
         */
        private String cep_entrega;
        private String bairro_entrega;
        private String cidade_entrega;

        private String endereco_imovel;
        private String numero_imovel;
        private String bairro_imovel;
        private String complemento_imovel;
        private String cidade_imovel;
        private String uf_imovel;
        /**
         * Property CEP, masked with the same eight-character rule as the delivery CEP.
         */
        private String cep_imovel;
        /**
         * Holds the JRBeanCollectionDataSource over this account's BoletoBean list; it is typed as
         * Object.
         */
        private Object dsCarne;
        /**
         * Holds the HashMap carrying the logotipo_banco and fundo images for the boleto
         * sub-report.
         */
        private Object paramCarne;
        /**
         * Open stream of the compiled boleto2 template; it is consumed by whatever fills the
         * sub-report.
         */
        private InputStream jasperCarne;

        public Tabela() {
        }

        /**
         * @return the inscricao_cadastral
         */
        public String getInscricao_cadastral() {
            return inscricao_cadastral;
        }

        /**
         * @param inscricao_cadastral the inscricao_cadastral to set
         */
        public void setInscricao_cadastral(String inscricao_cadastral) {
            this.inscricao_cadastral = inscricao_cadastral;
        }

        /**
         * @return the inscricao
         */
        public String getInscricao() {
            return inscricao;
        }

        /**
         * Returns a shallow copy made by Object.clone: the copy shares the original's strings,
         * data source, parameter map and template stream. Because the class implements Cloneable,
         * clone does not throw, and the catch only satisfies the checked exception.
         */
        public Tabela clonar() {
            try {
                return (Tabela) this.clone();
            } catch (CloneNotSupportedException ex) {
                throw new RuntimeException(ex);
            }
        }

        /**
         * @param inscricao the inscricao to set
         */
        public void setInscricao(String inscricao) {
            this.inscricao = inscricao;
        }

        /**
         * @return the exercicio
         */
        public String getExercicio() {
            return exercicio;
        }

        /**
         * @param exercicio the exercicio to set
         */
        public void setExercicio(String exercicio) {
            this.exercicio = exercicio;
        }

        /**
         * @return the proprietario
         */
        public String getProprietario() {
            return proprietario;
        }

        /**
         * @param proprietario the proprietario to set
         */
        public void setProprietario(String proprietario) {
            this.proprietario = proprietario;
        }

        /**
         * @return the compromissario
         */
        public String getCompromissario() {
            return compromissario;
        }

        /**
         * @return the registro
         */
        public String getRegistro() {
            return registro;
        }

        /**
         * @param registro the registro to set
         */
        public void setRegistro(String registro) {
            this.registro = registro;
        }

        /**
         * @param compromissario the compromissario to set
         */
        public void setCompromissario(String compromissario) {
            this.compromissario = compromissario;
        }

        /**
         * @return the endereco_entrega
         */
        public String getEndereco_entrega() {
            return endereco_entrega;
        }

        /**
         * @param endereco_entrega the endereco_entrega to set
         */
        public void setEndereco_entrega(String endereco_entrega) {
            this.endereco_entrega = endereco_entrega;
        }

        /**
         * @return the numero_entrega
         */
        public String getNumero_entrega() {
            return numero_entrega;
        }

        /**
         * @param numero_entrega the numero_entrega to set
         */
        public void setNumero_entrega(String numero_entrega) {
            this.numero_entrega = numero_entrega;
        }

        /**
         * @return the complemento_entrega
         */
        public String getComplemento_entrega() {
            return complemento_entrega;
        }

        /**
         * @param complemento_entrega the complemento_entrega to set
         */
        public void setComplemento_entrega(String complemento_entrega) {
            this.complemento_entrega = complemento_entrega;
        }

        /**
         * @return the uf_entrega
         */
        public String getUf_entrega() {
            return uf_entrega;
        }

        /**
         * @param uf_entrega the uf_entrega to set
         */
        public void setUf_entrega(String uf_entrega) {
            this.uf_entrega = uf_entrega;
        }

        /**
         * @return the cep_entrega
         */
        public String getCep_entrega() {
            return cep_entrega;
        }

        /**
         * @param cep_entrega the cep_entrega to set
         */
        public void setCep_entrega(String cep_entrega) {
            this.cep_entrega = cep_entrega;
        }

        /**
         * @return the bairro_entrega
         */
        public String getBairro_entrega() {
            return bairro_entrega;
        }

        /**
         * @param bairro_entrega the bairro_entrega to set
         */
        public void setBairro_entrega(String bairro_entrega) {
            this.bairro_entrega = bairro_entrega;
        }

        /**
         * @return the cidade_entrega
         */
        public String getCidade_entrega() {
            return cidade_entrega;
        }

        /**
         * @param cidade_entrega the cidade_entrega to set
         */
        public void setCidade_entrega(String cidade_entrega) {
            this.cidade_entrega = cidade_entrega;
        }

        /**
         * @return the endereco_imovel
         */
        public String getEndereco_imovel() {
            return endereco_imovel;
        }

        /**
         * @param endereco_imovel the endereco_imovel to set
         */
        public void setEndereco_imovel(String endereco_imovel) {
            this.endereco_imovel = endereco_imovel;
        }

        /**
         * @return the numero_imovel
         */
        public String getNumero_imovel() {
            return numero_imovel;
        }

        /**
         * @param numero_imovel the numero_imovel to set
         */
        public void setNumero_imovel(String numero_imovel) {
            this.numero_imovel = numero_imovel;
        }

        /**
         * @return the bairro_imovel
         */
        public String getBairro_imovel() {
            return bairro_imovel;
        }

        /**
         * @param bairro_imovel the bairro_imovel to set
         */
        public void setBairro_imovel(String bairro_imovel) {
            this.bairro_imovel = bairro_imovel;
        }

        /**
         * @return the complemento_imovel
         */
        public String getComplemento_imovel() {
            return complemento_imovel;
        }

        /**
         * @param complemento_imovel the complemento_imovel to set
         */
        public void setComplemento_imovel(String complemento_imovel) {
            this.complemento_imovel = complemento_imovel;
        }

        /**
         * @return the cidade_imovel
         */
        public String getCidade_imovel() {
            return cidade_imovel;
        }

        /**
         * @param cidade_imovel the cidade_imovel to set
         */
        public void setCidade_imovel(String cidade_imovel) {
            this.cidade_imovel = cidade_imovel;
        }

        /**
         * @return the uf_imovel
         */
        public String getUf_imovel() {
            return uf_imovel;
        }

        /**
         * @param uf_imovel the uf_imovel to set
         */
        public void setUf_imovel(String uf_imovel) {
            this.uf_imovel = uf_imovel;
        }

        /**
         * @return the cep_imovel
         */
        public String getCep_imovel() {
            return cep_imovel;
        }

        /**
         * @param cep_imovel the cep_imovel to set
         */
        public void setCep_imovel(String cep_imovel) {
            this.cep_imovel = cep_imovel;
        }

        public Object getDsCarne() {
            return dsCarne;
        }

        public void setDsCarne(Object dsCarne) {
            this.dsCarne = dsCarne;
        }

        public Object getParamCarne() {
            return paramCarne;
        }

        public void setParamCarne(Object paramCarne) {
            this.paramCarne = paramCarne;
        }

        public InputStream getJasperCarne() {
            return jasperCarne;
        }

        public void setJasperCarne(InputStream jasperCarne) {
            this.jasperCarne = jasperCarne;
        }

    }
}
