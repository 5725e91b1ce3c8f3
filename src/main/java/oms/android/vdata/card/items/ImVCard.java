/*
 * Maps instant-messaging vCard properties such as X-AIM or X-QQ to contact methods of kind 3 and
 * back. getProtocolType and getProtocol are inverse tables over protocol numbers 0 to 8. parser
 * uses the first table to find the number and stores it, encoded by ContactMethods, as auxiliary
 * data. compose decodes that data and uses the second table to pick the property name written
 * before the encoded value.
 */
package oms.android.vdata.card.items;

import android.text.TextUtils;

import oms.android.vdata.VComposer;
import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.card.Contacts;

public class ImVCard {

    private static final String TAG = "ImVCard";

	public static boolean parser(String name, String value,
			ContactStruct contact) {
		int type = getProtocolType(name);
		// Returning false tells the caller this name is not an IM property, so it can be handled
		// elsewhere.
		if (type == -1) {
			return false;
		}
		if (!TextUtils.isEmpty(value)) {
			ContactStruct.ContactMethod contactMethod = new ContactStruct.ContactMethod();
			contactMethod.setKind(3);
			contactMethod.setData(value);
			contactMethod.setAuxData( Contacts.ContactMethods
					.encodePredefinedImProtocol(type));
            contact.addContactmethod(contactMethod);
		}
		// A known property with an empty value still returns true but adds nothing to the contact.
		return true;
	}

	public static String compose(ContactStruct.ContactMethod method, String encoding) {
        StringBuilder builder = new StringBuilder();
        if(!TextUtils.isEmpty(method.getData()))
		{
			String pp = null;
			Object protocol = Contacts.ContactMethods.decodeImProtocol( method.getAuxData() );
			// Only a decoded protocol that is a Number selects a property name. Anything else
			// leaves pp null and the method returns an empty string, as it also does when the data
			// is empty.
			if(protocol!=null && protocol instanceof Number)
			{
				int pid = ((Number)protocol).intValue();
				pp = getProtocol(pid);
			}
			if(!TextUtils.isEmpty(pp))
			{
                builder.append(pp);
                builder.append(VComposer.qpUtf8Encode(method.getData(), encoding));
			}
		}
		return builder.toString();
	}

	public static String getProtocol(int type) {
        switch (type) {
        case 0:
            return "X-AIM";
        case 1:
            return "X-MSN";
        case 2:
            return "X-YAHOO";
        case 3:
            return "X-SKYPE-USERNAME";
        case 4:
            return "X-QQ";
        case 5:
            return "X-GTALK";
        case 6:
            return "X-ICQ";
        case 7:
            return "X-JABBER";
        case 8:
            return "X-FETION";
        default:
            return null;
        }
    }

	public static int getProtocolType(String paramName) {
		int type = -1;
		// Matching ignores case, so x-qq gives 4; any unknown or null name gives -1.
		if("X-AIM".equalsIgnoreCase(paramName) ) {
			type = 0;
		} else if("X-MSN".equalsIgnoreCase(paramName) ) {
			type = 1;
		} else if("X-YAHOO".equalsIgnoreCase(paramName) ) {
			type = 2;
		} else if("X-SKYPE-USERNAME".equalsIgnoreCase(paramName) ) {
			type = 3;
		} else if("X-QQ".equalsIgnoreCase(paramName) ) {
			type = 4;
		} else if("X-GTALK".equalsIgnoreCase(paramName) ) {
			type = 5;
		} else if("X-ICQ".equalsIgnoreCase(paramName) ) {
			type = 6;
		} else if("X-JABBER".equalsIgnoreCase(paramName) ) {
			type = 7;
		} else if("X-FETION".equalsIgnoreCase(paramName) ) {
			type = 8;
		}
        return type;
    }
}
