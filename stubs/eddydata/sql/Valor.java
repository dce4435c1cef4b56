// Stand-in for the outside framework library class eddydata.sql.Valor: a value with a display
// alias, used as a combo item. toString() gives the alias (what a JComboBox shows); equals and
// hashCode compare the values, so setSelectedItem(new Valor(v, null)) finds the item holding v.
package eddydata.sql;

public class Valor {

    private Object valor;
    private String alias;

    public Valor() {
    }

    public Valor(Object valor, String alias) {
        this.valor = valor;
        this.alias = alias;
    }

    public Object getValor() {
        return valor;
    }

    public void setValor(Object valor) {
        this.valor = valor;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public String toString() {
        return alias == null ? "" : alias;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Valor)) {
            return false;
        }
        Object outro = ((Valor) o).valor;
        return valor == null ? outro == null : valor.equals(outro);
    }

    @Override
    public int hashCode() {
        return valor == null ? 0 : valor.hashCode();
    }
}
