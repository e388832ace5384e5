/*
 * Two parallel lists matched by position, so an entry must be added to both at the same index to
 * stay paired.
 */
package com.quavaren.player.activities;

import com.quavaren.player.model.ElementStateSet;

import java.util.ArrayList;
import java.util.List;

// Per element id (elementIds.get(i)), the elements that may stay visible with it (states.get(i)).
final class ElementStates {
	final List<Integer> elementIds = new ArrayList<Integer>();
	final List<ElementStateSet> states = new ArrayList<ElementStateSet>();
}
