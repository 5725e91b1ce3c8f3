/*
 * Static checks for contact field text. Every check accepts null. The phone, ASCII and email
 * checks reject text longer than 128 characters.
 */
package oms.ods.ui.contacts.editor;

public final class CheckFieldHelper {
	
	/**
	 * Accepts the empty string; otherwise every character must be between '0' and '9'.
	 */
	public static boolean isNumber(String oneString) {
		if(oneString == null)
			return true;
		
		char oneChar;
		for(int i = 0; i < oneString.length(); ++i) {
			oneChar = oneString.charAt(i);
			if(oneChar > '9' || oneChar < '0')
				return false;
		}
		return true;
	}
	
	public static boolean isPhoneNumber(String oneString) {
		if(oneString == null)
			return true;
		
		if(oneString.length() > 128)
			return false;
		
		// Each character must appear in this set, so "+1 (555)" passes and "x" fails.
		String validChar = "1234567890*#+ABC,TP!Wabctpw@()- " ;
		char oneChar;
		for(int i = 0; i < oneString.length(); ++i) {
			oneChar = oneString.charAt(i);
			if(!validChar.contains(String.valueOf(oneChar))) {
				return false;
			}
		}
		return true;
	}
	
	public static boolean isAsc(String oneString) {
		if(oneString == null)
			return true;
		
		if(oneString.length() > 128)
			return false;
		
		char oneChar;
		for(int i = 0; i < oneString.length(); ++i) {
			oneChar = oneString.charAt(i);
			// Only printable ASCII from space to '~' passes.
			if(oneChar > '~' || oneChar < ' ')
				return false;
		}
		return true; 
	}

	public static boolean isEmail(String oneString) {
		if(oneString == null)
			return true;
		
		if(oneString.length() > 128)
			return false;
		
		// Beyond the ASCII check, the only test is that a non-empty value contains '@': "a@b"
		// passes and "ab" fails.
		if(!isAsc(oneString))
			return false;
		
		if(oneString.isEmpty())
			return true;
		
		if(oneString.contains("@"))
			return true;
		
		return false;
	}
}
