package oms.ods.pdu.parse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What PduUtil reads from an MMS PDU: sender, recipients, subject and the body parts. The part
 * lists run in parallel, one entry per part in PDU order; part names are the files written under
 * StorePath.mmsFolderPath().
 */
public class MmsDefine {

	String from;
	List<String> to = new ArrayList<String>();
	String mmsSub;
	List<String> partNameList = new ArrayList<String>();
	List<String> contentTypeList = new ArrayList<String>();
	/** -1 for the SMIL part, the other parts 0, 1, 2 ... */
	List<Integer> partSeqList = new ArrayList<Integer>();
	/** 1 when the part's Content-Disposition is attachment, else 0. */
	List<Integer> isAttList = new ArrayList<Integer>();
	/** The names a SMIL file refers to a part by (Content-Location, cid:Content-ID, name) to its file. */
	HashMap<String, String> partMap = new HashMap<String, String>();

	/** The sender address, "insert-address-token" when the sender left it to the relay, or null. */
	public String getFrom() {
		return from;
	}

	public String[] getTo() {
		return to.toArray(new String[to.size()]);
	}

	public String getMmsSub() {
		return mmsSub;
	}

	public List<String> getPartNameList() {
		return partNameList;
	}

	public List<String> getContentTypeList() {
		return contentTypeList;
	}

	public List<Integer> getPartSeqList() {
		return partSeqList;
	}

	public List<Integer> getIsAttList() {
		return isAttList;
	}

	public HashMap<String, String> getPartMap() {
		return partMap;
	}
}
