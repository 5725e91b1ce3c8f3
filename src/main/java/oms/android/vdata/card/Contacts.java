package oms.android.vdata.card;

/**
 * Constants of the contacts store: contact method kinds, their types and the IM protocol codes
 * kept in a contact method's aux data.
 */
public class Contacts {

	public static final int KIND_EMAIL = 1;
	public static final int KIND_POSTAL = 2;
	public static final int KIND_IM = 3;

	/**
	 * Columns of the people table; ContactsExt.PeopleColumnsExt adds the project's own.
	 */
	public interface PeopleColumns {
	}

	public interface ContactMethodsColumns {
		public static final int TYPE_CUSTOM = 0;
		public static final int TYPE_HOME = 1;
		public static final int TYPE_WORK = 2;
		public static final int TYPE_OTHER = 3;
	}

	public static final class ContactMethods {

		private static final String PREDEFINED_PREFIX = "pre:";

		/**
		 * @param protocol a protocol number as ImVCard numbers them, 0 (AIM) to 8 (Fetion)
		 * @return the aux data text for that protocol, e.g. "pre:4" for QQ
		 */
		public static String encodePredefinedImProtocol(int protocol) {
			return PREDEFINED_PREFIX + protocol;
		}

		/**
		 * @return an Integer for a predefined protocol, the text itself for any other (a custom
		 *         protocol name), null for null
		 */
		public static Object decodeImProtocol(String encoded) {
			if (encoded == null) {
				return null;
			}
			if (encoded.startsWith(PREDEFINED_PREFIX)) {
				return Integer.valueOf(encoded.substring(PREDEFINED_PREFIX.length()));
			}
			return encoded;
		}
	}
}
