// Stand-in for the outside framework library class componente.Util: the static helpers the
// program calls (SQL literals, pt-BR dates and numbers, masks, message boxes), written from the
// program's callers. Messages are modal JOptionPane boxes. No member declares a checked exception.
package componente;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.math.BigDecimal;
import java.net.URI;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

public class Util {

    private static final Locale PT_BR = new Locale("pt", "BR");
    private static final String[] MESES = {"Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho",
        "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"};

    // ---- mensagens

    public static void mensagemAlerta(String msg) {
        JOptionPane.showMessageDialog(null, msg, "Atenção", JOptionPane.WARNING_MESSAGE);
    }

    public static void mensagemInformacao(String msg) {
        JOptionPane.showMessageDialog(null, msg, "Informação", JOptionPane.INFORMATION_MESSAGE);
    }

    public static void mensagemErro(String msg) {
        JOptionPane.showMessageDialog(null, msg, "Erro", JOptionPane.ERROR_MESSAGE);
    }

    public static void erro(String msg, Throwable e) {
        e.printStackTrace();
        mensagemErro(msg + "\n" + e);
    }

    public static boolean confirmado(String msg) {
        return JOptionPane.showConfirmDialog(null, msg, "Confirmação", JOptionPane.YES_NO_OPTION)
                == JOptionPane.YES_OPTION;
    }

