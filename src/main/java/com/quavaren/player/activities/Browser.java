/*
 * An activity that shows one URL in a WebView built in code, with no layout file.
 */
package com.quavaren.player.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// A web page in a WebView: extra "URL" is its address, "local" = "1" marks a page bundled with the app.
public class Browser extends Activity {
	@Override
	protected void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		final WebView web = new WebView(this);
		setContentView(web);
		// A remote page's links open here; a bundled page's links go to the system's browser.
		if (!"1".equals(getIntent().getStringExtra("local"))) web.setWebViewClient(new WebViewClient());
		final String url = getIntent().getStringExtra("URL");
		// With no URL extra, the WebView stays blank.
		if (url != null) web.loadUrl(url);
	}
}
