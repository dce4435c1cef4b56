/*
 * Main window of the water-billing module: it builds a menu bar and a start page of clickable
 * links, then sends each menu item or link click either to a panel embedded in the window body
 * through exibirPanel or to a separate dialog. The constructor must run initComponents first,
 * because every later step, including the permission setup that walks mnuPrincipal, touches
 * widgets created there. The connection object acesso is handed to every screen it opens, and the
 * superclass's callback is handed to the embedded panels. Closing is coordinated through
 * fecharLogoff: windowClosing asks for confirmation and either exits or aborts, and windowClosed
 * exits the process unless the close came from a logoff.
 */
package agua;

import agua.relatorios.DlgConferenciaParcelas;
import agua.relatorios.DlgImprimirDevedores;
import agua.relatorios.DlgImprimirLigacoes;
import agua.relatorios.DlgImprimirPagamentos;

import componente.EddyLinkLabel;

import comum.cadastro.Abreviatura;
import comum.cadastro.Bairro;
import comum.cadastro.Cidade;
import comum.cadastro.Imovel;
import comum.cadastro.JurosMulta;
import comum.cadastro.Logradouro;
import comum.modelo.FrmPrincipal;

/**
 * Inherits body switching (setCorpo, setCorpoPadrao, exibirPanel, exibirCorpoPadrao), centering
 * and the callback field from FrmPrincipal, and adds the module's menus, start-page shortcuts and
 * status bar.
 */
public class Principal extends FrmPrincipal {

    /**
     * Kept for the window's whole life: every dialog and panel opened here receives it, and
     * logoff() calls desconectar() on it before returning to the login screen.
     */
    private componente.Acesso acesso;
    /**
     * Built once in the constructor; cadastroUsuario() passes its getPermissao() result to the
     * user dialog, so it must exist before any menu item can fire.
     */
    private eddydata.UsuarioPermissao permissao;
    /**
     * Set to true at the start of logoff(); formWindowClosed reads it so that the windowClosed
     * event caused by dispose() during a logoff does not end the whole process.
     */
    private boolean fecharLogoff = false;

    /**
     * The order of steps matters: widgets exist only after initComponents, the permission
     * structure is read from the finished menu bar, and the body panels must be registered before
     * exibirCorpoPadrao is called.
     */
    public Principal(componente.Acesso acesso) {
        // The superclass receives the partner from Global and a window title built from the
        // running version and the entity held in Global.
        super(Global.getParceiro(), "Hidroplan Água - ver. " + Global.versao.getVersao() + " - " + Global.entidade);
        this.acesso = acesso;
        initComponents();
        // Only valid after initComponents, which replaces the "USUARIO" placeholder label; calling
        // it earlier would hit a null field.
        lblUsuario.setText(Global.Usuario.nome);

        // Carregar estrutura de menus
        permissao = new eddydata.UsuarioPermissao(false, acesso);
        // The permission source is built from the same acesso and the logged user's profile id, so
        // the loaded permissions follow that profile.
        permissao.setFontePermissao(new eddydata.FontePermissaoPadrao(acesso, Global.Usuario.id_perfil));
        // Reads mnuPrincipal after initComponents has filled it, so every menu and item added
        // there, with the names set on them, exists when the structure is created.
        permissao.criarEstrutura(mnuPrincipal);

        // Caso não seja Administrador, aplicar permissões do perfil
        if (!Global.administrador) {
            // Runs only for non-administrators: first the frame's components are mapped into the
            // structure, then the profile's permissions are applied; administrators skip both
            // steps and keep the menus as initComponents built them.
            permissao.aplicarEstruturaComponentes(this);
            permissao.aplicarPermissoes();
        }

        // The inherited top panel stays hidden, so the menu bar sits directly above the body.
        super.pnlTopo.setVisible(false);
        // pnlCorpo becomes the container the superclass swaps content into; pnlCorpoPadrao is the
        // start page it returns to, and both must be set before exibirCorpoPadrao runs below.
        this.setCorpo(pnlCorpo);
        setCorpoPadrao(pnlCorpoPadrao);

        // Carregar configurações
        Global.atualizaConfiguracao(acesso);

        // Definir tamanho da janela
        this.setSize(1024, 740);
        // Comes after the fixed 1024 by 740 size is set, so centering uses that size instead of
        // the size pack() chose in initComponents.
        centralizar();
        // Shows the start page and, through the override below, enables the Cadastro and Movimento
        // menus.
        exibirCorpoPadrao();

        // Replaces the "xxxxxx" and "00/00/0000" placeholders from initComponents with the current
        // exercise id and today's date as formatted by componente.Util.hoje().
        lblExercicio.setText("Exercício: " + Global.id_exercicio);
        lblData.setText(componente.Util.hoje());
    }

    /**
     * Every return to the start page lets the superclass restore the default body first, then sets
     * the Cadastro and Movimento menus enabled.
     */
    @Override
    public void exibirCorpoPadrao() {
        super.exibirCorpoPadrao();
        mnuCadastro.setEnabled(true);
        mnuMovimento.setEnabled(true);
    }

    /**
     * Passes straight through to the superclass; every embedded screen (water, collection rates,
     * manual payment, QR code and the shared registrations below) is shown through this method
     * with the given title.
     */
    @Override
    public void exibirPanel(javax.swing.JPanel painel, String janela) {
        super.exibirPanel(painel, janela);
    }

    /**
     * fecharLogoff is set before dispose() because dispose() fires windowClosed, and
     * formWindowClosed would otherwise call System.exit. After confirmation the frame is disposed,
     * the connection is closed, and the login screen is opened again with Global.propriedades.
     */
    private void logoff() {
        fecharLogoff = true;
        if (componente.Util.confirmado("Deseja efetuar logoff?")) {
            this.dispose();
            acesso.desconectar();
            Main.exibirLogin(Global.propriedades);
        }
    }

    /**
     * Opens the shared user and permission dialog owned by this frame, passing the current
     * permission set, the module code "AGUA", the user's profile id, the organ id and the login.
     */
    private void cadastroUsuario() {
        eddydata.usuario.v2.DlgUsuario dlg = new eddydata.usuario.v2.DlgUsuario(this, acesso, permissao.getPermissao(), "AGUA", Global.Usuario.id_perfil, Global.Orgao.id, Global.Usuario.login);
        dlg.setVisible(true);
    }

