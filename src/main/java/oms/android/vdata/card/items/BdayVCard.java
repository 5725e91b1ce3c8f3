/*
 * Sets a contact's birthday from a vCard BDAY value. It tries the dashed yyyy-MM-dd form first and
 * the compact yyyyMMdd form only when that one throws. If both fail, or the value is null or
 * empty, the birthday is left unchanged.
 */
package oms.android.vdata.card.items;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import oms.android.vdata.card.ContactStruct;

public class BdayVCard {

    public static void parser(String bodDate, ContactStruct contact) {
        if (!TextUtils.isEmpty(bodDate)) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd", Locale.US);
                contact.setBirthday(format.parse(bodDate));
            } catch (ParseException e) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat(
                            "yyyyMMdd", Locale.US);
                    contact.setBirthday(format.parse(bodDate));
                } catch (ParseException ex) {
                }
            }
        }
    }
}
