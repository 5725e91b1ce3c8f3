/*
 * Converts an email account record to and from the tag-table encoding that EmailXml sets up, and
 * back again. composeEmailAccountXml writes the account fields it knows as children of one account
 * element. parseEmailAccount finds that element and hands it to handleAccount, which fills a fresh
 * EmailAccountStruct by matching child tag names. Numeric fields travel as decimal text and are
 * parsed back with Integer or Long. Errors are printed rather than thrown, so callers see null or
 * a partly filled record.
 */
package oms.ods.protocol.email;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import oms.syncml.ds.xml.WbxmlSerializer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @className: EmailAccountXmlHelp
 * @classDescription: parse email xml util
 */
public class EmailAccountXmlHelp {

	/**
	 * Returns the encoded bytes, or null when the serializer throws IllegalArgumentException,
	 * IllegalStateException or IOException; other runtime exceptions, such as one raised by a null
	 * EmailAccount, reach the caller. The child order written here does not matter to
	 * handleAccount, which matches children by name.
	 */
	public static byte[] composeEmailAccountXml(EmailAccountStruct EmailAccount) {
		try {
			WbxmlSerializer serializer = EmailXml.createSerializer();
			final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// A null encoding leaves the choice to the serializer; startDocument then declares
			// UTF-8 for the document.
			serializer.setOutput(buffer, null);
			serializer.startDocument("UTF-8", null);

			serializer.startTag(null, EmailXml.ACCOUNT_TAG);
			// Null string fields become empty elements through putTagText, and they parse back as
			// empty strings rather than null.
			EmailXml.putTagText(serializer, EmailXml.USERNAME_TAG,
					EmailAccount.username); 
			EmailXml.putTagText(serializer, EmailXml.PASSWORD_TAG,
					EmailAccount.password); 
			EmailXml.putTagText(serializer, EmailXml.INSERVER_TAG,
					EmailAccount.inserver); 
			// Numeric fields go out as decimal text, e.g. an inport of 993 becomes "993", which
			// handleAccount turns back into 993 with Integer.parseInt.
			EmailXml.putTagText(serializer, EmailXml.INPORT_TAG,
					String.valueOf(EmailAccount.inport));
			EmailXml.putTagText(serializer, EmailXml.OUTSERVER_TAG,
					EmailAccount.outserver); 
			EmailXml.putTagText(serializer, EmailXml.OUTPORT_TAG,
					String.valueOf(EmailAccount.ourport)); 
			EmailXml.putTagText(serializer, EmailXml.FROM_NAME_TAG,
					EmailAccount.fromName);
			EmailXml.putTagText(serializer, EmailXml.FROM_ADDRESS_TAG,
					EmailAccount.fromAddress); 
			EmailXml.putTagText(serializer, EmailXml.REPLY_TO_NAME_TAG,
					EmailAccount.replyToName);
			EmailXml.putTagText(serializer, EmailXml.REPLY_TO_ADDRESS_TAG,
					EmailAccount.replyToAddress); 
			EmailXml.putTagText(serializer, EmailXml.COPY_ADDRESS_TAG,
					EmailAccount.copyAddress); 
			EmailXml.putTagText(serializer, EmailXml.NEXT_FETCH_TIME_TAG,
					String.valueOf(EmailAccount.nextFetchTime));
			EmailXml.putTagText(serializer, EmailXml.SMS_TAG,
					EmailAccount.sms);
			EmailXml.putTagText(serializer, EmailXml.APN_TAG,
					EmailAccount.apn);
			EmailXml.putTagText(serializer, EmailXml.COMPANYID_TAG,
					EmailAccount.companyId);
			EmailXml.putTagText(serializer, EmailXml.SIGNATURE_TAG,
					EmailAccount.signature);
			EmailXml.putTagText(serializer, EmailXml.ACCOUNT_FLAGS_TAG,
					String.valueOf(EmailAccount.flags));
			EmailXml.putTagText(serializer, EmailXml.IMSI_TAG,
					EmailAccount.imsi);
			EmailXml.putTagText(serializer, EmailXml.ATTCONVER_TAG,
					String.valueOf(EmailAccount.attconver));
			EmailXml.putTagText(serializer, EmailXml.AUTO_DELETE_DAYS_TAG,
					String.valueOf(EmailAccount.autodeletedays));
			EmailXml.putTagText(serializer,
					EmailXml.LAST_AUTO_DELETE_TIME_TAG,
					String.valueOf(EmailAccount.lastautodeletetime));
			EmailXml.putTagText(serializer, EmailXml.PROXY_ADDRESS_TAG,
					EmailAccount.proxyaddress);
			EmailXml.putTagText(serializer, EmailXml.PROXY_PORT_TAG,
					String.valueOf(EmailAccount.proxyport));
			EmailXml.putTagText(serializer, EmailXml.SERVER_CID_TAG,
					EmailAccount.servercid);
			EmailXml.putTagText(serializer, EmailXml.SECUREPSW_TAG,
					EmailAccount.securePsw);

			serializer.endTag(null, EmailXml.ACCOUNT_TAG);
			serializer.endDocument();
			// Flushing before reading the buffer makes sure no output still pending in the
			// serializer is left out of the returned bytes.
			serializer.flush();
			byte[] content = buffer.toByteArray();
			return content;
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
	 * The loop stops at the first END_TAG or END_DOCUMENT it sees at this level, so once
	 * handleAccount has consumed the account element, the next event, normally END_DOCUMENT, ends
	 * it. Returns null when no account element is found, when the input is null (the stream
	 * constructor throws and the catch falls through), or when parsing fails before the account is
	 * reached.
	 */
	public static EmailAccountStruct parseEmailAccount(byte[] SMSCard) {
		XmlPullParser parser = EmailXml.createParser();
		EmailAccountStruct EmailStruct = null;
		try {
			InputStream in = new ByteArrayInputStream(SMSCard);
			parser.setInput(in, null);
			boolean leave = false;
			do {
				int event = parser.next();
				switch (event) {
				case XmlPullParser.START_TAG:
					String startName = parser.getName();
					if (EmailXml.ACCOUNT_TAG.equals(startName)) {
						EmailStruct = handleAccount(parser);
					} else {
						// Any other root element is skipped whole, children included, so its
						// contents are never read as account fields.
						EmailXml.bypassTag(parser);
					}
					break;
				case XmlPullParser.END_DOCUMENT:
				case XmlPullParser.END_TAG:
					leave = true;
					break;
				default:
					break;
				}
			} while (!leave);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return EmailStruct;
	}
	
	
	/**
	 * Expects the parser on the account START_TAG; the new struct keeps default values for any
	 * child that is absent. Each nextText call consumes a child up to its own END_TAG, so the
	 * first END_TAG this loop sees is the account element's own. A malformed number, e.g. inport
	 * text "abc", throws NumberFormatException, which the catch prints, and the struct comes back
	 * holding only the fields read before it.
	 */
	private static EmailAccountStruct handleAccount(XmlPullParser parser) {
		boolean leave = false;
		EmailAccountStruct emailAccountStruct = new EmailAccountStruct();
		try {
			do {
				int event = parser.next();
				switch (event) {
					case XmlPullParser.START_TAG:
						String startName = parser.getName();
						if (EmailXml.USERNAME_TAG.equals(startName)) {
							emailAccountStruct.username = parser.nextText();
						} else if (EmailXml.PASSWORD_TAG.equals(startName)) {
							emailAccountStruct.password = parser.nextText();
						} else if (EmailXml.INSERVER_TAG.equals(startName)) {
							emailAccountStruct.inserver = parser.nextText();
						} else if (EmailXml.INPORT_TAG.equals(startName)) {
							emailAccountStruct.inport = Integer.parseInt(parser.nextText());
						} else if (EmailXml.OUTSERVER_TAG.equals(startName)) {
							emailAccountStruct.outserver = parser.nextText();	
						} else if (EmailXml.OUTPORT_TAG.equals(startName)) {
							emailAccountStruct.ourport = Integer.parseInt(parser.nextText());	
						} else if (EmailXml.FROM_NAME_TAG.equals(startName)) {
							emailAccountStruct.fromName = parser.nextText();	
						} else if (EmailXml.FROM_ADDRESS_TAG.equals(startName)) {
							emailAccountStruct.fromAddress = parser.nextText();	
						} else if (EmailXml.REPLY_TO_NAME_TAG.equals(startName)) {
							emailAccountStruct.replyToName = parser.nextText();	
						} else if (EmailXml.REPLY_TO_ADDRESS_TAG.equals(startName)) {
							emailAccountStruct.replyToAddress = parser.nextText();
						} else if (EmailXml.COPY_ADDRESS_TAG.equals(startName)) {
							emailAccountStruct.copyAddress = parser.nextText();
						} else if (EmailXml.NEXT_FETCH_TIME_TAG.equals(startName)) {
							emailAccountStruct.nextFetchTime = Long.parseLong(parser.nextText());	
						} else if (EmailXml.SMS_TAG.equals(startName)) {
							emailAccountStruct.sms = parser.nextText();	
						} else if (EmailXml.APN_TAG.equals(startName)) {
							emailAccountStruct.apn = parser.nextText();	
						} else if (EmailXml.COMPANYID_TAG.equals(startName)) {
							emailAccountStruct.companyId = parser.nextText();	
						} else if (EmailXml.SIGNATURE_TAG.equals(startName)) {
							emailAccountStruct.signature = parser.nextText();	
						} else if (EmailXml.ACCOUNT_FLAGS_TAG.equals(startName)) {
							emailAccountStruct.flags = Integer.parseInt(parser.nextText());	
						} else if (EmailXml.IMSI_TAG.equals(startName)) {
							emailAccountStruct.imsi = parser.nextText();	
						} else if (EmailXml.ATTCONVER_TAG.equals(startName)) {
							emailAccountStruct.attconver = Integer.parseInt(parser.nextText());	
						} else if (EmailXml.AUTO_DELETE_DAYS_TAG.equals(startName)) {
							emailAccountStruct.autodeletedays = Long.parseLong(parser.nextText());	
						} else if (EmailXml.LAST_AUTO_DELETE_TIME_TAG.equals(startName)) {
							emailAccountStruct.lastautodeletetime = Long.parseLong(parser.nextText());	
						} else if (EmailXml.PROXY_ADDRESS_TAG.equals(startName)) {
							emailAccountStruct.proxyaddress = parser.nextText();
						} else if (EmailXml.PROXY_PORT_TAG.equals(startName)) {
							emailAccountStruct.proxyport = Integer.parseInt(parser.nextText());	
						} else if (EmailXml.SERVER_CID_TAG.equals(startName)) {
							emailAccountStruct.servercid = parser.nextText();	
						} else if (EmailXml.SECUREPSW_TAG.equals(startName)) {
							emailAccountStruct.securePsw = parser.nextText();	
						} else {
							// Unknown children are skipped together with their contents, so their
							// nested END_TAGs cannot end the account loop early.
							EmailXml.bypassTag(parser);
						} 
						break;
					case XmlPullParser.END_TAG:
						leave = true;
						break;
					default:
						break;
				}
			} while (!leave);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return emailAccountStruct;
	}
	
}
