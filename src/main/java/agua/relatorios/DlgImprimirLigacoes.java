/*
 * Builds a modal dialog where the user picks one of four orderings for the listing named in its
 * title, then opens that report. The public Acesso constructor lays out the components, centres
 * the window and keeps the Acesso it is given. Pressing Visualizar or F6 starts one background
 * thread, which turns the chosen radio button into an ordering string, hands it with the dialog
 * and the Acesso to RptLigacoes, shows the report and disposes the dialog. Cancelar, F5 or the
 * window's close button dispose the dialog, and closing it while a report thread is alive
 * interrupts that thread, whose reference is the state shared by the button handler, the worker
 * and the close handler.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * eventoF5 and eventoF6 override hooks of HotkeyDialog, and the button captions advertise those
 * keys as Cancelar and Visualizar.
 */
public class DlgImprimirLigacoes extends HotkeyDialog {

	
	
	/**
	 * Holds the four ordering radio buttons, so at most one is selected at a time; visualizar
	 * reads the choice from this group rather than from the buttons' listeners.
	 */
	private ButtonGroup GroupOrdem;
    private JButton btnCancelar;
    private JButton btnVisualizar;
    private ButtonGroup buttonGroup;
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
     * Static, so all instances share this one field: each initComponents call replaces it with the
     * newest dialog's panel, and code reaching it through the class sees only that latest one.
     */
    public static JPanel pnlMenu;
    /**
     * Sits inside pnlMenu and nothing in this class sets its value; being static, it always refers
     * to the bar of the most recently built dialog.
     */
    public static JProgressBar progress;
    private JRadioButton rdBairro;
    private JRadioButton rdEndereco;
    private JRadioButton rdInscricao;
    private JRadioButton rdProprietario;
    /**
     * Set by the Acesso constructor only after initComponents, and passed unchanged to
     * RptLigacoes; it stays null when the dialog is built through the Frame constructor alone.
     */
    Acesso acesso;
   
