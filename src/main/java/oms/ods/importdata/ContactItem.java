package oms.ods.importdata;

import java.util.LinkedList;

import oms.util.StringUtil;

/**
 * Contact list class, this includes contact fields: "fullname",
 * "firstname","lastname","photo","sound", "phone", "email", "im", "address",
 * "organization", "mspaces", "notes", "block", "birthday", "groups" and the
 * SIM flag.
 */
public class ContactItem extends SyncItem {
    public static final String MIME = "text/x-vcard";
    private static final String VCARD_BEGIN = "BEGIN:VCARD";
    private static final String VCARD_END = "END:VCARD";
    private static final String VCARD_VER = "VERSION:2.1";
    private static final String N = "N;CHARSET=UTF-8:";
    private static final String FN = "x-FIRSTNAME;CHARSET=UTF-8:";
    private static final String LN = "x-LASTNAME;CHARSET=UTF-8:";
    private static final String PHOTO = "PHOTO;VALUE=uri:";
    private static final String SOUND = "SOUND;TYPE=BASIC;VALUE=uri:";
    private static final String NOTE = "NOTE;CHARSET=UTF-8:";
    private static final String BLOCK = "x-BLOCK:";
    private static final String BIRTHDAY = "BDAY:";
    private static final String GROUP = "CATEGORIES;CHARSET=UTF-8:";
    /**
     * Line break written by getVCard and assumed by setVCard and vcfValue, which strip exactly
     * NL.length() characters per line.
     */
    private static final String NL = "\r\n";
    private static final String TAG_MSPACES = "URL:";
    private static final String TAG_PHONE = "TEL;";
    private static final String TAG_EMAIL = "EMAIL;INTERNET;";
    private static final String TAG_IM = "IMPP;";
    private static final String TAG_ADDR = "ADR;";
    private static final String TAG_ORG = "x-ORG;TITLE;";
    private static final String SIM = "x-SIM:";
    /**
     * Every line prefix a card may carry must be listed here. Otherwise setVCard treats that line
     * as a continuation and joins it onto the line before it.
     */
    private static final String[] TAGS = {
        "BEGIN:",
        "END:",
        "VERSION:",
        N,
        FN,
        LN,
        PHOTO,
        SOUND,
        NOTE,
        BLOCK,
        BIRTHDAY,
        GROUP,
        SIM,
        "x-TEL;CUSTOM;CHARSET=UTF-8:",
        "TEL;VOICE;HOME:",
        "TEL;CELL:",
        "TEL;VOICE;WORK:",
        "TEL;WORK;FAX:",
        "TEL;HOME;FAX:",
        "x-TEL;PAGER:",
        "x-TEL;OTHER:",
        "x-EMAIL;INTERNET;CUSTOM;CHARSET=UTF-8:",
        "EMAIL;INTERNET;HOME:",
        "EMAIL;INTERNET;WORK:",
        "x-EMAIL;INTERNET;OTHER:",
        "IMPP;TYPE=FETION:im:",
        "IMPP;TYPE=AIM:im:",
        "IMPP;TYPE=MSN:im:",
        "IMPP;TYPE=YAHOO:im:",
        "IMPP;TYPE=SKYPE:im:",
        "IMPP;TYPE=QQ:im:",
        "IMPP;TYPE=GOOGLE_TALK:im:",
        "IMPP;TYPE=ICQ:im:",
        "IMPP;TYPE=JABBER:im:",
        "x-ADR;CUSTOM;CHARSET=UTF-8:;;",
        "ADR;HOME;CHARSET=UTF-8:;;",
        "ADR;WORK;CHARSET=UTF-8:;;",
        "x-ADR;OTHER;CHARSET=UTF-8:;;", 
        "x-ORG;TITLE;CUSTOM;CHARSET=UTF-8:", 
        "x-ORG;TITLE;HOME;CHARSET=UTF-8:", 
        "x-ORG;TITLE;WORK;CHARSET=UTF-8:", 
        "x-ORG;TITLE;OTHER;CHARSET=UTF-8:",
        "URL:"
    };
    public static final String NO_SIM = "0";
    public static final String YES_SIM = "1";
    public String mId;
    public String mFullName;
    public String mFirstName;
    public String mLastName;
    public String mPhoto;
    public String mSound;
    public LinkedList<Phone> mPhones = new LinkedList<Phone>();
    public LinkedList<Email> mEmails = new LinkedList<Email>();
    public LinkedList<Impp> mIms = new LinkedList<Impp>();
    public LinkedList<Address> mAddresses = new LinkedList<Address>();
    public LinkedList<Organization> mOrganizations = new LinkedList<Organization>();
    public LinkedList<MSpaces> mSpaces = new LinkedList<MSpaces>();
    public String mNotes;
    public String mBlock;
    public String mBirthday;
    public String mGroups;
    public String mIsSim;
    public String mVCard;

    /**
     * Constructor of ContactItem
     */
    public ContactItem() {
        super();
        // Set after super, so the type is always MIME; in the four-argument constructor the type
        // argument is overwritten.
        super.setType(MIME);
    }

    /**
     * Constructor of ContactItem
     * 
     * @param key identified of contact
     */
    public ContactItem(String key) {
        super(key);
        super.setType(MIME);
        setId(key);
    }

    /**
     * Constructor
     * 
     * @param key identified of contact
     * @param type type of contact
     * @param flag flag of contact
     * @param content vCard content of contact
     */
    public ContactItem(String key, String type, char flag, byte[] content) {
        super(key, type, flag, content);
        super.setType(MIME);
        setId(key);
        // The content is parsed into fields; getContent later rebuilds the card from them.
        setVCard(new String(content));
    }

