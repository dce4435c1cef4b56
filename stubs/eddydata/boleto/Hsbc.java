// Stand-in for the outside boleto library class eddydata.boleto.Hsbc: HSBC (399) boleto rules in
// the CNR (non-registered) layout, written from the bank's published free-field layout.
package eddydata.boleto;

public class Hsbc extends Banco {

    public String getNumero() {
        return "399";
    }

    /** Codigo do cedente (7), nosso numero (13), due date as day of year (3) and last digit of the year, "2" (CNR). */
    protected String getCampoLivre() {
        String juliana = zeros(String.valueOf(getVencimento().getDayOfYear()), 3)
                + getVencimento().getYear() % 10;
        return zeros(boleto.getNumConvenio(), 7) + zeros(boleto.getNossoNumero(), 13) + juliana + "2";
    }
}
