/*
 * Modal dialog that copies the AGUA rows of the exercise before the chosen one onto the imóveis of
 * the chosen exercise, matching imóveis by INSCRICAO. The constructor fills the field with the
 * highest exercise id, and a focus-lost check keeps id_exercicio in step with what is typed. F6 or
 * the button asks for confirmation and calls gerarExercicio, which starts a single worker thread.
 * That worker checks for payments and for a previous exercise, optionally deletes an earlier link
 * after confirmation, then inserts row by row behind a progress dialog, committing every 100
 * steps. The field threadAbrirExercicio is shared by the dialog and the worker: it is non-null
 * while a run is active, and that blocks a second start.
 */
package agua;

import componente.Acesso;
import componente.HotkeyDialog;
import componente.Util;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DlgVincularExercicio extends HotkeyDialog {

    /**
     * Database helper given to the constructor. It supplies the connection for the
     * default-exercise query and a new transaction for the worker.
     */
    private Acesso acesso;
    /**
     * Exercise to link into. It is set from the highest exercise on open and from the field on
     * focus loss, and the worker reads this field at each query rather than a copy taken at start.
     */
    private int id_exercicio;
    /**
     * Worker currently running the link, or null when none is. eventoF6 and gerarExercicio start a
     * run only while it is null, and the worker's finally block resets it.
     */
    private Thread threadAbrirExercicio;

    /** Creates new form DlgVincularExercicio */
    public DlgVincularExercicio(Acesso acesso) {
        super((Frame) null, true);
        initComponents();
        this.acesso = acesso;
        centralizar();
        // Runs after initComponents because it writes to txtExercicio, which is created there.
        // acesso must also be assigned first.
        preencherExercicio();
    }

    public void fechar() {
        dispose();
    }

    private void preencherExercicio() {
        // coalesce turns the max over an empty exercicio table into 0, so the field shows 0
        // instead of a null result.
        String sql = "select coalesce(max(id_exercicio), 0) from exercicio";
        id_exercicio = acesso.getPrimeiroValorInt(acesso.getConexao(), sql);
        // The field and id_exercicio start equal, and later edits reach id_exercicio only through
        // txtExercicioFocusLost.
        txtExercicio.setText(id_exercicio + "");
    }

    /**
     * Returns true when any AGUA row, exempt or not, is attached to an imóvel of the exercise.
     */
    private boolean existeVinculo(Connection c, int id_exercicio) throws SQLException {
        String sql = "SELECT COUNT(ID_AGUA) FROM AGUA A\n" +
                     "INNER JOIN IPTU_IMOVEL II ON II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL \n" +
                     "WHERE II.ID_EXERCICIO = " + id_exercicio;
        return acesso.getPrimeiroValorInt(c, sql) != 0;
    }

    /**
     * Counts AGUA_MOVIMENTO rows of the exercise that have a payment date and join to an AGUA row.
     * A nonzero count makes the worker stop before it writes anything.
     */
    private boolean existePagamentoExercicio(Connection c, int id_exercicio) throws SQLException {
        String sql =
                "SELECT COUNT(M.ID_MOVIMENTO)\n" +
                "FROM AGUA_MOVIMENTO M INNER JOIN AGUA A ON (A.ID_AGUA = M.ID_AGUA)\n" +
                "AND M.DT_PAGAMENTO IS NOT NULL AND M.ID_EXERCICIO = " +  id_exercicio;
        return acesso.getPrimeiroValorInt(c, sql) != 0;
    }

    /**
     * Returns true when AGUA has any row for an imóvel of the given exercise. gerarExercicio calls
     * it with id_exercicio - 1 to require a previous exercise.
     */
    private boolean existeAguaExercicio(Connection c, int id_exercicio) throws SQLException {
        String sql = "select count(*) from AGUA A inner join IPTU_IMOVEL II on II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL where II.ID_EXERCICIO = " + id_exercicio;
        return acesso.getPrimeiroValorInt(c, sql) != 0;
    }
    
    /**
     * Builds a progress dialog and, unless a run is already active, starts the worker that does
     * all database work off the calling thread. It returns at once, and the worker reports results
     * to the user through message boxes.
     */
    private void gerarExercicio() {
        // Created here, made visible only by the worker when deletion or copying begins, and
        // disposed in the worker's finally block.
        final DlgProgresso dlgProg = new DlgProgresso(this);
        dlgProg.setRedesenharNoProgresso(false);
        
        // Closing the progress window asks for confirmation. Yes sets the worker's cancel flag,
        // and no throws a RuntimeException out of the listener.
        dlgProg.addWindowListener(new WindowAdapter(){
            @Override
            public void windowClosing(WindowEvent e) {
                if (Util.confirmado("Deseja cancelar a abertura?")) {
                    // interrupt is overridden below, so this call only sets cancelado. The worker
                    // sees it before committing the deletion or at the next loop check.
                    threadAbrirExercicio.interrupt();
                } else {
                    throw new RuntimeException("Fechamento da janela cancelado.");
                }
            }
            
        });
        
        if (threadAbrirExercicio == null) {  
            
            threadAbrirExercicio = new Thread() {
                // Cancel flag written from the listener's thread and read by the worker. volatile
                // makes the write visible to the worker without locking.
                private volatile boolean cancelado = false;

                @Override
                public void interrupt() {
                    cancelado = true;
                }
                
                @Override
                public void run() {
                    // A new connection from novaTransacao. The run commits and rolls back on it
                    // explicitly.
                    Connection c = acesso.novaTransacao();
                    try {
                        try {
                            // The checks run in this order: a payment blocks everything, then the
                            // previous exercise must have AGUA rows, then an existing link needs
                            // confirmation before it is deleted. For example, linking exercise 10
                            // needs AGUA rows on exercise 9 imóveis.
                            if (existePagamentoExercicio(c, id_exercicio)) {
                                Util.mensagemAlerta("Há pagamento(s) no exercício. Vínculo cancelado.");
                                // Returning here still runs the finally block, which clears the
                                // thread field, disposes the progress dialog, and rolls back and
                                // closes c.
                                return;
                            } else if (!existeAguaExercicio(c, id_exercicio - 1)) {
                                Util.mensagemAlerta("Não existe exercício anterior ao digitado!");
                                return;
                            } else if (existeVinculo(c, id_exercicio)) {
                                // Declining rolls back and returns without copying. Accepting
                                // deletes the movements first and then the AGUA rows.
                                if (Util.confirmado("Vínculo de " + id_exercicio + " já foi realizado. As informações serão removidas. Tem certeza que deseja continuar?")) {
                                    dlgProg.setVisible(true);
                                    dlgProg.setIndeterminado(true);
                                    dlgProg.getLabel().setText("Removendo vínculo anterior...");
                                    // Movements of the exercise are deleted before the AGUA rows
                                    // they join to.
                                    String sql = "DELETE FROM AGUA_MOVIMENTO WHERE ID_EXERCICIO = " + id_exercicio;
                                    Statement s = c.createStatement();
                                    s.executeUpdate(sql);
                                    // Every AGUA row of the exercise is removed, exempt ones
                                    // included, the same set existeVinculo counts: the copy below
                                    // brings them all again.
                                    sql = "DELETE FROM AGUA WHERE ID_AGUA IN (" +
                                          "SELECT ID_AGUA FROM AGUA A\n" +
                                          "INNER JOIN IPTU_IMOVEL II ON II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL \n" +
                                          "WHERE II.ID_EXERCICIO = " + id_exercicio + ")";
                                    c.createStatement();
                                    // The second delete runs on the same statement s as the first.
                                    s.executeUpdate(sql);
                                    s.close();
                                    // The deletion is committed separately from the copy, so it
                                    // stays even if the copy fails later. A cancel requested
                                    // before this point rolls it back instead.
                                    if (cancelado) c.rollback(); else c.commit();
                                    dlgProg.setIndeterminado(false);
                                } else {
                                    c.rollback();
                                    return;
                                }
                            }

                            // The source holds every AGUA row of the previous exercise, exempt
                            // ones included, as the delete and existence queries do.
                            String sql = "SELECT A.*, II.INSCRICAO FROM AGUA A\n" + 
                                         "INNER JOIN IPTU_IMOVEL II ON II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL\n" + 
                                         "WHERE II.ID_EXERCICIO = " + (id_exercicio - 1);

                            // rs is read row by row inside the loop, while inserts and periodic
                            // commits run on the same connection.
                            ResultSet rs = c.createStatement().executeQuery(sql);
                            
                            dlgProg.setIndeterminado(false);
                            dlgProg.setVisible(true);
                            dlgProg.getLabel().setText("Vinculando exercicio de " + id_exercicio);

                            // Uses the same join and exercise filter as the source query, so the
                            // maximum equals the number of rows the loop can visit.
                            sql = "select count(1) from agua a " +
                                  "inner join iptu_imovel ii on ii.id_iptu_imovel = a.id_iptu_imovel " +
                                  "where id_exercicio = " + (id_exercicio - 1);
                            dlgProg.setMaxProgress(acesso.getPrimeiroValorInt(c, sql));
                            dlgProg.setProgress(1);
                            
                            // The cancel flag is tested only after each row, so at least one row
                            // is attempted. The loop exits at the end of the rows (commit and
                            // success message), on cancel (rollback), or on an exception.
                            do {
                                if (!rs.next()) {
                                    // Commits the rows inserted since the last 100-step commit.
                                    // Earlier batches are already committed.
                                    c.commit();
                                    Util.mensagemInformacao("Exercício vinculado com sucesso!");
                                    return;
                                }
                                dlgProg.setProgress(dlgProg.getProgress() + 1);
                                // Looks up the imóvel of the target exercise that has the same
                                // INSCRICAO as the source row.
                                sql =  "select id_iptu_imovel from iptu_imovel where id_exercicio = " +
                                       id_exercicio +
                                       " and inscricao = " + Util.quotarStr(rs.getString("INSCRICAO"));
                                ResultSet rsImovel = c.createStatement().executeQuery(sql);
                                // A source row whose inscrição has no imóvel in the target
                                // exercise is skipped without notice. If several imóveis match,
                                // only the first one returned is used.
                                if (rsImovel.next()) {
                                    // The new row copies the use flags, the exemption and the
                                    // registration date. It takes its id from the agua_id_agua_seq
                                    // sequence and points at the target imóvel.
                                    sql = "INSERT INTO agua(\n" +
                                          "id_agua, residencial, comercial, industrial, isento, dt_cadastro, \n" +
                                          "id_iptu_imovel)\n" +
                                          "VALUES ((SELECT nextval('agua_id_agua_seq'::regclass)), " + 
                                                 rs.getInt("RESIDENCIAL") + ", " + 
                                                 rs.getInt("COMERCIAL") + ", " + 
                                                 rs.getInt("INDUSTRIAL") + ", " + 
                                                 rs.getInt("ISENTO") + ", " + 
                                                 Util.parseSqlDate(rs.getDate("DT_CADASTRO")) + ", " + 
                                                 rsImovel.getInt("ID_IPTU_IMOVEL") + ");";
                                    c.createStatement().execute(sql);
                                }
                                // Progress starts at 1 and is raised before each row. So the first
                                // commit falls after the 99th row, then after rows 199, 299 and so
                                // on.
                                if (dlgProg.getProgress() % 100 == 0) {
                                    c.commit();
                                }
                            } while (!cancelado);

                            // cancelado pelo usuário
                            c.rollback();
                        } finally {
                            // Runs on every exit: success, refusal, cancel or error. It clears the
                            // field so a new run can start, then rolls back anything uncommitted
                            // and closes c.
                            threadAbrirExercicio = null;
                            dlgProg.dispose();
                            c.rollback();
                            c.close();
                        }
                    } catch (Exception ex) {
                        // Errors from any step, including those raised in the finally block, end
                        // up here and are shown to the user. The thread then ends.
                        Util.erro("Falha ao víncular exercício.", ex);
                    }
                }
            };
            threadAbrirExercicio.start();
        }
    }

    @Override
    protected void eventoF6() {
        if (threadAbrirExercicio == null) {
            if (Util.confirmado("Deseja efetuar o vínculo do exercício de " + txtExercicio.getText() + " para AGUA?")) {
                gerarExercicio();
            }
        }
    }
    
    /**
     * This method is called from within the constructor to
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
        pnlCorpo = new javax.swing.JPanel();
        jSeparator1 = new javax.swing.JSeparator();
        jLabel5 = new javax.swing.JLabel();
        txtExercicio = new componente.EddyNumericField();

        // Closing the window disposes the dialog, the same as the Fechar button does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Abertura de exercício");

        jPanel1.setPreferredSize(new java.awt.Dimension(100, 65));

        labTitulo.setFont(new java.awt.Font("Dialog", 1, 14));
        labTitulo.setText("Vincular Exercício");

        labSubTitulo.setFont(new java.awt.Font("Dialog", 0, 12));
        labSubTitulo.setText("Selecione as opções para gerar o novo exercício");

        jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/atualizar2_48.png")));

        jLabel7.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/atualizar2_48.png")));

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(labTitulo)
                    .add(labSubTitulo))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 45, Short.MAX_VALUE)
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

        btnCancelar3.setFont(new java.awt.Font("Dialog", 0, 12));
        btnCancelar3.setMnemonic('C');
        btnCancelar3.setText("F5 - Fechar");
        btnCancelar3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelar3ActionPerformed(evt);
            }
        });

        btnOk.setFont(new java.awt.Font("Dialog", 0, 12));
        btnOk.setMnemonic('O');
        btnOk.setText("F6 - Gerar Exercício");
        btnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jSeparator3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 379, Short.MAX_VALUE)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap(124, Short.MAX_VALUE)
                .add(btnOk)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnCancelar3)
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .add(jSeparator3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnCancelar3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(btnOk))
                .add(14, 14, 14))
        );

        jPanel2.add(jPanel4, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        pnlCorpo.setBackground(new java.awt.Color(250, 250, 250));

        jSeparator1.setBackground(new java.awt.Color(239, 243, 231));
        jSeparator1.setForeground(new java.awt.Color(183, 206, 228));

        jLabel5.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel5.setText("Exercício:");

        // Integer-only with an empty decimal format, so the field holds a whole exercise number.
        txtExercicio.setDecimalFormat("");
        txtExercicio.setFont(new java.awt.Font("Dialog", 0, 11));
        txtExercicio.setIntegerOnly(true);
        txtExercicio.setName("desc_total");
        // Focus loss is the only path that copies the typed value into id_exercicio.
        txtExercicio.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtExercicioFocusLost(evt);
            }
        });

        org.jdesktop.layout.GroupLayout pnlCorpoLayout = new org.jdesktop.layout.GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 379, Short.MAX_VALUE)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel5)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(txtExercicio, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 123, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(185, Short.MAX_VALUE))
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 11, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel5)
                    .add(txtExercicio, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(21, Short.MAX_VALUE))
        );

        getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);

        // Sizes the dialog from the preferred sizes set above, before the constructor calls
        // centralizar.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnCancelar3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelar3ActionPerformed
        // Fechar only disposes the dialog.
        fechar();
    }//GEN-LAST:event_btnCancelar3ActionPerformed

    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
        eventoF6();
    }//GEN-LAST:event_btnOkActionPerformed

    private void txtExercicioFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtExercicioFocusLost
        // Text that Util.isInteger rejects shows an alert and resets both the field and
        // id_exercicio to the highest exercise.
        if (!Util.isInteger(txtExercicio.getText())) {
            Util.mensagemAlerta("O exercício digitado é inválido!");
            preencherExercicio();
        } else {
            // Only text that passed the check reaches parseInt. For example, typing 12 sets
            // id_exercicio to 12 for the next run.
            id_exercicio = Integer.parseInt(txtExercicio.getText());
        }
    }//GEN-LAST:event_txtExercicioFocusLost
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancelar3;
    private javax.swing.JButton btnOk;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JLabel labSubTitulo;
    private javax.swing.JLabel labTitulo;
    private javax.swing.JPanel pnlCorpo;
    private componente.EddyNumericField txtExercicio;
    // End of variables declaration//GEN-END:variables
    
}
