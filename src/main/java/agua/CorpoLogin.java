/*
 * Provides the login panel's organ and exercise choices. preencherCombos fills both combos from
 * the database, then reselects the values saved in the login's properties. The organ listener
 * copies the selected organ id into the Login2 object. salvarPropriedades writes the current
 * choices back so the next login starts from them.
 */
package agua;

import componente.Propriedades;
import componente.Util;

import eddydata.modelo.Login2;
import eddydata.modelo.ModeloCadastro;
import eddydata.sql.Valor;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class CorpoLogin extends JPanel {

    private Login2 login;

    public CorpoLogin(Login2 login) {
        this.login = login;
        initComponents();
    }

    private void selecionarCombos() {
        Propriedades p = login.getPropriedades();
        // Restores the last saved exercise and organ. The organ handler is then run directly, so
        // the login holds the restored organ id even if no selection event fired.
        ModeloCadastro.selecionarItemCombo(txtExercicio, Util.extrairStr(p.getProperty("ultimo_exercicio")));
        ModeloCadastro.selecionarItemCombo(txtOrgao, Util.extrairStr(p.getProperty("ultimo_orgao")));
        int mes;
        try {
            mes = Integer.parseInt(p.getProperty("ultimo_mes")) - 1;
        } catch (NumberFormatException ex) {
            mes = -1;
        }
        txtOrgaoActionPerformed(null);
    }

    public void preencherCombos(Connection transacao) {
        txtExercicio.removeAllItems();
        txtOrgao.removeAllItems();
        try {
            String sql;
            ResultSet rs;

            // Exercises are listed in descending id order, with the label and the stored value
            // both taken from the id.
            sql = "select ID_EXERCICIO from EXERCICIO order by 1 desc";
            rs = transacao.createStatement().executeQuery(sql);
            while (rs.next()) {
                Valor v = new Valor();
                v.setAlias(rs.getString(1));
                v.setValor(rs.getInt(1));
                txtExercicio.addItem(v);
            }
            // Each statement is closed through its result set once the rows are read.
            rs.getStatement().close();

            sql = "select O.ID_ORGAO, O.NOME, C.NOME AS CIDADE from CONTABIL_ORGAO O "
                    + "left join CIDADE C on C.ID_CIDADE = O.ID_CIDADE "
                    + "order by 1";
            rs = transacao.createStatement().executeQuery(sql);
            while (rs.next()) {
                Valor v = new Valor();
                // The label is the id masked as ##.##.## followed by the organ name, while the
                // stored value is the raw id string.
                v.setAlias(Util.mascarar("##.##.##", rs.getString(1)) + " - " + rs.getString(2));
                v.setValor(rs.getString(1));
                txtOrgao.addItem(v);
            }
            rs.getStatement().close();
        } catch (SQLException ex) {
            // A database failure is rethrown unchecked, and the saved selection is then not
            // restored.
            throw new RuntimeException(ex);
        }
        // Runs only after both combos are full, so the saved values can be found among the items.
        selecionarCombos();
    }

    public Object getExercicio() {
        if (txtExercicio.getSelectedItem() == null) {
            return null;
        }
        // Returns the Valor's stored value, which preencherCombos sets to the int exercise id, or
        // null when nothing is selected.
        return ((Valor) txtExercicio.getSelectedItem()).getValor();
    }

    public Object getOrgao() {
        if (txtOrgao.getSelectedItem() == null) {
            return null;
        }
        // Returns the organ id string stored by preencherCombos, or null when nothing is selected.
        return ((Valor) txtOrgao.getSelectedItem()).getValor();
    }

    public void salvarPropriedades() {
        Propriedades p = login.getPropriedades();
        p.setProperty("ultimo_exercicio", Util.extrairStr(getExercicio()));
        p.setProperty("ultimo_orgao", Util.extrairStr(getOrgao()));

  
        // A failed save is only printed, so the caller is never told.
        try {
            p.salvar();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void initComponents() {
        lblOrgao = new JLabel();
        txtOrgao = new JComboBox<>();
        lblExercicio = new JLabel();
        txtExercicio = new JComboBox<>();

        setOpaque(false);

        lblOrgao.setFont(new Font("Dialog", 0, 11)); // NOI18N
        lblOrgao.setText("Orgão:");

        txtOrgao.setFont(new Font("Dialog", 1, 11)); // NOI18N
        txtOrgao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtOrgaoActionPerformed(evt);
            }
        });

        lblExercicio.setFont(new Font("Dialog", 0, 11)); // NOI18N
        lblExercicio.setText("Exercício:");

        txtExercicio.setFont(new Font("Dialog", 1, 11)); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                .add(txtOrgao, 0, 234, Short.MAX_VALUE)
                .add(lblOrgao)
                .add(lblExercicio)
                .add(txtExercicio, 0, 234, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(lblOrgao)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtOrgao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(lblExercicio)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtExercicio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }                  
    private javax.swing.JLabel lblExercicio;

    private javax.swing.JLabel lblOrgao;
    private javax.swing.JComboBox txtExercicio;
    private javax.swing.JComboBox txtOrgao;

    private void txtOrgaoActionPerformed(ActionEvent evt) {
        // getOrgao returns the String stored by preencherCombos, so this cast holds for items
        // added there.
        login.setId_orgao((String) getOrgao());
    }

}
