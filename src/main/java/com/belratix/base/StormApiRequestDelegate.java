package com.belratix.base;

/**
 * Receives the callResult of one API call on the UI thread.
 */
public interface StormApiRequestDelegate {
	/**
	 * Runs on the UI thread, so views may be updated here.
	 */
	void apiCalledWithResult(StormHashMap result);
}
