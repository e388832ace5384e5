/*
 * Object passed where a LinkListener is needed; it only keeps a reference to its Player.
 */
package com.quavaren.player.activities;

import com.quavaren.player.elements.LinkListener;

// Player.linkListener: the link slot has no methods.
final class LinkActionHandler implements LinkListener {
	final Player owner;

	LinkActionHandler(final Player o) { owner = o; }
}
