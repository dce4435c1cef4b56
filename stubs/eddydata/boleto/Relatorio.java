// Stand-in for the outside boleto library class eddydata.boleto.Relatorio: collects the boletos of
// one bank, completes each with the bank's barcode, linha digitavel and barcode image (interleaved
// 2 of 5 drawn with ZXing) and fills the boleto layout /eddydata/boleto/resource/boleto2.jasper.
// Written from the program's callers (relatorios/RptBoleto, RptBoletoCapa).
package eddydata.boleto;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.ITFWriter;
import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.ImageIcon;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class Relatorio {

    private static final String RESOURCE = "/eddydata/boleto/resource/";

    private Banco banco;
    private List<BoletoBean> boletos = new ArrayList<BoletoBean>();

    // The callers always pass 1 as modelo; this stand-in has a single layout and does not use it.
    public Relatorio(Banco banco, int modelo) {
        this.banco = banco;
    }

    public void addBoleto(BoletoBean boleto) {
        banco.setBoletoBean(boleto);
        boleto.setCodigoBarras(banco.getCodigoBarras());
        boleto.setLinhaDigitavel(banco.getLinhaDigitavel());
        boleto.setImagemCodigoBarras(imagemCodigoBarras(boleto.getCodigoBarras()));
        boletos.add(boleto);
    }

    public List<BoletoBean> getBoletos() {
        return boletos;
    }

    public JasperPrint getJasperPrint() throws JRException {
        Map<String, Object> parametros = new HashMap<String, Object>();
        parametros.put("logotipo_banco", imagem(Integer.parseInt(banco.getNumero()) + ".gif"));
        parametros.put("fundo", imagem("fundo2.gif"));
        InputStream layout = getClass().getResourceAsStream(RESOURCE + "boleto2.jasper");
        return JasperFillManager.fillReport(layout, parametros, new JRBeanCollectionDataSource(boletos));
    }

    private Image imagem(String nome) {
        return new ImageIcon(getClass().getResource(RESOURCE + nome)).getImage();
    }

    /** The barcode as interleaved 2 of 5, one pixel per module, black on white. */
    private static Image imagemCodigoBarras(String codigo) {
        BitMatrix barras = new ITFWriter().encode(codigo, BarcodeFormat.ITF, 0, 1);
        BufferedImage imagem = new BufferedImage(barras.getWidth(), 1, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < barras.getWidth(); x++) {
            imagem.setRGB(x, 0, barras.get(x, 0) ? Color.BLACK.getRGB() : Color.WHITE.getRGB());
        }
        return imagem;
    }
}
