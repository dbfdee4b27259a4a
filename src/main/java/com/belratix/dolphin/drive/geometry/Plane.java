/*
 * Defines a plane by a point on it and a normal; the returned values are true distances only when
 * the normal is unit length.
 */
package com.belratix.dolphin.drive.geometry;

public class Plane {
	public Vertex origin;		//Representative point on the plane
	public Vertex normal; 		//Normal to the plane

	public Plane()
	{
		origin = Vertex.make();
		normal = Vertex.make();
	}

	float distanceFromOrigin()
	{
		// This is d in n·p + d = 0.
		return -(normal.x*origin.x + normal.y*origin.y + normal.z*origin.z);
	}

	public float distanceFromPoint(Vertex position)
	{
		float d = distanceFromOrigin();	
		return (normal.x*position.x + normal.y*position.y + normal.z*position.z + d);
	}
}
