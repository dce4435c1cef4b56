// Stand-in for the outside framework library class componente.Acesso: the database access
// handle shared by the program (PostgreSQL through JDBC), written from the program's callers.
// No member declares a checked exception: SQLException is wrapped in RuntimeException.
package componente;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Acesso {

    private final String url;
    private final String usuario;
    private final String senha;
    private Connection conexao;

    public Acesso(Propriedades p) {
        this(valor(p, "host", "localhost"), Integer.parseInt(valor(p, "porta", "5432")),
                valor(p, "banco", ""), valor(p, "usuario", ""), valor(p, "senha", ""));
    }

    public Acesso(String host, int porta, String banco, String usuario, String senha) {
        this.url = "jdbc:postgresql://" + host + ":" + porta + "/" + banco;
        this.usuario = usuario;
        this.senha = senha;
    }

    private static String valor(Propriedades p, String chave, String padrao) {
        String v = p.getProperty(chave);
        return v == null || v.trim().isEmpty() ? padrao : v.trim();
    }

    private Connection conectar() throws SQLException {
        return DriverManager.getConnection(url, usuario, senha);
    }

    /** The long-lived shared connection (autocommit on); opened again when a caller closed it. */
    public synchronized Connection getConexao() {
        try {
            if (conexao == null || conexao.isClosed()) {
                conexao = conectar();
            }
            return conexao;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /** A new connection with autocommit off; the caller commits and closes it. */
    public Connection novaTransacao() {
        try {
            Connection c = conectar();
            c.setAutoCommit(false);
            return c;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the DML on the given connection (no commit) and gives the affected row count. */
    public int executarUpdate(Connection c, String sql) {
        try (Statement st = c.createStatement()) {
            return st.executeUpdate(sql);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /** First column of the first row as Integer, or null when there is no row or the value is NULL. */
    public Integer getPrimeiroValorInt(Connection c, String sql) {
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            if (!rs.next()) {
                return null;
            }
            int v = rs.getInt(1);
            return rs.wasNull() ? null : v;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /** A statement on the shared connection. */
    public Statement createStatement() {
        try {
            return getConexao().createStatement();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the query on the shared connection and gives its rows, already fetched. */
    public EddyDataSource.Query newQuery(String sql) {
        return new EddyDataSource.Query(getConexao(), sql);
    }

    public synchronized void desconectar() {
        try {
            if (conexao != null && !conexao.isClosed()) {
                conexao.close();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            conexao = null;
        }
    }
}
