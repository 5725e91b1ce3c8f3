package oms.syncml.ds.client.imp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import oms.ods.syncml.LargeObjectDownload;
import oms.ods.syncml.LargeObjectUpload;
import oms.syncml.ds.client.IDatastore;
import oms.syncml.ds.client.IDsOperator;
import oms.syncml.ds.client.IProfile;
import oms.syncml.ds.client.IRequest;
import oms.syncml.ds.client.IResponse;
import oms.syncml.ds.client.ISyncClientItem;
import oms.syncml.ds.client.ITransportAgent;
import oms.syncml.ds.imp.tag.ICmdTag;
import oms.syncml.ds.imp.tag.ITag;
import oms.syncml.ds.imp.tag.ItemCmdTag;
import oms.syncml.ds.imp.tag.TagAlert;
import oms.syncml.ds.imp.tag.TagAnchor;
import oms.syncml.ds.imp.tag.TagCred;
import oms.syncml.ds.imp.tag.TagDataBinary;
import oms.syncml.ds.imp.tag.TagGet;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMap;
import oms.syncml.ds.imp.tag.TagMeta;
import oms.syncml.ds.imp.tag.TagResults;
import oms.syncml.ds.imp.tag.TagSource;
import oms.syncml.ds.imp.tag.TagStatus;
import oms.syncml.ds.imp.tag.TagSync;
import oms.syncml.ds.imp.tag.TagSyncBody;
import oms.syncml.ds.imp.tag.TagSyncHdr;
import oms.syncml.ds.imp.tag.TagTarget;
import oms.syncml.ds.imp.tag.VItemData;
import oms.syncml.ds.imp.tag.devinfo.TagDevInf;
import oms.syncml.ds.xml.SyncmlXml;

import org.apache.commons.codec.binary.Base64;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A SyncML 1.1 client session for one datastore: the initialization (credentials, Alert with the
 * datastore's mode and anchors, Get of the server's DevInf), the client's changes in as many
 * messages as they need, the server's changes applied with a Status each, and the Map of the
 * items the server added. Items larger than a message go in chunks marked MoreData both ways.
 */
public class DsOperator implements IDsOperator {
	/**
	 * Upper bound in bytes for the item data put into one message.
	 */
	private static final int MAX_MSG_SIZE = 25600;
	/**
	 * Bytes reserved in each message for tag overhead around item data.
	 */
	private static final int TAG_CODE_SIZE = 200;
	private static final int MAX_OPERATION_NUMBERS = 50;

	private IProfile mProfile;
	private IDatastore mDatastore;
	private ITransportAgent mTransport;
	private String mSessionId;
	private int mMsgId;
	private int mCmdId;
	private String mRspMsgId;
	private List<ITag> mStatuses;
	private TagDevInf mServerInf;

	private ISyncClientItem mNextSyncItem;
	private LargeObjectUpload mLargeObjectUp;
	private LargeObjectDownload mLargeObjectDown;
	private boolean mChangesSent;

	/**
	 * sourceId names the data source the profile's datastore was taken for.
	 */
	public DsOperator(IProfile profile, int sourceId) {
		mProfile = profile;
	}

