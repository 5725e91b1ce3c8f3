/*
 * Builds a full SyncML message, writes it as WBXML through ServerResponse and parses it back as a
 * server request is read. The message holds a header with credentials and a maximum message size,
 * followed by an Alert, a Sync whose commands come from server items, two Statuses, a Results
 * carrying device info, and a Map. Each command is then checked field by field, covering binary
 * item data, the grouping of items into commands, and empty reference lists.
 */
package oms.ods.syncml;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import oms.ods.syncml.datastore.SyncServerItem;
import oms.syncml.ds.client.imp.SyncResponse;
import oms.syncml.ds.imp.tag.ICmdTag;
import oms.syncml.ds.imp.tag.ITag;
import oms.syncml.ds.imp.tag.TagAdd;
import oms.syncml.ds.imp.tag.TagAlert;
import oms.syncml.ds.imp.tag.TagAnchor;
import oms.syncml.ds.imp.tag.TagCred;
import oms.syncml.ds.imp.tag.TagDataBinary;
import oms.syncml.ds.imp.tag.TagDelete;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMap;
import oms.syncml.ds.imp.tag.TagMapItem;
import oms.syncml.ds.imp.tag.TagMeta;
import oms.syncml.ds.imp.tag.TagReplace;
import oms.syncml.ds.imp.tag.TagResults;
import oms.syncml.ds.imp.tag.TagSource;
import oms.syncml.ds.imp.tag.TagStatus;
import oms.syncml.ds.imp.tag.TagSync;
import oms.syncml.ds.imp.tag.TagSyncBody;
import oms.syncml.ds.imp.tag.TagSyncHdr;
import oms.syncml.ds.imp.tag.TagTarget;
import oms.syncml.ds.imp.tag.VItemData;
import oms.syncml.ds.imp.tag.devinfo.TagDevInf;
import oms.syncml.ds.xml.SyncmlXml;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class SyncMessageTest {

	/**
	 * A small vCard used as item data for the Add and Replace; its bytes are plain ASCII.
	 */
	private static final byte[] CARD = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Smith;Anna\r\nEND:VCARD\r\n".getBytes();

	@Test
	public void messageWrittenAsWbxmlParsesBackToTheSameValues() throws Exception {
		TagSyncHdr hdr = new TagSyncHdr();
		hdr.VerDTD = "1.1";
		hdr.VerProto = "SyncML/1.1";
		hdr.SessionID = "42";
		hdr.MsgID = "1";
		hdr.Target = new TagTarget("ods-uuid", null);
		hdr.Source = new TagSource("IMEI:3504", "phone");
		hdr.Cred = new TagCred();
		hdr.Cred.Meta = new TagMeta();
		hdr.Cred.Meta.Type = "syncml:auth-basic";
		hdr.Cred.Meta.Format = "b64";
		// A phone may send the credentials as text; kxml2 splits a long word into two strings.
		hdr.Cred.Data = new VItemData(new ITag() {
			// This tag is only written, so name returns null and parse does nothing; put emits
			// plain text, not opaque data.
			public String name() {
				return null;
			}

			public void parse(XmlPullParser parser) {
			}

			public void put(XmlSerializer writer) throws IOException {
				writer.text("dXNlcjpwYXNzd29yZA==");
			}
		});
		hdr.Meta = new TagMeta();
		hdr.Meta.MaxMsgSize = "25600";

		TagSyncBody body = new TagSyncBody();
		TagAlert alert = new TagAlert();
		alert.CmdID = "1";
		alert.Data = "200";
		// The anchor is set on the item's meta after construction; its last and next values are
		// checked after parsing and reused as the status item's data.
		TagItem alertItem = new TagItem(new TagTarget("./contacts", null),
				new TagSource("./card", null), new TagMeta(), null, false);
		alertItem.Meta.Anchor = new TagAnchor("20240101T000000Z", "20240102T000000Z");
		alert.addItem(alertItem);
		body.addChild(alert);

		TagSync sync = new TagSync();
		sync.CmdID = "2";
		sync.Target = new TagTarget("./card", null);
		sync.Source = new TagSource("./contacts", null);
		// cmd holds the command built so far: getCmdTag either adds the item to it and returns it,
		// or returns a new command, which is then appended to the Sync.
		ICmdTag cmd = null;
		// Trace: items 11 and 12 (cmd 0) share one Add, c7 (cmd 1) gives a Replace, c8 (cmd 2, no
		// data) gives a Delete, so three commands come from four items. The bytes 0 and 0xff test
		// that non-text data survives.
		for (SyncServerItem item : new SyncServerItem[] {
				new SyncServerItem("11", null, "text/x-vcard", 0, CARD),
				new SyncServerItem("12", null, "text/x-vcard", 0, new byte[] { 0, (byte) 0xff, 1 }),
				new SyncServerItem(null, "c7", "text/x-vcard", 1, CARD),
				new SyncServerItem(null, "c8", "text/x-vcard", 2, null) }) {
			ICmdTag next = item.getCmdTag(cmd);
			if (next != cmd) {
				cmd = next;
				sync.addSyncCmd(cmd);
			}
		}
		body.addChild(sync);

		// A status for the Add with source refs s1, plus s2 added afterwards, target t1 and code
		// 201; its item carries the alert's anchor.
		TagStatus status = new TagStatus("3", "1", "2", "Add", "s1", "t1", 201);
		status.addSrcRef("s2");
		TagItem statusItem = new TagItem();
		statusItem.setData(alert.getItemMetaAnchor());
		status.addItem(statusItem);
		body.addChild(status);
		TagStatus shared = new TagStatus("4", "1", "3", "Replace", "s3", null, 200);
		// Clearing the list directly checks that a status with no source list is written, and
		// parses back with empty source and target lists.
		shared.mSourceRefs = null;
		body.addChild(shared);

		TagResults results = new TagResults();
		results.CmdID = "5";
		results.MsgRef = "1";
		results.CmdRef = "4";
		results.Meta = new TagMeta();
		results.Meta.Type = "application/vnd.syncml-devinf+wbxml";
		results.SourceRef = "./devinf11";
		TagItem devInfItem = new TagItem();
		devInfItem.Source = new TagSource("./devinf11", null);
		// The device info is embedded as item data and parsed later with its own parser.
		devInfItem.setData(DeviceInfo.getDevInfItemData());
		results.addItem(devInfItem);
		body.addChild(results);

		TagMap map = new TagMap();
		map.CmdID = "6";
		map.Target = new TagTarget("./contacts", null);
		map.Source = new TagSource("./card", null);
		// Each map item pairs a server id (11, 12) with a client id (c9, c10); the second pair is
		// checked after parsing.
		map.MapItem.add(new TagMapItem(new TagTarget("11", null), new TagSource("c9", null)));
		map.MapItem.add(new TagMapItem(new TagTarget("12", null), new TagSource("c10", null)));
		body.addChild(map);
		body.Final = true;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ServerResponse response = new ServerResponse();
		// Header and body are written in message order between begin and end.
		response.begin(out);
		response.write(hdr);
		response.write(body);
		response.end();
		SyncmlXml.printXml(new byte[] { 3, 1 });

		// Read as SyncMLServer reads a request.
		XmlPullParser parser = new SyncResponse(new ByteArrayInputStream(out.toByteArray())).parser();
		// From the document start, the first nextTag reaches the SyncML element and the second
		// reaches the header element that rHdr parses.
		parser.nextTag();
		parser.nextTag();
		TagSyncHdr rHdr = new TagSyncHdr();
		rHdr.parse(parser);
		TagSyncBody rBody = new TagSyncBody();
		rBody.parse(parser);
		// After the body is parsed, the parser must stand on the closing SyncML tag, so the body
		// parse consumed exactly its own element.
		assertEquals(XmlPullParser.END_TAG, parser.getEventType());
		assertEquals("SyncML", parser.getName());

		assertEquals("SyncML/1.1", rHdr.VerProto);
		assertEquals("42", rHdr.SessionID);
		assertEquals("ods-uuid", rHdr.Target.LocURI);
		assertEquals("phone", rHdr.Source.LocName);
		assertEquals("b64", rHdr.Cred.Meta.Format);
		// Credentials written as text come back as binary data whose bytes equal that text.
		assertEquals("dXNlcjpwYXNzd29yZA==", new String(((TagDataBinary) rHdr.Cred.Data.PcData).data()));
		assertEquals("25600", rHdr.Meta.MaxMsgSize);
		assertTrue(rBody.Final);
		// Alert, Sync, two Statuses, Results and Map, in the order they were written.
		assertEquals(6, rBody.BodyCmds.size());

		TagAlert rAlert = (TagAlert) rBody.BodyCmds.get(0);
		assertEquals("200", rAlert.Data);
		assertEquals("./card", rAlert.Item.get(0).getSrcLocUri());
		assertEquals("20240101T000000Z", rAlert.getItemMetaAnchor().Last);
		assertEquals("20240102T000000Z", rAlert.getItemMetaAnchor().Next);

		TagSync rSync = (TagSync) rBody.BodyCmds.get(1);
		assertEquals("./card", rSync.Target.LocURI);
		// Three commands, as traced where the Sync was built.
		assertEquals(3, rSync.mSyncCmds.size());
		TagAdd add = (TagAdd) rSync.mSyncCmds.get(0);
		assertEquals("text/x-vcard", add.Meta.Type);
		assertEquals(2, add.items.size());
		assertEquals("11", add.items.get(0).getSrcLocUri());
		assertArrayEquals(CARD, ((TagDataBinary) add.items.get(0).getData()).data());
		assertArrayEquals(new byte[] { 0, (byte) 0xff, 1 }, ((TagDataBinary) add.items.get(1).getData()).data());
		TagReplace replace = (TagReplace) rSync.mSyncCmds.get(1);
		assertEquals("c7", replace.items.get(0).getTarLocUri());
		assertArrayEquals(CARD, ((TagDataBinary) replace.items.get(0).getData()).data());
		TagDelete delete = (TagDelete) rSync.mSyncCmds.get(2);
		assertEquals("c8", delete.items.get(0).getTarLocUri());
		// A Delete carries no data.
		assertNull(delete.items.get(0).getData());

		TagStatus rStatus = (TagStatus) rBody.BodyCmds.get(2);
		assertEquals("Add", rStatus.getCmd());
		assertEquals(201, rStatus.getStatus());
		assertEquals("2", rStatus.CmdRef);
		assertEquals(Arrays.asList("s1", "s2"), rStatus.getSrcRef());
		assertEquals(Arrays.asList("t1"), rStatus.getTgtRef());
		assertEquals("20240102T000000Z", ((TagAnchor) rStatus.getItems().get(0).getData()).Next);
		TagStatus rShared = (TagStatus) rBody.BodyCmds.get(3);
		assertTrue(rShared.getSrcRef().isEmpty());
		assertTrue(rShared.getTgtRef().isEmpty());

		TagResults rResults = (TagResults) rBody.BodyCmds.get(4);
		assertEquals("application/vnd.syncml-devinf+wbxml", rResults.Meta.Type);
		// The device info is nested WBXML, so its bytes are read by a separate parser, moved to
		// the root element by nextTag.
		XmlPullParser devInfParser = SyncmlXml.devInfParser();
		devInfParser.setInput(new ByteArrayInputStream(
				((TagDataBinary) rResults.Items.get(0).getData()).data()), null);
		devInfParser.nextTag();
		TagDevInf devInf = new TagDevInf();
		devInf.parse(devInfParser);
		assertEquals("ods", devInf.DevID);
		assertEquals("card", devInf.DataStore.get(0).SourceRef);
		assertEquals("text/x-vcard", devInf.DataStore.get(0).TxPref.CTType);
		assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6"), devInf.DataStore.get(0).SyncCap.SyncType);

		TagMap rMap = (TagMap) rBody.BodyCmds.get(5);
		assertEquals("./card", rMap.Source.LocURI);
		assertEquals("12", rMap.MapItem.get(1).Target.LocURI);
		assertEquals("c10", rMap.MapItem.get(1).Source.LocURI);
	}
}
