// Stand-in for the outside library class comum.cadastro.ComboGlobal: the shared city/UF defaults,
// the flags that screens switch off while they fill forms in code, and the neighbourhood combo
// filled with the neighbourhoods of a city.
package comum.cadastro;

import eddydata.sql.Valor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JComboBox;

public class ComboGlobal {

    public static int padraoCidade;
    public static String padraoUF;
    public static boolean[] IptuOn = {true, true, true, true};
    public static boolean[] PropertyOn = {true, true, true, true};

    public JComboBox cmbBairroEntrega = new JComboBox();

    public ComboGlobal() {
    }

    // The flag's meaning is not known from the callers (always true); it is not used.
    public ComboGlobal(boolean flag) {
    }

    // Fills cmbBairroEntrega with Valor(ID_BAIRRO, NOME) of the city's neighbourhoods. The callers
    // always pass 3 as the last argument; its meaning is not known and it is not used.
    public void preencherCmbBairro(Connection transacao, int id_cidade, int combo) {
        cmbBairroEntrega.removeAllItems();
        try {
            PreparedStatement ps = transacao.prepareStatement("select ID_BAIRRO, NOME from BAIRRO where ID_CIDADE = ? order by NOME");
            ps.setInt(1, id_cidade);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Valor v = new Valor();
                v.setValor(rs.getInt(1));
                v.setAlias(rs.getString(2));
                cmbBairroEntrega.addItem(v);
            }
            ps.close();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }
}
