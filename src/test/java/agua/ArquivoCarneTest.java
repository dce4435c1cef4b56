/*
 * Generates the carnê files through DlgGerarArquivoCobranca (Febraban layout) and
 * DlgGerarArquivoBoleto (boleto layout) from seeded charges, then checks fixed-width field
 * positions, barcodes and check digits. It also checks the error messages and that the dialogs
 * release their database sessions. semear seeds two connections, zone, category, parameter,
 * configuration, a bank, five charge schedules and their movements; restaurar clears the
 * configuration columns it set. Each dialog is modal, so exibir shows it from another thread
 * before eventoF6 generates the file. modulo10 and modulo11 recompute the barcode check digits
 * independently of the production code.
 */
package agua;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import componente.Util;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 11 and 12: the carnê files for the printing house, Febraban and boleto layouts. */
class ArquivoCarneTest extends TesteBanco {

    /**
     * A new temporary directory per test; its carne.txt path is written into LOCAL_ARQUIVO so the
     * dialogs prefill it.
     */
    @TempDir
    Path dir;
    File arquivo;

    @BeforeEach
    void semear() throws Exception {
        limparDados();
        int ex = Global.id_exercicio;
        arquivo = dir.resolve("carne.txt").toFile();
        criarLigacao(1, "123", "JOAO DA SILVA", "RUA DAS FLORES", "45", 1, 0, 0, 0);
        criarLigacao(2, "124", "MARIA SOUZA", "RUA B", "7", 0, 1, 0, 0);
        // Movements give the residential única a value of 90 (nosso número 1001), three parcels of
        // 35.5 each (1002 to 1004), and the commercial única 120 (2001), all with QR codes and
        // none cancelled.
        sql("DELETE FROM IPTU_ZONA", "DELETE FROM IPTU_CATEGORIA", "DELETE FROM IPTU_PARAMETRO",
                "INSERT INTO IPTU_ZONA VALUES (1, " + ex + ", 'ZONA 1')",
                "INSERT INTO IPTU_CATEGORIA VALUES (1, " + ex + ", 'CATEGORIA 1')",
                "INSERT INTO IPTU_PARAMETRO VALUES (" + ex + ", 1, 1)",
                "UPDATE IPTU_IMOVEL SET ID_ZONA = 1, ID_CATEGORIA = 1",
                "UPDATE IPTU_CONFIGURACAO SET FEBRABAN = 1234, LOCAL_PAGTO_CARNE = 'CASAS LOTERICAS', ID_BANCO_BOLETO = 1,"
                + " LOCAL_ARQUIVO = '" + arquivo + "'",
                "INSERT INTO BANCO (ID_BANCO, NUMERO, AGENCIA, DV_AGENCIA, CONTA, DV_CONTA, NUMERO_CONVENIO, BOLETO_CARTEIRA)"
                + " VALUES (1, '001', '1234', '5', '56789', '0', '1234567', '18')",
                // única and three parcels of the residential schedule, one única of the commercial one
                "INSERT INTO AGUA_COBRANCA (ID_AGUA_COBRANCA, ID_EXERCICIO, TIPO_COBRANCA, TP_COBRANCA, PARCELA, DT_VENCIMENTO)"
                + " VALUES (1, " + ex + ", 1, 1, 1, '2026-03-10'), (2, " + ex + ", 1, 0, 1, '2026-03-10'),"
                + " (3, " + ex + ", 1, 0, 2, '2026-04-10'), (4, " + ex + ", 1, 0, 3, '2026-05-10'),"
                + " (5, " + ex + ", 2, 1, 1, '2026-03-10')",
                "INSERT INTO AGUA_MOVIMENTO (ID_AGUA, ID_AGUA_COBRANCA, ID_EXERCICIO, TIPO_COBRANCA, PARCELA, VALOR,"
                + " DT_VENCIMENTO, NOSSO_NUMERO, QR_CODE, CANCELADO) VALUES"
                + " (1, 1, " + ex + ", 1, 1, 90, '2026-03-10', 1001, 'PIX1001', 0),"
                + " (1, 2, " + ex + ", 1, 1, 35.5, '2026-03-10', 1002, 'PIX1002', 0),"
                + " (1, 3, " + ex + ", 1, 2, 35.5, '2026-04-10', 1003, 'PIX1003', 0),"
                + " (1, 4, " + ex + ", 1, 3, 35.5, '2026-05-10', 1004, 'PIX1004', 0),"
                + " (2, 5, " + ex + ", 2, 1, 120, '2026-03-10', 2001, 'PIX2001', 0)");
    }

