/*
 * A width and height pair in floats, both public and mutable.
 */
package com.belratix.dolphin.drive.geometry;

public class Size {
	public float width;
	public float height;

	public Size(float width, float height)
	{
		this.width = width;
		this.height = height;
	}
}
