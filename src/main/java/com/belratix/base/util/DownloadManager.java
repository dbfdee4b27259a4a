/*
 * Downloads remote asset files into per-extension folders under the app cache directory, answers
 * whether a URL is already cached or shipped in the app's bundled asset list, and tracks when
 * content packages are complete. loadFile is the entry point: it attaches to a download already
 * under way, or answers at once from the cache or bundle, or hands the Download to startDownload.
 * startDownload registers it in downloadsInProgress and queues a PriorityRunnable on a five-thread
 * pool. The worker streams the HTTP body to disk, then posts writeDataOperationComplete or
 * writeDataOperationFailed to the UI thread to update shared maps and notify delegates. Package
 * progress is persisted by save and load, and stays inactive until startPendingDownloads sets
 * isDMInitDone.
 */
package com.belratix.base.util;

import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadManager {
	/**
	 * Location tags stored under "location" in savedFiles entries; "others" is the folder for
	 * extensions missing from fileTypesMap.
	 */
	private static final String kBundleLocation = "bundle";
	private static final String kCacheLocation = "cache";
	private static final String defaultCacheSubDir = "others";
	/**
	 * Each delegate is told once when a package first becomes complete in
	 * notifyPackageDelegatesIfNeeded.
	 */
	public List<PackageDelegate> packageDelegates = new ArrayList<PackageDelegate>();
	private static final String kFilesDownloadedKey = "filesDownloaded";
	/**
	 * Priority 1 sorts first in the pool queue because PriorityRunnable orders ascending; it is
	 * also the floor below which worker threads are not lowered.
	 */
	private static final int kHighestPriority = 1;
	private static final int kInitialCapacity = 10;
	private static final String kFilesKey = "files";
	private static final int kDefaultPriority = 10;
	private static DownloadManager _instance;
	/**
	 * Applied pairwise, in order, by pathForFullUrl through replaceAll, so each entry is a regex
	 * and "?" must be escaped; "_" is handled first so the underscores introduced by later
	 * replacements are not re-encoded.
	 */
	private static final String[] fromStr = { "_", "/", "\\?", "=", "&", ":" };
	private static final String[] toStr = { "_0", "_1", "_2", "_3", "_4", "_5" };
	/**
	 * Seconds, multiplied by the current try count to get the retry delay.
	 */
	private static final int RETRY_INTERVAL = 5;
	// number of retries
	private static final int MAX_RETRY_TIMES = 5;
	// number of workers in the thread pool
	private static final int MAX_WORKER_NUMBER = 5;
	/**
	 * filetypes organized by directory
	 */
	private static Map<String, String> fileTypesMap = new HashMap<String, String>();
	/**
	 * Idle clients for reuse, capped at five by checkInHttpClient.
	 */
	private static final Queue<HttpClient> httpClients = new LinkedList<HttpClient>();
	/**
	 * Asset listing with one bundled file path per line, read in the constructor.
	 */
	private static final String LIST_FILE = "asset_list.txt";
	static {
		// Maps a lower-case-as-written extension to a cache subfolder; matching is exact, so "PNG"
		// falls back to "others".
		fileTypesMap.put("jpg", "saved_images");
		fileTypesMap.put("jpeg", "saved_images");
		fileTypesMap.put("png", "saved_images");
		fileTypesMap.put("s8i", "saved_images");
		fileTypesMap.put("s8h", "saved_images");

		fileTypesMap.put("mp3", "saved_sounds");
		fileTypesMap.put("m4a", "saved_sounds");
		fileTypesMap.put("caf", "saved_sounds");
		fileTypesMap.put("wav", "saved_sounds");

		fileTypesMap.put("obj", "saved_images");
		fileTypesMap.put("s8s", "saved_images");
		fileTypesMap.put("sch", "saved_particles");

		fileTypesMap.put("json", "saved_json");
		fileTypesMap.put("bin", "saved_json");

		fileTypesMap.put("txt", "saved_txt");
	}
	/**
	 * Package handling in hasPackage and notifyPackageDelegatesIfNeeded stays off until
	 * startPendingDownloads sets this.
	 */
	private boolean isDMInitDone = false;

	/**
	 * Records the finished URL under its package in downloadedPackages and reports true if that
	 * package is, or has just become, complete. On the transition to complete it notifies
	 * delegates and calls downloadPackages to queue the next package.
	 */
	private boolean notifyPackageDelegatesIfNeeded(Download download) {
		if (ConfigManager.instance().boolValue("PACKAGES_ENABLED") == false) {
			return false;
		}
		if (!isDMInitDone)
			return false;
		if (download.packageIdentifier != null) {
			// An already complete package is neither re-recorded nor announced again.
			if (hasPackage(download.packageIdentifier)) {
				return true;
			}
			Map<String, Map<String, Boolean>> package_ = downloadedPackages.get(download.packageIdentifier);

			if (package_ == null) {
				package_ = new HashMap<String, Map<String, Boolean>>();
			}

			Map<String, Boolean> filesDownloaded = package_.get(kFilesDownloadedKey);

			if (filesDownloaded == null) {
				filesDownloaded = new HashMap<String, Boolean>();
			}

			// The key is the full URL including its "?v=" suffix, the same form hasPackage looks
			// up.
			filesDownloaded.put(download.url, true);
			package_.put(kFilesDownloadedKey, filesDownloaded);

			downloadedPackages.put(download.packageIdentifier, package_);

			if (hasPackage(download.packageIdentifier)) {
				for (PackageDelegate delegate : packageDelegates) {
					delegate.packageComplete(download.packageIdentifier);
				}
				// Chains package downloads: finishing one package starts queuing the next eligible
				// one.
				downloadPackages();
				return true;
			}
		}
		return false;

	}

	/**
	 * Called on the UI thread for downloads fetched by the pool, or synchronously inside loadFile
	 * when the file is already available.
	 */
	public static abstract interface DownloadDelegate {

		public abstract void downloadComplete(Download download);
	}

	public static abstract interface PackageDelegate {

		public abstract void packageComplete(String packageIdentifier);
	}

	/**
	 * One registration of a delegate with its caller data; the same delegate may appear several
	 * times with different data.
	 */
	private static class DownloadDelegateInfo implements Serializable {

		public StormHashMap delegateData;
		public DownloadDelegate delegate;

		public DownloadDelegateInfo(DownloadDelegate delegate, StormHashMap data) {
			this.delegate = delegate;
			this.delegateData = data;
		}
	}

	/**
	 * Only the package progress map is persisted; savedFiles and in-progress downloads are rebuilt
	 * at run time.
	 */
	private static class SerializableDownloadManager implements Serializable {

		private static final long serialVersionUID = -3415548653494170857L;
		public Map<String, Map<String, Map<String, Boolean>>> downloadedPackages;

		public SerializableDownloadManager(Map<String, Map<String, Map<String, Boolean>>> downloadedPackages) {
			this.downloadedPackages = downloadedPackages;
		}
	}

	/**
	 * State for one URL; the url doubles as the key in downloadsInProgress and savedFiles.
	 */
	public static class Download implements Serializable, Cloneable {
		private static final long serialVersionUID = -5740642224106592123L;
		public List<DownloadDelegateInfo> delegateInfos;
		public String filename;
		public boolean hasReceivedData;
		public boolean hasStarted;
		public boolean inBundle;
		public boolean isDownloading;
		public String packageIdentifier;
		public int priority;
		public String targetFile;
		public int tries;
		public String url;
		public boolean wasCached;

		public static Download downloadWithUrl(String url, DownloadManager.DownloadDelegate delegate) {
			return downloadWithUrl(url, delegate, null);
		}

		/**
		 * Matches delegates by identity and returns the data of the first match, or null when none
		 * is registered.
		 */
		public StormHashMap data(DownloadManager.DownloadDelegate delegate) {
			for (DownloadManager.DownloadDelegateInfo info : this.delegateInfos) {
				if (info == null || info.delegate != delegate) {
					continue;
				}
				return info.delegateData;
			}
			return null;
		}

		public boolean hasFinishedDownloading() {
			return DownloadManager.instance().isFileCached(this.url);
		}

		/**
		 * Object.clone is shallow, so the copy shares field values but drops the delegate list;
		 * returns null if cloning throws.
		 */
		public Download serializedVersion() {
			try {
				Download download = (Download) clone();
				download.delegateInfos = null;
				return download;
			} catch (Exception e) {
			}
			return null;
		}

		/**
		 * tries starts at 1 so the retry arithmetic in the worker allows five attempts in total.
		 */
		public static Download downloadWithUrl(String url, DownloadManager.DownloadDelegate delegate, StormHashMap delegateData) {
			Download download = new Download();
			download.url = url;
			download.delegateInfos = new ArrayList<DownloadManager.DownloadDelegateInfo>();
			download.tries = 1;

			if (delegate != null) {
				download.delegateInfos.add(new DownloadManager.DownloadDelegateInfo(delegate, delegateData));
			}

			download.filename = filenameFromUrl(url);
			return download;
		}
	}

	/**
	 * compareTo sorts lower numbers first, so the PriorityBlockingQueue hands out the most urgent
	 * download; equal priorities have no guaranteed order.
	 */
	static class PriorityRunnable implements Runnable, Comparable<PriorityRunnable> {

		private int priority;
		private Runnable runnable;

		public PriorityRunnable(int priority, Runnable runnable) {
			this.runnable = runnable;
			this.priority = priority;
		}

		@Override
		public void run() {
			runnable.run();
		}

		@Override
		public int compareTo(PriorityRunnable another) {
			if (priority == another.priority) {
				return 0;
			} else if (priority < another.priority) {
				return -1;
			} else {
				return 1;
			}
		}
	};

	/**
	 * operate to change download priority
	 * 
	 * @param d
	 * @param priority
	 */
	private void changeDownloadPriority(Download d, int priority) {
		// Starts the download if it is not marked as downloading; startDownload itself ignores
		// URLs already registered.
		d.priority = priority;

		if (!d.isDownloading) {
			startDownload(d);
		}
	}

	/**
	 * Keeps at most five idle clients; extra ones are simply dropped.
	 */
	static void checkInHttpClient(HttpClient httpClient) {
		synchronized (DownloadManager.httpClients) {
			if (DownloadManager.httpClients.size() < 5) {
				DownloadManager.httpClients.offer(httpClient);
			}
		}
	}

	static HttpClient checkOutHttpClient() {
		HttpClient httpClient;

		synchronized (DownloadManager.httpClients) {
			// poll returns null on an empty queue, which triggers creation of a fresh client
			// below.
			httpClient = DownloadManager.httpClients.poll();
		}

		if (httpClient == null) { // no http clients available
			httpClient = new DefaultHttpClient();
		}
		return httpClient;
	}

	/**
	 * Creates the folder and any parents; a failure is ignored and surfaces later when the file is
	 * written.
	 */
	private static void createCacheDirectoryIfNeeded(String name) {
		String path = cachePath() + "/" + name;
		File file = new File(path);
		if (!file.exists()) {
			try {
				file.mkdirs();
			} catch (Exception e) {
			}
		}
	}

	public static String defaultSoundUrlWithFileName(String fileName) {
		RootGameContext gameContext = GameContext.instance();
		// For example, a sound path "/snd", file "a.mp3" and version "7" give "/snd/a.mp3?v=7".
		return gameContext.appConstants.defaultSoundPath + "/" + fileName + "?v=" + gameContext.contentCdnVersion;
	}

	/**
	 * Depth-first: a subfolder's contents are removed before the subfolder, because File.delete
	 * fails on non-empty folders.
	 */
	private void deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			final int length = files.length;
			for (int i = 0; i < length; i++) {
				if (files[i].isDirectory()) {
					deleteDir(files[i]);
				}
				files[i].delete();
			}
		}
		dir.delete();
	}

	/**
	 * Walks the content package list, skipping packages already complete or locked by level, and
	 * queues every file of the first eligible package.
	 */
	private void downloadPackages() {
		AbstractMap packages = GameContext.instance().contentPackages;
		if (packages == null) {
			return;
		}
		GameContext gameContext = GameContext.instance();
		for (Map.Entry packageEntry : (Set<Map.Entry>) packages.entrySet()) {
			String packageName = (String) packageEntry.getKey();
			StormHashMap packageMap = (StormHashMap) packageEntry.getValue();

			if (hasPackage(packageName) || packageMap == null) {
				continue;
			}
			StormHashMap info = packageMap.getDictionary("info");
			if (info != null) {
				int level = info.getInt("level");
				// For example, a server level of 5 is skipped while the user's level is below 4.
				if (level > 0) {
					// level counting starts from 0 in server
					if ((level - 1) > gameContext.userInfo.getLevel()) {
						continue;
					}
				}
			}
			List<String> fileUrls = (List<String>) packageMap.getArray(kFilesKey);
			if (fileUrls != null) {
				for (String fileUrl : fileUrls) {
					// Files are requested with "?v=" plus the content version, matching the keys
					// hasPackage checks.
					loadFile(String.format(Locale.ENGLISH, "%s?v=%s", fileUrl, gameContext.contentCdnVersion), null, null, packageName);
				}
			}

			// Only one package is queued per call; the next one is queued when this one completes.
			break;
		}
	}

	private static String filenameFromUrl(String url) {
		boolean secondToLast = url.startsWith("http://graph.facebook.com");

		String[] url_arr = url.split("/");
		if (url_arr.length > 0) {

			if (secondToLast && url_arr.length > 1) {
				url = url_arr[url_arr.length - 2] + "_" + url_arr[url_arr.length - 1];
			} else {
				url = url_arr[url_arr.length - 1];
			}
		}
		int index = url.indexOf("?");
		if (index >= 0) {
			url = url.substring(0, index);
		}
		return url;
	}

	/**
	 * Wraps one HTTP fetch in a pool task carrying the download's priority; outcomes are always
	 * reported back on the UI thread so the shared maps are updated there.
	 */
	private PriorityRunnable getPriorityRunnable(final Download download) {
		return new PriorityRunnable(download.priority, new Runnable() {
			@Override
			public void run() {
				int threadPriority = Thread.currentThread().getPriority();
				// Drops the worker thread's priority by one while it downloads.
				if (threadPriority > DownloadManager.kHighestPriority) {
					Thread.currentThread().setPriority(threadPriority - 1);
				}

				// Create get request object using the URL string;
				try {
					HttpClient httpClient = checkOutHttpClient();
					// create GET request with the URL
					HttpGet request = new HttpGet(download.url);
					// makes a user friendly HTTP request against the URL
					HttpResponse response = httpClient.execute(request);
					HttpEntity entity = response.getEntity();
					StatusLine statusLine = response.getStatusLine();
					// if the HTTP status code is not OK according to doc we
					// were unable to retrieve anything
					if (entity == null || statusLine == null || statusLine.getStatusCode() != HttpStatus.SC_OK) {
						RootAppBase.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								writeDataOperationFailed(download);
							}
						});
						return;
					}
					// Example: filename "a.png" with content version "7" becomes
					// "<cache>/saved_images/a.png_2v_37".
					download.targetFile = pathForFullUrl(download.filename);

					InputStream is = entity.getContent();
					FileOutputStream os = new FileOutputStream(download.targetFile);

					Header contentEncoding = entity.getContentEncoding();

					// Bodies with gzip or deflate encoding are decompressed while streaming; any
					// other encoding is written as received.
					if (contentEncoding != null) {
						if (contentEncoding.getValue().equals("gzip")) {
							is = new GZIPInputStream(is);
						} else if (contentEncoding.getValue().equals("deflate")) {
							is = new InflaterInputStream(is);
						}
					}

					int read = 0;
					byte[] buf = new byte[4096];
					while ((read = is.read(buf)) > 0) {
						os.write(buf, 0, read);
					}

					is.close();
					os.close();

					checkInHttpClient(httpClient);
					download.hasReceivedData = true;
					// report completion on the UI thread
					RootAppBase.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							writeDataOperationComplete(download);
						}

					});
				} catch (IllegalStateException e) {
					RootAppBase.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							writeDataOperationFailed(download);
						}

					});
				} catch (Exception e) {
					// tries is post-incremented, so attempts 1 to 4 are retried after 10, 15, 20
					// and 25 seconds and the fifth failure is final.
					if (download.tries++ < MAX_RETRY_TIMES) {
						RootAppBase.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Unregistering first is needed, or startDownload would see the
								// URL still in progress and drop the retry.
								writeDataOperationFailed(download);
								// The scheduler thread only waits; the restart itself is posted
								// back to the UI thread.
								retriesScheduler.schedule(new Runnable() {
									@Override
									public void run() {
										RootAppBase.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												startDownload(download);
											}
										});
									}

								}, download.tries * RETRY_INTERVAL, TimeUnit.SECONDS);
							}
						});
					} else {
						RootAppBase.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								writeDataOperationFailed(download);
							}
						});
					}
				} 
				// Puts back the worker thread's original priority.
				Thread.currentThread().setPriority(threadPriority);
			}
		});
	}

	/**
	 * Core and maximum size are both five and the queue is unbounded, so at most five downloads
	 * run and the rest wait in priority order.
	 */
	private static ThreadPoolExecutor pool = new ThreadPoolExecutor(MAX_WORKER_NUMBER, MAX_WORKER_NUMBER, 10l, TimeUnit.SECONDS,
			new PriorityBlockingQueue<Runnable>());

	/**
	 * Created lazily on first call; construction reads the metadata file and the asset list.
	 */
	public static DownloadManager instance() {
		if (_instance == null) {
			_instance = new DownloadManager();
		}
		return _instance;
	}

	private static Map<String, String> cacheDirectoryMap() {
		return fileTypesMap;
	}

	private static String cachePath() {
		return RootAppBase.instance().getCacheDir().getAbsolutePath();
	}

	private boolean alreadySaving;
	private Timer saveTimer;
	/**
	 * Package name, then "filesDownloaded", then versioned file URL, then true; null when packages
	 * are disabled at load time.
	 */
	private Map<String, Map<String, Map<String, Boolean>>> downloadedPackages;
	/**
	 * Single thread used only to delay retries.
	 */
	static ScheduledThreadPoolExecutor retriesScheduler = new ScheduledThreadPoolExecutor(1);
	/**
	 * Keyed by URL; an entry blocks further startDownload calls for that URL until it is removed
	 * on completion or failure.
	 */
	Map<String, Download> downloadsInProgress;
	/**
	 * URL to {"name": filename, "location": "bundle" or "cache"}, kept only in memory.
	 */
	private Map<String, Map<String, String>> savedFiles;
	private Set<String> bundleFiles;

	/**
	 * load must run first so the maps exist; a missing or unreadable asset list leaves bundleFiles
	 * empty.
	 */
	private DownloadManager() {
		load();
		bundleFiles = new HashSet<String>();
		try {
			String line;
			InputStream is = RootAppBase.instance().getAssets().open(DownloadManager.LIST_FILE);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
			while ((line = reader.readLine()) != null) {
				bundleFiles.add(line);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Bundled copies are valid only while the server content version is null or equals the
	 * client's built-in version; otherwise null is returned, which never matches bundleFiles.
	 */
	private String bundlePathForFile(String filename) {
		final RootGameContext gameContext = GameContext.instance();
		String clientCdnVersion = ConfigManager.instance().stringValue("CLIENT_CONTENT_CDN_VERSION");
		String contentCdnVersion = gameContext.contentCdnVersion;
		if ((contentCdnVersion != null) && (!contentCdnVersion.equals(clientCdnVersion))){
			return null;
		}
		return filename;
	}

	private boolean isFileCachedInBundle(String url) {
		return savedFiles != null && savedFiles.get(url) != null && DownloadManager.kBundleLocation.equals(savedFiles.get(url).get("location"));
	}

	/**
	 * A missing or unreadable metadata file yields an empty state; downloadedPackages stays null
	 * when packages are disabled, and its readers return early in that case.
	 */
	private void load() {
		boolean packagesEnabled = ConfigManager.instance().boolValue("PACKAGES_ENABLED");
		SerializableDownloadManager serializableDownloadManager = (SerializableDownloadManager) SerializationHelper.deserializeObjectFromFile(metadataFilePath());
		if (serializableDownloadManager == null) {
			serializableDownloadManager = new SerializableDownloadManager(null);
		}

		downloadsInProgress = new HashMap<String, Download>(kInitialCapacity);
		savedFiles = new HashMap<String, Map<String, String>>();
		downloadedPackages = serializableDownloadManager.downloadedPackages;
		if (packagesEnabled && downloadedPackages == null) {
			downloadedPackages = new HashMap<String, Map<String, Map<String, Boolean>>>();
		}
	}

	/**
	 * For example, CLIENT_VERSION "1.2.3" gives "<cache>/download_metadata_1_2_3", so each client
	 * version keeps its own metadata file.
	 */
	private String metadataFilePath() {
		String version = ConfigManager.instance().stringValue("CLIENT_VERSION");
		String replacedVersion = version.replace('.', '_');
		return String.format(Locale.ENGLISH, "%s/download_metadata_%s", cachePath(), replacedVersion);
	}

	private void resumeDownloads() {
		if (downloadsInProgress != null) {
			for (Download download : downloadsInProgress.values()) {
				startDownload(download);
			}
		}
	}

	private Map<String, String> savedFileData(String name, String location) {
		Map<String, String> map = new HashMap<String, String>(2);
		map.put("name", name);
		map.put("location", location);
		return map;
	}

	/**
	 * Takes the text after the last dot, cut at "?", as the extension: "a.png?v=7" gives "png". A
	 * URL whose last dot is in the host gives a non-matching extension and lands in "others". The
	 * folder is created as a side effect.
	 */
	private static String savedFileDirectory(String url) {
		if (url == null) {
			return null;
		}
		String ext = null;
		int index = url.lastIndexOf(".");
		if (index >= 0) {
			ext = url.substring(index + 1);
			index = ext.indexOf("?");
			if (index >= 0) {
				ext = ext.substring(0, index);
			}
		}

		String path = null;
		if (ext != null) {
			path = cacheDirectoryMap().get(ext);
		}
		if (path == null) {
			path = DownloadManager.defaultCacheSubDir;
		}
		createCacheDirectoryIfNeeded(path);
		return cachePath() + "/" + path;
	}

	/**
	 * Registration happens before submission, so a second call for the same URL is ignored; if the
	 * pool rejects the task, the entry is removed again.
	 */
	final void startDownload(Download download) {
		if (download == null) {
			return;
		}

		if (downloadsInProgress.get(download.url) != null) {
			return; // download in progress!
		}
		downloadsInProgress.put(download.url, download);
		try {
			pool.execute(getPriorityRunnable(download));
		} catch (Exception e) {
			writeDataOperationFailed(download);
		}
	}

	/**
	 * Runs on the UI thread: records the file as cached, calls every delegate, unregisters the URL
	 * and then updates package progress.
	 */
	final void writeDataOperationComplete(Download download) {
		download.wasCached = true;
		savedFiles.put(download.url, savedFileData(download.filename, kCacheLocation));

		if (download.delegateInfos != null) {
			for (DownloadDelegateInfo delegateInfo : download.delegateInfos) {
				if (delegateInfo.delegate != null) {
					delegateInfo.delegate.downloadComplete(download);
				}
			}
		}
		downloadsInProgress.remove(download.url);
		notifyPackageDelegatesIfNeeded(download);
	}

	final void writeDataOperationFailed(Download download) {
		downloadsInProgress.remove(download.url);
	}

	/**
	 * Reads up to 8 KB of the metadata file into a zeroed buffer, overwrites 1000 random spots
	 * with the marker bytes, and writes the full 8 KB back over the file; read and write errors
	 * are ignored.
	 */
	public void corruptCache() {
		{

			byte[] dms = new byte[1024 * 8];
			try {
				FileInputStream fis = new FileInputStream(metadataFilePath());
				fis.read(dms, 0, 1024 * 8);
			} catch (Exception e) {
			}

			byte[] garbageBuf = "GARRAGE".getBytes();
			for (int i = 0; i < 1000; i++) {
				// The index range keeps each 7-byte marker inside the buffer.
				int index = (int) (Math.random() * (dms.length - garbageBuf.length - 1));
				for (int j = 0; j < garbageBuf.length; j++) {
					dms[index + j] = garbageBuf[j];
				}
			}
			try {
				FileOutputStream fos = new FileOutputStream(metadataFilePath());
				fos.write(dms);
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Removes every file and folder directly in the cache directory except the metadata file;
	 * savedFiles is left as is, but isFileCached re-checks the disk for cache entries.
	 */
	public void deleteAllCachedFilesExceptMeta() {
		File d = new File(cachePath());
		String metaPath = metadataFilePath();
		File[] files = d.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getAbsolutePath().equals(metaPath)) {
					continue;
				}
				if (f.isDirectory()) {
					deleteDir(f);
				} else {
					f.delete();
				}
			}
		}

	}

	public void deleteCachedFile(String url) {
		// Bundled entries are skipped and only cache entries are removed, both from savedFiles and
		// from disk.
		if (isFileCachedInBundle(url)) {
			// bundled files can't be deleted, only downloaded ones
			return;
		}
		String path = getCachedFile(url);
		if (path == null) {
			return;
		}
		savedFiles.remove(url);
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	public void deleteMetaFile() {
		File mfile = new File(metadataFilePath());
		if (mfile.exists()) {
			mfile.delete();
		}
	}

	/**
	 * An exact match returns just that file; otherwise every file with the prefix is returned,
	 * sorted by extension. For example, prefix "bg" over "bg.png" and "bg_1.jpg" gives
	 * ["bg_1.jpg", "bg.png"].
	 */
	public List<String> getBundleFilesWithPrefix(String prefix) {
		List<String> result = new ArrayList<String>();
		for (String file : bundleFiles) {
			if (!file.startsWith(prefix)) {
				continue;
			}
			if (file.equals(prefix)) {
				result.clear();
				result.add(file);
				return result;
			}
			result.add(file);
		}
		// Ordering files by extension.
		Collections.sort(result, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				String lhsstr = lhs.substring(lhs.lastIndexOf(".") + 1);
				String rhsstr = rhs.substring(rhs.lastIndexOf(".") + 1);
				return lhsstr.compareTo(rhsstr);
			}
		});
		return result;
	}

	/**
	 * Resolves a cached URL to the encoded path under the cache directory, or to the asset name
	 * for bundled entries, which becomes null when content versions differ.
	 */
	public String getCachedFile(String url) {
		String localPath = null;
		if (isFileCached(url)) {
			Map<String, String> meta = savedFiles.get(url);
			String loc = meta.get("location");
			String file = meta.get("name");
			if (loc.equals(kCacheLocation)) {
				localPath = pathForFullUrl(file);
			} else if (loc.equals(kBundleLocation)) {
				localPath = bundlePathForFile(file);
			}
		} 
		return localPath;
	}

	/**
	 * The do/while runs once, with break used as an early exit; it opens bundled files from the
	 * app assets and others from disk.
	 */
	public InputStream getIuputStream(Download download) {
		InputStream stream = null;

		do {
			if (!download.wasCached || download.targetFile == null) {
				break;
			}

			if (isFileCachedInBundle(download.url)) {
				try {
					stream = RootAppBase.instance().getAssets().open(download.targetFile);
				} catch (Exception e) {
					break;
				}
				break;
			} else {
				try {
					stream = new FileInputStream(download.targetFile);
				} catch (Exception e) {
					break;
				}
				break;
			}
		} while (true);

		// When no stream is available, the download is marked uncached and restarted, and null is
		// returned; delegates hear about the file when the fetch completes.
		if (stream == null) {
			download.wasCached = false;
			download.inBundle = false;
			startDownload(download);
			return null;
		}
		return stream;
	}

	/**
	 * A package counts as complete when the server lists no such package or no files for it;
	 * otherwise every listed file URL plus "?v=" and the content version must be marked true.
	 */
	public boolean hasPackage(String packageName) {
		if (ConfigManager.instance().boolValue("PACKAGES_ENABLED") == false) {
			return false;
		}
		if (!isDMInitDone)
			return false;
		RootGameContext gameContext = GameContext.instance();
		StormHashMap package_ = gameContext.contentPackages.getDictionary(packageName);
		Map<String, Map<String, Boolean>> localPackage = downloadedPackages.get(packageName);
		if (package_ == null) {
			return true;
		}
		List<String> files = (List<String>) package_.getArray("files");
		if (files == null) {
			return true;
		}
		if (localPackage == null) {
			return false;
		}
		Map<String, Boolean> filesDownloaded = localPackage.get(kFilesDownloadedKey);
		if (filesDownloaded == null) {
			return false;
		}
		if (files != null) {
			for (String fileUrl : files) {
				if (fileUrl == null) {
					continue;
				}
				Boolean contains = filesDownloaded.get(fileUrl + "?v=" + gameContext.contentCdnVersion);
				if (contains == null || !contains) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean isBundled(String file) {
		return bundleFiles.contains(file);
	}

	public boolean isDownloadStarted(String url) {
		Download download = downloadsInProgress.get(url);
		// True only for a registered download that loadFile has marked as started.
		return (download != null && download.hasStarted);
	}

	/**
	 * Cache entries are checked on disk, so deleted files count as uncached; bundle entries count
	 * as cached without any file check.
	 */
	public boolean isFileCached(String url) {
		if (savedFiles == null || savedFiles.get(url) == null) {
			return false;
		}
		Map<String, String> meta = savedFiles.get(url);
		String loc = meta.get("location");
		if (kCacheLocation.equals(loc)) {
			String path = pathForFullUrl(meta.get("name"));
			return new File(path).exists();
		}
		return true;
	}

	public void loadFile(final String url, DownloadDelegate delegate) {
		loadFile(url, delegate, null);
	}

	/**
	 * Delegates match by identity and data by equals, with null data matching only null.
	 */
	public void removeDelegate(DownloadDelegate delegate, StormHashMap data) {
		if (downloadsInProgress != null) {
			for (Download download : downloadsInProgress.values()) {
				if (download.delegateInfos == null) {
					continue;
				}
				List<DownloadDelegateInfo> delegatesToRemove = new ArrayList<DownloadDelegateInfo>();
				for (DownloadDelegateInfo delegateInfo : download.delegateInfos) {
					if (delegate == delegateInfo.delegate) {
						if ((data == null && delegateInfo.delegateData == null) || (data != null && data.equals(delegateInfo.delegateData))) {
							delegatesToRemove.add(delegateInfo);
						}
					}
				}
				download.delegateInfos.removeAll(delegatesToRemove);
			}
		}
	}

	/**
	 * Only package progress is saved. If a save is already running, one daemon timer retries after
	 * a second; otherwise any pending timer is cancelled and the file is written, with errors
	 * ignored.
	 */
	public void save() {
		if (ConfigManager.instance().boolValue("PACKAGES_ENABLED") == false) {
			return;
		}
		if (alreadySaving) {
			if (saveTimer == null) {
				saveTimer = new Timer(true);
				saveTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						save();
					}

				}, 1000);
			}
		} else {
			alreadySaving = true;

			if (saveTimer != null) {
				saveTimer.cancel();
				saveTimer = null;
			}

			try {
				FileOutputStream fos = new FileOutputStream(metadataFilePath());
				SerializationHelper.serializeObject(new SerializableDownloadManager(downloadedPackages), fos);
			} catch (Exception e) {
			}
			alreadySaving = false;
		}

	}

	/**
	 * Enables package handling, then queues each configured file the user's level allows, using
	 * priority 10 when none is given, and finally queues the first incomplete package.
	 */
	public void startPendingDownloads() {
		isDMInitDone = true;
		resumeDownloads();
		AbstractMap filesToDownload = GameContext.instance().filesToDownload;
		if (filesToDownload != null) {
			final GameContext gameContext = GameContext.instance();
			for (Map.Entry downloadEntry : (Set<Map.Entry>) filesToDownload.entrySet()) {
				String url = (String) downloadEntry.getKey();
				StormHashMap dict = (StormHashMap) downloadEntry.getValue();
				if (dict == null) {
					continue;
				}
				int level = dict.getInt("level");
				if (level > 0) {
					// level counting starts from 0 in server
					if ((level - 1) > gameContext.userInfo.getLevel()) {
						continue;
					}
				}
				String packageName = dict.getString("package");
				int priority = dict.getInt("priority");
				if (priority == 0) {
					priority = kDefaultPriority;
				}
				loadFile(String.format(Locale.ENGLISH, "%s?v=%s", url, gameContext.contentCdnVersion), null, null, packageName, priority);
			}
		}
		downloadPackages();
	}

	public void loadFile(String url, DownloadDelegate delegate, StormHashMap data) {
		loadFile(url, delegate, data, null);
	}

	public void loadFile(String url, DownloadDelegate delegate, StormHashMap data, String packageName) {
		loadFile(url, delegate, data, packageName, kDefaultPriority);
	}

	/**
	 * Joins a started download by adding the delegate; otherwise prepares the Download and answers
	 * at once from the cache or the bundle. Only when neither has the file is a network fetch
	 * started.
	 */
	public void loadFile(String url, DownloadDelegate delegate, StormHashMap data, String packageName, int priority) {
		Download download = downloadsInProgress.get(url);
		if ((download != null && download.hasStarted)) {
			// download already in progress. we just add the delegate, and return
			if (delegate != null) {
				if (download.delegateInfos == null) {
					download.delegateInfos = new ArrayList<DownloadManager.DownloadDelegateInfo>();
				}
				download.delegateInfos.add(new DownloadDelegateInfo(delegate, data));
			}
			return;
		} else if (download == null) {
			download = Download.downloadWithUrl(url, delegate, data);
		}
		download.hasStarted = true;
		download.wasCached = false;
		download.priority = priority;
		download.packageIdentifier = packageName;

		// A non-empty resolved path is needed; a bundled entry whose versions no longer match
		// resolves to null and falls through to the checks below.
		if (isFileCached(download.url)) {
			String path = getCachedFile(download.url);
			if ((path != null) && (path.length() > 0)) {
				download.wasCached = true;
				download.targetFile = path;
			}
		}

		if (!ConfigManager.instance().boolValue("ARTIST_BUILD")) {
			if (!download.wasCached) {
				// A null path also makes the contains check below fail.
				String path = bundlePathForFile(download.filename);  //This returns null if CLIENT_CONTENT_CDN_VERSION and contentCdnVersion are different
				String fullurl = pathForFullUrl(download.filename);

				if (bundleFiles.contains(path)) {
					download.wasCached = true;
					download.targetFile = path;
					download.inBundle = true;
					savedFiles.put(download.url, savedFileData(download.filename, kBundleLocation));
				} else if (new File(fullurl).exists()) {
					download.wasCached = true;
					String filePath = fullurl;
					download.targetFile = filePath;
					savedFiles.put(download.url, savedFileData(download.filename, kCacheLocation));
				}
			}

			if (download.wasCached) {
				// The URL may have been registered by an earlier startDownload, so it is cleared
				// before delegates run.
				downloadsInProgress.remove(url);

				if (download.delegateInfos != null) {
					for (DownloadDelegateInfo delegateInfo : download.delegateInfos) {
						if (delegateInfo.delegate != null) {
							delegateInfo.delegate.downloadComplete(download);
						}
					}
				}
				// Delegates are called synchronously on the caller's thread in this branch.
				notifyPackageDelegatesIfNeeded(download);
				return;
			}
		} // end of check that we are not in artist mode

		// if it's not slot don't allow sound dloads
		if (RootAppBase.SLOT() == false && url.contains("/sounds/")) {
			return;
		}

		// A caller waiting on a delegate jumps ahead of background downloads by taking priority 1.
		if (delegate != null) {
			download.priority = DownloadManager.kHighestPriority;
		}
		startDownload(download);
	}

	/**
	 * Builds the local path: the folder comes from the extension, "?v=" plus the content version
	 * is appended when no "v=" exists, then reserved characters are encoded. For example, "a.png"
	 * with version "7" becomes "<cache>/saved_images/a.png_2v_37".
	 */
	static String pathForFullUrl(String fullUrl) {

		String path = savedFileDirectory(fullUrl);
		final String vStr = "v=";
		final int vIndex = fullUrl.indexOf(vStr);
		// if does not contain v parameter
		if (vIndex < 0) {
			fullUrl = String.format(Locale.ENGLISH, "%s?v=%s", fullUrl, GameContext.instance().contentCdnVersion);
		}

		for (int i = 0; i < fromStr.length; i++) {
			// encoding the string
			fullUrl = fullUrl.replaceAll(fromStr[i], toStr[i]);
		}
		return path + "/" + fullUrl;
	}
}
