/*
 * Converts postal addresses between vCard ADR properties and contact methods of kind 2. parser
 * takes the seven split ADR components and the TYPE parameters, and fills any missing component
 * with an empty string. It hands the seven components to AddressFieldsParser, and that parser's
 * combined text becomes the stored data. compose reverses this: it re-reads the stored text into
 * seven fields, escapes each one and emits a single ADR line ending in CRLF. AddrData is a
 * separate holder that keeps the same seven components in vCard order and can render or split the
 * semicolon-joined form.
 */
package oms.android.vdata.card.items;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import oms.android.vdata.VComposer;
import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.card.VCardComposer;

public class AddrVCard {

    public static class AddrData {
        /**
         * Holds the seven components in vCard ADR order, indexed by the constants below; slots
         * that are never set stay null.
         */
        private String[] datas = new String[INDEX_LENGTH];

        private static final int INDEX_POST_OFFICE = 0;
        private static final int INDEX_Extended = 1;
        private static final int INDEX_Street = 2;
        private static final int INDEX_Locality = 3;
        private static final int INDEX_Region = 4;
        private static final int INDEX_Postal_Code = 5;
        private static final int INDEX_Country = 6;
        private static final int INDEX_LENGTH = 7;

        public String getPostOffice(){
            return datas[INDEX_POST_OFFICE];
        }
        public void setPostOffice(String postOffice){
            datas[INDEX_POST_OFFICE] = postOffice;
        }

        public String getExtendedAddress(){
            return datas[INDEX_Extended];
        }
        public void setExtendedAddress(String extendedAddress){
            datas[INDEX_Extended] = extendedAddress;
        }

        public String getStreet(){
            return datas[INDEX_Street];
        }
        public void setStreet(String street){
            datas[INDEX_Street] = street;
        }

        public String getLocality(){
            return datas[INDEX_Locality];
        }
        public void setLocality(String locality){
            datas[INDEX_Locality] = locality;
        }

        public String getRegion(){
            return datas[INDEX_Region];
        }
        public void setRegion(String region){
            datas[INDEX_Region] = region;
        }

        public String getPostalCode(){
            return datas[INDEX_Postal_Code];
        }
        public void setPostalCode(String postalCode){
            datas[INDEX_Postal_Code] = postalCode;
        }

        public String getCountry(){
            return datas[INDEX_Country];
        }
        public void setCountry(String country){
            datas[INDEX_Country] = country;
        }

        //POST OFFICE ADDRESS;EXTENDED ADDRESS;STREET;LOCALITY;REGION;POSTAL CODE;COUNTRY NAME
        @Override
        public String toString(){
            StringBuilder builder = new StringBuilder();
            // All seven slots are always written, so empty components keep their position; with
            // only the street set to Main the result is ;;Main;;;; with six separators.
            for (int i = 0; i < INDEX_LENGTH; i++){
                addItem(builder, i);
            }
            return builder.toString();
        }

        private void addItem(StringBuilder builder, int index)
        {
            // A null slot is written as nothing, so its position is kept and the text null never
            // appears.
            if (datas == null || datas.length <= index || datas[index] == null)
                builder.append("");
            else
                builder.append(datas[index]);

            // The separator follows every slot except the last, so the output has no trailing
            // semicolon.
            if (index < INDEX_LENGTH-1)
                builder.append(";");
        }

        public static AddrData parse(String value) {
            // String.split drops trailing empty strings, so a;;c;; yields three items and slots 3
            // to 6 stay null. A null value throws NullPointerException. Items beyond the seventh
            // are ignored because of the loop bound.
            String[] addrItems = value.split(";");
            AddrData addrData = new AddrData();
            for (int i = 0; i < addrItems.length && i < INDEX_LENGTH; i++)
            {
                addrData.datas[i] = addrItems[i];
            }
            return addrData;
        }
    }

    public static void parser(Map<String, Collection<String>> paramMap,
            List<String> propValueList, ContactStruct contact) {

        // A property whose values are all empty strings adds no contact method, and an empty list
        // counts as empty too. A null element would throw here.
        boolean isEmpty = true;
        for (String value : propValueList) {
            if (value.length() > 0) {
                isEmpty = false;
                break;
            }
        }
        if (isEmpty) {
            return;
        }

        ContactStruct.ContactMethod contactMethod = new ContactStruct.ContactMethod();
        int type = -1;
        String label = "";
        boolean isPrimary = false;

        Collection<String> typeCollection = paramMap.get("TYPE");
        if (typeCollection != null) {
            // Parameters are compared upper-cased, and each HOME or WORK overwrites the previous
            // one, so the last one listed wins; any other value is ignored.
            for (String typeString : typeCollection) {
                typeString = typeString.toUpperCase();
                if (typeString.equals("HOME")) {
                    type = 1;
                } else if (typeString.equals("WORK")) {
                    type = 2;
                }
            }
        }

        String mailbox = "";
        String detail = "";
        String street = "";
        String locality = "";
        String region = "";
        String postalCode = "";
        String country = "";

        // When neither HOME nor WORK was given, type 3 is used.
        if (type < 0) {
            type = 3;
        }
        String[] addresses = propValueList.toArray(new String[propValueList
                .size()]);
        // Each length guard keeps short lists in bounds: a list of three values sets mailbox,
        // detail and street, and leaves the other four as empty strings.
        if (addresses.length > 0) {
            mailbox = addresses[0];
        }
        if (addresses.length > 1) {
            detail = addresses[1];
        }
        if (addresses.length > 2) {
            street = addresses[2];
        }
        if (addresses.length > 3) {
            locality = addresses[3];
        }
        if (addresses.length > 4) {
            region = addresses[4];
        }
        if (addresses.length > 5) {
            postalCode = addresses[5];
        }
        if (addresses.length > 6) {
            country = addresses[6];
        }
        AddressFieldsParser parser = new AddressFieldsParser(mailbox, detail,
                street, locality, region, postalCode, country);
        // isPrimary is not changed above, so the method is stored with pref false.
        contactMethod.setData(parser.getFullData() );
        contactMethod.setKind(2);
        contactMethod.setType(type);
        contactMethod.setPref(isPrimary);

        contact.addContactmethod(contactMethod);

    }

    public static String compose(ContactStruct.ContactMethod method, String encoding) {
         StringBuilder mResult = new StringBuilder();
         mResult.append("ADR");
         // Only types 1 and 2 add a parameter; any other type, including the parser's fallback 3,
         // gives a bare ADR.
         switch (method.getType()) {
            case 1:
                mResult.append(";HOME");
                break;
            case 2:
                mResult.append(";WORK");
                break;
        }
        AddressFieldsParser addrField = new AddressFieldsParser(method.getData());
        // Each component goes through escapeTranslator on its own, then the whole array is encoded
        // together in mailbox-to-country order, which matches the order parser reads.
        String data[] = {
                VCardComposer.escapeTranslator(addrField.getMailbox()),
                VCardComposer.escapeTranslator(addrField.getDetail()),
                VCardComposer.escapeTranslator(addrField.getStreet()),
                VCardComposer.escapeTranslator(addrField.getLocality()),
                VCardComposer.escapeTranslator(addrField.getRegion()),
                VCardComposer.escapeTranslator(addrField.getPostalCode()),
                VCardComposer.escapeTranslator(addrField.getCountry())};

        // The encoded value goes through foldingString with argument 1 and then gets CRLF, so the
        // result is one complete property line.
        mResult.append( VCardComposer.foldingString(VComposer.qpUtf8Encode(data, encoding), 1) ).append("\r\n");

        return mResult.toString();
    }
}
