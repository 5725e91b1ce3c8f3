/*
 * Defines the contacts schema and maps ContactStruct objects to and from it. CONTACTS_PEOPLE holds
 * one row per contact, and three child tables (phones, organizations, contact methods) point back
 * to it through PERSON. CONTACTS_SYNC_KEY keeps a per-contact counter, and only triggers on
 * CONTACTS_PEOPLE write to it. Peoples.add inserts the person first and then the children under
 * its generated ID, update rewrites the person and replaces every child row, and delete relies on
 * the triggers to remove the children. Text values are clipped to the column limits by
 * getLimitedBody before they are written.
 */
package oms.ods.syncml.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.card.ContactStruct.ContactMethod;
import oms.android.vdata.card.ContactStruct.OrganizationData;
import oms.android.vdata.card.ContactStruct.PhoneData;
import oms.ods.database.DbOpenHelper;
import oms.ods.pub.WordsUtil;

public class ContactsTables {
	public static final int VERSION = 3;
	
	/**
	 * Each limit below sets both a VARCHAR width in createContactsTables and the clip length
	 * passed to getLimitedBody. Changing one changes both, but tables that already exist keep
	 * their old widths because updateContactsTables never alters columns.
	 */
	public static final int NAME_LIMIT = 64;
	
	public static final int FULLNAME_LIMIT = 256; 
	
	public static final int PHONE_LIMIT = 128;
		
	public static final int EMAIL_LIMIT = 128;
	
	/**
	 * AUX_DATA values are clipped with this limit, while the AUX_DATA column is sized with
	 * ADDRESS_LIMIT; both are 128, so clipped values fit.
	 */
	public static final int IM_LIMIT = 128;
	
	public static final int ADDRESS_LIMIT = 128;
	
	public static final int COMPANY_LIMIT = 128;
	
	public static final int JOBTITLE_LIMIT = 128;
	
	public static final int NOTE_LIMIT = 1024;
	
	public static final int CONTACT_METHOD_DATA_LIMIT = 1024;
		
	/**
	 * Expects none of these tables to exist yet. Tables must be created before triggers, because
	 * the triggers name CONTACTS_SYNC_KEY and the child tables. The statement is closed in the
	 * finally block before the helpers open their own.
	 */
	static void createContactsTables(Connection conn) throws SQLException {
		
		Statement stat = conn.createStatement();
		try {
		
		//Create contacts tables
		stat.executeUpdate("CREATE TABLE CONTACTS_PEOPLE (ID INT PRIMARY KEY GENERATED ALWAYS AS IDENTITY, "
				+"NAME VARCHAR(" + FULLNAME_LIMIT + "), FIRST_NAME VARCHAR(" + NAME_LIMIT + "), LAST_NAME VARCHAR(" + NAME_LIMIT + "), NOTES VARCHAR(" + NOTE_LIMIT + "), "
				+"BLOCK VARCHAR(1), BIRTHDAY VARCHAR(10), CUSTOM_RINGTONE VARCHAR(256))");

		// PERSON holds a CONTACTS_PEOPLE.ID but has no foreign key, so removing child rows when a
		// person is deleted is done by the delete triggers.
		stat.executeUpdate("CREATE TABLE CONTACTS_PHONES (ID INT PRIMARY KEY GENERATED ALWAYS AS IDENTITY, "
				+"PERSON INT, NUMBER VARCHAR(" + PHONE_LIMIT + "), TYPE INT NOT NULL, LABEL VARCHAR(100))");

		stat.executeUpdate("CREATE TABLE CONTACTS_ORGANIZATIONS(ID INT PRIMARY KEY GENERATED ALWAYS AS IDENTITY, "
				+"PERSON INT, COMPANY VARCHAR(" + COMPANY_LIMIT + "), UNIT VARCHAR(100), TITLE VARCHAR(" + JOBTITLE_LIMIT + "), "
				+"LABEL VARCHAR(100), TYPE INT NOT NULL)");
	
		stat.executeUpdate("CREATE TABLE CONTACTS_METHODS(ID INT PRIMARY KEY GENERATED ALWAYS AS IDENTITY, "
				+"PERSON INT, KIND INT NOT NULL, DATA VARCHAR(" + CONTACT_METHOD_DATA_LIMIT + "), AUX_DATA VARCHAR(" + ADDRESS_LIMIT + "), TYPE INT NOT NULL)");
		
		// One row per person: ID mirrors CONTACTS_PEOPLE.ID and SYNC_KEY is a change counter kept
		// only by the triggers.
		stat.executeUpdate("CREATE TABLE CONTACTS_SYNC_KEY ( "
				+"ID INT, SYNC_KEY INT)");

		} finally {
			stat.close();
		}
		
		createContactsTriggers(conn);
		createContactsIndexes(conn);
	}
	
