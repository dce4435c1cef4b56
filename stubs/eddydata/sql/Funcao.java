// Stand-in for the outside framework library class eddydata.sql.Funcao: setVersaoMinima writes
// the minimum version of a system into VERSAO(SISTEMA, MIN_VERSAO) on the caller's connection;
// the caller commits. SQLException is wrapped in RuntimeException.
package eddydata.sql;

import componente.Versao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Funcao {

    public static void setVersaoMinima(Connection transacao, Versao versao, String sistema) {
        try {
            PreparedStatement ps = transacao.prepareStatement("UPDATE VERSAO SET MIN_VERSAO = ? WHERE SISTEMA = ?");
            ps.setInt(1, versao.getIntValue());
            ps.setString(2, sistema);
            int n = ps.executeUpdate();
            ps.close();
            if (n == 0) {
                ps = transacao.prepareStatement("INSERT INTO VERSAO (SISTEMA, MIN_VERSAO) VALUES (?, ?)");
                ps.setString(1, sistema);
                ps.setInt(2, versao.getIntValue());
                ps.executeUpdate();
                ps.close();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
