/*
 * Gives static access to the single scene in currentScene, forwarding frame setup, drawing and
 * billboarding to it. setupInitialOpenGLState puts GLWrapper.gl into a default state, and the
 * constructor calls it, so GLWrapper.gl must already exist. takeScreenShotGivenOrientation reads
 * the framebuffer back in bands of at most 256 rows. It swaps the red and blue channels, flips the
 * image vertically and returns a Bitmap, or null when the size is zero or memory runs out.
 */
package com.belratix.dolphin.drive;

import android.graphics.Bitmap;
import android.util.Log;

import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class DriveEngine
{
	
	public static DriveScene currentScene =  DriveScene.instance();
	
	/**
	 * The source index is row-major with width w. Orientation 1 flips rows, 2 mirrors columns, and
	 * 3 and the default write transposed rows of width h, with 3 also reversing both axes. For
	 * w=4, h=2, x=1, y=0 the target is 5, 2, 5 and 2 respectively; dest must hold w*h entries.
	 */
	static void orientedCopy(int[] src, int[] dest, int x, int y, int w, int h, int orientation)
	{ // copies one pixel to its position for the given orientation
		int si = y * w + x;
		int di;
		if (orientation == 1)
		{
			di = (h - 1 - y) * w + x;
		}
		else if (orientation == 2)
		{
			di = y * w + (w - 1 - x);
		}
		else if (orientation == 3)
		{
			di = (w - 1 - x) * h + (h - 1 - y);
		}
		else
		{
			di = x * h + y;
		}
		dest[di] = src[si];
	}


	public DriveEngine () 
	{
		setupInitialOpenGLState();
	}
	
	public static void setupInitialOpenGLState() 
	{
		GLWrapper.gl.glDisable(GL10.GL_BLEND);
		GLWrapper.gl.glDisable(GL10.GL_ALPHA_TEST);
		GLWrapper.gl.glDisable(GL10.GL_LIGHTING);
		GLWrapper.gl.glDisable(GL10.GL_FOG);
		GLWrapper.gl.glEnable(GL10.GL_CULL_FACE);
		GLWrapper.gl.glEnable(GL10.GL_DEPTH_TEST);
		GLWrapper.gl.glDepthMask(true);
		GLWrapper.gl.glEnable(GL10.GL_TEXTURE_2D);
		GLWrapper.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		

		
        GLWrapper.gl.glEnableClientState(GLWrapper.gl.GL_VERTEX_ARRAY);
        GLWrapper.gl.glEnableClientState(GLWrapper.gl.GL_TEXTURE_COORD_ARRAY);        
        GLWrapper.gl.glEnableClientState(GLWrapper.gl.GL_COLOR_ARRAY);        
        GLWrapper.gl.glDisableClientState(GLWrapper.gl.GL_NORMAL_ARRAY);
	}
	
	public static void setupNextFrame(double sinceLastFrame)
	{
		currentScene.setupNextFrame(sinceLastFrame);
	}

	public static void drawFrame(double sinceLastFrame) throws Exception
	{
		currentScene.drawFrame(sinceLastFrame);
	}
	
	public static void billboard(CGPoint inLocation, Vertex inVertex, float maxWidth, Quad clip)
	{
		currentScene.billboard(inLocation, inVertex, maxWidth, clip);
	}

	public static Bitmap takeScreenShotGivenOrientation(int inOrientation)
	{
		float orientation=1;
		int width=(int)(ScreenMetrics.nativeWidth * orientation);
		int height=(int)(ScreenMetrics.nativeHeight * orientation);			
		// Reading in bands caps the temporary buffer at width*256 ints instead of a second
		// full-frame array.
		int MaxRowBuffer = Math.min(height, 256);

		// Returns early before allocating anything when either dimension is zero.
		if (width*height==0)
			return null;//cant take screenshot!

		int[] bitmapContentWrongWay = null;
		int[] bitmapContentRightWay = null;
		
		try
		{
			bitmapContentWrongWay=new int[width * MaxRowBuffer];
			bitmapContentRightWay=new int[width * height];
		}
		catch(OutOfMemoryError error)
		{
			Log.e("Storm8","OutOfMemoryError in DriveEngine.takeScreenShotGivenOrientation while creating buffers for screenshot.");
			return null;
		}
		IntBuffer intBuffer=IntBuffer.wrap(bitmapContentWrongWay);
		
		Bitmap ret= null;
		
		for (int row = 0; row < height;)
		{
			int rowsReadThisPass = Math.min(height - row, MaxRowBuffer);
			
			// GL rows count up from the bottom of the framebuffer, so each band is written
			// mirrored into the output below.
			GLWrapper.gl.glReadPixels(0, row, width, rowsReadThisPass, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
			for (int i = 0; i < rowsReadThisPass; i++)
			{
				for (int x = 0; x < width; x++)
				{
					// swap red and blue channels and flip vertically
					int c = bitmapContentWrongWay[i*width+x];
					// Swaps bits 0-7 with bits 16-23 and keeps alpha and green; for example,
					// 0xFF332211 becomes 0xFF112233.
					int r = (c<<16)&0x00ff0000;
					int gb= (c&0xff00ff00);
					int b=(c>>16)&0xff;
					c=gb|r|b;
					// Flips vertically: with height 480, band start 256 and i=0, the pixel lands
					// in output row 223.
					int outRow = (height - row - i - 1);
					bitmapContentRightWay[ x + outRow * width] = c;
				}
			}
			row += rowsReadThisPass;
		}
		
		// A failed Bitmap allocation is logged and turned into a null result instead of
		// propagating.
		try
		{
			System.gc();
			ret = Bitmap.createBitmap(bitmapContentRightWay, width, height, Bitmap.Config.ARGB_8888);
			System.gc();
		}
		catch(OutOfMemoryError error)
		{
			Log.e("Storm8","OutOfMemoryError in DriveEngine.takeScreenShotGivenOrientation while creating Bitmap object for screenshot.");
			ret = null;
		}
        
        return ret;
	}
}
