/*
 * Exercises BaixaManualCad, the panel that writes off one water parcel and cancels a payment, on
 * one connection with two parcels: 200 due ten days ago and 50 due in thirty days. abrir places
 * the panel in a frame, opens the parcel search with F9 and picks connection 01.0001; tests then
 * choose a parcel, edit fields and click buttons. Results are read from fields, database rows and
 * the messages gathered by TesteBanco. All component access goes through emEdt, which runs on the
 * EDT and waits, and fecharJanela closes the panel and its frame.
 */
package agua;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eddydata.modelo.janela.DlgProgresso;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 8: the manual write-off of one water parcel (BaixaManualCad). */
class BaixaManualTest extends TesteBanco {

    private BaixaManualCad bm;
    private JFrame frame;
    /**
     * volatile because the callback sets it on the EDT while the test thread reads it.
     */
    private volatile boolean fechado;

    @BeforeEach
    void preparar() throws Exception {
        limparDados();
        // The static flag is reset because jurosEMultaPorDiasDeAtraso sets it to 1.
        Global.mensagem_juros_multa = 0;
        criarLigacao(1, "01.0001", "MARIA DA SILVA", "RUA DAS FLORES", "120", 1, 1, 0, 0);
        int ex = Global.id_exercicio;
        sql("INSERT INTO BANCO (ID_BANCO, NOME) VALUES (1, 'BANCO DO BRASIL')",
                "INSERT INTO AGUA_COBRANCA (ID_AGUA_COBRANCA, ID_EXERCICIO, TIPO_COBRANCA, TP_COBRANCA, PARCELA)"
                + " VALUES (1, " + ex + ", 1, 0, 1), (2, " + ex + ", 1, 0, 2)",
                "INSERT INTO AGUA_MOVIMENTO (ID_MOVIMENTO, ID_AGUA, ID_AGUA_COBRANCA, ID_EXERCICIO, TIPO_COBRANCA,"
                + " PARCELA, VALOR, DT_VENCIMENTO, NOSSO_NUMERO) VALUES"
                + " (1, 1, 1, " + ex + ", 1, 1, 200, CURRENT_DATE - 10, 1001),"
                + " (2, 1, 2, " + ex + ", 1, 2, 50, CURRENT_DATE + 30, 1002)");
    }

    @AfterEach
    void fecharJanela() throws Exception {
        // Calls bm.fechar before disposing the frame; every test runs abrir first, so bm and frame
        // are set.
        SwingUtilities.invokeAndWait(() -> {
            bm.fechar();
            frame.dispose();
        });
    }

