/*
 * Holds the screen's pixel dimensions as static state, along with values derived from them for
 * scaling, and shrinks a text view's font until a string fits a given width.
 */
package com.belratix.dolphin.drive;

import android.graphics.Paint;
import android.widget.TextView;

public class ScreenMetrics {
	
	
	public static int nativeWidth;
	public static int nativeHeight;
	public static float landscapeAspect = 0.75f;
	public static float screenSizeRatio = 480 / 480.0f;
	public static int largestDimension = 480;
	public static int smallestDimension = 320;
	public static final float scale = 1.0f;
	public static float density = 1.0f;
	
	public static float scale() {
		return scale;
	}
	
	public static float screenSizeRatio() {
		return screenSizeRatio;
	}
	
	public static int orientedHeight() {
		return nativeHeight;
	}
	
	public static com.belratix.dolphin.drive.geometry.Rect orientedRect() {
		return new com.belratix.dolphin.drive.geometry.Rect(0, 0, nativeWidth, nativeHeight);
	}
	
	public static int orientedWidth() {
		return nativeWidth;
	}
	
	/**
	 * Derives the aspect ratio and a size ratio against a 480x320 reference. Example: 1280x720 has
	 * aspect 0.5625, below 0.75, so the ratio is 720/320 = 2.25. 1024x768 has aspect 0.75, so the
	 * ratio is 1024/480, about 2.13.
	 */
	public static void setNativeDimensions(int w, int h) {
		nativeWidth = w;
		nativeHeight = h;
		largestDimension = Math.max(nativeWidth, nativeHeight);
		smallestDimension = Math.min(nativeWidth, nativeHeight);
		landscapeAspect = (float)smallestDimension / (float)largestDimension;
		if (landscapeAspect < 0.75f) {
			screenSizeRatio = (float)smallestDimension / 320.0f;
		}
		else {
			screenSizeRatio = (float)largestDimension / 480.0f;
		}
	}

    /**
     * Works on a copy of the view's paint so measuring does not disturb the view. It lowers the
     * size one step at a time until the measured width times density fits or the size reaches 4,
     * then applies that size.
     */
    public static void adjustTextSizeToFitString(TextView tv, float width, String text, int size) {
		float density = ScreenMetrics.density;
        Paint myPaint;
        myPaint = new Paint();
        myPaint.set(tv.getPaint());  // copy the paint settings from our current paint
        // measure the string, then check if it will fit.  If not, shrink the font and try again
        while(true) {
    	    myPaint.setTextSize((float) size);
    	    if (myPaint.measureText(text)*density > width && size>4) size--;
    	    else break;
        }
		tv.setTextSize((float) size);

 	}

}
