/*
 * Part of the phone stand-in: backup and restore (TARGET 21415b70-2437-4a72-96f0-15350325f4c0).
 * The components are the sync-path folders of the phone's data folder (contacts/, notes/, ...),
 * their entries the files in them. GET backup_list lists them; PUT do_backup (the chosen
 * components and entries) makes the zip of those files, each under its folder; each GET
 * backup_status then reports one file more done, until all are; GET do_getfile answers the zip;
 * PUT cencel_backup drops it. PUT do_putfile restores a zip: its files are written into the data
 * folder, over those of the same name.
 */
package phone;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;

import oms.bru.services.BackupList;
import oms.bru.services.BackupListItem;
import oms.bru.services.BackupListItemEntry;
import oms.bru.services.BackupStatus;
import oms.ods.backup.BackupXmlBuilder;

class BackupService extends ServerRequestHandler {
	/** The folders of the sync paths the program uses. */
	private static final String[] COMPONENTS = { "contacts", "event", "tasks", "notes", "bookmark", "sms",
			"mms", "email" };

	private final PhoneFolder mFolder;

	private final BackupXmlBuilder mBuilder = new BackupXmlBuilder();

	/** The zip of the backup under way or done, or null. */
	private byte[] mZip;

	/** The component of each file of the zip, in order, and how many of them are done. */
	private final List<String> mSteps = new ArrayList<String>();

	private int mDone;

	BackupService(PhoneFolder folder) {
		mFolder = folder;
	}

	@Override
	public int onGet(Operation operation) {
		try {
			Object name = operation.getReceivedHeader().getHeader(HeaderSet.NAME);
			if ("backup_list".equals(name)) {
				return PhoneServer.send(operation, mBuilder.buildBackupListXml(backupList()));
			}
			if ("backup_status".equals(name)) {
				return PhoneServer.send(operation, mBuilder.buildBackupStatusXml(status()));
			}
			if ("do_getfile".equals(name) && mZip != null) {
				return PhoneServer.send(operation, mZip);
			}
			return ResponseCodes.OBEX_HTTP_BAD_REQUEST;
		} catch (IOException e) {
			return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
		}
	}

	@Override
	public int onPut(Operation operation) {
		try {
			Object name = operation.getReceivedHeader().getHeader(HeaderSet.NAME);
			byte[] body = operation.openInputStream().readAllBytes();
			if ("do_backup".equals(name)) {
				backup(mBuilder.buildBackupList(body));
			} else if ("cencel_backup".equals(name)) {
				mZip = null;
				mSteps.clear();
			} else if ("do_putfile".equals(name)) {
				restore(body);
			} else {
				return ResponseCodes.OBEX_HTTP_BAD_REQUEST;
			}
			return ResponseCodes.OBEX_HTTP_OK;
		} catch (IOException e) {
			return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
		}
	}

	private BackupList backupList() {
		BackupList list = new BackupList();
		list.version = "1.0";
		list.description = "";
		for (String component : COMPONENTS) {
			File[] files = mFolder.file(component).listFiles();
			if (files == null) {
				continue;
			}
			Arrays.sort(files);
			BackupListItem item = new BackupListItem();
			item.name = component;
			item.id = component;
			for (File file : files) {
				BackupListItemEntry entry = new BackupListItemEntry();
				entry.name = file.getName();
				entry.id = file.getName();
				item.listItemEntry.add(entry);
			}
			list.listItem.add(item);
		}
		return list;
	}

	/** A component chosen without entries gives its folder alone. */
	private void backup(BackupList list) throws IOException {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		mSteps.clear();
		mDone = 0;
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			for (BackupListItem item : list.listItem) {
				out.putNextEntry(new ZipEntry(item.id + "/"));
				mSteps.add(item.id);
				for (BackupListItemEntry entry : item.listItemEntry) {
					out.putNextEntry(new ZipEntry(item.id + "/" + entry.id));
					out.write(Files.readAllBytes(mFolder.file(item.id + "/" + entry.id).toPath()));
					mSteps.add(item.id);
				}
			}
		}
		mZip = zip.toByteArray();
	}

	/** Status 3 when done, 2 while working, 0 with no backup. */
	private BackupStatus status() {
		BackupStatus status = new BackupStatus();
		status.curComponentId = "";
		if (mSteps.isEmpty()) {
			return status;
		}
		mDone = Math.min(mDone + 1, mSteps.size());
		status.status = mDone == mSteps.size() ? 3 : 2;
		status.totalPercent = mDone * 100 / mSteps.size();
		status.curComponentId = mSteps.get(mDone - 1);
		status.curComponentPercent = Collections.frequency(mSteps.subList(0, mDone), status.curComponentId) * 100
				/ Collections.frequency(mSteps, status.curComponentId);
		return status;
	}

	private void restore(byte[] zip) throws IOException {
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				File file = mFolder.file(entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					Files.write(file.toPath(), in.readAllBytes());
				}
			}
		}
	}
}
