/*
 * Initialization callback for a YouTube player in the offer viewer. On success it stores the
 * player in the helper and registers two listeners. The playback listener copies state changes
 * into the helper's PlayerState. The event listener keeps a status string for error logs and sends
 * errors to handleLoadError. If the helper holds a video id, it then adds playerView to the
 * container and passes the id to the player. It calls onPlayerReady in every success case, and
 * onPlayerFailed on failure.
 */
package com.draratix.android.sdk.activity;

import com.google.android.a.a.c;
import com.google.android.a.a.d;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

final class DraraTixOfferViewerActivity$c$1
		implements d.b_2
	{
		/**
		 * Holds the player, the owning activity, the video id and playerView that the callbacks
		 * below use.
		 */
		final DraraTixOfferViewerActivity.c helper;

		DraraTixOfferViewerActivity$c$1(DraraTixOfferViewerActivity.c helper) {
			this.helper = helper;
		}

		public void onInitializationSuccess(d.f provider, d player, boolean wasRestored)
		{
			Utils.assertRunningOnMainThread();
			DraraTixLog.d("YouTube player loaded!");
			helper.setPlayer(player);
			helper.getPlayer().a(d.e.MINIMAL);
			helper.getPlayer().a(new d.c()
			{
				public void onBuffering(boolean isBuffering)
				{
					Utils.assertRunningOnMainThread();
					helper.setPlayerState(DraraTixOfferViewerActivity.PlayerState.BUFFERING);
					// When buffering starts with no network, the player's c() is called and the
					// offer goes through the same error path as a WebView load failure.
					if (!Utils.isNetworkAvailable(helper.activity)) {
						helper.getPlayer().c();
						DraraTixOfferViewerActivity.handleLoadError(helper.activity, helper.activity);
					}
				}
				
				public void onPaused()
				{
					Utils.assertRunningOnMainThread();
					helper.setPlayerState(DraraTixOfferViewerActivity.PlayerState.PAUSED);
				}
				
				public void onPlaying()
				{
					Utils.assertRunningOnMainThread();
					helper.setPlayerState(DraraTixOfferViewerActivity.PlayerState.PLAYING);
				}
				
				public void onSeekTo(int newPositionMillis) {}
				
				public void onStopped()
				{
					Utils.assertRunningOnMainThread();
					helper.setPlayerState(DraraTixOfferViewerActivity.PlayerState.STOPPED);
					// stopped at the end of a non-empty video
					if ((helper.getPlayer().d() == helper.getPlayer().e()) && (helper.getPlayer().d() > 0)) {
						helper.activity.onVideoFinished();
					}
				}
			});
			helper.getPlayer().a(new d.d_2()
			{
				// Used only to describe the latest event in the error log. It stays
				// "UNINITIALIZED" until the first event arrives.
				String playerStatus = "UNINITIALIZED";
				
				public void onAdStarted()
				{
					Utils.assertRunningOnMainThread();
					playerStatus = "AD_STARTED";
				}
				
				public void onError(d.a_2 reason)
				{
					Utils.assertRunningOnMainThread();
					// For example, a reason that prints as X gives "ERROR (X)".
					playerStatus = ("ERROR (" + reason + ")");
					DraraTixLog.e("Error playing youtube offer:  " + helper.activity.offer.getId() + ". player status: " + playerStatus);
					DraraTixOfferViewerActivity.handleLoadError(helper.activity, helper.activity);
				}
				
				public void onLoaded(String videoId)
				{
					Utils.assertRunningOnMainThread();
					playerStatus = String.format("LOADED %s", new Object[] { videoId });
					helper.getPlayer().b();
				}
				
				public void onLoading()
				{
					Utils.assertRunningOnMainThread();
					playerStatus = "LOADING";
				}
				
				public void onVideoEnded()
				{
					Utils.assertRunningOnMainThread();
					playerStatus = "VIDEO_ENDED";
				}
				
				public void onVideoStarted() {}
			});
			String str = helper.getVideoId();
			DraraTixLog.d("Player is ready. Curent _videoID: " + str);
			// With a null id, the player view is not added and nothing is passed to the player,
			// but onPlayerReady still runs.
			if (str != null)
			{
				DraraTixLog.v("Video id set to " + str + ". Playing");
				helper.activity.playerContainer.addView(helper.playerView);
				helper.getPlayer().a(str);
			}
			DraraTixOfferViewerActivity.onPlayerReady(helper.activity);
		}
		
		public void onInitializationFailure(d.f provider, c error)
		{
			DraraTixLog.v("YouTube player failed to load!");
			helper.activity.onPlayerFailed();
		}
	}
