/*
 * Stand-in for the Android framework's android.syncml.pim.VDataBuilder (no registry serves it):
 * builds the VNode tree from what a VParser reports, decoding QUOTED-PRINTABLE values in their
 * CHARSET and BASE64 values to bytes.
 */
package android.syncml.pim;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.List;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.net.QuotedPrintableCodec;

public class VDataBuilder implements VBuilder {

	/** One node per BEGIN, in document order; a nested record follows the one around it. */
	public List<VNode> vNodeList = new ArrayList<VNode>();

	/** Charset of quoted-printable values that name none. */
	private String mCharset;

	private Deque<VNode> mOpenNodes = new ArrayDeque<VNode>();
	private PropertyNode mProperty;
	private String mParamType;
	private String mEncoding;
	private String mParamCharset;

	public VDataBuilder() {
		this("UTF-8", false);
	}

	/**
	 * @param charset charset of quoted-printable values without a CHARSET parameter
	 * @param strictLineBreaking kept for the call form: the parsers take CRLF, CR and LF alike
	 */
	public VDataBuilder(String charset, boolean strictLineBreaking) {
		mCharset = charset;
	}

	public void start() {
	}

	public void end() {
	}

	public void startRecord(String type) {
		VNode node = new VNode();
		node.VName = type;
		vNodeList.add(node);
		mOpenNodes.push(node);
	}

	public void endRecord() {
		mOpenNodes.pop();
	}

	public void startProperty() {
		mProperty = new PropertyNode();
		mEncoding = null;
		mParamCharset = null;
	}

	public void endProperty() {
		mOpenNodes.peek().propList.add(mProperty);
	}

	/** Groups are not kept. */
	public void propertyGroup(String group) {
	}

	public void propertyName(String name) {
		mProperty.propName = name;
	}

	public void propertyParamType(String type) {
		mParamType = type.toUpperCase();
	}

	public void propertyParamValue(String value) {
		if (mParamType.equals("TYPE")) {
			mProperty.paramMap_TYPE.add(value);
		} else if (mParamType.equals("ENCODING")) {
			mEncoding = value.toUpperCase();
		} else if (mParamType.equals("CHARSET")) {
			mParamCharset = value;
		}
	}

	public void propertyValues(List<String> values) {
		StringBuilder joined = new StringBuilder();
		for (String value : values) {
			if (joined.length() > 0) {
				joined.append(';');
			}
			joined.append("QUOTED-PRINTABLE".equals(mEncoding) ? decodeQuotedPrintable(value) : value);
		}
		mProperty.propValue = joined.toString();
		if ("BASE64".equals(mEncoding) || "B".equals(mEncoding)) {
			mProperty.propValue_bytes = Base64.getMimeDecoder().decode(mProperty.propValue);
		}
	}

	/** A value that is not valid quoted-printable is kept as it is. */
	private String decodeQuotedPrintable(String value) {
		byte[] bytes;
		try {
			bytes = QuotedPrintableCodec.decodeQuotedPrintable(value.getBytes(StandardCharsets.US_ASCII));
		} catch (DecoderException e) {
			return value;
		}
		try {
			return new String(bytes, mParamCharset != null ? mParamCharset : mCharset);
		} catch (UnsupportedEncodingException e) {
			return new String(bytes, StandardCharsets.UTF_8);
		}
	}
}
