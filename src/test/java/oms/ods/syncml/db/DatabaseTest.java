/*
 * Tests schema setup in CreateDatabaseHelper and the cascading deletes of EmailTables and
 * MessageTables. Each schema test opens its own Derby database in a new temporary folder. The
 * table tests use the one connection TestDatabase shares, so they look only at the ids they made.
 * The count helper runs a single-value query, mostly to check DATA_STORE rows, which carry the
 * store names of folders and accounts.
 */
package oms.ods.syncml.db;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import oms.ods.protocol.email.EmailAccountStruct;
import oms.ods.protocol.email.EmailFolderStruct;
import oms.ods.protocol.email.EmailStruct;
import oms.ods.protocol.message.MsgFolderStruct;
import oms.ods.syncml.StorePath;

public class DatabaseTest {

	@Test
	public void schemaIsCreatedOnTheFirstConnectionAndReusedOnTheSecond() throws Exception {
		String url = "jdbc:derby:" + Files.createTempDirectory("odsdb") + "/odsdb;create=true;collation=TERRITORY_BASED";
		final List<String> created = new ArrayList<String>();
		// Records the tag of each onCreate call and still runs the real creation, so the list
		// shows which parts of the schema were built and in what order.
		class CountingHelper extends CreateDatabaseHelper {
			CountingHelper() throws SQLException {
				super(url);
			}

			@Override
			protected void onCreate(Connection conn, String tag) throws SQLException {
				created.add(tag);
				super.onCreate(conn, tag);
			}
		}
		Connection first = new CountingHelper().connect();
		// A new database builds all eight parts, in this order.
		assertEquals("[sync, contacts, tasks, events, messaging, email, notes, bookmark]", created.toString());
		// A row written before closing lets the second connection show that it reuses the stored
		// data instead of rebuilding it.
		first.createStatement().executeUpdate("INSERT INTO BOOKMARK (TITLE,URL) VALUES ('kept','http://kept')");
		first.close();

		created.clear();
		Connection second = new CountingHelper().connect();
		// Connecting to the same URL again finds the schema present and calls onCreate for no
		// part.
		assertEquals("[]", created.toString());
		assertEquals(1, count(second, "SELECT COUNT(*) FROM BOOKMARK WHERE TITLE='kept'"));
		// The ./contacts row appears exactly once, so reopening the database did not add it again.
		assertEquals(1, count(second, "SELECT COUNT(*) FROM DATA_STORE WHERE NAME='./contacts'"));
		second.close();
	}

	/** A schema that cannot be made fails the connection instead of handing on one without it. */
	@Test(expected = SQLException.class)
	public void aSchemaThatCannotBeMadeFailsTheConnection() throws Exception {
		String url = "jdbc:derby:" + Files.createTempDirectory("odsdb") + "/odsdb;create=true";
		Connection conn = DriverManager.getConnection(url);
		// A BOOKMARK table with a single ID column already exists, so the helper cannot make its
		// own bookmark table, and connect is expected to throw.
		conn.createStatement().executeUpdate("CREATE TABLE BOOKMARK (ID INTEGER)");
		conn.close();
		new CreateDatabaseHelper(url).connect();
	}

	@Test
	public void emailAccountIsDeletedWithItsFolderAndMail() throws Exception {
		Connection conn = TestDatabase.connection();
		EmailAccountStruct account = new EmailAccountStruct();
		account.username = "ann@example.org";
		int accountId = EmailTables.Account.add(account, conn);
		EmailFolderStruct folder = new EmailFolderStruct();
		folder.name = "Inbox";
		folder.type = EmailTables.Folder.FOLDER_TYPE_INBOX;
		int folderId = EmailTables.Folder.add(accountId, folder, conn);
		EmailStruct mail = new EmailStruct();
		mail.subject = "Hello";
		mail.emailBody = "Subject: Hello\r\n\r\nbody".getBytes();
		int mailId = EmailTables.Email.add(mail, accountId, folderId, conn);

		assertEquals("ann@example.org", EmailTables.Account.getAccountNameById(accountId, conn));
		assertEquals("Inbox", EmailTables.Folder.loadAllByAccId(accountId, conn).get(0).name);
		// Splitting at the blank line that ends the headers makes index 1 the text after the
		// headers.
		assertEquals("body", new String(EmailTables.Email.load(mailId, conn).emailBody).split("\r\n\r\n")[1]);
		// Exactly one store row carries the name ./email/<account>/<folder> once the folder and
		// the mail exist.
		assertEquals(1, count(conn, "SELECT COUNT(*) FROM DATA_STORE WHERE NAME='./email/" + accountId + "/" + folderId + "'"));

		// Deleting the account is expected to remove its folder, its mail, the mail's
		// EMAIL_SYNC_KEY row, and both the ./email_folder and ./email store rows.
		EmailTables.Account.delete(accountId, conn);
		assertNull(EmailTables.Account.load(accountId, conn));
		assertNull(EmailTables.Folder.load(folderId, conn));
		assertNull(EmailTables.Email.load(mailId, conn));
		assertEquals(0, count(conn, "SELECT COUNT(*) FROM EMAIL_SYNC_KEY WHERE ID=" + mailId));
		assertEquals(0, count(conn, "SELECT COUNT(*) FROM DATA_STORE WHERE NAME='./email_folder/" + accountId
				+ "' OR NAME='./email/" + accountId + "/" + folderId + "'"));
	}

	@Test
	public void deletingAMessageFolderAndAnEmailAccountLeavesTheSharedConnectionUsable() throws Exception {
		Connection conn = TestDatabase.connection();
		// The shared database is expected to sit in an odsdb folder under the user data path that
		// TestDatabase set.
		assertTrue(new File(StorePath.getUserDataPath(), "odsdb").isDirectory());
		MsgFolderStruct folder = new MsgFolderStruct();
		folder.name = "Inbox";
		int folderId = MessageTables.Folder.add(folder, conn);
		// A new message folder brings two store rows: one for its SMS and one for its MMS.
		assertEquals(2, count(conn, "SELECT COUNT(*) FROM DATA_STORE WHERE NAME='./sms/" + folderId
				+ "' OR NAME='./mms/" + folderId + "'"));
		MessageTables.Folder.delete(folderId, conn);
		int accountId = EmailTables.Account.add(new EmailAccountStruct(), conn);
		EmailTables.Account.delete(accountId, conn);

		// After both deletes the operator still hands out this same open connection, so neither
		// delete closed or replaced it.
		assertSame(conn, DatabaseOperator.instance().getConn());
		assertFalse(conn.isClosed());
		assertEquals(0, count(conn, "SELECT COUNT(*) FROM DATA_STORE WHERE NAME='./sms/" + folderId
				+ "' OR NAME='./mms/" + folderId + "' OR NAME='./email_folder/" + accountId + "'"));
	}

	private static int count(Connection conn, String sql) throws SQLException {
		Statement stat = conn.createStatement();
		ResultSet result = stat.executeQuery(sql);
		// The query is expected to return one row; its first column is the count.
		result.next();
		int n = result.getInt(1);
		stat.close();
		return n;
	}
}
