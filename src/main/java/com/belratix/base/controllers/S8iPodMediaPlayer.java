/*
 * Plays a queue of device songs looked up in MediaStore by audio id, one at a time, on a single
 * player that listens for its own completion and preparation. Finishing a song moves to the next
 * index, wrapping to the start and reshuffling when shuffle is on, and prepares the next source.
 * onCompletion does not call play itself; onPrepared is the listener that calls play, which
 * reports the current song to MusicController.
 */
package com.belratix.base.controllers;

import android.content.ContentUris;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;

import java.util.Collections;
import java.util.List;
import java.util.Random;

class S8iPodMediaPlayer extends S8MediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

	private List<MusicController.SongInfo> songs;
	private int currentSongIndex;
	private boolean shuffle;
	/**
	 * shufflePlaylistIfNeeded uses nextRandomSeedToUse once when positive, else the current time,
	 * and records the seed here; the same seed on the same list gives the same order.
	 */
	private long lastRandomSeedUsed;
	private long nextRandomSeedToUse;

	public S8iPodMediaPlayer() {
	}

	private boolean prepareDataSource() {
		if (songs == null || songs.size() <= 0) {
			return false;
		}

		MusicController.SongInfo item = songs.get(currentSongIndex);
		Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, item.audioId);
		MediaPlayer mediaPlayer = prepareMediaPlayer();
		try {
			// The player may still hold the previous song, so it is reset before a new source is
			// set.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(((RootAppBase) ConfigManager.instance().getValue("AppBase")).getApplicationContext(), songUri);
			mediaPlayer.prepare();
			setAudioPrepared(true);
			return true;
		} catch (Exception e) {
			Log.d("Storm8", getClass().getSimpleName() + ".onCompletion: failed to play next music in playlist", e);
			return false;
		}
	}

	private void setQueueWithSongs(List<MusicController.SongInfo> songs, int initialItem) {
		setResumePosition(0);
		// The resume position is cleared first so a new queue starts at the top; a song is
		// prepared now only if nothing is playing, and an empty or null list clears the queue.
		if (songs != null && songs.size() != 0) {
			this.songs = songs;
			currentSongIndex = initialItem;
			if (!playing()) {
				prepareDataSource();
			}
		} else {
			this.songs = null;
			currentSongIndex = 0;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (songs != null && songs.size() > 0) {
			// With 3 songs, index 2 wraps to 0, which is also when a shuffled queue is reshuffled.
			currentSongIndex = (currentSongIndex + 1) % songs.size();
			if (currentSongIndex == 0 && shuffle()) {
				Collections.shuffle(songs);
			}
			// use media player to decode and play
			prepareDataSource();
		} else {
			mp.reset();
			setAudioPrepared(false);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		play();
	}

	@Override
	public boolean play() {
		prepareMediaPlayer();

		if (!audioPrepared()) {
			Log.d("Storm8", "S8iPodMediaPlayer.play: prepare data source");
			if (!prepareDataSource()) {
				return false;
			}
		}
		Log.d("Storm8", "S8iPodMediaPlayer.play: play");

		boolean played = super.play();
		if (played && songs != null && songs.size() > 0) {
			// Keeps the index within the list size before the song is looked up.
			currentSongIndex %= songs.size();
			MusicController.instance().ipodItemHasChanged(songs.get(currentSongIndex));
		}
		return played;
	}

	protected MediaPlayer prepareMediaPlayer() {
		MediaPlayer mediaPlayer = mediaPlayer();
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			setMediaPlayer(mediaPlayer);
		}
		return mediaPlayer;
	}

	public void setQueue(MusicController.SongCollection songCollection) {
		List<MusicController.SongInfo> collection = songCollection.getSongs();
		// An empty or null collection leaves the current queue unchanged; the list is shuffled in
		// place and stored without a copy.
		if (collection != null && collection.size() > 0) {
			if (shuffle()) {
				Collections.shuffle(collection);
			}
			setQueueWithSongs(collection, 0);
		}
	}

	public void setShuffle(boolean set) {
		shuffle = set;
	}

	public boolean shuffle() {
		return shuffle;
	}

	public void shufflePlaylistIfNeeded() {
		if (shuffle()) {
			if (nextRandomSeedToUse > 0) {
				lastRandomSeedUsed = nextRandomSeedToUse;
				nextRandomSeedToUse = 0;
			} else {
				lastRandomSeedUsed = System.currentTimeMillis();
			}
			Collections.shuffle(songs, new Random(lastRandomSeedUsed));
		}
	}
}
