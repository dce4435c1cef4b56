/*
 * Builds bank payment slips (boletos) for a list of installments and shows or prints them. emitir
 * first reads the configured bank's account data and the agency's message text, then picks a slip
 * layout class from the bank code. For each Parcela it queries the payer's name and address and
 * the agency's address and CNPJ, fills a BoletoBean and adds it to a single Relatorio. When a
 * PIX-enabled bank exists, the installment's stored QR_CODE text is drawn by gerarQrCode and
 * attached to the slip. The finished report then goes to a viewer window or straight to the
 * printer.
 */
package agua.relatorios;

import agua.Global;
import agua.Parcela;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import componente.Util;

import eddydata.boleto.Banco;
import eddydata.boleto.BancoBrasil;
import eddydata.boleto.BancoReal;
import eddydata.boleto.Bancoob;
import eddydata.boleto.BoletoBean;
import eddydata.boleto.Bradesco;
import eddydata.boleto.CaixaEconomicaNovo;
import eddydata.boleto.Hsbc;
import eddydata.boleto.Itau;
import eddydata.boleto.NossaCaixa;
import eddydata.boleto.Relatorio;
import eddydata.boleto.SantanderBanespa;
import eddydata.modelo.janela.DlgProgresso;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.view.JasperViewer;

public class RptBoleto {

	/**
	 * Every statement opened on this connection is closed through its result set after its rows
	 * are read.
	 */
	private Connection c;
	private List<Parcela> parcelas;
	/**
	 * Its maximum is set to the number of installments, and it advances by one as each installment
	 * is processed.
	 */
	private DlgProgresso dlg;

	public RptBoleto(Connection c, List<Parcela> parcelas, DlgProgresso dlg) {
		this.c = c;
		this.parcelas = parcelas;
		this.dlg = dlg;
	}

