/*
 * Holds a 3x3 matrix as nine floats, zeroed at creation; data[0], data[3] and data[6] produce x,
 * so the layout is column-major.
 */
package com.belratix.dolphin.drive.geometry;

public class Matrix3x3 {
	public float[] data;

	public Matrix3x3()
	{
		data = new float[9];
		for (int i = 0; i < 9; i++) data[i] = 0.0f;
	}

	public Vertex transformVertex3x3(Vertex in)
	{
		Vertex out = Vertex.make();
		out.x = in.x*data[0] + in.y*data[3] + in.z*data[6];
		out.y = in.x*data[1] + in.y*data[4] + in.z*data[7];
		out.z = in.x*data[2] + in.y*data[5] + in.z*data[8];
		return out;
	}
}
