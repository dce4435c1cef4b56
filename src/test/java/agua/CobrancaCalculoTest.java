/*
 * Drives the charge-schedule screen CobrancaCad and the parcel dialog DlgCalculo against the
 * database prepared by TesteBanco. Their effects are checked with SQL through valor and against
 * the texts gathered in mensagens. Each test starts from cleared data, and restaurar puts back the
 * static Global settings and the boleto bank that tests change, since later tests read the same
 * statics. Screen actions run on the Swing event thread with invokeAndWait. DlgCalculo does its
 * work on its own thread field, which calcular and calcularECancelar join before anything is
 * asserted.
 */
package agua;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 6 (Taxas de cobrança, CobrancaCad) and 7 (Gerar parcelas, DlgCalculo). */
class CobrancaCalculoTest extends TesteBanco {

    /**
     * Captured when the instance is built, before a test lowers Global.id_exercicio, so restaurar
     * can reset it and the SQL here names the real current exercise.
     */
    private final int ex = Global.id_exercicio;

    @BeforeEach
    void limpar() throws Exception {
        limparDados();
    }

    @AfterEach
    void restaurar() throws Exception {
        // The contribuinte test points boletos at bank 1; clearing it keeps later runs on the path
        // with no boleto bank.
        sql("UPDATE IPTU_CONFIGURACAO SET ID_BANCO_BOLETO = NULL");
        // Reset so only the lock test runs with the exercise lock on.
        Global.usaBloqueio_exercicio = 0;
        Global.id_exercicio = ex;
    }

    @Test
    void taxasDeCobrancaGravaEAtualizaOCronogramaDaCategoria() throws Exception {
        CobrancaCad[] tela = new CobrancaCad[1];
        SwingUtilities.invokeAndWait(() -> tela[0] = new CobrancaCad(acesso, null));
        // The screen's grid of parcels; achar is given a predicate that accepts any table.
        JTable tbl = achar(tela[0], JTable.class, t -> true);
        // The category combo is told apart from the other combos by its second item.
        JComboBox<?> categoria = achar(tela[0], JComboBox.class, c -> "Comercial".equals(c.getItemAt(1)));
        SwingUtilities.invokeAndWait(() -> {
            categoria.setSelectedIndex(1);
            // Choosing the category loads 13 rows. Row 0 is saved as the única (TP_COBRANCA 1,
            // parcel 1) and rows 1 to 12 as parcels 1 to 12, as the asserts below show.
            assertEquals(13, tbl.getRowCount());
            for (int i = 0; i < 13; i++) {
                // Due date is day 10 of month max(i, 1): rows 0 and 1 both give 10/01, and row 12
                // gives 10/12, which is read back as ISO text below.
                tbl.setValueAt(String.format("%02d/%02d/%d", 10, Math.max(i, 1), ex), i, 1);
                // Values use the Brazilian format: "1.200,00" must be stored as 1200.0 and
                // "100,50" as 100.5.
                tbl.setValueAt(i == 0 ? "1.200,00" : "100,50", i, 2);
            }
            // F3 saves the grid; its success message is checked next.
            tela[0].eventoF3();
        });
        assertTrue(mensagens.contains("Registros salvos com sucesso!"), mensagens.toString());
        // Index 1 of the category combo is stored as TIPO_COBRANCA 2.
        assertEquals(13L, valor("SELECT COUNT(*) FROM AGUA_COBRANCA WHERE TIPO_COBRANCA = 2 AND ID_EXERCICIO = " + ex));
        assertEquals(1200.0, valor("SELECT VALOR::float8 FROM AGUA_COBRANCA WHERE TP_COBRANCA = 1 AND PARCELA = 1"));
        // Concatenating with '' turns the date into ISO text such as ex-12-10.
        assertEquals(ex + "-12-10", valor("SELECT DT_VENCIMENTO || '' FROM AGUA_COBRANCA WHERE TP_COBRANCA = 0 AND PARCELA = 12"));
        // The ids came from the sequence, so its last_value matches the largest id and later
        // inserts through it will not reuse them.
        assertEquals(valor("SELECT last_value FROM agua_id_agua_cobranca_seq"), valor("SELECT MAX(ID_AGUA_COBRANCA)::bigint FROM AGUA_COBRANCA"));

        // opened again, the category shows its rows and a change is written over them
        SwingUtilities.invokeAndWait(() -> {
            // Selecting again reloads the saved rows from the database, so row 5 shows the stored
            // value formatted back as 100,50.
            categoria.setSelectedIndex(1);
            assertEquals("100,50", tbl.getValueAt(5, 2));
            tbl.setValueAt("99,90", 5, 2);
            tela[0].eventoF3();
        });
        // The whole table still has 13 rows, so the second save updated the category's rows
        // instead of adding new ones.
        assertEquals(13L, valor("SELECT COUNT(*) FROM AGUA_COBRANCA"));
        // Row 5 is parcel 5 (TP_COBRANCA 0), now 99.9.
        assertEquals(99.9, valor("SELECT VALOR::float8 FROM AGUA_COBRANCA WHERE TP_COBRANCA = 0 AND PARCELA = 5"));
    }

