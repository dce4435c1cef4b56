/*
 * Drives the real login and main window end to end. It covers startup exit codes, login, every
 * menu item and body link, profile permissions, and the close and logoff paths. A swing Timer
 * closes each ordinary dialog a screen opens and records its class name in `abertas`, so `abrir`
 * can tell that a click reached its screen. Message boxes are left to the answerer inherited from
 * `TesteBanco`. `saida` installs a temporary SecurityManager that turns `System.exit` into a
 * recorded status, so exits can be asserted without ending the JVM.
 */
package agua;

import static org.junit.jupiter.api.Assertions.*;

import componente.EddyLinkLabel;
import componente.Propriedades;
import eddydata.modelo.Login2;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 1-3, 22 and 24: login behind the registration check, the main window, its menus, permissions, logoff. */
class PrincipalTest extends TesteBanco {

    /**
     * Written by the timer on the event thread and read by the test thread, hence a copy-on-write
     * list.
     */
    private final List<String> abertas = new CopyOnWriteArrayList<String>();
    private final javax.swing.Timer fechador = new javax.swing.Timer(200, e -> fecharDialogos());

    /**
     * Runs on the event thread every 200 ms while `fechador` is started; a modal loop still pumps
     * it.
     */
    private void fecharDialogos() {
        for (Window w : Window.getWindows()) {
            // A dialog whose first content child is a JOptionPane is a message box; it is skipped
            // so the answerer can record and answer it.
            if (w instanceof JDialog && w.isShowing()
                    && !(((JDialog) w).getContentPane().getComponentCount() > 0
                    && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)) {
                abertas.add(w.getClass().getSimpleName());
                w.dispose();
            }
        }
    }

