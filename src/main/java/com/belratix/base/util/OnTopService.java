/*
 * Bound service that shows views above other windows through WindowManager and removes them later.
 * A client binds, gets the service from LocalBinder, then calls show and hide. Both post to a
 * Handler created in onCreate, so window changes run on the service's creating thread in the order
 * they were called. mViewList tracks the added views, and onDestroy removes those still listed.
 */
package com.belratix.base.util;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OnTopService extends Service {
	private final IBinder mBinder = new LocalBinder();
	
	public class LocalBinder extends Binder {
		/**
		 * Package-private, so only code in this package can reach the service through the binder.
		 */
		OnTopService getService() {
            return OnTopService.this;
        }
    }
	
	@Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
	
	private Handler handler;
	private List<View> mViewList = new ArrayList<View>();
	
	@Override
    public void onCreate() {
		super.onCreate();
		// The handler uses the looper of the thread running onCreate; show and hide need it to
		// exist.
		handler = new Handler();
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	if (mViewList == null || mViewList.size() == 0) {
    		return;
    	}
        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        Iterator<View> it = mViewList.iterator();
        while (it.hasNext()) {
        	windowManager.removeView(it.next());
        }
    }
    
    /**
     * Removal is queued, not immediate; the view must have been added through show.
     */
    public void hide(final View v) {
    	handler.post(new Runnable() {
			@Override
			public void run() {
				mViewList.remove(v);
				WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
				windowManager.removeView(v);
			}
		});
    }
    
    public void show(View v) {
    	// Defaults: full screen, system overlay type, translucent pixels, anchored at bottom-left.
    	WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, // width
				ViewGroup.LayoutParams.FILL_PARENT, // height
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, // type on top
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, // flag
				PixelFormat.TRANSLUCENT // bitmap format
		);
		params.gravity = Gravity.BOTTOM | Gravity.LEFT;
		show(v, params);
    }
    
    public void show(final View v, final WindowManager.LayoutParams params) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The list is updated on the handler thread together with addView, so list and
				// window stay in step.
				mViewList.add(v);
				WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
				windowManager.addView(v, params);
			}
		});
    }
}
