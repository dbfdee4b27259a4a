package com.belratix.dolphin.drive;

/**
 * Integer board point in farm units (120 per world unit); built through FarmPointUtil.
 */
public class FarmPoint
{
	/**
	 * Farm units: 120 make one world unit, so 240 is two.
	 */
	public int x;
	public int y;
	public int z;
}
