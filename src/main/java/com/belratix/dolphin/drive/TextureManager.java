package com.belratix.dolphin.drive;

import android.util.Log;

import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.DownloadManager;
import com.belratix.base.view.ImageUtil;
import com.belratix.dolphin.drive.geometry.Rect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * a class to handle everything related to texture loading/unloading/etc
 */
public class TextureManager implements DownloadManager.DownloadDelegate {
    public static TextureManager instance = new TextureManager();

    
    private static final int MAX_WORKER_NUMBER = 5;
    public static final int LoadPriorityBackground = 100;
    public static final int LoadPriorityCurrent = 200;
    public static final int LoadPriorityPreload = 300;
    
	
	 public static final int TextureNotFound = -1;
	 public static final int TextureDataPathNotSet = 1;
	 public static final int TextureDataNotLoaded = 2;
	 public static final int TextureDataLoadError = 3;
	 public static final int TextureDataLoaded = 4;
	 public static final int TextureDataParseError = 5;
	
	 private StormHashMap texCoordsMap;
	 public int currentLoadPriority;
	 
	 public static boolean useLowResTextures = false;
	 public static final String kTexCoordsExtension = ".txt";
	
	 private static HashSet<String> bigFileList = new HashSet<String>();
	 /**
	  * Five fixed workers with an unbounded queue, so coordinate-file parsing never rejects a
	  * task; extra files wait in line.
	  */
	 private static ThreadPoolExecutor pool = new ThreadPoolExecutor(MAX_WORKER_NUMBER,
                MAX_WORKER_NUMBER, 10, TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>()); 
	
	private TextureManager() {
		texCoordsMap = new StormHashMap();
		
		// The flag is read once at construction; changing the config later neither starts nor
		// stops the deflater.
		if(ConfigManager.instance().boolValue("DEFLATE_TEXTURE_CACHE"))
		{
			this.setShouldDeflateCache(true);
			// Low-priority daemon-like loop that calls the native deflate roughly once a second
			// for the life of the process.
			Thread t = new Thread("Deflater"){
				public void run(){
					 Thread thisThread = Thread.currentThread();
					 thisThread.setPriority(Thread.MIN_PRIORITY);
					 
					while (true)
					{
						deflateTextures();
						try
						{
							Thread.sleep(1000);
						}
						catch (Exception e)
						{ // Interrupted
						}
					}
				}
			};
			t.start();
		}
		else
		{
			this.setShouldDeflateCache(false);
		}
	}
	
	private boolean isValidTextureFile(String texFile)
	{
		if (texFile != null && texFile.length() > 0 && !(texFile.equals("empty")))
        {
			return true;
		}
		
		return false;
	}
	
	private void load(String texFile, Integer key) {
		// Only files registered through addBigTextureFile are swapped for their "low_res_"
		// variant, and only while useLowResTextures is set.
		if(useLowResTextures && bigFileList.contains(texFile)){
			texFile = "low_res_"+texFile;
		}
		
		String url = texFile;
		boolean env_dolphin = ConfigManager.instance().boolValue("ENV_DOLPHIN");
		// Absolute http URLs are used as given; bare names become item image URLs only under
		// ENV_DOLPHIN.
		if (env_dolphin && !texFile.startsWith("http://"))
        {
			url = ImageUtil.itemImageUrlWithFileName(texFile);
		}

		StormHashMap p = new StormHashMap();
		// The key travels with the download so downloadComplete can hand the cached path to the
		// matching native texture.
		p.put("texKey", key);
		DownloadManager.instance().loadFile(url, this, p);		
	}

