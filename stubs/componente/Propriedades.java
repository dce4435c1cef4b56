// Stand-in for the outside framework library class componente.Propriedades: a key/value file
// (the program's acesso.ini) that can be loaded and saved (written from the program's callers).
package componente;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class Propriedades {

    private final String arquivo;
    private final Properties props = new Properties();

    public Propriedades(String arquivo) {
        this.arquivo = arquivo;
    }

    public void carregar() throws IOException {
        try (InputStream in = new FileInputStream(arquivo)) {
            props.load(in);
        }
    }

    public void salvar() throws IOException {
        try (OutputStream out = new FileOutputStream(arquivo)) {
            props.store(out, null);
        }
    }

    public String getProperty(String chave) {
        return props.getProperty(chave);
    }

    public void setProperty(String chave, String valor) {
        props.setProperty(chave, valor);
    }
}
