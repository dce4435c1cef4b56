// Stand-in for the outside boleto library class eddydata.boleto.BancoReal: Banco Real (356) boleto
// rules, written from the bank's published free-field layout.
package eddydata.boleto;

public class BancoReal extends Banco {

    public String getNumero() {
        return "356";
    }

    /** Agencia (4), conta (7), "digitao" (modulo 10 of nosso numero, agencia and conta), nosso numero (13). */
    protected String getCampoLivre() {
        String agencia = zeros(boleto.getAgencia(), 4);
        String conta = zeros(boleto.getContaCorrente(), 7);
        String nossoNumero = zeros(boleto.getNossoNumero(), 13);
        return agencia + conta + modulo10(nossoNumero + agencia + conta) + nossoNumero;
    }
}
