/*
 * Collects a payment period, a sort column and a grouping choice, checks both dates, and runs the
 * payments report on a background thread. F6 starts at most one run at a time, tracked by the
 * thread field. visualizar picks RptPagamentosSintetico when grouping is checked and RptPagamentos
 * otherwise, passing the sort as a column expression. Closing the window interrupts a run in
 * progress, and the dialog disposes itself once the report call returns.
 */
package agua.relatorios;

import componente.Acesso;
import componente.EddyFormattedTextField;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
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
import javax.swing.WindowConstants;

/**
 * Dialog that asks for the payment period, the sort order (inscrição or owner name) and whether to
 * group by category, then opens the matching payments report. Twin of DlgImprimirDevedores.
 */
public class DlgImprimirPagamentos extends HotkeyDialog {

    /**
     * Non-null while a report runs. It is volatile because the worker clears it while the event
     * thread reads it in eventoF6 and on close.
     */
    private volatile Thread thread;
    private JRadioButton rdInscricao = new JRadioButton("Inscrição", true);
    private JRadioButton rdProprietario = new JRadioButton("Proprietário");
    private JCheckBox chkCategoria = new JCheckBox("Agrupar por categoria");
    private EddyFormattedTextField txtDtInicio = new EddyFormattedTextField();
    private EddyFormattedTextField txtDtTermino = new EddyFormattedTextField();
    private JButton btnVisualizar = new JButton("F6 - Visualizar");
    /** Driven by RptPagamentos and RptPagamentosSintetico; points at the latest dialog's bar. */
    public static JProgressBar progress;
    Acesso acesso;

    public DlgImprimirPagamentos(Acesso acesso)
    {
        // No owner window.
        super(null, true);
        this.acesso = acesso;
        initComponents();
        centralizar();
    }

    private void initComponents()
    {
        progress = new JProgressBar();
        // With DISPOSE_ON_CLOSE, both the close button and dispose() end in windowClosed, where a
        // running report is interrupted.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt)
            {
                // Read once into a local, because the worker may set the field to null between the
                // check and the interrupt.
                Thread t = thread;
                if (t != null)
                {
                    t.interrupt();
                }
            }
        });

        JPanel topo = new JPanel(new BorderLayout());
        topo.setBackground(Color.WHITE);
        topo.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
        JLabel labTitulo = new JLabel("RELAÇÃO DE PARCELAS PAGAS POR PERÍODO");
        labTitulo.setFont(new Font("Dialog", Font.BOLD, 14));
        topo.add(labTitulo, BorderLayout.NORTH);
        topo.add(new JLabel("Informe o período e a ordem desejada"), BorderLayout.CENTER);
        topo.add(new JLabel(new ImageIcon(getClass().getResource("/img/impressora_42.png"))), BorderLayout.EAST);
        getContentPane().add(topo, BorderLayout.NORTH);

        // Both fields take a date as dd/MM/yyyy digits, for example 01/03/2024.
        txtDtInicio.setMask("##/##/####");
        txtDtTermino.setMask("##/##/####");
        txtDtInicio.setColumns(8);
        txtDtTermino.setColumns(8);
        JPanel periodo = new JPanel(new FlowLayout(FlowLayout.LEFT));
        periodo.setBorder(BorderFactory.createTitledBorder("Período de Pagamento"));
        periodo.add(new JLabel("De:"));
        periodo.add(txtDtInicio);
        periodo.add(new JLabel("Até:"));
        periodo.add(txtDtTermino);

        // The group makes the two orders exclusive, with Inscrição selected at the start.
        ButtonGroup grupoOrdem = new ButtonGroup();
        grupoOrdem.add(rdInscricao);
        grupoOrdem.add(rdProprietario);
        JPanel ordem = new JPanel(new GridLayout(2, 1));
        ordem.setBorder(BorderFactory.createTitledBorder("Ordem de Impressão"));
        ordem.add(rdInscricao);
        ordem.add(rdProprietario);

        JPanel rodape = new JPanel(new GridLayout(2, 1, 0, 4));
        rodape.add(chkCategoria);
        rodape.add(progress);
        JPanel corpo = new JPanel(new BorderLayout(0, 4));
        corpo.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
        corpo.add(periodo, BorderLayout.NORTH);
        corpo.add(ordem, BorderLayout.CENTER);
        corpo.add(rodape, BorderLayout.SOUTH);
        getContentPane().add(corpo, BorderLayout.CENTER);

        btnVisualizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt)
            {
                eventoF6();
            }
        });
        JButton btnCancelar = new JButton("F5 - Cancelar");
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt)
            {
                dispose();
            }
        });
        JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        botoes.add(btnVisualizar);
        botoes.add(btnCancelar);
        getContentPane().add(botoes, BorderLayout.SOUTH);
        pack();
    }

    @Override
    protected void eventoF6()
    {
        // Validation runs on the event thread before any worker exists. A second F6 while a run is
        // active does nothing.
        if (thread == null && valida()) {
            thread = new Thread() {

                @Override
                public void run() {
                    // The button stays disabled during the run. The finally block re-enables it
                    // and clears thread even when visualizar throws, so F6 works again.
                    btnVisualizar.setEnabled(false);
                    try {
                        visualizar();
                    } finally {
                        btnVisualizar.setEnabled(true);
                        thread = null;
                    }
                }
            };
            thread.start();
        }
    }

    private boolean valida()
    {
        // The dates are checked in order, and only the first invalid one is reported and focused.
        if (!Util.isDate(txtDtInicio.getText())) {
            Util.mensagemAlerta("Data Inicial Inválida!");
            txtDtInicio.requestFocus();
            return false;
        } else if (!Util.isDate(txtDtTermino.getText())) {
            Util.mensagemAlerta("Data Final Inválida!");
            txtDtTermino.requestFocus();
            return false;
        }
        return true;
    }

    private void visualizar()
    {
        // ord is a column expression handed to the report for sorting: the owner's name or the
        // inscrição.
        String ord = rdProprietario.isSelected() ? "P.NOME" : "II.INSCRICAO";
        java.util.Date dtInicio = Util.parseBrStrToDate(txtDtInicio.getText());
        java.util.Date dtTermino = Util.parseBrStrToDate(txtDtTermino.getText());
        // Grouping by category selects the summary report; otherwise the detailed list is used.
        if (chkCategoria.isSelected())
        {
            new RptPagamentosSintetico(this, acesso, ord, dtInicio, dtTermino).exibirRelatorio();
        } else
        {
            new RptPagamentos(this, acesso, ord, dtInicio, dtTermino).exibirRelatorio();
        }
        // The dialog closes only after the report call returns normally; an exception skips this
        // line and leaves the dialog open.
        dispose();
    }
}
