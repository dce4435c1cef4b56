// Stand-in for the outside framework library class componente.Versao: a version number
// major.minor.build, comparable as one integer (written from the program's callers).
package componente;

public class Versao {

    private final int maior;
    private final int menor;
    private final int build;

    public Versao(int maior, int menor, int build) {
        this.maior = maior;
        this.menor = menor;
        this.build = build;
    }

    public int getIntValue() {
        return maior * 100000 + menor * 1000 + build;
    }

    public String getVersao() {
        return String.format("%02d.%02d.%03d", maior, menor, build);
    }
}
