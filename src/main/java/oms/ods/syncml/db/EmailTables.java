/*
 * Stores email accounts, folders and messages in relational tables, converting rows to and from
 * EmailAccountStruct, EmailFolderStruct and EmailStruct, and creates and migrates that schema.
 * Each nested holder runs one prepared statement per call on a Connection the caller supplies,
 * closes it, and rethrows any SQLException; none of them commits or manages transactions. Sync
 * identifiers come from the shared MAP table, which pairs client item ids with server item ids per
 * device and data store, and the folder and email sync paths are built from those pairs. Triggers
 * installed here keep sync-key counters, DATA_STORE names and cascading deletes in step with row
 * changes, so the Java methods never write those side tables themselves.
 */
package oms.ods.syncml.db;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oms.ods.OdsLog;
import oms.ods.database.DbOpenHelper;
import oms.ods.protocol.email.EmailAccountStruct;
import oms.ods.protocol.email.EmailFolderStruct;
import oms.ods.protocol.email.EmailStruct;

public class EmailTables {

	/**
	 * Schema version number for these tables; updateEmailTables takes the stored and target
	 * versions as arguments and does not read this constant.
	 */
	public static final int VERSION = 6;
	/**
	 * Table-name constants; the SQL strings below spell table names out literally rather than
	 * using them.
	 */
	public static final String TABLE_FOLDER = "EMAIL_FOLDER";
	public static final String TABLE_EMAIL = "EMAIL";

	/**
	 * Static access to EMAIL_ACCOUNT; the constants name its columns, though the SQL here writes
	 * the columns inline. add, load, loadAll and update list the same 25 data columns in one fixed
	 * order, so a new column goes at the same position in all four, in createTables and in a
	 * migration step.
	 */
	public static class Account {

		public static final String ID = "ID";
		public static final String USERNAME = "USERNAME";
		public static final String PASSWORD = "PASSWORD";
		public static final String IN_SERVER = "IN_SERVER";
		public static final String IN_PORT = "IN_PORT";
		public static final String OUT_SERVER = "OUT_SERVER";
		public static final String OUT_PORT = "OUT_PORT";
		public static final String FROM_NAME = "FROM_NAME";
		public static final String FROM_ADDRESS = "FROM_ADDRESS";
		public static final String REPLY_TO_NAME = "REPLY_TO_NAME";
		public static final String REPLY_TO_ADDRESS = "REPLY_TO_ADDRESS";
		public static final String COPY_ADDRESS = "COPY_ADDRESS";
		public static final String NEXT_FETCH_TIME = "NEXT_FETCH_TIME";
		public static final String SMS = "SMS";
		public static final String APN = "APN";
		public static final String COMPANYID = "COMPANYID";
		public static final String SIGNATURE = "SIGNATURE";
		public static final String FLAGS = "FLAGS";
		public static final String IMSI = "IMSI";
		public static final String ATTCONVER = "ATTCONVER";
		public static final String AUTO_DELETE_DAYS = "AUTO_DELETE_DAYS";
		public static final String LAST_AUTO_DELETE_TIME = "LAST_AUTO_DELETE_TIME";
		public static final String PROXY_ADDRESS = "PROXY_ADDRESS";
		public static final String PROXY_PORT = "PROXY_PORT";
		public static final String SERVER_CID = "SERVER_CID";
		public static final String SECUREPSW = "SECUREPSW";
		

		/**
		 * Returns USERNAME of the account with this identity ID, or null when there is none; the
		 * loop reads one row and breaks, which matches ID being the primary key.
		 */
		public static String getAccountNameById(int id, Connection conn) throws SQLException {
			PreparedStatement stat = null;
			String temStr;
			String retStr = null;
			try {
				temStr = "SELECT USERNAME FROM EMAIL_ACCOUNT WHERE ID =?";
				stat = conn.prepareStatement(temStr);
				stat.setInt(1, id);
				ResultSet result = stat.executeQuery();
				while (result.next()) {
					retStr = result.getString(1);
					break;
				}

				result.close();
				// Closing and nulling stat here leaves the finally block nothing to close; if any
				// earlier step throws, finally closes the statement instead. The same pattern
				// recurs in every method below.
				stat.close();
				stat = null;
			} catch (SQLException e) {
				throw e;
			} finally {
				if (stat != null)
					stat.close();
				stat = null;
			}
			return retStr;
		}

		/**
		 * Inserts one account and returns its generated ID, or 0 if the driver reports no key. The
		 * setters use a running index, so their order must match the INSERT column list exactly;
		 * for example IN_PORT is the fourth placeholder. After the insert, triggers give the new
		 * row a sync key of 1 and a DATA_STORE entry named from its ID.
		 */
		public static int add(EmailAccountStruct emailAccount, Connection conn) throws SQLException {
			int taskKey = 0;
			PreparedStatement stat = null;
			try {
				stat = conn.prepareStatement(
						"INSERT INTO EMAIL_ACCOUNT "
								+ "(USERNAME,PASSWORD,IN_SERVER,IN_PORT,OUT_SERVER,OUT_PORT,FROM_NAME,FROM_ADDRESS,"
								+ "REPLY_TO_NAME,REPLY_TO_ADDRESS,COPY_ADDRESS,NEXT_FETCH_TIME,SMS,APN,COMPANYID,SIGNATURE,"
								+ "FLAGS,IMSI,ATTCONVER,AUTO_DELETE_DAYS,LAST_AUTO_DELETE_TIME,PROXY_ADDRESS,PROXY_PORT,SERVER_CID"
								+ ",SECUREPSW) "
								+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						Statement.RETURN_GENERATED_KEYS);
				// JDBC parameter indexes are 1-based, so the count starts at 1 and reaches 25 with
				// SECUREPSW.
				int i = 1;
				stat.setString(i++, emailAccount.username);
				stat.setString(i++, emailAccount.password);
				stat.setString(i++, emailAccount.inserver);
				stat.setInt(i++, emailAccount.inport);
				stat.setString(i++, emailAccount.outserver);
				stat.setInt(i++, emailAccount.ourport);
				stat.setString(i++, emailAccount.fromName);
				stat.setString(i++, emailAccount.fromAddress);
				stat.setString(i++, emailAccount.replyToName);
				stat.setString(i++, emailAccount.replyToAddress);
				stat.setString(i++, emailAccount.copyAddress);
				stat.setLong(i++, emailAccount.nextFetchTime);
				stat.setString(i++, emailAccount.sms);
				stat.setString(i++, emailAccount.apn);
				stat.setString(i++, emailAccount.companyId);
				stat.setString(i++, emailAccount.signature);
				stat.setInt(i++, emailAccount.flags);
				stat.setString(i++, emailAccount.imsi);
				stat.setInt(i++, emailAccount.attconver);
				stat.setLong(i++, emailAccount.autodeletedays);
				stat.setLong(i++, emailAccount.lastautodeletetime);
				stat.setString(i++, emailAccount.proxyaddress);
				stat.setInt(i++, emailAccount.proxyport);
				stat.setString(i++, emailAccount.servercid);
				stat.setString(i++, emailAccount.securePsw);
				stat.executeUpdate();
				// Generated keys are available only because the statement was prepared with
				// RETURN_GENERATED_KEYS; column 1 holds the identity value.
				ResultSet result = stat.getGeneratedKeys();
				if (result.next()) {
					taskKey = result.getInt(1);
				}
				stat.close();
				stat = null;
			} catch (SQLException e) {
				throw e;
			} finally {
				if (stat != null) {
					stat.close();
					stat = null;
				}
			}
			return taskKey;
		}

