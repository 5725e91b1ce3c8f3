package oms.obex.tcp.client;

import javax.obex.Authenticator;
import javax.obex.PasswordAuthentication;

/**
 * Authenticator of the PC side of an OBEX session over TCP. The link is a local port forwarded to
 * the phone, so no secret is shared: a challenge from the phone is answered with no user id and
 * an empty password, and the same empty password is what the phone must answer a challenge with.
 */
public class TcpClientAuthenticator implements Authenticator {
    private static final byte[] PASSWORD = new byte[0];

    @Override
    public PasswordAuthentication onAuthenticationChallenge(String description,
            boolean isUserIdRequired, boolean isFullAccess) {
        return new PasswordAuthentication(null, PASSWORD);
    }

    @Override
    public byte[] onAuthenticationResponse(byte[] userName) {
        return PASSWORD;
    }
}