    @AfterEach
    void restaurar() throws Exception {
        // Puts back NULL in the configuration columns semear filled, so the next test starts
        // without a bank, path or Febraban code.
        sql("UPDATE IPTU_CONFIGURACAO SET FEBRABAN = NULL, LOCAL_PAGTO_CARNE = NULL, ID_BANCO_BOLETO = NULL, LOCAL_ARQUIVO = NULL");
    }

    @Test
    void arquivoFebraban() throws Exception {
        // Counts the sessions open on the test database so the end of the test can wait until the
        // dialog's sessions are gone again.
        String sqlConexoes = "SELECT COUNT(*) FROM pg_stat_activity WHERE datname = current_database()";
        int conexoes = acesso.getPrimeiroValorInt(acesso.getConexao(), sqlConexoes);
        DlgGerarArquivoCobranca dlg = new DlgGerarArquivoCobranca(acesso);
        exibir(dlg);
        JTextField caminho = campo(dlg, "txtCaminho");
        assertEquals(arquivo.toString(), caminho.getText());
        // A blank path is rejected with a message, and a path inside a missing directory yields a
        // FileNotFoundException message; only the third run writes the file.
        caminho.setText(" ");
        SwingUtilities.invokeAndWait(dlg::eventoF6);
        assertEquals("[Favor, selecione o caminho para exportar o arquivo]", mensagens.toString());
        caminho.setText(dir.resolve("nao/existe.txt").toString());
        SwingUtilities.invokeAndWait(dlg::eventoF6);
        assertTrue(mensagens.get(1).startsWith("Falha ao gerar o arquivo.\njava.io.FileNotFoundException"), mensagens.toString());
        caminho.setText(arquivo.toString());
        SwingUtilities.invokeAndWait(dlg::eventoF6);
        dlg.dispose();
        assertTrue(mensagens.contains("Arquivo gerado com sucesso!"));
        // the dialog's connections are all closed with it
        esperar(() -> acesso.getPrimeiroValorInt(acesso.getConexao(), sqlConexoes) <= conexoes);

        List<String> linhas = Files.readAllLines(arquivo.toPath());
        assertEquals(2, linhas.size());
        String l = linhas.get(0);
        // The line is 114 header characters plus four 72-character parcel blocks plus 84 trailing
        // characters, 486 in all. The header is 5 + 30 + 30 + 5 + 20 + exercício + 20, so the
        // exercício takes 4 characters.
        assertEquals(114 + 4 * 72 + 84, l.length());
        assertEquals("00123" + pad("JOAO DA SILVA", 30) + pad("RUA DAS FLORES", 30) + "   45" + pad("BAIRRO 1", 20)
                + Global.id_exercicio + pad("AGUA RESIDENCIAL", 20), l.substring(0, 114));
        // parcels 1 to 3 (TP_COBRANCA 0) before the única, each value, due date, nosso número, barcode
        String[][] parcelas = {{"0000003550", "10/03/2026", "00001002", "7", "20260310"},
            {"0000003550", "10/04/2026", "00001003", "7", "20260410"},
            {"0000003550", "10/05/2026", "00001004", "7", "20260510"},
            {"0000009000", "10/03/2026", "00001001", "6", "20260310"}};
        for (int i = 0; i < 4; i++) {
            // Each block holds value (10), due date (10) and nosso número (8) followed by a
            // 44-character barcode. For parcel 1 that is 35.5 as "0000003550", then "10/03/2026"
            // and "00001002".
            String p = l.substring(114 + i * 72, 186 + i * 72);
            String[] e = parcelas[i];
            assertEquals(e[0] + e[1] + e[2], p.substring(0, 28));
            String barras = p.substring(28);
            assertEquals("81" + e[3], barras.substring(0, 3));
            // After the check digit comes "0" plus the value, the FEBRABAN code 1234, the due date
            // as yyyyMMdd, ten zeros, the last four digits of nosso número and "020": 11 + 4 + 8 +
            // 10 + 4 + 3 = 40 characters.
            assertEquals("0" + e[0] + "1234" + e[4] + "0000000000" + e[2].substring(4) + "020", barras.substring(4));
            // The check digit at index 3 is recomputed over the other 43 characters.
            assertEquals(modulo10(barras.substring(0, 3) + barras.substring(4)), barras.charAt(3) - '0');
        }
        assertEquals("", l.substring(402).trim());
        assertTrue(linhas.get(1).startsWith("00124MARIA SOUZA"));
        // Connection 2 has only the commercial única: value 120 as "0000012000" and a barcode
        // starting "816".
        assertTrue(linhas.get(1).contains(pad("AGUA COMERCIAL", 20) + "0000012000" + "10/03/2026" + "00002001" + "816"));
    }

