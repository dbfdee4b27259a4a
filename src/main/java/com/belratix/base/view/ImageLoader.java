/*
 * Loads images as drawables and textures as raw pixel data for URLs on two background threads: a
 * disk worker reads the cache file for the URL and, once its retries run out, hands the task to an
 * HTTP worker that downloads it, writes the cache file and decodes it. Each worker keeps its own
 * map of pending tasks keyed by URL, synchronizes on that map, and waits on it until the earliest
 * task is due or a new task arrives. Successful results go to the current delegate on the UI
 * thread for images or the GL thread for textures. A result that completes while no delegate is
 * set is dropped, so delegates should be set before adding tasks.
 */
package com.belratix.base.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import com.belratix.base.RootAppBase;
import com.belratix.base.RootGameContext;
import com.belratix.dolphin.drive.images.PixelBuffer;
import com.belratix.dolphin.drive.images.PixelBufferBitMask;
import com.belratix.dolphin.drive.images.RawPixelData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Utility to download an image off network and store it as cache on file
 * system.
 */
public class ImageLoader
{
    /**
     * Type codes for addTask and Task.type; addTask treats any value other than IMAGE as a
     * texture.
     */
    public static final int IMAGE = 1;
    public static final int TEXTURE = 2;

    private static ImageLoader instance = null;

    /**
     * Empty drawable created in instance() and handed out in place of an image whose decode ran
     * out of memory.
     */
    public static BitmapDrawable defaultImageDrawable;

    /**
     * With these values, disk failures are retried after 20, 40 and 80 ms (four attempts) before
     * the task moves to the network, and network failures after 5, 10, 20, 40 and 80 s (six
     * attempts) before the task is dropped.
     */
    private static final long initDiskInterval = 20L; // ms
    private static final long initHttpInterval = 5 * 1000; // ms
    private static final int maxDiskRetries = 3;
    private static final int maxHttpRetries = 5;

    /**
     * Both workers are created and started lazily by loadFromDisk and loadFromInternet and then
     * run for the life of the process.
     */
    private DiskImageLoadingWorker diskImageLoadingWorker;
    private HttpImageLoadingWorker httpImageLoadingWorker;

    private ImageDelegate imageLoadDelegate;
    private TextureDelegate textureLoadDelegate;

    public interface TextureDelegate
    {
        //call back of loading texture image completion.
        public void textureLoaded(String url, RawPixelData pixelData, PixelBufferBitMask mask, PixelBuffer.Header header);
    }

    public interface ImageDelegate
    {
        //call back of loading generic image completion.
        public void imageLoaded(String url, BitmapDrawable image);
    }

