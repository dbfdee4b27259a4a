/*
 * Forwards screen-state broadcasts to GameController: screen off pauses straight away, while
 * screen on resumes only when the keyguard is unlocked; otherwise resuming waits for the
 * user-present broadcast that follows unlocking.
 */
package com.belratix.base.controllers;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belratix.app.controllers.GameController;
import com.belratix.base.RootAppBase;

public class DeviceStateBroadcastReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    // Every broadcast is dropped until RootAppBase.hasLoaded is set, so GameController is only
    // reached once the app has loaded.
    if (!RootAppBase.hasLoaded) {
      return;
    }
    if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
      GameController.instance().screenOff();
    } else if ("android.intent.action.SCREEN_ON".equals(intent.getAction())) {
      // the screen may turn on while still locked; in that case wait for USER_PRESENT
      KeyguardManager keyguardManager = (KeyguardManager) RootAppBase.instance().getSystemService(Context.KEYGUARD_SERVICE);
      if(!keyguardManager.isKeyguardLocked()) {
        GameController.instance().screenOn();
      }
    } else if ("android.intent.action.USER_PRESENT".equals(intent.getAction())){
      GameController.instance().screenOn();
    }
  }
}
