// Stand-in for the outside boleto library class eddydata.boleto.CaixaEconomicaNovo: Caixa (104)
// boleto rules in the SIGCB layout, written from the bank's published free-field layout.
package eddydata.boleto;

public class CaixaEconomicaNovo extends Banco {

    public String getNumero() {
        return "104";
    }

    /**
     * Codigo do beneficiario (6) and its DV, nosso numero positions 3-5, modality (1 registered,
     * 2 not registered), positions 6-8, "4" (issued by the beneficiary), positions 9-17, and the
     * modulo 11 DV of the field.
     */
    protected String getCampoLivre() {
        String beneficiario = zeros(boleto.getNumConvenio(), 6);
        String nossoNumero = zeros(boleto.getNossoNumero(), 15);
        String carteira = boleto.getCarteira() == null ? "" : boleto.getCarteira().trim();
        String modalidade = carteira.equalsIgnoreCase("RG") || carteira.startsWith("1") ? "1" : "2";
        String campo = beneficiario + modulo11(beneficiario) + nossoNumero.substring(0, 3) + modalidade
                + nossoNumero.substring(3, 6) + "4" + nossoNumero.substring(6);
        return campo + modulo11(campo);
    }
}
