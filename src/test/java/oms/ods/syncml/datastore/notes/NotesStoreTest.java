/*
 * Runs the shared ServerChanges change check over the notes store. Its factory makes a note whose
 * body is the given text, and the test expects the changed note to read "changed" and the deleted
 * note to load as null.
 */
package oms.ods.syncml.datastore.notes;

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
		int[] changedAndDeleted = ServerChanges.checkChangesSinceLastSync(notes, new NotesInterface(conn), conn, 101,
				body -> {
					NoteStructure note = new NoteStructure();
					note.setBody(body);
					return note;
				});
		assertEquals("changed", ((NoteStructure) notes.load(changedAndDeleted[0])).getBody());
		assertNull(notes.load(changedAndDeleted[1]));
	}
}
