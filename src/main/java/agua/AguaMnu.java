/*
 * Builds the option panel shown with the water list: a bold "Opções" header on a beige strip,
 * above a "Mostrar Inativos" checkbox. The checkbox is held in a static field, so Agua.getGridSql
 * reads it directly without a reference to the panel.
 */
package agua;

import componente.Acesso;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

class AguaMnu extends JPanel {

    private Acesso acesso;
    /**
     * This static field is replaced each time a panel is built, so it always refers to the most
     * recently created panel's checkbox.
     */
    public static JCheckBox ckMostrarInativos;
    private JLabel jLabel7;
    private JPanel jPanel10;
    private JPanel jPanel2;
    
    public AguaMnu(Acesso acesso) {
        // The components are created before acesso is stored, so initComponents cannot rely on it.
        initComponents();
        this.acesso = acesso;
    }

    private void initComponents() {
        jPanel2 = new JPanel();
        jPanel10 = new JPanel();
        jLabel7 = new JLabel();
        ckMostrarInativos = new JCheckBox();

        setLayout(new BorderLayout());

        jPanel2.setBackground(Color.white);
        jPanel2.setRequestFocusEnabled(false);

        jPanel10.setBackground(new Color(230, 225, 216));

        // Font style 1 is bold and 0 is plain.
        jLabel7.setFont(new Font("Arial", 1, 11));
        jLabel7.setText(" Opções");

        GroupLayout jPanel10Layout = new GroupLayout(jPanel10);
        jPanel10.setLayout(jPanel10Layout);
        jPanel10Layout.setHorizontalGroup(
                jPanel10Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel10Layout.createSequentialGroup()
                .add(jLabel7)
                .addContainerGap(110, Short.MAX_VALUE))
        );
        jPanel10Layout.setVerticalGroup(
                jPanel10Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jLabel7, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
        );

        ckMostrarInativos.setBackground(Color.white);
        ckMostrarInativos.setFont(new Font("Dialog", 0, 11));
        ckMostrarInativos.setText("Mostrar Inativos");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel10, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jPanel2Layout.createSequentialGroup()
                .add(8, 8, 8)
                .add(ckMostrarInativos)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel2Layout.createSequentialGroup()
                .add(jPanel10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(ckMostrarInativos)
                .addContainerGap(23, Short.MAX_VALUE))
        );

        add(jPanel2, BorderLayout.CENTER);
    }                        
}
