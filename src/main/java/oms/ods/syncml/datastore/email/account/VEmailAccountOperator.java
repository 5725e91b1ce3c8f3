/*
 * Translates email account records to and from sync payload bytes through EmailAccountXmlHelp.
 * compose needs an EmailAccountStruct and throws ClassCastException for anything else.
 */
package oms.ods.syncml.datastore.email.account;

import oms.ods.protocol.email.EmailAccountStruct;
import oms.ods.protocol.email.EmailAccountXmlHelp;
import oms.ods.syncml.datastore.IVDataOperator;

public class VEmailAccountOperator implements IVDataOperator {

	public byte[] compose(Object obj) {
		EmailAccountStruct emailAccountStruct = (EmailAccountStruct)obj;
		return EmailAccountXmlHelp.composeEmailAccountXml(emailAccountStruct);
	}

	public Object parse(byte[] data) {
		return EmailAccountXmlHelp.parseEmailAccount(data);	
	}

}
