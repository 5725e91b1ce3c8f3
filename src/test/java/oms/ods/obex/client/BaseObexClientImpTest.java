/*
 * Tests BaseObexClientImp over real OBEX sessions on a loopback socket. Before each test a daemon
 * thread accepts connections and gives each one a ServerSession backed by the shared Peer, which
 * records the CONNECT target and the SETPATH name and flags, stores PUT bodies by name, serves GET
 * bodies in 1000-byte writes, and can refuse CONNECT or PUT on demand. The tests cover connect,
 * put, get, setpath and disconnect on one session; refusals failing the call while getLastError
 * keeps the code; and setInterupt from a progress callback aborting a GET while the session stays
 * usable.
 */
package oms.ods.obex.client;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.ServerSession;

import oms.obex.tcp.TcpTransport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BaseObexClientImpTest {

	/** The phone's side: files by NAME, the last TARGET and SETPATH, and refusals on demand. */
	private static class Peer extends ServerRequestHandler {
		final Map<String, byte[]> files = new ConcurrentHashMap<>();
		/**
		 * TARGET of the last CONNECT; null when the client sends none.
		 */
		volatile byte[] target;
		volatile String path;
		volatile boolean backup, create, aborted;
		volatile long putLength;
		/**
		 * The CONNECT and PUT answers; tests change them between calls from another thread than
		 * the session's, hence volatile.
		 */
		volatile int connectCode = ResponseCodes.OBEX_HTTP_OK;
		volatile int putCode = ResponseCodes.OBEX_HTTP_OK;

		@Override
		public int onConnect(HeaderSet request, HeaderSet reply) {
			try {
				target = (byte[]) request.getHeader(HeaderSet.TARGET);
			} catch (IOException e) {
				return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
			}
			return connectCode;
		}

		@Override
		public int onSetPath(HeaderSet request, HeaderSet reply, boolean backup, boolean create) {
			try {
				path = (String) request.getHeader(HeaderSet.NAME);
			} catch (IOException e) {
				return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
			}
			this.backup = backup;
			this.create = create;
			return ResponseCodes.OBEX_HTTP_OK;
		}

		@Override
		public int onPut(Operation operation) {
			// A refusal is answered before any body is read.
			if (putCode != ResponseCodes.OBEX_HTTP_OK) {
				return putCode;
			}
			try {
				HeaderSet request = operation.getReceivedHeader();
				// The LENGTH the client announced, compared with the body size by the first test.
				putLength = (Long) request.getHeader(HeaderSet.LENGTH);
				files.put((String) request.getHeader(HeaderSet.NAME), operation.openInputStream().readAllBytes());
				return ResponseCodes.OBEX_HTTP_OK;
			} catch (IOException e) {
				return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
			}
		}

		@Override
		public int onGet(Operation operation) {
			try {
				byte[] data = files.get((String) operation.getReceivedHeader().getHeader(HeaderSet.NAME));
				HeaderSet reply = new HeaderSet();
				// LENGTH goes out first, so the client knows the total; the abort test reads it in
				// its progress callback.
				reply.setHeader(HeaderSet.LENGTH, (long) data.length);
				operation.sendHeaders(reply);
				OutputStream out = operation.openOutputStream();
				// Writes in 1000-byte pieces: 200000 bytes take 200 writes.
				for (int off = 0; off < data.length; off += 1000) {
					out.write(data, off, Math.min(1000, data.length - off));
				}
				return ResponseCodes.OBEX_HTTP_OK;
			} catch (IOException e) {
				// Writes fail once the client has aborted; this flag records that.
				aborted = true;
				return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
			}
		}
	}

	private static class Client extends BaseObexClientImp {
		Client(byte[] target) {
			super(target, "application/zip".getBytes());
		}
	}

	private final Peer mPeer = new Peer();
	private ServerSocket mServer;

	@Before
	public void startPeer() throws IOException {
		// Port 0 lets the system choose a free port, read back with getLocalPort; the socket binds
		// to loopback only.
		mServer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket socket = mServer.accept();
					// Every accepted socket gets its own session, all sharing mPeer.
					new ServerSession(new TcpTransport(socket), mPeer, null);
				}
			} catch (IOException e) {
				// server socket closed
			}
		});
		// A daemon thread cannot keep the JVM alive after the tests.
		accept.setDaemon(true);
		accept.start();
	}

	@After
	public void stopPeer() throws IOException {
		// Closing makes accept throw, which ends the accept loop.
		mServer.close();
	}

	private static byte[] randomBytes(int size) {
		byte[] data = new byte[size];
		// Seeded with the size, so a given size always yields the same bytes.
		new Random(size).nextBytes(data);
		return data;
	}

	@Test(timeout = 20000)
	public void putGetAndSetPathRunOverOneSessionOpenedWithItsTarget() {
		byte[] target = "F9EC7BC4-953C-11d2-984E-525400DC9E09".getBytes();
		Client client = new Client(target);
		assertTrue(client.connect("127.0.0.1", mServer.getLocalPort()));
		assertArrayEquals(target, mPeer.target);

		// Larger than one packet: the body goes out over several PUT packets and comes back over
		// several GET responses.
		byte[] body = randomBytes(200000);
		// A non-ASCII name checks that the NAME header carries it intact.
		assertTrue(client.sendPut("ünïcode.bin", "application/*", new ByteArrayInputStream(body), null));
		assertArrayEquals(body, mPeer.files.get("ünïcode.bin"));
		assertEquals(body.length, mPeer.putLength);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(client.sendGet("ünïcode.bin", "application/*", out));
		assertArrayEquals(body, out.toByteArray());

		// sendSetPath's two flags reach the peer as backup and create, in that order.
		assertTrue(client.sendSetPath("/sdcard/", false, true));
		assertEquals("/sdcard/", mPeer.path);
		assertFalse(mPeer.backup);
		assertTrue(mPeer.create);

		client.disconnect();
		assertFalse(client.isConnected());
		// After disconnect a GET fails instead of reaching the peer.
		assertFalse(client.sendGet("ünïcode.bin", "application/*", new ByteArrayOutputStream()));
	}

	@Test(timeout = 20000)
	public void refusalsFailTheCallAndKeepTheCode() {
		// The device-information client connects with no TARGET.
		mPeer.connectCode = ResponseCodes.OBEX_HTTP_UNAVAILABLE;
		Client client = new Client(null);
		// The refused connect leaves the client disconnected; the peer records no target.
		assertFalse(client.connect("127.0.0.1", mServer.getLocalPort()));
		assertFalse(client.isConnected());
		// The refusal's response code is kept as the last error.
		assertEquals(211, client.getLastError());
		assertNull(mPeer.target);

		mPeer.connectCode = ResponseCodes.OBEX_HTTP_OK;
		assertTrue(client.connect("127.0.0.1", mServer.getLocalPort()));
		mPeer.putCode = ResponseCodes.OBEX_HTTP_UNAVAILABLE;
		// The body spans many packets, so the client has to stop sending on the refusal.
		assertFalse(client.sendPut("do_backup", "text/xml", new ByteArrayInputStream(randomBytes(300000)), null));
		assertEquals(211, client.getLastError());

		// The refusal came on the first packet; the session is still in step.
		mPeer.files.put("backup_list", "<BackupList/>".getBytes());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(client.sendGet("backup_list", "text/xml", out));
		assertEquals("<BackupList/>", out.toString());
		// A later success sets the last error back to OK.
		assertEquals(ResponseCodes.OBEX_HTTP_OK, client.getLastError());
		client.disconnect();
	}

	@Test(timeout = 20000)
	public void setInteruptAbortsALongGet() {
		// Large enough that the GET cannot finish before the first progress call interrupts it.
		byte[] big = randomBytes(4000000);
		mPeer.files.put("do_getfile", big);
		mPeer.files.put("backup_status", "<BackupStatus/>".getBytes());
		final Client client = new Client("21415b70-2437-4a72-96f0-15350325f4c0".getBytes());
		assertTrue(client.connect("127.0.0.1", mServer.getLocalPort()));

		// A one-element array lets the anonymous listener hand the total out.
		final long[] length = new long[1];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertFalse(client.sendGet("do_getfile", "text/xml", out, new BaseObexClientImp.WorkListener() {
			@Override
			public void onWork(long position, long total, long readLength) {
				length[0] = total;
				// Interrupts from inside sendGet, on the first progress call.
				client.setInterupt();
			}
		}));
		// total is the LENGTH the peer sent ahead of the body.
		assertEquals(big.length, length[0]);
		assertTrue(out.size() < big.length);

		// ABORT was answered, so the next request is served.
		ByteArrayOutputStream status = new ByteArrayOutputStream();
		assertTrue(client.sendGet("backup_status", "text/xml", status));
		assertEquals("<BackupStatus/>", status.toString());
		// The peer's writes failed once the GET was aborted.
		assertTrue(mPeer.aborted);
		client.disconnect();
	}
}
