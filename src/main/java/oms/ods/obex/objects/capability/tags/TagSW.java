package oms.ods.obex.objects.capability.tags;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds the SW element's Version and Date attributes. parse reads them from the current start tag
 * and put writes them onto an empty SW element.
 */
public class TagSW implements ITag {

    public static final String NAME = "SW";

    public String Version, Date;

    @Override
    public String name() {
        return NAME;
    }

    @Override
    public void parse(final XmlPullParser parser) throws IOException, XmlPullParserException {
        // Both attributes are fetched by name with no namespace; either can be null if absent, and
        // put passes that value to the serializer unchanged.
        Version = parser.getAttributeValue(null, "Version");
        Date = parser.getAttributeValue(null, "Date");
        // Skips the SW start and end tags, which assumes SW is empty.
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
