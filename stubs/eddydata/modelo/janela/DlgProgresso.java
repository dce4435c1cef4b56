// Stand-in for the outside framework library class eddydata.modelo.janela.DlgProgresso: a small
// progress window with a text label over a progress bar. The (Window) and (Dialog, int, int)
// constructors make a non-modal window (callers keep working after setVisible(true)); the
// (Frame, boolean) one follows its flag. getProgress gives back the last value set, even past
// the bar's maximum. Closing the window runs the window listeners first, as any JDialog.
package eddydata.modelo.janela;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class DlgProgresso extends JDialog {

    private JLabel lblTexto;
    private JProgressBar barra;
    private int progresso;
    private boolean redesenharNoProgresso = true;

    public DlgProgresso(Window owner) {
        super(owner);
        montar();
    }

    public DlgProgresso(Dialog owner, int min, int max) {
        super(owner);
        montar();
        setMinProgress(min);
        setMaxProgress(max);
    }

    public DlgProgresso(Frame owner, boolean modal) {
        super(owner, modal);
        montar();
    }

    private void montar() {
        setTitle("Aguarde...");
        lblTexto = new JLabel(" ");
        lblTexto.setPreferredSize(new Dimension(360, 20));
        barra = new JProgressBar();
        barra.setStringPainted(false);
        JPanel pnl = new JPanel(new BorderLayout(0, 8));
        pnl.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pnl.add(lblTexto, BorderLayout.NORTH);
        pnl.add(barra, BorderLayout.CENTER);
        setContentPane(pnl);
        setResizable(false);
        pack();
        setLocationRelativeTo(getOwner());
    }

    public JLabel getLabel() {
        return lblTexto;
    }

    public void setIndeterminado(boolean indeterminado) {
        barra.setIndeterminate(indeterminado);
    }

    public void setMinProgress(int min) {
        barra.setMinimum(min);
    }

    public void setMaxProgress(int max) {
        barra.setMaximum(max);
    }

    public int getProgress() {
        return progresso;
    }

    public void setProgress(int progresso) {
        this.progresso = progresso;
        barra.setValue(progresso);
        if (redesenharNoProgresso && SwingUtilities.isEventDispatchThread()) {
            barra.paintImmediately(0, 0, barra.getWidth(), barra.getHeight());
        }
    }

    /** With true (the default) setProgress repaints the bar at once when called on the event thread. */
    public void setRedesenharNoProgresso(boolean redesenhar) {
        this.redesenharNoProgresso = redesenhar;
    }
}
