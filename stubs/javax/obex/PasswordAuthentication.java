/*
 * Stand-in for Android's javax.obex.PasswordAuthentication: the user id and password that
 * answer an OBEX authentication challenge.
 */
package javax.obex;

public final class PasswordAuthentication {

	private final byte[] mUserName;

	private final byte[] mPassword;

	public PasswordAuthentication(byte[] userName, byte[] password) {
		mUserName = userName;
		mPassword = password;
	}

	public byte[] getUserName() {
		return mUserName;
	}

	public byte[] getPassword() {
		return mPassword;
	}
}
