// Stand-in for the outside library class comum.UtilTributario: tax helpers. Only the member the
// program calls: gerarNossoNumero, the next "nosso número" (bank reference) for a table.
package comum;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class UtilTributario {

    /**
     * The next nosso número of the table: one above the highest NOSSO_NUMERO already in it,
     * cancelled rows included, so a number is never handed out twice. It is read through the
     * caller's connection, so rows inserted earlier in the same transaction count too. The result
     * is a plain number, ready to be written into the caller's INSERT. The program always passes
     * 2 as tipo (the água tribute); the numbering kept in NOSSO_NUMERO is per table, so tipo does
     * not change it.
     */
    public static long gerarNossoNumero(Connection c, int tipo, String tabela) {
        try {
            Statement st = c.createStatement();
            try {
                ResultSet rs = st.executeQuery("SELECT COALESCE(MAX(NOSSO_NUMERO), 0) + 1 FROM " + tabela);
                rs.next();
                return rs.getLong(1);
            } finally {
                st.close();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
