/*
 * Shows a modal dialog for editing one text message stored in column msg_agua of table
 * contabil_orgao. The constructor builds the Swing form, stores the Acesso handle, centers the
 * window and fills the text area from the database. The save button calls eventoF6, which writes
 * the text back in its own transaction. The close button and the window's close box both dispose
 * the dialog. The read takes whichever row the query returns first. The UPDATE has no WHERE
 * clause, so it writes the same text to every row.
 */
package agua;

import componente.Acesso;
import componente.EddyDataSource;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class DlgMsgBoleto extends HotkeyDialog {
    /**
     * Database access for both the initial read and the save; it is set only in the constructor.
     */
    private Acesso acesso;
    /** Creates new form DlgMsgBoleto */
    public DlgMsgBoleto(Acesso acesso) {
        // A null owner and true make the dialog modal with no parent frame; the constructor never
        // shows it, so the caller must make it visible.
        super((Frame) null, true);
        // Components are built first, so txtObsAgua exists before preencherMensagem writes into
        // it.
        this.initComponents();
        // This must be set before preencherMensagem, which queries through acesso.
        this.acesso = acesso;
        
        // Runs after pack() in initComponents has given the dialog its size.
        centralizar();
        
        preencherMensagem();
    }
    
    /**
     * Releases the dialog's window resources; the close button reaches here through
     * btnCancelar3ActionPerformed.
     */
    public void fechar(){
        this.dispose();
    }
    /**
     * Reads msg_agua, moves to the first result row and puts column 1 into the text area. The
     * query has no ORDER BY, so with several rows the database decides which one is shown.
     */
    private void preencherMensagem(){
        String sql = "select msg_agua from contabil_orgao";
        EddyDataSource.Query rs = acesso.newQuery(sql);
        rs.next();
        txtObsAgua.setText(rs.getString(1));
        
    }
    
    /**
     * Saves the text area's content in a fresh transaction from acesso.novaTransacao, separate
     * from any other work. The dialog stays open afterwards, so the user can edit and save again.
     */
    protected void eventoF6(){
        Connection con = acesso.novaTransacao();
        try{
            // The text is inlined as a literal produced by Util.quotarStr, so the prepared
            // statement has no parameters to bind.
            String sql = "UPDATE CONTABIL_ORGAO SET MSG_AGUA = "+Util.quotarStr(txtObsAgua.getText());
            PreparedStatement pstmt = con.prepareStatement(sql);
            pstmt.executeUpdate();
            // The success message appears only after the commit returns. If any step throws, the
            // user sees the error and the finally below rolls the update back.
            con.commit();
            pstmt.close();
            Util.mensagemInformacao("Mensagem salva!");
        }
        catch (Exception e){
            // Catches any exception, SQL or runtime, and reports it; the dialog stays open with
            // the user's text intact.
            Util.erro("Falha ao salvar a mensagem.", e);
        }
        finally {
            // After a commit the rollback has nothing left to undo; closing the connection also
            // closes the statement.
            try {
                con.rollback();
                con.close();
            } catch (SQLException e) {
                // Failures of rollback or close are only printed to the console; the user gets no
                // message for them.
                e.printStackTrace();
            }
        }
    }
    
    
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    //GEN-BEGIN:initComponents
    private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        jPanel1 = new JPanel();
        labTitulo = new JLabel();
        labSubTitulo = new JLabel();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        jSeparator3 = new JSeparator();
        btnCancelar3 = new JButton();
        btnOk = new JButton();
        pnlCorpo = new JPanel();
        jSeparator1 = new JSeparator();
        jLabel32 = new JLabel();
        jScrollPane1 = new JScrollPane();
        txtObsAgua = new JTextArea();

        // Closing the window from its title bar disposes it, just as fechar does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Mensagem Boleto");
        jPanel1.setPreferredSize(new Dimension(100, 65));
        // Style 1 is Font.BOLD; the plain labels below use style 0, Font.PLAIN.
        labTitulo.setFont(new Font("Dialog", 1, 14));
        labTitulo.setText("Mensagem Boleto");

        labSubTitulo.setFont(new Font("Dialog", 0, 12));
        labSubTitulo.setText("Configure as intruções do boleto de água");

        // Both header icons load the same classpath image; getResource returns null if it is
        // absent, and building the ImageIcon then fails inside the constructor.
        jLabel6.setIcon(new ImageIcon(getClass().getResource("/img/atualizar2_48.png")));

        jLabel7.setIcon(new ImageIcon(getClass().getResource("/img/atualizar2_48.png")));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Title and subtitle stack on the left, and the stretchable gap pushes the two icons to
        // the right edge.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(labTitulo).add(labSubTitulo)).addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING).add(jLabel6).add(jLabel7)).addContainerGap()));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jLabel7).add(jLabel6).add(jPanel1Layout.createSequentialGroup().add(labTitulo).addPreferredGap(LayoutStyle.RELATED).add(labSubTitulo))).addContainerGap()));
        getContentPane().add(jPanel1, BorderLayout.NORTH);

        jPanel2.setPreferredSize(new Dimension(100, 50));
        jPanel2.setLayout(new BorderLayout());

        jPanel4.setBackground(new Color(237, 237, 237));
        // Because the panel is not opaque, its background color is not painted, and the parent's
        // background shows through.
        jPanel4.setOpaque(false);
        jSeparator3.setBackground(new Color(238, 238, 238));
        jSeparator3.setForeground(new Color(183, 206, 228));
        btnCancelar3.setFont(new Font("Dialog", 0, 12));
        // Alt+C triggers the close button and Alt+O the save button.
        btnCancelar3.setMnemonic('C');
        btnCancelar3.setText("F5 - Fechar");
        btnCancelar3.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btnCancelar3ActionPerformed(evt);
            }
        });

        btnOk.setFont(new Font("Dialog", 0, 12));
        btnOk.setMnemonic('O');
        btnOk.setText("F6 - Salvar");
        btnOk.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // The separator spans the full width, with a preferred width of 577. A leading gap of at
        // least 400 pushes Salvar and then Fechar to the right.
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING).add(jSeparator3, GroupLayout.DEFAULT_SIZE, 577, Short.MAX_VALUE).add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup().addContainerGap(400, Short.MAX_VALUE).add(btnOk).addPreferredGap(LayoutStyle.RELATED).add(btnCancelar3).addContainerGap()));
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup().add(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE).add(btnCancelar3, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).add(btnOk)).add(14, 14, 14)));
        jPanel2.add(jPanel4, BorderLayout.CENTER);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pnlCorpo.setBackground(new Color(250, 250, 250));
        jSeparator1.setBackground(new Color(239, 243, 231));
        jSeparator1.setForeground(new Color(183, 206, 228));
        jLabel32.setFont(new Font("Dialog", 0, 10));
        jLabel32.setText("Texto Observação:");

        // These 20 columns and 5 rows only set the text area's own preferred size inside the
        // scroll pane; the layout below fixes the scroll pane at 433 by 66.
        txtObsAgua.setColumns(20);
        txtObsAgua.setRows(5);
        jScrollPane1.setViewportView(txtObsAgua);

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        // Label and scroll pane sit side by side at fixed widths of 108 and 433, after the
        // container gap.
        pnlCorpoLayout.setHorizontalGroup(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jSeparator1, GroupLayout.DEFAULT_SIZE, 577, Short.MAX_VALUE).add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlCorpoLayout.createSequentialGroup().addContainerGap().add(jLabel32, GroupLayout.PREFERRED_SIZE, 108, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 433, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))));
        // The label and text block start 37 pixels below the panel's top, clear of the 11-pixel
        // separator.
        pnlCorpoLayout.setVerticalGroup(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlCorpoLayout.createSequentialGroup().add(jSeparator1, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE).addContainerGap(130, Short.MAX_VALUE)).add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlCorpoLayout.createSequentialGroup().add(37, 37, 37).add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(jLabel32).add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE)).addContainerGap(38, Short.MAX_VALUE))));
        getContentPane().add(pnlCorpo, BorderLayout.CENTER);

        // Sizes the dialog from the preferred sizes set above, so the body and footer panels lay
        // out at least 577 pixels wide.
        pack();
    }//GEN-END:initComponents

    private void btnCancelar3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelar3ActionPerformed
        fechar();
    }//GEN-LAST:event_btnCancelar3ActionPerformed

    /**
     * The save button goes through the same eventoF6 method that the F6 label on the button refers
     * to.
     */
    private void btnOkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
        eventoF6();
    }//GEN-LAST:event_btnOkActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup buttonGroup1;
    private JButton btnCancelar3;
    private JButton btnOk;
    private JLabel jLabel32;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JSeparator jSeparator3;
    private JLabel labSubTitulo;
    private JLabel labTitulo;
    private JPanel pnlCorpo;
    /**
     * The only component whose content is read or written outside initComponents.
     */
    private JTextArea txtObsAgua;
    // End of variables declaration//GEN-END:variables
    
}
