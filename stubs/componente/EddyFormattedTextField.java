// Stand-in for the outside framework library class componente.EddyFormattedTextField: a text
// field with an optional input mask ('#' a digit, 'A' a letter or digit, other characters kept
// as literals). getText() gives the text with its literals, or "" while nothing is typed.
package componente;

import java.text.ParseException;
import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

public class EddyFormattedTextField extends JFormattedTextField {

    private String mask;

    public EddyFormattedTextField() {
        setFocusLostBehavior(JFormattedTextField.COMMIT);
    }

    public String getMask() {
        return mask;
    }

    /** Installs the mask; null removes it. */
    public void setMask(String mask) {
        String texto = getText();
        this.mask = mask;
        setValue(null);
        if (mask == null) {
            setFormatterFactory(null);
        } else {
            try {
                MaskFormatter f = new MaskFormatter(mask);
                f.setPlaceholderCharacter(' ');
                f.setValueContainsLiteralCharacters(true);
                setFormatterFactory(new DefaultFormatterFactory(f));
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        }
        setText(texto);
    }

    /** The text with the mask's literals; "" when no place of the mask is filled. */
    @Override
    public String getText() {
        String texto = super.getText();
        if (mask == null) {
            return texto;
        }
        for (int i = 0; i < texto.length(); i++) {
            if (texto.charAt(i) != ' ' && (i >= mask.length() || mask.charAt(i) == '#' || mask.charAt(i) == 'A')) {
                return texto;
            }
        }
        return "";
    }
}
