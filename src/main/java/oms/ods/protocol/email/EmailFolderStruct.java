package oms.ods.protocol.email;

/**
 * One folder of an e-mail account as EmailTables stores it and EmailFolderXmlHelp sends it.
 */
public class EmailFolderStruct {
	public int id;
	public int accountId;
	public int type;
	public String name;
	public int parent;
	public int sortType;
	public String path;
}
