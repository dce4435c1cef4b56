// Stand-in for the outside library class comum.basedados.Atualizacoes1: applies the program's
// schema script (classpath /agua/schema.sql, idempotent) to the connected database.
package comum.basedados;

import componente.Acesso;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Statement;

public class Atualizacoes1 {

    public Atualizacoes1(Acesso acesso) {
        try (InputStream in = Atualizacoes1.class.getResourceAsStream("/agua/schema.sql")) {
            String script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Statement st = acesso.getConexao().createStatement();
            try {
                st.execute(script);
            } finally {
                st.close();
            }
        } catch (IOException | SQLException ex) {
            throw new RuntimeException(ex);
        }
    }
}
