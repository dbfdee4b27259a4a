/*
 * Runs the game loop and reacts to app and screen lifecycle events. A GameControllerTimer thread
 * ticks at a set rate and posts each tick to the UI thread, where GameController advances the game
 * by the elapsed seconds and a GL frame is drawn only when the scene is dirty. Stop, resume and
 * screen on/off calls pass through the isGameStopped and isScreenOff flags, so gameDidStop and
 * gameDidResume run once per change. Stopping pauses the timer and releases music, textures and
 * bitmaps, and resuming brings them back. A synchronized list of named timed selectors can be
 * added to, replaced, fired or invalidated by name.
 */
package com.belratix.base.controllers;

import android.content.Context;
import android.os.PowerManager;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormApiBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.ConnectionErrorDialogView;
import com.belratix.base.view.ImageLoader;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.TextureManager;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class RootGameController {

	/**
	 * At 6 per second the timer cycle is (long)(1000 / 6.0f) = 166 ms.
	 */
	public static final float BACKGROUND_UPDATE_RATE = 6.0f;
	public static final float NORMAL_UPDATE_RATE = 60.0f;

	public static class GameControllerTimer extends Thread {
		/**
		 * Milliseconds between ticks, truncated to whole ms by setUpdateRate; a rate of 60 gives
		 * 16 ms, so getUpdateRate then reports 1000 / 16 = 62.5 rather than 60.
		 */
		long updateCycle = 0;
		private long lastUpdateTime = 0;
		private boolean isPaused = false;
		private boolean isStopped = false;

		float getUpdateRate() {
			return 1000.0f / updateCycle;
		}

		/**
		 * Takes effect at the top of the next loop pass, so a pass already sleeping still posts
		 * one more update.
		 */
		void pauseUpdate() {
			isPaused = true;
		}

		void resumeUpdate() {
			synchronized (this) {
				if (isPaused) {
					isPaused = false;
					this.notify();
				}
			}
		}

		/**
		 * Each pass waits while paused, sleeps until one cycle after the previous tick, then posts
		 * the update; with a 16 ms cycle, a last tick at 1000 and now 1005, it sleeps 11 ms, while
		 * a pass running late skips the sleep and posts at once.
		 */
		@Override
		public void run() {
			setName("GCT-" + GameContext.instance().userInfo.id);
			lastUpdateTime = System.currentTimeMillis();
			while (!isStopped) {
				synchronized (this) {
					if (isPaused) {
						try {
							// lastUpdateTime is not refreshed across a pause, so the first tick
							// after resumeUpdate reports the whole paused span as elapsed time.
							this.wait();
						} catch (InterruptedException e) {
						}
					}
				}
				final long currentTime = System.currentTimeMillis();
				final long timeToSleep = lastUpdateTime + updateCycle - currentTime;
				if (timeToSleep > 0) {
					try {
						Thread.sleep(timeToSleep);
					} catch (InterruptedException e) {

					}
				}
				final long updateTime = System.currentTimeMillis();
				RootAppBase.runOnUiThread(new Runnable() {
					double secondsPassed;
					{
						// Captured now, before lastUpdateTime is overwritten below; the first pass
						// after start measures from the start of run.
						secondsPassed = (updateTime - lastUpdateTime) / 1000.0;
					}

					@Override
					public void run() {
						GameController.instance().updateGameState(secondsPassed);
						// A frame is rendered only when the scene reports changes and a game
						// activity exists.
						if (DriveEngine.currentScene.isSceneDirty()) {
							if (CallCenter.getGameActivity() != null) {
								CallCenter.getGameActivity().renderGLFrame();
							}
						}
					}
				});
				lastUpdateTime = updateTime;
			}
		}

		void setUpdateRate(float updateRate) {
			updateCycle = (long) (1000 / updateRate);
		}
	}

	protected float currentZoomMinRatio;
	/**
	 * Every method here that reads or changes the list synchronizes on the list itself; removed
	 * entries stay in it, marked invalid.
	 */
	public List<GameLoopTimerSelector> timedSelectors;
	protected boolean isGameStopped;
	protected boolean isScreenOff;
	/**
	 * Set by the first gameStopped and never cleared here, so each later resume reloads the
	 * playlist.
	 */
	private boolean gameStoppedBefore;
	/**
	 * Rate in effect before the last setUpdateRate call; zero until that first call.
	 */
	private float previousUpdateRate;
	protected GameControllerTimer timer;

	public static boolean firstPre = true;
	public static boolean firstPost = true;

	/**
	 * The game starts out stopped, so nothing resumes until gameResumed or screenIsOn runs; the
	 * screen flag is read once from PowerManager here and afterwards kept by screenOn and
	 * screenOff.
	 */
	protected RootGameController() {
		timedSelectors = new LinkedList<GameLoopTimerSelector>();
		setupGameLoopTimer();
		timer = null;
		isGameStopped = true;
		final PowerManager pManager = (PowerManager) ((RootAppBase) ConfigManager.instance().getValue("AppBase"))
				.getSystemService(Context.POWER_SERVICE);
		if (pManager.isScreenOn()) {
			isScreenOff = false;
		} else {
			isScreenOff = true;
		}
		timer = new GameControllerTimer();
		timer.setUpdateRate(NORMAL_UPDATE_RATE);
	}

	public static void initiateMusic() {
		MusicController.instance().loadPlaylistFromDisk();
	}

	public void addGameLoopTimerSelector(GameLoopTimerSelector selector) {
		addGameLoopTimerSelector(selector, false);
	}

	public void addGameLoopTimerSelector(GameLoopTimerSelector timerSelector, boolean multiselector) {

		// checks if the selector is null
		if (timerSelector == null) {
			return;
		}

		synchronized (timedSelectors) {
			// timer no repetitive. needs to be replaced
			if (!multiselector) {
				boolean found = false;
				// Go through the list to see if it exists in the timedSelectors
				for (ListIterator<GameLoopTimerSelector> iterator = timedSelectors.listIterator(); iterator.hasNext();) {
					GameLoopTimerSelector aSelector = iterator.next();
					// Found the timer. replace it
					if (aSelector.name.equals(timerSelector.name)) {
						found = true;
						// Replacing in place keeps the old entry's position, and only the first
						// entry with the same name is replaced.
						iterator.set(timerSelector);
						break;
					}
				}
				if (!found) {
					timedSelectors.add(timerSelector);
				}
			} else {
				// Timers can be set independent of the previous one set.
				// we can have duplicates.
				timedSelectors.add(timerSelector);
			}
		}
	}

	public boolean checkFeature(String feature) {
		return checkFeature(feature, false);
	}

	public boolean checkFeature(String feature, boolean checkAndFire) {
		return true;
	}

	/**
	 * Looks up the first selector with this name; one marked invalid is not fired.
	 */
	public void fireGameLoopTimedSelector(String name) {
		GameLoopTimerSelector selector = getGameLoopTimedSelector(name);
		if (selector != null && selector.isValid) {
			selector.fire();
		}
	}

	public void flushPendingStateChanges() {

	}

	protected void gameDidResume() {
		// Reloads the playlist only once a stop has happened, pairing with savePlaylistToDisk in
		// gameDidStop.
		if (gameStoppedBefore) {
			MusicController.instance().loadPlaylistFromDisk();
		}

		// Added through the single-selector path, so repeated resumes replace this selector by
		// name instead of stacking copies.
		addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("MusicController.checkAudioStatus()", new Runnable() {
			public void run() {
				MusicController.instance().checkAudioStatus();
			}
		}, 0.0, 1.0, true));

		// check if connection is failed
		final RootAppBase appBase = ((RootAppBase) ConfigManager.instance().getValue("AppBase"));
		// if network is dead and no connection error, then connection error show
		// alert.
		if (!RootAppBase.isNetworkAlive && !ViewUtil.isConnectionErrorShowing()) {
			ConnectionErrorDialogView connectionErrorDialogView = ConnectionErrorDialogView.getView(appBase.currentActivity(), "");
			connectionErrorDialogView.show();
		}

		// Wakes the timer thread that gameDidStop paused.
		timer.resumeUpdate();

		StoreManager.instance().resetIAPSupported();

		StoreManager.instance().isIAPSupported();
	}

	protected void gameDidStop() {
		// Pausing first stops the loop from scheduling more game updates once its current pass
		// ends, before the music, textures and bitmaps below are released.
		timer.pauseUpdate();
		// The playlist is saved before the music resources are released.
		MusicController.instance().savePlaylistToDisk();
		MusicController.instance().releaseResource();
		flushPendingStateChanges();
		ImageLoader.instance().clearTasks();
		ViewUtil.popAllOverlays();
		// Both controllers flush before the context's change events are checked and applied.
		GameController.instance().flushPendingStateChanges();
		RootGameContext rootGameContext = ((RootGameContext) ConfigManager.instance().getValue("GameContext"));
		if (rootGameContext.hasChangeEvents()) {
			((StormApiBase) ConfigManager.instance().getValue("StormApi")).applyChanges(null);
		}

		TextureManager.instance.releaseResource();
		S8Bitmap.clearBitmapCache();
		System.gc();
	}

	/**
	 * Does nothing if already running; while the screen is off it only clears isGameStopped and
	 * leaves gameDidResume to screenIsOn.
	 */
	public void gameResumed() {
		if (!isGameStopped) {
			return;
		}

		isGameStopped = false;

		if (!isScreenOff()) {
			gameDidResume();
		}
	}

	/**
	 * Only the first stop in a row runs gameDidStop; repeats return at once.
	 */
	public void gameStopped() {
		if (isGameStopped) {
			return;
		}
		isGameStopped = true;
		gameStoppedBefore = true;
		gameDidStop();
	}

	/**
	 * Returns the first entry with the name, even one marked invalid by
	 * removeGameLoopTimerSelector, so isInGameLoopTimedSelector stays true after removal.
	 */
	protected GameLoopTimerSelector getGameLoopTimedSelector(String name) {
		synchronized (timedSelectors) {
			for (GameLoopTimerSelector selector : timedSelectors) {
				if (selector.name.equals(name)) {
					return selector;
				}
			}
		}
		return null;
	}

	public boolean isGameStopped() {
		return isGameStopped;
	}

	public boolean isInGameLoopTimedSelector(String name) {
		return getGameLoopTimedSelector(name) != null;
	}

	public boolean isScreenOff() {
		return isScreenOff;
	}

	public void mainDialogButtonClicked() {

	}

	protected void openGLDidResume() {

	}

	public void performTimedOutAdRequest() {
		((StormApiBase) ConfigManager.instance().getValue("StormApi")).getAds(null);
	}

	/**
	 * Marks every selector with this name invalid without taking it out of the list.
	 */
	public void removeGameLoopTimerSelector(String name) {
		synchronized (timedSelectors) {
			for (GameLoopTimerSelector selector : timedSelectors) {
				if (selector.name.equals(name)) {
					selector.isValid = false;
				}
			}
		}
	}

	/**
	 * Only reloads the stored ratio from the game context; unlike setCurrentZoomMinRatio it does
	 * not apply it to the scene.
	 */
	public void resetCurrentZoomMinRatio() {
		currentZoomMinRatio = ((RootGameContext) ConfigManager.instance().getValue("GameContext")).getZoomMinRatio();
	}

	/**
	 * Screen off counts as a game stop, so it releases the same resources.
	 */
	protected void screenIsOff() {
		gameStopped();
	}

	protected void screenIsOn() {
		// A game stopped while its activity is missing or inactive stays stopped when the screen
		// comes on and waits for gameResumed; otherwise it resumes here, as after a stop caused
		// only by the screen turning off.
		if (isGameStopped && (CallCenter.getGameActivity() == null || !CallCenter.getGameActivity().isActive())) {
			return;
		}

		isGameStopped = false;
		gameDidResume();
	}

	/**
	 * screenOn and screenOff act only on a real change of the flag, so repeated events are
	 * ignored.
	 */
	public void screenOff() {
		if (isScreenOff) {
			return;
		}
		isScreenOff = true;
		screenIsOff();
	}

	public void screenOn() {
		if (!isScreenOff) {
			return;
		}
		isScreenOff = false;
		screenIsOn();
	}

	public void setCurrentZoomMinRatio(float value) {
		currentZoomMinRatio = value;
		DriveEngine.currentScene.setZoomMinByRatio(currentZoomMinRatio);
	}

	public void setupGameLoopTimer() {

	}

	/**
	 * Saves the current rate first so setUpdateRateToPreviousRate can return to it.
	 */
	public void setUpdateRate(float updateRate) {
		previousUpdateRate = timer.getUpdateRate();
		timer.setUpdateRate(updateRate);
	}

	/**
	 * Calling this swaps rates rather than popping a stack: switched from 62.5 to 6, it restores
	 * 62.5 but records about 6.02 (1000 / 166) as previous, so a second call goes back to the slow
	 * rate.
	 */
	public void setUpdateRateToPreviousRate() {
		if (previousUpdateRate == 0) {
			previousUpdateRate = NORMAL_UPDATE_RATE;
		}
		setUpdateRate(previousUpdateRate);
	}

	public void updateGameState(double frameSeconds) {

	}

}
