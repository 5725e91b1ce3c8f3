/*
 * Maps the SyncHdr of a message to its versions, session, message id, addresses, optional
 * credentials and optional Meta, and back. parse takes the children in any order and skips unknown
 * ones. put writes them in the fixed order VerDTD, VerProto, SessionID, MsgID, Target, Source,
 * Cred, Meta.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagSyncHdr implements ITag {
	public String VerDTD;
	public String VerProto;
	public String SessionID;
	public String MsgID;
	public TagTarget Target;
	public TagSource Source;
	/**
	 * Set only when the header carries credentials; otherwise null and left out by put.
	 */
	public TagCred Cred;
	/** MaxMsgSize, when the sender limits the size of the messages it takes. */
	public TagMeta Meta;

	public String name() {
		return "SyncHdr";
	}

	public void parse(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("VerDTD".equals(name))
				VerDTD = SyncmlXml.readText(parser);
			else if ("VerProto".equals(name))
				VerProto = SyncmlXml.readText(parser);
			else if ("SessionID".equals(name))
				SessionID = SyncmlXml.readText(parser);
			else if ("MsgID".equals(name))
				MsgID = SyncmlXml.readText(parser);
			else if ("Target".equals(name))
				Target = ITag.read(parser, new TagTarget());
			else if ("Source".equals(name))
				Source = ITag.read(parser, new TagSource());
			else if ("Cred".equals(name))
				Cred = ITag.read(parser, new TagCred());
			else if ("Meta".equals(name))
				Meta = ITag.read(parser, new TagMeta());
			else
				SyncmlXml.ignoreTag(parser, name);
		}
		parser.nextTag();
	}

	public void put(XmlSerializer writer) throws IOException {
		writer.startTag(null, name());
		// The four text fields are passed to putTagText even when null.
		SyncmlXml.putTagText(writer, "VerDTD", VerDTD);
		SyncmlXml.putTagText(writer, "VerProto", VerProto);
		SyncmlXml.putTagText(writer, "SessionID", SessionID);
		SyncmlXml.putTagText(writer, "MsgID", MsgID);
		// Target and Source are written without null checks, so both must be set before put; Cred
		// and Meta are left out when null.
		Target.put(writer);
		Source.put(writer);
		if (Cred != null)
			Cred.put(writer);
		if (Meta != null)
			Meta.put(writer);
		writer.endTag(null, name());
	}
}