    @Test
    void arquivoBoleto() throws Exception {
        DlgGerarArquivoBoleto dlg = gerarBoleto();
        assertTrue(mensagens.contains("Arquivo gerado com sucesso!"));
        // Read as Cp1252 because the lines carry accented text such as "ÚNICA" and "NÃO".
        List<String> linhas = Files.readAllLines(arquivo.toPath(), Charset.forName("Cp1252"));
        // Connection 1 gives one C line, two V lines and four P lines, and connection 2 gives one
        // of each, 10 lines in all.
        assertEquals(10, linhas.size());
        String c = linhas.get(0);
        assertEquals(666, c.length());
        // The C line starts with "C", the 4-character exercício, the inscrição padded to 20, the
        // connection id as 7 digits and the name padded to 45, ending at 77.
        assertEquals("C" + Global.id_exercicio + pad("123", 20) + "0000001" + pad("JOAO DA SILVA", 45), c.substring(0, 77));
        assertEquals(pad("RUA DAS FLORES", 85) + "0045", c.substring(122, 211));
        assertEquals(pad("BAIRRO 1", 55), c.substring(261, 316));
        // Municipality (35), a 10-character literal, the via label (6), today's date without
        // slashes (8), "00" and the payment place (40) fill 480 to 581.
        assertEquals(pad("MUNICIPIO", 35) + "SP15000000" + "1a VIA"
                + Util.desmascarar("/", Util.hoje()) + "00" + pad("CASAS LOTERICAS", 40), c.substring(480, 581));
        assertEquals(pad("12345678901", 20), c.substring(646));
        assertEquals("VPARCELA ÚNICA: 10/Mar ", linhas.get(1));
        assertEquals("VPARCELAS: 10/Mar - 10/Abr - 10/Mai ", linhas.get(2));
        // The factor column moves with the due date: 1381 to 1412 is 31 days (10 March to 10
        // April) and 1412 to 1442 is 30 days. The fifth column is the 5-character flag at 322,
        // FALSE for the única and "TRUE " for the parcels.
        String[][] parcelas = {{"PARCELA ÚNICA", "01/01", "10032026", "000009000", "FALSE", "1381", "0000009000", "1001"},
            {"PARCELAS", "01/03", "10032026", "000003550", "TRUE ", "1381", "0000003550", "1002"},
            {"PARCELAS", "02/03", "10042026", "000003550", "TRUE ", "1412", "0000003550", "1003"},
            {"PARCELAS", "03/03", "10052026", "000003550", "TRUE ", "1442", "0000003550", "1004"}};
        for (int i = 0; i < 4; i++) {
            String p = linhas.get(3 + i);
            String[] e = parcelas[i];
            assertEquals(371, p.length());
            // "PREAL", the group title padded to 40, parcel/total, due date ddMMyyyy and a 9-digit
            // value make the first 67 characters.
            assertEquals("PREAL" + pad(e[0], 40) + e[1] + e[2] + e[3], p.substring(0, 67));
            assertTrue(p.substring(67, 322).startsWith("FINALIDADE: AGUA NÃO RECEBER APÓS " + e[2].substring(0, 2) + "/"));
            assertEquals(e[4], p.substring(322, 327));
            // Banco do Brasil, convênio of 7 digits: bank, currency, DV, factor, value, free field
            String barras = p.substring(327);
            assertEquals("0019", barras.substring(0, 4));
            // After bank "001" and currency "9" come factor (4), value (10), six zeros, convênio
            // (7), nosso número as 10 digits and carteira 18, 39 characters in all.
            assertEquals(e[5] + e[6] + "000000" + "1234567" + "000000" + e[7] + "18", barras.substring(5));
            assertEquals(modulo11(barras.substring(0, 4) + barras.substring(5)), barras.charAt(4) - '0');
        }
        assertTrue(linhas.get(7).startsWith("C" + Global.id_exercicio + pad("124", 20) + "0000002MARIA SOUZA"));
        // Skips the check digit at 331 and joins the rest of the commercial única's barcode.
        String b = linhas.get(9).substring(327, 331) + linhas.get(9).substring(332);
        assertEquals("0019" + "1381" + "0000012000" + "000000" + "1234567" + "0000002001" + "18", b);

        // other bank, 2ª via, PIX, open ones only (the commercial única is paid), bairro 1 only
        sql("UPDATE BANCO SET NUMERO = '237'", "UPDATE AGUA_MOVIMENTO SET DT_PAGAMENTO = '2026-03-01' WHERE ID_AGUA = 2");
        this.<JCheckBox>campo(dlg, "cbVia").setSelected(true);
        this.<JCheckBox>campo(dlg, "cbPIX").setSelected(true);
        this.<JCheckBox>campo(dlg, "cbAbertas").setSelected(true);
        SwingUtilities.invokeAndWait(dlg::eventoF6);
        dlg.dispose();
        linhas = Files.readAllLines(arquivo.toPath(), Charset.forName("Cp1252"));
        assertEquals(7, linhas.size());
        // The via label sits at 525, inside the 480 block after the municipality (35) and the
        // 10-character literal.
        assertEquals("2a VIA", linhas.get(0).substring(525, 531));
        String p = linhas.get(3);
        // The PIX option adds a 500-character QR code field after the barcode, so the line grows
        // from 371 to 871.
        assertEquals(871, p.length());
        assertEquals(pad("PIX1001", 500), p.substring(371));
        // Bradesco: agência, carteira, nosso número (11), conta (7), "0"
        assertEquals("2379" + "1381" + "0000009000" + "1234" + "18" + "00000001001" + "0056789" + "0",
                p.substring(327, 331) + p.substring(332, 371));
        assertEquals(modulo11(p.substring(327, 331) + p.substring(332, 371)), p.charAt(331) - '0');
    }

