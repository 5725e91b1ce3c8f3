/*
 * Part of the phone stand-in: the music service (TARGET Music-UUID) that takes the iTunes
 * playlists' tracks. Each PUT's NAME is the track's URL-encoded path on the PC and its TYPE the
 * URL-encoded names of its playlists, each followed by ':'; the body is stored as
 * music/<playlist>/<file name> in the phone's data folder, once per playlist. A PUT the PC aborts
 * stores nothing.
 */
package phone;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;

import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;

class MusicService extends ServerRequestHandler {
	private final PhoneFolder mFolder;

	MusicService(PhoneFolder folder) {
		mFolder = folder;
	}

	@Override
	public int onPut(Operation operation) {
		try {
			HeaderSet request = operation.getReceivedHeader();
			String path = URLDecoder.decode((String) request.getHeader(HeaderSet.NAME), "UTF-8");
			String lists = URLDecoder.decode((String) request.getHeader(HeaderSet.TYPE), "UTF-8");
			String name = path.substring(path.lastIndexOf('/') + 1);
			byte[] body = operation.openInputStream().readAllBytes();
			for (String list : lists.split(":")) {
				File file = mFolder.file("music" + File.separator + list + File.separator + name);
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), body);
			}
			return ResponseCodes.OBEX_HTTP_OK;
		} catch (IOException e) {
			return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
		}
	}
}
