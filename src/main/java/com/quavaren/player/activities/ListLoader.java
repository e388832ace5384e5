/*
 * Sequences FrontEnd's list loading. start sets the loading flag and launches the load thread;
 * proceed and complete post the following steps to FrontEnd's handler, so the callbacks run on
 * that handler's thread.
 */
package com.quavaren.player.activities;

// Runs FrontEnd's list loading in steps; each step reports to FrontEnd's callbacks on the UI thread.
final class ListLoader {
	final FrontEnd owner;

	ListLoader(final FrontEnd o) { owner = o; }

	// Loads the list on a worker thread. PackageLoadRunnable posts the list (then onListLoaded) or an error.
	void start() {
		// The flag is set before the thread starts, so it is already true for the whole load.
		owner.loading = true;
		new Thread(new PackageLoadRunnable(owner), "***loadPackage").start();
	}

	void proceed() { owner.handler.post(new ListProcessedTask(owner)); }

	// The last step; the run ends with onSkipped unless the check started a download.
	void complete() {
		owner.handler.post(new CheckCompleteTask(owner));
	}
}