    @Test
    void bloqueioDeExercicioDesativaOSalvarQuandoHaExercicioPosterior() throws Exception {
        // With the lock on and the screen's exercise one below ex, a later exercise exists, so
        // Salvar must start disabled.
        Global.usaBloqueio_exercicio = 1;
        Global.id_exercicio = ex - 1;
        CobrancaCad[] tela = new CobrancaCad[1];
        SwingUtilities.invokeAndWait(() -> tela[0] = new CobrancaCad(acesso, null));
        assertFalse(achar(tela[0], JButton.class, b -> b.getText().startsWith("Salvar")).isEnabled());
    }

    @Test
    void calculoGeralGeraAsParcelasDoMesEmDianteERecalculaAsAbertas() throws Exception {
        cronograma();
        criarLigacao(1, "01.001", "ANA", "RUA A", "10", 1, 0, 0, 0);
        // Connection 2 is both residential and commercial, connection 3 has the exempt flag set,
        // and connection 4's property gets STATUS 1. Only connections 1 and 2 are expected to be
        // charged.
        criarLigacao(2, "01.002", "BRUNO", "RUA B", "20", 1, 1, 0, 0);
        criarLigacao(3, "01.003", "CARLA", "RUA C", "30", 1, 0, 0, 1);
        criarLigacao(4, "01.004", "DANIEL", "RUA D", "40", 1, 0, 0, 0);
        sql("UPDATE IPTU_IMOVEL SET STATUS = 1 WHERE ID_IPTU_IMOVEL = 4");
        DlgCalculo dlg = new DlgCalculo(null, acesso);

        // Month index 1 leaves out parcel 1, including the única, which is also parcel 1.
        // Connection 1 gets residential parcels 2 and 3, and connection 2 gets those plus
        // commercial parcel 2, so 2 + 3 = 5 movements.
        calcular(dlg, 1);
        assertEquals(5L, valor("SELECT COUNT(*) FROM AGUA_MOVIMENTO WHERE CANCELADO = 0"));
        assertEquals(3L, valor("SELECT COUNT(*) FROM AGUA_MOVIMENTO WHERE ID_AGUA = 2"));
        assertEquals(0L, valor("SELECT COUNT(*) FROM AGUA_MOVIMENTO WHERE PARCELA = 1 OR ID_AGUA IN (3, 4)"));
        // Every movement gets its own nosso número.
        assertEquals(5L, valor("SELECT COUNT(DISTINCT NOSSO_NUMERO) FROM AGUA_MOVIMENTO"));
        // Zero rows means each movement copied due date, value and category from the AGUA_COBRANCA
        // row it links to.
        assertEquals(0L, valor("SELECT COUNT(*) FROM AGUA_MOVIMENTO M JOIN AGUA_COBRANCA C USING (ID_AGUA_COBRANCA)"
                + " WHERE M.DT_VENCIMENTO <> C.DT_VENCIMENTO OR M.VALOR <> C.VALOR OR M.TIPO_COBRANCA <> C.TIPO_COBRANCA"));

        // a paid movement is kept, the unpaid ones are cancelled and made again, also on a third run
        sql("UPDATE AGUA_MOVIMENTO SET DT_PAGAMENTO = current_date WHERE ID_AGUA = 1 AND PARCELA = 2");
        // Each rerun cancels the 4 unpaid movements with motive 'Recalculado' and makes 4 new
        // ones, leaving the paid parcel 2 of connection 1 as it is. That gives 4 + 4 = 8 cancelled
        // and 4 new + 1 paid = 5 live.
        calcular(dlg, 1);
        calcular(dlg, 1);
        assertEquals(8L, valor("SELECT COUNT(*) FROM AGUA_MOVIMENTO WHERE CANCELADO = 1 AND MOTIVO = 'Recalculado'"));
        assertEquals(5L, valor("SELECT COUNT(*) FROM AGUA_MOVIMENTO WHERE CANCELADO = 0"));
        // Only one row exists for the paid parcel, so it was neither cancelled nor remade.
        assertEquals(1L, valor("SELECT COUNT(*) FROM AGUA_MOVIMENTO WHERE ID_AGUA = 1 AND PARCELA = 2"));

        // F6 again while it runs cancels it and nothing is written
        calcularECancelar(dlg);
        // 5 rows from the first run plus 4 and 4 from the reruns; the cancelled run adds none.
        assertEquals(13L, valor("SELECT COUNT(*) FROM AGUA_MOVIMENTO"));
    }

