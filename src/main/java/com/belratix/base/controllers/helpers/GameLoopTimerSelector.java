/*
 * Holds one scheduled task for a polling loop: the owner calls fireIfReady over and over, and the
 * task runs once the wall-clock fire time has passed. Delays and intervals are given in seconds
 * but kept as milliseconds. A positive repeat interval makes fire push the deadline forward, and
 * otherwise the timer marks itself invalid after one run.
 */
package com.belratix.base.controllers.helpers;

import com.belratix.base.RootAppBase;

public class GameLoopTimerSelector
{

	public String name;
	public Runnable task;
	public boolean isValid;
	public double fireTime;
	public double repeatInterval;
	public boolean runInUiThread;

	public GameLoopTimerSelector ( String name, Runnable task, double delay, double repeatInterval, boolean runInUiThread )
	{
		super ();

		// A null name is replaced with one built from this object's hash code, so every timer has
		// a name.
		if (name == null) {
			name = "UnnamedTimer_" + String.valueOf ( hashCode () );
		}

		this.name = name;
		this.task = task;
		isValid = true;
		// Converts seconds to milliseconds: a delay of 2.5 gives a fire time 2500 ms from now.
		fireTime = System.currentTimeMillis () + delay * 1000.0;
		this.repeatInterval = repeatInterval;
		this.runInUiThread = runInUiThread;
	}

	static public GameLoopTimerSelector timerSelector ( String name, Runnable task, double delay, double repeatInterval, boolean runInUiThread )
	{
		return new GameLoopTimerSelector ( name, task, delay, repeatInterval, runInUiThread );
	}

	static public GameLoopTimerSelector timerSelectorWithNoParams ( String name, Runnable task, double delay, boolean runInUiThread )
	{
		return GameLoopTimerSelector.timerSelector ( name, task, delay, 0.0, runInUiThread );
	}

	public void fire ()
	{
		if (runInUiThread) {
			if (RootAppBase.isCurrentUIThread ()) {
				task.run ();
			} else {
				RootAppBase.runOnUiThread ( task );
			}
		} else {
			task.run ();
		}

		// Rescheduling happens as soon as the task has run or been posted, so a posted task's next
		// deadline counts from the posting. Clearing isValid from inside a task run directly ends
		// a repeating timer here.
		if (isValid && isRepeating ()) {
			repeatSelector ();
		} else {
			isValid = false;
		}
	}

	public void fireIfReady ()
	{
		if ( (fireTime - System.currentTimeMillis ()) <= 0.0) {
			fire ();
		}
	}

	public boolean isRepeating ()
	{
		return repeatInterval > 0.0;
	}

	public void repeatSelector ()
	{
		if (isRepeating ()) {
			isValid = true;
			fireTime = System.currentTimeMillis () + repeatInterval * 1000.0;
		}
	}

}
