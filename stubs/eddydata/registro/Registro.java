// Stand-in for the outside library class eddydata.registro.Registro: the program's registration
// (licence) check. The licence it checks can't be had, so this stand-in always refuses: the
// constructor throws RegistroException and nothing lets it pass.
package eddydata.registro;

public class Registro {

    public Registro(int id_sistema, String sistema, int versao) throws RegistroException {
        throw new RegistroException("Sistema não registrado.");
    }

    // Never reached (the constructor always refuses); present for the compiler.
    public String getNomeEntidade() {
        return null;
    }

    // Never reached (the constructor always refuses); present for the compiler.
    public int getIdParceiro() {
        return 0;
    }
}
