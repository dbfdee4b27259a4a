package com.belratix.dolphin.drive;

/**
 * One vertex as laid out in the interleaved arrays: position, texture coordinates, then a colour
 * whose channels are 0-255 as in images.Color.
 */
public class InterleavedVertex
{
	public float x;
	public float y;
	public float z;
	public float u;
	public float v;
	/**
	 * Colour channels are ints from 0 to 255, not GL's 0-1 floats.
	 */
	public int r;
	public int g;
	public int b;
	public int a;
}
