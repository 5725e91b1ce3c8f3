/*
 * Runs an OBEX client over a plain TCP socket. connect opens the socket, wraps it in a
 * TcpTransport and ClientSession, and sends CONNECT with the target header; the put, get, set-path
 * and application-parameter methods then each run one operation on that session and report success
 * only for OBEX_HTTP_OK. The socket, transport, session and mConnected are shared state: connect
 * sets them up, disconnect tears them down, and every operation returns false at once while
 * mConnected is false. Another thread can stop a running put or get through setInterupt, and
 * mLastError keeps the final response code of the latest connect, put or get. The transfer methods
 * are synchronized on the instance, so only one of them runs at a time.
 */
package oms.ods.obex.client;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.EventListener;

import javax.obex.ClientOperation;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.ObexTransport;
import javax.obex.ResponseCodes;

import oms.obex.tcp.TcpTransport;
import oms.obex.tcp.client.TcpClientAuthenticator;

public abstract class BaseObexClientImp {
    private static final String TAG = "BaseObexClientImp";
    private final byte[] MIME;

    private ByteArrayOutputStream mInputData;
    private ObexTransport mTransport = null;
    private Socket mSocket = null;
    private ClientSession mSession = null;
    /**
     * Written from another thread through setInterupt and read before each chunk in sendPut and
     * sendGet; both methods reset it to false on entry, so a request made before a transfer starts
     * has no effect.
     */
    private volatile boolean mInterrupted;
    /**
     * Set true around calls that block on the remote peer: CONNECT, the start of a put or get, and
     * each chunk write or read.
     */
    private volatile boolean mWaitingForRemote;

    /**
     * True only after the server answered CONNECT with OBEX_HTTP_OK, and cleared by disconnect.
     */
    protected boolean mConnected = false;
    private byte[] mTarget;
    /**
     * When true, connect adds an authentication challenge so the server must prove itself too.
     */
    private boolean mAuthServer = false;
    /**
     * Mutes the debug and verbose logs of sendPut and sendGet; it is raised only for the length of
     * a heartbeat.
     */
    private boolean mNoLog = false;
    /**
     * Updated by connect and by puts and gets that reach their final response; sendSetPath and
     * sendApprarm leave it alone.
     */
    private int mLastError;

    public boolean isConnected() {
        // The flag is checked first, so a null socket before any connect is never touched;
        // Socket.isConnected stays true even after the socket is closed, so the flag carries the
        // real state.
        if (mConnected && mSocket.isConnected()) {
            return true;
        }
        return false;
    }

    public BaseObexClientImp(byte[] target, byte[] mime) {
        this.mTarget = target;
        this.MIME = mime;
    }

    public boolean isInterrupted() {
        return mInterrupted;
    }

    private void setLastError(int responseCode) {
        mLastError = responseCode;
    }

    public int getLastError() {
        return mLastError;
    }

    private void closeSocket() {
        try {
            // Close failures are only logged; callers reach this only after the socket exists.
            mSocket.close();
        } catch (IOException e) {
            Log.w(TAG, "socket close error", e);
        }
    }

    /**
     * Probes the link by sending one TCP urgent byte, which throws once the connection is broken;
     * with disconnect set, a failed probe also tears the session down.
     */
    protected boolean checkAlive(boolean disconnect) {
        if (!mConnected) {
            return false;
        }
        try {
            mSocket.sendUrgentData(0xFF);
            return true;
        } catch (IOException e) {
            Log.d(TAG, "connect is gone!", e);
            if (disconnect) {
                disconnect();
            }
            return false;
        }
    }

    /**
     * Heartbeat as a real OBEX GET with no name and type "x-obex/heartbeat"; the reply body goes
     * to data, and logging is muted only for this call and restored in finally even if the get
     * throws.
     */
    protected boolean checkAlive(OutputStream data, boolean disconnect) {
        if (!mConnected) {
            return false;
        }
        mNoLog = true;
        try {
            return sendGet(null, "x-obex/heartbeat", data);
        } finally {
            mNoLog = false;
        }
    }

