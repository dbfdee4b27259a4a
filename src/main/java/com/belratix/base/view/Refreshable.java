package com.belratix.base.view;

/**
 * A page or view that can redraw itself from the current game state.
 */
public interface Refreshable {
	/**
	 * Redraws from the state as it is now, however often it is called.
	 */
	void refresh();
}