		/**
		 * Reads one account by ID into a new struct, or returns null when no row matches. The
		 * declared return type is Object, so callers cast it. The struct's id field is not
		 * assigned here, unlike Folder.load and Email.load, which copy the argument in.
		 */
		public static Object load(int id, Connection conn) throws SQLException {
			PreparedStatement stat = null;
			EmailAccountStruct emailAccount = null;
			try {
				stat = conn.prepareStatement("SELECT USERNAME,PASSWORD,IN_SERVER,IN_PORT,OUT_SERVER,OUT_PORT,"
						+ "FROM_NAME,FROM_ADDRESS,REPLY_TO_NAME,REPLY_TO_ADDRESS,COPY_ADDRESS,NEXT_FETCH_TIME,"
						+ "SMS,APN,COMPANYID,SIGNATURE,FLAGS,IMSI,ATTCONVER,AUTO_DELETE_DAYS,LAST_AUTO_DELETE_TIME,"
						+ "PROXY_ADDRESS,PROXY_PORT,SERVER_CID,SECUREPSW FROM EMAIL_ACCOUNT " + "WHERE (ID=?)");
				stat.setInt(1, id);
				ResultSet result = stat.executeQuery();
				if (result.next()) {
					// Getters follow the SELECT list through the running index, so reordering
					// either side shifts every later field.
					int i = 1;
					emailAccount = new EmailAccountStruct();
					emailAccount.username = result.getString(i++);
					emailAccount.password = result.getString(i++);
					emailAccount.inserver = result.getString(i++);
					emailAccount.inport = result.getInt(i++);
					emailAccount.outserver = result.getString(i++);
					emailAccount.ourport = result.getInt(i++);
					emailAccount.fromName = result.getString(i++);
					emailAccount.fromAddress = result.getString(i++);
					emailAccount.replyToName = result.getString(i++);
					emailAccount.replyToAddress = result.getString(i++);
					emailAccount.copyAddress = result.getString(i++);
					emailAccount.nextFetchTime = result.getLong(i++);
					emailAccount.sms = result.getString(i++);
					emailAccount.apn = result.getString(i++);
					emailAccount.companyId = result.getString(i++);
					emailAccount.signature = result.getString(i++);
					emailAccount.flags = result.getInt(i++);
					emailAccount.imsi = result.getString(i++);
					emailAccount.attconver = result.getInt(i++);
					emailAccount.autodeletedays = result.getLong(i++);
					emailAccount.lastautodeletetime = result.getLong(i++);
					emailAccount.proxyaddress = result.getString(i++);
					emailAccount.proxyport = result.getInt(i++);
					emailAccount.servercid = result.getString(i++);
					emailAccount.securePsw = result.getString(i++);
				}
				result.close();
				stat.close();
				stat = null;
			} catch (SQLException e) {
				throw e;
			} finally {
				if (stat != null) {
					stat.close();
					stat = null;
				}
			}
			return emailAccount;
		}

		/**
		 * Returns every account in whatever order the query yields, since there is no ORDER BY; an
		 * empty table gives an empty list, never null. ID is selected first, so each getter sits
		 * one position later than in load: USERNAME is column 2 here.
		 */
		public static List<EmailAccountStruct> loadAll(Connection conn) throws SQLException {
			PreparedStatement stat = null;
			List<EmailAccountStruct> emailAccountList = new ArrayList<EmailAccountStruct>();
			try {
				stat = conn.prepareStatement("SELECT ID,USERNAME,PASSWORD,IN_SERVER,IN_PORT,OUT_SERVER,OUT_PORT,"
						+ "FROM_NAME,FROM_ADDRESS,REPLY_TO_NAME,REPLY_TO_ADDRESS,COPY_ADDRESS,NEXT_FETCH_TIME,"
						+ "SMS,APN,COMPANYID,SIGNATURE,FLAGS,IMSI,ATTCONVER,AUTO_DELETE_DAYS,LAST_AUTO_DELETE_TIME,"
						+ "PROXY_ADDRESS,PROXY_PORT,SERVER_CID,SECUREPSW FROM EMAIL_ACCOUNT");
				ResultSet result = stat.executeQuery();
				while (result.next()) {
					EmailAccountStruct emailAccount = new EmailAccountStruct();
					int i = 1;
					emailAccount.id = result.getInt(i++);
					emailAccount.username = result.getString(i++);
					emailAccount.password = result.getString(i++);
					emailAccount.inserver = result.getString(i++);
					emailAccount.inport = result.getInt(i++);
					emailAccount.outserver = result.getString(i++);
					emailAccount.ourport = result.getInt(i++);
					emailAccount.fromName = result.getString(i++);
					emailAccount.fromAddress = result.getString(i++);
					emailAccount.replyToName = result.getString(i++);
					emailAccount.replyToAddress = result.getString(i++);
					emailAccount.copyAddress = result.getString(i++);
					emailAccount.nextFetchTime = result.getLong(i++);
					emailAccount.sms = result.getString(i++);
					emailAccount.apn = result.getString(i++);
					emailAccount.companyId = result.getString(i++);
					emailAccount.signature = result.getString(i++);
					emailAccount.flags = result.getInt(i++);
					emailAccount.imsi = result.getString(i++);
					emailAccount.attconver = result.getInt(i++);
					emailAccount.autodeletedays = result.getLong(i++);
					emailAccount.lastautodeletetime = result.getLong(i++);
					emailAccount.proxyaddress = result.getString(i++);
					emailAccount.proxyport = result.getInt(i++);
					emailAccount.servercid = result.getString(i++);
					emailAccount.securePsw = result.getString(i++);
					emailAccountList.add(emailAccount);
				}
				result.close();
				stat.close();
				stat = null;
			} catch (SQLException e) {
				throw e;
			} finally {
				if (stat != null) {
					stat.close();
					stat = null;
				}
			}
			return emailAccountList;
		}

