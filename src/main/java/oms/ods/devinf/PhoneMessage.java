/*
 * Holds one device message: its id text in Message and string parameters in Params, filled by
 * parseMessage or AddParam; Hashtable rejects null names or values.
 */
package oms.ods.devinf;

import java.util.Hashtable;

public class PhoneMessage {
	public final static String PN_ACTION = "action";//消息参数名：对于PM_SDCardChange消息表示SDCard状态

	public final static String PM_SDCardChange = "ExternalCardChange";

	public String Message;

	public Hashtable<String, String> Params = new Hashtable<String, String>();

	public PhoneMessage(String msg) {
		this.Message = msg;
	}

	public void AddParam(String name, String value) {
		Params.put(name, value);
	}
}
