/*
 * Collects a filter, a billing type, optional parcel numbers and the cover option, then emits
 * boletos for open parcels. The search link opens DlgBuscaParcela, whose callback fills the
 * inscrição and id_agua. preencherParcelas then lists that record's parcels and keeps
 * numerosParcela aligned with lstParcela, so ok can map selected rows back to parcel numbers. ok
 * reads the matching rows with one parameterized query on the event thread, then hands them to
 * RptBoleto or RptBoletoCapa on a worker thread behind a progress dialog. The listeners make the
 * inscrição field and the street combo exclude each other.
 */
package agua;

import agua.relatorios.RptBoleto;
import agua.relatorios.RptBoletoCapa;

import componente.Acesso;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.HotkeyDialog;
import componente.Util;

import eddydata.modelo.janela.DlgProgresso;
import eddydata.sql.Valor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Non-modal dialog that prints the boletos of the bank set up for boletos, for one inscrição or
 * one street; the twin of DlgImprimirCarne with the same selection of inscrição or street,
 * parcels and billing type. F5 closes it, F6 prints and F7 shows the boletos; with "Imprimir capa"
 * each water connection gets a cover sheet followed by its boletos.
 */
public class DlgImprimirBoleto extends HotkeyDialog
{

    /**
     * Supplies the connection and the statements for every query in this dialog.
     */
    private Acesso acesso;
    /**
     * The water record chosen in the search; 0 leaves the parcel list empty.
     */
    private int id_agua = 0;
    /**
     * Parcel numbers in the order of the rows of lstParcela.
     */
    private List<Integer> numerosParcela = new ArrayList<Integer>();
    /**
     * True while preencherComboLogradouro fills the combo, so the selection events fired by
     * addItem and setSelectedIndex do not clear the inscrição.
     */
    private boolean lockCombo;

    private JCheckBox ckInscricao = new JCheckBox("Por inscrição:");
    private EddyFormattedTextField txtInscricao = new EddyFormattedTextField();
    private EddyLinkLabel lblBuscar = new EddyLinkLabel();
    private JComboBox cmbLogradouro = new JComboBox();
    private JComboBox txtTpCobranca = new JComboBox();
    private JList lstParcela = new JList();
    private JCheckBox ckCapa = new JCheckBox("Imprimir capa por ligação");

    public DlgImprimirBoleto(Frame parent, Acesso acesso) {
        super(parent, false);
        this.acesso = acesso;
        initComponents();

        // The mask applies only when one is configured.
        if (Global.mascaraInscricao != null && !Global.mascaraInscricao.equals("")){
            txtInscricao.setMask(Global.mascaraInscricao);
        }

        // The street and billing-type lists are loaded once, when the dialog is built. Filling the
        // billing types selects the first item and fires the combo's listener; with id_agua still
        // 0, that leaves the parcel list empty.
        preencherComboLogradouro();
        preencherTipoCobranca();
        centralizar();
    }

