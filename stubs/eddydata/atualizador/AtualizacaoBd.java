// Stand-in for the outside library class eddydata.atualizador.AtualizacaoBd: one jar entry (id,
// path, version) registered with the Atualizador.
package eddydata.atualizador;

import java.sql.Connection;

public class AtualizacaoBd {

    private Connection transacao;
    private String id;
    private String arquivo;
    private int versao;

    public AtualizacaoBd(Connection transacao, String id, String arquivo, int versao) {
        this.transacao = transacao;
        this.id = id;
        this.arquivo = arquivo;
        this.versao = versao;
    }
}