    /**
     * Copy constructor
     *
     * @param syncItem item to copy
     */
    public ContactItem(SyncItem syncItem) {
        super(syncItem);
        super.setType(MIME);
        setId(syncItem.getKey());
        setVCard(new String(syncItem.getContent()));
    }

    /**
     * Get key of contact.
     * 
     * @return key of contact
     * @see #mId
     */
    @Override
    public String getKey() {
        // The key is mId. setKey and the keyed constructors keep it in step with the SyncItem key,
        // and the no-argument constructor leaves it null.
        return getId();
    }

    /**
     * Set key of contact.
     * 
     * @param key key of contact
     * @see #mId
     */
    @Override
    public void setKey(String key) {
        super.setKey(key);
        setId(key);
    }

    /**
     * Get content of ContactItem---vCard of contact
     * 
     * @return byte array of vCard.
     */
    @Override
    public byte[] getContent() {
        // Always regenerated from the fields, never the bytes that were passed in. Both this and
        // the String(byte[]) calls use the platform default charset.
        return getVCard().getBytes();
    }

    /**
     * Set ContactItem's content. It replaces the contact: what the new card does not hold is
     * cleared, and its list entries are not added to the old ones.
     * 
     * @param content contact item content
     */
    @Override
    public void setContent(byte[] content) {
        mFullName = mFirstName = mLastName = mPhoto = mSound = null;
        mNotes = mBlock = mBirthday = mGroups = mIsSim = null;
        mPhones = new LinkedList<Phone>();
        mEmails = new LinkedList<Email>();
        mIms = new LinkedList<Impp>();
        mAddresses = new LinkedList<Address>();
        mOrganizations = new LinkedList<Organization>();
        mSpaces = new LinkedList<MSpaces>();
        setVCard(new String(content));
    }

    /**
     * Get compare string.
     * <p>
     * Built from the name, the first phone and email of each type, the work
     * organization and the notes.
     * 
     * @return compare string on one line
     */
    @Override
    public String getCompareString() {
        // One-line key built from a fixed selection. It holds the name, then the first phone of
        // each type in the order 2, 3, 1, 4, 5, 6, 7, then the first type-0 phone labelled
        // "Business". After those come the first email of types 1, 2 and 3, the first type-1
        // organization and the notes. IMs, addresses, spaces, photo, sound, block, birthday,
        // groups and the SIM flag take no part, and reordering these steps changes every key.
        StringBuffer vCardBuf = new StringBuffer();
        vCardBuf.append(N).append(mFullName != null ? mFullName.toLowerCase()
                .replaceAll(" ", "") : "").append(NL);
        if (mPhones != null) {
            for (int i = 0; i < mPhones.size(); i++) {
                if (2 == mPhones.get(i).getType()) {
                    vCardBuf.append(mPhones.get(i).toString());
                    break;
                }
            }
            for (int i = 0; i < mPhones.size(); i++) {
                if (3 == mPhones.get(i).getType()) {
                    vCardBuf.append(mPhones.get(i).toString());
                    break;
                }
            }
            for (int i = 0; i < mPhones.size(); i++) {
                if (1 == mPhones.get(i).getType()) {
                    vCardBuf.append(mPhones.get(i).toString());
                    break;
                }
            }
            for (int i = 0; i < mPhones.size(); i++) {
                if (4 == mPhones.get(i).getType()) {
                    vCardBuf.append(mPhones.get(i).toString());
                    break;
                }
            }
            for (int i = 0; i < mPhones.size(); i++) {
                if (5 == mPhones.get(i).getType()) {
                    vCardBuf.append(mPhones.get(i).toString());
                    break;
                }
            }
            for (int i = 0; i < mPhones.size(); i++) {
                if (6 == mPhones.get(i).getType()) {
                    vCardBuf.append(mPhones.get(i).toString());
                    break;
                }
            }
            // other
            for (int i = 0; i < mPhones.size(); i++) {
                if (7 == mPhones.get(i).getType()) {
                    vCardBuf.append(mPhones.get(i).toString());
                    break;
                }
            }
            for (int i = 0; i < mPhones.size(); i++) {
                if ((0 == mPhones.get(i).getType())
                        && "Business".equals(mPhones.get(i).getLabel())) {
                    vCardBuf.append(mPhones.get(i).toString());
                    break;
                }
            }
        }

        if (mEmails != null) {
            for (int i = 0; i < mEmails.size(); i++) {
                if (1 == mEmails.get(i).getType()) {
                    vCardBuf.append(mEmails.get(i).toString());
                    break;
                }
            }

            for (int i = 0; i < mEmails.size(); i++) {
                if (2 == mEmails.get(i).getType()) {
                    vCardBuf.append(mEmails.get(i).toString());
                    break;
                }
            }

            for (int i = 0; i < mEmails.size(); i++) {
                if (3 == mEmails.get(i).getType()) {
                    vCardBuf.append(mEmails.get(i).toString());
                    break;
                }
            }
        }

        if (mOrganizations != null) {
            for (int i = 0; i < mOrganizations.size(); i++) {
                if (1 == mOrganizations.get(i).getType()) {
                    vCardBuf.append(translate2Capital(mOrganizations.get(i)));
                    break;
                }
            }
        }
        // notes
        if (!StringUtil.isNullOrEmpty(mNotes)) {
            // Notes go in raw here, while getVCard encodes them.
            vCardBuf.append(NOTE).append(mNotes).append(NL);
        }
        // Remove the "\r" and replace "\n" to space
        String tmp = new String(vCardBuf);
        // Removing CR and turning LF into a space keeps the key on one line. For "Ann Lee" the
        // name part "N;CHARSET=UTF-8:annlee\r\n" ends up as "N;CHARSET=UTF-8:annlee ".
        tmp = tmp.replaceAll("\r", "");
        tmp = tmp.replaceAll("\n", " ");
        return tmp;
    }

