/*
 * Handles the vCard LABEL property, which is stored as a contact method of kind 7. parser accepts
 * the property by name and maps its TYPE parameters to a type and a preferred flag. compose writes
 * the method back as one LABEL line with a HOME, WORK or INTL parameter.
 */
package oms.android.vdata.card.items;

import android.syncml.pim.PropertyNode;
import android.text.TextUtils;

import oms.android.vdata.VComposer;
import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.card.VCardComposer;

public class Label {

	public static boolean parser(PropertyNode propNode, ContactStruct contact) {
        if("LABEL".equalsIgnoreCase( propNode.propName )) {
        	if (!TextUtils.isEmpty(propNode.propValue)) {
    			ContactStruct.ContactMethod contactMethod = new ContactStruct.ContactMethod();
                contactMethod.setData(propNode.propValue);
    			contactMethod.setKind(7);
    			// Type 3 is the default. A later HOME or WORK parameter overrides an earlier one,
    			// while PREF only sets the preferred flag and leaves the type alone.
    			contactMethod.setType(3);

                for(String name : propNode.paramMap_TYPE) {
                    if(name.equalsIgnoreCase("HOME")) {
                        contactMethod.setType(1);
                    } else if(name.equalsIgnoreCase("WORK")) {
                        contactMethod.setType(2);
                    } else if(name.equalsIgnoreCase("PREF")) {
                        contactMethod.setPref(true);
                    }
                }
    			contact.addContactmethod(contactMethod);
    		}
        	// True is returned whenever the name is LABEL, even if an empty value added nothing.
        	return true;

        }
        return false;
    }

    public static String compose(ContactStruct.ContactMethod method, String encoding) {
        StringBuilder mResult = new StringBuilder();
        mResult.append("LABEL");

        switch (method.getType()) {
            case 1:
                mResult.append(";HOME");
                break;
            case 2:
                mResult.append(";WORK");
                break;
            // Every type other than 1 and 2, including the parser's default 3, is written as INTL.
            default:
                mResult.append(";INTL");
                break;
        }
        mResult.append( VCardComposer.foldingString(VComposer.qpUtf8Encode(method.getData(), encoding), 1) ).append("\r\n");

        return mResult.toString();
    }
}
