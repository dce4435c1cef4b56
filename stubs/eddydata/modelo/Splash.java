// Stand-in for the outside library class eddydata.modelo.Splash: an undecorated window showing an
// image from the classpath; after the given time it closes itself and runs the callback.
package eddydata.modelo;

import componente.Callback;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

public class Splash extends JWindow {

    public Splash(String caminho, int milisegundos, final Callback callback) {
        getContentPane().add(new JLabel(new ImageIcon(getClass().getResource(caminho))));
        pack();
        setLocationRelativeTo(null);
        Timer timer = new Timer(milisegundos, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
                callback.acao();
            }
        });
        timer.setRepeats(false);
        timer.start();
    }
}
