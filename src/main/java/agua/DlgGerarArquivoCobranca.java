/*
 * Builds a fixed-width text file of water charges, one line per property and charge type, each
 * followed by that charge's installments with their barcodes. On construction the dialog loads the
 * output path and the febrab code from IPTU_CONFIGURACAO and fills the neighbourhood combo. F6 or
 * the Gerar Arquivo button checks that a path was typed and then runs gerarArquivo. gerarArquivo
 * first counts the matching rows to size the progress bar. It then walks the header query and, for
 * each row, runs an installment query whose rows are appended to the same line. Each barcode gets
 * a check digit from calcModulo10.
 */
package agua;

import componente.Acesso;
import componente.Util;

import comum.cadastro.ComboGlobal;

import eddydata.sql.Valor;

import java.io.File;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.HashSet;

import javax.swing.JFileChooser;

public class DlgGerarArquivoCobranca extends componente.HotkeyDialog {
    
    /**
     * Gives out every connection the dialog uses through novaTransacao: the long-lived one for the
     * combo and the short-lived ones for configuration and generation.
     */
    private Acesso acesso;
    private boolean erros;
    private int mes;
    private Connection transacao;
    private String id_recurso;
    private int febraban = 0;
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
     * Filled from LOCAL_ARQUIVO and copied into txtCaminho once, in the constructor. The file
     * actually written is whatever txtCaminho holds when F6 runs, so later edits to the text field
     * win over this value.
     */
    private String caminho_arq = "";
    /**
     * Read once from the FEBRABAN column and formatted as four digits inside every barcode. It
     * keeps 0 when IPTU_CONFIGURACAO has no row or the query fails.
     */
    private int febrab = 0;
    private String local_pagto_iptu = "";
    /**
     * Overwritten with each header row's INSCRICAO during generation, so after a run it holds the
     * value of the last line written, or of the row being processed when a failure stopped the
     * loop.
     */
    private String inscricao = "";

    /**
     * Creates new form DlgGerarArquivoCobranca
     */
    public DlgGerarArquivoCobranca(Acesso acesso) {
        // Passing a null owner with true gives a modal dialog with no parent frame, so the caller
        // blocks until it is disposed.
        super((java.awt.Frame) null, true);
        // Must run first: every Swing field used below is null until initComponents creates it.
        initComponents();
        this.acesso = acesso;
        // This connection is kept as a field to fill the bairro combo and is closed by dispose; it
        // is not the one gerarArquivo reads from, each query step below opens its own connection.
        this.transacao = acesso.novaTransacao();

        // Centering uses getSize(), which is only meaningful after the pack() at the end of
        // initComponents.
        java.awt.Dimension dimension = getToolkit().getScreenSize();
        int x = (int) (dimension.getWidth() - getSize().getWidth())/ 2;
        int y = (int) (dimension.getHeight() - getSize().getHeight())/2;

        setLocation(x, y);
        
        // Runs before txtCaminho is set so the configured path, or an empty string when no
        // configuration row exists, is shown as the default.
        carregaConfiguracao();
        txtCaminho.setText(caminho_arq);
        
        // ComboGlobal fills its own cmbBairroEntrega from the kept connection for
        // Global.id_cidade. Only the model is borrowed, and its items are later cast to Valor when
        // the filter is built.
        ComboGlobal combo = new ComboGlobal(true);
        combo.preencherCmbBairro(transacao, Global.id_cidade, 3);
        txtBairroEntr.setModel(combo.cmbBairroEntrega.getModel());
        //Desmarcando o registro atual nos combos para que ele realmente n Selecone seus itens 
        txtBairroEntr.setSelectedIndex(-1);  
    }

