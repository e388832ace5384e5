// Part of the stand-in for the push-messaging service (see GcmClient): the answers to register
// (103 = registered) and unregister (203 = unregistered); any other status is a failure.
package com.quavaren.player.gcm;

public interface GcmCallback {
	void onRegistered(int registrationStatus);

	void onUnregistered(int unregistrationStatus);
}
