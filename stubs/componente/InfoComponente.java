// Stand-in for the outside framework library class componente.InfoComponente: the id and
// version under which the library's own jar is registered with the jar updater (the update
// server can't be had, so these only identify the stand-in).
package componente;

public class InfoComponente {

    public static String getId_aplicativo() {
        return "COMPONENTE";
    }

    public static Versao getVersaoComponente() {
        return new Versao(1, 0, 0);
    }
}