    private void initComponents() {
        setTitle("Imprimir");

        JLabel labTitulo = new JLabel("EMISSÃO DE BOLETOS");
        labTitulo.setFont(new Font("Dialog", Font.BOLD, 14));
        JLabel labSubTitulo = new JLabel("Selecione as opções para a impressão");
        JPanel pnlTitulo = new JPanel(new BorderLayout());
        pnlTitulo.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
        pnlTitulo.add(labTitulo, BorderLayout.NORTH);
        pnlTitulo.add(labSubTitulo, BorderLayout.CENTER);
        pnlTitulo.add(new JLabel(new ImageIcon(getClass().getResource("/img/imprimir_48.png"))), BorderLayout.EAST);
        getContentPane().add(pnlTitulo, BorderLayout.NORTH);

        lblBuscar.setIcon(new ImageIcon(getClass().getResource("/img/binoculo_16.png")));
        lblBuscar.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                buscar();
            }
        });
        txtInscricao.setColumns(14);
        txtInscricao.addKeyListener(new KeyAdapter() {
            // Any key press switches to the inscrição filter and clears the street. The street
            // listener's guard ignores the resulting -1 selection.
            public void keyPressed(KeyEvent evt) {
                ckInscricao.setSelected(true);
                cmbLogradouro.setSelectedIndex(-1);
            }
        });
        cmbLogradouro.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Picking a street switches the filter from inscrição to street.
                if (!lockCombo && cmbLogradouro.getSelectedIndex() != -1) {
                    ckInscricao.setSelected(false);
                    txtInscricao.setText("");
                }
            }
        });
        txtTpCobranca.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Changing the billing type relists the parcels, because the parcel query filters
                // on it.
                preencherParcelas();
            }
        });
        lstParcela.setVisibleRowCount(5);

        JPanel pnlInscricao = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        pnlInscricao.add(txtInscricao);
        pnlInscricao.add(lblBuscar);

        JPanel pnlCorpo = new JPanel(new GridBagLayout());
        pnlCorpo.setBorder(BorderFactory.createEmptyBorder(8, 20, 8, 20));
        // Rows are laid out top to bottom in the order of their y values, 0 to 4.
        linha(pnlCorpo, 0, ckInscricao, pnlInscricao);
        linha(pnlCorpo, 1, new JLabel("Forma de pagamento:"), txtTpCobranca);
        linha(pnlCorpo, 2, new JLabel("Parcelas (nenhuma = todas):"), new JScrollPane(lstParcela));
        linha(pnlCorpo, 3, new JLabel("Por Logradouro:"), cmbLogradouro);
        linha(pnlCorpo, 4, new JLabel(""), ckCapa);
        getContentPane().add(pnlCorpo, BorderLayout.CENTER);

        JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBotoes.add(botao("F6 - Imprimir", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                eventoF6();
            }
        }));
        pnlBotoes.add(botao("F7 - Visualizar", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                eventoF7();
            }
        }));
        pnlBotoes.add(botao("F5 - Cancelar", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                eventoF5();
            }
        }));
        getContentPane().add(pnlBotoes, BorderLayout.SOUTH);

        pack();
    }

    /**
     * Places one label and field pair on row y of the grid. The label sits at the top right so it
     * lines up with tall fields such as the parcel list, and the field takes all the extra width.
     */
    private void linha(JPanel pnl, int y, JComponent rotulo, JComponent campo) {
        GridBagConstraints g = new GridBagConstraints();
        g.gridy = y;
        g.insets = new Insets(3, 3, 3, 3);
        g.anchor = GridBagConstraints.NORTHEAST;
        pnl.add(rotulo, g);
        g.anchor = GridBagConstraints.WEST;
        g.fill = GridBagConstraints.HORIZONTAL;
        g.weightx = 1;
        pnl.add(campo, g);
    }

    private JButton botao(String texto, ActionListener acao) {
        JButton b = new JButton(texto);
        b.setFont(new Font("Dialog", Font.PLAIN, 11));
        b.addActionListener(acao);
        return b;
    }

    /**
     * F6 prints directly and F7 previews; both go through ok, differing only in the flag.
     */
    protected void eventoF6() {
        ok(false);
    }

    protected void eventoF7() {
        ok(true);
    }

    private void buscar() {
        // The extra filter keeps only connections with movements in the current exercise, written
        // inline because the search binds no parameters for it.
        DlgBuscaParcela dlg = new DlgBuscaParcela(acesso.getConexao(), new DlgBuscaParcela.Callback()
        {
            public void acao(DlgBuscaParcela.Pessoa pessoa)
            {
                if (pessoa != null) {
                    ckInscricao.setSelected(true);
                    txtInscricao.setText(pessoa.getInscricao());
                    id_agua = pessoa.getId_agua();
                } else {
                    txtInscricao.setText("");
                }
            }
        }, "  am.id_exercicio=" + Global.id_exercicio, "Busca de Pessoas / Empresas");
        // The search dialog is modal, so setVisible returns only after it has closed and its
        // callback has run. preencherParcelas then reads the id_agua the callback left.
        dlg.setVisible(true);
        preencherParcelas();
    }

    private int tipoCobranca() {
        // PARCELAS maps to 0, matching the label preencherTipoCobranca gives to TP_COBRANCA 0. Any
        // other item, or no item, maps to 1.
        return "PARCELAS".equals(txtTpCobranca.getSelectedItem()) ? 0 : 1;
    }

    /**
     * Lists the parcels of the chosen water record and billing type, in parcel order.
     */
    private void preencherParcelas() {
        // Both holders are rebuilt together, so row i of the list is always the parcel
        // numerosParcela.get(i).
        numerosParcela.clear();
        Vector<String> itens = new Vector<String>();
        // With no record chosen yet, the list is simply emptied.
        if (id_agua > 0) {
            // DISTINCT collapses the several movement rows of one parcel into a single entry, so
            // parcels 1, 2 and 3 are each listed once.
            String sql = "SELECT DISTINCT I.PARCELA FROM AGUA_MOVIMENTO I INNER JOIN AGUA_COBRANCA C ON (I.ID_AGUA_COBRANCA = C.ID_AGUA_COBRANCA) "
                    + "WHERE I.ID_AGUA = ? AND C.TP_COBRANCA = ? ORDER BY 1";
            try {
                PreparedStatement ps = acesso.getConexao().prepareStatement(sql);
                try {
                    ps.setInt(1, id_agua);
                    ps.setInt(2, tipoCobranca());
                    ResultSet rs = ps.executeQuery();
                    while (rs.next()) {
                        numerosParcela.add(rs.getInt(1));
                        itens.add("PARCELA " + rs.getInt(1));
                    }
                } finally {
                    ps.close();
                }
            } catch (SQLException ex) {
                // Query failures surface as unchecked exceptions in whichever listener or caller
                // triggered the refill.
                throw new RuntimeException(ex);
            }
        }
        lstParcela.setListData(itens);
    }

    private void preencherComboLogradouro() {
        // The lock covers both the items added and the final deselection below.
        lockCombo = true;
        try {
            ResultSet qry = acesso.createStatement().executeQuery("SELECT ID_LOGRADOURO, NOME FROM LOGRADOURO ORDER BY NOME");
            while (qry.next()) {
                cmbLogradouro.addItem(new Valor(qry.getInt(1), qry.getString(2)));
            }
            qry.getStatement().close();
        } catch (Exception e) {
            // Load errors are only printed; the combo keeps whatever streets were read before the
            // failure.
            e.printStackTrace();
        }
        // No street is chosen at the start.
        cmbLogradouro.setSelectedIndex(-1);
        lockCombo = false;
    }

    private void preencherTipoCobranca() {
        try {
            // Each distinct TP_COBRANCA of the exercise becomes one combo item, shown as PARCELAS
            // for 0 and as PARCELA ÚNICA for any other value.
            ResultSet rs = acesso.createStatement().executeQuery("select DISTINCT TP_COBRANCA from AGUA_COBRANCA where ID_EXERCICIO = "
                    + Global.id_exercicio + " order by 1");
            while (rs.next()) {
                txtTpCobranca.addItem(rs.getInt(1) == 0 ? "PARCELAS" : "PARCELA ÚNICA");
            }
            rs.getStatement().close();
        } catch (SQLException ex) {
            Util.erro("Falha ao preencher tipo de cobrança.", ex);
        }
    }

    /**
     * Builds the list of the chosen open parcels and emits their boletos on a worker thread, as
     * the carnê does: one Parcela per boleto, or with the cover sheet one AguaParcelas per water
     * connection.
     */
    private void ok(final boolean visualizar) {
        final List<Parcela> parcelas = new ArrayList<Parcela>();
        final Map<Integer, AguaParcelas> aguas = new LinkedHashMap<Integer, AguaParcelas>();
        final Connection c = acesso.getConexao();

        // valores holds the parameters in placeholder order. The exercise comes first, for the
        // AM.ID_EXERCICIO test that precedes the appended conditions. Then come the inscrição or
        // the street, and then the billing type and the parcel numbers.
        List<Object> valores = new ArrayList<Object>();
        StringBuilder where = new StringBuilder();
        valores.add(Global.id_exercicio);
        // An inscrição takes precedence over a street. With neither, every open parcel of the
        // exercise is emitted.
        if (ckInscricao.isSelected()) {
            where.append(" AND cast(trim(II.INSCRICAO) as VARCHAR) = ?");
            valores.add(Util.desmascarar(".", txtInscricao.getText()));
        } else if (cmbLogradouro.getSelectedIndex() > -1) {
            where.append(" AND L.NOME = ?");
            valores.add(((Valor) cmbLogradouro.getSelectedItem()).getAlias());
        }
        // As in the carnê, the billing type filters only together with chosen parcels.
        int[] escolhidas = lstParcela.getSelectedIndices();
        // Chosen parcels are ignored under the street filter. Example: selecting parcels 2 and 5
        // (rows 1 and 4) appends TP_COBRANCA = ? AND AM.PARCELA IN (?, ?) and adds the values
        // tipo, 2 and 5.
        if (ckInscricao.isSelected() && escolhidas.length > 0) {
            where.append(" AND C.TP_COBRANCA = ? AND AM.PARCELA IN (");
            valores.add(tipoCobranca());
            for (int i = 0; i < escolhidas.length; i++) {
                where.append(i == 0 ? "?" : ", ?");
                valores.add(numerosParcela.get(escolhidas[i]));
            }
            where.append(")");
        }

        // Open (unpaid, not cancelled) parcels of the exercise with their owner; QTD is the
        // number of parcels of the same record and billing type, as DlgImprimirCarne counts them.
        String sql = "SELECT DISTINCT II.INSCRICAO, C.ID_AGUA_COBRANCA, AM.PARCELA, AM.VALOR, AM.DT_VENCIMENTO, AM.NOSSO_NUMERO,"
                + "\n P.ID_PESSOA, II.ID_IMOVEL, A.ID_AGUA,"
                + "\n (SELECT COUNT(M.ID_AGUA) FROM AGUA_MOVIMENTO M INNER JOIN AGUA_COBRANCA MC ON M.ID_AGUA_COBRANCA = MC.ID_AGUA_COBRANCA"
                + "\n   WHERE M.ID_AGUA = AM.ID_AGUA AND MC.TP_COBRANCA = C.TP_COBRANCA AND M.DT_CANCELAMENTO IS NULL AND M.ID_EXERCICIO = AM.ID_EXERCICIO) AS QTD"
                + "\n FROM AGUA_MOVIMENTO AM"
                + "\n INNER JOIN AGUA_COBRANCA C ON (AM.ID_AGUA_COBRANCA = C.ID_AGUA_COBRANCA)"
                + "\n INNER JOIN AGUA A ON A.ID_AGUA = AM.ID_AGUA"
                + "\n INNER JOIN IPTU_IMOVEL II ON II.ID_IPTU_IMOVEL = A.ID_IPTU_IMOVEL"
                + "\n INNER JOIN PESSOA_IMOVEL PI ON PI.ID_IMOVEL = II.ID_IMOVEL AND II.ID_EXERCICIO = PI.ID_EXERCICIO AND TP_VINCULO = 2 AND PI.DT_BAIXA IS NULL"
                + "\n INNER JOIN PESSOA P ON P.ID_PESSOA = PI.ID_PESSOA"
                + "\n INNER JOIN IMOVEL I ON I.ID_IMOVEL = II.ID_IMOVEL"
                + "\n INNER JOIN BAIRRO_LOGRADOURO BL ON BL.ID_BAIRROLOGRADOURO = I.ID_BAIRROLOGRADOURO"
                + "\n INNER JOIN LOGRADOURO L ON L.ID_LOGRADOURO = BL.ID_LOGRADOURO"
                + "\n WHERE AM.DT_CANCELAMENTO IS NULL AND AM.DT_PAGAMENTO IS NULL AND AM.ID_EXERCICIO = ?"
                + where
                + "\n ORDER BY II.INSCRICAO, C.ID_AGUA_COBRANCA, AM.PARCELA";
        try {
            PreparedStatement ps = c.prepareStatement(sql);
            try {
                for (int i = 0; i < valores.size(); i++) {
                    // JDBC parameters are numbered from 1, hence i + 1.
                    ps.setObject(i + 1, valores.get(i));
                }
                ResultSet rs = ps.executeQuery();
                // Rows arrive ordered by inscrição, billing and parcel, so each connection's
                // parcels come consecutively and in parcel order.
                while (rs.next()) {
                    Parcela p = new Parcela();
                    p.setId_agua(rs.getInt("ID_AGUA"));
                    p.setId_pessoa(rs.getInt("ID_PESSOA"));
                    p.setId_imovel(rs.getInt("ID_IMOVEL"));
                    p.setParcela(rs.getInt("PARCELA"));
                    // QTD counts every non-cancelled movement of the record and billing type, paid
                    // ones included. So a boleto can read parcel 3 of 12 even when other parcels
                    // are already settled.
                    p.setNumero_parcela(rs.getInt("QTD"));
                    p.setVl_parcela(rs.getDouble("VALOR"));
                    p.setVencimento(rs.getDate("DT_VENCIMENTO"));
                    p.setNosso_numero(rs.getLong("NOSSO_NUMERO"));
                    parcelas.add(p);

                    // Groups rows by record. The LinkedHashMap keeps connections in the order
                    // first read, which is inscrição order, and each group holds the same Parcela
                    // objects as parcelas.
                    AguaParcelas agua = aguas.get(p.getId_agua());
                    if (agua == null) {
                        agua = new AguaParcelas();
                        agua.setIdAgua(p.getId_agua());
                        aguas.put(p.getId_agua(), agua);
                    }
                    agua.getParcelas().add(p);
                }
            } finally {
                ps.close();
            }
        } catch (SQLException ex) {
            Util.erro("Falha ao buscar parcelas.", ex);
            // A query failure stops here, before any progress dialog appears.
            return;
        }

        // The checkbox is read on the event thread before the worker starts; the worker uses only
        // final locals.
        final boolean capa = ckCapa.isSelected();
        final DlgProgresso dlg = new DlgProgresso(this);
        dlg.getLabel().setText("Buscando informações...");
        dlg.setIndeterminado(true);
        // The progress dialog is shown before the worker starts, and the worker's finally block
        // disposes it whether the report succeeds or fails.
        dlg.setVisible(true);
        new Thread() {
            public void run() {
                try {
                    if (capa) {
                        // Copies the grouped records, in map order, into the list the cover report
                        // takes.
                        new RptBoletoCapa(c, new ArrayList<AguaParcelas>(aguas.values()), dlg).exbirRelatorio(visualizar);
                    } else {
                        new RptBoleto(c, parcelas, dlg).emitir(visualizar);
                    }
                } catch (Exception ex) {
                    // Report failures are shown to the user from the worker thread.
                    Util.erro("Falha ao emitir relatório.", ex);
                } finally {
                    dlg.dispose();
                }
            }
        }.start();
    }
}
