/*
 * Searches on the UI thread over Player's static edition and table-of-contents arrays. onCreate
 * wires the field, the Go button and the result list. search() fills results and the adapter rows
 * together, so row position i is results index i. choose() turns one PageHits into the column
 * arrays the result parcel needs, then finishes. find walks pages in order, so rows come out
 * sorted by page.
 */
package com.quavaren.player.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavaren.player.model.Edition;
import com.quavaren.player.model.GalleryImage;
import com.quavaren.player.model.PhotoGalleryItem;
import com.quavaren.player.model.TextBoxItem;
import com.quavaren.player.parcels.TextSearchParceable;

import java.util.ArrayList;
import java.util.Locale;

import info.slovenia.catalogues.R;

/**
 * Searches the loaded edition (table-of-contents names, text boxes, photo galleries) and lists one row
 * per page with hits. In: "query" (shown and searched at once), "id" (catalogue id, unused: the
 * edition is Player's). Picking a row returns RESULT_OK with a TextSearchParceable under
 * "com.quavaren.player.TextSearchResults": current index = the page, and per hit the rectangle of the
 * matching element in page coordinates, in the order Player reads them into SearchHit
 * (field 1 left, 2 right, 3 top, 4 bottom). Back returns RESULT_CANCELED.
 */
public class SearchActivity extends Activity {
	private EditText queryText;
	private ArrayAdapter<String> rows;
	final ArrayList<PageHits> results = new ArrayList<>();
	private String query;

	@Override
	protected void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.search);
		queryText = (EditText) findViewById(R.id.searchText);
		rows = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
		final ListView list = (ListView) findViewById(R.id.searchResults);
		list.setEmptyView(findViewById(R.id.searchEmpty));
		list.setAdapter(rows);
		list.setOnItemClickListener(new SearchResultClickListener(this));
		queryText.setOnEditorActionListener(new SearchGoListener(this));
		findViewById(R.id.searchGo).setOnClickListener(new SearchGoListener(this));
		final String previous = getIntent().getStringExtra("query");
		if (previous != null) {
			queryText.setText(previous);
			search();
		}
	}

	/**
	 * Rebuilds both lists from scratch on every call. An empty or all-blank query leaves them
	 * empty and clears the empty-view text, so no "no results" message shows before a real search.
	 */
	void search() {
		query = queryText.getText().toString().trim();
		results.clear();
		rows.clear();
		if (query.length() > 0)
			results.addAll(find(Player.pageData, Player.pageNames, Player.pageIds, query));
		for (PageHits hits : results)
			rows.add(getString(R.string.search_hit, hits.page, hits.label));
		((TextView) findViewById(R.id.searchEmpty)).setText(query.length() > 0 ? getString(R.string.search_no_results) : "");
	}

	/**
	 * Turns the per-hit rows into four columns: rects (10, 50, 20, 40) and (0, 5, 0, 5) give
	 * fields[0] = {10, 0}, fields[1] = {50, 5}, fields[2] = {20, 0}, fields[3] = {40, 5}. A page
	 * matched only through its table-of-contents name has no rectangles, so all four arrays are
	 * empty.
	 */
	void choose(final PageHits hits) {
		final int count = hits.rects.size();
		final int[][] fields = new int[4][count];
		for (int i = 0; i < count; i++) {
			for (int f = 0; f < 4; f++)
				fields[f][i] = hits.rects.get(i)[f];
		}
		final TextSearchParceable result = new TextSearchParceable(query, 0, hits.page, fields[0], fields[1], fields[2], fields[3]);
		setResult(RESULT_OK, new Intent().putExtra("com.quavaren.player.TextSearchResults", result));
		finish();
	}

	// Case-insensitive search, page by page; tocNames[i] names page tocPages[i].
	static ArrayList<PageHits> find(final Edition edition, final String[] tocNames, final int[] tocPages, final String query) {
		final String needle = query.toLowerCase(Locale.getDefault());
		final ArrayList<PageHits> found = new ArrayList<>();
		// A null edition gives no pages and so an empty list. Index i is page i + 1, because page
		// numbers start at 1.
		for (int i = 0; edition != null && i < edition.pages.length; i++) {
			final PageHits hits = new PageHits(i + 1);
			// tocPages must be at least as long as tocNames. A name match sets the label but adds
			// no rectangle.
			for (int t = 0; tocNames != null && t < tocNames.length; t++) {
				if (tocPages[t] == i + 1)
					hits.match(needle, tocNames[t]);
			}
			// textBoxes and photoGalleries must be non-null arrays; only their entries may be
			// null.
			for (TextBoxItem box : edition.pages[i].textBoxes) {
				// A box counts if its title or the text of its HTML items contains the needle. The
				// HTML is converted to plain text first, so tag names are not searched. The
				// rectangle is x to x + width and y to y + height.
				if (box != null && hits.match(needle, box.title, box.items == null ? null : Html.fromHtml(box.items).toString()))
					hits.rects.add(new int[] { box.x, box.x + box.width, box.y, box.y + box.height });
			}
			for (PhotoGalleryItem item : edition.pages[i].photoGalleries) {
				if (item != null && item.gallery != null && galleryMatches(hits, needle, item))
					hits.rects.add(new int[] { item.left, item.left + item.width, item.top, item.top + item.height });
			}
			// Only a match sets the label, so a non-null label is the test for a page with hits.
			if (hits.label != null)
				found.add(hits);
		}
		return found;
	}

	/**
	 * Checks the album title and description first, then each image. It stops at the first match,
	 * so a gallery adds one rectangle however many of its images match.
	 */
	private static boolean galleryMatches(final PageHits hits, final String needle, final PhotoGalleryItem item) {
		if (hits.match(needle, item.gallery.albumTitle, item.gallery.albumDesc))
			return true;
		for (GalleryImage image : item.gallery.entries) {
			if (image != null && hits.match(needle, image.title, image.description))
				return true;
		}
		return false;
	}

	// The hits of one page: rectangles (left, right, top, bottom) and the text around the first match.
	static final class PageHits {
		final int page;
		final ArrayList<int[]> rects = new ArrayList<>();
		String label;

		PageHits(final int page) { this.page = page; }

		/**
		 * Checks the texts in argument order, skips nulls and returns true at the first one
		 * containing the needle. Only the page's first match sets the label, so later matches
		 * never replace it.
		 */
		boolean match(final String needle, final String... texts) {
			for (String text : texts) {
				final int at = text == null ? -1 : text.toLowerCase(Locale.getDefault()).indexOf(needle);
				if (at >= 0) {
					if (label == null) {
						// The label starts up to 20 characters before the match and spans up to
						// 60. A match at 50 in a 200-character text gives start 30, the text from
						// 30 to 89, and a leading ellipsis. A match at 5 gives start 0 and no
						// ellipsis.
						final int start = Math.max(0, Math.min(at, text.length()) - 20);
						label = (start > 0 ? "…" : "") + text.substring(start, Math.min(text.length(), start + 60)).replace('\n', ' ').trim();
					}
					return true;
				}
			}
			return false;
		}
	}
}