	/**
	 * Returns when the server's Final reply without a Sync arrives after the client's changes went
	 * out, or when the profile is canceled. The caller ends the datastore with syncEnd.
	 */
	public void sync(IDatastore datastore) throws DsException, IOException,
			XmlPullParserException {
		mDatastore = datastore;
		mTransport = mProfile.getTransport();
		mSessionId = Long.toString(System.currentTimeMillis());
		mMsgId = 0;
		mCmdId = 0;
		mStatuses = new LinkedList<ITag>();
		mServerInf = null;
		mNextSyncItem = null;
		mLargeObjectUp = null;
		mLargeObjectDown = null;
		mChangesSent = false;

		TagSyncBody body = newBody();
		body.addChild(alert());
		body.addChild(getDevInf());
		body.Final = true;
		TagSyncBody reply = post(body);

		mDatastore.prepareSync(mServerInf);

		while (!mProfile.isCanceled()) {
			boolean changesSent = mChangesSent;
			body = newBody();
			if (!changesSent) {
				body.addChild(putSync());
				body.Final = mChangesSent;
			} else {
				putMap(body);
				if (reply.Final) {
					body.Final = true;
				} else {
					// The server's package goes on: ask for its next message.
					TagAlert next = new TagAlert();
					next.CmdID = nextCmdId();
					next.Data = "222";
					next.addItem(new TagItem(new TagTarget(mDatastore.getServerUri(), null),
							new TagSource(mDatastore.getName(), null), null, null, false));
					body.addChild(next);
				}
			}

			reply = post(body);
			if (changesSent && reply.Final && !hasSync(reply))
				break;
		}
	}

	private String nextCmdId() {
		return Integer.toString(++mCmdId);
	}

	/** A body holding the statuses for the last reply, which come first. */
	private TagSyncBody newBody() {
		TagSyncBody body = new TagSyncBody();
		body.BodyCmds.addAll(mStatuses);
		mStatuses.clear();
		return body;
	}

	private static boolean hasSync(TagSyncBody body) {
		for (ITag cmd : body.BodyCmds) {
			if ("Sync".equals(cmd.name()))
				return true;
		}
		return false;
	}

	private TagAlert alert() {
		TagAlert alert = new TagAlert();
		alert.CmdID = nextCmdId();
		alert.Data = Integer.toString(mDatastore.getSyncMode());

		TagItem item = new TagItem(new TagTarget(mDatastore.getServerUri(), null),
				new TagSource(mDatastore.getName(), null), new TagMeta(), null, false);
		item.Meta.Anchor = new TagAnchor(Long.toString(mDatastore.getLastAnchor()),
				Long.toString(mDatastore.getNextAnchor()));
		alert.addItem(item);
		return alert;
	}

	private TagGet getDevInf() {
		TagGet get = new TagGet();
		get.CmdID = nextCmdId();
		get.Meta = new TagMeta();
		get.Meta.Type = "application/vnd.syncml-devinf+wbxml";
		get.Items.add(new TagItem(new TagTarget("./devinf11", null), null, null, null, false));
		return get;
	}

	private TagSyncHdr header() {
		TagSyncHdr hdr = new TagSyncHdr();
		hdr.VerDTD = "1.1";
		hdr.VerProto = "SyncML/1.1";
		hdr.SessionID = mSessionId;
		hdr.MsgID = Integer.toString(++mMsgId);
		hdr.Target = new TagTarget(mProfile.getServerUrl(), null);
		hdr.Source = new TagSource(mProfile.getDeviceInfo().getDevId(), null);

		if (mMsgId == 1) {
			hdr.Cred = new TagCred();
			hdr.Cred.Meta = new TagMeta();
			hdr.Cred.Meta.Type = "syncml:auth-basic";
			hdr.Cred.Meta.Format = "b64";
			String userPassword = mProfile.getUserName() + ":" + mProfile.getPassword();
			hdr.Cred.Data = new VItemData(new TagDataBinary(64,
					Base64.encodeBase64(userPassword.getBytes())));
		}
		return hdr;
	}