    /**
     * Works in three stages: open the socket, build transport and session, then send CONNECT.
     * Returns true only if the server replied OBEX_HTTP_OK; a failure in the first stage returns
     * false with no socket to close, and later failures close the socket.
     */
    protected final boolean connect(String DestIP, int port) {
        try {
            mSocket = new Socket(DestIP, port);
        } catch (UnknownHostException e) {
            Log.d(TAG, "UnknownHostException:", e);
            return false;
        } catch (IOException e) {
            Log.d(TAG, e);
            return false;
        }

        try {
            mTransport = new TcpTransport(mSocket);
            mSession = new ClientSession(mTransport);
            // Marks only that the session was built; it is reset below so that it ends true only
            // on an OK reply.
            mConnected = true;
        } catch (IOException e1) {
            Log.e(TAG, "OBEX session create error", e1);
            closeSocket();
        }

        if (mConnected) {
            mConnected = false;

            HeaderSet hs = new HeaderSet();
            hs.setHeader(HeaderSet.TARGET, mTarget);

            synchronized (this) {
                mWaitingForRemote = true;
            }

            try {
                // The authenticator answers challenges the server may send back.
                mSession.setAuthenticator(new TcpClientAuthenticator());
                if (mAuthServer) {
                    // Realm "connect", asking for a user ID and full access.
                    hs.createAuthenticationChallenge("connect", true, true);
                }

                HeaderSet retHeaderSet = mSession.connect(hs);
                setLastError(retHeaderSet.responseCode);
                // For example, an OBEX_HTTP_UNAUTHORIZED reply leaves mConnected false, closes the
                // socket, and getLastError returns that code.
                mConnected = retHeaderSet.responseCode == ResponseCodes.OBEX_HTTP_OK;

                if (mConnected) {
                    Log.d(TAG, "OBEX session created");
                } else {
                    Log.d(TAG, "OBEX session connect error");
                    closeSocket();
                }
            } catch (IOException e) {
                Log.d(TAG, "OBEX session connect error ", e);
                closeSocket();
                return false;
            }
        }

        synchronized (this) {
            mWaitingForRemote = false;
        }
        return mConnected;
    }

    /**
     * Sends OBEX DISCONNECT, closes the session and then the transport, logging each failure;
     * mConnected is cleared in every case, and with no session or transport only the flag changes.
     */
    protected final void disconnect() {
        try {
            if (mSession != null) {
                mSession.disconnect(null);
                Log.d(TAG, "OBEX session disconnected");
                mSession.close();
                Log.d(TAG, "OBEX session closed");
            }
            mSession = null;
        } catch (IOException e) {
            Log.w(TAG, "OBEX session disconnect/close error", e);
        }
        if (mTransport != null) {
            try {
                mTransport.close();
            } catch (IOException e) {
                Log.e(TAG, "mTransport.close error");
            }
        }
        mConnected = false;
    }

    /**
     * Meant to be called from another thread during a transfer; the loop stops before the next
     * chunk and aborts the operation.
     */
    public void setInterupt() {
        mInterrupted = true;
    }

    public void resetInterupt() {
        mInterrupted = false;
    }

    /**
     * One OBEX header id with its value for HeaderSet.setHeader; the value must match the header's
     * type (String for NAME, byte[] for OBJECT_CLASS), otherwise setHeader throws and sendPut
     * returns false.
     */
    public static class HeaderPair {
        public int id;
        public Object value;

        public HeaderPair(int id, Object value) {
            this.id = id;
            this.value = value;
        }
    }

    /**
     * Called after each chunk with the bytes done so far, the total length, and the size of the
     * last chunk.
     */
    public interface WorkListener extends EventListener {
        void onWork(long position, long length, long readLength);
    }

