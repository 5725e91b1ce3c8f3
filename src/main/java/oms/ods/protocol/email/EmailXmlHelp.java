/*
 * Converts an EmailStruct to a WBXML document rooted at an Email element and back again, using
 * EmailXml for the serializer, parser and tag helpers. composeEmailXml writes the scalar fields as
 * text child elements, the body as extension data inside emailitem, and the extension name and
 * value inside Ext. parseEmail looks for the Email element and passes it to handleEmail, which
 * fills a fresh EmailStruct tag by tag and calls handleEmailExt for the Ext child. Errors are
 * printed rather than thrown, so callers see null or a partly filled struct.
 */
package oms.ods.protocol.email;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import oms.syncml.ds.imp.common.Util;
import oms.syncml.ds.xml.WbxmlParser;
import oms.syncml.ds.xml.WbxmlSerializer;

import org.xmlpull.v1.XmlPullParserException;

public class EmailXmlHelp {

	/**
	 * Fields are written in a fixed order: numbers and flags go through String.valueOf and the
	 * date through Util.formatDate. On an IllegalArgumentException, IllegalStateException or
	 * IOException the stack trace is printed and null is returned instead of bytes.
	 */
	public static byte[] composeEmailXml(EmailStruct emailStruct) {
		WbxmlSerializer serializer = null;
		byte[] emalBytes = null;
		try {
			// create serializer
			serializer = EmailXml.createSerializer();
			ByteArrayOutputStream mOutputStream = new ByteArrayOutputStream();
			serializer.setOutput(mOutputStream, null);
			serializer.startDocument("UTF-8", null);

			serializer.startTag(null, "Email");
			EmailXml.putTagText(serializer, "read", String.valueOf(emailStruct.isRead));
			EmailXml.putTagText(serializer, "forward", String.valueOf(emailStruct.forwarded));
			EmailXml.putTagText(serializer, "replied", String.valueOf(emailStruct.replied));
			EmailXml.putTagText(serializer, "received", String.valueOf(emailStruct.received));
			EmailXml.putTagText(serializer, "created", String.valueOf(emailStruct.created));
			EmailXml.putTagText(serializer, "modified", String.valueOf(emailStruct.modified));
			EmailXml.putTagText(serializer, "deleted", String.valueOf(emailStruct.deleted));
			EmailXml.putTagText(serializer, "flagged", String.valueOf(emailStruct.flagged));
			EmailXml.putTagText(serializer, "date", Util.formatDate(emailStruct.date));
			EmailXml.putTagText(serializer, "subject", emailStruct.subject);
			EmailXml.putTagText(serializer, "from", emailStruct.from);
			EmailXml.putTagText(serializer, "to", emailStruct.to);
			EmailXml.putTagText(serializer, "account", String.valueOf(emailStruct.accountId));
			EmailXml.putTagText(serializer, "track_flag", String.valueOf(emailStruct.track_flag));
			EmailXml.putTagText(serializer, "uuid", emailStruct.uuid);
			// The body goes out as raw bytes through writeWapExtension, not as text, and
			// handleEmail reads it back with nextToken and getWapExtensionData.
			serializer.startTag(null, "emailitem");
			serializer.writeWapExtension(195, emailStruct.emailBody);
			serializer.endTag(null, "emailitem");
			serializer.startTag(null, "Ext");
			EmailXml.putTagText(serializer, "XNam", emailStruct.xName);
			EmailXml.putTagText(serializer, "XVal", emailStruct.xValue);
			serializer.endTag(null, "Ext");
			serializer.endTag(null, "Email");
			serializer.endDocument();
			// Flushing before toByteArray pushes any buffered serializer output into the byte
			// stream, so the returned array holds the whole document.
			serializer.flush();
			emailStruct = new EmailStruct();
			emalBytes = mOutputStream.toByteArray();

			return emalBytes;

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads top-level events. The first Email start tag is handed to handleEmail, any other start
	 * tag is skipped whole, and the loop stops at the first end tag or at the end of the document.
	 * Returns null when no Email element is read, or when parsing fails before one is.
	 */
	public static EmailStruct parseEmail(byte[] emailData) {
		WbxmlParser parser = EmailXml.createParser();
		boolean end = false;
		EmailStruct emailStruct = null;
		try {
			parser.setInput(new ByteArrayInputStream(emailData), null);
			do {
				int type = parser.next();
				switch (type) {

				case WbxmlParser.START_TAG:
					String name = parser.getName();
					if ("Email".equals(name)) {
						emailStruct = handleEmail(parser);
					} else {
						EmailXml.bypassTag(parser);
					}
					break;

				case WbxmlParser.END_DOCUMENT:
				case WbxmlParser.END_TAG:
					end = true;
					break;
				}
			} while (!end);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return emailStruct;
	}

	/**
	 * Called with the parser just past the Email start tag. Each nextText call leaves the parser
	 * on that child's end tag, so the next END_TAG this loop sees is Email's own, and that ends
	 * it. Tags not listed here, such as forward or replied, are skipped by bypassTag. A
	 * non-numeric read or account value makes parseInt throw; the generic catch then returns the
	 * fields set so far. For example, <read>1</read> sets isRead to 1.
	 */
	private static EmailStruct handleEmail(WbxmlParser parser) {
		boolean end = false;
		EmailStruct emailStruct = new EmailStruct();
		try {
			do {
				int eventType = parser.next();
				switch (eventType) {

				case WbxmlParser.START_TAG: {

					String name = parser.getName();
					if ("read".equals(name)) {
						emailStruct.isRead = Integer.parseInt(parser.nextText());
					} else if ("subject".equals(name)) {
						emailStruct.subject = parser.nextText();
					} else if ("date".equals(name)) {
						emailStruct.date = Util.parseDate(parser.nextText());
					} else if ("from".equals(name)) {
						emailStruct.from = parser.nextText();
					} else if ("to".equals(name)) {
						emailStruct.to = parser.nextText();
					} else if ("track_flag".equals(name)) {
						emailStruct.track_flag = Long.valueOf(parser.nextText());
					} else if ("uuid".equals(name)) {
						emailStruct.uuid = parser.nextText();
					} else if ("emailitem".equals(name)) {
						// nextToken moves onto the extension token, and its payload is taken as
						// the body bytes.
						parser.nextToken();
						emailStruct.emailBody = (byte[]) parser.getWapExtensionData();
						// Consume the emailitem end tag so it does not end the Email loop.
						parser.next();
					} else if ("Ext".equals(name)) {
						// handleEmailExt consumes up to and including Ext's end tag, so this loop
						// goes on with Email's next child.
						handleEmailExt(emailStruct, parser);
					} else if ("account".equals(name)) {
						emailStruct.accountId = Integer.parseInt(parser.nextText());
					} else {
						EmailXml.bypassTag(parser);
					}
					break;
				}

				case WbxmlParser.END_TAG:
					end = true;
					break;
				}
			} while (!end);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return emailStruct;
	}

	/**
	 * Fills xName and xValue from the XNam and XVal children, skips any other child, and returns
	 * once Ext's end tag is read. On an exception the stack trace is printed and the fields read
	 * so far stay set.
	 */
	private static void handleEmailExt(EmailStruct emailStruct, WbxmlParser parser) {
		boolean stop = false;
		try {
			do {
				int type = parser.next();
				switch (type) {
				case WbxmlParser.START_TAG: {
					String name = parser.getName();
					if ("XNam".equals(name)) {
						emailStruct.xName = parser.nextText();
					} else if ("XVal".equals(name)) {
						emailStruct.xValue = parser.nextText();
					} else {
						EmailXml.bypassTag(parser);
					}
					break;
				}
				case WbxmlParser.END_TAG:
					stop = true;
					break;
				}
			} while (!stop);

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