    @Test
    void calculoDoContribuinteGeraSoASuaInscricaoERegistraAsGuias() throws Exception {
        cronograma();
        criarLigacao(1, "01.001", "ANA", "RUA A", "10", 1, 0, 0, 0);
        criarLigacao(2, "01.002", "BRUNO", "RUA B", "20", 1, 1, 0, 0);
        DlgCalculo dlg = new DlgCalculo(null, acesso);
        // Only connection 2's inscrição is calculated from here on.
        escolher(dlg, "BRUNO");

        // without a bank for boletos the guias are listed as not registered
        calcular(dlg, 0);
        // Month index 0 keeps parcel 1: residential única and parcels 1 to 3, plus commercial
        // parcels 1 and 2, give 6.
        assertEquals(6L, valor("SELECT COUNT(*) FROM AGUA_MOVIMENTO WHERE ID_AGUA = 2"));
        assertEquals(0L, valor("SELECT COUNT(*) FROM AGUA_MOVIMENTO WHERE ID_AGUA <> 2"));
        // The second recorded message lists the guias that could not be registered, as no boleto
        // bank is set.
        assertTrue(mensagens.get(1).startsWith("As seguintes guias não foram registradas:\nNosso Número: "), mensagens.toString());
        assertNull(valor("SELECT MAX(QR_CODE) FROM AGUA_MOVIMENTO"));

        // A bank with a PIX key makes the next run register the guias and fill QR_CODE.
        sql("INSERT INTO BANCO (ID_BANCO, NOME, CHAVE_PIX) VALUES (1, 'BANCO', 'pix@municipio.gov.br')",
                "UPDATE IPTU_CONFIGURACAO SET ID_BANCO_BOLETO = 1");
        mensagens.clear();
        calcular(dlg, 0);
        // Only one message now, as no unregistered guia is listed.
        assertEquals(1, mensagens.size(), mensagens.toString());
        // The 6 earlier movements, all unpaid, are cancelled as recalculated and made again.
        assertEquals(6L, valor("SELECT COUNT(*) FROM AGUA_MOVIMENTO WHERE CANCELADO = 1 AND MOTIVO = 'Recalculado'"));
        // Each new QR code carries the bank's key and its own nosso número right before 6304.
        assertEquals(6L, valor("SELECT COUNT(*) FROM AGUA_MOVIMENTO WHERE CANCELADO = 0"
                + " AND QR_CODE LIKE '%pix@municipio.gov.br%' AND QR_CODE LIKE '%' || NOSSO_NUMERO || '6304%'"));

        // F6 again while it runs cancels it, as in the general run, and nothing is written
        calcularECancelar(dlg);
        // 6 cancelled plus 6 live; the cancelled run wrote nothing.
        assertEquals(12L, valor("SELECT COUNT(*) FROM AGUA_MOVIMENTO"));
    }

