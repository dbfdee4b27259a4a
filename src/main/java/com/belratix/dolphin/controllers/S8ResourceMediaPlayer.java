/*
 * Plays one raw app resource on a looping MediaPlayer, loading it lazily on the first play after
 * creation or release and then handing over to the base class's play.
 */
package com.belratix.dolphin.controllers;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.belratix.base.controllers.MusicController;
import com.belratix.dolphin.AppBase;

class S8ResourceMediaPlayer extends S8MediaPlayer {
    public S8ResourceMediaPlayer() { this(0); }
    public S8ResourceMediaPlayer(int resourceId) {
        this.resourceId = resourceId;
    }
    
    protected MediaPlayer prepareMediaPlayer() {
        MediaPlayer mediaPlayer = mediaPlayer();
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setLooping(true);
            setMediaPlayer(mediaPlayer);
        }
        return mediaPlayer;
    }
    
    @Override
    public boolean play() {
        
        // Checked first so a disabled sound setting skips loading the resource; an id of 0, the
        // default, means nothing is loaded.
        if (!MusicController.instance().soundEnabled())
            return false;

        if (!audioPrepared() && resourceId > 0)
            setDataSource(resourceId);
        boolean didPlay = super.play();
        return didPlay;
    }
    
    /**
     * Raw resources sit inside the app package, so the player reads them through the descriptor's
     * offset and declared length; prepare runs synchronously, and the id and prepared flag are
     * recorded only on success. The descriptor is closed whether loading worked or not.
     */
    public void setDataSource(int resourceId) {
        AssetFileDescriptor assetFileDescriptor = AppBase.instance().getResources().openRawResourceFd(resourceId);        
        
        try {
            MediaPlayer player = prepareMediaPlayer();
            player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getDeclaredLength());            
            player.prepare();
            
            this.resourceId = resourceId;
            
            setAudioPrepared(true);
        } catch (Exception e) {
            Log.d("Storm8", "S8ResourceMediaPlayer.setDataSource: loading resource failed.", e);
        } finally {
            try {
                assetFileDescriptor.close();                
            } catch (Exception e) {
                
            }
        }
    }
    
    private int resourceId;
}