		/**
		 * Overwrites all 25 data columns of the row with this id and returns true only when
		 * exactly one row changed, so a missing id gives false. The id is bound last as parameter
		 * 26. The generated keys it requests are never read. The EMAIL_ACCOUNT_UPDATE trigger then
		 * adds 1 to that account's SYNC_KEY.
		 */
		public static boolean update(int id, EmailAccountStruct emailAccount, Connection conn) throws SQLException {
			PreparedStatement stat = null;
			boolean reValue = false;
			try {
				stat = conn.prepareStatement("UPDATE EMAIL_ACCOUNT SET USERNAME = ?,PASSWORD = ?,IN_SERVER = ?," +
						"IN_PORT = ?,OUT_SERVER = ?,OUT_PORT = ?,FROM_NAME = ?,FROM_ADDRESS = ?,REPLY_TO_NAME = ?," +
						"REPLY_TO_ADDRESS = ?,COPY_ADDRESS = ?,NEXT_FETCH_TIME = ?,SMS = ?,APN = ?,COMPANYID = ?," +
						"SIGNATURE = ?,FLAGS = ?,IMSI = ?,ATTCONVER = ?,AUTO_DELETE_DAYS = ?,LAST_AUTO_DELETE_TIME = ?," +
						"PROXY_ADDRESS = ?,PROXY_PORT = ?,SERVER_CID = ?,SECUREPSW = ? WHERE (ID =?)",
						Statement.RETURN_GENERATED_KEYS);
				int i = 1;
				stat.setString(i++, emailAccount.username);
				stat.setString(i++, emailAccount.password);
				stat.setString(i++, emailAccount.inserver);
				stat.setInt(i++, emailAccount.inport);
				stat.setString(i++, emailAccount.outserver);
				stat.setInt(i++, emailAccount.ourport);
				stat.setString(i++, emailAccount.fromName);
				stat.setString(i++, emailAccount.fromAddress);
				stat.setString(i++, emailAccount.replyToName);
				stat.setString(i++, emailAccount.replyToAddress);
				stat.setString(i++, emailAccount.copyAddress);
				stat.setLong(i++, emailAccount.nextFetchTime);
				stat.setString(i++, emailAccount.sms);
				stat.setString(i++, emailAccount.apn);
				stat.setString(i++, emailAccount.companyId);
				stat.setString(i++, emailAccount.signature);
				stat.setInt(i++, emailAccount.flags);
				stat.setString(i++, emailAccount.imsi);
				stat.setInt(i++, emailAccount.attconver);
				stat.setLong(i++, emailAccount.autodeletedays);
				stat.setLong(i++, emailAccount.lastautodeletetime);
				stat.setString(i++, emailAccount.proxyaddress);
				stat.setInt(i++, emailAccount.proxyport);
				stat.setString(i++, emailAccount.servercid);
				stat.setString(i++, emailAccount.securePsw);
				stat.setInt(i++, id);
				reValue = (stat.executeUpdate() == 1);
				stat.close();
				stat = null;
			} catch (SQLException e) {

				throw e;
			} finally {
				if (stat != null) {
					stat.close();
					stat = null;
				}
			}
			return reValue;
		}

		/**
		 * Deletes one account without checking the row count, so an unknown id passes silently.
		 * Triggers remove its sync-key row, its './email_folder/<id>' DATA_STORE entry and every
		 * folder with that ACCOUNT_ID, and those folder deletions fire the folder triggers in
		 * turn.
		 */
		public static void delete(int id, Connection conn) throws SQLException {
			PreparedStatement stat = null;
			try {
				stat = conn.prepareStatement("DELETE FROM EMAIL_ACCOUNT WHERE (ID=?)");
				stat.setInt(1, id);
				stat.executeUpdate();
				stat.close();
				stat = null;
			} catch (SQLException e) {
				throw e;
			} finally {
				if (stat != null) {
					stat.close();
					stat = null;
				}
			}
		}

		/**
		 * Removes every account row; the row-level delete triggers run for each one, taking their
		 * folders, emails, sync keys and data-store names with them.
		 */
		public static void deleteAll(Connection conn) throws SQLException {
			PreparedStatement stat = null;
			try {
				stat = conn.prepareStatement("DELETE FROM EMAIL_ACCOUNT");
				stat.executeUpdate();
				stat.close();
				stat = null;
			} catch (SQLException e) {
				throw e;
			} finally {
				if (stat != null) {
					stat.close();
					stat = null;
				}
			}
		}

		/**
		 * Looks up MAP for this device under the './email_account' data store: given an account's
		 * SERVER_ITEM_ID it returns the matching CLIENT_ITEM_ID, or null when no mapping exists.
		 * Only the first row is read, so duplicate mappings resolve to whichever row the database
		 * returns first. Ids travel as strings, so callers convert from int.
		 */
		static String getClientId(String deviceName, String accountId, Connection conn) throws SQLException {
			PreparedStatement stat = null;
			String id = null;
			try {
				// The nested subqueries narrow MAP to sync sources of a device with this
				// DEVICE_NAME and of the data store named './email_account'; if either match fails
				// the result is empty and null is returned.
				stat = conn.prepareStatement("SELECT CLIENT_ITEM_ID FROM MAP WHERE DEVICE_SYNC_SOURCE_ID IN (SELECT ID FROM DEVICE_SYNC_SOURCES " 
						+ "WHERE DEVICE_ID IN (SELECT ID FROM DEVICES WHERE DEVICE_NAME=?) " 
						+ "AND DATA_STORE_ID IN (SELECT ID FROM DATA_STORE WHERE NAME='./email_account')) " 
						+ "AND SERVER_ITEM_ID=?");
				stat.setString(1, deviceName);
				stat.setString(2, accountId);
				ResultSet result = stat.executeQuery();
				if (result.next()) {
					id = result.getString(1);
				}
				result.close();
				stat.close();
				stat = null;
			} catch (SQLException e) {
				throw e;
			} finally {
				if (stat != null) {
					stat.close();
					stat = null;
				}
			}
			return id;
		}

		/**
		 * Reverse of getClientId: maps an account's CLIENT_ITEM_ID to its SERVER_ITEM_ID under the
		 * same device and data-store filter, returning null when nothing matches.
		 */
		static String getServerId(String deviceName, String accountId, Connection conn) throws SQLException {
			PreparedStatement stat = null;
			String id = null;
			try {
				stat = conn.prepareStatement("SELECT SERVER_ITEM_ID FROM MAP WHERE DEVICE_SYNC_SOURCE_ID IN (SELECT ID FROM DEVICE_SYNC_SOURCES " 
						+ "WHERE DEVICE_ID IN (SELECT ID FROM DEVICES WHERE DEVICE_NAME=?) " 
						+ "AND DATA_STORE_ID IN (SELECT ID FROM DATA_STORE WHERE NAME='./email_account')) " 
						+ "AND CLIENT_ITEM_ID=?");
				stat.setString(1, deviceName);
				stat.setString(2, accountId);
				ResultSet result = stat.executeQuery();
				if (result.next()) {
					id = result.getString(1);
				}
				result.close();
				stat.close();
				stat = null;
			} catch (SQLException e) {
				throw e;
			} finally {
				if (stat != null) {
					stat.close();
					stat = null;
				}
			}
			return id;
		}
	}

	/**
	 * Static access to EMAIL_FOLDER; several SQL strings here are assembled from the column
	 * constants, so renaming a constant changes the SQL. FOLDER_TYPE_* are integer codes for TYPE,
	 * which the methods store and compare as a plain int without checking against these values.
	 */
	public static class Folder {
		public static final String ID = "ID";
		public static final String ACCOUNT_ID = "ACCOUNT_ID";
		public static final String TYPE = "TYPE";
		public static final String NAME = "NAME";
		public static final String PARENT = "PARENT";
		public static final String SORT_TYPE = "SORT_TYPE";
		public static final String PATH = "PATH";

		public static final int FOLDER_TYPE_INBOX = 1;
		public static final int FOLDER_TYPE_SENT = 2;
		public static final int FOLDER_TYPE_DRAFTS = 3;
		public static final int FOLDER_TYPE_OUTBOX = 4;
		public static final int FOLDER_TYPE_TRASH = 5;