    @Test
    void parcelaUnicaComBairro() throws Exception {
        // Builds the dialog directly so parcels and bairro can be chosen before generating.
        DlgGerarArquivoBoleto dlg = new DlgGerarArquivoBoleto(acesso);
        exibir(dlg);
        ((JCheckBox) this.<JList>campo(dlg, "lstParcela").getModel().getElementAt(0)).setSelected(true);
        // Bairro index 0 limits output to connection 123, so three lines come out: C, V and the
        // única's P.
        SwingUtilities.invokeAndWait(() -> this.<JComboBox>campo(dlg, "txtBairroEntr").setSelectedIndex(0));
        SwingUtilities.invokeAndWait(dlg::eventoF6);
        List<String> linhas = Files.readAllLines(arquivo.toPath(), Charset.forName("Cp1252"));
        assertEquals(3, linhas.size());
        assertTrue(linhas.get(0).startsWith("C" + Global.id_exercicio + "123 "));
        assertEquals("VPARCELA ÚNICA: 10/Mar ", linhas.get(1));
        assertTrue(linhas.get(2).startsWith("PREAL" + pad("PARCELA ÚNICA", 40) + "01/01"));

        // única with parcel 2: both groups, joined by OR
        ((JCheckBox) this.<JList>campo(dlg, "lstParcela").getModel().getElementAt(2)).setSelected(true);
        SwingUtilities.invokeAndWait(dlg::eventoF6);
        dlg.dispose();
        linhas = Files.readAllLines(arquivo.toPath(), Charset.forName("Cp1252"));
        assertEquals(5, linhas.size());
        assertEquals("VPARCELAS: 10/Abr ", linhas.get(2));
        assertTrue(linhas.get(4).startsWith("PREAL" + pad("PARCELAS", 40) + "02/03"));
    }

