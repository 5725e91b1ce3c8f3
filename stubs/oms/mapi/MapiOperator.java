/*
 * Stand-in for the Outlook MAPI bridge (a Windows host program these machines lack). Outlook's
 * folders (1 contacts, 2 notes, 3 tasks, 4 calendar) are sub-folders of the store folder that the
 * environment variable ODS_OUTLOOK_STORE names (the setting stubs/bin/reg answers by), one file
 * per item named by its entry id, so the items outlive the program. An add gives the item a new
 * entry id, and every add and update a sync key above all earlier ones; both are written back
 * into the item passed in.
 */
package oms.mapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;

public class MapiOperator {

	/** The environment variable that names the store folder. */
	public static final String STORE_SETTING = "ODS_OUTLOOK_STORE";

	private static final String[] FOLDERS = { null, "contacts", "notes", "tasks", "calendar" };

	private File store;
	private File folder;

	/** The Windows ANSI code page of the system language; Western European here. */
	public static int getLang() {
		return 1252;
	}

	public void init() {
	}

	/** Fails as MAPI does when no Outlook is set up: the store setting is missing. */
	public void logon() {
		String path = System.getenv(STORE_SETTING);
		if (path == null || path.isEmpty()) {
			throw new IllegalStateException("Outlook is not set up: " + STORE_SETTING + " is not set");
		}
		store = new File(path);
	}

	public void openFolder(int folderId) {
		folder = new File(store, FOLDERS[folderId]);
		folder.mkdirs();
	}

	public void closeFolder() {
		folder = null;
	}

	public void logoff() {
		store = null;
	}

	public void release() {
	}

	public OutlookIdSyncKey[] getItems() {
		List<OutlookIdSyncKey> items = new ArrayList<OutlookIdSyncKey>();
		for (BaseOutlookItemData item : readAll()) {
			items.add(new OutlookIdSyncKey(item.getId(), item.getSyncKey()));
		}
		return items.toArray(new OutlookIdSyncKey[items.size()]);
	}

	/** 0 for an item the folder does not hold. */
	public long getSyncKey(String id) {
		BaseOutlookItemData item = read(id);
		return item == null ? 0 : item.getSyncKey();
	}

	public void deleteAll() {
		for (File file : folder.listFiles()) {
			file.delete();
		}
	}

	public OutlookContactItem getContact(String id) {
		return (OutlookContactItem) read(id);
	}

	public void addContact(OutlookContactItem item) {
		add(item);
	}

	public boolean updateContact(OutlookContactItem item) {
		return update(item);
	}

	public boolean deleteContact(String id) {
		return delete(id);
	}

	/** The contacts of the same surname and given name. */
	public String[] searchContact(OutlookContactItem filter) {
		return search(item -> Objects.equals(((OutlookContactItem) item).SurName, filter.SurName)
				&& Objects.equals(((OutlookContactItem) item).GivenName, filter.GivenName));
	}

	public OutlookTaskItem getTask(String id) {
		return (OutlookTaskItem) read(id);
	}

	public void addTask(OutlookTaskItem item) {
		add(item);
	}

	public boolean updateTask(OutlookTaskItem item) {
		return update(item);
	}

	public boolean deleteTask(String id) {
		return delete(id);
	}

	/** The tasks of the same subject. */
	public String[] searchTask(OutlookTaskItem filter) {
		return search(item -> Objects.equals(((OutlookTaskItem) item).Subject, filter.Subject));
	}

	public OutlookNoteItem getNote(String id) {
		return (OutlookNoteItem) read(id);
	}

	/** Outlook stamps a note with the time it saves it. */
	public void addNote(OutlookNoteItem item) {
		item.lastModificationTime = System.currentTimeMillis();
		add(item);
	}

	public boolean updateNote(OutlookNoteItem item) {
		item.lastModificationTime = System.currentTimeMillis();
		return update(item);
	}

	public boolean deleteNote(String id) {
		return delete(id);
	}

	/** The notes of the same subject and content. */
	public String[] searchNote(OutlookNoteItem filter) {
		return search(item -> Objects.equals(((OutlookNoteItem) item).subject, filter.subject)
				&& Objects.equals(((OutlookNoteItem) item).body, filter.body));
	}

	public OutlookCalendarItem getCalendar(String id) {
		return (OutlookCalendarItem) read(id);
	}

	public void addCalendar(OutlookCalendarItem item) {
		add(item);
	}

	public boolean updateCalendar(OutlookCalendarItem item) {
		return update(item);
	}

	public boolean deleteCalendar(String id) {
		return delete(id);
	}

	/** The appointments of the same subject and start. */
	public String[] searchCalendar(OutlookCalendarItem filter) {
		return search(item -> Objects.equals(((OutlookCalendarItem) item).getSubject(), filter.getSubject())
				&& ((OutlookCalendarItem) item).getDtStart() == filter.getDtStart());
	}

	private void add(BaseOutlookItemData item) {
		item.setId(UUID.randomUUID().toString().replace("-", "").toUpperCase());
		item.setSyncKey(nextSyncKey());
		write(item);
	}

	/** False when the folder holds no item of the entry id. */
	private boolean update(BaseOutlookItemData item) {
		if (item.getId() == null || !new File(folder, item.getId()).isFile()) {
			return false;
		}
		item.setSyncKey(nextSyncKey());
		write(item);
		return true;
	}

	private boolean delete(String id) {
		return new File(folder, id).delete();
	}

	private String[] search(Predicate<BaseOutlookItemData> same) {
		List<String> ids = new ArrayList<String>();
		for (BaseOutlookItemData item : readAll()) {
			if (same.test(item)) {
				ids.add(item.getId());
			}
		}
		return ids.toArray(new String[ids.size()]);
	}

	/** The store's last sync key is kept in the file "synckey". */
	private long nextSyncKey() {
		synchronized (MapiOperator.class) {
			File file = new File(store, "synckey");
			try {
				long key = file.isFile() ? Long.parseLong(Files.readString(file.toPath()).trim()) + 1 : 1;
				Files.writeString(file.toPath(), Long.toString(key));
				return key;
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	private void write(BaseOutlookItemData item) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, item.getId())))) {
			out.writeObject(item);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private BaseOutlookItemData read(String id) {
		File file = new File(folder, id);
		if (!file.isFile()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (BaseOutlookItemData) in.readObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private List<BaseOutlookItemData> readAll() {
		List<BaseOutlookItemData> items = new ArrayList<BaseOutlookItemData>();
		for (File file : folder.listFiles()) {
			items.add(read(file.getName()));
		}
		return items;
	}
}
