/*
 * Turns the raw bytes of one MIME message into an HTML page on disk for the details browser.
 * parseEmailContent parses the bytes with JavaMail, then dumpPart walks the part tree recursively.
 * Along the way dumpEnvelope gathers sender, recipients, date and subject, plain-text parts are
 * joined into the body, and attachments are saved next to the page. All collected data lives in
 * one EmailContent instance for the parser's lifetime, so one parser serves one message.
 * createHTML then writes each header and body line as escaped text, adds links to the saved
 * attachments and returns the page path.
 */
package oms.ods.ui.email;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import oms.ods.OdsLog;
import oms.ods.language.LanguageManager;
import oms.ods.protocol.TextUtils;
import oms.ods.syncml.StorePath;

public class EmailContentParser {
	private static String TAG = "EMAIL HTML";
	private int level = 0;
    /**
     * Holds the pieces of one message in the order they are met during the walk; attachmentVec
     * gets every file name seen, attachPath only the names of files actually saved.
     */
    private static class EmailContent {
        Vector<String> toVec = new Vector<String>();
        Vector<String> fromVec = new Vector<String>();
        Vector<String> ccVec = new Vector<String>(); //copy 
        Vector<String> bccVec = new Vector<String>();
        Vector<String>  attachmentVec = new Vector<String>();
        Vector<String>   attachPath = new Vector<String>();
        Date date;
        String subject;
        String body;

        /**
         * Builds one line per non-empty field, each starting with a localized label and each
         * address followed by "; "; for example, two recipients a and b give a line ending in ":
         * a; b; ".
         */
        public String toString() {
          StringBuilder sb = new StringBuilder();
            if (subject != null)
            {
              sb.append(LanguageManager.EMAIL_SUBJECT);
              sb.append(": " + subject);
            }
                
            if (!fromVec.isEmpty()) {
              sb.append("\n");
              sb.append(LanguageManager.EMAIL_FROM);
              sb.append(": ");
                for (String from : fromVec)
                {
                    sb.append(from + "; ");
                }
            }
                
            if (!toVec.isEmpty()) {
              sb.append("\n");
              sb.append(LanguageManager.EMAIL_TO);
              sb.append(": ");
            	for (String to : toVec)
            	{
            		sb.append(to + "; ");
            	}
            }
            
            if (!ccVec.isEmpty()) {
              sb.append("\n");
              sb.append(LanguageManager.EMAIL_CC);
              sb.append(": ");
            	for (String cc : ccVec)
            	{
            		sb.append(cc + "; ");
            	}
            }
            
            if (!bccVec.isEmpty()) {
              sb.append("\n");
              sb.append(LanguageManager.EMAIL_BCC);
              sb.append(": ");
            	for (String bcc : bccVec)
            	{
            		sb.append(bcc + "; ");
            	}
            }
            
            if (date != null) {
              sb.append("\n");
              sb.append(LanguageManager.EMAIL_RECEIVE_TIME);
              sb.append(": " + TextUtils.formatDateTime(date.getTime()));
            }
            
            if (body != null) {
              sb.append("\n");
              sb.append(LanguageManager.EMAIL_CONTENT);
              sb.append(": " + body);
            }
            try {
			    // The whole text, labels included, passes through MimeUtility.decodeText so RFC
			    // 2047 encoded words in subjects or addresses become readable; on an unsupported
			    // charset null is returned and the page gets no detail lines.
			    String decodedStr = MimeUtility.decodeText(sb.toString());
				return decodedStr;
			} catch (UnsupportedEncodingException ex) {
                                ex.printStackTrace();
				return null;
			}            
        }
    }

    private EmailContent content = new EmailContent();
    public String parseEmailContent(byte[] rawBytes) {
        InputStream istream;
		try {
			istream = new ByteArrayInputStream(rawBytes);
            Properties props = System.getProperties();
            // The session only supports parsing the bytes here; it is built from the system
            // properties with no authenticator.
            Session session = Session.getInstance(props, null);
            MimeMessage msg = new MimeMessage(session, new BufferedInputStream(istream));
			dumpPart(msg);
		} catch (Exception me) 
		{
		   me.printStackTrace();
		   // Any failure while parsing or walking parts yields null, which DetailsBar shows as
		   // empty text.
		   return null;
		} 
		String emailContent = content.toString();
		return createHTML(emailContent);    
    }

