package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;

public class Frustum
{
	public enum PlaneData
	{
		A, B, C, D
	}

	/**
	 * The data is formatted in a two dimensional array, the second dimension
	 * contains the A, B, C, and D values for the eqution: Ax + By + Cz + D = 0.
	 * Where XYZ is a point in object space. The first dimension of the array is
	 * the "side" of the frustum on which the plane lies.
	 */
	protected float[][] data;

	public float nearPlane;
	public float farPlane;
	public float fovD;
	
	/** Initializes a new instance of the Frustum class.
	 */
	public Frustum()
	{
		// Six planes, indexed by FrustumSide ordinal, each holding A, B, C and D by PlaneData
		// ordinal.
		data = new float[6][4];
	}
	
	/**
	 * Normalizes the plane at a given FrustumSide.
	 * 
	 * @param side
	 *            The FrustumSide being normalized.
	 */
	private void normalizePlane(final int side)
	{
		// Dividing all four coefficients by the normal's length makes the plane equation give a
		// true signed distance, which intersectsSphere compares to the radius. A zero-length
		// normal would make every coefficient NaN or infinite.
		final float magnitude = (float) Math.sqrt(
												data[side][PlaneData.A.ordinal()] 
												* data[side][PlaneData.A.ordinal()] +
												data[side][PlaneData.B.ordinal()] 
												* data[side][PlaneData.B.ordinal()] +
												data[side][PlaneData.C.ordinal()] 
												* data[side][PlaneData.C.ordinal()]);
		
		data[side][PlaneData.A.ordinal()] /= magnitude;
		data[side][PlaneData.B.ordinal()] /= magnitude;
		data[side][PlaneData.C.ordinal()] /= magnitude;
		data[side][PlaneData.D.ordinal()] /= magnitude;
	}

	/**
	 * Extracts the planes from the matrices passed in.
	 * 
	 * @param view
	 *            The view Matrix.
	 * @param projection
	 *            The projection Matrix.
	 */
	public void calculate(final float[] view, final float[] projection)
	{
		// Product of projection and view as 16-element arrays; each clip plane below is row 4 plus
		// or minus one of rows 1 to 3, taken from elements 3, 7, 11 and 15 against the matching
		// column.
		final float[] clipSpaceMatrix = new float[16];
		
	    clipSpaceMatrix[0] =projection[0]*view[0]+projection[1]*view[4]+projection[2]*view[8]+projection[3]*view[12];
	    clipSpaceMatrix[1] =projection[0]*view[1]+projection[1]*view[5]+projection[2]*view[9]+projection[3]*view[13];
	    clipSpaceMatrix[2] =projection[0]*view[2]+projection[1]*view[6]+projection[2]*view[10]+projection[3]*view[14];
	    clipSpaceMatrix[3] =projection[0]*view[3]+projection[1]*view[7]+projection[2]*view[11]+projection[3]*view[15];

	    clipSpaceMatrix[4] =projection[4]*view[0]+projection[5]*view[4]+projection[6]*view[8]+projection[7]*view[12];
	    clipSpaceMatrix[5] =projection[4]*view[1]+projection[5]*view[5]+projection[6]*view[9]+projection[7]*view[13];
	    clipSpaceMatrix[6] =projection[4]*view[2]+projection[5]*view[6]+projection[6]*view[10]+projection[7]*view[14];
	    clipSpaceMatrix[7] =projection[4]*view[3]+projection[5]*view[7]+projection[6]*view[11]+projection[7]*view[15];

	    clipSpaceMatrix[8] =projection[8]*view[0]+projection[9]*view[4]+projection[10]*view[8]+projection[11]*view[12];
	    clipSpaceMatrix[9] =projection[8]*view[1]+projection[9]*view[5]+projection[10]*view[9]+projection[11]*view[13];
	    clipSpaceMatrix[10]=projection[8]*view[2]+projection[9]*view[6]+projection[10]*view[10]+projection[11]*view[14];
	    clipSpaceMatrix[11]=projection[8]*view[3]+projection[9]*view[7]+projection[10]*view[11]+projection[11]*view[15];

	    clipSpaceMatrix[12]=projection[12]*view[0]+projection[13]*view[4]+projection[14]*view[8]+projection[15]*view[12];
	    clipSpaceMatrix[13]=projection[12]*view[1]+projection[13]*view[5]+projection[14]*view[9]+projection[15]*view[13];
	    clipSpaceMatrix[14]=projection[12]*view[2]+projection[13]*view[6]+projection[14]*view[10]+projection[15]*view[14];
	    clipSpaceMatrix[15]=projection[12]*view[3]+projection[13]*view[7]+projection[14]*view[11]+projection[15]*view[15];
		
		// Extract the numbers for the RIGHT plane.
		data[FrustumSide.fRight.ordinal()][PlaneData.A.ordinal()] = clipSpaceMatrix[3] - clipSpaceMatrix[0];
		data[FrustumSide.fRight.ordinal()][PlaneData.B.ordinal()] = clipSpaceMatrix[7] - clipSpaceMatrix[4];
		data[FrustumSide.fRight.ordinal()][PlaneData.C.ordinal()] = clipSpaceMatrix[11] - clipSpaceMatrix[8];
		data[FrustumSide.fRight.ordinal()][PlaneData.D.ordinal()] = clipSpaceMatrix[15] - clipSpaceMatrix[12];

		// Normalize the result.
		normalizePlane(FrustumSide.fRight.ordinal());

		// Extract the LEFT plane.
		data[FrustumSide.fLeft.ordinal()][PlaneData.A.ordinal()] = clipSpaceMatrix[3] + clipSpaceMatrix[0];
		data[FrustumSide.fLeft.ordinal()][PlaneData.B.ordinal()] = clipSpaceMatrix[7] + clipSpaceMatrix[4];
		data[FrustumSide.fLeft.ordinal()][PlaneData.C.ordinal()] = clipSpaceMatrix[11] + clipSpaceMatrix[8];
		data[FrustumSide.fLeft.ordinal()][PlaneData.D.ordinal()] = clipSpaceMatrix[15] + clipSpaceMatrix[12];

		// Normalize the result.
		normalizePlane(FrustumSide.fLeft.ordinal());

		// Extract the BOTTOM plane.
		data[FrustumSide.fBottom.ordinal()][PlaneData.A.ordinal()] = clipSpaceMatrix[3] + clipSpaceMatrix[1];
		data[FrustumSide.fBottom.ordinal()][PlaneData.B.ordinal()] = clipSpaceMatrix[7] + clipSpaceMatrix[5];
		data[FrustumSide.fBottom.ordinal()][PlaneData.C.ordinal()] = clipSpaceMatrix[11] + clipSpaceMatrix[9];
		data[FrustumSide.fBottom.ordinal()][PlaneData.D.ordinal()] = clipSpaceMatrix[15] + clipSpaceMatrix[13];

		// Normalize the result.
		normalizePlane(FrustumSide.fBottom.ordinal());

		// Extract the TOP plane.
		data[FrustumSide.fTop.ordinal()][PlaneData.A.ordinal()] = clipSpaceMatrix[3] - clipSpaceMatrix[1];
		data[FrustumSide.fTop.ordinal()][PlaneData.B.ordinal()] = clipSpaceMatrix[7] - clipSpaceMatrix[5];
		data[FrustumSide.fTop.ordinal()][PlaneData.C.ordinal()] = clipSpaceMatrix[11] - clipSpaceMatrix[9];
		data[FrustumSide.fTop.ordinal()][PlaneData.D.ordinal()] = clipSpaceMatrix[15] - clipSpaceMatrix[13];

		// Normalize the result.
		normalizePlane(FrustumSide.fTop.ordinal());

		// Extract the BACK plane.
		data[FrustumSide.fBack.ordinal()][PlaneData.A.ordinal()] = clipSpaceMatrix[3] - clipSpaceMatrix[2];
		data[FrustumSide.fBack.ordinal()][PlaneData.B.ordinal()] = clipSpaceMatrix[7] - clipSpaceMatrix[6];
		data[FrustumSide.fBack.ordinal()][PlaneData.C.ordinal()] = clipSpaceMatrix[11] - clipSpaceMatrix[10];
		data[FrustumSide.fBack.ordinal()][PlaneData.D.ordinal()] = clipSpaceMatrix[15] - clipSpaceMatrix[14];

		// Normalize the result.
		normalizePlane(FrustumSide.fBack.ordinal());

		// Extract the FRONT plane.
		data[FrustumSide.fFront.ordinal()][PlaneData.A.ordinal()] = clipSpaceMatrix[3] + clipSpaceMatrix[2];
		data[FrustumSide.fFront.ordinal()][PlaneData.B.ordinal()] = clipSpaceMatrix[7] + clipSpaceMatrix[6];
		data[FrustumSide.fFront.ordinal()][PlaneData.C.ordinal()] = clipSpaceMatrix[11] + clipSpaceMatrix[10];
		data[FrustumSide.fFront.ordinal()][PlaneData.D.ordinal()] = clipSpaceMatrix[15] + clipSpaceMatrix[14];

		// Normalize the result.
		normalizePlane(FrustumSide.fFront.ordinal());
	}
	
