// Stand-in for the outside library class comum.MovimentoNaoEncontradoException: "movement not
// found". Only caught (DlgCancelarAguaContribuinte), never thrown by anything here; unchecked, as
// nothing declares it, and not an IllegalArgumentException (caught before it in the same try).
package comum;

public class MovimentoNaoEncontradoException extends RuntimeException {
}
