/*
 * Maps an element name to a new tag object; only "Anchor" is known, and any other name, null
 * included, yields null.
 */
package oms.syncml.ds.imp.tag;

public class TagFactory {
	public static ITag createTag(String name){
		if("Anchor".equals(name))
			return new TagAnchor();
		return null;
	}
}
