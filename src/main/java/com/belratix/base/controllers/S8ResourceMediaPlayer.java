/*
 * Plays one raw app resource on a looping player, loading and preparing it on demand from play.
 */
package com.belratix.base.controllers;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;

class S8ResourceMediaPlayer extends S8MediaPlayer {

	private int resourceId;

	public S8ResourceMediaPlayer() {
		this(0);
	}

	public S8ResourceMediaPlayer(int anId) {
		super();
		resourceId = anId;
	}

	@Override
	public boolean play() {
		if (!MusicController.instance().soundEnabled()) {
			return false;
		}
		// Reloads the resource whenever the player is unprepared, including after stop, so the
		// base play can then seek to the saved position; with id 0 nothing is loaded.
		if (!audioPrepared() && resourceId > 0) {
			setDataSource(resourceId);
		}
		return super.play();
	}

	protected MediaPlayer prepareMediaPlayer() {
		MediaPlayer mediaPlayer = mediaPlayer();
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			// Only a newly created player is set to loop; stop keeps the looping setting across
			// its reset.
			mediaPlayer.setLooping(true);
			setMediaPlayer(mediaPlayer);
		}
		return mediaPlayer;
	}

	public void setDataSource(int resource) {
		AssetFileDescriptor descriptor;
		descriptor = ((RootAppBase) ConfigManager.instance().getValue("AppBase")).getResources().openRawResourceFd(resource);
		try {
			MediaPlayer mediaPlayer = prepareMediaPlayer();
			mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getDeclaredLength());
			mediaPlayer.prepare();
			// The id is recorded only after prepare succeeds, and the descriptor is closed in
			// finally whether loading worked or not.
			resourceId = resource;
			setAudioPrepared(true);
		} catch (Exception e) {
			Log.d("Storm8", "S8ResourceMediaPlayer.setDataSource: loading resource failed.", e);
		} finally {
			try {
				descriptor.close();
			} catch (Exception e) {
			}
		}
	}
}
