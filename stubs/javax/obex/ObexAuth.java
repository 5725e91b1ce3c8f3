/*
 * Part of the stand-in for Android's javax.obex: OBEX authentication. A challenge carries a
 * nonce (tag 0), options (tag 1: bit 0 user id wanted, bit 1 read-only access) and a realm
 * (tag 2, first byte the character set, 0xFF for Unicode); the answer carries the digest
 * MD5(nonce ":" password) (tag 0), the user id (tag 1) and the nonce it answers (tag 2).
 */
package javax.obex;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

final class ObexAuth {

	private ObexAuth() {
	}

	static byte[] challenge(byte[] nonce, String realm, boolean userID, boolean access) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		tag(out, 0, nonce);
		tag(out, 1, new byte[] { (byte) ((userID ? 1 : 0) | (access ? 0 : 2)) });
		if (realm != null) {
			byte[] text = realm.getBytes(StandardCharsets.UTF_16BE);
			byte[] value = new byte[text.length + 1];
			value[0] = (byte) 0xFF;
			System.arraycopy(text, 0, value, 1, text.length);
			tag(out, 2, value);
		}
		return out.toByteArray();
	}

	/** The answer to a challenge, or null when the authenticator gives none. */
	static byte[] respond(byte[] challenge, Authenticator authenticator) {
		byte[] nonce = find(challenge, 0);
		byte[] options = find(challenge, 1);
		byte[] realm = find(challenge, 2);
		int flags = options == null ? 0 : options[0];
		String description = realm == null || realm.length == 0 ? null
				: (realm[0] & 0xFF) == 0xFF
						? new String(realm, 1, realm.length - 1, StandardCharsets.UTF_16BE)
						: new String(realm, 1, realm.length - 1, StandardCharsets.ISO_8859_1);
		PasswordAuthentication password = authenticator.onAuthenticationChallenge(description,
				(flags & 1) != 0, (flags & 2) == 0);
		if (password == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		tag(out, 0, digest(nonce, password.getPassword()));
		if (password.getUserName() != null) {
			tag(out, 1, password.getUserName());
		}
		tag(out, 2, nonce);
		return out.toByteArray();
	}

	/** True when response answers the challenge of nonce with the password the authenticator expects. */
	static boolean verify(byte[] nonce, byte[] response, Authenticator authenticator) {
		if (response == null || authenticator == null) {
			return false;
		}
		byte[] password = authenticator.onAuthenticationResponse(find(response, 1));
		return password != null && Arrays.equals(find(response, 0), digest(nonce, password));
	}

	private static byte[] digest(byte[] nonce, byte[] password) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(nonce);
			md5.update((byte) ':');
			md5.update(password);
			return md5.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void tag(ByteArrayOutputStream out, int tag, byte[] value) {
		out.write(tag);
		out.write(value.length);
		out.write(value, 0, value.length);
	}

	private static byte[] find(byte[] tags, int tag) {
		for (int off = 0; off + 1 < tags.length; off += 2 + (tags[off + 1] & 0xFF)) {
			if (tags[off] == tag) {
				return Arrays.copyOfRange(tags, off + 2, off + 2 + (tags[off + 1] & 0xFF));
			}
		}
		return null;
	}
}
