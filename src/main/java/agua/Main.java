/*
 * Starts the application and carries it from license registration to the main window. main checks
 * the registration, sends standard error to an error log that is also echoed to the console, loads
 * acesso.ini and shows a splash whose callback calls exibirLogin. The login window's hooks share
 * state: aposInstanciar creates corpoLogin, which the other hooks dereference. aposConectar
 * creates the file updater that aposLogar's background thread later reads. aposLogar sets
 * Global.Orgao.id before calling inicializarGlobal, whose queries filter by that id, and opens
 * Principal last. Settings reach the rest of the program through static fields of Global and
 * ComboGlobal.
 */
package agua;

import componente.Acesso;
import componente.Callback;
import componente.InfoComponente;
import componente.Parceiro;
import componente.Propriedades;
import componente.Util;

import comum.basedados.Atualizacoes1;
import comum.cadastro.ComboGlobal;

import eddydata.atualizador.AtualizacaoBd;
import eddydata.atualizador.Atualizador;
import eddydata.errorlog.ErrorLog;
import eddydata.modelo.Login2;
import eddydata.modelo.Splash;
import eddydata.modelo.abstrato.ModeloAtualizarEstruturaBdAbstrato;
import eddydata.registro.Registro;
import eddydata.registro.RegistroException;
import eddydata.sql.Funcao;

