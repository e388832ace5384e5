package com.quavaren.player.activities;

// Posted by requestImage from another thread: loads the element image on the UI thread.
final class PageLoadRunnable implements Runnable {
	private final int id;
	private final int viewChild;
	private final String imageName;

	PageLoadRunnable(int id, int viewChild, String imageName) {
		this.id = id;
		this.viewChild = viewChild;
		this.imageName = imageName;
	}

	@Override
	public void run() {
		if (!Player.destroyed)
			Player.attachElementView(id, viewChild, imageName);
	}
}
