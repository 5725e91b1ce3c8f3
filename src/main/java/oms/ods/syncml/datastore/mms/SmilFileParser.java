package oms.ods.syncml.datastore.mms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds the HTML page that shows an MMS from the part files PduUtil wrote: text parts inline,
 * images by file name, other parts as links. With a SMIL file the page follows its slides (each
 * par) and the parts they name; without one it shows every part in order.
 */
public class SmilFileParser {

	private String mSmilPath;
	private String mTitle;
	private String mDir;
	private List<String> mPartNames;
	private Map<String, String> mPartMap;

	/**
	 * @param smilPath the SMIL file
	 * @param title    the page title (the MMS subject)
	 * @param dir      the folder of the part files, where the page is written too
	 * @param partNames the part file names
	 * @param partMap  the names the SMIL refers to parts by, to their file names
	 * @param smilName the SMIL part's file name
	 */
	public SmilFileParser(String smilPath, String title, String dir, List<String> partNames,
			Map<String, String> partMap, String smilName) {
		mSmilPath = smilPath;
		mTitle = title;
		mDir = dir;
		mPartNames = partNames;
		mPartMap = partMap;
	}

	public SmilFileParser(String dir, List<String> partNames, Map<String, String> partMap) {
		mDir = dir;
		mPartNames = partNames;
		mPartMap = partMap;
	}

	/**
	 * Writes the page for the SMIL file to html; false when the SMIL cannot be read or the page
	 * not written.
	 */
	public boolean SmilToHtml(String html) {
		StringBuilder body = new StringBuilder();
		try {
			InputStream in = new FileInputStream(mSmilPath);
			try {
				KXmlParser parser = new KXmlParser();
				parser.setInput(in, null);
				for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					if (type == XmlPullParser.START_TAG && "par".equals(parser.getName())) {
						body.append("<div>\n");
					} else if (type == XmlPullParser.END_TAG && "par".equals(parser.getName())) {
						body.append("</div>\n");
					} else if (type == XmlPullParser.START_TAG
							&& parser.getAttributeValue(null, "src") != null) {
						String file = partFile(parser.getAttributeValue(null, "src"));
						if (file != null) {
							appendPart(body, file);
						}
					}
				}
			} finally {
				in.close();
			}
			return writePage(html, body);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return false;
	}

	/** Writes the page for all parts in order to html; false when it cannot be written. */
	public boolean formHtmlwithNoSmil(String html) {
		StringBuilder body = new StringBuilder();
		try {
			for (String name : mPartNames) {
				appendPart(body, name);
			}
			return writePage(html, body);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/** The file a SMIL src names, through the part map or as a part name; null for none. */
	private String partFile(String src) {
		if (mPartMap.containsKey(src)) {
			return mPartMap.get(src);
		}
		return mPartNames.contains(src) ? src : null;
	}

	private void appendPart(StringBuilder body, String file) throws IOException {
		String type = URLConnection.guessContentTypeFromName(file);
		if ("text/plain".equals(type)) {
			String text = new String(Files.readAllBytes(new File(mDir, file).toPath()),
					StandardCharsets.UTF_8);
			body.append("<p>").append(escape(text).replaceAll("\r?\n", "<br/>")).append("</p>\n");
		} else if (type != null && type.startsWith("image/")) {
			body.append("<p><img src=\"").append(escape(file)).append("\"/></p>\n");
		} else {
			body.append("<p><a href=\"").append(escape(file)).append("\">").append(escape(file))
					.append("</a></p>\n");
		}
	}

	private boolean writePage(String html, StringBuilder body) throws IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(html), StandardCharsets.UTF_8);
		try {
			out.write("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>");
			out.write("<title>" + escape(mTitle == null ? "" : mTitle) + "</title></head><body>\n");
			out.write(body.toString());
			out.write("</body></html>\n");
		} finally {
			out.close();
		}
		return true;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}
}
