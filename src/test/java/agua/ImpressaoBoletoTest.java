/*
 * Prints carnês and boletos through the real dialogs and inspects the JasperPrint held by the
 * JasperViewer that opens, reading every text and image element, those inside frames too. preparar
 * builds one connection with three movements, a boleto bank and the órgão address. fechar clears
 * that configuration and disposes every window, so janela in the next test finds only its own
 * viewer. Private fields and key handlers are reached by reflection through campo and chamar.
 */
package agua;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.view.JasperViewer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 15, 16 and 23: the carnê (DlgImprimirCarne), the boletos with and without cover
 * (DlgImprimirBoleto) and the boleto message (DlgMsgBoleto). Connection 1 has two open parcels
 * (the first with a PIX QR code) and one paid parcel that is never printed.
 */
class ImpressaoBoletoTest extends TesteBanco {

    @BeforeEach
    void preparar() throws Exception {
        limparDados();
        criarLigacao(1, "1001", "JOSE DA SILVA", "RUA DAS FLORES", "123", 1, 0, 0, 0);
        int ex = Global.id_exercicio;
        // Fixed AGUA_COBRANCA ids 1 to 3 let the movements below point at them. Of those
        // movements, parcel 1 has a QR code and parcel 3 is paid, so it must never print.
        sql("INSERT INTO AGUA_COBRANCA (ID_AGUA_COBRANCA, ID_EXERCICIO, TIPO_COBRANCA, TP_COBRANCA, PARCELA)"
                + " VALUES (1, " + ex + ", 1, 0, 1), (2, " + ex + ", 1, 0, 2), (3, " + ex + ", 1, 0, 3)",
                "INSERT INTO AGUA_MOVIMENTO (ID_AGUA, ID_AGUA_COBRANCA, ID_EXERCICIO, TIPO_COBRANCA, PARCELA, VALOR,"
                + " DT_VENCIMENTO, NOSSO_NUMERO, QR_CODE, DT_PAGAMENTO) VALUES"
                + " (1, 1, " + ex + ", 1, 1, 45.50, '2025-03-10', 1001, '00020126PIX', NULL),"
                + " (1, 2, " + ex + ", 1, 2, 45.50, '2025-04-10', 1002, NULL, NULL),"
                + " (1, 3, " + ex + ", 1, 3, 45.50, '2025-05-10', 1003, NULL, CURRENT_DATE)",
                "INSERT INTO BANCO (ID_BANCO, NOME, NUMERO, AGENCIA, DV_AGENCIA, CONTA, DV_CONTA, NUMERO_CONVENIO,"
                + " BOLETO_CARTEIRA, COBRANCA_PIX) VALUES (1, 'BB', '001', '1234', '5', '99999', '0', '1234567', '18', true)",
                "UPDATE IPTU_CONFIGURACAO SET ID_BANCO_BOLETO = 1, FEBRABAN = 42",
                "UPDATE CONTABIL_ORGAO SET MSG_AGUA = '', ENDERECO = 'PRACA CENTRAL, 1', BAIRRO = 'CENTRO'");
    }