    /**
     * Called from windowClosing. Confirming exits the process with status 0. Declining throws, and
     * because JFrame runs its EXIT_ON_CLOSE handling only after the listeners return, the
     * exception leaves the event before that handling runs and the window stays open.
     */
    private void antesFechar() {
        if (componente.Util.confirmado("Deseja realmente sair ?")) {
            System.exit(0);
        } else {
            throw new RuntimeException("Saida cancelada");
        }
    }

    /**
     * Reached from the Cadastro menu item, the start-page link and the Consulta menu item. Each
     * call creates a fresh Agua panel with the connection and the inherited callback, shows it
     * titled "Água", then asks for focus once it is in the body.
     */
    private void cadastroAgua() {
        Agua aguaCad = new Agua(acesso, callback);
        exibirPanel(aguaCad, "Água");
        aguaCad.requestFocus();
    }

    /**
     * Same pattern as cadastroAgua: a new CobrancaCad panel is built for each call, shown as
     * "Taxas de Cobrança", then focused.
     */
    private void cadastroTaxasCobranca() {
        CobrancaCad cobrancaCad = new CobrancaCad(acesso, callback);
        exibirPanel(cobrancaCad, "Taxas de Cobrança");
        cobrancaCad.requestFocus();
    }

    /**
     * Parcel generation opens as its own dialog owned by this frame rather than inside the body;
     * both the "Gerar parcelas" menu item and the start-page link lead here.
     */
    private void exibirCalculoCad() {
        DlgCalculo calculoCad = new DlgCalculo(this, acesso);
        calculoCad.setVisible(true);
    }

