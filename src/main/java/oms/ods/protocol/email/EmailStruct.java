package oms.ods.protocol.email;

/**
 * One mail as EmailTables stores it and EmailXmlHelp sends it; the body is the raw MIME message.
 */
public class EmailStruct {
	public int id;
	public int accountId;
	public int folderId;
	public long date;
	public String subject;
	public String from;
	public String to;
	public byte[] emailBody;
	public int isRead;
	public int forwarded;
	public int replied;
	public long received;
	public long created;
	public long modified;
	public int deleted;
	public int flagged;
	public long track_flag;
	public String uuid;
	public String xName;
	public String xValue;
}