		/**
		 * Returns TYPE of the folder with this ID that also belongs to accountId, or -1 when no
		 * such row exists. The arguments come as (accountId, id), but id is bound first because
		 * the SQL tests ID before ACCOUNT_ID.
		 */
		public static int getTypeById(int accountId, int id, Connection conn) throws SQLException {
			PreparedStatement stat = null;
			int type = -1;
			try {
				stat = conn.prepareStatement("SELECT TYPE FROM EMAIL_FOLDER WHERE ID =? AND ACCOUNT_ID =?");
				stat.setInt(1, id);
				stat.setInt(2, accountId);
				ResultSet result = stat.executeQuery();
				if (result.next()) {
					type = result.getInt(1);
				}
				result.close();
				stat.close();
				stat = null;
			} catch (SQLException e) {
				throw e;
			} finally {
				if (stat != null)
					stat.close();
				stat = null;
			}
			return type;
		}

		/**
		 * Returns NAME of the folder with this ID under accountId, or null when no such row
		 * exists; the binding order matches getTypeById.
		 */
		public static String getFolderNameById(int accountId, int id, Connection conn) throws SQLException {
			PreparedStatement stat = null;
			String retStr = null;
			try {
				stat = conn.prepareStatement("SELECT NAME FROM EMAIL_FOLDER WHERE ID =? AND ACCOUNT_ID =?");
				stat.setInt(1, id);
				stat.setInt(2, accountId);
				ResultSet result = stat.executeQuery();
				if (result.next()) {
					retStr = result.getString(1);
				}
				result.close();
				stat.close();
				stat = null;
			} catch (SQLException e) {
				throw e;
			} finally {
				if (stat != null)
					stat.close();
				stat = null;
			}
			return retStr;
		}

		/**
		 * Converts a client account id to the numeric server account id through
		 * Account.getServerId. A null accountId gives 0. With no mapping, aid is null and
		 * Integer.parseInt throws NumberFormatException, which is caught and printed, so the
		 * result is 0 too; a non-numeric id such as "abc" ends the same way.
		 */
		public static int getAccountServerId(String accountId, Connection conn, String deviceName) throws SQLException {
			int id = 0;
			if (accountId != null) {
				String aid = Account.getServerId(deviceName, accountId, conn);
				try {
					
					id = Integer.parseInt(aid );
				} catch (NumberFormatException e){
					e.printStackTrace();
				}
			}
			return id;
		}

		/**
		 * Same conversion for a folder: the lookup runs in the per-account data store
		 * './email_folder/<accountId>'. A null argument, a missing mapping or a non-numeric id all
		 * give 0.
		 */
		public static int getFolderServerId(String accountId, String folderId, Connection conn, String deviceName)
				throws SQLException {
			int id = 0;
			if (accountId != null && folderId != null) {
				String cid = getServerId(deviceName, accountId, folderId, conn);
				try {
					id = Integer.parseInt(cid);
				} catch (NumberFormatException e){
					e.printStackTrace();
				}
			}
			return id;
		}

		/**
		 * Builds './email_folder/' plus the account's CLIENT_ITEM_ID; e.g. server account 7 mapped
		 * to client id "3" gives './email_folder/3'. With no mapping, string concatenation gives
		 * './email_folder/null'.
		 */
		public static String getClientSyncPath(String deviceName, int accountId, Connection conn) throws SQLException {
			return "./email_folder/" + Account.getClientId(deviceName, Integer.toString(accountId), conn);
		}

		/**
		 * Builds './email_folder/' plus the SERVER_ITEM_ID mapped from a client account id; e.g.
		 * client "3" mapped to server "7" gives './email_folder/7', the same shape the account
		 * insert trigger gives DATA_STORE names built from EMAIL_ACCOUNT IDs.
		 */
		public static String getServerSyncPath(String deviceName, int accountId, Connection conn) throws SQLException {
			return "./email_folder/" + Account.getServerId(deviceName, Integer.toString(accountId), conn);
		}

