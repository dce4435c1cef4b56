/*
 * Tests four movement jobs: cancelling a connection's open parcels, importing last exercise's open
 * parcels into the active debt tables, linking connections to a new exercise and filling PIX QR
 * codes. Each test starts from cleared data, builds connections and movements with SQL and drives
 * the dialogs by their key handlers. Results are flattened by string_agg queries into one string
 * compared whole. Some dialogs work off the event thread, so tests wait on mensagens with esperar
 * or join the dialog's thread. Static Global fields that a test changes are set back in finally
 * blocks.
 */
package agua;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 9, 10, 13 and 14: importar para a dívida, cancelar parcelas, vincular exercício, gerar Qr code. */
class MovimentoTest extends TesteBanco {

    /**
     * Kept so helpers that move Global.id_exercicio to another exercise can put it back.
     */
    private final int ex = Global.id_exercicio;

    @BeforeEach
    void limpar() throws Exception {
        limparDados();
    }

    // ---- Cancelar parcelas do contribuinte

    @Test
    void cancelarParcelasCancelaAsAbertasDaLigacaoComMotivo() throws Exception {
        // Connection 0001 gets open parcel 1 and paid parcel 2; connection 0002 gets one open
        // parcel.
        ligacoesComParcelas();
        DlgCancelarAguaContribuinte dlg = abrirCancelamento("JOAO");
        texto(dlg, "txtMotivo", "mudou-se");
        dlg.eventoF6();
        assertTrue(mensagens.contains("Cancelamento efetuado com sucesso!"), mensagens.toString());
        // Each entry is id_agua-parcela-cancelado-motivo-today. Only 0001's open parcel 1 is
        // cancelled, with the motive and today's date; its paid parcel and 0002's parcel stay as
        // they were.
        assertEquals("1-1-1-mudou-se-true,1-2-0--false,2-1-0--false", parcelas());
    }

    @Test
    void cancelarParcelasRecusaMotivoCurtoOuVazioEInscricaoInexistente() throws Exception {
        ligacoesComParcelas();
        DlgCancelarAguaContribuinte dlg = abrirCancelamento("JOAO");
        // Empty motive, a motive that is too short, and an inscrição with no connection; each case
        // expects its own message.
        String[][] casos = {{"", "0001", "Digite o motivo do cancelamento"},
            {" abcd ", "0001", "O motivo deve ter mais caracteres!"}, {"mudou-se", "9999", "Inscrição não encontrada!"}};
        for (String[] caso : casos) {
            mensagens.clear();
            texto(dlg, "txtMotivo", caso[0]);
            texto(dlg, "txtInscricao", caso[1]);
            dlg.eventoF6();
            assertTrue(mensagens.contains(caso[2]), mensagens.toString());
            // Every refusal leaves all three movements as they were.
            assertEquals("1-1-0--false,1-2-0--false,2-1-0--false", parcelas());
        }
    }

    private void ligacoesComParcelas() throws Exception {
        criarLigacao(1, "0001", "JOAO", "RUA A", "10", 1, 0, 0, 0);
        criarLigacao(2, "0002", "MARIA", "RUA B", "20", 1, 0, 0, 0);
        sql("INSERT INTO AGUA_MOVIMENTO (ID_AGUA, ID_EXERCICIO, PARCELA, VALOR, DT_PAGAMENTO) VALUES"
                + " (1, " + ex + ", 1, 10, NULL), (1, " + ex + ", 2, 10, current_date), (2, " + ex + ", 1, 10, NULL)");
    }

    /** id_agua-parcela-cancelado-motivo-cancelled today, per movement. */
    private static String parcelas() throws Exception {
        // IS NOT DISTINCT FROM yields false instead of null for a null DT_CANCELAMENTO; a null
        // would blank the whole entry, since || with null gives null and string_agg skips it.
        return (String) valor("SELECT string_agg(ID_AGUA || '-' || PARCELA || '-' || CANCELADO || '-' || COALESCE(MOTIVO, '')"
                + " || '-' || (DT_CANCELAMENTO IS NOT DISTINCT FROM current_date), ',' ORDER BY ID_AGUA, PARCELA) FROM AGUA_MOVIMENTO");
    }

