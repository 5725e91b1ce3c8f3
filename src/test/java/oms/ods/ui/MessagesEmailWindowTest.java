/*
 * Drives the started main window through its messages and e-mail screens, on data stored through
 * the same sync interfaces a phone sync uses. OdsWindow is started once per class, and its source
 * buttons are found in it. Widgets are read through display.syncCall. Selections go through
 * select, which runs on the UI thread and fires the Selection event a click would. After an
 * action, the tests call program.find with the expected state as its test, to wait for that state.
 * show switches to contacts before the wanted screen, so each screen reads the data just stored.
 */
package oms.ods.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;

import oms.ods.OdsWindow;
import oms.ods.language.LanguageManager;
import oms.ods.pdu.parse.PduUtilTest;
import oms.ods.protocol.email.EmailAccountStruct;
import oms.ods.protocol.email.EmailAccountXmlHelp;
import oms.ods.protocol.email.EmailFolderStruct;
import oms.ods.protocol.email.EmailFolderXmlHelp;
import oms.ods.protocol.email.EmailStruct;
import oms.ods.protocol.email.EmailXmlHelp;
import oms.ods.protocol.message.MmXmlHelp;
import oms.ods.protocol.message.MmsStruct;
import oms.ods.protocol.message.MsgFolderStruct;
import oms.ods.protocol.message.MsgFolderXml;
import oms.ods.protocol.message.SmsStruct;
import oms.ods.protocol.message.SmsXml;
import oms.ods.syncml.StorePath;
import oms.ods.syncml.datastore.email.EmailInterface;
import oms.ods.syncml.datastore.email.account.EmailAccountInterface;
import oms.ods.syncml.datastore.email.folder.EmailFolderInterface;
import oms.ods.syncml.datastore.mms.MmsInterface;
import oms.ods.syncml.datastore.msgfolder.MsgFolderPimSync;
import oms.ods.syncml.datastore.sms.SmsPimSync;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.EmailTables;
import oms.ods.syncml.db.MessageTables;
import oms.ods.ui.contacts.ContactsPanel;
import oms.ods.ui.email.EmailContentParser;
import oms.ods.ui.email.EmailMiddlePanel;
import oms.ods.ui.email.EmailPanel;
import oms.ods.ui.messages.MessageMiddlePanel;
import oms.ods.ui.messages.MessagePanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.experimental.categories.Category;

/** The messages and e-mail screens on data stored as a sync stores it. */
@Category(OdsWindow.class)
public class MessagesEmailWindowTest {

	/**
	 * Started once in start and shared by every test of the class.
	 */
	private static OdsWindow program;

	/**
	 * The buttons that switch between the screens; each test reaches its screen through one of
	 * them.
	 */
	private static SyncSourceButtons sources;

	@BeforeClass
	public static void start() throws Exception {
		program = OdsWindow.start();
		// The test accepts any candidate, so this takes the first SyncSourceButtons found in the
		// window.
		sources = program.find(SyncSourceButtons.class, buttons -> true);
	}

	/**
	 * An SMS in the inbox and an MMS in the sent folder: each folder counts one and opens its own
	 * message; the MMS page holds its text part; the SMS, deleted after confirming, is gone.
	 */
	@Test
	public void messagesShowByFolderAndADeletedSmsIsGone() throws Exception {
		// This is the connection the screens read, so rows added here show once a screen is opened
		// afresh.
		Connection conn = DatabaseOperator.instance().getConn();
		MsgFolderPimSync folders = new MsgFolderPimSync(conn);
		// The list shows folders by type, as the inbox and sent labels asserted below, not by the
		// F<type> names that msgFolder sets.
		int inbox = Integer.parseInt(folders.add(MsgFolderXml.create(msgFolder(MessageTables.Folder.FOLDER_TYPE_INBOX))));
		int sent = Integer.parseInt(folders.add(MsgFolderXml.create(msgFolder(MessageTables.Folder.FOLDER_TYPE_SENT))));
		SmsStruct sms = new SmsStruct();
		sms.address = "+8613900000001";
		sms.body = "See you at eight";
		sms.type = 1; // received
		sms.sentDate = sms.revDate = 1300000000000L;
		// Stored under the inbox's SMS store name, so the inbox counts it.
		int smsId = Integer.parseInt(SmsPimSync.pimSync(conn, "./sms/" + inbox).add(SmsXml.compose(sms)));
		MmsStruct mms = new MmsStruct();
		mms.from = "+8613800000000";
		mms.subject = "Trip \u65c5\u884c"; // as the PDU says
		mms.date = 1300000050;
		mms.setPdu(PduUtilTest.pdu(false));
		// Stored under the sent folder's MMS store name, so each of the two folders counts one
		// message.
		MmsInterface.pimSync(conn, "./mms/" + sent).add(MmXmlHelp.create(mms));

		show(sources.mMsgButton, MessagePanel.class);
		List list = program.find(List.class, folderList -> folderList.getParent() instanceof MessagePanel);
		Table table = program.find(Table.class, messages -> messages.getParent() instanceof MessagePanel);
		// Each folder label ends with its message count in brackets.
		assertArrayEquals(new String[] { LanguageManager.MESSAGING_FOLDER_INBOX + " (1)",
				LanguageManager.MESSAGING_FOLDER_SENT + " (1)" }, program.display.syncCall(list::getItems));

		// Row 1 is the sent folder; column 2 of its table shows the MMS subject.
		select(list, 1);
		assertEquals(mms.subject, program.display.syncCall(() -> table.getItem(0).getText(2)));
		select(table, 0);
		// The MMS page is a Browser holding the text part, with its two lines joined by a line
		// break as in SmilFileParserTest.
		program.find(Browser.class, page -> page.getText().contains("Hello<br/>\u4f60\u597d"));

		select(list, 0);
		assertEquals(1, (int) program.display.syncCall(table::getItemCount));
		select(table, 0);
		// The SMS details show the sender as the label, a colon, the address, then a newline.
		program.find(StyledText.class, details -> details.getText().contains(
				LanguageManager.MESSAGING_FROM_NAME + ":" + sms.address + "\n"));
		// The delete button is the ODSButton in the messages middle panel; it asks for a
		// confirmation, which is answered yes.
		program.click(program.find(ODSButton.class, delete -> delete.getParent() instanceof MessageMiddlePanel));
		program.click(program.find(Button.class,
				yes -> LanguageManager.MESSAGING_DELETE_YES.equals(yes.getText())));
		// Waits until this same list shows the inbox with a count of 0.
		program.find(List.class, folderList -> folderList == list
				&& (LanguageManager.MESSAGING_FOLDER_INBOX + " (0)").equals(folderList.getItem(0)));
		assertEquals(0, (int) program.display.syncCall(table::getItemCount));
		// The SMS is gone from both the table and the database.
		assertNull(MessageTables.Sms.load(smsId, conn));
	}