    @AfterEach
    void fecharJanelas() throws Exception {
        // Stopped first, so a later test starts with no dialog being closed behind its back.
        fechador.stop();
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof Principal) {
                    w.setVisible(false); // disposing it ends the program, as closing it does
                } else {
                    w.dispose();
                }
            }
        });
    }

    /**
     * Depth-first search, menus included, giving the first component with that name, or null.
     */
    static Component nome(Container c, String nome) {
        return achar(c, Component.class, x -> nome.equals(x.getName()));
    }

    /**
     * The login loads this file through the Propriedades built below; the login test reloads it
     * afterwards to read what the login saved.
     */
    private final File ini = new File("target/acesso-teste.ini");

    /**
     * The last órgão and exercise written here are what the login combos are expected to
     * preselect.
     */
    private Propriedades propriedades(String orgao, int exercicio) throws Exception {
        Propriedades p = new Propriedades(ini.getPath());
        p.setProperty("host", "localhost");
        p.setProperty("porta", "5432");
        p.setProperty("banco", System.getProperty("agua.banco", "agua_test"));
        p.setProperty("usuario", "postgres");
        p.setProperty("senha", "");
        p.setProperty("ultimo_orgao", orgao);
        p.setProperty("ultimo_exercicio", "" + exercicio);
        return p;
    }

    private Login2 exibirLogin(Propriedades p) throws Exception {
        SwingUtilities.invokeAndWait(() -> Main.exibirLogin(p));
        return janela(Login2.class);
    }

    private void entrar(Login2 login, String usuario, String senha) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) nome(login, "txtLogin")).setText(usuario);
            ((JTextField) nome(login, "txtSenha")).setText(senha);
            ((AbstractButton) nome(login, "btnEntrar")).doClick();
        });
    }

    /**
     * Logs in to órgão 010000 for the current exercise and returns the showing Principal, or null
     * if none opened.
     */
    private Principal logar(String usuario, String senha) throws Exception {
        entrar(exibirLogin(propriedades("010000", Global.id_exercicio)), usuario, senha);
        return janela(Principal.class);
    }

    /** Runs the code and gives the status it ends the program with, or -1. */
    @SuppressWarnings("removal")
    private static int saida(org.junit.jupiter.api.function.Executable codigo) {
        // One-element array so the anonymous manager can write the status the method returns.
        int[] status = {-1};
        // `checkPermission` is left empty so that installing the manager refuses nothing except
        // exits.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission p) {
            }

            @Override
            public void checkExit(int s) {
                // Frame 1 is the caller of `checkExit`; Swing calls it from
                // `setDefaultCloseOperation` when EXIT_ON_CLOSE is set.
                if (new Throwable().getStackTrace()[1].getMethodName().equals("setDefaultCloseOperation")) {
                    return; // EXIT_ON_CLOSE being set, not an exit
                }
                status[0] = s;
                // Throwing stops the exit; the status stays recorded.
                throw new SecurityException();
            }
        });
        // Any Throwable ends the run here, the refused exit included, so the result is only the
        // status seen; it stays -1 when no exit was asked.
        try {
            codigo.execute();
        } catch (Throwable fim) {
            // the refused exit
        } finally {
            // Removed in `finally` so later tests run without the manager.
            System.setSecurityManager(null);
        }
        return status[0];
    }

    @Test
    void inicioParaNaVerificacaoDeRegistro() {
        // With no arguments, startup stops at the registration check with status 0, and no login
        // window opens.
        assertEquals(0, saida(() -> Main.main(new String[0])));
        assertTrue(mensagens.get(0).startsWith("Falha no registro do sistema."));
        assertNull(janela(Login2.class));
    }

    @Test
    void bancoQuePedeVersaoMaisNovaEncerraCom109() throws Exception {
        // A minimum version above the program's makes the login exit with 109; the `finally` puts
        // 0 back so later tests can log in.
        sql("UPDATE VERSAO SET MIN_VERSAO = 99999999 WHERE SISTEMA = 'AGUA'");
        try {
            assertEquals(109, saida(() -> exibirLogin(propriedades("010000", Global.id_exercicio))));
            assertTrue(mensagens.get(0).startsWith("O sistema esta desatualizado!"));
        } finally {
            sql("UPDATE VERSAO SET MIN_VERSAO = 0 WHERE SISTEMA = 'AGUA'");
        }
    }

    @Test
    void loginPreencheCombosConfereSenhaEAbrePrincipal() throws Exception {
        // Last year is used so the preselection can only come from the ini file, not from a
        // default of the current year.
        int anterior = Calendar.getInstance().get(Calendar.YEAR) - 1;
        sql("INSERT INTO CONTABIL_ORGAO (ID_ORGAO, NOME, ID_CIDADE) SELECT '020000', 'CAMARA MUNICIPAL', 1"
                + " WHERE NOT EXISTS (SELECT 1 FROM CONTABIL_ORGAO WHERE ID_ORGAO = '020000')",
                "INSERT INTO IPTU_CONFIGURACAO (ID_ORGAO, FEBRABAN) VALUES ('020000', 7)"
                + " ON CONFLICT (ID_ORGAO) DO UPDATE SET FEBRABAN = 7",
                "UPDATE VERSAO SET MIN_VERSAO = 0 WHERE SISTEMA = 'AGUA'");
        Propriedades p = propriedades("020000", anterior);
        Login2 login = exibirLogin(p);
        CorpoLogin corpo = achar(login, CorpoLogin.class, x -> true);
        assertEquals(anterior, corpo.getExercicio());
        assertEquals("020000", corpo.getOrgao());
        // Showing the login has loaded the minimum version from the VERSAO row.
        assertEquals(Global.versaoMinima.getIntValue(), ((Number) valor("SELECT MIN_VERSAO FROM VERSAO WHERE SISTEMA = 'AGUA'")).intValue());

        // With a wrong password, the message is recorded, the login stays open and no main window
        // appears.
        entrar(login, "admin", "errada");
        assertTrue(mensagens.contains("Usuário ou senha inválidos!"));
        assertTrue(login.isShowing());
        assertNull(janela(Principal.class));

        entrar(login, "admin", "admin");
        assertNotNull(janela(Principal.class));
        assertFalse(login.isShowing());
        assertEquals("020000", Global.Orgao.id);
        assertEquals(anterior, Global.id_exercicio);
        assertEquals("ADMINISTRADOR", Global.Usuario.nome);
        assertTrue(Global.administrador);
        assertEquals(1, Global.id_cidade);
        assertEquals(7, Global.febraban);
        // The configuration row is removed only after `Global.febraban` showed it was read at
        // login.
        sql("DELETE FROM IPTU_CONFIGURACAO WHERE ID_ORGAO = '020000'");
        Propriedades salvas = new Propriedades(ini.getPath());
        salvas.carregar();
        assertEquals("020000", salvas.getProperty("ultimo_orgao"));
        assertEquals("" + anterior, salvas.getProperty("ultimo_exercicio"));
    }

    /**
     * Maps each menu-item or link text to the simple class name of the screen it must open;
     * insertion order is kept. A repeated key would overwrite, shrinking the size checked against
     * the item count.
     */
    private static final Map<String, String> TELAS = new LinkedHashMap<String, String>();

    static {
        String[] pares = {"Água", "Agua", "Taxas de cobrança", "CobrancaCad", "Gerar parcelas", "DlgCalculo",
            "Baixa manual", "BaixaManualCad", "Importar para a dívida", "DlgImportarDivida",
            "Cancelar parcelas do contribuinte", "DlgCancelarAguaContribuinte",
            "Gerar arquivo para emissão de carnê - Febraban", "DlgGerarArquivoCobranca",
            "Gerar arquivo para emissão de carnê - Boleto", "DlgGerarArquivoBoleto",
            "Vincular Exercício", "DlgVincularExercicio", "Gerar Qr code", "DlgGerarQrCode",
            "Imprimir Carnê", "DlgImprimirCarne", "Imprimir Boleto", "DlgImprimirBoleto",
            "Conferência de Parcelas", "DlgConferenciaParcelas", "Devedores", "DlgImprimirDevedores",
            "Pagamentos", "DlgImprimirPagamentos", "Certidão Negativa", "DlgImprimirCertidaoNegativa",
            "Listagem do Cadastro", "DlgImprimirLigacoes", "Usuários e permissões", "DlgUsuario",
            "Configurações", "DlgMsgBoleto", "Gerar arquivo de cobrança", "DlgGerarArquivoCobranca"};
        for (int i = 0; i < pares.length; i += 2) {
            TELAS.put(pares[i], pares[i + 1]);
        }
    }

    /** The screen of the program shown in the body, if any. */
    private static String telaNoCorpo(Principal pr) {
        // The first showing component, depth-first, whose class is in package agua or below; its
        // simple name identifies the screen.
        Component c = achar(pr.getContentPane(), Component.class, x -> x.getClass().getName().startsWith("agua.") && x.isShowing());
        return c == null ? null : c.getClass().getSimpleName();
    }

    /** Runs the action of a menu item or link and waits for the screen it must open. */
    private void abrir(Principal pr, String texto, Runnable acao) throws Exception {
        // The text must be a key of TELAS.
        String esperada = TELAS.get(texto);
        abertas.clear();
        // invokeLater, not invokeAndWait: an action that opens a modal dialog blocks until
        // `fechador` closes it, which would block the test thread too.
        SwingUtilities.invokeLater(acao);
        // Polls every 100 ms for up to 15 s until the screen was either closed as a dialog or
        // shown in the body.
        long fim = System.currentTimeMillis() + 15000;
        while (!abertas.contains(esperada) && !esperada.equals(telaNoCorpo(pr)) && System.currentTimeMillis() < fim) {
            Thread.sleep(100);
        }
        assertTrue(abertas.contains(esperada) || esperada.equals(telaNoCorpo(pr)), texto);
        // Restores the default body, so the next check cannot match the screen left from this one.
        SwingUtilities.invokeAndWait(pr::exibirCorpoPadrao);
    }

    @Test
    void cadaItemDoMenuECadaLinkAbremSuaTela() throws Exception {
        Principal pr = logar("admin", "admin");
        // Only from here on are non-message dialogs closed and recorded.
        fechador.start();
        int itens = 0;
        for (int m = 0; m < pr.getJMenuBar().getMenuCount(); m++) {
            for (Component c : pr.getJMenuBar().getMenu(m).getMenuComponents()) {
                // LOGOFF is skipped: clicking it leaves the main window, as the last test shows.
                if (c instanceof JMenuItem && !"LOGOFF".equals(c.getName())) {
                    abrir(pr, ((JMenuItem) c).getText(), ((JMenuItem) c)::doClick);
                    itens++;
                }
            }
        }
        // Link texts are looked up in the same map, so this equality also means the links reuse
        // menu texts.
        assertEquals(TELAS.size(), itens);
        List<EddyLinkLabel> links = new java.util.ArrayList<EddyLinkLabel>();
        // `links.add` always returns true, so the predicate is always false; the search visits the
        // whole tree and collects every showing link.
        achar(pr.getContentPane(), Component.class, x -> x instanceof EddyLinkLabel && x.isShowing() && !links.add((EddyLinkLabel) x));
        assertEquals(6, links.size());
        for (EddyLinkLabel link : links) {
            // A single click at (1,1) is dispatched straight to the link's mouse listeners.
            abrir(pr, link.getText(), () -> link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, 1, 1, 1, false)));
        }
    }

    @Test
    void perfilSemItemEncontraODesabilitadoELogoffVoltaAoLogin() throws Exception {
        // Profile 5 is reset to allow only MANUTENCAO and its LOGOFF; user joao with password j is
        // created once, and reruns are harmless.
        sql("DELETE FROM USUARIO_PERMISSAO WHERE ID_PERFIL = 5",
                "INSERT INTO USUARIO (LOGIN, NOME) SELECT 'joao', 'JOAO' WHERE NOT EXISTS (SELECT 1 FROM USUARIO WHERE LOGIN = 'joao')",
                "INSERT INTO USUARIO_SISTEMA (ID_USUARIO, SISTEMA, SENHA, ID_PERFIL) SELECT ID_USUARIO, 'AGUA', 'j', 5"
                + " FROM USUARIO WHERE LOGIN = 'joao' ON CONFLICT DO NOTHING",
                "INSERT INTO USUARIO_PERMISSAO (ID_PERFIL, SISTEMA, ITEM, PERMITIDO) VALUES (5, 'AGUA', 'MANUTENCAO', 1),"
                + " (5, 'AGUA', 'MANUTENCAO.LOGOFF', 1)");
        Principal pr = logar("joao", "j");
        assertFalse(Global.administrador);
        assertFalse(nome(pr.getJMenuBar(), "USUARIO").isEnabled());
        // Menu index 3 holds no permitted item, so the menu itself is disabled.
        assertFalse(pr.getJMenuBar().getMenu(3).isEnabled());
        assertTrue(nome(pr.getJMenuBar(), "LOGOFF").isEnabled());

        // The close confirmation will be answered NO. The event is posted with invokeLater because
        // the modal confirmation would otherwise block this thread.
        resposta = JOptionPane.NO_OPTION;
        SwingUtilities.invokeLater(() -> pr.dispatchEvent(new WindowEvent(pr, WindowEvent.WINDOW_CLOSING)));
        assertTrue(esperarMensagem("Deseja realmente sair ?"));
        // Flushes the queue so the window's reaction to the NO answer has run before checking that
        // it is still showing.
        esperarEventos();
        assertTrue(pr.isShowing());

        // YES is set so any confirmation the logoff asks for is accepted.
        resposta = JOptionPane.YES_OPTION;
        SwingUtilities.invokeAndWait(((AbstractButton) nome(pr.getJMenuBar(), "LOGOFF"))::doClick);
        assertFalse(pr.isShowing());
        assertNotNull(janela(Login2.class));
    }
}