    private static DlgCancelarAguaContribuinte abrirCancelamento(String nome) throws Exception {
        AtomicReference<DlgCancelarAguaContribuinte> dlg = new AtomicReference<>();
        // dlg is set only when the constructor returns, which the test expects after the search
        // window picks a connection. invokeLater keeps the test thread free to drive that window.
        SwingUtilities.invokeLater(() -> dlg.set(new DlgCancelarAguaContribuinte(null, acesso)));
        esperar(() -> janela(DlgBuscaParcela.class) != null);
        // Mode 0 searches by name.
        SwingUtilities.invokeAndWait(() -> janela(DlgBuscaParcela.class).buscar(nome, 0));
        esperar(() -> dlg.get() != null);
        return dlg.get();
    }

    // ---- Importar para a dívida

    @Test
    void importarDividaLevaAsParcelasAbertasDoExercicioAnterior() throws Exception {
        dividaDoExercicioAnterior();
        sql("INSERT INTO DIVIDA_TIPO (ID_TIPO, DESCRICAO) VALUES (7, 'TAXA DE AGUA RESIDENCIAL'), (8, 'TAXA DE AGUA COMERCIAL')");
        importar("Dívida importada com sucesso!");
        int p = ex - 1;
        String d = "-" + p + "-12-31-", q = "-" + (p + 5) + "-12-31-";
        // Fields per debt: id, pessoa, exercise p, type, date p-12-31, total, inscrição,
        // prescription date p+5-12-31, imóvel, imóvel of cobrança, status, parcelado and parcel
        // count. 0001 totals 30 from its three open parcels of 10, leaving out paid parcel 4 and
        // the open única of 27; 0002 totals 10 with one parcel.
        assertEquals("1-1-" + p + "-7" + d + "30-0001" + q + "1-1-0-0-3,2-2-" + p + "-8" + d + "10-0002" + q + "2-2-0-0-1", valor(
                "SELECT string_agg(ID_DIVIDA || '-' || ID_PESSOA || '-' || ID_EXERCICIO || '-' || ID_TIPO || '-' || DT_DIVIDA"
                + " || '-' || VL_TOTAL::int || '-' || INSCRICAO || '-' || DT_PRESCRICAO || '-' || ID_IMOVEL || '-' ||"
                + " ID_IMOVEL_COBRANCA || '-' || STATUS || '-' || PARCELADO || '-' || QTD_PARCELAS, ',' ORDER BY ID_DIVIDA) FROM DIVIDA"));
        // One item per imported parcel, keeping its value and original due date.
        assertEquals("1:1:10:" + p + "-01-10,1:2:10:" + p + "-02-10,1:3:10:" + p + "-03-10,2:1:10:" + p + "-01-10", valor(
                "SELECT string_agg(ID_DIVIDA || ':' || PARCELA || ':' || VL_TOTAL::int || ':' || DT_VENCIMENTO, ','"
                + " ORDER BY ID_DIVIDA, PARCELA) FROM DIVIDA_ITEM"));
        // Item ids come from the sequence.
        assertEquals(valor("SELECT last_value::int FROM divida_item_id_divida_item_seq"), valor("SELECT MAX(ID_DIVIDA_ITEM) FROM DIVIDA_ITEM"));
        // DIVIDA per movement, by id: imported parcels get 1, paid movement 4 stays null, and the
        // open única, movement 5, gets 2 without entering a debt.
        assertEquals("1,1,1,-,2,1", valor("SELECT string_agg(COALESCE(DIVIDA || '', '-'), ',' ORDER BY ID_MOVIMENTO) FROM AGUA_MOVIMENTO"));
    }

    @Test
    void importarDividaSemTipoDaCategoriaDesfazTudo() throws Exception {
        dividaDoExercicioAnterior();
        sql("INSERT INTO DIVIDA_TIPO (ID_TIPO, DESCRICAO) VALUES (7, 'TAXA DE AGUA RESIDENCIAL')");
        // Missing the commercial type makes the whole import fail with this text.
        importar("Falha ao importar dívida.\njava.lang.RuntimeException: Tipo de cobrança sem vínculo com a dívida ativa: COMERCIAL");
        // No debt, item or movement mark is left, the residential part included.
        assertEquals(0L, valor("SELECT (SELECT COUNT(*) FROM DIVIDA) + (SELECT COUNT(*) FROM DIVIDA_ITEM)"));
        assertEquals(0L, valor("SELECT COUNT(*) FROM AGUA_MOVIMENTO WHERE DIVIDA IS NOT NULL"));
    }

