/*
 * Models one Item: an optional Target, Source, Meta and Data, plus the MoreData flag. parse fills
 * them from child elements in any order. put writes each one that is set in the fixed order
 * Target, Source, Meta, Data, MoreData. The accessors read through to nested values and give null
 * where the nested tag is absent.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagItem implements ITag {
	public TagTarget Target;
	public TagSource Source;
	public TagMeta Meta;
	public VItemData Data;
	/** Set on each chunk of a large object but the last. */
	public boolean MoreData;

	public TagItem() {
	}

	public TagItem(TagTarget target, TagSource source, TagMeta meta,
			VItemData data, boolean moreData) {
		Target = target;
		Source = source;
		Meta = meta;
		Data = data;
		MoreData = moreData;
	}

	public String getSrcLocUri() {
		return Source == null ? null : Source.LocURI;
	}

	public String getTarLocUri() {
		return Target == null ? null : Target.LocURI;
	}

	/** The content of Data, null without Data. */
	public ITag getData() {
		return Data == null ? null : Data.PcData;
	}

	/**
	 * Wraps the content in a new VItemData, replacing any Data already set; getData then returns
	 * that same content.
	 */
	public void setData(ITag data) {
		Data = new VItemData(data);
	}

	public String name() {
		return "Item";
	}

	public void parse(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("Target".equals(name))
				Target = ITag.read(parser, new TagTarget());
			else if ("Source".equals(name))
				Source = ITag.read(parser, new TagSource());
			else if ("Meta".equals(name))
				Meta = ITag.read(parser, new TagMeta());
			else if ("Data".equals(name))
				Data = ITag.read(parser, new VItemData());
			else {
				// MoreData is an empty flag element: seeing it sets the flag, which then stays
				// set. Like any unknown child, it is then skipped.
				MoreData |= "MoreData".equals(name);
				SyncmlXml.ignoreTag(parser, name);
			}
		}
		parser.nextTag();
	}

	public void put(XmlSerializer writer) throws IOException {
		writer.startTag(null, name());
		if (Target != null)
			Target.put(writer);
		if (Source != null)
			Source.put(writer);
		if (Meta != null)
			Meta.put(writer);
		if (Data != null)
			Data.put(writer);
		if (MoreData)
			SyncmlXml.putTagText(writer, "MoreData", null);
		writer.endTag(null, name());
	}
}
