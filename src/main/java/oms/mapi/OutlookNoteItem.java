package oms.mapi;

/**
 * An Outlook note. Outlook sets lastModificationTime when it saves the note.
 */
public class OutlookNoteItem extends BaseOutlookItemData {
	public String entryId;
	public String subject;
	public String body;
	public long lastModificationTime;

	@Override
	public String getId() {
		return entryId;
	}

	@Override
	public void setId(String id) {
		entryId = id;
	}

	@Override
	protected Comparable<?>[] comparedValues() {
		return new Comparable<?>[] { subject, body };
	}
}
