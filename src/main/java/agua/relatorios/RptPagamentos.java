/*
 * Builds and shows a JasperReports listing of water payments made between two dates, giving
 * registration, payer, instalment, amounts and payment date. exibirRelatorio reads the organ's
 * name and logo on a separate transaction. It then calls getRelatorio, which counts payments in
 * the date range and maps each payment row to a Tabela bean, while updating the static progress
 * bar of DlgImprimirPagamentos through zeraMenu and atualizaMenu. The bean list fills the compiled
 * pagamentos report, which is opened in a viewer or sent to the printer.
 */
package agua.relatorios;

import agua.Global;

import componente.Acesso;
import componente.Util;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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

public class RptPagamentos
{

    private Acesso acesso;
    private String ordem = "";
    private Boolean ver_tela = true;
    /**
     * Opened in the constructor and used by both queries in getRelatorio, then closed in
     * exibirRelatorio before the fill.
     */
    private Connection c = null;
    /**
     * Static progress state shared by all instances and reset by zeraMenu at the start of each
     * getRelatorio.
     */
    public static  int count_total;
    public static  int atual;
    private int id_movimento;

    public static String status;

    /**
     * Inclusive bounds of the payment-date range, since SQL BETWEEN includes both ends. Both must
     * be non-null; otherwise getTime throws inside getRelatorio, whose catch shows the error and
     * returns an empty list.
     */
    private Date dtInicio;
    private Date dtTermino;

    public RptPagamentos(Dialog pai, Acesso a, String ordem, Date dtInicio, Date dtTermino)
    {
        acesso = a;
        this.ordem = ordem;
        c = acesso.novaTransacao();
        this.dtInicio = dtInicio;
        this.dtTermino = dtTermino;
    }

    public void exibirRelatorio()
    {
        // Obtém dados do órgão.
        String orgao = null;
        String sql = "SELECT NOME, LOGOTIPO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = null;
        byte[] logotipo_bytes = null;
        try
        {
            // This lookup uses its own transaction and closes it here, so the connection in c
            // stays open for getRelatorio.
            qry = acesso.novaTransacao().createStatement().executeQuery(sql);
            qry.next();
            orgao = qry.getString(1);
            logotipo_bytes = qry.getBytes(2);
            qry.getStatement().getConnection().close();
        }
        catch(Exception e)
        {
            // After a failure orgao is null and no logo is set, but the report is still built.
            Util.erro("Falha ao obter órgão.", e);
        }
        // Obtém o logotipo do órgão.
        ImageIcon logotipo = new ImageIcon();
        if(logotipo_bytes != null)
        {
            logotipo.setImage(Toolkit.getDefaultToolkit().createImage(logotipo_bytes));
        }

        // Popula a datasource do relatório.
        List lista = getRelatorio(ordem);
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        // Parametrização do relatório.
        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        parametros.put("brasao", logotipo.getImage());
        parametros.put("usuario", Global.Usuario.nome);
        JasperPrint impressao = null;
        // Cria relatório.
        try
        {
            // Closed before the fill because the bean list is already complete and the fill reads
            // no database data.
            c.close();
            InputStream input = getClass().getResourceAsStream("/agua/rpt/pagamentos.jasper");
            impressao = JasperFillManager.fillReport(input, parametros, ds);
            input.close();
            if(ver_tela)
            {
                // The viewer does not end the application when closed, and its modality exclusion
                // lets it be used alongside the modal calling dialog.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
                viewer.setVisible(true);
            }
            else
            {
                // Prints to the default printer with no dialog.
                JasperPrintManager.printReport(impressao, false);
            }
        }
        catch(Exception e)
        {
            Util.erro("Falha ao gerar relatório.", e);
        }
    }

