/*
 * Produces a report listing, for each water account in the current fiscal year, the owner, the
 * summed charges, the number of charge movements, and both the property and delivery addresses.
 * The constructor shows a progress dialog at once. exibirRelatorio reads the agency name and logo,
 * builds the row list through getRelatorio, and fills the compiled parcelas.jasper template. The
 * progress dialog is disposed before the viewer opens or printing starts, and also when filling
 * fails. Sort order and extra filter text are passed in as raw SQL fragments and are placed
 * straight into the query.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

public class RptParcelas {
    private Acesso acesso;
    private String ordem="";
    private String pesquisa="";
    private Boolean ver_tela = true;
    /**
     * Dialog created and shown by the constructor, advanced per row in getRelatorio and disposed
     * in exibirRelatorio.
     */
    private DlgProgresso progress;
   
    /**
     * ordem is later used as the ORDER BY clause, and pesquisa as SQL text appended to the WHERE
     * clause.
     */
    public RptParcelas(Dialog pai, Acesso a, String ordem, String pesquisa) 
    {
        acesso = a;
        this.ordem = ordem;
        this.pesquisa = pesquisa;
        progress = new DlgProgresso(pai,0,0);
        progress.getLabel().setText("Preparando relatatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Forces an immediate paint, so the dialog appears before the query work that follows on
        // the same thread.
        progress.update( progress.getGraphics() );

    }
    
    public void exibirRelatorio() {
        
        // obtém dados do orgao
        String orgao = null;
        String sql = "SELECT NOME, LOGOTIPO FROM CONTABIL_ORGAO WHERE ID_ORGAO = "+Util.quotarStr(Global.Orgao.id);
        ResultSet qry = null;
        byte[] logotipo_bytes=null;
        try {
            // A separate transaction reads the agency name and logo, and its connection is closed
            // after the first row. A failure is only printed, so orgao stays null.
            qry = acesso.novaTransacao().createStatement().executeQuery(sql);
            qry.next();
            orgao = qry.getString(1);
            logotipo_bytes = qry.getBytes(2);
            qry.getStatement().getConnection().close();
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. "+e);
        }

        ImageIcon logotipo = new ImageIcon();
        if (logotipo_bytes != null) {
            logotipo.setImage( Toolkit.getDefaultToolkit().createImage(logotipo_bytes) );
        }
        
        // The rows are built eagerly here, before the template is filled.
        List lista = getRelatorio(ordem, pesquisa);
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        Map parametros = new HashMap();
        parametros.put("orgao",orgao);
        parametros.put("brasao", logotipo.getImage() );
        parametros.put("usuario", Global.Usuario.nome);
        
        JasperPrint impressao = null;
        try {
            InputStream input = getClass().getResourceAsStream("/agua/rpt/parcelas.jasper");
            impressao = JasperFillManager.fillReport(input, parametros, ds);
            input.close();
            // The dialog is disposed before the viewer opens, so it does not stay over the report.
            progress.dispose();
            if(ver_tela){
                JasperViewer viewer = new JasperViewer(impressao,false);
                viewer.setModalExclusionType(java.awt.Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
                viewer.setVisible(true);
            } else {
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            // The dialog is also disposed on failure, so an error never leaves it on screen.
            progress.dispose();
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. "+e);
        }
        
    }
    
    public List getRelatorio(String ordem, String cond_extra) {
        List lista = new ArrayList();
        
        // Groups charge movements per account and owner, summing their values and counting them.
        // Only charges with TP_COBRANCA 0 that are not cancelled are included.
        String sql = "SELECT II.INSCRICAO, AM.ID_AGUA, P.NOME, SUM(AM.VALOR) AS VALOR, \n" +
"TRIM(COALESCE((UPPER(AL.NOME) || ' ' || L.NOME || ', ' || I.NR_IMOVEL), L.NOME || ', ' || I.NR_IMOVEL)) as LOGRADOURO, \n" +
"TRIM(COALESCE((UPPER(ALEE.NOME) || ' ' || LEE.NOME || ', ' || EE.NR_IMOVEL), LEE.NOME || ', ' || EE.NR_IMOVEL)) as LOGRADOURO_ENTREGA, COUNT(AM.ID_AGUA) AS QTD \n" +
"FROM AGUA A \n" +
"INNER JOIN IPTU_IMOVEL II ON II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL \n" +
"INNER JOIN PESSOA_IMOVEL PI ON PI.ID_IMOVEL = II.ID_IMOVEL AND II.ID_EXERCICIO = PI.ID_EXERCICIO AND TP_VINCULO = 2 AND PI.DT_BAIXA IS NULL \n" +
"INNER JOIN PESSOA P ON P.ID_PESSOA = PI.ID_PESSOA \n" +
"INNER JOIN AGUA_MOVIMENTO AM ON AM.ID_AGUA = A.ID_AGUA \n" +
"INNER JOIN AGUA_COBRANCA AC ON AC.ID_AGUA_COBRANCA = AM.ID_AGUA_COBRANCA \n" +
"INNER JOIN IMOVEL I ON I.ID_IMOVEL = II.ID_IMOVEL \n" +
"INNER JOIN BAIRRO_LOGRADOURO BL ON I.ID_BAIRROLOGRADOURO = BL.ID_BAIRROLOGRADOURO \n" +
"INNER JOIN CIDADE C ON C.ID_CIDADE = BL.ID_CIDADE \n" +
"INNER JOIN LOGRADOURO L ON L.ID_LOGRADOURO = BL.ID_LOGRADOURO AND L.ID_CIDADE = BL.ID_CIDADE \n" +
"LEFT JOIN ABREVIATURA AL ON L.ID_ABREVIATURA = AL.ID_ABREVIATURA \n" +
"LEFT JOIN BAIRRO B ON BL.ID_BAIRRO = B.ID_BAIRRO AND BL.ID_CIDADE = B.ID_CIDADE \n" +
"LEFT JOIN ABREVIATURA AB ON B.ID_ABREVIATURA = AB.ID_ABREVIATURA \n" +
"INNER JOIN IMOVEL EE ON EE.ID_IMOVEL = II.ID_IMOVEL_ENTREGA \n" +
"INNER JOIN BAIRRO_LOGRADOURO BLE ON BLE.ID_BAIRROLOGRADOURO = EE.ID_BAIRROLOGRADOURO \n" +
"INNER JOIN BAIRRO BEE ON BEE.ID_BAIRRO = BLE.ID_BAIRRO AND BEE.ID_CIDADE = BLE.ID_CIDADE \n" +
"INNER JOIN CIDADE CEE ON CEE.ID_CIDADE = BEE.ID_CIDADE \n" +
"INNER JOIN LOGRADOURO LEE ON LEE.ID_LOGRADOURO = BLE.ID_LOGRADOURO AND LEE.ID_CIDADE = BLE.ID_CIDADE \n" +
"LEFT JOIN ABREVIATURA ALEE ON ALEE.ID_ABREVIATURA = LEE.ID_ABREVIATURA \n" +
"WHERE AM.ID_EXERCICIO = "+Global.id_exercicio + " \n" +
pesquisa +
"\nAND AC.TP_COBRANCA = 0 \n" +
"AND (AM.CANCELADO IS NULL OR AM.CANCELADO <> 1) \n" +
"GROUP BY II.INSCRICAO, AM.ID_AGUA, P.NOME, AL.NOME, L.NOME, I.NR_IMOVEL, ALEE.NOME, LEE.NOME, EE.NR_IMOVEL \n" +
"ORDER BY "+ordem;

        System.out.println(sql);
			
        EddyDataSource.Query qry = acesso.newQuery(sql);
        // The bar maximum is the row count, so each row moves the bar one step.
        progress.setMaxProgress( qry.getRowCount() );

        // With no rows, an empty list is returned and the report is filled with no data.
        if(qry.getRowCount()==0) return lista;
			
        while(qry.next()) 
        {
        	progress.setProgress( progress.getProgress()+1 );
                // The dialog is repainted only on every fifth row, at progress 5, 10, 15 and so
                // on.
                if (progress.getProgress() % 5 == 0 ) {
                    progress.paint( progress.getGraphics() );
                }

            // Columns 1, 3, 4, 5, 6 and 7 go into the bean. Column 2, the account id, is used only
            // for grouping.
            Tabela tab = new Tabela();
            tab.setInscricao(qry.getString(1));
            tab.setProprietario(qry.getString(3));
            tab.setEnd_imovel(qry.getString(5));
            tab.setEnd_entrega(qry.getString(6));
            tab.setVl_total(qry.getDouble(4));
            // The movement count is read as text, matching the String property the template reads.
            tab.setQtd_parc(qry.getString(7));
            
            lista.add(tab);
        }
        
        return lista;
    }


    /**
     * Row bean for JRBeanCollectionDataSource. The report fields resolve to these getters by
     * property name.
     */
    public class Tabela { 
        private String inscricao = "";
        private String proprietario = "";
        private String end_imovel = "";
        private String end_entrega = "";
        private double vl_total = 0;
        private String qtd_parc = "";

    public String getQtd_parc() {
        return qtd_parc;
    }

    public void setQtd_parc(String qtd_parc) {
        this.qtd_parc = qtd_parc;
    }
    
        public double getVl_total() {
            return vl_total;
        }

        public void setVl_total(double vl_total) {
            this.vl_total = vl_total;
        }
    
       public String getEnd_entrega() {
            return end_entrega;
        }

        public void setEnd_entrega(String end_entrega) {
            this.end_entrega = end_entrega;
        }

        public String getEnd_imovel() {
            return end_imovel;
        }

        public void setEnd_imovel(String end_imovel) {
            this.end_imovel = end_imovel;
        }



        public String getInscricao() {
            return inscricao;
        }

        public void setInscricao(String inscricao) {
            this.inscricao = inscricao;
        }

        public String getProprietario() {
            return proprietario;
        }

        public void setProprietario(String proprietario) {
            this.proprietario = proprietario;
        }

    }
    
}
