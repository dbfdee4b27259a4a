package com.belratix.dolphin.drive;

import android.view.MotionEvent;

/**
 * Receives the touch events GLView takes from the system, sorted by action.
 */
public abstract class InputHandlerBase {

	public abstract void touchesBegan(MotionEvent event);

	public abstract void touchesMoved(MotionEvent event);

	public abstract void touchesEnded(MotionEvent event);

	/**
	 * The gesture was aborted (ACTION_CANCEL); no lift follows, so any touch state must be dropped
	 * here.
	 */
	public abstract void touchesCancelled(MotionEvent event);

	/**
	 * A further finger went down while a touch is in progress.
	 */
	public abstract void multiTouchBegan(MotionEvent event);

	/**
	 * Whether a finger is currently on the view.
	 */
	public abstract boolean getTouchDetected();
}
