/*
 * Runnable that tells FrontEnd to show the loaded list; FrontEnd keeps one shared instance of it.
 */
package com.quavaren.player.activities;

// FrontEnd's packageLoadedTask: posted once a list is loaded.
final class PackageLoadedTask implements Runnable {
	final FrontEnd owner;

	PackageLoadedTask(final FrontEnd o) { owner = o; }

	@Override
	public final void run() { owner.showLoadedList(); }
}
