// Stand-in for the outside framework library class eddydata.modelo.tabela.EddyTableCellRenderer:
// draws a cell of an EddyTableModel with its column's alignment and, when the row is not
// selected, its row's background colour. Text starting with <html> is drawn as HTML by the label.
package eddydata.modelo.tabela;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class EddyTableCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (table.getModel() instanceof EddyTableModel) {
            EddyTableModel modelo = (EddyTableModel) table.getModel();
            setHorizontalAlignment(modelo.getColumn(table.convertColumnIndexToModel(column)).getAlign());
            if (!isSelected) {
                Color fundo = modelo.getRow(table.convertRowIndexToModel(row)).getRowBackground();
                setBackground(fundo != null ? fundo : table.getBackground());
            }
        }
        return this;
    }
}
