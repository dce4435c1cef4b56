/*
 * Searches the water connections of the current exercise and hands one chosen row back to the
 * caller. buscar fills the search fields and runs pesquisar, which rebuilds lista and the table
 * model in the same loop from one query, so table row i is always lista.get(i). A single hit is
 * delivered at once. Otherwise the user picks a row by double-click or Selecionar. Every way out
 * (choosing a row, F5, the window's close button and Fechar) goes through fechar, which disposes
 * the dialog before calling the callback.
 */
package agua;

import componente.HotkeyDialog;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Modal search of the water connections (AGUA) of the exercise Global.id_exercicio, by owner name
 * (mode 0) or by inscrição (mode 1). The owner is the person with an active PESSOA_IMOVEL link of
 * tp_vinculo 2. The chosen row goes to Callback.acao; closing without a choice gives acao(null).
 * The caller's filtro is ANDed into the WHERE clause, over the aliases pi (PESSOA_IMOVEL),
 * mi (IPTU_IMOVEL) and am (the AGUA_MOVIMENTO rows of the connection).
 */
public class DlgBuscaParcela extends HotkeyDialog {

    public interface Callback {
        /**
         * Called after the dialog has been disposed, with the chosen row or with null when the
         * user leaves without choosing.
         */
        void acao(Pessoa p);
    }

    /**
     * One row of the search: a water connection and its owner.
     */
    public static class Pessoa {
        /**
         * The class has no setters; pesquisar fills these fields directly from the query columns
         * of the same names.
         */
        private int id_agua;
        private String inscricao;
        private String nome;
        private String logradouro_imv;
        private String numero_imv;
        /**
         * The three flags hold AGUA's integer columns RESIDENCIAL, COMERCIAL and INDUSTRIAL
         * exactly as read.
         */
        private int residencial;
        private int comercial;
        private int industrial;

        public int getId_agua() {
            return id_agua;
        }

        public String getInscricao() {
            return inscricao;
        }

        public String getNome() {
            return nome;
        }

        public String getLogradouro_imv() {
            return logradouro_imv;
        }

        public String getNumero_imv() {
            return numero_imv;
        }

        public int getResidencial() {
            return residencial;
        }

        public int getComercial() {
            return comercial;
        }

        public int getIndustrial() {
            return industrial;
        }
    }

    /**
     * Used by every pesquisar call; it is taken from the caller and is not closed here.
     */
    private Connection conexao;
    private Callback callback;
    /**
     * Extra SQL condition spliced in as text. It binds no parameters, so any values must be
     * written into it inline, as DlgImprimirBoleto does with am.id_exercicio=N.
     */
    private String filtro;
    /**
     * Results of the latest search, index-aligned with the rows of modelo.
     */
    private List<Pessoa> lista = new ArrayList<Pessoa>();

    private JComboBox txtModo;
    private JTextField txtBusca;
    private JTable tblResultado;
    private DefaultTableModel modelo;

    public DlgBuscaParcela(Frame parent, Connection conexao, Callback callback, String filtro, String titulo) {
        super(parent, true);
        this.conexao = conexao;
        this.callback = callback;
        // A null filter becomes empty, so pesquisar can trim it and then leaves out the extra AND
        // clause.
        this.filtro = filtro == null ? "" : filtro;
        initComponents();
        setTitle(titulo);
        // pack runs after initComponents, so the window takes the preferred size of its panels,
        // including the 620x300 result area.
        pack();
        centralizar();
    }

    public DlgBuscaParcela(Connection conexao, Callback callback, String filtro, String titulo) {
        // Same dialog, with no owner frame.
        this((Frame) null, conexao, callback, filtro, titulo);
    }

