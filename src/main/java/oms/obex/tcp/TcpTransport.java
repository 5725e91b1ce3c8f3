package oms.obex.tcp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.obex.ObexTransport;

/**
 * OBEX transport over a connected TCP socket: the session reads and writes the socket's own
 * streams, and closing the transport closes the socket.
 */
public class TcpTransport implements ObexTransport {
    private final Socket mSocket;

    public TcpTransport(Socket socket) {
        mSocket = socket;
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return mSocket.getInputStream();
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        return mSocket.getOutputStream();
    }

    @Override
    public void close() throws IOException {
        mSocket.close();
    }
}
