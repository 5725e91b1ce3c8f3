/*
 * Plain holder for one SMS record's fields. isReceived counts type values 1 and 7 as received and
 * every other value as not received.
 */
package oms.ods.protocol.message;

public class SmsStruct {

  public int id;
  public String address;
  public String body;
  public long revDate;
  public long sentDate;
  public int read;
  public int person;
  public int type;
  public int status;
  public int repPathPresent;
  public String serviceCenter;
  public int folderId;
  public int locked;
  public int protocol;
  public String subject;
  public int broadcast;
  public int security;

  public boolean isReceived() {
    // message types 1 and 7 count as received
    if (type == 1 || type == 7) {
      return true;
    } else {
      return false;
    }
  }
}
