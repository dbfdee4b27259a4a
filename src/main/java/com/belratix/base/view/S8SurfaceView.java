/*
 * GL surface that installs a CubeRenderer built from its context in both constructors, and
 * consumes every touch event without acting on it.
 */
package com.belratix.base.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class S8SurfaceView extends GLSurfaceView {
	 
    public S8SurfaceView(Context context) {
        super(context);
        this.setRenderer(new CubeRenderer(getContext()));
    }    
    
    public S8SurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setRenderer(new CubeRenderer(getContext()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
