/*
 * Holds the ids linking a water record to a person, a property and a delivery property, together
 * with its list of parcels.
 */
package agua;

import java.util.ArrayList;
import java.util.List;

public class AguaParcelas {

    
    private int idAgua;
    private int idPessoa;
    private int idImovel;
    private int idImovelEntrega;
    /**
     * This starts as an empty list, so it is not null unless setParcelas passes null.
     */
    private List<Parcela> parcelas = new ArrayList<>();

    public int getIdAgua() {
        return idAgua;
    }

    public void setIdAgua(int idAgua) {
        this.idAgua = idAgua;
    }

    public int getIdPessoa() {
        return idPessoa;
    }

    public void setIdPessoa(int idPessoa) {
        this.idPessoa = idPessoa;
    }

    public int getIdImovel() {
        return idImovel;
    }

    public void setIdImovel(int idImovel) {
        this.idImovel = idImovel;
    }

    public int getIdImovelEntrega() {
        return idImovelEntrega;
    }

    public void setIdImovelEntrega(int idImovelEntrega) {
        this.idImovelEntrega = idImovelEntrega;
    }
    
  
    public List<Parcela> getParcelas() {
        // Returns the stored list itself, so changes made by the caller are seen here.
        return parcelas;
    }

    public void setParcelas(List<Parcela> parcelas) {
        this.parcelas = parcelas;
    }
    
    
}
