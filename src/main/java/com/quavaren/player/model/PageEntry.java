/*
 * The per-page record that PageIndex reads and writes directly through package access. mainPage
 * and transition are fixed when it is created, while the neighbour and slot fields use -1 for
 * none.
 */
package com.quavaren.player.model;

/** Navigation data of one page: its place in the edition and the links laid out for the current orientation. */
public class PageEntry {
	final int mainPage; // main page of a sub page, -1 for a main page
	final int transition; // 1 swipe, 2 fade
	boolean hidden;
	boolean spreadStart; // shown together with the following page
	int parent = -1; // main page after layout, -1 = not laid out
	boolean hasSubPages;
	int previous = -1;
	int next = -1;
	int upper = -1;
	int lower = -1;
	/**
	 * 0 is the value that resetLinks restores.
	 */
	int lowerType;
	boolean upTransition;
	boolean downTransition;
	int slot = -1;

	// The parser passes the index that owns the entry; nothing here needs it.
	public PageEntry(PageIndex index, int mainPage, int transition) {
		this.mainPage = mainPage;
		this.transition = transition;
	}
}
