/*
 * Static front end over the GL11 context. initGLState wraps the context in a MatrixTrackingGL and
 * sets the default render state, and it must run before any other method, because every method
 * draws through the shared gl field. SetState maps this class's own state codes to GL enable,
 * disable and client-array calls and mirrors each change in glState. Geometry is drawn from one
 * interleaved float buffer per call, and the view size and clear color are kept in static fields.
 */
package com.belratix.dolphin.drive;

import android.app.AlertDialog;

import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.images.Color;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLWrapper {
	public static final int BLENDING = 0;
	public static final int ALPHA_BLENDING = 1;
	public static final int ADDITIVE_BLENDING = 2;
	public static final int ALPHA_CLIPPING = 3;
	public static final int ENVIRONMENT_MAPPING = 5;
	public static final int BACKFACE_CULLING = 10;
	public static final int FRONT_CULLING = 11;
	public static final int BACK_CULLING = 12;
	public static final int FOG = 40;
	public static final int TEXTURING = 50;
	public static final int LIGHTING = 30;
	public static final int LIGHT1 = 31;
	public static final int LIGHT2 = 32;
	public static final int LIGHT3 = 33;
	public static final int LIGHT4 = 34;
	public static final int LIGHT5 = 35;
	public static final int LIGHT6 = 36;
	public static final int LIGHT7 = 37;
	public static final int LIGHT8 = 38;
	public static final int DEPTH_TESTING = 20;
	public static final int DEPTH_WRITING = 21;
	public static final int VERTEX_ARRAY = 100;
	public static final int COLOR_ARRAY = 101;
	public static final int TEXCOORD_ARRAY = 102;
	public static final int NORMAL_ARRAY = 103;

	/**
	 * Mirrors the states set through SetState; GL itself is never queried back.
	 */
	private static GLState glState = new GLState();

	public static float x, y, z;
	public static float scale = 1.0f;
	/**
	 * view width and height;
	 */
	public static int width, height;
	public static MatrixTrackingGL gl;
	public static boolean isOpenGL10 = false;
	private static Color glClearColor = new Color(0, 0, 0, 255);

	static class GLState {
		boolean environment_mapping;
		boolean alpha_clipping;
		boolean backface_culling;
		boolean depth_testing;
		boolean depth_writing;
		boolean vertex_array;
		boolean normal_array;
		boolean color_array;
		boolean texcoord_array;
		boolean blending;
		boolean alpha_blending;
		boolean additive_blending;
		boolean texturing;
		boolean fog;
		boolean lighting;
		/**
		 * Index i holds the state of GL_LIGHTi, which is set through LIGHT1 to LIGHT8.
		 */
		boolean light[];
		boolean force_state_changes;

		public GLState() {
			light = new boolean[8];
		}

	}

	public static void Bind2DTexture(int name) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, name);
	}

	public static void ClearColorBuffer() {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}

	public static void ClearDepthBuffer() {
		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
	}

	public static void Move(float x, float y, float z) {
		gl.glTranslatef(x, y, z);
	}

	/**
	 * Converts the stored 0..255 channels to GL's 0..1 range, so 128 becomes about 0.502.
	 * SetClearColor only stores a color, and this call is what applies it.
	 */
	public static void ResetClearColor() {
		gl.glClearColor((float) (glClearColor.r / 255.0f),
				(float) (glClearColor.g / 255.0f),
				(float) (glClearColor.b / 255.0f),
				(float) (glClearColor.a / 255.0f));

	}

	public static void RotateX(float angle) {
		gl.glRotatef(angle, 1.0f, 0.0f, 0.0f);
	}

	public static void RotateY(float angle) {
		gl.glRotatef(angle, 0.0f, 1.0f, 0.0f);
	}

	public static void RotateZ(float angle) {
		gl.glRotatef(angle, 0.0f, 0.0f, 1.0f);
	}

	public static void Scale(float x, float y, float z) {
		gl.glScalef(x, y, z);
	}

	public static void SetClearColor(int red, int green, int blue) {
		glClearColor = new Color(red, green, blue, 255);
	}

	public static void SetLineWidth(float width) {
		gl.glLineWidth(width);
	}

	public static void SetState(int state, boolean value) {
		switch (state) {
		case BLENDING:
			if (value) {
				gl.glEnable(GL10.GL_BLEND);
			} else {
				gl.glDisable(GL10.GL_BLEND);
			}
			glState.blending = value;
			break;
		// Only picks the blend equation; blending itself is switched on through BLENDING.
		case ALPHA_BLENDING:
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			glState.alpha_blending = true;
			break;
		case ADDITIVE_BLENDING:
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
			glState.additive_blending = true;
			break;
		case ALPHA_CLIPPING:
			if (value) {
				// A fragment passes only when its alpha is above 0.9, so semi-transparent edges
				// are cut away instead of blended.
				gl.glAlphaFunc(GL10.GL_GREATER, 0.9f);
				gl.glEnable(GL10.GL_ALPHA_TEST);
			} else {
				gl.glDisable(GL10.GL_ALPHA_TEST);
			}
			glState.alpha_clipping = value;
			break;
		// Only recorded here; no GL call is made for this state.
		case ENVIRONMENT_MAPPING:
			glState.environment_mapping = value;
			break;
		// FRONT_CULLING and BACK_CULLING only choose which face is culled. Culling itself is
		// switched on through BACKFACE_CULLING, and passing false to either one turns culling off
		// entirely.
		case FRONT_CULLING:
			if (value) {
				gl.glCullFace(GL10.GL_FRONT);
			} else {
				SetState(BACKFACE_CULLING, false);
			}
			break;
		case BACK_CULLING:
			if (value) {
				gl.glCullFace(GL10.GL_BACK);
			} else {
				SetState(BACKFACE_CULLING, false);
			}
			break;
		case BACKFACE_CULLING:
			if (value) {
				gl.glEnable(GL10.GL_CULL_FACE);
			} else {
				gl.glDisable(GL10.GL_CULL_FACE);
			}
			glState.backface_culling = value;
			break;
		case FOG:
			if (value) {
				gl.glEnable(GL10.GL_FOG);
			} else {
				gl.glDisable(GL10.GL_FOG);
			}
			glState.fog = value;
			break;
		case TEXTURING:
			if (value) {
				gl.glEnable(GL10.GL_TEXTURE_2D);
			} else {
				gl.glDisable(GL10.GL_TEXTURE_2D);
			}
			glState.texturing = value;
			break;
		case LIGHTING:
			if (value) {
				gl.glEnable(GL10.GL_LIGHTING);
			} else {
				gl.glDisable(GL10.GL_LIGHTING);
			}
			glState.lighting = value;
			break;
		// LIGHT1 to LIGHT8 count from one, so LIGHT1 drives GL_LIGHT0 and light[0].
		case LIGHT1:
			if (value) {
				gl.glEnable(GL10.GL_LIGHT0);
			} else {
				gl.glDisable(GL10.GL_LIGHT0);
			}
			glState.light[0] = value;
			break;
		case LIGHT2:
			if (value) {
				gl.glEnable(GL10.GL_LIGHT1);
			} else {
				gl.glDisable(GL10.GL_LIGHT1);
			}
			glState.light[1] = value;
			break;
		case LIGHT3:
			if (value) {
				gl.glEnable(GL10.GL_LIGHT2);
			} else {
				gl.glDisable(GL10.GL_LIGHT2);
			}
			glState.light[2] = value;
			break;
		case LIGHT4:
			if (value) {
				gl.glEnable(GL10.GL_LIGHT3);
			} else {
				gl.glDisable(GL10.GL_LIGHT3);
			}
			glState.light[3] = value;
			break;
		case LIGHT5:
			if (value) {
				gl.glEnable(GL10.GL_LIGHT4);
			} else {
				gl.glDisable(GL10.GL_LIGHT4);
			}
			glState.light[4] = value;
			break;
		case LIGHT6:
			if (value) {
				gl.glEnable(GL10.GL_LIGHT5);
			} else {
				gl.glDisable(GL10.GL_LIGHT5);
			}
			glState.light[5] = value;
			break;
		case LIGHT7:
			if (value) {
				gl.glEnable(GL10.GL_LIGHT6);
			} else {
				gl.glDisable(GL10.GL_LIGHT6);
			}
			glState.light[6] = value;
			break;
		case LIGHT8:
			if (value) {
				gl.glEnable(GL10.GL_LIGHT7);
			} else {
				gl.glDisable(GL10.GL_LIGHT7);
			}
			glState.light[7] = value;
			break;
		case DEPTH_TESTING:
			if (value) {
				gl.glEnable(GL10.GL_DEPTH_TEST);
			} else {
				gl.glDisable(GL10.GL_DEPTH_TEST);
			}
			glState.depth_testing = value;
			break;
		case DEPTH_WRITING:
			// Controls only whether depth values are written; the depth test is set through
			// DEPTH_TESTING.
			if (value) {
				gl.glDepthMask(true);
			} else {
				gl.glDepthMask(false);
			}
			glState.depth_writing = value;
			break;
		case VERTEX_ARRAY:
			if (value) {
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			} else {
				gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			}
			glState.vertex_array = value;
			break;
		case NORMAL_ARRAY:
			if (value) {
				gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			} else {
				gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
			}
			glState.normal_array = value;
			break;
		case COLOR_ARRAY:
			if (value) {
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			} else {
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			}
			glState.color_array = value;
			break;
		case TEXCOORD_ARRAY:
			if (value) {
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			} else {
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
			glState.texcoord_array = value;
			break;
		}
	}

	public static void alert(String message) {
		// Android requires a dialog to be shown from a thread with a Looper, normally the UI
		// thread, so this is not meant to be called from the GL thread.
		AlertDialog alert = new AlertDialog.Builder(CallCenter.getGameActivity()).create();
		alert.setTitle("Alert");
		alert.setMessage(message);
		alert.show();
	}

	/**
	 * Each vertex holds 3 position, 2 texcoord and 4 color floats, 9 in all, so the stride is 9 ×
	 * 4 = 36 bytes. The offsets below count floats, not bytes.
	 */
	public static final int kVertFloats = 3 + 2 + 4;
	public static final int kFloatSizeBytes = 4;
	public static final int kStrideBytes = kVertFloats * kFloatSizeBytes;
	public static final int kPosOffset = 0;
	public static final int kTexCoordOffset = 3;
	public static final int kColorOffset = 5;

	// Interleaved layout per vertex: position (3), texcoord (2), color (4)
	public static void glDrawArraysWithVertexArray(FloatBuffer vertexBuffer,
			int mode, int first, int count, boolean isHasColor) {
		// Pointer to vertices
		((Buffer) vertexBuffer).position(kPosOffset);
		// GL takes each pointer from the buffer's current position, which is why each position
		// call comes before its pointer call. Texcoords start at float 3 (byte 12) and colors at
		// float 5 (byte 20) of each 36-byte vertex.
		gl.glVertexPointer(3, GL10.GL_FLOAT, kStrideBytes, vertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// Pointer to texture coords
		((Buffer) vertexBuffer).position(kTexCoordOffset);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, kStrideBytes, vertexBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		if (isHasColor) {
			// Pointer to colors
			((Buffer) vertexBuffer).position(kColorOffset);
			gl.glColorPointer(4, GL10.GL_FLOAT, kStrideBytes, vertexBuffer);
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		}

		// count is a number of vertices starting at index first, each read through the shared
		// 36-byte stride.
		gl.glDrawArrays(mode, first, count);
		// The color array is turned off after every draw so that a later call with isHasColor
		// false does not read an old color pointer. The vertex and texcoord arrays stay on.
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}

	public static void initGLState(GL11 gl1) {
		gl = new MatrixTrackingGL(gl1);
		// Spots a 1.0 context from the version string: "OpenGL ES-CM 1.0" matches, while "OpenGL
		// ES-CM 1.1" does not.
		isOpenGL10 = gl.glGetString(GL10.GL_VERSION).contains(" 1.0");

		// Defaults: blending, culling, the depth test and depth writes, fog and lighting are off.
		// Texturing and the vertex and texcoord arrays are on, which is the layout
		// glDrawArraysWithVertexArray expects.
		SetState(BLENDING, false);
		SetState(ALPHA_CLIPPING, false);
		SetState(ENVIRONMENT_MAPPING, false);
		SetState(BACKFACE_CULLING, false);
		SetState(DEPTH_TESTING, false);
		SetState(DEPTH_WRITING, false);
		SetState(FOG, false);
		SetState(TEXTURING, true);
		SetState(LIGHTING, false);
		SetState(LIGHT1, false);
		SetState(LIGHT2, false);
		SetState(LIGHT3, false);
		SetState(LIGHT4, false);
		SetState(LIGHT5, false);
		SetState(LIGHT6, false);
		SetState(LIGHT7, false);
		SetState(LIGHT8, false);
		SetState(VERTEX_ARRAY, true);
		SetState(TEXCOORD_ARRAY, true);
		SetState(COLOR_ARRAY, false);
		SetState(NORMAL_ARRAY, false);
		// With LEQUAL, a fragment at the same depth as one already drawn still passes once depth
		// testing is turned on.
		gl.glDepthFunc(GL10.GL_LEQUAL);
	}

	public static int largestDimension() {
		// An 800 by 480 view gives 800; when the sides are equal, height is returned.
		return width > height ? width : height;
	}

	public static void setViewSize(int width, int height) {
		// Only stores the size for other code to read; no GL viewport call is made here.
		GLWrapper.width = width;
		GLWrapper.height = height;
	}

}