	/**
	 * With visualizar true the report opens in a JasperViewer that does not exit the application
	 * on close; otherwise it prints without a print dialog. If no bank row exists, an alert is
	 * shown and nothing is built.
	 */
	public void emitir(boolean visualizar) throws SQLException, JRException {
		// carregando dados do banco designado para emissão de boletos
		String sql = "select NUMERO, AGENCIA, DV_AGENCIA, CONTA, DV_CONTA, "
				+ "CORPO_BOLETO,BOLETO_LOCAL_PAGTO_1, BOLETO_LOCAL_PAGTO_2, "
				+ "BOLETO_CARTEIRA, BOLETO_ESPECIE_DOCUMENTO, NUMERO_CONVENIO, QR_CODE from BANCO "
				+ "where ID_BANCO= " + Global.getIdBancoBoleto(c);

		ResultSet rs = c.createStatement().executeQuery(sql);
		if (!rs.next()) {
			Util.mensagemAlerta("Tributo sem boleto vinculado!");
			rs.getStatement().close();
			return;
		}

		String agencia = rs.getString("AGENCIA");

		// An agency value longer than four characters, such as one padded with spaces, is trimmed,
		// parsed as an integer and reformatted with the pattern 0000.
		if (agencia == null || agencia.length() > 4) {
			agencia = Util.formatarDecimal("0000",
					Integer.parseInt(rs.getString("AGENCIA").trim()));
		}

		String dvagencia = Util.extrairStr(rs.getString("DV_AGENCIA"));
		String contacorrente = rs.getString("CONTA");
		String dvcontacorrente = Util.extrairStr(rs.getString("DV_CONTA"));
		String numero = rs.getString("NUMERO");
		String local_pagto1 = rs.getString("BOLETO_LOCAL_PAGTO_1");
		String local_pagto2 = rs.getString("BOLETO_LOCAL_PAGTO_2");
		String carteira = rs.getString("BOLETO_CARTEIRA");
		String especie_documento = rs.getString("BOLETO_ESPECIE_DOCUMENTO");
		String numero_convenio = rs.getString("NUMERO_CONVENIO");
		rs.getStatement().close();
		

		sql = "select msg_agua from contabil_orgao where ID_ORGAO = ?";
		
		PreparedStatement ps = c.prepareStatement(sql);
		ps.setString(1, Global.Orgao.id);
		rs = ps.executeQuery();
		rs.next();
		// This text is later split on line breaks into the slip's instruction lines.
		String msg_agua = Util.extrairStr(rs.getString(1));
		rs.getStatement().close();

		Banco banco = null;
		// The bank code in NUMERO selects the layout class. A non-numeric code fails here, and any
		// code not listed leaves banco null and is rejected below, before the progress dialog
		// appears.
		switch (Integer.parseInt(numero)) {
		case 1: // Banco do brasil
			banco = new BancoBrasil();
			break;
		case 356:
			banco = new BancoReal();
			break;
		case 104:
			banco = new CaixaEconomicaNovo();
			break;
		case 341: // Itau
			banco = new Itau();
			break;
		case 237: // Bradesco
			banco = new Bradesco();
			break;
		case 399:// HSBC
			banco = new Hsbc();
			break;
		case 33: // Santander Banespa
			banco = new SantanderBanespa();
			break;
		case 151:// Nossa Caixa
			banco = new NossaCaixa();
			// Nossa Caixa wants a space after the first two digits of the account. Existing spaces
			// are removed first, so both "12345678" and "1 2345678" become "12 345678".
			contacorrente = contacorrente.replaceAll(" ", "");

			contacorrente = contacorrente.substring(0, 2) + " "
					+ contacorrente.substring(2);

			break;
		
		case 756: // Bancoob
			banco = new Bancoob();
			break;

		}

		if (banco == null) {
			throw new IllegalArgumentException("O banco " + numero
					+ " não possui suporte a boletos.");
		}

		// The dialog only appears once the bank is known to be supported.
		dlg.setVisible(true);
		dlg.setIndeterminado(false);
		dlg.setMaxProgress(parcelas.size());

		dlg.getLabel().setText("Montando boletos...");
		Relatorio relatorio = null;
		relatorio = new Relatorio(banco, 1);
		// Each installment costs three or four queries: the payer, the agency data, the PIX check
		// and, when PIX is enabled, the stored QR code.
		for (Parcela p : parcelas) {
			dlg.setProgress(dlg.getProgress() + 1);
			sql = "select P.CPF_CNPJ, P.NOME, coalesce(A.NOME || ' ', '') || L.NOME || ', ' || I.NR_IMOVEL as ENDERECO, "
					+ "  I.CEP, coalesce(AB.NOME || ' ', '') || B.NOME as BAIRRO, C.UF as ESTADO, C.NOME as CIDADE "
					+ " from PESSOA P "
					+ " left join IMOVEL I on I.ID_IMOVEL = "
					+ p.getId_imovel()
					+ " left join BAIRRO_LOGRADOURO BL on BL.ID_BAIRROLOGRADOURO = I.ID_BAIRROLOGRADOURO "
					+ "left join BAIRRO B on B.ID_BAIRRO = BL.ID_BAIRRO and B.ID_CIDADE = BL.ID_CIDADE "
					+ " left join CIDADE C on C.ID_CIDADE = B.ID_CIDADE "
					+ " left join LOGRADOURO L on L.ID_LOGRADOURO = BL.ID_LOGRADOURO AND L.ID_CIDADE = BL.ID_CIDADE "
					+ " left join ABREVIATURA A on A.ID_ABREVIATURA = L.ID_ABREVIATURA "
					+ " left join ABREVIATURA AB on AB.ID_ABREVIATURA = B.ID_ABREVIATURA "
					+ " where P.ID_PESSOA = " + p.getId_pessoa();

			rs = c.createStatement().executeQuery(sql);
			// One missing person stops the whole run with an exception, so no report is shown or
			// printed for the batch.
			if (!rs.next()) {
				throw new IllegalArgumentException("Pessoa não encontrada.");
			}

			String cliente_nome = rs.getString("NOME");
			String endereco = rs.getString("ENDERECO");
			String cep = rs.getString("CEP");
			String bairro = rs.getString("BAIRRO");

			String cidade = rs.getString("CIDADE");
			String estado = rs.getString("ESTADO");
			String cpf_cnpj = rs.getString("CPF_CNPJ");
			p.getMensagem();
			
			rs.getStatement().close();
			
			// Dados do orgão
			String sql1 = "SELECT co.endereco || ' - ' || c.nome, co.CNPJ FROM CONTABIL_ORGAO co\n" +
					"inner join cidade c on c.id_cidade = co.id_cidade\n" + 
					"WHERE co.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
			
			// These stay empty if the agency row or its city is not found, leaving the slip
			// without agency address or CNPJ.
			String endereco_o = "";
			String cnpj_o = "";
			ResultSet rs1 = c.createStatement().executeQuery(sql1);
			if(rs1.next()) {
				endereco_o = rs1.getString(1);
				cnpj_o = rs1.getString(2);
			}
			rs1.getStatement().close();
			rs1.close();
			

			BoletoBean boleto = new BoletoBean();
			boleto.setAgencia(agencia);
			boleto.setDvAgencia(dvagencia.trim());
			boleto.setContaCorrente(contacorrente);
			boleto.setDvContaCorrente(dvcontacorrente);
			boleto.setMoeda("9");
			// The beneficiary line is the entity name followed by the agency CNPJ, e.g. "NAME
			// 12345678000199".
			boleto.setCedente(Global.entidade + " " + cnpj_o);
			boleto.setNumConvenio(numero_convenio);
			boleto.setEndereco(endereco_o);
			boleto.setCarteira(carteira);
			boleto.setAcrescimo(0d);
			boleto.setLocalPagamento(local_pagto1);
			boleto.setLocalPagamento2(local_pagto2);
			// Only the first five lines of the message are used, one per instruction field. Any
			// further lines are dropped.
			String[] instrucoes = msg_agua.split("\n");
			if (instrucoes.length >= 1)
				boleto.setInstrucao1(instrucoes[0]);
			if (instrucoes.length >= 2)
				boleto.setInstrucao2(instrucoes[1]);
			if (instrucoes.length >= 3)
				boleto.setInstrucao3(instrucoes[2]);
			if (instrucoes.length >= 4)
				boleto.setInstrucao4(instrucoes[3]);
			if (instrucoes.length >= 5)
				boleto.setInstrucao5(instrucoes[4]);
			boleto.setEspecieDocumento(especie_documento);
			boleto.setDataDocumento(Util.parseSqlToBrDate(new Date()));
			boleto.setDataProcessamento(Util.parseSqlToBrDate(new Date()));
			boleto.setDataVencimento(Util.parseSqlToBrDate(p.getVencimento()));
			Long nossonumero = p.getNosso_numero();
			int tamanho;
			
			
			
			// Constantes do banco preenchida com zeros na esquerda
			if(banco instanceof CaixaEconomicaNovo) {
				tamanho = 15;
			}
			else if (banco instanceof Hsbc){
				tamanho = 13;
			}
			else if (banco instanceof BancoBrasil) {
				tamanho = 10;
			}
			else if (banco instanceof Bradesco) {
				tamanho = 11;
			}
			else {
				tamanho = 7;
			}
					
			
			boleto.setNossoNumero(nossonumero + "", tamanho);
			boleto.setNomeSacado(cliente_nome);
			boleto.setEnderecoSacado(endereco);
			boleto.setBairroSacado(bairro);
			boleto.setCidadeSacado(cidade);
			boleto.setUfSacado(estado);
			boleto.setCepSacado(cep);
			boleto.setCpfSacado(cpf_cnpj);
			boleto.setDocumento(p.getNosso_numero().toString());
			// getNumero_parcela holds the total count. A single installment prints "ÚNICA",
			// otherwise the format is current/total, e.g. 2 of 6 prints "2/6".
			boleto.setParcela(p.getNumero_parcela() == 1 ? "ÚNICA" : p
					.getParcela() + "/" + p.getNumero_parcela());
			boleto.setValorBoleto(p.getVl_parcela());
			
			
			// The check looks for any bank with cobranca_pix set, not only the bank issuing the
			// slip, and it runs again for every installment.
			String pix = "SELECT * from banco where cobranca_pix = true";
			ResultSet rsPix = c.createStatement().executeQuery(pix);
			if(rsPix.next()) {
			
				String sql_qr_code = "SELECT QR_CODE FROM AGUA_MOVIMENTO WHERE NOSSO_NUMERO = "+p.getNosso_numero();
				
				ResultSet rs3 = c.createStatement().executeQuery(sql_qr_code);
				
				// A slip gets a QR code only when the movement row exists and its QR_CODE is not
				// null. Otherwise it is emitted without one.
				if(rs3.next()) {
					if(rs3.getString(1) != null) {
						boleto.setQrCode(gerarQrCode(rs3.getString(1)));
					}
				}
				rs3.getStatement().close();
			}
			rsPix.getStatement().close();

			relatorio.addBoleto(boleto);

		}

		// Both paths use the same JasperPrint built from all the accumulated slips.
		if (visualizar) {
			JasperViewer jv = new JasperViewer(relatorio.getJasperPrint(),
					false);
			jv.setVisible(true);
		} else {
			JasperPrintManager.printReport(relatorio.getJasperPrint(), false);
		}
	}
	
