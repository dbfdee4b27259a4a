package com.belratix.base.view;

/**
 * A reusable item view that is filled in from one model object.
 */
public interface Setupable {
	/**
	 * data is the row's model object; each view casts it to the type it expects.
	 */
	void setup(Object data);
}
