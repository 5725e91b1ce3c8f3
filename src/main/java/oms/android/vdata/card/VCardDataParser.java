/*
 * Chooses a vCard 2.1 or 3.0 parser from the VERSION line and gives it the stream and builder.
 * parse first copies all input into a byte array. judgeVersion can then read that copy to the end
 * and reset it, so the chosen parser starts again from the first byte. When no version can be
 * found, 2.1 is used.
 */
package oms.android.vdata.card;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import oms.android.vdata.pim.vcard.VCardBuilder;
import oms.android.vdata.pim.vcard.VCardParser;
import oms.android.vdata.pim.vcard.VCardParser_V21;
import oms.android.vdata.pim.vcard.VCardParser_V30;
import oms.android.vdata.pim.vcard.exception.VCardException;

public class VCardDataParser extends VCardParser {

	public static final String VERSION_VCARD21 = "vcard2.1";
	public static final String VERSION_VCARD30 = "vcard3.0";
	public static final int VERSION_VCARD21_INT = 1;
	public static final int VERSION_VCARD30_INT = 2;
	public static final int VERSION_UNKNOWN_INT = 3;
	String mVersion = null;
	private static final String TAG = "VCardParser";

	/*
	 * Judging the VCard version
	 */
	private String judgeVersion(InputStream is) {
		String version = null;
		String vcardString = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		int i = -1;
		try {
			while ((i = is.read()) != -1) {
				baos.write(i);
			}
			// On a ByteArrayInputStream, reset goes back to the start because no mark was set. If
			// an IOException occurs, it is printed and detection goes on with the bytes read so
			// far.
			is.reset();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Bytes are decoded with the platform default charset, which is enough to find the ASCII
		// VERSION text.
		vcardString = baos.toString();
		if (version == null) {
			// The match must come after a line feed, so a VERSION line at the very start of the
			// input is not found and the result is 2.1.
			int verIdx = vcardString.indexOf("\nVERSION:");
			if (verIdx == -1) {
				version = VERSION_VCARD21;
			} else {
				String verStr = vcardString.substring(verIdx, vcardString.indexOf("\n", verIdx+1));
				// 2.1 is checked before 3.0, and any other value counts as 2.1. Example:
				// "\nVERSION:3.0\r" selects 3.0.
				if (verStr.indexOf("2.1") > 0) {
					version = VERSION_VCARD21;
				} else if (verStr.indexOf("3.0") > 0){
					version = VERSION_VCARD30;
				} else {
					version = VERSION_VCARD21;
				}
			}
		}
		return version;
	}
	
	/**
	 * Skips version detection and always returns true once the parser finishes without throwing.
	 */
	public boolean parseVcard21(InputStream is, VCardBuilder builder) throws IOException, VCardException{
		VCardParser parser = null;
		parser = new VCardParser_V21();
		parser.parse(is, builder);
		return true;
	}
	
	public boolean parseVcard30(InputStream is, VCardBuilder builder) throws IOException, VCardException{
		VCardParser parser = null;
		parser = new VCardParser_V30();
		parser.parse(is, builder);
		return true;
	}

	@Override
	public boolean parse(InputStream is, VCardBuilder builder)
			throws IOException, VCardException {
		VCardParser parser = null;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int b;
		// Reads to the end so the in-memory copy can be read twice.
		while ((b = is.read()) != -1) {
			buffer.write(b);
		}
		is = new ByteArrayInputStream(buffer.toByteArray());
		String version = judgeVersion(is);
		if (VERSION_VCARD21.equals(version)) {
			parser = new VCardParser_V21();
		} else {
			parser = new VCardParser_V30();
		}
		parser.parse(is, builder);
		return true;
	}

	/**
	 * Returns false without reading the stream or calling the builder.
	 */
	@Override
	public boolean parse(InputStream is, String charset, VCardBuilder builder)
			throws IOException, VCardException {
		return false;
	}

	@Override
	public void parse(InputStream is, String inputCharset,
			VCardBuilder builder, boolean canceled) throws IOException,
			VCardException {
	}
}
