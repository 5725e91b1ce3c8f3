/*
 * Converts between BookmarkStruct and vBookmark bytes. parse runs VBookmarkParser into a
 * VDataBuilder and copies TITLE and URL from the first node built; create delegates to
 * VBookmarkComposer at version 1 and encodes the text as UTF-8. Both report failure by returning
 * null instead of throwing.
 */
package oms.android.vdata.bookmark;

import android.syncml.pim.PropertyNode;
import android.syncml.pim.VDataBuilder;
import android.syncml.pim.VNode;

import java.util.Iterator;

/**
 * 用来创建或者解析VBookmark数据的工具类
 * 
 */
public class VBookmarkOperator {

    public VBookmarkOperator() {
    }

    /**
     * 从VBookmark格式数据中获得BookmarkStruct
     * 
     * @param data
     * @return Bookmark，解析失败时返回 null
     */
    public BookmarkStruct parse(byte[] data) {
        VBookmarkParser mParser = new VBookmarkParser();
        VDataBuilder builder = new VDataBuilder();
        BookmarkStruct bookmark = new BookmarkStruct();
        // Both Exceptions and Errors from the parser are printed and turned into a null result.
        try {
            mParser.parse(data, builder);
        } catch (Exception e1) {
            e1.printStackTrace();
            return null;
        } catch (Throwable e2) {
            e2.printStackTrace();
            return null;
        }
        // If the builder produced no nodes the loop does not run and an empty BookmarkStruct is
        // returned, not null.
        for (Iterator<VNode> iter2 = builder.vNodeList.iterator(); iter2
                .hasNext();) {

            VNode vnode = iter2.next();
            setBookmarkValue(vnode, bookmark);

            // only the first node is used
            break;

        }

        return bookmark;
    }

    /**
     * 将vnode中的数据写入到BookmarkStruct中去
     * 
     * @param vnode
     * @param bookmark
     */
    private static void setBookmarkValue(VNode vnode, BookmarkStruct bookmark) {
        // Property names match case-insensitively; null values are skipped, other properties are
        // ignored, and a repeated TITLE or URL overwrites the earlier one.
        for (Iterator<PropertyNode> iter1 = vnode.propList.iterator(); iter1
                .hasNext();) {
            PropertyNode propertyNode = iter1.next();
            if (propertyNode.propName.equalsIgnoreCase("TITLE")) {
                if (propertyNode.propValue != null) {
                    String name = propertyNode.propValue;
                    bookmark.setTitle(name);
                }
            } else if (propertyNode.propName.equalsIgnoreCase("URL")) {
                if (propertyNode.propValue != null) {
                    String url = propertyNode.propValue;
                    bookmark.setUrl(url);
                }
            }
        }
    }

    /**
     * 用Bookmark数据创建VBkm 字符序列
     * 
     * @param bookmark
     * @return byte[]，失败时返回 null
     */
    public byte[] create(BookmarkStruct bookmark) {

        // A null bookmark or a composer failure lands in the catch and yields null.
        try {
            VBookmarkComposer composer = new VBookmarkComposer();
            String result_string = composer.createVBookmark(bookmark,
                    VBookmarkComposer.VERSION_VBOOKMARK_INT);
            return result_string.getBytes("UTF-8");
        } catch (Exception e1) {
            return null;
        }

    }
}
