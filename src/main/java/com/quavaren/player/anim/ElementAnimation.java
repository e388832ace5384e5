/*
 * Plain data with public fields. A coordinate still at Integer.MAX_VALUE is unset, so 0 stays a
 * valid position.
 */
package com.quavaren.player.anim;

/**
 * Start position of an element's show animation. Integer.MAX_VALUE marks an unset coordinate,
 * which takes the element's position on the page when usePagePosition is set.
 */
public final class ElementAnimation {
	public boolean usePagePosition;
	public int startX = Integer.MAX_VALUE;
	public int startY = Integer.MAX_VALUE;
}