    /**
     * translate the first character to Capital letters
     * 
     * @return organization string with "title" & "company"
     */
    private String translate2Capital(Organization org) {
        // Only the first character of each part is upper-cased, and the parts are joined with no
        // separator: title "dev" and company "shop" give "DevShop". Either part may be missing;
        // both missing gives "".
        String title = org.getTitle();
        String company = org.getCompany();
        String tempTitle = "";
        String tempCompany = "";
        if (StringUtil.isNullOrEmpty(company) && StringUtil.isNullOrEmpty(title)) {
            return "";
        } else {
            if (!StringUtil.isNullOrEmpty(title)) {
                tempTitle = title.substring(0, 1).toUpperCase() + title.substring(1);
            }
            if (!StringUtil.isNullOrEmpty(company)) {
                tempCompany = company.substring(0, 1).toUpperCase() + company.substring(1);
            }
        }

        String temp = tempTitle + tempCompany;
        return temp;
    }

    /**
     * Get name in lower case without spaces.
     * 
     * @return name
     */
    @Override
    public String getName() {
        // Same normalisation as the name in getCompareString: "Ann Lee" gives "annlee", and null
        // gives "".
        return mFullName != null ? mFullName.toLowerCase().replaceAll(" ", "")  : "";
    }

    @Override
    public String toString() {
        // toString is the compare key, so a change to either changes both.
        return getCompareString();
    }

    @Override
    public void setFlag(char flag) {
        super.setFlag(flag);

    }

    @Override
    public char getFlag() {
        return super.getFlag();
    }

    /*
     * Build the vCard 2.1 string of this contact.
     */
    private String getVCard() {
        // Rebuilt from the fields on every call and stored in mVCard. N, x-FIRSTNAME and
        // x-LASTNAME are always written, empty when null. The other single fields are written only
        // when non-empty, and x-SIM is always written, as NO_SIM when null. Fields passed through
        // Charset.encoding here are the ones setVCard passes through Charset.decoding. Photo,
        // sound, block and SIM go raw both ways, so keep the two methods in step.
        StringBuffer vCardBuf = new StringBuffer();

        // BEGIN:VCARD
        vCardBuf.append(VCARD_BEGIN).append(NL);

        // N;CHARSET=UTF-8:
        vCardBuf.append(N).append(mFullName != null ? Charset.encoding(mFullName) : "").append(NL);

        // x-FIRSTNAME;CHARSET=UTF-8:
        vCardBuf.append(FN).append(mFirstName != null ? Charset.encoding(mFirstName) : "")
                .append(NL);

        // x-LASTNAME;CHARSET=UTF-8:
        vCardBuf.append(LN).append(mLastName != null ? Charset.encoding(mLastName) : "").append(NL);

        if (!StringUtil.isNullOrEmpty(mPhoto)) {
            vCardBuf.append(PHOTO).append(mPhoto).append(NL);
        }

        if (!StringUtil.isNullOrEmpty(mSound)) {
            vCardBuf.append(SOUND).append(mSound).append(NL);
        }

        if (mPhones != null) {
            for (int i = 0; i < mPhones.size(); i++) {
                vCardBuf.append(mPhones.get(i).toString());
            }
        }

        if (mEmails != null) {
            for (int i = 0; i < mEmails.size(); i++) {
                vCardBuf.append(mEmails.get(i).toString());
            }
        }

        if (mIms != null) {
            for (int i = 0; i < mIms.size(); i++) {
                vCardBuf.append(mIms.get(i).toString());
            }
        }

        if (mAddresses != null) {
            for (int i = 0; i < mAddresses.size(); i++) {
                vCardBuf.append(mAddresses.get(i).toString());
            }
        }

        if (mOrganizations != null) {
            for (int i = 0; i < mOrganizations.size(); i++) {
                vCardBuf.append(mOrganizations.get(i).toString());
            }
        }

        if (mSpaces != null) {
            for (int i = 0; i < mSpaces.size(); i++) {
                vCardBuf.append(mSpaces.get(i).toString());
            }
        }

        if (!StringUtil.isNullOrEmpty(mNotes)) {
            vCardBuf.append(NOTE).append(Charset.encoding(mNotes)).append(NL);
        }

        if (!StringUtil.isNullOrEmpty(mBlock)) {
            vCardBuf.append(BLOCK).append(mBlock).append(NL);
        }

        if (!StringUtil.isNullOrEmpty(mBirthday)) {
            vCardBuf.append(BIRTHDAY).append(Charset.encoding(mBirthday)).append(NL);
        }

        if (!StringUtil.isNullOrEmpty(mGroups)) {
            vCardBuf.append(GROUP).append(Charset.encoding(mGroups)).append(NL);
        }
        
        // x-SIM
        vCardBuf.append(SIM).append(mIsSim == null ? NO_SIM : mIsSim).append(NL);

        // VERSION:2.1
        vCardBuf.append(VCARD_VER).append(NL);
        // END:VCARD
        vCardBuf.append(VCARD_END).append(NL);
        mVCard = new String(vCardBuf);
        return mVCard;
    }

