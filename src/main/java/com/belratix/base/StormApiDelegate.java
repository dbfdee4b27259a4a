package com.belratix.base;

/**
 * Shared delegate of StormApiBase, told about every callResult before and after the call's own
 * delegate.
 */
public interface StormApiDelegate {
	/**
	 * Runs before the call's own delegate gets the result.
	 */
	void willReceiveResult(StormHashMap result);

	/**
	 * Runs after the call's own delegate has handled the result.
	 */
	void didReceiveResult(StormHashMap result);
}