    @AfterEach
    void fechar() throws Exception {
        sql("UPDATE IPTU_CONFIGURACAO SET ID_BANCO_BOLETO = NULL, FEBRABAN = NULL",
                "UPDATE CONTABIL_ORGAO SET MSG_AGUA = '', ENDERECO = NULL, BAIRRO = NULL");
        // Viewers and dialogs left open would make janela return a stale window in the next test.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @Test
    void carnePorLogradouro() throws Exception {
        // Index 0 of the street combo is chosen; capa is unused on that branch.
        List<String> t = textos(emitir(new DlgImprimirCarne(null, acesso), "cmbLogradouro", null));
        // Expected lines for the two open parcels, compared whole.
        assertTrue(t.contains("81700000000-7 45500042202-8 50310000000-2 00001001020-5"), t.toString());
        assertTrue(t.contains("81780000000-9 45500042202-8 50410000000-0 00001002020-4"), t.toString());
        // Exactly two such lines, so the paid parcel 3 was left out.
        assertEquals(2, t.stream().filter(s -> s.startsWith("8170") || s.startsWith("8178")).count());
    }

    @Test
    void carneSemInscricaoNemLogradouro() throws Exception {
        // Only the billing type (txtTpCobranca) is chosen: no inscrição and no street.
        List<String> t = textos(emitir(new DlgImprimirCarne(null, acesso), "txtTpCobranca", null));
        // With no connection filter the open parcels still print, and still only two of them.
        assertEquals(2, t.stream().filter(s -> s.startsWith("8170") || s.startsWith("8178")).count(), t.toString());
    }

    @Test
    void carneFechadoComF5() throws Exception {
        DlgImprimirCarne dlg = new DlgImprimirCarne(null, acesso);
        // eventoF5 is called by reflection through chamar, on the event thread.
        SwingUtilities.invokeAndWait(() -> chamar(dlg, "eventoF5"));
        // F5 closes the dialog's own connection, held in its field c.
        assertTrue(((Connection) campo(dlg, "c")).isClosed());
    }

    @Test
    void boletoComMensagemSalva() throws Exception {
        DlgMsgBoleto msg = new DlgMsgBoleto(acesso);
        SwingUtilities.invokeAndWait(() -> ((JTextComponent) campo(msg, "txtObsAgua")).setText("NAO RECEBER APOS O VENCIMENTO\nSEGUNDA LINHA"));
        // Counts this database's sessions before saving, to check afterwards that the save did not
        // leave a connection open.
        String sqlConexoes = "SELECT COUNT(*) FROM pg_stat_activity WHERE datname = current_database()";
        int conexoes = acesso.getPrimeiroValorInt(acesso.getConexao(), sqlConexoes);
        chamar(msg, "eventoF6");
        assertEquals(Arrays.asList("Mensagem salva!"), mensagens);
        // The count may drop a little later, so it is polled until it is back at or under the
        // earlier value.
        esperar(() -> acesso.getPrimeiroValorInt(acesso.getConexao(), sqlConexoes) <= conexoes);
        // A fresh dialog loads the text saved by F6, line break included.
        assertEquals("NAO RECEBER APOS O VENCIMENTO\nSEGUNDA LINHA", ((JTextComponent) campo(new DlgMsgBoleto(acesso), "txtObsAgua")).getText());
        mensagens.clear();

        // Boletos without a cover, for inscrição 1001.
        JasperPrint jp = emitir(new DlgImprimirBoleto(null, acesso), "txtInscricao", false);
        List<String> t = textos(jp);
        assertTrue(t.contains("00190.00009 01234.567004 00001.001189 5 10160000004550"), t.toString());
        assertTrue(t.contains("00190.00009 01234.567004 00001.002187 1 10470000004550"), t.toString());
        // Parcel labels 1/3 and 2/3 print; 3/3, the paid parcel, does not.
        assertTrue(t.contains("1/3") && t.contains("2/3") && !t.contains("3/3"), t.toString());
        // The saved message appears once on each of the two boletos.
        assertEquals(2, t.stream().filter(s -> s.startsWith("NAO RECEBER APOS O VENCIMENTO\nSEGUNDA LINHA")).count());
        // The PIX QR code (the only 151-point-wide image) is drawn on the first boleto alone.
        assertEquals(1, imagens(jp).stream().filter(i -> i.getWidth() == 151 && i.getRenderer() != null).count());
    }

    @Test
    void boletoComCapa() throws Exception {
        List<String> t = textos(emitir(new DlgImprimirBoleto(null, acesso), "txtInscricao", true));
        assertTrue(t.contains("Proprietário: JOSE DA SILVA"), t.toString());
        // Matched exactly, trailing space included.
        assertTrue(t.contains("RUA DAS FLORES, 123 "), t.toString());
        assertTrue(t.contains("BAIRRO 1 - MUNICIPIO/SP - CEP 15000-000"), t.toString());
        // The cover text comes before the first boleto in element order.
        assertTrue(t.indexOf("Proprietário: JOSE DA SILVA") < t.indexOf("00190.00009 01234.567004 00001.001189 5 10160000004550"));
        assertTrue(t.contains("00190.00009 01234.567004 00001.002187 1 10470000004550"), t.toString());
    }

    @Test
    void boletoComMensagemDoOrgao() throws Exception {
        // Another órgão with its own message; the current órgão's row is rewritten after it.
        sql("INSERT INTO CONTABIL_ORGAO (ID_ORGAO, NOME, MSG_AGUA) VALUES ('020000', 'OUTRO ORGAO', 'MENSAGEM DO OUTRO')",
                "UPDATE CONTABIL_ORGAO SET MSG_AGUA = 'MENSAGEM DA AGUA' WHERE ID_ORGAO = '010000'");
        try {
            // The message rule is checked both without and with the cover.
            for (boolean capa : new boolean[]{false, true}) {
                List<String> t = textos(emitir(new DlgImprimirBoleto(null, acesso), "txtInscricao", capa));
                // Each boleto shows the current órgão's message, not the other órgão's.
                assertEquals(2, t.stream().filter(s -> s.startsWith("MENSAGEM DA AGUA")).count(), t.toString());
                // Disposed so janela finds the new viewer in the next pass.
                SwingUtilities.invokeAndWait(() -> janela(JasperViewer.class).dispose());
            }
        } finally {
            // Removed even if an assert fails, as fechar does not delete this row.
            sql("DELETE FROM CONTABIL_ORGAO WHERE ID_ORGAO = '020000'");
        }
    }

    @Test
    void boletoSemMensagem() throws Exception {
        // A null message must not stop the boletos from printing, with or without cover.
        sql("UPDATE CONTABIL_ORGAO SET MSG_AGUA = NULL");
        for (boolean capa : new boolean[]{false, true}) {
            List<String> t = textos(emitir(new DlgImprimirBoleto(null, acesso), "txtInscricao", capa));
            assertTrue(t.contains("00190.00009 01234.567004 00001.002187 1 10470000004550"), t.toString());
            SwingUtilities.invokeAndWait(() -> janela(JasperViewer.class).dispose());
        }
    }

    @Test
    void semBancoDeBoleto() throws Exception {
        // With no bank row the dialog refuses to print.
        sql("DELETE FROM BANCO");
        DlgImprimirBoleto dlg = new DlgImprimirBoleto(null, acesso);
        SwingUtilities.invokeAndWait(() -> {
            ((JCheckBox) campo(dlg, "ckInscricao")).setSelected(true);
            ((JTextComponent) campo(dlg, "txtInscricao")).setText("1001");
            chamar(dlg, "eventoF7");
        });
        // F7 reports through a message, which may come after invokeAndWait returns.
        esperar(() -> !mensagens.isEmpty());
        assertEquals(Arrays.asList("Tributo sem boleto vinculado!"), mensagens);
    }

    /**
     * Chooses connection 1 by inscrição (txtInscricao) or by its street (a combo), ticks the cover
     * when capa is given, presses F7 on the event thread and returns the print of the viewer
     * that opens.
     */
    private JasperPrint emitir(Object dlg, String selecao, Boolean capa) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // selecao names the dialog field to fill, either a combo or a text field.
            Object c = campo(dlg, selecao);
            // A null capa is only allowed on this branch, since the other one unboxes it for
            // setSelected.
            if (c instanceof JComboBox) {
                ((JComboBox) c).setSelectedIndex(0);
            } else {
                ((JCheckBox) campo(dlg, "ckInscricao")).setSelected(true);
                ((JTextComponent) c).setText("1001");
                ((JCheckBox) campo(dlg, "ckCapa")).setSelected(capa);
            }
            chamar(dlg, "eventoF7");
        });
        // Waits for either outcome: an error message or the viewer window.
        esperar(() -> !mensagens.isEmpty() || janela(JasperViewer.class) != null);
        // Any message here means an error, so none may be recorded.
        assertEquals(new ArrayList<String>(), mensagens);
        // The print is read by reflection from the viewer's private viewer field and then its
        // viewerContext.
        JRViewer v = (JRViewer) campo(janela(JasperViewer.class), "viewer");
        Object ctx = campo(v, "viewerContext");
        JasperPrint jp = (JasperPrint) ctx.getClass().getMethod("getJasperPrint").invoke(ctx);
        assertNotNull(jp);
        return jp;
    }

    private static List<String> textos(JasperPrint jp) {
        List<String> t = new ArrayList<String>();
        // Walks the flattened elements in page order, so text nested in frames counts too.
        for (JRPrintElement e : elementos(jp)) {
            if (e instanceof JRPrintText) {
                t.add(((JRPrintText) e).getFullText());
            }
        }
        return t;
    }

    private static List<JRPrintImage> imagens(JasperPrint jp) {
        List<JRPrintImage> t = new ArrayList<JRPrintImage>();
        for (JRPrintElement e : elementos(jp)) {
            // Image elements are gathered the same way, for the QR code check.
            if (e instanceof JRPrintImage) {
                t.add((JRPrintImage) e);
            }
        }
        return t;
    }

    private static List<JRPrintElement> elementos(JasperPrint jp) {
        List<JRPrintElement> todos = new ArrayList<JRPrintElement>();
        // Every page is flattened into one list.
        for (JRPrintPage p : jp.getPages()) {
            juntar(p.getElements(), todos);
        }
        return todos;
    }

    private static void juntar(List<JRPrintElement> elementos, List<JRPrintElement> todos) {
        for (JRPrintElement e : elementos) {
            // Each element is added before its contents, and frames inside frames are reached by
            // the recursive call.
            todos.add(e);
            if (e instanceof JRPrintFrame) {
                juntar(((JRPrintFrame) e).getElements(), todos);
            }
        }
    }

    private static void chamar(Object o, String metodo) {
        try {
            // getDeclaredMethod finds methods declared in the object's own class, private ones
            // included, but not inherited ones.
            Method m = o.getClass().getDeclaredMethod(metodo);
            // Lets handlers that are not public be called.
            m.setAccessible(true);
            m.invoke(o);
        } catch (Exception ex) {
            // Wrapped unchecked so chamar can run inside lambdas given to invokeAndWait.
            throw new RuntimeException(ex);
        }
    }
}
