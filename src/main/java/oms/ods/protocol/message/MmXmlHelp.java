/*
 * Serializes an MmsStruct to a WBXML mms document and parses one back, using the tag table from
 * MmsXml. create writes the metadata as text tags and the raw PDU as extension data in a pdu tag.
 * Before writing, getFolderId turns the server folder id into a client id through a database
 * lookup. After parsing, handleRecord takes the subject and sender from the PDU itself through
 * PduUtil, not from the sub and from tags. The date field is held in seconds, so it is multiplied
 * by 1000 on write and divided by 1000 on read, while recvDate passes through unchanged.
 */
package oms.ods.protocol.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;

import oms.ods.devinf.DeviceInfOperator;
import oms.ods.language.LanguageManager;
import oms.ods.pdu.parse.PduUtil;
import oms.ods.protocol.BaseXmlHelper;
import oms.ods.protocol.TextUtils;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.MessageTables;
import oms.syncml.ds.xml.WbxmlParser;
import oms.syncml.ds.xml.WbxmlSerializer;

import org.xmlpull.v1.XmlPullParserException;

public class MmXmlHelp {

  /**
   * IOExceptions propagate to the caller. Because mms.date is in seconds, a date of 5 is formatted
   * as 5000 milliseconds.
   */
  public static byte[] create(MmsStruct smsStruct) throws IOException {
    MmsStruct mms = smsStruct;
    WbxmlSerializer serializer = MmsXml.createSerializer();
    ByteArrayOutputStream outputByte = new ByteArrayOutputStream();
    serializer.setOutput(outputByte, null);
    // Unlike the email writer, no encoding is declared in the document header.
    serializer.startDocument(null, null);
    serializer.startTag(null, MmsXml.MMS_TAG);
    BaseXmlHelper.putTagText(serializer, MmsXml.DATE_TAG, TextUtils.formatDate(mms.date * 1000L));
    BaseXmlHelper.putTagText(serializer, MmsXml.MESSAGE_BOX, String.valueOf(mms.msgBox));
    BaseXmlHelper.putTagText(serializer, MmsXml.RECV_DATE_TAG, TextUtils.formatDate(mms.recvDate));
    BaseXmlHelper.putTagText(serializer, MmsXml.FOLDER_ID,
        String.valueOf(MmXmlHelp.getFolderId(mms.folderId)));
    BaseXmlHelper.putTagText(serializer, MmsXml.FROM, mms.from);
    BaseXmlHelper.putTagText(serializer, MmsXml.SUBJECT, mms.subject);
    BaseXmlHelper.putTagText(serializer, MmsXml.STATUS, String.valueOf(mms.status));
    BaseXmlHelper.putTagText(serializer, MmsXml.MESSAGE_SIZE, String.valueOf(mms.msgSize));
    BaseXmlHelper.putTagText(serializer, MmsXml.READ_TAG, String.valueOf(mms.isRead));
    serializer.startTag(null, MmsXml.MMS_PDU);
    serializer.writeWapExtension(195, mms.getPdu());
    serializer.endTag(null, MmsXml.MMS_PDU);
    serializer.endTag(null, MmsXml.MMS_TAG);
    serializer.endDocument();
    serializer.flush();
    return outputByte.toByteArray();
  }