	/**
	 * Sends the message, reads the reply and handles its commands; the statuses they need wait in
	 * mStatuses for the next message.
	 */
	private TagSyncBody post(TagSyncBody body) throws DsException, IOException,
			XmlPullParserException {
		IResponse response = mTransport.post(new Request(header(), body));
		if (response == null)
			throw new DsException("No reply");

		TagSyncHdr rspHdr = new TagSyncHdr();
		TagSyncBody reply = new TagSyncBody();
		try {
			XmlPullParser parser = response.parser();
			parser.nextTag(); // SyncML
			parser.nextTag(); // SyncHdr
			rspHdr.parse(parser);
			reply.parse(parser);
		} finally {
			response.close();
		}

		mRspMsgId = rspHdr.MsgID;
		mCmdId = 0;
		mStatuses.add(new TagStatus(nextCmdId(), mRspMsgId, "0", "SyncHdr",
				rspHdr.Source.LocURI, rspHdr.Target.LocURI, 200));

		for (ITag cmd : reply.BodyCmds) {
			if ("Status".equals(cmd.name()))
				handleStatus((TagStatus) cmd);
			else if ("Alert".equals(cmd.name()))
				handleAlert((TagAlert) cmd);
			else if ("Results".equals(cmd.name()))
				handleResults((TagResults) cmd);
			else if ("Sync".equals(cmd.name()))
				handleSync((TagSync) cmd);
		}
		return reply;
	}

	/**
	 * A refused header (401, 407, ...) or Alert ends the sync; 508 on the Alert asks for a slow
	 * sync. Item statuses go to the datastore, except 213 which only takes a chunk.
	 */
	private void handleStatus(TagStatus status) throws DsException {
		String cmd = status.getCmd();
		if ("SyncHdr".equals(cmd) || "Alert".equals(cmd)) {
			if ("Alert".equals(cmd) && status.getStatus() == 508)
				mDatastore.setSyncMode(201);
			else if (!status.isSuccess())
				throw new DsException(cmd + " refused: " + status.getStatus());
		} else if ("Add".equals(cmd) || "Replace".equals(cmd) || "Delete".equals(cmd)) {
			if (status.getStatus() != 213)
				mDatastore.handleSyncingItemStatus(status);
		}
	}

	/** The server's Alert gives the sync mode it will run. */
	private void handleAlert(TagAlert alert) {
		int code = Integer.parseInt(alert.Data.trim());
		if (code >= 200 && code <= 205)
			mDatastore.setSyncMode(code);

		TagItem item = alert.Item.get(0);
		mStatuses.add(new TagStatus(nextCmdId(), mRspMsgId, alert.CmdID, "Alert",
				item.getSrcLocUri(), item.getTarLocUri(), 200));
	}

	/** The server's DevInf, the answer to the Get of message 1. */
	private void handleResults(TagResults results) throws IOException,
			XmlPullParserException {
		byte[] data = ((TagDataBinary) results.Items.get(0).getData()).data();
		XmlPullParser parser = SyncmlXml.devInfParser();
		parser.setInput(new ByteArrayInputStream(data), null);
		parser.nextTag();
		mServerInf = new TagDevInf();
		mServerInf.parse(parser);
	}

	/**
	 * Applies the server's changes. Adds are answered by their Source (the server's id), Replaces
	 * and Deletes by their Target (the local id).
	 */
	private void handleSync(TagSync sync) {
		mStatuses.add(new TagStatus(nextCmdId(), mRspMsgId, sync.CmdID, "Sync",
				sync.Source.LocURI, sync.Target.LocURI, 200));

		for (ITag tag : sync.mSyncCmds) {
			if (!(tag instanceof ItemCmdTag))
				continue;
			ItemCmdTag cmd = (ItemCmdTag) tag;
			boolean isAdd = "Add".equals(cmd.name());
			for (TagItem item : cmd.items) {
				int status;
				if ("Delete".equals(cmd.name()))
					status = mDatastore.deleteItem(item);
				else if (!takeChunk(cmd, item))
					status = isAdd ? mDatastore.addItem(item) : mDatastore.replaceItem(item);
				else
					status = (mLargeObjectDown != null) ? 213 : 424;

				mStatuses.add(new TagStatus(nextCmdId(), mRspMsgId, cmd.CmdID, cmd.name(),
						isAdd ? item.getSrcLocUri() : null, isAdd ? null : item.getTarLocUri(),
						status));
			}
		}
	}