	/**
	 * The file format is a count line, then pairs of lines: object name, and "left top width
	 * height" separated by single spaces.
	 */
	private void processTexDownload(DownloadManager.Download d) {
    	String filename = d.filename;
        AbstractMap<String, Object> texDict = new StormHashMap();
        try
		{
			BufferedReader reader;
        	InputStream iuputStream = DownloadManager.instance().getIuputStream(d);
            reader = new BufferedReader(new InputStreamReader(iuputStream), 4096);    
            int texCount = Integer.parseInt(reader.readLine()); // texture count
            for (int i=0; i<texCount; i++) {
                String objName = reader.readLine(); // objectName                
                String coords = reader.readLine(); 	// cooridinates
                
                // A short file or a line with fewer than four fields stops parsing early but keeps
                // the entries read so far.
                if( objName == null || coords == null) break;
                
                // split
                String[] vl = coords.split(" "); 
                if(vl.length < 4) break;
                float left = Float.parseFloat(vl[0]);
                float top = Float.parseFloat(vl[1]);
                float width = Float.parseFloat(vl[2]);
                float height = Float.parseFloat(vl[3]);
                
    			// Flips the vertical axis from top-left to bottom-left origin, e.g. top 0.1 and
    			// height 0.2 give a y of 0.7.
    			Rect rect = new Rect(left, 1-(top+height), width, height);
    			
                texDict.put(objName, rect);
            }
            // Written from pool threads and read in texCoordsFromFile, so both sides lock the same
            // map.
            synchronized (texCoordsMap) {
    			this.texCoordsMap.put(filename, texDict);
    		}
            iuputStream.close();
		} catch (IOException e)
		{
			Log.e("Storm8", "Fail to read file:"+filename, e);
		}catch (NumberFormatException nfe) {
    		Log.e("Storm8", "Unable to parse value.", nfe);
    	}
    }

	public void addBigTextureFile(String fileName){
		bigFileList.add(fileName);
	}
		
	public void downloadComplete(final DownloadManager.Download d) {
		StormHashMap param = (StormHashMap)d.data(this);
		
		Integer texKey = 0;
		if (param != null) 
			texKey = param.getInt("texKey");
		
		// Key 0 means no texture was requested, as with coordinate-file downloads or invalid
		// names.
		if ( texKey != 0)
        {
			boolean isBundled = false;
			// Bundled files are only checked when the content CDN version is unset or "1020";
			// otherwise the cached download path is always used.
			if (GameContext.instance().contentCdnVersion == null || GameContext.instance().contentCdnVersion.equals("1020"))
            {
				isBundled = DownloadManager.instance().isBundled(d.filename);
			}
			String imageFile = isBundled ? d.filename : DownloadManager.instance().getCachedFile(d.url) ;
			
			this.setTexturePath(texKey, imageFile, isBundled);
		}
		
		// process tex parse file
		String file_name = d.filename;
		if (file_name == null) return;
		
		int ln = file_name.lastIndexOf('.');
		// A name without a dot makes lastIndexOf return -1 and substring throw.
		String ext = file_name.substring(ln, file_name.length()); 
		
		if (ext.equalsIgnoreCase(kTexCoordsExtension))
		{						
			// process and store the dictionary
			pool.execute(new Runnable(){
				public void run() {
					processTexDownload(d);
				}
			});
		} 
	}

    /**
     * clear all texture cache
     */
	public void init () {
		initTextureManager();
        this.releaseAllTextures();  		
    }
    
    public void releaseResource() {
    	this.releaseAllTextures();
    }
	/**
	 * get texutre info from file, from frist load and parse the tex file
	 */
	public StormHashMap texCoordsFromFile(String xmlFile)
	{
		// Returns the cached map immediately; otherwise it starts a download and usually returns
		// null until parsing finishes on the pool.
		synchronized(texCoordsMap){
			StormHashMap texDic = (StormHashMap)texCoordsMap.get(xmlFile);
			if(texDic != null) return texDic;
		}
		
		// start to download
		String url = ImageUtil.animationUrlWithFileName(xmlFile);
		
		DownloadManager dm = DownloadManager.instance();
		// Prevents a second download of the same URL while one is running; repeat callers get null
		// meanwhile.
		if (!dm.isDownloadStarted(url))
        {
            dm.loadFile(url, this);
            synchronized(texCoordsMap){
                return (StormHashMap) texCoordsMap.get(xmlFile);
            }
		}
		return null;
		
	}

	public int texKeyForTexFile(String texFile) {
        // Null, empty or "empty" names yield key 0, which use and downloadComplete treat as no
        // texture.
        if (!this.isValidTextureFile(texFile))
            return 0;

        
        int key = this.getTexKey(texFile);

        // Only the first request for a file creates and loads it; later calls just return the
        // existing key.
        if (this.createTexture(texFile)) {
            this.load(texFile, key);
        }

        return key;
    }

	public boolean use(int texKey) {
        return use (texKey, true);
    }