    /**
     * Unlike the other panels, this one takes the callback through a setter, which is called
     * before exibirPanel so the panel has it from the moment it is displayed.
     */
    private void gerarQrcode() {
        DlgGerarQrCode gerarQr = new DlgGerarQrCode(acesso, this);
        gerarQr.setCallback(callback);
        exibirPanel(gerarQr, "Gerar Qr Code");
        gerarQr.requestFocus();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        // Every widget field is assigned here before any is configured, because later statements
        // cross-reference them (link labels added to panels, panels to titled panels, menus to the
        // bar).
        pnlCorpo = new javax.swing.JPanel();
        pnlCorpoPadrao = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jXTitledPanel1 = new org.jdesktop.swingx.JXTitledPanel();
        jPanel1 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jTextPane2 = new javax.swing.JTextPane();
        eddyLinkLabel1 = new EddyLinkLabel();
        jLabel1 = new javax.swing.JLabel();
        eddyLinkLabel2 = new EddyLinkLabel();
        jTextPane1 = new javax.swing.JTextPane();
        jXTitledPanel2 = new org.jdesktop.swingx.JXTitledPanel();
        jPanel3 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        eddyLinkLabel3 = new EddyLinkLabel();
        jTextPane3 = new javax.swing.JTextPane();
        jLabel6 = new javax.swing.JLabel();
        eddyLinkLabel6 = new EddyLinkLabel();
        jTextPane6 = new javax.swing.JTextPane();
        jXTitledPanel3 = new org.jdesktop.swingx.JXTitledPanel();
        jPanel4 = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        eddyLinkLabel4 = new EddyLinkLabel();
        jTextPane4 = new javax.swing.JTextPane();
        jLabel4 = new javax.swing.JLabel();
        eddyLinkLabel5 = new EddyLinkLabel();
        jTextPane5 = new javax.swing.JTextPane();
        pnlStatusBar = new javax.swing.JPanel();
        jPanel9 = new javax.swing.JPanel();
        lblData = new javax.swing.JLabel();
        lblExercicio = new javax.swing.JLabel();
        jSeparator5 = new javax.swing.JSeparator();
        jSeparator9 = new javax.swing.JSeparator();
        lblUsuario = new javax.swing.JLabel();
        mnuPrincipal = new javax.swing.JMenuBar();
        mnuCadastro = new javax.swing.JMenu();
        itmAgua = new javax.swing.JMenuItem();
        itmTaxaCobranca = new javax.swing.JMenuItem();
        mnuMovimento = new javax.swing.JMenu();
        jMenuItem1 = new javax.swing.JMenuItem();
        itmBaixa = new javax.swing.JMenuItem();
        jMenuItem4 = new javax.swing.JMenuItem();
        jMenuItem2 = new javax.swing.JMenuItem();
        jMenuItem5 = new javax.swing.JMenuItem();
        jMenuItem9 = new javax.swing.JMenuItem();
        jMenuItem7 = new javax.swing.JMenuItem();
        jMenuItem85 = new javax.swing.JMenuItem();
        mnuConsulta = new javax.swing.JMenu();
        itmConsultaAgua = new javax.swing.JMenuItem();
        mnuRelatorio = new javax.swing.JMenu();
        itmCarne = new javax.swing.JMenuItem();
        itmCarne1 = new javax.swing.JMenuItem();
        jMenuItem8 = new javax.swing.JMenuItem();
        itmDevedores = new javax.swing.JMenuItem();
        itmPagamentos = new javax.swing.JMenuItem();
        jMenuItem3 = new javax.swing.JMenuItem();
        jMenuItem6 = new javax.swing.JMenuItem();
        mnuConfiguracao = new javax.swing.JMenu();
        jSeparator4 = new javax.swing.JSeparator();
        jSeparator14 = new javax.swing.JSeparator();
        jSeparator3 = new javax.swing.JSeparator();
        itmUsuario = new javax.swing.JMenuItem();
        itmLogoff = new javax.swing.JMenuItem();
        itmConf = new javax.swing.JMenuItem();

        // Works together with the windowClosing listener: the listener runs first and either exits
        // itself or throws, and the frame's own exit only runs if the listener returns normally.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setBackground(new java.awt.Color(255, 255, 255));
        // Both window events are forwarded to handlers at the end of the class: closing asks for
        // confirmation, and closed decides whether the process must end.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }

            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // BorderLayout with a single CENTER child lets whatever is placed in the body fill all of
        // it.
        pnlCorpo.setBackground(new java.awt.Color(255, 255, 255));
        pnlCorpo.setLayout(new java.awt.BorderLayout());

        pnlCorpoPadrao.setBackground(new java.awt.Color(255, 255, 255));
        pnlCorpoPadrao.setLayout(new java.awt.BorderLayout());

        // Transparent so the white background of pnlCorpoPadrao shows around the three titled
        // panels.
        jPanel2.setOpaque(false);

        // The "Cadastro" box of the start page, with a light grey line border and a green gradient
        // title bar.
        jXTitledPanel1.setBackground(new java.awt.Color(255, 255, 255));
        jXTitledPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        jXTitledPanel1.setForeground(new java.awt.Color(255, 255, 255));
        jXTitledPanel1.setTitle("Cadastro");
        // The gradient runs from x 0 to x 1, a one-pixel span; the true flag asks MattePainter to
        // stretch the paint, so the green fade covers the whole title bar instead of repeating
        // every pixel.
        jXTitledPanel1.setTitlePainter(new org.jdesktop.swingx.painter.MattePainter(new java.awt.GradientPaint(0, 0, new java.awt.Color(0, 153, 0), 1, 0, new java.awt.Color(153, 255, 153)), true));
        jXTitledPanel1.setTitleFont(new java.awt.Font("Tahoma", 1, 12));
        // BorderLayout on the content container makes jPanel1 fill the box below the title.
        jXTitledPanel1.getContentContainer().setLayout(new java.awt.BorderLayout());

        jPanel1.setBackground(new java.awt.Color(255, 255, 255));
        // With a null layout each child is placed only by its setBounds call; a child added
        // without bounds keeps a zero size and stays invisible.
        jPanel1.setLayout(null);

        // Icons load from /img on the classpath; if a file is missing, getResource returns null
        // and the ImageIcon constructor fails, so the whole window cannot be built.
        jLabel2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/processo.png"))); // NOI18N
        jPanel1.add(jLabel2);
        // Rows follow one grid: a 48 by 48 icon at x 10, and the link plus its description
        // starting at x 60, just right of the icon's edge at 58.
        jLabel2.setBounds(10, 10, 48, 48);

        // A read-only, transparent text pane serves as a wrapping description label under the
        // link.
        jTextPane2.setEditable(false);
        jTextPane2.setFont(new java.awt.Font("Dialog", 0, 11));
        jTextPane2.setText("Dados detalhados do imóvel para o cálculo da Água");
        jTextPane2.setOpaque(false);
        jPanel1.add(jTextPane2);
        // The description starts at y 20, so it overlaps the bottom 4 pixels of the 14-pixel-high
        // link above it, which sits at y 10.
        jTextPane2.setBounds(60, 20, 250, 40);

        eddyLinkLabel1.setBackground(new java.awt.Color(255, 255, 255));
        eddyLinkLabel1.setText("Água");
        eddyLinkLabel1.setFont(new java.awt.Font("Dialog", 1, 11));
        // Clicking the link does the same as Cadastro > Água: it opens the water panel through
        // cadastroAgua().
        eddyLinkLabel1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                eddyLinkLabel1MouseClicked(evt);
            }
        });
        jPanel1.add(eddyLinkLabel1);
        eddyLinkLabel1.setBounds(60, 10, 90, 14);

        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/dinheiro_48.png"))); // NOI18N
        jPanel1.add(jLabel1);
        jLabel1.setBounds(10, 70, 48, 48);

        eddyLinkLabel2.setBackground(new java.awt.Color(255, 255, 255));
        eddyLinkLabel2.setText("Taxas de cobrança");
        eddyLinkLabel2.setFont(new java.awt.Font("Dialog", 1, 11));
        // Opens the collection-rate panel, the same target as the Cadastro > Taxas de cobrança
        // menu item.
        eddyLinkLabel2.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                eddyLinkLabel2MouseClicked(evt);
            }
        });
        jPanel1.add(eddyLinkLabel2);
        eddyLinkLabel2.setBounds(60, 70, 170, 14);

        jTextPane1.setEditable(false);
        jTextPane1.setFont(new java.awt.Font("Dialog", 0, 11));
        jTextPane1.setText("Cadastro das taxas de cobrança de cada categoria, por mês");
        jTextPane1.setOpaque(false);
        // The preferred size has no effect under the null layout; the 250 by 40 bounds set next
        // decide the pane's size.
        jTextPane1.setPreferredSize(new java.awt.Dimension(302, 34));
        jPanel1.add(jTextPane1);
        jTextPane1.setBounds(60, 80, 250, 40);

        jXTitledPanel1.getContentContainer().add(jPanel1, java.awt.BorderLayout.CENTER);

        // The "Movimento" box gets no title painter, so its title bar keeps the default look
        // instead of a gradient.
        jXTitledPanel2.setBackground(new java.awt.Color(255, 255, 255));
        jXTitledPanel2.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        jXTitledPanel2.setForeground(new java.awt.Color(255, 255, 255));
        jXTitledPanel2.setTitle("Movimento");
        jXTitledPanel2.setTitleFont(new java.awt.Font("Tahoma", 1, 12));
        jXTitledPanel2.getContentContainer().setLayout(new java.awt.BorderLayout());

        jPanel3.setBackground(new java.awt.Color(255, 255, 255));
        // Null layout again: the "Gerar parcelas" row sits at y 10 and the file-generation row at
        // y 70, although the file row is built first.
        jPanel3.setLayout(null);

        jLabel3.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/extrato.png"))); // NOI18N
        jPanel3.add(jLabel3);
        jLabel3.setBounds(10, 70, 48, 48);

        eddyLinkLabel3.setBackground(new java.awt.Color(255, 255, 255));
        eddyLinkLabel3.setText("Gerar arquivo de cobrança");
        eddyLinkLabel3.setFont(new java.awt.Font("Dialog", 1, 11));
        // The link opens DlgGerarArquivoCobranca, the same dialog as the first carnê-file item in
        // the Movimento menu.
        eddyLinkLabel3.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                eddyLinkLabel3MouseClicked(evt);
            }
        });
        jPanel3.add(eddyLinkLabel3);
        eddyLinkLabel3.setBounds(60, 70, 170, 14);

        // Unlike the Cadastro descriptions, these panes keep the Swing defaults for editable and
        // opaque.
        jTextPane3.setFont(new java.awt.Font("Dialog", 0, 11));
        jTextPane3.setText("Gera o arquivo de cobrança de água, geral ou por bairro");
        jPanel3.add(jTextPane3);
        jTextPane3.setBounds(60, 80, 250, 40);

        jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/receita_48.png"))); // NOI18N
        jPanel3.add(jLabel6);
        jLabel6.setBounds(10, 10, 48, 48);

        eddyLinkLabel6.setBackground(new java.awt.Color(255, 255, 255));
        eddyLinkLabel6.setText("Gerar parcelas");
        eddyLinkLabel6.setFont(new java.awt.Font("Dialog", 1, 11));
        // Opens the parcel-calculation dialog through exibirCalculoCad(), the same as Movimento >
        // Gerar parcelas.
        eddyLinkLabel6.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                eddyLinkLabel6MouseClicked(evt);
            }
        });
        jPanel3.add(eddyLinkLabel6);
        eddyLinkLabel6.setBounds(60, 10, 94, 14);

        jTextPane6.setFont(new java.awt.Font("Dialog", 0, 11));
        jTextPane6.setText("Gera as parcelas de cobrança da água, geral ou individual");
        jPanel3.add(jTextPane6);
        jTextPane6.setBounds(60, 20, 250, 40);

        jXTitledPanel2.getContentContainer().add(jPanel3, java.awt.BorderLayout.CENTER);

        // The "Consulta / Relatório" box, with a red-to-pink gradient title stretched the same way
        // as the green one.
        jXTitledPanel3.setBackground(new java.awt.Color(255, 255, 255));
        jXTitledPanel3.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        jXTitledPanel3.setForeground(new java.awt.Color(255, 255, 255));
        jXTitledPanel3.setTitle("Consulta / Relatório");
        jXTitledPanel3.setTitlePainter(new org.jdesktop.swingx.painter.MattePainter(new java.awt.GradientPaint(0, 0, new java.awt.Color(204, 0, 0), 1, 0, new java.awt.Color(255, 204, 204)), true));
        jXTitledPanel3.setTitleFont(new java.awt.Font("Tahoma", 1, 12));
        jXTitledPanel3.getContentContainer().setLayout(new java.awt.BorderLayout());

        jPanel4.setBackground(new java.awt.Color(255, 255, 255));
        jPanel4.setLayout(null);

        jLabel5.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/debug_48.png"))); // NOI18N
        jPanel4.add(jLabel5);
        // This icon is given a 50-pixel width, two more than the other 48-pixel icons.
        jLabel5.setBounds(10, 10, 50, 48);

        eddyLinkLabel4.setBackground(new java.awt.Color(255, 255, 255));
        eddyLinkLabel4.setText("Devedores");
        eddyLinkLabel4.setFont(new java.awt.Font("Dialog", 1, 11));
        // Opens the debtors report dialog; the Relatórios > Devedores item builds the same dialog.
        eddyLinkLabel4.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                eddyLinkLabel4MouseClicked(evt);
            }
        });
        jPanel4.add(eddyLinkLabel4);
        eddyLinkLabel4.setBounds(60, 10, 111, 15);

        jTextPane4.setFont(new java.awt.Font("Dialog", 0, 11));
        jTextPane4.setText("Relação de contribuintes com parcelas atrasadas");
        jPanel4.add(jTextPane4);
        // The debtor description is 30 pixels high and the payment one below is 20, so their rows
        // are shorter than the 40-pixel descriptions of the other boxes.
        jTextPane4.setBounds(60, 20, 250, 30);

        jLabel4.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/consultar_48.png"))); // NOI18N
        jPanel4.add(jLabel4);
        jLabel4.setBounds(10, 80, 48, 48);

        eddyLinkLabel5.setBackground(new java.awt.Color(255, 255, 255));
        eddyLinkLabel5.setText("Pagamentos");
        eddyLinkLabel5.setFont(new java.awt.Font("Dialog", 1, 11));
        // Opens the payments report dialog, the same as Relatórios > Pagamentos.
        eddyLinkLabel5.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                eddyLinkLabel5MouseClicked(evt);
            }
        });
        jPanel4.add(eddyLinkLabel5);
        eddyLinkLabel5.setBounds(60, 80, 79, 14);

        jTextPane5.setFont(new java.awt.Font("Dialog", 0, 11));
        jTextPane5.setText("Relação de parcelas pagas por período");
        jPanel4.add(jTextPane5);
        jTextPane5.setBounds(60, 90, 230, 20);

        jXTitledPanel3.getContentContainer().add(jPanel4, java.awt.BorderLayout.CENTER);

        // Lays out the three boxes with the swing-layout GroupLayout: Cadastro on the left at full
        // height, Movimento above Consulta / Relatório on the right.
        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // Horizontally the Cadastro box is locked at 367 pixels, since its minimum and maximum are
        // both the preferred size. After an unrelated gap, the right column grows without limit
        // and a fixed 12-pixel margin closes the row, so widening the 1024-pixel frame only widens
        // the right column.
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jXTitledPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, 367, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jXTitledPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, 413, Short.MAX_VALUE)
                .add(jXTitledPanel3,
                org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                417,
                Short.MAX_VALUE))
                .add(12, 12, 12))
                );
        // Vertically Cadastro prefers 431 pixels and may grow, while the right column stacks
        // Movimento (175) and Consulta (252) with a small related gap; both can stretch, so extra
        // height is shared between them.
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jXTitledPanel1,
                javax.swing.GroupLayout.DEFAULT_SIZE,
                431,
                Short.MAX_VALUE)
                .add(jPanel2Layout.createSequentialGroup()
                .add(jXTitledPanel2,
                javax.swing.GroupLayout.DEFAULT_SIZE,
                175,
                Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jXTitledPanel3, javax.swing.GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE)))
                .addContainerGap())
                );

        // Nesting runs from jPanel2 into the start page pnlCorpoPadrao, then into the body
        // pnlCorpo, then into the center of the content pane.
        pnlCorpoPadrao.add(jPanel2, java.awt.BorderLayout.CENTER);

        pnlCorpo.add(pnlCorpoPadrao, java.awt.BorderLayout.CENTER);

        getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);

        // The status bar has a raised etched border and a preferred height of 20 pixels, so the
        // SOUTH region of the frame stays thin.
        pnlStatusBar.setBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED, new java.awt.Color(99, 130, 191), new java.awt.Color(255, 255, 255)));
        pnlStatusBar.setPreferredSize(new java.awt.Dimension(100, 20));

        jPanel9.setOpaque(false);

        lblData.setFont(new java.awt.Font("Arial", 0, 11));
        lblData.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Placeholder only; the constructor overwrites it with componente.Util.hoje().
        lblData.setText("00/00/0000");

        lblExercicio.setFont(new java.awt.Font("Arial", 1, 11));
        lblExercicio.setForeground(new java.awt.Color(255, 0, 0));
        lblExercicio.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Placeholder shown in bold red; the constructor writes "Exercício: " followed by the
        // exercise id.
        lblExercicio.setText("xxxxxx");
        // The click handler is wired, but lblExercicioMouseClicked has an empty body, so clicking
        // the exercise label does nothing.
        lblExercicio.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblExercicioMouseClicked(evt);
            }
        });

        jSeparator5.setOrientation(javax.swing.SwingConstants.VERTICAL);

        jSeparator9.setOrientation(javax.swing.SwingConstants.VERTICAL);

        lblUsuario.setFont(new java.awt.Font("Arial", 0, 11));
        lblUsuario.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        // Placeholder replaced by the logged user's name in the constructor.
        lblUsuario.setText("USUARIO");

        org.jdesktop.layout.GroupLayout jPanel9Layout = new org.jdesktop.layout.GroupLayout(jPanel9);
        jPanel9.setLayout(jPanel9Layout);
        // From left to right: user name (starts at 260 and absorbs all extra width), a 2-pixel
        // separator, the exercise label fixed at 444, another separator, and the date fixed at 68,
        // with container gaps at both ends.
        jPanel9Layout.setHorizontalGroup(
                jPanel9Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel9Layout.createSequentialGroup()
                .addContainerGap()
                .add(lblUsuario, javax.swing.GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jSeparator5, javax.swing.GroupLayout.PREFERRED_SIZE, 2, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(lblExercicio, javax.swing.GroupLayout.PREFERRED_SIZE, 444, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jSeparator9, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(lblData, javax.swing.GroupLayout.PREFERRED_SIZE, 68, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
                );
        // All five widgets share a single row; the labels may stretch to the panel's full height,
        // with a container gap below.
        jPanel9Layout.setVerticalGroup(
                jPanel9Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jPanel9Layout.createSequentialGroup()
                .add(jPanel9Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(lblUsuario, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator9)
                .add(jSeparator5)
                .add(lblExercicio, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(lblData, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
                );

        org.jdesktop.layout.GroupLayout pnlStatusBarLayout = new org.jdesktop.layout.GroupLayout(pnlStatusBar);
        pnlStatusBar.setLayout(pnlStatusBarLayout);
        // jPanel9 fills the status bar horizontally and vertically, apart from a bottom container
        // gap.
        pnlStatusBarLayout.setHorizontalGroup(
                pnlStatusBarLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jPanel9, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                );
        pnlStatusBarLayout.setVerticalGroup(
                pnlStatusBarLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(pnlStatusBarLayout.createSequentialGroup()
                .add(jPanel9, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
                );

        // Placed SOUTH in the content pane, beneath pnlCorpo, which holds CENTER.
        getContentPane().add(pnlStatusBar, java.awt.BorderLayout.SOUTH);

        // Alt+C opens the Cadastro menu; no other menu here is given a mnemonic.
        mnuCadastro.setMnemonic('C');
        mnuCadastro.setText("Cadastro");
        mnuCadastro.setFont(new java.awt.Font("SansSerif", 0, 11));
        // The menus get component names before criarEstrutura reads the bar in the constructor, so
        // these names are already set when the permission structure is built.
        mnuCadastro.setName("CADASTRO");

        itmAgua.setFont(new java.awt.Font("SansSerif", 0, 11));
        itmAgua.setText("Água");
        // Opens the water panel; Consulta > Água and the first start-page link lead to the same
        // cadastroAgua().
        itmAgua.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itmAguaActionPerformed(evt);
            }
        });
        mnuCadastro.add(itmAgua);

        itmTaxaCobranca.setFont(new java.awt.Font("SansSerif", 0, 11));
        itmTaxaCobranca.setText("Taxas de cobrança");
        itmTaxaCobranca.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itmTaxaCobrancaActionPerformed(evt);
            }
        });
        mnuCadastro.add(itmTaxaCobranca);

        mnuPrincipal.add(mnuCadastro);

        mnuMovimento.setText("Movimento");
        mnuMovimento.setFont(new java.awt.Font("SansSerif", 0, 11));
        mnuMovimento.setName("MOVIMENTO");
        // The listener calls mnuMovimentoActionPerformed, whose body is empty.
        mnuMovimento.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuMovimentoActionPerformed(evt);
            }
        });

        jMenuItem1.setFont(new java.awt.Font("SansSerif", 0, 11));
        jMenuItem1.setText("Gerar parcelas");
        // Opens the parcel-calculation dialog, like the "Gerar parcelas" start-page link.
        jMenuItem1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        mnuMovimento.add(jMenuItem1);

        itmBaixa.setFont(new java.awt.Font("SansSerif", 0, 11));
        itmBaixa.setText("Baixa manual");
        // Shows the manual-payment panel in the body; see itmBaixaActionPerformed for the order of
        // calls.
        itmBaixa.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itmBaixaActionPerformed(evt);
            }
        });
        mnuMovimento.add(itmBaixa);

        jMenuItem4.setFont(new java.awt.Font("SansSerif", 0, 11));
        jMenuItem4.setText("Importar para a dívida");
        // Opens DlgImportarDivida, owned by this frame.
        jMenuItem4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem4ActionPerformed(evt);
            }
        });
        mnuMovimento.add(jMenuItem4);

        jMenuItem2.setFont(new java.awt.Font("SansSerif", 0, 11));
        jMenuItem2.setText("Cancelar parcelas do contribuinte");
        // Opens DlgCancelarAguaContribuinte, owned by this frame.
        jMenuItem2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });
        mnuMovimento.add(jMenuItem2);

        jMenuItem5.setFont(new java.awt.Font("SansSerif", 0, 11));
        jMenuItem5.setText("Gerar arquivo para emissão de carnê - Febraban");
        // Opens DlgGerarArquivoCobranca with only the connection, like the "Gerar arquivo de
        // cobrança" start-page link.
        jMenuItem5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem5ActionPerformed(evt);
            }
        });
        mnuMovimento.add(jMenuItem5);

        jMenuItem9.setFont(new java.awt.Font("SansSerif", 0, 11));
        jMenuItem9.setText("Gerar arquivo para emissão de carnê - Boleto");
        // Opens DlgGerarArquivoBoleto, which also receives only the connection.
        jMenuItem9.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem9ActionPerformed(evt);
            }
        });
        mnuMovimento.add(jMenuItem9);

        jMenuItem7.setFont(new java.awt.Font("SansSerif", 0, 11));
        jMenuItem7.setText("Vincular Exercício");
        // Opens DlgVincularExercicio with the connection.
        jMenuItem7.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem7ActionPerformed(evt);
            }
        });
        mnuMovimento.add(jMenuItem7);

        // Uses the Dialog font where the other items use SansSerif, and its component name "Gerar
        // Novo Carnê" differs from its caption.
        jMenuItem85.setFont(new java.awt.Font("Dialog", 0, 11));
        jMenuItem85.setText("Gerar Qr code");
        jMenuItem85.setName("Gerar Novo Carnê");
        jMenuItem85.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Shows the QR code panel through gerarQrcode().
                jMenuItem85ActionPerformed(evt);
            }
        });
        mnuMovimento.add(jMenuItem85);

        mnuPrincipal.add(mnuMovimento);

        mnuConsulta.setText("Consulta");
        mnuConsulta.setFont(new java.awt.Font("SansSerif", 0, 11));
        mnuConsulta.setName("CONSULTA");
        // The listener calls mnuConsultaActionPerformed, whose body is empty.
        mnuConsulta.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuConsultaActionPerformed(evt);
            }
        });

        itmConsultaAgua.setFont(new java.awt.Font("SansSerif", 0, 11));
        itmConsultaAgua.setText("Água");
        // The consultation item opens the same water panel as the registration item, so search and
        // edit share one screen.
        itmConsultaAgua.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itmConsultaAguaActionPerformed(evt);
            }
        });
        mnuConsulta.add(itmConsultaAgua);

        mnuPrincipal.add(mnuConsulta);

        mnuRelatorio.setText("Relatórios");
        mnuRelatorio.setFont(new java.awt.Font("Dialog", 0, 11));
        mnuRelatorio.setName("RELATORIO");
        // The listener calls mnuRelatorioActionPerformed, whose body is empty.
        mnuRelatorio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuRelatorioActionPerformed(evt);
            }
        });

        itmCarne.setFont(new java.awt.Font("SansSerif", 0, 11));
        itmCarne.setText("Imprimir Carnê");
        itmCarne.addActionListener(new java.awt.event.ActionListener() {
            // DlgImprimirCarne receives this frame as owner plus the connection.
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itmCarneActionPerformed(evt);
            }
        });
        mnuRelatorio.add(itmCarne);

        itmCarne1.setFont(new java.awt.Font("SansSerif", 0, 11));
        itmCarne1.setText("Imprimir Boleto");
        itmCarne1.addActionListener(new java.awt.event.ActionListener() {
            // Despite its name, itmCarne1 is the "Imprimir Boleto" entry and opens
            // DlgImprimirBoleto, also owned by this frame.
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itmCarne1ActionPerformed(evt);
            }
        });
        mnuRelatorio.add(itmCarne1);

        jMenuItem8.setFont(new java.awt.Font("SansSerif", 0, 11));
        jMenuItem8.setText("Conferência de Parcelas");
        jMenuItem8.addActionListener(new java.awt.event.ActionListener() {
            // Opens the parcel-check report from agua.relatorios with the connection.
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem8ActionPerformed(evt);
            }
        });
        mnuRelatorio.add(jMenuItem8);

        itmDevedores.setFont(new java.awt.Font("SansSerif", 0, 11));
        itmDevedores.setText("Devedores");
        itmDevedores.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itmDevedoresActionPerformed(evt);
            }
        });
        mnuRelatorio.add(itmDevedores);

        itmPagamentos.setFont(new java.awt.Font("SansSerif", 0, 11));
        itmPagamentos.setText("Pagamentos");
        itmPagamentos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itmPagamentosActionPerformed(evt);
            }
        });
        mnuRelatorio.add(itmPagamentos);

        jMenuItem3.setFont(new java.awt.Font("SansSerif", 0, 11));
        jMenuItem3.setText("Certidão Negativa");
        // Opens DlgImprimirCertidaoNegativa with the connection only.
        jMenuItem3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem3ActionPerformed(evt);
            }
        });
        mnuRelatorio.add(jMenuItem3);

        jMenuItem6.setFont(new java.awt.Font("SansSerif", 0, 11));
        jMenuItem6.setText("Listagem do Cadastro");
        // The "Listagem do Cadastro" caption opens DlgImprimirLigacoes.
        jMenuItem6.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem6ActionPerformed(evt);
            }
        });
        mnuRelatorio.add(jMenuItem6);

        mnuPrincipal.add(mnuRelatorio);

        // The field is mnuConfiguracao, but the menu reads "Manutenção" and its component name is
        // "MANUTENCAO".
        mnuConfiguracao.setText("Manutenção");
        mnuConfiguracao.setFont(new java.awt.Font("SansSerif", 0, 11));
        mnuConfiguracao.setName("MANUTENCAO");
        mnuConfiguracao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuConfiguracaoActionPerformed(evt);
            }
        });
        // The three separators are added before any item, so the menu opens with three separator
        // lines above "Usuários e permissões".
        mnuConfiguracao.add(jSeparator4);
        mnuConfiguracao.add(jSeparator14);
        mnuConfiguracao.add(jSeparator3);

        itmUsuario.setFont(new java.awt.Font("SansSerif", 0, 11));
        itmUsuario.setText("Usuários e permissões");
        itmUsuario.setName("USUARIO");
        // Opens the user and permission dialog through cadastroUsuario().
        itmUsuario.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itmUsuarioActionPerformed(evt);
            }
        });
        mnuConfiguracao.add(itmUsuario);

        itmLogoff.setFont(new java.awt.Font("SansSerif", 0, 11));
        itmLogoff.setText("Efetuar logoff");
        itmLogoff.setName("LOGOFF");
        // Starts logoff(), which disposes this frame and reopens the login screen if the user
        // confirms.
        itmLogoff.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itmLogoffActionPerformed(evt);
            }
        });
        mnuConfiguracao.add(itmLogoff);

        itmConf.setFont(new java.awt.Font("SansSerif", 0, 11));
        itmConf.setText("Configurações");
        // This item shares the component name "USUARIO" with itmUsuario, although its caption is
        // "Configurações" and it opens DlgMsgBoleto.
        itmConf.setName("USUARIO");
        itmConf.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itmConfActionPerformed(evt);
            }
        });
        mnuConfiguracao.add(itmConf);

        mnuPrincipal.add(mnuConfiguracao);

        // The bar becomes visible only here, after every menu has been filled.
        setJMenuBar(mnuPrincipal);

        // pack() sizes the frame to its preferred layout; the constructor then overrides this with
        // a fixed 1024 by 740.
        pack();
    }//GEN-END:initComponents

    private void mnuMovimentoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuMovimentoActionPerformed
    }//GEN-LAST:event_mnuMovimentoActionPerformed