    /**
     * Builds a PUT from the given headers plus a LENGTH taken from inputStream.available(), so the
     * length is right only for streams whose available() reports everything left, such as
     * ByteArrayInputStream. The body then goes in packet-sized chunks until all len bytes are
     * sent, an interrupt arrives, or the server answers something other than OK or CONTINUE.
     */
    protected final synchronized boolean sendPut(HeaderPair[] headers, InputStream inputStream,
            WorkListener wl) {
        if (!mNoLog) {
            Log.d(TAG, "sendPut");
        }
        if (!mConnected) {
            return false;
        }
        int responseCode = -1;
        // Clears any interrupt left over from an earlier transfer.
        mInterrupted = false;
        ClientOperation putOperation = null;
        BufferedInputStream bis = null;
        try {
            HeaderSet request = new HeaderSet();

            // A null headers array throws here and is caught below, giving false.
            for (HeaderPair pair : headers) {
                request.setHeader(pair.id, pair.value);
            }

            long len = 0;
            if (inputStream != null) {
                len = inputStream.available();
                bis = new BufferedInputStream(inputStream, 16384);
            }
            request.setHeader(HeaderSet.LENGTH, len);
            OutputStream outputStream = null;

            synchronized (this) {
                mWaitingForRemote = true;
            }

            try {
                putOperation = (ClientOperation) mSession.put(request);
            } catch (IOException e) {
                Log.e(TAG, "Error when put HeaderSet ", e);
                return false;
            }

            synchronized (this) {
                mWaitingForRemote = false;
            }

            if (inputStream == null) {
                // A header-only PUT with LENGTH 0; the server's answer alone decides the result,
                // and mLastError is not updated.
                return putOperation.getResponseCode() == ResponseCodes.OBEX_HTTP_OK;
            }
            try {
                outputStream = putOperation.openOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "Error when openOutputStream", e);
                return false;
            }

            int position = 0;
            int readLength = 0;
            boolean okToProceed = true;
            long timestamp = 0;
            // Each read asks for at most one packet's worth; with a 4096-byte packet size a
            // 10000-byte stream is read in pieces of up to 4096 bytes.
            int outputBufferSize = putOperation.getMaxPacketSize();
            byte[] buffer = new byte[outputBufferSize];
            HeaderSet recHeader = putOperation.getReceivedHeader();

            // If the stream ends before len bytes, read returns -1, the write with a negative
            // length throws, and the catch below returns false.
            while (!mInterrupted && okToProceed && (position != len)) {
                timestamp = System.currentTimeMillis();
                readLength = bis.read(buffer, 0, outputBufferSize);
                synchronized (this) {
                    mWaitingForRemote = true;
                }
                outputStream.write(buffer, 0, readLength);
                synchronized (this) {
                    mWaitingForRemote = false;
                }
                try {
                    responseCode = recHeader.getResponseCode();
                } catch (IOException ieo) {
                    // A failure to read the code counts as OK, so the loop keeps going and the
                    // final response code decides the result.
                    responseCode = ResponseCodes.OBEX_HTTP_OK;
                }
                if (!mNoLog) {
                    Log.v(TAG, "Response code is " + responseCode);
                }
                if (responseCode == ResponseCodes.OBEX_HTTP_OK
                        || responseCode == ResponseCodes.OBEX_HTTP_CONTINUE) {
                    okToProceed = true;
                    position += readLength;
                    if (!mNoLog) {
                        Log.v(TAG, " Sending put position = " + position + " readLength "
                                + readLength + " bytes took "
                                + (System.currentTimeMillis() - timestamp) + " ms");
                    }
                } else {
                    okToProceed = false;
                }
                // The listener also runs after a rejected chunk, with position left unchanged.
                if (null != wl) {
                    wl.onWork(position, len, readLength);
                }
            }

            if (mInterrupted) {
                putOperation.abort();
            }

            // The final code is read before the stream is closed and is kept in mLastError.
            responseCode = putOperation.getResponseCode();
            outputStream.close();

            setLastError(responseCode);
            return responseCode == ResponseCodes.OBEX_HTTP_OK;
        } catch (Exception e) {
            Log.e(TAG, e);
            return false;
        } finally {
            try {
                if (bis != null) {
                    // Closing the buffered wrapper also closes the caller's inputStream.
                    bis.close();
                }
                if (putOperation != null) {
                    putOperation.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error when closing stream after send", e);
            }
        }
    }

