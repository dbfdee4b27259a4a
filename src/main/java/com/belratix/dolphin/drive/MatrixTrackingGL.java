/*
 * Each matrix call goes first to the wrapped GL and then makes the same change on whichever
 * tracked stack glMatrixMode last chose, so the copy matches GL only while every matrix change
 * passes through this wrapper. The three stacks are public, and readers take the current top with
 * MatrixStack.getMatrix. The other calls go straight to GL and leave the stacks alone. The two
 * query calls go through the GL 1.1 interface, which exists only when the wrapped GL is a GL11.
 */
package com.belratix.dolphin.drive;

import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Passes the GL calls the engine makes through to the real GL, and keeps its own copy of the
 * modelview, projection and texture matrix stacks. GL 1.0 cannot be asked for its matrices, so
 * on that path Matrix4x4.loadFrom reads mModelView and mProjection instead.
 */
public class MatrixTrackingGL {
	// The client-state names, reachable through the wrapper as on a GL10.
	public static final int GL_VERTEX_ARRAY = GL10.GL_VERTEX_ARRAY;
	public static final int GL_NORMAL_ARRAY = GL10.GL_NORMAL_ARRAY;
	public static final int GL_COLOR_ARRAY = GL10.GL_COLOR_ARRAY;
	public static final int GL_TEXTURE_COORD_ARRAY = GL10.GL_TEXTURE_COORD_ARRAY;

	private final GL10 mgl;
	private final GL11 mgl11;

	public final MatrixStack mModelView = new MatrixStack();
	public final MatrixStack mProjection = new MatrixStack();
	public final MatrixStack mTexture = new MatrixStack();
	/**
	 * Starts at modelview because GL's initial matrix mode is GL_MODELVIEW; any other start would
	 * send the first matrix calls to the wrong copy.
	 */
	private MatrixStack mCurrent = mModelView;

	public MatrixTrackingGL(GL10 gl) {
		mgl = gl;
		// Null when the GL does not implement GL11; glGetFloatv and glIsTexture call through this
		// field, so they need a GL11 underneath.
		mgl11 = gl instanceof GL11 ? (GL11) gl : null;
	}

	// Matrix calls: applied to GL and to the tracked stack of the current mode.

	public void glMatrixMode(int mode) {
		switch (mode) {
		case GL10.GL_MODELVIEW:
			mCurrent = mModelView;
			break;
		case GL10.GL_PROJECTION:
			mCurrent = mProjection;
			break;
		case GL10.GL_TEXTURE:
			mCurrent = mTexture;
			break;
		default:
			// Thrown before the real GL is called, so an unknown mode leaves both GL's mode and
			// the tracked mode unchanged.
			throw new IllegalArgumentException("Unknown matrix mode: " + mode);
		}
		mgl.glMatrixMode(mode);
	}

	public void glLoadIdentity() {
		mgl.glLoadIdentity();
		mCurrent.glLoadIdentity();
	}

	public void glMultMatrixf(FloatBuffer m) {
		mgl.glMultMatrixf(m);
		mCurrent.glMultMatrixf(m);
	}

	public void glPushMatrix() {
		mgl.glPushMatrix();
		mCurrent.glPushMatrix();
	}

	public void glPopMatrix() {
		mgl.glPopMatrix();
		// The real GL has already popped by the time the tracked stack throws on underflow.
		mCurrent.glPopMatrix();
	}

	public void glRotatef(float angle, float x, float y, float z) {
		mgl.glRotatef(angle, x, y, z);
		mCurrent.glRotatef(angle, x, y, z);
	}

	public void glScalef(float x, float y, float z) {
		mgl.glScalef(x, y, z);
		mCurrent.glScalef(x, y, z);
	}

	public void glTranslatef(float x, float y, float z) {
		mgl.glTranslatef(x, y, z);
		mCurrent.glTranslatef(x, y, z);
	}

	public void glFrustumf(float left, float right, float bottom, float top, float near, float far) {
		mgl.glFrustumf(left, right, bottom, top, near, far);
		mCurrent.glFrustumf(left, right, bottom, top, near, far);
	}

	// GL 1.1 queries.

	public void glGetFloatv(int pname, FloatBuffer params) {
		mgl11.glGetFloatv(pname, params);
	}

	public boolean glIsTexture(int texture) {
		return mgl11.glIsTexture(texture);
	}

	// Plain pass-through calls.

	public void glAlphaFunc(int func, float ref) {
		mgl.glAlphaFunc(func, ref);
	}

	public void glBindTexture(int target, int texture) {
		mgl.glBindTexture(target, texture);
	}

	public void glBlendFunc(int sfactor, int dfactor) {
		mgl.glBlendFunc(sfactor, dfactor);
	}

	public void glClear(int mask) {
		mgl.glClear(mask);
	}

	public void glClearColor(float red, float green, float blue, float alpha) {
		mgl.glClearColor(red, green, blue, alpha);
	}

	public void glColor4f(float red, float green, float blue, float alpha) {
		mgl.glColor4f(red, green, blue, alpha);
	}

	public void glColorPointer(int size, int type, int stride, Buffer pointer) {
		mgl.glColorPointer(size, type, stride, pointer);
	}

	public void glCullFace(int mode) {
		mgl.glCullFace(mode);
	}

	public void glDeleteTextures(int n, IntBuffer textures) {
		mgl.glDeleteTextures(n, textures);
	}

