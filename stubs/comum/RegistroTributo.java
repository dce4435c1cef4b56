// Stand-in for the outside library class comum.RegistroTributo: registers the guias of a tribute
// with the bank chosen for boletos and gives them their PIX QR code. The bank's registration
// server can't be had, so this stand-in does the local part only: for each open parcel of the
// water connection it builds the PIX "copia e cola" text (EMV BR Code) from the parcel's value
// and nosso número and the bank's PIX key (BANCO.CHAVE_PIX), stores it in AGUA_MOVIMENTO.QR_CODE
// and commits. Merchant name and city are the órgão's (CONTABIL_ORGAO.NOME, CIDADE.NOME).
package comum;

import agua.Global;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class RegistroTributo {

    private final Connection c;
    private final Integer idBancoBoleto;

    public RegistroTributo(Connection c, Integer idBancoBoleto) {
        this.c = c;
        this.idBancoBoleto = idBancoBoleto;
    }

    /**
     * One row per open (unpaid, not cancelled, positive value) parcel of the water connection
     * id_agua: [0] "Registrado" or "Erro", [1] the reason, [2] the nosso número. The program
     * always passes false as the flag, whose meaning its callers don't show; it changes nothing
     * here. The QR codes written are committed here unless the connection is in autocommit.
     */
    public List<String[]> registroAgua(String id_agua, boolean flag) throws SQLException {
        List<String[]> registros = new ArrayList<String[]>();

        // the bank's PIX key and the órgão's name and city
        String chave = null;
        String nome = null;
        String cidade = null;
        String erro = null;
        if (idBancoBoleto == null || idBancoBoleto == 0) {
            erro = "Não foi definido um banco para a utilização de boletos.";
        } else {
            PreparedStatement ps = c.prepareStatement("SELECT CHAVE_PIX FROM BANCO WHERE ID_BANCO = ?");
            try {
                ps.setInt(1, idBancoBoleto);
                ResultSet rs = ps.executeQuery();
                if (!rs.next()) {
                    erro = "Banco " + idBancoBoleto + " não encontrado.";
                } else if (rs.getString(1) == null || rs.getString(1).trim().isEmpty()) {
                    erro = "O banco não possui chave PIX.";
                } else {
                    chave = rs.getString(1).trim();
                }
            } finally {
                ps.close();
            }
            ps = c.prepareStatement("SELECT O.NOME, C.NOME FROM CONTABIL_ORGAO O "
                    + "LEFT JOIN CIDADE C ON C.ID_CIDADE = O.ID_CIDADE WHERE O.ID_ORGAO = ?");
            try {
                ps.setString(1, Global.Orgao.id);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    nome = rs.getString(1);
                    cidade = rs.getString(2);
                }
            } finally {
                ps.close();
            }
            if (erro == null && (nome == null || cidade == null)) {
                erro = "Órgão sem nome ou cidade cadastrados.";
            }
        }

        PreparedStatement ps = c.prepareStatement("SELECT ID_MOVIMENTO, VALOR, NOSSO_NUMERO FROM AGUA_MOVIMENTO "
                + "WHERE ID_AGUA = ? AND DT_PAGAMENTO IS NULL AND COALESCE(CANCELADO, 0) = 0 AND VALOR > 0 "
                + "ORDER BY DT_VENCIMENTO, PARCELA");
        PreparedStatement upd = c.prepareStatement("UPDATE AGUA_MOVIMENTO SET QR_CODE = ? WHERE ID_MOVIMENTO = ?");
        try {
            ps.setInt(1, Integer.parseInt(id_agua.trim()));
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String nossoNumero = rs.getString("NOSSO_NUMERO");
                if (erro != null) {
                    registros.add(new String[]{"Erro", erro, nossoNumero});
                    continue;
                }
                upd.setString(1, pix(chave, nome, cidade, rs.getBigDecimal("VALOR"), nossoNumero));
                upd.setInt(2, rs.getInt("ID_MOVIMENTO"));
                upd.executeUpdate();
                registros.add(new String[]{"Registrado", "QR Code PIX gerado.", nossoNumero});
            }
        } finally {
            ps.close();
            upd.close();
        }
        if (!c.getAutoCommit()) {
            c.commit();
        }
        return registros;
    }

    /**
     * The PIX "copia e cola" text: EMV fields id + 2-digit length + value, with the PIX key in
     * field 26, the amount in 54, merchant name and city in 59/60, the nosso número as txid in 62
     * and the CRC16 of everything before it (including "6304") in 63.
     */
    private static String pix(String chave, String nome, String cidade, BigDecimal valor, String nossoNumero) {
        String txid = nossoNumero == null ? "***" : nossoNumero;
        String s = campo("00", "01")
                + campo("26", campo("00", "br.gov.bcb.pix") + campo("01", chave))
                + campo("52", "0000")
                + campo("53", "986")
                + campo("54", valor.setScale(2, RoundingMode.HALF_UP).toPlainString())
                + campo("58", "BR")
                + campo("59", texto(nome, 25))
                + campo("60", texto(cidade, 15))
                + campo("62", campo("05", txid))
                + "6304";
        return s + String.format("%04X", crc16(s));
    }

    private static String campo(String id, String valor) {
        return id + String.format("%02d", valor.length()) + valor;
    }

    // name and city go without accents and cut to the field's maximum
    private static String texto(String s, int max) {
        s = Normalizer.normalize(s.trim(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
        return s.length() > max ? s.substring(0, max) : s;
    }

    /** CRC16-CCITT: polynomial 0x1021, initial value 0xFFFF, over the text's bytes. */
    private static int crc16(String s) {
        int crc = 0xFFFF;
        for (byte b : s.getBytes(java.nio.charset.StandardCharsets.US_ASCII)) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                crc &= 0xFFFF;
            }
        }
        return crc;
    }
}
