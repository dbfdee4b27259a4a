package com.belratix.dolphin.drive.geometry;

public class Sphere {
	public Vertex position;		//Centre of the sphere
	public float radius;

	public Sphere()
	{
		// radius starts at 0, so a new sphere has no extent.
		position = Vertex.make();
	}
}
