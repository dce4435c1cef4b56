// Stand-in for the outside framework library class componente.EddyDataSource: only its nested
// Query is used by the program, a query result fetched at once so that the row count is known
// before reading (written from the program's callers). No member declares a checked exception.
package componente;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class EddyDataSource {

    public static class Query {

        private final List<String> colunas = new ArrayList<String>();
        private final List<Object[]> linhas = new ArrayList<Object[]>();
        private int atual = -1;

        Query(Connection c, String sql) {
            try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
                ResultSetMetaData md = rs.getMetaData();
                int n = md.getColumnCount();
                for (int i = 1; i <= n; i++) {
                    colunas.add(md.getColumnLabel(i));
                }
                while (rs.next()) {
                    Object[] linha = new Object[n];
                    for (int i = 0; i < n; i++) {
                        linha[i] = rs.getObject(i + 1);
                    }
                    linhas.add(linha);
                }
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }

        public int getRowCount() {
            return linhas.size();
        }

        public boolean next() {
            return ++atual < linhas.size();
        }

        private int indice(String coluna) {
            for (int i = 0; i < colunas.size(); i++) {
                if (colunas.get(i).equalsIgnoreCase(coluna)) {
                    return i + 1;
                }
            }
            throw new RuntimeException("Coluna não encontrada: " + coluna);
        }

        private Object valor(int coluna) {
            return linhas.get(atual)[coluna - 1];
        }

        public String getString(int coluna) {
            Object v = valor(coluna);
            return v == null ? null : v.toString();
        }

        public String getString(String coluna) {
            return getString(indice(coluna));
        }

        public int getInt(int coluna) {
            Object v = valor(coluna);
            if (v == null) {
                return 0;
            }
            if (v instanceof Number) {
                return ((Number) v).intValue();
            }
            return Integer.parseInt(v.toString().trim());
        }

        public int getInt(String coluna) {
            return getInt(indice(coluna));
        }

        public double getDouble(int coluna) {
            Object v = valor(coluna);
            return v == null ? 0 : ((Number) v).doubleValue();
        }
    }
}
