/*
 * Draws a 10 by 10 grid of textured diamond sprites with the OpenGL ES 1.x fixed pipeline. The
 * constructor creates the sprites and allocates one direct vertex buffer and one texcoord buffer
 * sized for six 2D vertices per sprite. GLSurfaceView calls onSurfaceCreated to generate and
 * upload two textures, then onSurfaceChanged to set an orthographic projection centred on the
 * origin. onDrawFrame rebuilds both buffers from the sprite positions on every frame and draws all
 * sprites in one call with textureIds[0].
 */
package com.belratix.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import com.belratix.base.util.ResourceHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class CubeRenderer implements GLSurfaceView.Renderer {
    /**
     * Holds the two texture names from glGenTextures. Index 0 is bound for drawing, and index 1 is
     * only bound while its bitmap is uploaded.
     */
    int textureIds[] = new int[2];

    
    private List<Sprite> gameSprites;
    private Context context;
    private FloatBuffer vertexBuffer; 
    private FloatBuffer texcoordBuffer; 
    
    
    public CubeRenderer(Context cntext) {
		this.context = cntext;
        
        gameSprites = new ArrayList<Sprite>();
		
		// Sprite origins are (i - 5) * 140 and (j - 5) * 140, so each axis runs from -700 to 560
		// in steps of 140.
		for (int i = 0; i < 10; i++)
			for (int j = 0; j < 10; j++)
				gameSprites.add(new Sprite((i - 5) * 140, (j - 5) * 140));
		
        // The size is 100 sprites times 12 floats times 4 bytes, which is 4800 bytes. GL reads the
        // memory directly, so the buffer is direct and in native byte order.
        ByteBuffer vbb = ByteBuffer.allocateDirect(gameSprites.size() * (6 * 2) * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        
        // allocate buffer for texture coords
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(gameSprites.size() * (6 * 2) * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        texcoordBuffer = byteBuf.asFloatBuffer();
    }
    /**
     * Returns an EGL attribute list asking for a 16-bit depth buffer, ended by the EGL_NONE
     * terminator.
     */
    public int[] getConfigSpec() {
        // We want a depth buffer
        int[] configSpec = { EGL10.EGL_DEPTH_SIZE, 16,
        		EGL10.EGL_NONE};
        return configSpec;
    }
    public void onDrawFrame(GL10 gl) {
    	
    	gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    	
    	gl.glLoadIdentity();
    	
    	// Each put advances the position, so it is reset before filling and again afterwards for
    	// GL to read from the start. texcoordBuffer is already at 0 here, either from allocation
    	// or from the previous frame's reset.
    	vertexBuffer.position(0);
    	for(Sprite sprite : gameSprites) {
    		// Two triangles form a diamond 196 wide and 100 tall: bottom (x,y), right (x+98,y+50),
    		// top (x,y+100), then top, left (x-98,y+50) and bottom. Both triangles wind
    		// counter-clockwise, so they pass the culling enabled in onSurfaceCreated.
    		float[] vertices = {
                    sprite.getPosition().x - 0.0f, sprite.getPosition().y - 0.0f,
                    
                    sprite.getPosition().x + 98.0f, sprite.getPosition().y + 50.0f,
                    sprite.getPosition().x + 0.0f, sprite.getPosition().y + 100.0f,
                    sprite.getPosition().x + 0.0f, sprite.getPosition().y + 100.0f,
                    sprite.getPosition().x - 98.0f, sprite.getPosition().y + 50.0f,
                    sprite.getPosition().x - 0.0f, sprite.getPosition().y - 0.0f
            };
    		vertexBuffer.put(vertices);
    		
    		// The bottom corner gets texture point (0,1), right gets (1,1), top gets (1,0) and
    		// left gets (0,0), matching the vertex order above.
    		float[] tArray = {
    				0, 1,
    				1, 1,
    				1, 0, // tex points
    				1, 0, // tex points
    				0, 0,
    				0, 1,
    		};
    		
    		texcoordBuffer.put(tArray);    		
    	}
    	vertexBuffer.position(0);
    	texcoordBuffer.position(0);
        
        // Point to our vertex buffer
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

	    gl.glActiveTexture(GL10.GL_TEXTURE0);
	    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);

        // A stride of 0 means the vertices are tightly packed pairs of x and y floats.
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoordBuffer);

        // Draw the vertices as triangles
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, gameSprites.size() * 6);
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {

        gl.glViewport(0, 0, width, height);
	    
        gl.glMatrixMode(GL10.GL_PROJECTION);
	    
	    gl.glLoadIdentity();                 // reset matrix
	    
	    // The projection spans 2*width by 2*height units, so one unit is half a pixel and the
	    // origin sits at the centre of the view. For example, with a width of 800, x runs from
	    // -800 to 800, and the grid's x extent of -798 to 658 fits inside it.
	    GLU.gluOrtho2D(gl, (float) -width, (float) width, (float) -height, (float) height);
	    gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        /*
         * Some one-time OpenGL initialization can be made here
         * probably based on features of this particular context
          */
    	gl.glEnable(GL10.GL_CULL_FACE);
	    gl.glEnable(GL10.GL_TEXTURE_2D);
	    gl.glEnable(GL10.GL_BLEND);
    	gl.glDisable(GL10.GL_DITHER);
        gl.glShadeModel(GL10.GL_SMOOTH);
        // Standard alpha blending: the result is source times alpha plus destination times one
        // minus alpha.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA,
        		GL10.GL_ONE_MINUS_SRC_ALPHA);
    	
    	gl.glGenTextures(2, textureIds, 0);
        
    	Bitmap frame = BitmapFactory.decodeStream(context.getResources().openRawResource(ResourceHelper.getRaw("item2")));
    	Bitmap background = BitmapFactory.decodeResource(context.getResources(), ResourceHelper.getRaw("item1001_3"));
    	
	    
    	gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);

    	// After texImage2D, GL holds its own copy of the pixels, which is why both Bitmaps are
    	// recycled at the end of this method.
    	GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, frame, 0);
	    gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
		               GL10.GL_LINEAR);
	    gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
	    			       GL10.GL_LINEAR);
	    gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
	    			       GL10.GL_CLAMP_TO_EDGE);
	    gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
	    			       GL10.GL_CLAMP_TO_EDGE);
	
	    // MODULATE multiplies each texel by the current vertex colour.
	    gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
	    			     GL10.GL_MODULATE);
	    
	    
    	gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[1]);

    	GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, background, 0);
	    gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
		               GL10.GL_LINEAR);
	    gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
	    			       GL10.GL_LINEAR);
	    gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
	    			       GL10.GL_CLAMP_TO_EDGE);
	    gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
	    			       GL10.GL_CLAMP_TO_EDGE);
	
	    gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
	    			     GL10.GL_MODULATE);
	    frame.recycle();
	    background.recycle();
    }
}
