/*
 * Holds the values of one instalment: amounts, due date, bank number, the related person, property
 * and water ids, and free text. Each field has a getter and setter that store values without
 * checks or conversion.
 */
package agua;

import java.util.Date;

public class Parcela {

    /**
     * Kept separate from numero_parcela, and each setter writes only its own field.
     */
    private int parcela;
    private double vl_total;
    private Date vencimento;
    /**
     * A Long rather than a long, so it can be null. The int fields default to 0 instead.
     */
    private Long nosso_numero;
    private int id_pessoa;
    private int id_agua;
    private int id_imovel;
    private int id_imovel_entrega;
    private String inscricao;
    private int numero_parcela;
    private String descricao;
    private double vl_parcela;
    private int id_movimento;
    private String observacao;
    private String mensagem;

    public double getVl_parcela() {
        return vl_parcela;
    }

    public void setVl_parcela(double vl_parcela) {
        this.vl_parcela = vl_parcela;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public int getParcela() {
        return parcela;
    }

    public void setParcela(int parcela) {
        this.parcela = parcela;
    }

    public double getVl_total() {
        return vl_total;
    }

    public void setVl_total(double vl_total) {
        this.vl_total = vl_total;
    }

    public Date getVencimento() {
        return vencimento;
    }

    public void setVencimento(Date vencimento) {
        // The Date is kept by reference, so later changes to the caller's object also change this
        // instalment's due date.
        this.vencimento = vencimento;
    }

    public Long getNosso_numero() {
        return nosso_numero;
    }

    public void setNosso_numero(Long nosso_numero) {
        // Accepts null, which getNosso_numero then returns unchanged.
        this.nosso_numero = nosso_numero;
    }

    public int getId_pessoa() {
        return id_pessoa;
    }

    public void setId_pessoa(int id_pessoa) {
        this.id_pessoa = id_pessoa;
    }

    public int getId_imovel() {
        return id_imovel;
    }

    public void setId_imovel(int id_imovel) {
        this.id_imovel = id_imovel;
    }

    public int getId_imovel_entrega() {
        return id_imovel_entrega;
    }

    public void setId_imovel_entrega(int id_imovel_entrega) {
        this.id_imovel_entrega = id_imovel_entrega;
    }

    public int getId_agua() {
        return id_agua;
    }

    public void setId_agua(int id_agua) {
        this.id_agua = id_agua;
    }

    public String getInscricao() {
        return inscricao;
    }

    public void setInscricao(String inscricao) {
        this.inscricao = inscricao;
    }

    public int getNumero_parcela() {
        return numero_parcela;
    }

    public void setNumero_parcela(int numero_parcela) {
        this.numero_parcela = numero_parcela;
    }

    public int getId_movimento() {
        return id_movimento;
    }

    public void setId_movimento(int id_movimento) {
        this.id_movimento = id_movimento;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }
}
