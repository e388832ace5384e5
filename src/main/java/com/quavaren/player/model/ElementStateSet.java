/*
 * Keeps its own copy of a list of element ids and answers whether one id is in it; containsElement
 * compares by Integer equality after autoboxing.
 */
package com.quavaren.player.model;

import java.util.ArrayList;
import java.util.List;

/** Ids of the elements that may stay visible together with one element. */
public class ElementStateSet {
	private final List<Integer> ids;

	public ElementStateSet(List<Integer> ids) {
		this.ids = new ArrayList<>(ids);
	}

	public boolean containsElement(int id) {
		return ids.contains(id);
	}
}
