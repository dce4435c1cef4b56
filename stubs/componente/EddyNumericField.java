// Stand-in for the outside framework library class componente.EddyNumericField: a text field for
// numbers in pt-BR form ("1.234,56"); in integer-only mode it takes digits alone. It starts eight
// columns wide, so a layout that keeps its preferred width shows it even while it is empty.
// setValue always writes "#,##0.00": the fields given a pattern or a digit count never get setValue.
package componente;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class EddyNumericField extends JTextField {

    private boolean integerOnly;

    public EddyNumericField() {
        setColumns(8);
        setHorizontalAlignment(JTextField.RIGHT);
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String texto, AttributeSet attr) throws BadLocationException {
                super.insertString(fb, offset, filtrar(texto), attr);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String texto, AttributeSet attrs) throws BadLocationException {
                super.replace(fb, offset, length, filtrar(texto), attrs);
            }
        });
    }

    private String filtrar(String texto) {
        if (texto == null) {
            return null;
        }
        return texto.replaceAll(integerOnly ? "[^0-9]" : "[^0-9,.\\-]", "");
    }

    public void setDecimalFormat(String decimalFormat) {
    }

    public void setMaximumFractionDigits(int maximumFractionDigits) {
    }

    public void setIntegerOnly(boolean integerOnly) {
        this.integerOnly = integerOnly;
    }

    /** Shows the number in pt-BR form. */
    public void setValue(double valor) {
        setText(new DecimalFormat("#,##0.00", new DecimalFormatSymbols(new Locale("pt", "BR"))).format(valor));
    }
}
