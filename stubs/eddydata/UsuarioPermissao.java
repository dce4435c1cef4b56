// Stand-in for the outside library class eddydata.UsuarioPermissao: the permission tree of a
// program, built from the named menus and items of its menu bar (an item's key is the names on
// its path joined by "."), and applied to a window: what the profile may not use is disabled.
package eddydata;

import componente.Acesso;

import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.tree.DefaultMutableTreeNode;

public class UsuarioPermissao {

    // A node of the tree: the item's key and the text it shows.
    public static class Item {

        private String chave;
        private String texto;

        public Item(String chave, String texto) {
            this.chave = chave;
            this.texto = texto;
        }

        public String getChave() {
            return chave;
        }

        @Override
        public String toString() {
            return texto;
        }
    }

    private DefaultMutableTreeNode permissao;
    private FontePermissaoPadrao fontePermissao;
    private Map<String, List<Component>> componentes = new LinkedHashMap<String, List<Component>>();

    // The flag's meaning is not known from the caller (always false); it is not used. The tree
    // and the permissions need no database access of their own here.
    public UsuarioPermissao(boolean flag, Acesso acesso) {
    }

    public void setFontePermissao(FontePermissaoPadrao fontePermissao) {
        this.fontePermissao = fontePermissao;
    }

    public void criarEstrutura(JMenuBar menu) {
        permissao = new DefaultMutableTreeNode("Permissões");
        percorrer(menu, "", permissao, new LinkedHashMap<String, List<Component>>());
    }

    // Binds the keys of the tree to the named components of the window's menu bar.
    public void aplicarEstruturaComponentes(JFrame janela) {
        componentes.clear();
        percorrer(janela.getJMenuBar(), "", new DefaultMutableTreeNode(), componentes);
    }

    // Enables what the profile may use and disables the rest.
    public void aplicarPermissoes() {
        Set<String> permitidos = fontePermissao.getItensPermitidos();
        for (Map.Entry<String, List<Component>> e : componentes.entrySet()) {
            for (Component c : e.getValue()) {
                c.setEnabled(permitidos.contains(e.getKey()));
            }
        }
    }

    public DefaultMutableTreeNode getPermissao() {
        return permissao;
    }

    private static void percorrer(Component c, String prefixo, DefaultMutableTreeNode no, Map<String, List<Component>> mapa) {
        String chave = prefixo;
        DefaultMutableTreeNode filho = no;
        String nome = c.getName();
        if (!(c instanceof JMenuBar) && nome != null && nome.trim().length() > 0) {
            chave = prefixo.length() == 0 ? nome : prefixo + "." + nome;
            if (!mapa.containsKey(chave)) {
                mapa.put(chave, new ArrayList<Component>());
                String texto = c instanceof AbstractButton ? ((AbstractButton) c).getText() : nome;
                filho = new DefaultMutableTreeNode(new Item(chave, texto));
                no.add(filho);
            }
            mapa.get(chave).add(c);
        }
        Component[] filhos = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
                : c instanceof JMenuBar ? ((JMenuBar) c).getComponents() : new Component[0];
        for (Component f : filhos) {
            percorrer(f, chave, filho, mapa);
        }
    }
}
