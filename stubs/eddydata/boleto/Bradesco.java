// Stand-in for the outside boleto library class eddydata.boleto.Bradesco: Bradesco (237) boleto
// rules, written from the bank's published free-field layout.
package eddydata.boleto;

public class Bradesco extends Banco {

    public String getNumero() {
        return "237";
    }

    /** Agencia (4), carteira (2), nosso numero (11), conta (7), "0". */
    protected String getCampoLivre() {
        return zeros(boleto.getAgencia(), 4) + zeros(boleto.getCarteira(), 2)
                + zeros(boleto.getNossoNumero(), 11) + zeros(boleto.getContaCorrente(), 7) + "0";
    }
}
