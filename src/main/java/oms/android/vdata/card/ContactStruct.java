/*
 * Holds one contact in memory: name parts, phones, other contact methods, organizations, birthday
 * text, url, photo and ringtone. Each list stays null until the first add call or setter creates
 * it, so callers of the getters must handle null. The copy constructor rebuilds the phone and
 * contact-method lists with new element objects. It shares the OrganizationData elements, the base
 * organization and the photo array with the source. The nested Property class is separate: it
 * collects one property's name, its parameters and its values.
 */
package oms.android.vdata.card;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Data structure for holding contact information.
 */
public class ContactStruct
{
	/**
	 * Stays 0 until setId is called.
	 */
	private int id;	
	
    public String firstName;
    public String lastName;
    private boolean blocked = false;
    private String name;
    /**
     * Lazily created by addPhone. The other list fields follow the same pattern with their own add
     * methods.
     */
    private List<PhoneData> phoneList; //all phone.
    private List<ContactMethod> contactmethodList;    
    private List<OrganizationData> organizationList; //all organizations.
    
    /**
     * Kept apart from organizationList. It is created on the first call to setBaseOrganization or
     * setTitle.
     */
    private OrganizationData baseOrganization;
    public String notes;
    /**
     * Kept as text. setBirthday(Date) writes yyyy-MM-dd, while setBirthday(String) stores any text
     * unchecked.
     */
    private String birthday;
    private String url;
    private byte[] photoBytes;
    private String photoType;
    private String ringtone_file;
    
    public static class PhoneData {
    	private int type;
        private String data;
        private String label;
        private boolean pref;
        
        public PhoneData() {
        	setPref(false);
        }
        
        /**
         * Copies each field, so the new phone can be edited without touching the source.
         */
        public PhoneData(PhoneData that) {
        	setData(that.getData());
        	this.type = that.type;
        	setLabel(that.getLabel());
        	setPref(that.isPref());
        }
        
        public void setType(int type) {
			this.type = type;
		}
        public int getType(){
			return type;
		}
		public void setData(String data) {
			this.data = data;
		}
		public String getData() {
			return data;
		}
		public void setLabel(String label) {
			this.label = label;
		}
		public String getLabel() {
			return label;
		}
		public void setPref(boolean pref) {
			this.pref = pref;
		}
		public boolean isPref() {
			return pref;
		}
    }
    
    public ContactStruct() {
    }
    /**
     * Phones and contact methods get new element objects. Organization elements, baseOrganization
     * and photoBytes are shared, so a change through one contact shows in both.
     */
    public ContactStruct(ContactStruct that) {
    	this.id = that.id;
    	this.firstName = that.firstName;
    	this.lastName = that.lastName;
    	this.blocked = that.blocked;
    	this.name = that.name;
    	if (that.phoneList != null) {
    		this.phoneList = new ArrayList<PhoneData>();
    		for (PhoneData phone : that.phoneList) {
    			this.phoneList.add(new PhoneData(phone));
    		}
    	}
    	if (that.contactmethodList != null) {
    		this.contactmethodList = new ArrayList<ContactMethod>();
    		for (ContactMethod method : that.contactmethodList) {
    			this.contactmethodList.add(new ContactMethod(method));
    		}
    	}
    	if (that.organizationList != null) {
    		// Only the list is new; each OrganizationData inside is the same object as in the
    		// source.
    		this.organizationList = new ArrayList<OrganizationData>(that.organizationList);
    	}
    	this.baseOrganization = that.baseOrganization;
    	this.notes = that.notes;
    	this.birthday = that.birthday;
    	this.url = that.url;
    	this.photoBytes = that.photoBytes;
    	this.photoType = that.photoType;
    	this.ringtone_file = that.ringtone_file;
    }
    
	/**
	 * Delegates with pref false.
	 */
	public void addPhone(String data, int type, String label) {
		addPhone(data, type, label, false);
	}
	/**
	 * add phone number to phone list.
	 */
	public void addPhone(String data, int type, String label, boolean pref){
		// Creates the list on first use so the add below always has a target.
		if (getPhoneList() == null) {
			setPhoneList(new ArrayList<PhoneData>());
		}
		PhoneData st = new PhoneData();
		st.setData(data);
		st.type = type;
		st.setLabel(label);
		st.setPref(pref);
		getPhoneList().add(st);
	}
    
	/**
	 * add phone object to phone list.
	 */
	public void addPhone(PhoneData phone){
		// Adds the given object itself, so later changes to it show in this contact.
		if (getPhoneList() == null) {
			setPhoneList(new ArrayList<PhoneData>());
		}
		getPhoneList().add(phone);
	}
	
