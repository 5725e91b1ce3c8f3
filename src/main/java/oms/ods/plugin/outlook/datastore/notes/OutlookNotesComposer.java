/*
 * Converts between Outlook note items and vNote bytes through VNotesOperator.
 * GlobalSettings.isNoteSupportTitle decides whether the first line of an Outlook body maps to the
 * vNote summary. compose splits an Outlook body into a summary and a body, and parse joins them
 * back with a CRLF and chooses the Outlook subject.
 */
package oms.ods.plugin.outlook.datastore.notes;

import oms.android.vdata.note.NoteStructure;
import oms.mapi.BaseOutlookItemData;
import oms.mapi.OutlookNoteItem;
import oms.ods.GlobalSettings;
import oms.ods.plugin.outlook.datastore.IOutlookDataComposer;
import oms.ods.syncml.datastore.notes.VNotesOperator;
import oms.util.StringUtil;

/**
 * OutlookNotesComposer helps to compose and parse vnote data and outlook notes
 * item.
 */
public class OutlookNotesComposer implements IOutlookDataComposer {

    private VNotesOperator vOperator;

    /**
     * Sole constructor.
     */
    public OutlookNotesComposer() {
        super();
        vOperator = new VNotesOperator();
    }

    @Override
    public byte[] compose(BaseOutlookItemData item) {
        if (item == null)
            return null;
        OutlookNoteItem outlookNote = (OutlookNoteItem) item;
        NoteStructure note = new NoteStructure();
        note.setModified(outlookNote.lastModificationTime);
        // The Outlook item supplies only a modification time, so the creation time is set to the
        // same value.
        note.setCreated(note.getModified());
        String body = outlookNote.body;
        if (!GlobalSettings.isNoteSupportTitle())
            // no title
            note.setBody(body);
        else {
            // Example: the body "Shop\r\nmilk" gives the summary "Shop" and the body "milk". With
            // no CRLF the whole text becomes the summary and no body is set.
            int index = body.indexOf("\r\n");
            if (index != -1) {
                note.setSummary(body.substring(0, index));
                note.setBody(body.substring(index + 2));
            } else {
                note.setSummary(body);
            }
        }
        return vOperator.compose(note);
    }

    @Override
    public BaseOutlookItemData parse(byte[] data) {
        NoteStructure note = (NoteStructure) vOperator.parse(data);
        if (note == null)
            return null;
        OutlookNoteItem item = new OutlookNoteItem();
        String summary = note.getSummary();
        String body = note.getBody();
        StringBuffer bodyBuffer = new StringBuffer();
        // Without title support the subject is the summary if there is one, otherwise the first
        // line of the body, otherwise the whole body. Example: no summary and the body "a\r\nb"
        // give the subject "a" and the Outlook body "a\r\nb".
        if (!GlobalSettings.isNoteSupportTitle()) {
            // unified
            if (!StringUtil.isNullOrEmpty(summary)) {
                // summary
                bodyBuffer.append(summary);
                if (!StringUtil.isNullOrEmpty(body)) {
                    // both summary and body
                    bodyBuffer.append("\r\n").append(body);
                }
                item.subject = summary;
            } else {
                // body
                if (!StringUtil.isNullOrEmpty(body))
                    bodyBuffer.append(body);
                // update the subject
                int index = body == null ? -1 : body.indexOf("\r\n");
                if (index != -1) {
                    item.subject = body.substring(0, index);
                } else
                    item.subject = bodyBuffer.toString();
            }
        } else {
            if (!StringUtil.isNullOrEmpty(summary)) {
                // summary
                bodyBuffer.append(summary);
            }
            // The separator is appended even when the summary is empty, so a missing summary with
            // the body "x" gives the Outlook body "\r\nx".
            if (!StringUtil.isNullOrEmpty(body)) {
                // both summary and body
                bodyBuffer.append("\r\n").append(body);
            }
            // The subject is the summary as given, with no fallback to the body as in the untitled
            // branch.
            item.subject = summary;
        }
        item.body = bodyBuffer.toString();
        return item;
    }

}
