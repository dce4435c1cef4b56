// Stand-in for the outside library class eddydata.febraban.Febraban: builds a carnê of
// FEBRABAN arrecadação slips (44-digit barcode laid out as DlgGerarArquivoCobranca does, its
// linha digitável and the barcode drawn as interleaved 2 of 5) and fills them into the plain
// layout /eddydata/febraban/carne.jasper.
package eddydata.febraban;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.ITFWriter;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

public class Febraban {

    private Image logo;
    private String segmento;
    private String orgao;
    private String codFebraban;
    private String sistema;
    private List<Map<String, ?>> boletos = new ArrayList<Map<String, ?>>();

    /**
     * @param logo        logo of the órgão (may be null)
     * @param segmento    FEBRABAN segment digit ("1" = prefeituras)
     * @param orgao       name of the órgão
     * @param codFebraban the órgão's 4-digit FEBRABAN code
     * @param sistema     digits closing the barcode after the nosso número ("020")
     */
    public Febraban(Image logo, String segmento, String orgao, String codFebraban, String sistema) {
        this.logo = logo;
        this.segmento = segmento;
        this.orgao = orgao;
        this.codFebraban = codFebraban;
        this.sistema = sistema;
    }

    /**
     * Adds one slip. Its barcode is "8" + segment + value identifier (6 when valorReal, else 7) +
     * modulo-10 DV + value in cents (11) + FEBRABAN code (4) + due date yyyyMMdd + nosso número
     * (14) + sistema.
     */
    public void add(String nossoNumero, String tributo, String inscricao, String referencia, String registro,
            double valor, double valorCobrado, boolean unica, String parcela, Date vencimento,
            String localPagamento, int exercicio, String moeda, String instrucoes, boolean valorReal) {
        DecimalFormat centavos = new DecimalFormat("000000000.00", new DecimalFormatSymbols(Locale.ROOT));
        String semDv = "8" + segmento + (valorReal ? "6" : "7")
                + centavos.format(valor).replace(".", "")
                + codFebraban
                + new SimpleDateFormat("yyyyMMdd").format(vencimento)
                + new DecimalFormat("00000000000000").format(new BigDecimal(nossoNumero))
                + sistema;
        String codigo = semDv.substring(0, 3) + modulo10(semDv) + semDv.substring(3);

        // Linha digitável: the 44 digits in 4 blocks of 11, each followed by its modulo-10 DV.
        StringBuilder linha = new StringBuilder();
        for (int i = 0; i < 44; i += 11) {
            String bloco = codigo.substring(i, i + 11);
            linha.append(i == 0 ? "" : " ").append(bloco).append("-").append(modulo10(bloco));
        }

        Map<String, Object> b = new HashMap<String, Object>();
        b.put("nossoNumero", nossoNumero);
        b.put("tributo", tributo);
        b.put("inscricao", inscricao);
        b.put("referencia", referencia);
        b.put("registro", registro);
        b.put("valor", valor);
        b.put("valorCobrado", valorCobrado);
        b.put("parcela", unica ? "ÚNICA" : parcela);
        b.put("vencimento", vencimento);
        b.put("localPagamento", localPagamento.replace("_", ", "));
        b.put("exercicio", exercicio);
        b.put("moeda", moeda);
        b.put("instrucoes", instrucoes);
        b.put("linhaDigitavel", linha.toString());
        b.put("imagemCodigoBarras", desenhar(codigo));
        boletos.add(b);
    }

    /** Fills the carnê layout with every slip added so far. */
    public JasperPrint getJasperPrint() throws JRException {
        Map<String, Object> parametros = new HashMap<String, Object>();
        parametros.put("logo", logo);
        parametros.put("orgao", orgao);
        parametros.put("codFebraban", codFebraban);
        InputStream layout = getClass().getResourceAsStream("/eddydata/febraban/carne.jasper");
        return JasperFillManager.fillReport(layout, parametros, new JRMapCollectionDataSource(boletos));
    }

    /** Weights 2 and 1 alternately from the right; two-digit products add their digits. */
    private static int modulo10(String digitos) {
        int soma = 0;
        int peso = 2;
        for (int i = digitos.length() - 1; i >= 0; i--) {
            int p = (digitos.charAt(i) - '0') * peso;
            soma += p / 10 + p % 10;
            peso = peso == 2 ? 1 : 2;
        }
        int dv = 10 - soma % 10;
        return dv == 10 ? 0 : dv;
    }

    /** Interleaved 2 of 5 bars, 2 pixels per module. */
    private static Image desenhar(String codigo) {
        BitMatrix barras = new ITFWriter().encode(codigo, BarcodeFormat.ITF, 0, 0);
        BufferedImage img = new BufferedImage(barras.getWidth() * 2, 60, BufferedImage.TYPE_BYTE_BINARY);
        for (int x = 0; x < img.getWidth(); x++) {
            int cor = barras.get(x / 2, 0) ? 0x000000 : 0xFFFFFF;
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, cor);
            }
        }
        return img;
    }
}
