// Stand-in for the outside boleto library class eddydata.boleto.Banco: the common part of the
// banks' boleto rules, written from the program's callers and the published boleto (FEBRABAN)
// layout. Each bank gives its number and its 25-digit free field; this class builds the 44-digit
// barcode and the linha digitavel from them.
package eddydata.boleto;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

public abstract class Banco {

    protected BoletoBean boleto;

    public void setBoletoBean(BoletoBean boleto) {
        this.boleto = boleto;
    }

    /** The bank's 3-digit FEBRABAN number, e.g. "001". */
    public abstract String getNumero();

    /** The bank's 25-digit free field (barcode positions 20 to 44). */
    protected abstract String getCampoLivre();

    /**
     * Barcode: bank (3), currency (1), general check digit (1, modulo 11), due-date factor (4),
     * value in cents (10) and the bank's free field (25).
     */
    public String getCodigoBarras() {
        String semDv = getNumero() + boleto.getMoeda() + getFatorVencimento() + getValor() + getCampoLivre();
        int dv = 11 - somaPesos(semDv, 2, 9) % 11;
        if (dv > 9) {
            dv = 1;
        }
        return semDv.substring(0, 4) + dv + semDv.substring(4);
    }

    /** Linha digitavel: three fields of the free field with modulo 10 check digits, the general DV, factor and value. */
    public String getLinhaDigitavel() {
        String c = getCodigoBarras();
        String campo1 = c.substring(0, 4) + c.substring(19, 24);
        String campo2 = c.substring(24, 34);
        String campo3 = c.substring(34, 44);
        campo1 += modulo10(campo1);
        campo2 += modulo10(campo2);
        campo3 += modulo10(campo3);
        return campo1.substring(0, 5) + "." + campo1.substring(5) + " "
                + campo2.substring(0, 5) + "." + campo2.substring(5) + " "
                + campo3.substring(0, 5) + "." + campo3.substring(5) + " "
                + c.charAt(4) + " " + c.substring(5, 19);
    }

    protected LocalDate getVencimento() {
        return LocalDate.parse(boleto.getDataVencimento(), DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    /**
     * Days from 07/10/1997 to the due date. The factor reaches 9999 on 21/02/2025; from 22/02/2025
     * it starts again at 1000 (so 22/02/2025 gives 1000) and repeats every 9000 days.
     */
    protected String getFatorVencimento() {
        long dias = ChronoUnit.DAYS.between(LocalDate.of(1997, 10, 7), getVencimento());
        if (dias > 9999) {
            dias = (dias - 10000) % 9000 + 1000;
        }
        return zeros(String.valueOf(dias), 4);
    }

    protected String getValor() {
        return zeros(String.valueOf(Math.round(boleto.getValorBoleto() * 100)), 10);
    }

    /** The digits of the text, padded with zeros on the left or cut on the left to tamanho digits. */
    protected static String zeros(String texto, int tamanho) {
        String s = texto == null ? "" : texto.replaceAll("[^0-9]", "");
        while (s.length() < tamanho) {
            s = "0" + s;
        }
        return s.substring(s.length() - tamanho);
    }

    /** Sum of the digits times the weights min..max, from the right, starting again after max. */
    protected static int somaPesos(String numero, int min, int max) {
        int soma = 0;
        int peso = min;
        for (int i = numero.length() - 1; i >= 0; i--) {
            soma += (numero.charAt(i) - '0') * peso;
            peso = peso == max ? min : peso + 1;
        }
        return soma;
    }

    /** Modulo 10 check digit: weights 2,1 from the right, digits of each product summed. */
    protected static int modulo10(String numero) {
        int soma = 0;
        int peso = 2;
        for (int i = numero.length() - 1; i >= 0; i--) {
            int p = (numero.charAt(i) - '0') * peso;
            soma += p / 10 + p % 10;
            peso = peso == 2 ? 1 : 2;
        }
        return (10 - soma % 10) % 10;
    }

    /** Modulo 11 check digit with weights 2 to 9: 11 minus the remainder, 0 when that is above 9. */
    protected static int modulo11(String numero) {
        int dv = 11 - somaPesos(numero, 2, 9) % 11;
        return dv > 9 ? 0 : dv;
    }
}