private void itmUsuarioActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_itmUsuarioActionPerformed
    cadastroUsuario();
}//GEN-LAST:event_itmUsuarioActionPerformed

private void itmLogoffActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_itmLogoffActionPerformed
    logoff();
}//GEN-LAST:event_itmLogoffActionPerformed

private void mnuConfiguracaoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuConfiguracaoActionPerformed
}//GEN-LAST:event_mnuConfiguracaoActionPerformed

private void lblExercicioMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblExercicioMouseClicked
}//GEN-LAST:event_lblExercicioMouseClicked

/**
 * A normal close never reaches the exit here, because antesFechar has already exited or thrown.
 * After logoff(), dispose() fires this event with fecharLogoff true, so the process stays alive
 * for the new login window.
 */
private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
    if (fecharLogoff == false) {
        System.exit(0);
    }
}//GEN-LAST:event_formWindowClosed

/**
 * Every close request passes through the confirmation in antesFechar before the frame's
 * EXIT_ON_CLOSE handling can run.
 */
private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
    antesFechar();
}//GEN-LAST:event_formWindowClosing

private void itmAguaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_itmAguaActionPerformed
    cadastroAgua();
}//GEN-LAST:event_itmAguaActionPerformed

private void eddyLinkLabel1MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_eddyLinkLabel1MouseClicked
    cadastroAgua();
}//GEN-LAST:event_eddyLinkLabel1MouseClicked

