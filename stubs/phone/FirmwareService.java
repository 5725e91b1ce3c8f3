/*
 * Part of the phone stand-in: the firmware (supk) update service (TARGET
 * c422fcd3-ea5c-414c-83ed-cde2deb824d6). A PUT stores its body in the phone's folder as
 * firmware/<NAME>, the update package the phone would install.
 */
package phone;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;

class FirmwareService extends ServerRequestHandler {
	private final PhoneFolder mFolder;

	FirmwareService(PhoneFolder folder) {
		mFolder = folder;
	}

	@Override
	public int onPut(Operation operation) {
		try {
			Object name = operation.getReceivedHeader().getHeader(HeaderSet.NAME);
			if (name == null) {
				return ResponseCodes.OBEX_HTTP_BAD_REQUEST;
			}
			File file = mFolder.file("firmware/" + new File(name.toString()).getName());
			file.getParentFile().mkdirs();
			Files.copy(operation.openInputStream(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return ResponseCodes.OBEX_HTTP_OK;
		} catch (IOException e) {
			return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
		}
	}
}
