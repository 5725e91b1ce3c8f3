/*
 * Converts between RTF bytes and plain text with Swing's RTFEditorKit. RtfToTxt parses the bytes
 * into a styled document and pulls out its characters. TxtToRtf puts a string into a fresh
 * document and serializes it. Both return null for null input or when the kit throws, after
 * printing the stack trace. Parsing goes through a document whose style context ignores reclaim
 * requests. The main method reads an RTF file from a fixed local path and prints its text, and
 * TempFile writes raw bytes to numbered RTF files.
 */
package oms.ods.plugin.outlook.datastore.calendar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Segment;
import javax.swing.text.StyleContext;
import javax.swing.text.rtf.RTFEditorKit;

public class RTFUtils {
    public static String RtfToTxt(byte[] data) {
        if (data != null) {
            try {
                ByteArrayInputStream stream = new ByteArrayInputStream(data);
                RTFEditorKit kit = new RTFEditorKit();
                Document sd = new CustomStyledDocument();
                // Parsing starts at offset 0 of the empty document, so the whole text spans 0 to
                // getLength().
                kit.read(stream, sd, 0);
                Segment s = new Segment();
                // Fills the Segment with every character of the parsed document; its toString
                // gives the returned text.
                sd.getText(0, sd.getLength(), s);
                return s.toString();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                return null;
                // IOException 一般不会发生
            } catch (BadLocationException be) {
                be.printStackTrace();
                return null;
                // BadLocationException 不会发生
            }
        } else {
            return null;
        }
    }
    
    /**
     * Used only by RtfToTxt, so that the parser's style attributes are managed by
     * NoReclaimStyleContext instead of the default context.
     */
    private static class CustomStyledDocument extends DefaultStyledDocument {

        public CustomStyledDocument() {
            super(new NoReclaimStyleContext());
        }
    }

    /**
     * 由于DefaultStyledDocument.reclaim
     * 中出现错误而引起AssertException的错误错误 StyleContext.reclaim()
     * 框架函数实现的时候没有实现，view框架需要定期删除无用的section以提高性能
     * 
     * @see DefaultStyledDocument.reclaim
     * @see StyleContext.reclaim
     * 
     */
    private static class NoReclaimStyleContext extends StyleContext {
        /**
         * The empty body means released attribute sets are kept, and no reclaim work ever runs.
         */
        @Override
        public void reclaim(AttributeSet a) {
            //java.lang.AssertionError: No support for reclaiming storage
        }
    }

    public static byte[] TxtToRtf(String text) {
        if (text != null) {
            try {
                RTFEditorKit kit = new RTFEditorKit();
                Document doc = kit.createDefaultDocument();
                // Null attributes leave the text unstyled, so the output carries only default
                // formatting.
                doc.insertString(0, text, null);
                ByteArrayOutputStream fs = new ByteArrayOutputStream();
                // Serializes the full range, from 0 to the inserted text's length, as RTF.
                kit.write(fs, doc, 0, doc.getLength());
                byte[] data = fs.toByteArray();
                fs.close();
                return data;
            } catch (IOException ioe) {
                ioe.printStackTrace();
                return null;
                // IOException 一般不会发生
            } catch (BadLocationException be) {
                be.printStackTrace();
                return null;
                // BadLocationException 不会发生
            }
        } else {
            return null;
        }
    }

    public static void main(String[] args) {
        try {
            FileInputStream fs = new FileInputStream("D:\\tmp\\output.rtf");

            // The buffer is sized from available() and filled with a single read call.
            int size = fs.available();
            byte[] buffer = new byte[size];
            fs.read(buffer);
            String plainText = RtfToTxt(buffer);
            System.out.println(plainText);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    static class TempFile {
        /**
         * A counter shared by all calls; the post-increment names the first dump save_0.rtf, then
         * save_1.rtf and so on.
         */
        static int index = 0;

        public static void saveData(byte[] data) {
            try {

                FileOutputStream out = new FileOutputStream("D:\\tmp\\save_"
                        + index++ + ".rtf");
                try {
                    out.write(data);
                    out.flush();
                    // Forces the written bytes to the storage device before the stream is closed
                    // in finally.
                    out.getFD().sync();
                } finally {
                    out.close();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
