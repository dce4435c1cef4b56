// Stand-in for the outside library class zxing_lib.Info: the version of the barcode library in
// use, read from the ZXing core jar on the classpath.
package zxing_lib;

import componente.Versao;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Info {

    public static Versao getVersaoZxing() {
        Properties p = new Properties();
        try (InputStream in = Info.class.getResourceAsStream("/META-INF/maven/com.google.zxing/core/pom.properties")) {
            p.load(in);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        String[] v = p.getProperty("version").split("[.-]");
        return new Versao(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]));
    }
}
