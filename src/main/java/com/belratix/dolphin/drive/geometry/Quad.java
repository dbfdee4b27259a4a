/*
 * Four vertices, each with texture coordinates u, v and a color that starts out white; sharedQuad
 * is one static instance shared by every caller.
 */
package com.belratix.dolphin.drive.geometry;

import com.belratix.dolphin.drive.images.Color;

public class Quad {
	public static final Quad sharedQuad = new Quad();
	public Vertex[] vertex;
	public float[] u, v;
	public Color[] color;

	public Quad()
	{
		vertex = new Vertex[4];
		u = new float[4];
		v = new float[4];
		color = new Color[4];
		
        for (int i = 0; i < 4; i++) {
        	vertex[i] = Vertex.make();
        }
        for (int i = 0; i < 4; i++) {
        	color[i] = new Color(255, 255, 255);
        }
	}

	public void reset()
	{
		for (int i = 0; i < 4; i++) {
			// Clears the existing objects in place, so references held elsewhere see the reset.
			vertex[i].reset();
			color[i].reset();
			u[i] = v[i] = 0.0f;
		}
	}
}
