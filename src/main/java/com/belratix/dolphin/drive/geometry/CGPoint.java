/*
 * The copy constructor and set take the coordinates by value, so the two points stay independent
 * afterwards.
 */
package com.belratix.dolphin.drive.geometry;

/**
 * Mutable 2D point in screen or board-plane coordinates.
 */
public class CGPoint {
	public float x;
	public float y;

	public CGPoint()
	{
		this.x = 0.0f;
		this.y = 0.0f;
	}

	public CGPoint(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	/**
	 * A null point throws NullPointerException.
	 */
	public CGPoint(CGPoint point)
	{
		this.x = point.x;
		this.y = point.y;
	}

	public void set(CGPoint point)
	{
		this.x = point.x;
		this.y = point.y;
	}
}