	/**
	 * Returns true when the item was a chunk that is kept (mLargeObjectDown is then set) or an
	 * object whose chunks do not add up (dropped). After the last chunk the item holds the whole
	 * object and false is returned.
	 */
	private boolean takeChunk(ItemCmdTag cmd, TagItem item) {
		if (item.MoreData) {
			if (mLargeObjectDown == null)
				mLargeObjectDown = new LargeObjectDownload("Add".equals(cmd.name()) ? 0 : 1,
						cmd.Meta, item);
			mLargeObjectDown.addItem(item);
			return true;
		}
		if (mLargeObjectDown == null)
			return false;

		mLargeObjectDown.addItem(item);
		boolean whole = mLargeObjectDown.isSizeMatch();
		if (whole)
			item.setData(mLargeObjectDown.getFullData());
		mLargeObjectDown = null;
		return !whole;
	}

	/**
	 * The next local changes, as many as fit a message; an item too large for one goes alone, a
	 * chunk per message. Sets mChangesSent once the datastore has no more.
	 */
	private TagSync putSync() {
		TagSync sync = new TagSync();
		sync.CmdID = nextCmdId();
		sync.Target = new TagTarget(mDatastore.getServerUri(), null);
		sync.Source = new TagSource(mDatastore.getName(), null);

		if (mLargeObjectUp != null && !mLargeObjectUp.isEnd()) {
			mLargeObjectUp.upload(sync);
			return sync;
		}
		mLargeObjectUp = null;

		int itemsSize = 0;
		int itemsNumber = 0;
		ICmdTag curTagCmd = null;
		if (mNextSyncItem == null)
			mNextSyncItem = mDatastore.getNextSyncItem();

		while (mNextSyncItem != null) {
			boolean large = LargeObjectUpload.isLargeObject(mNextSyncItem.getContent(), MAX_MSG_SIZE);
			if (itemsNumber > 0 && (large || itemsNumber >= MAX_OPERATION_NUMBERS
					|| itemsSize + mNextSyncItem.getSize() + TAG_CODE_SIZE > MAX_MSG_SIZE))
				return sync;

			mDatastore.putSentItem(mNextSyncItem);
			if (large) {
				mLargeObjectUp = new LargeObjectUpload(MAX_MSG_SIZE);
				mLargeObjectUp.setSyncItem(mNextSyncItem.getContent(), mNextSyncItem.getCmdTag(null));
				mLargeObjectUp.upload(sync);
				mNextSyncItem = null;
				return sync;
			}

			ICmdTag cmd = mNextSyncItem.getCmdTag(curTagCmd);
			if (cmd != curTagCmd) {
				curTagCmd = cmd;
				cmd.setCmdId(nextCmdId());
				sync.addSyncCmd(cmd);
			}
			itemsSize += mNextSyncItem.getSize();
			++itemsNumber;
			mNextSyncItem = mDatastore.getNextSyncItem();
		}

		mChangesSent = true;
		return sync;
	}

	/** The local ids of the items the server added, sent once. */
	private void putMap(TagSyncBody body) {
		if (mDatastore.mappings().isEmpty())
			return;

		TagMap map = new TagMap();
		map.CmdID = nextCmdId();
		map.Target = new TagTarget(mDatastore.getServerUri(), null);
		map.Source = new TagSource(mDatastore.getName(), null);
		map.MapItem.addAll(mDatastore.mappings());
		mDatastore.delMap();
		body.addChild(map);
	}

	/**
	 * One message as WBXML, posted to the profile's server URL.
	 */
	private class Request implements IRequest {
		private byte[] mBody;

		Request(TagSyncHdr hdr, TagSyncBody body) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			XmlSerializer serializer = SyncmlXml.createSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", null);
			serializer.startTag(null, "SyncML");
			hdr.put(serializer);
			body.put(serializer);
			serializer.endTag(null, "SyncML");
			serializer.endDocument();
			mBody = out.toByteArray();
		}

		public byte[] getBody() {
			return mBody;
		}

		public String getUrl() {
			return mProfile.getServerUrl();
		}
	}
}
