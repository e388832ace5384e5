package com.quavaren.player.download;

import java.util.ArrayList;

// StatisticsReporter's events: an add and a remove hold one lock, the list's own.
final class LockedEventList extends ArrayList<StatisticsEvent> {

	@Override
	public final synchronized boolean add(final StatisticsEvent event) { return super.add(event); }

	@Override
	public final synchronized StatisticsEvent remove(final int index) { return super.remove(index); }
}
