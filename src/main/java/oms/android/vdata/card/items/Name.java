/*
 * Writes and reads the vCard N and FN properties for a contact. create emits N as last name
 * followed by first name, and emits FN only when a display name exists. parser fills the contact
 * from an N value list or an FN value. It keeps the last-seen name parts in instance fields, and
 * these carry over between calls on the same object.
 */
package oms.android.vdata.card.items;

import android.text.TextUtils;

import java.util.List;

import oms.android.vdata.VComposer;
import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.card.VCardComposer;
import oms.android.vdata.card.VCardException;

public class Name {


    /**
     * Appended after every property line that create writes.
     */
    private String mNewline;

    private String mName = null;
    private String mFirstName = null;
    private String mLastName = null;

    public Name(String newline) {
        mNewline = newline;
    }
    public Name() { }

    public void create(StringBuilder string, ContactStruct contact, String encoding) throws VCardException {
        if (TextUtils.isEmpty(contact.firstName)
                && TextUtils.isEmpty(contact.lastName)) {
            // When both name parts are empty, an N line is still written, carrying an empty value.
            string.append("N").append(VComposer.qpUtf8Encode("", encoding)).append(mNewline);
        } else {
            String data[] = {
                    VCardComposer.escapeTranslator(contact.lastName),
                    VCardComposer.escapeTranslator(contact.firstName)
            };
            string.append("N").append(VComposer.qpUtf8Encode(data, encoding)).append(mNewline);
        }
        if (!TextUtils.isEmpty(contact.getName())) {
            string.append("FN").append(VComposer.qpUtf8Encode(contact.getName(), encoding)).append(mNewline);
        }
    }


    /**
     * Parses the N and FN fields.
     * @param propName String tag;
     * @param v value list;
     * @param propValue String value;
     * @param contact Contact object
     */
    public void parser(String propName, List<String> v, String propValue, ContactStruct contact) {
        // A null or empty value list is ignored for both N and FN, even though FN reads only
        // propValue.
        if ((v == null) || (v.size() < 1)) return;

        if ("N".equalsIgnoreCase(propName)) {
            mLastName = v.get(0);
            contact.lastName = mLastName;
            if ( v.size() == 1) return;
            // The last name is already set from the first item, so this step only adds a first
            // name when the second item is non-empty. For example, [Smith, John] gives Smith and
            // John, and [, John] gives an empty last name and John. With an empty second item, the
            // first name keeps its earlier value.
            if (!TextUtils.isEmpty(v.get(0))
                    && !TextUtils.isEmpty(v.get(1))) {
                mLastName = v.get(0);
                mFirstName = v.get(1);
            } else if (!TextUtils.isEmpty(v.get(1))) {
                mFirstName = v.get(1);
            }
            contact.lastName = mLastName;
            contact.firstName = mFirstName;

        } else if ("FN".equalsIgnoreCase(propName)) {
            mName = propValue;
            contact.setName(mName);
        }
    }

}
