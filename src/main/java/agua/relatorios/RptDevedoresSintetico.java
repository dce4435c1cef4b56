/*
 * Builds a summary debtors report that totals overdue debt by charge type for the current
 * exercise, then shows it in a viewer or prints it. exibirRelatorio reads the organ name and logo,
 * calls getRelatorio, and fills the compiled devedores_sintetico.jasper template with the rows.
 * getRelatorio first runs a count to decide whether there is anything to report and to size the
 * progress bar of DlgImprimirDevedores. It then runs one grouped query whose rows become Tabela
 * beans holding category, parcel count and total. The connection opened in the constructor serves
 * both queries and is closed by exibirRelatorio before filling.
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

public class RptDevedoresSintetico {
    private Acesso acesso;
    /**
     * Accepted and stored, but the grouped query orders by TIPO_COBRANCA and does not use it.
     */
    private String ordem = "";
    private Boolean ver_tela = true;
    /**
     * Opened by the constructor, used by both queries in getRelatorio, and closed in
     * exibirRelatorio, so an instance reports only once.
     */
    private Connection c = null;
    public static int count_total = 0;
    public static int atual = 0;
    private int id_movimento = 0;
    public static String status;
    
    public RptDevedoresSintetico(Dialog pai, Acesso acesso, String ordem){
        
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
            // Uses a separate transaction that is closed through its statement, leaving c open for
            // the report queries.
            qry = acesso.novaTransacao().createStatement().executeQuery(sql);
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
            // The grouped rows are already in lista, so the connection is released before the
            // template is filled.
            c.close();
            // Gera JasperPrint
            InputStream input = getClass().getResourceAsStream("/agua/rpt/devedores_sintetico.jasper");
            impressao = JasperFillManager.fillReport(input, parametros, ds);
            input.close();
            // ver_tela is never changed here, so the viewer branch is the one that always runs.
            if ( ver_tela ) {
                // Cria e mostra o visualizador
                JasperViewer viewer = new JasperViewer(impressao, false);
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
        count_total = 0;
        zeraMenu();
        
        // Counts water records with an active owner link that have a movement in the exercise
        // which is unpaid and past today's date, excluding exempt records and properties whose
        // status is not 0. The count only gates the report and sets the progress maximum.
        String sql_contador = " SELECT COUNT(ID_AGUA)"
               +" FROM AGUA A"
               +" INNER JOIN IPTU_IMOVEL II ON II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL"
               +" INNER JOIN PESSOA_IMOVEL PI ON PI.ID_IMOVEL = II.ID_IMOVEL AND II.ID_EXERCICIO = PI.ID_EXERCICIO AND TP_VINCULO = 2 AND PI.DT_BAIXA IS NULL"
               +" WHERE ID_AGUA IN (SELECT ID_AGUA FROM AGUA_MOVIMENTO WHERE ID_EXERCICIO = "+Global.id_exercicio+" AND ID_MOVIMENTO IN ("
               +"SELECT ID_MOVIMENTO  FROM AGUA_MOVIMENTO WHERE DT_PAGAMENTO IS NULL AND DT_VENCIMENTO < "+Util.quotarStr(Util.parseSqlDate(new Date()))+"))"
               +" AND (ISENTO <> 1 OR (ISENTO IS NULL))"
               +" AND II.STATUS = 0";
        try {
            ResultSet qry_contador = c.createStatement().executeQuery(sql_contador);
            qry_contador.next();
            // With no debtors, an empty list is returned, and the template is still filled with an
            // empty data source.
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
        
        // Returns one row per TIPO_COBRANCA, with the summed value and the number of overdue,
        // unpaid, uncancelled movements of charge types other than 1. Records that already paid a
        // type-1 charge in the exercise are excluded.
        String sql = " SELECT M.TIPO_COBRANCA, SUM(M.VALOR) AS VL_TOTAL, COUNT(M.PARCELA) AS PARCELAS"
                +"\nFROM AGUA_MOVIMENTO M  "
                +"\nINNER JOIN AGUA A ON A.ID_AGUA = M.ID_AGUA "
                +"\nINNER JOIN IPTU_IMOVEL II ON II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL"
                +"\nINNER JOIN PESSOA_IMOVEL PI ON PI.ID_IMOVEL = II.ID_IMOVEL AND PI.ID_EXERCICIO = II.ID_EXERCICIO AND PI.TP_VINCULO = 2 AND PI.DT_BAIXA IS NULL"
                +"\nINNER JOIN PESSOA P ON P.ID_PESSOA = PI.ID_PESSOA  "
                +"\n INNER JOIN AGUA_COBRANCA C2 ON M.ID_AGUA_COBRANCA = C2.ID_AGUA_COBRANCA "
                +" WHERE C2.TP_COBRANCA <> 1 AND M.DT_PAGAMENTO IS NULL AND M.DT_VENCIMENTO < "+Util.quotarStr(Util.parseSqlDate(new Date())) 
                +"\n AND (ISENTO <> 1 OR (ISENTO IS NULL))"
                +" AND II.STATUS = 0"
                +"\n AND CANCELADO = 0"
                +"\n AND A.ID_AGUA NOT IN (SELECT DISTINCT ID_AGUA FROM AGUA_MOVIMENTO M \n     INNER JOIN AGUA_COBRANCA C ON (M.ID_AGUA_COBRANCA = C.ID_AGUA_COBRANCA) WHERE M.DT_PAGAMENTO IS NOT NULL AND C.TP_COBRANCA = 1 AND M.ID_EXERCICIO = " +Global.id_exercicio+")"
                +"\n\n AND M.ID_EXERCICIO = "+Global.id_exercicio
                +"\n GROUP BY M.TIPO_COBRANCA"
                +"\n ORDER BY M.TIPO_COBRANCA "; 
              
        try {
            ResultSet qry = c.createStatement().executeQuery(sql);
            while ( qry.next() ) {
                // Counts grouped rows, one per charge type, not water records.
                atual++;
                
                String categoria = null;
                Tabela tab = new Tabela();
                int parcela_count=0;
                parcela_count++;
                
                // Codes 1, 2 and 3 become category names; any other code, for example "4", is kept
                // as it stands.
                categoria = qry.getString("TIPO_COBRANCA");
                if (categoria.equals("1")){
                    categoria = "RESIDENCIAL";
                } else if (categoria.equals("2")){
                    categoria = "COMERCIAL";
                } else if (categoria.equals("3")){
                    categoria = "INDUSTRIAL";
                }
                tab.setCategoria(categoria);
                // COUNT of movement rows in the group, so three overdue movements of commercial
                // type give 3.
                tab.setParcelas(qry.getInt("PARCELAS"));
                //Soma os valores
                tab.setVl_total(tab.getVl_total()+qry.getDouble("VL_TOTAL"));
                
                // Every group is added, whatever its total.
                lista.add(tab);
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
     * Needs DlgImprimirDevedores.progress to exist, since the bar is reached through that static
     * field.
     */
    public static void zeraMenu(){
        status = "";
        count_total = 0;
        atual = 0;
        DlgImprimirDevedores.progress.setMinimum(0);
    }

    public static void atualizaMenu(String status, int total, int atual){
        DlgImprimirDevedores.progress.setValue(atual);
        DlgImprimirDevedores.progress.setMaximum(total);
    }

    /**
     * Truncating integer percentage, so 1 of 3 gives 33; a qtd_total of zero throws
     * ArithmeticException.
     */
    public static int porcentagem(int qtd_total, int qtd_atual){
        return (qtd_atual*100)/qtd_total;
    }

    //Classe que define e acumula dados da tabela Parcelas
    public class Tabela {
        /**
         * The template reads categoria, parcelas and vl_total through these getters via
         * JRBeanCollectionDataSource.
         */
        private String categoria = "";
        private int parcelas = 0;
        private double vl_total = 0;
        
        public String getCategoria() {
            return categoria;
        }
        public void setCategoria(String categoria) {
            this.categoria = categoria;
        }
        public double getVl_total() {
            return vl_total;
        }
        public void setVl_total(double vl_total) {
            this.vl_total = vl_total;
        }

        public int getParcelas() {
            return parcelas;
        }

        public void setParcelas(int parcelas) {
            this.parcelas = parcelas;
        }
        
    }//classe
    
}
