// Stand-in for the outside framework library class componente.HotkeyDialog: a JDialog whose
// F4, F5, F6, F7 and F9 keys call the hooks eventoF4 ... eventoF9 wherever the focus is in the
// dialog (F5 closes it unless overridden), written from the program's subclasses.
package componente;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class HotkeyDialog extends JDialog {

    public HotkeyDialog(Window owner, boolean modal) {
        super(owner, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        instalarTeclas();
    }

    public HotkeyDialog(Frame owner, boolean modal) {
        super(owner, modal);
        instalarTeclas();
    }

    private void instalarTeclas() {
        tecla(KeyEvent.VK_F4, this::eventoF4);
        tecla(KeyEvent.VK_F5, this::eventoF5);
        tecla(KeyEvent.VK_F6, this::eventoF6);
        tecla(KeyEvent.VK_F7, this::eventoF7);
        tecla(KeyEvent.VK_F9, this::eventoF9);
    }

    private void tecla(int codigo, Runnable acao) {
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(codigo, 0), acao);
        getRootPane().getActionMap().put(acao, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                acao.run();
            }
        });
    }

    protected void eventoF4() {
    }

    protected void eventoF5() {
        dispose();
    }

    protected void eventoF6() {
    }

    protected void eventoF7() {
    }

    protected void eventoF9() {
    }

    /** Centres the dialog on the screen. */
    public void centralizar() {
        Dimension tela = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((tela.width - getWidth()) / 2, (tela.height - getHeight()) / 2);
    }
}
