package com.belratix.dolphin.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belratix.app.controllers.GameController;
import com.belratix.dolphin.AppBase;

public class DeviceStateBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts that arrive before the app has finished loading are dropped, so
		// GameController is never touched during startup.
		if (AppBase.hasLoaded) {
			// The game resumes only on USER_PRESENT, after unlock, and not on SCREEN_ON, so it
			// stays stopped behind the lock screen.
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				// on screen off, stop game
				GameController.instance().screenOff();
			} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				// screen on while still locked: wait for the user to unlock
			} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				// on screen on after unlocking keys
				GameController.instance().screenOn();
			}
		}
	}

}
