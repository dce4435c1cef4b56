// Stand-in for the outside library class eddydata.modelo.Login2: the login window. It shows
// itself, connects to the database named in the properties (host, porta, banco, usuario, senha),
// runs the structure updater and aposConectar; "Entrar" checks login and password against
// USUARIO / USUARIO_SISTEMA for the system, asks permitirLogar, calls aposLogar and closes.
package eddydata.modelo;

import componente.Acesso;
import componente.Propriedades;
import componente.Util;
import componente.Versao;

import eddydata.modelo.abstrato.ModeloAtualizarEstruturaBdAbstrato;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class Login2 extends JFrame {

    private Propriedades propriedades;
    private String sistema;
    private ModeloAtualizarEstruturaBdAbstrato atualizadorEstrutura;
    private Acesso acesso;
    private Connection transacao;
    private JTextField txtLogin;
    private JPasswordField txtSenha;
    private JPanel pnlExtra;

    public Login2(String titulo, Propriedades propriedades, String sistema, Versao versao, Versao versaoMinima, ModeloAtualizarEstruturaBdAbstrato atualizadorEstrutura) {
        super(titulo);
        this.propriedades = propriedades;
        this.sistema = sistema;
        this.atualizadorEstrutura = atualizadorEstrutura;
        initComponents(versao);
        aposInstanciar();
        setLocationRelativeTo(null);
        setVisible(true);
        conectar();
    }

    private void initComponents(Versao versao) {
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setResizable(false);

        JPanel pnlCampos = new JPanel(new GridLayout(4, 1, 0, 2));
        pnlCampos.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        txtLogin = new JTextField(25);
        txtLogin.setName("txtLogin");
        txtSenha = new JPasswordField(25);
        txtSenha.setName("txtSenha");
        pnlCampos.add(new JLabel("Usuário:"));
        pnlCampos.add(txtLogin);
        pnlCampos.add(new JLabel("Senha:"));
        pnlCampos.add(txtSenha);

        pnlExtra = new JPanel(new BorderLayout());

        JPanel pnlBotoes = new JPanel(new BorderLayout());
        pnlBotoes.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        JButton btnEntrar = new JButton("Entrar");
        btnEntrar.setName("btnEntrar");
        btnEntrar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                entrar();
            }
        });
        pnlBotoes.add(new JLabel("Versão " + versao.getVersao()), BorderLayout.WEST);
        pnlBotoes.add(btnEntrar, BorderLayout.EAST);

        getContentPane().add(pnlCampos, BorderLayout.NORTH);
        getContentPane().add(pnlExtra, BorderLayout.CENTER);
        getContentPane().add(pnlBotoes, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(btnEntrar);
        pack();
    }

    // Hook run from the constructor once the window is built; the subclass adds its extra panel.
    protected void aposInstanciar() {
    }

    public void aposConectar(Acesso acesso, Connection transacao) {
    }

    public boolean permitirLogar() {
        return true;
    }

    public void aposLogar(Acesso acesso, Connection transacao, int id_usuario, int id_perfil) {
    }

    public void setExtra(JPanel extra) {
        pnlExtra.removeAll();
        pnlExtra.add(extra, BorderLayout.CENTER);
    }

    public Propriedades getPropriedades() {
        return propriedades;
    }

    public void setId_orgao(String id_orgao) {
    }

    private void conectar() {
        try {
            acesso = new Acesso(propriedades);
            acesso.getConexao();
        } catch (RuntimeException ex) {
            acesso = null;
            Util.mensagemErro("Não foi possível conectar ao banco de dados.\n" + ex.getMessage());
            return;
        }
        atualizadorEstrutura.atualizar(acesso);
        transacao = acesso.novaTransacao();
        aposConectar(acesso, transacao);
    }

    private void entrar() {
        if (acesso == null) {
            conectar();
            if (acesso == null) {
                return;
            }
        }
        String login = txtLogin.getText().trim();
        String senha = new String(txtSenha.getPassword());
        if (login.length() == 0 || senha.length() == 0) {
            Util.mensagemAlerta("Informe o usuário e a senha!");
            return;
        }
        int id_usuario;
        int id_perfil;
        try {
            PreparedStatement ps = transacao.prepareStatement("select U.ID_USUARIO, US.ID_PERFIL from USUARIO U "
                    + "inner join USUARIO_SISTEMA US on US.ID_USUARIO = U.ID_USUARIO "
                    + "where U.LOGIN = ? and US.SENHA = ? and US.SISTEMA = ?");
            ps.setString(1, login);
            ps.setString(2, senha);
            ps.setString(3, sistema);
            ResultSet rs = ps.executeQuery();
            boolean achou = rs.next();
            id_usuario = achou ? rs.getInt(1) : 0;
            id_perfil = achou ? rs.getInt(2) : 0;
            ps.close();
            if (!achou) {
                Util.mensagemAlerta("Usuário ou senha inválidos!");
                txtSenha.setText("");
                return;
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        if (!permitirLogar()) {
            return;
        }
        aposLogar(acesso, transacao, id_usuario, id_perfil);
        try {
            transacao.commit();
            transacao.close();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        dispose();
    }
}
