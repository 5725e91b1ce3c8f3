/*
 * Stores messages the way a sync does, then reads them back through MessageTables on the shared
 * test database. A folder is added from its sync XML, and two SMS and one MMS go into the stores
 * named after that folder's id. The test then checks the combined listing order, the folder count
 * and the stored PDU. It ends by checking slow-sync matching for the folder and the MMS, and that
 * deleteAll removes the folder and its count.
 */
package oms.ods.syncml.datastore.msgfolder;

import static org.junit.Assert.*;

import java.sql.Connection;

import oms.ods.pdu.parse.PduUtilTest;
import oms.ods.protocol.message.MmXmlHelp;
import oms.ods.protocol.message.MmsStruct;
import oms.ods.protocol.message.MsgFolderStruct;
import oms.ods.protocol.message.MsgFolderXml;
import oms.ods.protocol.message.SmsStruct;
import oms.ods.protocol.message.SmsXml;
import oms.ods.syncml.datastore.SlowSyncAddResult;
import oms.ods.syncml.datastore.mms.MmsInterface;
import oms.ods.syncml.datastore.mms.MmsOperator;
import oms.ods.syncml.datastore.sms.SmsPimSync;
import oms.ods.syncml.db.MessageTables;
import oms.ods.syncml.db.TestDatabase;

import org.junit.Test;

public class MessageStoresTest {

	@Test
	public void folderSmsAndMmsAreStoredListedNewestFirstAndMatchedOnSlowSync() throws Exception {
		Connection conn = TestDatabase.connection();
		MsgFolderPimSync folders = new MsgFolderPimSync(conn);
		MsgFolderStruct inbox = new MsgFolderStruct();
		inbox.type = MessageTables.Folder.FOLDER_TYPE_INBOX;
		inbox.name = "Inbox";
		// The store returns the new id as a string; the folder's SMS and MMS store names below are
		// built from it as ./sms/<id> and ./mms/<id>.
		int folderId = Integer.parseInt(folders.add(MsgFolderXml.create(inbox)));
		assertEquals("Inbox", MessageTables.Folder.load(folderId, conn).name);
		assertEquals(MessageTables.Folder.FOLDER_TYPE_INBOX, MessageTables.Folder.loadTypeById(folderId, conn));

		SmsPimSync sms = SmsPimSync.pimSync(conn, "./sms/" + folderId);
		// Read as milliseconds, these dates bracket the MMS's 2000 seconds, which is 2000000 ms.
		// Newest first, that gives the order asserted below: newer, MMS, older.
		int older = Integer.parseInt(sms.add(SmsXml.compose(sms("older", 1000000L))));
		int newer = Integer.parseInt(sms.add(SmsXml.compose(sms("newer", 3000000L))));
		MmsStruct mms = new MmsStruct();
		mms.from = "+8613800000000";
		mms.subject = "Trip \u65c5\u884c"; // as the PDU says
		mms.date = 2000; // seconds
		mms.setPdu(PduUtilTest.pdu(false));
		int mmsId = Integer.parseInt(MmsInterface.pimSync(conn, "./mms/" + folderId).add(MmXmlHelp.create(mms)));
		MmsOperator mmsStore = new MmsOperator(folderId, conn);

		Object[] messages = MessageTables.Combine.getMessagesByFolderId(folderId, conn);
		assertEquals(3, messages.length);
		assertEquals(newer, ((SmsStruct) messages[0]).id);
		assertEquals(mmsId, ((MmsStruct) messages[1]).id);
		assertEquals(mms.subject, ((MmsStruct) messages[1]).subject);
		assertEquals(older, ((SmsStruct) messages[2]).id);
		assertEquals(3, MessageTables.Folder.getCountByFolder(folderId, conn));
		assertArrayEquals(mms.getPdu(), MessageTables.Mms.load(mmsId, conn).getPdu());

		// slow sync: the same folder and the same MMS are found, not added again
		SlowSyncAddResult same = folders.slowSyncAdd(MsgFolderXml.create(inbox), 0);
		// A matched folder is expected as action 2 with the existing folder id, so slow sync does
		// not add it a second time.
		assertEquals(2, same.action);
		assertEquals(Integer.toString(folderId), same.id);
		MmsStruct again = new MmsStruct();
		again.setPdu(PduUtilTest.pdu(false));
		// Identical PDU bytes find the stored MMS; the other PDU from PduUtilTest.pdu(true)
		// matches nothing.
		assertEquals(mmsId, mmsStore.getSameObjId(again, 0).Id);
		again.setPdu(PduUtilTest.pdu(true));
		assertNull(mmsStore.getSameObjId(again, 0));

		// The count also drops to 0, so deleting the folders takes their messages with them.
		folders.deleteAll();
		assertNull(MessageTables.Folder.load(folderId, conn));
		assertEquals(0, MessageTables.Folder.getCountByFolder(folderId, conn));
	}

	private static SmsStruct sms(String body, long sentDate) {
		SmsStruct sms = new SmsStruct();
		sms.address = "+8613900000001";
		sms.body = body;
		sms.sentDate = sentDate;
		sms.revDate = sentDate;
		return sms;
	}
}