	public void glDepthFunc(int func) {
		mgl.glDepthFunc(func);
	}

	public void glDepthMask(boolean flag) {
		mgl.glDepthMask(flag);
	}

	public void glDisable(int cap) {
		mgl.glDisable(cap);
	}

	public void glDisableClientState(int array) {
		mgl.glDisableClientState(array);
	}

	public void glDrawArrays(int mode, int first, int count) {
		mgl.glDrawArrays(mode, first, count);
	}

	public void glDrawElements(int mode, int count, int type, Buffer indices) {
		mgl.glDrawElements(mode, count, type, indices);
	}

	public void glEnable(int cap) {
		mgl.glEnable(cap);
	}

	public void glEnableClientState(int array) {
		mgl.glEnableClientState(array);
	}

	public void glGenTextures(int n, IntBuffer textures) {
		mgl.glGenTextures(n, textures);
	}

	public String glGetString(int name) {
		return mgl.glGetString(name);
	}

	public void glLineWidth(float width) {
		mgl.glLineWidth(width);
	}

	public void glPointSize(float size) {
		mgl.glPointSize(size);
	}

	public void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
		mgl.glReadPixels(x, y, width, height, format, type, pixels);
	}

	public void glShadeModel(int mode) {
		mgl.glShadeModel(mode);
	}

	public void glTexCoordPointer(int size, int type, int stride, Buffer pointer) {
		mgl.glTexCoordPointer(size, type, stride, pointer);
	}

	public void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) {
		mgl.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels);
	}

	public void glTexParameterf(int target, int pname, float param) {
		mgl.glTexParameterf(target, pname, param);
	}

	public void glVertexPointer(int size, int type, int stride, Buffer pointer) {
		mgl.glVertexPointer(size, type, stride, pointer);
	}

	/**
	 * A copy of one GL matrix stack: column-major 4x4 matrices, the top one current. GL keeps at
	 * least 2 projection and 32 modelview entries; this stack grows as needed.
	 */
	public static class MatrixStack {
		/**
		 * 32 matrices of 16 floats each, stored end to end; mTop is the float offset of the
		 * current one and is always a multiple of 16.
		 */
		private float[] mMatrix = new float[16 * 32];
		private int mTop = 0;
		/**
		 * Scratch space: floats 0-15 receive a product and floats 16-31 hold the operand that
		 * multiplyTop applies.
		 */
		private final float[] mTemp = new float[32];

		public MatrixStack() {
			// Slot 0 starts as the identity, as GL's matrices do.
			glLoadIdentity();
		}

		public void glLoadIdentity() {
			Matrix.setIdentityM(mMatrix, mTop);
		}

		public void glMultMatrixf(FloatBuffer m) {
			// Absolute reads, so the caller's buffer position is left as GL found it.
			int start = m.position();
			for (int i = 0; i < 16; i++) {
				// Reads 16 floats starting at the buffer's position, so the buffer needs that many
				// remaining.
				mTemp[16 + i] = m.get(start + i);
			}
			multiplyTop();
		}

		public void glPushMatrix() {
			// The array doubles when the next slot would run past its end: with 32 slots and mTop
			// 496, the new slot needs floats 512-527, so the array grows to 1024 floats.
			if (mTop + 32 > mMatrix.length) {
				float[] grown = new float[mMatrix.length * 2];
				System.arraycopy(mMatrix, 0, grown, 0, mMatrix.length);
				mMatrix = grown;
			}
			// The new top starts as a copy of the old one, as it does in GL.
			System.arraycopy(mMatrix, mTop, mMatrix, mTop + 16, 16);
			mTop += 16;
		}

		public void glPopMatrix() {
			if (mTop == 0) {
				throw new IllegalStateException("Matrix stack underflow");
			}
			// Only the offset moves; the old top's floats stay until the next push overwrites
			// them.
			mTop -= 16;
		}

		public void glRotatef(float angle, float x, float y, float z) {
			// The rotation alone is built in the operand slot, and multiplyTop then applies it on
			// the right.
			Matrix.setRotateM(mTemp, 16, angle, x, y, z);
			multiplyTop();
		}

		public void glScalef(float x, float y, float z) {
			// scaleM and translateM work in place and multiply on the right, which matches GL
			// without using the scratch array.
			Matrix.scaleM(mMatrix, mTop, x, y, z);
		}

		public void glTranslatef(float x, float y, float z) {
			Matrix.translateM(mMatrix, mTop, x, y, z);
		}

		public void glFrustumf(float left, float right, float bottom, float top, float near, float far) {
			Matrix.frustumM(mTemp, 16, left, right, bottom, top, near, far);
			multiplyTop();
		}

		public void getMatrix(float[] dest, int offset) {
			// Copies the top in column-major order; dest needs 16 floats from offset.
			System.arraycopy(mMatrix, mTop, dest, offset, 16);
		}

		/**
		 * Top = top * mTemp[16..31], as GL post-multiplies the current matrix.
		 */
		private void multiplyTop() {
			// The product goes to mTemp 0-15 rather than straight into the stack because
			// multiplyMM's result must not overlap its inputs; the copy back then replaces the
			// top.
			Matrix.multiplyMM(mTemp, 0, mMatrix, mTop, mTemp, 16);
			System.arraycopy(mTemp, 0, mMatrix, mTop, 16);
		}
	}
}
