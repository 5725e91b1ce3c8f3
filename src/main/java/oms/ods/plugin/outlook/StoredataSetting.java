/*
 * Holds one sync source's settings as a plain bean whose fields resemble the SYNC_SOURCES columns.
 * Only the next and last anchors have setters, so the other fields keep their defaults of 0, false
 * or null within this class.
 */
package oms.ods.plugin.outlook;

public class StoredataSetting
{
    private long id;
    private String name;
    private long nextAnchor;
    private long lastAnchor;
    private String remoteUri;
    private boolean active;
    private String type;
    private String encoding;

    public long getNextAnchor() {
        return nextAnchor;
    }
    public void setNextAnchor(long nextAnchor) {
        this.nextAnchor = nextAnchor;
    }
    public long getLastAnchor() {
        return lastAnchor;
    }
    public void setLastAnchor(long lastAnchor) {
        this.lastAnchor = lastAnchor;
    }
    public String getRemoteUri() {
        return remoteUri;
    }
    public boolean isActive() {
        return active;
    }
    public String getName() {
        return name;
    }
    public String getType() {
        return type;
    }
    public String getEncoding() {
        return encoding;
    }
    public long getId() {
        return id;
    }
}
