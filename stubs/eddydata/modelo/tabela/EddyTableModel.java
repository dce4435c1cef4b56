// Stand-in for the outside framework library class eddydata.modelo.tabela.EddyTableModel: a table
// model built from Column definitions (header text and alignment) and Row objects, each row
// holding one Cell per column (data, editability) and an optional background colour. A cell's
// editability answers isCellEditable, and values typed in the JTable's editors land in the cell
// data. addRow(false) leaves the table to be notified later; clearRows always notifies it.
package eddydata.modelo.tabela;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

public class EddyTableModel extends AbstractTableModel {

    private final List<Column> colunas = new ArrayList<Column>();
    private final List<Row> linhas = new ArrayList<Row>();

    public static class Column {

        private String column = "";
        private int align = SwingConstants.LEFT;

        public String getColumn() {
            return column;
        }

        public void setColumn(String column) {
            this.column = column;
        }

        public int getAlign() {
            return align;
        }

        public void setAlign(int align) {
            this.align = align;
        }
    }

    public static class Cell {

        private Object data;
        private boolean editable;

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public boolean isEditable() {
            return editable;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }
    }

    public static class Row {

        private final Cell[] cells;
        private Color rowBackground;

        public Row(int colunas) {
            cells = new Cell[colunas];
            for (int i = 0; i < colunas; i++) {
                cells[i] = new Cell();
            }
        }

        public Cell getCell(int coluna) {
            return cells[coluna];
        }

        public void setCellData(int coluna, Object data) {
            cells[coluna].setData(data);
        }

        public Color getRowBackground() {
            return rowBackground;
        }

        public void setRowBackground(Color rowBackground) {
            this.rowBackground = rowBackground;
        }
    }

    public void addColumn(Column c) {
        colunas.add(c);
        fireTableStructureChanged();
    }

    public Column getColumn(int coluna) {
        return colunas.get(coluna);
    }

    public Row addRow() {
        return addRow(true);
    }

    public Row addRow(boolean notificar) {
        Row r = new Row(colunas.size());
        linhas.add(r);
        if (notificar) {
            fireTableRowsInserted(linhas.size() - 1, linhas.size() - 1);
        }
        return r;
    }

    public Row getRow(int linha) {
        return linhas.get(linha);
    }

    public void clearRows(boolean notificar) {
        linhas.clear();
        fireTableDataChanged();
    }

    public int getRowCount() {
        return linhas.size();
    }

    public int getColumnCount() {
        return colunas.size();
    }

    @Override
    public String getColumnName(int coluna) {
        return colunas.get(coluna).getColumn();
    }

    public Object getValueAt(int linha, int coluna) {
        return linhas.get(linha).getCell(coluna).getData();
    }

    @Override
    public boolean isCellEditable(int linha, int coluna) {
        return linhas.get(linha).getCell(coluna).isEditable();
    }

    @Override
    public void setValueAt(Object valor, int linha, int coluna) {
        linhas.get(linha).getCell(coluna).setData(valor);
        fireTableCellUpdated(linha, coluna);
    }
}
