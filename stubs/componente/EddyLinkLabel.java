// Stand-in for the outside framework library class componente.EddyLinkLabel: a label that looks
// and acts like a link (hand cursor); clicks reach the MouseListeners the program adds.
package componente;

import java.awt.Cursor;
import javax.swing.JLabel;

public class EddyLinkLabel extends JLabel {

    public EddyLinkLabel() {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
}
