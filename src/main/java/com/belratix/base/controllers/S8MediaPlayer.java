/*
 * Wraps one Android MediaPlayer with a prepared flag, a saved resume position and a linear volume
 * fade that handleFrame advances by frame time. Subclasses create the player and set the prepared
 * flag; stop and release clear it, so the subclasses' play prepares a source again before
 * starting.
 */
package com.belratix.base.controllers;

import android.media.MediaPlayer;
import android.util.Log;

abstract class S8MediaPlayer {

	private boolean audioPrepared;

	private MediaPlayer mediaPlayer;

	/**
	 * Milliseconds saved by stop and applied once by the next play, then cleared.
	 */
	private int resumePosition;
	private float startingVolume;
	private float currentVolume;
	private double fadeDuration;
	private double fadeTimeLeft;
	private boolean fadeOut;

	protected final boolean audioPrepared() {
		return audioPrepared;
	}

	public int currentPosition() {
		if (mediaPlayer != null) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	/**
	 * Starting from the current volume during a running fade avoids a jump; fading out at 0.4,
	 * fadeInIn(2) rises from 0.4 to 1 over 2 seconds, and clearing fadeOut cancels the pending
	 * stop and release.
	 */
	public void fadeInIn(double duration) {
		// if there's still fading going on, don't reset start point.
		if (fadeTimeLeft > 0) {
			startingVolume = currentVolume;
		} else {
			startingVolume = currentVolume = 0;
			if (mediaPlayer != null) {
				mediaPlayer.setVolume(0, 0);
			}
		}

		fadeDuration = fadeTimeLeft = duration;
		fadeOut = false;
	}

	/**
	 * Always starts from full volume, whatever the current level.
	 */
	public void fadeOutIn(double duration) {
		startingVolume = 1;
		fadeTimeLeft = fadeDuration = duration;
		fadeOut = true;
	}

	/**
	 * With duration 2 fading in from 0, a 0.5 s frame leaves 1.5 s, ratio 0.75 and volume 0.25; a
	 * zero duration never enters the fade because fadeTimeLeft stays 0.
	 */
	public void handleFrame(double frameSeconds) {
		if (mediaPlayer == null) {
			fadeTimeLeft = 0;
			return;
		}

		if (fadeTimeLeft > 0) {
			fadeTimeLeft -= frameSeconds;
			if (fadeTimeLeft < 0) {
				fadeTimeLeft = 0;
			}
			boolean isFinished = fadeTimeLeft <= 0;
			double remainingRatio = fadeTimeLeft / fadeDuration;

			if (fadeOut) {
				currentVolume = (float) (startingVolume * remainingRatio);
				mediaPlayer.setVolume(currentVolume, currentVolume);
				if (isFinished) {
					// handle mediaplayer fadeout
					stop();
					release();
				}
			} else {
				currentVolume = startingVolume + (1 - startingVolume) * (1 - (float) remainingRatio);
				mediaPlayer.setVolume(currentVolume, currentVolume);
			}
		}
	}

	protected MediaPlayer mediaPlayer() {
		return mediaPlayer;
	}

	public void pause() {
		if (mediaPlayer == null) {
			return;
		}
		try {
			mediaPlayer.pause();
		} catch (Exception e) {

		}
	}

	/**
	 * Returns true once start was attempted, even if it threw; the saved position is applied only
	 * if it lies before the end of the track.
	 */
	public boolean play() {
		if (mediaPlayer == null) {
			return false;
		}

		if (!MusicController.instance().soundEnabled()) {
			return false;
		}

		try {
			mediaPlayer.start();
			if (resumePosition > 0) {
				// seek to the saved location.
				if (resumePosition < mediaPlayer.getDuration()) {
					mediaPlayer.seekTo(resumePosition);
				}
				resumePosition = 0;
			}
		} catch (Exception e) {
			Log.d("Storm8", "S8AudioPlayer.start: starting failed", e);
		}
		return true;
	}

	public boolean playing() {
		return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
	}

	/**
	 * Clearing the field turns later calls into no-ops until a subclass supplies a new player.
	 */
	public void release() {
		if (mediaPlayer == null) {
			return;
		}
		mediaPlayer.release();
		mediaPlayer = null;
		audioPrepared = false;
	}

	protected final void setAudioPrepared(boolean newPrepared) {
		audioPrepared = newPrepared;
	}

	protected void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	public void setResumePosition(int position) {
		resumePosition = position;
	}

	public void stop() {
		if (mediaPlayer == null) {
			return;
		}

		try {
			resumePosition = mediaPlayer.getCurrentPosition();
			boolean looping = mediaPlayer.isLooping();
			mediaPlayer.stop();
			// A stopped player takes its source again only after reset, which also clears looping.
			mediaPlayer.reset();
			mediaPlayer.setLooping(looping);
			audioPrepared = false;
		} catch (Exception e) {
		}
	}
}
