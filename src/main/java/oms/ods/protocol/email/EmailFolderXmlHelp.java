/*
 * Encodes a mail folder record as a folder element with six children and decodes it back, using
 * the EmailXml serializer and parser and the same loop structure as the account helper.
 * parseEmailFolder finds the folder element, and handleFolder fills a new EmailFolderStruct by
 * matching child names, parsing accountId, type, sortType and parent as int.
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
 * @className: EmailFolderXmlHelp
 * @classDescription: parse email xml util
 */
public class EmailFolderXmlHelp {

	/**
	 * Returns null when the serializer throws IllegalArgumentException, IllegalStateException or
	 * IOException. Integer fields are written with String.valueOf, e.g. a parent of 0 becomes "0",
	 * so they always carry text that Integer.parseInt accepts; a null name or path becomes an
	 * empty element.
	 */
	public static byte[] composeEmailFolderXml(EmailFolderStruct EmailFolder) {
		try {
			WbxmlSerializer serializer = EmailXml.createSerializer();
			final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			serializer.setOutput(buffer, null);
			serializer.startDocument("UTF-8", null);

			serializer.startTag(null, EmailXml.FOLDER_TAG);
			EmailXml.putTagText(serializer, EmailXml.FOLDER_ACCOUNT_TAG,
					String.valueOf(EmailFolder.accountId)); 
			EmailXml.putTagText(serializer, EmailXml.FOLDER_NAME_TAG,
					EmailFolder.name); 
			EmailXml.putTagText(serializer, EmailXml.FOLDER_TYPE_TAG,
					String.valueOf(EmailFolder.type)); 
			EmailXml.putTagText(serializer, EmailXml.FOLDER_SORTT_TYPE_TAG,
					String.valueOf(EmailFolder.sortType));
			EmailXml.putTagText(serializer, EmailXml.FOLDER_PARENT,
					String.valueOf(EmailFolder.parent));
			EmailXml.putTagText(serializer, EmailXml.FOLDER_PATH,
					EmailFolder.path); 	
			
			serializer.endTag(null, EmailXml.FOLDER_TAG);
			serializer.endDocument();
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
	 * Returns null if there is no folder element, if the input is null, or if parsing fails before
	 * the folder is reached; the loop ends at the first END_TAG or END_DOCUMENT at this level.
	 */
	public static EmailFolderStruct parseEmailFolder(byte[] SMSCard) {
		XmlPullParser parser = EmailXml.createParser();
		EmailFolderStruct EmailStruct = null;
		try {
			InputStream in = new ByteArrayInputStream(SMSCard);
			parser.setInput(in, null);
			boolean leave = false;
			do {
				int event = parser.next();
				switch (event) {
				case XmlPullParser.START_TAG:
					String startName = parser.getName();
					if (EmailXml.FOLDER_TAG.equals(startName)) {
						EmailStruct = handleFolder(parser);
					} else {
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
	 * Expects the parser on the folder START_TAG and returns when the folder's END_TAG arrives.
	 * The child named "account" here holds the folder's account id; the same name means other
	 * things in account and email data, so only the enclosing element decides its meaning. A
	 * number that fails to parse ends the loop, and the fields read so far are returned.
	 */
	private static EmailFolderStruct handleFolder(XmlPullParser parser) {
		boolean leave = false;
		EmailFolderStruct EmailFolderStruct = new EmailFolderStruct();
		try {
			do {
				int event = parser.next();
				switch (event) {
					case XmlPullParser.START_TAG:
						String startName = parser.getName();
						if (EmailXml.FOLDER_NAME_TAG.equals(startName)) {
							EmailFolderStruct.name = parser.nextText();
						} else if (EmailXml.FOLDER_ACCOUNT_TAG.equals(startName)) {
							EmailFolderStruct.accountId = Integer.parseInt(parser
									.nextText());
						} else if (EmailXml.FOLDER_TYPE_TAG.equals(startName)) {
							EmailFolderStruct.type = Integer.parseInt(parser.nextText());
						} else if (EmailXml.FOLDER_SORTT_TYPE_TAG.equals(startName)) {
							EmailFolderStruct.sortType = Integer.parseInt(parser.nextText());
						} else if (EmailXml.FOLDER_PARENT.equals(startName)) {
							EmailFolderStruct.parent = Integer.parseInt(parser.nextText());
						} else if (EmailXml.FOLDER_PATH.equals(startName)) {
							EmailFolderStruct.path = parser.nextText();
						} else {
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
		return EmailFolderStruct;
	}
}
