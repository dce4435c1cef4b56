// Stand-in for the outside boleto library class eddydata.boleto.SantanderBanespa: Santander (033)
// boleto rules, written from the bank's published free-field layout.
package eddydata.boleto;

public class SantanderBanespa extends Banco {

    public String getNumero() {
        return "033";
    }

    /** "9", codigo do cedente (7), nosso numero (12) and its modulo 11 DV, IOF "0", carteira (3). */
    protected String getCampoLivre() {
        String nossoNumero = zeros(boleto.getNossoNumero(), 12);
        return "9" + zeros(boleto.getNumConvenio(), 7) + nossoNumero + modulo11(nossoNumero)
                + "0" + zeros(boleto.getCarteira(), 3);
    }
}
