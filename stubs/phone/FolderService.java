/*
 * Part of the phone stand-in: folder browsing (TARGET F9EC7BC4-953C-11d2-984E-525400DC9E09). The
 * phone's file tree is the files/ folder of the phone's data folder: the phone's path /sdcard/ is
 * files/sdcard/. GET of TYPE x-obex/folder-listing answers the listing of the folder its NAME gives
 * (an absolute path); SETPATH to an absolute path chooses the current folder, in which GET and PUT
 * read and write the file their NAME gives. A PUT announcing LENGTH 0 deletes it.
 */
package phone;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;

import org.kxml2.io.KXmlSerializer;

class FolderService extends ServerRequestHandler {
	private final PhoneFolder mFolder;

	private File mCurrent;

	FolderService(PhoneFolder folder) {
		mFolder = folder;
		mCurrent = folder.file("files");
	}

	/** The folder or file of the phone's absolute path. */
	private File file(String path) {
		return mFolder.file("files" + path);
	}

	@Override
	public int onSetPath(HeaderSet request, HeaderSet reply, boolean backup, boolean create) {
		File folder = file((String) PhoneServer.header(request, HeaderSet.NAME));
		if (!folder.isDirectory()) {
			return ResponseCodes.OBEX_HTTP_NOT_FOUND;
		}
		mCurrent = folder;
		return ResponseCodes.OBEX_HTTP_OK;
	}

	@Override
	public int onGet(Operation operation) {
		try {
			HeaderSet request = operation.getReceivedHeader();
			String name = (String) request.getHeader(HeaderSet.NAME);
			if ("x-obex/folder-listing".equals(request.getHeader(HeaderSet.TYPE))) {
				File[] files = file(name).listFiles();
				return files == null ? ResponseCodes.OBEX_HTTP_NOT_FOUND : PhoneServer.send(operation, listing(files));
			}
			File file = new File(mCurrent, name);
			if (!file.isFile()) {
				return ResponseCodes.OBEX_HTTP_NOT_FOUND;
			}
			return PhoneServer.send(operation, Files.readAllBytes(file.toPath()));
		} catch (IOException e) {
			return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
		}
	}

	@Override
	public int onPut(Operation operation) {
		try {
			HeaderSet request = operation.getReceivedHeader();
			File file = new File(mCurrent, (String) request.getHeader(HeaderSet.NAME));
			if (Long.valueOf(0).equals(request.getHeader(HeaderSet.LENGTH))) {
				return file.delete() ? ResponseCodes.OBEX_HTTP_OK : ResponseCodes.OBEX_HTTP_NOT_FOUND;
			}
			Files.write(file.toPath(), operation.openInputStream().readAllBytes());
			return ResponseCodes.OBEX_HTTP_OK;
		} catch (IOException e) {
			return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
		}
	}

	/** Folders and files in name order, with no whitespace between the elements. */
	private static byte[] listing(File[] files) throws IOException {
		Arrays.sort(files);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		KXmlSerializer serializer = new KXmlSerializer();
		serializer.setOutput(out, "UTF-8");
		serializer.startTag(null, "folder-listing");
		for (File file : files) {
			String tag = file.isDirectory() ? "folder" : "file";
			serializer.startTag(null, tag);
			serializer.attribute(null, "name", file.getName());
			if (file.isFile()) {
				serializer.attribute(null, "size", Long.toString(file.length()));
			}
			serializer.attribute(null, "modified", format.format(new Date(file.lastModified())));
			serializer.attribute(null, "user-perm", file.canWrite() ? "RWD" : "R");
			serializer.endTag(null, tag);
		}
		serializer.endTag(null, "folder-listing");
		serializer.flush();
		return out.toByteArray();
	}
}
