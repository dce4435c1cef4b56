/*
 * Shows a modal dialog that copies unpaid water-charge movements of one chosen past exercise into
 * the DIVIDA and DIVIDA_ITEM tables, all in one database transaction. The user picks the exercise,
 * which the spinner limits to years up to Global.id_exercicio - 1, and an inscription date. The
 * import button or eventoF4 then starts a background thread that opens a transaction from acesso
 * and calls importarAguaSJBV. On an exception it rolls back; otherwise it commits unless parar was
 * set. importarAguaSJBV counts and totals the candidate rows and asks for confirmation. It then
 * inserts one DIVIDA per grouped row and one DIVIDA_ITEM per qualifying installment, marking each
 * movement so later rows and runs skip it. The parar flag is shared by the thread, the
 * confirmation and the import loop, and the static progress widgets show count, percentage and
 * status for each row processed.
 */
package agua;

import componente.Acesso;
import componente.Callback;
import componente.HotkeyDialog;
import componente.Util;

import eddydata.modelo.DlgConfigurarSistema;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * eventoF5 overrides a HotkeyDialog hook to close the dialog; the import is started through
 * eventoF4, which the import button also calls.
 */
public class DlgImportarDivida extends HotkeyDialog {

    /**
     * Assigned by the second constructor and read only when a run starts, to open the transaction
     * and to run single-value queries inside it.
     */
    Acesso acesso;

	/**
	 * Reset to false at the start of each run and set to true by the thread's interrupt override
	 * or by a declined confirmation; the import loop checks it once per outer row and acao checks
	 * it before committing.
	 */
	private boolean parar;
	/**
	 * Keeps the most recent import thread so eventoF4 can tell whether a run is still alive.
	 */
	private Thread thread;
	private Acesso acessoAgua;



	private DlgConfigurarSistema dlg;

	/**
	 * Only passes parent and modality to HotkeyDialog; it neither calls initComponents nor sets
	 * acesso.
	 */
	public DlgImportarDivida(Frame parent, boolean modal) {
		super(parent, modal);
	}

	/**
	 * The order matters: initComponents creates exercicio and txtData, which iniciaValores and the
	 * date default then use, and pack inside initComponents sizes the window before it is centred.
	 */
	public DlgImportarDivida(Frame parent, Acesso acesso) {
		super(parent, true);
		this.initComponents();
		this.centralizar();
		iniciaValores();
		// The selected item is stored as a dd/MM/yyyy string for the last day of year
		// Global.id_exercicio - 1, the form that importarAguaSJBV later casts to String and
		// parses.
		this.txtData.setSelectedItem("31/12/" + (Global.id_exercicio - 1));
		// Runs after iniciaValores because JSpinner.setModel replaces an editor the spinner
		// created itself, which would discard a "####" editor installed earlier.
		this.formatajSpinner();
		this.setLocationRelativeTo(parent);
		this.acesso = acesso;
		txtData.requestFocus();
	}

	/**
	 * With the "####" pattern the year is shown without a grouping separator, so 1900 appears as
	 * 1900 and not as 1.900 or 1,900.
	 */
	public final void formatajSpinner() {
	    try {
	        exercicio.setEditor(new JSpinner.NumberEditor(exercicio, "####"));
	    }
	    catch(Exception e) {
	        Util.erro("Erro", e);
	    }
	}

	/**
	 * Returns MAX(max) + 1 over tabela, read through the given transaction, so rows inserted
	 * earlier in the same transaction are counted; max and tabela are pasted into the SQL text and
	 * must be a column name and a table name.
	 */
	public int novoCodigo(Connection transacao, String max,String tabela) throws SQLException{
        int codigo = 0;
            String sql = " SELECT MAX("+max+") + 1 FROM "+tabela;
            ResultSet rs = transacao.createStatement().executeQuery(sql);
            try {
                if ( rs.next() ) {
                    // On an empty table MAX is NULL, so MAX + 1 is NULL and JDBC getInt returns 0,
                    // which this branch turns into 1; a table whose highest id is 41 yields 42.
                    if (rs.getInt(1) == 0){
                        codigo = 1;
                    }else{
                        codigo = rs.getInt(1);
                    }
                }
                
            } finally {
                // Closing the statement also closes rs, so nothing is left open even when rs.next
                // throws.
                rs.getStatement().close();
            }
        return codigo;
    }