    @Test
    void baixaECancelamentoDoPagamento() throws Exception {
        abrir();
        assertEquals("MARIA DA SILVA", texto("txtProprietario"));
        assertEquals("RUA DAS FLORES, 120", texto("txtEndereco"));
        JComboBox tipo = campo("txtTipo");
        // The type combo offers Residencial and Comercial because the connection was seeded with
        // both flags set.
        assertEquals("Residencial", tipo.getItemAt(0).toString());
        assertEquals("Comercial", tipo.getItemAt(1).toString());

        // Index 2 is the second parcel (nosso número 1002); picking it also adds the bairro to the
        // address.
        escolherParcela(2);
        assertEquals("RUA DAS FLORES, 120, BAIRRO 1", texto("txtEndereco"));
        assertEquals("1002", texto("txtNossoNumero"));
        assertEquals("50,00", texto("txtVlPago"));
        emEdt(() -> ((JComboBox) campo("txtBanco")).setSelectedIndex(0));
        clicar("btnSalvarNovo");
        // Saving asks for confirmation and warns that parcel 1 is still open before reporting
        // success.
        assertEquals(Arrays.asList("Tem certeza que deseja baixar a parcela selecionada?",
                "Parcela(s) 1 em aberto. Deseja continuar com a baixa?", "Baixa efetuada com sucesso!"), mensagens);
        // The write-off stores today as payment and write-off date, bank 1, today's date as
        // ddMMyyyy in LOTE and situação 1.
        assertEquals(true, valor("SELECT VL_PAGO = 50 AND DT_PAGAMENTO = CURRENT_DATE AND DT_BAIXA = CURRENT_DATE AND ID_BANCO = 1"
                + " AND LOTE = '" + new SimpleDateFormat("ddMMyyyy").format(new Date()) + "'"
                + " AND ID_SITUACAO_PARCELA_BAIXADA = 1 FROM AGUA_MOVIMENTO WHERE ID_MOVIMENTO = 2"));
        // An audit row records the login and the movement id and inscrição.
        assertEquals("admin <pk><id_movimento>2</id_movimento><inscricao>01.0001</inscricao></pk>",
                valor("SELECT LOGIN || ' ' || DESCRICAO FROM USUARIO_ROTINA"));

        escolherParcela(2);
        assertEquals("Parcela já baixada!", ((javax.swing.JLabel) campo("txtMensagem")).getText());
        assertFalse(((AbstractButton) campo("btnSalvarNovo")).isEnabled());
        clicar("btnExcluir");
        assertTrue(((JComponent) campo("pnlCancelamento")).isVisible());
        mensagens.clear();
        // The padded short text is refused; the longer one is accepted.
        emEdt(() -> ((JTextComponent) campo("txtObsCancelamento")).setText("  curto  "));
        clicar("bntOk");
        emEdt(() -> ((JTextComponent) campo("txtObsCancelamento")).setText("Pago em duplicidade"));
        clicar("bntOk");
        assertEquals(Arrays.asList("O detalhe do cancelamento deve ter mais caracteres!",
                "Cancelamento efetuado com sucesso!"), mensagens);
        // Cancelling sets VL_PAGO to 0, clears DT_PAGAMENTO and stores the note, after which
        // saving is enabled again.
        assertEquals("0 null Pago em duplicidade", valor("SELECT VL_PAGO || ' ' || COALESCE(DT_PAGAMENTO::text, 'null')"
                + " || ' ' || OBS_CANCELAMENTO_BAIXA FROM AGUA_MOVIMENTO WHERE ID_MOVIMENTO = 2"));
        assertTrue(((AbstractButton) campo("btnSalvarNovo")).isEnabled());

        clicar("btnCancelar");
        assertTrue(fechado);
        // Cancel runs the callback and removes the panel from the frame.
        assertNull(bm.getParent());
    }

    @Test
    void jurosEMultaPorDiasDeAtraso() throws Exception {
        Global.mensagem_juros_multa = 1;
        // A range of 1 to 30 days with multa 2 and juros 1 gives, on 200 with 10 days late, 4,00
        // and 2,00, so the amount is 206,00; a discount of 10,00 brings it to 196,00.
        sql("INSERT INTO JUROS_MULTA (ID_EXERCICIO, ID_DIVISAO, INICIAL, FINAL, MULTA, JUROS) VALUES ("
                + Global.id_exercicio + ", 1, 1, 30, 2, 1)");
        abrir();
        escolherParcela(1);
        assertEquals("10", texto("txtDiasAtraso"));
        assertEquals("4,00", texto("txtMulta"));
        assertEquals("2,00", texto("txtJuros"));
        assertEquals("206,00", texto("txtVlPago"));
        emEdt(() -> ((JTextComponent) campo("txtVlDesconto")).setText("10,00"));
        // No real focus change happens in the test, so the field's focusLost listeners are called
        // directly to trigger the recalculation.
        perderFoco("txtVlDesconto");
        assertEquals("196,00", texto("txtVlPago"));

        String vencimento = texto("txtDtVecto");
        emEdt(() -> ((JTextComponent) campo("txtDtPagto")).setText(new SimpleDateFormat("dd/MM/yyyy").format(
                new Date(new SimpleDateFormat("dd/MM/yyyy").parse(vencimento).getTime() + 40L * 86400000))));
        perderFoco("txtDtPagto");
        assertEquals(Arrays.asList("Juros e Multa não cadastrado! Por favor cadastre para o atraso de 40 dia(s)."), mensagens);
        // Without a matching range, multa and juros drop out, leaving 200 minus the 10,00
        // discount.
        assertEquals("190,00", texto("txtVlPago"));
    }

