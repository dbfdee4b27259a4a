/*
 * Schedules a task for the game loop. The constructor stores an absolute wall-clock fire time in
 * milliseconds, and fireIfReady calls fire once that time has passed. fire runs the task on the
 * calling thread or hands it to the UI thread, then either reschedules the selector or marks it
 * invalid.
 */
package com.belratix.dolphin.controllers.helpers;

import com.belratix.dolphin.AppBase;

public class GameLoopTimerSelector {
	public String name;
	
	public Runnable task;
	public boolean isValid;
	public double fireTime;
	public double repeatInterval;
	
	public boolean runInUiThread;
	
	// Call with repeatInterval = 0 for a one time selector
	public static GameLoopTimerSelector timerSelectorWithNoParams(String name, Runnable task, double delay, boolean runInUiThread) {
		return timerSelector(name, task, delay, 0.0, runInUiThread);
	}

	public static GameLoopTimerSelector timerSelector(String name, Runnable task, double delay, double repeatInterval, boolean runInUiThread) {
		return new GameLoopTimerSelector(name, task, delay, repeatInterval, runInUiThread);
	}
	
	public GameLoopTimerSelector(String name, Runnable task, double delay, double repeatInterval, boolean runInUiThread) {
		this.name = name;
		this.task = task;
		this.isValid = true;
		// Delay is in seconds, so a delay of 2.5 puts fireTime 2500 ms after now.
		this.fireTime = System.currentTimeMillis() + (1000 * delay);
		this.repeatInterval = repeatInterval;
		this.runInUiThread = runInUiThread;
	}
	
	public void fire() {
		if (runInUiThread) {
			if (AppBase.isCurrentUIThread()) {
				task.run();	// hack to force it to run now, if already in UIThread
			} else {
				AppBase.runOnUiThread(task);
			}
		} else {
			task.run();
		}
		// Clearing isValid before this check stops a repeating selector. With a repeat interval of
		// 0, the selector always ends with isValid false.
		if (isValid && isRepeating()) {
			repeatSelector();
		} else {
			isValid = false;
		}
	}
	
	public void fireIfReady() {
		if (fireTime - System.currentTimeMillis() <= 0) {
			fire();
		}
	}
	
	public boolean isRepeating() {
		return repeatInterval > 0;
	}
	
	public void repeatSelector() {
		if (isRepeating()) {
			isValid = true;
			// The next firing is measured from when this runs, not from the previous fireTime; an
			// interval of 1.5 moves fireTime 1500 ms past now.
			fireTime = System.currentTimeMillis() + (repeatInterval * 1000);
		}
	}
}
