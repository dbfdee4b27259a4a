package com.belratix.dolphin.drive.geometry;

/**
 * Keeps the result of the last quad or plane test so callers can read it through the getters.
 */
public class GeoCollision {
	private boolean intersected;
	private Vertex intersection;
	private Triangle triangle;

	public GeoCollision()
	{
		intersection = Vertex.make();
		intersected = false;
		triangle = new Triangle();
	}
	
	/**
	 * Treats segment A's midpoint and half-length as a circle: a crossing farther than the radius
	 * from the midpoint is off segment A. Segment B is checked the same way, and a false ray test
	 * returns false.
	 */
	static boolean lineIntersection(Vertex startA, Vertex endA, Vertex startB, Vertex endB, Vertex result)
	{
		if (rayIntersection(startA, endA, startB, endB, result)) {
			/* Check if intersection is between start and end line points */
			Vertex r = Vertex.make();
			r.x = 0.5f * (startA.x + endA.x);
			r.y = 0.5f * (startA.y + endA.y);
			float radius = 0.5f * (float)Math.sqrt((startA.x-endA.x)*(startA.x-endA.x) + (startA.y-endA.y)*(startA.y-endA.y));
			if ((float)Math.sqrt((result.x-r.x)*(result.x-r.x)+(result.y-r.y)*(result.y-r.y)) > radius) return false;
			r.x = 0.5f * (startB.x + endB.x);
			r.y = 0.5f * (startB.y + endB.y);
			radius = 0.5f * (float)Math.sqrt((startB.x-endB.x)*(startB.x-endB.x) + (startB.y-endB.y)*(startB.y-endB.y));
			if ((float)Math.sqrt((result.x-r.x)*(result.x-r.x)+(result.y-r.y)*(result.y-r.y)) > radius) return false;
			return true;
		}
		return false;
	}

	/**
	 * Works in the XY plane only. The input vertices are not modified; translated copies are
	 * used instead.
	 */
	static boolean rayIntersection(Vertex r0, Vertex r1, Vertex s0, Vertex s1, Vertex intersection)
	{
		// Check length of ray0 is non-zero
		if ((r0.x == r1.x) && (r0.y == r1.y)) return false;

		// Check length of ray1 is non-zero
		if ((s0.x == s1.x) && (s0.y == s1.y)) return false;

		// Setup so that the start of ray0 is at the origin
		r1 = offsetXY(r1, r0);
		s0 = offsetXY(s0, r0);
		s1 = offsetXY(s1, r0);

		// Determine the rotation needed to place ray0 on the X axis
		float radius = (float)Math.sqrt(r1.x*r1.x + r1.y*r1.y);
		// radius is non-zero here since the equal-endpoint check above returned first.
		float c = r1.x/radius; 
		float s = r1.y/radius;

		// Rotation placing ray0 on the X axis.
		// s0.x = c*x+s*y,  s0.y = c*y-s*x
		// s1.x = c*x+s*y,  s1.y = c*y-s*x
		float y0 = s0.y, x0 = s0.x;
		s0.x = x0*c + y0*s;
		s0.y = y0*c - x0*s;
		float y1 = s1.y, x1 = s1.x;
		s1.x = x1*c + y1*s;
		s1.y = y1*c - x1*s;

		// ray1 is parallel to ray0, no intersection
		if (s0.y == s1.y) {
			return false;
		}

		// Where ray1 crosses the X axis, rotated back into the original frame
		float xcc = s1.x + (s0.x-s1.x)*s1.y/(s1.y-s0.y);
		intersection.x = r0.x + xcc*c;
		intersection.y = r0.y + xcc*s;

		return true;
	}

	private static Vertex offsetXY(Vertex v, Vertex origin)
	{
		Vertex d = Vertex.make();
		d.x = v.x - origin.x;
		d.y = v.y - origin.y;
		return d;
	}

	public boolean getIntersected()
	{
		return intersected;
	}

	public Vertex getIntersectionPoint()
	{
		return intersection;
	}

	public Triangle getIntersectionTriangle()
	{
		return triangle;
	}

	public boolean lineIntersectsLineXY(Line line1, Line line2, Vertex intersection)
	{
		return lineIntersection(line1.start, line1.end, line2.start, line2.end, intersection);
	}

	public boolean lineIntersectsPlane(Line l, Plane p)
	{
		float d = p.distanceFromOrigin();
		// Signed distances of the two ends multiply to a negative number only when they lie on
		// opposite sides; touching the plane counts as no intersection.
		if ((p.normal.x*l.start.x+p.normal.y*l.start.y+p.normal.z*l.start.z+d) * (p.normal.x*l.end.x+p.normal.y*l.end.y+p.normal.z*l.end.z+d) >= 0) {
			return false;		//Both end points are on the same side, no intersect
		}
		Vertex direction = Vertex.make();
		direction.x = l.end.x - l.start.x;
		direction.y = l.end.y - l.start.y;
		direction.z = l.end.z - l.start.z;
		direction.normalize();
		// Because direction is unit length, u is the distance from start to the crossing.
		float den = -(p.normal.x*l.start.x + p.normal.y*l.start.y + p.normal.z*l.start.z + d);
		float num = p.normal.dotProduct(direction);
		if (num == 0.0f) {
			// Replaces the shared intersection vertex with the line's own start instance.
			intersection = l.start;
			return false;
		}
		float u = den/num;
		intersection.x = l.start.x + u * direction.x;
		intersection.y = l.start.y + u * direction.y;
		intersection.z = l.start.z + u * direction.z;
		return true;	//In this case the distance is u
	}

	/**
	 * Splits the quad into triangles (0,1,2) and (0,2,3); the triangle parameter is not used, the
	 * hit is stored in this.triangle.
	 */
	public boolean lineIntersectsQuad(Line line, Quad quad, Triangle triangle)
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
		if (lineIntersectsTriangle(line, t1)) {
			this.triangle = t1;
			intersected = true;
			return true;
		}

		// build triangle2 from quad
		t1.vertex[1] = quad.vertex[2];
		t1.vertex[2] = quad.vertex[3];
		t1.u[1] = quad.u[2];
		t1.v[1] = quad.v[2];
		t1.u[2] = quad.u[3];
		t1.v[2] = quad.v[3];
		if (lineIntersectsTriangle(line, t1)) {
			this.triangle = t1;
			intersected = true;
			return true;
		}
		intersected = false;
		return false;
	}

	public boolean lineIntersectsTriangle(Line line, Triangle triangle)
	{
		Plane plane = new Plane();
		triangle.calculateNormal();
		plane.normal = triangle.normal;
		plane.origin = triangle.vertex[0];
		if (lineIntersectsPlane(line, plane)) {
			// intersection holds the plane crossing set by lineIntersectsPlane.
			return triangle.pointInside(intersection);
		}
		return false;
	}

	public boolean pointInsideSphere(Sphere sphere, Vertex point)
	{
		return (sphere.position.distance(point) <= sphere.radius);
	}

	public boolean rayIntersectsRayXY(Line line1, Line line2, Vertex intersection)
	{
		return rayIntersection(line1.start, line1.end, line2.start, line2.end, intersection);
	}
}
