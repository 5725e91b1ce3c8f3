/*
 * Stores sync contacts in the CONTACTS_PEOPLE table and finds stored contacts that match incoming
 * ones. Adds and updates first fill in an empty display name from the first and last name, in the
 * order GlobalSettings gives. They then pass the row work to ContactsTables.Peoples over one
 * shared connection. getSameObjId selects candidate rows not yet mapped for the sync source, loads
 * each one and asks isSameContact. isSameContact cuts long text with getLimitedBody, then sorts
 * the phone, contact-method and organization lists with the same comparators it uses to compare
 * them entry by entry. The oneNameField flag decides whether SQL narrows the candidates by name.
 */
package oms.ods.syncml.datastore.contacts;

import android.text.TextUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import oms.android.vdata.card.ContactStruct;
import oms.ods.GlobalSettings;
import oms.ods.pub.WordsUtil;
import oms.ods.syncml.datastore.IPimOperator;
import oms.ods.syncml.datastore.SameObjId;
import oms.ods.syncml.db.ContactsTables;
import oms.ods.syncml.db.DatabaseOperator;
import oms.util.StringUtil;

public class ContactsOperator implements IPimOperator {


    /**
     * The connection from DatabaseOperator, fixed at construction; every query and table call in
     * this class goes through it.
     */
    private Connection mConn;
    private static ContactsOperator mInstance;
    /**
     * When true, getSameObjId does not filter candidates by the name columns, so every unmapped
     * row is loaded and compared; false until set.
     */
    private boolean oneNameField;
    private ContactsOperator(Connection conn) {
        mConn = conn;
    }
    
    public void setOneNameField(boolean v) {
    	this.oneNameField = v;
    }
    
    /**
     * Lazily creates one shared instance bound to DatabaseOperator's connection. Later calls reuse
     * it, and each sync sets its oneNameField through ContactsPimSync.
     */
    public static ContactsOperator instance() {
        if (mInstance == null)
        {
            mInstance = new ContactsOperator(
                    DatabaseOperator.instance().getConn());
        }
        return mInstance;
    }

    @Override
    public int add(Object obj) throws SQLException {
        // Anything other than a ContactStruct fails here with a ClassCastException.
        ContactStruct contact = (ContactStruct) obj;
        buildName(contact);
        return ContactsTables.Peoples.add(contact, mConn);
    }
    /**
     * A non-empty name is left alone. Otherwise name order 0 gives first-then-last and 1 gives
     * last-then-first, so first Ann and last Lee become "Ann Lee" or "Lee Ann"; any other order
     * value leaves the name unset.
     */
    public static void buildName(ContactStruct contact){
    	if (!TextUtils.isEmpty(contact.getName())){
    		return;
    	}
    	switch(GlobalSettings.getNameOrder()){
    		case 0:
    			contact.setName(catName(contact.firstName, contact.lastName));
    			break;
    		case 1:
    			contact.setName(catName(contact.lastName,contact.firstName));
    			break;
    	}
    }
    /**
     * One space always goes between the parts and the result is trimmed, so a missing part leaves
     * no stray space: (Ann, null) builds "Ann " and returns "Ann"; both empty give an empty
     * string.
     */
    private static String catName(String one, String two)
    {
    	StringBuilder displayName = new StringBuilder();
    	if (!TextUtils.isEmpty(one)) {
			displayName.append(one);
		}
        displayName.append(" ");
        if (!TextUtils.isEmpty(two)) {
			displayName.append(two);
		}
        return displayName.toString().trim();
    }
    @Override
    public boolean delete(int id) throws SQLException {
        return ContactsTables.Peoples.delete(id, mConn);
    }

    @Override
    public ContactStruct load(int id) throws SQLException {
        return ContactsTables.Peoples.load(id, mConn);
    }

    @Override
    public boolean update(int id, Object obj) throws SQLException {
        ContactStruct contact = (ContactStruct) obj;
        buildName(contact);
        return ContactsTables.Peoples.update(id, contact, mConn);
    }