private void eddyLinkLabel2MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_eddyLinkLabel2MouseClicked
    cadastroTaxasCobranca();
}//GEN-LAST:event_eddyLinkLabel2MouseClicked

private void itmTaxaCobrancaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_itmTaxaCobrancaActionPerformed
    cadastroTaxasCobranca();
}//GEN-LAST:event_itmTaxaCobrancaActionPerformed

private void eddyLinkLabel3MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_eddyLinkLabel3MouseClicked
    // The file-generation dialog gets no owner frame, only the connection.
    DlgGerarArquivoCobranca dlg = new DlgGerarArquivoCobranca(acesso);
    dlg.setVisible(true);
}//GEN-LAST:event_eddyLinkLabel3MouseClicked

private void itmCarneActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_itmCarneActionPerformed
    // The carnê dialog is owned by this frame, so it is tied to the main window.
    DlgImprimirCarne dlg = new DlgImprimirCarne(this, acesso);
    dlg.setVisible(true);
}//GEN-LAST:event_itmCarneActionPerformed

private void itmDevedoresActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_itmDevedoresActionPerformed
    // Same dialog as the start-page Devedores link, built fresh with the connection on each click.
    DlgImprimirDevedores dlg = new DlgImprimirDevedores(acesso);
    dlg.setVisible(true);
}//GEN-LAST:event_itmDevedoresActionPerformed