    /**
     * Returns the payment rows in the date range, or an empty list if nothing was counted or a
     * query failed. Errors are shown to the user rather than thrown.
     */
    public List getRelatorio(String ordem)
    {

        List lista = new ArrayList();

        count_total = 0;

        zeraMenu();

        // The count binds the dates as java.sql.Date parameters. The main query below inserts them
        // as quoted text instead, so both must describe the same range.
        String sql_contador = " SELECT COUNT(AM.ID_AGUA)  FROM AGUA A"
                + " INNER JOIN IPTU_IMOVEL II ON II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL "
                + " INNER JOIN PESSOA_IMOVEL PI ON PI.ID_IMOVEL = II.ID_IMOVEL AND II.ID_EXERCICIO = PI.ID_EXERCICIO AND TP_VINCULO = 2 AND PI.DT_BAIXA IS NULL "
                + " INNER JOIN AGUA_MOVIMENTO AM ON AM.ID_AGUA = A.ID_AGUA"
                + " WHERE AM.DT_PAGAMENTO BETWEEN ? AND ?"
                ;

        try
        {
            PreparedStatement ps = c.prepareStatement(sql_contador);
            ps.setDate(1, new java.sql.Date(dtInicio.getTime()));
            ps.setDate(2, new java.sql.Date(dtTermino.getTime()));
            ResultSet qry_contador = ps.executeQuery();
            qry_contador.next();

            // Zero payments in the range ends the method with an alert and skips the main query.
            if(qry_contador.getInt(1) < 1)
            {
                Util.mensagemAlerta("Nenhum pagamento encontrado!");
                return lista;
            }
            else
            {
                count_total = qry_contador.getInt(1);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            Util.mensagemErro(ex.toString());
            return lista;
        }

        status = "Gerando relatório...Aguarde! ";

        // ordem is appended directly after ORDER BY.
        String sql = " select ii.inscricao, p.nome, am.parcela, am.dt_pagamento, am.valor, am.vl_pago, am.dt_pagamento, am.tp_arrecadacao\n" +
"from agua a\n" +
"inner join iptu_imovel ii on ii.id_iptu_imovel = a.id_iptu_imovel\n" +
"inner join pessoa_imovel pi on pi.id_imovel = ii.id_imovel AND II.ID_EXERCICIO = PI.ID_EXERCICIO and tp_vinculo = 2 and pi.dt_baixa is null\n" +
"inner join pessoa p on p.id_pessoa = pi.id_pessoa\n" +
"inner join agua_movimento am on am.id_agua = a.id_agua\n" +
"where dt_pagamento is not null\n" +
"and dt_pagamento between " + Util.quotarStr(Util.parseSqlDate(dtInicio)) + " and " + Util.quotarStr(Util.parseSqlDate(dtTermino)) + " " +
                 "ORDER BY " + ordem;

        try
        {
            ResultSet qry = c.createStatement().executeQuery(sql);
            while(qry.next())
            {
                atual++;
                String inscricao = null;
                // A fresh bean per row means parcelas and vl_total start empty and zero. The else
                // branch below therefore does not run, and each bean holds a single instalment and
                // that row's VL_PAGO.
                Tabela tab = new Tabela();
                int parcela_count = 0;
                parcela_count++;

                inscricao = qry.getString("INSCRICAO");

                tab.setInscricao(inscricao);

                if(tab.getParcelas().equals(""))
                {
                    tab.setParcelas(qry.getString("PARCELA"));
                }
                else
                {
                    tab.setParcelas(tab.getParcelas() + ", " + qry.getString("PARCELA"));
                }

                // tp_arrecadacao 1 shows the name as is; any other value, including a NULL that
                // getInt reads as 0, appends " (M)" to the name.
                if(qry.getInt("tp_arrecadacao") == 1)
                {
                    tab.setProprietario(qry.getString("NOME"));
                }
                else
                {
                    tab.setProprietario(qry.getString("NOME") + " (M)");
                }

                tab.setVl_total(tab.getVl_total() + qry.getDouble("VL_PAGO"));
                tab.setValor(qry.getDouble("VALOR"));
                // The payment date is stored as already formatted text, so the report receives a
                // string, not a date.
                tab.setDt_pgto(Util.parseSqlToBrDate(qry.getDate("DT_PAGAMENTO")));
                tab.setNum_parcela(parcela_count);

                // Only rows with a registration and a positive paid amount are listed; for example
                // VL_PAGO 0 is skipped while 35.50 is kept. Skipped rows still advance the
                // progress bar.
                if (inscricao != null && tab.getVl_total() >0 )
                {
                    lista.add(tab);
                }
                atualizaMenu(status, count_total, atual);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            Util.mensagemErro(ex.toString());
        }

        return lista;
    }

    /**
     * Clears the shared counters and the bar's minimum before a new run.
     */
    public static void zeraMenu()
    {
        status = "";
        count_total = 0;
        atual = 0;
        DlgImprimirPagamentos.progress.setMinimum(0);
    }

    /**
     * Sets the bar's value before its maximum; the status argument is not used.
     */
    public static void atualizaMenu(String status, int total, int atual)
    {
        DlgImprimirPagamentos.progress.setValue(atual);
        DlgImprimirPagamentos.progress.setMaximum(total);
    }

    /**
     * Integer percentage that truncates, for example 3 of 8 gives 300 / 8 = 37. A qtd_total of 0
     * throws ArithmeticException.
     */
    public static int porcentagem(int qtd_total, int qtd_atual)
    {
        return qtd_atual * 100 / qtd_total;
    }

    /**
     * Row bean whose getter names (inscricao, proprietario, parcelas, vl_total, valor,
     * num_parcela, dt_pgto) are the field names JRBeanCollectionDataSource exposes to the report.
     */
    public class Tabela
    {

        private String inscricao = "";
        private String proprietario = "";
        /**
         * Comma-separated instalment text, built by appending each new PARCELA after ", " when a
         * value is already present.
         */
        private String parcelas = "";
        private double vl_total = 0;
        private double valor = 0;
        private int num_parcela = 0;
        private String dt_pgto = "";
      

        public Tabela()
        {
        }

        public String getInscricao()
        {
            return inscricao;
        }

        public void setInscricao(String inscricao)
        {
            this.inscricao = inscricao;
        }

        public String getParcelas()
        {
            return parcelas;
        }

        public void setParcelas(String parcelas)
        {
            this.parcelas = parcelas;
        }

        public String getProprietario()
        {
            return proprietario;
        }

        public void setProprietario(String proprietario)
        {
            this.proprietario = proprietario;
        }

        public double getVl_total()
        {
            return vl_total;
        }

        public void setVl_total(double vl_total)
        {
            this.vl_total = vl_total;
        }

        public double getValor()
        {
            return valor;
        }

        public void setValor(double valor)
        {
            this.valor = valor;
        }

       

        public String getDt_pgto()
        {
            return dt_pgto;
        }

        public void setDt_pgto(String dt_pgto)
        {
            this.dt_pgto = dt_pgto;
        }

        public int getNum_parcela()
        {
            return num_parcela;
        }

        public void setNum_parcela(int num_parcela)
        {
            this.num_parcela = num_parcela;
        }
    }
}
