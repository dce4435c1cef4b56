// Stand-in for the outside library enum comum.EspecieRotina: the kind of routine an audit row of
// Funcao.registrarRotinaUsuario is about (BaixaManualCad passes "calculo" for a payment).
package comum;

public enum EspecieRotina {
    calculo
}
