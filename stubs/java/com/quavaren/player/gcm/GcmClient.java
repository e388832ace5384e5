// Stand-in for the push-messaging (GCM) client. It registers and
// unregisters at once, answering 103 and 203 on the main thread. Only a test's own call to
// failNext() makes the next answer a failure.
package com.quavaren.player.gcm;

import android.os.Handler;
import android.os.Looper;

public final class GcmClient {
	public static final int REGISTERED = 103;
	public static final int UNREGISTERED = 203;
	public static final int FAILED = -1;

	private static boolean failNext;

	private GcmClient() { }

	// Test hook: the next register or unregister fails.
	public static synchronized void failNext() { failNext = true; }

	public static void register(final GcmCallback callback) {
		final int status = answer(REGISTERED);
		new Handler(Looper.getMainLooper()).post(() -> callback.onRegistered(status));
	}

	public static void unregister(final GcmCallback callback) {
		final int status = answer(UNREGISTERED);
		new Handler(Looper.getMainLooper()).post(() -> callback.onUnregistered(status));
	}

	private static synchronized int answer(final int success) {
		final int status = failNext ? FAILED : success;
		failNext = false;
		return status;
	}
}
