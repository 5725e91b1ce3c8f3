/*
 * Adapts SmsXml to the vData operator interface: compose encodes an SmsStruct and parse decodes
 * bytes. On failure, either one prints the stack trace and returns null.
 */
package oms.ods.syncml.datastore.sms;

import java.io.IOException;

import oms.ods.protocol.message.SmsStruct;
import oms.ods.protocol.message.SmsXml;
import oms.ods.syncml.datastore.IVDataOperator;

/**
 * 用于解析和生成Sms消息的类
 */
public class SmsOperator implements IVDataOperator {

	public byte[] compose(Object obj) {
		try {
			return SmsXml.compose((SmsStruct) obj);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Catches any Exception, wider than compose's IOException, so any decoding failure returns
	 * null.
	 */
	public Object parse(byte[] buf) {
		try {
			Object obj = SmsXml.parse(buf);
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
