package com.belratix.dolphin.model;

import com.belratix.dolphin.drive.geometry.Rect;

/**
 * A piece of land the board can be expanded by, in board units (120 per cell); filled from the
 * server's "Expansion" objects.
 */
public class Expansion {
	public int id;
	public int x;
	public int z;
	public int width;
	public int height;
	public int direction;
	public int minLevel;
	public int cost;
	public int favorCost;
	public int fertilizeCost;
	public int groupSize;
	public int maturity;
	public int numPermits;

	/**
	 * z becomes the rect's second coordinate and units stay board units, e.g. x 240, width 120 is
	 * one cell starting at the third.
	 */
	public Rect rect() {
		return new Rect(x, z, width, height);
	}
}