private void itmPagamentosActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_itmPagamentosActionPerformed
    DlgImprimirPagamentos dlg = new DlgImprimirPagamentos(acesso);
    dlg.setVisible(true);
}//GEN-LAST:event_itmPagamentosActionPerformed

private void jMenuItem1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem1ActionPerformed
    exibirCalculoCad();
}//GEN-LAST:event_jMenuItem1ActionPerformed

private void eddyLinkLabel4MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_eddyLinkLabel4MouseClicked
    DlgImprimirDevedores dlg = new DlgImprimirDevedores(acesso);
    dlg.setVisible(true);
}//GEN-LAST:event_eddyLinkLabel4MouseClicked

private void eddyLinkLabel5MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_eddyLinkLabel5MouseClicked
    DlgImprimirPagamentos dlg = new DlgImprimirPagamentos(acesso);
    dlg.setVisible(true);
}//GEN-LAST:event_eddyLinkLabel5MouseClicked

private void itmBaixaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_itmBaixaActionPerformed
    // The callback is set before the panel is shown, and eventoF9() is called only after
    // exibirPanel has placed the panel in the body.
    BaixaManualCad bm = new BaixaManualCad(acesso);
    bm.setCallback(callback);
    exibirPanel(bm, "Baixa Manual");
    bm.eventoF9();
}//GEN-LAST:event_itmBaixaActionPerformed