	/**
	 * Rebuilds only triggers and indexes, dropping each set before recreating it so the fixed
	 * names are free again; table columns are left as they are. Equal versions, for example 3 to
	 * 3, do nothing; 2 to 3 runs all four steps.
	 */
	static void updateContactsTables(Connection conn, int fromVersion, int toVersion) throws SQLException {
		
		if ( fromVersion != toVersion ) {
		
			//Delete contacts triggers
			dropContactsTriggers(conn);

			//Create contacts triggers
			createContactsTriggers(conn);

			dropContactsIndexes(conn);
			
			createContactsIndexes(conn);
		}		
				
		return;
	}

	/**
	 * Contacts table accessor
	 */
	public static class Peoples {
		
		/**
		 * 添加一条联系人记录
		 * 
		 * @param contact ,联系人对象
		 * @param conn,数据库连接对象
		 * @return 联系人ID
		 * @throws SQLException
		 */
		public static int add(ContactStruct contact, Connection conn) throws SQLException {
			// Stays 0 if the driver returns no generated key, and in that case child rows would be
			// written with PERSON 0.
			int peopleKey = 0;
			
			PreparedStatement stat = conn.prepareStatement("INSERT INTO CONTACTS_PEOPLE "
					+"(NAME,NOTES,BLOCK,BIRTHDAY,CUSTOM_RINGTONE,FIRST_NAME,LAST_NAME) VALUES (?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
		
			int i = 1;
			// getLimitedBody turns null into "", so NAME, NOTES, FIRST_NAME and LAST_NAME are
			// stored as empty strings rather than NULL. BIRTHDAY and CUSTOM_RINGTONE bypass it and
			// may be stored as NULL.
			stat.setString(i++, getLimitedBody(contact.getName(), FULLNAME_LIMIT));
			stat.setString(i++, getLimitedBody(contact.getNotes(), NOTE_LIMIT));
			// Stored as "1" or "0"; load treats only "1" as blocked.
			stat.setString(i++, contact.isBlocked() ? "1" : "0");		
			stat.setString(i++, contact.getBirthdayString());						
			stat.setString(i++, contact.getRingtoneFile());
			stat.setString(i++, getLimitedBody(contact.firstName, NAME_LIMIT));
			stat.setString(i++, getLimitedBody(contact.lastName, NAME_LIMIT));
			
			stat.executeUpdate();
			
			// The key comes from the IDENTITY column and is needed before any child row can
			// reference the person.
			ResultSet result = stat.getGeneratedKeys();
			if ( result.next() ) {
				peopleKey = result.getInt(1);
			}
			stat.close();
			stat = null;

			//add Phones data
			List<PhoneData> list = contact.getPhoneList();
			// A null or empty list skips preparing the statement, so contacts with no phones cost
			// no extra round trip.
			if ( list != null && list.size() > 0 ) {
				stat = conn.prepareStatement("INSERT INTO CONTACTS_PHONES (PERSON,NUMBER,TYPE,LABEL) VALUES (?,?,?,?)");

				for(PhoneData data : list) {
					// One prepared statement is reused for all rows, with every parameter reset on
					// each pass.
					stat.setLong(1, peopleKey);
					stat.setString(2, getLimitedBody(data.getData(), PHONE_LIMIT));
					stat.setInt(3, data.getType());
					stat.setString(4, data.getLabel());

					stat.executeUpdate();
				}
			
				stat.close();
				stat = null;
			}
			
			//add Organizations data
			List<OrganizationData> orgList = contact.getOrganizationList();
			if ( orgList != null && orgList.size() > 0 ) {
				stat = conn.prepareStatement("INSERT INTO CONTACTS_ORGANIZATIONS (PERSON,COMPANY,UNIT,TITLE,LABEL,TYPE) VALUES (?,?,?,?,?,?)");
				
				for(OrganizationData data : orgList) {
					stat.setInt(1, peopleKey);
					stat.setString(2, getLimitedBody(data.getCompany(), COMPANY_LIMIT));
					stat.setString(3, data.getUnit());
					stat.setString(4, getLimitedBody(data.getTitle(), ContactsTables.JOBTITLE_LIMIT));
					stat.setString(5, data.getLabel());
					stat.setInt(6, data.getType());
					
					stat.executeUpdate();
				}
			
				stat.close();
				stat = null;
			}
			
			//add ContactMethods data
			List<ContactMethod> methodsList = contact.getContactmethodList();
			if ( methodsList != null && methodsList.size() > 0 ) {
				stat = conn.prepareStatement("INSERT INTO CONTACTS_METHODS (PERSON,KIND,DATA,AUX_DATA,TYPE) VALUES (?,?,?,?,?)");
				
				for(ContactMethod data : methodsList) {
					stat.setInt(1, peopleKey);
					stat.setInt(2, data.getKind());
					stat.setString(3, getLimitedBody(data.getData(), CONTACT_METHOD_DATA_LIMIT));
					// AUX_DATA is clipped with IM_LIMIT whatever the method kind.
					stat.setString(4, getLimitedBody(data.getAuxData(), IM_LIMIT));
					stat.setInt(5, data.getType());
					
					stat.executeUpdate();
				}
			
				stat.close();
				stat = null;
			}			
				
			return peopleKey;
		}
		
		/**
		 * 删除一条联系人记录,其电话、组织和联系方式记录也被删除
		 * @param id,联系人ID
		 * @param conn,数据库连接对象
		 * @return boolean
		 * @throws SQLException
		 */
		public static boolean delete(int id, Connection conn) throws SQLException {
			// Only the person row is deleted here; the AFTER DELETE triggers then remove its
			// sync-key row and its phones, organizations and methods. Returns true even when no
			// row matched the id.
			PreparedStatement stat = conn.prepareStatement("DELETE FROM CONTACTS_PEOPLE WHERE (ID=?)");
			stat.setInt(1, id);
			stat.executeUpdate();

			stat.close();
			
			return true;
		}
		
		/**
		 *加载一条联系人记录
		 * 
		 * @param id,联系人ID
		 * @param conn,数据库连接对象
		 * @return ContactStruct,联系人对象
		 * @throws SQLException
		 */
		public static ContactStruct load(int id, Connection conn) throws SQLException {
			
			// Stays null when no person has this id, and then no child tables are queried.
			ContactStruct contact = null;
			
			PreparedStatement stat = conn.prepareStatement("SELECT NAME,NOTES,BLOCK,BIRTHDAY,CUSTOM_RINGTONE,FIRST_NAME,LAST_NAME "
					+"FROM CONTACTS_PEOPLE WHERE (ID=?)");
			stat.setInt(1, id);
			ResultSet result = stat.executeQuery();
			if ( result.next() ) {
				contact = new ContactStruct();
				contact.setName(result.getString(1));
				contact.setNotes(result.getString(2));
				// Rows written by add and update always hold "1" or "0" in BLOCK.
				contact.setBlocked(result.getString(3).equals("1") ? true : false);
				contact.setBirthday(result.getString(4));
				contact.setRingtoneFile(result.getString(5));
				contact.firstName = result.getString(6);
				contact.lastName = result.getString(7);
				// The requested id is copied onto the struct, since ID is not part of the select
				// list.
				contact.setId(id);
			}
			
			result.close();
			stat.close();
			
			if ( contact != null ) {

				stat = conn.prepareStatement("SELECT NUMBER,TYPE,LABEL FROM CONTACTS_PHONES WHERE (PERSON=?)");
				stat.setInt(1, id);
				result = stat.executeQuery();
				while ( result.next() ) {
					contact.addPhone(result.getString(1), result.getInt(2), result.getString(3));
				}				
	
				result.close();
				stat.close();

				// Columns are selected in the order addOrganizationList takes them. UNIT is
				// written by add and update but is not selected here.
				stat = conn.prepareStatement("SELECT TYPE,LABEL,COMPANY,TITLE FROM CONTACTS_ORGANIZATIONS WHERE (PERSON=?)");
				stat.setInt(1, id);
				result = stat.executeQuery();
				while ( result.next() ) {
					contact.addOrganizationList(result.getInt(1), result.getString(2), result.getString(3), result.getString(4));
				}				
	
				result.close();
				stat.close();
				
				stat = conn.prepareStatement("SELECT KIND,DATA,TYPE,AUX_DATA FROM CONTACTS_METHODS WHERE (PERSON=?)");
				stat.setInt(1, id);
				result = stat.executeQuery();
				while ( result.next() ) {
					
					// skip contact methods without data
					String data = result.getString(2);
					// Methods stored with null data were written as "" by getLimitedBody, so this
					// check drops them on load, and such entries do not survive a save and load
					// round trip.
					if ( data != null && !data.isEmpty() ) {
						ContactMethod contactMethod = new ContactMethod();
						contactMethod.setKind(result.getInt(1));
						contactMethod.setData(result.getString(2));
						contactMethod.setType(result.getInt(3));
						contactMethod.setAuxData(result.getString(4));
						
						contact.addContactmethod(contactMethod);
					}
				}				
	
				result.close();
				stat.close();
			}
		
			
			return contact;
		}
		
		/**
		 * 更新一条联系人记录
		 * 
		 * @param id,联系人对应的编号
		 * @param contact,联系人对象
		 * @param conn,数据库连接对象
		 * @return boolean
		 * @throws SQLException
		 */
		public static boolean update(int id, ContactStruct contact, Connection conn) throws SQLException {

			// The UPDATE fires CONTACTS_PEOPLE_UPDATE, which raises this person's SYNC_KEY by one,
			// for example from 1 to 2 on the first update.
			PreparedStatement stat = conn.prepareStatement("UPDATE CONTACTS_PEOPLE SET NAME=?,NOTES=?,BLOCK=?,BIRTHDAY=?,CUSTOM_RINGTONE=?,FIRST_NAME=?,LAST_NAME=? WHERE(ID=?)", Statement.RETURN_GENERATED_KEYS);
			
			int i = 1;
			stat.setString(i++, getLimitedBody(contact.getName(), FULLNAME_LIMIT));
			stat.setString(i++, getLimitedBody(contact.getNotes(), NOTE_LIMIT));
			stat.setString(i++, contact.isBlocked() ? "1" : "0");		
			stat.setString(i++, contact.getBirthdayString());						
			stat.setString(i++, contact.getRingtoneFile());
			stat.setString(i++, getLimitedBody(contact.firstName, ContactsTables.NAME_LIMIT));
			stat.setString(i++, getLimitedBody(contact.lastName, ContactsTables.NAME_LIMIT));
			stat.setInt(i++, id);
					
			int num = stat.executeUpdate();			
			stat.close();
			stat = null;
			
			// Child rows change only when exactly one person row was updated; for an unknown id
			// nothing else is touched, and the method still returns true.
			if ( num == 1 ) {
				//Delete old Phone data
				PreparedStatement phoneStat = conn.prepareStatement("DELETE FROM CONTACTS_PHONES WHERE (PERSON=?)");
				phoneStat.setInt(1, id);
				phoneStat.executeUpdate();
				phoneStat.close();
				phoneStat = null;
				
				//add Phones data
				List<PhoneData> list = contact.getPhoneList();
				if ( list != null && list.size() > 0 ) {
					phoneStat = conn.prepareStatement("INSERT INTO CONTACTS_PHONES (PERSON,NUMBER,TYPE,LABEL) VALUES (?,?,?,?)");

					for(PhoneData data : list) {
						phoneStat.setLong(1, id);
						phoneStat.setString(2, getLimitedBody(data.getData(), PHONE_LIMIT));
						phoneStat.setInt(3, data.getType());
						phoneStat.setString(4, data.getLabel());

						phoneStat.executeUpdate();
					}
				
					phoneStat.close();
				}

				//Delete Organization data
				PreparedStatement orgStat = conn.prepareStatement("DELETE FROM CONTACTS_ORGANIZATIONS WHERE (PERSON=?)");
				orgStat.setInt(1, id);
				orgStat.executeUpdate();
				orgStat.close();
				orgStat = null;
			
				//add Organizations data
				List<OrganizationData> orgList = contact.getOrganizationList();
				if ( orgList != null && orgList.size() > 0 ) {
					orgStat = conn.prepareStatement("INSERT INTO CONTACTS_ORGANIZATIONS "
							+"(PERSON,COMPANY,UNIT,TITLE,LABEL,TYPE) VALUES (?,?,?,?,?,?)");
					
					for(OrganizationData data : orgList) {
						orgStat.setInt(1, id);
						orgStat.setString(2, getLimitedBody(data.getCompany(), ContactsTables.COMPANY_LIMIT));
						orgStat.setString(3, data.getUnit());
						orgStat.setString(4, getLimitedBody(data.getTitle(), ContactsTables.JOBTITLE_LIMIT));
						orgStat.setString(5, data.getLabel());
						orgStat.setInt(6, data.getType());
						
						orgStat.executeUpdate();
					}
				
					orgStat.close();
				}

				//Delete ContactMethods data
				PreparedStatement contactMethodStat = conn.prepareStatement("DELETE FROM CONTACTS_METHODS WHERE (PERSON=?)");
				contactMethodStat.setInt(1, id);
				contactMethodStat.executeUpdate();
				contactMethodStat.close();
				contactMethodStat = null;
				
				//add ContactMethods data
				List<ContactMethod> methodsList = contact.getContactmethodList();
				if ( methodsList != null && methodsList.size() > 0 ) {
					contactMethodStat = conn.prepareStatement("INSERT INTO CONTACTS_METHODS (PERSON,KIND,DATA,AUX_DATA,TYPE) VALUES (?,?,?,?,?)");
					
					for(ContactMethod data : methodsList) {
						contactMethodStat.setInt(1, id);
						contactMethodStat.setInt(2, data.getKind());
						contactMethodStat.setString(3, getLimitedBody(data.getData(), CONTACT_METHOD_DATA_LIMIT));
						contactMethodStat.setString(4, getLimitedBody(data.getAuxData(), IM_LIMIT));
						contactMethodStat.setInt(5, data.getType());
						
						contactMethodStat.executeUpdate();
					}
				
					contactMethodStat.close();
				}
			}
			
			return true;
		}
		
	}
	
