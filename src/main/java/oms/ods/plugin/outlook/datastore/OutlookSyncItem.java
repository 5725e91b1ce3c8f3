/*
 * Holds one client-side sync change (source and target locators, a type string, content bytes, a
 * command code and a hash) and turns it into a SyncML command tag. Command codes 0, 1 and 2 become
 * Add, Replace and Delete in getCmdTag. Callers pass the tag built for the previous item as
 * lastAnchor, so consecutive items with the same command are appended to one tag instead of each
 * getting its own. getSize gives a byte estimate: a fixed overhead plus the content length.
 */
package oms.ods.plugin.outlook.datastore;

import android.util.Log;

import oms.syncml.ds.client.ISyncClientItem;
import oms.syncml.ds.imp.tag.ICmdTag;
import oms.syncml.ds.imp.tag.TagAdd;
import oms.syncml.ds.imp.tag.TagDataBinary;
import oms.syncml.ds.imp.tag.TagDelete;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMeta;
import oms.syncml.ds.imp.tag.TagReplace;
import oms.syncml.ds.imp.tag.TagSource;
import oms.syncml.ds.imp.tag.VItemData;

public class OutlookSyncItem implements ISyncClientItem{

    private static final String TAG = "SyncItem";

    /**
     * Fixed overhead that getSize counts for every item, so 100 content bytes report 115 and null
     * content reports 15.
     */
    private static final int EMPTY_ITEM_SIZE = 15;

    private String srcLocUri;
    private String tagLocUri;
    private byte[] content;
    private String type;
    private int cmd;
    private long hash;

    public OutlookSyncItem(String srcLocUri, String tagLocUri,String type,int cmd,byte[] content,long hash){
        this.srcLocUri = srcLocUri;
        this.tagLocUri = tagLocUri;
        this.type = type;
        this.cmd = cmd;
        this.content = content;
        this.hash = hash;
    }

    public byte[] getContent() {
        return content;
    }

    public long getHash(){
        return hash;
    }

    public void setSrcLocUri(String locUri) {
        srcLocUri = locUri;
    }

    public void setTarLocUri(String locUri) {
        tagLocUri = locUri;
    }


    public int getCmd() {
        return cmd;
    }

    public String getSrcLocUri() {
        return srcLocUri;
    }

    public String getTagLocUri() {
        return tagLocUri;
    }

    /**
     * Add (0) and Replace (1) must carry content; Delete (2) and any other code pass even with
     * null content, although getCmdTag returns null for codes other than 0 to 2.
     */
    public boolean isValid() {
        if((cmd == 0 || cmd == 1) && content == null) {
            return false;
        }
        return true;
    }

    /**
     * Returns lastAnchor itself when its name matches this item's command, so the item is appended
     * to it; otherwise builds a new tag whose Meta carries this item's type. A reused tag keeps
     * its own Meta.
     */
    public ICmdTag getCmdTag(ICmdTag lastAnchor) {
        ICmdTag phCmd = null;
        if(lastAnchor != null){
            switch(cmd){
                case 0:{
                    if(lastAnchor.name().equals("Add")){
                        phCmd = lastAnchor;
                    }
                    break;
                }
                case 1:{
                    if(lastAnchor.name().equals("Replace")){
                        phCmd = lastAnchor;
                    }
                    break;
                }
                case 2:{
                    if(lastAnchor.name().equals("Delete")){
                        phCmd = lastAnchor;
                    }
                    break;
                }
                default:{

                }
            }
        }

        if(phCmd == null){
            TagMeta meta = new TagMeta();
            meta.Type = type;
            switch(cmd){
                case 0:{
                    phCmd = new TagAdd(null, false, null, meta);
                    break;
                }
                case 1:{
                    TagReplace replace = new TagReplace();
                    replace.Meta = meta;
                    phCmd = replace;
                    break;
                }
                case 2:{
                    TagDelete delete = new TagDelete();
                    delete.Meta = meta;
                    phCmd = delete;
                    break;
                }
                default:{
                    Log.e(TAG, "Wrong cmd:" + cmd);
                    return null;
                }

            }
        }

        // The item carries only the source locator; a Delete (2) sends no data, while Add and
        // Replace wrap the content bytes.
        TagItem tagItem = new TagItem(null, new TagSource(srcLocUri, null),
                null,cmd == 2?null:new VItemData(new TagDataBinary(64, content)), false);
        phCmd.addItem(tagItem);
        return phCmd;
    }

    public int getSize(){
        if(content == null){
            return EMPTY_ITEM_SIZE;
        }else {
            return EMPTY_ITEM_SIZE+content.length;
        }
    }

    public String getType(){
        return type;
    }
}
