/*
 * Holds process-wide static settings and session state for the AGUA module: version numbers,
 * configuration flags, the current exercise and city, the organ code, the competência and the
 * logged user, plus a few helpers. The fields are plain mutable statics, and atualizaConfiguracao
 * reloads them through Main.inicializarGlobal. getIdBancoBoleto reads by Orgao.id and
 * verificaSeUltimoExercicio reads by id_exercicio, so both depend on those values being set first.
 */
package agua;

import componente.Acesso;
import componente.Parceiro;
import componente.Propriedades;
import componente.Util;
import componente.Versao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Global {

    public static Versao versao = new Versao(24, 01, 001);
    public static Versao versaoMinima = new Versao(15, 8, 1);
    public static Parceiro parceiro;
    public static Propriedades propriedades;
    public static boolean administrador;
    public final static String programaEdicaoExterno = "programa_edicao_externa";
    public final static String arquivoConfiguracao = "acesso.ini";
    public static final String id_aplicativo = "AGUA";
    /**
     * Current exercise, 0 until assigned. verificaSeUltimoExercicio builds its query from it.
     */
    public static int id_exercicio = 0;
    public static int defaultCity = 1;//id_cidade
    public static String[] configuracao = new String[7];
    public static boolean imprimirPagos = false;
    public static Integer utilizarBoleto = 0;
    public static Integer usaCarne_tresvias = 0;
    public static String mascaraInscricao = "";
    public static Integer tipo_juros = 0;
    public static boolean logradouroManual = false;
    public static int mensagem_juros_multa=0;
    public static int endereco_boleto=0;
    public static boolean usa_cartao_cidadao = false; //flag para personalização de alguns aplicativos pertencentes ao cartão do cidadão.
    public static boolean usa_itbi  = false; //flag que informa se cliente usa itbi.
    public static String entidade; //nome (basico) do cliente.
    public static boolean cotaAnual = false;
    public static boolean cotaMensal = false;
    /**
     * Boxed, so it stays null until assigned, unlike the int fields, which start at 0.
     */
    public static Integer febraban; //tipo de carne febraban definido na configuração.
    public static String texto_cobranca = "";
    public static String modelo_certidao = "";    
    public static int id_cidade = 0; //ID da cidade atual.
    public static boolean usa_num_cert_geral = false;
    public static boolean controle_automatico = false; //flag de controle de matricula automatico, se falso controle é manual.
    public static Integer usaBloqueio_exercicio = 0;
    public static Integer usaAtribuicao_automatica_insc = 0;

    public final static String urlWiki = "http://wiki.example/helpwiki/index.php/IPTU";

    public static class Orgao {

        /**
         * Organ code used as the IPTU_CONFIGURACAO key in getIdBancoBoleto.
         */
        public static String id = "0000";
    }

    public static class Competencia {

        public static int ano = 0;
        public static byte mes = 0;

        /**
         * Builds a yyyymm-style integer by zero-padding each part and parsing the joined text. For
         * example, ano 12 and mes 3 give "0012" plus "03", which parses to 1203, and the defaults
         * of 0 and 0 give 0.
         */
        public static int obterCompetencia() {
            DecimalFormat format = new DecimalFormat();
            format.applyPattern("00");
            String smes = format.format(mes);
            format.applyPattern("0000");
            String sano = format.format(ano);

            return Integer.parseInt(sano + smes);
        }
    }

    public static class Usuario {

        public static String nome = "";
        public static String login = "";
        public static int id_perfil = -1;
        public static String senha = "";
    }

    public static void atualizaConfiguracao(Acesso acesso) {
        Main.inicializarGlobal(acesso.getConexao());
    }

    /**
     * Parses the text as dd/MM/yyyy, then compares each typed part with the parsed calendar,
     * because lenient parsing rolls an overflow forward. For example, day 31 of month 2 becomes a
     * day in month 3, so the day check fails and false is returned with no message.
     */
    public static boolean testDate(String dateStr) {
        try {
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            Calendar cal = new GregorianCalendar();
            cal.setTime(df.parse(dateStr));
            String[] data = dateStr.split("/");
            String dia = data[0];
            String mes = data[1];
            String ano = data[2];
            if (Integer.parseInt(dia) != cal.get(GregorianCalendar.DAY_OF_MONTH)) {
                return false;
            }
            if (Integer.parseInt(mes) != cal.get(GregorianCalendar.MONTH) + 1) {
                return false;
            }
            if (Integer.parseInt(ano) != cal.get(GregorianCalendar.YEAR)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            Util.mensagemErro("Data incorreta!");
            return false;
        }
    }

    /**Metodo que retorna a data atual do sistema (dd/MM/yyyy)*/
    public static String getDate() {
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = new Date();
        return dateFormat.format(date);
    }

    public static String getRodape() {
        // The footer text is the partner's toString, and getParceiro creates the partner on first
        // use.
        return Global.getParceiro().toString();
    }

    public static Parceiro getParceiro() {
        // When no partner was set, the default partner value is created and kept for later calls.
        if (parceiro == null) {
            parceiro = new Parceiro(Parceiro.Parceiria.eddydata);
        }
        return parceiro;
    }

    /**
     * Configura o parceiro que será mostrado no rodapé do sistema.
     *
     * @param aParceiro parceiro novo
     */
    public static void setParceiro(Parceiro aParceiro) {
        parceiro = aParceiro;
    }

    /**
     * Buscar o id do boleto default no banco.
     * Caso seja null deve se tratar em tempo de uso
     * @param c conexao
     * @return int ou null
     */
    public static Integer getIdBancoBoleto(Connection c) {
        String sql = "select ID_BANCO_BOLETO from IPTU_CONFIGURACAO where ID_ORGAO = ?";
        try {
            PreparedStatement ps = c.prepareStatement(sql);
            ps.setString(1, Orgao.id);
            ResultSet rs = ps.executeQuery();
            try {
                if (rs.next()) {
                    // getObject is checked first because getInt returns 0 for SQL NULL. A missing
                    // row and a NULL column both give null.
                    return rs.getObject(1) == null ? null : rs.getInt(1);
                } else {
                    return null;
                }
            } finally {
                // Closes the statement, and with it the result set.
                rs.getStatement().close();
            }
        } catch (SQLException ex) {
            // SQL failures are rethrown unchecked, whereas verificaSeUltimoExercicio swallows
            // them.
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Verifica se existe o exercicio seguinte ao exercicio atual.
     */
    public static boolean verificaSeUltimoExercicio(Connection c) {
        boolean existe_seguinte = false;
        // The addition is left to the database. For example, id_exercicio 5 yields WHERE
        // ID_EXERCICIO = 5 + 1, which matches exercise 6.
        String sql = "SELECT * FROM  EXERCICIO WHERE ID_EXERCICIO = " + id_exercicio + " + " + 1;
        try {
            ResultSet rs = c.createStatement().executeQuery(sql);            
            if (rs.next()) {
               existe_seguinte = true;              
            }            
            rs.getStatement().close();
        } catch (Exception e) {
            // Any failure is printed, and the method then reports that there is no next exercise.
            System.out.println("Falha ao localizar exercicio! " + e);
        }           
        return existe_seguinte;
    }

}
