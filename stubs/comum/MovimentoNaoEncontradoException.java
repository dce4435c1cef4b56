// Stand-in for the outside library class comum.MovimentoNaoEncontradoException: "movement not
// found". Unchecked (DlgCancelarAguaContribuinte catches it without anything declaring it) and not
// an IllegalArgumentException (that one is caught before it in the same try).
package comum;

public class MovimentoNaoEncontradoException extends RuntimeException {

    public MovimentoNaoEncontradoException() {
        super("Movimento não encontrado!");
    }
}
