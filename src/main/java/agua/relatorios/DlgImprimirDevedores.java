/*
 * Dialog that lets the user choose the print order of the debtors report, by inscription or by
 * owner name, and whether to group it by category, then runs the chosen report on a background
 * thread. The Visualizar button and F6 both go through btnVisualizarActionPerformed, which starts
 * a worker only while the thread field is null. The worker calls visualizar, which maps the
 * selected radio button to an ordering string, builds one of two report classes with that string
 * and the stored Acesso, shows the report and disposes the dialog. Cancel and F5 just dispose, and
 * closing the window interrupts any running worker.
 */
package agua.relatorios;

import componente.Acesso;
import componente.HotkeyDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class DlgImprimirDevedores extends HotkeyDialog{

    /**
     * Non-null only while a report worker is running; it is written by the worker thread in its
     * finally block and read on the event thread, and being volatile makes the reset to null
     * visible to the next click.
     */
    private volatile Thread thread;
    private ButtonGroup GroupOrdem;
    private JButton btnCancelar;
    private JButton btnVisualizar;
    private ButtonGroup buttonGroup;
    private JCheckBox chkCategoria;
    private JLabel jLabel2;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JLabel labTitulo;
    private JPanel pnlCorpo;
    /**
     * Static, so shared by every instance: each call to initComponents replaces this panel and the
     * progress bar below with those of the newest dialog, and outside code reaching them sees only
     * the most recently built one.
     */
    public static JPanel pnlMenu;
    public static JProgressBar progress;
    private JRadioButton rdInscricao;
    private JRadioButton rdProprietario;
    /**
     * Set by the Acesso constructor after the components are built; it is read only in visualizar,
     * where it is handed unchanged to the report class.
     */
    Acesso acesso;
    
    /**
     * Builds every component, wires the listeners and lays out three areas: a white header, a body
     * with the order choice, the category checkbox and the progress panel, and a bottom bar with
     * the two buttons. It must run before visualizar, which reads the radio group and checkbox
     * created here.
     */
    private void initComponents()
    {

        buttonGroup = new ButtonGroup();
        GroupOrdem = new ButtonGroup();
        jPanel1 = new JPanel();
        labTitulo = new JLabel();
        jLabel2 = new JLabel();
        jLabel6 = new JLabel();
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        btnCancelar = new JButton();
        btnVisualizar = new JButton();
        jSeparator3 = new JSeparator();
        pnlCorpo = new JPanel();
        jSeparator2 = new JSeparator();
        jSeparator1 = new JSeparator();
        jPanel3 = new JPanel();
        rdInscricao = new JRadioButton();
        rdProprietario = new JRadioButton();
        pnlMenu = new JPanel();
        progress = new JProgressBar();
        chkCategoria = new JCheckBox();
        // Disposing rather than hiding on close is what makes windowClosed fire, so the listener
        // below can interrupt a running worker.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt)
            {
                formWindowClosed(evt);
            }
        });
        jPanel1.setBackground(new Color(255, 255, 255));
        jPanel1.setPreferredSize(new Dimension(100, 65));
        // Font style 1 is bold and 0 is plain, as in the font constants of the standard library.
        labTitulo.setFont(new Font("Dialog", 1, 14));
        labTitulo.setText("RELATÓRIO DE CONTRIBUINTES DEVEDORES");
        jLabel2.setFont(new Font("Dialog", 0, 12));
        jLabel2.setText("Selecione a ordem desejada");
        // getResource returns null when the image is not on the classpath under /img, and building
        // the ImageIcon then fails, so the dialog cannot be built without that file.
        jLabel6.setIcon(new ImageIcon(getClass().getResource("/img/impressora_42.png")));
        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(labTitulo).add(jLabel2)).addPreferredGap(LayoutStyle.UNRELATED).add(jLabel6).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jPanel1Layout.createSequentialGroup().add(labTitulo).addPreferredGap(LayoutStyle.RELATED).add(jLabel2))).addContainerGap()));
        // The header goes at the top of the content pane; the button bar is added at the bottom
        // and the body in the center further down.
        getContentPane().add(jPanel1, BorderLayout.PAGE_START);
        jPanel2.setPreferredSize(new Dimension(100, 50));
        jPanel2.setLayout(new BorderLayout());
        jPanel4.setBackground(new Color(237, 237, 237));
        jPanel4.setOpaque(false);
        btnCancelar.setFont(new Font("Dialog", 0, 12));
        // Besides the F5 hotkey, Alt+C triggers this button and Alt+O triggers Visualizar.
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Cancelar");
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt)
            {
                btnCancelarActionPerformed(evt);
            }
        });
        btnVisualizar.setFont(new Font("Dialog", 0, 12));
        btnVisualizar.setMnemonic('O');
        btnVisualizar.setText("F6 - Visualizar");
        btnVisualizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt)
            {
                btnVisualizarActionPerformed(evt);
            }
        });
        jSeparator3.setBackground(new Color(238, 238, 238));
        jSeparator3.setForeground(new Color(183, 206, 228));
        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup().addContainerGap(162, Short.MAX_VALUE).add(btnVisualizar).addPreferredGap(LayoutStyle.RELATED).add(btnCancelar).addContainerGap()).add(jSeparator3, GroupLayout.DEFAULT_SIZE, 415, Short.MAX_VALUE));
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup().add(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE).add(btnCancelar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).add(btnVisualizar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        jPanel2.add(jPanel4, BorderLayout.CENTER);
        getContentPane().add(jPanel2, BorderLayout.SOUTH);
        pnlCorpo.setBackground(new Color(250, 250, 250));
        jSeparator1.setBackground(new Color(239, 243, 231));
        jSeparator1.setForeground(new Color(183, 206, 228));
        jPanel3.setBackground(new Color(255, 255, 255));
        jPanel3.setBorder(BorderFactory.createTitledBorder("Ordem de Impressão"));
        rdInscricao.setBackground(new Color(250, 250, 250));
        // Both radio buttons belong to GroupOrdem, so selecting one clears the other; visualizar
        // asks the group which model is selected.
        GroupOrdem.add(rdInscricao);
        rdInscricao.setFont(new Font("Dialog", 0, 11));
        // Inscription is preselected, so a report started without touching the options is ordered
        // by inscription.
        rdInscricao.setSelected(true);
        rdInscricao.setText("Inscrição");
        rdInscricao.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdInscricao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt)
            {
                rdInscricaoActionPerformed(evt);
            }
        });
        rdProprietario.setBackground(new Color(250, 250, 250));
        GroupOrdem.add(rdProprietario);
        rdProprietario.setFont(new Font("Dialog", 0, 11));
        rdProprietario.setText("Proprietário");
        rdProprietario.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdProprietario.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt)
            {
                rdProprietarioActionPerformed(evt);
            }
        });
        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel3Layout.createSequentialGroup().addContainerGap().add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING).add(rdInscricao).add(rdProprietario)).addContainerGap(285, Short.MAX_VALUE)));
        jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel3Layout.createSequentialGroup().addContainerGap().add(rdInscricao).addPreferredGap(LayoutStyle.RELATED).add(rdProprietario).addContainerGap(15, Short.MAX_VALUE)));
        pnlMenu.setOpaque(false);
        org.jdesktop.layout.GroupLayout pnlMenuLayout = new org.jdesktop.layout.GroupLayout(pnlMenu);
        pnlMenu.setLayout(pnlMenuLayout);
        // The progress bar keeps a fixed preferred width of 347 pixels, pushed to the right edge
        // of its panel by the flexible gap before it.
        pnlMenuLayout.setHorizontalGroup(pnlMenuLayout.createParallelGroup(GroupLayout.LEADING).add(pnlMenuLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(progress, GroupLayout.PREFERRED_SIZE, 347, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        pnlMenuLayout.setVerticalGroup(pnlMenuLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, pnlMenuLayout.createSequentialGroup().addContainerGap().add(progress, GroupLayout.DEFAULT_SIZE, 31, Short.MAX_VALUE).addContainerGap()));
        chkCategoria.setBackground(new Color(250, 250, 250));
        chkCategoria.setFont(new Font("Dialog", 0, 11));
        chkCategoria.setText("Agrupar por categoria");
        org.jdesktop.layout.GroupLayout pnlCorpoLayout = new org.jdesktop.layout.GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlCorpoLayout.createSequentialGroup().add(jSeparator1, GroupLayout.PREFERRED_SIZE, 392, GroupLayout.PREFERRED_SIZE).add(0, 0, Short.MAX_VALUE)).add(pnlCorpoLayout.createSequentialGroup().add(jSeparator2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(12, 12, 12).add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()).add(pnlCorpoLayout.createSequentialGroup().addContainerGap().add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(chkCategoria).add(pnlMenu, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        pnlCorpoLayout.setVerticalGroup(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlCorpoLayout.createSequentialGroup().add(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED).add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(jSeparator2, GroupLayout.PREFERRED_SIZE, 6, GroupLayout.PREFERRED_SIZE).add(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED, 6, Short.MAX_VALUE).add(chkCategoria).addPreferredGap(LayoutStyle.RELATED).add(pnlMenu, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        getContentPane().add(pnlCorpo, BorderLayout.CENTER);
        // Sizes the dialog to the preferred sizes of the layouts above, so it has to come after
        // every component has been added.
        pack();
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {
        fechar();
    }

    /**
     * Runs the report off the event thread so the dialog can still be repainted and closed while
     * it is generated; a second click or F6 press while the field is set does nothing.
     */
    private void btnVisualizarActionPerformed(ActionEvent evt) {
        // Only one report generation runs at a time
        if (thread == null) {
            thread = new Thread() {

                @Override
                public void run() {
                    // Disabling the button blocks repeated mouse clicks during a run; the F6 path
                    // relies on the null check instead.
                    btnVisualizar.setEnabled(false);

                    try {
                        visualizar();

                    } finally {
                        // The finally block re-enables the button and clears the field even when
                        // visualizar throws, so a failed run does not lock out further attempts.
                        btnVisualizar.setEnabled(true);
                        thread = null;
                    }
                }
            };
            thread.start();
        }
    }

    private void rdProprietarioActionPerformed(ActionEvent evt) {
    }

    private void rdInscricaoActionPerformed(ActionEvent evt) {
    }

    private void formWindowClosed(WindowEvent evt) {
        // Reading the field once into a local keeps the null check and the interrupt on the same
        // object, since the worker may set the field to null between them.
        Thread t = thread;
        if (t != null)
        {
            // Closing the window while a report is still being generated interrupts the worker
            // thread, which is not killed: the report runs to its end.
            t.interrupt();
        }
    }

    @Override
    protected void eventoF5()
    {
        fechar();
    }

    @Override
    protected void eventoF6()
    {
        // The event argument is unused by the handler, so passing null is enough to reuse the same
        // single-run check for the F6 key.
        btnVisualizarActionPerformed(null);
    }

    /**
     * Builds only the bare dialog with no components; the Acesso constructor below calls this and
     * then adds them.
     */
    public DlgImprimirDevedores(Frame parent, boolean modal)
    {
        super(parent, modal);
    }

    public DlgImprimirDevedores(Acesso acesso)
    {
        // No parent frame and modal set to true, so the dialog is owned by no window and blocks
        // input to other windows while shown.
        this(null, true);
        initComponents();
        centralizar();

        this.acesso = acesso;
    }

    private void fechar()
    {
        dispose();
    }

    /**
     * Chooses the ordering string from the radio buttons, picks the report class from the checkbox
     * and shows the report, then closes the dialog. For example, with Proprietário selected and
     * the checkbox ticked, RptDevedoresSintetico is built with P.NOME.
     */
    private void visualizar()
    {
        String ord = "";

        if (GroupOrdem.isSelected(rdInscricao.getModel()))
        {
            ord = "II.INSCRICAO";

        } else if (GroupOrdem.isSelected(rdProprietario.getModel()))
        {
            ord = "P.NOME";

        } else
        {
            // Falls back to inscription ordering if neither radio button reports as selected, so
            // the report always gets a non-empty ordering string.
            ord = "II.INSCRICAO";

        }
        // The checkbox alone decides which report class runs: the category-grouped one when
        // ticked, the plain one otherwise; both take the same dialog, Acesso and ordering
        // arguments.
        if (chkCategoria.isSelected())
        {
            RptDevedoresSintetico rpt = new RptDevedoresSintetico(this, acesso, ord);
            rpt.exibirRelatorio();

        } else
        {
            RptDevedores rpt = new RptDevedores(this, acesso, ord);
            rpt.exibirRelatorio();

        }
        // The dialog is disposed after the report call returns, still inside the worker, so it
        // closes once the report has been shown rather than when the button was clicked.
        fechar();
    }

}
