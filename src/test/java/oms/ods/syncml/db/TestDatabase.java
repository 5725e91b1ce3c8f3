package oms.ods.syncml.db;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;

import oms.ods.syncml.StorePath;

/**
 * The database of the test JVM. DatabaseOperator builds its URL once, so the tests of one JVM
 * share one temporary data folder, set here before the first database call; tests therefore look
 * only at the rows they made.
 */
public class TestDatabase {

	public static synchronized Connection connection() throws IOException {
		if (StorePath.getUserDataPath() == null) {
			File dir = Files.createTempDirectory("odsdata").toFile();
			StorePath.setUserDataPath("path=" + dir.getPath() + File.separator);
		}
		return DatabaseOperator.instance().getConn();
	}
}