    @Test
    void baixaRecusada() throws Exception {
        abrir();
        escolherParcela(1);
        clicar("btnSalvarFechar");
        emEdt(() -> ((JComboBox) campo("txtBanco")).setSelectedIndex(0));
        emEdt(() -> ((JTextComponent) campo("txtLote")).setText(""));
        clicar("btnSalvarFechar");
        clicar("btnExcluir");
        // The first save lacks a bank, the second an empty lote, and an unpaid parcel cannot be
        // cancelled; nothing is written and the panel stays open.
        assertEquals(Arrays.asList("Banco Inválido!", "Lote Inválido!", "Parcela não pode ser excluída!"), mensagens);
        assertNull(valor("SELECT VL_PAGO FROM AGUA_MOVIMENTO WHERE ID_MOVIMENTO = 1"));
        assertFalse(fechado);
    }

    @Test
    void parcelaNaDividaAtivaBloqueada() throws Exception {
        // DIVIDA = 1 marks parcel 1 as in Dívida Ativa; even a direct eventoF4 then writes nothing
        // and shows no message.
        sql("UPDATE AGUA_MOVIMENTO SET DIVIDA = 1 WHERE ID_MOVIMENTO = 1");
        abrir();
        escolherParcela(1);
        assertEquals("Parcela na Dívida Ativa!", ((javax.swing.JLabel) campo("txtMensagem")).getText());
        assertFalse(((AbstractButton) campo("btnSalvarFechar")).isEnabled());
        emEdt(() -> {
            ((JComboBox) campo("txtBanco")).setSelectedIndex(0);
            ((JTextComponent) campo("txtVlPago")).setText("200,00");
            bm.eventoF4();
        });
        assertTrue(mensagens.isEmpty(), mensagens.toString());
        assertNull(valor("SELECT VL_PAGO FROM AGUA_MOVIMENTO WHERE ID_MOVIMENTO = 1"));
    }

    @Test
    void buscaFechadaSemEscolhaMantemAsParcelas() throws Exception {
        abrir();
        // F9 goes through invokeLater because it opens a modal search dialog that would block a
        // waiting call.
        SwingUtilities.invokeLater(() -> bm.eventoF9());
        esperar(() -> janela(DlgBuscaParcela.class) != null);
        SwingUtilities.invokeAndWait(() -> janela(DlgBuscaParcela.class).eventoF5());
        esperar(() -> janela(DlgProgresso.class) == null);
        esperarEventos();
        // Closing the search with F5 without a choice leaves the 13 entries loaded by abrir.
        assertEquals(13, ((JComboBox) campo("txtParcela")).getItemCount());
    }

    /** Builds the panel as Principal does, presses F9 and picks the connection in the search. */
    private void abrir() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            bm = new BaixaManualCad(acesso);
            bm.setCallback(() -> fechado = true);
            frame = new JFrame();
            frame.add(bm);
            frame.pack();
            frame.setVisible(true);
        });
        SwingUtilities.invokeLater(() -> bm.eventoF9());
        esperar(() -> janela(DlgBuscaParcela.class) != null);
        // Searches inscrição 01.0001, then waits for the progress dialog to close and for pending
        // events before returning.
        SwingUtilities.invokeAndWait(() -> janela(DlgBuscaParcela.class).buscar("01.0001", 1));
        esperar(() -> janela(DlgProgresso.class) == null);
        esperarEventos();
    }

    private void escolherParcela(int indice) throws Exception {
        emEdt(() -> ((JComboBox) campo("txtParcela")).setSelectedIndex(indice));
    }

    private void clicar(String botao) throws Exception {
        emEdt(() -> ((AbstractButton) campo(botao)).doClick());
    }

    private void perderFoco(String nome) throws Exception {
        emEdt(() -> {
            JComponent c = campo(nome);
            for (FocusListener l : c.getFocusListeners()) {
                l.focusLost(new FocusEvent(c, FocusEvent.FOCUS_LOST));
            }
        });
    }

    private String texto(String nome) throws Exception {
        return ((JTextComponent) campo(nome)).getText();
    }

    /**
     * Looks up a named component of the panel, typed by the caller's cast.
     */
    private <T> T campo(String nome) {
        return campo(bm, nome);
    }

    /**
     * Lets lambdas throw checked exceptions; emEdt wraps them in RuntimeException, which
     * invokeAndWait reports back to the test thread so the test fails.
     */
    private interface Acao {
        void executar() throws Exception;
    }

    private static void emEdt(Acao acao) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                acao.executar();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
