/*
 * Translates email folder records to and from sync payload bytes through EmailFolderXmlHelp.
 * compose needs an EmailFolderStruct and throws ClassCastException for anything else.
 */
package oms.ods.syncml.datastore.email.folder;

import oms.ods.protocol.email.EmailFolderStruct;
import oms.ods.protocol.email.EmailFolderXmlHelp;
import oms.ods.syncml.datastore.IVDataOperator;

public class VEmailFolderOperator implements IVDataOperator {


	public byte[] compose(Object obj) {
		EmailFolderStruct emailFolderStruct = (EmailFolderStruct)obj;
		return EmailFolderXmlHelp.composeEmailFolderXml(emailFolderStruct);
	}

	public Object parse(byte[] data) {
		return EmailFolderXmlHelp.parseEmailFolder(data);
	}


}
