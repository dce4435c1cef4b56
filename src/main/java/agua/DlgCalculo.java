/*
 * Generates water billing installments (rows in AGUA_MOVIMENTO) for an exercise from its charge
 * table AGUA_COBRANCA, starting at a chosen month. It works either for every non-exempt property
 * with status 0 or for the one whose inscription is typed in. F6 starts a background thread that
 * walks the matching properties. For each category flag set on a property (residential,
 * commercial, industrial), it skips paid installments, cancels unpaid ones and inserts fresh rows.
 * Each run uses its own connection, which is committed at the end or rolled back on cancel or
 * error, and reports progress through the Interface methods to the status label and progress bar.
 * The F6 button's label is the only record of whether a run is active, and the single-property run
 * finishes by passing its last property to registro.
 */
package agua;

import componente.Acesso;
import componente.HotkeyDialog;
import componente.Util;

import comum.RegistroTributo;
import comum.UtilTributario;
import comum.cadastro.ComboGlobal;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The dialog is itself the progress sink handed to nothing else: both run threads call
 * mudarStatus, mudarProgresso and setMaxProgresso on this instance while they loop, and the status
 * label and progress bar defined in initComponents show the result.
 */
public class DlgCalculo extends HotkeyDialog implements Interface {

    /**
     * Source of every connection used here: the constructor, each run, registro's bank lookup and
     * the ComboGlobal call each obtain one through novaTransacao, so no two of them share a
     * transaction.
     */
    private Acesso acesso;
    /**
     * Opened in the constructor and kept for the dialog's lifetime, then closed in
     * formWindowClosing; the run threads never write through it, but registro's SELECT reads
     * through this field rather than through its conn parameter.
     */
    private Connection c;
    /**
     * Holds only the most recently started run; cancelarCalculo signals this thread, and each F6
     * start replaces it, so an earlier run that is still alive can no longer be cancelled from the
     * dialog.
     */
    Thread thread;

    /** Creates new form DlgCalculo */
    public DlgCalculo(java.awt.Window parent, Acesso acesso) {
        // Modal over the parent window, so the caller's window is blocked while this dialog is
        // open.
        super(parent, true);
        this.acesso = acesso;
        // Must come first: every component used below and by the event handlers is created here.
        initComponents();
        preencherCalculos();
        // This connection stays open until formWindowClosing closes it.
        this.c = acesso.novaTransacao();
        // The inscription panel starts hidden to match rdGeral, which initComponents selects by
        // default; only rdContribuinte's action listener shows it again.
        jPanelCalcContribuinte.setVisible(false);
        // The preferred size is set before pack so that pack lays the dialog out at 611 by 344,
        // and centring on the parent must follow pack because it uses the final size.
        setPreferredSize(new Dimension(611, 344));
        pack();
        setLocationRelativeTo(parent);
        ComboGlobal combo = new ComboGlobal();
        combo.preencherCmbBairro(acesso.novaTransacao(), Global.id_cidade, 3);
    }

    @Override
    public void limpar() {
        // Only the bar's text is cleared; value, bounds and the status label keep whatever the
        // last run left.
        pbProgresso.setString("");
    }

    @Override
    public synchronized void addText(String txt) {
    }

    @Override
    public synchronized void setIndeterminado(boolean indeterminado) {
        // Synchronized like the other setters because the run thread calls it, not the event
        // thread.
        pbProgresso.setIndeterminate(indeterminado);
    }

    @Override
    public synchronized void mudarStatus(String status) {
        // Receives texts such as "Calculando 2/5..." from the run loops and "Parado" when a run
        // ends.
        lblStatus.setText(status);
    }

    @Override
    public synchronized void mudarProgresso(int progresso) {
        // Called with a 1-based position per property, and with 0 when a run ends so the bar
        // empties.
        pbProgresso.setValue(progresso);
    }

    @Override
    public void setMaxProgresso(int max) {
        // Set from the COUNT(*) query before the loop; with a count of 0 the bar stays empty and
        // the loop finds no rows either.
        pbProgresso.setMaximum(max);
    }

    @Override
    public void setMinProgresso(int min) {
        pbProgresso.setMinimum(min);
    }

