/*
 * Reads and writes the X-MSPACE property as a contact method of kind 6, with its type fixed at 1.
 * parser returns true for that property name even when the value is empty and nothing is added.
 * compose returns an empty string when the method holds no data.
 */
package oms.android.vdata.card.items;

import android.syncml.pim.PropertyNode;
import android.text.TextUtils;

import oms.android.vdata.VComposer;
import oms.android.vdata.card.ContactStruct;

public class MSpaceVCard {

    public static boolean parser(PropertyNode propNode, ContactStruct contact) {
        if("X-MSPACE".equalsIgnoreCase(propNode.propName)) {
            if (!TextUtils.isEmpty(propNode.propValue)) {
    			ContactStruct.ContactMethod contactMethod = new ContactStruct.ContactMethod();
                contactMethod.setData(propNode.propValue);
    			contactMethod.setKind(6);
    			contactMethod.setType(1);
    			contact.addContactmethod(contactMethod);
    		}
            return true;
        }
        return false;

    }

	public static String compose(ContactStruct.ContactMethod method, String encoding) {
		StringBuilder builder = new StringBuilder();
        if(!TextUtils.isEmpty(method.getData()))
		{
			builder.append("X-MSPACE");
			builder.append(VComposer.qpUtf8Encode(method.getData(), encoding));
		}
		return builder.toString();
	}
}