private void mnuConsultaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuConsultaActionPerformed
}//GEN-LAST:event_mnuConsultaActionPerformed

private void itmConsultaAguaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_itmConsultaAguaActionPerformed
    // Consulta > Água reuses the registration panel rather than a separate view.
    cadastroAgua();
}//GEN-LAST:event_itmConsultaAguaActionPerformed

private void jMenuItem2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem2ActionPerformed
    // The cancellation dialog is owned by this frame and uses the same connection as every other
    // screen.
    DlgCancelarAguaContribuinte dlg = new DlgCancelarAguaContribuinte(this, acesso);
    dlg.setVisible(true);
}//GEN-LAST:event_jMenuItem2ActionPerformed

private void mnuRelatorioActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuRelatorioActionPerformed
}//GEN-LAST:event_mnuRelatorioActionPerformed

private void jMenuItem3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem3ActionPerformed
    DlgImprimirCertidaoNegativa dlg = new DlgImprimirCertidaoNegativa(acesso);
    dlg.setVisible(true);
}//GEN-LAST:event_jMenuItem3ActionPerformed

private void jMenuItem4ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem4ActionPerformed
    DlgImportarDivida dlg = new DlgImportarDivida(this, acesso);
    dlg.setVisible(true);
}//GEN-LAST:event_jMenuItem4ActionPerformed

private void jMenuItem5ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem5ActionPerformed
    // Same dialog as the "Gerar arquivo de cobrança" start-page link.
    DlgGerarArquivoCobranca dlg = new DlgGerarArquivoCobranca(acesso);
    dlg.setVisible(true);
}//GEN-LAST:event_jMenuItem5ActionPerformed

private void eddyLinkLabel6MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_eddyLinkLabel6MouseClicked
    // Same target as Movimento > Gerar parcelas.
    exibirCalculoCad();
}//GEN-LAST:event_eddyLinkLabel6MouseClicked

private void jMenuItem6ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem6ActionPerformed
    DlgImprimirLigacoes dlg = new DlgImprimirLigacoes(acesso);
    dlg.setVisible(true);
}//GEN-LAST:event_jMenuItem6ActionPerformed

private void jMenuItem7ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem7ActionPerformed
    // Each click builds a new exercise-link dialog.
    DlgVincularExercicio dlg = new DlgVincularExercicio(acesso);
    dlg.setVisible(true);
}//GEN-LAST:event_jMenuItem7ActionPerformed

private void jMenuItem8ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem8ActionPerformed
    DlgConferenciaParcelas dlg = new DlgConferenciaParcelas(acesso);
    dlg.setVisible(true);
}//GEN-LAST:event_jMenuItem8ActionPerformed

