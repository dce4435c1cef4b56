// Stand-in for the outside library class comum.DlgBuscaPessoaEndereco: a modal search of the people
// linked to a property (PESSOA_IMOVEL) in an exercise, by name (mode 1) or CPF/CNPJ (mode 2). The
// chosen person comes back with the property's address through Callback.acao; closing without a
// choice gives acao(null). Written from the callers in agua.AguaCad.
package comum;

import componente.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

public class DlgBuscaPessoaEndereco extends JDialog {

    public interface Callback {
        void acao(Pessoa p);
    }

    /**
     * One row of the search: the person and the linked property's address.
     */
    public static class Pessoa {
        private String nome;
        private String cpf;
        private int tp_pessoa;
        private String rg;
        private String ie;
        private Integer id_imovel;
        private String nr_imovel;
        private String cep;
        private String ponto_referencia;
        private String complemento;
        private Integer id_bairro;
        private Integer id_logradouro;
        private Integer id_cidade;
        private String uf;

        public String getNome() {
            return nome;
        }

        public String getCpf() {
            return cpf;
        }

        public int getTp_pessoa() {
            return tp_pessoa;
        }

        public String getRg() {
            return rg;
        }

        public String getIe() {
            return ie;
        }

        public Integer getId_imovel() {
            return id_imovel;
        }

        public String getNr_imovel() {
            return nr_imovel;
        }

        public String getCep() {
            return cep;
        }

        public String getPonto_referencia() {
            return ponto_referencia;
        }

        public String getComplemento() {
            return complemento;
        }

        public Integer getId_bairro() {
            return id_bairro;
        }

        public Integer getId_logradouro() {
            return id_logradouro;
        }

        public Integer getId_cidade() {
            return id_cidade;
        }

        public String getUf() {
            return uf;
        }
    }

    private Connection conexao;
    private Callback callback;
    private String filtro;
    private int exercicio;
    private List<Pessoa> lista = new ArrayList<Pessoa>();

    private JComboBox txtModo;
    private JTextField txtBusca;
    private JTable tblResultado;
    private DefaultTableModel modelo;