    @Override
    public SameObjId getSameObjId(Object obj, int syncSourceId) throws SQLException {
        // Stays null when no candidate matches, which is what the caller receives in that case.
        SameObjId sameId = null;

        ContactStruct contact = (ContactStruct) obj;
        PreparedStatement stat=null;

        // Rows whose id already appears as SERVER_ITEM_ID in MAP for this sync source are
        // excluded. CHAR turns the numeric id into text so it can be compared with that column.
        if (this.oneNameField) {
			stat = mConn.prepareStatement(
	                "SELECT ID FROM CONTACTS_PEOPLE WHERE CHAR(ID) NOT IN (SELECT SERVER_ITEM_ID FROM MAP WHERE (DEVICE_SYNC_SOURCE_ID=?))");
	        stat.setInt(1, syncSourceId);
		}else{
			// The bound names are cut to 64 by the same getLimitedBody rule that isSameContact
			// applies to names before it compares them.
			stat = mConn.prepareStatement(
		            "SELECT ID FROM CONTACTS_PEOPLE WHERE (LAST_NAME=? AND FIRST_NAME=?" +
		                    "AND CHAR(ID) NOT IN (SELECT SERVER_ITEM_ID FROM MAP WHERE (DEVICE_SYNC_SOURCE_ID=?)))");
		        stat.setString(1, getLimitedBody(contact.lastName, 64));
		        stat.setString(2, getLimitedBody(contact.firstName, 64));
		        stat.setInt(3, syncSourceId);
		}
        Integer tempId = null;
        ContactStruct tempContact = null;
        ResultSet result = stat.executeQuery();
        // Candidates are checked in result order and the first full match wins; each row costs a
        // separate load until a match is found.
        while(result.next()) {
            tempId = new Integer(result.getInt(1));
            // isSameContact cuts the incoming contact's names and sorts its lists on every pass,
            // so the object passed in keeps those changes after this call.
            tempContact = load(tempId);
            if (isSameContact(contact, tempContact)) {
                sameId = new SameObjId(tempId);
                break;
            }
        }

        result.close();
        stat.close();
        return sameId;
    }
    
    @Override
    public void deleteAll() throws SQLException {
    	// Only CONTACTS_PEOPLE is cleared; MAP and any other table are not touched here.
    	PreparedStatement peopleStat = mConn.prepareStatement("DELETE FROM CONTACTS_PEOPLE");
        peopleStat.executeUpdate();
        peopleStat.close();
    }

    /**
     * Sorting with the same comparators that isSameContact uses makes equal entries held in
     * different order line up by index. A null list is skipped, and the same contact object is
     * returned.
     */
    private static ContactStruct sortContact(ContactStruct contact) {
        if (contact.getPhoneList() != null) {
            Collections.sort(contact.getPhoneList(), new Comparator<ContactStruct.PhoneData>() {
                    public int compare(ContactStruct.PhoneData paramT1, ContactStruct.PhoneData paramT2) {
                        return comparePhone(paramT1, paramT2);
                    }
            });
        }
        if (contact.getContactmethodList() != null) {
            Collections.sort(contact.getContactmethodList(),
                    new Comparator<ContactStruct.ContactMethod>() {
                        public int compare(ContactStruct.ContactMethod paramT1, ContactStruct.ContactMethod paramT2) {
                            return compareContactMethod(paramT1, paramT2);
                        };
                    });
        }
        if (contact.getOrganizationList() != null) {
            Collections.sort(contact.getOrganizationList(),
                    new Comparator<ContactStruct.OrganizationData>() {
                        public int compare(ContactStruct.OrganizationData paramT1, ContactStruct.OrganizationData paramT2) {
                            return compareOrganizationData(paramT1, paramT2);
                        };
                    });
        }
        return contact;
    }

