// Stand-in for the outside library class eddydata.atualizador.Atualizador: the updater of the
// program's jars from the maker's update server. That server can't be had, so this stand-in
// ignores the registered entries, changes no file and never finds a web update.
package eddydata.atualizador;

import componente.Acesso;
import componente.Versao;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

public class Atualizador {

    private Acesso acesso;

    public Atualizador(Acesso acesso, Versao versao) {
        this.acesso = acesso;
    }

    public Connection getTransacao() {
        return acesso.getConexao();
    }

    public void addAtualizacao(AtualizacaoBd atualizacao) {
    }

    // No update server: nothing to download, no jar is replaced.
    public void atualizar() throws SQLException, IOException {
    }

    public boolean possuiAtualizacaoWeb() {
        return false;
    }

    // Never reached (possuiAtualizacaoWeb is false); no update server.
    public void atualizarViaWeb() {
    }
}
