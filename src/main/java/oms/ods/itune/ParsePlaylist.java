/*
 * Finds the iTunes library XML file, parses it with DOM and collects its tracks and playlists for
 * callers to read through getLists. start walks every key element in document order. A key reading
 * Location marks a track dict, which parseSongInfo turns into a Song; the Song is kept in the
 * playlist field only if its file exists on disk. A key reading Playlist ID marks a playlist dict,
 * whose track references parsePlaylistSongs resolves against the songs kept so far, so a playlist
 * is filled only from tracks that appear earlier in the file. cancelParse sets a flag that the
 * loops poll; cancelling, or a file that cannot be parsed, leaves getLists returning null.
 */
package oms.ods.itune;

import java.io.File;
import java.net.URLDecoder;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sun.awt.shell.ShellFolder;

/**
 * Parse out playlist from iTune Xml
 */
public class ParsePlaylist {

    /**
     * Playlists with at least one resolved song, in document order; null after cleanData until the
     * next initData.
     */
    private List<Playlist> plists;

    private String xmlPath;

    /**
     * Every track in the library whose file exists; it serves as the lookup table when resolving
     * the track references in each playlist.
     */
    private Playlist playlist;

    private static ParsePlaylist instance;

    /**
     * Polled by start and by both dict parsers; initData resets it, so a cancel issued before
     * start begins has no effect.
     */
    private boolean cancelFlag = false;

    /**
     * Length of the XML file recorded by the last initData; it is 0 when the file does not exist,
     * because File.length returns 0 for a missing file.
     */
    private long fileSize;

    private boolean isExist;

    private File file;

    private final String ITUNE = "iTunes" + File.separator + "iTunes Music Library.xml";

    private final String MY_MUSIC = "My Music";

    private final String MUSIC = "Music";

    public ParsePlaylist() {

        initData();
    }

    public void cancelParse() {
        cancelFlag = true;
    }

    /**
     * Chooses the library path and resets all parse state. Four candidates are tried in order: My
     * Music, then Music, under My Documents in user.home, then the same two under the ShellFolder
     * default folder. The first that exists wins; if none exists, path[0] is kept so that
     * isXMLFileExist and xmlFileSize report on it.
     */
    private void initData() {

        cleanData();

        File defaultFolder = (File) ShellFolder.get("fileChooserDefaultFolder");

        String mydoc = System.getProperty("user.home") + File.separator + "My Documents";

        String[] path = new String[4];

        path[0] = mydoc + File.separator + MY_MUSIC + File.separator + ITUNE;

        path[1] = mydoc + File.separator + MUSIC + File.separator + ITUNE;

        path[2] = defaultFolder.getAbsoluteFile() + File.separator + MY_MUSIC + File.separator + ITUNE;

        path[3] = defaultFolder.getAbsolutePath() + File.separator + MUSIC + File.separator + ITUNE;

        int i;
        for (i = 0; i < 4; i++) {
            if (new File(path[i]).exists()) {
                break;
            }
        }

        // default path
        if (i < 4) {
            xmlPath = path[i];
        } else {
            xmlPath = path[0];
        }

        // The File and its size are fixed here, so start parses this file even if another
        // candidate appears later.
        file = new File(xmlPath);
        fileSize = file.length();
        isExist = file.exists();

        // Add init data
        playlist = new Playlist();
        plists = new ArrayList<Playlist>();

        cancelFlag = false;
    }

    /**
     * Empties and nulls both collections, so getLists returns null until initData builds new ones.
     */
    private void cleanData() {
        if (playlist != null) {
            playlist.clear();
            playlist = null;
        }

        if (plists != null) {
            plists.clear();
            plists = null;
        }

        cancelFlag = false;
    }

    /**
     * Checks the disk on every call, unlike xmlFileSize, which returns the size recorded by the
     * last initData.
     */
    public boolean isXMLFileExist() {
        File file = new File(xmlPath);
        return file.exists();
    }

    public long xmlFileSize() {
        return fileSize;
    }

    public List<Playlist> getLists() {
        return plists;
    }

