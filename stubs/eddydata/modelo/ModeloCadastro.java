// Stand-in for the outside framework library class eddydata.modelo.ModeloCadastro: the base panel
// of the one-record forms. The form owns a connection with autocommit off (getTransacao). It is
// bound to one table (setTabela) and its key (getChavePrimaria().addCampo, key values given to
// setValor as SQL literals such as "'42'", null for a new record). The fields bound to columns are
// the internal fields (addCampoInterno) and, inside the containers given to addContainer, each
// text field, combo or check box whose name is a column of the table (components named "" or
// unnamed are not bound). preencherCampos loads the keyed row into them, gerarSqlAlteracao builds
// the UPDATE that writes them. F3, F4, F5, F9 and F12 call the eventoF... hooks. fechar takes the
// form out of its host and closes its connection.
package eddydata.modelo;

import componente.Acesso;
import componente.Util;

import eddydata.sql.CampoValor;
import eddydata.sql.Valor;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

public abstract class ModeloCadastro extends JPanel {

    public enum TipoOperacao {
        insercao, alteracao
    }

    /** The key columns of the form's table. */
    public static class ChavePrimaria {

        private final List<CampoValor> campos = new ArrayList<CampoValor>();

        public CampoValor addCampo(String campo, int tipo, Object valor) {
            CampoValor c = new CampoValor(campo, tipo, valor);
            campos.add(c);
            return c;
        }
    }

    private final Acesso acesso;
    private Connection transacao;
    private String tabela;
    private final ChavePrimaria chavePrimaria = new ChavePrimaria();
    private String[] valor;
    private final List<CampoValor> camposInternos = new ArrayList<CampoValor>();
    private final List<Container> containers = new ArrayList<Container>();

    public ModeloCadastro(Acesso acesso) {
        this.acesso = acesso;
        mapearTecla(KeyEvent.VK_F3, 3);
        mapearTecla(KeyEvent.VK_F4, 4);
        mapearTecla(KeyEvent.VK_F5, 5);
        mapearTecla(KeyEvent.VK_F9, 9);
        mapearTecla(KeyEvent.VK_F12, 12);
    }

