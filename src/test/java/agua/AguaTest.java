/*
 * Drives the water list panel Agua and its record form AguaCad through Swing against a seeded test
 * database, then checks grid contents, saved rows and the messages gathered by TesteBanco. Each
 * test starts from three connections seeded in abrirTela, shows the panel in a fresh JFrame
 * through exibir, and fecharTela disposes that frame. UI actions run on the event dispatch thread
 * with invokeAndWait, so assertions read state only after the action has finished. The helpers
 * grade, buscar, cadastro and buscarProprietario read the table, run a filtered search, find the
 * open form among the panel's children, and pick an owner through the person search dialog.
 */
package agua;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import comum.DlgBuscaPessoaEndereco;
import eddydata.sql.CampoValor;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 4 and 5: the Água list (Agua, AguaMnu) and the record form (AguaCad). */
class AguaTest extends TesteBanco {

    /**
     * Assigned only inside exibir, so fecharTela relies on every test having called exibir first.
     */
    private JFrame janela;
    private Agua tela;

    @BeforeEach
    void abrirTela() throws Exception {
        // The trailing four numbers of criarLigacao line up with the RESIDENCIAL, COMERCIAL,
        // INDUSTRIAL and ISENTO values the tests read back, so connection 200 starts as
        // commercial, which the F4 test asserts.
        limparDados();
        criarLigacao(1, "100", "ANA SOUZA", "RUA DAS FLORES", "10", 1, 0, 0, 0);
        criarLigacao(2, "200", "BRUNO LIMA", "AVENIDA BRASIL", "25", 0, 1, 0, 0);
        criarLigacao(3, "300", "CARLA DIAS", "RUA SETE", "7", 0, 0, 1, 0);
    }

    @AfterEach
    void fecharTela() throws Exception {
        SwingUtilities.invokeAndWait(() -> janela.dispose());
    }

    /** Shows the list as Principal does: exibirPanel(new Agua(acesso, callback), "Água"). */
    private void exibir() throws Exception {
        // The panel is built and shown on the EDT with a no-op callback; esperarEventos afterwards
        // lets the panel's initial load settle before the grid is read.
        SwingUtilities.invokeAndWait(() -> {
            janela = new JFrame();
            JPanel corpo = new JPanel(new BorderLayout());
            janela.getContentPane().add(corpo);
            tela = new Agua(acesso, () -> { });
            corpo.add(tela, BorderLayout.CENTER);
            janela.setSize(1024, 740);
            janela.setVisible(true);
        });
        esperarEventos();
    }

    /**
     * Joins each row's cells with "|" in column order, giving strings such as "100|ANA SOUZA|RUA
     * DAS FLORES|10|BAIRRO 1" that the tests compare whole.
     */
    private List<String> grade() throws Exception {
        JTable t = campo(tela, "tblListagem");
        List<String> linhas = new ArrayList<String>();
        for (int i = 0; i < t.getRowCount(); i++) {
            String l = "";
            for (int j = 0; j < t.getColumnCount(); j++) {
                l += (j > 0 ? "|" : "") + t.getValueAt(i, j);
            }
            linhas.add(l);
        }
        return linhas;
    }

