/*
 * Finds the player through the flipper's context rather than a field. It downloads the box's URL
 * under the catalogue, the box id and the edition version, and reads the file as text. On the UI
 * thread it stores the HTML in the box and passes it to a matching element.
 */
package com.quavaren.player.activities;

import android.os.AsyncTask;
import com.quavaren.player.download.DeviceMemory;
import com.quavaren.player.model.TextBoxItem;
import com.quavaren.player.util.Common;

/**
 * Fetches the HTML of a text box while the edition is parsed and keeps it in the box (items),
 * through the cache so it is there offline. Arguments: page index, text box id, index in the
 * page's textBoxes. A box already on display gets the HTML at once.
 */
final class TextBoxLoader extends AsyncTask<Integer, Void, String> {
	private TextBoxItem box;

	@Override
	protected String doInBackground(Integer... params) {
		// Without an edition, or a flipper owned by a Player, there is nothing to fill, and null
		// ends the task quietly.
		if (Player.pageData == null || Player.pageFlipper == null || !(Player.pageFlipper.getContext() instanceof Player))
			return null;
		Player player = (Player) Player.pageFlipper.getContext();
		box = Player.pageData.pages[params[0]].textBoxes[params[2]];
		// A box without a URL keeps its items as they are.
		if (box == null || box.url == null)
			return null;
		String path = DeviceMemory.downloadResource(box.url, Player.catalogueId, params[1], "textbox", player.editionVersion, false,
				null);
		return path == null ? null : Common.readFileText(path);
	}

	@Override
	protected void onPostExecute(String html) {
		if (html == null || Player.destroyed)
			return;
		// items is set even when the box is not on display, so search and a later display find the
		// HTML.
		box.items = html;
		Player player = (Player) Player.pageFlipper.getContext();
		// elementIds lists the ids of the shown elements in the same order as elements. A box that
		// is not shown gives -1 and is skipped.
		int index = player.elementStore.elementIds.indexOf(Integer.valueOf(box.id));
		if (index != -1 && player.elementStore.elements != null && index < player.elementStore.elements.length
				&& player.elementStore.elements[index] != null)
			player.elementStore.elements[index].setItems(html);
	}
}
