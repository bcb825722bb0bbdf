/*
 * Maps numeric symbology ids to controllers that switch a Honeywell BarcodeReader's decoder
 * properties on or off and report whether they are on. The first getSymbolProperties call captures
 * the reader in a static field and builds the id-to-controller map from the Symbol enum. Later
 * calls return that same map. Each controller reads or writes the enum's property names through
 * that shared reader, and after a write it applies symbology-specific extra properties.
 * clearInstance drops both the reader and the map, so the next getSymbolProperties call must
 * supply a reader again.
 */
package jp.co.galmemex.biz.util.poweruptool.honeywellpoweruptool.scan;

import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.UnsupportedPropertyException;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class BarcodeManager {
	/**
	 * Every controller uses this one reader. It is set only when the map is built, and it is null
	 * before the first getSymbolProperties call and after clearInstance; in those states
	 * setEnabled and getEnabled throw RuntimeException.
	 */
	private static BarcodeReader m_reader;
	/**
	 * Keyed by Symbol.getId, with one controller per enum constant, 23 in all; when it is
	 * non-null, a reader has already been captured.
	 */
	private static Map<Integer, AbstractSymbolController> m_symbolProperties;

	/**
	 * The reader argument is used only when no map is cached. A later call with a different reader
	 * still returns the first map, and the controllers keep using the first reader until
	 * clearInstance runs.
	 */
	public static Map<Integer, AbstractSymbolController> getSymbolProperties(BarcodeReader reader) {
		if (Objects.nonNull(m_symbolProperties))
			return m_symbolProperties;
		m_reader = reader;
		// The map is an anonymous HashMap subclass whose instance initializer fills it; each entry
		// pairs an enum id with a controller built from that constant's own property array.
		return  m_symbolProperties = new HashMap<Integer, AbstractSymbolController>() {
			{
				put(Symbol.EAN_13.getId(), new Ean13(Symbol.EAN_13.getProperty()));
				put(Symbol.EAN_8.getId(), new Ean8(Symbol.EAN_8.getProperty()));
				put(Symbol.UPC_E.getId(), new UpcE(Symbol.UPC_E.getProperty()));
				put(Symbol.UPC_A.getId(), new UpcA(Symbol.UPC_A.getProperty()));
				put(Symbol.AZTEC.getId(), new Aztec(Symbol.AZTEC.getProperty()));
				put(Symbol.JAPANESE_POSTAL.getId(), new JapanesePostal(Symbol.JAPANESE_POSTAL.getProperty()));
				put(Symbol.ITF.getId(), new Itf(Symbol.ITF.getProperty()));
				put(Symbol.CODE_128.getId(), new Code128(Symbol.CODE_128.getProperty()));
				put(Symbol.CODE_93.getId(), new Code93(Symbol.CODE_93.getProperty()));
				put(Symbol.CODE_39.getId(), new Code39(Symbol.CODE_39.getProperty()));
				put(Symbol.CODABAR.getId(), new Codabar(Symbol.CODABAR.getProperty()));
				put(Symbol.MSI.getId(), new Msi(Symbol.MSI.getProperty()));
				put(Symbol.QR_CODE_MICRO_QR.getId(), new QrCode(Symbol.QR_CODE_MICRO_QR.getProperty()));
				put(Symbol.GS1_DATABAR.getId(), new Gs1Databar(Symbol.GS1_DATABAR.getProperty()));
				put(Symbol.CODABLOCK_F.getId(), new CodablockF(Symbol.CODABLOCK_F.getProperty()));
				put(Symbol.GS1_COMPOSITE.getId(), new Gs1Composite(Symbol.GS1_COMPOSITE.getProperty()));
				put(Symbol.HANXIN.getId(), new HanXin(Symbol.HANXIN.getProperty()));
				put(Symbol.GS1_128.getId(), new Gs1128(Symbol.GS1_128.getProperty()));
				put(Symbol.MAXICODE.getId(), new MaxiCode(Symbol.MAXICODE.getProperty()));
				put(Symbol.PDF417.getId(), new Pdf417(Symbol.PDF417.getProperty()));
				put(Symbol.DATA_MATRIX.getId(), new DataMatrix(Symbol.DATA_MATRIX.getProperty()));
				put(Symbol.MICRO_PDF417.getId(), new MicroPdf417(Symbol.MICRO_PDF417.getProperty()));
				put(Symbol.STF.getId(), new Stf(Symbol.STF.getProperty()));
			}
		};
	}

	/**
	 * Needed before switching readers, because until then getSymbolProperties keeps returning the
	 * map tied to the old reader. Controllers that callers still hold from the old map throw on
	 * their next call once m_reader is null.
	 */
	public static void clearInstance() {
		if (Objects.nonNull(m_reader)) m_reader = null;
		if (Objects.nonNull(m_symbolProperties)) m_symbolProperties = null;
	}
	/**
	 * Ids are not contiguous (7, 8, 10, 15, 19 and 28 are unused), so they serve as map keys
	 * rather than array indexes. Each constant lists the reader property names that are toggled
	 * together for that symbology.
	 */
	enum Symbol {

		EAN_13(1, new String[] {
				"DEC_EAN13_ENABLED"
		}),
		EAN_8(2, new String[] {
				"DEC_EAN8_ENABLED"
		 }),
		UPC_E(3, new String[] {
				"DEC_UPCE0_ENABLED"
		 }),
		UPC_A(4, new String[] {
				"DEC_UPCA_ENABLE"
		 }),
		AZTEC(5, new String[] {
				"DEC_AZTEC_ENABLED"
		 }),
		JAPANESE_POSTAL(6, new String[] {
				"DEC_POSTAL_ENABLED"
		 }),
		ITF(9, new String[] {
				"DEC_I25_ENABLED"
		 }),
		/**
		 * DEC_C128_ISBT_ENABLED belongs to CODE_128 alone, so toggling GS1_128 leaves it as it is.
		 */
		CODE_128(11, new String[] {
				"DEC_CODE128_ENABLED",
				"DEC_C128_ISBT_ENABLED"
		 }),
		CODE_93(12, new String[] {
				"DEC_CODE93_ENABLED"
		 }),
		CODE_39(13, new String[] {
				"DEC_CODE39_ENABLED",
				"DEC_CODE39_BASE32_ENABLED"
		 }),
		CODABAR(14, new String[] {
				"DEC_CODABAR_ENABLED"
		 }),
		MSI(16, new String[] {
				"DEC_MSI_ENABLED"
		 }),
		QR_CODE_MICRO_QR(17, new String[] {
				"DEC_QR_ENABLED"
		 }),
		GS1_DATABAR(18, new String[] {
				"DEC_RSS_14_ENABLED",
				"DEC_RSS_EXPANDED_ENABLED",
				"DEC_RSS_LIMITED_ENABLED"
		 }),
		CODABLOCK_F(20, new String[] {
				"DEC_CODABLOCK_F_ENABLED"
		 }),
		GS1_COMPOSITE(21, new String[] {
				"DEC_COMPOSITE_ENABLED"
		 }),
		HANXIN(22, new String[] {
				"DEC_HANXIN_ENABLED"
		 }),
		GS1_128(23, new String[] {
				"DEC_GS1_128_ENABLED"
		 }),
		MAXICODE(24, new String[] {
				"DEC_MAXICODE_ENABLED"
		 }),
		PDF417(25, new String[] {
				"DEC_PDF417_ENABLED"
		 }),
		DATA_MATRIX(26, new String[] {
				"DEC_DATAMATRIX_ENABLED"
		 }),
		MICRO_PDF417(27, new String[] {
				"DEC_MICROPDF_ENABLED"
		 }),
		STF(29, new String[] {
				"DEC_S25_ENABLED"
		 })
		;

		private final int m_id;
		/**
		 * Controllers receive this same array, so every name in a group is written with one flag,
		 * and all of them must read true for the symbology to count as enabled.
		 */
		private final String[] m_properties;

		Symbol(int id, String[] properties) {
			m_id = id;
			m_properties = properties;
		}
		public int getId() {
			return m_id;
		};
		/**
		 * Returns the enum's own array rather than a copy, so writing into it would change the
		 * names used by every controller built from this constant.
		 */
		public String[] getProperty() {
			return m_properties;
		}
	}

	/**
	 * Because the constructor is private, only classes nested in BarcodeManager can extend this
	 * class; subclasses add their extra properties through doAdditionalProcessing.
	 */
	public abstract static class AbstractSymbolController {
		private final String[] m_properties;
		private AbstractSymbolController(String[] properties) {
			m_properties = properties;
		}
		/**
		 * Writes each listed property with the same boolean and then runs the subclass hook, so
		 * extra properties are applied after the base ones. For example, enabling GS1_DATABAR sets
		 * its three RSS properties to true in order. If any write throws, the properties already
		 * written stay changed and the hook does not run.
		 */
		void setEnabled(boolean enabled) throws UnsupportedPropertyException, RuntimeException {
			if (m_reader == null) throw new RuntimeException("処理に失敗しました");
			for (int i = 0; i < m_properties.length; i++) {
				// The postal property takes a mode string instead of a boolean
				if (m_properties[i].equals(Symbol.JAPANESE_POSTAL.getProperty()[0])) {
					// The break skips any names after the postal entry; in JAPANESE_POSTAL that
					// entry is the only one.
					m_reader.setProperty(Symbol.JAPANESE_POSTAL.getProperty()[0], enabled ? "japan" : "none");
					break;
				}
				m_reader.setProperty(m_properties[i], enabled);
			}
			doAdditionalProcessing(enabled);
		}
		/**
		 * Returns true only when every listed boolean property reads true. For example, CODE_39
		 * with DEC_CODE39_BASE32_ENABLED off returns false even when DEC_CODE39_ENABLED is on.
		 * Extra properties written by doAdditionalProcessing are never read back.
		 */
		boolean getEnabled() throws UnsupportedPropertyException {
			if (m_reader == null) throw new RuntimeException("処理に失敗しました");
			for (int i = 0; i < m_properties.length; i++) {
				// The postal property counts as enabled only when its string mode equals "japan";
				// any other mode, including null, counts as disabled.
				if (m_properties[i].equals(Symbol.JAPANESE_POSTAL.getProperty()[0]))
					return "japan".equals(m_reader.getStringProperty(Symbol.JAPANESE_POSTAL.getProperty()[0]));
				if (!m_reader.getBooleanProperty(m_properties[i])) return false;
			}
			// This line is also reached for an empty array, which no Symbol constant has.
			return true;
		}
		/**
		 * Runs only at the end of setEnabled, with the same flag, after every listed property has
		 * been written.
		 */
		abstract void doAdditionalProcessing(boolean enabled) throws UnsupportedPropertyException;
	}

	private static class Ean13 extends AbstractSymbolController {
		private Ean13(String[] properties) {
			super(properties);
		}

		/**
		 * Check-digit transmission follows the enable flag, so disabling EAN-13 also turns
		 * transmission off, and enabling it turns transmission back on. The EAN-8, UPC-E and UPC-A
		 * hooks below do the same with their own properties.
		 */
		@Override
		void doAdditionalProcessing(boolean enabled) throws UnsupportedPropertyException {
			m_reader.setProperty("DEC_EAN13_CHECK_DIGIT_TRANSMIT", enabled);
		}
	}

	private static class Ean8 extends AbstractSymbolController {
		private Ean8(String[] properties) {
			super(properties);
		}

		@Override
		void doAdditionalProcessing(boolean enabled) throws UnsupportedPropertyException {
			m_reader.setProperty("DEC_EAN8_CHECK_DIGIT_TRANSMIT", enabled);
		}
	}

	private static class UpcE extends AbstractSymbolController {
		private UpcE(String[] properties) {
			super(properties);
		}

		@Override
		void doAdditionalProcessing(boolean enabled) throws UnsupportedPropertyException {
			m_reader.setProperty("DEC_UPCE_CHECK_DIGIT_TRANSMIT", enabled);
		}
	}

	private static class UpcA extends AbstractSymbolController {
		private UpcA(String[] properties) {
			super(properties);
		}

		@Override
		void doAdditionalProcessing(boolean enabled) throws UnsupportedPropertyException {
			m_reader.setProperty("DEC_UPCA_CHECK_DIGIT_TRANSMIT", enabled);
		}
	}

	private static class Aztec extends AbstractSymbolController {
		private Aztec(String[] properties) {
			super(properties);
		}

		/**
		 * Aztec sets no extra properties; its listed enable property is the whole setting.
		 */
		@Override
		void doAdditionalProcessing(boolean enabled) {

		}
	}

	private static class JapanesePostal extends AbstractSymbolController {
		private JapanesePostal(String[] properties) {
			super(properties);
		}

		@Override
		void doAdditionalProcessing(boolean enabled) {

		}
	}

	private static class Itf extends AbstractSymbolController {
		private Itf(String[] properties) {
			super(properties);
		}

		@Override
		void doAdditionalProcessing(boolean enabled) {

		}
	}

	private static class Code128 extends AbstractSymbolController {
		private Code128(String[] properties) {
			super(properties);
		}

		@Override
		void doAdditionalProcessing(boolean enabled) {

		}
	}


	private static class Code93 extends AbstractSymbolController {
		private Code93(String[] properties) {
			super(properties);
		}

		@Override
		void doAdditionalProcessing(boolean enabled) {

		}
	}

	private static class Code39 extends AbstractSymbolController {
		private Code39(String[] properties) {
			super(properties);
		}

		@Override
		void doAdditionalProcessing(boolean enabled) {

		}
	}

	private static class Codabar extends AbstractSymbolController {
		private Codabar(String[] properties) {
			super(properties);
		}

		@Override
		void doAdditionalProcessing(boolean enabled) {

		}
	}

	private static class Msi extends AbstractSymbolController {
		private Msi(String[] properties) {
			super(properties);
		}

		@Override
		void doAdditionalProcessing(boolean enabled) throws UnsupportedPropertyException {

		}
	}

	private static class QrCode extends AbstractSymbolController {
		private QrCode(String[] properties) {
			super(properties);
		}

		@Override
		void doAdditionalProcessing(boolean enabled) {

		}
	}

	private static class Gs1Databar extends AbstractSymbolController {
		private Gs1Databar(String[] properties) {
			super(properties);
		}

		@Override
		void doAdditionalProcessing(boolean enabled) {

		}
	}


	private static class CodablockF extends AbstractSymbolController {
		private CodablockF(String[] properties) {
			super(properties);
		}

		@Override
		void doAdditionalProcessing(boolean enabled) {

		}
	}

	private static class Gs1Composite extends AbstractSymbolController {
		private Gs1Composite(String[] properties) {
			super(properties);
		}

		/**
		 * The UPC-linked composite and combined-composite properties are switched together with
		 * the main flag, but getEnabled checks only DEC_COMPOSITE_ENABLED.
		 */
		@Override
		void doAdditionalProcessing(boolean enabled) throws UnsupportedPropertyException {
			m_reader.setProperty("DEC_COMPOSITE_WITH_UPC_ENABLED", enabled);
			m_reader.setProperty("DEC_COMBINE_COMPOSITES", enabled);
		}
	}

	private static class HanXin extends AbstractSymbolController {
		private HanXin(String[] properties) {
			super(properties);
		}

		@Override
		void doAdditionalProcessing(boolean enabled) {

		}
	}

	private static class Gs1128 extends AbstractSymbolController {
		private Gs1128(String[] properties) {
			super(properties);
		}

		@Override
		void doAdditionalProcessing(boolean enabled) {

		}
	}

	private static class MaxiCode extends AbstractSymbolController {
		private MaxiCode(String[] properties) {
			super(properties);
		}

		@Override
		void doAdditionalProcessing(boolean enabled) {

		}
	}

	private static class Pdf417 extends AbstractSymbolController {
		private Pdf417(String[] properties) {
			super(properties);
		}

		@Override
		void doAdditionalProcessing(boolean enabled) {

		}
	}

	private static class DataMatrix extends AbstractSymbolController {
		private DataMatrix(String[] properties) {
			super(properties);
		}

		@Override
		void doAdditionalProcessing(boolean enabled) {

		}
	}

	private static class MicroPdf417 extends AbstractSymbolController {
		private MicroPdf417(String[] properties) {
			super(properties);
		}

		@Override
		void doAdditionalProcessing(boolean enabled) {

		}
	}

	private static class Stf extends AbstractSymbolController {
		private Stf(String[] properties) {
			super(properties);
		}

		/**
		 * As with the other empty hooks, STF is controlled only by its listed property.
		 */
		@Override
		void doAdditionalProcessing(boolean enabled) {

		}
	}
}
