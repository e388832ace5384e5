/*
 * Stores a link's actions and values as two index-aligned lists that the getters read by position,
 * plus the id and flags that are used for statistics.
 */
package com.quavaren.player.model;

import java.util.ArrayList;

/** The action list of a hotspot link, as the touch handler runs it: the base of every link kind. */
public abstract class PageAction {
	public int id;
	public int activeOnObjId = -1;
	public ArrayList<Integer> actions = new ArrayList<>();
	public ArrayList<String> values = new ArrayList<>();
	public boolean goToStats;

	// Element the link waits for before it reacts, -1 for none.
	public int getActiveOnObjId() {
		return activeOnObjId;
	}

	public int getItemCount() {
		return actions == null ? 0 : actions.size();
	}

	public String getActionValue(int i) {
		// An index past the end of values, or a null values list, reads as an empty string instead
		// of throwing.
		return values != null && i < values.size() ? values.get(i) : "";
	}

	public int getActionKind(int i) {
		// Callers must keep i below getItemCount(); an index outside actions throws from
		// ArrayList.get.
		return actions.get(i);
	}

	// Id reported to the statistics, -1 when the link is not tracked.
	public int getStatsId() {
		return goToStats ? id : -1;
	}
}
