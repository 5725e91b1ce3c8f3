package oms.ods.syncml.datastore.notes;

import static oms.ods.syncml.datastore.ServerChanges.changes;
import static org.junit.Assert.*;

import java.sql.Connection;

import org.junit.Test;

import oms.android.vdata.note.NoteStructure;
import oms.ods.syncml.datastore.ServerChanges;
import oms.ods.syncml.db.TestDatabase;

public class NotesStoreTest {

	@Test
	public void notesAreStoredAndTheirChangesListedSinceTheLastSync() throws Exception {
		Connection conn = TestDatabase.connection();
		NotesOperator notes = NotesOperator.instance();
		NotesInterface pim = new NotesInterface(conn);
		ServerChanges.sync(pim, conn, 101);

		int kept = notes.add(note("kept"));
		int changed = notes.add(note("to change"));
		int deleted = notes.add(note("to delete"));
		assertEquals(changes("Add " + kept, "Add " + changed, "Add " + deleted), ServerChanges.sync(pim, conn, 101));

		notes.update(changed, note("changed"));
		notes.delete(deleted);
		int added = notes.add(note("added"));
		assertEquals("changed", ((NoteStructure) notes.load(changed)).getBody());
		assertNull(notes.load(deleted));
		assertEquals(changes("Delete c" + deleted, "Replace c" + changed, "Add " + added),
				ServerChanges.sync(pim, conn, 101));
	}

	private static NoteStructure note(String body) {
		NoteStructure note = new NoteStructure();
		note.setBody(body);
		return note;
	}
}
