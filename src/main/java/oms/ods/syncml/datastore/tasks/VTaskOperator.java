/*
 * Converts between one TaskStruct and vCalendar 1.0 bytes in UTF-8. compose wraps the task in a
 * fresh CalendarStruct and serializes it. parse reads bytes back and returns the first task found.
 * Note line endings are normalised in opposite directions on the two paths, toLinux when composing
 * and toWindows when parsing. Caught failures print a stack trace and return null.
 */
package oms.ods.syncml.datastore.tasks;

import android.syncml.pim.VDataBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import oms.android.vdata.calendar.CalendarStruct;
import oms.android.vdata.calendar.CalendarStruct.TaskStruct;
import oms.android.vdata.calendar.MyVCalendar;
import oms.android.vdata.calendar.VCalException;
import oms.android.vdata.calendar.VCalParser_V10;
import oms.android.vdata.calendar.VCalendarOperator;
import oms.ods.syncml.datastore.IVDataOperator;
import oms.ods.syncml.datastore.NormalizeString;

public class VTaskOperator implements IVDataOperator {

    /**
     * Passed unchanged to VCalendarOperator, which decides how it affects the output.
     */
    private boolean isEncoding = false;

    public VTaskOperator(final boolean isEncoding) {
        this.isEncoding = isEncoding;
    }

    /**
     * Returns null if the vCalendar text cannot be created or encoded.
     */
    @Override
    public byte[] compose(final Object obj) {
        CalendarStruct calendar = new CalendarStruct();
        TaskStruct task = (TaskStruct)obj;
        // The notes are rewritten on the caller's object itself, not on a copy.
        task.notes = NormalizeString.toLinux(task.notes);
        calendar.addTaskList(task);
        VCalendarOperator vOp;

        try {
            vOp = new VCalendarOperator("UTF-8", isEncoding);
            String vtask = vOp.create(calendar, CalendarStruct.VERSION.VER_10);

            if (vtask == null) {
                return null;
            }

            return vtask.getBytes("UTF-8");
        } catch (VCalException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the input holds no task, on encoding or I/O errors, and on
     * OutOfMemoryError from oversized input. Any tasks after the first are ignored.
     */
    @Override
    public Object parse(final byte[] input) {
        VCalParser_V10 mParser;

        try {
            mParser = new VCalParser_V10();

            // The builder and the parser are both set to UTF-8, matching the charset compose
            // writes.
            VDataBuilder builder = new VDataBuilder("UTF-8", false);
            mParser.parse(new ByteArrayInputStream(input), "UTF-8", builder);
            CalendarStruct cal = new CalendarStruct();
            MyVCalendar.setData(builder, cal);

            if ((cal.getTaskList() == null) || (cal.getTaskList().size() <= 0)) {
                return null;
            }

            TaskStruct task = cal.getTaskList().get(0);

            if (task != null) {
                task.notes = NormalizeString.toWindows(task.notes);
            }

            return task;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}
