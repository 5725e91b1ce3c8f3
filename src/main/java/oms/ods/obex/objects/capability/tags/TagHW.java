/*
 * Holds the HW element's Version and Date attributes, read from the current start tag by parse and
 * written by put as attributes of an empty HW element.
 */
package oms.ods.obex.objects.capability.tags;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagHW implements ITag {

    public static final String NAME = "HW";

    public String Version, Date;

    @Override
    public String name() {
        return NAME;
    }

    @Override
    public void parse(final XmlPullParser parser) throws IOException, XmlPullParserException {
        // Lookup is by attribute name with no namespace, so an absent attribute simply leaves the
        // field null.
        Version = parser.getAttributeValue(null, "Version");
        Date = parser.getAttributeValue(null, "Date");
        // Moves from the HW start tag past its end tag, which only works when HW has no child
        // elements.
        parser.nextTag();
        parser.nextTag();
    }

    @Override
    public void put(final XmlSerializer serializer) throws IOException {
        serializer.startTag(null, NAME);
        serializer.attribute(null, "Version", Version);
        serializer.attribute(null, "Date", Date);
        serializer.endTag(null, NAME);
    }
}