    /**
     * Must run once per instance before the dialog is shown; only the Acesso constructor calls it,
     * so the Frame constructor alone yields an empty dialog.
     */
    private void initComponents() {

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
        rdBairro = new JRadioButton();
        rdEndereco = new JRadioButton();
        pnlMenu = new JPanel();
        progress = new JProgressBar();

        // Disposing on close makes the title-bar close button fire windowClosed, which is how
        // formWindowClosed learns that a running report should be interrupted.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");
        addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent evt) {
				formWindowClosed(evt);
			}
        });

        jPanel1.setBackground(new Color(255, 255, 255));
        jPanel1.setPreferredSize(new Dimension(100, 65));

        labTitulo.setFont(new Font("Dialog", 1, 14)); // NOI18N
        labTitulo.setText("LISTAGEM DE CADASTRO - AGUA/ESGOTO");

        jLabel2.setFont(new Font("Dialog", 0, 12)); // NOI18N
        jLabel2.setText("Selecione a ordem desejada");

        // The icon is loaded from the classpath root; if the resource is absent, getResource
        // returns null and building the ImageIcon fails, so the dialog cannot be created.
        jLabel6.setIcon(new ImageIcon(getClass().getResource("/img/impressora_42.png"))); // NOI18N

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Title and hint are stacked on the left and the icon sits on the right, with a gap
        // preferring 54 pixels that may stretch to fill any extra width.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel2)
                    .add(labTitulo, GroupLayout.PREFERRED_SIZE, 299, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED, 54, Short.MAX_VALUE)
                .add(jLabel6)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(labTitulo)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel2)))
                .addContainerGap())
        );

        // Header goes at the top, the button bar at the bottom and pnlCorpo in the centre, so only
        // the centre grows when the dialog is resized.
        getContentPane().add(jPanel1, BorderLayout.PAGE_START);

        jPanel2.setPreferredSize(new Dimension(100, 50));
        jPanel2.setLayout(new BorderLayout());

        jPanel4.setBackground(new Color(237, 237, 237));
        jPanel4.setOpaque(false);

        btnCancelar.setFont(new Font("Dialog", 0, 12)); // NOI18N
        // Mnemonics give Alt+C and Alt+O alongside the F5 and F6 keys shown in the captions.
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Cancelar");
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnVisualizar.setFont(new Font("Dialog", 0, 12)); // NOI18N
        btnVisualizar.setMnemonic('O');
        btnVisualizar.setText("F6 - Visualizar");
        btnVisualizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnVisualizarActionPerformed(evt);
            }
        });

        jSeparator3.setBackground(new Color(238, 238, 238));
        jSeparator3.setForeground(new Color(183, 206, 228));

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // The leading container gap (162 pixels preferred, unbounded maximum) pushes both buttons
        // to the right edge, while the separator spans the full width above them.
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap(162, Short.MAX_VALUE)
                .add(btnVisualizar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancelar)
                .addContainerGap())
            .add(jSeparator3, GroupLayout.DEFAULT_SIZE, 415, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .add(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(btnVisualizar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        jPanel2.add(jPanel4, BorderLayout.CENTER);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pnlCorpo.setBackground(new Color(250, 250, 250));

        jSeparator1.setBackground(new Color(239, 243, 231));
        jSeparator1.setForeground(new Color(183, 206, 228));

        jPanel3.setBackground(new Color(255, 255, 255));
        jPanel3.setBorder(BorderFactory.createTitledBorder("Ordem de Impressão"));

        rdInscricao.setBackground(new Color(250, 250, 250));
        GroupOrdem.add(rdInscricao);
        rdInscricao.setFont(new Font("Dialog", 0, 11)); // NOI18N
        // Inscrição starts selected, which matches the ordering visualizar falls back to when no
        // button is selected.
        rdInscricao.setSelected(true);
        rdInscricao.setText("Inscrição");
        rdInscricao.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdInscricao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rdInscricaoActionPerformed(evt);
            }
        });

        rdProprietario.setBackground(new Color(250, 250, 250));
        GroupOrdem.add(rdProprietario);
        rdProprietario.setFont(new Font("Dialog", 0, 11)); // NOI18N
        rdProprietario.setText("Proprietário");
        rdProprietario.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdProprietario.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rdProprietarioActionPerformed(evt);
            }
        });

        rdBairro.setBackground(new Color(250, 250, 250));
        GroupOrdem.add(rdBairro);
        rdBairro.setFont(new Font("Dialog", 0, 11)); // NOI18N
        rdBairro.setText("Bairro");
        rdBairro.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdBairro.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rdBairroActionPerformed(evt);
            }
        });

        rdEndereco.setBackground(new Color(250, 250, 250));
        GroupOrdem.add(rdEndereco);
        rdEndereco.setFont(new Font("Dialog", 0, 11)); // NOI18N
        rdEndereco.setText("Endereço");
        rdEndereco.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdEndereco.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rdEnderecoActionPerformed(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // Arranges the four options as a two-by-two grid: Inscrição and Proprietário in the left
        // column, Endereço and Bairro in the right, with an 18-pixel gap between columns.
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(rdProprietario)
                    .add(rdInscricao))
                .add(18, 18, 18)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(rdEndereco)
                    .add(rdBairro))
                .addContainerGap(217, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(rdInscricao)
                    .add(rdEndereco))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(rdProprietario)
                    .add(rdBairro))
                .addContainerGap(15, Short.MAX_VALUE))
        );

        // Transparent so the body's background shows around the progress bar.
        pnlMenu.setOpaque(false);

        GroupLayout pnlMenuLayout = new GroupLayout(pnlMenu);
        pnlMenu.setLayout(pnlMenuLayout);
        pnlMenuLayout.setHorizontalGroup(
            pnlMenuLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlMenuLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(progress, GroupLayout.PREFERRED_SIZE, 347, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        pnlMenuLayout.setVerticalGroup(
            pnlMenuLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, pnlMenuLayout.createSequentialGroup()
                .addContainerGap()
                .add(progress, GroupLayout.DEFAULT_SIZE, 31, Short.MAX_VALUE)
                .addContainerGap())
        );

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 392, GroupLayout.PREFERRED_SIZE)
                .add(0, 0, Short.MAX_VALUE))
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(12, 12, 12)
                .add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlMenu, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The flexible gap before pnlMenu absorbs extra height, keeping the options panel at the
        // top and the progress area at the bottom.
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jSeparator2, GroupLayout.PREFERRED_SIZE, 6, GroupLayout.PREFERRED_SIZE)
                    .add(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(pnlMenu, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        getContentPane().add(pnlCorpo, BorderLayout.CENTER);

        // Sizes the dialog to its components' preferred sizes; this must happen before the
        // constructor calls centralizar so the centring uses the final size.
        pack();
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {
        // Disposing fires windowClosed, so a report thread still running is interrupted through
        // formWindowClosed.
        fechar();
    }

    /**
     * Written by the worker in its finally block and read by the handlers on the event thread;
     * volatile makes the reset to null visible to those readers.
     */
    private volatile Thread thread;
    private void btnVisualizarActionPerformed(ActionEvent evt) {
		// only start a new report thread when none is running
		if(thread==null){
			// The report runs off the event-dispatch thread so building it does not freeze the
			// dialog's painting while it works.
			thread = new Thread(){
				public void run(){
					// Disabling the button prevents a second click during the run; the null check
					// above is what actually refuses to start a second worker.
					btnVisualizar.setEnabled(false);
					try{
						visualizar();
					}finally{
						// Runs even if visualizar throws, restoring the button and clearing the
						// field; without clearing it, every later Visualizar press would be
						// ignored.
						btnVisualizar.setEnabled(true);
						thread=null;
					}
				}
			};
			thread.start();
	    }
    }

    /**
     * The selection is read from GroupOrdem only when the report starts, so the radio buttons need
     * no work here or in the other empty handlers below.
     */
    private void rdProprietarioActionPerformed(ActionEvent evt) {
    }

    private void rdInscricaoActionPerformed(ActionEvent evt) {
    }

	/**
	 * Closing the dialog while a report is still being built interrupts that thread, which is not
	 * killed: the report runs to its end.
	 */
	private void formWindowClosed(WindowEvent evt) {
		// Copying the field to a local keeps the null check and the interrupt on the same
		// reference, even if the worker resets the field in between.
		Thread t = thread;
		if(t!=null){
			t.interrupt();
		}
	}

    private void rdBairroActionPerformed(ActionEvent evt) {
    }

    private void rdEnderecoActionPerformed(ActionEvent evt) {
    }


    protected void eventoF5() {
        fechar();
    }

    protected void eventoF6(){
        // Passes a null event, which is harmless because the handler never reads it; the same
        // running-thread check applies, so F6 during a report does nothing.
        btnVisualizarActionPerformed(null);
    }

    /**
     * Only creates the window with the given owner and modality, without building components or
     * setting acesso.
     */
    public DlgImprimirLigacoes(Frame parent, boolean modal) {
        super(parent, modal);
    }

    public DlgImprimirLigacoes(Acesso acesso){
            // Produces a modal dialog with no owner frame.
            this(null,true);
            initComponents();
            centralizar();
            // Assigned after the layout is built; it is only read later, when the worker calls
            // visualizar.
            this.acesso = acesso;
    }

    private void fechar(){
        // Called both from the event thread and from the worker after a report is shown.
        dispose();
    }

    private void visualizar(){
		// The ordering strings are column expressions with table aliases handed to RptLigacoes as
		// they stand; for example, choosing Endereço yields L.NOME ASC, I.NR_IMOVEL ASC, ordering
		// by street name and then by property number.
		String ord = "";
		
		// Tests run in a fixed order, so the first selected button decides; since GroupOrdem
		// allows only one, at most one branch can match.
		if (GroupOrdem.isSelected(rdInscricao.getModel())) {
			ord = "II.INSCRICAO";
		} else if (GroupOrdem.isSelected(rdProprietario.getModel())) {
			ord = "P.NOME";
		} else if(GroupOrdem.isSelected(rdEndereco.getModel())) {
			ord = "L.NOME ASC, I.NR_IMOVEL ASC";
		} else if(GroupOrdem.isSelected(rdBairro.getModel())) {
			ord = "B.NOME ASC";
		} else {
			// Reached only when no button is selected, falling back to the same ordering as the
			// default Inscrição choice.
			ord = "II.INSCRICAO";
		}
		
		// The report receives this dialog, the Acesso from the constructor and the chosen
		// ordering.
		RptLigacoes rpt = new RptLigacoes(this, acesso, ord);
		rpt.exibirRelatorio();
		
		// Disposes the dialog once exibirRelatorio returns, so the dialog closes itself after each
		// report.
		fechar();

    }

    
}
