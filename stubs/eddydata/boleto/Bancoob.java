// Stand-in for the outside boleto library class eddydata.boleto.Bancoob: Bancoob/Sicoob (756)
// boleto rules, written from the bank's published free-field layout.
package eddydata.boleto;

public class Bancoob extends Banco {

    public String getNumero() {
        return "756";
    }

    /**
     * Carteira (1), cooperativa/agencia (4), modality "01", codigo do cliente (7), nosso numero (7)
     * with its DV, parcel "001". The DV weighs agencia (4), cliente (10) and nosso numero (7) by
     * 3, 1, 9, 7 from the left; 11 minus the remainder, 0 for a remainder of 0 or 1.
     */
    protected String getCampoLivre() {
        String agencia = zeros(boleto.getAgencia(), 4);
        String nossoNumero = zeros(boleto.getNossoNumero(), 7);
        String base = agencia + zeros(boleto.getNumConvenio(), 10) + nossoNumero;
        int[] pesos = {3, 1, 9, 7};
        int soma = 0;
        for (int i = 0; i < base.length(); i++) {
            soma += (base.charAt(i) - '0') * pesos[i % 4];
        }
        int resto = soma % 11;
        int dv = resto <= 1 ? 0 : 11 - resto;
        return zeros(boleto.getCarteira(), 1) + agencia + "01" + zeros(boleto.getNumConvenio(), 7)
                + nossoNumero + dv + "001";
    }
}