    /**
     * Calls initData first, so each run starts from empty lists and a cleared cancel flag, then
     * fills playlist and plists on the caller's thread.
     */
    public void start() {

        initData();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        Document document = null;
        try {

            // Ignoring element-content whitespace only works when the parser validates against a
            // DTD. Without it, whitespace text nodes would sit between each key and its value, and
            // every getNextSibling lookup in the parsers would land on text instead of the value
            // element.
            factory.setValidating(true);
            factory.setIgnoringComments(true);
            factory.setIgnoringElementContentWhitespace(true);
            // do not resolve external general entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);

            DocumentBuilder builder = factory.newDocumentBuilder();
            // The DTD named by the file is resolved through MyDTDEntityResolver.
            builder.setEntityResolver(new MyDTDEntityResolver());

            document = builder.parse(file);
        } catch (Exception e) {
            // A missing or unparsable file leaves both lists null.
            cleanData();
            return;
        }

        NodeList keys = document.getElementsByTagName("key");

        for (int i = 0; i < keys.getLength(); i++) {
            // Cancellation is checked once per key, and the flag is reset here so the next start
            // is not cancelled as well.
            if (cancelFlag == true) {
                cancelFlag = false;
                cleanData();
                return;
            }

            Node child = keys.item(i);
            // Each track dict holds a Location key, so its parent dict is one track; a dict
            // without a Location key never becomes a song.
            if (child.getFirstChild().getNodeValue().equals("Location")) {
                try {
                    Song tmp = parseSongInfo(child.getParentNode());

                    if (tmp != null) {
                        // add this song
                        if (tmp.isExist()) {
                            playlist.addSong(tmp);
                        }

                    } else {
                        // A null result means the parser saw the cancel flag.
                        cleanData();
                        return;
                    }

                } catch (Exception e) {
                    // A malformed track, such as a non-numeric number or a key with no value
                    // element after it, ends the parse here and keeps what was collected so far.
                    return;
                }

            } else if (child.getFirstChild().getNodeValue().equals("Playlist ID")) {

                // The parent of a Playlist ID key is taken as one playlist dict.
                try {
                    Playlist tmp = parsePlaylistInfo(child.getParentNode());

                    if (tmp != null) {
                        // add playlist
                        if (tmp.size() > 0) {
                            // Playlists that list no tracks, or none of whose tracks resolved, are
                            // dropped.
                            plists.add(tmp);
                        }

                    } else {
                        cleanData();
                        return;
                    }

                } catch (Exception e) {
                    return;
                }
            }
        }
    }

    /**
     * Reads one track dict by pairing each key with the element right after it. Numeric fields are
     * converted with parseInt or parseLong, the two dates with getTime, and unknown keys are
     * skipped. Returns null if cancelled partway.
     */
    private Song parseSongInfo(Node node) throws Exception {

        NodeList children = node.getChildNodes();

        Song song = new Song();

        for (int i = 0; i < children.getLength(); i++) {

            if (cancelFlag == true) {
                return null;
            }

            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("key")) {
                if (child.getFirstChild().getNodeValue().equals("Track ID")) {
                    song.setTrackID(Integer.parseInt(child.getNextSibling().getFirstChild().getNodeValue()));
                } else if (child.getFirstChild().getNodeValue().equals("Name")) {
                    song.setName(child.getNextSibling().getFirstChild().getNodeValue());
                } else if (child.getFirstChild().getNodeValue().equals("Kind")){
                    song.setKind(child.getNextSibling().getFirstChild().getNodeValue());
                    
                } else if (child.getFirstChild().getNodeValue().equals("Size")) {
                    song.setSize(Long.parseLong(child.getNextSibling().getFirstChild().getNodeValue()));
                } else if (child.getFirstChild().getNodeValue().equals("Total Time")) {
                    song.setTotalTime(Integer.parseInt(child.getNextSibling().getFirstChild().getNodeValue()));
                } else if (child.getFirstChild().getNodeValue().equals("Date Modified")) {
                    song.setModifiedDate(getTime(child.getNextSibling().getFirstChild().getNodeValue()));
                } else if (child.getFirstChild().getNodeValue().equals("Date Added")) {
                    song.setAddedDate(getTime(child.getNextSibling().getFirstChild().getNodeValue()));
                } else if (child.getFirstChild().getNodeValue().equals("Bit Rate")) {
                    song.setBitRate(Integer.parseInt(child.getNextSibling().getFirstChild().getNodeValue()));
                } else if (child.getFirstChild().getNodeValue().equals("Sample Rate")) {
                    song.setSampleRate(Integer.parseInt(child.getNextSibling().getFirstChild().getNodeValue()));
                } else if (child.getFirstChild().getNodeValue().equals("Album Rating")) {
                    song.setAlbumRating(Integer.parseInt(child.getNextSibling().getFirstChild().getNodeValue()));
                } else if (child.getFirstChild().getNodeValue().equals("Rating")) {
                    song.setRating(Integer.parseInt(child.getNextSibling().getFirstChild().getNodeValue()));
                } else if (child.getFirstChild().getNodeValue().equals("Persistent ID")) {
                    song.setPersistentID(child.getNextSibling().getFirstChild().getNodeValue());
                } else if (child.getFirstChild().getNodeValue().equals("Location")) {

                    String path = URLDecoder.decode(child.getNextSibling().getFirstChild().getNodeValue().replace("+", "%2B"), "UTF-8");
                    String newPath = path.replaceFirst("file://localhost/", "");

                    // remove trailing '/'
                    if (newPath.endsWith("/")) {
                        newPath = newPath.substring(0, newPath.length() - 1);
                    }

                    song.setPath(newPath);

                    File songFile = new File(newPath);
                    // This existence flag decides in start whether the song is kept.
                    song.setExist(songFile.exists());

                    // The file name is the last slash-separated segment, a+b.mp3 in the example
                    // above.
                    String[] parts = newPath.split("/");
                    song.setFilename(parts[parts.length - 1]);
                } else if (child.getFirstChild().getNodeValue().equals("Artist")) {
                    song.setArtist(child.getNextSibling().getFirstChild().getNodeValue());
                } else if (child.getFirstChild().getNodeValue().equals("Album")) {
                    song.setAlbum(child.getNextSibling().getFirstChild().getNodeValue());
                }
            }
        }

