package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.dolphin.controllers.helpers.ActionWrapper;

/**
 * The game side of selection: carries out queued actions and names the handler for taps.
 */
public interface SelectionManagerDelegate {
	void performAction(ActionWrapper actionWrapper);

	/**
	 * The sound for the action, kept apart from carrying it out in performAction.
	 */
	void playActionSound(ActionWrapper actionWrapper);

	/**
	 * The handler for the current screen, or null when taps are not taken.
	 */
	SelectionHandlerDelegate selectionHandler();
}