    @Test
    void importarDividaFazUmaDividaPorLigacaoSemRepetirParcelas() throws Exception {
        dividaDoExercicioAnterior();
        int p = ex - 1;
        // 0001: parcel 1 imported earlier and a fifth parcel of another value; 0002: a second owner
        sql("INSERT INTO DIVIDA_TIPO (ID_TIPO, DESCRICAO) VALUES (7, 'TAXA DE AGUA RESIDENCIAL'), (8, 'TAXA DE AGUA COMERCIAL')",
                "UPDATE AGUA_MOVIMENTO SET DIVIDA = 1 WHERE ID_MOVIMENTO = 1",
                "INSERT INTO AGUA_MOVIMENTO (ID_MOVIMENTO, ID_AGUA, ID_AGUA_COBRANCA, ID_EXERCICIO, TIPO_COBRANCA, PARCELA, VALOR,"
                + " DT_VENCIMENTO) VALUES (7, 1, 1, " + p + ", 1, 5, 12, '" + p + "-05-10')",
                "INSERT INTO PESSOA_IMOVEL (ID_PESSOA, ID_IMOVEL, ID_EXERCICIO, TP_VINCULO) VALUES (1, 2, " + p + ", 2)");
        importar("Dívida importada com sucesso!");
        // Type 7 totals 32 = parcels 2 and 3 (10 each) + parcel 5 (12) in one debt, skipping
        // parcel 1, which was already marked. Type 8 is a single debt with parcel 1 although 0002
        // has a second owner.
        assertEquals("7:32:3:2,3,5;8:10:1:1", valor("SELECT string_agg(ID_TIPO || ':' || VL_TOTAL::int || ':' || QTD_PARCELAS || ':'"
                + " || (SELECT string_agg(PARCELA || '', ',' ORDER BY PARCELA) FROM DIVIDA_ITEM I WHERE I.ID_DIVIDA = D.ID_DIVIDA),"
                + " ';' ORDER BY ID_DIVIDA) FROM DIVIDA D"));
    }

    @Test
    void importarDividaDuasVezesSeguidasImportaUmaVez() throws Exception {
        dividaDoExercicioAnterior();
        sql("INSERT INTO DIVIDA_TIPO (ID_TIPO, DESCRICAO) VALUES (7, 'TAXA DE AGUA RESIDENCIAL'), (8, 'TAXA DE AGUA COMERCIAL')");
        DlgImportarDivida dlg = new DlgImportarDivida(null, acesso);
        dlg.eventoF4();
        // The second press comes while the first import may still be running.
        dlg.eventoF4();
        esperar(() -> mensagens.contains("Dívida importada com sucesso!"));
        ((Thread) campo(dlg, "thread")).join(20000);
        // Two messages in all, so the second press added none.
        assertEquals(2, mensagens.size(), mensagens.toString());
        // 3 + 1 items, not doubled.
        assertEquals(4L, valor("SELECT COUNT(*) FROM DIVIDA_ITEM"));
    }

    @Test
    void importarDividaRecusadaNaoDizQueImportou() throws Exception {
        dividaDoExercicioAnterior();
        // Answers the confirmation with no.
        resposta = JOptionPane.NO_OPTION;
        DlgImportarDivida dlg = new DlgImportarDivida(null, acesso);
        dlg.eventoF4();
        esperar(() -> !mensagens.isEmpty());
        ((Thread) campo(dlg, "thread")).join(20000);
        // Only one message, so no success text followed the refusal.
        assertEquals(1, mensagens.size(), mensagens.toString());
    }

    /** JOAO (0001, residential) and MARIA (0002, commercial), connections of that exercise. */
    private void joaoEMaria(int exercicio) throws Exception {
        // criarLigacao runs with Global.id_exercicio set to the given exercise, and finally
        // restores it even if creation fails.
        Global.id_exercicio = exercicio;
        try {
            criarLigacao(1, "0001", "JOAO", "RUA A", "10", 1, 0, 0, 0);
            criarLigacao(2, "0002", "MARIA", "RUA B", "20", 0, 1, 0, 0);
        } finally {
            Global.id_exercicio = ex;
        }
    }

