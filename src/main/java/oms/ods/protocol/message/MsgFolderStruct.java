package oms.ods.protocol.message;

/**
 * One message folder as MessageTables stores it; listName is the text the folder list shows.
 */
public class MsgFolderStruct {

  public int id;
  public int type;
  public String name;
  public String listName;
}