	/**
	 * Limits the spinner to 1900 through Global.id_exercicio - 1 in steps of 1 and starts it at
	 * the upper bound, so the current exercise can never be chosen.
	 */
	public final void iniciaValores() {

	    int min = 1900;
	      int max = Global.id_exercicio - 1;
	      int step = 1;
	      int initValue = Global.id_exercicio - 1;
	      SpinnerModel model = new SpinnerNumberModel(initValue, min, max, step);
	      // Prints the initial spinner value to standard output.
	      System.out.println(model.getValue());
	      exercicio.setModel(model);

	}



    /**
     * The static widgets are reassigned by every initComponents call, so they always refer to the
     * most recently built dialog; lblStatus is a per-instance field.
     */
    public static JPanel pnlMenu;
    private JLabel lblStatus;
    public static JProgressBar progress;
    public static JLabel lblRegistros;
    public static JLabel lblPorcentagem;

    /**
     * Restores the labels and bar to their idle state; the maximum is left as the last run set it.
     */
    public void zeraMenu() {
        lblRegistros.setText("0000/0000");
        lblPorcentagem.setText("0%");
        lblStatus.setText("Parado");
        progress.setMinimum(0);
        progress.setValue(0);
        progress.setIndeterminate(false);
    }

    /**
     * For total 250 and atual 5 it shows "0005/0250" and "2%", since porcentagem gives 5 * 100 /
     * 250 = 2, and moves the bar to 5 of 250.
     */
    public void atualizaMenu(int total, int atual, String status) {
        lblRegistros.setText(Util.formatarDecimal("0000", atual) + "/" + Util.formatarDecimal("0000", total));
        lblPorcentagem.setText(porcentagem(total, atual) + "%");
        lblStatus.setText(status);
        progress.setValue(atual);
        progress.setMaximum(total);
    }

    /**
     * Integer division truncates, so 2 of 3 rows gives 66; a total of 0 returns 0 instead of
     * dividing by zero.
     */
    private int porcentagem(int qtd_total, int qtd_atual) {
        int resp = 0;
        if (qtd_total == 0) {
            qtd_total = 0;
        } else {
            resp = qtd_atual * 100 / qtd_total;
        }
        return resp;
    }

    /**
     * Closing goes through fechar, the same path as the Fechar button.
     */
    @Override protected void eventoF5() {
        fechar();
    }

    /**
     * Only disposes the window; it does not interrupt or wait for an import thread started by
     * eventoF4.
     */
    private void fechar() {
        dispose();
    }

