/*
 * Hosts OpenGL drawing in a view whose DemoRenderer draws only when asked, and passes touch events
 * on to an input handler. Frame rate and view size go straight to the renderer; stopping pauses
 * the GL thread and then frees the current scene's and the texture manager's resources.
 */
package com.belratix.dolphin.drive;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class GLView extends GLSurfaceView {
	public static final float NORMAL_FRAME_RATE = 60;
	private DemoRenderer mRenderer;
	public int orientation;
	InputHandlerBase inputHandler;

	public GLView(Context context, InputHandlerBase inputHandler) {
		super(context);
		this.mRenderer = new DemoRenderer();
		// setRenderer has to come before setRenderMode, because GLSurfaceView rejects a render
		// mode until a renderer is set.
		this.setRenderer(mRenderer);
		mRenderer.setParent(this);
		mRenderer.setFrameRate(NORMAL_FRAME_RATE);
		this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		this.inputHandler = inputHandler;
	}

	public float getCurrentFrameRate() {
		return mRenderer.currentFrameRate;
	}

	public InputHandlerBase getInputHandler() {
		return inputHandler;
	}

	public boolean isCurrentGLThread() {
		// Also true before the renderer has recorded its GL thread, so early calls count as being
		// on that thread.
		return (mRenderer.glThread == null)
				|| (Thread.currentThread() == mRenderer.glThread);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		int action = event.getAction();
		// Masking with 0xff drops the pointer index bits and leaves the action code; pointer-up is
		// ignored and any action not listed is treated as a cancel. Returning true keeps the rest
		// of the gesture coming to this view.
		switch (action & 0x000000ff) {
		case MotionEvent.ACTION_POINTER_DOWN:
			inputHandler.multiTouchBegan(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_DOWN:
			inputHandler.touchesBegan(event);
			break;
		case MotionEvent.ACTION_UP:
			inputHandler.touchesEnded(event);
			break;
		case MotionEvent.ACTION_MOVE:
			inputHandler.touchesMoved(event);
			break;
		case MotionEvent.ACTION_CANCEL:
		default:
			inputHandler.touchesCancelled(event);
			break;
		}
		return true;
	}

	public void setFrameRate(float frameRate) {
		mRenderer.setFrameRate(frameRate);
	}

	public void setViewSize(int width, int height) {
		mRenderer.setViewSize(width, height);
	}

	public void startRendering() {
		onResume();
	}

	public void stopRendering() {
		onPause();
		releaseResource();
	}

	public void releaseResource() {
		DriveEngine.currentScene.releaseResource();
		TextureManager.instance.releaseResource();

	}

}