    public boolean use(int texKey, boolean shouldSetTextureWrapMode) {
        return this.useTexture(texKey, shouldSetTextureWrapMode);
    }

	/*
	 * The texture manager of the native library "s8" is not available; the methods below that the
	 * game calls do its bookkeeping in plain Java: a key per file name, the downloaded path of
	 * each texture and its status.
	 *
	 * NOT REBUILT: decoding a texture file and uploading it to GL (and binding it with the wrap
	 * mode in useTexture) belonged to the native renderer side. Nothing here does that, so no
	 * texture reaches TextureDataLoaded, use() answers false and callers skip drawing it. With
	 * nothing loaded, the cache calls (release, trim, memory used) have nothing to act on.
	 * Nothing here needs a GL context.
	 */
	private static class TextureEntry {
		String path;
		boolean useRGBA1555;
		int status = TextureDataPathNotSet;
	}

	private final HashMap<String, Integer> texKeys = new HashMap<String, Integer>();
	private final HashMap<Integer, TextureEntry> textures = new HashMap<Integer, TextureEntry>();
	/** Key 0 means no texture, so keys start at 1. */
	private int nextTexKey = 1;

	public void releaseUnusedTexture() {
	}

	/**
	 * Same file name, same key, for the life of the process.
	 */
	private int getTexKey(String fileName) {
		synchronized (textures) {
			Integer key = texKeys.get(fileName);
			if (key == null) {
				key = nextTexKey++;
				texKeys.put(fileName, key);
			}
			return key;
		}
	}

	/**
	 * Returns true only when the file had no texture yet, so the caller starts its download once.
	 */
	private boolean createTexture(String fileName) {
		int key = getTexKey(fileName);
		synchronized (textures) {
			if (textures.containsKey(key)) {
				return false;
			}
			textures.put(key, new TextureEntry());
			return true;
		}
	}

	private native boolean loadTexture(int key);

	private void setShouldDeflateCache(boolean shouldDeflate) {
	}

	/**
	 * Called when the download finished: the texture's data can now be loaded from path.
	 */
	private void setTexturePath(int key, String path, boolean useRGBA1555) {
		synchronized (textures) {
			TextureEntry entry = textures.get(key);
			if (entry == null) {
				return;
			}
			entry.path = path;
			entry.useRGBA1555 = useRGBA1555;
			entry.status = path == null ? TextureDataLoadError : TextureDataNotLoaded;
		}
	}

	private void releaseAllTextures() {
	}

	/**
	 * The maps are built with the instance; keys are kept across GL contexts, since primitives
	 * hold on to theirs.
	 */
	private void initTextureManager() {
	}

	/**
	 * Would compress the decoded copies of idle textures; no decoded data is held (see above).
	 */
	private void deflateTextures() {
	}

	/**
	 * Tells whether the texture can be drawn. Binding it (with the wrap mode) is the not-rebuilt
	 * GL part.
	 */
	private boolean useTexture(int key, boolean b) {
		synchronized (textures) {
			TextureEntry entry = textures.get(key);
			return entry != null && entry.status == TextureDataLoaded;
		}
	}

	public native void setTextureCacheSize(int size);
	private native void removeAllTextures();   
	public native void unloadAllTextures();
	/**
	 * return the memory used by textureManager
	 */
	public int memoryUsed() {
		return 0;
	}
	/**
	 * return the status of the texture with the given key
	 * @param key
	 */
	private native int getTextureStatus(int key);
	/**
	 * release texture with the given key from the gpu if not used
	 * @param key
	 */
	public native void setShouldKeepTexInGPU(int key, boolean b);
	/**
	 * set the time from GPU to CPU before the last usage
	 * @param time
	 */
	public void setTextureGPUCacheTimeout(float time) {
	}
	/*
	 * trim the texture cache by the requested amount
	 */
	public long trimCache(long required) {
		return 0;
	}
	/*
	 * check the texture pixel at the given uv coordinates
	 */
	public boolean getTextureUVPixelMask(int key, float u, float v) {
		// The pixel mask comes with the decoded data (not rebuilt), so with no mask the hit on
		// the billboard's quad stands.
		synchronized (textures) {
			return textures.containsKey(key);
		}
	}
	/*
	 * whether the texture with the given key is ready
	 */
	public native boolean isTextureReady(int key);
}