	/**
	 * An account with an inbox and a sent folder: the tree shows both with their counts, the
	 * inbox's mail shows as a page with its attachment listed and saved to the e-mail folder, Open
	 * acts on it until another folder shows, the account's own row shows its first folder's mail,
	 * and deleting the account takes its folders and mail with it.
	 */
	@Test
	public void anAccountShowsItsMailAndIsDeletedWithIt() throws Exception {
		Connection conn = DatabaseOperator.instance().getConn();
		EmailAccountStruct account = new EmailAccountStruct();
		account.username = "me@example.com";
		// Account, folders and mail go in through their sync interfaces, and each add returns the
		// new id as a string. Folder store names are built from the account id, and mail store
		// names from the account and folder ids.
		int accountId = Integer.parseInt(new EmailAccountInterface(conn).add(
				EmailAccountXmlHelp.composeEmailAccountXml(account)));
		int inbox = Integer.parseInt(EmailFolderInterface.pimSync(conn, "./email_folder/" + accountId).add(
				EmailFolderXmlHelp.composeEmailFolderXml(emailFolder(accountId, "INBOX"))));
		// The Sent folder's id is not kept; the test reaches it as the account item's second
		// child.
		EmailFolderInterface.pimSync(conn, "./email_folder/" + accountId).add(
				EmailFolderXmlHelp.composeEmailFolderXml(emailFolder(accountId, "Sent")));
		EmailStruct mail = new EmailStruct();
		mail.accountId = accountId;
		mail.date = 1300000000000L;
		mail.from = "friend@example.com";
		mail.subject = "Photos";
		// A multipart body with a plain text part and a notes.txt attachment. The screen is
		// expected to link the attachment by name and to write its content to the e-mail folder.
		mail.emailBody = ("From: friend@example.com\r\nTo: me@example.com\r\nSubject: Photos\r\n"
				+ "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n"
				+ "--b1\r\nContent-Type: text/plain\r\n\r\nThe notes are attached.\r\n"
				+ "--b1\r\nContent-Type: text/plain; name=\"notes.txt\"\r\n"
				+ "Content-Disposition: attachment; filename=\"notes.txt\"\r\n\r\nthe notes\r\n--b1--\r\n")
				.getBytes(StandardCharsets.US_ASCII);
		int mailId = Integer.parseInt(EmailInterface.pimSync(conn, "./email/" + accountId + "/" + inbox).add(
				EmailXmlHelp.composeEmailXml(mail)));

		show(sources.mEmailButton, EmailPanel.class);
		Tree tree = program.find(Tree.class, accounts -> accounts.getParent() instanceof EmailPanel);
		// The account is the tree's first item. Its children are its folders in the order added,
		// shown under the language's folder names, with counts.
		TreeItem accountItem = program.display.syncCall(() -> tree.getItem(0));
		assertEquals(account.username, program.display.syncCall(accountItem::getText));
		assertEquals(LanguageManager.EMAIL_FOLDER_INBOX + " (1)", program.display.syncCall(() -> accountItem.getItem(0).getText()));
		assertEquals(LanguageManager.EMAIL_FOLDER_SENT + " (0)", program.display.syncCall(() -> accountItem.getItem(1).getText()));

		select(tree, program.display.syncCall(() -> accountItem.getItem(0)));
		Table table = program.find(Table.class, mails -> mails.getParent() instanceof EmailPanel);
		assertEquals(mail.subject, program.display.syncCall(() -> table.getItem(0).getText(2)));
		select(table, 0);
		// The page is built from the raw mail: it holds the subject line and a link to the
		// attachment by file name.
		program.find(Browser.class, page -> page.getText().contains(LanguageManager.EMAIL_SUBJECT + ": Photos")
				&& page.getText().contains("<a href=\"notes.txt\""));
		assertEquals("the notes", new String(Files.readAllBytes(
				new File(StorePath.emailFolderPath(), "notes.txt").toPath()), StandardCharsets.US_ASCII));
		// Open is expected to be enabled while the inbox mail is shown.
		ODSButton open = program.find(EmailMiddlePanel.class, panel -> true).getOpenButton();
		assertTrue(program.display.syncCall(open::isEnabled));

		// Selecting the empty Sent folder clears the table and turns Open off.
		select(tree, program.display.syncCall(() -> accountItem.getItem(1)));
		program.find(Table.class, mails -> mails == table && mails.getItemCount() == 0);
		assertFalse(program.display.syncCall(open::isEnabled));
		select(tree, accountItem);
		program.find(Table.class, mails -> mails == table && mails.getItemCount() == 1);
		// The delete-account button is found by its tooltip, and its confirmation is answered yes.
		program.click(program.find(ODSButton.class,
				button -> LanguageManager.EMAIL_DELETE_ACCOUNT_DES.equals(button.getToolTipText())));
		program.click(program.find(Button.class, yes -> LanguageManager.EMAIL_DELETE_YES.equals(yes.getText())));
		// Waits until the tree holds no account before checking the database.
		program.find(Tree.class, accounts -> accounts == tree && accounts.getItemCount() == 0);
		assertTrue(EmailTables.Folder.loadAllByAccId(accountId, conn).isEmpty());
		assertNull(EmailTables.Email.load(mailId, conn));
	}

