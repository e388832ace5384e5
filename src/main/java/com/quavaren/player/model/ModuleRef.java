/*
 * A plain triple of ints that the constructor sets; the fields stay public and writable
 * afterwards.
 */
package com.quavaren.player.model;

/** One element of a page in XML order: the index into the array of its type, the type code and the element id. */
public class ModuleRef {
	public int index;
	public int type;
	public int id;

	public ModuleRef(int index, int type, int id) {
		this.index = index;
		this.type = type;
		this.id = id;
	}
}