    /**
     * Reads only the first row of IPTU_CONFIGURACAO. With no row, the fields keep their defaults
     * of "" and 0. Any exception is printed and swallowed, so the dialog still opens with those
     * defaults.
     */
    private void carregaConfiguracao () {
        String sql = " SELECT FEBRABAN, LOCAL_ARQUIVO, LOCAL_PAGTO_CARNE" 
                + " FROM IPTU_CONFIGURACAO";
        
        try (Connection c = acesso.novaTransacao()) {
            ResultSet qry = c.createStatement().executeQuery(sql);
            
            if (qry.next()) {
                caminho_arq = qry.getString("LOCAL_ARQUIVO");
                febrab = qry.getInt("FEBRABAN");
                local_pagto_iptu = qry.getString("LOCAL_PAGTO_CARNE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the whole export synchronously. It counts rows, writes one line per header row, and
     * then shows a success or failure message. The ordering radios and the neighbourhood filter
     * are read from the widgets at call time.
     */
    private void gerarArquivo(){
        // Accumulates the current record. It is reset per header row and printed once that row's
        // installments have all been appended.
        String l  = "";
        String ls = "";
        String ordem = "";
        // Upper bound of the progress bar. It stays 0 if the count query fails, yet generation
        // still goes on.
        int max = 0;
        
        // verificar ordenação
        if(rdoInscricao.isSelected()) ordem = " ORDER BY II.INSCRICAO ";
        else if(rdoProprietario.isSelected()) ordem = " ORDER BY P1.NOME ";
        
        // The filter applies only when a neighbourhood is selected in the combo and the checkbox
        // is ticked. The Valor's id is spliced straight into both queries together with
        // Global.id_cidade. The leading newline separates it from the exercise condition.
        String where_bairro = "";
        if (txtBairroEntr.getSelectedIndex() > -1 && cbBairro.isSelected()) {
        	where_bairro = "\nAND B.ID_BAIRRO = " + ((Valor)txtBairroEntr.getSelectedItem()).getValor() + " AND B.ID_CIDADE = " + Global.id_cidade;
        }
        
        // Mirrors the joins and filters of the header query: current exercise, uncancelled
        // movements, a live owner link with TP_VINCULO = 2, ISENTO null or not 1, and STATUS 0.
        // DISTINCT over inscricao, charge type and water id counts property/charge-type pairs.
        String sql_cont = " SELECT DISTINCT II.INSCRICAO, M.TIPO_COBRANCA, A.ID_AGUA" 
        	+ " FROM AGUA_MOVIMENTO M" 
        	+ " INNER JOIN AGUA A ON A.ID_AGUA = M.ID_AGUA" 
        	+ " INNER JOIN IPTU_IMOVEL II ON II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL" 
        	+ " INNER JOIN PESSOA_IMOVEL PI ON PI.ID_IMOVEL = II.ID_IMOVEL AND II.ID_EXERCICIO = PI.ID_EXERCICIO AND PI.TP_VINCULO = 2 AND PI.DT_BAIXA IS NULL"
        	+ " INNER JOIN PESSOA P ON P.ID_PESSOA = PI.ID_PESSOA" 
        	+ " INNER JOIN IMOVEL I ON I.ID_IMOVEL = II.ID_IMOVEL"
        	+ " INNER JOIN BAIRRO_LOGRADOURO BL ON BL.ID_BAIRROLOGRADOURO = I.ID_BAIRROLOGRADOURO"
        	+ " INNER JOIN BAIRRO B ON B.ID_BAIRRO = BL.ID_BAIRRO AND BL.ID_CIDADE = B.ID_CIDADE"
        	+ " INNER JOIN LOGRADOURO L ON L.ID_LOGRADOURO = BL.ID_LOGRADOURO AND L.ID_CIDADE = BL.ID_CIDADE"
        	+ " WHERE II.ID_EXERCICIO = " + Global.id_exercicio  + "\n"  
        	+ where_bairro
        	+ " AND M.CANCELADO=0 " 
        	+ " AND (A.ISENTO <> 1 or (A.ISENTO IS NULL)) AND II.STATUS = 0 ";
        // Wrapping the DISTINCT query in a derived table lets count(*) count its distinct rows
        // rather than the raw joined rows.
        String sql_cont2 = "select count(*) from (" + sql_cont + ") A";
                
        try (Connection c = acesso.novaTransacao()) {
            ResultSet qry_cont = c.createStatement().executeQuery(sql_cont2);
            if (qry_cont.next()) {
                max = qry_cont.getInt(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // JProgressBar clamps values above the maximum, so the bar simply stays full if more
        // header rows arrive than were counted.
        pbProgresso.setMinimum(0);
        pbProgresso.setMaximum(max);

        lblStatus.setText("Preparando os dados para a criação do arquivo ...");
        // When started from the button, this method runs on the event dispatch thread, so queued
        // repaints would not show until it returns. Painting straight onto the panel's Graphics
        // makes the status text appear now.
        pnlCorpo.paint(pnlCorpo.getGraphics());

        // The header query carries the person, street and neighbourhood names needed for the line.
        // DISTINCT includes PNOME, so a property with two active TP_VINCULO = 2 owners yields two
        // lines. The ordering follows the radios: Inscrição sorts by II.INSCRICAO and Proprietário
        // by P.NOME. Any other choice, that is Endereço, sorts by the trimmed street name, then
        // the house number.
        String sql_capa = " SELECT DISTINCT II.INSCRICAO, P.NOME PNOME, TRIM(L.NOME) LNOME, B.NOME BNOME, M.ID_EXERCICIO, M.TIPO_COBRANCA, I.NR_IMOVEL, A.ID_AGUA" 
        	+ " FROM AGUA A "
        	+ " INNER JOIN AGUA_MOVIMENTO M ON M.ID_AGUA = A.ID_AGUA"  
        	+ " INNER JOIN IPTU_IMOVEL II ON II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL" 
        	+ " INNER JOIN PESSOA_IMOVEL PI ON PI.ID_IMOVEL = II.ID_IMOVEL AND II.ID_EXERCICIO = PI.ID_EXERCICIO AND PI.TP_VINCULO = 2 AND PI.DT_BAIXA IS NULL"
        	+ " INNER JOIN PESSOA P ON P.ID_PESSOA = PI.ID_PESSOA" 
        	+ " INNER JOIN IMOVEL I ON I.ID_IMOVEL = II.ID_IMOVEL"
        	+ " INNER JOIN BAIRRO_LOGRADOURO BL ON BL.ID_BAIRROLOGRADOURO = I.ID_BAIRROLOGRADOURO"
        	+ " INNER JOIN BAIRRO B ON B.ID_BAIRRO = BL.ID_BAIRRO AND BL.ID_CIDADE = B.ID_CIDADE"
        	+ " INNER JOIN LOGRADOURO L ON L.ID_LOGRADOURO = BL.ID_LOGRADOURO AND L.ID_CIDADE = BL.ID_CIDADE"
        	+ " WHERE II.ID_EXERCICIO = " + Global.id_exercicio  
        	+ where_bairro
        	+ " AND M.CANCELADO=0" 
        	+ " AND (A.ISENTO IS NULL OR A.ISENTO <> 1) AND II.STATUS = 0 "
        	+ " ORDER BY " 
        		+ (rdoInscricao.isSelected() ? "II.INSCRICAO" : (rdoProprietario.isSelected() ? "P.NOME" : "TRIM(L.NOME) ASC, I.NR_IMOVEL ASC")); 
        // One connection serves both the header query and every per-row installment query. It is
        // opened outside a try-with-resources because the finally block must also close the
        // writer.
        Connection c = acesso.novaTransacao();
        PrintWriter p = null;
    
        try {
            //Cria um arquivo no caminho desejado pelo usuário
            File file = new File(txtCaminho.getText());          
            // PrintWriter(File) creates or truncates the file and writes in the platform default
            // charset. An unusable path, such as a directory, throws here and goes to the catch
            // before any query runs.
            p = new PrintWriter(file);
                        
            ResultSet qry_capa = c.createStatement().executeQuery(sql_capa);
                       
            lblStatus.setText(pbProgresso.getValue() + "/" + max + "   criando arquivo ...");
            pnlCorpo.paint(pnlCorpo.getGraphics());                
                    
                    // One-based count of header rows processed, shown as "cont/max" and fed to the
                    // progress bar.
                    int cont = 0;
                    HashSet<String> ids_agua = new HashSet<String>();
                                                        
                    // "0.00" always gives two decimals and no grouping, but the separator follows
                    // the default locale. Example 1234.5: a comma locale gives "1234,50", which
                    // convertToJavaFloat turns into "1234.50" and the replace into "123450". A dot
                    // locale gives "1234.50", which convertToJavaFloat already reduces to
                    // "123450". Either way strZero then pads it to ten characters as cents.
                    DecimalFormat df = new DecimalFormat("0.00");
                    
                    while (qry_capa.next()) {
                        cont++;
                        lblStatus.setText(cont + "/" + max);

                        pbProgresso.setValue(cont);
                        //para não ficar paint toda hora, a cada 10 registros, pinta na tela
                        if ((pbProgresso.getValue() % 10) == 0) {
                            pnlCorpo.paint(pnlCorpo.getGraphics());
                        }
                        inscricao = qry_capa.getString("INSCRICAO");
                        l = "";
                        // Header layout widths are inscricao 5, owner name 30, street 30, house
                        // number 5, neighbourhood 20, exercise 4 and charge label 20, which is 114
                        // characters before the first installment.
                        l = l + Util.Texto.strZero(qry_capa.getString("INSCRICAO"), 5);
                    
                        String nome = qry_capa.getString("PNOME");
                        // Names are cut to 30 before alignment so the field cannot grow. A null
                        // PNOME throws here, ending the loop through the catch with earlier lines
                        // kept.
                        if (nome.length() > 30) nome = nome.substring(0, 30);
                        l = l + Util.Texto.alinharEsquerda(nome, 30);
                                                      
                        String logradouro = qry_capa.getString("LNOME");
                        if (logradouro.length() > 30) logradouro = logradouro.substring(0, 30);
                        l = l  + Util.Texto.alinharEsquerda(logradouro, 30);
                                              
                        // The house number is right-aligned in 5 and, unlike the text fields, is
                        // not truncated first.
                        l = l + Util.Texto.alinharDireita(qry_capa.getString("NR_IMOVEL"), 5);
                                              
                        String bairro = qry_capa.getString("BNOME");
                        if (bairro.length() > 20) bairro = bairro.substring(0, 20);
                        l = l  + Util.Texto.alinharEsquerda(bairro, 20);
                                              
                        l = l  + Util.Texto.alinharEsquerda(qry_capa.getString("ID_EXERCICIO"), 4);
                        int tipo_cobranca = qry_capa.getInt("TIPO_COBRANCA");
                        // 1 maps to RESIDENCIAL and 2 to COMERCIAL. Any other value, including 0,
                        // becomes INDUSTRIAL, so "AGUA INDUSTRIAL" (15 characters) is padded to
                        // 20.
                        String tipo = tipo_cobranca == 1 ? "RESIDENCIAL" : (tipo_cobranca == 2 ? "COMERCIAL" : "INDUSTRIAL");
                        l = l  + Util.Texto.alinharEsquerda("AGUA " + tipo, 20);
                        
                        // Selects this water account's movements for the same charge type and
                        // exercise with no cancellation date. It orders them by TP_COBRANCA, due
                        // date and installment number, so each block lands on the line in that
                        // order. The number of installments varies, so line lengths vary between
                        // records.
                        String sql_parcelas = "SELECT M.VALOR, M.DT_VENCIMENTO, M.NOSSO_NUMERO, C.TP_COBRANCA"
                        		+ " FROM AGUA_MOVIMENTO M INNER "
                        		+ " JOIN AGUA_COBRANCA C ON (M.ID_AGUA_COBRANCA = C.ID_AGUA_COBRANCA)"
        						+ " WHERE M.ID_AGUA = " + qry_capa.getString("ID_AGUA") 
        						+ " AND M.TIPO_COBRANCA = " + tipo_cobranca
        						+ " AND M.ID_EXERCICIO = " + Global.id_exercicio + " AND M.DT_CANCELAMENTO IS NULL"
        						+ " ORDER BY C.TP_COBRANCA, M.DT_VENCIMENTO, M.PARCELA, C.TP_COBRANCA ASC ";
    		            // Runs on the same connection while qry_capa is still being read. The
    		            // header result set is not closed by this, because a separate Statement is
    		            // created.
    		            ResultSet rs = c.createStatement().executeQuery(sql_parcelas);		           
                        // Each installment appends its value in cents (10), due date from
                        // parseSqlToBrDate, nosso número through strZero(8) and a 44-wide barcode.
                        // The barcode is built twice. The first string has no check digit, and
                        // calcModulo10 runs on it with "-/.'" stripped. The second inserts that
                        // digit as the fourth character, after "81" and the 6/7 marker, so the
                        // digit never feeds its own calculation. TP_COBRANCA 1 gives "6", and any
                        // other value "7". The value part is "000000000.00" with the comma
                        // removed, so 1234.5 gives "00000123450".
                        while (rs.next()) {
                        	//Monta valor
                        	l = l + Util.Texto.strZero(convertToJavaFloat(df.format(rs.getDouble("VALOR"))).replace(".", ""), 10);
                        	//Monta data
                        	l = l + Util.parseSqlToBrDate(rs.getDate("DT_VENCIMENTO"));
                        	//Monta nosso número
                    		l = l + Util.Texto.strZero(rs.getString("NOSSO_NUMERO"), 8);
                            
                            //Começo montar o código de barras
                            String id_sistema =  "020"; 
                            //Forma o código de barras
                            String formaDigito = "81" + (rs.getInt("TP_COBRANCA") == 1 ? "6" : "7" ) + 
                            		Util.desmascarar(",", Util.formatarDecimal("000000000.00", rs.getDouble("VALOR"))) +
                            		Util.formatarDecimal("0000", febrab) + 
                            		Util.parseSqlDate(rs.getDate("DT_VENCIMENTO")) + 
                            		Util.formatarDecimal("00000000000000", rs.getBigDecimal("NOSSO_NUMERO")) + 
                            		id_sistema;
                            //Calcula dígito
                            int digitoGeral = calcModulo10(Util.desmascarar("-/.'", formaDigito));
                            //Refaz código de barras
                            String barcode =  "81" + (rs.getInt("TP_COBRANCA") == 1 ? "6" : "7" ) + 
                            		digitoGeral + 
                            		Util.desmascarar(",", Util.formatarDecimal("000000000.00", rs.getDouble("VALOR"))) +
                            		Util.formatarDecimal("0000", febrab) + 
                            		Util.parseSqlDate(rs.getDate("DT_VENCIMENTO")) + 
                            		Util.formatarDecimal("00000000000000", rs.getBigDecimal("NOSSO_NUMERO")) + 
                            		"020";
                            // The same "-/.'" characters are stripped before the barcode is placed
                            // in its 44-column field.
                            l = l + Util.Texto.alinharEsquerda(Util.desmascarar("-/.'", barcode), 44);
                        }
                        
                        // A blank 84-wide field closes every record, after however many
                        // installment blocks it has.
                        l = l + Util.Texto.alinharEsquerda("",84);
                        
                        // A literal "\n" ends each record whatever the platform, since print adds
                        // no separator of its own.
                        l = l + "\n";
                        //grava arquivo
                        p.print(l);
                    } //WHILE CAPA
                    
                    //Fecha o arquivo
                    p.close();

                    // Shown only when every header row was written without an exception.
                    Util.mensagemInformacao("Arquivo gerado com sucesso!");
                    
                   }catch( Exception e ){
                        // Any failure goes here: file creation, either query, or a null column.
                        // The file keeps what was printed so far.
                        Util.erro("Falha ao gerar o arquivo.", e);
                }finally{
                    // Closes the file, keeping the lines printed before a failure.
                    if (p != null) p.close();
                    try {
                        // Closed whether generation succeeded or failed. A close error is only
                        // printed.
                        c.close();
                        
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                }//FIM TRY
    }

    /**
     * Cálculo do Módulo 10.
     * Multiplica os dígitos por 2 e 1 alternadamente, da direita para a esquerda.
     * @param codigoBarras Código de Barras SEM o dígito verificador
     * @return DV gerado
     */
    private int calcModulo10(String codigoBarras) {
        //código de barras
        char[] charCodigoDeBarras = codigoBarras.toCharArray();

        // Holds one integer per input character, in the same left-to-right order.
        int[] digitos = new int[charCodigoDeBarras.length];

        for (int i = 0; i < charCodigoDeBarras.length; i++) {
            // parseInt throws on any non-digit, so callers must strip separators first, as
            // gerarArquivo does with "-/.'".
            digitos[i] = Integer.parseInt(String.valueOf(charCodigoDeBarras[i]));
        }

        //Efetuando o cálculo "módulo 10"
        int[] pesos = new int[digitos.length]; //sequência alternada de valores
        // Running sum of the weighted digits, later turned into the check digit.
        int result = 0;
        // Starting false makes the rightmost digit weight 2, and the weights then alternate 1, 2,
        // 1 going left.
        boolean flag = false;

        //multiplica os numeros por 1 e 2 alternadamente
        for (int i = digitos.length - 1; i >= 0; i--) {
            // Weights depend only on position from the right, so inputs of odd and even length
            // both end with weight 2. For "1234" the weights are 1, 2, 1, 2.
            if (flag) {
                pesos[i] = 1;
            } else {
                pesos[i] = 2;
            }

            flag = !flag;
        }

        //soma os dígitos do produto
        for (int i = 0; i < digitos.length; i++) {
            // Continuing "1234": the products are 1, 4, 3 and 8, which sum to 16.
            int temp = digitos[i] * pesos[i];
            // A product can reach at most 18 (9 × 2), so adding its tens and units digits
            // suffices. For example, 14 contributes 1 + 4 = 5.
            if (temp >= 10) {
                result = result + ((temp / 10) + (temp % 10));
            } else {
                result = result + temp;
            }
        }
        
        // For "1234", 16 % 10 = 6 and 10 − 6 = 4. A sum that is a multiple of 10 gives 10 here.
        result = 10 - (result % 10);

        // Folds 10 to 0, so the returned digit is always 0–9. An empty input sums to 0 and also
        // returns 0.
        if (result == 10) {
            result = 0;
        }

        return result;
    }
    
    /**
     * Turns a comma-decimal string into dot-decimal text by dropping every dot and then changing
     * every comma to a dot. "1.234,56" becomes "1234.56", and "1234.50" becomes "123450". A null
     * input, or one that ends up empty, returns "0".
     */
    public static String convertToJavaFloat(String valor)
    {
        
        if (valor == null) return "0";
        
        StringBuffer sb = new StringBuffer(valor.length());
        sb.append(valor);

        for (int i = 0; i < sb.length(); ++i) {
            char c = sb.charAt(i);
            switch (c) {
                case '.':
                    // qualquer ponto é eliminado;
                    sb.deleteCharAt(i--);
                    break;
                case ',':
                    // vírgulas são substituídas por pontos
                    sb.setCharAt(i, '.');
                    break;
            }
        }

        if (sb.length() == 0) return "0";
        return new String(sb);
    }

    /**
     * Rebuilds the whole log text with txt and a newline appended at the end.
     */
    private void addText(String txt) {
        txtLog.setText(txtLog.getText() + txt + "\n");
    }

    /**
     * A path made only of blanks counts as missing. Otherwise the export runs to completion before
     * this returns.
     */
    protected void eventoF6() {
        if (txtCaminho.getText().trim().length() == 0) Util.mensagemAlerta("Favor, selecione o caminho para exportar o arquivo");
        else gerarArquivo();
    }

    private void fechar() {
        dispose();
    }

    /**
     * F5, Fechar and the window's close button all end here, so the field's connection is closed
     * with the dialog.
     */
    @Override
    public void dispose() {
        try {
            transacao.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        super.dispose();
    }
    
    /**
     * JFileChooser defaults to files only, so the user picks or types a file name, not a
     * directory. The absolute path replaces txtCaminho, and cancelling leaves it unchanged.
     */
    private void selecionarDiretorio() {
        JFileChooser arquivo = new JFileChooser();
        if (arquivo.showOpenDialog(arquivo) == JFileChooser.APPROVE_OPTION) {
            txtCaminho.setText(arquivo.getSelectedFile().getAbsoluteFile().toString());
        }
        
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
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
        jScrollPane1 = new javax.swing.JScrollPane();
        txtLog = new javax.swing.JTextArea();
        rdoProprietario = new javax.swing.JRadioButton();
        labSubTitulo1 = new javax.swing.JLabel();
        jSeparator5 = new javax.swing.JSeparator();
        lblAno = new javax.swing.JLabel();
        txtCaminho = new javax.swing.JTextField();
        btnProcurar = new javax.swing.JButton();
        txtBairroEntr = new javax.swing.JComboBox<>();
        cbBairro = new javax.swing.JCheckBox();
        rdoEndereco = new javax.swing.JRadioButton();

        // Routes the window's close button to dispose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Gerar arquivo");

        jPanel1.setBackground(new java.awt.Color(255, 255, 255));
        jPanel1.setPreferredSize(new java.awt.Dimension(100, 65));

        labTitulo.setFont(new java.awt.Font("Dialog", 1, 14));
        labTitulo.setText("GERAR ARQUIVO DE COBRANÇA");

        labSubTitulo.setFont(new java.awt.Font("Dialog", 0, 12));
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
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 208, Short.MAX_VALUE)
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

        btnCancelar3.setFont(new java.awt.Font("Dialog", 0, 11));
        btnCancelar3.setMnemonic('C');
        btnCancelar3.setText("F5 - Fechar");
        btnCancelar3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelar3ActionPerformed(evt);
            }
        });
        jPanel4.add(btnCancelar3);

        btnOk.setFont(new java.awt.Font("Dialog", 0, 11));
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
        btnAjuda1.setFont(new java.awt.Font("Dialog", 0, 11));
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
        rdoInscricao.setFont(new java.awt.Font("Dialog", 0, 11));
        // Makes inscricao the default ordering of the export.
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

        jScrollPane1.setEnabled(false);

        txtLog.setEditable(false);
        txtLog.setColumns(20);
        txtLog.setFont(new java.awt.Font("Monospaced", 0, 10));
        txtLog.setRows(5);
        jScrollPane1.setViewportView(txtLog);

        rdoProprietario.setBackground(new java.awt.Color(250, 250, 250));
        buttonGroup1.add(rdoProprietario);
        rdoProprietario.setFont(new java.awt.Font("Dialog", 0, 11));
        rdoProprietario.setText("Proprietário");
        rdoProprietario.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdoProprietario.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdoProprietarioActionPerformed(evt);
            }
        });

        labSubTitulo1.setFont(new java.awt.Font("Dialog", 0, 11));
        labSubTitulo1.setText("Ordem da Emissão:");

        lblAno.setFont(new java.awt.Font("Dialog", 0, 11));
        lblAno.setText("Caminho a exportar:");

        txtCaminho.setFont(new java.awt.Font("Dialog", 0, 11));

        btnProcurar.setBackground(new java.awt.Color(204, 204, 204));
        btnProcurar.setFont(new java.awt.Font("AlArabiya", 0, 11));
        btnProcurar.setText("Navegar");
        btnProcurar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnProcurarActionPerformed(evt);
            }
        });