		/**
		 * Inserts a folder and returns its generated ID, or 0 if none is reported. The accountId
		 * argument is stored, not emailFolder.accountId. Triggers then add a sync-key row at 1 and
		 * a DATA_STORE entry './email/<ACCOUNT_ID>/<ID>', e.g. './email/7/12' for folder 12 of
		 * account 7.
		 */
		public static int add(int accountId, EmailFolderStruct emailFolder, Connection conn) throws SQLException {
			PreparedStatement stat = null;
			int taskKey = 0;
			try {
				stat = conn.prepareStatement(
						"INSERT INTO EMAIL_FOLDER (" + ACCOUNT_ID + "," + TYPE + "," + NAME + "," + PARENT + ","
								+ SORT_TYPE + ", " + PATH + ") values (?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
				int i = 1;
				stat.setInt(i++, accountId);
				stat.setInt(i++, emailFolder.type);
				stat.setString(i++, emailFolder.name);
				stat.setInt(i++, emailFolder.parent);
				stat.setInt(i++, emailFolder.sortType);
				stat.setString(i++, emailFolder.path);
				stat.executeUpdate();

				ResultSet result = stat.getGeneratedKeys();
				if (result.next()) {
					taskKey = result.getInt(1);
				}

				stat.close();
				stat = null;
			} catch (SQLException e) {
				throw e;

			} finally {
				if (stat != null) {
					stat.close();
					stat = null;
				}
			}
			return taskKey;
		}

		/**
		 * Rewrites NAME, PARENT, SORT_TYPE and PATH of the folder with this ID; TYPE and
		 * ACCOUNT_ID are never changed here. It returns true whenever the statement completes,
		 * even if no row had that ID, and an SQLException propagates instead of returning.
		 */
		public static boolean update(int id, EmailFolderStruct folder, Connection conn) throws SQLException {
			PreparedStatement stat = null;
			boolean reValue = false;
			try {
				stat = conn.prepareStatement("UPDATE EMAIL_FOLDER SET " + NAME + " = ?," + PARENT + " = ?,"
						+ SORT_TYPE + " = ?, " + PATH + " = ? WHERE (" + ID + " =?)", Statement.RETURN_GENERATED_KEYS);
				int i = 1;
				stat.setString(i++, folder.name);
				stat.setInt(i++, folder.parent);
				stat.setInt(i++, folder.sortType);
				stat.setString(i++, folder.path);
				stat.setInt(i++, id);
				stat.executeUpdate();
				reValue = true;
				stat.close();
				stat = null;
			} catch (SQLException e) {
				throw e;
			} finally {
				if (stat != null) {
					stat.close();
					stat = null;
				}
			}
			return reValue;
		}

		/**
		 * Deletes one folder; triggers remove its sync-key row, its DATA_STORE name and every
		 * EMAIL row with that FOLDER_ID, whose own delete trigger then drops their sync keys.
		 */
		public static void delete(int id, Connection conn) throws SQLException {
			PreparedStatement stat = null;
			try {
				stat = conn.prepareStatement("DELETE FROM EMAIL_FOLDER WHERE (ID=?)");
				stat.setInt(1, id);
				stat.executeUpdate();
				stat.close();
				stat = null;
			} catch (SQLException e) {
				throw e;
			} finally {
				if (stat != null) {
					stat.close();
					stat = null;
				}
			}
		}

		/**
		 * Reads one folder by ID, or returns null when no row matches; the SELECT omits ID, so the
		 * argument is copied into the struct.
		 */
		public static EmailFolderStruct load(int id, Connection conn) throws SQLException {
			PreparedStatement stat = null;
			EmailFolderStruct emailFolder = null;
			try {
				stat = conn.prepareStatement("SELECT ACCOUNT_ID,TYPE,NAME,PARENT,SORT_TYPE, PATH FROM EMAIL_FOLDER " +
						"WHERE (ID=?)");
				stat.setInt(1, id);
				ResultSet result = stat.executeQuery();
				if (result.next()) {
					emailFolder = new EmailFolderStruct();
					int i = 1;
					emailFolder.id = id;
					emailFolder.accountId = result.getInt(i++);
					emailFolder.type = result.getInt(i++);
					emailFolder.name = result.getString(i++);
					emailFolder.parent = result.getInt(i++);
					emailFolder.sortType = result.getInt(i++);
					emailFolder.path = result.getString(i++);
				}
				result.close();
				stat.close();
				stat = null;
			} catch (SQLException e) {
				throw e;
			} finally {
				if (stat != null) {
					stat.close();
					stat = null;
				}
			}
			return emailFolder;
		}

		/**
		 * Returns the ID of the first row with this TYPE, or -1 when none exists. The query has no
		 * ACCOUNT_ID filter, so if two accounts each hold a folder of type 1, the database's row
		 * order decides which ID comes back.
		 */
		public static int getDefinedTypeId(int type, Connection conn) throws SQLException {
			PreparedStatement stat = null;
			int id = -1;
			try {
				stat = conn.prepareStatement("SELECT ID FROM EMAIL_FOLDER " + "WHERE (TYPE=?)");
				stat.setInt(1, type);
				ResultSet result = stat.executeQuery();
				if (result.next()) {
					id = result.getInt(1);
				}
				result.close();
				stat.close();
				stat = null;
			} catch (SQLException e) {
				throw e;
			} finally {
				if (stat != null) {
					stat.close();
					stat = null;
				}
			}
			return id;
		}

		/**
		 * Deletes every folder of one account; the row-level triggers fire for each, clearing
		 * their emails, sync keys and data-store names.
		 */
		public static void deleteAll(int account, Connection conn) throws SQLException {
			PreparedStatement stat = null;
			try {
				stat = conn.prepareStatement("DELETE FROM EMAIL_FOLDER WHERE ACCOUNT_ID=?");
				stat.setInt(1, account);
				stat.executeUpdate();
				stat.close();
				stat = null;
			} catch (SQLException e) {
				throw e;
			} finally {
				if (stat != null) {
					stat.close();
					stat = null;
				}
			}
		}

		/**
		 * Returns all folders of one account, or an empty list if it has none. The getters use
		 * fixed positions 1 to 7 that mirror the SELECT list, so a new column must be added to
		 * both.
		 */
		public static List<EmailFolderStruct> loadAllByAccId(int accountId, Connection conn) throws SQLException {
			PreparedStatement stat = null;
			List<EmailFolderStruct> emailFolderList = new ArrayList<EmailFolderStruct>();
			try {
				stat = conn.prepareStatement("SELECT ID," + ACCOUNT_ID + "," + TYPE + "," + NAME + "," + PARENT + ","
						+ SORT_TYPE + "," + PATH + " FROM EMAIL_FOLDER WHERE " + ACCOUNT_ID + "=?");
				stat.setInt(1, accountId);
				ResultSet result = stat.executeQuery();
				while (result.next()) {
					EmailFolderStruct emailFolder = new EmailFolderStruct();
					emailFolder.id = result.getInt(1);
					emailFolder.accountId = result.getInt(2);
					emailFolder.type = result.getInt(3);
					emailFolder.name = result.getString(4);
					emailFolder.parent = result.getInt(5);
					emailFolder.sortType = result.getInt(6);
					emailFolder.path = result.getString(7);
					emailFolderList.add(emailFolder);

				}
				result.close();
				stat.close();
				stat = null;
			} catch (SQLException e) {
				throw e;
			} finally {
				if (stat != null) {
					stat.close();
					stat = null;
				}
			}
			return emailFolderList;
		}

		/**
		 * Same MAP lookup as Account.getClientId, but in a per-account data store named
		 * './email_folder/' + accountId, so accountId must be the id that names that store; "7"
		 * selects './email_folder/7'. folderId is matched against SERVER_ITEM_ID, and null is
		 * returned when nothing maps.
		 */
		static String getClientId(String deviceName, String accountId, String folderId, Connection conn)
				throws SQLException {
			PreparedStatement stat = null;
			String id = null;
			try {
				
				stat = conn.prepareStatement("SELECT CLIENT_ITEM_ID FROM MAP WHERE DEVICE_SYNC_SOURCE_ID IN (SELECT ID FROM DEVICE_SYNC_SOURCES " 
						+ "WHERE DEVICE_ID IN (SELECT ID FROM DEVICES WHERE DEVICE_NAME=?) " 
						+ "AND DATA_STORE_ID IN (SELECT ID FROM DATA_STORE WHERE NAME=?)) " 
						+ "AND SERVER_ITEM_ID=?");
				
				stat.setString(1, deviceName);
				// The data-store name differs per account, so it is bound as a parameter instead
				// of written into the SQL as Account's lookups do.
				stat.setString(2, "./email_folder/" + accountId);
				stat.setString(3, folderId);
				ResultSet result = stat.executeQuery();
				if (result.next()) {
					id = result.getString(1);
				}
				result.close();
				stat.close();
				stat = null;
			} catch (SQLException e) {
				throw e;
			} finally {
				if (stat != null) {
					stat.close();
					stat = null;
				}
			}
			return id;
		}

		/**
		 * Reverse of Folder.getClientId: maps a folder's CLIENT_ITEM_ID to its SERVER_ITEM_ID in
		 * the store './email_folder/<accountId>', or returns null.
		 */
		static String getServerId(String deviceName, String accountId, String folderId, Connection conn)
				throws SQLException {
			PreparedStatement stat = null;
			String id = null;
			try {
				
				stat = conn.prepareStatement("SELECT SERVER_ITEM_ID FROM MAP WHERE DEVICE_SYNC_SOURCE_ID IN (SELECT ID FROM DEVICE_SYNC_SOURCES " 
						+ "WHERE DEVICE_ID IN (SELECT ID FROM DEVICES WHERE DEVICE_NAME=?) " 
						+ "AND DATA_STORE_ID IN (SELECT ID FROM DATA_STORE WHERE NAME=?)) " 
						+ "AND CLIENT_ITEM_ID=?");
				
				stat.setString(1, deviceName);
				stat.setString(2, "./email_folder/" + accountId);
				stat.setString(3, folderId);
				ResultSet result = stat.executeQuery();
				if (result.next()) {
					id = result.getString(1);
				}
				result.close();
				stat.close();
				stat = null;
			} catch (SQLException e) {
				throw e;
			} finally {
				if (stat != null) {
					stat.close();
					stat = null;
				}
			}
			return id;
		}
	}

	/**
	 * Static access to EMAIL rows and their sync paths; message bodies are kept in a BLOB column
	 * and handled as byte arrays.
	 */
	public static class Email {
		public static final String ID = "ID";
		public static final String FOLDER_ID = "FOLDER_ID";
		public static final String SENDER = "SENDER";
		public static final String DATE = "DATE";
		public static final String SUBJECT = "SUBJECT";

