package agua;

import static org.junit.jupiter.api.Assertions.assertTrue;

import comum.basedados.Atualizacoes1;
import componente.Acesso;
import componente.Parceiro;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * Base of the tests: the test database agua_test with the program's schema applied the way the
 * login applies it, Global filled from the seeded órgão's configuration as the login fills it, the
 * current exercise, and an answerer that records every message box and answers it with
 * {@link #resposta}.
 */
public abstract class TesteBanco {

    protected static Acesso acesso;
    protected static final List<String> mensagens = new CopyOnWriteArrayList<String>();
    protected static volatile Object resposta = JOptionPane.YES_OPTION;

    @BeforeAll
    static void prepararBanco() {
        if (acesso == null) {
            acesso = new Acesso("localhost", 5432, System.getProperty("agua.banco", "agua_test"), "postgres", "");
            new Atualizacoes1(acesso);
            new javax.swing.Timer(100, e -> responderMensagens()).start();
        }
        Global.setParceiro(new Parceiro(Parceiro.Parceiria.values()[0]));
        Global.Orgao.id = "010000";
        Main.inicializarGlobal(acesso.getConexao());
        Global.id_exercicio = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        Global.Usuario.login = "admin";
        Global.Usuario.nome = "ADMINISTRADOR";
        Global.administrador = true;
    }

    @BeforeEach
    void limparMensagens() {
        mensagens.clear();
        resposta = JOptionPane.YES_OPTION;
    }

    /**
     * Boxes seen on an earlier tick. A box is answered on the tick after it is first seen: one
     * shown from another thread can be seen before its COMPONENT_SHOWN event runs, and that event
     * resets the pane's value, so an answer given earlier would be read as "closed".
     */
    private static final java.util.Set<Window> vistas = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    private static void responderMensagens() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()
                    && ((JDialog) w).getContentPane().getComponentCount() > 0
                    && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane && !vistas.add(w)) {
                JOptionPane p = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                mensagens.add(String.valueOf(p.getMessage()));
                p.setValue(p.getOptions() != null ? p.getOptions()[0] : resposta);
            }
        }
    }

    /** Runs each statement on the shared connection. */
    protected static void sql(String... comandos) throws Exception {
        try (Statement st = acesso.getConexao().createStatement()) {
            for (String c : comandos) {
                st.execute(c);
            }
        }
    }

    /** First column of the first row, or null. */
    protected static Object valor(String consulta) throws Exception {
        try (Statement st = acesso.getConexao().createStatement(); ResultSet rs = st.executeQuery(consulta)) {
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    /** Empties the tables the jobs write, keeping the schema's first rows. */
    protected static void limparDados() throws Exception {
        // DELETE, not TRUNCATE: the screens' open transactions would block TRUNCATE's table locks.
        for (String tabela : new String[]{"AGUA", "AGUA_MOVIMENTO", "AGUA_COBRANCA", "PESSOA", "PESSOA_IMOVEL",
            "IMOVEL", "IPTU_IMOVEL", "BAIRRO", "LOGRADOURO", "BAIRRO_LOGRADOURO", "BANCO", "JUROS_MULTA", "DIVIDA",
            "DIVIDA_ITEM", "DIVIDA_TIPO", "USUARIO_ROTINA"}) {
            sql("DELETE FROM " + tabela);
        }
    }

    /**
     * Seeds one water connection of the current exercise, its id used for every row: the owner
     * (PESSOA, active link TP_VINCULO 2), the property in the street of that id, IPTU_IMOVEL with
     * the inscrição and AGUA with the category flags residencial, comercial, industrial, isento.
     */
    protected static void criarLigacao(int id, String inscricao, String nome, String rua, String numero,
            int residencial, int comercial, int industrial, int isento) throws Exception {
        int ex = Global.id_exercicio;
        sql("INSERT INTO BAIRRO (ID_BAIRRO, ID_CIDADE, NOME) VALUES (" + id + ", 1, 'BAIRRO " + id + "')",
                "INSERT INTO LOGRADOURO (ID_LOGRADOURO, ID_CIDADE, NOME) VALUES (" + id + ", 1, '" + rua + "')",
                "INSERT INTO BAIRRO_LOGRADOURO (ID_BAIRROLOGRADOURO, ID_BAIRRO, ID_LOGRADOURO, ID_CIDADE) VALUES ("
                + id + ", " + id + ", " + id + ", 1)",
                "INSERT INTO IMOVEL (ID_IMOVEL, ID_BAIRROLOGRADOURO, NR_IMOVEL, CEP) VALUES (" + id + ", " + id
                + ", '" + numero + "', '15000000')",
                "INSERT INTO PESSOA (ID_PESSOA, NOME, TP_PESSOA, CPF_CNPJ) VALUES (" + id + ", '" + nome
                + "', 1, '1234567890" + id % 10 + "')",
                "INSERT INTO PESSOA_IMOVEL (ID_PESSOA, ID_IMOVEL, ID_EXERCICIO, TP_VINCULO) VALUES (" + id + ", "
                + id + ", " + ex + ", 2)",
                "INSERT INTO IPTU_IMOVEL (ID_IPTU_IMOVEL, ID_IMOVEL, ID_IMOVEL_ENTREGA, ID_EXERCICIO, INSCRICAO, STATUS)"
                + " VALUES (" + id + ", " + id + ", " + id + ", " + ex + ", '" + inscricao + "', 0)",
                "INSERT INTO AGUA (ID_AGUA, ID_IPTU_IMOVEL, RESIDENCIAL, COMERCIAL, INDUSTRIAL, ISENTO) VALUES ("
                + id + ", " + id + ", " + residencial + ", " + comercial + ", " + industrial + ", " + isento + ")");
    }

    /** Waits up to 10 s for a message box with that text to have been answered. */
    protected static boolean esperarMensagem(String texto) throws Exception {
        for (int i = 0; i < 100 && !mensagens.contains(texto); i++) {
            Thread.sleep(100);
        }
        return mensagens.contains(texto);
    }

    /** Waits until the event queue has run what was posted so far. */
    protected static void esperarEventos() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Waits up to 30 s for the condition, failing the test if it never holds. */
    protected static void esperar(BooleanSupplier condicao) throws Exception {
        long fim = System.currentTimeMillis() + 30000;
        while (!condicao.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < fim, "tempo esgotado; mensagens: " + mensagens);
            Thread.sleep(50);
        }
    }

    /** The first showing window of the type, or null. */
    protected static <T> T janela(Class<T> tipo) {
        for (Window w : Window.getWindows()) {
            if (tipo.isInstance(w) && w.isShowing()) {
                return tipo.cast(w);
            }
        }
        return null;
    }

    /** The value of a field, private or not, declared in the object's class or a superclass. */
    @SuppressWarnings("unchecked")
    protected static <T> T campo(Object o, String nome) {
        try {
            for (Class<?> k = o.getClass(); ; k = k.getSuperclass()) {
                try {
                    Field f = k.getDeclaredField(nome);
                    f.setAccessible(true);
                    return (T) f.get(o);
                } catch (NoSuchFieldException ex) {
                    if (k.getSuperclass() == null) {
                        throw ex;
                    }
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /** The first component of the type in the tree (menus included) that passes the test, or null. */
    @SuppressWarnings("unchecked")
    protected static <T> T achar(Container raiz, Class<? super T> tipo, Predicate<T> teste) {
        for (Component c : raiz instanceof JMenu ? ((JMenu) raiz).getMenuComponents() : raiz.getComponents()) {
            if (tipo.isInstance(c) && teste.test((T) c)) {
                return (T) c;
            }
            if (c instanceof Container) {
                T t = achar((Container) c, tipo, teste);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
