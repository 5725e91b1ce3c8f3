/*
 * Converts backup lists and backup status records to and from UTF-8 XML with kXML. A list is
 * written as a BackupList root whose Component children each hold name, id, an optional
 * description and entry children of the same shape. A status is written as a BackupStatus root
 * with four fixed child elements. The readers walk the same layout with a pull parser and require
 * each tag in order. The writers return null on error, while the readers log the exception and
 * return the object filled as far as parsing got.
 */
package oms.ods.backup;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import oms.bru.services.BackupList;
import oms.bru.services.BackupListItem;
import oms.bru.services.BackupListItemEntry;
import oms.bru.services.BackupStatus;
import oms.ods.OdsLog;
import oms.syncml.ds.xml.SyncmlXml;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class BackupXmlBuilder {
	private final String TAG = "BackupXmlBuilder"; 
	public static final String XmlEncoding = "UTF-8";

	/**
	 * Produces, for example, <BackupList version=".."
	 * description=".."><Component><name>..</name><id>..</id><entry>..</entry></Component></BackupList>.
	 */
	public byte[] buildBackupListXml(BackupList backupList){
		XmlSerializer serializer;
		try {
			serializer = new KXmlSerializer();
	        ByteArrayOutputStream outup = new ByteArrayOutputStream();
	         
		    serializer.setOutput(outup, null);
		    
		    serializer.startDocument(XmlEncoding,null);//"UTF-8"
		    serializer.startTag(null, "BackupList");
		    // Attributes are written with version first and description second, and
		    // buildBackupList reads them by position, so this order must be kept.
		    serializer.attribute(null, "version", backupList.version);
		    serializer.attribute(null, "description", backupList.description);

		    List<BackupListItem> items = backupList.listItem;
		    Iterator<BackupListItem> it;
		    Iterator<BackupListItemEntry> itentry;

		    for(it = items.iterator(); it.hasNext();){
		    	BackupListItem item = it.next();
		    	serializer.startTag(null, "Component");
		    		SyncmlXml.putTagText(serializer, "name", item.name);
		    		SyncmlXml.putTagText(serializer, "id", item.id);
		    		// A description element is written only when the text is non-empty, which is
		    		// why the reader treats it as optional; a null description would throw here.
		    		if(item.description.length() != 0)
		    			SyncmlXml.putTagText(serializer, "description", item.description);
		    		
		    		List<BackupListItemEntry> entries = item.listItemEntry;
		    		for(itentry = entries.iterator();itentry.hasNext();){
				    	BackupListItemEntry entry = itentry.next();
				    	serializer.startTag(null, "entry");
				    		SyncmlXml.putTagText(serializer, "name", entry.name);
				    		SyncmlXml.putTagText(serializer, "id", entry.id);
				    		if(entry.description.length() != 0)
				    			SyncmlXml.putTagText(serializer, "description", entry.description);
				    	serializer.endTag(null, "entry");
		    		}
		    	serializer.endTag(null, "Component");
		    }	    
		    serializer.endTag(null, "BackupList");
		   	    
		    serializer.endDocument();
		    // The flush pushes buffered serializer output into the byte stream before toByteArray
		    // copies it.
		    serializer.flush();
		    
		    byte[] body = outup.toByteArray();
		    
		   
		   return body;
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		// Reached only after one of the exceptions above was caught.
		return null;
	}
	
	/**
	 * Each require call throws XmlPullParserException on any mismatch, and the catch block logs
	 * it, so callers can receive a list holding only the components read before the error.
	 */
	public BackupList buildBackupList(byte[] backupListXml){ 
		// Decoded only for the debug log; parsing below reads the raw bytes as UTF-8.
		String data = new String(backupListXml);
		OdsLog.d(TAG, data);
		
		BackupList 		  backList = new BackupList();
		KXmlParser		  parser = new KXmlParser();
		 
		try {
			parser.setInput(new ByteArrayInputStream(backupListXml), XmlEncoding);
			parser.next();
			parser.require(XmlPullParser.START_TAG, null, "BackupList");
			// Attributes are read by index, not by name, so version must come first and
			// description second.
			backList.version = parser.getAttributeValue(0);
			backList.description = parser.getAttributeValue(1);
				
			// nextTag skips whitespace; the loop stops at BackupList's end tag, so a list with no
			// components yields an empty listItem.
			parser.nextTag();
			while(parser.getEventType() != XmlPullParser.END_TAG){ // Component
				parser.require(KXmlParser.START_TAG, null, "Component");
				BackupListItem listitem = new BackupListItem();
				backList.listItem.add(listitem);
				parser.nextTag();
				parser.require(KXmlParser.START_TAG, null, "name");
				listitem.name = parser.nextText();
				parser.require(KXmlParser.END_TAG, null, "name");
				parser.nextTag();
				parser.require(KXmlParser.START_TAG, null, "id");
				listitem.id = parser.nextText();
				parser.require(KXmlParser.END_TAG, null, "id");
				parser.nextTag();
				// Description is optional: it is read only when the current event is a start tag
				// named description; otherwise parsing moves straight on to the entries.
				if(parser.getEventType() != XmlPullParser.END_TAG && parser.getName().equals("description")){
					parser.require(KXmlParser.START_TAG, null, "description");
					listitem.description = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "description");
					parser.nextTag();
					
				}
				
				// entry
				while(parser.getEventType() != XmlPullParser.END_TAG){ // entry
					parser.require(KXmlParser.START_TAG, null, "entry");
					BackupListItemEntry entry = new BackupListItemEntry();
					listitem.listItemEntry.add(entry);
					
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "name");
					entry.name = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "name");
					parser.nextTag();
					parser.require(KXmlParser.START_TAG, null, "id");
					entry.id = parser.nextText();
					parser.require(KXmlParser.END_TAG, null, "id");
					parser.nextTag();
					if(parser.getEventType() != XmlPullParser.END_TAG && parser.getName().equals("description")){
						parser.require(KXmlParser.START_TAG, null, "description");
						entry.description = parser.nextText();
						parser.require(KXmlParser.END_TAG, null, "description");
						parser.nextTag();
					}
						
					// After name, id and an optional description, the parser must stand on
					// </entry>; any extra child element raises an exception.
					parser.require(KXmlParser.END_TAG, null, "entry");
					parser.nextTag();
				}
				
				parser.require(KXmlParser.END_TAG, null, "Component");
				parser.nextTag();
			}
			
			parser.require(KXmlParser.END_TAG, null, "BackupList");
			parser.next();
			// Requires the end of the document, so any content after </BackupList> is reported as
			// a parse error.
			parser.require(XmlPullParser.END_DOCUMENT, null, null);
			
         } catch (XmlPullParserException e) {
        	 Log.d(TAG,e);
         } catch (IOException e) {
        	 Log.d(TAG,e);
         }
		
         return backList;
         
	}
	
	/**
	 * Maps unparsable text to 0, e.g. "42" gives 42, while "4x" or null (parseInt throws
	 * NumberFormatException for null) gives 0.
	 */
	private int getInt(String text){
		try{
			int ret=Integer.parseInt(text);
			return ret;
		}
		catch(NumberFormatException ex){
		}
		return 0;
	}
	
	/**
	 * The while condition's nextTag moves onto the status start tag on the first pass; after
	 * curComponentPercent closes, it reaches </BackupStatus> and ends the loop, so a repeated
	 * group would overwrite the earlier values.
	 */
	public BackupStatus buildBackupStatus(byte[] backData){
		String data = new String(backData);
		OdsLog.d(TAG, data);
		
		BackupStatus status = new BackupStatus();
		KXmlParser		  parser = new KXmlParser();
		try{
			parser.setInput(new ByteArrayInputStream(backData), XmlEncoding);
			parser.next();
			parser.require(XmlPullParser.START_TAG, null, "BackupStatus");
			
			while ((parser.nextTag()) != parser.END_TAG){
				parser.require(KXmlParser.START_TAG, null, "status");
				String tmpStr = parser.nextText();
				status.status = getInt(tmpStr);
				parser.require(KXmlParser.END_TAG, null, "status");
				parser.nextTag();
				parser.require(KXmlParser.START_TAG, null, "totalPercent");
				status.totalPercent = getInt(parser.nextText());
				parser.require(KXmlParser.END_TAG, null, "totalPercent");
				parser.nextTag();
				parser.require(KXmlParser.START_TAG, null, "curComponentName");
				// The curComponentName element is stored in curComponentId, and
				// buildBackupStatusXml writes that field back under the same tag, so the two stay
				// paired.
				status.curComponentId = parser.nextText();
				parser.require(KXmlParser.END_TAG, null, "curComponentName");
				parser.nextTag();
				parser.require(KXmlParser.START_TAG, null, "curComponentPercent");
				status.curComponentPercent = getInt(parser.nextText());
				parser.require(KXmlParser.END_TAG, null, "curComponentPercent");
			}
			
			parser.require(KXmlParser.END_TAG, null, "BackupStatus");
			parser.next();
			parser.require(XmlPullParser.END_DOCUMENT, null, null);
			
         } catch (XmlPullParserException e) {
        	 Log.d(TAG,e);
         } catch (IOException e) {
        	 Log.d(TAG,e);
         }
         return status;
	}
	/**
	 * Writes the three int fields as decimal text, with the four elements in the order that
	 * buildBackupStatus requires.
	 */
	public byte[] buildBackupStatusXml(BackupStatus status){
		XmlSerializer serializer;
		try {
			serializer = new KXmlSerializer();
	        ByteArrayOutputStream outup = new ByteArrayOutputStream();
	         
		    serializer.setOutput(outup, null);
		    
		    serializer.startDocument(XmlEncoding,null);
		    serializer.startTag(null, "BackupStatus");
		    
		    SyncmlXml.putTagText(serializer, "status", new Integer(status.status).toString());
		    SyncmlXml.putTagText(serializer, "totalPercent", new Integer(status.totalPercent).toString());
		    SyncmlXml.putTagText(serializer, "curComponentName", status.curComponentId);
		    SyncmlXml.putTagText(serializer, "curComponentPercent", new Integer(status.curComponentPercent).toString());
		    
		    serializer.endTag(null, "BackupStatus");
		    
		    serializer.endDocument();
		    serializer.flush();
		    
		    byte[] body = outup.toByteArray();
		    return body;
		}
		catch (IllegalArgumentException e) {
			Log.d(TAG,e);
		} catch (IllegalStateException e) {
			Log.d(TAG,e);
		} catch (IOException e) {
			
			Log.d(TAG,e);
		}
		
		return null;
	}

}
