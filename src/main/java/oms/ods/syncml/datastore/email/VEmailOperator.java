/*
 * Converts between EmailStruct objects and sync payload bytes by passing both directions to
 * EmailXmlHelp's static methods.
 */
package oms.ods.syncml.datastore.email;

import oms.ods.protocol.email.EmailStruct;
import oms.ods.protocol.email.EmailXmlHelp;
import oms.ods.syncml.datastore.IVDataOperator;

public class VEmailOperator implements IVDataOperator {
	private EmailXmlHelp emailXmlHelp = new EmailXmlHelp();

	public byte[] compose(Object obj) {
		return EmailXmlHelp.composeEmailXml((EmailStruct)obj);
	}

	public Object parse(byte[] data) {
		return EmailXmlHelp.parseEmail(data);
	}

	

}