        txtBairroEntr.setFont(new java.awt.Font("Dialog", 1, 11));
        txtBairroEntr.setForeground(new java.awt.Color(0, 0, 102));
        txtBairroEntr.setName(""); // NOI18N
        txtBairroEntr.setOpaque(false);
        // Keeps the Bairro checkbox in step with the combo selection.
        txtBairroEntr.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtBairroEntrActionPerformed(evt);
            }
        });

        cbBairro.setBackground(new java.awt.Color(250, 250, 250));
        cbBairro.setFont(new java.awt.Font("Dialog", 0, 11));
        cbBairro.setText("Bairro");
        // The checkbox can be ticked by hand, but the filter still needs a selected neighbourhood
        // to take effect.
        cbBairro.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        rdoEndereco.setBackground(new java.awt.Color(250, 250, 250));
        // The three ordering radios share buttonGroup1, so exactly one of them is on at a time.
        buttonGroup1.add(rdoEndereco);
        rdoEndereco.setFont(new java.awt.Font("Dialog", 0, 11));
        rdoEndereco.setText("Endereço");
        rdoEndereco.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdoEndereco.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdoEnderecoActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout pnlCorpoLayout = new org.jdesktop.layout.GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 505, Short.MAX_VALUE)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 485, Short.MAX_VALUE)
                    .add(pbProgresso, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 481, Short.MAX_VALUE)
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 481, Short.MAX_VALUE)
                    .add(lblStatus, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 485, Short.MAX_VALUE)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(lblAno)
                        .add(8, 8, 8)
                        .add(txtCaminho, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 295, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnProcurar))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(cbBairro)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtBairroEntr, 0, 432, Short.MAX_VALUE))
                    .add(jSeparator5)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(labSubTitulo1)
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(rdoInscricao)
                                .add(18, 18, 18)
                                .add(rdoProprietario)
                                .add(18, 18, 18)
                                .add(rdoEndereco)))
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
                    .add(rdoProprietario)
                    .add(rdoEndereco))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jSeparator5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(txtBairroEntr, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 22, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(cbBairro, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(27, 27, 27)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblAno)
                    .add(btnProcurar)
                    .add(txtCaminho, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jSeparator2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(lblStatus)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pbProgresso, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 124, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);

        // Sets the dialog size that the constructor uses for centering.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnProcurarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnProcurarActionPerformed
        selecionarDiretorio();
    }//GEN-LAST:event_btnProcurarActionPerformed

    /**
     * Needs no body: gerarArquivo reads the radio state directly.
     */
    private void rdoProprietarioActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rdoProprietarioActionPerformed
    }//GEN-LAST:event_rdoProprietarioActionPerformed

    private void rdoInscricaoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rdoInscricaoActionPerformed
    }//GEN-LAST:event_rdoInscricaoActionPerformed

    private void btnCancelar3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelar3ActionPerformed
        fechar();
    }//GEN-LAST:event_btnCancelar3ActionPerformed

    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
        eventoF6();
    }//GEN-LAST:event_btnOkActionPerformed

    private void btnAjuda1MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_btnAjuda1MouseClicked
        Util.abrirURL("http://ajuda.example/helpwiki/index.php/IPTU/Gerar Arquivo Boleto");
    }//GEN-LAST:event_btnAjuda1MouseClicked

    /**
     * Ticks the Bairro checkbox whenever an item is chosen and clears it when the selection is
     * reset to -1.
     */
    private void txtBairroEntrActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtBairroEntrActionPerformed
        //Marca o checkbox de Bairro
        if (txtBairroEntr.getSelectedIndex() != -1)
        	cbBairro.setSelected(true);
        //Desmarca o checkbox de Bairro
        else
        	cbBairro.setSelected(false);
    }//GEN-LAST:event_txtBairroEntrActionPerformed

    private void rdoEnderecoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rdoEnderecoActionPerformed
    }//GEN-LAST:event_rdoEnderecoActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    public componente.EddyLinkLabel btnAjuda1;
    private javax.swing.JButton btnCancelar3;
    private javax.swing.JButton btnOk;
    private javax.swing.JButton btnProcurar;
    private javax.swing.ButtonGroup buttonGroup1;
    /**
     * Gates the neighbourhood filter together with the combo's selection.
     */
    private javax.swing.JCheckBox cbBairro;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JSeparator jSeparator5;
    private javax.swing.JLabel labSubTitulo;
    private javax.swing.JLabel labSubTitulo1;
    private javax.swing.JLabel labTitulo;
    private javax.swing.JLabel lblAno;
    private javax.swing.JLabel lblStatus;
    /**
     * Its range is reset at the start of every generation run.
     */
    private javax.swing.JProgressBar pbProgresso;
    private javax.swing.JPanel pnlCorpo;
    private javax.swing.JRadioButton rdoEndereco;
    private javax.swing.JRadioButton rdoInscricao;
    private javax.swing.JRadioButton rdoProprietario;
    /**
     * Raw combo whose items come from ComboGlobal's model and are read as Valor.
     */
    private javax.swing.JComboBox txtBairroEntr;
    private javax.swing.JTextField txtCaminho;
    private javax.swing.JTextArea txtLog;
    // End of variables declaration//GEN-END:variables

}
