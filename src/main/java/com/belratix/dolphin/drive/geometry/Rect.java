package com.belratix.dolphin.drive.geometry;

/**
 * Axis-aligned rectangle given by its origin (x, y) and its width and height.
 */
public class Rect {
	public float x;
	public float y;
	public float width;
	public float height;

	public Rect()
	{
	}

	public Rect(float x, float y, float width, float height)
	{
		set(x, y, width, height);
	}

	public Rect(Rect rect)
	{
		set(rect);
	}

	public void set(Rect rect)
	{
		set(rect.x, rect.y, rect.width, rect.height);
	}

	public void set(float x, float y, float width, float height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * A rectangle with no area, as an unset window is.
	 */
	public boolean isEmpty()
	{
		// Only zero counts as empty; a negative width or height does not, though contains then
		// finds no point.
		return width == 0.0f || height == 0.0f;
	}

	/**
	 * Inclusive of the origin edges, exclusive of the far edges.
	 */
	public boolean contains(CGPoint point)
	{
		// Rect(0,0,10,10) holds (0,0) and (9.9,9.9) but not (10,5).
		return point.x >= x && point.x < x + width && point.y >= y && point.y < y + height;
	}
}
