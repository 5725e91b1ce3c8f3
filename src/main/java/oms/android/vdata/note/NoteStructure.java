package oms.android.vdata.note;

/**
 * A note: summary, body, creation and modification times (milliseconds, null when unknown) and
 * its record id in the store.
 */
public class NoteStructure {

    private int id;
    private Long created;
    private Long modified;
    private String summary;
    public String body;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Long getCreated() {
        return created;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    public Long getModified() {
        return modified;
    }

    public void setModified(Long modified) {
        this.modified = modified;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
