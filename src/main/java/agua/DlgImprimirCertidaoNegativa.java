/*
 * Dialog that collects a taxpayer inscription and a certificate number, then shows the
 * RptCertidaoNegativa report for them. The inscription and name fields are filled through
 * DlgBuscaParcela, which searches by inscription on Enter in txtInscricao, or by name on Enter in
 * the name field or a click on the F9 link. When Global.usa_num_cert_geral is set, the next number
 * is proposed from CONTABIL_ORGAO when the dialog opens and is written back before printing. The
 * imprimir flag carries the outcome of that write to ok(). Visualizar and F6 both go through
 * valida() and then ok(), while Cancelar and F5 just dispose the dialog.
 */
package agua;

import agua.relatorios.RptCertidaoNegativa;

import componente.Acesso;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class DlgImprimirCertidaoNegativa extends HotkeyDialog {

	private ButtonGroup GroupOrdem;
	private JButton btnCancelar;
	private JButton btnImprimir;
	private ButtonGroup buttonGroup;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel6;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel4;
	private JSeparator jSeparator1;
	private JSeparator jSeparator3;
	private JLabel labTitulo;
	/**
	 * Clickable F9 link beside the name field; a click starts the same name search as Enter in
	 * that field.
	 */
	public EddyLinkLabel lbFileChooser2;
	private JPanel pnlCorpo;
	private JTextField txtContribuinte;
	/**
	 * Masked with Global.mascaraInscricao when one is configured; its text goes through
	 * Util.desmascarar with "." before searching, validation and the report.
	 */
	private EddyFormattedTextField txtInscricao;
	/**
	 * Prefilled by mostrar_numero and required to be non-blank by valida(); under general
	 * numbering its parsed value is written back to CONTABIL_ORGAO.
	 */
	private EddyFormattedTextField txtNumCertidao;
	/**
	 * Supplies the shared connection through getConexao and separate connections through
	 * novaTransacao. Only the Acesso constructor assigns it, so searches and number handling need
	 * that constructor.
	 */
	Acesso acesso;                            
        
	/**
	 * Builds three regions in the content pane: the white header at PAGE_START, the form body at
	 * CENTER and the button bar at SOUTH. It ends with pack(), so the dialog has its preferred
	 * size before the constructor calls centralizar().
	 */
	private void initComponents() {

		buttonGroup = new ButtonGroup();
		GroupOrdem = new ButtonGroup();
		jPanel1 = new JPanel();
		labTitulo = new JLabel();
		jLabel2 = new JLabel();
		jLabel6 = new JLabel();
		jSeparator1 = new JSeparator();
		jPanel2 = new JPanel();
		jPanel4 = new JPanel();
		btnCancelar = new JButton();
		btnImprimir = new JButton();
		jSeparator3 = new JSeparator();
		pnlCorpo = new JPanel();
		jLabel1 = new JLabel();
		jLabel3 = new JLabel();
		txtContribuinte = new JTextField();
		lbFileChooser2 = new EddyLinkLabel();
		txtInscricao = new EddyFormattedTextField();
		jLabel4 = new JLabel();
		txtNumCertidao = new EddyFormattedTextField();

		// Closing the window releases the dialog just as fechar() does.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Imprimir");

		jPanel1.setBackground(new Color(255, 255, 255));
		jPanel1.setPreferredSize(new Dimension(100, 65));

		labTitulo.setFont(new Font("Dialog", 1, 14));
		labTitulo.setText("RELATÓRIO DE CERTIDÃO NEGATIVA.");

		jLabel2.setFont(new Font("Dialog", 0, 12));
		jLabel2.setText("Digite a inscrição ou selecione o contribuinte desejado.");

		jLabel6
			.setIcon(new ImageIcon(getClass().getResource(
				"/img/imprimir_48.png")));

		jSeparator1.setBackground(new Color(239, 243, 231));
		jSeparator1.setForeground(new Color(183, 206, 228));

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		// The flexible gap (preferred 156, no maximum) pushes the printer icon to the right edge
		// as the header widens, and the separator spans the full width.
		jPanel1Layout.setHorizontalGroup(jPanel1Layout
			.createParallelGroup(GroupLayout.LEADING)
			.add(
				GroupLayout.TRAILING,
				jPanel1Layout
					.createSequentialGroup()
					.addContainerGap()
					.add(
						jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(
							labTitulo).add(jLabel2))
					.addPreferredGap(LayoutStyle.RELATED, 156, Short.MAX_VALUE).add(jLabel6)
					.addContainerGap()).add(jSeparator1, GroupLayout.DEFAULT_SIZE, 532,
				Short.MAX_VALUE));
		jPanel1Layout
			.setVerticalGroup(jPanel1Layout
				.createParallelGroup(GroupLayout.LEADING)
				.add(
					jPanel1Layout
						.createSequentialGroup()
						.add(
							jPanel1Layout.createParallelGroup(GroupLayout.TRAILING,
								false).add(
								GroupLayout.LEADING,
								jPanel1Layout
									.createSequentialGroup()
									.add(3, 3, 3)
									.add(jLabel6, 0, 0, Short.MAX_VALUE))
								.add(
									GroupLayout.LEADING,
									jPanel1Layout
										.createSequentialGroup()
										.addContainerGap()
										.add(labTitulo)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(jLabel2)))
						.addPreferredGap(LayoutStyle.UNRELATED).add(jSeparator1, GroupLayout.PREFERRED_SIZE, 1,
							GroupLayout.PREFERRED_SIZE).addContainerGap()));

		getContentPane().add(jPanel1, BorderLayout.PAGE_START);

		jPanel2.setPreferredSize(new Dimension(100, 50));
		jPanel2.setLayout(new BorderLayout());

		jPanel4.setBackground(new Color(237, 237, 237));
		jPanel4.setOpaque(false);

		btnCancelar.setFont(new Font("Dialog", 0, 11));
		btnCancelar.setMnemonic('C');
		btnCancelar.setText("F5 - Cancelar");
		btnCancelar.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				btnCancelarActionPerformed(evt);
			}

		});
		btnImprimir.setFont(new Font("Dialog", 0, 11));
		btnImprimir.setMnemonic('O');
		btnImprimir.setText("F6 - Visualizar");
		btnImprimir.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				btnImprimirActionPerformed(evt);
			}

		});
		jSeparator3.setBackground(new Color(238, 238, 238));
		jSeparator3.setForeground(new Color(183, 206, 228));

		GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
		jPanel4.setLayout(jPanel4Layout);
		// The leading container gap grows without limit, so both buttons stay right-aligned with
		// Visualizar placed before Cancelar.
		jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(
			GroupLayout.LEADING).add(
			GroupLayout.TRAILING,
			jPanel4Layout.createSequentialGroup().addContainerGap(
				311, Short.MAX_VALUE).add(btnImprimir).addPreferredGap(LayoutStyle.RELATED)
				.add(btnCancelar).addContainerGap()).add(
			jSeparator3, GroupLayout.DEFAULT_SIZE, 532, Short.MAX_VALUE));
		jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
			.add(
				GroupLayout.TRAILING,
				jPanel4Layout.createSequentialGroup().add(jSeparator3,
					GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(
					jPanel4Layout.createParallelGroup(GroupLayout.BASELINE).add(
						btnCancelar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).add(btnImprimir,
						GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));

		jPanel2.add(jPanel4, BorderLayout.CENTER);

		getContentPane().add(jPanel2, BorderLayout.SOUTH);

		pnlCorpo.setBackground(new Color(250, 250, 250));

		jLabel1.setFont(new Font("Dialog", 0, 11));
		jLabel1.setText("Inscrição:");

		jLabel3.setFont(new Font("Dialog", 0, 11));
		jLabel3.setText("Contribuinte:");

		txtContribuinte.setFont(new Font("Dialog", 0, 11));
		// The action handler is empty; Enter in this field is handled by the key listener below,
		// which starts the name search.
		txtContribuinte.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				txtContribuinteActionPerformed(evt);
			}

		});
		txtContribuinte.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent evt) {
				txtContribuinteKeyPressed(evt);
			}

		});
		lbFileChooser2.setBackground(new Color(255, 255, 255));
		lbFileChooser2.setIcon(new ImageIcon(getClass().getResource(
			"/img/binoculo_16.png")));
		lbFileChooser2.setText("F9");
		lbFileChooser2.setFont(new Font("Dialog", 1, 11));
		lbFileChooser2.setHorizontalTextPosition(SwingConstants.LEFT);
		lbFileChooser2.setName("");
		lbFileChooser2.setOpaque(false);
		lbFileChooser2.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent evt) {
				lbFileChooser2MouseClicked(evt);
			}

		});
		lbFileChooser2.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent evt) {
				lbFileChooser2KeyPressed(evt);
			}

		});
		txtInscricao.setFont(new Font("Dialog", 0, 11));
		txtInscricao.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent evt) {
				txtInscricaoKeyPressed(evt);
			}

		});
		jLabel4.setFont(new Font("Dialog", 0, 11));
		jLabel4.setText("Número:");

		txtNumCertidao.setFont(new Font("Dialog", 0, 11));
		txtNumCertidao.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent evt) {
				txtNumCertidaoKeyPressed(evt);
			}

		});
		GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
		pnlCorpo.setLayout(pnlCorpoLayout);
		// Both labels share one column. The inscription and number fields keep a fixed width of
		// 157, while the name field stretches from 400 and the F9 link closes the name row.
		pnlCorpoLayout.setHorizontalGroup(pnlCorpoLayout.createParallelGroup(
			GroupLayout.LEADING).add(
			pnlCorpoLayout.createSequentialGroup().addContainerGap().add(
				pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(jLabel3)
					.add(jLabel1)).add(4, 4, 4).add(
				pnlCorpoLayout
					.createParallelGroup(GroupLayout.LEADING)
					.add(
						pnlCorpoLayout
							.createSequentialGroup()
							.add(txtInscricao, GroupLayout.PREFERRED_SIZE, 157, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED, 42, Short.MAX_VALUE)
							.add(jLabel4).add(4, 4, 4).add(
								txtNumCertidao, GroupLayout.PREFERRED_SIZE, 157,
								GroupLayout.PREFERRED_SIZE)).add(
						GroupLayout.TRAILING,
						txtContribuinte,
						GroupLayout.DEFAULT_SIZE,
						400,
						Short.MAX_VALUE)).addPreferredGap(LayoutStyle.RELATED).add(
				lbFileChooser2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));
		// Top gap of 26, then the inscription/number row and the name row, each aligned on the
		// text baseline; the bottom gap is at least 31 and may grow.
		pnlCorpoLayout.setVerticalGroup(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
			.add(
				pnlCorpoLayout
					.createSequentialGroup()
					.add(26, 26, 26)
					.add(
						pnlCorpoLayout
							.createParallelGroup(GroupLayout.BASELINE)
							.add(jLabel1)
							.add(txtInscricao, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
							.add(jLabel4)
							.add(txtNumCertidao, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.RELATED).add(
						pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE).add(
							jLabel3).add(txtContribuinte, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
							.add(lbFileChooser2, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(31, Short.MAX_VALUE)));

		getContentPane().add(pnlCorpo, BorderLayout.CENTER);

		pack();
	}

	private void btnCancelarActionPerformed(ActionEvent evt)
	{
		fechar();
	}

	/**
	 * Nothing is printed unless valida() accepts the form; ok() may still keep the dialog open if
	 * storing the number fails.
	 */
	private void btnImprimirActionPerformed(ActionEvent evt)
	{
		if (valida())
		{
			ok();
		}
	}

	private void lbFileChooser2MouseClicked(MouseEvent evt)
	{
		eventoF9();
	}

	private void lbFileChooser2KeyPressed(KeyEvent evt)
	{
	}

	/**
	 * Enter here runs the same name search as the F9 link.
	 */
	private void txtContribuinteKeyPressed(KeyEvent evt)
	{
		if (evt.getKeyCode() == KeyEvent.VK_ENTER)
		{
			eventoF9();
		}
	}

	private void txtContribuinteActionPerformed(ActionEvent evt)
	{
	}

	/**
	 * Enter either opens the picker or searches the typed inscription at once. The filter clause
	 * limits candidates to rows with pi.tp_vinculo=2, no pi.dt_baixa, and the current
	 * Global.id_exercicio.
	 */
	private void txtInscricaoKeyPressed(KeyEvent evt)
	{
		if (evt.getKeyCode() == KeyEvent.VK_ENTER)
		{
			DlgBuscaParcela dlg = new DlgBuscaParcela(acesso.getConexao(), new DlgBuscaParcela.Callback()
			{
				public void acao(DlgBuscaParcela.Pessoa p)
				{
					// A chosen person fills both fields; a null result clears only the name and
					// leaves the typed inscription in place.
					if (p != null)
					{
						txtInscricao.setText(p.getInscricao());
						txtContribuinte.setText(p.getNome());
					}
					else
					{
						txtContribuinte.setText("");
					}
				}
			}, " pi.tp_vinculo=2 and pi.dt_baixa is null and mi.id_exercicio=" + Global.id_exercicio, "Busca de Pessoas / Empresas");
			String inscricao = Util.desmascarar(".", txtInscricao.getText().trim());
			// An empty inscription after unmasking opens the picker for browsing instead of
			// searching.
			if (inscricao.length() == 0)
			{
				dlg.setVisible(true);
			}
			else
			{
				// Mode 1 searches by registration. eventoF9 uses mode 0 to search by name.
				dlg.buscar(inscricao, 1);
			}
		}
	}

	private void txtNumCertidaoKeyPressed(KeyEvent evt)
	 {
		
	}

	/**
	 * Matches the "F5 - Cancelar" label and closes without printing or touching the stored number.
	 */
	protected void eventoF5()
	{
		fechar();
	}

	/**
	 * The F6 key runs the same valida() check as the Visualizar button before ok().
	 */
	protected void eventoF6()
	{
		if (valida())
		{
			ok();
		}
	}

	/**
	 * No filter clause is passed here, so unlike the inscription search, the name search is not
	 * limited by exercise, link type or dt_baixa.
	 */
	protected void eventoF9()
	{
		DlgBuscaParcela dlg = new DlgBuscaParcela(acesso.getConexao(), new DlgBuscaParcela.Callback()
		{
			public void acao(DlgBuscaParcela.Pessoa p)
			{
				if (p != null)
				{
					txtInscricao.setText(p.getInscricao());
					txtContribuinte.setText(p.getNome());
				}
				else
				{
					txtContribuinte.setText("");
				}
			}
		}, "", "Busca de Pessoas / Empresas");
		// A blank name opens the picker for browsing; otherwise the trimmed name is searched at
		// once in mode 0.
		String nome = txtContribuinte.getText().trim();
		if (nome.length() == 0)
		{
			dlg.setVisible(true);
		}
		else
		{
			dlg.buscar(nome, 0);
		}
	}
        /**
         * Set by atualizaCertidao, and cleared by ok() when it fails. When it is false, ok() skips
         * the report and leaves the dialog open so another number can be typed.
         */
        boolean imprimir = true;

	public DlgImprimirCertidaoNegativa(Frame parent, boolean modal)
	{
		super(parent, modal);
	}

        
	/**
	 * The order matters: the components must exist before mostrar_numero writes the number field,
	 * and acesso must be assigned before mostrar_numero queries the database. this(null, true)
	 * makes the dialog modal with no owner frame.
	 */
	public DlgImprimirCertidaoNegativa(Acesso acesso)
	{
		this(null, true);
		initComponents();
		this.acesso = acesso;
		mostrar_numero();
                // The mask is applied only when Global.mascaraInscricao is non-null and non-empty;
                // otherwise the inscription field stays unmasked.
                if (Global.mascaraInscricao!=null && !Global.mascaraInscricao.equals("")){
                    
                   txtInscricao.setMask(Global.mascaraInscricao);
                    
                }
		centralizar();
		

	}
	
	private void fechar()
	{
		dispose();
	}
        
        /**
         * Proposes the next certificate number. For example, if NUMERO_CERTIDAO is stored as 41,
         * the field shows 42. The query runs on a connection from novaTransacao that is closed
         * afterwards. An SQLException is only printed, so the field keeps whatever it held.
         * Without general numbering the field is blanked so a number can be typed by hand.
         */
        private void mostrar_numero(){
            
            String sql="";
            
            if (Global.usa_num_cert_geral==true){
            sql="SELECT NUMERO_CERTIDAO FROM CONTABIL_ORGAO";
                try {
                    ResultSet rs = acesso.novaTransacao().createStatement().executeQuery(sql);
                    // Only the first row returned from CONTABIL_ORGAO is read.
                    rs.next();
                    int num_certidao = rs.getInt(1 ) + 1;
                    txtNumCertidao.setText(num_certidao + "");
                    rs.getStatement().getConnection().close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
            else
            {
                txtNumCertidao.setText("");            
            }
           
        }
        
	/**
	 * With general numbering off, atualizaCertidao is skipped and imprimir keeps its current value
	 * (true at first), so the report is built straight from the form.
	 */
	private void ok()
       {
            try{
                // The counter is updated before the report is built, so the printed number is the
                // one already stored. Any exception here is shown and no report is built, since
                // the number was not stored.
                if (Global.usa_num_cert_geral==true){
                    atualizaCertidao();
                }
            }catch(Exception e){
                imprimir=false;
                Util.erro("Falha ao gravar o número da certidão.", e);
            }
            
            // The report receives the unmasked inscription but the raw name and number text. After
            // it is shown, the dialog closes.
            if (imprimir){
                RptCertidaoNegativa rpt = 
                new RptCertidaoNegativa(null, acesso,
                                        Util.desmascarar(".", txtInscricao.getText()),
                                        txtContribuinte.getText(), txtNumCertidao.getText());
		rpt.exibirRelatorio();
		fechar();
           }
            
            
        }

	/**
	 * Checks run in order and stop at the first failure with an informational message: first an
	 * empty unmasked inscription, then a blank number. Any non-blank number passes here; its
	 * numeric value is taken later by Util.extrairInteiro.
	 */
	public boolean valida()
	{

            String inscricao = Util.desmascarar(".", txtInscricao.getText());
            if(inscricao.equals(""))
            {
                Util.mensagemInformacao("Selecione o contribuinte");
                return false;
            }
            
            if (txtNumCertidao.getText().trim().length()==0){
                Util.mensagemInformacao("Digite o número da certidão");
                return false;
            }
            
            
            return true;
	}
        
        /**
         * Reads the stored number on the shared connection and closes only the statement, then
         * writes the typed number back through a separate connection. It returns normally without
         * writing when automatic control rejects the number.
         */
        public void atualizaCertidao() throws SQLException{
            
            int num_certidao=0;
            // The typed text is turned into an int here; this value is both compared and stored.
            int num_certidao_digitado=Util.extrairInteiro(txtNumCertidao.getText());
            String verifica="";
            String atualiza="";
            boolean faz_update=true;

                verifica = "SELECT NUMERO_CERTIDAO FROM CONTABIL_ORGAO";        
                
                ResultSet qry = null;
                try {
                    qry = acesso.getConexao().createStatement().executeQuery(verifica);

                } catch (Exception e) {
                    throw e;
                }
                qry.next();
                num_certidao = qry.getInt(1);
                qry.getStatement().close();
                        
                // with automatic control, the typed number must be greater than the last one stored
                if (Global.controle_automatico==true){
                    
                    // Example: with 41 stored, typing 41 or lower sets imprimir to false, shows an
                    // alert, and skips the update, so ok() keeps the dialog open. Typing 42 passes
                    // and is stored.
                    if(num_certidao_digitado<=num_certidao){

	  	      
                        imprimir=false;
                        faz_update=false;
                        Util.mensagemAlerta("Número já utilizado! Por favor digite um número posterior");
                        return;
                    
                    } else {
                        
                        faz_update = true;
                        
                    }
                   
                }
                
            // When automatic control is off, faz_update stays true, so any typed value, even a
            // lower one, replaces the stored number.
            if (faz_update==true) {
            
                // The UPDATE has no WHERE clause, so the typed value is written to every row of
                // CONTABIL_ORGAO.
                atualiza = "UPDATE CONTABIL_ORGAO SET NUMERO_CERTIDAO = " + num_certidao_digitado;
                
            }    
            
                // The update runs on its own connection, committed and closed here; the shared
                // one stays open. A failure reaches ok(), which then builds no report.
                Connection c = acesso.novaTransacao();
                try {
                    Statement stm = c.createStatement();
                    stm.executeUpdate(atualiza);
                    c.commit();
                    stm.close();
                } finally {
                    c.close();
                }
                
                // Resets imprimir after an earlier rejection, so a corrected number can print on
                // the next try.
                imprimir=true;

            
        }
	
}
