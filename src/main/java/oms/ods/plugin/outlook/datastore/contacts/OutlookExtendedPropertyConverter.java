package oms.ods.plugin.outlook.datastore.contacts;

import java.util.Map;

import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.card.Contacts;
import oms.mapi.OutlookContactItem;

/**
 * OutlookExtendedPropertyConverter is to convert social network properties
 * between extended property of Outlook and contact method of the device.
 */
public class OutlookExtendedPropertyConverter {

    /**
     * Converts the android contact property to the outlook extended property.
     *
     * @param protocol
     *            the protocol of the android contact property.
     * @param cm
     *            the android contact method object.
     * @param properties
     *            the data for outlook items' extended properties.
     */
    public static void convertIMToOutlook(int protocol,
            ContactStruct.ContactMethod cm, Map<String, String> properties) {
        // The numbers 0 to 8 must match those used in convertIMsFromOutlook so a value comes back
        // under the same protocol. Any other protocol adds nothing.
        switch (protocol) {
        case 0:
            addProp("AIM", cm.getData(), properties);
            break;
        case 1:
            addProp("MSN", cm.getData(), properties);
            break;
        case 2:
            addProp("Yahoo", cm.getData(), properties);
            break;
        case 3:
            addProp("Skype", cm.getData(), properties);
            break;
        case 4:
            addProp("QQ", cm.getData(), properties);
            break;
        case 5:
            addProp("GTalk", cm.getData(), properties);
            break;
        case 6:
            addProp("ICQ", cm.getData(), properties);
            break;
        case 7:
            addProp("Jabber", cm.getData(), properties);
            break;
        case 8:
            addProp("Fetion", cm.getData(), properties);
            break;
        }
    }

    /**
     * Gets the social network properties for android contact from the extended
     * properties of an outlook contact.
     *
     * @param contact
     *            the contact object.
     * @param properties
     *            the data array.
     */
    public static void convertIMsFromOutlook(ContactStruct contact,
            OutlookContactItem.Property[] properties) {
        // A contact with no extended properties leaves the device contact unchanged.
        if (properties == null)
            return;
        for (OutlookContactItem.Property tempProp : properties) {
            // contains() rather than equals() lets suffixed keys written by addProp, such as
            // "AIM(2)", map back to their protocol. The checks run in order and the first hit
            // wins. A name matching none of them is skipped.
            if (tempProp.Name.contains("AIM")) {
                parseProp(0, tempProp.Value, contact);
            } else if (tempProp.Name.contains("MSN")) {
                parseProp(1, tempProp.Value, contact);
            } else if (tempProp.Name.contains("Yahoo")) {
                parseProp(2, tempProp.Value, contact);
            } else if (tempProp.Name.contains("Skype")) {
                parseProp(3, tempProp.Value, contact);
            } else if (tempProp.Name.contains("QQ")) {
                parseProp(4, tempProp.Value, contact);
            } else if (tempProp.Name.contains("GTalk")) {
                parseProp(5,
                        tempProp.Value, contact);
            } else if (tempProp.Name.contains("ICQ")) {
                parseProp(6, tempProp.Value, contact);
            } else if (tempProp.Name.contains("Jabber")) {
                parseProp(7, tempProp.Value, contact);
            } else if (tempProp.Name.contains("Fetion")) {
                parseProp(8, tempProp.Value, contact);
            }
        }
    }

    /**
     * Adds a property to properties.
     *
     * @param key
     *            key.
     * @param value
     *            value.
     * @param properties
     *            properties.
     */
    private static void addProp(String key, String value,
            Map<String, String> properties) {
        // An existing key is never overwritten. Repeats get a numbered suffix starting at 2,
        // giving "AIM", "AIM(2)", "AIM(3)" for three AIM addresses.
        if (properties.containsKey(key)) {
            int i = 2;
            String tempKey = new StringBuilder(String.valueOf(key)).append("(")
                    .append(i).append(")").toString();
            while (properties.containsKey(tempKey)) {
                tempKey = new StringBuilder(String.valueOf(key)).append("(")
                        .append(++i).append(")").toString();
            }
            properties.put(tempKey, value);
        } else
            properties.put(key, value);
    }

    private static void parseProp(int protocol, String value,
            ContactStruct contact) {
        ContactStruct.ContactMethod cm = new ContactStruct.ContactMethod();
        // kind 3 is an instant messaging contact method
        cm.setKind(3);
        // The protocol travels in the aux data, encoded as a predefined IM protocol. The address
        // itself goes in the data field.
        cm.setAuxData(Contacts.ContactMethods
                .encodePredefinedImProtocol(protocol));
        cm.setData(value);
        contact.addContactmethod(cm);
    }

}
