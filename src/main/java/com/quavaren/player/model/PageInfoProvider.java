/*
 * A plain holder of session fields with no logic; each field keeps its Java default (null, 0 or
 * false) until it is set.
 */
package com.quavaren.player.model;

/** Statistics-session data of the opened edition. */
public class PageInfoProvider {
	public String origin;
	public int slotIndex;
	public int subIndex;
	public String sessionName;
	public boolean fr;
	public int pageLimit;
	public int mode;
}
