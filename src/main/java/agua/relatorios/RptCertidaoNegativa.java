/*
 * Builds a water-tax certificate for one property registration and either shows it in a viewer or
 * sends it straight to the printer. The constructor opens a progress dialog. exibirRelatorio reads
 * the issuing body's header data and calls getRelatorio for the property rows. It then runs
 * verificaPagtoParcParcelas, verificaDividaAgua and verificaDividaAguaParc in that order to pick
 * the certificate title and message. Finally it fills a Jasper template and closes the dialog.
 * verificaDividaAgua sets the shared parcelado flag, and exibirRelatorio reads that flag right
 * after the call, so the order of those checks matters.
 */
package agua.relatorios;

import agua.Global;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptCertidaoNegativa {

    private Acesso acesso;
    private Boolean ver_tela = true;//true = visualização em tela; false = impressão direta.
    private DlgProgresso progress;
    private String inscricao;
    private int ok = 0;
    public String mensagem = "";
    int id_iptu = 0;
    /**
     * Taken from the configured counter or from the number the user typed, depending on
     * Global.usa_num_cert_geral; it is set in exibirRelatorio before the report parameters are
     * built.
     */
    private String num_certidao;
    /**
     * Set to true only by verificaDividaAgua, when instalment debts exist and no open debt was
     * seen first; nothing in this class resets it to false.
     */
    private boolean parcelado = false;
    private String nome_contribuinte;
    /**
     * Used as the certificate number only when Global.usa_num_cert_geral is false.
     */
    private String num_certidao_digitado;

    /**
     * The progress dialog is shown and painted at once, before any query runs, and is disposed
     * only inside exibirRelatorio. Callers are therefore expected to call exibirRelatorio after
     * constructing the object.
     */
    public RptCertidaoNegativa(Dialog pai, Acesso a, String inscricao, String nome_contribuinte, String num_certidao_digitado) {
        this.acesso = a;

        progress = new DlgProgresso(pai, 0, 0);
        progress.getLabel().setText("Preparando relatorio ...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());

        this.inscricao = inscricao;
        this.nome_contribuinte = nome_contribuinte;
        this.num_certidao_digitado = num_certidao_digitado;
    }

    /**
     * Assembles header text, property rows and the certificate verdict into report parameters,
     * then fills certidao_negativa.jasper and either displays or prints it according to ver_tela.
     */
    public void exibirRelatorio() {
        String orgao = "";
        String chefe = "";
        String titulo_chefe = "";
        String cidade = "";
        String setor = "";
        String linha1 = "";
        String linha2 = "";
        String linha3 = "";
        String linha4 = "";

        // Only the first row is read, so a single configuration row per body is expected. Both
        // CO.NOME and C.NOME appear twice under similar labels, which is why the code mixes
        // positional access (1, 5, 11) with label access.
        String sql = " SELECT CO.NOME, CO.LOGOTIPO, IC.CHEFE, IC.TITULO_CHEFE, C.NOME AS CIDADE, IC.SETOR, IC.NUMERO_CERTIDAO ,CO.NUMERO_CERTIDAO, "
                + " CO.ENDERECO, CO.BAIRRO, C.NOME, CO.CEP, CO.CNPJ, CO.TELEFONE, C.UF "
                + " FROM CONTABIL_ORGAO CO "
                + " INNER JOIN IPTU_CONFIGURACAO IC ON IC.ID_ORGAO = CO.ID_ORGAO "
                + " INNER JOIN CIDADE C ON C.ID_CIDADE = CO.ID_CIDADE ";


        byte[] logotipo_bytes = null;
        try {
            // If there is no row or a column fails, the exception is reported through Util.erro
            // and the header fields keep whatever values were assigned before the failure,
            // starting from "".
            ResultSet qry = acesso.novaTransacao().createStatement().executeQuery(sql);
            qry.next();
            orgao = qry.getString(1);
            logotipo_bytes = qry.getBytes(2);
            chefe = qry.getString(3);
            titulo_chefe = qry.getString(4);
            cidade = qry.getString(5);
            setor = qry.getString(6);
            linha1 = qry.getString("ENDERECO");
            linha2 = qry.getString("BAIRRO");
            // A null CEP, CNPJ or telephone yields an empty piece of text instead of being passed
            // to Util.mascarar.
            linha3 = qry.getString(11) + " - " + qry.getString("UF") + " - CEP " + (qry.getObject("CEP") == null ? "" : Util.mascarar("#####-###", qry.getString("CEP")));
            linha4 = "CNPJ: " + (qry.getObject("CNPJ") == null ? "" : Util.mascarar("##-###-###/####-##", qry.getString("CNPJ"))) + " TELEFONE " + (qry.getObject("TELEFONE") == null ? "" : Util.mascarar("(##) ####-####", qry.getString("TELEFONE")));
            if (Global.usa_num_cert_geral == true) {
                // Column 8 is CO.NUMERO_CERTIDAO, the body's counter. Per JDBC, getInt returns 0
                // for SQL NULL, so a missing counter prints as "0".
                num_certidao = Integer.toString(qry.getInt(8));
            } else {
                num_certidao = num_certidao_digitado;
            }
            // Closes the connection opened by novaTransacao, since the statement and result set
            // were created on it directly.
            qry.getStatement().getConnection().close();
        } catch (Exception e) {
            Util.erro("Falha ao obter órgão.", e);
        }

        // With no logo bytes the icon keeps no image, so the "brasao" parameter receives null.
        javax.swing.ImageIcon logotipo = new javax.swing.ImageIcon();
        if (logotipo_bytes != null) {
            logotipo.setImage(Toolkit.getDefaultToolkit().createImage(logotipo_bytes));
        }

        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);

        Date data = new Date();
        String date = null;
        // Formats as day, month name in the default locale, and year, joined by literal " de ".
        // The result is upper-cased when stored in the "data" parameter.
        SimpleDateFormat f = new SimpleDateFormat("dd' de 'MMMMM' de 'yyyy");
        try {
            date = f.format(data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String tipo = "";
        String titulo = "";
        // A count above zero of overdue unpaid water charges returns false and goes straight to
        // CERTIDÃO POSITIVA. Otherwise the property starts as negative and is then checked against
        // outstanding water debt by contributor name.
        if (verificaPagtoParcParcelas(inscricao + "", Util.hoje())) {
            tipo = "NÃO";
            titulo = "CERTIDÃO NEGATIVA";
            // verificaDividaAgua must run before the parcelado test below, because it is the call
            // that sets that flag.
            if (verificaDividaAgua(nome_contribuinte)) {
                tipo = "SIM";
                titulo = "CERTIDÃO POSITIVA";
            } else if (parcelado == true) {
                if (verificaDividaAguaParc(nome_contribuinte, Util.hoje())) {
                    tipo = "SIM PARCELADO";
                    titulo = "CERTIDÃO POSITIVA";
                } else {
                    tipo = "NÃO PARCELADO";
                    titulo = "CERTIDÃO NEGATIVA COM EFEITO POSITIVO";
                }
            }
        } else {
            tipo = "SIM";
            titulo = "CERTIDÃO POSITIVA";
        }

        // Each of the four tipo values set above maps to one message. The strings must match
        // exactly, including accents, or mensagem stays as it was.
        if (tipo.equals("NÃO")) {
            mensagem = "CERTIFICO OUTROSSIM QUE O MESMO NÃO CONSTA DÉBITO ATÉ A PRESENTE DATA SOBRE O TRIBUTO ÁGUA, "
                    + "RESSALVO, PORÉM, O DIREITO DE A FAZENDA MUNICIPAL COBRAR A DIVIDA QUE POR VENTURA SEJA VERIFICADA POSTERIORMENTE.";
        } else if (tipo.equals("SIM")) {
            mensagem = "CERTIFICO OUTROSSIM QUE O MESMO CONSTA DÉBITO ATÉ A PRESENTE DATA SOBRE O TRIBUTO ÁGUA, "
                    + "RESSALVO, PORÉM, O DIREITO DE A FAZENDA MUNICIPAL COBRAR A DIVIDA QUE POR VENTURA SEJA VERIFICADA POSTERIORMENTE.";
        } else if (tipo.equals("SIM PARCELADO")) {
            mensagem = "CONSTA DÉBITO EM DÍVIDA ATIVA, PARCELAS EM ATRASO";
        } else if (tipo.equals("NÃO PARCELADO")) {
            mensagem = "CONSTA DÉBITO EM DÍVIDA ATIVA, PARCELAS EM DIA";
        }

        Map parametros = new HashMap();
        // Template model "0" prints the body's name and logo in the header; any other model passes
        // null for both. The name is still available as "orgao1" in every case.
        if (Global.modelo_certidao.equals("0")) {
            parametros.put("orgao", orgao);
            parametros.put("brasao", logotipo.getImage());
        } else {
            parametros.put("orgao", null);
            parametros.put("brasao", null);
        }
        parametros.put("orgao1", orgao);
        parametros.put("usuario", (Global.Usuario.nome));
        parametros.put("chefe", chefe);
        parametros.put("titulo_chefe", titulo_chefe);
        parametros.put("cidade", cidade);
        parametros.put("data", date.toUpperCase());
        parametros.put("setor", setor);
        parametros.put("mensagem", mensagem);
        parametros.put("num_certidao", num_certidao);
        parametros.put("titulo", titulo);

        parametros.put("linha1", linha1);
        parametros.put("linha2", linha2);
        parametros.put("linha3", linha3);
        parametros.put("linha4", linha4);

        JasperPrint impressao = null;
        try {
            // The compiled template is loaded from the classpath, so the .jasper file must be
            // packaged under /agua/rpt.
            InputStream input = getClass().getResourceAsStream("/agua/rpt/certidao_negativa.jasper");
            impressao = JasperFillManager.fillReport(input, parametros, ds);
            // Disposes the progress dialog before the viewer opens or printing starts.
            progress.dispose();
            if (ver_tela) {
                // The false argument keeps the application running when the viewer window is
                // closed.
                JasperViewer viewer = new JasperViewer(impressao, false);
                // Lets the viewer receive input even while a modal dialog, such as the calling
                // one, is open.
                viewer.setModalExclusionType(java.awt.Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
                viewer.setVisible(true);
            } else {
                progress.setVisible(false);
                // The false argument prints on the default printer without showing a print dialog.
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            Util.erro("Falha ao gerar relatório.", e);
        }
    }

    /**
     * Collects one bean per result row for the given inscrição in the current exercício. Only the
     * active owner link (TP_VINCULO = 2, no DT_BAIXA) and status 0 records are included. DISTINCT
     * collapses the repetition caused by joining every AGUA_MOVIMENTO row of the water record.
     */
    public List getRelatorio() {
        List lista = new ArrayList();

        // If the street has no abbreviation, al.nome is NULL and the whole concatenation is NULL,
        // so COALESCE falls back to the plain street. For example, abbreviation "R.", street
        // "Brasil" and number "10" give "R. Brasil , 10". The neighbourhood column is prefixed
        // with its abbreviation the same way.
        String sql = " SELECT DISTINCT p.nome AS proprietario, COALESCE((al.nome || ' ' || l.nome || ' ' || ', ' || i.nr_imovel),l.nome || ' ' || ', ' || i.nr_imovel),\n"
                + " CASE WHEN b.id_abreviatura IS NOT NULL THEN ab.nome || ' ' || "
                + " b.nome ELSE b.nome END, i.cep, i.complemento, II.QUADRA, II.LOTE,\n"
                + " (II.AREA_TERRENO + II.AREA_CONSTRUIDA) AS AREA_TOTAL,\n"
                + " II.AREA_CONSTRUIDA, II.INSCRICAO,\n"
                + " II.id_iptu_imovel, II.INSCRICAO_CADASTRAL\n"
                + " FROM imovel i\n"
                + " INNER JOIN bairro_logradouro bl ON bl.id_bairrologradouro = i.id_bairrologradouro\n"
                + " INNER JOIN pessoa_imovel pi ON pi.id_imovel = i.id_imovel AND PI.TP_VINCULO = 2 \n"
                + " INNER JOIN pessoa p ON p.id_pessoa = pi.id_pessoa\n"
                + " INNER JOIN iptu_imovel ii ON ii.id_imovel = i.id_imovel AND II.ID_EXERCICIO = PI.ID_EXERCICIO\n"
                + " INNER JOIN agua a ON a.id_iptu_imovel = II.id_iptu_imovel\n"
                + " INNER JOIN cidade c ON c.id_cidade = bl.id_cidade\n"
                + " INNER JOIN bairro b ON b.id_bairro = bl.id_bairro AND b.id_cidade = bl.id_cidade\n"
                + " INNER JOIN logradouro l ON l.id_logradouro = bl.id_logradouro AND l.id_cidade = bl.id_cidade\n"
                + " LEFT JOIN abreviatura al ON al.id_abreviatura = l.id_abreviatura\n"
                + " LEFT JOIN abreviatura ab ON ab.id_abreviatura = b.id_abreviatura\n"
                + " INNER JOIN AGUA_MOVIMENTO AM ON A.ID_AGUA = AM.ID_AGUA\n"
                + " WHERE II.INSCRICAO = " + Util.quotarStr(inscricao) + "\n"
                + " AND II.ID_EXERCICIO =" + Global.id_exercicio + " AND PI.DT_BAIXA IS NULL \n"
                + " AND II.STATUS = 0";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        // The bar's maximum is the row count. With zero rows an empty list is returned, and the
        // report is filled from an empty data source.
        progress.setMaxProgress(qry.getRowCount());
        if (qry.getRowCount() == 0) {
            return lista;
        }
        while (qry.next()) {
            progress.setProgress(progress.getProgress() + 1); // aumenta a barra de progresso;
            // Any integer modulo 1 is 0, so the dialog is repainted after every row.
            if (progress.getProgress() % 1 == 0) {
                progress.paint(progress.getGraphics());
            }

            Tabela tab = new Tabela();
            tab.setProprietario(qry.getString(1));
            tab.setEndereco(qry.getString(2));
            tab.setBairro(qry.getString(3));
            tab.setCep(qry.getString(4));
            tab.setComplemento(qry.getString(5));
            tab.setQuadra(qry.getString(6));
            tab.setLote(qry.getString(7));
            tab.setAtotal(qry.getString(8));
            tab.setAconstruida(qry.getString(9));
            // The global inscrição mask is applied with each 'A' turned into '#'. When the mask is
            // null or empty, the raw value is used.
            tab.setInscricao(Global.mascaraInscricao == null || Global.mascaraInscricao.equals("") ? qry.getString(10) : Util.mascarar(Global.mascaraInscricao.replaceAll("A", "#"), qry.getString(10)));
            id_iptu = qry.getInt("ID_IPTU_IMOVEL");
            tab.setInscricao_cadastral(qry.getString("INSCRICAO_CADASTRAL"));
            lista.add(tab);
        }
        return lista;
    }

    /**
     * Row bean for the report's data source. JRBeanCollectionDataSource reads each report field
     * through the matching getter, so property names must stay aligned with the template's field
     * names. Fields start as "", but the setters can store null coming from the query.
     */
    public class Tabela {

        private String proprietario = "";
        private String endereco = "";
        private String bairro = "";
        private String cep = "";
        private String complemento = "";
        private String quadra = "";
        private String lote = "";
        private String atotal = "";
        private String aconstruida = "";
        private String inscricao = "";
        private String inscricao_cadastral = "";

        public String getInscricao_cadastral() {
            return inscricao_cadastral;
        }

        public void setInscricao_cadastral(String inscricao_cadastral) {
            this.inscricao_cadastral = inscricao_cadastral;
        }

        /**
         * @return the aconstruida
         */
        public String getAconstruida() {
            return aconstruida;
        }

        /**
         * @param aconstruida the aconstruida to set
         */
        public void setAconstruida(String aconstruida) {
            this.aconstruida = aconstruida;
        }

        /**
         * @return the atotal
         */
        public String getAtotal() {
            return atotal;
        }

        /**
         * @param atotal the atotal to set
         */
        public void setAtotal(String atotal) {
            this.atotal = atotal;
        }

        /**
         * @return the bairro
         */
        public String getBairro() {
            return bairro;
        }

        /**
         * @param bairro the bairro to set
         */
        public void setBairro(String bairro) {
            this.bairro = bairro;
        }

        /**
         * @return the cep
         */
        public String getCep() {
            return cep;
        }

        /**
         * @param cep the cep to set
         */
        public void setCep(String cep) {
            this.cep = cep;
        }

        /**
         * @return the complemento
         */
        public String getComplemento() {
            return complemento;
        }

        /**
         * @param complemento the complemento to set
         */
        public void setComplemento(String complemento) {
            this.complemento = complemento;
        }

        /**
         * @return the endereco
         */
        public String getEndereco() {
            return endereco;
        }

        /**
         * @param endereco the endereco to set
         */
        public void setEndereco(String endereco) {
            this.endereco = endereco;
        }

        /**
         * @return the lote
         */
        public String getLote() {
            return lote;
        }

        /**
         * @param lote the lote to set
         */
        public void setLote(String lote) {
            this.lote = lote;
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
         * @return the quadra
         */
        public String getQuadra() {
            return quadra;
        }

        /**
         * @param quadra the quadra to set
         */
        public void setQuadra(String quadra) {
            this.quadra = quadra;
        }

        public String getInscricao() {
            return inscricao;
        }

        public void setInscricao(String inscricao) {
            this.inscricao = inscricao;
        }
    }

    /**
     * Counts water records with an uncancelled, unpaid movement due before data_atual in the
     * current exercício, excluding records that already have a paid charge of TP_COBRANCA 1 in
     * that exercício. It returns true only when the count is zero. For example, two overdue
     * movements on the same record count as 1, so the method returns false. A query failure also
     * returns false, which leads to a positive certificate.
     */
    public boolean verificaPagtoParcParcelas(String inscricao, String data_atual) {
        boolean saida = false;

        String sql = "SELECT COUNT(DISTINCT A.ID_AGUA)\n"
                + "FROM AGUA A\n"
                + "INNER JOIN IPTU_IMOVEL II ON II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL\n"
                + "INNER JOIN PESSOA_IMOVEL PI ON PI.ID_IMOVEL = II.ID_IMOVEL AND II.ID_EXERCICIO = PI.ID_EXERCICIO AND TP_VINCULO = 2 AND PI.DT_BAIXA IS NULL\n"
                + "INNER JOIN AGUA_MOVIMENTO AM ON A.ID_AGUA = AM.ID_AGUA\n"
                + "WHERE (ISENTO <> 1 OR (ISENTO IS NULL))\n"
                + "AND AM.DT_PAGAMENTO IS NULL\n"
                + "AND A.ID_AGUA NOT IN (SELECT DISTINCT ID_AGUA FROM AGUA_MOVIMENTO M \n"
                + "     INNER JOIN AGUA_COBRANCA C ON (M.ID_AGUA_COBRANCA = C.ID_AGUA_COBRANCA) WHERE M.DT_PAGAMENTO IS NOT NULL AND C.TP_COBRANCA = 1 AND M.ID_EXERCICIO = " + Global.id_exercicio + ")\n"
                + " AND AM.DT_VENCIMENTO < " + Util.parseSqlDate(data_atual) + "\n"
                + " AND AM.ID_EXERCICIO = " + Global.id_exercicio + "\n"
                + " AND AM.DT_CANCELAMENTO IS NULL\n"
                + " AND II.INSCRICAO = " + Util.quotarStr(inscricao);

        EddyDataSource.Query qry2 = null;
        try {
            qry2 = acesso.newQuery(sql);
            qry2.next();
            if (qry2.getInt(1) > 0) {
                saida = false;
            } else {
                saida = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saida;
    }

    /**
     * Returns true when the named contributor has open, non-instalment water debt. The UNION
     * yields one row per PARCELADO literal, and the literal keeps the two rows distinct even when
     * both counts are equal. ORDER BY PARCELADO puts the '0' row first, so saida is already
     * settled when the instalment row is examined. On exception, whatever had been set up to that
     * point is kept.
     */
    public boolean verificaDividaAgua(String nome_contribuinte) {
        boolean saida = false;

        String sql_divida = " SELECT COUNT(DISTINCT DI.ID_DIVIDA), '0' AS PARCELADO\n"
                + " FROM DIVIDA D\n"
                + " INNER JOIN DIVIDA_ITEM DI ON DI.ID_DIVIDA = D.ID_DIVIDA\n"
                + " INNER JOIN PESSOA P ON D.ID_PESSOA = P.ID_PESSOA\n"
                + " WHERE P.NOME = " + Util.quotarStr(nome_contribuinte) + "\n"
                + " AND DI.PARCELADO = 0\n"
                + " AND (DI.STATUS = 0 OR D.STATUS = 0)\n"
                + " AND D.ID_TIPO IN (SELECT ID_TIPO FROM DIVIDA_TIPO WHERE DESCRICAO LIKE '%AGUA%')\n"
                + " UNION\n"
                + " SELECT COUNT(DISTINCT DI.ID_DIVIDA), '1' AS PARCELADO\n"
                + " FROM DIVIDA D\n"
                + " INNER JOIN DIVIDA_ITEM DI ON DI.ID_DIVIDA = D.ID_DIVIDA\n"
                + " INNER JOIN PESSOA P ON D.ID_PESSOA = P.ID_PESSOA\n"
                + " WHERE P.NOME = " + Util.quotarStr(nome_contribuinte) + "\n"
                + " AND DI.PARCELADO = 1\n"
                + " AND D.STATUS <> 3\n"
                + " AND (DI.STATUS = 0 OR D.STATUS = 0)\n"
                + " AND D.ID_TIPO IN (SELECT ID_TIPO FROM DIVIDA_TIPO WHERE DESCRICAO LIKE '%AGUA%')\n"
                + " ORDER BY PARCELADO";

        EddyDataSource.Query qry_divida = null;
        try {
            qry_divida = acesso.newQuery(sql_divida);

            while (qry_divida.next()) {
                if (qry_divida.getInt(1) > 0 && qry_divida.getInt("PARCELADO") == 0) {
                    saida = true;
                }
                // dívida parcelada só é marcada quando não há dívida em aberto
                if (qry_divida.getInt(1) > 0 && qry_divida.getInt("PARCELADO") == 1) {
                    if (saida == false) {
                        parcelado = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saida;
    }

    /**
     * Returns true when the contributor has any unpaid instalment due before data_atual. Only
     * instalments on plans that are not cancelled and still linked (DDP.DT_TERMINO null) to active
     * water debts count. A query failure returns false, which exibirRelatorio turns into NÃO
     * PARCELADO.
     */
    public boolean verificaDividaAguaParc(String nome_contribuinte, String data_atual) {
        boolean saida = false;
        String sql_parc = " SELECT COUNT(DISTINCT DPI.ID_PARCELAMENTO_ITEM)\n"
                + " FROM DIVIDA_PARCELAMENTO_ITEM DPI\n"
                + " INNER JOIN DIVIDA_PARCELAMENTO DP ON DP.ID_PARCELAMENTO = DPI.ID_PARCELAMENTO\n"
                + " INNER JOIN DIVIDA_DIVIDA_PARCELAMENTO DDP ON DDP.ID_PARCELAMENTO = DP.ID_PARCELAMENTO AND DDP.DT_TERMINO IS NULL\n"
                + " INNER JOIN DIVIDA D ON D.ID_DIVIDA = DDP.ID_DIVIDA\n"
                + " INNER JOIN DIVIDA_ITEM DI ON DI.ID_DIVIDA = D.ID_DIVIDA\n"
                + " INNER JOIN DIVIDA_TIPO DT ON DT.ID_TIPO = D.ID_TIPO\n"
                + " INNER JOIN PESSOA P ON D.ID_PESSOA = P.ID_PESSOA\n"
                + " WHERE P.NOME = " + Util.quotarStr(nome_contribuinte) + "\n"
                + " AND DPI.DT_VENCIMENTO < " + Util.parseSqlDate(data_atual) + "\n"
                + " AND DPI.DT_PAGAMENTO IS NULL\n"
                + " AND (DP.CANCELADO_PARCELAMENTO IS NULL OR DP.CANCELADO_PARCELAMENTO = 0)\n"
                + " AND (DI.STATUS = 0 AND D.STATUS = 0)\n"
                + " AND D.ID_TIPO IN (SELECT ID_TIPO FROM DIVIDA_TIPO WHERE DESCRICAO LIKE '%AGUA%')";
        EddyDataSource.Query qry2 = null;

        try {
            qry2 = acesso.newQuery(sql_parc);
            qry2.next();
            if (qry2.getInt(1) > 0) {
                saida = true;
            } else {
                saida = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saida;
    }
}
