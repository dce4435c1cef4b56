// Stand-in for the outside library class eddydata.atualizador.AtualizacaoBd: one jar entry (id,
// path, version) registered with the Atualizador, which has no update server to use it with, so
// nothing of it is kept.
package eddydata.atualizador;

import java.sql.Connection;

public class AtualizacaoBd {

    public AtualizacaoBd(Connection transacao, String id, String arquivo, int versao) {
    }
}