    /**
     * Orders by type first, returning the difference of the types when they differ (type 2 against
     * 1 gives 1). Equal types fall back to the number text cut to 128.
     */
    private static int comparePhone(ContactStruct.PhoneData the,
            ContactStruct.PhoneData other) {
        if (the.getType() == other.getType()) {
            return StringUtil.compareString(
                    getLimitedBody(the.getData(), 128),
                    getLimitedBody(other.getData(), 128));
        } else {
            return the.getType() - other.getType();
        }
    }

    /**
     * Compares kind, type, aux data cut to 128, data cut to 1024 and label, returning at the first
     * difference; zero means all five agree.
     */
    private static int compareContactMethod(ContactStruct.ContactMethod the,
            ContactStruct.ContactMethod other) {
        if (the.getKind() != other.getKind()) {
            return the.getKind() - other.getKind();
        }

        if (the.getType() != other.getType()) {
            return the.getType() - other.getType();
        }

        int auxDataSame = StringUtil.compareString(
                getLimitedBody(the.getAuxData(), 128),
                getLimitedBody(other.getAuxData(), 128));
        if (auxDataSame != 0) {
            return auxDataSame;
        }

        int dataSame = StringUtil.compareString(
                getLimitedBody(the.getData(), 1024),
                getLimitedBody(other.getData(), 1024));
        if (dataSame != 0) {
            return dataSame;
        }

        int labelSame = StringUtil.compareString(the.getLabel(),
                other.getLabel());
        if (labelSame != 0) {
            return labelSame;
        }

        return 0;
    }

    /**
     * Organizations compare type, company cut to 128, unit, title cut to 128 and then label; unit
     * and label are compared uncut.
     */
    private static int compareOrganizationData(ContactStruct.OrganizationData the,
            ContactStruct.OrganizationData other) {
        if (the.getType() != other.getType()) {
            return the.getType() - other.getType();
        }

        int companySame = StringUtil.compareString(
                getLimitedBody(the.getCompany(), 128),
                getLimitedBody(other.getCompany(), 128));
        if (companySame != 0) {
            return companySame;
        }

        int unitSame = StringUtil.compareString(the.getUnit(), other.getUnit());
        if (unitSame != 0) {
            return unitSame;
        }

        int titleSame = StringUtil.compareString(
                getLimitedBody(the.getTitle(), 128),
                getLimitedBody(other.getTitle(), 128));
        if (titleSame != 0) {
            return titleSame;
        }

        int labelSame = StringUtil.compareString(the.getLabel(),
                other.getLabel());
        if (labelSame != 0) {
            return labelSame;
        }

        return 0;
    }

