/*
 * Part of the phone stand-in: the device-information service (CONNECT without TARGET). GET of
 * TYPE x-obex/capability answers the capability XML built from the folder's settings; GET of
 * TYPE x-obex/heartbeat answers OK, carrying the queued phone messages when there are any.
 */
package phone;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;

import oms.ods.obex.objects.capability.tags.TagCapability;
import oms.ods.obex.objects.capability.tags.TagExt;
import oms.ods.obex.objects.capability.tags.TagGeneral;
import oms.ods.obex.objects.capability.tags.TagSW;

import org.kxml2.io.KXmlSerializer;

class DevInfService extends ServerRequestHandler {
	private final PhoneFolder mFolder;

	DevInfService(PhoneFolder folder) {
		mFolder = folder;
	}

	@Override
	public int onGet(Operation operation) {
		try {
			Object type = operation.getReceivedHeader().getHeader(HeaderSet.TYPE);
			if ("x-obex/capability".equals(type)) {
				return PhoneServer.send(operation, capability());
			}
			if ("x-obex/heartbeat".equals(type)) {
				return PhoneServer.send(operation, mFolder.takeMessages());
			}
			return ResponseCodes.OBEX_HTTP_BAD_REQUEST;
		} catch (IOException e) {
			return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
		}
	}

	private byte[] capability() throws IOException {
		TagCapability capability = new TagCapability();
		capability.Version = "1.0";
		TagGeneral general = new TagGeneral();
		general.Manufacturer = mFolder.setting(PhoneFolder.MANUFACTURER);
		general.Model = mFolder.setting(PhoneFolder.MODEL);
		general.SN = mFolder.setting(PhoneFolder.SERIAL_NUMBER);
		general.SW = new TagSW();
		general.SW.Version = mFolder.setting(PhoneFolder.SOFTWARE_VERSION);
		general.SW.Date = mFolder.setting(PhoneFolder.SOFTWARE_DATE);
		general.Ext.add(ext("version", mFolder.setting(PhoneFolder.BUILD_VERSION)));
		general.Ext.add(ext("sdcard", mFolder.setting(PhoneFolder.SDCARD_FREE)));
		if (Boolean.parseBoolean(mFolder.setting(PhoneFolder.CONTACTS_NAME_ONE_FIELD))) {
			general.Ext.add(ext("CONTACTS_NAME_ONE_FIELD", "1"));
		}
		capability.General = general;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		KXmlSerializer serializer = new KXmlSerializer();
		serializer.setOutput(out, "UTF-8");
		capability.put(serializer);
		serializer.flush();
		return out.toByteArray();
	}

	private static TagExt ext(String name, String value) {
		TagExt ext = new TagExt();
		ext.XNam = name;
		ext.XVal = value;
		return ext;
	}
}