import ireport_lib.Info;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Main {

    /**
     * Copies the current organ's settings into static fields of Global and ComboGlobal, then reads
     * FEBRABAN separately. With no CONTABIL_ORGAO row, every field keeps its previous value. Any
     * exception, SQL or otherwise, comes out as a RuntimeException.
     */
    public static void inicializarGlobal(Connection c) {
        try {
            // Assigned before any query runs, so this text is set even when the lookups below
            // fail.
            Global.texto_cobranca = "TENDO EM VISTA QUE AT\u00ef\u00bf\u00bd A PRESENTE DATA N\u00ef\u00bf\u00bdO ACUSA EM NOSSO SISTEMA O RECEBIMENTO DA(S) SUAS(S) PARCELA(S)\n" +
                    "CITADA(S) ACIMA.\n" +
                    "APRECIAMOS CONTAR COM SUA COLABORA\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdO PARA ENTRAR EM CONTATO CONOSCO PELO TELEFONE: (00)0000-0000,\n" +
                    "PARA QUE POSSAMOS SOLUCIONAR ESSA PEND\u00ef\u00bf\u00bdNCIA.\n\n" +
                    "CASO J\u00ef\u00bf\u00bd TENHA EFETUADO O PAGAMENTO, FAVOR DESCONSIDERAR ESTA CORRESPOND\u00ef\u00bf\u00bdNCIA.\n\n" +
                    "ATENCIOSAMENTE,\n\nSETOR DE COBRAN\u00ef\u00bf\u00bdA.";

            // The left joins keep the organ row when its city or IPTU configuration is missing;
            // the IC columns are then SQL NULL, which JDBC getInt reads as 0. TIPO_JUROS is
            // unqualified and is read by name. The organ id is quoted into the text rather than
            // bound as a parameter.
            String sql = "\nselect U.ID_CIDADE, C.UF, IC.UTILIZAR_BOLETO,\n\n"
                    + "IC.MASCARA_INSCRICAO, IC.IMPRIMIR_PAGOS, U.ID_LOGRADOURO_MANUAL,\n\n"
                    + "IC.MENSAGEM_JUROS_MULTA, IC.MODELO_CERTIDAO, U.USA_CARTAO_CIDADAO,IC.ENDERECO_BOLETO, U.USA_ITBI, IC.USACARNE_TRESVIAS,\n"
                    + "U.USA_NUM_CERT_GERAL, U.CONTROLE_AUTOMATICO, IC.bloqueio_exercicio, IC.atribuicao_automatica_insc, TIPO_JUROS\n"
                    + "from CONTABIL_ORGAO U\n\n"
                    + "left join CIDADE C on C.ID_CIDADE = U.ID_CIDADE\n\n"
                    + "left join IPTU_CONFIGURACAO IC on IC.ID_ORGAO = U.ID_ORGAO\n"
                    + "where U.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

            ResultSet rs = c.createStatement().executeQuery(sql);
            try {
                if (rs.next()) {
                    // Column 1, the city id, feeds both the combo default and Global.id_cidade.
                    ComboGlobal.padraoCidade = rs.getInt(1);
                    Global.id_cidade = rs.getInt(1);
                    ComboGlobal.padraoUF = rs.getString(2);
                    // A NULL UTILIZAR_BOLETO, for example when no IPTU configuration exists,
                    // becomes 0.
                    Global.utilizarBoleto = rs.getObject(3) == null ? 0 : rs.getInt(3);
                    Global.mascaraInscricao = rs.getString(4);
                    Global.tipo_juros = rs.getInt("TIPO_JUROS");
                    // IMPRIMIR_PAGOS 0 or NULL gives true and 1 gives false. Any other value, such
                    // as 2, leaves imprimirPagos as it was.
                    if (rs.getInt(5) == 0) {
                        Global.imprimirPagos = true;
                    } else if (rs.getInt(5) == 1) {
                        Global.imprimirPagos = false;
                    }

                    // Any nonzero value counts as true, so both 1 and 5 enable manual street
                    // entry.
                    Global.logradouroManual = rs.getInt(6) != 0;
                    Global.mensagem_juros_multa = rs.getInt(7);
                    Global.modelo_certidao = rs.getString(8);
                    Global.usa_cartao_cidadao = rs.getInt(9) != 0;
                    Global.endereco_boleto = rs.getInt(10);
                    Global.usa_itbi = rs.getInt(11) != 0;
                    Global.usaCarne_tresvias = rs.getObject(12) == null ? 0 : rs.getInt(12);
                    // The stored value passes through only when it is non-null and nonzero, so 2
                    // yields 2 and NULL yields 0. The next line follows the same rule.
                    Global.usaBloqueio_exercicio = rs.getObject("bloqueio_exercicio") != null && rs.getInt("bloqueio_exercicio") != 0 ? rs.getInt("bloqueio_exercicio") : 0;
                    Global.usaAtribuicao_automatica_insc = rs.getObject("atribuicao_automatica_insc") != null && rs.getInt("atribuicao_automatica_insc") != 0 ? rs.getInt("atribuicao_automatica_insc") : 0;
                    // Positions 13 and 14 are USA_NUM_CERT_GERAL and CONTROLE_AUTOMATICO.
                    // Reordering the select list requires updating these positional reads.
                    Global.usa_num_cert_geral = rs.getInt(13) != 0;
                    Global.controle_automatico = rs.getInt(14) != 0;

                }
            } finally {
                // Closing the Statement also closes its ResultSet under JDBC, so both are released
                // even if a read above throws.
                rs.getStatement().close();
            }
            // The organ's own configuration row. With no row, febraban is left unchanged.
            sql = "select FEBRABAN from IPTU_CONFIGURACAO where ID_ORGAO = ?";
            PreparedStatement ps = c.prepareStatement(sql);
            // Here the organ id is bound as a string parameter instead of being quoted into the
            // SQL.
            ps.setString(1, Global.Orgao.id);
            rs = ps.executeQuery();
            try {
                if (rs.next()) {
                    Global.febraban = rs.getInt(1);
                }
            } finally {
                rs.getStatement().close();
            }

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Builds the login window. The structure updater passed to Login2 runs Atualizacoes1 and shows
     * any failure as a message instead of rethrowing it. The anonymous Login2 subclass supplies
     * the hooks that prepare files, validate choices and load the session.
     */
    public static void exibirLogin(Propriedades propriedades) {
        ModeloAtualizarEstruturaBdAbstrato atualizarEstruturaBd = new ModeloAtualizarEstruturaBdAbstrato() {

            @Override
            public void atualizar(Acesso acesso) {
                try {
                    new Atualizacoes1(acesso);
                } catch (Exception e) {
                    // The failure is swallowed here, so atualizar returns normally after the
                    // message.
                    Util.mensagemErro(e.getMessage());
                }
            }
        };

        new Login2("Hidrosoft \u00c1gua", propriedades, "AGUA", Global.versao, Global.versaoMinima, atualizarEstruturaBd) {
            // Set in aposInstanciar. permitirLogar, aposConectar and aposLogar all read it.
            private CorpoLogin corpoLogin;
            // Assigned by atualizar during aposConectar and read by the web-update thread started
            // in aposLogar.
            private Atualizador atualizador;

            // Registers each jar with its component id and expected version on the updater's
            // single transaction, then runs one atualizar call for the whole set. agua.jar and
            // comum_tributario.jar share Global.versao.
            private void atualizar(Acesso acesso) {
                atualizador = new Atualizador(acesso, Global.versao);
                AtualizacaoBd upt = new AtualizacaoBd(atualizador.getTransacao(), "AGUA", "./agua.jar", Global.versao.getIntValue());
                atualizador.addAtualizacao(upt);

                // componente.jar is checked against its own application id and component version
                // rather than the system's.
                upt = new AtualizacaoBd(atualizador.getTransacao(), InfoComponente.getId_aplicativo(), "./lib/componente.jar", InfoComponente.getVersaoComponente().getIntValue());
                atualizador.addAtualizacao(upt);

                upt = new AtualizacaoBd(atualizador.getTransacao(), "AGUA", "./lib/comum_tributario.jar", Global.versao.getIntValue());
                atualizador.addAtualizacao(upt);

                // All thirteen jars under IREPORT share the version reported by ireport_lib.Info,
                // so a single version governs the whole reporting bundle.
                Integer versao_ireport = null;
                String idIREPORT = "IREPORT";
                // -1 quando a biblioteca do iReport não está presente
                try {
                    // Probing through the class loader raises a catchable ClassNotFoundException.
                    // Touching Info directly would instead fail with NoClassDefFoundError, which
                    // this catch does not handle.
                    ClassLoader.getSystemClassLoader().loadClass("ireport_lib.Info");
                    versao_ireport = Info.getVersaoIReport().getIntValue();
                } catch (ClassNotFoundException ex) {
                    versao_ireport = -1;
                }
                upt = new AtualizacaoBd(atualizador.getTransacao(), idIREPORT, "./lib/ireport_lib.jar", versao_ireport);
                atualizador.addAtualizacao(upt);

                upt = new AtualizacaoBd(atualizador.getTransacao(), idIREPORT, "./lib/barbecue-1.5-beta1.jar", versao_ireport);
                atualizador.addAtualizacao(upt);

                upt = new AtualizacaoBd(atualizador.getTransacao(), idIREPORT, "./lib/commons-beanutils-1.8.0.jar", versao_ireport);
                atualizador.addAtualizacao(upt);

                upt = new AtualizacaoBd(atualizador.getTransacao(), idIREPORT, "./lib/commons-collections-3.2.1.jar", versao_ireport);
                atualizador.addAtualizacao(upt);

                upt = new AtualizacaoBd(atualizador.getTransacao(), idIREPORT, "./lib/commons-digester-1.7.jar", versao_ireport);
                atualizador.addAtualizacao(upt);

                upt = new AtualizacaoBd(atualizador.getTransacao(), idIREPORT, "./lib/commons-javaflow-20060411.jar", versao_ireport);
                atualizador.addAtualizacao(upt);

                upt = new AtualizacaoBd(atualizador.getTransacao(), idIREPORT, "./lib/commons-logging-1.1.jar", versao_ireport);
                atualizador.addAtualizacao(upt);

                upt = new AtualizacaoBd(atualizador.getTransacao(), idIREPORT, "./lib/iText-2.1.0.jar", versao_ireport);
                atualizador.addAtualizacao(upt);

                upt = new AtualizacaoBd(atualizador.getTransacao(), idIREPORT, "./lib/jasperreports-3.6.0.jar", versao_ireport);
                atualizador.addAtualizacao(upt);

                upt = new AtualizacaoBd(atualizador.getTransacao(), idIREPORT, "./lib/jcommon-1.0.15.jar", versao_ireport);
                atualizador.addAtualizacao(upt);

                upt = new AtualizacaoBd(atualizador.getTransacao(), idIREPORT, "./lib/jdt-compiler-3.1.1.jar", versao_ireport);
                atualizador.addAtualizacao(upt);

                upt = new AtualizacaoBd(atualizador.getTransacao(), idIREPORT, "./lib/jfreechart-1.0.12.jar", versao_ireport);
                atualizador.addAtualizacao(upt);

                upt = new AtualizacaoBd(atualizador.getTransacao(), idIREPORT, "./lib/poi-3.2-FINAL-20081019.jar", versao_ireport);
                atualizador.addAtualizacao(upt);

                // The two ZXing jars share one version, found the same way as the iReport version.
                Integer versao_zxing = null;
                String idZXing = "ZXING";
                // -1 quando a biblioteca do ZXing não está presente
                try {
                    ClassLoader.getSystemClassLoader().loadClass("zxing_lib.Info");
                    versao_zxing = zxing_lib.Info.getVersaoZxing().getIntValue();
                } catch (ClassNotFoundException ex) {
                    versao_zxing = -1;
                }
                upt = new AtualizacaoBd(atualizador.getTransacao(), idZXing, "./lib/zxing_lib.jar", versao_zxing);
                atualizador.addAtualizacao(upt);

                upt = new AtualizacaoBd(atualizador.getTransacao(), idZXing, "./lib/core-3.3.0.jar", versao_zxing);
                atualizador.addAtualizacao(upt);

                // An IO or SQL failure is only reported, so login continues with the files as they
                // are.
                try {
                    atualizador.atualizar();
                } catch (SQLException | IOException e) {
                    Util.erro("Falha ao atualizar os arquivos do sistema.", e);
                }
            }

            @Override
            public void aposConectar(Acesso acesso, Connection transacao) {
                atualizar(acesso);

                this.corpoLogin.preencherCombos(transacao);
                Main.rotinasVersao(transacao);
            }

            @Override
            public void aposLogar(Acesso acesso, Connection transacao, int id_usuario, int id_perfil) {
                // The web check runs on its own thread so the main window opens without waiting.
                // Any exception, including a null atualizador, is only printed.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            if (atualizador.possuiAtualizacaoWeb()) {
                                if (Util.confirmado("Existe uma nova versão do sistema disponível na Web! Deseja atualizar agora?")) {
                                    atualizador.atualizarViaWeb();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }.start();

                this.corpoLogin.salvarPropriedades();

                // Set before inicializarGlobal runs, because its queries filter by this organ id.
                Global.Orgao.id = this.corpoLogin.getOrgao().toString();
                // permitirLogar has already rejected null. A non-Integer value would raise
                // ClassCastException.
                Global.id_exercicio = (Integer) this.corpoLogin.getExercicio();

                Global.propriedades = this.getPropriedades();
                //Usuario:
                String sql = "SELECT DISTINCT U.LOGIN, U.NOME, US.SENHA FROM USUARIO U INNER JOIN USUARIO_SISTEMA US ON (U.ID_USUARIO = US.ID_USUARIO) WHERE U.ID_USUARIO = " + id_usuario;
                try {
                    ResultSet rs = transacao.createStatement().executeQuery(sql);
                    // The result of next() is not checked. With no matching user, getString
                    // throws, the exception is rethrown as a RuntimeException and Principal is
                    // never opened.
                    rs.next();
                    Global.Usuario.login = rs.getString(1);
                    Global.Usuario.nome = rs.getString(2);
                    Global.Usuario.id_perfil = id_perfil;
                    // A profile id of zero or less means administrator, so 0 gives true and 3
                    // gives false.
                    Global.administrador = id_perfil <= 0;
                    Global.Usuario.senha = rs.getString(3);
                    rs.getStatement().close();
                    Main.inicializarGlobal(transacao);
                } catch (SQLException ex) {
                    throw new RuntimeException(ex);
                }
                Principal principal = new Principal(acesso);
                principal.setVisible(true);
            }

            @Override
            public boolean permitirLogar() {
                // Shows an alert and returns false for the first missing choice, checking organ
                // before exercise.
                if (this.corpoLogin.getOrgao() == null) {
                    Util.mensagemAlerta("Selecione um orgão!");
                    return false;
                }
                if (this.corpoLogin.getExercicio() == null) {
                    Util.mensagemAlerta("Selecione um exercício!");
                    return false;
                }
                return true;
            }

            @Override
            protected void aposInstanciar() {
                // The panel must exist before the window is resized and packed, and before
                // super.aposInstanciar runs.
                this.corpoLogin = new CorpoLogin(this);
                this.setExtra(this.corpoLogin);
                this.corpoLogin.setVisible(true);
                this.setSize(this.getWidth(), this.getHeight() + this.corpoLogin.getHeight());
                this.pack();
                super.aposInstanciar();
            }
        };
    }

    /**
     * Reads the stored MIN_VERSAO for AGUA. If it is above the running version, the method alerts
     * and exits. If the stored value is below this build's versaoMinima, it raises it and commits.
     * Example: stored 100, running 120, versaoMinima 110 gives no exit, and 110 is written.
     */
    private static void rotinasVersao(Connection transacao) {
        int versaoMinima = 0;
        try {
            String sql = "select MIN_VERSAO from VERSAO where SISTEMA = " + Util.quotarStr("AGUA");
            ResultSet qry = transacao.createStatement().executeQuery(sql);
            if (qry.next()) {
                versaoMinima = qry.getInt(1);
                if (versaoMinima > Global.versao.getIntValue()) {
                    Util.mensagemAlerta("O sistema esta desatualizado! Atualize antes de prosseguir.\n"
                            + "Versão mínima suportada: " + versaoMinima + "\n"
                            + "Versão atual: " + Global.versao.getVersao());
                    // Status 109 ends the JVM right away, so the combos and login go no further.
                    System.exit(109);
                }
            }
            qry.getStatement().close();
        } catch (Exception e) {
            throw new RuntimeException("Falha ao verificar versao minima.", e);
        }
        // A missing VERSAO row leaves versaoMinima at 0, so any positive build minimum gets
        // written.
        if (versaoMinima < Global.versaoMinima.getIntValue()) {
            Funcao.setVersaoMinima(transacao, Global.versaoMinima, "AGUA");
            try {
                // A commit failure is printed only, and login carries on.
                transacao.commit();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void main(String[] args) {
        try {
            // On a RegistroException the cause is shown and the process exits with status 0. The
            // partner comes from the enum value at reg.getIdParceiro(). An index outside that
            // range raises ArrayIndexOutOfBoundsException, which this catch does not cover.
            Registro reg = new Registro(237501, "agua", 3);
            Global.entidade = reg.getNomeEntidade();
            Global.setParceiro(
                    new Parceiro(
                            Parceiro.Parceiria.values()[reg.getIdParceiro()]
                    )
            );
        } catch (RegistroException ex) {
            Util.mensagemErro("Falha no registro do sistema.\n\n"
                    + "Causa: '" + ex.getMessage() + "'");
            System.exit(0);
        }

        try {
            // Runs after registration, because the log header uses Global.entidade.
            FileOutputStream fos = ErrorLog.iniciarErrorlog("AGUA", Global.versao, Global.entidade, null);
            // grava a saída de erro no log e também a repete no console
            System.setErr(new PrintStream(fos) {
                @Override
                public void write(byte[] buf, int off, int len) {
                    // Each write goes to the log file first and is then copied to standard output.
                    super.write(buf, off, len);
                    System.out.write(buf, off, len);
                }
            });
        } catch (Exception ex) {
            // If the log cannot be opened, standard error stays as it was.
            ex.printStackTrace();
        }

        final Propriedades propriedades = new Propriedades("acesso.ini");
        try {
            // A load failure is only printed. The same Propriedades object still reaches the login
            // window.
            propriedades.carregar();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        Callback aposExibirSplash = new Callback() {
            @Override
            public void acao() {
                // The login window is built only when the splash invokes this callback.
                Main.exibirLogin(propriedades);
            }
        };

        String caminhoSplash = "/img/splash.png";
        Splash splash = new Splash(caminhoSplash, 3000, aposExibirSplash);
        splash.setVisible(true);
    }

}
