/*
 * A screen that creates QR codes for water billing. Only the administrator can start it, and the
 * password must be confirmed first. A background thread then counts and reads every water id with
 * a pending movement for the current exercise. Each id is passed to RegistroTributo.registroAgua,
 * while a counter, a percentage and a bar follow the progress. The Gerar button leads to gerar,
 * then the worker, then the result message, then fechar and the optional callback.
 */
package agua;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import comum.RegistroTributo;

import eddydata.modelo.ModeloCadastro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;

/**
 * Counter fields are instance state that the worker thread writes and the progress labels read.
 */
public class DlgGerarQrCode extends ModeloCadastro {

    /**
     * Gives the database connection and the single-value query helper used for the row count.
     */
    Acesso acesso;
    /**
     * Optional hook run after the screen closes; when it is null, closing does nothing more.
     */
    private Callback callback;
    /**
     * Set by the count query; if that query fails it keeps its earlier value, which starts at 0,
     * and the loop still runs.
     */
    private int count_total = 0;
    /**
     * How many processed rows pass between label refreshes, chosen from count_total before the
     * loop starts.
     */
    private int intervalo_atualizacao = 0;
    /**
     * Rows handled so far, raised once per fetched id before that id is registered.
     */
    private int count;

    /**
     * The superclass is built with the same acesso before initComponents creates and lays out the
     * widgets.
     */
    public DlgGerarQrCode(Acesso acesso, Principal p) {
        super(acesso);
        this.acesso = acesso;
        initComponents();
    }

