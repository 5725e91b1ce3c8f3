/*
 * Holds one iTunes track's attributes as ParsePlaylist sets them. Getters exist only for the id,
 * name, artist, size, path and existence flag; the other values are written through setters and
 * read back only by print's one-line dump.
 */
package oms.ods.itune;

/**
 * One track of the iTunes library, as ParsePlaylist reads it from a track dict.
 */
public class Song {
    /**
     * Numeric fields stay 0 until their setter is called.
     */
    private int trackID;
    /**
     * Text fields start as "", so print and the getters give "" rather than null until a setter
     * stores something else.
     */
    private String name = "";
    private String artist = "";
    private String album = "";
    private String kind = "";
    private long size;
    private int totalTime;
    private long modifiedDate;
    private long addedDate;
    private int bitRate;
    private int sampleRate;
    private int albumRating;
    private int rating;
    private String persistentID = "";
    private String path = "";
    /**
     * Kept apart from path; print shows path as Location and filename as File.
     */
    private String filename = "";
    /**
     * Whether the file at path exists on this PC.
     */
    private boolean exist;

    public int getTrackID() {
        return trackID;
    }

    public void setTrackID(int trackID) {
        this.trackID = trackID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setAddedDate(long addedDate) {
        this.addedDate = addedDate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setAlbumRating(int albumRating) {
        this.albumRating = albumRating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setPersistentID(String persistentID) {
        this.persistentID = persistentID;
    }

    public String getPath() {
        return path;
    }

    /**
     * Stores the path as given and does not update exist, so a caller that changes the path must
     * set the flag again.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    /**
     * Writes all seventeen fields in declaration order to System.out as one line, each with a
     * label.
     */
    public void print() {
        System.out.println("Track ID: " + trackID + ", Name: " + name + ", Artist: " + artist
                + ", Album: " + album + ", Kind: " + kind + ", Size: " + size + ", Total Time: "
                + totalTime + ", Date Modified: " + modifiedDate + ", Date Added: " + addedDate
                + ", Bit Rate: " + bitRate + ", Sample Rate: " + sampleRate + ", Album Rating: "
                + albumRating + ", Rating: " + rating + ", Persistent ID: " + persistentID
                + ", Location: " + path + ", File: " + filename + ", Exists: " + exist);
    }
}
