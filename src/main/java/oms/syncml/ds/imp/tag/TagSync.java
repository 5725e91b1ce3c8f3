/*
 * Maps a Sync element to CmdID, Target, Source and the list of commands inside it, and back. parse
 * asks TagSyncBody.createCmd for a tag for each child name. put writes CmdID, Target, Source and
 * then the commands in list order.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The changes of one data store: Add, Replace and Delete commands from Source to Target.
 */
public class TagSync implements ITag {
	public String CmdID;
	public TagTarget Target;
	public TagSource Source;
	public List<ITag> mSyncCmds = new LinkedList<ITag>();

	public void addSyncCmd(ITag cmd) {
		mSyncCmds.add(cmd);
	}

	public String name() {
		return "Sync";
	}

	public void parse(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			// createCmd runs for every child, including CmdID, Target and Source, for which it
			// returns null; those names are tested first. Every name createCmd knows, Alert
			// through Map, is kept as a command.
			ITag cmd = TagSyncBody.createCmd(name);
			if ("CmdID".equals(name))
				CmdID = SyncmlXml.readText(parser);
			else if ("Target".equals(name))
				Target = ITag.read(parser, new TagTarget());
			else if ("Source".equals(name))
				Source = ITag.read(parser, new TagSource());
			else if (cmd != null)
				mSyncCmds.add(ITag.read(parser, cmd));
			else
				SyncmlXml.ignoreTag(parser, name);
		}
		parser.nextTag();
	}

	public void put(XmlSerializer writer) throws IOException {
		writer.startTag(null, name());
		SyncmlXml.putTagText(writer, "CmdID", CmdID);
		if (Target != null)
			Target.put(writer);
		if (Source != null)
			Source.put(writer);
		for (ITag cmd : mSyncCmds)
			cmd.put(writer);
		writer.endTag(null, name());
	}
}
