// Stand-in for the outside library class comum.modelo.FrmPrincipal: the main-window shell the
// program's Principal extends. A top bar with the partner's name, a body that shows either the
// default panel or one screen with its title, and a callback that screens call when they close,
// which puts the default body back.
package comum.modelo;

import componente.Callback;
import componente.Parceiro;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FrmPrincipal extends JFrame {

    protected JPanel pnlTopo;
    protected Callback callback = new Callback() {
        public void acao() {
            exibirCorpoPadrao();
        }
    };
    private JPanel corpo;
    private JPanel corpoPadrao;

    public FrmPrincipal(Parceiro parceiro, String titulo) {
        super(titulo);
        pnlTopo = new JPanel(new BorderLayout());
        JLabel lblParceiro = new JLabel(parceiro.toString());
        lblParceiro.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
        pnlTopo.add(lblParceiro, BorderLayout.WEST);
        getContentPane().add(pnlTopo, BorderLayout.NORTH);
    }

    public void setCorpo(JPanel corpo) {
        this.corpo = corpo;
    }

    public void setCorpoPadrao(JPanel corpoPadrao) {
        this.corpoPadrao = corpoPadrao;
    }

    public void exibirPanel(JPanel painel, String janela) {
        JLabel lblJanela = new JLabel(janela);
        lblJanela.setFont(new Font("Dialog", Font.BOLD, 14));
        lblJanela.setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));
        corpo.removeAll();
        corpo.add(lblJanela, BorderLayout.NORTH);
        corpo.add(painel, BorderLayout.CENTER);
        corpo.revalidate();
        corpo.repaint();
    }

    public void exibirCorpoPadrao() {
        corpo.removeAll();
        corpo.add(corpoPadrao, BorderLayout.CENTER);
        corpo.revalidate();
        corpo.repaint();
    }

    public void centralizar() {
        setLocationRelativeTo(null);
    }
}