    /**
     * In the previous exercise: a residential connection 0001 with three open parcels of 10, one paid
     * and an open única, and a commercial one 0002 with one open parcel.
     */
    private void dividaDoExercicioAnterior() throws Exception {
        int p = ex - 1;
        joaoEMaria(p);
        // AGUA_COBRANCA 1 holds residential parcels, 2 the residential única (TP_COBRANCA 1) and 3
        // commercial parcels. Movements 1 to 3 are open, 4 is paid, 5 is the open única of 27 and
        // 6 is the commercial parcel.
        sql("INSERT INTO AGUA_COBRANCA (ID_AGUA_COBRANCA, ID_EXERCICIO, TIPO_COBRANCA, TP_COBRANCA) VALUES"
                + " (1, " + p + ", 1, 0), (2, " + p + ", 1, 1), (3, " + p + ", 2, 0)",
                "INSERT INTO AGUA_MOVIMENTO (ID_MOVIMENTO, ID_AGUA, ID_AGUA_COBRANCA, ID_EXERCICIO, TIPO_COBRANCA, PARCELA, VALOR,"
                + " DT_VENCIMENTO, DT_PAGAMENTO) VALUES (1, 1, 1, " + p + ", 1, 1, 10, '" + p + "-01-10', NULL),"
                + " (2, 1, 1, " + p + ", 1, 2, 10, '" + p + "-02-10', NULL), (3, 1, 1, " + p + ", 1, 3, 10, '" + p + "-03-10', NULL),"
                + " (4, 1, 1, " + p + ", 1, 4, 10, '" + p + "-04-10', '" + p + "-04-01'),"
                + " (5, 1, 2, " + p + ", 1, 1, 27, '" + p + "-01-10', NULL), (6, 2, 3, " + p + ", 2, 1, 10, '" + p + "-01-10', NULL)");
    }

    private static void importar(String fim) throws Exception {
        DlgImportarDivida dlg = new DlgImportarDivida(null, acesso);
        dlg.eventoF4();
        // F4 returns before the work ends, so the test waits for the second message, which holds
        // the outcome.
        esperar(() -> mensagens.size() >= 2);
        assertEquals(fim, mensagens.get(1));
    }

    // ---- Vincular exercício

    @Test
    void vincularExercicioCopiaAsLigacoesDoAnteriorSubstituindoOVinculoExistente() throws Exception {
        int x = ligacoesParaVincular();
        // Row 20 gives property 11 of exercise x an industrial link with an unpaid movement, so a
        // link for x already exists.
        sql("INSERT INTO AGUA (ID_AGUA, ID_IPTU_IMOVEL, RESIDENCIAL, COMERCIAL, INDUSTRIAL, ISENTO) VALUES (20, 11, 0, 0, 1, 0)",
                "INSERT INTO AGUA_MOVIMENTO (ID_AGUA, ID_EXERCICIO, PARCELA, VALOR) VALUES (20, " + x + ", 1, 10)");
        // Waits for the third message; the first is the question.
        vincular(3);
        // The warning says the existing link of x will be removed.
        assertTrue(mensagens.contains("Vínculo de " + x + " já foi realizado. As informações serão removidas. Tem certeza que deseja continuar?"));
        assertEquals("Exercício vinculado com sucesso!", mensagens.get(mensagens.size() - 1));
        // Both inscrições now carry the flags from exercise x-1 (1000 and 0100), replacing row
        // 20's industrial 0010.
        assertEquals("0001:11:1000,0002:12:0100", agua(x));
        // The movements of the replaced link are deleted.
        assertEquals(0L, valor("SELECT COUNT(*) FROM AGUA_MOVIMENTO"));
    }

    @Test
    void vincularExercicioRecusaComPagamentoOuSemExercicioAnterior() throws Exception {
        int x = ligacoesParaVincular();
        // Same link as above, but its movement is paid.
        sql("INSERT INTO AGUA (ID_AGUA, ID_IPTU_IMOVEL, RESIDENCIAL, COMERCIAL, INDUSTRIAL, ISENTO) VALUES (20, 11, 0, 0, 1, 0)",
                "INSERT INTO AGUA_MOVIMENTO (ID_AGUA, ID_EXERCICIO, PARCELA, VALOR, DT_PAGAMENTO) VALUES (20, " + x + ", 1, 10, current_date)");
        vincular(2);
        // A paid movement stops the link and keeps row 20.
        assertEquals("Há pagamento(s) no exercício. Vínculo cancelado.", mensagens.get(mensagens.size() - 1));
        assertEquals("0001:11:0010", agua(x));

        // Without the x-1 connections there is nothing to copy from.
        sql("DELETE FROM AGUA_MOVIMENTO", "DELETE FROM AGUA WHERE ID_AGUA < 20");
        mensagens.clear();
        vincular(2);
        assertEquals("Não existe exercício anterior ao digitado!", mensagens.get(mensagens.size() - 1));
        assertEquals("0001:11:0010", agua(x));
    }