    /**
     * Sends NAME and TYPE headers only.
     */
    protected final boolean sendPut(String name, String type, InputStream inputStream,
            WorkListener wl) {
        HeaderPair[] pairs = new HeaderPair[] {
                new HeaderPair(HeaderSet.NAME, name),
                new HeaderPair(HeaderSet.TYPE, type)
        };
        return sendPut(pairs, inputStream, wl);
    }

    /**
     * Adds the raw customData bytes as the OBJECT_CLASS header.
     */
    protected final boolean sendPut(String name, String type, byte[] customData,
            InputStream inputStream, WorkListener wl) {
        HeaderPair[] pairs = new HeaderPair[] {
                new HeaderPair(HeaderSet.NAME, name),
                new HeaderPair(HeaderSet.TYPE, type),
                new HeaderPair(HeaderSet.OBJECT_CLASS, customData)
        };
        return sendPut(pairs, inputStream, wl);
    }

    protected final boolean sendPut(String name, String type, String customData,
            InputStream inputStream, WorkListener wl) {
        // Encodes customData with the platform default charset; a null customData throws before
        // anything is sent.
        return sendPut(name, type, customData.getBytes(), inputStream, wl);
    }

    protected final boolean sendPut(String name, String type, byte[] data) {
        // Sends the whole array with no progress listener; available() on the array stream gives
        // data.length as LENGTH.
        return sendPut(name, type, new ByteArrayInputStream(data), null);
    }

    /**
     * Sends SETPATH with NAME set to path; backup moves to the parent folder first, and create
     * lets the server make a missing folder. Returns true only for OBEX_HTTP_OK.
     */
    protected final synchronized boolean sendSetPath(String path, boolean backup, boolean create) {
        Log.d(TAG, "sendSetPath");
        if (!mConnected) {
            return false;
        }

        HeaderSet request = new HeaderSet();
        HeaderSet recHeader;
        try {
            request.setHeader(HeaderSet.NAME, path);
            recHeader = mSession.setPath(request, backup, create);
            if (recHeader.responseCode == ResponseCodes.OBEX_HTTP_OK) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            Log.e(TAG, e);
            return false;
        }
    }

