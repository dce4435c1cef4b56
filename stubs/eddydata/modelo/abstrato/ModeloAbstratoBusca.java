// Stand-in for the outside framework library class eddydata.modelo.abstrato.ModeloAbstratoBusca:
// the base panel of the list screens. On the left a menu (title, F2 insert, F3 alter, F4 remove,
// F6 close and the submenus given to addSubmenu); in the centre a search box, filter and order
// combos (filled from getFiltrarNomes/getOrdenarNomes), "Exibir todos" and a grid filled from
// getGridSql(). The grid shows the first getGridColunas().length columns of each row and keeps the
// getChavePrimaria() columns of the row for getChaveSelecao(). The grid is first filled when the
// panel is put on screen, and again on Enter in the search box or a change of combo or check box.
package eddydata.modelo.abstrato;

import componente.Acesso;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.table.DefaultTableModel;

public abstract class ModeloAbstratoBusca extends JPanel {

    protected JTextField txtBuscar;
    protected JLabel lblSair;
    protected JPanel pnlMenuPrincipal;
    protected JTable tblListagem;
    protected JComboBox txtFiltrar;
    protected JComboBox txtOrdenar;
    protected JCheckBox chkExibirTodos;

    private final Acesso acesso;
    private final JPanel pnlGrid;
    private final JPanel pnlSubmenu;
    private final List<Object[]> chaves = new ArrayList<Object[]>();
    private boolean preenchido = false;