private void itmCarne1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_itmCarne1ActionPerformed
    // Boleto printing dialog, owned by this frame.
    DlgImprimirBoleto dlg = new DlgImprimirBoleto(this, acesso);
    dlg.setVisible(true);
}//GEN-LAST:event_itmCarne1ActionPerformed

private void itmConfActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_itmConfActionPerformed
    // The Configurações item opens DlgMsgBoleto.
    DlgMsgBoleto dlg = new DlgMsgBoleto(acesso);
    dlg.setVisible(true);
}//GEN-LAST:event_itmConfActionPerformed

private void jMenuItem9ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem9ActionPerformed
    // Boleto file generation; the connection is its only argument.
    DlgGerarArquivoBoleto dlg = new DlgGerarArquivoBoleto(acesso);
    dlg.setVisible(true);
}//GEN-LAST:event_jMenuItem9ActionPerformed

private void jMenuItem85ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem85ActionPerformed
    // Shows the QR code panel; its callback is set inside gerarQrcode().
    gerarQrcode();
}//GEN-LAST:event_jMenuItem85ActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables

    private componente.EddyLinkLabel eddyLinkLabel1;
    private componente.EddyLinkLabel eddyLinkLabel2;
    private componente.EddyLinkLabel eddyLinkLabel3;
    private componente.EddyLinkLabel eddyLinkLabel4;
    private componente.EddyLinkLabel eddyLinkLabel5;
    private componente.EddyLinkLabel eddyLinkLabel6;
    private javax.swing.JMenuItem itmAgua;
    private javax.swing.JMenuItem itmBaixa;
    private javax.swing.JMenuItem itmCarne;
    private javax.swing.JMenuItem itmCarne1;
    /**
     * itmConf, itmLogoff and itmUsuario are public, unlike the other menu items.
     */
    public javax.swing.JMenuItem itmConf;
    private javax.swing.JMenuItem itmConsultaAgua;
    private javax.swing.JMenuItem itmDevedores;
    public javax.swing.JMenuItem itmLogoff;
    private javax.swing.JMenuItem itmPagamentos;
    private javax.swing.JMenuItem itmTaxaCobranca;
    public javax.swing.JMenuItem itmUsuario;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JMenuItem jMenuItem1;
    private javax.swing.JMenuItem jMenuItem2;
    private javax.swing.JMenuItem jMenuItem3;
    private javax.swing.JMenuItem jMenuItem4;
    private javax.swing.JMenuItem jMenuItem5;
    private javax.swing.JMenuItem jMenuItem6;
    private javax.swing.JMenuItem jMenuItem7;
    private javax.swing.JMenuItem jMenuItem8;
    private javax.swing.JMenuItem jMenuItem85;
    private javax.swing.JMenuItem jMenuItem9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JSeparator jSeparator14;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JSeparator jSeparator4;
    private javax.swing.JSeparator jSeparator5;
    private javax.swing.JSeparator jSeparator9;
    private javax.swing.JTextPane jTextPane1;
    private javax.swing.JTextPane jTextPane2;
    private javax.swing.JTextPane jTextPane3;
    private javax.swing.JTextPane jTextPane4;
    private javax.swing.JTextPane jTextPane5;
    private javax.swing.JTextPane jTextPane6;
    private org.jdesktop.swingx.JXTitledPanel jXTitledPanel1;
    private org.jdesktop.swingx.JXTitledPanel jXTitledPanel2;
    private org.jdesktop.swingx.JXTitledPanel jXTitledPanel3;
    private javax.swing.JLabel lblData;
    private javax.swing.JLabel lblExercicio;
    private javax.swing.JLabel lblUsuario;
    /**
     * The menus, apart from mnuConsulta, are public fields, as is the menu bar below.
     */
    public javax.swing.JMenu mnuCadastro;
    public javax.swing.JMenu mnuConfiguracao;
    private javax.swing.JMenu mnuConsulta;
    public javax.swing.JMenu mnuMovimento;
    /**
     * The bar that criarEstrutura reads in the constructor; any menu added to it in initComponents
     * becomes part of the permission structure.
     */
    public javax.swing.JMenuBar mnuPrincipal;
    public javax.swing.JMenu mnuRelatorio;
    private javax.swing.JPanel pnlCorpo;
    private javax.swing.JPanel pnlCorpoPadrao;
    private javax.swing.JPanel pnlStatusBar;
    // End of variables declaration//GEN-END:variables
    private void cadastroCidade() {
        // These helpers build the shared comum.cadastro screens with the connection, the callback,
        // the user's login, the module code "IPTU" and the administrator flag, and show each
        // through exibirPanel.
        Cidade cid = new Cidade(acesso, callback, Global.Usuario.login, "IPTU", Global.administrador);
        exibirPanel(cid, "Cidade");
        cid.requestFocus();
    }

    private void cadastroAbreviatura() {
        // Same argument order as Cidade, with the panel titled "Abreviatura".
        Abreviatura abr = new Abreviatura(acesso, callback, Global.Usuario.login, "IPTU", Global.administrador);
        exibirPanel(abr, "Abreviatura");
        abr.requestFocus();
    }

    private void cadastroBairro() {
        // Same argument order as Cidade, with the panel titled "Bairro".
        Bairro bai = new Bairro(acesso, callback, Global.Usuario.login, "IPTU", Global.administrador);
        exibirPanel(bai, "Bairro");
        bai.requestFocus();
    }

    private void cadastroLogradouro() {
        // Logradouro also receives Global.logradouroManual after the administrator flag.
        Logradouro log = new Logradouro(acesso, callback, Global.Usuario.login, "IPTU", Global.administrador, Global.logradouroManual);
        exibirPanel(log, "Logradouro");
        log.requestFocus();
    }

    private void cadastroImovel() {
        // Imovel also receives the current exercise id, the same value the status bar shows.
        Imovel imo = new Imovel(acesso, callback, Global.Usuario.login, "IPTU", Global.administrador, Global.id_exercicio);
        exibirPanel(imo, "Imóvel");
        imo.requestFocus();
    }

    private void cadastroJurosMulta() {
        // JurosMulta takes the exercise id and then "IPTU" a second time as its last argument.
        JurosMulta jm = new JurosMulta(acesso, callback, Global.Usuario.login, "IPTU", Global.administrador, Global.id_exercicio, "IPTU");
        exibirPanel(jm, "Juros e Multa");
        jm.requestFocus();
    }
}
