/*
 * Mirrors a set of OpenGL ES fixed-function states in fields and issues a GL call only when a
 * requested value differs from the cached one. The shared instance is built when the class is
 * first used, and its constructor pushes a known baseline to GLWrapper.gl, so that context must
 * exist by then. The cache matches the real GL state only if every change goes through this class;
 * a direct GL call elsewhere leaves it stale.
 */
package com.belratix.dolphin.drive;

import javax.microedition.khronos.opengles.GL10;

public class GLStateManager
{
	public enum BlendMode
	{
		BlendNone,
		BlendAlpha,
		BlendAdditive,
		BlendCustom,
	}
	
	public enum CullMode
	{
		CullNone,
		CullBack, 
		CullFront,
		CullFrontAndBack
	}
	
	public static final GLStateManager instance = new GLStateManager(); 
			
	boolean enableColorArray = false;
	boolean enableVertexArray = false;
	boolean enableTexcoordArray = false;
	boolean alphaTest = false;
	float lineWidth = 1f;
	float pointSize = 1f;
	boolean texturing = false;
	BlendMode blendMode = BlendMode.BlendNone;
	CullMode cullMode = CullMode.CullNone;
	boolean zTest = false;
	boolean zWrite = false;
	boolean fog = false;
	boolean lighting = false;
	int textureId = 0;
		
	/**
	 * Disables the features whose fields start false so the cache and GL agree. The vertex, color
	 * and texture-coordinate arrays are not touched here, so their false fields rely on GL's own
	 * defaults.
	 */
	public GLStateManager()
	{
        GLWrapper.gl.glDisable(GL10.GL_TEXTURE_2D);
        GLWrapper.gl.glDisable(GL10.GL_LIGHTING);
        GLWrapper.gl.glDisable(GL10.GL_DEPTH_TEST);
        GLWrapper.gl.glDepthMask(false);
        GLWrapper.gl.glDisable(GL10.GL_BLEND);
        GLWrapper.gl.glDisable(GL10.GL_CULL_FACE);
        GLWrapper.gl.glDisable(GL10.GL_ALPHA_TEST);
        GLWrapper.gl.glDisable(GL10.GL_FOG);
        GLWrapper.gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        
        blendMode = BlendMode.BlendNone;
        cullMode = CullMode.CullNone;
        lineWidth = 1;
        pointSize = 1;
	}
	
	public void setAlphaTest(boolean on)
	{
		if(alphaTest != on)
		{
			if(on)
			{
				GLWrapper.gl.glEnable(GL10.GL_ALPHA_TEST);
			}
			else
			{
				GLWrapper.gl.glDisable(GL10.GL_ALPHA_TEST);
			}
			
			alphaTest = on;
		}
	}
	
	public void setBlendMode(BlendMode mode)
	{
		if(blendMode != mode)
		{
			// Leaving BlendNone turns GL_BLEND on before the function is chosen; moving to
			// BlendNone turns it off in the switch below.
			if(blendMode == BlendMode.BlendNone)
			{
				GLWrapper.gl.glEnable(GL10.GL_BLEND);
			}
			
			switch(mode)
			{
				case BlendNone:
					GLWrapper.gl.glDisable(GL10.GL_BLEND);
					break;
				case BlendAlpha:
					GLWrapper.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
					break;
				case BlendAdditive:
					GLWrapper.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
					break;
				// BlendCustom here sets no function and keeps whichever glBlendFunc was last
				// issued.
				default:
					break;
			}
			
			blendMode = mode;
		}
	}
	
