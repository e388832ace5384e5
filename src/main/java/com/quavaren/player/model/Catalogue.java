/*
 * Plain public fields; style is final, so its values are changed in place rather than replaced.
 */
package com.quavaren.player.model;

/** Highlight style of a link: two colour/alpha pairs, the outline thickness and the margin. */
public class Catalogue {
	public final Style style = new Style();
	public int margin;

	public static class Style {
		public int primaryColor;
		public int primaryAlpha;
		public int secondaryColor;
		public int secondaryAlpha;
		public int thickness;
	}
}
