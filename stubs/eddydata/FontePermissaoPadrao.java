// Stand-in for the outside library class eddydata.FontePermissaoPadrao: reads from the database
// (USUARIO_PERMISSAO) the items of the permission tree that a profile may use.
package eddydata;

import componente.Acesso;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public class FontePermissaoPadrao {

    private Acesso acesso;
    private int id_perfil;

    public FontePermissaoPadrao(Acesso acesso, int id_perfil) {
        this.acesso = acesso;
        this.id_perfil = id_perfil;
    }

    // Keys of the items the profile may use (rows with PERMITIDO = 1).
    public Set<String> getItensPermitidos() {
        Set<String> itens = new HashSet<String>();
        try {
            PreparedStatement ps = acesso.getConexao().prepareStatement("select ITEM from USUARIO_PERMISSAO where ID_PERFIL = ? and PERMITIDO = 1");
            ps.setInt(1, id_perfil);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                itens.add(rs.getString(1));
            }
            ps.close();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return itens;
    }
}
