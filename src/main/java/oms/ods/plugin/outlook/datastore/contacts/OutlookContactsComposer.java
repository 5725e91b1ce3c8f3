/*
 * Turns Outlook contact items into vCard bytes and back for the datastore. compose converts an
 * OutlookContactItem to a ContactStruct and lets VCardOperator serialize it. parse runs the
 * reverse and returns null when VCardOperator yields null. The oneNameField flag is only passed on
 * to VCardOperator.
 */
package oms.ods.plugin.outlook.datastore.contacts;

import oms.android.vdata.card.ContactStruct;
import oms.mapi.BaseOutlookItemData;
import oms.mapi.OutlookContactItem;
import oms.ods.plugin.outlook.datastore.IOutlookDataComposer;
import oms.ods.syncml.datastore.contacts.VCardOperator;

public class OutlookContactsComposer implements IOutlookDataComposer {
	private VCardOperator vOperator;
	
	public OutlookContactsComposer(boolean oneNameField) {
		vOperator = new VCardOperator();
		this.vOperator.setOneNameField(oneNameField);
	}
	
	@Override
	public byte[] compose(BaseOutlookItemData obj) {
		if (obj != null) {
			// The cast throws ClassCastException for any item that is not an OutlookContactItem.
			OutlookContactItem outlookContact = (OutlookContactItem)obj;
			ContactStruct odsContact = OutlookContactConverter.convertFromOutlookContact(outlookContact);
			byte[] result = vOperator.compose(odsContact);
			return result;
		}
		return null;
	}

	@Override
	public BaseOutlookItemData parse(byte[] data) {
		ContactStruct odsContact = (ContactStruct)vOperator.parse(data);
		if (odsContact != null) {
			OutlookContactItem outlookContact = OutlookContactConverter.convertToOutlookContact(odsContact);
			return outlookContact;
		}
		return null;
	}

}