		/**
		 * Builds './email/<clientAccount>/<clientFolder>' by mapping the account, then the folder;
		 * the folder lookup names its data store from the unmapped accountId. E.g. account 7 to
		 * "3" and folder 12 to "5" gives './email/3/5'. When either mapping is missing it logs and
		 * returns null, so callers must handle null.
		 */
		public static String getClientSyncPath(String deviceName, int accountId, int folderId, Connection conn)
				throws SQLException {
			String clientAccountId = Account.getClientId(deviceName, Integer.toString(accountId), conn);
			String clientFolderId = Folder.getClientId(deviceName, Integer.toString(accountId),
					Integer.toString(folderId), conn);
			// TextUtils.isEmpty counts both null and an empty string as missing.
			if (TextUtils.isEmpty(clientAccountId)||TextUtils.isEmpty(clientFolderId)) {
				OdsLog.e("Email Sync", "Wrong folder id:" + folderId +" accountId:"+accountId);
				return null;
			}
			return "./email/" + clientAccountId + "/" + clientFolderId;
		}

		/**
		 * Maps the client account id to the server account id, then hands that mapped id to
		 * Folder.getServerId, which searches './email_folder/<serverAccountId>'. Nothing is
		 * checked, so missing mappings leave "null" in the path, as in './email/null/null'.
		 */
		public static String getServerSyncPath(String deviceName, int accountId, int folderId, Connection conn)
				throws SQLException {
			String serverAccountId = Account.getServerId(deviceName, Integer.toString(accountId), conn);
			String serverFolderId = Folder.getServerId(deviceName, serverAccountId, Integer.toString(folderId), conn);
			return "./email/" + serverAccountId + "/" + serverFolderId;
		}

		/**
		 * Inserts a message and returns its generated ID, or 0 if none is reported. email.from
		 * fills SENDER and email.to fills RECEIVED. emailBody must be non-null, since its length
		 * is read to bind the BLOB. The EMAIL_INSERT trigger then creates its sync-key row at 1.
		 */
		public static int add(EmailStruct email, int accountId, int folderId, Connection conn) throws SQLException {
			PreparedStatement stat = null;
			int taskKey = 0;
			try {
				stat = conn.prepareStatement(
						"INSERT INTO EMAIL (ACCOUNT_ID,FOLDER_ID,DATE,SUBJECT,EMAIL_BODY,EMAIL_READ,SENDER,RECEIVED,TRACK_FLAG,UUID)"
								+ " values (?,?,?,?,?,?,?,?,?,?)",
						Statement.RETURN_GENERATED_KEYS);
				int i = 1;
				stat.setInt(i++, accountId);
				stat.setInt(i++, folderId);
				stat.setLong(i++, email.date);
				stat.setString(i++, email.subject);
				// The stream is bound with the array's exact length, so the driver reads the whole
				// body into EMAIL_BODY.
				stat.setBinaryStream(i++, new ByteArrayInputStream(email.emailBody), email.emailBody.length);
				stat.setInt(i++, email.isRead);
				stat.setString(i++, email.from);
				stat.setString(i++, email.to);
				stat.setLong(i++, email.track_flag);
				stat.setString(i++, email.uuid);
				stat.executeUpdate();

				ResultSet result = stat.getGeneratedKeys();
				if (result.next()) {
					taskKey = result.getInt(1);
				}

				stat.close();
				stat = null;
			} catch (SQLException e) {
				throw e;

			} finally {
				if (stat != null) {
					stat.close();
					stat = null;
				}
			}
			return taskKey;
		}

		/**
		 * Reads one message by ID, or returns null when no row matches. The BLOB is copied from
		 * position 1 because Blob positions are 1-based; rows are expected to carry a non-null
		 * body, as add always binds one.
		 */
		public static EmailStruct load(int id, Connection conn) throws SQLException {
			PreparedStatement stat = null;
			EmailStruct email = null;
			try {
				stat = conn.prepareStatement("SELECT ACCOUNT_ID,FOLDER_ID,DATE,SUBJECT,EMAIL_BODY,EMAIL_READ,SENDER,"
						+ "RECEIVED,TRACK_FLAG,UUID FROM EMAIL " + "WHERE (ID=?)");
				stat.setInt(1, id);
				ResultSet result = stat.executeQuery();
				if (result.next()) {
					email = new EmailStruct();
					int i = 1;
					email.accountId = result.getInt(i++);
					email.folderId = result.getInt(i++);
					email.date = result.getLong(i++);
					email.subject = result.getString(i++);
					Blob blob = result.getBlob(i++);
					email.emailBody = blob.getBytes(1, (int) blob.length());
					email.isRead = result.getInt(i++);
					email.from = result.getString(i++);
					email.to = result.getString(i++);
					email.track_flag = result.getLong(i++);
					email.uuid = result.getString(i++);
					email.id = id;
				}
				result.close();
				stat.close();
				stat = null;
			} catch (SQLException e) {
				throw e;
			} finally {
				if (stat != null) {
					stat.close();
					stat = null;
				}
			}
			return email;
		}

		/**
		 * Rewrites folder, date, subject, body, read flag, SENDER and RECEIVED for the message
		 * with this ID; ACCOUNT_ID, TRACK_FLAG and UUID stay as stored. The ID is the eighth
		 * placeholder. It returns true whenever the statement completes, even with no matching
		 * row, and emailBody must be non-null as in add.
		 */
		public static boolean update(int folder, int id, EmailStruct email, Connection conn) throws SQLException {
			PreparedStatement stat = null;
			boolean reValue = false;
			try {
				stat = conn.prepareStatement("UPDATE EMAIL SET " + FOLDER_ID + " =?," + DATE + " =?," + SUBJECT
						+ " =?," + "EMAIL_BODY = ?," + "EMAIL_READ = ?," + SENDER + " = ?," + "RECEIVED" + " = ?"
						+ " WHERE (" + ID + " =?)", Statement.RETURN_GENERATED_KEYS);
				int i = 1;
				stat.setInt(i++, folder);
				stat.setLong(i++, email.date);
				stat.setString(i++, email.subject);
				stat.setBinaryStream(i++, new ByteArrayInputStream(email.emailBody), email.emailBody.length);
				stat.setInt(i++, email.isRead);
				stat.setString(i++, email.from);
				// email.to goes into RECEIVED, the same column add writes it to.
				stat.setString(i++, email.to);

				stat.setInt(i++, id);
				stat.executeUpdate();

				reValue = true;
				stat.close();
				stat = null;
			} catch (SQLException e) {
				throw e;
			} finally {
				if (stat != null) {
					stat.close();
					stat = null;
				}
			}
			return reValue;
		}

		/**
		 * Deletes one message; the EMAIL_DELETE trigger removes its sync-key row.
		 */
		public static void delete(int id, Connection conn) throws SQLException {
			PreparedStatement stat = null;
			try {
				stat = conn.prepareStatement("DELETE FROM EMAIL WHERE (ID=?)");
				stat.setInt(1, id);
				stat.executeUpdate();
				stat.close();
				stat = null;
			} catch (SQLException e) {
				throw e;
			} finally {
				if (stat != null) {
					stat.close();
					stat = null;
				}
			}
		}
	}