    /**
     * Runs the calculation for the properties whose inscription equals txtInscricao, on a new
     * thread, so this method returns at once; eventoF6 has already switched the button label to
     * its cancel text.
     */
    private void gerarCalculoContribuinte() {

        try {

            // Assigned to the field before start so that cancelarCalculo can reach it while it
            // runs.
            thread = new Thread() {

                // Volatile because the event thread writes it through interrupt() and the run
                // thread reads it in the loop condition.
                private volatile boolean cancelado = false;

                @Override
                public void interrupt() {
                    cancelado = true;
                }

                @Override
                public void run() {
                    addText("Cálculo iniciado: " + Util.parseSqlToBrTimestamp(new Date()) + "\n");
                    addText("------------------------------------------------------\n");
                    // A connection separate from the field c; the commit and rollback calls below
                    // affect only the statements run through this one.
                    Connection c = acesso.novaTransacao();
                    // Declared outside the loop so the last property processed is still known
                    // after it; if two properties share the inscription, registro receives the
                    // second one's id.
                    int id_agua = 0;
                    // Set by the catch below, so the finally block rolls back instead of
                    // committing.
                    Exception erro = null;
                    try {
                        // Only properties that are not exempt (ISENTO = 0), whose IPTU record has
                        // STATUS = 0, match the typed inscription and belong to the current
                        // exercise are calculated.
                        String sql = "SELECT ID_AGUA, RESIDENCIAL, COMERCIAL, INDUSTRIAL, A.DT_CADASTRO FROM AGUA A INNER JOIN IPTU_IMOVEL II ON II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL WHERE A.ISENTO = 0 AND II.STATUS = 0\n"
                                + "AND INSCRICAO = " + Util.quotarStr(txtInscricao.getText())+
                                "\nAND ID_EXERCICIO = " + Global.id_exercicio;
                        ResultSet qry = c.createStatement().executeQuery(sql);
                        // Same joins and filter as the query above, so the count equals the number
                        // of rows the loop can visit and becomes the progress bar's maximum.
                        sql = "SELECT COUNT(*) from AGUA A INNER JOIN IPTU_IMOVEL II ON II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL  WHERE A.ISENTO = 0 AND II.STATUS = 0 \n"
                                + "AND INSCRICAO = " + Util.quotarStr(txtInscricao.getText())+
                                "\nAND ID_EXERCICIO = " + Global.id_exercicio;
                        int count = acesso.getPrimeiroValorInt(c, sql);
                        // Starts at 1 so the first property shows as "Calculando 1/N"; with N = 3
                        // the bar moves through 1, 2 and 3.
                        int progress = 1;
                        setMaxProgresso(count);
                        // The flag is tested once per property, after qry.next(); a cancel
                        // therefore lets the installments of the current property finish before
                        // the loop exits.
                        while (qry.next() && !cancelado) {
                            mudarStatus("Calculando " + progress + "/" + count + "...");
                            mudarProgresso(progress++);
                             id_agua = qry.getInt("ID_AGUA");
                            //Calculo Residencial
                            if (qry.getInt("RESIDENCIAL") == 1) {
                                // The month combo is 0-based, so its index plus one is the first
                                // installment number: choosing Março (index 2) selects PARCELA >=
                                // 3 and leaves installments 1 and 2 untouched.
                                sql = "SELECT PARCELA, DT_VENCIMENTO, VALOR, ID_AGUA_COBRANCA FROM AGUA_COBRANCA\n"
                                        + "WHERE TIPO_COBRANCA = 1 AND ID_EXERCICIO = " + Global.id_exercicio + "\n"
                                        + "AND PARCELA >= " + (txtMes.getSelectedIndex() + 1);
                                // One row per installment of the residential charge (TIPO_COBRANCA
                                // 1) in this exercise; each may be skipped, replaced or newly
                                // created below.
                                ResultSet qry2 = c.createStatement().executeQuery(sql);
                                while (qry2.next()) {
                                    // Looks for an active movement for this property, installment
                                    // and charge row; rows with CANCELADO = 1 are ignored, so
                                    // movements cancelled earlier never block a new one.
                                    sql = "SELECT ID_MOVIMENTO, DT_PAGAMENTO FROM AGUA_MOVIMENTO\n"
                                            + "WHERE TIPO_COBRANCA = 1 AND PARCELA = " + qry2.getString("PARCELA") + "\n"
                                            + "AND ID_EXERCICIO = " + Global.id_exercicio + "\n"
                                            + "AND ID_AGUA = " + id_agua+ "\n"
                                            + "AND ID_AGUA_COBRANCA = " + qry2.getInt("ID_AGUA_COBRANCA")  + "\n"
                                            + "AND (CANCELADO IS NULL OR CANCELADO <> 1)";
                                    // Only the first returned row is examined, so at most one
                                    // earlier movement per installment is paid-checked or
                                    // cancelled.
                                    ResultSet rs = c.createStatement().executeQuery(sql);
                                    //Se j´a existe a guia gerada
                                    if (rs.next()) {
                                        //Se já foi paga ignorar parcela
                                        if (rs.getDate("DT_PAGAMENTO") != null) {
                                            // A paid installment keeps its existing movement and
                                            // gets no new row, because continue skips the sequence
                                            // read and the INSERT below.
                                            continue;
                                        } else {
                                            //Cancelar para gerar nova
                                            sql = "UPDATE AGUA_MOVIMENTO SET CANCELADO = 1, DT_CANCELAMENTO = " + Util.parseSqlDate(new Date()) + ", MOTIVO = 'Recalculado' WHERE ID_MOVIMENTO = " + rs.getString("ID_MOVIMENTO");
                                            // The unpaid movement is marked cancelled with today's
                                            // date and the reason 'Recalculado' before its
                                            // replacement is inserted, which keeps one active row
                                            // per installment.
                                            c.createStatement().execute(sql);
                                        }
                                    }
                                    // Reads the next key from a PostgreSQL sequence through its
                                    // regclass cast; the value is used as ID_MOVIMENTO of the row
                                    // inserted next.
                                    String sql_chave = "SELECT nextval('agua_id_agua_movimento_seq'::regclass)";
                                    ResultSet qry3 = c.createStatement().executeQuery(sql_chave);
                                    qry3.next();
                                    // Each loop pass draws a new key, even for the replacement of
                                    // a cancelled movement.
                                    int id_movimento = qry3.getInt(1);
                                    //Inserir agua_cobranca na agua_movimento

                                    sql = "INSERT INTO AGUA_MOVIMENTO (ID_MOVIMENTO, ID_AGUA, VALOR, PARCELA, TIPO_COBRANCA, DT_VENCIMENTO, ID_EXERCICIO, NOSSO_NUMERO, ID_AGUA_COBRANCA)\n"
                                            + "VALUES(" + id_movimento + ", " + id_agua + ", " + qry2.getDouble("VALOR") + ", " + qry2.getString("PARCELA") + ", 1, "
                                            + Util.parseSqlDate(qry2.getObject("DT_VENCIMENTO")) + ", " + Global.id_exercicio + ", " + UtilTributario.gerarNossoNumero(c, 2, "AGUA_MOVIMENTO") + ","+qry2.getInt("ID_AGUA_COBRANCA")+")";
                                    // The new row copies VALOR, PARCELA, DT_VENCIMENTO and
                                    // ID_AGUA_COBRANCA from the charge row, with TIPO_COBRANCA 1
                                    // and a NOSSO_NUMERO obtained from UtilTributario on this
                                    // run's connection.
                                    c.createStatement().execute(sql);
                                }
                            }
                            //Calculo Comercial
                            if (qry.getInt("COMERCIAL") == 1) {

                                // Same steps as the residential block with TIPO_COBRANCA 2; the
                                // flags are tested independently, so a property with both flags
                                // set receives installments for both types.
                                sql = "SELECT PARCELA, DT_VENCIMENTO, VALOR, ID_AGUA_COBRANCA FROM AGUA_COBRANCA\n"
                                        + "WHERE TIPO_COBRANCA = 2 AND ID_EXERCICIO = " + Global.id_exercicio + "\n"
                                        + "AND PARCELA >= " + (txtMes.getSelectedIndex() + 1);
                                // As above, only installments at or after the chosen month are
                                // visited.
                                ResultSet qry2 = c.createStatement().executeQuery(sql);
                                while (qry2.next()) {
                                    sql = "SELECT ID_MOVIMENTO, DT_PAGAMENTO FROM AGUA_MOVIMENTO\n"
                                            + "WHERE TIPO_COBRANCA = 2 AND PARCELA = " + qry2.getString("PARCELA") + "\n"
                                            + "AND ID_EXERCICIO = " + Global.id_exercicio + "\n"
                                            + "AND ID_AGUA = " + id_agua + "\n"
                                            + "AND ID_AGUA_COBRANCA = " + qry2.getInt("ID_AGUA_COBRANCA") + "\n"
                                            + "AND (CANCELADO IS NULL OR CANCELADO <> 1)";
                                    ResultSet rs = c.createStatement().executeQuery(sql);
                                    //Se j´a existe a guia gerada
                                    if (rs.next()) {
                                        //Se já foi paga ignorar parcela
                                        if (rs.getDate("DT_PAGAMENTO") != null) {
                                            // As in the residential block, a paid installment is
                                            // left as it is.
                                            continue;
                                        } else {
                                            //Cancelar para gerar nova
                                            sql = "UPDATE AGUA_MOVIMENTO SET CANCELADO = 1, DT_CANCELAMENTO = " + Util.parseSqlDate(new Date()) + ", MOTIVO = 'Recalculado' WHERE ID_MOVIMENTO = " + rs.getString("ID_MOVIMENTO");
                                            c.createStatement().execute(sql);
                                        }
                                    }
                                    String sql_chave = "SELECT nextval('agua_id_agua_movimento_seq'::regclass)";
                                    ResultSet qry3 = c.createStatement().executeQuery(sql_chave);
                                    qry3.next();
                                    int id_movimento = qry3.getInt(1);

                                    //Inserir agua_cobranca na agua_movimento

                                    sql = "INSERT INTO AGUA_MOVIMENTO (ID_MOVIMENTO, ID_AGUA, VALOR, PARCELA, TIPO_COBRANCA, DT_VENCIMENTO, ID_EXERCICIO, NOSSO_NUMERO, ID_AGUA_COBRANCA)\n"
                                            + "VALUES(" + id_movimento + ", " + id_agua + ", " + qry2.getDouble("VALOR") + ", " + qry2.getString("PARCELA") + ", 2, "
                                            + Util.parseSqlDate(qry2.getObject("DT_VENCIMENTO")) + ", " + Global.id_exercicio + ", " + UtilTributario.gerarNossoNumero(c, 2, "AGUA_MOVIMENTO") + ","+qry2.getInt("ID_AGUA_COBRANCA") +")";
                                    // Inserted with TIPO_COBRANCA 2, matching the type used in the
                                    // lookup and the cancel above.
                                    c.createStatement().execute(sql);
                                }
                            }
                            //Calculo Industrial
                            if (qry.getInt("INDUSTRIAL") == 1) {
                                // Third category with TIPO_COBRANCA 3; a property with all three
                                // flags set gets up to three movements per installment number.
                                sql = "SELECT PARCELA, DT_VENCIMENTO, VALOR, ID_AGUA_COBRANCA FROM AGUA_COBRANCA\n"
                                        + "WHERE TIPO_COBRANCA = 3 AND ID_EXERCICIO = " + Global.id_exercicio + "\n"
                                        + "AND PARCELA >= " + (txtMes.getSelectedIndex() + 1);
                                ResultSet qry2 = c.createStatement().executeQuery(sql);
                                while (qry2.next()) {
                                    sql = "SELECT ID_MOVIMENTO, DT_PAGAMENTO FROM AGUA_MOVIMENTO\n"
                                            + "WHERE TIPO_COBRANCA = 3 AND PARCELA = " + qry2.getString("PARCELA") + "\n"
                                            + "AND ID_EXERCICIO = " + Global.id_exercicio + "\n"
                                            + "AND ID_AGUA = " + id_agua + "\n"
                                            + "AND ID_AGUA_COBRANCA = " + qry2.getInt("ID_AGUA_COBRANCA")+ "\n"
                                            + "AND (CANCELADO IS NULL OR CANCELADO <> 1)";
                                    ResultSet rs = c.createStatement().executeQuery(sql);
                                    //Se j´a existe a guia gerada
                                    if (rs.next()) {
                                        //Se já foi paga ignorar parcela
                                        if (rs.getDate("DT_PAGAMENTO") != null) {
                                            // Paid installments of this type are skipped as well.
                                            continue;
                                        } else {
                                            //Cancelar para gerar nova
                                            sql = "UPDATE AGUA_MOVIMENTO SET CANCELADO = 1, DT_CANCELAMENTO = " + Util.parseSqlDate(new Date()) + ", MOTIVO = 'Recalculado' WHERE ID_MOVIMENTO = " + rs.getString("ID_MOVIMENTO");
                                            c.createStatement().execute(sql);
                                        }
                                    }
                                    String sql_chave = "SELECT nextval('agua_id_agua_movimento_seq'::regclass)";
                                    ResultSet qry3 = c.createStatement().executeQuery(sql_chave);
                                    qry3.next();
                                    int id_movimento = qry3.getInt(1);
                                    //Inserir agua_cobranca na agua_movimento

                                    sql = "INSERT INTO AGUA_MOVIMENTO (ID_MOVIMENTO, ID_AGUA, VALOR, PARCELA, TIPO_COBRANCA, DT_VENCIMENTO, ID_EXERCICIO, NOSSO_NUMERO, ID_AGUA_COBRANCA)\n"
                                            + "VALUES(" + id_movimento + ", " + id_agua + ", " + qry2.getDouble("VALOR") + ", " + qry2.getString("PARCELA") + ", 3, "
                                            + Util.parseSqlDate(qry2.getObject("DT_VENCIMENTO")) + ", " + Global.id_exercicio + ", " + UtilTributario.gerarNossoNumero(c, 2, "AGUA_MOVIMENTO") + ","+qry2.getInt("ID_AGUA_COBRANCA")+")";
                                    // Inserted with TIPO_COBRANCA 3.
                                    c.createStatement().execute(sql);
                                }
                            }

                        }

                        // Returning here still runs the finally block, which sees cancelado set
                        // and rolls back, so this commit is reached only when the loop ran out of
                        // rows.
                        if (cancelado)
                            return;

                        // The finally block commits again on this path; the second commit has no
                        // pending statements.
                        c.commit();

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Recording the exception instead of rethrowing it lets the finally block
                        // choose rollback and show its message.
                        erro = e;
                    } finally {
                        try {
                            // This block runs on success, on cancel and after any exception. A
                            // cancel or an exception rolls back everything the run executed; only
                            // a run that reached its end commits and shows the success message.
                            if (cancelado) {
                                c.rollback();
                                addText("------------------------------------------------------\n");
                                addText("Cálculo cancelado: " + Util.parseSqlToBrTimestamp(new Date()) + "\n\n");
                                Util.mensagemInformacao("Cálculo cancelado! Alguns registros podem ter sido armazenados.");
                            } else if (erro != null) {
                                c.rollback();
                                Util.mensagemErro("Falha ao gerar o cálculo.\n" + erro.getMessage());
                            } else {
                                c.commit();
                                addText("------------------------------------------------------\n");
                                addText("Cálculo finalizado: " + Util.parseSqlToBrTimestamp(new Date()) + "\n\n");
                                Util.mensagemInformacao("Cálculo finalizado com sucesso!");
                                // Called only after a run that was neither cancelled nor failed,
                                // and only in this mode, with the last property processed. An
                                // SQLException thrown here is caught below, which skips the close,
                                // the progress reset and the button label reset that follow.
                                registro(id_agua, c);
                            }
                            // Each run closes its own connection here; the dialog's field c stays
                            // open.
                            c.close();
                            mudarProgresso(0);
                            mudarStatus("Parado");
                            // Restoring this label is what lets the next F6 press start a run
                            // again instead of cancelling, because eventoF6 decides by comparing
                            // the label text.
                            btnCalcular.setText("F6 - Iniciar cálculo");
                        } catch (SQLException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            };
            // The outer try only covers creating and starting the thread; errors inside the run
            // are handled by its own catch and finally.
            thread.start();
        } catch (Exception e) {
        }
    }

    private void preencherCalculos() {
        try {
            System.out.print(Global.febraban);
            if (Global.febraban != null) {

            }
        } catch (Exception ex) {
            Util.mensagemErro(ex.getMessage());
        }

    }

    @Override
    protected void eventoF5() {
        // Closes the dialog directly; this path does not go through formWindowClosing.
        this.dispose();
    }

    @Override
    protected void eventoF6() {
        // The button label is the run state: this text means a run is active, any other text means
        // idle.
        String txt = "F6 - Cancelar";
        // A disabled button makes F6 do nothing, whatever its label.
        if (btnCalcular.isEnabled()) {
            // The mode is read at the moment of the press, so switching radio buttons during a run
            // does not affect that run, only the next press.
            if (rdGeral.isSelected()) {
                if (btnCalcular.getText().equals(txt)) {
                    cancelarCalculo();
                } else {
                    // The label changes before the thread starts, so a second F6 press arriving
                    // while the thread starts up already cancels instead of starting a second run.
                    btnCalcular.setText("F6 - Cancelar");
                    gerarCalculoGeral();
                }
            } else {
                // The label marks a running calculation here too, so a second press cancels it
                // instead of starting another thread on the same property.
                if (btnCalcular.getText().equals(txt)) {
                    cancelarCalculo();
                } else {
                    btnCalcular.setText("F6 - Cancelar");
                    gerarCalculoContribuinte();
                }
            }
        }
    }

    /**
     * Runs the calculation for every property of the exercise on a new thread; apart from the
     * broader query it follows the same per-installment steps as gerarCalculoContribuinte.
     */
    private void gerarCalculoGeral() {
        // Same cancellation design as the single-property run: interrupt() only sets the flag,
        // which the loop tests once per property.
        thread = new Thread() {

            private volatile boolean cancelado = false;

            @Override
            public void interrupt() {
                cancelado = true;
            }

            @Override
            public void run() {
                addText("Cálculo iniciado: " + Util.parseSqlToBrTimestamp(new Date()) + "\n");
                addText("------------------------------------------------------\n");
                // A new connection for this run; the rollback or commit in the finally block
                // covers only the statements run through it.
                Connection c = acesso.novaTransacao();
                // Set by the catch below, so the finally block rolls back instead of committing.
                Exception erro = null;
                try {
                    // No inscription filter here: all non-exempt properties whose IPTU record has
                    // STATUS = 0 in the current exercise are included, the exercise being matched
                    // on IPTU_IMOVEL.
                    String sql = "SELECT ID_AGUA, RESIDENCIAL, COMERCIAL, INDUSTRIAL, A.DT_CADASTRO FROM AGUA A INNER JOIN IPTU_IMOVEL II ON II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL WHERE ISENTO = 0 AND II.STATUS = 0 AND II.ID_EXERCICIO = " + Global.id_exercicio;
                    ResultSet qry = c.createStatement().executeQuery(sql);
                    sql = "SELECT COUNT(*) from AGUA A INNER JOIN IPTU_IMOVEL II ON II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL WHERE ISENTO = 0 AND II.STATUS = 0 AND II.ID_EXERCICIO = " + Global.id_exercicio;
                    // Gives the bar's maximum; with 250 matching properties the status runs from
                    // 1/250 to 250/250.
                    int count = acesso.getPrimeiroValorInt(c, sql);
                    int progress = 1;
                    setMaxProgresso(count);
                    // A cancel takes effect only between properties, after qry.next() has already
                    // advanced.
                    while (qry.next() && !cancelado) {
                        mudarStatus("Calculando " + progress + "/" + count + "...");
                        mudarProgresso(progress++);
                        // Local to each pass, unlike the single-property run; nothing after the
                        // loop uses it, and registro is not called in this mode.
                        int id_agua = qry.getInt("ID_AGUA");
                        //Calculo Residencial
                        if (qry.getInt("RESIDENCIAL") == 1) {
                            // The chosen month's index plus one is the lowest installment number
                            // recalculated, as in the single-property run.
                            sql = "SELECT PARCELA, DT_VENCIMENTO, VALOR, ID_AGUA_COBRANCA FROM AGUA_COBRANCA\n"
                                    + "WHERE TIPO_COBRANCA = 1 AND ID_EXERCICIO = " + Global.id_exercicio + "\n"
                                    + "AND PARCELA >= " + (txtMes.getSelectedIndex() + 1);
                            ResultSet qry2 = c.createStatement().executeQuery(sql);
                            while (qry2.next()) {
                                sql = "SELECT ID_MOVIMENTO, DT_PAGAMENTO FROM AGUA_MOVIMENTO\n"
                                        + "WHERE TIPO_COBRANCA = 1 AND PARCELA = " + qry2.getString("PARCELA") + "\n"
                                        + "AND ID_EXERCICIO = " + Global.id_exercicio + "\n"
                                        + "AND ID_AGUA_COBRANCA = " + qry2.getInt("ID_AGUA_COBRANCA") + "\n"
                                        + "AND ID_AGUA = " + id_agua + "\nAND (CANCELADO IS NULL OR CANCELADO <> 1)";
                                // Only the first active movement found is paid-checked or
                                // cancelled.
                                ResultSet rs = c.createStatement().executeQuery(sql);
                                //Se j´a existe a guia gerada
                                if (rs.next()) {
                                    //Se já foi paga ignorar parcela
                                    if (rs.getDate("DT_PAGAMENTO") != null) {
                                        // A paid installment keeps its movement and no new row is
                                        // inserted.
                                        continue;
                                    } else {
                                        //Cancelar para gerar nova
                                        sql = "UPDATE AGUA_MOVIMENTO SET CANCELADO = 1, DT_CANCELAMENTO = " + Util.parseSqlDate(new Date()) + ", MOTIVO = 'Recalculado' WHERE ID_MOVIMENTO = " + rs.getString("ID_MOVIMENTO");
                                        // The unpaid movement is cancelled with reason
                                        // 'Recalculado' before its replacement is inserted.
                                        c.createStatement().execute(sql);
                                    }
                                }
                                String sql_chave = "SELECT nextval('agua_id_agua_movimento_seq'::regclass)";
                                ResultSet qry3 = c.createStatement().executeQuery(sql_chave);
                                qry3.next();
                                int id_movimento = qry3.getInt(1);
                                //Inserir agua_cobranca na agua_movimento

                                sql = "INSERT INTO AGUA_MOVIMENTO (ID_MOVIMENTO, ID_AGUA, VALOR, PARCELA, TIPO_COBRANCA, DT_VENCIMENTO, ID_EXERCICIO, NOSSO_NUMERO, ID_AGUA_COBRANCA)\n"
                                        + "VALUES(" + id_movimento + ", " + id_agua + ", " + qry2.getDouble("VALOR") + ", " + qry2.getString("PARCELA") + ", 1, "
                                        + Util.parseSqlDate(qry2.getObject("DT_VENCIMENTO")) + ", " + Global.id_exercicio + ", " + UtilTributario.gerarNossoNumero(c, 2, "AGUA_MOVIMENTO") + ","+qry2.getInt("ID_AGUA_COBRANCA")+")";
                                // Inserts the replacement or first-time movement with
                                // TIPO_COBRANCA 1.
                                c.createStatement().execute(sql);
                            }
                        }
                        //Calculo Comercial
                        if (qry.getInt("COMERCIAL") == 1) {
                            // Commercial charges, TIPO_COBRANCA 2, tested independently of the
                            // residential flag.
                            sql = "SELECT PARCELA, DT_VENCIMENTO, VALOR, ID_AGUA_COBRANCA FROM AGUA_COBRANCA\n"
                                    + "WHERE TIPO_COBRANCA = 2 AND ID_EXERCICIO = " + Global.id_exercicio + "\n"
                                    + "AND PARCELA >= " + (txtMes.getSelectedIndex() + 1);
                            ResultSet qry2 = c.createStatement().executeQuery(sql);
                            while (qry2.next()) {
                                sql = "SELECT ID_MOVIMENTO, DT_PAGAMENTO FROM AGUA_MOVIMENTO\n"
                                        + "WHERE TIPO_COBRANCA = 2 AND PARCELA = " + qry2.getString("PARCELA") + "\n"
                                        + "AND ID_EXERCICIO = " + Global.id_exercicio + "\n"
                                        + "AND ID_AGUA_COBRANCA = " + qry2.getInt("ID_AGUA_COBRANCA") + "\n"
                                        + "AND ID_AGUA = " + id_agua + "\nAND (CANCELADO IS NULL OR CANCELADO <> 1)";
                                ResultSet rs = c.createStatement().executeQuery(sql);
                                //Se j´a existe a guia gerada
                                if (rs.next()) {
                                    //Se já foi paga ignorar parcela
                                    if (rs.getDate("DT_PAGAMENTO") != null) {
                                        continue;
                                    } else {
                                        //Cancelar para gerar nova
                                        sql = "UPDATE AGUA_MOVIMENTO SET CANCELADO = 1, DT_CANCELAMENTO = " + Util.parseSqlDate(new Date()) + ", MOTIVO = 'Recalculado' WHERE ID_MOVIMENTO = " + rs.getString("ID_MOVIMENTO");
                                        c.createStatement().execute(sql);
                                    }
                                }
                                String sql_chave = "SELECT nextval('agua_id_agua_movimento_seq'::regclass)";
                                ResultSet qry3 = c.createStatement().executeQuery(sql_chave);
                                qry3.next();
                                int id_movimento = qry3.getInt(1);
                                //Inserir agua_cobranca na agua_movimento

                                sql = "INSERT INTO AGUA_MOVIMENTO (ID_MOVIMENTO, ID_AGUA, VALOR, PARCELA, TIPO_COBRANCA, DT_VENCIMENTO, ID_EXERCICIO, NOSSO_NUMERO, ID_AGUA_COBRANCA)\n"
                                        + "VALUES(" + id_movimento + ", " + id_agua + ", " + qry2.getDouble("VALOR") + ", " + qry2.getString("PARCELA") + ", 2, "
                                        + Util.parseSqlDate(qry2.getObject("DT_VENCIMENTO")) + ", " + Global.id_exercicio + ", " + UtilTributario.gerarNossoNumero(c, 2, "AGUA_MOVIMENTO") + ","+qry2.getInt("ID_AGUA_COBRANCA")+")";
                                // Inserts with TIPO_COBRANCA 2.
                                c.createStatement().execute(sql);
                            }
                        }
                        //Calculo Industrial
                        if (qry.getInt("INDUSTRIAL") == 1) {
                            // Industrial charges, TIPO_COBRANCA 3.
                            sql = "SELECT PARCELA, DT_VENCIMENTO, VALOR, ID_AGUA_COBRANCA FROM AGUA_COBRANCA\n"
                                    + "WHERE TIPO_COBRANCA = 3 AND ID_EXERCICIO = " + Global.id_exercicio + "\n"
                                    + "AND PARCELA >= " + (txtMes.getSelectedIndex() + 1);
                            ResultSet qry2 = c.createStatement().executeQuery(sql);
                            while (qry2.next()) {
                                sql = "SELECT ID_MOVIMENTO, DT_PAGAMENTO FROM AGUA_MOVIMENTO\n"
                                        + "WHERE TIPO_COBRANCA = 3 AND PARCELA = " + qry2.getString("PARCELA") + "\n"
                                        + "AND ID_AGUA_COBRANCA = " + qry2.getInt("ID_AGUA_COBRANCA") + "\n"
                                        + "AND ID_EXERCICIO = " + Global.id_exercicio + "\n"
                                        + "AND ID_AGUA = " + id_agua + "\nAND (CANCELADO IS NULL OR CANCELADO <> 1)";
                                ResultSet rs = c.createStatement().executeQuery(sql);
                                //Se já existe a guia gerada
                                if (rs.next()) {
                                    //Se já foi paga ignorar parcela
                                    if (rs.getDate("DT_PAGAMENTO") != null) {
                                        continue;
                                    } else {
                                        //Cancelar para gerar nova
                                        sql = "UPDATE AGUA_MOVIMENTO SET CANCELADO = 1, DT_CANCELAMENTO = " + Util.parseSqlDate(new Date()) + ", MOTIVO = 'Recalculado' WHERE ID_MOVIMENTO = " + rs.getString("ID_MOVIMENTO");
                                        c.createStatement().execute(sql);
                                    }
                                }
                                String sql_chave = "SELECT nextval('agua_id_agua_movimento_seq'::regclass)";
                                ResultSet qry3 = c.createStatement().executeQuery(sql_chave);
                                qry3.next();
                                int id_movimento = qry3.getInt(1);
                                //Inserir agua_cobranca na agua_movimento

                                sql = "INSERT INTO AGUA_MOVIMENTO (ID_MOVIMENTO, ID_AGUA, VALOR, PARCELA, TIPO_COBRANCA, DT_VENCIMENTO, ID_EXERCICIO, NOSSO_NUMERO, ID_AGUA_COBRANCA)\n"
                                        + "VALUES(" + id_movimento + ", " + id_agua + ", " + qry2.getDouble("VALOR") + ", " + qry2.getString("PARCELA") + ", 3, "
                                        + Util.parseSqlDate(qry2.getObject("DT_VENCIMENTO")) + ", " + Global.id_exercicio + ", " + UtilTributario.gerarNossoNumero(c, 2, "AGUA_MOVIMENTO") + ","+qry2.getInt("ID_AGUA_COBRANCA")+")";
                                // Inserts with TIPO_COBRANCA 3.
                                c.createStatement().execute(sql);
                            }
                        }
                    }

                    // The return still runs the finally block, which rolls back because cancelado
                    // is set.
                    if (cancelado)
                        return;

                    // The finally block's commit that follows finds nothing left to commit on this
                    // path.
                    c.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                    erro = e;
                } finally {
                    try {
                        // As in the contribuinte run, a cancel or an exception rolls back the work
                        // done so far.
                        if (cancelado) {
                            c.rollback();
                            addText("------------------------------------------------------\n");
                            addText("Cálculo cancelado: " + Util.parseSqlToBrTimestamp(new Date()) + "\n\n");
                            Util.mensagemInformacao("Cálculo cancelado! Alguns registros podem ter sido armazenados.");
                        } else if (erro != null) {
                            c.rollback();
                            Util.mensagemErro("Falha ao gerar o cálculo.\n" + erro.getMessage());
                        } else {
                            c.commit();
                            addText("------------------------------------------------------\n");
                            addText("Cálculo finalizado: " + Util.parseSqlToBrTimestamp(new Date()) + "\n\n");
                            Util.mensagemInformacao("Cálculo finalizado com sucesso!");
                        }
                        // Closes this run's connection; the dialog's field c is not affected.
                        c.close();
                        mudarProgresso(0);
                        mudarStatus("Parado");
                        // Resets the label that eventoF6 reads, returning the dialog to its idle
                        // state.
                        btnCalcular.setText("F6 - Iniciar cálculo");
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        // Starts the run; this method returns at once while the thread works.
        thread.start();

    }

    @Override
    protected void eventoF9() {

        // Bound to F9 and to the binoculars label; the callback fills the name and inscription
        // with the chosen person, or clears both when the search returns null.
        DlgBuscaParcela dlg = new DlgBuscaParcela(acesso.getConexao(), new DlgBuscaParcela.Callback() {

            @Override
            public void acao(DlgBuscaParcela.Pessoa p) {
                if (p != null) {
                    txtProprietario.setText(p.getNome());
                    txtInscricao.setText(p.getInscricao());
                    // Selecting this radio button makes the next F6 start the single-property run
                    // on the inscription just filled in.
                    rdContribuinte.setSelected(true);
                } else {
                    txtProprietario.setText("");
                    txtInscricao.setText("");
                }
            }
        }, "", "Busca de Pessoas / Empresas");
        // A blank name opens the search dialog for browsing; otherwise buscar runs at once with
        // the typed name and mode 0, the same mode txtProprietarioKeyPressed uses for names.
        String nome = txtProprietario.getText().trim();
        if (nome.length() == 0)
            dlg.setVisible(true);
        else
            dlg.buscar(nome, 0);
    }

    private void cancelarCalculo() {
        // Null only before the first run; calling it after a run has ended just sets that thread's
        // unused flag.
        if (thread != null)
            thread.interrupt();
    }

    @SuppressWarnings("unchecked")

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated layout code; the components created below are the ones the run threads and
        // event handlers read.
        buttonGroup1 = new javax.swing.ButtonGroup();
        pnlTopo = new javax.swing.JPanel();
        labTitulo = new javax.swing.JLabel();
        labSubTitulo = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        pnlCorpo = new javax.swing.JPanel();
        jSeparator1 = new javax.swing.JSeparator();
        pbProgresso = new javax.swing.JProgressBar();
        lblStatus = new javax.swing.JLabel();
        rdGeral = new javax.swing.JRadioButton();
        rdContribuinte = new javax.swing.JRadioButton();
        jPanelCalcContribuinte = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        txtProprietario = new javax.swing.JTextField();
        lbFileChooser2 = new componente.EddyLinkLabel();
        txtInscricao = new componente.EddyFormattedTextField();
        // Holds the twelve month names in order, so its selected index is 0 for Janeiro through 11
        // for Dezembro.
        txtMes = new javax.swing.JComboBox<>();
        jLabel8 = new javax.swing.JLabel();
        pnlRodape = new javax.swing.JPanel();
        btnCalcular = new javax.swing.JButton();
        btnFechar = new javax.swing.JButton();
        btnAjuda2 = new componente.EddyLinkLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Cálculo");
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        // Routes the window's close button to formWindowClosing, which cancels a run and closes
        // the field c.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        pnlTopo.setBackground(new java.awt.Color(255, 255, 255));
        pnlTopo.setPreferredSize(new java.awt.Dimension(100, 65));

        labTitulo.setFont(new java.awt.Font("Dialog", 1, 14));
        labTitulo.setText("CÁLCULO DA ÁGUA");

        labSubTitulo.setFont(new java.awt.Font("Dialog", 0, 12));
        labSubTitulo.setText("Selecione as opções para gerar o cálculo");

        jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/atualizar2_48.png"))); // NOI18N

        jLabel7.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/atualizar2_48.png"))); // NOI18N

        javax.swing.GroupLayout pnlTopoLayout = new javax.swing.GroupLayout(pnlTopo);
        pnlTopo.setLayout(pnlTopoLayout);
        pnlTopoLayout.setHorizontalGroup(
            pnlTopoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlTopoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlTopoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(labTitulo)
                    .addComponent(labSubTitulo))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 326, Short.MAX_VALUE)
                .addGroup(pnlTopoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel6)
                    .addComponent(jLabel7))
                .addContainerGap())
        );
        pnlTopoLayout.setVerticalGroup(
            pnlTopoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlTopoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlTopoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel7)
                    .addComponent(jLabel6)
                    .addGroup(pnlTopoLayout.createSequentialGroup()
                        .addComponent(labTitulo)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(labSubTitulo)))
                .addContainerGap())
        );

