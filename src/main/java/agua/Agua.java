/*
 * Lists water records as a searchable grid and hosts the insert and edit form for them. getGridSql
 * builds the grid query. It takes the exercise id from Global, the active or inactive status from
 * the checkbox of the AguaMnu submenu added in the constructor, and the search text, filter and
 * ordering chosen in the inherited controls. inserir and alterar both go through cadastro.
 * cadastro swaps the grid for an AguaCad form and restores it through a callback when the form
 * finishes. aoFechar notifies the callback given at construction.
 */
package agua;

import componente.Acesso;
import componente.Callback;
import componente.Util;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.abstrato.ModeloAbstratoBusca;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JFrame;

public class Agua extends ModeloAbstratoBusca {

    private Callback callback;
    private Acesso acesso;

    public Agua(Acesso acesso, Callback callback) {
        super(acesso, "Água");
        // Whenever the panel itself gains focus, focus is passed on to the search field.
        this.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtBuscar.requestFocus();
            }
        });
        // Kept so aoFechar can notify the caller; it may be null.
        this.callback = callback;
        this.acesso = acesso;
        // The submenu must be created here, before any query is built, because getGridSql reads
        // its static checkbox.
        addSubmenu(new AguaMnu(acesso));

        setExibirItensParcialmente(true);
    }

    @Override
    protected void eventoF6() {
        // With the exit label visible, the screen closes through the inherited close path.
        // Otherwise the whole window is disposed, which requires the top-level ancestor to be a
        // JFrame or the cast throws.
        if (lblSair.isVisible()) {
            fechar();
        } else {
            ((JFrame) getTopLevelAncestor()).dispose();
        }
    }

    @Override
    protected String condicoesSqlGrid() {
        // No extra conditions are added here; all filtering is done in getGridSql.
        return "";
    }

    @Override
    protected void inserir() {
        cadastro(ModeloCadastro.TipoOperacao.insercao, null);
    }

    @Override
    protected void alterar() {
        // A null key means no row is selected, so the form is not opened.
        String[] chave = getChaveSelecao();
        if (chave == null) {
            Util.mensagemInformacao("Selecione um item!");
        } else {
            cadastro(ModeloCadastro.TipoOperacao.alteracao, chave);
        }
    }

    protected void cadastro(ModeloCadastro.TipoOperacao operacao, String[] chave) {
        // An insertion always starts from a null key, even if a caller passed one.
        if (operacao == ModeloCadastro.TipoOperacao.insercao) {
            chave = null;
        }

        pnlMenuPrincipal.setVisible(false);

        final AguaCad cad = new AguaCad(acesso, chave);

        // The callback runs when the form finishes. It removes the form, shows and refills the
        // grid, and focuses the table if a row is still selected, else the search field. Only then
        // does it bring the main menu back.
        cad.setCallback(new Callback() {
            public void acao() {
                remove(cad);
                exibirGrid(true);
                preencherGrid();
                if (tblListagem.getSelectedRow() != -1) {
                    tblListagem.requestFocus();
                } else {
                    txtBuscar.requestFocus();
                }
                pnlMenuPrincipal.setVisible(true);
            }
        });

        // The grid is hidden before the form is added, so only the form is shown.
        exibirGrid(false);
        add(cad);
        cad.setVisible(true);
        cad.requestFocus();
    }

    @Override
    protected String getTabela() {
        return "AGUA";
    }

    @Override
    protected String[] getGridColunas() {
        return new String[]{"Inscrição", "Proprietário", "Logradouro", "Numero", "Bairro"};
    }

    @Override
    protected String getGridSql() {

        // Commas are stripped from the search text before it is used in a filter value.
        String txtBusca = txtBuscar.getText().replace(",", "");
        String sql = "";
        int idx = -1;
        String filtro;
        String whereBase = "";
        // A checked box lists only status 1 rows and an unchecked box only status 0, so the two
        // sets never appear together.
        if (AguaMnu.ckMostrarInativos.isSelected()) {
            whereBase += " AND II.STATUS = 1";
        } else {
            whereBase += " AND II.STATUS = 0";
        }

        // DISTINCT collapses repeated rows from the PESSOA_IMOVEL join. The owner is the first
        // person with TP_VINCULO 2 and no DT_BAIXA for the same exercise. ID_AGUA is selected
        // after the five shown columns and matches the key from getChavePrimaria.
        sql = " SELECT DISTINCT II.INSCRICAO, \n"
                + "      (SELECT P3.NOME FROM PESSOA P3 INNER JOIN PESSOA_IMOVEL PI3 ON P3.ID_PESSOA=PI3.ID_PESSOA "
                + "        WHERE PI3.ID_IMOVEL=II.ID_IMOVEL AND II.ID_EXERCICIO = PI3.ID_EXERCICIO AND PI3.TP_VINCULO = 2 AND "
                + "        (PI3.DT_BAIXA IS NULL or EXTRACT(YEAR FROM PI3.DT_BAIXA) = " + (Global.id_exercicio) + ") AND (PI3.DT_BAIXA IS NULL) "
                + "        ORDER BY PI3.DT_BAIXA LIMIT 1) AS PROPRIETARIO,\n"
                + " CASE WHEN AL.NOME IS NULL THEN L.NOME ELSE AL.NOME || ' ' || L.NOME END, I.NR_IMOVEL, \n"
                + " CASE WHEN AB.NOME IS NULL THEN B.NOME ELSE AB.NOME||' '||B.NOME END, \n"
                + " ID_AGUA  FROM AGUA A\n"
                + " INNER JOIN IPTU_IMOVEL II ON II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL\n"
                + " INNER JOIN PESSOA_IMOVEL PI ON PI.ID_IMOVEL = II.ID_IMOVEL AND II.ID_EXERCICIO = PI.ID_EXERCICIO AND PI.TP_VINCULO = 2 AND PI.DT_BAIXA IS NULL \n"
                + " INNER JOIN IMOVEL I ON I.ID_IMOVEL = II.ID_IMOVEL \n"
                + " INNER JOIN BAIRRO_LOGRADOURO BL ON I.ID_BAIRROLOGRADOURO = BL.ID_BAIRROLOGRADOURO \n"
                + " INNER JOIN CIDADE C ON C.ID_CIDADE = BL.ID_CIDADE \n"
                + " INNER JOIN LOGRADOURO L ON L.ID_LOGRADOURO = BL.ID_LOGRADOURO AND L.ID_CIDADE = BL.ID_CIDADE \n"
                + " LEFT JOIN ABREVIATURA AL ON L.ID_ABREVIATURA = AL.ID_ABREVIATURA \n"
                + " LEFT JOIN BAIRRO B ON BL.ID_BAIRRO = B.ID_BAIRRO AND BL.ID_CIDADE = B.ID_CIDADE \n"
                + " LEFT JOIN ABREVIATURA AB ON B.ID_ABREVIATURA = AB.ID_ABREVIATURA \n"
                + "WHERE II.ID_EXERCICIO = " + Global.id_exercicio + whereBase;

        try {
            // The selected filter index picks both the column from getFiltrarCampos and its SQL
            // type from getFiltrarTipo. A missing type, or -99, leaves the type at -1, which
            // compares with " = ".
            if ((idx = txtFiltrar.getSelectedIndex()) != -1) {
                String[] filtrar_campos = getFiltrarCampos();
                int[] filtrar_tipo = getFiltrarTipo();
                String cSelecionado = filtrar_campos[idx];
                int tipo = -1;
                if (filtrar_tipo != null) {
                    if (filtrar_tipo.length > idx) {
                        if (filtrar_tipo[idx] != -99) {
                            tipo = filtrar_tipo[idx];
                        }
                    }
                }

                String condicao;
                String inicio, fim;
                filtro = "";
                if (!txtBusca.equals("")) {
                    inicio = "";
                    fim = "";
                    // Text columns are matched case-insensitively with LIKE. The leading % is
                    // dropped only at index 0, so Inscrição is a prefix match. For example, "12"
                    // becomes LIKE '12%', while "silva" on Proprietário becomes upper(subquery)
                    // LIKE '%SILVA%'.
                    if (tipo == java.sql.Types.VARCHAR || tipo == java.sql.Types.CHAR) {
                        condicao = " LIKE ";
                        if (txtFiltrar.getSelectedIndex() > 0) {
                            inicio = "%";
                        }
                        fim = "%";
                        cSelecionado = "upper(" + cSelecionado + ")";
                    } else {
                        condicao = " = ";
                    }
                    filtro += " AND " + cSelecionado + condicao + Util.formatarValor(tipo, (inicio + txtBusca + fim).toUpperCase());
                    sql += filtro;
                }
            }
            // The clauses are appended in this order: the inherited group-by text, then ORDER BY,
            // then the 100-row limit unless "show all" is checked.
            String order = "";

            String orderGroupBy = getOrderGroupBy();
            if (orderGroupBy != null) {
                if (orderGroupBy.length() != 0) {
                    order += '\n' + orderGroupBy;
                }
            }

            if (txtOrdenar.getSelectedIndex() != -1) {
                order += " ORDER BY " + getOrdenarCampos()[txtOrdenar.getSelectedIndex()];
            }

            if (!chkExibirTodos.isSelected()) {
                order += " LIMIT 100 ";
            }

            sql += order;

            System.out.println("SQL da busca: " + sql);
            return sql;
        } catch (Exception ex) {
            Util.erro("Erro ao gerar busca.", ex);
            return null;
        }
    }

    @Override
    protected int[] getGridColunasTamanho() {
        return new int[]{50, 100, 100, 100, 5, 100, 10, 10};
    }

    @Override
    protected String[] getFiltrarNomes() {
        return new String[]{"Inscrição", "Proprietário", "Logradouro", "Numero", "Bairro"};
    }

    @Override
    protected String[] getFiltrarCampos() {
        // The entries line up by index with getFiltrarNomes. The owner filter uses the person from
        // the joined PESSOA_IMOVEL row rather than the displayed subquery.
        return new String[]{"II.INSCRICAO",
            "(SELECT P3.NOME FROM PESSOA P3 WHERE P3.ID_PESSOA=PI.ID_PESSOA LIMIT 1)",
            "(L.NOME || ' ' || I.NR_IMOVEL)",
            "I.NR_IMOVEL", "B.NOME"};
    }

    @Override
    protected int[] getFiltrarTipo() {
        return new int[]{java.sql.Types.VARCHAR, java.sql.Types.VARCHAR, java.sql.Types.VARCHAR,
            java.sql.Types.VARCHAR, java.sql.Types.VARCHAR, java.sql.Types.INTEGER,
            java.sql.Types.VARCHAR, java.sql.Types.VARCHAR, java.sql.Types.VARCHAR};
    }

    @Override
    protected String[] getOrdenarNomes() {
        return new String[]{"Inscrição", "Proprietário", "Logradouro", "Numero", "Bairro"};
    }

    @Override
    protected String[] getOrdenarCampos() {
        // The entries line up by index with getOrdenarNomes. PROPRIETARIO refers to the alias of
        // the owner subquery.
        return new String[]{"II.INSCRICAO", "PROPRIETARIO",
            "CASE WHEN AL.NOME IS NULL THEN L.NOME ELSE AL.NOME || ' ' || L.NOME END",
            "I.NR_IMOVEL",
            "CASE WHEN AB.NOME IS NULL THEN B.NOME ELSE AB.NOME||' '||B.NOME END"};
    }

    @Override
    protected String[] getChavePrimaria() {
        return new String[]{"ID_AGUA"};
    }

    @Override
    protected boolean remover(String[] chave) {
        return true;
    }

    @Override
    protected void aoFechar() {

        // The caller is notified only if a callback was supplied.
        if (callback != null) {
            callback.acao();
        }
    }

    @Override
    protected String getSql() {
        return getGridSql();
    }
}