	/**
	 * Creates the three data tables, each with an identity primary key, and one (ID, SYNC_KEY)
	 * table per data table, then installs the triggers. DATA_STORE, which the triggers write to,
	 * is not created here. All DDL shares one Statement, closed in finally even when a CREATE
	 * fails; tables already created are not rolled back here.
	 */
	public static void createTables(Connection conn) throws SQLException {
		Statement stat = conn.createStatement();
		try {
		stat.executeUpdate("CREATE TABLE EMAIL_ACCOUNT ("
				+ "ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY, " + "USERNAME VARCHAR(50), "
				+ "PASSWORD VARCHAR(50), " + "IN_SERVER VARCHAR(500), " + "IN_PORT INTEGER, "
				+ "OUT_SERVER VARCHAR(500), " + "OUT_PORT INTEGER, " + "FROM_NAME VARCHAR(500), "
				+ "FROM_ADDRESS VARCHAR(10000), " + "REPLY_TO_NAME VARCHAR(500), "
				+ "REPLY_TO_ADDRESS VARCHAR(10000), " + "COPY_ADDRESS VARCHAR(10000), " + "NEXT_FETCH_TIME BIGINT, "
				+ "SMS VARCHAR(10000), " + "APN VARCHAR(500), " + "COMPANYID VARCHAR(500), "
				+ "SIGNATURE VARCHAR(500), " + "FLAGS INTEGER, " + "IMSI VARCHAR(500), " + "ATTCONVER INTEGER, "
				+ "AUTO_DELETE_DAYS BIGINT, " + "LAST_AUTO_DELETE_TIME BIGINT, " + "PROXY_ADDRESS VARCHAR(500), " + "PROXY_PORT INTEGER, "
						+ "SERVER_CID VARCHAR(500), " + "SECUREPSW VARCHAR(500))");
		// The sync-key tables have no key constraint; only the triggers keep one row per data row.
		stat.executeUpdate("CREATE TABLE EMAIL_ACCOUNT_SYNC_KEY (" + "ID INTEGER, " + "SYNC_KEY INTEGER)");
		stat.executeUpdate("CREATE TABLE EMAIL_FOLDER ("
				+ "ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY ,"
				+ "ACCOUNT_ID INTEGER ,"
				+ "TYPE INTEGER,"
				+ "NAME VARCHAR(50),"
				+ "PARENT INTEGER,"
				+ "SORT_TYPE INTEGER,"
				+ "PATH  VARCHAR(50))");
		stat.executeUpdate("CREATE TABLE EMAIL_FOLDER_SYNC_KEY (" 
				+ "ID INTEGER, " 
				+ "SYNC_KEY INTEGER)");
		// UUID is declared at width 512 here, the same width the migration leaves older databases
		// with.
		stat.executeUpdate("CREATE TABLE EMAIL ("
				+ "ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY, "
				+ "ACCOUNT_ID INTEGER, "
				+ "FOLDER_ID INTEGER, "
				+ "DATE BIGINT, "
				+ "SUBJECT VARCHAR(500), "
				+ "EMAIL_BODY BLOB, "
				+ "EMAIL_READ INTEGER, "
				+ "SENDER VARCHAR(500), "
				+ "RECEIVED VARCHAR(10000), "
				+ "TRACK_FLAG BIGINT, "
				+ "UUID VARCHAR(512))");
		stat.executeUpdate("CREATE TABLE EMAIL_SYNC_KEY (" 
				+ "ID INTEGER, " 
				+ "SYNC_KEY INTEGER)");
		createTriggers(conn);
		} finally {
			stat.close();
		}
	}

	/**
	 * Migrates from _version: drops every trigger, applies that version's ALTER steps and all
	 * later ones, then re-creates the triggers; _newVersion is not read. Dropping first means
	 * re-creating triggers by the same names does not hit existing ones. A version outside 2 to 5
	 * alters no columns but still rebuilds the triggers.
	 */
	public static void updateEmailTables(Connection _conn, int _version, int _newVersion) throws SQLException {
		Statement stat = _conn.createStatement();
		try {
		dropTriggers(_conn);
		// each case falls through so every later migration step is applied
		switch (_version) {
		// Version 2 lacks PATH on folders; after adding it, control runs on through the later
		// steps.
		case 2:
			 stat.executeUpdate("ALTER TABLE EMAIL_FOLDER ADD COLUMN PATH VARCHAR(50)");
		case 3:
			 // From version 3, TRACK_FLAG and UUID are added; UUID starts at width 50 and is
			 // widened by the step below in the same run.
			 stat.executeUpdate("ALTER TABLE EMAIL ADD COLUMN TRACK_FLAG BIGINT");
			 stat.executeUpdate("ALTER TABLE EMAIL ADD COLUMN UUID VARCHAR(50)");
		// Version 4 has no step of its own and shares the UUID widening with version 5.
		case 4:
		case 5:
			 stat.executeUpdate("ALTER TABLE EMAIL ALTER COLUMN UUID SET DATA TYPE VARCHAR(512)");
			break;
		// Versions 6 and up, and any other value, reach here and change no columns.
		default:
			break;
		}
		createTriggers(_conn);
		} finally {
		if (stat != null) {
			stat.close();
			stat = null;
		}
		}
	}

