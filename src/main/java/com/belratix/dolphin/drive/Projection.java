package com.belratix.dolphin.drive;

/**
 * gluProject for column-major float matrices: maps an object point to window coordinates.
 */
public class Projection {

	/**
	 * Writes window x, y and depth (0-1, for glDepthRange 0-1) into windowCoordinate. Assumes the
	 * projection's last row is [0 0 -1 0], so w is the negated eye z. Returns 0 when w is 0 and
	 * leaves windowCoordinate untouched, else 1.
	 */
	public static int glhProjectf(float objx, float objy, float objz, float[] modelview, float[] projection, int[] viewport, float[] windowCoordinate)
	{
		// Slots 0-3 hold the eye-space point; 4-7 hold clip x, y, z and then 1/w.
		float[] fTempo = new float[8];
		// Modelview transform, with w taken as 1
		fTempo[0] = modelview[0]*objx + modelview[4]*objy + modelview[8]*objz + modelview[12];
		fTempo[1] = modelview[1]*objx + modelview[5]*objy + modelview[9]*objz + modelview[13];
		fTempo[2] = modelview[2]*objx + modelview[6]*objy + modelview[10]*objz + modelview[14];
		fTempo[3] = modelview[3]*objx + modelview[7]*objy + modelview[11]*objz + modelview[15];
		// Projection transform
		fTempo[4] = projection[0]*fTempo[0] + projection[4]*fTempo[1] + projection[8]*fTempo[2] + projection[12]*fTempo[3];
		fTempo[5] = projection[1]*fTempo[0] + projection[5]*fTempo[1] + projection[9]*fTempo[2] + projection[13]*fTempo[3];
		fTempo[6] = projection[2]*fTempo[0] + projection[6]*fTempo[1] + projection[10]*fTempo[2] + projection[14]*fTempo[3];
		// w comes from the assumed last projection row: the negated eye z, so points in front of
		// the eye get w > 0.
		fTempo[7] = -fTempo[2];
		// A point on the eye plane has no projection, and the output keeps its old values.
		if (fTempo[7] == 0.0f) {
			return 0;
		}
		fTempo[7] = 1.0f / fTempo[7];
		// Perspective division
		fTempo[4] *= fTempo[7];
		fTempo[5] *= fTempo[7];
		fTempo[6] *= fTempo[7];
		// Window coordinates
		windowCoordinate[0] = (fTempo[4] * 0.5f + 0.5f) * viewport[2] + viewport[0];
		windowCoordinate[1] = (fTempo[5] * 0.5f + 0.5f) * viewport[3] + viewport[1];
		// Depth from -1 to 1 becomes 0 to 1.
		windowCoordinate[2] = (1.0f + fTempo[6]) * 0.5f;
		return 1;
	}
}
