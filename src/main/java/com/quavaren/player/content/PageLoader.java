/*
 * A plain data holder for one animation step. Each animated property has a start, end and default
 * field, and the UNSET sentinel marks the ones Player still has to fill. copy duplicates the step
 * so that one step can be changed without touching the other.
 */
package com.quavaren.player.content;

/**
 * One step of an element animation. x, y, alpha (%), scale (%), rotation and pan each have a start
 * and an end value; Integer.MAX_VALUE marks an unset one, which Player fills from the step's
 * defaults or from where the element stands. Refs are the positions' references (-1 absolute, 0
 * measured from the far edge, which makes the offset the element's width or height).
 */
public final class PageLoader implements Cloneable {

	/**
	 * The sentinel in every unset start, end and default field; a real coordinate or percentage
	 * never reaches it.
	 */
	private static final int UNSET = Integer.MAX_VALUE;

	public int elementIndex;
	public int stepCount;
	public String label;
	public long startDelay;
	public long duration;
	public int interpolatorType; // 1 linear, 2 decelerate, 3 accelerate, 4 both, other overshoot
	public boolean reloadsPage;
	public int imageId;
	public String trigger;
	public boolean skipped;
	public boolean holdsRotation;

	// x: defaultX/defaultXRef fill both when unset
	public int startX = UNSET, endX = UNSET, defaultX = UNSET;
	/**
	 * Every reference starts at -1, so positions count as absolute until a reference is set.
	 */
	public int startXRef = -1, endXRef = -1, defaultXRef = -1;
	// y: defaultY/defaultYRef fill both when unset
	public int startY = UNSET, endY = UNSET, defaultY = UNSET;
	public int startYRef = -1, endYRef = -1, defaultYRef = -1;
	// element size, and the offsets worked out from the refs
	public int width, height;
	/**
	 * These are derived from width, height and the references rather than read in; a reference of
	 * 0 sets the offset to the element's width or height.
	 */
	public int startOffsetX, endOffsetX, startOffsetY, endOffsetY;

	public int startAlpha = UNSET, endAlpha = UNSET, defaultAlpha = UNSET;
	public int startScale = UNSET, endScale = UNSET, defaultScale = UNSET;
	public int startRotation = UNSET, endRotation = UNSET, defaultRotation = UNSET;

	// pan of the content: autoSize turns it on
	public boolean autoSize;
	public int startPanX = UNSET, endPanX = UNSET, defaultPanX = UNSET;
	public int startPanY = UNSET, endPanY = UNSET, defaultPanY = UNSET;

	public int motionX, motionY, motionFlags;

	public int frameCount;
	/**
	 * Any index other than -1 picks a single frame out of frameCount.
	 */
	public int frameIndex = -1; // -1 plays all frameCount frames
	public int frameOption;

	public PageLoader copy() {
		try {
			// Object.clone copies every field; the only non-primitive fields are Strings, which
			// cannot change, so the copy is independent.
			return (PageLoader) clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
