// Stand-in for the outside library class eddydata.registro.RegistroException: the failure of the
// registration check, whose message says why.
package eddydata.registro;

public class RegistroException extends Exception {

    public RegistroException(String mensagem) {
        super(mensagem);
    }
}
