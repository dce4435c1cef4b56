package agua;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A date combo whose selected item is a String "dd/MM/yyyy". The only caller passes editavel true,
 * so a typed date becomes the selected item (on Enter or focus loss); the drop-down offers the days
 * of the month of the date in the editor.
 */
public class CalendarComboBox extends JComboBox {

    private SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");

    public CalendarComboBox(boolean editavel) {
        setEditable(editavel);
        formato.setLenient(false);
        addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
                preencherDias();
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
            }

            public void popupMenuCanceled(PopupMenuEvent evt) {
            }
        });
    }

    private void preencherDias() {
        Object atual = getEditor().getItem();
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(formato.parse(String.valueOf(atual)));
        } catch (ParseException e) {
            cal.setTime(new Date());
        }
        int ultimo = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        removeAllItems();
        for (int dia = 1; dia <= ultimo; dia++) {
            cal.set(Calendar.DAY_OF_MONTH, dia);
            addItem(formato.format(cal.getTime()));
        }
        setSelectedItem(atual);
    }
}
