package oms.ods.syncml;

import oms.syncml.ds.imp.tag.ICmdTag;

/**
 * SyncML item.
 */
public interface ISyncServerItem {
	
	/** Commands.  */
	public static final int CMD_ADD = 0;
	public static final int CMD_REPLACE = 1;
	public static final int CMD_DELETE = 2;
	public static final String[] CMD_STRING = new String[]{"Add", "Replace", "Delete"};
	
	/** Returns the content.  */
	public byte[] getContent(); 
	
	/** Returns the command.  */
	public int getCmd(); 
	
	/** Returns the source local URI.  */
	public String getSrcLocUri(); 
	
	/** Returns the target local URI.  */
	public String getTagLocUri(); 
	
	/**
	* Check if the item is valid.
	*/
	public boolean isValid();
	/**
	 * represent the cmddata of this item as a generic specified tag
	 **/
	public ICmdTag getCmdTag(ICmdTag targetTag);
	
	/**
	 * Return size;
	 **/
	public int getSize();

	public String getType();

}
