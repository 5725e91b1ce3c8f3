/*
 * Stand-in for the Android framework's android.text.TextUtils (no registry serves it):
 * only the member the project calls.
 */
package android.text;

public class TextUtils {

	/** True for null or a zero-length sequence. */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}
}