  /**
   * Looks up the client sync path for the server folder id, keyed by the device serial number, and
   * parses the last "/" segment as an int, so a path "a/b/12" gives 12. Only SQLException is
   * caught, and then -1 is returned; other exceptions propagate to create.
   */
  private static int getFolderId(int serverFolderId) {
    int ClientId = -1;
    try {
      String temp = MessageTables.Mms.getClientSyncPath(
          DeviceInfOperator.instance().getDevInfData().getSN(), serverFolderId,
          DatabaseOperator.instance().getConn());
      String[] temps = temp.split("/");
      return Integer.parseInt(temps[temps.length - 1]);
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return ClientId;
  }

  /**
   * Stops at the first end tag or at the end of the document. Returns null if no mms element was
   * seen. Parser and IO exceptions propagate.
   */
  public static MmsStruct parse(byte[] mmsData) throws IOException, XmlPullParserException {
    WbxmlParser parser = MmsXml.createParser();
    boolean stop = false;
    MmsStruct mms = null;

    parser.setInput(new ByteArrayInputStream(mmsData), null);

    do {
      int type = parser.next();
      switch (type) {

        case WbxmlParser.START_TAG: {
          String mmsTag = parser.getName();

          if (MmsXml.MMS_TAG.equals(mmsTag)) {
            mms = handleRecord(parser);
          } else {
            BaseXmlHelper.bypassTag(parser);
          }
          break;
        }
        case WbxmlParser.END_DOCUMENT:
        case WbxmlParser.END_TAG:
          stop = true;
          break;
      }
    } while (!stop);

    return mms;
  }

  /**
   * Reads each child of mms until an end tag ends the loop. The from and sub tags fall to
   * bypassTag, because both fields are filled from the PDU after the loop.
   */
  private static MmsStruct handleRecord(WbxmlParser parser) throws XmlPullParserException,
      IOException {
    boolean done = false;
    MmsStruct mms = new MmsStruct();

    do {
      int type = parser.next();
      switch (type) {

        case WbxmlParser.START_TAG: {
          String name = parser.getName();

          if (MmsXml.MMS_PDU.equals(name)) {
            parser.nextToken();
            mms.setPdu((byte[]) parser.getWapExtensionData());
          } else if (MmsXml.READ_TAG.equals(name)) {
            mms.isRead = Integer.parseInt(parser.nextText());
          } else if (MmsXml.MESSAGE_SIZE.equals(name)) {
            mms.msgSize = Integer.parseInt(parser.nextText());
          } else if (MmsXml.STATUS.equals(name)) {
            mms.status = Integer.parseInt(parser.nextText());
          } else if (MmsXml.DATE_TAG.equals(name)) {
            mms.date = TextUtils.parseDate(parser.nextText());
            // The parsed value is in milliseconds and is cut back to seconds to match create, so
            // 5000 becomes 5.
            mms.date = mms.date / 1000L;
          } else if (MmsXml.RECV_DATE_TAG.equals(name)) {
            mms.recvDate = TextUtils.parseDate(parser.nextText());
          } else if (MmsXml.FOLDER_ID.equals(name)) {
            mms.folderId = Integer.parseInt(parser.nextText());
          } else if (MmsXml.MESSAGE_BOX.equals(name)) {
            mms.msgBox = Integer.parseInt(parser.nextText());
          } else {
            BaseXmlHelper.bypassTag(parser);
          }
          break;
        }
        case WbxmlParser.END_TAG:
          done = true;
          break;
      }
    } while (!done);

    mms.subject = MmXmlHelp.getMmsSummary(mms.getPdu());
    mms.from = MmXmlHelp.getMmsContact(mms.getPdu());
    return mms;
  }

  /**
   * Uses the PDU's From header unless it is null or "insert-address-token". In that case it joins
   * the To addresses, each followed by two spaces, so {"a","b"} gives "a  b  ". Returns "" when
   * there are no To addresses.
   */
  private static String getMmsContact(byte[] mPdu) {
    PduUtil pduUtil = new PduUtil(mPdu);
    String mAddress = "";
    if (pduUtil.getMmsDefine().getFrom() == null
        || "insert-address-token".equals(pduUtil.getMmsDefine().getFrom())) {
      if (pduUtil.getMmsDefine().getTo() == null || pduUtil.getMmsDefine().getTo().length == 0) {
        return mAddress;
      }

      StringBuffer tempsb = new StringBuffer();
      for (String add : pduUtil.getMmsDefine().getTo()) {
        tempsb.append(add + "  ");
      }
      mAddress = tempsb.toString();
    } else {
      mAddress = pduUtil.getMmsDefine().getFrom();
    }
    return mAddress;
  }

  /**
   * Returns the PDU subject, or LanguageManager.MESSAGING_UNTITLED when that is null or empty.
   */
  private static String getMmsSummary(byte[] mPdu) {
    PduUtil pduUtil = new PduUtil(mPdu);
    String htmlTitle = pduUtil.getMmsDefine().getMmsSub();
    if (htmlTitle == null || htmlTitle.isEmpty()) {
      htmlTitle = LanguageManager.MESSAGING_UNTITLED;
    }
    return htmlTitle;
  }
}
