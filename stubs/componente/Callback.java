// Stand-in for the outside framework library interface componente.Callback: a one-method hook
// that screens call when they finish (written from the program's callers).
package componente;

public interface Callback {

    void acao();
}
