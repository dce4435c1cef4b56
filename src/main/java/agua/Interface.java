/*
 * Callback contract for reporting work: appended text, a status line, a progress value and its
 * bounds, indeterminate mode, and clearing.
 */
package agua;

public interface Interface {

    void addText(String text);

    void mudarStatus(String texto);

    void mudarProgresso(int progresso);

    void setIndeterminado(boolean valor);

    void setMaxProgresso(int maxProgresso);

    void setMinProgresso(int minProgresso);

    void limpar();

}
