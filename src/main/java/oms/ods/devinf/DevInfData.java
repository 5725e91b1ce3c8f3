/*
 * Turns a device capability XML document into flat device fields. parseData clears the previous
 * values and parses the bytes with a TagCapability. It then copies manufacturer, model, serial
 * number and software version from the General section, and scans its Ext entries for a build
 * version, SD card free space and a contacts-name flag. An XML or IO error is only printed,
 * keeping whatever was set before it.
 */
package oms.ods.devinf;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import oms.ods.obex.objects.capability.tags.TagCapability;
import oms.ods.obex.objects.capability.tags.TagExt;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public class DevInfData {

	private String man;// 制造厂商的名称。

	private String mod;

	private String sn;// 设备的序列号。

	private String sw;

	private String buildVer;

	private boolean sdCard;// sd卡

	private boolean contactsNameOneField;// 通信录是否只有姓名用一个字段存储

	private TagCapability Capability = new TagCapability();

	private long sdCardFreeSpace;

	public String getMan() {
		return man;
	}

	public String getMod() {
		return mod;
	}

	public String getSN() {
		return sn;
	}

	public String getBuildVer() {
		return buildVer;
	}

	public boolean getSDcard() {
		return sdCard;
	}

	public boolean contactsNameOneField() {
		return contactsNameOneField;
	}

	public String getSW() {
		return sw;
	}

	public long getFreeSpace() {
		return sdCardFreeSpace;
	}

	/**
	 * Clears the identity strings and both flags, so a document with no General section or no
	 * matching Ext entry leaves them null or false.
	 */
	private void initData() {
		this.man = null;
		this.mod = null;
		this.sw = null;
		this.sn = null;
		this.buildVer = null;
		this.sdCard = false;
		this.contactsNameOneField = false;
	}

	public void parseData(byte[] data) {
		initData();

		KXmlParser parser = new KXmlParser();
		try {
			parser.setInput(new ByteArrayInputStream(data), "UTF-8");
			this.Capability.parse(parser);

			if (Capability.General != null) {
				this.man = Capability.General.Manufacturer;
				this.mod = Capability.General.Model;
				this.sn = Capability.General.SN;

				if (Capability.General.SW != null)
					this.sw = Capability.General.SW.Version;

				// Ext names match ignoring case; a repeated name overwrites the earlier value,
				// except the contacts flag, which only ever turns on.
				for (TagExt ext : Capability.General.Ext) {
					if (ext.XNam.equalsIgnoreCase("version"))
						this.buildVer = ext.XVal;
					else if (ext.XNam.equalsIgnoreCase("sdcard")) {
						// A value of "0" records no SD card and any positive count records one; a
						// non-numeric value throws NumberFormatException, which is not among the
						// caught exceptions.
						this.sdCardFreeSpace = Long.parseLong(ext.XVal);
						this.sdCard = sdCardFreeSpace > 0;
					} else if (ext.XNam
							.equalsIgnoreCase("CONTACTS_NAME_ONE_FIELD"))
						this.contactsNameOneField = true;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