    // Mail text is shown as HTML, so markup characters must not reach the page unescaped
    private static String escapeHtml(String text) {
        // Ampersands are replaced first, since otherwise the entities made for the other
        // characters would be escaped again; for example, "<" would end up as "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String createHTML(String emailContent) {
        File fileDir = new File(StorePath.emailFolderPath());
        if(!fileDir.isDirectory()){
            fileDir.mkdirs();
        }
        // Every message is rendered to the same fixed file, which is deleted and recreated each
        // time, so only the last shown message has a page on disk.
        String htmlPath = StorePath.emailFolderPath() + File.separator + "email.html";
        File htmlFile = new File(htmlPath);
        if(htmlFile.exists()){
          htmlFile.delete();
          OdsLog.d(TAG, "delete file");
        }
        
        try {
            htmlFile.createNewFile();
            OdsLog.d(TAG, "creat file");        
        } catch (IOException e) {
            e.printStackTrace(); 
        }
        FileOutputStream outStream = null;
        try
        {
            outStream = new FileOutputStream(htmlFile, false);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        StringBuffer stringBuffer = new StringBuffer();     
        stringBuffer.append("<HTML>\n");
        stringBuffer.append("<HEAD><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><TITLE>email details</TITLE></HEAD>\n");
        stringBuffer.append("<BODY>\n");
        if(emailContent != null){
            // Each line, including each line of the body, becomes its own row ending in <br>,
            // which is how line breaks carry over into the page.
            String[] detail = emailContent.split("\n");
            for(String s : detail){
                stringBuffer.append("<font size=4 color=\"black\"><td style=\"WORD-BREAK: break-all; WORD-WRAP: break-word\"><SAMP>"); 
              stringBuffer.append(escapeHtml(s)+"</SAMP></td><br>");
            }
        }
        // The heading appears when any attachment name was seen, but links are written only for
        // names that were saved.
        if(!content.attachmentVec.isEmpty()){
            stringBuffer.append("<font size=4 color=\"black\"><td style=\"WORD-BREAK: break-all; WORD-WRAP: break-word\"><SAMP>");
          stringBuffer.append(LanguageManager.EMAIL_ATTACHMENT + ":</SAMP></td><br>\n");
            for(int i=0; i<content.attachPath.size(); i++){
              // The link is the bare file name, which resolves relative to email.html because
              // attachments are saved into the same folder.
              stringBuffer.append("<a href=\""+escapeHtml(content.attachPath.get(i)));
              stringBuffer.append("\" target=\"_blank\">");
              stringBuffer.append(LanguageManager.EMAIL_ATTACH_DOWNLOAD + ": "+escapeHtml(content.attachPath.get(i))+"</a><br>\n");
            }
        }
        stringBuffer.append("</BODY>\n");
        stringBuffer.append("</HTML>\n");
        try {
            // Encoded as UTF-8 to match the charset declared in the page head.
            byte[] data = stringBuffer.toString().getBytes("UTF-8");
            if(data != null && outStream != null){
                outStream.write(data);
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            if(outStream != null){
                try {
                    outStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }   
        }       
        // The path is returned even when creating or writing the file failed, because those errors
        // are only printed.
        return htmlPath;
    }
    private void dumpPart(Part part) throws Exception
    {
        // The top-level message and each nested message/rfc822 part are Messages, so the envelope
        // is gathered for each of them; a nested message appends its addresses and replaces the
        // subject and date already set.
        if (part instanceof Message)
        	dumpEnvelope((Message) part);     
          
        String filename = part.getFileName();
        // A part with a file name counts as an attachment and is never read as body text, even
        // when its type is text/plain.
        if (filename != null)
        {
        	content.attachmentVec.add(filename);   		
            String disp = part.getDisposition();
            // Parts marked inline are listed by name but not saved to disk.
            if (disp == null || disp.equalsIgnoreCase(Part.ATTACHMENT))
            {
            	try {
                  File fileDir = new File(StorePath.emailFolderPath());
                  if(!fileDir.isDirectory()){
                    fileDir.mkdirs();
                  }
                  String decodedStr=null;
					decodedStr = MimeUtility.decodeText(filename);
				  // File.getName keeps only the last path component of the decoded name, so
				  // "../x.txt" becomes "x.txt"; the canonical parent check then rejects any name
				  // that would still land outside the email folder.
				  String name = new File(decodedStr).getName();
				  File f = new File(fileDir.getAbsolutePath(), name);
				  if (!fileDir.getCanonicalFile().equals(f.getCanonicalFile().getParentFile())) {
				      throw new IOException("Invalid attachment file name: " + decodedStr);
				  }
                // Files.copy below refuses to overwrite an existing target, so an older file of
                // the same name is removed first; if two attachments share a name, only the last
                // one saved remains.
                if(f.exists()){
                    f.delete();
                }                
                if (part instanceof MimeBodyPart) {
                    ((MimeBodyPart)part).saveFile(f);
                } else {
                    try (InputStream in = part.getInputStream()) {
                        Files.copy(in, f.toPath());
                    }
                }
                content.attachPath.add(name);
            	}
            	catch (IOException ex) {
            		// A failed save is printed and skipped, so the name stays in attachmentVec but
            		// gets no link.
            		System.err.println("Failed to save attachment: " + ex);
            		ex.printStackTrace();
            	} 		
            }   
        }
        else if (part.isMimeType("text/plain"))
        { 
        	// JavaMail returns text/plain content as a String; successive plain-text parts are
        	// concatenated in order with no separator.
        	Object segment = part.getContent();
            if (segment != null){
              if (content.body == null)
              {
                content.body = (String) segment; 
              }
              else
              {
                content.body += (String) segment;
              }
            }
        }
        else if (part.isMimeType("multipart/*"))
        {
            Multipart mp = (Multipart) part.getContent();
            // level counts the nesting depth while recursing and returns to its previous value
            // after each subtree.
            level++;
            int count = mp.getCount();
            for (int i = 0; i < count; i++)
                dumpPart(mp.getBodyPart(i));
            level--;
        }
            
        else if (part.isMimeType("message/rfc822"))
        {
            // Parts matching none of these branches, such as text/html or unnamed images, add
            // nothing.
            level++;
            dumpPart((Part)part.getContent());
            level--;
        }
    }
    
    private void dumpEnvelope(Message message) throws Exception
    {
        Address[] addresses;
        // getFrom and getRecipients return null when the header is absent, so each list is only
        // filled for headers present in the message.
        if ((addresses = message.getFrom()) != null)
        {
          for (int j = 0; j < addresses.length; j++)
          {
            content.fromVec.add(addresses[j].toString());
          }
        }
                    
        if ((addresses = 
          message.getRecipients(Message.RecipientType.TO)) != null)
        {
          for (int j = 0; j < addresses.length; j++)
          {
            content.toVec.add(addresses[j].toString());
          }
        }

        if ((addresses = 
            message.getRecipients(Message.RecipientType.CC)) != null)
        {
          for (int j = 0; j < addresses.length; j++)
          {
            content.ccVec.add(addresses[j].toString());
          }
        }
          
        if ((addresses = 
            message.getRecipients(Message.RecipientType.BCC)) != null)
        {
          for (int j = 0; j < addresses.length; j++)
          {
            content.bccVec.add(addresses[j].toString());
          }
        }

        Date sentDate= message.getSentDate();
        if (sentDate != null)
        {
            content.date = sentDate;
        }
        // The subject may be null, in which case toString leaves the subject line out.
        content.subject = message.getSubject();
    }
}
