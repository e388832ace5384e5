package com.quavaren.player.activities;

final class RefreshRunnable implements Runnable {
	final FrontEnd owner;

	RefreshRunnable(final FrontEnd o) { owner = o; }
	
	@Override
	public final void run() {
		FrontEnd.access$3200(owner, FrontEnd.access$7200(owner), 0, 0);
		owner.loader.start();
	}
}
