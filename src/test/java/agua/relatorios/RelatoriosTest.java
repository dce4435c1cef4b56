/*
 * Runs the report dialogs directly, without Principal, against four seeded water connections, and
 * compares the printed text with values worked out from the seed. `tecla` looks up the root pane's
 * key binding and runs the action on the test thread. `relatorio` then waits for the JasperViewer,
 * disposes it and pulls the JasperPrint from its private fields. `linhas` flattens each page into
 * text rows joined by "|" per y position. Locale is switched to pt-BR for the whole class and
 * restored afterwards.
 */
package agua.relatorios;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agua.DlgImprimirCertidaoNegativa;
import agua.Global;
import agua.TesteBanco;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;
import net.sf.jasperreports.view.JasperViewer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Jobs 17 to 21: the reports Devedores, Pagamentos, Conferência de Parcelas, Listagem do Cadastro
 * and the Certidão Negativa, run through their dialogs as Principal opens them.
 * A search or report that opens a modal window ends the test at the time limit.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class RelatoriosTest extends TesteBanco {

    /**
     * Captured when the class loads, before `pt` changes the default.
     */
    private static final Locale LOCALE = Locale.getDefault();

    @BeforeAll
    static void pt() {
        // The expected amounts use the comma decimal, as in "40,00", and the dates use dd/MM/yyyy.
        Locale.setDefault(new Locale("pt", "BR"));
    }

    @AfterAll
    static void voltar() {
        Locale.setDefault(LOCALE);
    }

    /**
     * CARLOS (01, residencial) owes parcels 1 and 2 and has parcel 3 still to fall due; ANA (02,
     * comercial) owes parcel 1 and paid parcel 2; BEATRIZ (03) is exempt and DANIEL (04) paid the
     * single quota, so neither owes.
     */
    @BeforeEach
    void semear() throws Exception {
        // Rows from earlier tests are removed first. Certificate number 41 is stored so that the
        // general number offered next is 42.
        limparDados();
        sql("UPDATE CONTABIL_ORGAO SET NUMERO_CERTIDAO = 41");
        criarLigacao(1, "01", "CARLOS", "RUA B", "10", 1, 0, 0, 0);
        criarLigacao(2, "02", "ANA", "RUA A", "20", 0, 1, 0, 0);
        criarLigacao(3, "03", "BEATRIZ", "RUA C", "30", 1, 0, 0, 1);
        criarLigacao(4, "04", "DANIEL", "RUA D", "40", 1, 0, 0, 0);
        // Charge 1 carries the numbered parcels; charge 2 carries only DANIEL's parcel 0 of 200.
        sql("INSERT INTO AGUA_COBRANCA (ID_AGUA_COBRANCA, ID_EXERCICIO, TP_COBRANCA) VALUES (1, " + Global.id_exercicio
                + ", 0), (2, " + Global.id_exercicio + ", 1)");
        // Worked debts: CARLOS owes 50 + 25.5 = 75.50, and his parcel 3 is not yet due. ANA owes
        // 40. Together that is 3 parcels and 115.50, as the Devedores report expects.
        mov(1, 1, 1, 1, "50", "current_date - 60", null, 1);
        mov(1, 2, 1, 1, "25.5", "current_date - 30", null, 1);
        mov(1, 3, 1, 1, "30", "current_date + 30", null, 1);
        mov(2, 1, 1, 2, "40", "current_date - 60", null, 1);
        mov(2, 2, 1, 2, "40", "current_date - 30", "'2025-03-20'", 0);
        mov(3, 1, 1, 1, "60", "current_date - 60", null, 1);
        mov(4, 1, 1, 1, "70", "current_date - 60", null, 1);
        mov(4, 0, 2, 1, "200", "current_date - 90", "'2025-03-10'", 1);
    }

    /**
     * `vencimento` and `pagamento` are raw SQL expressions; VL_PAGO gets the value only when a
     * payment date is given, otherwise null.
     */
    private static void mov(int agua, int parcela, int cobranca, int categoria, String valor, String vencimento,
            String pagamento, int arrecadacao) throws Exception {
        sql("INSERT INTO AGUA_MOVIMENTO (ID_AGUA, ID_AGUA_COBRANCA, ID_EXERCICIO, TIPO_COBRANCA, PARCELA, VALOR,"
                + " DT_VENCIMENTO, DT_PAGAMENTO, VL_PAGO, TP_ARRECADACAO) VALUES (" + agua + ", " + cobranca + ", "
                + Global.id_exercicio + ", " + categoria + ", " + parcela + ", " + valor + ", " + vencimento + ", " + pagamento + ", "
                + (pagamento == null ? "null" : valor) + ", " + arrecadacao + ")");
    }

    @Test
    void devedoresPorProprietarioEPorCategoria() throws Exception {
        DlgImprimirDevedores dlg = new DlgImprimirDevedores(acesso);
        // Owner order puts ANA before CARLOS. Each row holds inscription, name, overdue parcels,
        // count and amount.
        selecionar(dlg, "rdProprietario");
        tecla(dlg, KeyEvent.VK_F6);
        assertEquals(Arrays.asList("02|ANA|1|1|40,00", "01|CARLOS|1, 2|2|75,50", "Total de registros: 2|3|115,50"),
                linhas(relatorio(), "Inscrição"));

        dlg = new DlgImprimirDevedores(acesso);
        // Grouped by category: residencial has CARLOS's 2 parcels (75,50), comercial has ANA's 1
        // (40,00). BEATRIZ and DANIEL appear in neither.
        selecionar(dlg, "chkCategoria");
        tecla(dlg, KeyEvent.VK_F6);
        assertEquals(Arrays.asList("RESIDENCIAL|2|75,50", "COMERCIAL|1|40,00", "Total|3|115,50"),
                linhas(relatorio(), "Categoria"));
        // No message box appeared while the reports ran.
        assertEquals(0, mensagens.size(), mensagens.toString());
    }

    @Test
    void pagamentosDoPeriodoAnaliticoESintetico() throws Exception {
        DlgImprimirPagamentos dlg = new DlgImprimirPagamentos(acesso);
        ((JTextComponent) campo(dlg, "txtDtInicio")).setText("11/03/2025");
        ((JTextComponent) campo(dlg, "txtDtTermino")).setText("20/03/2025");
        tecla(dlg, KeyEvent.VK_F6);
        assertEquals(Arrays.asList("02|ANA (M)|2|1|20/03/2025|40,00|40,00", "Total de registros: 1|1|40,00|40,00"),
                linhas(relatorio(), "Inscrição"));

        dlg = new DlgImprimirPagamentos(acesso);
        ((JTextComponent) campo(dlg, "txtDtInicio")).setText("01/03/2025");
        ((JTextComponent) campo(dlg, "txtDtTermino")).setText("19/03/2025");
        selecionar(dlg, "chkCategoria");
        tecla(dlg, KeyEvent.VK_F6);
        assertEquals(Arrays.asList("10/03/2025|RESIDENCIAL|1|200,00", "Total|1|200,00"), linhas(relatorio(), "Pagamento"));

        dlg = new DlgImprimirPagamentos(acesso);
        ((JTextComponent) campo(dlg, "txtDtInicio")).setText("31/02/2025");
        tecla(dlg, KeyEvent.VK_F6);
        assertEquals(Arrays.asList("Data Inicial Inválida!"), mensagens);
    }

    /** With no overdue parcel left, the payments of the period are still listed and summed. */
    @Test
    void pagamentosSemDevedores() throws Exception {
        // Only the paid rows remain: ANA's 40 and DANIEL's 200, so both orderings end in 240,00.
        sql("DELETE FROM AGUA_MOVIMENTO WHERE DT_PAGAMENTO IS NULL");
        for (String botao : new String[]{"rdInscricao", "chkCategoria"}) {
            DlgImprimirPagamentos dlg = new DlgImprimirPagamentos(acesso);
            ((JTextComponent) campo(dlg, "txtDtInicio")).setText("01/03/2025");
            ((JTextComponent) campo(dlg, "txtDtTermino")).setText("31/03/2025");
            selecionar(dlg, botao);
            tecla(dlg, KeyEvent.VK_F6);
            // With a null header every line is kept, the total being the last.
            String texto = String.join("\n", linhas(relatorio(), null));
            assertTrue(texto.endsWith("|240,00"), botao + ": " + texto);
        }
        assertEquals(0, mensagens.size(), mensagens.toString());
    }

    @Test
    void conferenciaDeParcelasPorOrdemEFiltro() throws Exception {
        DlgConferenciaParcelas dlg = new DlgConferenciaParcelas(acesso);
        selecionar(dlg, "rdProprietario");
        // Conferência counts and sums every parcel of charge 1, paid or not. CARLOS has 50 + 25.5
        // + 30 = 105,50 over 3 parcels, and ANA has 2 × 40 = 80,00. DANIEL's parcel 0 on charge 2
        // is not counted, leaving his 70,00.
        tecla(dlg, KeyEvent.VK_F6);
        List<String> linhas = linhas(relatorio(), "Inscrição");
        // Only the four connection rows are compared; the lines after them are ignored.
        assertEquals(Arrays.asList("02|ANA|RUA A, 20|RUA A, 20|2|80,00", "03|BEATRIZ|RUA C, 30|RUA C, 30|1|60,00",
                "01|CARLOS|RUA B, 10|RUA B, 10|3|105,50", "04|DANIEL|RUA D, 40|RUA D, 40|1|70,00"), linhas.subList(0, 4));

        dlg = new DlgConferenciaParcelas(acesso);
        ((JComboBox) campo(dlg, "txtBuscarPor")).setSelectedIndex(1);
        ((JTextComponent) campo(dlg, "txtBusca")).setText("01");
        tecla(dlg, KeyEvent.VK_F9);
        tecla(dlg, KeyEvent.VK_F6);
        assertEquals("01|CARLOS|RUA B, 10|RUA B, 10|3|105,50", linhas(relatorio(), "Inscrição").get(0));
        assertEquals(0, mensagens.size(), mensagens.toString());
    }

    @Test
    void listagemDoCadastroNasQuatroOrdens() throws Exception {
        // The renames separate the orders. By street, CARLOS moves to the end under RUA Z. By
        // bairro, DANIEL comes first under 'A', ahead of BAIRRO 1 to 3.
        sql("UPDATE LOGRADOURO SET NOME = 'RUA Z' WHERE ID_LOGRADOURO = 1", "UPDATE BAIRRO SET NOME = 'A' WHERE ID_BAIRRO = 4");
        String[][] ordens = {{"rdInscricao", "01", "02", "03", "04"}, {"rdProprietario", "02", "03", "01", "04"},
            {"rdEndereco", "02", "03", "04", "01"}, {"rdBairro", "04", "01", "02", "03"}};
        for (String[] ordem : ordens) {
            DlgImprimirLigacoes dlg = new DlgImprimirLigacoes(acesso);
            selecionar(dlg, ordem[0]);
            tecla(dlg, KeyEvent.VK_F6);
            List<String> linhas = linhas(relatorio(), "Inscrição");
            for (int i = 1; i <= 4; i++) {
                assertTrue(linhas.get(i - 1).startsWith(ordem[i] + "|"), ordem[0] + ": " + linhas);
            }
            if (ordem[0].equals("rdInscricao")) {
                // The document number comes from `criarLigacao`: 1234567890 followed by id % 10.
                // The four trailing flags are residencial, comercial, industrial and isento.
                assertEquals(Arrays.asList("01|CARLOS|12345678901|RUA Z, 10|BAIRRO 1|1|0|0|0",
                        "03|BEATRIZ|12345678903|RUA C, 30|BAIRRO 3|1|0|0|1"), Arrays.asList(linhas.get(0), linhas.get(2)));
            }
        }
        assertEquals(0, mensagens.size(), mensagens.toString());
    }

    @Test
    void certidaoNegativaComNumeroGeral() throws Exception {
        Global.usa_num_cert_geral = true;
        try {
            DlgImprimirCertidaoNegativa dlg = new DlgImprimirCertidaoNegativa(acesso);
            // With the general number on, the field offers the stored 41 plus one.
            assertEquals("42", ((JTextComponent) campo(dlg, "txtNumCertidao")).getText());
            ((JTextComponent) campo(dlg, "txtInscricao")).setText("04");
            // Enter on the inscription looks up the owner and fills the contribuinte field.
            enter((JComponent) campo(dlg, "txtInscricao"));
            assertEquals("DANIEL", ((JTextComponent) campo(dlg, "txtContribuinte")).getText());
            tecla(dlg, KeyEvent.VK_F6);
            List<String> linhas = linhas(relatorio(), null);
            assertTrue(linhas.containsAll(Arrays.asList("MUNICIPIO - SP - CEP ", "CERTIDÃO NEGATIVA", "Nº 42",
                    "Proprietário:|DANIEL", "Inscrição:|04|Inscrição cadastral:|")), linhas.toString());
            assertTrue(String.join("\n", linhas).contains("O MESMO NÃO CONSTA DÉBITO"), linhas.toString());
            // Printing stored the number it used.
            assertEquals(42, valor("SELECT NUMERO_CERTIDAO FROM CONTABIL_ORGAO"));
        } finally {
            Global.usa_num_cert_geral = false;
        }
    }

    /** ANA owes parcel 1: positive; once it is paid, an open water debt in her name: positive again. */
    @Test
    void certidaoPositivaPorParcelaOuDivida() throws Exception {
        // On the first pass ANA's overdue parcel makes it positive. Before the second pass her
        // movements are marked paid and an open debt with an open, unparcelled item is added for
        // pessoa 2.
        for (int vez = 0; vez < 2; vez++) {
            DlgImprimirCertidaoNegativa dlg = new DlgImprimirCertidaoNegativa(acesso);
            ((JTextComponent) campo(dlg, "txtContribuinte")).setText("ANA");
            // F9 searches by the name typed and fills her inscription.
            tecla(dlg, KeyEvent.VK_F9);
            assertEquals("02", ((JTextComponent) campo(dlg, "txtInscricao")).getText());
            ((JTextComponent) campo(dlg, "txtNumCertidao")).setText("7");
            tecla(dlg, KeyEvent.VK_F6);
            List<String> linhas = linhas(relatorio(), null);
            assertTrue(linhas.containsAll(Arrays.asList("CERTIDÃO POSITIVA", "Nº 7", "Proprietário:|ANA")), linhas.toString());
            assertTrue(String.join("\n", linhas).contains("O MESMO CONSTA DÉBITO"), linhas.toString());
            if (vez == 0) {
                sql("UPDATE AGUA_MOVIMENTO SET DT_PAGAMENTO = current_date WHERE ID_AGUA = 2",
                        "INSERT INTO DIVIDA_TIPO (ID_TIPO, DESCRICAO) VALUES (1, 'TAXA DE AGUA')",
                        "INSERT INTO DIVIDA (ID_DIVIDA, ID_PESSOA, ID_TIPO, STATUS) VALUES (1, 2, 1, 0)",
                        "INSERT INTO DIVIDA_ITEM (ID_DIVIDA, STATUS, PARCELADO) VALUES (1, 0, 0)");
            }
        }
    }

    @Test
    void certidaoRecusaSemContribuinteSemNumeroOuNumeroUsado() throws Exception {
        // Without a contribuinte, then without a number, the button gives one message each and
        // prints nothing.
        DlgImprimirCertidaoNegativa dlg = new DlgImprimirCertidaoNegativa(acesso);
        AbstractButton visualizar = (AbstractButton) campo(dlg, "btnImprimir");
        visualizar.doClick();
        ((JTextComponent) campo(dlg, "txtInscricao")).setText("01");
        visualizar.doClick();
        Global.usa_num_cert_geral = true;
        Global.controle_automatico = true;
        try {
            dlg = new DlgImprimirCertidaoNegativa(acesso);
            ((JTextComponent) campo(dlg, "txtInscricao")).setText("01");
            ((JTextComponent) campo(dlg, "txtNumCertidao")).setText("41");
            ((AbstractButton) campo(dlg, "btnImprimir")).doClick();
        } finally {
            Global.usa_num_cert_geral = false;
            Global.controle_automatico = false;
        }
        assertEquals(Arrays.asList("Selecione o contribuinte", "Digite o número da certidão",
                "Número já utilizado! Por favor digite um número posterior"), mensagens);
        // None of the three attempts changed the stored number, and no viewer is left showing.
        assertEquals(41, valor("SELECT NUMERO_CERTIDAO FROM CONTABIL_ORGAO"));
        for (Window w : Window.getWindows()) {
            assertTrue(!(w instanceof JasperViewer) || !w.isShowing());
        }
    }

    /** F6 checks the fields as the button does; a number too long to store is told and prints nothing. */
    @Test
    void certidaoPelaTeclaF6RecusaSemContribuinteENumeroQueNaoSeGrava() throws Exception {
        Global.usa_num_cert_geral = true;
        try {
            DlgImprimirCertidaoNegativa dlg = new DlgImprimirCertidaoNegativa(acesso);
            // Nothing is filled yet, so the first message asks for the contribuinte.
            tecla(dlg, KeyEvent.VK_F6);
            ((JTextComponent) campo(dlg, "txtInscricao")).setText("04");
            enter((JComponent) campo(dlg, "txtInscricao"));
            ((JTextComponent) campo(dlg, "txtNumCertidao")).setText("20250000042");
            tecla(dlg, KeyEvent.VK_F6);
        } finally {
            Global.usa_num_cert_geral = false;
        }
        assertEquals("Selecione o contribuinte", mensagens.get(0));
        // Exactly two messages, the second checked by its opening text only.
        assertTrue(mensagens.size() == 2 && mensagens.get(1).startsWith("Falha ao gravar o número da certidão."), mensagens.toString());
        assertEquals(41, valor("SELECT NUMERO_CERTIDAO FROM CONTABIL_ORGAO"));
        for (Window w : Window.getWindows()) {
            assertTrue(!(w instanceof JasperViewer) || !w.isShowing());
        }
    }

    /** Each report gives back the connections it opened; Conferência also the one of its dialog. */
    @Test
    void relatoriosDevolvemAsConexoes() throws Exception {
        // Counts this database's sessions that started after the server time read now, which is
        // every connection opened by the reports below.
        String abertas = "SELECT COUNT(*) FROM pg_stat_activity WHERE datname = current_database() AND backend_start > '"
                + valor("SELECT clock_timestamp()::text") + "'";
        // Conferência, Listagem, Devedores by owner and by category, then Pagamentos by
        // inscription and by category: six dialogs in all.
        List<JDialog> dialogos = new ArrayList<JDialog>(Arrays.asList(new DlgConferenciaParcelas(acesso),
                new DlgImprimirLigacoes(acesso), new DlgImprimirDevedores(acesso), new DlgImprimirDevedores(acesso)));
        selecionar(dialogos.get(3), "chkCategoria");
        for (String botao : new String[]{"rdInscricao", "chkCategoria"}) {
            DlgImprimirPagamentos dlg = new DlgImprimirPagamentos(acesso);
            ((JTextComponent) campo(dlg, "txtDtInicio")).setText("01/03/2025");
            ((JTextComponent) campo(dlg, "txtDtTermino")).setText("31/03/2025");
            selecionar(dlg, botao);
            dialogos.add(dlg);
        }
        for (JDialog dlg : dialogos) {
            tecla(dlg, KeyEvent.VK_F6);
            relatorio();
            // For up to 30 s each, waits until the dialog is no longer displayable and every
            // connection opened since the start has closed.
            esperar(() -> {
                try {
                    return !dlg.isDisplayable() && (Long) valor(abertas) == 0;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        }
    }

    // ---- helpers

    private static void selecionar(Object dlg, String botao) throws Exception {
        ((AbstractButton) campo(dlg, botao)).setSelected(true);
    }

    /** Presses the key on the dialog, as its key bindings receive it. */
    private static void tecla(JDialog dlg, int tecla) {
        // Runs the action bound to the key without modifiers, on the calling thread and with a
        // null event. A key with no binding fails on the null lookup.
        JComponent raiz = dlg.getRootPane();
        Object acao = raiz.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(tecla, 0));
        raiz.getActionMap().get(acao).actionPerformed(null);
    }

    private static void enter(JComponent c) {
        // Calls each key listener directly; key bindings do not see this Enter.
        for (KeyListener l : c.getKeyListeners()) {
            l.keyPressed(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        }
    }

    /** Waits for the report viewer, closes it and gives back the report it showed. */
    private static JasperPrint relatorio() throws Exception {
        // Polls every 100 ms, up to 600 times, which gives 60 s.
        for (int i = 0; i < 600; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JasperViewer && w.isShowing()) {
                    // The viewer and its controller are private fields, read through `campo`; the
                    // print stays readable after the window is disposed.
                    JRViewer v = (JRViewer) campo(w, "viewer");
                    w.dispose();
                    return ((JRViewerController) campo(v, "viewerContext")).getJasperPrint();
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("relatório não exibido; mensagens: " + mensagens);
    }

    /**
     * The texts of the report, one string a printed line (texts at the same height joined by "|"),
     * from the line after the column header that starts with the given text (all lines for null).
     */
    private static List<String> linhas(JasperPrint jp, String cabecalho) {
        List<String> saida = new ArrayList<String>();
        for (JRPrintPage pagina : jp.getPages()) {
            // Sorted by y, so rows come out top to bottom; texts at the same y are joined in
            // element order, giving rows such as "02|ANA|1|1|40,00".
            TreeMap<Integer, String> porAltura = new TreeMap<Integer, String>();
            for (JRPrintElement e : pagina.getElements()) {
                if (e instanceof JRPrintText && ((JRPrintText) e).getFullText() != null) {
                    String t = ((JRPrintText) e).getFullText();
                    porAltura.merge(e.getY(), t, (a, b) -> a + "|" + b);
                }
            }
            saida.addAll(porAltura.values());
        }
        if (cabecalho != null) {
            int i = 0;
            // The first line starting with the header text is found; a header that never appears
            // ends in IndexOutOfBoundsException.
            while (!saida.get(i).startsWith(cabecalho)) {
                i++;
            }
            // Keeps only the lines after the header, as a view of the same list.
            saida = saida.subList(i + 1, saida.size());
        }
        return saida;
    }
}
