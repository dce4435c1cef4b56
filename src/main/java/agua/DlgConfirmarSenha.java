/*
 * Asks the current user to retype their password and records whether it matched. Both the confirm
 * button and eventoF6 copy the password field into a string and compare it with the global user's
 * stored password. A match sets the permitir flag and closes the dialog; a mismatch shows an alert
 * and leaves the dialog open for another attempt. The close button, eventoF5 and the window's
 * close action all dispose the dialog without changing the flag, so the caller reads isPermitir
 * after disposal to learn the outcome.
 */
package agua;

import componente.HotkeyDialog;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class DlgConfirmarSenha extends HotkeyDialog {

    /**
     * False by default. Only a matching password or a direct setPermitir call makes it true, and
     * nothing inside the dialog resets it.
     */
    private boolean permitir;
    private JButton btnConfirmar;
    private JButton btnFechar;
    private ButtonGroup buttonGroup1;
    private JLabel jLabel5;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JSeparator jSeparator1;
    private JSeparator jSeparator3;
    private JLabel labTitulo;
    private JLabel lblIcone;
    private JPanel pnlCorpo;
    private JPasswordField txtSenha;
    

    /**
     * Created with no owner window. The title set here replaces the one initComponents assigns, so
     * this call must stay after it.
     */
    public DlgConfirmarSenha() {
        super(null, true);
        initComponents();
        setTitle("Senha Usuário");
        centralizar();
    }

    /**
     * Public so code outside the dialog can close it as well; eventoF5 also routes here.
     */
    public void fechar() {
        dispose();
    }

    private void verificar() {
        
        // Rebuilds the char array from the password field into a String before comparing.
        StringBuilder sen = new StringBuilder();
        char[] ca_sen = txtSenha.getPassword();
        for (int i = 0; i < ca_sen.length; i++) {
            sen.append(ca_sen[i]);
        }
        String senha = sen.toString();
        
        // Uses an exact, case-sensitive comparison. On a mismatch the typed text stays in the
        // field and permitir keeps its current value.
        if (!Global.Usuario.senha.equals(senha)){
            Util.mensagemAlerta("Senha incorreta. Favor digite novamente");
        } else {
            // The flag is set before closing, so it is already true once the dialog is disposed.
            setPermitir(true);
            eventoF5();
        }
    }
    
    /**
     * The confirm button also leads here.
     */
    protected void eventoF6(){
        verificar();
    }
    
    /**
     * Closing leaves permitir unchanged, so cancelling yields false unless an earlier check
     * passed.
     */
    protected void eventoF5(){fechar();}

    /**
     * Places the title and padlock icon at the top, the password prompt in the centre and the
     * confirm and close buttons at the bottom, then packs the dialog.
     */
    private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        jPanel1 = new JPanel();
        labTitulo = new JLabel();
        lblIcone = new JLabel();
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        jSeparator3 = new JSeparator();
        btnFechar = new JButton();
        btnConfirmar = new JButton();
        pnlCorpo = new JPanel();
        jSeparator1 = new JSeparator();
        jLabel5 = new JLabel();
        txtSenha = new JPasswordField();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The constructor's setTitle overwrites this title.
        setTitle("Abertura de exercício");

        jPanel1.setPreferredSize(new Dimension(100, 65));

        labTitulo.setFont(new Font("Dialog", 1, 14));
        labTitulo.setText("Senha Usuário");

        lblIcone.setIcon(new ImageIcon(getClass().getResource("/eddydata/img/cadeado_47.png")));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(labTitulo)
                .addPreferredGap(LayoutStyle.RELATED, 65, Short.MAX_VALUE)
                .add(lblIcone, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(lblIcone)
                    .add(labTitulo))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        getContentPane().add(jPanel1, BorderLayout.NORTH);

        jPanel2.setPreferredSize(new Dimension(100, 50));
        jPanel2.setLayout(new BorderLayout());

        jPanel4.setBackground(new Color(237, 237, 237));
        jPanel4.setOpaque(false);

        jSeparator3.setBackground(new Color(238, 238, 238));
        jSeparator3.setForeground(new Color(183, 206, 228));

        btnFechar.setFont(new Font("Dialog", 0, 12));
        btnFechar.setMnemonic('C');
        btnFechar.setText("F5 - Fechar");
        btnFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnFecharActionPerformed(evt);
            }
        });

        btnConfirmar.setFont(new Font("Dialog", 0, 12));
        btnConfirmar.setMnemonic('O');
        btnConfirmar.setText("F6 - Confirmar");
        btnConfirmar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnConfirmarActionPerformed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // The confirm button keeps its natural width, while the close button stretches to fill the
        // rest of the row.
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jSeparator3, GroupLayout.DEFAULT_SIZE, 234, Short.MAX_VALUE)
            .add(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .add(btnConfirmar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnFechar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .add(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnFechar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(btnConfirmar))
                .add(14, 14, 14))
        );

        jPanel2.add(jPanel4, BorderLayout.CENTER);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pnlCorpo.setBackground(new Color(250, 250, 250));

        jSeparator1.setBackground(new Color(239, 243, 231));
        jSeparator1.setForeground(new Color(183, 206, 228));

        jLabel5.setFont(new Font("Bitstream Vera Sans", 0, 12));
        jLabel5.setText("Favor, digite sua senha para confirmar:");

        txtSenha.setFont(new Font("Dialog", 1, 11));
        txtSenha.setPreferredSize(new Dimension(4, 21));
        txtSenha.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtSenhaKeyPressed(evt);
            }
        });

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        // A filler gap pushes the prompt label to the right, and the password field spans the full
        // width.
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jSeparator1)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
                        .add(0, 0, Short.MAX_VALUE)
                        .add(jLabel5))
                    .add(txtSenha, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel5)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(txtSenha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(20, Short.MAX_VALUE))
        );

        getContentPane().add(pnlCorpo, BorderLayout.CENTER);

        pack();
    }

    private void btnFecharActionPerformed(ActionEvent evt) {
        eventoF5();
    }

    private void btnConfirmarActionPerformed(ActionEvent evt) {
        eventoF6();
    }

    private void txtSenhaKeyPressed(KeyEvent evt) {
    }

    /**
     * Returns the result that callers read after the dialog has been disposed.
     */
    public boolean isPermitir() {
        return permitir;
    }

    /**
     * Public, so a caller can also preset or reset the flag before showing the dialog.
     */
    public void setPermitir(boolean permitir) {
        this.permitir = permitir;
    }
    
}
