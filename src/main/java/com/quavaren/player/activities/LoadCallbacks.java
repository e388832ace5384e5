/*
 * One callback per loading stage; onDownloadProgress receives the finished and total piece counts,
 * for example 3 of 10.
 */
package com.quavaren.player.activities;

// The steps of FrontEnd's list loading and downloads, reported on the UI thread.
interface LoadCallbacks {
	void onDownloadFinished();

	void onDownloadProgress(int finishedPieces, int allPieces);

	void onCancelled();

	void onListLoaded();

	void onListProcessed();

	void onCheckFinished();

	void onFinished();

	void onSkipped();
}