        return song;
    }

    /**
     * Reads one playlist dict: its name, ID and persistent ID come from key/value pairs, and its
     * songs come from any array child. Returns null if cancelled partway.
     */
    private Playlist parsePlaylistInfo(Node node) throws Exception {
        Playlist plist = new Playlist();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {

            if (cancelFlag == true) {
                return null;
            }

            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("key")) {
                if (child.getFirstChild().getNodeValue().equals("Name")) {
                    // this playlist name
                    String pname = child.getNextSibling().getFirstChild().getNodeValue();
                    // Apostrophes become spaces, so Rock 'n' Roll is stored as Rock  n  Roll.
                    pname = pname.replaceAll("'", " ");

                    plist.setName(pname);

                } else if (child.getFirstChild().getNodeValue().equals("Playlist ID")) {
                    // playlist id
                    plist.setPlaylistID(child.getNextSibling().getFirstChild().getNodeValue());
                } else if (child.getFirstChild().getNodeValue().equals("Playlist Persistent ID")) {
                    // playlist persistentid
                    plist.setPlaylistPersistentID(child.getNextSibling().getFirstChild().getNodeValue());
                }
            } else if (child.getNodeName().equals("array")) {
                // this playlist contains songs
                parsePlaylistSongs(child, plist);
            }
        }
        return plist;
    }

    /**
     * Each dict in the array holds a Track ID key followed by its integer, read as the first
     * child's next sibling; this relies on the ignored whitespace. Tracks not found among the kept
     * songs are skipped, so a playlist only gets songs whose files exist.
     */
    private void parsePlaylistSongs(Node node, Playlist plist) throws Exception {
        NodeList children = node.getChildNodes();
        int trackID = 0;

        Song song = null;

        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element && child.getNodeName().equals("dict")) {
                trackID = Integer.parseInt(child.getFirstChild().getNextSibling().getFirstChild().getNodeValue());
                // Looks in the playlist field, which holds all kept songs, not in plist.
                song = findSongByTrackID(trackID, playlist);
                if (song != null) {
                    plist.addSong(song);
                }
            }
        }
    }

    /**
     * Linear scan that returns the first song with a matching ID, or null; resolving n playlist
     * tracks against m songs costs up to n times m comparisons.
     */
    private Song findSongByTrackID(int trackID, Playlist plist) {

        for (int i = 0; i < plist.size(); i++) {
            Song song = plist.getSongAt(i);
            if (song.getTrackID() == trackID) {
                return song;
            }
        }
        return null;
    }

    /**
     * Parses a UTC timestamp of the form yyyy-MM-ddTHH:mm:ssZ into milliseconds since the epoch.
     * An unparsable string makes parse return null, so getTime throws a NullPointerException that
     * reaches the catch in start.
     */
    private long getTime(String str) throws Exception {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        ParsePosition pos = new ParsePosition(0);
        Date date = df.parse(str, pos);

        return date.getTime();

    }
}
