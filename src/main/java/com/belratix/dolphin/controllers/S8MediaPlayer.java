/*
 * Wraps one Android MediaPlayer with playback gated by the global sound setting, resume from a
 * saved position, and timed volume fades. Subclasses create and load the player through
 * setMediaPlayer and setAudioPrepared, and release drops it. A fade set by fadeInIn or fadeOutIn
 * moves only when handleFrame is called each frame.
 */
package com.belratix.dolphin.controllers;

import android.media.MediaPlayer;
import android.util.Log;

import com.belratix.base.controllers.MusicController;

abstract class S8MediaPlayer {
    /**
     * Returns false without a player or with sound off; otherwise true once start was tried, even
     * if it threw and was only logged.
     */
    public boolean play() {
        if (mediaPlayer == null)
            return false;

        if (!MusicController.instance().soundEnabled())
            return false;
        
        try {
            mediaPlayer.start();
            
            // The saved position is applied only if it lies inside the track, then cleared so
            // later plays carry on from the player's own position.
            if (resumePosition > 0) {
                if (resumePosition < mediaPlayer.getDuration())
                    mediaPlayer.seekTo(resumePosition);
                resumePosition = 0;
            }
        } catch (Exception e) {
            Log.d("Storm8", "S8AudioPlayer.start: starting failed", e);
        }
        
        return true;
    }
    
    public void stop() {        
        
        if (mediaPlayer != null) {
            try {
                // Saved so the next play can seek back here; a stopped player must be prepared
                // again before it can start, and a failing prepare leaves the flag false.
                resumePosition = mediaPlayer.getCurrentPosition();        
                mediaPlayer.stop();
                audioPrepared = false;
                mediaPlayer.prepare();
                audioPrepared = true;
            } catch (Exception e) {
                
            }
        }
    }
    
    public void pause() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();
            } catch (Exception e) {
                
            }
        }        
    }
    
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            audioPrepared = false;
        }   
    }
    
    public boolean playing() {
        return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
    }
    
    public int currentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }
    
    public void handleFrame(double timeSinceLastFrame) {
        if (mediaPlayer == null) {
            fadeTimeLeft = 0;
            return;
        }
            
        if (fadeTimeLeft > 0) {
            fadeTimeLeft -= timeSinceLastFrame;
            if (fadeTimeLeft < 0)       
                fadeTimeLeft = 0;
            
            // elapsed is the fraction of the fade left: a 2 s fade after a 0.5 s frame leaves 1.5
            // s, elapsed 0.75, so volume is 0.75 fading out from 1 or 0.25 fading in from 0.
            boolean lastFrame = (fadeTimeLeft <= 0);
            double elapsed = (fadeTimeLeft / fadeDuration);
            
            if (fadeOut) {
                currentVolume = (float) (startingVolume * elapsed);
                mediaPlayer.setVolume(currentVolume, currentVolume);
                // The end of a fade-out stops and releases the player, so it must be created and
                // loaded again before play can succeed.
                if (lastFrame) {
                    stop();
                    release();
                }
            } else {            
                currentVolume = startingVolume + (1 - startingVolume) * (1 - (float)elapsed);
                mediaPlayer.setVolume(currentVolume, currentVolume);
            }            
        }
    }
    
    public void fadeOutIn(double secs) {
        startingVolume = 1;
        fadeDuration = secs;
        fadeTimeLeft = secs;
        fadeOut = true;
    }
    
    public void fadeInIn(double secs) {
        // A fade-in started while another fade runs continues from the current volume; otherwise
        // it starts from silence.
        if (fadeTimeLeft > 0) {
            startingVolume = currentVolume;
        } else {
            currentVolume = 0; 
            startingVolume = 0;
            if (mediaPlayer != null)
                mediaPlayer.setVolume(currentVolume, currentVolume);            
        }
        fadeDuration = secs;
        fadeTimeLeft = secs;
        fadeOut = false;
    }
    
    protected MediaPlayer mediaPlayer() {
        return mediaPlayer;
    }
    protected void setMediaPlayer(MediaPlayer player) {
        this.mediaPlayer = player;
    }

    protected final boolean audioPrepared() {
        return audioPrepared;
    }

    protected final void setAudioPrepared(boolean audioPrepared) {
        this.audioPrepared = audioPrepared;
    }
    
    public void setResumePosition(int resumePosition) { this.resumePosition = resumePosition; }
    
    private MediaPlayer mediaPlayer;
    private boolean audioPrepared;
    private int resumePosition;
    private double fadeDuration, fadeTimeLeft;
    private float currentVolume, startingVolume;
    private boolean fadeOut;
}