    public DlgBuscaPessoaEndereco(Window owner, Connection conexao, Callback callback, String filtro, String titulo, int exercicio) {
        super(owner, ModalityType.APPLICATION_MODAL);
        this.conexao = conexao;
        this.callback = callback;
        this.filtro = filtro == null ? "" : filtro;
        this.exercicio = exercicio;
        initComponents();
        setTitle(titulo);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Runs the search for texto, by name (modo 1) or CPF/CNPJ (modo 2), and shows the dialog with
     * the results for the user to choose. Returns once the dialog is closed.
     */
    public void buscar(String texto, int modo) {
        txtBusca.setText(texto);
        txtModo.setSelectedIndex(modo == 2 ? 1 : 0);
        pesquisar();
        setVisible(true);
    }

    /**
     * Delivers the given result row to the callback and closes the dialog.
     */
    public void selecionar(int linha) {
        fechar(lista.get(linha));
    }

    private void fechar(Pessoa p) {
        dispose();
        callback.acao(p);
    }

    private static Integer getInteger(ResultSet rs, String coluna) throws SQLException {
        int valor = rs.getInt(coluna);
        return rs.wasNull() ? null : valor;
    }

    private void pesquisar() {
        boolean porCpf = txtModo.getSelectedIndex() == 1;
        String sql = "SELECT DISTINCT P.NOME, P.CPF_CNPJ, P.TP_PESSOA, P.RG, P.INSC_ESTADUAL,\n"
                + "I.ID_IMOVEL, I.NR_IMOVEL, I.CEP, I.PONTO_REFERENCIA, I.COMPLEMENTO,\n"
                + "BL.ID_BAIRRO, BL.ID_LOGRADOURO, BL.ID_CIDADE, UPPER(C.UF) AS UF,\n"
                + "COALESCE(AB.NOME || ' ' || L.NOME, L.NOME) AS LOGRADOURO\n"
                + "FROM PESSOA P\n"
                + "INNER JOIN PESSOA_IMOVEL pi ON pi.ID_PESSOA = P.ID_PESSOA AND pi.ID_EXERCICIO = ?\n"
                + "INNER JOIN IMOVEL I ON I.ID_IMOVEL = pi.ID_IMOVEL\n"
                + "LEFT JOIN BAIRRO_LOGRADOURO BL ON BL.ID_BAIRROLOGRADOURO = I.ID_BAIRROLOGRADOURO\n"
                + "LEFT JOIN LOGRADOURO L ON L.ID_LOGRADOURO = BL.ID_LOGRADOURO AND L.ID_CIDADE = BL.ID_CIDADE\n"
                + "LEFT JOIN ABREVIATURA AB ON AB.ID_ABREVIATURA = L.ID_ABREVIATURA\n"
                + "LEFT JOIN CIDADE C ON C.ID_CIDADE = BL.ID_CIDADE\n"
                + "WHERE " + (porCpf ? "P.CPF_CNPJ LIKE ?\n" : "UPPER(P.NOME) LIKE UPPER(?)\n")
                + (filtro.trim().length() > 0 ? "AND (" + filtro + ")\n" : "")
                + "ORDER BY P.NOME, I.ID_IMOVEL";
        lista.clear();
        modelo.setRowCount(0);
        try {
            PreparedStatement ps = conexao.prepareStatement(sql);
            ps.setInt(1, exercicio);
            String texto = txtBusca.getText().trim();
            // The CPF/CNPJ is kept without its mask, so only the digits typed are compared.
            ps.setString(2, porCpf ? texto.replaceAll("[^0-9]", "") + "%" : "%" + texto + "%");
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Pessoa p = new Pessoa();
                p.nome = rs.getString("NOME");
                p.cpf = rs.getString("CPF_CNPJ");
                p.tp_pessoa = rs.getInt("TP_PESSOA");
                p.rg = rs.getString("RG");
                p.ie = rs.getString("INSC_ESTADUAL");
                p.id_imovel = getInteger(rs, "ID_IMOVEL");
                p.nr_imovel = rs.getString("NR_IMOVEL");
                p.cep = rs.getString("CEP");
                p.ponto_referencia = rs.getString("PONTO_REFERENCIA");
                p.complemento = rs.getString("COMPLEMENTO");
                p.id_bairro = getInteger(rs, "ID_BAIRRO");
                p.id_logradouro = getInteger(rs, "ID_LOGRADOURO");
                p.id_cidade = getInteger(rs, "ID_CIDADE");
                p.uf = rs.getString("UF");
                lista.add(p);
                modelo.addRow(new Object[]{p.nome, p.cpf, rs.getString("LOGRADOURO") + ", " + p.nr_imovel});
            }
            ps.close();
        } catch (SQLException e) {
            e.printStackTrace();
            Util.mensagemAlerta("Falha ao buscar: " + e.getMessage());
        }
        if (lista.size() > 0) {
            tblResultado.setRowSelectionInterval(0, 0);
        }
    }

    private void initComponents() {
        txtModo = new JComboBox(new String[]{"Nome", "CPF/CNPJ"});
        txtBusca = new JTextField(25);
        JButton btnBuscar = new JButton("Buscar");
        modelo = new DefaultTableModel(new Object[]{"Nome", "CPF/CNPJ", "Endereço"}, 0) {
            public boolean isCellEditable(int linha, int coluna) {
                return false;
            }
        };
        tblResultado = new JTable(modelo);
        JButton btnSelecionar = new JButton("Selecionar");
        JButton btnFechar = new JButton("Fechar");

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
        txtBusca.addActionListener(buscar);
        btnBuscar.addActionListener(buscar);

        tblResultado.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tblResultado.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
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