    @Test
    void vincularExercicioDeNovoNaoDuplicaAsLigacoesIsentas() throws Exception {
        int x = ligacoesParaVincular();
        // All connections exempt.
        sql("UPDATE AGUA SET ISENTO = 1");
        // First link, then a second one over it.
        vincular(2);
        mensagens.clear();
        vincular(3);
        // The third message of the second run.
        assertEquals("Exercício vinculado com sucesso!", mensagens.get(2));
        // Exactly one row per inscrição, with the exempt flag kept and nothing doubled.
        assertEquals("0001:11:1001,0002:12:0101", agua(x));
    }

    /** Two connections in exercise X-1 (X the last exercise) and their properties in X; gives X. */
    private int ligacoesParaVincular() throws Exception {
        // x is the highest exercise, so x-1 is the source.
        int x = ((Number) valor("SELECT MAX(ID_EXERCICIO) FROM EXERCICIO")).intValue();
        joaoEMaria(x - 1);
        // Properties 11 and 12 of x carry the same inscrições as the source connections, and the
        // AGUA sequence is moved past the fixed ids 1, 2 and 20.
        sql("INSERT INTO IPTU_IMOVEL (ID_IPTU_IMOVEL, ID_IMOVEL, ID_EXERCICIO, INSCRICAO, STATUS) VALUES"
                + " (11, 1, " + x + ", '0001', 0), (12, 2, " + x + ", '0002', 0)",
                "SELECT setval('agua_id_agua_seq', 100)");
        return x;
    }

    /** Runs F6 and waits for the n-th message box (the first is the confirmation). */
    private static void vincular(int n) throws Exception {
        // A new dialog per call; F6 returns before its messages, hence the wait.
        new DlgVincularExercicio(acesso).eventoF6();
        esperar(() -> mensagens.size() >= n);
    }

    /** inscrição:id_iptu_imovel:flags of the AGUA rows of the exercise. */
    private static String agua(int x) throws Exception {
        // Flags are joined in the order residential, commercial, industrial, exempt, so 1000 is
        // residential only.
        return (String) valor("SELECT string_agg(II.INSCRICAO || ':' || II.ID_IPTU_IMOVEL || ':' || RESIDENCIAL || COMERCIAL"
                + " || INDUSTRIAL || ISENTO, ',' ORDER BY II.INSCRICAO) FROM AGUA A"
                + " JOIN IPTU_IMOVEL II ON II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL WHERE II.ID_EXERCICIO = " + x);
    }

    // ---- Gerar Qr code

    @Test
    void gerarQrCodePedeASenhaEPreencheOsQrCodesQueFaltam() throws Exception {
        criarLigacao(1, "0001", "JOAO", "RUA A", "10", 1, 0, 0, 0);
        criarLigacao(2, "0002", "MARIA", "RUA B", "20", 1, 0, 0, 0);
        // The first connection has parcels 1 and 2 live without a QR code and parcel 3 cancelled;
        // the second connection already has a code.
        sql("INSERT INTO BANCO (ID_BANCO, NOME, NUMERO, CHAVE_PIX) VALUES (1, 'BANCO', '001', 'pix@prefeitura.gov.br')",
                "UPDATE IPTU_CONFIGURACAO SET ID_BANCO_BOLETO = 1",
                "INSERT INTO AGUA_MOVIMENTO (ID_AGUA, ID_EXERCICIO, PARCELA, VALOR, NOSSO_NUMERO, CANCELADO, QR_CODE) VALUES"
                + " (1, " + ex + ", 1, 10, 101, 0, NULL), (1, " + ex + ", 2, 10, 102, 0, NULL), (1, " + ex + ", 3, 10, 103, 1, NULL),"
                + " (2, " + ex + ", 1, 10, 201, 0, 'JA')");
        // The password the dialog checks against.
        Global.Usuario.senha = "segredo";
        DlgConfirmarSenha senha = clicarGerar();
        texto(senha, "txtSenha", "errada");
        SwingUtilities.invokeAndWait(senha::eventoF6);
        // Exactly the one error message, and the dialog stays open.
        assertEquals("[Senha incorreta. Favor digite novamente]", mensagens.toString());
        assertTrue(senha.isShowing());
        texto(senha, "txtSenha", "segredo");
        SwingUtilities.invokeAndWait(senha::eventoF6);
        // Generation runs off the event thread, so the result is awaited.
        esperar(() -> mensagens.contains("QR Codes gerados com sucesso!"));
        // true means a generated code starting 000201 with the bank's key, the value 10.00 and the
        // nosso número before 6304. Parcels 1 and 2 get one, cancelled parcel 3 stays null
        // (empty), and the other connection's existing code is kept (false).
        assertEquals("1-1-true,1-2-true,1-3-,2-1-false", valor("SELECT string_agg(ID_AGUA || '-' || PARCELA || '-' ||"
                + " COALESCE((QR_CODE LIKE '000201%pix@prefeitura.gov.br%540510.00%0503' || NOSSO_NUMERO || '6304%') || '', ''), ','"
                + " ORDER BY ID_AGUA, PARCELA) FROM AGUA_MOVIMENTO"));
    }