    /**
     * Sends a header-only PUT whose APPLICATION_PARAMETER holds "opName:from:to" in the default
     * charset, so ("copy", "a", "b") sends "copy:a:b". There is no name, type or body, and the
     * operation is closed in finally.
     */
    protected final synchronized boolean sendApprarm(String opName, String from, String to) {
        Log.d(TAG, "sendApprarm");
        if (!mConnected) {
            return false;
        }
        ClientOperation putOperation = null;
        HeaderSet request = new HeaderSet();
        try {
            String apprarm = String.format("%s:%s:%s", opName, from, to);
            request.setHeader(HeaderSet.APPLICATION_PARAMETER, apprarm.getBytes());
            putOperation = (ClientOperation) mSession.put(request);
            return putOperation.getResponseCode() == ResponseCodes.OBEX_HTTP_OK;
        } catch (IOException e) {
            Log.e(TAG, e);
            return false;
        } finally {
            try {
                if (putOperation != null) {
                    putOperation.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error when closing stream after send", e);
            }
        }
    }

    /**
     * Same get without a progress listener.
     */
    protected final boolean sendGet(String name, String type, OutputStream outputStream) {
        return sendGet(name, type, outputStream, null);
    }

    /**
     * Sends a GET with NAME and TYPE only when they are non-null, then copies the reply body
     * through a 64 KiB buffer into outputStream until the stream ends, an interrupt arrives, or a
     * reply other than OK or CONTINUE comes. Returns true only if the final response code is
     * OBEX_HTTP_OK.
     */
    protected final synchronized boolean sendGet(String name, String type, OutputStream outputStream, WorkListener wl) {
        if (!mNoLog) {
            Log.d(TAG, "sendGet");
        }
        if (!mConnected) {
            return false;
        }
        mInterrupted = false;
        boolean retValue = true;
        int status = 200;
        int responseCode = -1;
        ClientOperation getOperation = null;
        BufferedOutputStream bos = null;
        try {
            HeaderSet request = new HeaderSet();

            if (name != null) {
                request.setHeader(HeaderSet.NAME, name);
            }

            if (type != null) {
                request.setHeader(HeaderSet.TYPE, type);
            }

            InputStream inputStream = null;

            synchronized (this) {
                mWaitingForRemote = true;
            }

            try {
                getOperation = (ClientOperation) mSession.get(request);
            } catch (IOException e) {
                status = 496;
                Log.e(TAG, "Error when get HeaderSet ", e);
                return false;
            }

            synchronized (this) {
                mWaitingForRemote = false;
            }

            try {
                inputStream = getOperation.openInputStream();
            } catch (IOException e) {
                status = 496;
                Log.e(TAG, "Error when openInputStream", e);
                return false;
            }

            int position = 0;
            int readLength = 0;
            boolean okToProceed = true;
            long timestamp = 0;
            int outputBufferSize = getOperation.getMaxPacketSize();
            byte[] buffer = new byte[outputBufferSize];

            bos = new BufferedOutputStream(outputStream, 65536);
            HeaderSet recHeader = getOperation.getReceivedHeader();
            // Null when the server sends no LENGTH; the listener then gets -1 as the length.
            Long len = (Long) recHeader.getHeader(HeaderSet.LENGTH);

            while (!mInterrupted && okToProceed) {
                timestamp = System.currentTimeMillis();
                synchronized (this) {
                    mWaitingForRemote = true;
                }
                // Blocks until data arrives; -1 marks the end of the body and leaves the loop.
                readLength = inputStream.read(buffer);
                synchronized (this) {
                    mWaitingForRemote = false;
                }

                responseCode = recHeader.getResponseCode();
                retValue = responseCode == ResponseCodes.OBEX_HTTP_OK
                        || responseCode == ResponseCodes.OBEX_HTTP_CONTINUE;
                if (readLength != -1) {
                    if (!mNoLog) {
                        Log.v(TAG, "Response code is " + responseCode);
                    }
                    // On a bad reply the bytes just read are dropped and the loop stops after the
                    // listener call.
                    if (!retValue) {
                        okToProceed = false;
                    } else {
                        bos.write(buffer, 0, readLength);
                        position += readLength;
                        if (!mNoLog) {
                            Log.v(TAG, "get position = " + position + " readLength " + readLength
                                    + " bytes took " + (System.currentTimeMillis() - timestamp)
                                    + " ms");
                        }
                    }
                    if (null != wl) {
                        // For example, after three 1000-byte reads the listener gets position 3000
                        // and readLength 1000.
                        wl.onWork(position, len != null ? len : -1, readLength);
                    }
                } else {
                    if (!mNoLog) {
                        Log.d(TAG, "Receive file reached stream end at position" + position);
                    }
                    break;
                }
            }

            // Flushed before the final check, so every byte accepted so far reaches the caller
            // even if the result is false.
            bos.flush();

            if (mInterrupted) {
                getOperation.abort();
            }
            responseCode = getOperation.getResponseCode();
            setLastError(responseCode);
            retValue = responseCode == ResponseCodes.OBEX_HTTP_OK;
            inputStream.close();
            return retValue;
        } catch (Exception e) {
            Log.e(TAG, e);
            return false;
        } finally {
            try {
                if (bos != null) {
                    // Closing the buffered wrapper also closes the caller's outputStream,
                    // including the one passed to checkAlive.
                    bos.close();
                }
                if (getOperation != null) {
                    getOperation.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error when closing stream after read", e);
            }
        }
    }
}
