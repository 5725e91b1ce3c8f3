/*
 * Stand-in for Android's javax.obex.Authenticator: supplies the password for OBEX
 * authentication (digest of nonce ":" password).
 */
package javax.obex;

public interface Authenticator {

	/** Answer to a challenge from the peer; null gives no answer. */
	PasswordAuthentication onAuthenticationChallenge(String description, boolean isUserIdRequired,
			boolean isFullAccess);

	/** Password expected from the peer that answers our challenge with this user id (may be null). */
	byte[] onAuthenticationResponse(byte[] userName);
}