	/**
	 * Installs fifteen row-level AFTER triggers in DB2 SQL mode. For each of EMAIL_ACCOUNT,
	 * EMAIL_FOLDER and EMAIL they add a sync-key row at 1 on insert, add 1 to it on every update
	 * and delete it on delete. Account and folder triggers also add and remove DATA_STORE names
	 * and cascade deletes from accounts to folders and from folders to emails. dropTriggers lists
	 * the same fifteen names, so a trigger added here must be added there too.
	 */
	private static void createTriggers(Connection _conn) throws SQLException {
		Statement stat = _conn.createStatement();
		try {
		stat.executeUpdate(
				"CREATE TRIGGER EMAIL_ACCOUNT_INSERT " + "AFTER INSERT ON EMAIL_ACCOUNT " + "REFERENCING NEW AS NEW "
						+ "FOR EACH ROW MODE DB2SQL " + "INSERT INTO EMAIL_ACCOUNT_SYNC_KEY (ID,SYNC_KEY) "
						+ "VALUES(NEW.ID,1)");

		// TRIM(CHAR(NEW.ID)) turns the integer id into text without surrounding blanks, so account
		// 7 gets './email_folder/7', the same string the Folder MAP lookups build in Java.
		stat.executeUpdate(
				"CREATE TRIGGER EMAIL_ACCOUNT_INSERT_SYNC_DATA_STORE " + "AFTER INSERT ON EMAIL_ACCOUNT" + " REFERENCING NEW AS NEW "
						+ "FOR EACH ROW MODE DB2SQL " + "INSERT INTO DATA_STORE (NAME) "
						+ "VALUES('./email_folder/'||TRIM(CHAR(NEW.ID)))");

		// The increment runs once per updated row, whether or not any column value actually
		// changed.
		stat.executeUpdate(
				"CREATE TRIGGER EMAIL_ACCOUNT_UPDATE " + "AFTER UPDATE ON EMAIL_ACCOUNT " + "REFERENCING OLD AS OLD "
						+ "FOR EACH ROW MODE DB2SQL " + " UPDATE EMAIL_ACCOUNT_SYNC_KEY "
						+ "SET SYNC_KEY=SYNC_KEY+1 " + "WHERE (ID=OLD.ID)");

		stat.executeUpdate(
				"CREATE TRIGGER EMAIL_ACCOUNT_DELETE " + "AFTER DELETE ON EMAIL_ACCOUNT " + "REFERENCING OLD AS OLD "
						+ "FOR EACH ROW MODE DB2SQL " + "DELETE FROM EMAIL_ACCOUNT_SYNC_KEY "
						+ "WHERE (ID=OLD.ID)");

		// Cascades an account deletion to its folders; each deleted folder fires the folder
		// triggers below.
		stat.executeUpdate(
				"CREATE TRIGGER EMAIL_ACCOUNT_DELETE_FOLDERS " + "AFTER DELETE ON EMAIL_ACCOUNT " + "REFERENCING OLD AS OLD "
						+ "FOR EACH ROW MODE DB2SQL " + "DELETE FROM EMAIL_FOLDER "
						+ "WHERE (ACCOUNT_ID=OLD.ID)");
		
		// The name is built exactly as in the insert trigger, so the delete finds the row that the
		// insert created.
		stat.executeUpdate(
				"CREATE TRIGGER EMAIL_ACCOUNT_DELETE_SYNC_DATA_STORE " + "AFTER DELETE ON EMAIL_ACCOUNT " + "REFERENCING OLD AS OLD "
						+ "FOR EACH ROW MODE DB2SQL " + "DELETE FROM DATA_STORE "
						+ "WHERE (NAME='./email_folder/'||TRIM(CHAR(OLD.ID)))");
		
		stat.executeUpdate(
				"CREATE TRIGGER EMAIL_FOLDER_INSERT " + "AFTER INSERT ON EMAIL_FOLDER " + "REFERENCING NEW AS NEW "
						+ "FOR EACH ROW MODE DB2SQL " + "INSERT INTO EMAIL_FOLDER_SYNC_KEY (ID,SYNC_KEY) "
						+ "VALUES(NEW.ID,1)");

		// Names the folder's data store './email/<ACCOUNT_ID>/<ID>'. The trigger name ends in
		// STOR, and dropTriggers uses the same spelling.
		stat.executeUpdate(
				"CREATE TRIGGER EMAIL_FOLDER_INSERT_SYNC_DATA_STOR " + "AFTER INSERT ON EMAIL_FOLDER" + " REFERENCING NEW AS NEW "
						+ "FOR EACH ROW MODE DB2SQL " + "INSERT INTO DATA_STORE (NAME) "
						+ "VALUES('./email/'||TRIM(CHAR(NEW.ACCOUNT_ID))||'/'||TRIM(CHAR(NEW.ID)))");
		
		// Uses the same name expression as the folder insert trigger so that exactly that
		// DATA_STORE row is removed.
		stat.executeUpdate(
				"CREATE TRIGGER EMAIL_FOLDER_DELETE_SYNC_DATA_STORE " + "AFTER DELETE ON EMAIL_FOLDER " + "REFERENCING OLD AS OLD "
						+ "FOR EACH ROW MODE DB2SQL " + "DELETE FROM DATA_STORE "
						+ "WHERE (NAME='./email/'||TRIM(CHAR(OLD.ACCOUNT_ID))||'/'||TRIM(CHAR(OLD.ID)))");
				
		stat.executeUpdate("CREATE TRIGGER EMAIL_FOLDER_UPDATE " + "AFTER UPDATE ON EMAIL_FOLDER "
				+ "REFERENCING OLD AS OLD " + "FOR EACH ROW MODE DB2SQL " + " UPDATE EMAIL_FOLDER_SYNC_KEY "
				+ "SET SYNC_KEY=SYNC_KEY+1 " + "WHERE (ID=OLD.ID)");

		stat.executeUpdate("CREATE TRIGGER EMAIL_FOLDER_DELETE " + "AFTER DELETE ON EMAIL_FOLDER "
				+ "REFERENCING OLD AS OLD " + "FOR EACH ROW MODE DB2SQL " + "DELETE FROM EMAIL_FOLDER_SYNC_KEY "
				+ "WHERE (ID=OLD.ID)");

		// Cascades a folder deletion to its messages, whose EMAIL_DELETE trigger then clears their
		// sync keys.
		stat.executeUpdate("CREATE TRIGGER EMAIL_FOLDER_DELETE_EMAILS " + "AFTER DELETE ON EMAIL_FOLDER "
				+ "REFERENCING OLD AS OLD " + "FOR EACH ROW MODE DB2SQL " + "DELETE FROM EMAIL "
				+ "WHERE (FOLDER_ID=OLD.ID)");

		stat.executeUpdate("CREATE TRIGGER EMAIL_INSERT " + "AFTER INSERT ON EMAIL " + "REFERENCING NEW AS NEW "
				+ "FOR EACH ROW MODE DB2SQL " + "INSERT INTO EMAIL_SYNC_KEY (ID,SYNC_KEY) " + "VALUES(NEW.ID,1)");

		stat.executeUpdate("CREATE TRIGGER EMAIL_UPDATE " + "AFTER UPDATE ON EMAIL " + "REFERENCING OLD AS OLD "
				+ "FOR EACH ROW MODE DB2SQL " + " UPDATE EMAIL_SYNC_KEY " + "SET SYNC_KEY=SYNC_KEY+1 "
				+ "WHERE (ID=OLD.ID)");

		stat.executeUpdate("CREATE TRIGGER EMAIL_DELETE " + "AFTER DELETE ON EMAIL " + "REFERENCING OLD AS OLD "
				+ "FOR EACH ROW MODE DB2SQL " + "DELETE FROM EMAIL_SYNC_KEY " + "WHERE (ID=OLD.ID)");
				
		} finally {
			stat.close();
		}
	}
	
	/**
	 * Passes the names createTriggers installs to DbOpenHelper.dropTriggers, letting
	 * updateEmailTables rebuild every trigger after altering columns.
	 */
	private static void dropTriggers(Connection _conn) throws SQLException {
		String[] oldTriggers = {
				"EMAIL_ACCOUNT_INSERT",
				"EMAIL_ACCOUNT_INSERT_SYNC_DATA_STORE",
				"EMAIL_ACCOUNT_UPDATE",
				"EMAIL_ACCOUNT_DELETE",
				"EMAIL_ACCOUNT_DELETE_FOLDERS",
				"EMAIL_ACCOUNT_DELETE_SYNC_DATA_STORE",
				"EMAIL_FOLDER_INSERT",
				"EMAIL_FOLDER_INSERT_SYNC_DATA_STOR",
				"EMAIL_FOLDER_DELETE_SYNC_DATA_STORE",
				"EMAIL_FOLDER_UPDATE",
				"EMAIL_FOLDER_DELETE",
				"EMAIL_FOLDER_DELETE_EMAILS",
				"EMAIL_INSERT",
				"EMAIL_UPDATE",
				"EMAIL_DELETE"			
		};

		DbOpenHelper.dropTriggers(oldTriggers, _conn);
	}
}
