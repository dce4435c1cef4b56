// Stand-in for the outside library class comum.Funcao: shared helper functions. Only the members
// the program calls: registrarRotinaUsuario (one audit row of the user's action in
// USUARIO_ROTINA) and tiraDizima (a number rounded to two decimals).
package comum;

import agua.Global;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

public class Funcao {

    /**
     * Writes one audit row of the logged-in user's action into USUARIO_ROTINA through the given
     * connection. It does not commit: the row goes with the caller's transaction. BaixaManualCad
     * passes the routine's name, the kind and operation, and the affected record's key as
     * "<pk>…</pk>" (kept in DESCRICAO); the other three arguments it leaves null, and the table
     * has no column for them.
     */
    public static void registrarRotinaUsuario(Connection c, String rotina, String complemento,
            EspecieRotina especie, OperacaoRotina operacao, String valorAnterior, String valorNovo,
            String descricao) {
        String sql = "INSERT INTO USUARIO_ROTINA (ID_USUARIO, LOGIN, SISTEMA, DATA, ROTINA, ESPECIE, OPERACAO, DESCRICAO) "
                + "VALUES ((SELECT MIN(ID_USUARIO) FROM USUARIO WHERE LOGIN = ?), ?, ?, ?, ?, ?, ?, ?)";
        try {
            PreparedStatement ps = c.prepareStatement(sql);
            try {
                ps.setString(1, Global.Usuario.login);
                ps.setString(2, Global.Usuario.login);
                ps.setString(3, "AGUA");
                ps.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
                ps.setString(5, rotina);
                ps.setString(6, especie == null ? null : especie.name());
                ps.setString(7, operacao == null ? null : operacao.name());
                ps.setString(8, descricao);
                ps.executeUpdate();
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /** The number in the text, rounded to two decimal places. */
    public static double tiraDizima(String valor) {
        return new BigDecimal(valor.trim()).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