    /*
     * Parse a vCard string into the contact fields. Lines that do not start
     * with a known tag are joined to the line before them.
     */
    private void setVCard(String vCard) {
        // Empty input, or input lacking BEGIN:VCARD or END:VCARD, leaves every field as it was.
        if (StringUtil.isNullOrEmpty(vCard)) {
            return;
        }
        int start = vCard.indexOf(VCARD_BEGIN);
        int end = vCard.indexOf(VCARD_END);

        if (start == -1 || end == -1) {
            return;
        }

        // The branches below add to these lists without null checks, so any list a caller set to
        // null is recreated first. Parsed entries are appended to what the lists already hold.
        // Single fields absent from the card keep their previous values.
        if (mPhones == null) {
            mPhones = new LinkedList<Phone>();
        }

        if (mEmails == null) {
            mEmails = new LinkedList<Email>();
        }

        if (mIms == null) {
            mIms = new LinkedList<Impp>();
        }

        if (mAddresses == null) {
            mAddresses = new LinkedList<Address>();
        }

        if (mOrganizations == null) {
            mOrganizations = new LinkedList<Organization>();
        }

        if (mSpaces == null) {
            mSpaces = new LinkedList<MSpaces>();
        }

        // Holds the text as given until getVCard rebuilds it from the fields and overwrites it.
        mVCard = vCard;

        int nlLen = NL.length();
        int endOfLine = vCard.indexOf(NL, start) + nlLen;
        String sub = vCard.substring(start, endOfLine);

        // Each pass handles one logical line in sub, always ending with CRLF. Example: for
        // "BEGIN:VCARD\r\nN;CHARSET=UTF-8:Ann\r\nEND:VCARD\r\n", end is 34. The first pass sees
        // the BEGIN line (0 to 13), which no branch matches. The second sees 13 to 34 and sets
        // mFullName from "Ann". The third gets start 34 and end2 34, so sub is empty and the loop
        // stops.
        while (true) {
            if (StringUtil.isNullOrEmpty(sub)) {
                break;
            }
            // The first branch whose tag occurs anywhere in the line wins, and a joined line can
            // carry value text, so the order of these checks decides how a line is read. Prefixed
            // variants such as "x-TEL;CUSTOM;" and "x-EMAIL;INTERNET;" are caught by the shorter
            // TAG_PHONE and TAG_EMAIL checks.
            if (sub.contains(N)) {
                String value = vcfValue(sub);
                mFullName = Charset.decoding(value);
            } else if (sub.contains(FN)) {
                String value = vcfValue(sub);
                mFirstName = Charset.decoding(value);
            } else if (sub.contains(LN)) {
                String value = vcfValue(sub);
                mLastName = Charset.decoding(value);
            } else if (sub.contains(PHOTO)) {
                mPhoto = vcfValue(sub);
            } else if (sub.contains(SOUND)) {
                mSound = vcfValue(sub);
            } else if (sub.contains(TAG_PHONE)) {
                Phone ph = new Phone(sub);
                if (null != ph) {
                    mPhones.add(ph);
                }
            } else if (sub.contains(TAG_EMAIL)) {
                Email eml = new Email(sub);
                if (null != eml) {
                    mEmails.add(eml);
                }
            } else if (sub.contains(TAG_IM)) {
                Impp im = new Impp(sub);
                if (null != im) {
                    mIms.add(im);
                }
            } else if (sub.contains(TAG_ADDR)) {
                Address addr = new Address(sub);
                if (null != addr) {
                    mAddresses.add(addr);
                }
            } else if (sub.contains(TAG_ORG)) {
                Organization org = new Organization(sub);
                if (null != org) {
                    mOrganizations.add(org);
                }
            } else if (sub.contains(TAG_MSPACES)) {
                MSpaces space = new MSpaces(sub);
                if (null != space) {
                    mSpaces.add(space);
                }
            } else if (sub.contains(NOTE)) {
                String value = vcfValue(sub);
                mNotes = Charset.decoding(value);
            } else if (sub.contains(BLOCK)) {
                mBlock = vcfValue(sub);
            } else if (sub.contains(BIRTHDAY)) {
                String value = vcfValue(sub);
                mBirthday = Charset.decoding(value);
            } else if (sub.contains(GROUP)) {
                String value = vcfValue(sub);
                mGroups = Charset.decoding(value);
            } else if (sub.contains(SIM)) {
                String value = vcfValue(sub);
                mIsSim = value;
            }

            // Start at next
            start = endOfLine;

            // Move to end of the next line
            endOfLine = vCard.indexOf(NL, start);
            if (endOfLine == -1) {
                break;
            }
            // Join continuation lines into one line
            while (!nextIsTag(vCard, endOfLine)) {
                endOfLine = vCard.indexOf(NL, endOfLine + nlLen);
            }

            // Include the trailing CRLF, which vcfValue expects and strips.
            endOfLine += nlLen;

            // Detect if we arrive end of current v-card
            int end2 = endOfLine < end ? endOfLine : end;
            sub = vCard.substring(start, end2);
        }
    }

    /*
     * Get the value from sub
     */
    private String vcfValue(String vcf) {
        if (StringUtil.isNullOrEmpty(vcf)) {
            return null;
        }

        // Only the first colon splits tag from value, and later colons stay in the value, so
        // "PHOTO;VALUE=uri:a:b\r\n" gives "a:b". A line with no colon gives null.
        int column = vcf.indexOf(":");

        if (column == -1) {
            return null;
        }

        // The line is assumed to end with CRLF; the last NL.length() characters are dropped
        // whatever they are.
        int end = vcf.length() - NL.length();

        return vcf.substring(column + 1, end);
    }

    /**
     * Get Phone List.
     * 
     * @return Phone List.
     */
    public LinkedList<Phone> getPhoneList() {
        return mPhones;
    }

    /**
     * Get Email List.
     * 
     * @return Email List.
     */
    public LinkedList<Email> getEmailList() {
        return mEmails;
    }

    /**
     * Get Im List
     * 
     * @return Im List
     */
    public LinkedList<Impp> getImList() {
        return mIms;
    }

    /**
     * Get Address List.
     * 
     * @return Address List.
     */
    public LinkedList<Address> getAddressList() {
        return mAddresses;
    }

    /**
     * Get Organization List.
     * 
     * @return Organization List.
     */
    public LinkedList<Organization> getOrganizationList() {
        return mOrganizations;
    }

