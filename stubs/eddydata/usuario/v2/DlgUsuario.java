// Stand-in for the outside library class eddydata.usuario.v2.DlgUsuario: the "Usuários e
// permissões" dialog. Tab "Usuários" keeps the system's users (USUARIO: login, name;
// USUARIO_SISTEMA: password, profile; profile 0 or less is administrator). Tab "Permissões" keeps,
// for a profile, which items of the permission tree it may use (USUARIO_PERMISSAO).
package eddydata.usuario.v2;

import componente.Acesso;
import componente.Util;

import eddydata.UsuarioPermissao;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

public class DlgUsuario extends JDialog {

    private Acesso acesso;
    private String sistema;
    private List<UsuarioPermissao.Item> itens = new ArrayList<UsuarioPermissao.Item>();

    private DefaultTableModel mdlUsuarios;
    private JTable tblUsuarios;
    private Integer id_usuario;
    private JTextField txtLogin = new JTextField(20);
    private JTextField txtNome = new JTextField(20);
    private JPasswordField txtSenha = new JPasswordField(20);
    private JSpinner txtPerfil = new JSpinner(new SpinnerNumberModel(1, -99, 999, 1));

    private DefaultTableModel mdlPermissoes;
    private JSpinner txtPerfilPermissao = new JSpinner(new SpinnerNumberModel(1, 1, 999, 1));

