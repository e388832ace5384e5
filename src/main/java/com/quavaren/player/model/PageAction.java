package com.quavaren.player.model;

/** The action list of one hotspot link, as the touch handler runs it. */
public class PageAction {
	private final HotspotLink link;

	public PageAction(HotspotLink link) {
		this.link = link;
	}

	// Element the link waits for before it reacts, -1 for none.
	public int getTargetPage() {
		return link.activeOnObjId;
	}

	public int getItemCount() {
		return link.actions == null ? 0 : link.actions.size();
	}

	public String getItemName(int i) {
		return link.values != null && i < link.values.size() ? link.values.get(i) : "";
	}

	public int getActionKind(int i) {
		return link.actions.get(i);
	}

	// Id reported to the statistics, -1 when the link is not tracked.
	public int getPageKind() {
		return link.goToStats ? link.id : -1;
	}
}
