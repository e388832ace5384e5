package com.quavaren.player.model;

/** The links of every page; pages[i] belongs to page i + 1. */
public class HotspotMap {
	public final HotspotPage[] pages;

	public HotspotMap(int pageCount) {
		pages = new HotspotPage[pageCount];
		for (int i = 0; i < pageCount; i++) {
			pages[i] = new HotspotPage();
		}
	}

	/**
	 * Reads a link style written as "primaryColor,primaryAlpha,secondaryColor,secondaryAlpha,thickness,margin"
	 * (also ';' or '|' separated; colours decimal, 0x or #). Missing or unreadable values keep the default style.
	 */
	public static Catalogue parseLinkStyle(String dat) {
		long[] v = { 0xFF9900, 76, 0xFF9900, 127, 5, 5 };
		if (dat != null) {
			String[] parts = dat.split("[,;|]");
			for (int i = 0; i < parts.length && i < v.length; i++) {
				try {
					v[i] = Long.decode(parts[i].trim());
				} catch (NumberFormatException e) {
					// keep the default
				}
			}
		}
		Catalogue result = new Catalogue();
		result.style.primaryColor = (int) v[0];
		result.style.primarySize = (int) v[1];
		result.style.secondaryColor = (int) v[2];
		result.style.secondarySize = (int) v[3];
		result.style.thickness = (int) v[4];
		result.margin = (int) v[5];
		return result;
	}
}
