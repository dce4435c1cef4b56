// Stand-in for the outside boleto library class eddydata.boleto.Itau: Itau (341) boleto rules,
// written from the bank's published free-field layout.
package eddydata.boleto;

import java.util.Arrays;

public class Itau extends Banco {

    public String getNumero() {
        return "341";
    }

    /**
     * Carteira (3), nosso numero (8), its DAC (modulo 10 of agencia, conta, carteira and nosso
     * numero; of carteira and nosso numero only for carteiras 126, 131, 146, 150 and 168),
     * agencia (4), conta (5), DAC of agencia and conta (modulo 10), "000".
     */
    protected String getCampoLivre() {
        String carteira = zeros(boleto.getCarteira(), 3);
        String nossoNumero = zeros(boleto.getNossoNumero(), 8);
        String agencia = zeros(boleto.getAgencia(), 4);
        String conta = zeros(boleto.getContaCorrente(), 5);
        int dac = Arrays.asList("126", "131", "146", "150", "168").contains(carteira)
                ? modulo10(carteira + nossoNumero) : modulo10(agencia + conta + carteira + nossoNumero);
        return carteira + nossoNumero + dac + agencia + conta + modulo10(agencia + conta) + "000";
    }
}