	public void setCullMode(CullMode mode)
	{
		if(cullMode != mode)
		{
			// As with blending, GL_CULL_FACE is enabled on leaving CullNone, and then the face to
			// cull is picked.
			if(cullMode == CullMode.CullNone)
			{
				GLWrapper.gl.glEnable(GL10.GL_CULL_FACE);
			}
			
			switch(mode)
			{
				case CullNone:
					GLWrapper.gl.glDisable(GL10.GL_CULL_FACE);
					break;
				case CullBack:
					GLWrapper.gl.glCullFace(GL10.GL_BACK);
					break;
				case CullFront:
					GLWrapper.gl.glCullFace(GL10.GL_FRONT);
					break;
				case CullFrontAndBack:
					GLWrapper.gl.glCullFace(GL10.GL_FRONT_AND_BACK);
					break;
			}
			
			cullMode = mode;
		}
	}
	
	/**
	 * Skips the cache check because a and b are not stored, so glBlendFunc is issued on every call
	 * and the mode is marked custom.
	 */
	public void setCustomBlendModeA(int a, int b)
	{
		if(blendMode == BlendMode.BlendNone)
		{
			GLWrapper.gl.glEnable(GL10.GL_BLEND);
		}
		
		GLWrapper.gl.glBlendFunc(a, b);
		blendMode = BlendMode.BlendCustom;
	}
	
	/**
	 * Each flag is compared and toggled on its own, so one call can enable vertices while
	 * disabling colors, with at most three client-state calls.
	 */
	public void setDrawArraysStateWithVertices(boolean v, boolean c, boolean t)
	{
		if(v != enableVertexArray)
		{
			if(v)
			{
				GLWrapper.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			}
			else
			{
				GLWrapper.gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			}
			
			enableVertexArray = v;
		}
		
		if(c != enableColorArray)
		{
			if(c)
			{
				GLWrapper.gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			}
			else
			{
				GLWrapper.gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			}
			
			enableColorArray = c;
		}
				
		if(t != enableTexcoordArray)
		{
			if(t)
			{
				GLWrapper.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
			else
			{
				GLWrapper.gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
			
			enableTexcoordArray = t;
		}
	}
	
	public void setFog(boolean f)
	{
		if(fog != f)
		{
			if(f)
			{
				GLWrapper.gl.glEnable(GL10.GL_FOG);
			}
			else
			{
				GLWrapper.gl.glDisable(GL10.GL_FOG);
			}
			
			fog = f;
		}
	}
	
	public void setLighting(boolean on)
	{
		if(lighting != on)
		{
			if(on)
			{
				GLWrapper.gl.glEnable(GL10.GL_LIGHTING);
			}
			else
			{
				GLWrapper.gl.glDisable(GL10.GL_LIGHTING);
			}
			
			lighting = on;
		}
	}
	
	public void setLineWidth(float w)
	{
		if(lineWidth != w)
		{
			GLWrapper.gl.glLineWidth(w);
			lineWidth = w;
		}
	}
	
	public void setPointSize(float s)
	{
		if(pointSize != s)
		{
			GLWrapper.gl.glPointSize(s);
			pointSize = s;
		}
	}

	public void setTextureId(int id)
	{
		// Binds only the GL_TEXTURE_2D target; id 0 matches the initial cache, so a first call
		// with 0 binds nothing.
		if(textureId != id)
		{
			GLWrapper.gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
			textureId = id;
		}
	}
	
	public void setTexturing(final boolean on)
	{
		if(texturing != on)
		{
			if(on)
			{
				GLWrapper.gl.glEnable(GL10.GL_TEXTURE_2D);
			}
			else
			{
				GLWrapper.gl.glDisable(GL10.GL_TEXTURE_2D);
			}
			
			texturing = on;
		}
	}
	
	public void setZTest(boolean on)
	{
		if(zTest != on)
		{
			if(on)
			{
				GLWrapper.gl.glEnable(GL10.GL_DEPTH_TEST);
			}
			else
			{
				GLWrapper.gl.glDisable(GL10.GL_DEPTH_TEST);
			}
			
			zTest = on;
		}
	}
	
	public void setZWrite(boolean on)
	{
		// glDepthMask controls depth-buffer writes apart from setZTest, so depth can be tested
		// without being written.
		if(zWrite != on)
		{
			GLWrapper.gl.glDepthMask(on);
			zWrite = on;
		}
	}
}
