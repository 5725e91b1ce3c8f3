/*
 * Writes a SyncML XML document to a stream: begin opens a UTF-8 document and the SyncML root
 * element, each write lets a tag serialize itself inside it, and end closes the root and the
 * document, so calls must come in that order.
 */
package oms.ods.syncml;

import java.io.IOException;
import java.io.OutputStream;

import oms.syncml.ds.imp.tag.ITag;
import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlSerializer;

/**
 * XML 返回数据的类
 * 
 * 用来输入的XML的构建
 * 
 * 把TAG的类加入即可
 *
 */
class ServerResponse {

	private XmlSerializer serializer;

	public void begin(OutputStream out) throws IOException {
		serializer = SyncmlXml.createSerializer();
		serializer.setOutput(out, "UTF-8");
		serializer.startDocument("UTF-8", null);
		serializer.startTag(null, "SyncML");
	}

	public void end() throws IOException {
		serializer.endTag(null, "SyncML");
		serializer.endDocument();

	}

	public void write(ITag tag) throws IOException {
		tag.put(serializer);
	}
}
