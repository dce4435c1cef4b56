// Stand-in for the outside library enum comum.OperacaoRotina: the operation an audit row of
// Funcao.registrarRotinaUsuario records (BaixaManualCad passes "insercao" for a payment).
package comum;

public enum OperacaoRotina {
    insercao
}