        getContentPane().add(pnlTopo, java.awt.BorderLayout.NORTH);

        pnlCorpo.setBackground(new java.awt.Color(255, 255, 255));
        pnlCorpo.setRequestFocusEnabled(false);

        jSeparator1.setBackground(new java.awt.Color(239, 243, 231));
        jSeparator1.setForeground(new java.awt.Color(183, 206, 228));

        lblStatus.setFont(new java.awt.Font("Dialog", 0, 11));
        lblStatus.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblStatus.setText("Parado");

        rdGeral.setBackground(new java.awt.Color(255, 255, 255));
        // Both radio buttons share this group, so exactly one mode is selected at any time.
        buttonGroup1.add(rdGeral);
        rdGeral.setFont(new java.awt.Font("Dialog", 0, 11));
        // The general mode is the default, which is why the constructor hides the inscription
        // panel.
        rdGeral.setSelected(true);
        rdGeral.setText("Cálculo Geral");
        rdGeral.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                rdGeralMouseClicked(evt);
            }
        });
        // The action listener, not the mouse listener, toggles the inscription panel.
        rdGeral.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdGeralActionPerformed(evt);
            }
        });

        rdContribuinte.setBackground(new java.awt.Color(255, 255, 255));
        buttonGroup1.add(rdContribuinte);
        rdContribuinte.setFont(new java.awt.Font("Dialog", 0, 11));
        rdContribuinte.setText("Cálculo do Contribuinte");
        rdContribuinte.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                rdContribuinteMouseClicked(evt);
            }
        });
        rdContribuinte.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdContribuinteActionPerformed(evt);
            }
        });

        jPanelCalcContribuinte.setBackground(new java.awt.Color(255, 255, 255));

        jLabel5.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel5.setText("Nome");

        txtProprietario.setFont(new java.awt.Font("Dialog", 0, 11));
        txtProprietario.setName("nome");
        txtProprietario.setPreferredSize(new java.awt.Dimension(67, 21));
        // Enter in the name field runs a name search; see txtProprietarioKeyPressed.
        txtProprietario.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtProprietarioKeyPressed(evt);
            }
        });

        lbFileChooser2.setBackground(new java.awt.Color(255, 255, 255));
        lbFileChooser2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/binoculo_16.png"))); // NOI18N
        lbFileChooser2.setText("F9");
        lbFileChooser2.setFont(new java.awt.Font("Dialog", 1, 11));
        lbFileChooser2.setName(""); // NOI18N
        lbFileChooser2.setOpaque(false);
        lbFileChooser2.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lbFileChooser2MouseClicked(evt);
            }
        });
        lbFileChooser2.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                lbFileChooser2KeyPressed(evt);
            }
        });

        txtInscricao.setFont(new java.awt.Font("Dialog", 0, 11));
        txtInscricao.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtInscricaoKeyPressed(evt);
            }
        });

        javax.swing.GroupLayout jPanelCalcContribuinteLayout = new javax.swing.GroupLayout(jPanelCalcContribuinte);
        jPanelCalcContribuinte.setLayout(jPanelCalcContribuinteLayout);
        jPanelCalcContribuinteLayout.setHorizontalGroup(
            jPanelCalcContribuinteLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCalcContribuinteLayout.createSequentialGroup()
                .addComponent(jLabel5)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtInscricao, javax.swing.GroupLayout.PREFERRED_SIZE, 97, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtProprietario, javax.swing.GroupLayout.DEFAULT_SIZE, 421, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lbFileChooser2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        jPanelCalcContribuinteLayout.setVerticalGroup(
            jPanelCalcContribuinteLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCalcContribuinteLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel5)
                .addComponent(txtProprietario, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(lbFileChooser2, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(txtInscricao, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        // Order matters: the runs turn the index into the first installment number by adding one.
        txtMes.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro" }));

        jLabel8.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel8.setText("Gerar a partir do mês:");

        javax.swing.GroupLayout pnlCorpoLayout = new javax.swing.GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jSeparator1, javax.swing.GroupLayout.DEFAULT_SIZE, 611, Short.MAX_VALUE)
            .addGroup(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlCorpoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lblStatus, javax.swing.GroupLayout.DEFAULT_SIZE, 587, Short.MAX_VALUE)
                    .addComponent(pbProgresso, javax.swing.GroupLayout.DEFAULT_SIZE, 587, Short.MAX_VALUE)
                    .addComponent(jPanelCalcContribuinte, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(pnlCorpoLayout.createSequentialGroup()
                        .addGroup(pnlCorpoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(rdContribuinte)
                            .addComponent(rdGeral)
                            .addGroup(pnlCorpoLayout.createSequentialGroup()
                                .addComponent(jLabel8)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(txtMes, javax.swing.GroupLayout.PREFERRED_SIZE, 182, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlCorpoLayout.createSequentialGroup()
                .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 11, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(rdGeral)
                .addGap(3, 3, 3)
                .addComponent(rdContribuinte)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelCalcContribuinte, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(pnlCorpoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel8)
                    .addComponent(txtMes, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(22, 22, 22)
                .addComponent(lblStatus, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(pbProgresso, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(27, 27, 27))
        );

        getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);

        pnlRodape.setBackground(new java.awt.Color(255, 255, 255));
        pnlRodape.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        btnCalcular.setFont(new java.awt.Font("Dialog", 0, 12));
        btnCalcular.setMnemonic('I');
        // Any label other than "F6 - Cancelar" is treated as idle by eventoF6.
        btnCalcular.setText("F6 - Iniciar cálculo");
        btnCalcular.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCalcularActionPerformed(evt);
            }
        });

        btnFechar.setFont(new java.awt.Font("Dialog", 0, 12));
        btnFechar.setMnemonic('C');
        btnFechar.setText("F5 - Fechar");
        btnFechar.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFecharActionPerformed(evt);
            }
        });

        btnAjuda2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/ajuda_17.png"))); // NOI18N
        btnAjuda2.setText("Ajuda");
        btnAjuda2.setFont(new java.awt.Font("Dialog", 0, 11));
        btnAjuda2.setName(""); // NOI18N
        btnAjuda2.setOpaque(false);
        btnAjuda2.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                btnAjuda2MouseClicked(evt);
            }
        });

        javax.swing.GroupLayout pnlRodapeLayout = new javax.swing.GroupLayout(pnlRodape);
        pnlRodape.setLayout(pnlRodapeLayout);
        pnlRodapeLayout.setHorizontalGroup(
            pnlRodapeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pnlRodapeLayout.createSequentialGroup()
                .addContainerGap(270, Short.MAX_VALUE)
                .addComponent(btnAjuda2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btnCalcular)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnFechar)
                .addContainerGap())
        );
        pnlRodapeLayout.setVerticalGroup(
            pnlRodapeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pnlRodapeLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(pnlRodapeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btnFechar, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnCalcular, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnAjuda2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        getContentPane().add(pnlRodape, java.awt.BorderLayout.PAGE_END);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void rdGeralMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_rdGeralMouseClicked
    }//GEN-LAST:event_rdGeralMouseClicked

    private void rdContribuinteMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_rdContribuinteMouseClicked
    }//GEN-LAST:event_rdContribuinteMouseClicked

    private void txtProprietarioKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtProprietarioKeyPressed
        // Only Enter triggers a search; other keys fall through to the radio selection at the end.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            // A blank name skips the search but still moves focus to the inscription field.
            if (!txtProprietario.getText().trim().equals("")) {
                DlgBuscaParcela dlg = new DlgBuscaParcela(acesso.getConexao(), new DlgBuscaParcela.Callback() {

                    @Override
                    public void acao(DlgBuscaParcela.Pessoa p) {
                        // Both fields are cleared first, so a null result leaves them empty
                        // instead of keeping the typed text.
                        txtProprietario.setText("");
                        txtInscricao.setText("");
                        if (p != null) {
                            txtProprietario.setText(p.getNome());
                            txtInscricao.setText(p.getInscricao());
                        }
                    }
                }, "", "Busca de Pessoas / Empresas");

                // Mode 0 is used with the name text; txtInscricaoKeyPressed uses mode 1 with the
                // inscription.
                dlg.buscar(txtProprietario.getText(), 0);
            }
            txtInscricao.requestFocus();
        }
        // Runs on every key press in this field, so typing a name switches F6 to the
        // single-property mode.
        rdContribuinte.setSelected(true);
    }//GEN-LAST:event_txtProprietarioKeyPressed

    private void lbFileChooser2MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lbFileChooser2MouseClicked
        // Clicking the label does exactly what F9 does.
        eventoF9();
    }//GEN-LAST:event_lbFileChooser2MouseClicked

    private void lbFileChooser2KeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_lbFileChooser2KeyPressed
    }//GEN-LAST:event_lbFileChooser2KeyPressed

    private void btnCalcularActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCalcularActionPerformed

        // The button and the F6 key share one path, so both read and change the same label state.
        eventoF6();
    }//GEN-LAST:event_btnCalcularActionPerformed

    private void btnFecharActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnFecharActionPerformed

        // The button and F5 both close the dialog through eventoF5.
        eventoF5();
    }//GEN-LAST:event_btnFecharActionPerformed

    private void btnAjuda2MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_btnAjuda2MouseClicked
        // Opens the calculation help page through Util.
        Util.abrirURL("http://www2.ajuda-tributos.example/helpwiki/index.php/IPTU/Calculo");
    }//GEN-LAST:event_btnAjuda2MouseClicked

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // Only sets the run's flag; the thread keeps going until its next loop check and then
        // rolls back on its own connection.
        cancelarCalculo();
        try {
            // Closes only the dialog's connection; any exception from closing is swallowed so the
            // window still closes.
            c.close();
        } catch (Exception e) {
        }
    }//GEN-LAST:event_formWindowClosing

    private void rdGeralActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rdGeralActionPerformed

        if (rdGeral.isSelected()) {
            // Hiding the panel does not clear the name or inscription fields.
            jPanelCalcContribuinte.setVisible(false);
        }
    }//GEN-LAST:event_rdGeralActionPerformed

    private void rdContribuinteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rdContribuinteActionPerformed

        if (rdContribuinte.isSelected()) {
            // Shown only through this listener; the calls elsewhere that select rdContribuinte do
            // not pass through here.
            jPanelCalcContribuinte.setVisible(true);
        }
    }//GEN-LAST:event_rdContribuinteActionPerformed

    private void txtInscricaoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtInscricaoKeyPressed
        // Enter with a non-blank inscription searches by it; otherwise only the focus moves and
        // the mode switches.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {

            if (!txtInscricao.getText().trim().equals("")) {
                DlgBuscaParcela dlg = new DlgBuscaParcela(acesso.getConexao(), new DlgBuscaParcela.Callback() {

                    @Override
                    public void acao(DlgBuscaParcela.Pessoa p) {
                        // Clearing both fields first means a null result leaves the pair empty and
                        // never mismatched.
                        txtProprietario.setText("");
                        txtInscricao.setText("");
                        if (p != null) {
                            txtProprietario.setText(p.getNome());
                            txtInscricao.setText(p.getInscricao());
                        }
                    }
                }, "", "Busca de Pessoas / Empresas");

                // Mode 1 is used with the inscription text.
                dlg.buscar(txtInscricao.getText(), 1);
            }
            // After a search or an empty Enter, focus jumps to the name field.
            txtProprietario.requestFocus();
        }
        // Any key pressed here selects the single-property mode.
        rdContribuinte.setSelected(true);
    }//GEN-LAST:event_txtInscricaoKeyPressed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    public componente.EddyLinkLabel btnAjuda2;
    private javax.swing.JButton btnCalcular;
    private javax.swing.JButton btnFechar;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JPanel jPanelCalcContribuinte;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JLabel labSubTitulo;
    private javax.swing.JLabel labTitulo;
    public componente.EddyLinkLabel lbFileChooser2;
    private javax.swing.JLabel lblStatus;
    private javax.swing.JProgressBar pbProgresso;
    private javax.swing.JPanel pnlCorpo;
    private javax.swing.JPanel pnlRodape;
    private javax.swing.JPanel pnlTopo;
    private javax.swing.JRadioButton rdContribuinte;
    private javax.swing.JRadioButton rdGeral;
    private componente.EddyFormattedTextField txtInscricao;
    /**
     * Raw type; its items are the month names set in initComponents.
     */
    private javax.swing.JComboBox txtMes;
    private javax.swing.JTextField txtProprietario;
    // End of variables declaration//GEN-END:variables

    private String getDateTime() {
        // Builds a new formatter on each call, giving the current time as year-month-day
        // hours:minutes:seconds in 24-hour form.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date data = new Date();
        return dateFormat.format(data);
    }
    
    
    /**
     * Called only by the single-property run after its commit, with the last property it
     * processed. It finds one of that property's movements for the exercise and hands it to
     * RegistroTributo. Entries marked "Erro" are collected into one information message.
     */
    public void registro(int id_agua,Connection conn) throws SQLException {
    // Only movements with CANCELADO = 0 match; rows where that column is null are not selected by
    // this filter.
    String sql = "SELECT ID_AGUA FROM AGUA_MOVIMENTO WHERE ID_AGUA = " + id_agua + " AND ID_EXERCICIO = " + Global.id_exercicio + " AND CANCELADO = 0";
                // The query runs on the dialog's field c, not on conn; the run has already
                // committed, so the rows inserted by the run are visible through it.
                ResultSet qry = c.createStatement().executeQuery(sql);
                // Only the first matching row is used, so at most one movement id is sent for
                // registration per call.
                if (qry.next()) {
                        String id_movimento = Integer.toString(qry.getInt(1));
                        // RegistroTributo works on the run's connection, while the bank id is read
                        // through a separate connection from acesso.
                        RegistroTributo registroTributario = new RegistroTributo(conn, Global.getIdBancoBoleto(acesso.novaTransacao()));
                        // Each returned array is read as status in index 0, reason in index 1 and
                        // nosso número in index 2, as the loop below uses them.
                        List<String[]> registros = registroTributario.registroAgua(id_movimento, false);
                        if (!registros.isEmpty()) {
                            String msg = "";
                            for (String[] registro : registros) {
                                // Entries whose status is not "Erro" are ignored; for {"Erro",
                                // "motivo X", "123"} the line added is "Nosso Número: 123, Motivo:
                                // motivo X".
                                if (registro[0].equals("Erro")) {
                                    msg += "Nosso Número: " + registro[2] + ", Motivo: " + registro[1] + "\n";
                                }
                            }
                            // The message appears only when at least one entry failed; a list with
                            // no errors shows nothing.
                            if (!msg.equals("")) {
                                Util.mensagemInformacao("As seguintes guias não foram registradas:\n" + msg);
                            }
                        }
                }
    }
}