    /**
     * Shared scheduling loop for both workers; subclasses supply the actual loading, the retry
     * limit and the first retry delay.
     */
    private abstract static class ImageLoadingWorker
        extends Thread
    {
        protected ImageLoader imageLoader;
        /**
         * Keyed by URL so repeated requests for one URL share a task; every access is synchronized
         * on this map, which is also the monitor run() waits on and start() notifies.
         */
        protected HashMap<String, Task> tasks = new HashMap<String, Task>();

        ImageLoadingWorker(ImageLoader _imageLoader) {
            imageLoader = _imageLoader;
        }

        protected abstract boolean loadImage(ImageTask imageTask);
        protected abstract boolean loadTexture(TextureTask textureTask);
        protected abstract int getMaxRetries();
        protected abstract long getInitRetryInterval();

        /**
         * Linear scan for the task with the smallest nextLoadTime, or null when the map is empty;
         * ties keep the first one met in iteration order. Only run() calls it, and always while
         * holding the map lock.
         */
        protected Task getNextTask()
        {
            Task nextTask = null;

            for (Map.Entry<String, Task> entry : tasks.entrySet()) {
                Task task = entry.getValue();

                if (nextTask == null || task.nextLoadTime < nextTask.nextLoadTime) {
                    nextTask = task;
                }
            }
            return nextTask;
        }

        /**
         * A task that has reached the retry limit is ended; otherwise it is pushed back by an
         * exponentially growing delay.
         */
        protected void reschedule(Task task)
        {
            if (task.retries == getMaxRetries()) {
                end(task);
            } else {
                long initInterval = getInitRetryInterval();
                long taskInterval = task.interval;

                // The first failure sets the interval to the initial value, each later one doubles
                // it; for the disk worker 0 becomes 20, then 40, then 80 ms, each measured from
                // now.
                task.interval = (taskInterval >= initInterval) ? ((long)2 * taskInterval) : initInterval;
                task.retries++;
                task.nextLoadTime = System.currentTimeMillis() + task.interval;
            }
        }

        /**
         * Called when the same image URL is requested again; with an HTTP interval of 20000 ms it
         * halves to 10000 and the due time moves 10000 ms earlier, at 5000 it stays and the due
         * time moves 5000 ms earlier, and a fresh task with interval 0 is unchanged.
         */
        protected void bump(Task task)
        {
            if (task.interval > getInitRetryInterval()) {
                task.interval /= 2;
            }
            task.nextLoadTime -= task.interval;
        }

        /**
         * The HTTP worker uses this version, so a download that exhausts its retries is just
         * removed and no delegate hears about it.
         */
        protected void end(Task task)
        {
            synchronized(tasks) {
                tasks.remove(task.url);
            }
        }

        /**
         * An out-of-memory error while decoding an image counts as success with the default
         * drawable, so the task is delivered instead of retried; textures get no such handling.
         */
        protected boolean load(Task task)
        {
            if (task.type == IMAGE) {
                try {
                    return loadImage((ImageTask)task);
                } catch (OutOfMemoryError e) {
                    Log.d("Storm8", "ImageLoader: use default image to handle out-of-memory error exception for " + task.fileName, e);
                    ((ImageTask)task).image = defaultImageDrawable;
                    return true;
                }
            } else {
                return loadTexture((TextureTask)task);
            }
        }

        /**
         * A new URL is queued; a repeat image request speeds up the pending task and a repeat
         * texture request is ignored. The notify wakes run() so it recomputes which task is next.
         */
        protected void start(Task task)
        {
            Task oldTask;

            synchronized (tasks) {
                oldTask = tasks.get(task.url);
                if (oldTask == null) {
                    tasks.put(task.url, task);
                } else if (task.type == IMAGE) {
                    bump(oldTask);
                }
                tasks.notify();
            }
        }

        protected void clearTasks()
        {
            synchronized (tasks) {
                tasks.clear();
            }
        }

        /**
         * Loops forever: under the lock, pick the earliest task and wait until it is due, then
         * load it outside the lock and either deliver and remove it or reschedule it.
         */
        public void run()
        {
            long nextTime;
            long now;

            while (true) {
                Task nextTask;

                synchronized(tasks) {
                    nextTask = getNextTask();
                    now = System.currentTimeMillis();
                    if (nextTask == null) {
                        try {
                            tasks.wait();
                        } catch (InterruptedException ex) {}
                    } else {
                        nextTime = nextTask.nextLoadTime;
                        // A task due within 10 ms is run now rather than waited for.
                        if (nextTime - now >= 10) {
                            try {
                                tasks.wait(nextTime - now);
                                // The wait can end early through start()'s notify, so the earliest
                                // task is picked again since a new one may now be first.
                                nextTask = getNextTask();
                            } catch (InterruptedException ex) {}
                        }
                    }
                    // Still not due after an early wake-up, so this pass loads nothing and the
                    // loop goes back to waiting.
                    if (nextTask != null && nextTask.nextLoadTime - System.currentTimeMillis() >= 10) {
                        nextTask = null;
                    }
                }
                // Loading runs without the lock so start() can queue tasks during slow disk or
                // network work.
                if (nextTask != null) {
                    if (load(nextTask)) {
                        // If the matching delegate is null at this moment, nothing is posted but
                        // the task is still removed, so the result is lost.
                        if ((nextTask.type == IMAGE) && (imageLoader.imageLoadDelegate != null)) {
                            ImageTask imageTask = (ImageTask) nextTask;
                            RootAppBase.runOnUiThread((new Runnable() {
                                ImageTask lImageTask = imageTask;
                                @Override
                                public void run() {
                                    // The delegate is read again on the UI thread, so clearing it
                                    // after the post still suppresses the callback.
                                    ImageDelegate delegate = imageLoader.imageLoadDelegate;
                                    if (delegate != null) {
                                        delegate.imageLoaded(lImageTask.url, lImageTask.image);
                                    }
                                }
                            }));
                        } else if (((nextTask.type == TEXTURE)) && (imageLoader.textureLoadDelegate != null)) {
                            final TextureTask textureTask = (TextureTask) nextTask;
                            RootAppBase.runOnGLThread((new Runnable() {
                                @Override
                                public void run() {
                                    TextureDelegate delegate = imageLoader.textureLoadDelegate;
                                    if (delegate != null) {
                                        delegate.textureLoaded(textureTask.url, textureTask.pixels, textureTask.mask, textureTask.header);
                                    }
                                }
                            }));
                        }
                        // The task leaves the map only after the callback is posted; a request for
                        // the same URL arriving before this point is merged into this finished
                        // task and does not trigger a new load.
                        synchronized (tasks) {
                            tasks.remove(nextTask.url);
                        }
                    } else {
                        // Failure path: either a later retry or, at the limit, end(), which
                        // differs between the two workers.
                        reschedule(nextTask);
                    }
                }
            }
        }
    }

