/*
 * Builds and shows a JasperReports listing of water connections, each with its registration,
 * owner, address, neighbourhood, usage-type flags and CPF/CNPJ. exibirRelatorio first reads the
 * organ's name and logo on its own short transaction. It then calls getRelatorio, which counts
 * matching rows on the connection opened by the constructor and turns each row of the main query
 * into a Tabela bean. While it does so it pushes progress into the static progress bar of
 * DlgImprimirLigacoes through zeraMenu and atualizaMenu. The bean list feeds the compiled
 * ligacao_por_situacao report, which is shown in a viewer or printed.
 */
package agua.relatorios;

import agua.Global;

import componente.Acesso;
import componente.Util;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptLigacoes
{
    /**
     * Source of database transactions, used both for the connection held in c and for the separate
     * organ lookup.
     */
    private Acesso acesso;
    /**
     * Text placed after ORDER BY in the main query, passed in by the caller.
     */
    private String ordem = "";
    /**
     * Starts true and nothing in this class reassigns it, so the report goes to the on-screen
     * viewer rather than straight to the printer.
     */
    private Boolean ver_tela = true;
    /**
     * Opened in the constructor and used by both queries in getRelatorio, then closed by
     * exibirRelatorio before the fill, so an instance can produce its report only once.
     */
    private Connection c = null;
    
    /**
     * Static progress state shared by every instance: zeraMenu clears it, getRelatorio sets the
     * total and advances atual for each fetched row.
     */
    public static int count_total;
    public static int atual;
    public static String status;

    public RptLigacoes(Dialog pai, Acesso a, String ordem)
    {
        acesso = a;
        this.ordem = ordem;
        c = acesso.novaTransacao();
    }

    public void exibirRelatorio()
    {
        // Obtém dados do órgão.
        String orgao = null;
        // The organ lookup runs on a new transaction of its own and closes that connection through
        // the statement, leaving c untouched.
        String sql = "SELECT NOME, LOGOTIPO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = null;
        byte[] logotipo_bytes = null;
        try
        {
            qry = acesso.novaTransacao().createStatement().executeQuery(sql);
            // Only the first row is read; if there is none, getString throws and the catch below
            // reports the failure.
            qry.next();
            orgao = qry.getString(1);
            logotipo_bytes = qry.getBytes(2);
            qry.getStatement().getConnection().close();
        }
        catch(Exception e)
        {
            // After a failure orgao stays null and logotipo_bytes stays null, and the report is
            // still generated without them.
            Util.erro("Falha ao obter órgão.", e);
        }
        // Obtém o logotipo do órgão.
        ImageIcon logotipo = new ImageIcon();
        // With no logo bytes the ImageIcon keeps no image, so the "brasao" parameter is passed as
        // null.
        if(logotipo_bytes != null)
        {
            logotipo.setImage(Toolkit.getDefaultToolkit().createImage(logotipo_bytes));
        }

        // Popula a datasource do relatório.
        List lista = getRelatorio(ordem);
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        // Parametrização do relatório.
        Map parametros = new HashMap();
        // These keys must match the parameter names declared in the compiled .jasper file.
        parametros.put("orgao", orgao);
        parametros.put("brasao", logotipo.getImage());
        parametros.put("usuario", Global.Usuario.nome);
        JasperPrint impressao = null;
        // Cria relatório.
        try
        {
            // The data list is already fully built in memory at this point, so the shared
            // connection is no longer needed for the fill.
            c.close();
            InputStream input = getClass().getResourceAsStream("/agua/rpt/ligacao_por_situacao.jasper");
            impressao = JasperFillManager.fillReport(input, parametros, ds);
            input.close();
            if(ver_tela)
            {
                // The false argument keeps the application running when the viewer window is
                // closed.
                JasperViewer viewer = new JasperViewer(impressao, false);
                // Excluding the viewer from application modality keeps it usable while the calling
                // modal dialog is still open.
                viewer.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
                viewer.setVisible(true);
            }
            else
            {
                // The false argument prints to the default printer without showing a print dialog.
                JasperPrintManager.printReport(impressao, false);
            }
        }
        catch(Exception e)
        {
            Util.erro("Falha ao gerar relatório.", e);
        }
    }

    /**
     * Returns one Tabela per row with a non-null registration, or an empty list when the count is
     * below one or either query fails. Failures are reported to the user rather than thrown.
     */
    public List getRelatorio(String ordem)
    {
        List lista = new ArrayList();

        count_total = 0;

        // Resets the counters and the progress bar before the count query sets the new total.
        zeraMenu();

        // Counts water records that have an active link of type 2 in PESSOA_IMOVEL. The result
        // only sets the progress bar's maximum and decides whether the main query runs at all.
        String sql_contador = " SELECT COUNT(ID_AGUA)  FROM AGUA A "
                + "INNER JOIN IPTU_IMOVEL II ON II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL "
                + "INNER JOIN PESSOA_IMOVEL PI ON PI.ID_IMOVEL = II.ID_IMOVEL AND II.ID_EXERCICIO = PI.ID_EXERCICIO AND TP_VINCULO = 2 AND PI.DT_BAIXA IS NULL "
                ;

        try
        {
            ResultSet qry_contador = c.createStatement().executeQuery(sql_contador);
            qry_contador.next();

            // A count of zero stops here with an alert, so the main query is skipped.
            if(qry_contador.getInt(1) < 1)
            {
                Util.mensagemAlerta("Nenhum devedor encontrado!");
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

        // The main query adds person, property, street and neighbourhood joins, keeps only IPTU
        // rows with STATUS 0, and appends ordem verbatim as the sort clause.
        String sql = " SELECT DISTINCT II.INSCRICAO, P.NOME, A.RESIDENCIAL, A.COMERCIAL, A.INDUSTRIAL, A.ISENTO, I.NR_IMOVEL, L.NOME RUA, B.NOME BAIRRO, P.CPF_CNPJ "
                + "\nFROM AGUA A "
                + " INNER JOIN IPTU_IMOVEL II ON II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL "
                + "INNER JOIN PESSOA_IMOVEL PI ON PI.ID_IMOVEL = II.ID_IMOVEL AND PI.ID_EXERCICIO = II.ID_EXERCICIO AND PI.TP_VINCULO = 2 AND PI.DT_BAIXA IS NULL "
                + "INNER JOIN PESSOA P ON P.ID_PESSOA = PI.ID_PESSOA "
                + " INNER JOIN IMOVEL I ON I.ID_IMOVEL = II.ID_IMOVEL "
                + " INNER JOIN BAIRRO_LOGRADOURO BL ON BL.ID_BAIRROLOGRADOURO = I.ID_BAIRROLOGRADOURO "
                + "INNER JOIN LOGRADOURO L ON L.ID_LOGRADOURO = BL.ID_LOGRADOURO and L.ID_CIDADE = BL.ID_CIDADE "
                + " INNER JOIN BAIRRO B ON B.ID_BAIRRO = BL.ID_BAIRRO AND B.ID_CIDADE = BL.ID_CIDADE "
                + "WHERE II.STATUS = 0 "
                + " ORDER BY " + ordem;

        try
        {
            ResultSet qry = c.createStatement().executeQuery(sql);
            while(qry.next())
            {
                // atual counts every fetched row, including rows later left out of the list, so
                // the bar reflects rows read.
                atual++;
                String inscricao = null;
                Tabela tab = new Tabela();

                inscricao = qry.getString("INSCRICAO");

                tab.setInscricao(inscricao);
                tab.setContribuinte(qry.getString("NOME"));
                tab.setBairro(qry.getString("BAIRRO"));
                // The street name and number are joined with a comma, for example RUA "Rua das
                // Flores" and NR_IMOVEL 120 give "Rua das Flores, 120". A NULL number is read by
                // getInt as 0.
                tab.setEnd(qry.getString("RUA") + ", " + qry.getInt("NR_IMOVEL"));
                tab.setCom(qry.getInt("COMERCIAL"));
                tab.setInd(qry.getInt("INDUSTRIAL"));
                tab.setIsento(qry.getInt("ISENTO"));
                tab.setRes(qry.getInt("RESIDENCIAL"));
                tab.setCpf_cnpj(qry.getString("CPF_CNPJ"));
                
                // Rows without a registration are read and counted but not added to the report.
                if (inscricao != null)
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
     * Clears the shared counters and sets the bar's minimum. The bar's maximum is left to
     * atualizaMenu.
     */
    public static void zeraMenu()
    {
        status = "";
        count_total = 0;
        atual = 0;
        DlgImprimirLigacoes.progress.setMinimum(0);
    }

    /**
     * The status argument is not shown anywhere; only the bar's value and maximum change.
     */
    public static void atualizaMenu(String status, int total, int atual)
    {
        DlgImprimirLigacoes.progress.setValue(atual);
        DlgImprimirLigacoes.progress.setMaximum(total);
    }

    /**
     * Row bean read by JRBeanCollectionDataSource, which resolves report fields through these
     * getters. The property names (inscricao, contribuinte, end, bairro, res, com, ind, isento,
     * cpf_cnpj) are therefore the field names the report must use.
     */
    public class Tabela
    {
        private String inscricao = "";
        private String contribuinte = "";
        private String end = "";
        private String bairro = "";
        private String cpf_cnpj = "";
        
        private int res = 0;
        private int com = 0;
        private int ind = 0;
        private int isento = 0;

        public Tabela(){    }

        public String getInscricao()
        {
            return inscricao;
        }

        public void setInscricao(String inscricao)
        {
            this.inscricao = inscricao;
        }


        public String getContribuinte()
        {
            return contribuinte;
        }

        public void setContribuinte(String contribuinte)
        {
            this.contribuinte = contribuinte;
        }

        public String getEnd()
        {
            return end;
        }

        public void setEnd(String end)
        {
            this.end = end;
        }

        public String getBairro()
        {
            return bairro;
        }

        public void setBairro(String bairro)
        {
            this.bairro = bairro;
        }

        public int getRes()
        {
            return res;
        }

        public void setRes(int res)
        {
            this.res = res;
        }

        public int getCom()
        {
            return com;
        }

        public void setCom(int com)
        {
            this.com = com;
        }

        public int getInd()
        {
            return ind;
        }

        public void setInd(int ind)
        {
            this.ind = ind;
        }

        public int getIsento()
        {
            return isento;
        }

        public void setIsento(int isento)
        {
            this.isento = isento;
        }

        /**
         * @return the cpf_cnpj
         */
        public String getCpf_cnpj()
        {
            return cpf_cnpj;
        }

        /**
         * @param cpf_cnpj the cpf_cnpj to set
         */
        public void setCpf_cnpj(String cpf_cnpj)
        {
            this.cpf_cnpj = cpf_cnpj;
        }

    }
}
