/*
 * Builds the device-information item the server advertises in a SyncML exchange. getDevInfItemData
 * fills a TagDevInf with fixed values, adds one data store through setDataStore, and serializes
 * the tag as a UTF-8 XML document into an in-memory buffer. The resulting bytes are printed and
 * then wrapped in a TagDataBinary for the caller.
 */
package oms.ods.syncml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import oms.syncml.ds.imp.tag.ITag;
import oms.syncml.ds.imp.tag.TagDataBinary;
import oms.syncml.ds.imp.tag.devinfo.TagDataStore;
import oms.syncml.ds.imp.tag.devinfo.TagDevInf;
import oms.syncml.ds.imp.tag.devinfo.TagRxPref;
import oms.syncml.ds.imp.tag.devinfo.TagSyncCap;
import oms.syncml.ds.imp.tag.devinfo.TagTxPref;
import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlSerializer;

/**
* Device information.
*/
class DeviceInfo {
	
	static public ITag getDevInfItemData() {
		TagDevInf TagDevInf = new TagDevInf();
		
		TagDevInf.VerDTD = "1.1";
		TagDevInf.DevID = getDevId();
		TagDevInf.DevTyp = "workstation";
		
		// The data store must be attached before serialization, because put writes the tag tree as
		// it stands at that moment.
		setDataStore(TagDevInf);		
		
		XmlSerializer serializer = SyncmlXml.devInfSerializer();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", null);
			TagDevInf.put(serializer);
			serializer.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// If serialization throws, the exception is only printed, and whatever bytes were already
		// written are still returned.
		byte[] data =  out.toByteArray();
		SyncmlXml.printDevXml(data);
		
		TagDataBinary localDevinfItemData = new TagDataBinary(
			64, data);
		
		return localDevinfItemData;
	}

	private static String getDevId() {
		return "ods";
	}

	private static void setDataStore(TagDevInf TagDevInf) {
		TagDataStore contactsDs = new TagDataStore();
		TagDevInf.addDataStore(contactsDs);
		contactsDs.SourceRef = "card";
		contactsDs.RxPref = new TagRxPref("text/x-vcard", "2.1");
		contactsDs.TxPref = new TagTxPref("text/x-vcard", "2.1");
		// The split turns the literal into six capability strings, "1" through "6".
		contactsDs.SyncCap = new TagSyncCap("1;2;3;4;5;6".split(";"));
	}
}