	/**
	 * get the limited body
	 * 
	 * @param body
	 * @param limit
	 * @return limited body
	 */
	private static String getLimitedBody(String body, int limit) {
		// Measures the value with WordsUtil.getEncodingLength and, when it exceeds the limit, cuts
		// it with WordsUtil.subByChar, so the limit applies to the encoded length rather than to
		// the char count. For example, with limit 64, a body of encoded length 70 is cut and one
		// of 50 is returned unchanged. A null result becomes "".
		String rtValue = body;
		if ( WordsUtil.getEncodingLength(body, null) > limit ) {
			rtValue = WordsUtil.subByChar(body, null, limit);
		}
		
		if ( rtValue == null )
			rtValue = "";
		
		return rtValue;
	}
	
	/**
 	 * 创建触发器
	 */
	private static void createContactsTriggers(Connection conn) throws SQLException {
		// Each trigger runs once per affected CONTACTS_PEOPLE row. Insert adds a sync-key row
		// starting at 1, update increments it, and the four delete triggers remove the sync-key
		// row and every child row whose PERSON equals the deleted ID.
		Statement stat = conn.createStatement();
		try {
		
		stat.executeUpdate("CREATE TRIGGER CONTACTS_PEOPLE_INSERT AFTER INSERT ON CONTACTS_PEOPLE "
				+"REFERENCING NEW AS NEW FOR EACH ROW MODE DB2SQL INSERT INTO CONTACTS_SYNC_KEY (ID,SYNC_KEY) VALUES (NEW.ID,1)");
		
		// Example: a contact inserted once and then updated twice ends with SYNC_KEY 3.
		stat.executeUpdate("CREATE TRIGGER CONTACTS_PEOPLE_UPDATE AFTER UPDATE ON CONTACTS_PEOPLE "
				+"REFERENCING OLD AS OLD FOR EACH ROW MODE DB2SQL UPDATE CONTACTS_SYNC_KEY SET SYNC_KEY=SYNC_KEY+1 WHERE (ID=OLD.ID)");
		
		stat.executeUpdate("CREATE TRIGGER CONTACTS_PEOPLE_DELETE AFTER DELETE ON CONTACTS_PEOPLE "
				+"REFERENCING OLD AS OLD FOR EACH ROW MODE DB2SQL DELETE FROM CONTACTS_SYNC_KEY WHERE (ID=OLD.ID)");
	
		stat.executeUpdate("CREATE TRIGGER CONTACTS_DELETE_PHONES AFTER DELETE ON CONTACTS_PEOPLE "
				+"REFERENCING OLD AS OLD FOR EACH ROW MODE DB2SQL DELETE FROM CONTACTS_PHONES WHERE (PERSON=OLD.ID)");

		stat.executeUpdate("CREATE TRIGGER CONTACTS_DELETE_ORGANIZATION AFTER DELETE ON CONTACTS_PEOPLE "
				+"REFERENCING OLD AS OLD FOR EACH ROW MODE DB2SQL DELETE FROM CONTACTS_ORGANIZATIONS WHERE (PERSON=OLD.ID)");
	
		stat.executeUpdate("CREATE TRIGGER CONTACTS_DELETE_METHODS AFTER DELETE ON CONTACTS_PEOPLE "
				+"REFERENCING OLD AS OLD FOR EACH ROW MODE DB2SQL DELETE FROM CONTACTS_METHODS WHERE (PERSON=OLD.ID)");
		
		} finally {
			stat.close();
		}
	}