    /**
     * Get mSpaces list.
     * 
     * @return mSpaces list.
     */
    public LinkedList<MSpaces> getSpaceList() {
        return mSpaces;
    }

    /**
     * Add new Phone.
     */
    public void addPhone(Phone ph) {
        // Null entries are ignored, and the list is recreated if a caller set it to null.
        if (ph == null) {
            return;
        }
        if (null == mPhones) {
            mPhones = new LinkedList<Phone>();
        }
        mPhones.add(ph);

    }

    /**
     * Add new Email.
     */
    public void addEmail(Email eml) {
        if (eml == null) {
            return;
        }
        if (null == mEmails) {
            mEmails = new LinkedList<Email>();
        }
        mEmails.add(eml);
    }

    /**
     * Add new Address
     */
    public void addAddress(Address addr) {
        if (addr == null) {
            return;
        }
        if (null == mAddresses) {
            mAddresses = new LinkedList<Address>();
        }
        mAddresses.add(addr);
    }

    /**
     * Add new Impp
     */
    public void addIm(Impp im) {
        if (im == null) {
            return;
        }
        if (null == mIms) {
            mIms = new LinkedList<Impp>();
        }
        mIms.add(im);
    }

    /**
     * Add new Organization
     */
    public void addOrganization(Organization org) {
        if (org == null) {
            return;
        }
        if (null == mOrganizations) {
            mOrganizations = new LinkedList<Organization>();
        }
        mOrganizations.add(org);
    }

    /**
     * Add new mSpaces
     */
    public void addSpace(MSpaces space) {
        if (space == null) {
            return;
        }
        if (null == mSpaces) {
            mSpaces = new LinkedList<MSpaces>();
        }
        mSpaces.add(space);
    }

    /**
     * Add new Groups
     */
    public void addGroup(String group) {
        if (mGroups == null) {
            mGroups = group;
            return;
        }
        // Groups form one comma-joined string with no duplicate check, so adding "a" twice gives
        // "a,a".
        mGroups = mGroups + ',' + group;
    }

