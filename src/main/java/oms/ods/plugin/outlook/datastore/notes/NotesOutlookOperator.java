package oms.ods.plugin.outlook.datastore.notes;

import oms.mapi.OutlookNoteItem;
import oms.ods.plugin.outlook.interop.OutlookInteropBase;

/**
 * NotesOutlookOperator provides the operators for the notes data store
 * operator.
 */
public class NotesOutlookOperator extends OutlookInteropBase {
    private static final String TAG = "NotesOutlookOperator";

    /**
     * Sole constructor.
     */
    public NotesOutlookOperator() {
        // 2 is the notes item type
        super(2);
    }

    /**
     * Gets a note from the outlook by the item id.
     *
     * @param itemId
     *            the item id.
     * @return the note object.
     */
    public OutlookNoteItem getItemOutlook(String itemId) {
        return mOperator.getNote(itemId);
    }

    /**
     * Adds a new note item to outlook.
     *
     * @param item
     *            the note item.
     * @return the new added note item.
     */
    public OutlookNoteItem addItemOutlook(OutlookNoteItem item) {
        // The same instance passed in is returned.
        mOperator.addNote(item);
        return item;
    }

    /**
     * Updates a note item in the outlook.
     *
     * @param id
     *            the item id.
     * @param item
     *            the new note item.
     */
    public void modifyItemOutlook(String id, OutlookNoteItem item) {
        // The update is addressed by entryId, so the given id replaces any id already on the item.
        // The caller's object is changed.
        item.entryId = id;
        mOperator.updateNote(item);
    }

    /**
     * Deletes a note item in the outlook.
     *
     * @param id
     *            the item id.
     * @return true if the item is deleted; otherwise false.
     */
    public boolean deleteItemOutlook(String id) {
        return mOperator.deleteNote(id);
    }

    /**
     * Searches the notes with the same subject and content.
     *
     * @param note
     *            the note object.
     * @return the note IDs which have the same subject and content in the
     *         outlook.
     */
    public String[] search(OutlookNoteItem note) {
        // The returned ids are the match candidates used by getSameObjId.
        return mOperator.searchNote(note);
    }
}
