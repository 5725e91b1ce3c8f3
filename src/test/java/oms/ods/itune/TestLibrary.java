package oms.ods.itune;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The iTunes stand-in of the iTunes tests: a temporary home made the user's home (user.home),
 * holding the library XML from the test resources where ParsePlaylist looks for it
 * (Music/iTunes/iTunes Music Library.xml) and its tracks in Music. "Lost Song" has no file.
 */
class TestLibrary {
	static final String[] TRACKS = { "First Song.mp3", "Second Song.mp3", "Third Song.mp3" };

	static final int[] SIZES = { 1048576, 2048, 3072 };

	private final String mHome = System.getProperty("user.home");

	/** Makes a new home the user's home, with the library and its tracks when withLibrary. */
	TestLibrary(boolean withLibrary) throws IOException {
		File home = Files.createTempDirectory("home").toFile();
		System.setProperty("user.home", home.getPath());
		if (!withLibrary) {
			return;
		}
		File music = new File(home, "Music");
		new File(music, "iTunes").mkdirs();
		for (int i = 0; i < TRACKS.length; i++) {
			byte[] data = new byte[SIZES[i]];
			data[0] = (byte) i;
			Files.write(new File(music, TRACKS[i]).toPath(), data);
		}
		try (InputStream in = TestLibrary.class.getResourceAsStream("iTunes Music Library.xml")) {
			String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("@MUSIC@", music.getPath());
			Files.write(new File(music, "iTunes/iTunes Music Library.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Gives the user's home back. */
	void close() {
		System.setProperty("user.home", mHome);
	}
}
