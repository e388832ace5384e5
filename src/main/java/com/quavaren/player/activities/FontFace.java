/*
 * Immutable record of one font, pairing the name used in the edition with its web name and CSS.
 */
package com.quavaren.player.activities;

// An edition font: its name in the edition and its web font name and CSS.
final class FontFace {
	final String name;
	final String webName;
	final String webCss;

	FontFace(String name, String webName, String webCss) {
		this.name = name;
		this.webName = webName;
		this.webCss = webCss;
	}
}
