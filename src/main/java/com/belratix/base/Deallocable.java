package com.belratix.base;

/**
 * A view or page that releases what it holds before it is dropped.
 */
public interface Deallocable {
	/**
	 * Implementations free what they hold before the object is dropped.
	 */
	void dealloc();
}
