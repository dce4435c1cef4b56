// Stand-in for the outside library class comum.cadastro.Logradouro: a shared cadastro screen that
// the program only builds from a private method of Principal that nothing calls, so a plain panel
// with the called constructor is its whole use.
package comum.cadastro;

import componente.Acesso;
import componente.Callback;

import javax.swing.JPanel;

public class Logradouro extends JPanel {

    public Logradouro(Acesso acesso, Callback callback, String login, String modulo, boolean administrador, boolean logradouroManual) {
    }
}