	  /**
	   * Encodes the text as a 250x250 QR matrix, paints a white square, then fills one black pixel
	   * for each set module. On a WriterException it prints the error and returns null, which is
	   * then set as the slip's QR code.
	   */
	  public static Image gerarQrCode(String codigo) {
		    ByteArrayOutputStream out = new ByteArrayOutputStream();
		    QRCodeWriter qrCodeWriter = new QRCodeWriter();
		    try {
		      BitMatrix byteMatrix =
		          qrCodeWriter.encode(codigo, BarcodeFormat.QR_CODE, 250, 250);
		      int width = byteMatrix.getWidth();
		      BufferedImage image =
		          new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB);
		      image.createGraphics();

		      Graphics2D graphics = (Graphics2D) image.getGraphics();
		      graphics.setColor(Color.WHITE);
		      graphics.fillRect(0, 0, width, width);
		      graphics.setColor(Color.BLACK);

		      // i walks the x axis and j the y axis. The image is square because the matrix width
		      // is used for both sides.
		      for (int i = 0; i < width; i++) {
		        for (int j = 0; j < width; j++) {
		          if (byteMatrix.get(i, j)) {
		            graphics.fillRect(i, j, 1, 1);
		          }
		        }
		      }

		      return new ImageIcon(image).getImage();
		    } catch (WriterException ex) {
		      System.out.println(ex);
		      return null;
		    }
		  }

}