	/** A mail that is one attached file, with no multipart around it, shows with the file saved. */
	@Test
	public void aMailThatIsOneFileShowsAndSavesIt() throws Exception {
		// parseEmailContent returns the path of the HTML page it wrote. The body is one part with
		// an attachment disposition, so the page links report.txt and the file lands in the e-mail
		// folder.
		String page = new EmailContentParser().parseEmailContent(("From: friend@example.com\r\n"
				+ "Subject: Report\r\nMIME-Version: 1.0\r\nContent-Type: text/plain; name=\"report.txt\"\r\n"
				+ "Content-Disposition: attachment; filename=\"report.txt\"\r\n\r\nthe report").getBytes(StandardCharsets.US_ASCII));
		assertTrue(new String(Files.readAllBytes(new File(page).toPath()), StandardCharsets.UTF_8).contains("<a href=\"report.txt\""));
		assertEquals("the report", new String(Files.readAllBytes(
				new File(StorePath.emailFolderPath(), "report.txt").toPath()), StandardCharsets.US_ASCII));
	}

	/** Opens the source's screen afresh, so that it reads the data just stored. */
	private static void show(ODSButton source, Class<? extends Control> screen) throws Exception {
		// Contacts is another screen, so clicking the source is a real switch even when its screen
		// was already showing. Each find waits for its screen to become visible.
		program.click(sources.mContactsButton);
		program.find(ContactsPanel.class, Control::isVisible);
		program.click(source);
		program.find(screen, Control::isVisible);
	}

	/** Selects the row or item as a click does. */
	private static void select(Control control, Object row) throws Exception {
		// Both the selection and the event run on the UI thread, as SWT requires for widget calls.
		program.display.syncExec(() -> {
			// row is an index for a List or Table and a TreeItem for a Tree; a value of the wrong
			// kind fails with ClassCastException.
			if (control instanceof List) {
				((List) control).setSelection((Integer) row);
			} else if (control instanceof Table) {
				((Table) control).setSelection((Integer) row);
			} else {
				((Tree) control).setSelection((TreeItem) row);
			}
			// SWT's setSelection sends no event, so the listeners are told here as a click would
			// tell them.
			control.notifyListeners(SWT.Selection, new Event());
		});
	}

	private static MsgFolderStruct msgFolder(int type) {
		MsgFolderStruct folder = new MsgFolderStruct();
		folder.type = type;
		folder.name = "F" + type;
		return folder;
	}

	/**
	 * Only the account and the name are set; the names INBOX and Sent are what the tree shows as
	 * its inbox and sent labels.
	 */
	private static EmailFolderStruct emailFolder(int accountId, String name) {
		EmailFolderStruct folder = new EmailFolderStruct();
		folder.accountId = accountId;
		folder.name = name;
		return folder;
	}
}
