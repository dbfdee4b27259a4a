/*
 * Turns two, three or four control points into a polyline and draws it as an OpenGL line strip.
 * The constructor keeps the first cnt points, capped at four. curveVertices and drawCurve then
 * choose straight-line, quadratic or cubic sampling from that count. draw copies npts+1 points
 * into a native-order direct float buffer and hands it to GL. The point array must hold npts+1
 * entries, because the sampling writes the end control point at index npts.
 */
package com.belratix.dolphin.drive.geometry;

import com.belratix.dolphin.drive.GLWrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import javax.microedition.khronos.opengles.GL10;

public class BezierCurve {
	private int count;
	private CGPoint[] control = new CGPoint[4];

	public BezierCurve(CGPoint[] pnts, int cnt)
	{
		count = cnt;
		// The cap matches the four slots of control; a count below 2 makes curveVertices and
		// drawCurve write nothing.
		if (count > 4) count = 4;
		for (int i = 0; i < count; i++)
			control[i] = pnts[i];
	}

	private void cubicVertices(CGPoint[] pnts, int npts)
	{
		// t starts at 0 and steps by 1/npts for npts samples, so npts=4 samples t=0, 0.25, 0.5,
		// 0.75; index npts then gets the exact end point instead of an accumulated t near 1.
		float dt = 1.0f / npts, t = 0.0f;
		for (int i = 0; i < npts; i++, t += dt) {
			float x = (float)(Math.pow(1-t,3) * control[0].x + 3 * Math.pow(1-t,2) * t * control[1].x + 3.0 * (1-t) * t * t * control[2].x + t * t * t * control[3].x);
			float y = (float)(Math.pow(1-t,3) * control[0].y + 3 * Math.pow(1-t,2) * t * control[1].y + 3.0 * (1-t) * t * t * control[2].y + t * t * t * control[3].y);
			
			pnts[i] = new CGPoint(x, y);
		}
		// Stores the control point reference itself, so later changes to it show through pnts.
		pnts[npts] = control[3];
	}

	private void lineVertices(CGPoint[] pnts)
	{
		pnts[0] = control[0];
		pnts[1] = control[1];
	}

	private void quadraticVertices(CGPoint[] pnts, int npts)
	{
		float dt = 1.0f / npts, t = 0.0f;
		for (int i = 0; i < npts; i++, t += dt) {
			float x = (float)(Math.pow(1-t,2) * control[0].x + 2.0 * (1-t) * t * control[1].x + t * t * control[2].x);
			float y = (float)(Math.pow(1-t,2) * control[0].y + 2.0 * (1-t) * t * control[1].y + t * t * control[2].y);
			
			pnts[i] = new CGPoint(x, y);
		}
		pnts[npts] = control[2];
	}

	public int curveVertices(CGPoint[] pnts, int npts)
	{
		if (count == 4) {
			cubicVertices(pnts, npts);
		}
		else if (count == 3) {
			quadraticVertices(pnts, npts);
		}
		else if (count == 2) {
			lineVertices(pnts);
			// A line is one segment of two points, so the returned segment count becomes 1
			// whatever was asked for.
			npts = 1;
		}
		// For a count outside 2 to 4 the array is left untouched and npts comes back unchanged.
		return npts;
	}

	/**
	 * npts is the segment count, so npts+1 vertices are drawn, and the buffer holds npts+1
	 * points (4 bytes per float, 2 floats each).
	 */
	public void draw(CGPoint[] pnts, int npts)
	{
		ByteBuffer byteBuf = ByteBuffer.allocateDirect((npts + 1) * 4 * 2);
        byteBuf.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBuffer = byteBuf.asFloatBuffer();

		for (int i = 0, j = 0; i < npts + 1; i++) {
			// Absolute puts leave the buffer position at zero, which is where glVertexPointer
			// starts reading.
			vertexBuffer.put(j++, pnts[i].x);
			vertexBuffer.put(j++, pnts[i].y);
		}
		GLWrapper.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		GLWrapper.gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		GLWrapper.gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, npts+1);
	}

	public void drawCurve(int npts)
	{
		// Each slot is pre-filled so that the two-point case, which fills only slots 0 and 1,
		// still has no null entries.
		CGPoint[] vert = new CGPoint[npts+1];
		for (int i = 0; i < npts+1; i++) {
			vert[i] = new CGPoint();
		}

		if (count == 4) {
			cubicVertices(vert, npts);
			draw(vert, npts);
		}
		else if (count == 3) {
			quadraticVertices(vert, npts);
			draw(vert, npts);
		}
		else if (count == 2) {
			lineVertices(vert);
			draw(vert, 1);
		}
	}
}
