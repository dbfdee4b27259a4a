/*
 * Plays a queue of device songs, looked up in the media store by audio id, one after another on a
 * single MediaPlayer. setQueue fills the queue and loads the start song; each completion advances
 * the index, reshuffles at wrap-around when shuffle is on, and loads the next song, while
 * onPrepared calls play to start it. Each successful play reports the current song to the music
 * controller.
 */
package com.belratix.dolphin.controllers;

import android.content.ContentUris;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.belratix.base.controllers.MusicController;
import com.belratix.dolphin.AppBase;

import java.util.Collections;
import java.util.List;
import java.util.Random;

class S8iPodMediaPlayer extends S8MediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    public S8iPodMediaPlayer() {}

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

    @Override
    public boolean play() {
        // Creating the player here registers this object as its completion and prepared listener
        // before any loading happens.
        prepareMediaPlayer();

        if (!audioPrepared()) {
            Log.d("Storm8", "S8iPodMediaPlayer.play: prepare data source");

            if (!prepareDataSource())
                return false;
        }

        Log.d("Storm8", "S8iPodMediaPlayer.play: play");
        boolean didPlay = super.play();
        if (didPlay && (songs != null) && (songs.size() > 0)) {
            // The index is wrapped in case it is past the end of the current queue.
            currentSongIndex %= songs.size();
            MusicController.instance().ipodItemHasChanged(songs.get(currentSongIndex));
        }
        return didPlay;
    }

    public void setQueue(MusicController.SongCollection songCollection) {
        List<MusicController.SongInfo> songs = songCollection.getSongs();
        // A null or empty list leaves the current queue unchanged.
        if (songs != null && (songs.size() > 0)) {
            if (shuffle())
                Collections.shuffle(songs);
            setQueueWithSongs(songs, 0);
        }
    }

    private void setQueueWithSongs(List<MusicController.SongInfo> collectionToPlay, int startingWith) {
        setResumePosition(0);

        if (collectionToPlay == null || collectionToPlay.size() == 0) {
            this.songs = null;
            currentSongIndex = 0;
        } else {
            songs = collectionToPlay;
            currentSongIndex = startingWith;
            // With the player idle the start song is loaded now; while playing, with 5 songs and
            // start 0 the index becomes 4 and the next completion moves it to 0.
            if (!playing()) {
                prepareDataSource();
            } else {
                // The completion advances the index first, so it is set one before the start.
                currentSongIndex = (startingWith + collectionToPlay.size() - 1) % collectionToPlay.size();
            }
        }
    }

    private boolean prepareDataSource() {
        if (songs != null && songs.size() > 0) {
            MusicController.SongInfo musicPlaylistMemberInfo = songs.get(currentSongIndex);
            Uri musicUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicPlaylistMemberInfo.audioId);
            MediaPlayer player = prepareMediaPlayer();
            try {
                // reset returns the player to its idle state so a new data source may be set
                // whatever it held before; on any failure the method logs and returns false.
                player.reset();
                player.setDataSource(AppBase.instance().getApplicationContext(), musicUri);
                player.prepare();
                setAudioPrepared(true);
                return true;
            } catch (Exception e) {
                Log.d("Storm8", this.getClass().getSimpleName() + ".onCompletion: failed to play next music in playlist", e);
            }
        }

        return false;
    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        if (songs != null && songs.size() > 0) {
            // Advances with wrap-around; when the index returns to 0 the whole list has played, so
            // a shuffled queue gets a new order.
            currentSongIndex = (currentSongIndex + 1) % songs.size();

            // at end, reshuffle if necessary
            if (currentSongIndex == 0 && shuffle)
                Collections.shuffle(songs);

            prepareDataSource();
        } else {
            // With no queue the player is reset and marked unprepared, so the next play tries to
            // load again.
            mediaPlayer.reset();
            setAudioPrepared(false);
        }
    }

    public void onPrepared(MediaPlayer mediaPlayer) {
        play();
    }

    public boolean shuffle() {
        return shuffle;
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public void shufflePlaylistIfNeeded() {
        if (shuffle) {
            // A pending seed is used once and then cleared; otherwise the current time is used.
            // Either way the seed is kept in lastRandomSeedUsed.
            if (nextRandomSeedToUse > 0) {
                lastRandomSeedUsed = nextRandomSeedToUse;
                nextRandomSeedToUse = 0;
            } else {
                lastRandomSeedUsed = System.currentTimeMillis();
            }

            Collections.shuffle(songs, new Random(lastRandomSeedUsed));
        }
    }

    private List<MusicController.SongInfo> songs;
    private int currentSongIndex;
    private boolean shuffle;
    private long lastRandomSeedUsed;
    private long nextRandomSeedToUse;
}
