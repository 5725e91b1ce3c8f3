/*
 * Gathers string column names and int codes used to refer to contact, group and SIM-card data. The
 * nested interfaces and classes only declare constants and have no behaviour. PeopleColumnsExt
 * adds extra people columns on top of Contacts.PeopleColumns, along with selection fragments built
 * from them.
 */
package oms.android.vdata.card;

public class ContactsExt {
    /**
     * Extra columns of the people table.
     */
    public interface PeopleColumnsExt extends Contacts.PeopleColumns {

        /**
         * Optional sorting name.
         * <p>Type: TEXT</p>
         */
        public static final String SORTING_NAME = "sorting_name";
        
        /**
         * block
         */
        public static final String BLOCK = "block";

        /**
         * Built from BLOCK at compile time. Used as a selection fragment, it matches rows whose
         * block column equals 1.
         */
        public static final String WHERE_BLOCK_ON = BLOCK + "=1";

        /**
         * Matches rows whose block value is anything other than 1.
         */
        public static final String WHERE_BLOCK_OFF = BLOCK + "!=1";
        /**
         * Birthday
         */
        public static final String BIRTHDAY = "birthday";
        


		/**
         * Url
         */
        public static final String URL = "url";


		/**
         * mspace
         */
        public static final String MSPACE = "mspace";
        
        /**
         * Record type.
         * <p>
         * Type: int
         */
        @Deprecated
        public static final String RECORD_TYPE = "record_type";

        /**
         * 0 phone normal
         */
        public static final int RECORD_TYPE_PHONE = 0;
        
        /**
         * Selects phone records.
         */
        public static final String WHERE_PHONE_RECORDS = RECORD_TYPE + "=" + RECORD_TYPE_PHONE;
        
        /**
         * 1 sim
         */
        public static final int RECORD_TYPE_SIM = 1;
        
        /**
         * Selects SIM card records.
         */
        public static final String WHERE_SIM_RECORDS = RECORD_TYPE + "=" + RECORD_TYPE_SIM;

        /**
         * 2 fetion normal
         */
        public static final int RECORD_TYPE_FETION = 2;

        /**
         * 3 usim
         */
        public static final int RECORD_TYPE_USIM = 3;

        /**
         * initial_letter
         */
        public static final String INITIAL_LETTER = "initial_letter";
        
    }

    /**
     * Holds only the ringtone column name for groups.
     */
    public static final class GroupsExt {
    	public static final String RING_TONE = "ring_tone";
    }
    
    /**
     * Columns of contacts stored on the SIM card.
     */
    interface SimCardContactsColumns {
        /**
         * Package-private, so these SIM column names are reachable only from within this package.
         */
        public static final String NAME = "name";
        public static final String NUMBER = "number";
        public static final String EXT_RECORD = "extRecord";
        public static final String EFID = "efid";
        public static final String RECORD_NUMBER = "recordNumber";
        public static final String INITIAL_LETTER = "initial_letter";
    }
    
    /**
     * Has no members of its own. It lets code read the PeopleColumnsExt constants, and those it
     * inherits from Contacts.PeopleColumns, through a class name.
     */
    public static final class PeopleExt implements PeopleColumnsExt {
    }
}
