/*
 * Wraps the system AudioManager so callers can request or abandon audio focus with a null
 * listener, each call reporting true only when the manager returns 1.
 */
package com.belratix.base.controllers;

import android.content.Context;
import android.media.AudioManager;

class AudioFocusHelper {
  AudioManager audioManager;
  Context context;

  public boolean abandonFocus() {
    return 1 == this.audioManager.abandonAudioFocus(null);
  }

  public boolean requestFocus() {
    return 1 == this.audioManager.requestAudioFocus(null, 3, 1);
  }

  public AudioFocusHelper(Context context) {
    this.context = context;
    this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
  }
}
