/*
 * When the default surface view's renderer is deleted, clears the player's video view by passing
 * null.
 */
package com.drataza.lvmediaplayer;

import com.drataza.LVSurfaceViewDefaultRendererListener;

final class SurfaceRendererListener implements LVSurfaceViewDefaultRendererListener {
	final LVMediaPlayer player;

	SurfaceRendererListener(LVMediaPlayer outerPlayer) {
		player = outerPlayer;
	}

	@Override
	public final void onRendererDeleted() {
		player.setVideoView (null);
	}	
}