    /**
     * Does the import on a separate thread so the caller returns at once; the thread reports the
     * outcome through Util messages and restores the close button when it ends.
     */
    public void eventoF4() {
        // While an import runs (or waits for its confirmation), F4 does not start a second one.
        if (thread != null && thread.isAlive()) {
            return;
        }
        // Overriding interrupt makes an interrupt also set parar, because the import loop polls
        // parar rather than the thread's interrupt status.
        thread = new Thread() {

            @Override
            public void interrupt() {
                super.interrupt();
                parar = true;
            }

            @Override
            public void run() {
                // acao is called directly at the end of run, so all of its work, queries included,
                // runs on this background thread.
                Callback callback = new Callback() {

                    @Override
                    public void acao() {
                        // The Fechar button is hidden for the whole run, so it cannot be used
                        // while the transaction is open.
                        btnFechar.setVisible(false);
                        // Clears a parar left set by an earlier stopped or declined run, which
                        // would otherwise end this run at once.
                        parar = false;
                        // Each run gets its own connection and transaction, and acao closes it in
                        // finally.
                        Connection c = acesso.novaTransacao();
                        try {
                            importarAguaSJBV(c);
                            // A stopped or declined run returns here before commit, so its
                            // inserts are not committed and no success is reported.
                            if (parar) {
                                return;
                            }
                            // The commit happens only after every DIVIDA, DIVIDA_ITEM and
                            // AGUA_MOVIMENTO change has been made, so the run lands as one unit.
                            c.commit();
                            Util.mensagemInformacao("Dívida importada com sucesso!");
                        } catch (Exception ex) {
                            try {
                                // A failure while rolling back is swallowed so that the original
                                // exception is the one reported.
                                c.rollback();
                            } catch (Exception e) {
                            }
                            Util.erro("Falha ao importar dívida.", ex);
                        } finally {
                            // The close button comes back and the connection is released however
                            // the run ended.
                            btnFechar.setVisible(true);
                            try {
                                c.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                };
                callback.acao();
            }
        };
        // As a daemon, the thread does not keep the JVM alive if the application exits while it
        // runs.
        thread.setDaemon(true);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * Draws ids from the divida_item_id_divida_item_seq sequence with the PostgreSQL nextval call,
     * unlike novoCodigo; each call consumes a value even if the run is later rolled back.
     */
    private int novoIdDividaItem(Connection c) throws SQLException {
    	String sql = "select nextval('divida_item_id_divida_item_seq'::regclass)";
        return acesso.getPrimeiroValorInt(c, sql);
    }


    /**
     * Must be called with an open transaction on the import thread; it leaves parar true when the
     * user declines, which acao reads to skip the commit, and any SQLException or RuntimeException
     * propagates to acao's rollback.
     */
    public void importarAguaSJBV(Connection c) throws SQLException {

        lblStatus.setText("Verificando dívidas de água...");
        // The bar spins without a value while the count and total queries run, because the row
        // count is not known yet.
        progress.setIndeterminate(true);
        // This query returns one row per person, ligação and charge type, for unpaid,
        // non-cancelled, non-exempt movements of the chosen exercise with TP_COBRANCA 0. Ligações
        // with any paid TP_COBRANCA 1 movement in that exercise are left out.
        String sqlDivida =
        	 "SELECT P.ID_PESSOA, II.INSCRICAO, M.ID_AGUA, COUNT(M.ID_AGUA) AS QTD_PARCELAS, SUM(M.VALOR) AS VL_TOTAL,\n" +
             "II.ID_IMOVEL, COALESCE(II.ID_IMOVEL_ENTREGA, II.ID_IMOVEL) AS ID_IMOVEL_ENTREGA,\n" +
             "CASE WHEN M.TIPO_COBRANCA = 1 THEN 'RESIDENCIAL' ELSE 'COMERCIAL' END AS TIPO_COBRANCA_DESC, M.TIPO_COBRANCA, M.DIVIDA\n" +
             "FROM AGUA_MOVIMENTO M \n" +
             "INNER JOIN AGUA_COBRANCA C ON M.ID_AGUA_COBRANCA = C.ID_AGUA_COBRANCA\n" +
             "INNER JOIN AGUA A ON A.ID_AGUA = M.ID_AGUA \n" +
             "INNER JOIN IPTU_IMOVEL II ON II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL\n" +
             "INNER JOIN PESSOA_IMOVEL PI ON PI.ID_IMOVEL = II.ID_IMOVEL AND II.ID_EXERCICIO = PI.ID_EXERCICIO AND PI.TP_VINCULO = 2 AND PI.DT_BAIXA IS NULL \n" +
             "INNER JOIN PESSOA P ON P.ID_PESSOA = PI.ID_PESSOA  \n" +
             "WHERE M.DT_PAGAMENTO IS NULL\n" +
             "AND M.ID_EXERCICIO = " + exercicio.getValue() + "\n" +
             "AND (A.ISENTO <> 1 OR (A.ISENTO IS NULL)) AND II.STATUS = 0\n" +
             "AND (M.CANCELADO IS NULL OR M.CANCELADO <> 1)\n" +
             "AND C.TP_COBRANCA = 0\n" +
             "AND A.ID_AGUA NOT IN (SELECT DISTINCT ID_AGUA FROM AGUA_MOVIMENTO M \n" +
             "     INNER JOIN AGUA_COBRANCA C ON (M.ID_AGUA_COBRANCA = C.ID_AGUA_COBRANCA) WHERE M.DT_PAGAMENTO IS NOT NULL AND C.TP_COBRANCA = 1 AND M.ID_EXERCICIO = " + exercicio.getValue() + ")\n" +
             "GROUP BY P.ID_PESSOA, II.INSCRICAO, M.ID_AGUA, II.ID_IMOVEL, ID_IMOVEL_ENTREGA, M.TIPO_COBRANCA, M.DIVIDA\n" +
             "ORDER BY II.INSCRICAO";

        // Wrapping the grouped query as a subquery counts its rows, so total matches the number of
        // outer rows the loop will step through.
        String qtdSun = " SELECT COUNT(*) FROM (" + sqlDivida + ") A";
        int recebeQtdSum = acesso.getPrimeiroValorInt(c, qtdSun);

        // Sums M.VALOR over the same joined and filtered rows as sqlDivida but without grouping,
        // so the amount equals the VL_TOTAL of all outer rows added together, including rows the
        // loop later skips.
        String sqlTotalDivida =
            "SELECT SUM(M.VALOR)\n" +
             "FROM AGUA_MOVIMENTO M \n" +
             "INNER JOIN AGUA_COBRANCA C ON M.ID_AGUA_COBRANCA = C.ID_AGUA_COBRANCA\n" +
             "INNER JOIN AGUA A ON A.ID_AGUA = M.ID_AGUA \n" +
             "INNER JOIN IPTU_IMOVEL II ON II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL\n" +
             "INNER JOIN PESSOA_IMOVEL PI ON PI.ID_IMOVEL = II.ID_IMOVEL AND II.ID_EXERCICIO = PI.ID_EXERCICIO AND PI.TP_VINCULO = 2 AND PI.DT_BAIXA IS NULL \n" +
             "INNER JOIN PESSOA P ON P.ID_PESSOA = PI.ID_PESSOA  \n" +
             "WHERE M.DT_PAGAMENTO IS NULL\n" +
             "AND M.ID_EXERCICIO = " + exercicio.getValue() + "\n" +
             "AND (A.ISENTO <> 1 OR (A.ISENTO IS NULL)) AND II.STATUS = 0\n" +
             "AND (M.CANCELADO IS NULL OR M.CANCELADO <> 1)\n" +
             "AND C.TP_COBRANCA = 0\n" +
             "AND A.ID_AGUA NOT IN (SELECT DISTINCT ID_AGUA FROM AGUA_MOVIMENTO M \n" +
             "     INNER JOIN AGUA_COBRANCA C ON (M.ID_AGUA_COBRANCA = C.ID_AGUA_COBRANCA) WHERE M.DT_PAGAMENTO IS NOT NULL AND C.TP_COBRANCA = 1 AND M.ID_EXERCICIO = " + exercicio.getValue() + ")\n";


        double recebeValorSum = 0.0;
        ResultSet rs = c.createStatement().executeQuery(sqlTotalDivida);
        // SUM over no rows is NULL, which getDouble reads as 0.0, so an empty selection still
        // reaches the confirmation with a zero total.
        if (rs.next()) {
                recebeValorSum = rs.getDouble(1);
        }
        rs.getStatement().close();
        rs.close();

        // Declining the confirmation returns without inserting anything, as a stopped run.
        if(!Util.confirmado("Dejesa fazer a importação no total de "
        		+ Util.formatarDecimal("###,###,##0.00",recebeValorSum) + "r$ ?")) {
        	parar = true;
        	zeraMenu();
        	return;
        }

        // Progress runs from 1 to recebeQtdSum, one step per outer row, skipped rows included.
        int total = recebeQtdSum; 	// Para barra de progresso
        int atual = 0;


        ResultSet qry = c.createStatement().executeQuery(sqlDivida);
        // The fetch size is a hint to the driver to bring outer rows one at a time rather than all
        // at once.
        qry.setFetchSize(1);

        // Parsed once and shared by every DIVIDA of the run, both as DT_DIVIDA and as the base of
        // the prescription date.
        Date dtInscricao = Util.parseBrStrToDate((String) this.txtData.getSelectedItem());

        // From here the bar shows the real position, set by atualizaMenu on each row.
        progress.setIndeterminate(false);
        while (qry.next()) {
            String inscricao = qry.getString("INSCRICAO");
            int id_agua = qry.getInt("ID_AGUA");
            int id_tipo_cobranca = qry.getInt("TIPO_COBRANCA");

            // The counter advances and the panel updates before the stop check, so a stopped run
            // shows the row it stopped on; break leaves the remaining rows untouched and acao then
            // skips the commit.
            atual++;
            atualizaMenu(total, atual, "Importando Água: inscrição "+inscricao+"...");
            if (parar) {
                break;
            }

            // Rows already marked in DIVIDA (1 or 2) are skipped but still counted in the
            // progress; a NULL DIVIDA reads as 0 and is processed, matching the COALESCE(M.DIVIDA,
            // 0) = 0 test in the inner query.
            if(qry.getInt("DIVIDA")!= 0){
            	continue;
            }

            // The description is RESIDENCIAL when TIPO_COBRANCA is 1 and COMERCIAL otherwise, and
            // it is matched as a substring of DIVIDA_TIPO.DESCRICAO.
            String sql = "select ID_TIPO from DIVIDA_TIPO where DESCRICAO LIKE '%" + qry.getString("TIPO_COBRANCA_DESC") + "%'";
            Integer tipoTributo = acesso.getPrimeiroValorInt(c, sql);
            // Throwing here ends the whole run through acao's catch, so nothing from this run,
            // earlier rows included, is committed.
            if (tipoTributo == null) {
                throw new RuntimeException("Tipo de cobrança sem vínculo com a dívida ativa: " + qry.getString("TIPO_COBRANCA_DESC"));
            }

            // Stays null until the first installment that passes the due-year and value test, so
            // an outer row yields at most one DIVIDA, and none when no installment qualifies.
            Integer novoIdDivida = null ;

            String sqlDivItem =
                "SELECT DISTINCT M.PARCELA, M.DT_VENCIMENTO, M.VALOR AS VL_PRINCIPAL, M.VALOR AS VL_TOTAL, M.ID_MOVIMENTO\n" +
                "FROM AGUA_MOVIMENTO M\n" +
                "INNER JOIN AGUA A ON A.ID_AGUA = M.ID_AGUA\n" +
                "INNER JOIN AGUA_COBRANCA C ON M.ID_AGUA_COBRANCA = C.ID_AGUA_COBRANCA\n" +
                "INNER JOIN IPTU_IMOVEL II ON II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL\n" +
                "INNER JOIN PESSOA_IMOVEL PI ON PI.ID_IMOVEL = II.ID_IMOVEL AND II.ID_EXERCICIO = PI.ID_EXERCICIO AND PI.TP_VINCULO = 2 AND PI.DT_BAIXA IS NULL\n" +
                "INNER JOIN PESSOA P ON P.ID_PESSOA = PI.ID_PESSOA\n" +
                "WHERE A.ID_AGUA = " + id_agua + "\n" +
                "AND COALESCE(M.DIVIDA, 0) = 0\n" +
                "AND M.TIPO_COBRANCA = " + id_tipo_cobranca + "\n" +
                "AND M.ID_EXERCICIO = " + exercicio.getValue() + "\n" +
                "AND M.DT_PAGAMENTO IS NULL\n" +
                "AND C.TP_COBRANCA = 0\n" +
                "AND (M.CANCELADO IS NULL OR M.CANCELADO <> 1)\n" +
                "AND (A.ISENTO <> 1 OR (A.ISENTO IS NULL)) AND II.STATUS = 0\n" +
                "ORDER BY M.ID_MOVIMENTO, M.PARCELA";
            // This inner query reads every open installment of the same ligação and charge type
            // not yet imported, once each however many owners the ligação has, ordered by movement
            // and parcel number. An outer row for another owner of a ligação already imported in
            // this run therefore finds none and creates no DIVIDA.
            ResultSet qry2 = c.createStatement().executeQuery(sqlDivItem);
            qry2.setFetchSize(1);

            int numParcelas = 0;

            while (qry2.next()) {

            	// With id_exercicio N, only installments due in a year before N with a nonzero
            	// value are imported; the others keep DIVIDA 0 and are not inserted.
            	if (Util.getAno(qry2.getDate("DT_VENCIMENTO")) < Global.id_exercicio &&
            			qry2.getDouble("VL_TOTAL") != 0.0){

            		if (novoIdDivida == null  ) {
	                    // The id comes from MAX + 1 on the same transaction, so DIVIDA rows
	                    // inserted earlier in this run push it forward.
	                    novoIdDivida = novoCodigo(c, "ID_DIVIDA", "DIVIDA");

	                    GregorianCalendar gc = new GregorianCalendar();
	                    gc.setTime(dtInscricao);
	                    // The prescription date is the inscription date plus five years;
	                    // GregorianCalendar moves a 29 February inscription to 28 February when
	                    // the target year is not a leap year.
	                    gc.add(GregorianCalendar.YEAR, 5);

		                // VL_TOTAL and QTD_PARCELAS come from the outer row's aggregates, not from
		                // the installments inserted below.
		                String sql_insertDiv =
		                    " INSERT INTO DIVIDA (ID_DIVIDA, ID_PESSOA, ID_EXERCICIO, ID_TIPO, DT_DIVIDA, VL_TOTAL, "+
		                    " INSCRICAO, DT_PRESCRICAO, ID_IMOVEL, STATUS, ID_IMOVEL_COBRANCA, PARCELADO, QTD_PARCELAS) VALUES ( " +
		                    novoIdDivida + " , " +
		                    qry.getInt("ID_PESSOA") + " , " +
		                    exercicio.getValue() + " , " +
		                    tipoTributo + " , " +
		                    Util.parseSqlDate(dtInscricao) + " , " +
		                    qry.getDouble("VL_TOTAL") + " , " +
		                    Util.parseSqlStr(qry.getString("INSCRICAO")) + ", " +
		                    Util.parseSqlDate(gc.getTime()) +", " +
		                    qry.getInt("ID_IMOVEL") + ", " +
		                    "0, " +
		                    qry.getInt("ID_IMOVEL_ENTREGA")+", "+
		                    "0, " +
		                    qry.getInt("QTD_PARCELAS")+")";
		                Statement st = c.createStatement();
	               	    st.executeUpdate(sql_insertDiv);
		                st.close();
	                }

                    numParcelas++;
					// One sequence value is drawn per inserted installment.
					int novoIdDividaItem = novoIdDividaItem(c);

                    String sql_insertDivItem =
                        " INSERT INTO DIVIDA_ITEM (ID_DIVIDA, PARCELA, DT_VENCIMENTO, VL_PRINCIPAL, VL_TOTAL, "+
                        " ID_DIVIDA_ITEM, STATUS) VALUES ( "+
                        novoIdDivida + ", " +
                        qry2.getInt("PARCELA") + ", " +
                        Util.parseSqlDate(qry2.getDate("DT_VENCIMENTO")) + ", " +
                        qry2.getDouble("VL_PRINCIPAL") + ", " +
                        qry2.getDouble("VL_TOTAL") + ", " +
                        novoIdDividaItem + ", " +
                        "0)";
                    Statement st = c.createStatement();
                    st.executeUpdate(sql_insertDivItem);
                    st.close();

                    // Setting DIVIDA = 1 is what makes a later outer row or run skip this movement,
                    // through the DIVIDA checks on the outer row and in the inner query.
                    String sql_update = " UPDATE AGUA_MOVIMENTO " +
                              "  SET DIVIDA = 1 WHERE ID_MOVIMENTO = ?";
                    // The movement id is bound as a parameter and the statement is closed right
                    // after its single use.
                    PreparedStatement ps = c.prepareStatement(sql_update);
                    ps.setInt(1, qry2.getInt("ID_MOVIMENTO"));
                    ps.executeUpdate();
                    ps.close();

                    // Marca com divida = 2 o movimento de cobrança tipo 1 não cancelado da mesma ligação
                    sql = "select m.id_movimento from agua_movimento m\n"
                    		+ "inner join agua_cobranca c on c.id_agua_cobranca = m.id_agua_cobranca\n"
                    		+ "where m.id_agua = " + id_agua + " and c.tp_cobranca = 1 and m.dt_cancelamento is null" ;
                    // Takes the first id_movimento returned for a tp_cobranca 1 movement of this
                    // ligação with no dt_cancelamento; this runs once for each installment
                    // inserted.
                    Integer id_movimento = acesso.getPrimeiroValorInt(c, sql);

                    // A null or zero result means no such movement was found, and nothing is
                    // updated.
                    if(id_movimento != null && id_movimento != 0) {

                    	sql = "update agua_movimento set divida = 2 where id_movimento = ? ";
                    	ps = c.prepareStatement(sql);
                    	ps.setInt(1, id_movimento);
                    	ps.executeUpdate();
                    	ps.close();
                    }
            	}
            }
                // The inner statement is closed for every outer row that reaches this point,
                // whether or not it produced installments.
                qry2.getStatement().close();
        }

        // Closing the statement also closes qry.
        qry.getStatement().close();
        // The progress panel is reset only here and when the confirmation is declined. When the
        // loop exits by exception, it keeps its last values.
        zeraMenu();



    }

    /** This method is called from within the constructor to
    	 * initialize the form.
    	 * WARNING: Do NOT modify this code. The content of this method is
    	 * always regenerated by the Form Editor.
    	 */
    	private void initComponents() {//GEN-BEGIN:initComponents
              jPanel1 = new JPanel();
              exercicio = new JSpinner();
              jLabel1 = new JLabel();
              jSeparator1 = new JSeparator();
              // Each construction replaces the shared static progress widgets with new ones, which
              // the other methods of this class then update.
              pnlMenu = new JPanel();
              progress = new JProgressBar();
              lblRegistros = new JLabel();
              lblPorcentagem = new JLabel();
              lblStatus = new JLabel();
              jPanel2 = new JPanel();
              jPanel4 = new JPanel();
              btnImportar = new JButton();
              btnFechar = new JButton();
              jSeparator2 = new JSeparator();
              ckCorrigirParcelas = new JCheckBox();
              jLabel2 = new JLabel();
              txtData = new CalendarComboBox(true);

              // Closing the window disposes it just as fechar does; formWindowClosing adds nothing
              // of its own.
              setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
              setTitle("Importar Dívida");
              addWindowListener(new WindowAdapter() {
                  public void windowClosing(WindowEvent evt) {
                      formWindowClosing(evt);
                  }
              });

              jPanel1.setBackground(Color.white);

              exercicio.setFont(new Font("Dialog", 0, 11)); // NOI18N

              // The exercise label is drawn in red, like lblStatus.
              jLabel1.setBackground(Color.lightGray);
              jLabel1.setFont(new Font("Dialog", 0, 11)); // NOI18N
              jLabel1.setForeground(Color.red);
              jLabel1.setText("Exercício:");

              // The progress panel is white with an etched border, set apart from the grey button
              // strip below it.
              pnlMenu.setBackground(new Color(255, 255, 255));
              pnlMenu.setBorder(BorderFactory.createEtchedBorder());

              lblRegistros.setFont(new Font("Dialog", 0, 11)); // NOI18N
              lblRegistros.setText("0000/0000");

              lblPorcentagem.setFont(new Font("Dialog", 0, 11)); // NOI18N
              lblPorcentagem.setHorizontalAlignment(SwingConstants.RIGHT);
              lblPorcentagem.setText("0%");

              lblStatus.setFont(new Font("Dialog", 0, 11)); // NOI18N
              lblStatus.setForeground(Color.red);
              lblStatus.setHorizontalAlignment(SwingConstants.CENTER);
              lblStatus.setText("Parado");

              GroupLayout pnlMenuLayout = new GroupLayout(pnlMenu);
              pnlMenu.setLayout(pnlMenuLayout);
              pnlMenuLayout.setHorizontalGroup(
                  pnlMenuLayout.createParallelGroup(GroupLayout.LEADING)
                  .add(pnlMenuLayout.createSequentialGroup()
                      .addContainerGap()
                      .add(pnlMenuLayout.createParallelGroup(GroupLayout.LEADING)
                          .add(GroupLayout.TRAILING, pnlMenuLayout.createSequentialGroup()
                              .add(lblRegistros, GroupLayout.PREFERRED_SIZE, 138, GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                              .add(lblPorcentagem, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE))
                          .add(GroupLayout.TRAILING, progress, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                          .add(GroupLayout.TRAILING, lblStatus, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                      .addContainerGap())
              );
              pnlMenuLayout.setVerticalGroup(
                  pnlMenuLayout.createParallelGroup(GroupLayout.LEADING)
                  .add(pnlMenuLayout.createSequentialGroup()
                      .add(pnlMenuLayout.createParallelGroup(GroupLayout.BASELINE)
                          .add(lblRegistros)
                          .add(lblPorcentagem))
                      .addPreferredGap(LayoutStyle.RELATED)
                      .add(progress, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                      .addPreferredGap(LayoutStyle.RELATED)
                      .add(lblStatus, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                      .addContainerGap())
              );

              jPanel2.setBackground(new Color(237, 237, 237));

              jPanel4.setOpaque(false);

              btnImportar.setFont(new Font("Dialog", 0, 12));
              // The icon is loaded from the classpath under /img.
              btnImportar.setIcon(new ImageIcon(getClass().getResource("/img/action_check.png"))); // NOI18N
              btnImportar.setMnemonic('F');
              btnImportar.setText("Importar - F4");
              // The button and the F4 hotkey share eventoF4, so the running-thread check applies
              // to both.
              btnImportar.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent evt) {
                      btnImportarActionPerformed(evt);
                  }
              });

              btnFechar.setFont(new Font("Dialog", 0, 12));
              btnFechar.setMnemonic('C');
              btnFechar.setText("Fechar - F5");
              // The Fechar button goes through fechar, the same path as F5.
              btnFechar.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent evt) {
                      btnFecharActionPerformed(evt);
                  }
              });

              GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
              jPanel4.setLayout(jPanel4Layout);
              jPanel4Layout.setHorizontalGroup(
                  jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                  .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                      .addContainerGap(141, Short.MAX_VALUE)
                      .add(btnImportar)
                      .addPreferredGap(LayoutStyle.RELATED)
                      .add(btnFechar, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
              );
              jPanel4Layout.setVerticalGroup(
                  jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                  .add(jPanel4Layout.createSequentialGroup()
                      .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                          .add(btnFechar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                          .add(btnImportar, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                      .addContainerGap())
              );

              GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
              jPanel2.setLayout(jPanel2Layout);
              jPanel2Layout.setHorizontalGroup(
                  jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                  .add(GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
                      .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                      .add(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                      .addContainerGap())
                  .add(GroupLayout.TRAILING, jSeparator2)
              );
              jPanel2Layout.setVerticalGroup(
                  jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                  .add(jPanel2Layout.createSequentialGroup()
                      .add(jSeparator2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                      .add(9, 9, 9)
                      .add(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
              );

              ckCorrigirParcelas.setBackground(Color.white);
              ckCorrigirParcelas.setFont(new Font("Dialog", 0, 11)); // NOI18N
              ckCorrigirParcelas.setText("Corrigir parcelas");
              // The checkbox is created disabled, so the user cannot change it.
              ckCorrigirParcelas.setEnabled(false);

              jLabel2.setFont(new Font("Dialog", 0, 11)); // NOI18N
              jLabel2.setText("Data Inscrição:");

              txtData.setBackground(new Color(250, 250, 250));
              txtData.setFont(new Font("Dialog", 0, 11));

              GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
              jPanel1.setLayout(jPanel1Layout);
              jPanel1Layout.setHorizontalGroup(
                  jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                  .add(jSeparator1)
                  .add(GroupLayout.TRAILING, jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .add(jPanel1Layout.createSequentialGroup()
                      .addContainerGap()
                      .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                          .add(pnlMenu, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                          .add(jPanel1Layout.createSequentialGroup()
                              .add(ckCorrigirParcelas)
                              .add(0, 0, Short.MAX_VALUE))
                          .add(jPanel1Layout.createSequentialGroup()
                              .add(jLabel1)
                              .addPreferredGap(LayoutStyle.RELATED)
                              .add(exercicio, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE)
                              .add(18, 18, 18)
                              .add(jLabel2)
                              .addPreferredGap(LayoutStyle.RELATED)
                              .add(txtData, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                      .addContainerGap())
              );
              jPanel1Layout.setVerticalGroup(
                  jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                  .add(jPanel1Layout.createSequentialGroup()
                      .addContainerGap()
                      .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                          .add(jLabel1)
                          .add(exercicio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                          .add(jLabel2)
                          .add(txtData, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                      .addPreferredGap(LayoutStyle.UNRELATED)
                      .add(ckCorrigirParcelas)
                      .addPreferredGap(LayoutStyle.RELATED, 18, Short.MAX_VALUE)
                      .add(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                      .addPreferredGap(LayoutStyle.RELATED)
                      .add(pnlMenu, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                      .addPreferredGap(LayoutStyle.UNRELATED)
                      .add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
              );

              getContentPane().add(jPanel1, BorderLayout.CENTER);

              // pack sets the preferred size here, before the constructor centres the dialog and
              // places it relative to the parent.
              pack();
          }//GEN-END:initComponents

    /**
     * Closing is handled entirely by DISPOSE_ON_CLOSE; this handler does nothing.
     */
    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
}//GEN-LAST:event_formWindowClosing

    /**
     * Goes through fechar, the same path as F5.
     */
    private void btnFecharActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnFecharActionPerformed
        this.fechar();
    }//GEN-LAST:event_btnFecharActionPerformed

    /**
     * Starts the import through eventoF4, the same path as the F4 hotkey.
     */
    private void btnImportarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnImportarActionPerformed
        this.eventoF4();
    }//GEN-LAST:event_btnImportarActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnFechar;
    private JButton btnImportar;
    private JCheckBox ckCorrigirParcelas;
    /**
     * Its value is concatenated into every import query as the exercise number, and its model is
     * set by iniciaValores.
     */
    private JSpinner exercicio;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    /**
     * Its selected item must be a dd/MM/yyyy string, because importarAguaSJBV casts it to String
     * and parses it with parseBrStrToDate.
     */
    private JComboBox txtData;
    // End of variables declaration//GEN-END:variables

}