    /**
     * Searches texto at once, by name (modo 0) or by inscrição (modo 1). A single match is
     * delivered to the callback without showing the dialog; otherwise the dialog opens with the
     * results for the user to choose.
     */
    public void buscar(String texto, int modo) {
        txtBusca.setText(texto);
        // modo must be 0 or 1. JComboBox rejects larger indexes with IllegalArgumentException, and
        // -1 clears the choice, so pesquisar falls back to a name search.
        txtModo.setSelectedIndex(modo);
        pesquisar();
        // One match closes the dialog through selecionar without it ever appearing. Zero or
        // several matches show the dialog, with the first row preselected when there is one.
        if (lista.size() == 1) {
            selecionar(0);
        } else {
            setVisible(true);
        }
    }

    /**
     * Delivers the given result row to the callback and closes the dialog.
     */
    public void selecionar(int linha) {
        // linha must be a valid row. It indexes lista directly, which matches the table only
        // because pesquisar fills both in the same loop.
        fechar(lista.get(linha));
    }

    private void fechar(Pessoa p) {
        // Disposing first means the callback runs with this dialog already closed.
        dispose();
        callback.acao(p);
    }

    @Override
    protected void eventoF5() {
        // F5 leaves without a choice and reports null.
        fechar(null);
    }

    private void pesquisar() {
        // Index 1 (Inscrição) gives a prefix match on the inscrição; any other index searches
        // inside the owner's name.
        int modo = txtModo.getSelectedIndex();
        // am exposes only these columns, so the unqualified dt_baixa of a caller's filter stays
        // PESSOA_IMOVEL's.
        String sql = "SELECT DISTINCT A.ID_AGUA, mi.INSCRICAO, P.NOME, E.LOGRADOURO, E.NR_IMOVEL,\n"
                + "A.RESIDENCIAL, A.COMERCIAL, A.INDUSTRIAL\n"
                + "FROM AGUA A\n"
                + "INNER JOIN IPTU_IMOVEL mi ON mi.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL\n"
                + "INNER JOIN PESSOA_IMOVEL pi ON pi.ID_IMOVEL = mi.ID_IMOVEL AND pi.ID_EXERCICIO = mi.ID_EXERCICIO\n"
                + "INNER JOIN PESSOA P ON P.ID_PESSOA = pi.ID_PESSOA\n"
                + "LEFT JOIN (SELECT I.ID_IMOVEL, I.NR_IMOVEL, COALESCE(AB.NOME || ' ' || L.NOME, L.NOME) AS LOGRADOURO\n"
                + "    FROM IMOVEL I\n"
                + "    LEFT JOIN BAIRRO_LOGRADOURO BL ON BL.ID_BAIRROLOGRADOURO = I.ID_BAIRROLOGRADOURO\n"
                + "    LEFT JOIN LOGRADOURO L ON L.ID_LOGRADOURO = BL.ID_LOGRADOURO AND L.ID_CIDADE = BL.ID_CIDADE\n"
                + "    LEFT JOIN ABREVIATURA AB ON AB.ID_ABREVIATURA = L.ID_ABREVIATURA) E ON E.ID_IMOVEL = mi.ID_IMOVEL\n"
                + "LEFT JOIN (SELECT DISTINCT ID_AGUA, ID_EXERCICIO, DT_CANCELAMENTO FROM AGUA_MOVIMENTO) am ON am.ID_AGUA = A.ID_AGUA\n"
                + "WHERE mi.ID_EXERCICIO = ? AND pi.TP_VINCULO = 2 AND pi.DT_BAIXA IS NULL\n"
                + (modo == 1 ? "AND mi.INSCRICAO LIKE ?\n" : "AND UPPER(P.NOME) LIKE UPPER(?)\n")
                + (filtro.trim().length() > 0 ? "AND (" + filtro + ")\n" : "")
                + "ORDER BY P.NOME, mi.INSCRICAO";
        // Both holders are cleared first, so a failed or empty search leaves no stale rows for
        // selecionar to pick.
        lista.clear();
        modelo.setRowCount(0);
        try {
            PreparedStatement ps = conexao.prepareStatement(sql);
            // The first placeholder is the exercise and the second the search pattern; the
            // caller's filter adds none.
            ps.setInt(1, Global.id_exercicio);
            String texto = txtBusca.getText().trim();
            // For example, "12" becomes "12%" in inscrição mode, matching 120 and 1234. "ana"
            // becomes "%ana%" in name mode and is matched case-insensitively through UPPER on both
            // sides. Empty text matches any non-null value.
            ps.setString(2, modo == 1 ? texto + "%" : "%" + texto + "%");
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Pessoa p = new Pessoa();
                p.id_agua = rs.getInt("ID_AGUA");
                p.inscricao = rs.getString("INSCRICAO");
                p.nome = rs.getString("NOME");
                p.logradouro_imv = rs.getString("LOGRADOURO");
                p.numero_imv = rs.getString("NR_IMOVEL");
                p.residencial = rs.getInt("RESIDENCIAL");
                p.comercial = rs.getInt("COMERCIAL");
                p.industrial = rs.getInt("INDUSTRIAL");
                lista.add(p);
                // The address column joins street and number with a comma; for example, RUA A and
                // 12 give RUA A, 12.
                modelo.addRow(new Object[]{p.inscricao, p.nome, p.logradouro_imv + ", " + p.numero_imv});
            }
            ps.close();
        } catch (SQLException e) {
            e.printStackTrace();
            // On failure the user is alerted, and any rows read before the error stay listed.
            Util.mensagemAlerta("Falha ao buscar: " + e.getMessage());
        }
        if (lista.size() > 0) {
            // Preselecting the first row lets Selecionar act at once, without a click.
            tblResultado.setRowSelectionInterval(0, 0);
        }
    }

    private void initComponents() {
        txtModo = new JComboBox(new String[]{"Nome", "Inscrição"});
        txtBusca = new JTextField(25);
        JButton btnBuscar = new JButton("Buscar");
        // Cells are read-only, so a double-click reaches the mouse listener as a choice instead of
        // starting an edit.
        modelo = new DefaultTableModel(new Object[]{"Inscrição", "Proprietário", "Endereço"}, 0) {
            public boolean isCellEditable(int linha, int coluna) {
                return false;
            }
        };
        tblResultado = new JTable(modelo);
        JButton btnSelecionar = new JButton("Selecionar");
        JButton btnFechar = new JButton("F5 - Fechar");

        // The default close is disabled and replaced by windowClosing, so closing the window also
        // goes through fechar and notifies the callback with null.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                fechar(null);
            }
        });
        ActionListener buscar = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                pesquisar();
            }
        };
        // Enter in the text field and the Buscar button run the same search.
        txtBusca.addActionListener(buscar);
        btnBuscar.addActionListener(buscar);

        tblResultado.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tblResultado.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                // A double-click picks the row; the check ignores clicks made while nothing is
                // selected.
                if (evt.getClickCount() == 2 && tblResultado.getSelectedRow() >= 0) {
                    selecionar(tblResultado.getSelectedRow());
                }
            }
        });
        btnSelecionar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (tblResultado.getSelectedRow() >= 0) {
                    selecionar(tblResultado.getSelectedRow());
                }
            }
        });
        btnFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fechar(null);
            }
        });

        JPanel pnlBusca = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlBusca.add(new JLabel("Buscar por:"));
        pnlBusca.add(txtModo);
        pnlBusca.add(txtBusca);
        pnlBusca.add(btnBuscar);
        getContentPane().add(pnlBusca, BorderLayout.NORTH);

        JScrollPane scroll = new JScrollPane(tblResultado);
        scroll.setPreferredSize(new Dimension(620, 300));
        getContentPane().add(scroll, BorderLayout.CENTER);

        JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBotoes.add(btnSelecionar);
        pnlBotoes.add(btnFechar);
        getContentPane().add(pnlBotoes, BorderLayout.SOUTH);
    }
}