    public ModeloAbstratoBusca(Acesso acesso, String titulo) {
        this.acesso = acesso;
        setLayout(new BorderLayout());
        setBackground(Color.white);

        // menu
        JPanel pnlAcoes = new JPanel(new GridLayout(0, 1, 0, 4));
        pnlAcoes.setBackground(Color.white);
        pnlAcoes.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        JLabel lblTitulo = new JLabel(titulo);
        lblTitulo.setFont(new Font("Dialog", Font.BOLD, 13));
        pnlAcoes.add(lblTitulo);
        pnlAcoes.add(botao("F2 - Inserir", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                inserir();
            }
        }));
        pnlAcoes.add(botao("F3 - Alterar", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                alterar();
            }
        }));
        pnlAcoes.add(botao("F4 - Remover", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                excluir();
            }
        }));
        lblSair = new JLabel("<html><u>F6 - Fechar</u></html>");
        lblSair.setForeground(Color.blue);
        lblSair.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                eventoF6();
            }
        });
        pnlAcoes.add(lblSair);
        pnlSubmenu = new JPanel();
        pnlSubmenu.setLayout(new BoxLayout(pnlSubmenu, BoxLayout.Y_AXIS));
        pnlSubmenu.setBackground(Color.white);
        pnlMenuPrincipal = new JPanel(new BorderLayout());
        pnlMenuPrincipal.setBackground(Color.white);
        pnlMenuPrincipal.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.lightGray));
        pnlMenuPrincipal.add(pnlAcoes, BorderLayout.NORTH);
        pnlMenuPrincipal.add(pnlSubmenu, BorderLayout.CENTER);
        add(pnlMenuPrincipal, BorderLayout.WEST);

        // busca e grade
        ActionListener atualizar = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (preenchido) {
                    preencherGrid();
                }
            }
        };
        txtBuscar = new JTextField(30);
        txtBuscar.addActionListener(atualizar);
        txtFiltrar = new JComboBox(getFiltrarNomes());
        txtFiltrar.addActionListener(atualizar);
        txtOrdenar = new JComboBox(getOrdenarNomes());
        txtOrdenar.addActionListener(atualizar);
        chkExibirTodos = new JCheckBox("Exibir todos");
        chkExibirTodos.setBackground(Color.white);
        chkExibirTodos.addActionListener(atualizar);
        JPanel pnlBusca = new JPanel(new GridLayout(2, 1));
        JPanel pnlLinha1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlLinha1.setBackground(Color.white);
        pnlLinha1.add(new JLabel("Buscar:"));
        pnlLinha1.add(txtBuscar);
        pnlLinha1.add(botao("Buscar", atualizar));
        pnlLinha1.add(chkExibirTodos);
        JPanel pnlLinha2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlLinha2.setBackground(Color.white);
        pnlLinha2.add(new JLabel("Filtrar por:"));
        pnlLinha2.add(txtFiltrar);
        pnlLinha2.add(new JLabel("Ordenar por:"));
        pnlLinha2.add(txtOrdenar);
        pnlBusca.add(pnlLinha1);
        pnlBusca.add(pnlLinha2);

        tblListagem = new JTable();
        tblListagem.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tblListagem.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    alterar();
                }
            }
        });
        pnlGrid = new JPanel(new BorderLayout());
        pnlGrid.add(pnlBusca, BorderLayout.NORTH);
        pnlGrid.add(new JScrollPane(tblListagem), BorderLayout.CENTER);
        add(pnlGrid, BorderLayout.CENTER);

        acao(KeyEvent.VK_F2, this::inserir);
        acao(KeyEvent.VK_F3, this::alterar);
        acao(KeyEvent.VK_F4, this::excluir);
        acao(KeyEvent.VK_F6, this::eventoF6);

        addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent event) {
                if (!preenchido) {
                    preenchido = true;
                    preencherGrid();
                }
            }

            public void ancestorRemoved(AncestorEvent event) {
            }

            public void ancestorMoved(AncestorEvent event) {
            }
        });
    }

    private static JButton botao(String texto, ActionListener acao) {
        JButton b = new JButton(texto);
        b.setFocusable(false);
        b.addActionListener(acao);
        return b;
    }

    /** Binds a key to one of the screen's actions; while the grid is hidden the keys do nothing. */
    private void acao(int tecla, Runnable acao) {
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(tecla, 0), acao);
        getActionMap().put(acao, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (pnlGrid.getParent() == ModeloAbstratoBusca.this) {
                    acao.run();
                }
            }
        });
    }

    public void addSubmenu(JPanel submenu) {
        pnlSubmenu.add(submenu);
        pnlSubmenu.revalidate();
    }

    /**
     * With true the grid lists only part of the rows unless "Exibir todos" is ticked (the check
     * box is shown, unticked, as it starts); with false the check box is hidden and ticked.
     */
    public void setExibirItensParcialmente(boolean parcialmente) {
        chkExibirTodos.setVisible(parcialmente);
        chkExibirTodos.setSelected(!parcialmente);
    }

    /** Shows the search box and grid again, or takes them away to make room for a form. */
    public void exibirGrid(boolean exibir) {
        if (exibir) {
            add(pnlGrid, BorderLayout.CENTER);
        } else {
            remove(pnlGrid);
        }
        revalidate();
        repaint();
    }

    /** Runs getGridSql() on the shared connection and shows its rows. */
    public void preencherGrid() {
        String sql = getGridSql();
        if (sql == null) {
            return;
        }
        String[] colunas = getGridColunas();
        String[] chavePrimaria = getChavePrimaria();
        DefaultTableModel modelo = new DefaultTableModel(colunas, 0) {
            @Override
            public boolean isCellEditable(int linha, int coluna) {
                return false;
            }
        };
        chaves.clear();
        try {
            Statement st = acesso.createStatement();
            ResultSet rs = st.executeQuery(sql);
            ResultSetMetaData md = rs.getMetaData();
            int[] idxChave = new int[chavePrimaria.length];
            for (int k = 0; k < chavePrimaria.length; k++) {
                for (int i = md.getColumnCount(); i >= 1; i--) {
                    if (md.getColumnLabel(i).equalsIgnoreCase(chavePrimaria[k])) {
                        idxChave[k] = i;
                    }
                }
            }
            while (rs.next()) {
                Object[] linha = new Object[colunas.length];
                for (int i = 0; i < colunas.length; i++) {
                    linha[i] = Util.extrairStr(rs.getObject(i + 1));
                }
                modelo.addRow(linha);
                Object[] chave = new Object[chavePrimaria.length];
                for (int k = 0; k < chavePrimaria.length; k++) {
                    chave[k] = rs.getObject(idxChave[k]);
                }
                chaves.add(chave);
            }
            st.close();
        } catch (SQLException e) {
            Util.erro("Falha ao preencher a listagem.", e);
        }
        tblListagem.setModel(modelo);
        int[] tamanhos = getGridColunasTamanho();
        for (int i = 0; i < tamanhos.length && i < tblListagem.getColumnCount(); i++) {
            tblListagem.getColumnModel().getColumn(i).setPreferredWidth(tamanhos[i]);
        }
        if (modelo.getRowCount() > 0) {
            tblListagem.setRowSelectionInterval(0, 0);
        }
    }

    /** Key values of the selected row as SQL literals ("'42'"), or null when no row is selected. */
    public String[] getChaveSelecao() {
        int linha = tblListagem.getSelectedRow();
        if (linha < 0) {
            return null;
        }
        Object[] chave = chaves.get(linha);
        String[] saida = new String[chave.length];
        for (int k = 0; k < chave.length; k++) {
            saida[k] = Util.quotarStr(chave[k]);
        }
        return saida;
    }

    private void excluir() {
        String[] chave = getChaveSelecao();
        if (chave == null) {
            Util.mensagemInformacao("Selecione um item!");
        } else if (Util.confirmado("Deseja remover o item selecionado?") && remover(chave)) {
            preencherGrid();
        }
    }

    /** Takes the screen out of the panel that holds it, then calls aoFechar(). */
    public void fechar() {
        Container pai = getParent();
        if (pai != null) {
            pai.remove(this);
            pai.revalidate();
            pai.repaint();
        }
        aoFechar();
    }

    /** GROUP BY / HAVING text a subclass may put before its ORDER BY; none here. */
    protected String getOrderGroupBy() {
        return "";
    }

    /** F6 and the "F6 - Fechar" link. */
    protected void eventoF6() {
        fechar();
    }

    protected abstract String condicoesSqlGrid();

    protected abstract void inserir();

    protected abstract void alterar();

    /** Removes the record of the given key (SQL literals); true when it is gone. */
    protected abstract boolean remover(String[] chave);

    protected abstract String getTabela();

    protected abstract String[] getGridColunas();

    /** The complete SELECT of the grid: the getGridColunas() columns first, then the key columns. */
    protected abstract String getGridSql();

    protected abstract int[] getGridColunasTamanho();

    protected abstract String[] getFiltrarNomes();

    protected abstract String[] getFiltrarCampos();

    protected abstract int[] getFiltrarTipo();

    protected abstract String[] getOrdenarNomes();

    protected abstract String[] getOrdenarCampos();

    protected abstract String[] getChavePrimaria();

    protected abstract void aoFechar();

    protected abstract String getSql();
}
