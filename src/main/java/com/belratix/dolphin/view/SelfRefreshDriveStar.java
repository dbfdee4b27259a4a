/*
 * Gives a DriveStar a periodic selfRefresh call driven by a named game-loop timer registered with
 * GameController. refreshFrequency is the number of refreshes per second, and zero or less means
 * no timer. setRefreshFrequency removes any existing timer, stores the new value and registers a
 * fresh timer. clear and dealloc both remove the timer.
 */
package com.belratix.dolphin.view;

import com.belratix.app.controllers.GameController;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;

public abstract class SelfRefreshDriveStar extends DriveStar {
	protected GameLoopTimerSelector timerSelector;
	protected String timerName;
	protected int refreshFrequency;
	
	protected SelfRefreshDriveStar(DriveModel model) {
		this(model, 0);
	}
	
	protected SelfRefreshDriveStar(DriveModel model, int refreshFrequency) {
		super(model);
		
		// The name must be set before setRefreshFrequency runs, because registering and removing
		// the timer both use it; hashCode gives each instance its own key.
		timerName = "SRDS_" + String.valueOf(hashCode());
		
		setRefreshFrequency(refreshFrequency);
	}
	
	protected abstract void selfRefresh();

	@Override
	public void clear() {
		// Setting the frequency to zero removes the timer and keeps initTimerSelector from
		// creating a new one.
		setRefreshFrequency(0);
		
		super.clear();
	}
	
	public void clearTimerSelector() {
		if ( timerSelector != null ) {
			GameController.instance().removeGameLoopTimerSelector(timerName);
			timerSelector = null;
		}
	}
	
	public void dealloc() {
		clearTimerSelector();
		
		super.dealloc();
	}
	
	protected Runnable getTimerTask() {
		return new Runnable() { public void run() { selfRefresh(); } };
	}
	
	public void initTimerSelector() {
		// The guard prevents a second registration and leaves non-positive frequencies without a
		// timer.
		if ( timerSelector == null && refreshFrequency > 0 ) {
	        // The repeat interval is 1/refreshFrequency seconds, so a frequency of 4 fires every
	        // 0.25 s.
	        timerSelector = new GameLoopTimerSelector(timerName, getTimerTask(), 1.0, 1.0 / refreshFrequency, true);
			GameController.instance().addGameLoopTimerSelector(timerSelector, true);
		}		
	}
	
	public int refreshFrequency() {
		return refreshFrequency;
	}
	
	/**
	 * The old timer is removed before the value changes, because initTimerSelector does nothing
	 * while timerSelector is non-null.
	 */
	public void setRefreshFrequency(int f) {
		clearTimerSelector();
		
		refreshFrequency = f;
		
		initTimerSelector();
	}
}
