/*
 * Plain data holder with public fields and no methods or checks, so callers read and set the
 * account's login, incoming and outgoing server and port, sender identity, fetch schedule,
 * auto-delete and proxy settings directly; a new instance leaves numbers at zero and texts null.
 */
package oms.ods.protocol.email;

/**
 * One e-mail account as EmailTables stores it and EmailAccountXmlHelp sends it.
 */
public class EmailAccountStruct {
	public int id;
	public String username;
	public String password;
	public String inserver;
	public int inport;
	public String outserver;
	public int ourport;
	public String fromName;
	public String fromAddress;
	public String replyToName;
	public String replyToAddress;
	public String copyAddress;
	public long nextFetchTime;
	public String sms;
	public String apn;
	public String companyId;
	public String signature;
	public int flags;
	public String imsi;
	public int attconver;
	public long autodeletedays;
	public long lastautodeletetime;
	public String proxyaddress;
	public int proxyport;
	public String servercid;
	public String securePsw;
}
