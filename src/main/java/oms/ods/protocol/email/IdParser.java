package oms.ods.protocol.email;

public class IdParser {

	/**
	 * Parses the last two "/"-separated segments of a path as ids;
	 * index 0 holds the second-to-last segment, index 1 the last one.
	 * */
	public static int[] get2Ids(String url) {
		int[] mIds = new int[2];

		int index = url.lastIndexOf("/");
		String mAccountId = url.substring(index + 1, url.length());
		mIds[1] = Integer.parseInt(mAccountId);

		String mEmailId = url.substring(0, index);
		mIds[0] = getId(mEmailId);

		return mIds;
	}

	/**
	 * Parses the text after the last "/" as an integer, so "a/7" gives 7. With no "/", the whole
	 * string is parsed.
	 */
	public static int getId(String url) {
		String id = null;
		int index = url.lastIndexOf("/");
		id = url.substring(index + 1, url.length());
		return Integer.parseInt(id);
	}
}
