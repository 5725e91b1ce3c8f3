package oms.syncml.ds.imp.common;

import org.apache.commons.codec.binary.Base64;

public class DataConvert {

	/**
	 * "b64" decodes Base64; any other encoding returns the text's platform-default bytes. Null
	 * text yields null.
	 */
	public static byte[] decode(String encoding, String text) {
		byte[] retValue = null; 

		if("b64".equals(encoding)){
			if(text != null){
				retValue = Base64.decodeBase64(text.getBytes());
			}
		}else{
			// 1) invalid encoding type
			// 2) there aren't encoding type,we use the platform default charset
			if(text != null)
				retValue = text.getBytes();
		}		
		return retValue;
	}

}
