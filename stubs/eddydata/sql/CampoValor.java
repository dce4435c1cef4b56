// Stand-in for the outside framework library class eddydata.sql.CampoValor: one column of a
// record (name, java.sql.Types type and value). eddydata.modelo.ModeloCadastro keeps these for
// the key and the internal fields, loads them in preencherCampos and writes them in
// gerarSqlAlteracao.
package eddydata.sql;

public class CampoValor {

    private final String campo;
    private final int tipo;
    private Object valor;

    public CampoValor(String campo, int tipo, Object valor) {
        this.campo = campo;
        this.tipo = tipo;
        this.valor = valor;
    }

    public String getCampo() {
        return campo;
    }

    public int getTipo() {
        return tipo;
    }

    public Object getValor() {
        return valor;
    }

    public void setValor(Object valor) {
        this.valor = valor;
    }
}
