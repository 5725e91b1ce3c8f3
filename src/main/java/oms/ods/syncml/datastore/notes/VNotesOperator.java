/*
 * Converts between NoteStructure and vNote bytes through VNoteOperator. Before encoding, the body
 * goes through NormalizeString.toLinux, and after decoding through NormalizeString.toWindows.
 */
package oms.ods.syncml.datastore.notes;

import oms.android.vdata.note.NoteStructure;
import oms.android.vdata.note.VNoteOperator;
import oms.ods.syncml.datastore.IVDataOperator;
import oms.ods.syncml.datastore.NormalizeString;

/**
 * 
 *该类用于解析或者生成VNotes格式串
 *
 */
public class VNotesOperator implements IVDataOperator {

	/**
     * 用于将NoteStructure生成vNote格式的信息。
     *
     * @param obj NoteStructure vNote数据的NoteStructure对象
     * @return byte[] 用byte[]表示的vNote数据
     */
    public byte[] compose(Object obj) {        
        NoteStructure note = (NoteStructure)obj;
        // The body field of the caller's object is reassigned, so it keeps the converted text
        // after compose returns.
        note.body = NormalizeString.toLinux(note.body);
        VNoteOperator operator = new VNoteOperator ();
        return operator.create(note);
    }

    /**
     * 用于将VNotes转化成NoteStructure对象。
     *
     * @param input byte[] 用byte[]表示的vNote数据
     * @return NoteStructure
     */
    public Object parse(byte[] input) {
    	VNoteOperator operator = new VNoteOperator ();
        NoteStructure note = operator.parse(input);
        // A null parse result is returned unchanged, without normalization.
        if (note != null) {
            note.body = NormalizeString.toWindows(note.body);
        }
        return note;    
    }
}
