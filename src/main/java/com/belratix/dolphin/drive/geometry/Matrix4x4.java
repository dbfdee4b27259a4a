/*
 * Holds a column-major 4x4 matrix with the translation in data[12..14]. It can load the current
 * model-view or projection matrix from GL and apply itself to a vertex, either as rotation only or
 * as a full projective transform.
 */
package com.belratix.dolphin.drive.geometry;

import com.belratix.dolphin.drive.GLWrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import javax.microedition.khronos.opengles.GL11;

public class Matrix4x4 {
	/**
	 * Sixteen floats at four bytes each; it is static and shared by every instance, so each load
	 * overwrites it before copying out.
	 */
	private static final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4*16);
	private static final FloatBuffer floatBuffer; 
    static {
        byteBuffer.order(ByteOrder.nativeOrder());
        floatBuffer = byteBuffer.asFloatBuffer();
    }
	public float[] data;

	public Matrix4x4()
	{
		data = new float[16];
		identity();
	}

	public void identity()
	{
		zero();
		data[0] = data[5] = data[10] = data[15] = 1.0f;
	}

	public void loadFrom(int matrixMode)
	{
		if (GLWrapper.isOpenGL10) {
			// Any mode other than GL_MODELVIEW_MATRIX reads the projection matrix that the wrapper
			// tracks.
			if (matrixMode == GL11.GL_MODELVIEW_MATRIX) {
				GLWrapper.gl.mModelView.getMatrix(data, 0);
			}
			else {
				GLWrapper.gl.mProjection.getMatrix(data, 0);
			}
		}
		else {
			GLWrapper.gl.glGetFloatv(matrixMode, floatBuffer);
			for (int i = 0; i < 16; i++) {
				data[i] = floatBuffer.get(i);
	        }
			floatBuffer.clear();		    
		}
	}

	/**
	 * Uses only the upper-left 3x3 block, so translation and w are ignored.
	 */
	public Vertex rotateVertex4x4(Vertex in)
	{
		Vertex out = Vertex.make();
		out.x = in.x*data[0] + in.y*data[4] + in.z*data[8];
		out.y = in.x*data[1] + in.y*data[5] + in.z*data[9];
		out.z = in.x*data[2] + in.y*data[6] + in.z*data[10];
		return (out);
	}
	
	public Vertex transformVertex4x4(Vertex in)
	{
	  float w = in.x*data[3] + in.y*data[7] + in.z*data[11] + data[15];
	  // A zero w returns the origin instead of dividing; for the identity matrix w is 1 and the
	  // input comes back unchanged.
	  if (w == 0.0f) return Vertex.make(0.0f, 0.0f, 0.0f);
	  return Vertex.make((in.x*data[0] + in.y*data[4] + in.z*data[8] + data[12])/w,
	  				     (in.x*data[1] + in.y*data[5] + in.z*data[9] + data[13])/w,
	  					 (in.x*data[2] + in.y*data[6] + in.z*data[10] + data[14])/w);
	}

	public void zero()
	{
	  for (int i = 0; i < 16; i++) data[i] = 0.0f;
	}
}
