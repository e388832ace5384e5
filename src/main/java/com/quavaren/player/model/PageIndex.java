/*
 * Keeps one lazily created PageEntry per page and answers navigation questions from it. Every
 * method goes through entry(), which maps a 1-based page onto the array and returns null outside
 * it, so setters then do nothing and getters fall back to -1 or false. Spread state is stored only
 * on the first page of a spread; the second page reads it from the page before. Before a new
 * layout, resetLinks clears a page's layout data, and the set*Link, setParentPage, markHasSubPages
 * and transition setters then rebuild it.
 */
package com.quavaren.player.model;

/**
 * Page navigation of the edition. Pages are 1-based; every query answers -1 (or false) for a page
 * outside the edition or a neighbour that does not exist.
 */
public class PageIndex {
	public final PageEntry[] entries;

	public PageIndex(int pageCount) {
		// Entries start null. Unless another PageEntry is stored in entries first, entry() fills a
		// slot on first access as a main page.
		entries = new PageEntry[pageCount];
	}

	private PageEntry entry(int page) {
		// Rejects 0, negative pages and pages past the end. With 4 pages, for example, pages 0 and
		// 5 both give null.
		if (page < 1 || page > entries.length) {
			return null;
		}
		if (entries[page - 1] == null) {
			// A missing entry is created on demand with mainPage -1 and transition 1, so even a
			// getter can allocate one.
			entries[page - 1] = new PageEntry(this, -1, 1);
		}
		return entries[page - 1];
	}

	public boolean isSubPage(int page) {
		PageEntry e = entry(page);
		// Only an entry built with a mainPage counts as a sub page; on-demand entries never do.
		return e != null && e.mainPage != -1;
	}

	// Main page of a sub page: the laid-out one if set, else the one from the edition.
	public int getParentPage(int page) {
		PageEntry e = entry(page);
		if (e == null) {
			return -1;
		}
		// For example, a sub page built with mainPage 2 answers 2 until setParentPage stores
		// another page, and answers 2 again after resetLinks. A main page answers -1 before
		// layout.
		return e.parent != -1 ? e.parent : e.mainPage;
	}

	public void setParentPage(int page, int parent) {
		PageEntry e = entry(page);
		if (e != null) {
			e.parent = parent;
		}
	}

	// Position of a sub page below its main page (0 = first), -1 for a main page.
	public int subPageIndex(int page) {
		PageEntry e = entry(page);
		// For example, with main page 4, sub page 6 gives 6 - 4 - 1 = 1, the second sub page.
		// Because the position is counted by page number, it holds only while sub pages directly
		// follow their main page.
		return e == null || e.mainPage == -1 ? -1 : page - e.mainPage - 1;
	}

	public void markHasSubPages(int page) {
		PageEntry e = entry(page);
		if (e != null) {
			e.hasSubPages = true;
		}
	}

	public boolean hasSubPages(int page) {
		PageEntry e = entry(page);
		return e != null && e.hasSubPages;
	}

	public void setHidden(int page) {
		PageEntry e = entry(page);
		if (e != null) {
			e.hidden = true;
		}
	}

	public boolean isSkipped(int page) {
		PageEntry e = entry(page);
		// hidden is only ever set; neither this class nor resetLinks clears it.
		return e != null && e.hidden;
	}

	// Marks page as the first of a spread with the following page.
	public void setSpread(int page) {
		PageEntry e = entry(page);
		if (e != null) {
			e.spreadStart = true;
		}
	}

	public int getSpreadStart(int page) {
		PageEntry e = entry(page);
		if (e == null) {
			return -1;
		}
		// A page that starts a spread answers itself; otherwise the page before it decides.
		if (e.spreadStart) {
			return page;
		}
		// For page 1, entry(0) is null, so page 1 is part of a spread only if it starts one. After
		// setSpread(4), for example, pages 4 and 5 answer 4 and page 6 answers -1.
		PageEntry before = entry(page - 1);
		return before != null && before.spreadStart ? page - 1 : -1;
	}

