/*
 * Only the clicked row's position counts; it is passed with 0 and false to
 * FrontEnd.openPublication.
 */
package com.quavaren.player.activities;

import android.view.View;
import android.widget.AdapterView;

// A tap on a row of FrontEnd's list opens its publication on the page Player saved (page 0).
final class PublicationClickListener implements AdapterView.OnItemClickListener {
	final FrontEnd owner;

	PublicationClickListener(final FrontEnd o) { owner = o; }

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) { owner.openPublication(position, 0, false); }
}