    /**
     * Holds a non-phone contact entry, whose kind and type are plain ints.
     */
    public static class ContactMethod {
        private int kind;
        private int type;
        
        
        private String data;
        private String auxData;
        private String label;
        private boolean pref;
        
        public ContactMethod() {
        	setPref(false);
        	// A new method starts with type 1 and kind 0.
        	this.type = 1;
        }
        
        public ContactMethod(ContactMethod that) {
        	this.kind = that.kind;
        	this.type = that.type;
        	setData(that.getData());
        	setAuxData(that.getAuxData());
        	setLabel(that.getLabel());
        	setPref(that.isPref());
        }
        
		public int getKind() {
			return kind;
		}

		public void setKind(int kind) {
			this.kind = kind;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
		
		public void setData(String data) {
			this.data = data;
		}

		public String getData() {
			return data;
		}

		public void setPref(boolean pref) {
			this.pref = pref;
		}

		public boolean isPref() {
			return pref;
		}
		public void setAuxData(String auxData) {
			this.auxData = auxData;
		}
		public String getAuxData() {
			return auxData;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
    }
    
	public void addContactmethod(int kind, String data, int type, String label) {
		addContactmethod(kind, data, type, label, false);
	}

	/**
	 * Uses the same lazy list creation as addPhone.
	 */
	public void addContactmethod(int kind, String data, int type, String label, boolean pref) {
		if (getContactmethodList() == null) {
			setContactmethodList(new ArrayList<ContactMethod>());
		}
		ContactMethod st = new ContactMethod();
		st.kind = kind;
		st.setData(data);
		st.type = type;
		st.setLabel(label);
		st.setPref(pref);
		getContactmethodList().add(st);
	}
	
	public void addContactmethod(ContactMethod st) {
		if (getContactmethodList() == null) {
			setContactmethodList(new ArrayList<ContactMethod>());
		}
		getContactmethodList().add(st);
	}

    /**
     * A new organization starts with type 1. Unit is set only through setUnit.
     */
    public static class OrganizationData {
    	private int type;
    	private String label;
		private String company;
        private String title;
        private String unit;
        
        public OrganizationData() {
        	this.type = 1;
        }
        
        public void setType(int type) {
			this.type = type;
		}
		public int getType() {
			return type;
		}
		public void setCompany(String company) {
			this.company = company;
		}
		public String getCompany() {
			return company;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getTitle() {
			return title;
		}
		public void setLabel(String label) {
			this.label = label;
		}
		public String getLabel() {
			return label;
		}

		public void setUnit(String unit) {
			this.unit = unit;
		}

		public String getUnit() {
			return unit;
		}
    }
    
	/**
	 * Leaves unit null. Use setBaseOrganization when a unit is needed.
	 */
	public void addOrganizationList(int type, String label,
			String company, String title) {
		if (getOrganizationList() == null) {
			setOrganizationList(new ArrayList<OrganizationData>());
		}
		OrganizationData org = new OrganizationData();
		org.setType(type);
		org.setLabel(label);
		org.setCompany(company);
		org.setTitle(title);
		getOrganizationList().add(org);
	}
	
	public void addOrganization(OrganizationData org) {
		if (getOrganizationList() == null) {
			setOrganizationList(new ArrayList<OrganizationData>());
		}
		getOrganizationList().add(org);
	}
	
	/**
	 * vcard property object.
	 */
	public static class Property {
	    /* package */String mPropertyName;
	    /**
	     * In VCard, parameters for each property can be categorized into several types like
	     * "TYPE" or others, and usually only "TYPE" params objects can have more than one parameter,
	     * while the others can have only one parameter.
	     *
	     * <code>
	     * TEL;TYPE=HOME;TYPE=VOICE:xxxxxxxxxx
	     * </code>
	     * <code>
	     * ADR.......:;;street;city;;POBOX;COUNTRY
	     * </code>
	     */
	    /* package */Map<String, Collection<String>> mParameterMap = new HashMap<String, Collection<String>>();

	    /* package */List<String> mPropertyValueList = new ArrayList<String>();
	    

	    /**
	     * Resets the name and empties the parameter and value collections. mPropertyBytes is not
	     * touched.
	     */
	    public Property () {
	    	clear();
	    }

	    public void setPropertyName(String propertyName) {
	        mPropertyName = propertyName;
	    }

	    /**
	     * paramName must be non-null, because equals is called on it. "TYPE" values go into a
	     * HashSet, so adding PREF twice keeps one entry and the order is lost. Other names use an
	     * ArrayList that keeps duplicates in the order added.
	     */
	    public void addParameter(String paramName, String paramValue) {
	        Collection<String> values;
	        if (!mParameterMap.containsKey(paramName)) {
	            if (paramName.equals("TYPE")) {
	                // For "TYPE" parameter we use HashSet in order to avoid duplication
	                // like "TYPE=PREF,PREF"
	                values = new HashSet<String>();
	            } else {
	                values = new ArrayList<String>();
	            }
	            mParameterMap.put(paramName, values);
	        } else {
	            values = mParameterMap.get(paramName);
	        }
	        values.add(paramValue);
	    }

	    public void addToPropertyValueList(String propertyValue) {
	        mPropertyValueList.add(propertyValue);
	    }

	    /* package */byte[] mPropertyBytes;
	    /**
	     * clear() does not reset these bytes, so a reused Property keeps them until this is called
	     * again.
	     */
	    public void setPropertyBytes(byte[] propertyBytes) {
	        mPropertyBytes = propertyBytes;
	    }

	    /**
	     * Returns the stored collection itself, or null when the parameter was never added.
	     */
	    public final Collection<String> getParameters(String type) {
	        return mParameterMap.get(type);
	    }

	    public final List<String> getPropertyValueList() {
	        return mPropertyValueList;
	    }

	    public void clear() {
	        mPropertyName = null;
	        mParameterMap.clear();
	        mPropertyValueList.clear();
	    }
	}
    
    /**
     * A null date leaves the earlier birthday unchanged. A new SimpleDateFormat is made on each
     * call because instances of that class are not safe to share across threads.
     */
    public void setBirthday(Date date) {
    	if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            birthday = sdf.format(date);
    	}
    }

    /**
     * @return the birthday parsed as yyyy-MM-dd, or null if unset or unparsable
     */
    public Date getBirthday() {
		// A null birthday makes parse throw NullPointerException, and text that does not start
		// with the pattern throws ParseException. Both cases return null.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			return sdf.parse(birthday);
		} catch (NullPointerException e) {
	        return null;			
		} catch (ParseException e) {
			return null;
		}
    }
    public String getBirthdayString(){
    	return birthday;
    }
    public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
    public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getNotes() {
		return notes;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public boolean isBlocked() {
		return blocked;
	}
	
	public void setOrganizationList(List<OrganizationData> organizationList) {
		this.organizationList = organizationList;
	}

	/**
	 * Reuses the existing base organization if there is one. It overwrites only company and unit,
	 * so a title set earlier by setTitle is kept.
	 */
	public void setBaseOrganization(String company, String unit){
		if (baseOrganization == null) {
			baseOrganization = new OrganizationData();
			baseOrganization.setType(1);
		}
		baseOrganization.setCompany(company);
		baseOrganization.setUnit(unit);
	}
	
	public OrganizationData getBaseOrganization(){
		return baseOrganization;
	}
	
	/**
	 * Writes into the same base object as setBaseOrganization, so the two calls can come in either
	 * order.
	 */
	public void setTitle(String titleValue) {
		if (baseOrganization == null) {
			baseOrganization = new OrganizationData();
			baseOrganization.setType(1);
		}
		baseOrganization.setTitle(titleValue);
	}

	public List<OrganizationData> getOrganizationList() {
		return organizationList;
	}

	public void setPhoneList(List<PhoneData> phoneList) {
		this.phoneList = phoneList;
	}

	public List<PhoneData> getPhoneList() {
		return phoneList;
	}
	
	public void setContactmethodList(
			List<ContactMethod> contactmethodList) {
		this.contactmethodList = contactmethodList;
	}

	public List<ContactMethod> getContactmethodList() {
		return contactmethodList;
	}

	/**
	 * Unvalidated. getBirthday returns null later if this text does not parse as yyyy-MM-dd.
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	
	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}


	/**
	 * Keeps the caller's array itself, and the copy constructor shares it.
	 */
	public void setPhotoBytes(byte[] photoBytes) {
		this.photoBytes = photoBytes;
	}

	public byte[] getPhotoBytes() {
		return photoBytes;
	}

	public void setPhotoType(String photoType) {
		this.photoType = photoType;
	}

	public String getPhotoType() {
		return photoType;
	}

	public void setRingtoneFile(String ringtone_file) {
		this.ringtone_file = ringtone_file;
	}

	public String getRingtoneFile() {
		return ringtone_file;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
