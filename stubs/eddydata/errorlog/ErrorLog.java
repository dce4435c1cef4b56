// Stand-in for the outside library class eddydata.errorlog.ErrorLog: opens the program's error-log
// file (appending) in the working directory, or in the given directory, and writes a header line
// with application, version, entity and time. The caller sends stderr to the returned stream.
package eddydata.errorlog;

import componente.Versao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ErrorLog {

    public static FileOutputStream iniciarErrorlog(String aplicativo, Versao versao, String entidade, String diretorio) throws IOException {
        File arquivo = new File(diretorio == null ? "." : diretorio, aplicativo.toLowerCase() + "_errorlog.txt");
        FileOutputStream fos = new FileOutputStream(arquivo, true);
        String cabecalho = "\n==== " + aplicativo + " " + versao.getVersao() + " - " + entidade + " - "
                + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()) + " ====\n";
        fos.write(cabecalho.getBytes(StandardCharsets.UTF_8));
        fos.flush();
        return fos;
    }
}