    /**
     * The filter index, order index and text are set first, and postActionEvent then fires
     * txtBuscar's action listeners, which is what runs the search. Checked exceptions are wrapped
     * because a Runnable cannot throw them.
     */
    private List<String> buscar(int filtro, String texto, int ordem) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JComboBox) campo(tela, "txtFiltrar")).setSelectedIndex(filtro);
                ((JComboBox) campo(tela, "txtOrdenar")).setSelectedIndex(ordem);
                ((JTextField) campo(tela, "txtBuscar")).setText(texto);
                ((JTextField) campo(tela, "txtBuscar")).postActionEvent();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return grade();
    }

    /**
     * Scans only the direct children of the panel; a null result is how tests check that the form
     * has closed.
     */
    private AguaCad cadastro() {
        for (Component c : tela.getComponents()) {
            if (c instanceof AguaCad) {
                return (AguaCad) c;
            }
        }
        return null;
    }

    /** Enter in Proprietário opens the person search with the typed name; the first row is chosen. */
    private void buscarProprietario(AguaCad cad, String nome) throws Exception {
        JTextField txt = campo(cad, "txtProprietario");
        SwingUtilities.invokeAndWait(() -> txt.setText(nome));
        // Enter goes out with invokeLater, not invokeAndWait, because it opens a modal search
        // dialog and a waiting call would block until that dialog closed.
        SwingUtilities.invokeLater(() -> txt.dispatchEvent(
                new KeyEvent(txt, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n')));
        DlgBuscaPessoaEndereco dlg = null;
        // Polls at most 100 times at 50 ms, about five seconds, for a showing
        // DlgBuscaPessoaEndereco; if none shows, d stays null and the selection step fails.
        for (int i = 0; i < 100 && dlg == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof DlgBuscaPessoaEndereco && w.isShowing()) {
                    dlg = (DlgBuscaPessoaEndereco) w;
                }
            }
        }
        final DlgBuscaPessoaEndereco d = dlg;
        SwingUtilities.invokeAndWait(() -> d.selecionar(0));
        esperarEventos();
    }

    @Test
    void listaFiltraOrdenaMostraInativosEExibeTodos() throws Exception {
        // Marking connection 3 with STATUS 1 makes it inactive, so the first grid holds only 100
        // and 200.
        sql("UPDATE IPTU_IMOVEL SET STATUS = 1 WHERE ID_IPTU_IMOVEL = 3");
        exibir();
        assertEquals(Arrays.asList("100|ANA SOUZA|RUA DAS FLORES|10|BAIRRO 1", "200|BRUNO LIMA|AVENIDA BRASIL|25|BAIRRO 2"), grade());
        // Filter 1 matches the owner name regardless of case ("lima" finds BRUNO LIMA), filter 4
        // matches part of the bairro, and order 2 puts 200 first.
        assertEquals(Arrays.asList("200|BRUNO LIMA|AVENIDA BRASIL|25|BAIRRO 2"), buscar(1, "lima", 0));
        assertEquals(Arrays.asList("100|ANA SOUZA|RUA DAS FLORES|10|BAIRRO 1"), buscar(4, "rro 1", 0));
        assertEquals("200", buscar(0, "", 2).get(0).substring(0, 3));

        // ckMostrarInativos is static, so it is switched back off below before the remaining
        // checks and tests run.
        AguaMnu.ckMostrarInativos.setSelected(true);
        assertEquals(Arrays.asList("300|CARLA DIAS|RUA SETE|7|BAIRRO 3"), buscar(0, "", 0));

        AguaMnu.ckMostrarInativos.setSelected(false);
        for (int id = 10; id < 110; id++) {
            criarLigacao(id, "A" + id, "NOME " + id, "RUA " + id, "1", 1, 0, 0, 0);
        }
        // With 1, 2 and the 100 new connections active, 102 rows qualify, yet the search returns
        // 100; clicking chkExibirTodos lifts that limit and all 102 appear.
        assertEquals(100, buscar(0, "", 0).size());
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JCheckBox) campo(tela, "chkExibirTodos")).doClick();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(102, grade().size());
        assertTrue(mensagens.isEmpty(), mensagens.toString());
    }

    @Test
    void novoRegistroPelaBuscaSalvoComF3DuasVezes() throws Exception {
        // Clearing AGUA leaves the connections but no water records, so both new records can be
        // inserted.
        sql("DELETE FROM AGUA");
        exibir();
        SwingUtilities.invokeAndWait(() -> tela.inserir());
        AguaCad cad = cadastro();

        buscarProprietario(cad, "bruno");
        assertEquals("200", ((JTextField) campo(cad, "txtInscricao")).getText());
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JCheckBox) campo(cad, "cbComercial")).setSelected(true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // F3 saves and keeps the form open, which is why the same cad is reused for the second
            // owner.
            cad.eventoF3();
        });
        buscarProprietario(cad, "carla");
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JCheckBox) campo(cad, "cbIndustrial")).setSelected(true);
                ((JCheckBox) campo(cad, "cbIsento")).setSelected(true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            cad.eventoF3();
        });

        assertTrue(mensagens.isEmpty(), mensagens.toString());
        assertEquals("0 1 0 0", valor("SELECT RESIDENCIAL||' '||COMERCIAL||' '||INDUSTRIAL||' '||ISENTO FROM AGUA WHERE ID_IPTU_IMOVEL = 2"));
        // Connection 3 reads "0 0 1 1" with COMERCIAL 0, so the checkbox ticked for the first
        // record was not carried over to the second.
        assertEquals("0 0 1 1", valor("SELECT RESIDENCIAL||' '||COMERCIAL||' '||INDUSTRIAL||' '||ISENTO FROM AGUA WHERE ID_IPTU_IMOVEL = 3"));

        SwingUtilities.invokeAndWait(() -> { cad.eventoF5(); });
        assertEquals(2, grade().size());
    }

    @Test
    void registroExistenteCarregadoEAlteradoComF4() throws Exception {
        // TP_VINCULO 3 links person 9 to property 2 in the current exercise, and the form shows
        // that person as compromissário.
        sql("INSERT INTO PESSOA (ID_PESSOA, NOME, TP_PESSOA) VALUES (9, 'DAVI COMPROMISSARIO', 0)",
                "INSERT INTO PESSOA_IMOVEL (ID_PESSOA, ID_IMOVEL, ID_EXERCICIO, TP_VINCULO) VALUES (9, 2, "
                + Global.id_exercicio + ", 3)");
        exibir();
        buscar(1, "bruno", 0);
        SwingUtilities.invokeAndWait(() -> tela.alterar());
        AguaCad cad = cadastro();
        assertEquals("BRUNO LIMA", ((JTextField) campo(cad, "txtProprietario")).getText());
        assertEquals("DAVI COMPROMISSARIO", ((JTextField) campo(cad, "txtCompromissario")).getText());
        assertTrue(((JCheckBox) campo(cad, "cbComercial")).isSelected());

        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JCheckBox) campo(cad, "cbResidencial")).setSelected(true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // F4 saves and closes the form, hence the null from cadastro afterwards.
            cad.eventoF4();
        });
        assertEquals("1 1 0 0", valor("SELECT RESIDENCIAL||' '||COMERCIAL||' '||INDUSTRIAL||' '||ISENTO FROM AGUA WHERE ID_AGUA = 2"));
        assertNull(cadastro());
        assertTrue(mensagens.isEmpty(), mensagens.toString());
    }

    @Test
    void inscricaoJaUsadaNoExercicioERecusada() throws Exception {
        exibir();
        SwingUtilities.invokeAndWait(() -> tela.inserir());
        AguaCad cad = cadastro();
        buscarProprietario(cad, "ana");
        // Inscrição 100 already has a water record, so F4 is refused and the row count stays at 3.
        SwingUtilities.invokeAndWait(() -> { cad.eventoF4(); });
        assertEquals(Arrays.asList("Número de inscrição já existe!"), mensagens);
        assertEquals(3L, valor("SELECT COUNT(*) FROM AGUA"));
        SwingUtilities.invokeAndWait(() -> { cad.eventoF5(); });
    }

    @Test
    void registroSemProprietarioAtivoMostraOArquivado() throws Exception {
        exibir();
        buscar(1, "bruno", 0);
        // The owner link is ended and the archived owner column is set after the search but before
        // alterar, so the form loads the changed data and still shows BRUNO LIMA from the archived
        // id.
        sql("UPDATE PESSOA_IMOVEL SET DT_BAIXA = CURRENT_DATE WHERE ID_IMOVEL = 2",
                "UPDATE AGUA SET ID_PROPRIETARIO_ARQUIVADO = 2 WHERE ID_AGUA = 2");
        SwingUtilities.invokeAndWait(() -> tela.alterar());
        AguaCad cad = cadastro();
        assertEquals("BRUNO LIMA", ((JTextField) campo(cad, "txtProprietario")).getText());
        SwingUtilities.invokeAndWait(() -> { cad.eventoF5(); });
    }

    @Test
    void falhaAoSalvarMantemOFormulario() throws Exception {
        sql("DELETE FROM AGUA WHERE ID_AGUA = 2");
        exibir();
        SwingUtilities.invokeAndWait(() -> tela.inserir());
        AguaCad cad = cadastro();
        buscarProprietario(cad, "bruno");
        // A row is inserted with the key value that the form's campoId_chave_agua holds, so the
        // insert done by F4 fails; the form must stay open and keep the typed owner.
        sql("INSERT INTO AGUA (ID_AGUA) VALUES (" + ((CampoValor) campo(cad, "campoId_chave_agua")).getValor() + ")");
        SwingUtilities.invokeAndWait(() -> { cad.eventoF4(); });
        assertTrue(mensagens.get(0).startsWith("Falha ao salvar registro."), mensagens.toString());
        assertEquals(cad, cadastro());
        assertEquals("BRUNO LIMA", ((JTextField) campo(cad, "txtProprietario")).getText());
        SwingUtilities.invokeAndWait(() -> { cad.eventoF5(); });
    }
}
