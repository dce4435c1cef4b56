// Stand-in for the outside boleto library class eddydata.boleto.BancoBrasil: Banco do Brasil (001)
// boleto rules, written from the bank's published free-field layouts.
package eddydata.boleto;

public class BancoBrasil extends Banco {

    public String getNumero() {
        return "001";
    }

    /**
     * Convenio of 7 digits: six zeros, convenio (7), nosso numero (10), carteira (2).
     * Convenio of 6 or 4 digits: convenio, nosso numero filling up to 11 digits, agencia (4),
     * conta (8), carteira (2).
     */
    protected String getCampoLivre() {
        String convenio = boleto.getNumConvenio() == null ? "" : boleto.getNumConvenio().replaceAll("[^0-9]", "");
        if (convenio.length() >= 7) {
            return "000000" + zeros(convenio, 7) + zeros(boleto.getNossoNumero(), 10)
                    + zeros(boleto.getCarteira(), 2);
        }
        int tamanho = convenio.length() > 4 ? 6 : 4;
        return zeros(convenio, tamanho) + zeros(boleto.getNossoNumero(), 11 - tamanho)
                + zeros(boleto.getAgencia(), 4) + zeros(boleto.getContaCorrente(), 8)
                + zeros(boleto.getCarteira(), 2);
    }
}
