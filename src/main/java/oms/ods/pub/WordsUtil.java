/*
 * Character-level helpers that push text through a named charset, with UTF-8 as the default when
 * the encoding is null. encode turns a string into bytes and back into a string in that charset,
 * and the two public methods build on this round trip.
 */
package oms.ods.pub;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class WordsUtil { 

	private final static String ENCODE_UTF_8 = "UTF-8";
	
    /**
     * Keeps at most maxLength chars from the start of value, counted as UTF-16 units rather than
     * bytes, copying each char for which encode returns non-null.
     */
    public static String subByChar(String value, String encoding, int maxLength) {
    	String reStr = "";
    	
    	if(null == encoding){
    		encoding = ENCODE_UTF_8;
    	}
    	
    	char[] temp = value.toCharArray();
    	
    	for(int i = 0; i < maxLength && i < temp.length; i++){
    		String tempEncode = encode(String.valueOf(temp[i]), encoding);
    		if(null != tempEncode){
    			reStr += temp[i];
    		}
    	}
    	
    	return reStr;
    } 
    
    /**
     * Returns the char length of the round-tripped string, not its byte count: "中文" in UTF-8 gives
     * 2 although six bytes are produced.
     */
    public static int getEncodingLength(String value, String encoding) {
		int valueLength = 0; 

		if(null == value){
			return 0;
		}
		
    	if(null == encoding){
    		encoding = ENCODE_UTF_8;
    	}
    	
    	String encodingValue = encode(value, encoding);
    	valueLength = encodingValue.length();
    	return valueLength; 
    }
    
    private static String encode(String value, String strEncoding) {
    	Charset charset = Charset.forName(strEncoding);
    	// Charset.encode replaces characters the charset cannot map with its replacement bytes, so
    	// such characters come back changed instead of dropped.
    	ByteBuffer byteBuffer = charset.encode(value);
    	byte[]bytes = new byte[byteBuffer.remaining()];
    	byteBuffer.get(bytes);
    	String temp = null;
    	try {
    		temp = new String(bytes, strEncoding);
    	} catch (UnsupportedEncodingException e) {
    		return null;
    	}
    	return temp;
    } 
}