    public static void abrirURL(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url.replace(" ", "%20")));
            } else {
                mensagemAlerta("Não foi possível abrir o navegador.\n" + url);
            }
        } catch (Exception e) {
            erro("Não foi possível abrir o endereço " + url, e);
        }
    }

    /** Blanks every input inside the container: text fields, combos and check boxes. */
    public static void limparCampos(Container c) {
        for (Component comp : c.getComponents()) {
            if (comp instanceof JTextComponent) {
                ((JTextComponent) comp).setText("");
            } else if (comp instanceof JComboBox) {
                ((JComboBox) comp).setSelectedIndex(-1);
            } else if (comp instanceof AbstractButton) {
                ((AbstractButton) comp).setSelected(false);
            } else if (comp instanceof Container) {
                limparCampos((Container) comp);
            }
        }
    }

    // ---- textos SQL

    /** SQL string literal: the value in single quotes with inner quotes doubled; null gives null. */
    public static String quotarStr(Object valor) {
        if (valor == null) {
            return "null";
        }
        return "'" + valor.toString().replace("'", "''") + "'";
    }

    public static String parseSqlStr(String valor) {
        return quotarStr(valor);
    }

    /** SQL literal for a value of the given java.sql.Types type: numbers bare, the rest quoted. */
    public static String formatarValor(int tipo, String valor) {
        switch (tipo) {
            case Types.BIT:
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                return valor;
            default:
                return quotarStr(valor);
        }
    }

    /**
     * SQL date literal 'yyyy-MM-dd' (with its quotes) from a date or a "dd/MM/yyyy" text; null or
     * blank gives null.
     */
    public static String parseSqlDate(Object data) {
        if (data instanceof Date) {
            return "'" + new SimpleDateFormat("yyyy-MM-dd").format((Date) data) + "'";
        }
        if (data == null || desmascarar("/", data.toString()).trim().isEmpty()) {
            return "null";
        }
        Date d = parseBrStrToDate(data.toString().trim());
        if (d == null) {
            throw new IllegalArgumentException("Data inválida: " + data);
        }
        return parseSqlDate(d);
    }

    /** SQL number from a pt-BR text ("1.234,56" gives 1234.56); blank gives null. */
    public static String parseSqlFloat(Object valor) {
        String t = valor.toString().trim();
        return t.isEmpty() ? "null" : new BigDecimal(t.replace(".", "").replace(",", ".")).toPlainString();
    }

    // ---- datas

    public static String hoje() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    public static int getAno(Date data) {
        Calendar c = Calendar.getInstance();
        c.setTime(data);
        return c.get(Calendar.YEAR);
    }

    /** Portuguese name of the month 1..12. */
    public static String getNomeMes(int mes) {
        return MESES[mes - 1];
    }

    /** A date from a "dd/MM/yyyy" text, or null when the text is no valid date. */
    public static Date parseBrStrToDate(String texto) {
        if (texto == null) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
        f.setLenient(false);
        try {
            String t = texto.trim();
            Date d = f.parse(t);
            return f.format(d).equals(t) ? d : null;
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date extrairDate(String texto) {
        return parseBrStrToDate(texto);
    }

    public static boolean isDate(String texto) {
        return parseBrStrToDate(texto) != null;
    }

    /** "dd/MM/yyyy" from a date or from an SQL date text "yyyy-MM-dd..."; null gives "". */
    public static String parseSqlToBrDate(Object data) {
        if (data == null) {
            return "";
        }
        if (data instanceof Date) {
            return new SimpleDateFormat("dd/MM/yyyy").format((Date) data);
        }
        String t = data.toString();
        return t.substring(8, 10) + "/" + t.substring(5, 7) + "/" + t.substring(0, 4);
    }

    public static String parseSqlToBrTimestamp(Date data) {
        if (data == null) {
            return "";
        }
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(data);
    }

    // ---- números

    private static DecimalFormatSymbols simbolos() {
        return new DecimalFormatSymbols(PT_BR);
    }

    /** DecimalFormat with pt-BR symbols: formatarDecimal("###,##0.00", 1234.5) gives "1.234,50". */
    public static String formatarDecimal(String padrao, Object valor) {
        return new DecimalFormat(padrao, simbolos()).format(valor);
    }

    /** pt-BR text of a number ("1.234,56"); null gives "". */
    public static String parseSqlToBrFloat(Object valor) {
        return valor == null ? "" : formatarDecimal("#,##0.00", valor);
    }

    /** Number from a pt-BR text ("1.234,56"); blank or unreadable text gives 0. */
    public static double parseBrStrToDouble(String texto) {
        if (texto == null || texto.trim().isEmpty()) {
            return 0;
        }
        try {
            return NumberFormat.getNumberInstance(PT_BR).parse(texto.trim()).doubleValue();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static boolean isInteger(String texto) {
        try {
            Integer.parseInt(texto.trim());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The digits of the text as an int; no digits gives 0. */
    public static int extrairInteiro(String texto) {
        String digitos = texto == null ? "" : texto.replaceAll("[^0-9]", "");
        return digitos.isEmpty() ? 0 : Integer.parseInt(digitos);
    }

    // ---- textos

    /** toString of the value; null gives "". */
    public static String extrairStr(Object valor) {
        return valor == null ? "" : valor.toString();
    }

    /** The text without any of the given characters: desmascarar("./", "01.02/03") gives "010203". */
    public static String desmascarar(String caracteres, String texto) {
        if (texto == null) {
            return texto;
        }
        StringBuilder sb = new StringBuilder();
        for (char ch : texto.toCharArray()) {
            if (caracteres.indexOf(ch) < 0) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Fills the '#' places of the mask with the letters and digits of the value, keeping the
     * mask's other characters: mascarar("#####-###", "12345678") gives "12345-678".
     */
    public static String mascarar(String mascara, String valor) {
        if (valor == null) {
            return "";
        }
        String v = valor.replaceAll("[^0-9A-Za-z]", "");
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (char ch : mascara.toCharArray()) {
            if (i >= v.length()) {
                break;
            }
            if (ch == '#') {
                sb.append(v.charAt(i++));
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /** Fixed-width text fields. */
    public static class Texto {

        /** The value padded on the right with blanks and cut to the width (null gives blanks). */
        public static String alinharEsquerda(Object valor, int tamanho) {
            StringBuilder sb = new StringBuilder(valor == null ? "" : valor.toString());
            while (sb.length() < tamanho) {
                sb.append(' ');
            }
            return sb.substring(0, tamanho);
        }

        /** The value padded on the left with blanks to the width, keeping its rightmost characters. */
        public static String alinharDireita(String valor, int tamanho) {
            return preencher(valor, tamanho, ' ');
        }

        /** The value padded on the left with zeros to the width, keeping its rightmost characters. */
        public static String strZero(String valor, int tamanho) {
            return preencher(valor, tamanho, '0');
        }

        private static String preencher(String valor, int tamanho, char ch) {
            StringBuilder sb = new StringBuilder(valor == null ? "" : valor);
            while (sb.length() < tamanho) {
                sb.insert(0, ch);
            }
            return sb.substring(sb.length() - tamanho);
        }
    }
}