    @Test
    void semBancoDeBoleto() throws Exception {
        sql("UPDATE IPTU_CONFIGURACAO SET ID_BANCO_BOLETO = NULL");
        gerarBoleto().dispose();
        assertEquals("[Não foi definido uma conta para a utilização de boletos!]", mensagens.toString());
    }

    @Test
    void bancoSemSuporte() throws Exception {
        String sqlConexoes = "SELECT COUNT(*) FROM pg_stat_activity WHERE datname = current_database()";
        int conexoes = acesso.getPrimeiroValorInt(acesso.getConexao(), sqlConexoes);
        sql("UPDATE BANCO SET NUMERO = '999'");
        DlgGerarArquivoBoleto dlg = gerarBoleto();
        dlg.dispose();
        // An unsupported bank number becomes an IllegalArgumentException that eventoF6 reports
        // inside the failure message, and the sessions must still be released.
        assertEquals("[Falha ao gerar o arquivo.\njava.lang.IllegalArgumentException: O banco 999 não possui suporte a boletos.]",
                mensagens.toString());
        esperar(() -> acesso.getPrimeiroValorInt(acesso.getConexao(), sqlConexoes) <= conexoes);
    }

    private DlgGerarArquivoBoleto gerarBoleto() throws Exception {
        DlgGerarArquivoBoleto dlg = new DlgGerarArquivoBoleto(acesso);
        exibir(dlg);
        SwingUtilities.invokeAndWait(dlg::eventoF6);
        return dlg;
    }

    /** Shows the modal dialog from another thread, as Principal does, and waits until it is up. */
    private static void exibir(JDialog dlg) throws Exception {
        new Thread(() -> dlg.setVisible(true)).start();
        while (!dlg.isShowing()) {
            Thread.sleep(20);
        }
        esperarEventos();
    }

    /**
     * Left-aligns s and pads it with spaces to n characters; longer strings are kept whole.
     */
    private static String pad(String s, int n) {
        return String.format("%-" + n + "s", s);
    }

    /**
     * Walks from the rightmost digit, doubling every other digit starting with the last, adds the
     * digits of each product and returns (10 - sum % 10) % 10. For "18": 8*2 = 16 gives 1+6 = 7,
     * plus 1 makes 8, so the digit is 2.
     */
    private static int modulo10(String s) {
        int soma = 0;
        for (int i = 0; i < s.length(); i++) {
            int p = (s.charAt(s.length() - 1 - i) - '0') * (i % 2 == 0 ? 2 : 1);
            soma += p / 10 + p % 10;
        }
        return (10 - soma % 10) % 10;
    }

    /**
     * Weights cycle 2 to 9 from the right; dv = 11 - sum % 11, and results of 10 or 11 become 1.
     * For "0019": 9*2 + 1*3 = 21, 21 % 11 = 10, so dv = 1.
     */
    private static int modulo11(String s) {
        int soma = 0;
        for (int i = 0; i < s.length(); i++) {
            soma += (s.charAt(s.length() - 1 - i) - '0') * (2 + i % 8);
        }
        int dv = 11 - soma % 11;
        return dv > 9 ? 1 : dv;
    }
}
