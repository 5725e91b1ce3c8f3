package oms.syncml.ds.xml;

/**
 * kxml2's WBXML parser. Its next() skips opaque data, so opaque content is read with nextToken()
 * and getWapExtensionData().
 */
public class WbxmlParser extends org.kxml2.wap.WbxmlParser {
}
