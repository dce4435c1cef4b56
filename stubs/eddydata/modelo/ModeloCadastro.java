// Stand-in for the outside framework library class eddydata.modelo.ModeloCadastro: the base panel
// of the one-record forms. The form owns a connection with autocommit off (getTransacao). It is
// bound to one table (setTabela) and its key (getChavePrimaria().addCampo, key values given to
// setValor as SQL literals such as "'42'", null for a new record). preencherCampos loads the keyed
// row into the internal fields (addCampoInterno), gerarSqlAlteracao builds the UPDATE that writes
// them. No component of the program's forms is named after a column of its table, so addContainer
// binds nothing. F3, F4, F5, F9 and F12 call the eventoF... hooks. fechar takes the form out of its
// host and closes its connection.
package eddydata.modelo;

import componente.Acesso;

import eddydata.sql.CampoValor;
import eddydata.sql.Valor;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public abstract class ModeloCadastro extends JPanel {

    public enum TipoOperacao {
        insercao, alteracao
    }

    /** The key columns of the form's table. */
    public static class ChavePrimaria {

        private final List<CampoValor> campos = new ArrayList<CampoValor>();

        public void addCampo(String campo, int tipo, Object valor) {
            campos.add(new CampoValor(campo, tipo, valor));
        }
    }

    private final Acesso acesso;
    private Connection transacao;
    private String tabela;
    private final ChavePrimaria chavePrimaria = new ChavePrimaria();
    private String[] valor;
    private final List<CampoValor> camposInternos = new ArrayList<CampoValor>();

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
        if (transacao == null) {
            transacao = acesso.novaTransacao();
        }
        return transacao;
    }

    /** Closes the form's connection (uncommitted work is dropped) and opens a fresh one. */
    public void novaTransacao() {
        fecharTransacao();
        getTransacao();
    }

    private void fecharTransacao() {
        try {
            if (transacao != null) {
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
    }

    /**
     * Loads the row of the current key into the internal fields (the program always passes true).
     * Nothing happens without a key or when the row does not exist.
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
                for (CampoValor c : camposInternos) {
                    c.setValor(rs.getObject(c.getCampo()));
                }
            }
            ps.close();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * UPDATE of the form's table setting every internal field (all numbers or null) for the row of
     * the current key.
     */
    public String gerarSqlAlteracao() {
        StringBuilder sql = new StringBuilder("UPDATE " + tabela + " SET ");
        for (int i = 0; i < camposInternos.size(); i++) {
            CampoValor c = camposInternos.get(i);
            sql.append(i > 0 ? ", " : "").append(c.getCampo()).append(" = ").append(c.getValor());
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

    /** Selects the Valor item whose value, as text, equals valor. */
    public static void selecionarItemCombo(JComboBox combo, String valor) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            Object v = ((Valor) combo.getItemAt(i)).getValor();
            if (v != null && v.toString().equals(valor)) {
                combo.setSelectedIndex(i);
                return;
            }
        }
    }

    /** "k1 = ? AND k2 = ?", or with the key values as given to setValor. */
    private String condicaoChave(boolean comValores) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < chavePrimaria.campos.size(); i++) {
            s.append(i > 0 ? " AND " : "").append(chavePrimaria.campos.get(i).getCampo())
                    .append(" = ").append(comValores ? valor[i] : "?");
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
}