    /**
     * Reads cached files; when it gives up, the task is reset and passed to the HTTP worker
     * instead of being dropped.
     */
    private static class DiskImageLoadingWorker
        extends ImageLoadingWorker
    {
        DiskImageLoadingWorker(ImageLoader _imageLoader)
        {
            super(_imageLoader);
        }

        protected boolean loadImage(ImageTask imageTask)
        {
            File file = ImageUtil.getFileForFullUrl(imageTask.url);
            FileInputStream fis = null;
            Bitmap bm;

            // No readable cache file means retrying the disk is pointless, so the retry count is
            // set to the limit and reschedule() ends the task at once, sending it straight to the
            // network.
            if (file == null || !file.exists() || !file.canRead()) {
                imageTask.retries = getMaxRetries();
                return false;
            }
            // Any exception, including the one setDensity throws when decodeStream returns null
            // for a corrupt file, makes this attempt fail and be retried from disk with backoff.
            try {
                fis = new FileInputStream(file);
                bm = BitmapFactory.decodeStream(fis);
                bm.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                imageTask.image = new BitmapDrawable(bm);
                return true;
            } catch (Exception ex) {
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ex) {}
                }
            }
            return false;
        }

        protected boolean loadTexture(TextureTask textureTask)
        {
            File file;

            // Mask and header are made once and reused across retries; task.init() does not reset
            // them, so the HTTP worker receives the same objects.
            if (textureTask.mask == null) {
                textureTask.mask = new PixelBufferBitMask();
            }
            if (textureTask.header == null) {
                textureTask.header = new PixelBuffer.Header();
            }

            //for content version 1020, try the bundled resource first
            if (RootGameContext.instance().contentCdnVersion.equals("1020"))
            {
                textureTask.pixels = PixelBuffer.readS8iFromResource(textureTask.fileName, textureTask.mask, textureTask.header);
                if (textureTask.pixels != null) {
                    return true;
                }
            }

            // Existence is checked on the file derived from the URL, while the pixels are read
            // through PixelBuffer using the task's file name.
            file = ImageUtil.getFileForFullUrl(textureTask.url);
            if (file == null || !file.exists() || !file.canRead()) {
                textureTask.retries = getMaxRetries();
                return false;
            }
            textureTask.pixels = PixelBuffer.readS8iFromFile(textureTask.fileName, textureTask.mask, textureTask.header);

            return (textureTask.pixels != null);
        }

        protected int getMaxRetries() { return maxDiskRetries; }

        protected long getInitRetryInterval() { return initDiskInterval; }

        /**
         * Runs when disk retries are exhausted or the cache file is missing.
         */
        protected void end(Task task)
        {
            synchronized(tasks) {
                tasks.remove(task.url);
            }
            // Resetting retries, interval and due time lets the HTTP worker start its own backoff
            // from zero and try immediately.
            task.init();
            imageLoader.loadFromInternet(task);
        }
    }

    private static class HttpImageLoadingWorker
        extends ImageLoadingWorker
    {
        /**
         * One static client instance serves all requests of this worker class.
         */
        private static final HttpClient httpClient = new DefaultHttpClient();

        HttpImageLoadingWorker(ImageLoader _imageLoader)
        {
            super(_imageLoader);
        }

        protected int getMaxRetries() { return maxHttpRetries; }

        protected long getInitRetryInterval() { return initHttpInterval; }

        protected boolean loadImage(ImageTask imageTask)
        {
            HttpGet httpGet;
            HttpResponse httpResponse;
            HttpEntity entity;
            StatusLine statusLine;

            try {
                httpGet = new HttpGet(imageTask.url);
                httpResponse = httpClient.execute(httpGet);
                entity = httpResponse.getEntity();
                statusLine = httpResponse.getStatusLine();
                // A missing entity or status, or any status other than 200, fails the attempt and
                // leads to a backoff retry.
                if (entity == null || statusLine == null || statusLine.getStatusCode() != HttpStatus.SC_OK) {
                    return false;
                }
                BufferedInputStream inputStream = new BufferedInputStream(entity.getContent(), 8 * 1024);
                Bitmap bm = BitmapFactory.decodeStream(inputStream);

                if (bm == null) {
                    return false;
                }
                bm.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                // The image is saved as a PNG at the same URL-derived path the disk worker reads,
                // so a later request for this URL is served from disk.
                File storageDir = ImageUtil.getFileForFullUrl(imageTask.url);
                if (storageDir != null) {
                    if (storageDir.exists() || storageDir.createNewFile()) {
                        if (storageDir.canWrite()) {
                            try {
                                FileOutputStream fos = new FileOutputStream(storageDir);

                                try {
                                    // PNG is lossless, so the quality argument has no effect; any
                                    // write error is swallowed by the catch below and the
                                    // downloaded image is still delivered.
                                    bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                    fos.flush();
                                } finally {
                                    fos.close();
                                }
                            } catch (Exception ex) {}
                        }
                    }
                }
                imageTask.image = new BitmapDrawable(bm);
                return true;
            } catch (ClientProtocolException ex1) {
                Log.e("Storm8", "", ex1);
            } catch (IllegalStateException ex2) {
                Log.e("Storm8", "", ex2);
            } catch (UnknownHostException ex3) {
                Log.e("Storm8", "", ex3);
            } catch (NoRouteToHostException ex4) {
                Log.e("Storm8", "", ex4);
            } catch (IOException ex5) {
                // Other I/O errors are logged at debug level; every caught case returns false and
                // is retried.
                Log.d("Storm8", "Loading texture \"" + imageTask.url + "\" from server error:" + ex5.getMessage(), ex5);
            }
            return false;
        }

        protected boolean loadTexture(TextureTask textureTask)
        {
            HttpGet httpGet;
            HttpResponse httpResponse;
            HttpEntity entity;
            StatusLine statusLine;

            if (textureTask.mask == null) {
                textureTask.mask = new PixelBufferBitMask();
            }
            if (textureTask.header == null) {
                textureTask.header = new PixelBuffer.Header();
            }

            try {
                httpGet = new HttpGet(textureTask.url);
                httpResponse = httpClient.execute(httpGet);
                entity = httpResponse.getEntity();
                statusLine = httpResponse.getStatusLine();
                if (entity == null || statusLine == null || statusLine.getStatusCode() != HttpStatus.SC_OK) {
                    return false;
                }
                // The body is copied to the cache file first and the texture is then parsed from
                // disk, so a successful download also fills the cache.
                DataInputStream dis = new DataInputStream(new BufferedInputStream(entity.getContent(), 8 * 1024));
                File file = ImageUtil.getFileForFullUrl(textureTask.url);

                // Without a writable cache file the attempt fails and is retried later, even
                // though the download succeeded.
                if (file == null || (!file.exists() && !file.createNewFile()) || !file.canWrite()) {
                    return false;
                }
                DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
                // copy byte by byte until the end of the stream
                try {
                    // The loop ends only when readByte throws, normally an EOFException at end of
                    // stream; any other read error also ends it, leaving a partial file that the
                    // parse below may reject.
                    while (true) {
                        char c = (char)(dis.readByte());
                        dos.writeByte(c);
                    }
                } catch (IOException ex) {}
                dos.flush();
                dis.close();
                dos.close();
                // Parsed by file name; a null result falls through to return false and a retry.
                textureTask.pixels = PixelBuffer.readS8iFromFile(textureTask.fileName, textureTask.mask, textureTask.header);
                if (textureTask.pixels != null) {
                    return true;
                }
            } catch (ClientProtocolException ex1) {
                Log.e("Storm8", "", ex1);
            } catch (IllegalStateException ex2) {
                Log.e("Storm8", "", ex2);
            } catch (UnknownHostException ex3) {
                Log.e("Storm8", "", ex3);
            } catch (NoRouteToHostException ex4) {
                Log.e("Storm8", "", ex4);
            } catch (IOException ex5) {
                Log.d("Storm8", "Loading texture \"" + textureTask.url + "\" from server error:" + ex5.getMessage(), ex5);
            }
            return false;
        }

        // Log (response)
        private void logApi(HttpUriRequest httpUriRequest, HttpResponse httpResponse)
        {
            // Writes the request method, each response header and the status code to the debug
            // log; any exception while logging is ignored.
            try {
                Log.d("Storm8", "Fetch image Connection Info:");
                Log.d("Storm8", "  request method: " + httpUriRequest.getMethod());
                Log.d("Storm8", "  header:");
                Header[] headers = httpResponse.getAllHeaders();
                if (headers != null) {
                    for (Header header : headers) {
                        Log.d("Storm8", "    " + header.getName() + ": " + header.getValue());
                    }
                }
                StatusLine statusLine = httpResponse.getStatusLine();
                if (statusLine != null) {
                    Log.d("Storm8", "  status:" + statusLine.getStatusCode());
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Mutable state for one URL, shared by the worker that owns it; retries, interval and
     * nextLoadTime drive the backoff in reschedule() and bump().
     */
    private static class Task
    {
        protected int retries;
        protected int type;
        protected long interval;
        protected long nextLoadTime;

        protected String url;
        protected String fileName;

        Task(String _url, String _fileName) {
            url = _url;
            fileName = _fileName;
            init();
        }
        /**
         * Makes the task due immediately with no retry history; called on creation and again when
         * the disk worker hands it to the HTTP worker.
         */
        protected void init() {
            retries = 0;
            interval = 0;
            nextLoadTime = System.currentTimeMillis();
        }
        public String toString()
        {
            return (type == IMAGE ? "image:" : "texture:") + url;
        }
    }

    private static class ImageTask
        extends Task
    {
        protected BitmapDrawable image;

        ImageTask(String _url, String _fileName) {
            super(_url, _fileName);
            // Type is set after the base constructor runs; init() does not read it.
            this.type = IMAGE;
        }
    }

    private static class TextureTask
        extends Task
    {
        /**
         * Filled by the worker on success; mask and header are outputs of the PixelBuffer readers
         * and are passed to textureLoaded with the pixels.
         */
        protected RawPixelData pixels;
        protected PixelBufferBitMask mask;
        protected PixelBuffer.Header header;

        TextureTask(String _url, String _fileName) {
            super(_url, _fileName);
            this.type = TEXTURE;
        }
    }

    /**
     * Decodes synchronously on the calling thread, not through the workers; a null uri or any
     * failure, including a null decode result making setDensity throw, returns null.
     */
    public static BitmapDrawable createBitmapDrawableFromUri(Uri uri)
    {
        try {
            if (uri == null) {
                return null;
            }
            InputStream is = RootAppBase.instance().getApplicationContext().getContentResolver().openInputStream(uri);
            Bitmap bm = BitmapFactory.decodeStream(is);
            bm.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            return new BitmapDrawable(bm);
        } catch (Exception ex) {
            Log.d("Storm8", "ImageLoader.createBitmapDrawableFromUri:" + uri, ex);
            return null;
        }
    }

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static ImageLoader instance()
    {
        // The first call also creates the default drawable used for out-of-memory fallbacks.
        if (instance == null) {
            defaultImageDrawable = new BitmapDrawable();
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * This method starts the image download process.
     *
     * @param url Image that needs to be loaded
     */
    public void addTask(String url, String fileName, int type)
    {
        // Every request goes to the disk worker first, and the network is only tried after the
        // cache lookup fails.
        if (type == IMAGE) {
            loadFromDisk(new ImageTask(url, fileName));
        } else {
            loadFromDisk(new TextureTask(url, fileName));
        }
    }

    /**
     * Drops queued tasks in both workers; a task already loading is not in a map afterward, but if
     * it is a disk task that fails at the retry limit it is still handed to the HTTP worker.
     */
    public void clearTasks()
    {
        if (httpImageLoadingWorker != null) {
            httpImageLoadingWorker.clearTasks();
        }
        if (diskImageLoadingWorker != null) {
            diskImageLoadingWorker.clearTasks();
        }
    }

    /**
     * Starts the disk thread on first use, then queues or merges the task.
     */
    protected void loadFromDisk(Task task)
    {
        if (diskImageLoadingWorker == null)
        {
            diskImageLoadingWorker = new DiskImageLoadingWorker(this);
            diskImageLoadingWorker.start();
        }
        diskImageLoadingWorker.start(task);
    }

    /**
     * Called from the disk worker's end(), so the HTTP thread is created on that worker's thread
     * the first time a cache lookup gives up.
     */
    protected void loadFromInternet(Task task)
    {
        if (httpImageLoadingWorker == null)
        {
            httpImageLoadingWorker = new HttpImageLoadingWorker(this);
            httpImageLoadingWorker.start();
        }
        httpImageLoadingWorker.start(task);
    }

    /**
     * Sets the delegate notified when an image finishes loading.
     * @param imageLoadDelegate
     */
    public void setLoadImageDelegate(ImageDelegate imageLoadDelegate) {
        // Read on the UI thread when each image callback runs; null drops results.
        this.imageLoadDelegate = imageLoadDelegate;
    }

    /**
     * Read on the GL thread when each texture callback runs; null drops results.
     */
    public void setLoadTextureDelegate(TextureDelegate _textureLoadDelegate)
    {
        textureLoadDelegate = _textureLoadDelegate;
    }
}
