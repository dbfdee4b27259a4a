/*
 * Tests a segment against a plane, a triangle or a quad and writes the hit point into a vertex
 * supplied by the caller. intersectsQuad splits the quad into triangles (0,1,2) and (0,2,3) and
 * tries each with intersectsTriangle. That method builds a plane from the triangle's normal and
 * first vertex, calls intersectsPlane, then asks the triangle whether the hit lies inside it. The
 * intersection vertex can be written even when the final result is false.
 */
package com.belratix.dolphin.drive.geometry;

public class Line {
	public Vertex start, end;

	public Line()
	{
		start = Vertex.make();
		end = Vertex.make();
	}

	public boolean intersectsPlane(Plane plane, Vertex intersection)
	{
		float d = plane.distanceFromOrigin();
		// n·p + d is the signed side of each endpoint; with values 2 and -3 the product is -6 and
		// the test goes on, while a product of 0 (an endpoint on the plane) counts as no hit.
		if ((plane.normal.x*start.x + plane.normal.y*start.y + plane.normal.z*start.z + d) * (plane.normal.x*end.x + plane.normal.y*end.y + plane.normal.z*end.z + d) >= 0) {
			return false;		//Both end points are on the same side, no intersection
		}
		Vertex direction = Vertex.make();
		direction.x = end.x - start.x;
		direction.y = end.y - start.y;
		direction.z = end.z - start.z;
		direction.normalize();
		float den = -(plane.normal.x*start.x + plane.normal.y*start.y + plane.normal.z*start.z + d);
		float num = plane.normal.dotProduct(direction);
		if (num == 0.0f) {
			return false;
		}
		// direction is unit length, so u is the distance from start to the plane along the
		// segment.
		float u = den/num;
		intersection.x = start.x + u * direction.x;
		intersection.y = start.y + u * direction.y;
		intersection.z = start.z + u * direction.z;
		return true;	//In this case the distance is u
	}

	public boolean intersectsQuad(Quad quad, Vertex intersection, Triangle triangle)
	{
		// build triangle1 from quad
		Triangle t1 = new Triangle();
		t1.vertex[0] = quad.vertex[0];
		t1.vertex[1] = quad.vertex[1];
		t1.vertex[2] = quad.vertex[2];
		t1.u[0] = quad.u[0];
		t1.v[0] = quad.v[0];
		t1.u[1] = quad.u[1];
		t1.v[1] = quad.v[1];
		t1.u[2] = quad.u[2];
		t1.v[2] = quad.v[2];
		if (intersectsTriangle(t1, intersection)) {
			if (triangle != null) {
				// t1 is local and is reused for the second half, so the hit triangle is copied
				// into the caller's object.
				triangle.copy(t1);
			}
			return true;
		}

		// build triangle2 from quad
		t1.vertex[1] = quad.vertex[2];
		t1.vertex[2] = quad.vertex[3];
		t1.u[1] = quad.u[2];
		t1.v[1] = quad.v[2];
		t1.u[2] = quad.u[3];
		t1.v[2] = quad.v[3];
		if (intersectsTriangle(t1, intersection)) {
			if (triangle != null) {
				triangle.copy(t1);
			}
			return true;
		}
		return false;
	}

	public boolean intersectsTriangle(Triangle t, Vertex intersection)
	{
		Plane plane = new Plane();
		t.calculateNormal();
		plane.normal = t.normal;
		plane.origin = t.vertex[0];
		if (intersectsPlane(plane, intersection)) {
			return t.pointInside(intersection);
		}
		return false;
	}
}
