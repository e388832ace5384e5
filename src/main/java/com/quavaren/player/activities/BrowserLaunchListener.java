/*
 * Click handler that opens the Browser activity from the FrontEnd screen, passing
 * Settings.browserUrl under the "URL" intent extra.
 */
package com.quavaren.player.activities;

import android.content.Intent;
import android.view.View;

import com.quavaren.player.config.Settings;

final class BrowserLaunchListener implements View.OnClickListener {
	final FrontEnd owner;

	BrowserLaunchListener(final FrontEnd owner) { this.owner = owner; }

	@Override
	public final void onClick(final View vv) {
		final Intent intent = new Intent(owner, Browser.class);
		intent.putExtra("URL", Settings.browserUrl);
		owner.startActivity(intent);
	}
}
