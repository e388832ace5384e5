/*
 * Counts every tap on an animation view as a use of that element, and starts video playback when
 * the view belongs to the video layer.
 */
package com.quavaren.player.activities;

import android.view.View;

import com.quavaren.player.elements.AnimationListener;

// A tap on a simple animation, the element of a video (which replays its poster frames):
// counted as a use of the element, and the video plays full screen.
final class AnimationClickListener implements AnimationListener {
	final Player owner;

	AnimationClickListener(final Player o) { owner = o; }

	@Override
	public final void onTap(final View animation, final int page) {
		owner.statisticsReporter.trackElement(animation.getId());
		// The view id's position in videoLayer.ids indexes videoLayer.videos, so the two must stay
		// parallel. An id not in the list is only counted.
		int index = owner.videoLayer.ids.indexOf(animation.getId());
		if (index != -1)
			owner.playVideo(owner.videoLayer.videos[index].getSource(), index, owner.videoLayer.videos[index].getFrame(), true, owner.videoLayer.videos[index].getStartPosition());
	}
}
