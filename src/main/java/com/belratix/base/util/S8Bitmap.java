/*
 * Loads PNG resources and downloaded image files into Bitmaps, caching both decoded bitmaps and
 * raw bytes in two access-ordered LinkedHashMaps with running byte totals. A load checks the
 * bitmap cache by image name, then the raw-data cache, then reads the apk or disk, decodes, and
 * hands the bitmap to cacheBitmap. When the new bitmap would exceed available system memory,
 * cacheBitmap evicts least recently used entries. setBackgroundResource and setImageResource wrap
 * the result in a BitmapDrawable scaled to display density, or fall back to the platform drawable.
 * All cache mutators are static synchronized, so they share the class lock.
 */
package com.belratix.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.belratix.base.RootAppBase;
import com.belratix.dolphin.AppBase;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class S8Bitmap {    
    
    /**
     * Shared decode options; the static block marks them purgeable.
     */
    static private BitmapFactory.Options bfo = new BitmapFactory.Options();
    /**
     * Display densityDpi, read once at class load and used as the target density of created
     * drawables.
     */
    public static int targetDensity;
    
    private static final boolean logging = false;

    // Bitmap and raw data caches keyed by image name, in least-recently-used order, with their
    // sizes in bytes.
    private static LinkedHashMap<String, Bitmap> bitmapCache;
    private static LinkedHashMap<String, byte[]> dataCache;
    private static long bitmapCacheBytes;
    private static long dataCacheBytes;

    /**
     * Synchronized even though it only reads, because a get on an access-ordered map moves the
     * entry to the most recent end.
     */
    private synchronized static Object getBitmap(String cacheKey) {
        return bitmapCache.get(cacheKey);
    }
    private synchronized static void addBitmap(String cacheKey, Bitmap bitmap) {
        // Replacing a key subtracts the old bitmap's size so the total stays exact. Size is
        // rowBytes times height, e.g. a 100x50 ARGB_8888 bitmap is 400 x 50 = 20,000 bytes.
        Bitmap old = bitmapCache.put(cacheKey, bitmap);
        if (old != null) {
            bitmapCacheBytes -= old.getRowBytes()*old.getHeight();
        }
        bitmapCacheBytes += bitmap.getRowBytes()*bitmap.getHeight();
    }
    private synchronized static byte[] getData(String cacheKey) {
        return dataCache.get(cacheKey);
    }
    /**
     * Bytes of a downloaded file; the caller passes the file's full path as directory.
     */
    private static byte[] getCacheData(String directory, String cacheKey) {
        // The get and the add are separate locked calls, so two threads may both read the file;
        // the second put replaces the first and the byte total stays right.
        byte[] data = getData(cacheKey);
        if (data == null) {
            data = ResourceHelper.readFile(directory);
            if (data != null) {
                addData(cacheKey, data);
            }
        }
        return data;
    }
    /**
     * Bytes of a file packed in the apk, e.g. "res/drawable-hdpi/icon.png".
     */
    private static byte[] getResourceData(String fullfname, String cacheKey) {
        // Keyed by bare image name, so the same file name in different density folders shares one
        // entry.
        byte[] data = getData(cacheKey);
        if (data == null) {
            data = ResourceHelper.readResource(fullfname);
            if (data != null) {
                addData(cacheKey, data);
            }
        }
        return data;
    }
    private synchronized static void addData(String cacheKey, byte[] data) {
        byte[] old = dataCache.put(cacheKey, data);
        if (old != null) {
            dataCacheBytes -= old.length;
        }
        dataCacheBytes += data.length;
    }
    /**
     * Drops least recently used bitmaps, then raw data, until sizeBytes are freed or both caches
     * are empty; returns the bytes freed.
     */
    public synchronized static long trim(long sizeBytes) {
        // Eviction removes whole entries, so it can free more than asked: trim(30,000) over two
        // 20,000-byte bitmaps removes both (freed 40,000) and leaves the raw data untouched.
        long freed = 0;
        Iterator<Bitmap> bitmaps = bitmapCache.values().iterator();
        while (freed < sizeBytes && bitmaps.hasNext()) {
            Bitmap bitmap = bitmaps.next();
            bitmaps.remove();
            long sz = bitmap.getRowBytes()*bitmap.getHeight();
            bitmapCacheBytes -= sz;
            freed += sz;
        }
        Iterator<byte[]> datas = dataCache.values().iterator();
        while (freed < sizeBytes && datas.hasNext()) {
            byte[] data = datas.next();
            datas.remove();
            dataCacheBytes -= data.length;
            freed += data.length;
        }
        return freed;
    }
    public synchronized static long memUsage() {
        // Kept correct by addBitmap, addData, trim and the two clear methods.
        return bitmapCacheBytes + dataCacheBytes;
    }
    public synchronized static void clearBitmapCache() {
        bitmapCache.clear();
        bitmapCacheBytes = 0;
    }
    public synchronized static void clearDataCache() {
        dataCache.clear();
        dataCacheBytes = 0;
    }
    private native static boolean isBitmapCacheEmpty();
    private native static boolean isDataCacheEmpty();
    /**
     * The third constructor argument true selects access order, which trim relies on to evict from
     * the least recently used end.
     */
    private synchronized static void init() {
        // Access order, so iteration starts at the least recently used entry.
        bitmapCache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
        dataCache = new LinkedHashMap<String, byte[]>(16, 0.75f, true);
        bitmapCacheBytes = 0;
        dataCacheBytes = 0;
    }
    
	static {
		init();
		
		// Read once; later density changes are not picked up.
		targetDensity = AppBase.instance().getResources().getDisplayMetrics().densityDpi;
		
		bfo.inPurgeable = true;
	}
	
	/**
	 * Example: 5,000 bytes available and a 20,000-byte bitmap gives -15,000, so trim(15,000) runs.
	 * If the caches held only 10,000 bytes, they are emptied but the bitmap is not cached, and the
	 * caller still gets it.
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
	
	/**
	 * Resolves the id to its file path and handles only paths ending in "png"; other resources and
	 * id 0 return null so callers fall back to the platform drawable.
	 */
	public static Bitmap getBitmap(Context context, int resId) {
	    
	    if (resId == 0) {
	        return null;
	    }
	    
        TypedValue v = new TypedValue();
        context.getResources().getValue(resId, v, true);
        
        if (v.string == null) {
        	return null;
        }
        String fname = v.string.toString();
        if (fname.endsWith("png") == false) {
        	return null;
        }
        
        // From here on deal just with image name and ignore all directory path info in fname
        String key = getImageNameFromFileName(fname);
        
        // The key is the bare image name, e.g. "res/drawable-hdpi/icon.png" becomes "icon.png".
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
            
            // Maps TypedValue density markers to Bitmap ones. Default-density resources get 160,
            // no-density ones are never scaled, and others keep their folder's density, e.g. 240
            // for hdpi.
            if (v.density == TypedValue.DENSITY_DEFAULT) {
                im.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            } else if (v.density == TypedValue.DENSITY_NONE) {
                im.setDensity(Bitmap.DENSITY_NONE);
            } else {
                im.setDensity(v.density);
            }
            cacheBitmap(key, im);

            
            // Returned even when cacheBitmap chose not to keep it.
            return im;

        } catch (Exception e) {
        }

        // Any exception while reading, decoding or caching ends here as null.
        return null;
	}
	
	private static String getImageNameFromFileName(String fname){
    	String key = fname;    	
    	// With no slash the name is returned unchanged.
    	int lastSlash = fname.lastIndexOf('/');
        if (lastSlash >= 0) {
        	key = fname.substring(lastSlash+1);
        }       
        return key;
	}
	
	/**
	 * Id 0 clears the background. When no bitmap comes back, the platform drawable is used, and an
	 * unknown id leaves no background.
	 */
	public static void setBackgroundResource(View view, int resId) {
	    
	    if (resId == 0) {
	        view.setBackgroundDrawable(null);
	        return;
	    }
	    
	    Bitmap im = getBitmap(view.getContext(), resId);
	    if (im != null) {
    	    BitmapDrawable bd = new BitmapDrawable(im);
    	    // Scales from the bitmap's density to the screen's, e.g. a 160-density bitmap on a 240
    	    // screen is drawn 1.5 times larger.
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
	
	/**
	 * Same flow as setBackgroundResource, applied to the image drawable.
	 */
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
	 * The caller-supplied key shares the cache namespace with resource image names, so equal names
	 * share one entry. A null directory returns null, and a cache hit skips the file read.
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

	        // If the data can't be decoded, decodeByteArray returns null and the next call throws,
	        // which the catch below turns into a null result.
	        Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, bfo);
	        
	        // Downloaded images are treated as 160 dpi.
	        bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
	        
	        cacheBitmap(key, bitmap);
	        
	        return bitmap;
	    } catch (Exception e) {
	        // Return null
	    }
	    
	    return null;
	}
	

}
