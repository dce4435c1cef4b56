// Stand-in for the outside framework library class componente.Parceiro: the software partner
// shown in the program's footer (Global.getRodape uses toString), written from the callers.
package componente;

public class Parceiro {

    public enum Parceiria {
        eddydata
    }

    private final Parceiria parceiria;

    public Parceiro(Parceiria parceiria) {
        this.parceiria = parceiria;
    }

    @Override
    public String toString() {
        return "Desenvolvido por " + parceiria.name();
    }
}
