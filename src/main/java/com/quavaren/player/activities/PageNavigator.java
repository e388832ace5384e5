/*
 * Records which page the hotspot lists were built for. setPage starts a new session and clears
 * every list and view array, isSessionValid lets a running mount check that it still owns the
 * holder, and isBusy compares the session with Player.currentPage.
 */
package com.quavaren.player.activities;

import android.view.View;

import com.quavaren.player.elements.BoxElementView;
import com.quavaren.player.elements.ContentElementView;
import com.quavaren.player.elements.OverlayElementView;

import java.util.ArrayList;
import java.util.List;

// The hotspot views of the current page. hotspots, elements and elementIds are index-parallel:
// the view, its link record and its id.
final class PageNavigator {
	/**
	 * Until setPage runs, -1 matches no page number, so isBusy is true.
	 */
	int page = -1;
	OverlayElementView[] linkViews;
	ContentElementView[] mediaViews;
	BoxElementView[] boxViews;
	/**
	 * Add to all three lists together so that index i stays aligned across them.
	 */
	final List<View> hotspots = new ArrayList<View>();
	final List<Object> elements = new ArrayList<Object>();
	final List<Integer> elementIds = new ArrayList<Integer>();

	PageNavigator(final Player player) {
	}

	// Starts the mount session of a new page: the views of the old one are dropped.
	void setPage(int page) {
		this.page = page;
		linkViews = null;
		mediaViews = null;
		boxViews = null;
		hotspots.clear();
		elements.clear();
		elementIds.clear();
	}

	// False once the holder was moved to another page: a mount running for the old page must stop.
	boolean isSessionValid(int page) {
		return this.page == page;
	}

	// True while the page on display has not been mounted here yet.
	boolean isBusy() {
		return !isSessionValid(Player.currentPage);
	}

	boolean isEmpty() {
		return hotspots.isEmpty();
	}
}