    @Test
    void calculoQueFalhaNoMeioNaoGravaNadaEAvisaAFalha() throws Exception {
        cronograma();
        criarLigacao(1, "01.001", "ANA", "RUA A", "10", 1, 0, 0, 0);
        // movements of the past exercise hold the ids that the second insert of each run takes
        sql("SELECT setval('agua_id_agua_movimento_seq', 1000)", "INSERT INTO AGUA_MOVIMENTO (ID_MOVIMENTO, ID_EXERCICIO)"
                + " VALUES (1002, " + (ex - 1) + "), (1004, " + (ex - 1) + ")");
        DlgCalculo dlg = new DlgCalculo(null, acesso);
        // nextval gives 1001, then 1002. The general run's first insert takes 1001 and its second
        // fails on the row already holding 1002. The sequence does not roll back, so the
        // contribuinte run takes 1003 and fails on 1004.
        calcular(dlg, 1);
        escolher(dlg, "ANA");
        calcular(dlg, 1);
        // One failure message per run and no success text.
        assertEquals(2, mensagens.size(), mensagens.toString());
        assertTrue(mensagens.stream().allMatch(m -> m.startsWith("Falha ao gerar o cálculo.")), mensagens.toString());
        // Not even each run's first insert is kept, so a run is written whole or not at all.
        assertEquals(0L, valor("SELECT COUNT(*) FROM AGUA_MOVIMENTO WHERE ID_EXERCICIO = " + ex));
        // After a failure the button goes back to its start label, ready for another run.
        assertEquals("F6 - Iniciar cálculo", achar(dlg, JButton.class, b -> b.getText().startsWith("F6")).getText());
    }

    /** Residencial: única and parcels 1 to 3; Comercial: parcels 1 and 2. */
    private void cronograma() throws Exception {
        // Each line gives TIPO_COBRANCA, TP_COBRANCA, PARCELA and VALOR. charAt(6) is the PARCELA
        // digit, so the due date is 10 January plus 30 days per parcel; for example, "1, 0, 2,
        // 100" falls due 60 days after 10 January.
        String[] linhas = {"1, 1, 1, 300", "1, 0, 1, 100", "1, 0, 2, 100", "1, 0, 3, 100", "2, 0, 1, 50", "2, 0, 2, 50"};
        for (String l : linhas) {
            sql("INSERT INTO AGUA_COBRANCA (ID_EXERCICIO, TIPO_COBRANCA, TP_COBRANCA, PARCELA, VALOR, DT_VENCIMENTO)"
                    + " VALUES (" + ex + ", " + l + ", make_date(" + ex + ", 1, 10) + " + l.charAt(6) + " * 30)");
        }
    }

    /** Chooses the month and presses F6, then waits for the run to end. */
    private static void calcular(DlgCalculo dlg, int mes) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // achar is given a predicate that accepts any combo, and here that picks the month
            // list.
            achar(dlg, JComboBox.class, c -> true).setSelectedIndex(mes);
            dlg.eventoF6();
        });
        // Waits at most 20 seconds for the calculation thread, then calls esperarEventos so the
        // event queue catches up before the asserts.
        dlg.thread.join(20000);
        esperarEventos();
    }

    /** Types the name and presses F9, which fills the inscrição and picks the contribuinte mode. */
    private static void escolher(DlgCalculo dlg, String nome) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The name field is found by its component name.
            achar(dlg, JTextField.class, t -> "nome".equals(t.getName())).setText(nome);
            dlg.eventoF9();
        });
    }

    /** Presses F6 twice at once, which starts a run and cancels it, and waits for it to end. */
    private static void calcularECancelar(DlgCalculo dlg) throws Exception {
        // Cleared so the cancel notice is the first message.
        mensagens.clear();
        SwingUtilities.invokeAndWait(() -> {
            // Both presses run in one event-thread task, so the second reaches the dialog while
            // the run just started is still going.
            dlg.eventoF6();
            dlg.eventoF6();
        });
        dlg.thread.join(20000);
        assertTrue(mensagens.get(0).startsWith("Cálculo cancelado!"), mensagens.toString());
    }
}
