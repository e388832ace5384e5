/*
 * Creates one HotspotPage per page when it is built, so no element of pages is ever null, and
 * turns a link's style string into a Catalogue.
 */
package com.quavaren.player.model;

/** The links of every page; pages[i] belongs to page i + 1. */
public class HotspotMap {
	public final HotspotPage[] pages;

	public HotspotMap(int pageCount) {
		// A negative pageCount throws NegativeArraySizeException; zero gives an empty map.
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
		long[] styleValues = { 0xFF9900, 76, 0xFF9900, 127, 5, 5 };
		if (dat != null) {
			String[] parts = dat.split("[,;|]");
			// Parts beyond the sixth are ignored, and fewer parts leave the later values at their
			// defaults.
			for (int i = 0; i < parts.length && i < styleValues.length; i++) {
				try {
					// Long.decode reads decimal, 0x and # hex. For example "#00FF00,128" sets only
					// the primary colour and alpha. An empty or blank part throws here, and the
					// default is kept.
					styleValues[i] = Long.decode(parts[i].trim());
				} catch (NumberFormatException e) {
					// keep the default
				}
			}
		}
		Catalogue result = new Catalogue();
		// The casts keep only the low 32 bits of each long.
		result.style.primaryColor = (int) styleValues[0];
		result.style.primaryAlpha = (int) styleValues[1];
		result.style.secondaryColor = (int) styleValues[2];
		result.style.secondaryAlpha = (int) styleValues[3];
		result.style.thickness = (int) styleValues[4];
		result.margin = (int) styleValues[5];
		return result;
	}
}