    // id_perfil, id_orgao and login identify the current user; this plainest dialog does not use them.
    public DlgUsuario(Frame parent, Acesso acesso, DefaultMutableTreeNode permissao, String sistema, int id_perfil, String id_orgao, String login) {
        super(parent, "Usuários e permissões", true);
        this.acesso = acesso;
        this.sistema = sistema;
        Enumeration<?> e = permissao.preorderEnumeration();
        while (e.hasMoreElements()) {
            Object o = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
            if (o instanceof UsuarioPermissao.Item) {
                itens.add((UsuarioPermissao.Item) o);
            }
        }
        initComponents();
        carregarUsuarios();
        carregarPermissoes();
        setSize(520, 420);
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        JTabbedPane abas = new JTabbedPane();

        mdlUsuarios = new DefaultTableModel(new Object[]{"Id", "Login", "Nome", "Perfil"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        tblUsuarios = new JTable(mdlUsuarios);
        tblUsuarios.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tblUsuarios.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    exibirUsuario();
                }
            }
        });
        JPanel pnlCampos = new JPanel(new GridLayout(4, 2, 4, 2));
        pnlCampos.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        pnlCampos.add(new JLabel("Login:"));
        pnlCampos.add(txtLogin);
        pnlCampos.add(new JLabel("Nome:"));
        pnlCampos.add(txtNome);
        pnlCampos.add(new JLabel("Senha:"));
        pnlCampos.add(txtSenha);
        pnlCampos.add(new JLabel("Perfil (0 = administrador):"));
        pnlCampos.add(txtPerfil);
        JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBotoes.add(botao("Novo", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                novoUsuario();
            }
        }));
        pnlBotoes.add(botao("Salvar", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                salvarUsuario();
            }
        }));
        pnlBotoes.add(botao("Excluir", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                excluirUsuario();
            }
        }));
        JPanel pnlSul = new JPanel(new BorderLayout());
        pnlSul.add(pnlCampos, BorderLayout.CENTER);
        pnlSul.add(pnlBotoes, BorderLayout.SOUTH);
        JPanel pnlUsuarios = new JPanel(new BorderLayout());
        pnlUsuarios.add(new JScrollPane(tblUsuarios), BorderLayout.CENTER);
        pnlUsuarios.add(pnlSul, BorderLayout.SOUTH);
        abas.addTab("Usuários", pnlUsuarios);

        mdlPermissoes = new DefaultTableModel(new Object[]{"Item", "Permitido"}, 0) {
            @Override
            public Class<?> getColumnClass(int column) {
                return column == 1 ? Boolean.class : String.class;
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                return column == 1;
            }
        };
        JTable tblPermissoes = new JTable(mdlPermissoes);
        tblPermissoes.getColumnModel().getColumn(1).setMaxWidth(80);
        txtPerfilPermissao.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                carregarPermissoes();
            }
        });
        JPanel pnlPerfil = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlPerfil.add(new JLabel("Perfil:"));
        pnlPerfil.add(txtPerfilPermissao);
        JPanel pnlBotoesPermissao = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBotoesPermissao.add(botao("Salvar", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                salvarPermissoes();
            }
        }));
        JPanel pnlPermissoes = new JPanel(new BorderLayout());
        pnlPermissoes.add(pnlPerfil, BorderLayout.NORTH);
        pnlPermissoes.add(new JScrollPane(tblPermissoes), BorderLayout.CENTER);
        pnlPermissoes.add(pnlBotoesPermissao, BorderLayout.SOUTH);
        abas.addTab("Permissões", pnlPermissoes);

        getContentPane().add(abas, BorderLayout.CENTER);
    }

    private static JButton botao(String texto, ActionListener acao) {
        JButton b = new JButton(texto);
        b.addActionListener(acao);
        return b;
    }

    private void carregarUsuarios() {
        mdlUsuarios.setRowCount(0);
        try {
            PreparedStatement ps = acesso.getConexao().prepareStatement("select U.ID_USUARIO, U.LOGIN, U.NOME, US.ID_PERFIL from USUARIO U "
                    + "inner join USUARIO_SISTEMA US on US.ID_USUARIO = U.ID_USUARIO where US.SISTEMA = ? order by U.LOGIN");
            ps.setString(1, sistema);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                mdlUsuarios.addRow(new Object[]{rs.getInt(1), rs.getString(2), rs.getString(3), rs.getInt(4)});
            }
            ps.close();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        novoUsuario();
    }

    private void novoUsuario() {
        tblUsuarios.clearSelection();
        id_usuario = null;
        txtLogin.setText("");
        txtNome.setText("");
        txtSenha.setText("");
        txtPerfil.setValue(1);
    }

    private void exibirUsuario() {
        int linha = tblUsuarios.getSelectedRow();
        if (linha < 0) {
            return;
        }
        id_usuario = (Integer) mdlUsuarios.getValueAt(linha, 0);
        try {
            PreparedStatement ps = acesso.getConexao().prepareStatement("select U.LOGIN, U.NOME, US.SENHA, US.ID_PERFIL from USUARIO U "
                    + "inner join USUARIO_SISTEMA US on US.ID_USUARIO = U.ID_USUARIO where U.ID_USUARIO = ? and US.SISTEMA = ?");
            ps.setInt(1, id_usuario);
            ps.setString(2, sistema);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                txtLogin.setText(rs.getString(1));
                txtNome.setText(rs.getString(2));
                txtSenha.setText(rs.getString(3));
                txtPerfil.setValue(rs.getInt(4));
            }
            ps.close();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    private void salvarUsuario() {
        String login = txtLogin.getText().trim();
        String senha = new String(txtSenha.getPassword());
        if (login.length() == 0 || senha.length() == 0) {
            Util.mensagemAlerta("Informe o login e a senha!");
            return;
        }
        Connection c = acesso.novaTransacao();
        try {
            PreparedStatement ps;
            if (id_usuario == null) {
                ps = c.prepareStatement("insert into USUARIO (LOGIN, NOME) values (?, ?) returning ID_USUARIO");
                ps.setString(1, login);
                ps.setString(2, txtNome.getText().trim());
                ResultSet rs = ps.executeQuery();
                rs.next();
                int id = rs.getInt(1);
                ps.close();
                ps = c.prepareStatement("insert into USUARIO_SISTEMA (SENHA, ID_PERFIL, ID_USUARIO, SISTEMA) values (?, ?, ?, ?)");
                ps.setString(1, senha);
                ps.setInt(2, (Integer) txtPerfil.getValue());
                ps.setInt(3, id);
                ps.setString(4, sistema);
                ps.executeUpdate();
                ps.close();
            } else {
                ps = c.prepareStatement("update USUARIO set LOGIN = ?, NOME = ? where ID_USUARIO = ?");
                ps.setString(1, login);
                ps.setString(2, txtNome.getText().trim());
                ps.setInt(3, id_usuario);
                ps.executeUpdate();
                ps.close();
                ps = c.prepareStatement("update USUARIO_SISTEMA set SENHA = ?, ID_PERFIL = ? where ID_USUARIO = ? and SISTEMA = ?");
                ps.setString(1, senha);
                ps.setInt(2, (Integer) txtPerfil.getValue());
                ps.setInt(3, id_usuario);
                ps.setString(4, sistema);
                ps.executeUpdate();
                ps.close();
            }
            c.commit();
            c.close();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        carregarUsuarios();
    }

    // Takes the user out of this system (its USUARIO_SISTEMA row); the USUARIO row stays.
    private void excluirUsuario() {
        if (id_usuario == null || !Util.confirmado("Excluir o usuário " + txtLogin.getText() + "?")) {
            return;
        }
        try {
            PreparedStatement ps = acesso.getConexao().prepareStatement("delete from USUARIO_SISTEMA where ID_USUARIO = ? and SISTEMA = ?");
            ps.setInt(1, id_usuario);
            ps.setString(2, sistema);
            ps.executeUpdate();
            ps.close();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        carregarUsuarios();
    }

    private void carregarPermissoes() {
        List<String> permitidos = new ArrayList<String>();
        try {
            PreparedStatement ps = acesso.getConexao().prepareStatement("select ITEM from USUARIO_PERMISSAO where ID_PERFIL = ? and SISTEMA = ? and PERMITIDO = 1");
            ps.setInt(1, (Integer) txtPerfilPermissao.getValue());
            ps.setString(2, sistema);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                permitidos.add(rs.getString(1));
            }
            ps.close();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        mdlPermissoes.setRowCount(0);
        for (UsuarioPermissao.Item item : itens) {
            String recuo = item.getChave().replaceAll("[^.]", "").replace(".", "      ");
            mdlPermissoes.addRow(new Object[]{recuo + item, permitidos.contains(item.getChave())});
        }
    }

    private void salvarPermissoes() {
        int perfil = (Integer) txtPerfilPermissao.getValue();
        Connection c = acesso.novaTransacao();
        try {
            PreparedStatement ps = c.prepareStatement("delete from USUARIO_PERMISSAO where ID_PERFIL = ? and SISTEMA = ?");
            ps.setInt(1, perfil);
            ps.setString(2, sistema);
            ps.executeUpdate();
            ps.close();
            ps = c.prepareStatement("insert into USUARIO_PERMISSAO (ID_PERFIL, SISTEMA, ITEM, PERMITIDO) values (?, ?, ?, ?)");
            for (int i = 0; i < itens.size(); i++) {
                ps.setInt(1, perfil);
                ps.setString(2, sistema);
                ps.setString(3, itens.get(i).getChave());
                ps.setInt(4, Boolean.TRUE.equals(mdlPermissoes.getValueAt(i, 1)) ? 1 : 0);
                ps.executeUpdate();
            }
            ps.close();
            c.commit();
            c.close();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        Util.mensagemInformacao("Permissões salvas.");
    }
}