	public boolean isSpread(int page) {
		// True for both pages of a spread.
		return getSpreadStart(page) != -1;
	}

	// The first page of a spread stands in its own slot; its partner is the secondary page.
	public boolean isSpreadStart(int page) {
		return getSpreadStart(page) == page;
	}

	// The spread page before page, -1 if page is not the second page of a spread.
	public int getPrimaryPage(int page) {
		int start = getSpreadStart(page);
		// With a spread marked at 4, getPrimaryPage(5) is 4 and getPrimaryPage(4) is -1.
		return start != -1 && start != page ? start : -1;
	}

	// The spread page after page, -1 if page does not start a spread or has no following page.
	public int getSecondaryPage(int page) {
		// With 6 pages, a spread marked at page 6 has no partner: 6 < 6 fails, so the result is
		// -1.
		return isSpreadStart(page) && page < entries.length ? page + 1 : -1;
	}

	public int getPageType(int page) {
		PageEntry e = entry(page);
		// Gives the transition the entry was built with, which is 1 for every entry created on
		// demand.
		return e == null ? -1 : e.transition;
	}

	public void setLowerPageType(int page, int type) {
		PageEntry e = entry(page);
		if (e != null) {
			e.lowerType = type;
		}
	}

	public void setUpTransition(int page, boolean transition) {
		PageEntry e = entry(page);
		if (e != null) {
			e.upTransition = transition;
		}
	}

	public void setDownTransition(int page, boolean transition) {
		PageEntry e = entry(page);
		if (e != null) {
			e.downTransition = transition;
		}
	}

	// Clears the links laid out for the page before a new layout.
	public void resetLinks(int page) {
		// Slot, hidden, spread and the fixed fields are kept; only the data derived from the
		// layout returns to its initial values, including hasSubPages, which must be marked again.
		PageEntry e = entry(page);
		if (e != null) {
			e.previous = e.next = e.upper = e.lower = -1;
			e.parent = -1;
			e.hasSubPages = false;
			e.lowerType = 0;
			e.upTransition = e.downTransition = false;
		}
	}

	public void setPreviousLink(int page, int target) {
		PageEntry e = entry(page);
		if (e != null) {
			e.previous = target;
		}
	}

	public void setNextLink(int page, int target) {
		PageEntry e = entry(page);
		if (e != null) {
			e.next = target;
		}
	}

	public void setUpperLink(int page, int target) {
		PageEntry e = entry(page);
		if (e != null) {
			e.upper = target;
		}
	}

	public void setLowerLink(int page, int target) {
		PageEntry e = entry(page);
		if (e != null) {
			e.lower = target;
		}
	}

	public int previousPage(int page) {
		PageEntry e = entry(page);
		return e == null ? -1 : e.previous;
	}

	public int nextPage(int page) {
		PageEntry e = entry(page);
		return e == null ? -1 : e.next;
	}

	public int getUpPage(int page) {
		PageEntry e = entry(page);
		return e == null ? -1 : e.upper;
	}

	// The page below (first sub page, or the next sub page).
	public int getDownPage(int page) {
		PageEntry e = entry(page);
		return e == null ? -1 : e.lower;
	}

	public boolean isLinked(int page) {
		// A page counts as linked once the layout has given it a page above or below.
		return getUpPage(page) != -1 || getDownPage(page) != -1;
	}

	public boolean isTopPage(int page) {
		// This is also true for pages outside the edition, because getUpPage answers -1 for them.
		return getUpPage(page) == -1;
	}

	public boolean isBottomPage(int page) {
		// Like isTopPage, this is true both for out-of-range pages and for pages with no lower
		// link set.
		return getDownPage(page) == -1;
	}

	// Flipper child of the page: 0..2 for main pages, 3..5 for sub pages; -1 before the layout.
	public int getSlot(int page) {
		PageEntry e = entry(page);
		return e == null ? -1 : e.slot;
	}

	public void setSlot(int page, int slot) {
		PageEntry e = entry(page);
		if (e != null) {
			e.slot = slot;
		}
	}
}
