package com.belratix.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.belratix.base.RootAppBase;
import com.belratix.dolphin.AppBase;

public class S8Bitmap {    
    
    static private BitmapFactory.Options bfo = new BitmapFactory.Options();
    public static int targetDensity;
    
    private static final boolean logging = false;

    private native static Object getBitmap(String cacheKey);
    private native static void addBitmap(String cacheKey, Bitmap bitmap);
    private native static byte[] getData(String cacheKey);
    private native static byte[] getCacheData(String directory, String cacheKey);
    private native static byte[] getResourceData(String fullfname, String cacheKey);
    private native static void addData(String cacheKey, byte[] data);
    public native static long trim(long sizeBytes);
    public native static long memUsage();
    public native static void clearBitmapCache();
    public native static void clearDataCache();
    private native static boolean isBitmapCacheEmpty();
    private native static boolean isDataCacheEmpty();
    private native static void init();
    
	static {
		init();
		
		targetDensity = AppBase.instance().getResources().getDisplayMetrics().densityDpi;
		
		bfo.inPurgeable = true;
	}
	
	/**
	 * Caches the bitmap only if it fits in available memory, trimming first when needed. With 1 MB
	 * available and a 3 MB bitmap, trim is asked for 2 MB and the bitmap is cached only if at
	 * least 2 MB was freed. Otherwise it is returned uncached.
	 */
	private static void cacheBitmap(String key, Bitmap im) {
        long avail = RootAppBase.getSysAvailMemory();
        long sz = im.getRowBytes()*im.getHeight();
        avail -= sz;
        if (avail < 0) {
            long itemsToFree = -avail;
            long freed = trim(itemsToFree);
            
            if (freed >= itemsToFree) {
                addBitmap(key, im);
            }
        } else {
            addBitmap(key, im);
        }
	}
	
	public static Bitmap getBitmap(Context context, int resId) {
	    
	    if (resId == 0) {
	        return null;
	    }
	    
        TypedValue v = new TypedValue();
        context.getResources().getValue(resId, v, true);
        
        // Only png resources go through the native cache. Everything else returns null, so callers
        // fall back to Resources.getDrawable.
        if (v.string == null) {
        	return null;
        }
        String fname = v.string.toString();
        if (fname.endsWith("png") == false) {
        	return null;
        }
        
        // From here on deal just with image name and ignore all directory path info in fname
        String key = getImageNameFromFileName(fname);
        
        Bitmap im = (Bitmap)getBitmap(key);
        if (im != null) {
            return im;
        }
        
        try {
            byte[] bytes = getResourceData(fname, key);
            if (bytes == null) {
            	return null;
            }

            im = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bfo);
			if (im == null) {
				return null;
			}
            
            // A resource density of 0 is treated as 160 dpi, the baseline density.
            if (v.density == 0) {
                im.setDensity(160);
            } else {
                im.setDensity(v.density);
            }
            cacheBitmap(key, im);

            
            return im;

        } catch (Exception e) {
        }

        return null;
	}
	
	private static String getImageNameFromFileName(String fname){
    	String key = fname;    	
    	int lastSlash = fname.lastIndexOf('/');
        if (lastSlash >= 0) {
        	key = fname.substring(lastSlash+1);
        }       
        return key;
	}
	
	/**
	 * Resource id 0 clears the background. Images that are not cached this way fall back to the
	 * platform drawable, and a missing resource clears the background.
	 */
	public static void setBackgroundResource(View view, int resId) {
	    
	    if (resId == 0) {
	        view.setBackgroundDrawable(null);
	        return;
	    }
	    
	    Bitmap im = getBitmap(view.getContext(), resId);
	    if (im != null) {
    	    BitmapDrawable bd = new BitmapDrawable(im);
    	    bd.setTargetDensity(targetDensity);
    	    view.setBackgroundDrawable(bd);
	    } else {
	        try {
	        	view.setBackgroundDrawable(view.getContext().getResources().getDrawable(resId));
	        } catch (Resources.NotFoundException e) {
	        	view.setBackgroundDrawable(null);
	        }
	    }
	}
	
	public static void setImageResource(ImageView view, int resId) {
	    if (resId == 0) {
	    	view.setImageDrawable(null);
	        return;
	    }
	    
	    Bitmap im = getBitmap(view.getContext(), resId);
	    
	    if (im != null) {
    	    BitmapDrawable bd = new BitmapDrawable(im);
    	    bd.setTargetDensity(targetDensity);
    	    view.setImageDrawable(bd);
	    } else {
	        try {
	        	view.setImageDrawable(view.getContext().getResources().getDrawable(resId));
	        } catch (Resources.NotFoundException e) {
	        	view.setImageDrawable(null);
	        }
	    }  
	}
    
	    
	/**
	 * Loads a bitmap from a cache directory, keyed by `key`. The result is always marked as 160
	 * dpi.
	 */
	public static Bitmap getBitmap(String directory, String key) {
	    if (directory == null) {
	        return null;
	    }
	    
	    Bitmap im = (Bitmap)getBitmap(key);
	    if (im != null) {
	        return im;
	    }
	    
	    try {
	        byte[] buffer = getCacheData(directory, key);
            if (buffer == null) {
                return null;
            }

	        Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, bfo);
	        
	        bitmap.setDensity(160);
	        
	        cacheBitmap(key, bitmap);
	        
	        return bitmap;
	    } catch (Exception e) {
	        // Return null
	    }
	    
	    return null;
	}
	

}
