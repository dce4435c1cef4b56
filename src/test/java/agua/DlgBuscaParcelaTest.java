/*
 * Checks that DlgBuscaParcela finds a connection by name (mode 0) and by inscrição (mode 1). Each
 * search uses one of the extra filters its callers pass, one on the owner link and one on
 * movements, and the chosen Pessoa goes to the callback.
 */
package agua;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The search of water connections that the parcel jobs open. */
class DlgBuscaParcelaTest extends TesteBanco {

    @Test
    void buscaPorNomeEPorInscricaoComOsFiltrosDosChamadores() throws Exception {
        limparDados();
        criarLigacao(1, "1001", "ANA SOUZA", "RUA DAS FLORES", "10", 1, 0, 0, 0);
        criarLigacao(2, "1002", "BRUNO LIMA", "RUA DO SOL", "20", 0, 1, 1, 0);
        // A movement of the current exercise, so the movement filter used further on finds
        // connection 2.
        sql("INSERT INTO AGUA_MOVIMENTO (ID_AGUA, ID_EXERCICIO, PARCELA, VALOR) VALUES (2, " + Global.id_exercicio + ", 1, 10)");
        DlgBuscaParcela.Pessoa[] achada = new DlgBuscaParcela.Pessoa[1];

        // DlgCancelarAguaContribuinte's filter, with its unqualified columns, searched by name
        new DlgBuscaParcela(acesso.getConexao(), p -> achada[0] = p,
                " tp_vinculo=2 and dt_baixa is null and mi.id_exercicio=" + Global.id_exercicio, "Busca").buscar("BRUNO", 0);
        // The callback got connection 2, with its commercial flag set and residential flag clear.
        assertEquals("1002", achada[0].getInscricao());
        assertEquals("BRUNO LIMA", achada[0].getNome());
        assertEquals(2, achada[0].getId_agua());
        assertEquals(1, achada[0].getComercial());
        assertEquals(0, achada[0].getResidencial());

        // DlgImprimirCarne's filter on the movements, searched by inscrição
        achada[0] = null;
        new DlgBuscaParcela(acesso.getConexao(), p -> achada[0] = p,
                "  am.id_exercicio=" + Global.id_exercicio, "Busca").buscar("1002", 1);
        // The second search fills the address fields of the same connection.
        assertEquals("BRUNO LIMA", achada[0].getNome());
        assertEquals("RUA DO SOL", achada[0].getLogradouro_imv());
        assertEquals("20", achada[0].getNumero_imv());
    }
}
