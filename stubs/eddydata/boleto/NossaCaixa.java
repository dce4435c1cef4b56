// Stand-in for the outside boleto library class eddydata.boleto.NossaCaixa: Nossa Caixa (151)
// boleto rules, written from the bank's published free-field layout.
package eddydata.boleto;

public class NossaCaixa extends Banco {

    public String getNumero() {
        return "151";
    }

    /**
     * "9", nosso numero (7), agencia (4), account modality (2, the part before the space of
     * "NN NNNNNN"), conta (6), "151", then the two check digits: DV1 by modulo 10, DV2 by
     * modulo 11 (weights 2 to 7) over the field and DV1; a remainder of 1 adds 1 to DV1 and
     * computes again.
     */
    protected String getCampoLivre() {
        String conta = zeros(boleto.getContaCorrente(), 8);
        String campo = "9" + zeros(boleto.getNossoNumero(), 7) + zeros(boleto.getAgencia(), 4)
                + conta + "151";
        int dv1 = modulo10(campo);
        int resto = somaPesos(campo + dv1, 2, 7) % 11;
        while (resto == 1) {
            dv1 = (dv1 + 1) % 10;
            resto = somaPesos(campo + dv1, 2, 7) % 11;
        }
        int dv2 = resto == 0 ? 0 : 11 - resto;
        return campo + dv1 + dv2;
    }
}
