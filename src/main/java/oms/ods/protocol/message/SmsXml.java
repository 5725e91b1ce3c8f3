/*
 * Converts one SMS record between an SmsStruct and a flat XML document whose root Sms element
 * holds one child element per field. compose writes every field in a fixed order, formats both
 * dates through TextUtils and replaces the folder id with a number looked up from the client sync
 * path in the database. parse accepts the children in any order, stores each recognised value in a
 * new SmsStruct and stops at the first end tag or at the end of the document. The FolderId value
 * that parse reads is stored exactly as written, with no reverse lookup.
 */
package oms.ods.protocol.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;

import oms.ods.devinf.DeviceInfOperator;
import oms.ods.protocol.BaseXmlHelper;
import oms.ods.protocol.TextUtils;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.MessageTables;
import oms.syncml.ds.xml.SyncmlXml;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SmsXml {

	private static final String SMSMESSAGE = "Sms";
	private static final String ADDRESS = "Address";
	private static final String PERSON = "Person";
	private static final String SENT_DATE = "SentDate";
	private static final String REV_DATE = "RecDate";
	private static final String PROTOCOL = "Protocol";
	private static final String READ = "Read";
	private static final String STATUS = "Status";
	private static final String TYPE = "Type";
	private static final String REP_PATH_PRESNET = "RepPathParent";
	private static final String SUBJECT = "Subject";
	private static final String CONTENT = "Content";
	private static final String SERVICE_CENTER = "ServiceCenter";
	private static final String FOLDER_ID = "FolderId";
	private static final String BROADCAST = "Broadcast";
	private static final String SECURITY = "Security";
	private static final String LOCKED = "Locked";
	
	/**
	 * Serialises with kXML into an in-memory buffer and returns its bytes; the element order here
	 * is fixed, but parse does not depend on it.
	 */
	public static byte[] compose(SmsStruct smsStruct) throws IOException {
		XmlSerializer writer = new KXmlSerializer();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// A null encoding leaves the choice of encoding to KXmlSerializer.
		writer.setOutput(output, null);
		writer.startDocument(null, null);
		writer.startTag(null, SMSMESSAGE);
		BaseXmlHelper.putTagText(writer,ADDRESS, smsStruct.address);
		BaseXmlHelper.putTag(writer,PERSON,smsStruct.person);
		BaseXmlHelper.putTagText(writer,SENT_DATE,TextUtils.formatDate(smsStruct.sentDate));
		BaseXmlHelper.putTagText(writer,REV_DATE,TextUtils.formatDate(smsStruct.revDate));
		BaseXmlHelper.putTag(writer,PROTOCOL, smsStruct.protocol);
		BaseXmlHelper.putTag(writer,READ, smsStruct.read);
		BaseXmlHelper.putTag(writer,STATUS, smsStruct.status);
		BaseXmlHelper.putTag(writer,TYPE, smsStruct.type);
		BaseXmlHelper.putTag(writer,REP_PATH_PRESNET, smsStruct.repPathPresent);
		BaseXmlHelper.putTagText(writer,SUBJECT, smsStruct.subject);
		BaseXmlHelper.putTagText(writer,CONTENT, smsStruct.body);
		BaseXmlHelper.putTagText(writer,SERVICE_CENTER, smsStruct.serviceCenter);
		BaseXmlHelper.putTag(writer,LOCKED, smsStruct.locked);
		// Unlike the other fields, folderId is not written as stored but mapped through
		// getFolderId, so a failed lookup writes -1.
		BaseXmlHelper.putTag(writer,FOLDER_ID,getFolderId(smsStruct.folderId));
		BaseXmlHelper.putTag(writer,BROADCAST, smsStruct.broadcast);
		BaseXmlHelper.putTag(writer,SECURITY, smsStruct.security);
		writer.endTag(null, SMSMESSAGE);
		writer.endDocument();
		// Flushing pushes any text the serializer still buffers into the stream before toByteArray
		// reads it.
		writer.flush();
		byte[] xmlData = output.toByteArray();
		return xmlData;
	}
	
	/**
	 * 由短信的父目录id转换为当前短信在客户端的id
	 */
	private static int getFolderId(int folderId){
		// -1 is the result when the database lookup throws SQLException.
		int id=-1;
		try {
			// Needs the device serial number and a shared database connection from their
			// singletons, so both must be set up before compose runs.
			String smspath = MessageTables.Sms.getClientSyncPath(DeviceInfOperator.instance().getDevInfData().getSN(), folderId, DatabaseOperator.instance().getConn());
			String[] temp = smspath.split("/");
			// The id is the last "/" segment of the path; for "a/b/12" it is 12. A last segment
			// that is not an integer makes parseInt throw NumberFormatException, which this catch
			// block does not handle.
			id=Integer.parseInt(temp[temp.length-1]);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return id;
	}
	
	/**
	 * Returned as Object, but the value is always an SmsStruct; fields whose elements are absent
	 * keep SmsStruct's defaults.
	 */
	public static Object parse(byte[] input) throws IOException, XmlPullParserException {
		SmsStruct sms = new SmsStruct();
		KXmlParser parser=new KXmlParser();
		// The bytes are always decoded as UTF-8, whatever the XML declaration says.
		parser.setInput(new ByteArrayInputStream(input), "UTF-8");
		boolean leave = false;
		do {
			int eventType = parser.next();
			switch(eventType){
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				// The root Sms tag itself is only stepped into; every other start tag is read as
				// one field.
				if(!SMSMESSAGE.equals(name)){
					if(ADDRESS.equals(name)){
						sms.address = parser.nextText();
					}
					else if(PERSON.equals(name)){
						// Numeric fields go through Integer.parseInt, so empty or non-numeric text
						// throws NumberFormatException out of parse.
						sms.person = Integer.parseInt(parser.nextText());
					}
					else if(SENT_DATE.equals(name)){
						sms.sentDate = TextUtils.parseDate(parser.nextText());
					}
					else if(REV_DATE.equals(name)){
						sms.revDate = TextUtils.parseDate(parser.nextText());
					}
					else if(PROTOCOL.equals(name)){
						sms.protocol = Integer.parseInt(parser.nextText());
					}
					else if (READ.equals(name)) {
						sms.read = Integer.parseInt(parser.nextText());
					}
					else if (STATUS.equals(name)) {
						sms.status = Integer.parseInt(parser.nextText());
					}
					else if(TYPE.equals(name)){
						sms.type = Integer.parseInt(parser.nextText());
					}
					else if(REP_PATH_PRESNET.equals(name)){
						sms.repPathPresent = Integer.parseInt(parser.nextText());
					}
					else if(SUBJECT.equals(name)){
						sms.subject = parser.nextText();
					}
					else if(CONTENT.equals(name)){
						sms.body = parser.nextText();
					}
					else if (SERVICE_CENTER.equals(name)) {
						sms.serviceCenter = parser.nextText();
					}
					else if(LOCKED.equals(name)){
						sms.locked = Integer.parseInt(parser.nextText());
					}
					else if(FOLDER_ID.equals(name)){
						sms.folderId = Integer.parseInt(parser.nextText());
					}
					else if(BROADCAST.equals(name)){
						sms.broadcast = Integer.parseInt(parser.nextText());
					}
					else if(SECURITY.equals(name)){
						sms.security = Integer.parseInt(parser.nextText());
					}
					else{
						// Unrecognised elements are handed to SyncmlXml.bypassTag, and reading
						// then continues with the next event.
						SyncmlXml.bypassTag(parser);
					}
				}
				break;
				
			// nextText consumes each field's own end tag, so the first END_TAG seen here is
			// normally the closing Sms tag, which ends the loop.
			case XmlPullParser.END_TAG:
			case XmlPullParser.END_DOCUMENT:
				leave = true;
				break;

			default:
				break;
			}
		} while (!leave);
		return sms;
	}

	
}
