/*
 * Converts Outlook item objects to raw sync payload bytes and back.
 */
package oms.ods.plugin.outlook.datastore;

import oms.mapi.BaseOutlookItemData;

public interface IOutlookDataComposer
{
    BaseOutlookItemData parse(byte[] data);

    byte[] compose(BaseOutlookItemData data);
}
