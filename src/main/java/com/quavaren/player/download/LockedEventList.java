/*
 * An ArrayList whose add, get, remove(int) and trimToSize are synchronized on the list instance.
 * These four calls therefore run one at a time across threads; every other ArrayList method keeps
 * its unsynchronized behavior.
 */
package com.quavaren.player.download;

import java.util.ArrayList;

// StatisticsReporter's events: an add, a get, a remove and a trim hold one lock, the list's own.
final class LockedEventList extends ArrayList<StatisticsEvent> {

	@Override
	public final synchronized boolean add(final StatisticsEvent event) { return super.add(event); }

	@Override
	public final synchronized StatisticsEvent remove(final int index) { return super.remove(index); }

	@Override
	public final synchronized StatisticsEvent get(final int index) { return super.get(index); }

	@Override
	public final synchronized void trimToSize() { super.trimToSize(); }
}