	/**
	 * Order sets the plane index in data; calculate and intersectsSphere depend on it, so
	 * reordering would change which slot each plane is written to.
	 */
	public enum FrustumSide
	{
		fRight, fLeft, fBottom, fTop, fBack, fFront
	}
	
	/**
	 * Returns the Field of View in radians.
	 * 
	 * @return The value as a radian, found with the following equation:
	 *         degree*(PI/180).
	 */
	public float fovR()
	{
		// The constant is PI/180, for example 90 degrees gives about 1.5708.
		return fovD * 0.0174532925f;
	}

	/**
	 * Checks to see if a sphere lies within the frustum. This test assumes
	 * that the objects being tested are spherical with an offset center and a
	 * radius.
	 * 
	 * @param center
	 *            A 3D center point of the object.
	 * @param radius
	 *            The radius of the object to test.
	 * @return True if the point, or its radius, lies inside or intersects the
	 *         frustum; false otherwise.
	 */
	public boolean intersectsSphere(final Vertex center, float radius)
	{
		/**
		 * For each plane, we need to gather the point's distance from the plane
		 * under test. If that point is in the positive direction of the plane
		 * normal, we're inside. If the result of the calculation below is
		 * greater than 0, the point is in. If the calculation below is greater
		 * than -r, the point is partially in. If the result is less than or
		 * equal to -r, the point is out of the frustum. Ax + By + Cz + d <= -r.
		 * 
		 * We test all six possible planes.
		 */
		final int planeA = PlaneData.A.ordinal();
		final int planeB = PlaneData.B.ordinal();
		final int planeC = PlaneData.C.ordinal();
		final int planeD = PlaneData.D.ordinal();

		// Any plane with the center at least a radius behind it rejects the sphere. Passing all
		// six is conservative, so a sphere near a corner can be reported inside while lying
		// outside.
		for (int i = 0; i < 6; i++)
		{
			final float dist = data[i][planeA] * center.x + 
			data[i][planeB] * center.y + 
			data[i][planeC] * center.z + 
			data[i][planeD];
			
			if (dist <= -radius)
			{
				return false;
			}
		}

		return true;
	}
}
