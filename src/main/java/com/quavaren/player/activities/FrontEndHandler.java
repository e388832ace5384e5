/*
 * Binds to the main looper and checks owner.destroyed before dispatch, so Runnables and Messages
 * posted after onDestroy never run.
 */
package com.quavaren.player.activities;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// FrontEnd's UI-thread handler: what workers post after onDestroy is dropped.
final class FrontEndHandler extends Handler {
	final FrontEnd owner;

	FrontEndHandler(final FrontEnd o) { super(Looper.getMainLooper()); owner = o; }

	@Override
	public final void dispatchMessage(final Message msg) { if (!owner.destroyed) super.dispatchMessage(msg); }
}
