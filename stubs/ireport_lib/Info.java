// Stand-in for the outside library class ireport_lib.Info: the version of the report library in
// use, read from the JasperReports jar on the classpath.
package ireport_lib;

import componente.Versao;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Info {

    public static Versao getVersaoIReport() {
        Properties p = new Properties();
        try (InputStream in = Info.class.getResourceAsStream("/META-INF/maven/net.sf.jasperreports/jasperreports/pom.properties")) {
            p.load(in);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        String[] v = p.getProperty("version").split("[.-]");
        return new Versao(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]));
    }
}