    @Override
    public void fechar() {
        // The superclass closes first, so the callback runs after this screen is gone.
        super.fechar();
        if (callback != null) {
            callback.acao();
        }
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * A non-administrator only gets a notice. For the administrator, nothing runs unless the
     * confirmation dialog reports permission once setVisible returns.
     */
    private void gerar() {
        if (Global.administrador) {
            DlgConfirmarSenha dlg = new DlgConfirmarSenha();
            dlg.setVisible(true);
            if (dlg.isPermitir()) {

                // DISTINCT makes an id with several pending movements appear once. Only
                // uncancelled movements with a positive value and no QR_CODE yet in
                // Global.id_exercicio are chosen, in ascending id order.
                String sql = "SELECT DISTINCT ID_AGUA FROM AGUA_MOVIMENTO WHERE CANCELADO = 0 AND VALOR > 0 AND "
                        + "ID_EXERCICIO = " + Global.id_exercicio
                        + " AND QR_CODE IS NULL ORDER BY 1";

                // The shared connection stays open: other screens use it after this one.
                Connection c = acesso.getConexao();

                // The rows are read and registered on a thread of their own, so the counter and
                // the bar repaint while it runs; both buttons stay off until it ends.
                jButton1.setEnabled(false);
                jButton2.setEnabled(false);
                new Thread() {
                    @Override
                    public void run() {
                        try {

                            try {

                                // Wrapping the main query as a subquery makes the total count
                                // distinct ids, not movement rows. For example, one id with three
                                // pending movements counts as 1.
                                String sql_count = " SELECT COUNT(*) FROM(" + sql + ") A";

                                count_total = acesso.getPrimeiroValorInt(c, sql_count);

                            } catch (Exception e) {
                                // A failed count is only printed, so the bar and labels may show a
                                // wrong total while the ids are still processed.
                                System.out.println(e);
                            }

                            // labels are refreshed about every 4% of the records when there are many
                            if (count_total > 100) {
                                // For example, 1000 records give 40, so the labels change every 40
                                // rows; exactly 100 records falls to the else branch and refreshes
                                // on every row.
                                intervalo_atualizacao = (int) (count_total * 0.04);
                            } else {
                                intervalo_atualizacao = 1;
                            }

                            progress.setMinimum(0);
                            progress.setMaximum(count_total);
                            // Shows the starting figures before the first row is read, so a large
                            // batch does not look stalled.
                            lblContador.setText(count + "/" + count_total);
                            lblPorcentagem.setText(porcentagem(count_total, count) + "%");
                            pnlFundo.repaint();

                            // The same SQL text as the count is run again, this time fetching the
                            // ids themselves.
                            ResultSet rs = c.createStatement().executeQuery(sql);

                            while (rs.next()) {

                                count++;
                                // The bar moves on every row, whatever the label refresh interval.
                                progress.setValue(progress.getValue() + 1);
                                // intervalo_atualizacao is never zero here, since more than 100 records gives
                                // at least 4 (101 * 0.04 = 4.04, truncated to 4). For 2500 records the
                                // labels refresh every 100 rows.
                                if (count % intervalo_atualizacao == 0) {
                                    lblContador.setText(count + "/" + count_total);
                                    lblPorcentagem.setText(porcentagem(count_total, count) + "%");
                                    pnlFundo.repaint();
                                }

                                // A new RegistroTributo is built for every row, and the bank id lookup
                                // runs on the same connection each time.
                                RegistroTributo registroTributario = new RegistroTributo(c,
                                        Global.getIdBancoBoleto(c));

                                // The id is read as a string from the single selected column.
                                registroTributario.registroAgua(rs.getString(1), false);

                            }

                            // The statement comes from the result set because it was created
                            // inline and has no variable of its own.
                            rs.getStatement().close();
                            rs.close();

                            // This repeats the label update after the loop, so the final numbers show even
                            // when count is not a multiple of intervalo_atualizacao.
                            lblContador.setText(count + "/" + count_total);
                            lblPorcentagem.setText(porcentagem(count_total, count) + "%");
                            pnlFundo.repaint();

                            // Reached only when the loop ends without an SQLException.
                            Util.mensagemInformacao("QR Codes gerados com sucesso!");

                        } catch (SQLException ex) {
                            Logger.getLogger(DlgGerarQrCode.class.getName()).log(Level.SEVERE, null, ex);
                            // The rows not reached keep no QR code, so the next run takes them up.
                            Util.mensagemErro("Falha ao gerar os QR Codes.\n" + ex.getMessage());
                        }

                        // When another screen has taken the body meanwhile, it is left in place.
                        if (getParent() != null) {
                            // Goes through fechar, so the callback also runs after a batch ends,
                            // whether it succeeded or failed.
                            fechar();
                        }
                    }
                }.start();

            }

        } else {
            Util.mensagemInformacao("Apenas o usu\u00e1rio administrador pode fazer essa opera\u00e7\u00e3o!");
        }
    }

    /**
     * Integer percentage of qtd_atual out of qtd_total, truncated. For example, 3 of 7 gives 300 /
     * 7 = 42, and 1250 of 2500 gives 50. A zero total returns 0 instead of dividing by zero.
     */
    public int porcentagem(int qtd_total, int qtd_atual) {

        return qtd_total == 0 ? 0 : (qtd_atual * 100) / qtd_total;
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds a white panel with the title on the left, the counter, percentage and bar on the
        // right, and the two buttons at the bottom right.
        pnlFundo = new JPanel();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jLabel1 = new JLabel();
        pnlPainel = new JPanel();
        lblContador = new JLabel();
        progress = new JProgressBar();
        lblPorcentagem = new JLabel();

        setLayout(new BorderLayout());

        pnlFundo.setBackground(new Color(255, 255, 255));
        pnlFundo.setMaximumSize(new Dimension(603, 129));

        jButton1.setText("Gerar");
        // Gerar sends its click to gerar.
        jButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText("Cancelar");
        // Cancelar closes the screen through fechar, which also runs the callback.
        jButton2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jLabel1.setFont(new Font("Dialog", 0, 18));
        jLabel1.setText("Gerar Qr Code");

        pnlPainel.setOpaque(false);

        // Placeholder text until gerar writes the first real count.
        lblContador.setText("00/00");

        lblPorcentagem.setText("0%");

        // The counter sits at the left edge and the percentage at the right edge, over a 359-pixel
        // bar, with a flexible gap between them.
        GroupLayout pnlPainelLayout = new GroupLayout(pnlPainel);
        pnlPainel.setLayout(pnlPainelLayout);
        pnlPainelLayout.setHorizontalGroup(
                pnlPainelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pnlPainelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlPainelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, pnlPainelLayout.createSequentialGroup()
                .addComponent(lblContador, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(lblPorcentagem, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE))
                .addComponent(progress, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 359, GroupLayout.PREFERRED_SIZE)
                ).addContainerGap())
        );
        pnlPainelLayout.setVerticalGroup(
                pnlPainelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pnlPainelLayout.createSequentialGroup()
                .addGroup(pnlPainelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(lblContador)
                .addComponent(lblPorcentagem))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(progress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout pnlFundoLayout = new GroupLayout(pnlFundo);
        pnlFundo.setLayout(pnlFundoLayout);
        // Horizontally, the buttons are pushed right by an elastic gap, and the title is kept at
        // least 65 pixels from the progress panel.
        pnlFundoLayout.setHorizontalGroup(
                pnlFundoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pnlFundoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlFundoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, pnlFundoLayout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jButton1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton2))
                .addGroup(GroupLayout.Alignment.TRAILING, pnlFundoLayout.createSequentialGroup()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 65, Short.MAX_VALUE)
                .addComponent(pnlPainel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertically, the progress panel is 44 pixels high beside the title, with a stretchable
        // gap of at least 32 pixels above the button row.
        pnlFundoLayout.setVerticalGroup(
                pnlFundoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pnlFundoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlFundoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(pnlPainel, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabel1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 32, Short.MAX_VALUE)
                .addGroup(pnlFundoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jButton2)
                .addComponent(jButton1))
                .addContainerGap())
        );

        // The whole content fills the centre of the screen's BorderLayout.
        add(pnlFundo, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Closing from here can happen while a batch is still running, because the worker keeps its
     * own references.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        fechar();
    }//GEN-LAST:event_jButton2ActionPerformed

    private void jButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        // Every press goes through the administrator check and password confirmation again.
        gerar();
    }//GEN-LAST:event_jButton1ActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButton1;
    /**
     * The second button is the Cancelar button, and gerar disables it while the worker runs.
     */
    private JButton jButton2;
    private JLabel jLabel1;
    /**
     * Shows processed rows over the total as "count/count_total".
     */
    private JLabel lblContador;
    private JLabel lblPorcentagem;
    private JPanel pnlFundo;
    private JPanel pnlPainel;
    /**
     * Its minimum and maximum are reset from count_total each time a batch starts.
     */
    private JProgressBar progress;
    // End of variables declaration//GEN-END:variables
}
