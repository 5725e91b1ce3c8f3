package oms.ods.itune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.List;

import org.junit.Test;

public class ParsePlaylistTest {

	/**
	 * The library in the user's Music folder is read through playlist.dtd: both playlists in
	 * order, a track they share as one song, a track whose file is missing left out.
	 */
	@Test
	public void readsThePlaylistsOfTheLibrary() throws Exception {
		TestLibrary library = new TestLibrary(true);
		try {
			ParsePlaylist parser = new ParsePlaylist();
			parser.start();
			List<Playlist> lists = parser.getLists();
			assertEquals(2, lists.size());
			Playlist road = lists.get(0);
			Playlist evening = lists.get(1);
			assertEquals("Road", road.getName());
			assertEquals("Evening", evening.getName());
			assertEquals(2, road.size());
			assertEquals("First Song", road.getSongAt(0).getName());
			assertEquals("Band One", road.getSongAt(0).getArtist());
			assertEquals(1048576, road.getSongAt(0).getSize());
			assertEquals(System.getProperty("user.home") + "/Music/First Song.mp3", road.getSongAt(0).getPath());
			assertSame(road.getSongAt(1), evening.getSongAt(0));
			assertEquals("Third Song", evening.getSongAt(1).getName());
		} finally {
			library.close();
		}
	}
}
