/*
 * Builds the debtors report for the current exercise and then shows it in a JasperReports viewer
 * or sends it to the printer. exibirRelatorio reads the organ name and logo, calls getRelatorio
 * for the rows, and fills the compiled devedores.jasper template with them. getRelatorio first
 * counts the qualifying water records to set up the progress bar of DlgImprimirDevedores. It then
 * walks the water records in the caller's order and sums each record's overdue, unpaid parcels
 * into one Tabela row. The connection opened in the constructor serves every query in
 * getRelatorio, and exibirRelatorio closes it only after the rows are in memory.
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

public class RptDevedores {
    private Acesso acesso;
    /**
     * Raw SQL text appended after ORDER BY in the main query of getRelatorio, so it must name
     * columns of that query, such as II.INSCRICAO or P.NOME.
     */
    private String ordem = "";
    /**
     * Never reassigned in this class, so exibirRelatorio always opens the viewer and never reaches
     * the direct printing branch.
     */
    private Boolean ver_tela = true;
    /**
     * Opened by the constructor and used for every query in getRelatorio; exibirRelatorio closes
     * it, so an instance can build its report only once.
     */
    private Connection c = null;
    /**
     * Static fields shared with zeraMenu and atualizaMenu; count_total is the progress maximum and
     * atual is the number of main-query rows processed.
     */
    public static int count_total = 0;
    public static int atual = 0;
    /**
     * Current water record of the loop, spliced into the per-record parcel query.
     */
    private int id_agua = 0;
    public static String status;
    
    public RptDevedores(Dialog pai, Acesso acesso, String ordem){
        
        this.acesso = acesso;
        this.ordem = ordem;
        c = acesso.novaTransacao();
    }
    
    public void exibirRelatorio() {
        // Obtém dados do órgão
        String orgao = null;
        String sql = "SELECT NOME, LOGOTIPO FROM CONTABIL_ORGAO WHERE ID_ORGAO = "+Util.quotarStr(Global.Orgao.id);
        ResultSet qry = null;
        byte[] logotipo_bytes = null;
        try { 
            // Runs on a separate transaction, which is closed through the statement's connection,
            // so the shared connection c is left for the report queries.
            qry = acesso.novaTransacao().createStatement().executeQuery(sql);
            // Expects one organ row; if there is none, getString throws, the error is shown, orgao
            // stays null and the report is still built.
            qry.next();
            orgao = qry.getString(1);
            logotipo_bytes = qry.getBytes(2);
            qry.getStatement().getConnection().close();
        } catch ( Exception e ) {
            Util.erro("Falha ao obter órgão.", e);
        }
        ImageIcon logotipo = new ImageIcon();
        if ( logotipo_bytes != null ) {
            logotipo.setImage(Toolkit.getDefaultToolkit().createImage(logotipo_bytes));
        }
        // Obtém dados relatório
        List lista = getRelatorio(ordem);
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        // Parâmetros
        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        parametros.put("brasao", logotipo.getImage());
        parametros.put("usuario", Global.Usuario.nome);
        JasperPrint impressao = null;
        try {
            // The rows are already held as beans in lista, so the database connection is no longer
            // needed while filling.
            c.close();
            // Gera JasperPrint
            InputStream input = getClass().getResourceAsStream("/agua/rpt/devedores.jasper");
            impressao = JasperFillManager.fillReport(input, parametros, ds);
            input.close();
            if ( ver_tela ) {
                // Cria e mostra o visualizador
                JasperViewer viewer = new JasperViewer(impressao, false);
                // APPLICATION_EXCLUDE keeps the viewer usable while an application-modal dialog,
                // such as the caller's, is still open.
                viewer.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
                viewer.setVisible(true);
            } else {
                // Imprime diretamente...
                JasperPrintManager.printReport(impressao, false);
            }        
        } catch ( Exception e ) {
            Util.erro("Falha ao gerar relatório.", e);
        }
    }

    public List getRelatorio(String ordem) {
        
        List lista = new ArrayList();
        // Resets the statics before counting, so a previous run's totals do not leak into the
        // progress bar.
        count_total = 0;
        zeraMenu();
        
        // Counts distinct water records that have an active owner link (TP_VINCULO 2, no
        // DT_BAIXA), an unpaid movement past today's date, no exemption and property status 0.
        // Records that already paid a charge of type 1 in the exercise are left out. The result
        // only decides whether anything is reported and sets the progress maximum.
        String sql_contador = "  SELECT COUNT(DISTINCT A.ID_AGUA) "
               +" FROM AGUA A \n"
               +" INNER JOIN IPTU_IMOVEL II ON II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL \n"
               +" INNER JOIN PESSOA_IMOVEL PI ON PI.ID_IMOVEL = II.ID_IMOVEL AND II.ID_EXERCICIO = PI.ID_EXERCICIO AND TP_VINCULO = 2 AND PI.DT_BAIXA IS NULL  \n"
               +" INNER JOIN AGUA_MOVIMENTO AM ON AM.ID_AGUA = A.ID_AGUA\n"
               +" WHERE  AM.ID_EXERCICIO = " + Global.id_exercicio
               +" AND AM.DT_PAGAMENTO IS NULL AND AM.DT_VENCIMENTO < "+Util.quotarStr(Util.parseSqlDate(new Date()))
               +"\n AND A.ID_AGUA NOT IN (SELECT DISTINCT ID_AGUA FROM AGUA_MOVIMENTO M \n     INNER JOIN AGUA_COBRANCA C ON (M.ID_AGUA_COBRANCA = C.ID_AGUA_COBRANCA) WHERE M.DT_PAGAMENTO IS NOT NULL AND C.TP_COBRANCA = 1 AND M.ID_EXERCICIO = " +Global.id_exercicio+")"
               +" AND (ISENTO <> 1 OR (ISENTO IS NULL))"
               +" AND II.STATUS = 0"
               +" AND II.ID_EXERCICIO = " + Global.id_exercicio;
        try {
            ResultSet qry_contador = c.createStatement().executeQuery(sql_contador);
            qry_contador.next();
            // With no debtors, an empty list is returned, and exibirRelatorio still fills the
            // template with an empty data source.
            if (qry_contador.getInt(1) < 1){
                Util.mensagemAlerta("Nenhum devedor encontrado!");
                return lista;
            }
            count_total = qry_contador.getInt(1);
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.mensagemErro(ex.toString());
            return lista;
        }
        status = "Gerando relatório...Aguarde! ";
        
        // Lists every candidate water record of the exercise; the overdue, unpaid and type-1
        // filters are applied per record by the parcel query below.
        String sql = " SELECT DISTINCT M.ID_AGUA, II.INSCRICAO, P.NOME " 
               +" FROM AGUA_MOVIMENTO M"
               +" INNER JOIN AGUA A ON A.ID_AGUA = M.ID_AGUA"
               +" INNER JOIN IPTU_IMOVEL II ON II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL"
               +" INNER JOIN PESSOA_IMOVEL PI ON PI.ID_IMOVEL = II.ID_IMOVEL AND II.ID_EXERCICIO = PI.ID_EXERCICIO AND PI.TP_VINCULO = 2 AND PI.DT_BAIXA IS NULL"
               //Classifica devedores em qualquer categoria de acordo com a pessoa=proprietário
               +" INNER JOIN PESSOA P ON P.ID_PESSOA = PI.ID_PESSOA  "
               +" WHERE M.ID_EXERCICIO =" + Global.id_exercicio
               +" AND II.ID_EXERCICIO = " + Global.id_exercicio
               +" AND (A.ISENTO <> 1 OR (A.ISENTO IS NULL))"
               +" AND II.STATUS = 0"
               +" AND M.CANCELADO = 0"
               +" ORDER BY " + ordem;
              
        try {
            ResultSet qry = c.createStatement().executeQuery(sql);
            while ( qry.next() ) {
                // Counts every main row, whether or not it is later kept in the list.
                atual++;
                
                id_agua = qry.getInt("ID_AGUA");
                
                //Obtem dados da tabela com o SELECT SUM(...) AS TOTAL onde vai agregar todos os valores em um só, da mesma parcela
                String sql_parcelas = " SELECT M.ID_EXERCICIO, P.ID_PESSOA, P.NOME, INSCRICAO, M.TIPO_COBRANCA, M.PARCELA ,SUM(M.VALOR) AS VL_TOTAL"
                        +" FROM AGUA_MOVIMENTO M "
                        +"  INNER JOIN AGUA A ON A.ID_AGUA = M.ID_AGUA "
                        +" INNER JOIN IPTU_IMOVEL II ON II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL"
                        +" INNER JOIN PESSOA_IMOVEL PI ON PI.ID_IMOVEL = II.ID_IMOVEL AND II.ID_EXERCICIO = PI.ID_EXERCICIO AND PI.TP_VINCULO = 2 AND PI.DT_BAIXA IS NULL"
                        +" INNER JOIN PESSOA P ON P.ID_PESSOA = PI.ID_PESSOA "
                        +"  INNER JOIN AGUA_COBRANCA C2 ON M.ID_AGUA_COBRANCA = C2.ID_AGUA_COBRANCA "
                        +" WHERE C2.TP_COBRANCA <> 1 AND M.DT_PAGAMENTO IS NULL AND M.DT_VENCIMENTO < "+Util.quotarStr(Util.parseSqlDate(new Date()))+" AND M.ID_AGUA = " +id_agua
                        +" AND M.CANCELADO = 0"
                        //Desconsidera os que já pagaram cobrança do tipo 1 no exercício
                        +" AND M.ID_AGUA NOT IN (SELECT DISTINCT ID_AGUA FROM AGUA_MOVIMENTO M \n     INNER JOIN AGUA_COBRANCA C ON (M.ID_AGUA_COBRANCA = C.ID_AGUA_COBRANCA) WHERE M.DT_PAGAMENTO IS NOT NULL AND C.TP_COBRANCA = 1 AND M.ID_EXERCICIO = " +Global.id_exercicio+")"
                        +" GROUP BY M.ID_EXERCICIO, P.ID_PESSOA, P.NOME,INSCRICAO, M.TIPO_COBRANCA,M.PARCELA"
                        +" ORDER BY M.PARCELA";
                
                ResultSet qry2 = c.createStatement().executeQuery(sql_parcelas);
                String inscricao = null;
                // One Tabela per water record, accumulated over all of its parcel rows.
                Tabela tab = new Tabela();
                int parcela_count = 0;
                while (qry2.next()){
                    parcela_count++;
                    // Inscription and owner are overwritten on each row, so the values from the
                    // last parcel row remain.
                    inscricao = qry2.getString("INSCRICAO");
                    tab.setInscricao(inscricao);
                    tab.setProprietario(qry2.getString("NOME"));

                    //Concatena parcelas
                    if (tab.getParcelas().equals("")){
                        tab.setParcelas(qry2.getString("PARCELA"));
                    } else {
                        tab.setParcelas(tab.getParcelas()+", "+ qry2.getString("PARCELA"));
                    }
                    //Soma os valores
                    tab.setVl_total(tab.getVl_total()+qry2.getDouble("VL_TOTAL"));
                }
                // Each inner statement is closed inside the loop, so statements do not pile up on
                // the shared connection.
                qry2.getStatement().close();
                // Number of grouped parcel rows for the record, which is zero when the query found
                // nothing.
                tab.setNum_parcela(parcela_count);
                //Lista elementos se tiver encontrado dados e o valor total for > ZERO 
                if ( inscricao != null && tab.getVl_total() > 0 ) {
                    lista.add(tab);
                }
                //atualiza menu de andamento
                atualizaMenu(status, count_total, atual);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.mensagemErro(ex.toString());
        }
        return lista;
    }
    
    /**
     * Needs DlgImprimirDevedores.progress to exist already, since it is reached through that
     * static field.
     */
    public static void zeraMenu(){
        status = "";
        count_total = 0;
        atual = 0;
        DlgImprimirDevedores.progress.setMinimum(0);
    }

    /**
     * Sets the bar to atual and then resets its maximum to total on every call.
     */
    public static void atualizaMenu(String status, int total, int atual){
        DlgImprimirDevedores.progress.setValue(atual);
        DlgImprimirDevedores.progress.setMaximum(total);
    }

    /**
     * Integer percentage, truncated: 3 of 8 gives 300/8 = 37; a qtd_total of zero throws
     * ArithmeticException.
     */
    public static int porcentagem(int qtd_total, int qtd_atual){
        return (qtd_atual*100)/qtd_total;
    }

    //Classe que define e acumula dados da tabela Parcelas
    public class Tabela {
        /**
         * JRBeanCollectionDataSource reads these properties through the getters, so a renamed
         * getter changes the field name the template sees.
         */
        private String inscricao = "";
        private String proprietario = "";
        /**
         * Starts empty because the loop in getRelatorio tests for "" to decide whether a separator
         * is needed.
         */
        private String parcelas = "";
        private double vl_total = 0;
        private int num_parcela = 0;
        
        public String getInscricao() {
            return inscricao;
        }
        public void setInscricao(String inscricao) {
            this.inscricao = inscricao;
        }
        public String getParcelas() {
            return parcelas;
        }
        public void setParcelas(String parcelas) {
            this.parcelas = parcelas;
        }
        public String getProprietario() {
            return proprietario;
        }
        public void setProprietario(String proprietario) {
            this.proprietario = proprietario;
        }
        public double getVl_total() {
            return vl_total;
        }
        public void setVl_total(double vl_total) {
            this.vl_total = vl_total;
        }
        public int getNum_parcela() {
            return num_parcela;
        }
        public void setNum_parcela(int num_parcela) {
            this.num_parcela = num_parcela;
        }
    }//classe
    
}
