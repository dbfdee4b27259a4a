/*
 * Resolves image URLs for the game's content servers and puts images into ViewHolder objects. It
 * tries a memory cache first, then drawables bundled with the app, then a download. One shared
 * instance owns the cache and a map from each URL to the holders waiting on it: placeImageInHolder
 * fills that map, and DownloadManager calls back into downloadComplete, which decodes the file and
 * passes it to imageLoaded. imageLoaded is also the ImageLoader callback; it caches the image and
 * sets it on each waiting holder still showing that URL. Downloaded files sit in one cache folder,
 * each named by an encoding of its full URL.
 */
package com.belratix.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.DownloadManager;
import com.belratix.base.util.LRUCache;
import com.belratix.base.util.S8Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ImageUtil implements ImageLoader.ImageDelegate, DownloadManager.DownloadDelegate
{
    protected static ImageUtil instance;
    protected static String savedImagesFolder;
    
    /**
     * Maps full URLs to decoded drawables; imageLoaded and the bundled-resource path fill it, and
     * drainImageCache and releaseImages empty it.
     */
    protected LRUCache savedImages = new LRUCache(1000000);
    // Values are lists of ViewHolder references
    protected HashMap<String, List<ViewHolder>> pendingViewHolders = new HashMap<String, List<ViewHolder>>();

    protected LinkedList<ViewHolder> viewHolderQueue;
    protected boolean loading;

    /**
     * Pairs with toStr by index for encodeStringForFileSystem; each entry is a regular expression,
     * which is why the question mark is escaped.
     */
    protected static String fromStr[] = { "_", "/", "\\?", "=", "&", ":"  }; 
    protected static String toStr[] = { "_0", "_1", "_2", "_3", "_4", "_5" }; 

    /**
     * Registers itself as the ImageLoader delegate so images loaded there arrive in imageLoaded;
     * built only through instance().
     */
    protected ImageUtil()
    {
        super();
        ImageLoader.instance().setLoadImageDelegate(this);
    }

    // API
    public static ImageUtil instance()
    {
        // Created on first use; every static helper that touches the cache or the pending map goes
        // through this instance.
        if (instance == null)
        {
            instance = new ImageUtil();
        }
        return instance;
    }
    public static void deallocImageView(ImageView imageView)
    {
        if (imageView != null)
        {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null)
            {
                // Clearing the callback first detaches the drawable from the view before the view
                // drops it.
                drawable.setCallback(null);
                imageView.setImageDrawable(null);
            }
        }
    }
    
    public static BitmapDrawable savedImageAtUrl(String url)
    {
        return ImageUtil.instance().savedImages.get(url);
    }
    
    public static String animationUrlWithFileName(String filename)
    {
        // Absolute http URLs pass through unchanged, and null or empty names give an empty string;
        // otherwise run.png becomes animationsImagePath + "run.png?v=" + contentCdnVersion.
        if (filename != null && filename.startsWith("http://"))
        {
            return filename;
        }
        if (filename == null || filename.length() == 0)
        {
            return "";
        }
        
        return GameContext.instance().appConstants.animationsImagePath + filename + "?v=" + GameContext.instance().contentCdnVersion;
    }
    
    public static String defaultImageUrlWithFileName(String filename)
    {
        // Unlike the item and animation helpers, this one has no null or http check and versions
        // with cdnVersion rather than contentCdnVersion.
        return RootGameContext.instance().appConstants.defaultImagePath + filename + "?v=" + RootGameContext.instance().cdnVersion;
    }
    
    public static String defaultImageUrlWithFileNameNoVersion(String filename)
    {
        return RootGameContext.instance().appConstants.defaultImagePath + filename;
    }
    
    public static String itemImageUrlWithFileName(String filename)
    {
        if (filename != null && filename.startsWith("http://"))
        {
            return filename;
        }
        if (filename == null || filename.length() == 0)
        {
            return "";
        }
        
        // Same rules as animationUrlWithFileName, but a slash goes between defaultImagePath() and
        // the name, so sword.png gives defaultImagePath()/sword.png?v= followed by
        // contentCdnVersion.
        return GameContext.instance().appConstants.defaultImagePath() + "/" + filename + "?v=" + GameContext.instance().contentCdnVersion;
    }

    public static String uiKitImageUrlWithFileName(String filename)
    {
        return uiImageUrlWithFileName("uiKit", filename);
    }

    public static String hudImageUrlWithFileName(String filename)
    {
        return uiImageUrlWithFileName("hud", filename);
    }

    /**
     * The folder of each kind of UI image comes from the uiImagePaths table and sits under the
     * server image root.
     */
    private static String uiImageUrlWithFileName(String kind, String filename)
    {
        if (filename == null || filename.length() == 0)
        {
            return "";
        }

        return GameContext.instance().appConstants.serverImagePathRoot + GameContext.instance().appConstants.uiImagePaths.getString(kind) + filename + "?v=" + GameContext.instance().contentCdnVersion;
    }
    
   
    /**
     * Static shortcut to the same cache clear as releaseImages.
     */
    static public void drainImageCache()
    {
        instance().savedImages.clear();
    }
    
    public void releaseImages()
    {
        savedImages.clear();
    }
    
    public static String getPathForFullUrl(String fullUrl)
    {
        File file;
        file = getFileForFullUrl(fullUrl);
        // Empty string when the cache folder could not be set up.
        if (file == null)
            return "";
        return file.toString();
    }
    
    public static File getFileForFullUrl(String fullUrl)
    {
        String directory;
        File file = null;
        directory = savedImageDirectory();
        // savedImageDirectory returns an empty string when the folder is unavailable, and callers
        // then get null.
        if (directory.length() == 0)
        {
            return file;
        }
        
        try
        {
            String encodedPath = encodeStringForFileSystem(fullUrl);
            // Only builds the path; nothing is created on disk here.
            file = new File(directory, encodedPath);
            return file;
        }
        catch(Exception e)
        {
            return file;
        }
    }
    
    static public void placeImageInHolder(ViewHolder viewHolder)
    {
        placeImageInHolder(viewHolder, true);
    }
    
    /**
     * Tries each source in turn and stops at the first that works: the memory cache; then a holder
     * whose loaded URL already matches, where only the activity indicator is turned off; then a
     * bundled resource; and last a queued download. clearImage decides whether the old image stays
     * visible while the download runs.
     */
    static public void placeImageInHolder(ViewHolder viewHolder, boolean clearImage)
    {
        String fullUrl = viewHolder.getFullUrl();
        if (fullUrl == null || fullUrl.length() == 0)
        {
            // An empty URL means there is nothing to show, so the holder is cleared even when
            // clearImage is false.
            viewHolder.clearImageNow();
            return;
        }

        BitmapDrawable image = savedImageAtUrl(viewHolder.getFullUrl());
        if (image != null)
        {
            viewHolder.setShowActivity(false);
            viewHolder.setImage(image, viewHolder.getFullUrl());
            return;
        }
        if (fullUrl.equals(viewHolder.getLoadedImageFullUrl()))
        {
            viewHolder.setShowActivity(false);
            return;
        }
        
        if (clearImage)
        {
            viewHolder.clearImageNow();
        }
        
        String[] components = null;
        if (viewHolder.filename != null)
        {
            components = viewHolder.filename.split("\\.");
        }
        // Only names with exactly one dot, like coin.png, are tried as bundled resources;
        // coin.big.png or a name with no extension goes straight to download.
        if (components != null && components.length == 2)
        {
            String filename = viewHolder.filename.replace("-", "_");
            int resourceId = getResourceIdByName(filename);
            if (resourceId > 0)
            {
                if (placeImageInHolderFromBundle(viewHolder, resourceId))
                {
                    return;
                }
            }
        }
        
        // Reached on a cache miss with no usable bundled resource.
        ImageUtil.instance().addHolderToPending(viewHolder);
    }
    
    static public boolean placeImageInHolderFromBundle(ViewHolder viewHolder, int resourceId)
    {
        // Bundled resources are used only when contentCdnVersion equals this exact string; any
        // other value returns false, so the caller falls back to a download.
        if (RootGameContext.instance().contentCdnVersion.equals("1020") == false)
        {
            return false;
        }
        BitmapDrawable image = null;
        
        Context context = viewHolder.getView().getContext();
        // S8Bitmap is tried first; the Resources lookup below runs only when it returns null.
        Bitmap bitmap = S8Bitmap.getBitmap(context, resourceId);
        if (bitmap != null)
        {
            image = new BitmapDrawable(bitmap);
        }
        else
        {
            // sometimes, it may cause OutOfMemory exception
            try
            {
                image = (BitmapDrawable)(RootAppBase.instance().getResources().getDrawable(resourceId));
            }
            catch (OutOfMemoryError ex)
            {
                Log.d("Storm8", "ImageLoader: use default image to handle out-of-memory error exception for resource #" + resourceId, ex);
            }
        }
        if (image != null)
        {
            viewHolder.setShowActivity(false);
            viewHolder.setImage(image, viewHolder.getFullUrl());
            
            // cache for future
            if (image != ImageLoader.defaultImageDrawable)
            {
                instance.savedImages.set(viewHolder.getFullUrl(), image);
            }
            // true tells placeImageInHolder the holder is filled and no download is needed.
            return true;
        }
        return false;
    }
    
    static public int getResourceIdByName(String name)
    {
        RootAppBase appBase = RootAppBase.instance();
        return getResourceIdByName(appBase, name);
    }
    
    /**
     * Turns a file path or URL into a resource name: last path segment, lower case, dashes changed
     * to underscores, and everything from the first dot removed. For example, ui/Item-Icon.png
     * becomes drawable item_icon, and a name not ending in .png is looked up as raw. Returns 0 for
     * null or empty names and when neither package has the resource.
     */
    public static int getResourceIdByName(Context context, String name)
    {
        if (name == null || name.length() == 0)
            return 0;
        // strip off dirs
        int lastSlash = name.lastIndexOf("/");
        String filename = name.substring(lastSlash + 1);
        filename = filename.toLowerCase();
        filename = filename.replaceAll("-", "_");
        
        String type;
        if (filename.endsWith(".png"))
        {
            // android flattens all pngs to one resource dir
            type = "drawable";
        }
        else
        {
            // this maps to the res/raw folder for now
            type = "raw";
        }
        // indexOf finds the first dot, so a.b.png is looked up as a.
        int dot = filename.indexOf('.');
        if (dot >= 0)
        {
            filename = filename.substring(0, dot);
        }

        int resourceId = context.getResources().getIdentifier(filename, type, context.getPackageName());
        // getIdentifier returns 0 when nothing matches, so the lookup is repeated in a second,
        // fixed package.
        if (resourceId <= 0)
        {
            String promoId = "com.belratix.promotion";
            resourceId = context.getResources().getIdentifier(filename, type, promoId);
        }
        
        return resourceId;
    }
    
    public static String savedImageDirectory()
    {
        if (savedImagesFolder == null)
        {
            // Set to empty before trying, so a failed setup is remembered as empty and not retried
            // on later calls.
            savedImagesFolder = "";
            File cacheDir = new File(RootAppBase.instance().getCacheDir(), "saved_images");
            try
            {
                // mkdirs returns false on failure, which also leaves the folder empty.
                if (cacheDir.exists() || cacheDir.mkdirs())
                {
                    savedImagesFolder = cacheDir.toString();
                }
            }
            catch (SecurityException e)
            {
                Log.d("Storm8", "can't create image cache dir - " + cacheDir.toString(), e);
            }
        }
        return savedImagesFolder;
    }
    
    /**
     * Writes the bitmap as a PNG into the public Pictures folder and asks the media scanner to
     * index it. Returns the file, or null when the bitmap is null, the write fails, or the chosen
     * name is already taken.
     */
    public static File storeBitmapInPublicPictureDirectory(Context context, Bitmap bitmap, String name, boolean makeUnique)
    {
        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        FileOutputStream stream = null;
        File file = null;
        try
        {
            picturesDir.mkdirs();
            // with makeUnique, try name.png, name_1.png, ... up to name_99.png
            for (int i = 0; i < 100; i++)
            {
                file = (i == 0) ? new File(picturesDir, name + ".png") : new File(picturesDir, name + "_" + i + ".png");
                // Without makeUnique the loop stops at once on name.png; with it, the first free
                // name wins.
                if (!file.exists() || !makeUnique)
                {
                    break;
                }
            }
            // An existing file here means no free name was found or, without makeUnique, that
            // name.png is already there; it is not overwritten.
            if (file.exists() || bitmap == null)
            {
                return null;
            }
            stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
            MediaScannerConnection.scanFile(context, new String[] { file.toString() }, null, null);
            return file;
        }
        catch (IOException e)
        {
            Log.e("Storm8", "Error storing bitmap in public picture directory " + file, e);
            return null;
        }
        finally
        {
            // Closing again in finally covers paths where an exception skipped the close above;
            // errors from it are ignored.
            try
            {
                if (stream != null)
                {
                    stream.close();
                }
            }
            catch (Exception e)
            {
            }
        }
    }
    
    /**
     * Several holders can wait on one URL. Each call adds its holder to that URL's list and asks
     * DownloadManager for the file, with the holder in userInfo and this object as the delegate
     * that receives downloadComplete.
     */
    protected void addHolderToPending(ViewHolder viewHolder)
    {
        List<ViewHolder> holders = pendingViewHolders.get(viewHolder.getFullUrl());
        if (holders == null)
        {
            holders = new ArrayList<ViewHolder>();
        }
        pendingViewHolders.put(viewHolder.getFullUrl(), holders);
        
        holders.add(viewHolder);
        
        
        StormHashMap userInfo = new StormHashMap();
        userInfo.put("holder", viewHolder);
        
        DownloadManager.instance().removeDelegate(this, userInfo);
        DownloadManager.instance().loadFile(viewHolder.getFullUrl(), this, userInfo);
    }

    public static String encodeStringForFileSystem(String path)
    {
        for (int i = 0; i < fromStr.length; i++)
        {
            path = path.replaceAll(fromStr[i], toStr[i]);
        }
        return path;
    }
    
    //////////////////////////////////////////////////
    //DownloadDelegate
    @Override
    public void downloadComplete(DownloadManager.Download download)
    {
        // On a successful decode, the image follows the same path as one delivered by ImageLoader.
        Bitmap bitmap = S8Bitmap.getBitmap(download.targetFile, download.filename);
        if (bitmap != null)
        {
            // Marks the bitmap at the default density of 160 dpi before wrapping it in a drawable.
            bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            imageLoaded(download.url, drawable);
        }
        else
        {
            // On a failed decode, DownloadManager is asked to delete its cached copy of this URL.
            DownloadManager.instance().deleteCachedFile(download.url);
        }
    }
    //ImageLoader delegate
    @Override
    public void imageLoaded(String url, BitmapDrawable image)
    {
        // Removing the entry first means each waiting holder is handled once; a URL that nobody is
        // waiting on is ignored.
        List<ViewHolder> holders = pendingViewHolders.remove(url);
        if (holders == null)
            return;

        if (image == null)
        {
            // A null image drops the waiting holders without touching them.
            return;
        }

        if (image != ImageLoader.defaultImageDrawable)
        {
            instance.savedImages.set(url, image);
        }
        
        for (ViewHolder holder : holders)
        {
            String fullUrl = holder.getFullUrl();
            // A holder may have been pointed at another URL while it waited; only holders still on
            // this URL get the image.
            if (url.equals(fullUrl))
            {
                holder.setShowActivity(false);
                holder.setImage(image, fullUrl);
            }
        }
    }

}