    @Test
    void gerarQrCodeSoParaAdministrador() throws Exception {
        // finally puts administrador back to true for later tests.
        Global.administrador = false;
        try {
            // A non-administrator gets no password dialog.
            assertEquals(null, clicarGerar());
            assertEquals("[Apenas o usuário administrador pode fazer essa operação!]", mensagens.toString());
        } finally {
            Global.administrador = true;
        }
    }

    /**
     * While another session holds AGUA_MOVIMENTO the run waits and the screen stays live; its
     * cancelled update is told as a failure.
     */
    @Test
    void gerarQrCodeNaoPrendeATelaEAvisaDaFalha() throws Exception {
        criarLigacao(1, "0001", "JOAO", "RUA A", "10", 1, 0, 0, 0);
        sql("INSERT INTO BANCO (ID_BANCO, NOME, NUMERO, CHAVE_PIX) VALUES (1, 'BANCO', '001', 'pix@prefeitura.gov.br')",
                "UPDATE IPTU_CONFIGURACAO SET ID_BANCO_BOLETO = 1",
                "INSERT INTO AGUA_MOVIMENTO (ID_AGUA, ID_EXERCICIO, PARCELA, VALOR, NOSSO_NUMERO, CANCELADO) VALUES (1, " + ex + ", 1, 10, 101, 0)");
        Global.Usuario.senha = "segredo";
        DlgConfirmarSenha senha = clicarGerar();
        texto(senha, "txtSenha", "segredo");
        // outra is a separate transaction; its exclusive lock makes the run's update wait until
        // that transaction ends.
        try (Connection outra = acesso.novaTransacao(); Statement st = outra.createStatement()) {
            st.execute("LOCK TABLE AGUA_MOVIMENTO IN EXCLUSIVE MODE");
            // F6 is posted, not awaited, since its database work will wait on the lock.
            SwingUtilities.invokeLater(senha::eventoF6);
            AtomicBoolean livre = new AtomicBoolean();
            // This task runs only after the F6 handler returns, so livre shows the event thread is
            // not stuck behind the database wait.
            SwingUtilities.invokeLater(() -> livre.set(true));
            esperar(livre::get);
            // Polls every 50 ms, up to 600 tries (30 seconds), until pg_cancel_backend hits a
            // session waiting on a lock, which is the run's update. Closing outra then ends the
            // lock.
            for (int i = 0; i < 600 && !st.executeQuery("SELECT pg_cancel_backend(pid) FROM pg_stat_activity"
                    + " WHERE datname = current_database() AND wait_event_type = 'Lock'").next(); i++) {
                Thread.sleep(50);
            }
        }
        esperar(() -> !mensagens.isEmpty());
        // The cancelled update must be reported as a failure.
        assertTrue(mensagens.get(0).startsWith("Falha ao gerar os QR Codes."), mensagens.toString());
    }

    /** Builds the panel as Principal does, presses Gerar and gives the password dialog it opens (null if none). */
    private static DlgConfirmarSenha clicarGerar() throws Exception {
        AtomicReference<DlgGerarQrCode> tela = new AtomicReference<>();
        // Built on the event thread.
        SwingUtilities.invokeAndWait(() -> tela.set(new DlgGerarQrCode(acesso, null)));
        JButton gerar = achar(tela.get(), JButton.class, b -> "Gerar".equals(b.getText()));
        // Clicked with invokeLater so the test thread is not held while the password dialog is
        // open.
        SwingUtilities.invokeLater(gerar::doClick);
        // Either the password dialog opens or a message refuses the action.
        esperar(() -> janela(DlgConfirmarSenha.class) != null || !mensagens.isEmpty());
        return janela(DlgConfirmarSenha.class);
    }

    // ---- helpers

    private static void texto(Object dlg, String campo, String valor) throws Exception {
        // The field is fetched by reflection on the test thread and its text set on the event
        // thread.
        JTextComponent c = campo(dlg, campo);
        SwingUtilities.invokeAndWait(() -> c.setText(valor));
    }}