    /**
     * Returns true only when names, birthday, notes cut to 1024, ringtone, blocked flag and the
     * sorted lists all agree. Both contacts are changed in place: their names are cut to 64 and
     * their lists are sorted.
     */
    private boolean isSameContact(ContactStruct left, ContactStruct right) {
    	left = sortContact(left);
    	right = sortContact(right);
    	left.firstName = getLimitedBody(left.firstName, 64);
    	left.lastName =  getLimitedBody(left.lastName, 64);
    	right.firstName = getLimitedBody(right.firstName, 64);
    	right.lastName =  getLimitedBody(right.lastName, 64);
    	
        // Whitespace is removed before the last name and the first name are joined, so last "Lee "
        // and first " Ann" give "LeeAnn" on either side.
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        StringBuilder leftNameBuilder = new StringBuilder();
    	StringBuilder rightNameBuilder = new StringBuilder();
    	if (left.lastName != null) {
			leftNameBuilder.append(p.matcher(left.lastName).replaceAll(""));
		}
    	if (left.firstName != null) {
    		leftNameBuilder.append(p.matcher(left.firstName).replaceAll(""));
		}
    	if (right.lastName != null) {
    		rightNameBuilder.append(p.matcher(right.lastName).replaceAll(""));
		}
    	if (right.firstName != null) {
    		rightNameBuilder.append(p.matcher(right.firstName).replaceAll(""));
		}
        if (StringUtil.compareString(
        		leftNameBuilder.toString(), rightNameBuilder.toString()) != 0) {
            return false;
        }
        if (StringUtil.compareString(left.getBirthdayString(), right
                .getBirthdayString()) != 0) {
            return false;
        }
        if (StringUtil.compareString(getLimitedBody(left.getNotes(), 1024),
        		getLimitedBody(right.getNotes(), 1024)) != 0) {
            return false;
        }
        if (StringUtil.compareString(left.getRingtoneFile(), right.getRingtoneFile()) != 0){
        	return false;
        }
        if (left.isBlocked() != right.isBlocked()) {
            return false;
        }

        // compare phones
        List<ContactStruct.PhoneData> leftPhones = left.getPhoneList();
        List<ContactStruct.PhoneData> rightPhones = right.getPhoneList();
        if (leftPhones != null && rightPhones != null) {
            int minSize = leftPhones.size() > rightPhones.size() ? rightPhones
                    .size() : leftPhones.size();
            ContactStruct.PhoneData lphone = null;
            ContactStruct.PhoneData rphone = null;
            for (int i = 0; i < minSize; i++) {
                lphone = leftPhones.get(i);
                rphone = rightPhones.get(i);
                if (comparePhone(lphone, rphone) != 0) {
                    return false;
                }
            }
        } else if ((leftPhones == null && rightPhones != null)
                || (leftPhones != null && rightPhones == null)) {
            return false;
        }

        // compare ContactMethod
        List<ContactStruct.ContactMethod> leftContactMethods = left.getContactmethodList();
        List<ContactStruct.ContactMethod> rightContactMethods = right.getContactmethodList();
        // Contact methods must match in count and then entry by entry. A null list on one side
        // only counts as different; both null passes.
        if (leftContactMethods != null && rightContactMethods != null) {
            if (leftContactMethods.size() != rightContactMethods.size()) {
                return false;
            }
            ContactStruct.ContactMethod lmethod = null;
            ContactStruct.ContactMethod rmethod = null;
            for (int i = 0; i < leftContactMethods.size(); i++) {
                lmethod = leftContactMethods.get(i);
                rmethod = rightContactMethods.get(i);
                if (compareContactMethod(lmethod, rmethod) != 0) {
                    return false;
                }
            }
        } else if ((leftContactMethods == null && rightContactMethods != null)
                || (leftContactMethods != null && rightContactMethods == null)) {
            return false;
        }
        
        // compare OrganizationData
        List<ContactStruct.OrganizationData> leftOrgs = left.getOrganizationList();
        List<ContactStruct.OrganizationData> rightOrgs = right.getOrganizationList();
        // Organizations follow the same count-then-entry rule as contact methods.
        if (leftOrgs != null && rightOrgs != null) {
            if (leftOrgs.size() != rightOrgs.size()) {
                return false;
            }
            ContactStruct.OrganizationData lorg = null;
            ContactStruct.OrganizationData rorg = null;
            for (int i = 0; i < leftOrgs.size(); i++) {
                lorg = leftOrgs.get(i);
                rorg = rightOrgs.get(i);
                if (compareOrganizationData(lorg, rorg) != 0) {
                    return false;
                }
            }
        } else if ((leftOrgs == null && rightOrgs != null)
                || (leftOrgs != null && rightOrgs == null)) {
            return false;
        }
        
        if (StringUtil.compareString(left.getRingtoneFile(),right.getRingtoneFile()) != 0) {
            return false;
        }
        return true;
    }

    /**
     * Measures body with WordsUtil.getEncodingLength and cuts it with WordsUtil.subByChar only
     * when it exceeds limit. A null left at the end becomes an empty string, so comparisons treat
     * null and empty alike.
     */
    private static String getLimitedBody(String body, int limit) {
    	String rtValue = body;
    	
        if (WordsUtil.getEncodingLength(body, null)> limit) {
            
            rtValue = WordsUtil.subByChar(body, null, limit);
        }
        
        if (rtValue == null) {
            rtValue = "";
        }
        return rtValue;
    }

}
