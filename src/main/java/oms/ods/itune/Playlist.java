/*
 * Holds one playlist's name, its IDs and an ordered list of Song references, with helpers to add,
 * remove, look up and print them. getPlaylist returns the internal list itself, so changes made
 * through it, and calls to clear, are seen by every holder of this object.
 */
package oms.ods.itune;

import java.util.ArrayList;
import java.util.List;

/***
 * This is iTune Playlist
 * 
 */
public class Playlist {
    private List<Song> playlist = new ArrayList<Song>();

    private String name = "";

    private String playlistID = "";

    private String playlistPersistentID = "";

    public Playlist() {

    }

    public String getName() {
        return this.name;
    }

    /**
     * Linear scan over the songs that returns true on the first matching track ID.
     */
    public boolean isContained(Integer trackId) {
        for (Song song : playlist) {
            if (song.getTrackID() == trackId) {
                return true;
            }
        }
        return false;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Song> getPlaylist() {
        return this.playlist;
    }

    /**
     * Stores the given list as is, so later changes to that list show up here.
     */
    public void setPlaylist(List<Song> playlist) {
        this.playlist = playlist;
    }

    public void setPlaylistID(String id) {
        this.playlistID = id;
    }

    public void setPlaylistPersistentID(String id) {
        this.playlistPersistentID = id;
    }

    public void addSong(Song song) {
        this.playlist.add(song);
    }

    /**
     * Removes only the first element equal to song; a song that is not present is ignored.
     */
    public void deleteSong(Song song) {
        if (playlist.contains(song)) {
            playlist.remove(song);
        }
    }

    /**
     * Returns null for an index outside 0 to size minus 1 rather than throwing.
     */
    public Song getSongAt(int index) {
        if (index >= 0 && index < playlist.size()) {
            return playlist.get(index);
        }
        return null;
    }

    public int size() {
        return playlist.size();
    }

    /**
     * Empties the song list but keeps the name and IDs.
     */
    public void clear() {
        playlist.clear();
    }

    public void print() {
        System.out.println("=========================Playlist=======================================");
        System.out.println("Name: " + name);
        System.out.println("Playlist ID: " + playlistID);
        System.out.println("Playlist Persistent ID: " + playlistPersistentID);
        System.out.println("Songs: ");
        for (Song song : playlist) {
            song.print();
        }
        System.out.println("========================================================================\n");
    }
}