    /*
     * Check whether the line after the given line break starts with a known tag.
     */
    public boolean nextIsTag(String v, int newline) {

        int colon = v.indexOf(':', newline);

        // newline is the index of a CRLF. When no colon is left anywhere after it, the caller
        // stops joining.
        if (colon == -1) {
            return true;
        }

        int nlLen = NL.length();

        // A line counts as a tag line when the text from just after the line break up to and
        // including its first colon occurs anywhere inside a TAGS entry, not only at its start. So
        // "CELL:" matches "TEL;CELL:", and a line starting with ":" matches every entry. A
        // continuation line with no colon of its own takes its candidate across the following
        // break, so that candidate matches no entry.
        String tag = v.substring(newline + nlLen, colon + 1);

        for (int i = 0; i < TAGS.length; i++) {
            if (TAGS[i].contains(tag)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Get Contact Id.
     * 
     * @return Contact Id.
     * @see #mId
     */
    private String getId() {
        return mId;
    }
    
    /**
     * Set Contact Id.
     * 
     * @param id Contact Id.
     * @see #mId
     */
    private void setId(String id) {
        mId = id;
    }

    /**
     * Get Contact name.
     * 
     * @return Contact name.
     */
    public String getFullName() {
        return mFullName;
    }

    /**
     * Set Contact name.
     */
    public void setFullName(String name) {
        this.mFullName = name;
    }

    /**
     * Get Contact first name.
     * 
     * @return first name.
     */
    public String getFirstName() {
        return mFirstName;
    }

    /**
     * Set Contact firstname.
     */
    public void setFirstName(String name) {
        this.mFirstName = name;
    }

    /**
     * Get Contact last name.
     * 
     * @return last name.
     */
    public String getLastName() {
        return mLastName;
    }

    /**
     * Set Contact lastname.
     */
    public void setLastName(String name) {
        this.mLastName = name;
    }

    /**
     * Get Contact photo.
     * 
     * @return photo.
     */
    public String getPhoto() {
        return mPhoto;
    }

    /**
     * Set Contact photo.
     */
    public void setPhoto(String photo) {
        this.mPhoto = photo;
    }

    /**
     * Get Contact sound.
     * 
     * @return sound.
     */
    public String getSound() {
        return mSound;
    }

    /**
     * Set Contact sound.
     */
    public void setSound(String snd) {
        this.mSound = snd;
    }

    /**
     * Get fetion im.
     * 
     * @return fetion im.
     */
    public String getFetion() {
        return getIm(0);
    }

    /**
     * Set fetion im.
     * 
     * @param im fetion im.
     */
    public void setFetion(String im) {
        setIm(0, im);
    }

    /**
     * Get aim im.
     * 
     * @return aim im.
     */
    public String getAim() {
        return getIm(8);
    }

    /**
     * Set aim im.
     * 
     * @param im aim im.
     */
    public void setAim(String im) {
        setIm(8, im);
    }

    /**
     * Get msn im.
     * 
     * @return msn im.
     */
    public String getMsn() {
        return getIm(1);
    }

    /**
     * Set msn im.
     * 
     * @param im msn im.
     */
    public void setMsn(String im) {
        setIm(1, im);
    }

    /**
     * Get yahoo im.
     * 
     * @return yahoo im.
     */
    public String getYahoo() {
        return getIm(2);
    }

    /**
     * Set yahoo im.
     * 
     * @param im yahoo im.
     */
    public void setYahoo(String im) {
        setIm(2, im);
    }

    /**
     * Get Skype im.
     * 
     * @return Skype im.
     */
    public String getSkype() {
        return getIm(3);
    }

    /**
     * Set Skype im.
     * 
     * @param im Skype im.
     */
    public void setSkype(String im) {
        setIm(3, im);
    }

    /**
     * Get Qq im.
     * 
     * @return Qq im.
     */
    public String getQq() {
        return getIm(4);
    }

    /**
     * Set Qq im.
     * 
     * @param im Qq im.
     */
    public void setQq(String im) {
        setIm(4, im);
    }

    /**
     * Get GoogleTalk im.
     * 
     * @return GoogleTalk im.
     */
    public String getGoogleTalk() {
        return getIm(5);
    }

    /**
     * Set GoogleTalk im.
     * 
     * @param im GoogleTalk im.
     */
    public void setGoogleTalk(String im) {
        setIm(5, im);
    }

    /**
     * Get Icq im.
     * 
     * @return Icq im.
     */
    public String getIcq() {
        return getIm(6);
    }

    /**
     * Set Icq im.
     * 
     * @param im Icq im.
     */
    public void setIcq(String im) {
        setIm(6, im);
    }

    /**
     * Get Jabber im.
     * 
     * @return Jabber im.
     */
    public String getJabber() {
        return getIm(7);
    }

    /**
     * Set Jabber im.
     * 
     * @param im Jabber im.
     */
    public void setJabber(String im) {
        setIm(7, im);
    }

    /**
     * Get primary HomePhone.
     * 
     * @return HomePhone.
     */
    public String getHomePhone() {
        return getPhone(1);
    }

    /**
     * Set primary HomePhone.
     * 
     * @param homePhone home phone.
     */
    public void setHomePhone(String homePhone) {
        setPhone(1, homePhone);
    }

    /**
     * Get primary MobilePhone.
     * 
     * @return MobilePhone.
     */
    public String getMobilePhone() {
        return getPhone(2);
    }

    /**
     * Set primary MobilePhone.
     * 
     * @param mobilePhone mobile phone.
     */
    public void setMobilePhone(String mobilePhone) {
        setPhone(2, mobilePhone);
    }

    /**
     * Get primary WorkPhone.
     * 
     * @return WorkPhone.
     */
    public String getWorkPhone() {
        return getPhone(3);
    }

    /**
     * Set primary WorkPhone.
     * 
     * @param workPhone work phone.
     */
    public void setWorkPhone(String workPhone) {
        setPhone(3, workPhone);
    }

    /**
     * Get primary work fax.
     * 
     * @return work fax.
     */
    public String getWorkFax() {
        return getPhone(4);
    }

    /**
     * Set primary work Fax.
     * 
     * @param workFax work fax.
     */
    public void setWorkFax(String workFax) {
        setPhone(4, workFax);
    }

    /**
     * Get primary HomeFax.
     * 
     * @return HomeFax.
     */
    public String getHomeFax() {
        return getPhone(5);
    }

    /**
     * Set primary HomeFax.
     * 
     * @param homeFax home fax.
     */
    public void setHomeFax(String homeFax) {
        setPhone(5, homeFax);
    }

    /**
     * Get primary Pager.
     * 
     * @return Pager.
     */
    public String getPager() {
        return getPhone(6);
    }

    /**
     * Set primary Pager.
     * 
     * @param pager pager.
     */
    public void setPager(String pager) {
        setPhone(6, pager);
    }

    /**
     * Get other Phone.
     * 
     * @return other Phone.
     */
    public String getOtherPhone() {
        return getPhone(7);
    }

    /**
     * Set other Phone.
     * 
     * @param otherPhone other phone.
     */
    public void setOtherPhone(String otherPhone) {
        setPhone(7, otherPhone);
    }

    public String getBusinessPhone() {
        if (mPhones == null) {
            return null;
        }
        String value = null;
        for (int i = 0; i < mPhones.size(); i++) {
            // A business phone is a type-0 entry whose label is exactly "Business". Other type-0
            // entries are ignored.
            if ((0 == mPhones.get(i).getType())
                    && "Business".equals(mPhones.get(i).getLabel())) {
                value = mPhones.get(i).getValue();
                break;
            }
        }
        return value;
    }

    public void setBusinessPhone(String businessPhone) {
        if (mPhones == null) {
            mPhones = new LinkedList<Phone>();
        }
        boolean has = false;
        for (int i = 0; i < mPhones.size(); i++) {
            // Updates only the first type-0 "Business" entry. If none exists, a new one is
            // appended.
            if ((0 == mPhones.get(i).getType())
                    && "Business".equals(mPhones.get(i).getLabel())) {
                Phone tmp = new Phone(mPhones.get(i));
                tmp.setValue(businessPhone);
                mPhones.set(i, tmp);
                has = true;
                break;
            }
        }
        if (!has) {
            Phone tmp = new Phone(0, businessPhone, "Business");
            mPhones.add(tmp);
        }
    }

    /**
     * Get home email.
     * 
     * @return home email.
     */
    public String getHomeEmail() {
        return getEmail(1);
    }

    /**
     * Set home email.
     * 
     * @param homeEmail home email.
     */
    public void setHomeEmail(String homeEmail) {
        setEmail(1, homeEmail);
    }

    /**
     * Get work email.
     * 
     * @return work email.
     */
    public String getWorkEmail() {
        return getEmail(2);
    }

    /**
     * Set work email.
     * 
     * @param workEmail work email.
     */
    public void setWorkEmail(String workEmail) {
        setEmail(2, workEmail);
    }

    /**
     * Get other email.
     * 
     * @return other email.
     */
    public String getOtherEmail() {
        return getEmail(3);
    }

    /**
     * Set other email.
     * 
     * @param otherEmail other email.
     */
    public void setOtherEmail(String otherEmail) {
        setEmail(3, otherEmail);
    }

    /**
     * Get home Address.
     * 
     * @return home Address.
     */
    public String getHomeAddress() {
        return getAddr(1);
    }

    /**
     * Set home Address.
     * 
     * @param homeAddress home Address.
     */
    public void setHomeAddress(String homeAddress) {
        setAddr(1, homeAddress);
    }

    /**
     * Get work Address.
     * 
     * @return work Address.
     */
    public String getWorkAddress() {
        return getAddr(2);
    }

    /**
     * Set work Address.
     * 
     * @param workAddress work Address.
     */
    public void setWorkAddress(String workAddress) {
        setAddr(2, workAddress);
    }

    /**
     * Get other Address.
     * 
     * @return other Address.
     */
    public String getOtherAddress() {
        return getAddr(3);
    }

    /**
     * Set other Address.
     * 
     * @param otherAddress other Address.
     */
    public void setOtherAddress(String otherAddress) {
        setAddr(3, otherAddress);
    }

    /**
     * Get Company.
     * 
     * @return Company.
     */
    public String getCompany() {
        return getOrgCompany(1);
    }

    /**
     * Set Company.
     * 
     * @param company company.
     */
    public void setCompany(String company) {
        setOrgCompany(1, company);
    }

    /**
     * Get primary Title.
     * 
     * @return Title.
     */
    public String getTitle() {
        return getOrgTitle(1);
    }

    /**
     * Set primary Title.
     * 
     * @param title title.
     */
    public void setTitle(String title) {
        setOrgTitle(1, title);
    }

    /**
     * Get MSpaces.
     * 
     * @return MSpaces.
     */
    public String getMSpaces() {
        // Reads and writes only the type-0 space entry.
        return getSpace(0);
    }

    /**
     * Set MSpaces.
     * 
     * @param mspace MSpaces.
     */
    public void setMSpaces(String mspace) {
        setSpace(0, mspace);
    }

    /**
     * Get Notes.
     * 
     * @return Notes.
     */
    public String getNotes() {
        return mNotes;
    }

    /**
     * Set Notes.
     * 
     * @param nt Notes.
     */
    public void setNotes(String nt) {
        this.mNotes = nt;
    }

    /**
     * Get Block.
     * 
     * @return Block.
     */
    public String getBlock() {
        return mBlock;
    }

    /**
     * Set Block.
     * 
     * @param blk Block.
     */
    public void setBlock(String blk) {
        this.mBlock = blk;
    }

    /**
     * Get Birthday.
     * 
     * @return Birthday.
     */
    public String getBirthday() {
        return mBirthday;
    }

    /**
     * Set Birthday.
     * 
     * @param birthday Birthday.
     */
    public void setBirthday(String birthday) {
        this.mBirthday = birthday;
    }

    /**
     * Get Groups.
     * 
     * @return Groups.
     */
    public String getGroups() {
        return mGroups;
    }

    /**
     * Set Groups.
     * 
     * @param groups Groups.
     */
    public void setGroups(String groups) {
        this.mGroups = groups;
    }
    
    /**
     * Get SIM flag.
     * 
     * @return SIM flag, {@link #NO_SIM} if not set.
     */
    public String getIsSim() {
        // Null reads as NO_SIM, matching what getVCard writes.
        if (mIsSim == null) {
            return NO_SIM;
        }
        return mIsSim;
    }

    /**
     * Set SIM flag.
     * 
     * @param isSim SIM flag.
     */
    public void setIsSim(String isSim) {
        this.mIsSim = isSim;
    }

    /**
     * Get phone with type.
     * 
     * @param type specify phone type
     * @return phone value.
     */
    public String getPhone(int type) {
        if (mPhones == null) {
            return null;
        }
        String value = null;
        for (int i = 0; i < mPhones.size(); i++) {
            if (type == mPhones.get(i).getType()) {
                value = mPhones.get(i).getValue();
                break;
            }
        }
        // Spaces are removed only from the returned value, so "12 34 56" gives "123456" while the
        // stored entry is unchanged. The other typed getters return values as stored.
        if (value != null) {
            value = value.replaceAll(" ", "");
        }

        return value;
    }

    /**
     * Add new phone with type
     * 
     * @param type phone type
     * @param value phone value
     */
    public void setPhone(int type, String value) {
        if (mPhones == null) {
            mPhones = new LinkedList<Phone>();
        }
        boolean has = false;
        // Only the first entry of the type is replaced, by a new Phone built from it with the new
        // value, and later entries of that type are untouched. A null value is passed on like any
        // other, not treated as removal.
        for (int i = 0; i < mPhones.size(); i++) {
            if (type == mPhones.get(i).getType()) {
                Phone tmp = new Phone(mPhones.get(i));
                tmp.setValue(value);
                mPhones.set(i, tmp);
                has = true;
                break;
            }
        }
        if (!has) {
            // New entries get a null label; setSpace uses "mSpaces" and setBusinessPhone uses
            // "Business".
            Phone tmp = new Phone(type, value, null);
            mPhones.add(tmp);
        }
    }

    /**
     * Get Email with type.No changing value
     * 
     * @param type type of Email
     * @return value of Email
     */
    public String getEmail(int type) {
        if (mEmails == null) {
            return null;
        }
        String value = null;
        for (int i = 0; i < mEmails.size(); i++) {
            if (type == mEmails.get(i).getType()) {
                value = mEmails.get(i).getValue();
                break;
            }
        }
        return value;
    }

    /**
     * Add new Email with type
     * 
     * @param type type of Email
     * @param value value of Email
     */
    public void setEmail(int type, String value) {

        if (mEmails == null) {
            mEmails = new LinkedList<Email>();
        }

        boolean has = false;
        for (int i = 0; i < mEmails.size(); i++) {
            if (type == mEmails.get(i).getType()) {
                Email tmp = new Email(mEmails.get(i));
                tmp.setValue(value);
                mEmails.set(i, tmp);
                has = true;
                break;
            }
        }
        if (!has) {
            Email tmp = new Email(type, value, null);
            mEmails.add(tmp);
        }
    }

    /**
     * Get Impp with type.
     * 
     * @param type The Type of Impp.
     * @return The Impp String value
     */
    public String getIm(int type) {
        if (mIms == null) {
            return null;
        }
        String value = null;
        for (int i = 0; i < mIms.size(); i++) {
            if (type == mIms.get(i).getType()) {
                value = mIms.get(i).getValue();
                break;
            }
        }
        return value;
    }

    /**
     * Set Impp value with Type.
     * 
     * @param type Impp type.
     * @param value Impp value.
     */
    public void setIm(int type, String value) {

        if (mIms == null) {
            mIms = new LinkedList<Impp>();
        }

        boolean has = false;
        for (int i = 0; i < mIms.size(); i++) {
            if (type == mIms.get(i).getType()) {
                Impp tmp = new Impp(mIms.get(i));
                tmp.setValue(value);
                mIms.set(i, tmp);
                has = true;
                break;
            }
        }
        if (!has) {
            Impp tmp = new Impp(type, value, null);
            mIms.add(tmp);
        }
    }

    /**
     * Get address value with type
     */
    public String getAddr(int type) {
        if (mAddresses == null) {
            return null;
        }
        String value = null;
        for (int i = 0; i < mAddresses.size(); i++) {
            if (type == mAddresses.get(i).getType()) {
                value = mAddresses.get(i).getValue();
                break;
            }
        }
        return value;
    }

    /**
     * Set address value
     */
    public void setAddr(int type, String value) {
        if (mAddresses == null) {
            mAddresses = new LinkedList<Address>();
        }

        boolean has = false;
        for (int i = 0; i < mAddresses.size(); i++) {
            if (type == mAddresses.get(i).getType()) {
                Address tmp = new Address(mAddresses.get(i));
                tmp.setValue(value);
                mAddresses.set(i, tmp);
                has = true;
                break;
            }
        }
        if (!has) {
            Address tmp = new Address(type, value, null);
            mAddresses.add(tmp);
        }

    }

    /**
     * Get company
     * 
     * @param type type of organization.
     * @return Company name.
     */
    public String getOrgCompany(int type) {
        if (mOrganizations == null) {
            return null;
        }
        String company = null;
        for (int i = 0; i < mOrganizations.size(); i++) {
            if (type == mOrganizations.get(i).getType()) {
                company = mOrganizations.get(i).getCompany();
                break;
            }
        }
        return company;
    }

    /**
     * Set company name
     * 
     * @param type of company
     * @param company
     */
    public void setOrgCompany(int type, String company) {
        if (mOrganizations == null) {
            mOrganizations = new LinkedList<Organization>();
        }

        boolean has = false;
        // setOrgCompany and setOrgTitle update the same first entry of a type. Company and title
        // set for type 1 therefore share one Organization, created by whichever setter runs first.
        for (int i = 0; i < mOrganizations.size(); i++) {
            if (type == mOrganizations.get(i).getType()) {
                Organization tmp = new Organization(mOrganizations.get(i));
                tmp.setCompany(company);
                mOrganizations.set(i, tmp);
                has = true;
                break;
            }
        }
        if (!has) {
            Organization tmp = new Organization();
            tmp.setType(type);
            tmp.setCompany(company);
            mOrganizations.add(tmp);
        }
    }

    /**
     * Get Title with type.
     * 
     * @param type
     * @return title
     */
    public String getOrgTitle(int type) {
        if (mOrganizations == null) {
            return null;
        }
        String title = null;
        for (int i = 0; i < mOrganizations.size(); i++) {
            if (type == mOrganizations.get(i).getType()) {
                title = mOrganizations.get(i).getTitle();
                break;
            }
        }
        return title;
    }

    /**
     * Set Title with type.
     * 
     * @param type
     * @param title
     */
    public void setOrgTitle(int type, String title) {

        if (mOrganizations == null) {
            mOrganizations = new LinkedList<Organization>();
        }

        boolean has = false;
        for (int i = 0; i < mOrganizations.size(); i++) {
            if (type == mOrganizations.get(i).getType()) {
                Organization tmp = new Organization(mOrganizations.get(i));
                tmp.setTitle(title);
                mOrganizations.set(i, tmp);
                has = true;
                break;
            }
        }

        if (!has) {
            Organization tmp = new Organization();
            tmp.setType(type);
            tmp.setTitle(title);
            mOrganizations.add(tmp);
        }
    }

    /**
     * Get mSpaces value with type.
     * 
     * @param type
     * @return MSpaces value.
     */
    public String getSpace(int type) {
        if (mSpaces == null) {
            return null;
        }
        String value = null;

        for (int i = 0; i < mSpaces.size(); i++) {
            if (type == mSpaces.get(i).getType()) {
                value = mSpaces.get(i).getValue();
                break;
            }
        }
        return value;
    }

    /**
     * Set mSpaces value with type.
     * 
     * @param type
     * @param value
     */
    public void setSpace(int type, String value) {
        if (mSpaces == null) {
            mSpaces = new LinkedList<MSpaces>();
        }
        boolean has = false;

        // Same rule as setPhone: only the first entry of the type is replaced.
        for (int i = 0; i < mSpaces.size(); i++) {
            if (type == mSpaces.get(i).getType()) {
                MSpaces tmp = new MSpaces(mSpaces.get(i));
                tmp.setValue(value);
                mSpaces.set(i, tmp);
                has = true;
                break;
            }
        }
        if (!has) {
            MSpaces tmp = new MSpaces(type, value, "mSpaces");
            mSpaces.add(tmp);
        }
    }
}
