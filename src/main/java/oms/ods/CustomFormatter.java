/*
 * Turns each log record into one text line: a bracketed timestamp and thread ID, then the message
 * and a newline; OdsLog attaches it to its rotating log file.
 */
package oms.ods;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

class CustomFormatter extends Formatter {

   @Override
   public synchronized String format(LogRecord record) {

          Date date = new Date(record.getMillis());
          SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

          String message = record.getMessage();

          StringBuffer buffer = new StringBuffer(50);

          buffer.append("[ ");
          buffer.append(sdf.format(date));
          buffer.append(' ');
          buffer.append(record.getThreadID());
          buffer.append(" ] ");
          // getMessage is the raw text, so parameters are not filled in and any attached exception
          // is left out.
          buffer.append(message);
          buffer.append('\n');

          return buffer.toString();
   }
}
