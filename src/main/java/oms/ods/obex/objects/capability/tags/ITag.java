package oms.ods.obex.objects.capability.tags;

/**
 * One element of the phone's capability XML: the project's XML element interface under the name
 * this package's tags implement. TagCapability.parse starts one event before its start tag.
 */
public interface ITag extends oms.syncml.ds.imp.tag.ITag {
}