    private void mapearTecla(int tecla, final int n) {
        String nome = "eventoF" + n;
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(tecla, 0), nome);
        getActionMap().put(nome, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                switch (n) {
                    case 3: eventoF3(); break;
                    case 4: eventoF4(); break;
                    case 5: eventoF5(); break;
                    case 9: eventoF9(); break;
                    default: eventoF12();
                }
            }
        });
    }

    protected void eventoF3() {
    }

    protected void eventoF4() {
    }

    protected void eventoF5() {
    }

    protected void eventoF9() {
    }

    protected void eventoF12() {
    }

    /** The form's own connection, autocommit off; opened on first use. */
    public Connection getTransacao() {
        try {
            if (transacao == null || transacao.isClosed()) {
                transacao = acesso.novaTransacao();
            }
            return transacao;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /** Closes the form's connection (uncommitted work is dropped) and opens a fresh one. */
    public Connection novaTransacao() {
        fecharTransacao();
        return getTransacao();
    }

    private void fecharTransacao() {
        try {
            if (transacao != null && !transacao.isClosed()) {
                transacao.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        transacao = null;
    }

    public void setTabela(String tabela) {
        this.tabela = tabela;
    }

    public ChavePrimaria getChavePrimaria() {
        return chavePrimaria;
    }

    /** Key values as SQL literals, in the order of getChavePrimaria(); null for a new record. */
    public void setValor(String[] valor) {
        this.valor = valor;
    }

    public CampoValor addCampoInterno(String campo, int tipo, Object valor) {
        CampoValor c = new CampoValor(campo, tipo, valor);
        camposInternos.add(c);
        return c;
    }

    public void addContainer(Container container) {
        containers.add(container);
    }

    /**
     * Loads the row of the current key into the bound components and, with true, into the
     * internal fields too. Nothing happens without a key or when the row does not exist.
     */
    public void preencherCampos(boolean incluirInternos) {
        if (valor == null) {
            return;
        }
        try {
            PreparedStatement ps = getTransacao().prepareStatement("SELECT * FROM " + tabela + " WHERE " + condicaoChave(false));
            for (int i = 0; i < chavePrimaria.campos.size(); i++) {
                ps.setObject(i + 1, valorChave(i), chavePrimaria.campos.get(i).getTipo());
            }
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                Set<String> colunas = colunas(rs.getMetaData());
                if (incluirInternos) {
                    for (CampoValor c : camposInternos) {
                        if (colunas.contains(c.getCampo().toLowerCase())) {
                            c.setValor(rs.getObject(c.getCampo()));
                        }
                    }
                }
                for (Component comp : componentesVinculados(colunas)) {
                    exibirValor(comp, rs.getObject(comp.getName()));
                }
            }
            ps.close();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * UPDATE of the form's table setting every internal field and every bound component, for the
     * row of the current key. The values are written as SQL literals.
     */
    public String gerarSqlAlteracao() {
        StringBuilder sql = new StringBuilder("UPDATE " + tabela + " SET ");
        Set<String> usados = new HashSet<String>();
        for (CampoValor c : camposInternos) {
            if (usados.add(c.getCampo().toLowerCase())) {
                sql.append(usados.size() > 1 ? ", " : "").append(c.getCampo()).append(" = ").append(literal(c.getValor()));
            }
        }
        for (Component comp : componentesVinculados(colunasDaTabela())) {
            if (usados.add(comp.getName().toLowerCase())) {
                sql.append(usados.size() > 1 ? ", " : "").append(comp.getName()).append(" = ").append(literal(lerValor(comp)));
            }
        }
        return sql.append(" WHERE ").append(condicaoChave(true)).toString();
    }

    /** Takes the form out of the panel that holds it and closes its connection. */
    public void fechar() {
        Container pai = getParent();
        if (pai != null) {
            pai.remove(this);
            pai.revalidate();
            pai.repaint();
        }
        fecharTransacao();
    }

    /** Selects the item whose value (a Valor's getValor(), else the item), as text, equals valor. */
    public static void selecionarItemCombo(JComboBox combo, String valor) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            Object item = combo.getItemAt(i);
            Object v = item instanceof Valor ? ((Valor) item).getValor() : item;
            if (v != null && v.toString().equals(valor)) {
                combo.setSelectedIndex(i);
                return;
            }
        }
    }

    /** "k1 = ? AND k2 = ?", or with the key values written as SQL literals. */
    private String condicaoChave(boolean comValores) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < chavePrimaria.campos.size(); i++) {
            s.append(i > 0 ? " AND " : "").append(chavePrimaria.campos.get(i).getCampo())
                    .append(" = ").append(comValores ? literal(valorChave(i)) : "?");
        }
        return s.toString();
    }

    /** The i-th key value without the quotes of its SQL literal. */
    private String valorChave(int i) {
        String v = valor[i].trim();
        if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
            v = v.substring(1, v.length() - 1).replace("''", "'");
        }
        return v;
    }

    private static String literal(Object v) {
        if (v instanceof Number) {
            return v.toString();
        }
        return Util.quotarStr(v);
    }

    private Set<String> colunasDaTabela() {
        try {
            PreparedStatement ps = getTransacao().prepareStatement("SELECT * FROM " + tabela + " WHERE 1 = 0");
            Set<String> colunas = colunas(ps.executeQuery().getMetaData());
            ps.close();
            return colunas;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private static Set<String> colunas(ResultSetMetaData md) throws SQLException {
        Set<String> colunas = new HashSet<String>();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            colunas.add(md.getColumnLabel(i).toLowerCase());
        }
        return colunas;
    }

    private List<Component> componentesVinculados(Set<String> colunas) {
        List<Component> lista = new ArrayList<Component>();
        for (Container c : containers) {
            procurar(c, colunas, lista);
        }
        return lista;
    }

    private static void procurar(Container c, Set<String> colunas, List<Component> lista) {
        for (Component comp : c.getComponents()) {
            boolean campo = comp instanceof JTextComponent || comp instanceof JComboBox || comp instanceof JCheckBox;
            if (campo && comp.getName() != null && colunas.contains(comp.getName().toLowerCase())) {
                lista.add(comp);
            } else if (comp instanceof Container) {
                procurar((Container) comp, colunas, lista);
            }
        }
    }

    private static void exibirValor(Component comp, Object v) {
        if (comp instanceof JTextComponent) {
            ((JTextComponent) comp).setText(v == null ? "" : v.toString());
        } else if (comp instanceof JComboBox) {
            selecionarItemCombo((JComboBox) comp, v == null ? null : v.toString());
        } else {
            ((JCheckBox) comp).setSelected(v != null && (v.toString().equals("1") || v.toString().equals("t") || v.toString().equals("true")));
        }
    }

    private static Object lerValor(Component comp) {
        if (comp instanceof JTextComponent) {
            String t = ((JTextComponent) comp).getText();
            return t.isEmpty() ? null : t;
        } else if (comp instanceof JComboBox) {
            Object item = ((JComboBox) comp).getSelectedItem();
            return item instanceof Valor ? ((Valor) item).getValor() : item;
        }
        return ((JCheckBox) comp).isSelected() ? 1 : 0;
    }
}
