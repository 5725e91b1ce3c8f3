package oms.syncml.ds.imp.tag;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The commands of one message; Final marks the last message of a package. Commands this side does
 * not know are skipped on parse.
 */
public class TagSyncBody implements ITag {
	public List<ITag> BodyCmds = new LinkedList<ITag>();
	public boolean Final;

	public void addChild(ITag cmd) {
		BodyCmds.add(cmd);
	}

	/** A new command tag for the element name, null for a name that is no known command. */
	static ITag createCmd(String name) {
		if ("Alert".equals(name))
			return new TagAlert();
		if ("Status".equals(name))
			return new TagStatus();
		if ("Sync".equals(name))
			return new TagSync();
		if ("Add".equals(name))
			return new TagAdd();
		if ("Replace".equals(name))
			return new TagReplace();
		if ("Delete".equals(name))
			return new TagDelete();
		if ("Get".equals(name))
			return new TagGet();
		if ("Put".equals(name))
			return new TagPut();
		if ("Results".equals(name))
			return new TagResults();
		if ("Map".equals(name))
			return new TagMap();
		return null;
	}

	public String name() {
		return "SyncBody";
	}

	public void parse(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			ITag cmd = createCmd(name);
			if (cmd != null)
				BodyCmds.add(ITag.read(parser, cmd));
			else {
				Final |= "Final".equals(name);
				SyncmlXml.ignoreTag(parser, name);
			}
		}
		parser.nextTag();
	}

	public void put(XmlSerializer writer) throws IOException {
		writer.startTag(null, name());
		for (ITag cmd : BodyCmds)
			cmd.put(writer);
		if (Final)
			SyncmlXml.putTagText(writer, "Final", null);
		writer.endTag(null, name());
	}
}
