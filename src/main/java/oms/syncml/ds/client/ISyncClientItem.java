/*
 * Declares what a client-side sync item supplies: content, source and target URIs, validity, hash,
 * size, type and a command code.
 */
package oms.syncml.ds.client;

import oms.syncml.ds.imp.tag.ICmdTag;

/**
 * This iterface is for client to implement
 * 
 * 
 */
public interface ISyncClientItem {
	static final int CMD_ADD = 0;
	static final int CMD_REPLACE = 1;
	static final int CMD_DELETE = 2;
	/**
	 * Indexed by the CMD_ constants, so CMD_REPLACE (1) gives "Replace"; the order here must match
	 * their values.
	 */
	static final String[] CMD_STRING = new String[] { "Add", "Replace",
			"Delete" };

	byte[] getContent();

	String getSrcLocUri();

	String getTagLocUri();

	boolean isValid();

	ICmdTag getCmdTag(ICmdTag model);

	long getHash();

	int getCmd();

	int getSize();

	String getType();
	
}
