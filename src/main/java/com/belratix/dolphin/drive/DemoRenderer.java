/*
 * Renders frames on the GLSurfaceView render thread. onSurfaceCreated records that thread, sets up
 * textures, base GL state and the reusable quad buffers. onDrawFrame sleeps to hold the cycle set
 * by setFrameRate and measures the elapsed time. It then resets fixed-function state, passes the
 * elapsed seconds to DriveEngine to advance and draw the scene, and asks TextureManager to release
 * unused textures. drawQuad writes into the buffers made by initQuadDraw, so it needs that call
 * first and must run on the GL thread.
 */
package com.belratix.dolphin.drive;

import android.opengl.GLSurfaceView;

import com.belratix.base.RootAppBase;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

class DemoRenderer implements GLSurfaceView.Renderer 
{
	DemoRenderer()
	{
		parent = null;
		frameCycle = 0;
		lastRenderTime = 0;
		frames = 0;
		reportTime = 0;
	}
	
	final int farmSize = 20;
	

	/**
	 * Draws a flat rectangle at height y1 spanning x1..x2 and z1..z2 as a four-vertex triangle
	 * strip, with texture coordinates running from 0 to t2x and 0 to t2y; both shared buffers are
	 * overwritten on every call.
	 */
	public  void drawQuad(GL10 gl,float x1, float y1, float z1, float x2, float y2, float z2, float t2x, float t2y)
	{
		float[] f={x1,y1,z2, x2,y1,z2, x1,y1,z1, x2,y1,z1};
		float[] fT={0,0, t2x,0, 0,t2y, t2x,t2y};
		// Rewinding before put makes the data start at index 0, and rewinding after makes GL read
		// from the start instead of from the end of the written data.
		verticesBuffer.position(0);
		verticesBuffer.put(f);
		verticesBuffer.position(0);
		texCoordsBuffer.position(0);
		texCoordsBuffer.put(fT);
		texCoordsBuffer.position(0);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

	}
	
	FloatBuffer verticesBuffer, texCoordsBuffer;
	/**
	 * Sizes each buffer for exactly one quad: 12 floats (48 bytes) of positions and 8 floats (32
	 * bytes) of texture coordinates; native byte order is needed because GL reads the raw memory.
	 */
	public  void initQuadDraw()
	{
		// Direct native-order byte buffers viewed as float buffers
        ByteBuffer vbb = ByteBuffer.allocateDirect(4 * 3 * 4); // (4 vertices * 3 coordinates * 4 bytes per float)
        vbb.order(ByteOrder.nativeOrder());
        verticesBuffer = vbb.asFloatBuffer();
		verticesBuffer.position(0);
		
        vbb = ByteBuffer.allocateDirect(4 * 2 * 4); // (4 vertices * 2 coordinates * 4 bytes per float)
        vbb.order(ByteOrder.nativeOrder());
        texCoordsBuffer = vbb.asFloatBuffer();
		texCoordsBuffer.position(0);
	}

	public void setFrameRate(float framesPerSecond)
	{
		// Stored in milliseconds and truncated, so 30 fps gives a 33 ms cycle; with the default
		// cycle of 0 onDrawFrame never sleeps.
		frameCycle = (long)(1000f/framesPerSecond);		
	}
	
	GLView parent;
	public void setParent (GLView p)
	{
		parent = p;
	}
	long frameCycle;

	Thread glThread;
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		glThread = Thread.currentThread();
		
		
		TextureManager.instance.init();
		if (RootAppBase.FARM_STORY())
		{
			DriveEngine.currentScene.setCustomExteriorBackground("grassloop.s8i");
		}
		// Gives the render thread top priority so frame pacing competes less with other threads.
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

		GLWrapper.initGLState((GL11)gl);
		initQuadDraw();
		
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		gl.glShadeModel(GL10.GL_FLAT);
		
		frames = 0;
		reportTime = 0;
	}

	private long lastRenderTime;
	
	private long frames;
	private long reportTime;
	private static final long REPORT_CYCLE = 60000;
	float currentFrameRate;
	
	public void handleTouches()
	{
	}
	
	public void onDrawFrame(GL10 gl) 
	{
		// Throttle to the configured frame cycle
    	long waitFor = (lastRenderTime+frameCycle) - System.currentTimeMillis();
    	if (waitFor>0)
    	{
	        try
	        {
	        	Thread.sleep(waitFor);
			}
	        catch(java.lang.InterruptedException e)
	        {
	        	
	        }
    	}

    	
		long temp=System.currentTimeMillis();
        // The first frame yields 0 because lastRenderTime is still 0; the check below skips the
        // rate when two frames land in the same millisecond, so 40 ms gives 25 fps.
        long timeChange = lastRenderTime==0 ? 0 : temp-lastRenderTime;
        if (timeChange>0)
        	currentFrameRate = 1000.0f/timeChange;
       	lastRenderTime = temp;
       	
       	
	    // Clear the color buffer and depth buffer.
        gl.glEnable(GL10.GL_DEPTH_TEST);
        // Depth writes must be on for glClear to reset the depth buffer.
        gl.glDepthMask(true);
	    gl.glClear(GL10.GL_COLOR_BUFFER_BIT|GL10.GL_DEPTH_BUFFER_BIT);
        gl.glColor4f(1f,1f,1f,1f);
        gl.glEnableClientState(gl.GL_VERTEX_ARRAY);
        gl.glEnableClientState(gl.GL_TEXTURE_COORD_ARRAY);        
        gl.glDisableClientState(gl.GL_NORMAL_ARRAY);
        gl.glDisableClientState(gl.GL_COLOR_ARRAY);
        
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glDisable(GL10.GL_CULL_FACE);
        // The scene is drawn with depth testing off; it is switched back on after drawing.
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDepthMask(true);
        
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_FOG);

        gl.glColor4f(.5f, .1f, .5f, 1f);
        
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        // Leaves standard alpha blending, texturing and a white color as the state the scene
        // starts from.
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(1f, 1f, 1f, 1f);
        
        // The first frame after start sees lastRenderTime 0, so timeChange is zero for that frame.
        DriveEngine.setupNextFrame(timeChange/1000f);
        // Exceptions from drawing are printed and swallowed, so the state restore and texture
        // release below still run and the render loop keeps going.
        try
        {
        	DriveEngine.drawFrame(timeChange/1000f);
        }
        catch (Exception exception)
        {
        	exception.printStackTrace();
        }
        
        gl.glDepthMask(true);
        gl.glEnable(GL10.GL_DEPTH_TEST);

        TextureManager.instance.releaseUnusedTexture();
     }

	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
		gl.glViewport(0, 0, width, height);
	}

	public void setViewSize(int width,int height) 
	{
		GLWrapper.setViewSize(width, height);
	}
}
