package com.quavaren.player.content;

/**
 * One step of an element animation. x, y, alpha (%), scale (%), rotation and pan each have a start
 * and an end value; Integer.MAX_VALUE marks an unset one, which Player fills from the step's
 * defaults or from where the element stands. Refs are the positions' references (-1 absolute, 0
 * measured from the far edge, which makes the offset the element's width or height).
 */
public final class PageLoader implements Cloneable {

	private static final int UNSET = Integer.MAX_VALUE;

	public int elementIndex;
	public int stepCount;
	public String label;
	public long startDelay;
	public long duration;
	public int interpolatorType; // 1 linear, 2 decelerate, 3 accelerate, 4 both, other overshoot
	public boolean reloadsPage;
	public int pageNumber;
	public String trigger;
	public boolean skipped;
	public boolean holdsRotation;

	// x: startDefault/startDefaultRef fill both when unset
	public int startX = UNSET, endX = UNSET, startDefault = UNSET;
	public int startRef = -1, startAltRef = -1, startDefaultRef = -1;
	// y: endDefault/endDefaultRef fill both when unset
	public int startY = UNSET, endY = UNSET, endDefault = UNSET;
	public int endRef = -1, endAltRef = -1, endDefaultRef = -1;
	// element size, and the offsets worked out from the refs
	public int width, height;
	public int startOffsetX, endOffsetX, startOffsetY, endOffsetY;

	public int startAlpha = UNSET, endAlpha = UNSET, positionDefault = UNSET;
	public int startScale = UNSET, endScale = UNSET, secondaryDefault = UNSET;
	public int startRotation = UNSET, endRotation = UNSET, tertiaryDefault = UNSET;

	// pan of the content: autoSize turns it on; min is the start and max the end value
	public boolean autoSize;
	public int minWidth = UNSET, maxWidth = UNSET, defaultWidth = UNSET;
	public int minHeight = UNSET, maxHeight = UNSET, defaultHeight = UNSET;

	public int motionX, motionY, motionFlags;

	public int frameCount;
	public int frameIndex = -1; // -1 plays all frameCount frames
	public int frameOption;

	public PageLoader copy() {
		try {
			return (PageLoader) clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
