/*
 * A WebView element that builds its HTML by replacing placeholders in a template, and renders
 * again whenever the items or the template change. Nothing loads until setTemplateAndCss has
 * supplied a template. Placement lays it out with the page, a fullscreen box is cut to heightRatio
 * of its height, and the font buttons change the WebView text zoom. Taps on links go through
 * ItemLinkClient to the GalleryListener.
 */
package com.quavaren.player.elements;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * An HTML box: the text-box template (res/raw/textbox) filled with the edition's CSS, the body
 * font size, the title and the box's HTML. A link "item:N" in it opens gallery item N.
 * Template placeholders: %CSS%, %FONT_SIZE%, %TITLE%, %ITEMS%.
 */
public class GalleryElement extends WebView implements AnnotationView {
	static final String ITEM_LINK = "item:";
	private static final int ZOOM_STEP = 10; // text zoom percent per incfont/decfont
	private static final int MIN_ZOOM = 50;

	private final Placement placement;
	private final String title;
	private final boolean fullscreen;
	private final int fontSize;
	private final float heightRatio;
	private int page;
	private String items = "";
	private String template;
	private String css = "";
	GalleryListener listener;
	/**
	 * Starts at 100 percent, the WebView's unzoomed text size; each font button moves it by
	 * ZOOM_STEP.
	 */
	private int textZoom = 100;

	public GalleryElement(Context context, int left, int top, int width, int height, int page, int pageOffset,
			int elementIndex, String title, boolean fullscreen, int fontSize, float heightRatio) {
		super(context);
		placement = new Placement(left, top, width, height, pageOffset);
		this.page = page;
		this.title = title == null ? "" : title;
		this.fullscreen = fullscreen;
		this.fontSize = fontSize;
		this.heightRatio = heightRatio;
		setTag(elementIndex);
		setBackgroundColor(Color.TRANSPARENT);
		setWebViewClient(new ItemLinkClient(this, page));
	}

	/** Zooms the HTML with the page. */
	public void applyScale(float scale, int sampleSize) {
		// setInitialScale takes percent: scale 1.5 with sampleSize 2 gives 75. A sampleSize below
		// 1 counts as 1.
		setInitialScale(Math.round(scale / Math.max(1, sampleSize) * 100));
	}

	/** A fullscreen box keeps only the share of its height that fits on screen. */
	@Override
	public void applyLayout(float scale, RelativeLayout.LayoutParams params, int sampleSize) {
		// Placement has already set the layout params; a fullscreen box sets them again with the
		// cut height, e.g. 800 × 0.5 = 400.
		RelativeLayout.LayoutParams own = placement.apply(this, scale, params, sampleSize);
		if (fullscreen) {
			own.height = Math.round(own.height * heightRatio);
			setLayoutParams(own);
		}
	}

	public void setPage(int page) {
		this.page = page;
	}

	/** The box's HTML. */
	public void setItems(String items) {
		this.items = items == null ? "" : items;
		render();
	}

	/** template: the HTML page; css: the edition's text-box style. */
	public void setTemplateAndCss(String template, String css) {
		this.template = template;
		this.css = css == null ? "" : css;
		render();
	}

	public void setListener(GalleryListener listener) {
		this.listener = listener;
	}

	// Text zoom rather than the template's font size, so it also scales text the edition's CSS sizes.
	public void increaseFont() {
		textZoom += ZOOM_STEP;
		getSettings().setTextZoom(textZoom);
	}

	public void decreaseFont() {
		// Stepping down stops at 50 percent; stepping up has no cap.
		textZoom = Math.max(MIN_ZOOM, textZoom - ZOOM_STEP);
		getSettings().setTextZoom(textZoom);
	}

	public void setTextVisible(boolean visible) {
		setVisibility(visible ? VISIBLE : INVISIBLE);
	}

	private void render() {
		// Items set before the template are only stored; the later setTemplateAndCss call renders
		// them.
		if (template == null)
			return;
		// Only the title is HTML-escaped; css and items go in as markup. Each replace substitutes
		// every occurrence of its placeholder.
		String html = template.replace("%CSS%", css).replace("%FONT_SIZE%", Integer.toString(fontSize))
				.replace("%TITLE%", TextUtils.htmlEncode(title)).replace("%ITEMS%", items);
		loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
}