	/**
	 * 删除触发器
	 */
	private static void dropContactsTriggers(Connection conn) throws SQLException {
		// These names must match those created in createContactsTriggers. A trigger left off this
		// list would still exist when updateContactsTables recreates the triggers, and creating it
		// under the same name again would fail.
		String[] names = { "CONTACTS_PEOPLE_INSERT", "CONTACTS_PEOPLE_UPDATE", 
				"CONTACTS_PEOPLE_DELETE", "CONTACTS_DELETE_PHONES",
				"CONTACTS_DELETE_ORGANIZATION", "CONTACTS_DELETE_METHODS"};

		DbOpenHelper.dropTriggers(names, conn);
	}

	/**
	 * 创建索引
	 */
	private static void createContactsIndexes(Connection conn) throws SQLException {
		Statement stat = conn.createStatement();
		try {
		
		// The PERSON indexes serve the per-person selects in load, the deletes in update and the
		// delete triggers.
		stat.executeUpdate("CREATE INDEX CONTACTS_PHONES_PEOPLE_INDEX ON CONTACTS_PHONES(PERSON)");

		stat.executeUpdate("CREATE INDEX CONTACTS_ORG_PEOPLE_INDEX ON CONTACTS_ORGANIZATIONS(PERSON)");
		
		stat.executeUpdate("CREATE INDEX CONTACTS_METHODS_PEOPLE_INDEX ON CONTACTS_METHODS(PERSON)");
				
		} finally {
			stat.close();
		}
	}
	
	/**
	 * drop the indexes of the contacts tables
	 * @param conn - connect
	 * @throws SQLException
	 */
	private static void dropContactsIndexes(Connection conn) throws SQLException {
		// Passes the three child table names on which createContactsIndexes builds its indexes;
		// CONTACTS_PEOPLE and CONTACTS_SYNC_KEY get none.
		String[] tables = { "CONTACTS_PHONES", "CONTACTS_ORGANIZATIONS", "CONTACTS_METHODS" };
		
		DbOpenHelper.dropIndexes(tables, conn);
	}
}
