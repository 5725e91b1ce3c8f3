/*
 * Stands in for the phone (a device) that the program reaches through adb's forward: an OBEX
 * server over TCP on 127.0.0.1, one session (and thread) per connection, each CONNECT routed by
 * its TARGET header to the service that answers it. The phone's data is a folder (PhoneFolder).
 * Settings (system properties): phone.port (default 3650) and phone.folder (default "phone").
 * Start: mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt, then
 * java -cp target/classes:$(cat target/classpath.txt) -Dphone.folder=DIR phone.PhoneServer
 */
package phone;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.ServerSession;

import oms.obex.tcp.TcpTransport;

public class PhoneServer {

	/** The services by TARGET (its ASCII text; "" for a CONNECT without TARGET). */
	private final Map<String, Function<PhoneFolder, ServerRequestHandler>> mServices = new TreeMap<String, Function<PhoneFolder, ServerRequestHandler>>();

	private final PhoneFolder mFolder;

	private final ServerSocket mServerSocket;

	private final List<Socket> mSockets = new CopyOnWriteArrayList<Socket>();

	private final Thread mAcceptThread = new Thread(this::accept, "PhoneServer");

	public PhoneServer(File folder, int port) throws IOException {
		mFolder = new PhoneFolder(folder);
		mServerSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		mServices.put("", DevInfService::new);
		mServices.put("SYNCML-SYNC", SyncMLService::new);
		mServices.put("21415b70-2437-4a72-96f0-15350325f4c0", BackupService::new);
		mServices.put("F9EC7BC4-953C-11d2-984E-525400DC9E09", FolderService::new);
		mServices.put("Music-UUID", MusicService::new);
		mServices.put("c422fcd3-ea5c-414c-83ed-cde2deb824d6", FirmwareService::new);
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.getInteger("phone.port", 3650);
		File folder = new File(System.getProperty("phone.folder", "phone"));
		new PhoneServer(folder, port).start();
		System.out.println("Phone on 127.0.0.1:" + port + ", data in " + folder.getAbsolutePath());
	}

	public void start() {
		mAcceptThread.start();
	}

	/**
	 * Stops answering and ends every open session. It returns once the accepting thread has
	 * ended, so the port is free again: the socket is released only when its accept returns.
	 */
	public void stop() throws IOException {
		mServerSocket.close();
		for (Socket socket : mSockets) {
			socket.close();
		}
		try {
			mAcceptThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void accept() {
		try {
			while (true) {
				Socket socket = mServerSocket.accept();
				mSockets.removeIf(Socket::isClosed);
				mSockets.add(socket);
				new ServerSession(new TcpTransport(socket), new Session(), null);
			}
		} catch (IOException e) {
			// stopped
		}
	}

	/** One OBEX session: the service chosen at CONNECT answers the rest; before it, nothing is taken. */
	private class Session extends ServerRequestHandler {
		private ServerRequestHandler mService = new ServerRequestHandler() {
		};

		@Override
		public int onConnect(HeaderSet request, HeaderSet reply) {
			byte[] target = (byte[]) header(request, HeaderSet.TARGET);
			Function<PhoneFolder, ServerRequestHandler> service = mServices
					.get(target == null ? "" : new String(target, StandardCharsets.US_ASCII));
			if (service == null) {
				return ResponseCodes.OBEX_HTTP_NOT_IMPLEMENTED;
			}
			mService = service.apply(mFolder);
			return mService.onConnect(request, reply);
		}

		@Override
		public void onDisconnect(HeaderSet request, HeaderSet reply) {
			mService.onDisconnect(request, reply);
		}

		@Override
		public int onSetPath(HeaderSet request, HeaderSet reply, boolean backup, boolean create) {
			return mService.onSetPath(request, reply, backup, create);
		}

		@Override
		public int onPut(Operation operation) {
			return mService.onPut(operation);
		}

		@Override
		public int onGet(Operation operation) {
			return mService.onGet(operation);
		}
	}

	/** A header of a request, or null. */
	static Object header(HeaderSet headers, int id) {
		try {
			return headers.getHeader(id);
		} catch (IOException e) {
			return null;
		}
	}

	/** Answers a GET with its body, announced in a LENGTH header. */
	static int send(Operation operation, byte[] body) throws IOException {
		HeaderSet headers = new HeaderSet();
		headers.setHeader(HeaderSet.LENGTH, (long) body.length);
		operation.sendHeaders(headers);
		operation.openOutputStream().write(body);
		return ResponseCodes.OBEX_HTTP_OK;
	}
}
