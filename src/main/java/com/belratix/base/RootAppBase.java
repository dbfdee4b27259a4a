/*
 * Application-wide hub for the app's activities, sound, preferences, threads and network
 * callbacks. onCreate starts crash reporting, copies manifest meta-data into AppConfig, builds the
 * activity stack, sound pool, preferences and main-thread Handler, registers screen
 * on/off/user-present broadcasts and starts a one-second timer that calls trimMemory. Static
 * helpers reach the running instance through the "AppBase" value of ConfigManager, so that value
 * must be registered before they are used. Activities are tracked newest-first in activityStack,
 * and when it is empty the game activity from CallCenter serves as the current one. Static variant
 * flags pick the game type, and the HAS_ queries combine them into feature switches.
 */
package com.belratix.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import androidx.multidex.MultiDexApplication;

import com.bugsnag.android.Bugsnag;
import com.belratix.app.AppConfig;
import com.belratix.app.R;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.controllers.DeviceStateBroadcastReceiver;
import com.belratix.base.controllers.MusicController;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.ConnectionErrorDialogView;
import com.belratix.base.view.MandatoryDialogView;
import com.belratix.base.view.ProcessingView;
import com.belratix.dolphin.drive.TextureManager;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Supplies the StormApiDelegate callbacks willReceiveResult, didReceiveResult and completed;
 * login, registerActivities, showDialogOnLogin, loadSound() and populateCachedData are empty here
 * and do nothing unless overridden.
 */
public class RootAppBase extends MultiDexApplication implements StormApiDelegate {

    protected boolean                  apiCallCompleted;
    protected boolean                  hasRequestedPushNotification;

    /**
     * Reset to false in onCreate; nothing in this class sets it to true.
     */
    public static boolean              hasLoaded      = false;
    public static boolean              isNetworkAlive;
    /**
     * Read and set by didReceiveResult: the first result only arms it, and later results show the
     * login dialog.
     */
    public static boolean              dialogPending = false;
    public static boolean              isRunningEagleView;

    /**
     * Index 0 is the current activity and index 1 the previous one; pushActivity adds at the front
     * and popActivity removes from anywhere.
     */
    protected LinkedList<S8ActivityBase> activityStack;
    protected Handler                  handler;

    protected ImageView titleImage;

    protected long syncTime;

    protected StormHashMap             loginCallResult;

    protected SharedPreferences        preferences;

    /**
     * Non-null exactly while showProcessing's overlay is up; hideProcessing clears it so the next
     * showProcessing builds a fresh view.
     */
    protected ProcessingView  processingView;
    protected boolean         offlineCachePopulated;
    /**
     * Maps a raw resource name to the sound id returned by SoundPool.load; playSound(String) looks
     * names up here.
     */
    protected Hashtable<String, Integer> loadedSounds = new Hashtable<String, Integer>();
    protected SoundPool soundPool;

    /**
     * Game-variant flags, false until assigned; the static getters below return them and the HAS_
     * queries combine them.
     */
    protected static boolean NIGHTCLUB_STORY;

    protected static boolean NEW_ITEM_MOVE_MODE;

    protected static boolean USE_BLOCK_EXPANSION;

    protected static boolean FARM_STORY;

    protected static boolean CITY_STORY;

    protected static boolean RESTAURANT_STORY;

    protected static boolean BAKERY_STORY;

    protected static boolean TREASURE_STORY;

    protected static boolean FASHION_STORY;

    protected static boolean ZOO_STORY;

    protected static boolean ZOO_STORY2;

    protected static boolean PETSHOP_STORY;

    protected static boolean RPG_STORY;

    protected static boolean CRIME_STORY;

    protected static boolean EMPIRE_STORY;

    protected static boolean ANIMAL_STORY;

    protected static boolean SLOT;

    /**
     * Returns false here, so playSound(int) plays nothing unless a subclass overrides this.
     */
    public boolean canPlaySound() {
        return false;
    }

    public static boolean ANIMAL_STORY() {
        return ANIMAL_STORY;
    }

    public static boolean BAKERY_STORY() {
        return BAKERY_STORY;
    }

    public static boolean CITY_STORY() {
        return CITY_STORY;
    }

    public static boolean CREATURE_STORY() {
        return false;
    }

    public static boolean CRIME_STORY() {
        return CRIME_STORY;
    }

    public static boolean EMPIRE_STORY() {
        return EMPIRE_STORY;
    }

    public static boolean FARM_STORY() {
        return FARM_STORY;
    }

    public static boolean FASHION_STORY() {
        return FASHION_STORY;
    }

    /**
     * True for every variant except city and empire; with all flags false it returns true.
     */
    public static boolean HAS_4DAY_DAILY_BONUS() {
        return !RootAppBase.CITY_STORY() && !RootAppBase.EMPIRE_STORY();
    }

    public static boolean HAS_CATEGORY_ACTIVTIY() {
        return RootAppBase.CITY_STORY() || RootAppBase.EMPIRE_STORY();
    }

    public static boolean HAS_CONTRACTS() {
        // True if any one of the seven listed variants is set, e.g. only BAKERY_STORY true gives
        // true.
        return RootAppBase.CITY_STORY() || RootAppBase.RESTAURANT_STORY() || RootAppBase.BAKERY_STORY() || RootAppBase.FASHION_STORY() || RootAppBase.ZOO_STORY()
                || RootAppBase.NIGHTCLUB_STORY() || RootAppBase.EMPIRE_STORY();
    }

    public static boolean HAS_ON_BOARD_EXPANSION() {
        return !RootAppBase.EMPIRE_STORY();
    }

    public static boolean HAS_TABLES_AND_CHAIRS() {
        return RESTAURANT_STORY || BAKERY_STORY || NIGHTCLUB_STORY;
    }

    public static boolean HAS_UNLOCK_FOR_GEMS() {
        return !RootAppBase.EMPIRE_STORY();
    }

    public static boolean HAS_WALLS_AND_GROUND() {
        return RootAppBase.RESTAURANT_STORY() || RootAppBase.BAKERY_STORY() || RootAppBase.FASHION_STORY() || RootAppBase.NIGHTCLUB_STORY();
    }

    public static boolean NIGHTCLUB_STORY() {
        return NIGHTCLUB_STORY;
    }

    public static boolean PETSHOP_STORY() {
        return PETSHOP_STORY;
    }

    public static boolean PET_HOTEL_STORY() {
        return false;
    }

    public static boolean RESTAURANT_STORY() {
        return RESTAURANT_STORY;
    }

    public static boolean RPG_STORY() {
        return RPG_STORY;
    }

    public static boolean SLOT() {
        return SLOT;
    }

    public static boolean TREASURE_STORY() {
        return TREASURE_STORY;
    }

    public static boolean ZOO2_STORY() {
        return ZOO_STORY2;
    }

    public static boolean ZOO_STORY() {
        return ZOO_STORY;
    }

    public void completed(Object info) {
    }

    /**
     * maxmem is cached on the first call; the result is heap headroom, max heap minus heap
     * reserved so far, e.g. 256 MB max and 100 MB reserved gives 156 MB, ignoring free space
     * inside the reserved part.
     */
    public static long getAvailableMemory() {
        if (maxmem == 0) {
            maxmem = Runtime.getRuntime().maxMemory();
        }

        return maxmem - Runtime.getRuntime().totalMemory();
    }

    /**
     * Negative when the system's free memory is below its low-memory threshold; before onCreate
     * sets am it returns Long.MAX_VALUE, so trimMemory then does nothing.
     */
    public static long getSysAvailMemory() {
        if (am != null) {
            am.getMemoryInfo(sysmeminfo);
            return sysmeminfo.availMem - sysmeminfo.threshold;
        }
        return Long.MAX_VALUE;
    }

    public static long getTotalAllocatedMemory() {
        Debug.getMemoryInfo(meminfo);
        // getTotalPss reports kilobytes, so multiplying by 1024 gives bytes; meminfo is one shared
        // static object refilled on each call.
        return meminfo.getTotalPss() * 1024;
    }

    public static long getVMAllocatedMemory() {
        // this gives the total allocated memory for VM
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    /**
     * Reads the version name through the current activity's PackageManager; returns null only when
     * the package lookup throws NameNotFoundException.
     */
    public static String getVersionName() {
        Context context;
        try {
            context = ((RootAppBase)ConfigManager.instance().getValue("AppBase")).currentActivity();

            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                context.getPackageName(), 0);
            return info.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void hideProcessing() {
        RootAppBase base = instance();

        // Clearing the field after hiding lets showProcessing create a new overlay next time.
        if (base.processingView != null) {
            ViewUtil.hideOverlay(base.processingView);
            base.processingView = null;
        }
    }

    public static RootAppBase instance() {
        return (RootAppBase)ConfigManager.instance().getValue("AppBase");
    }

    /**
     * True while this app's process is the foreground process; false before onCreate has set up
     * the ActivityManager.
     */
    public static boolean isAppOnForeground() {
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = instance().getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // A process counts only if it is at foreground importance and its name equals this
            // app's package name.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when at least one activity resolves the intent under MATCH_DEFAULT_ONLY; a null intent
     * gives false.
     */
    public static boolean isCallable(Intent intent) {
        if (intent == null) {
            return false;
        }
        List<ResolveInfo> list =
            ((RootAppBase)ConfigManager.instance().getValue("AppBase")).getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        return list.isEmpty() == false;
    }

    public static boolean isCurrentGLThread() {
        // False whenever CallCenter has no game activity.
        return CallCenter.getGameActivity() != null ? CallCenter.getGameActivity().isCurrentGLThread() : false;
    }

    public static boolean isCurrentUIThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * className is "XViewController.section"; the first part maps to an activity name, e.g.
     * "ShopViewController.gems" targets "ShopActivity" with section "gems". If that activity is
     * already current only the section changes; otherwise the section is stored through CallCenter
     * and the activity started. Any exception is only logged.
     */
    public static void jumpToPage(String className, int enterAnim, int transitAnim, int exitAnim) {
        /* className: ViewController.sectionId */
        String[] t = className.split("\\.");

        RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");

        try {
            S8ActivityBase currentActivity = appBase.currentActivity();
            Intent intent = CallCenter.getActivityIntent(appBase, t[0].replace("ViewController", "Activity"));

            if (currentActivity.getClass().getName().equals(intent.getComponent().getClassName())) {
                if (t.length > 1) {
                    currentActivity.jumpToSection(t[1]);
                }
            }
            else {
                if (t.length > 1) {
                    CallCenter.set(t[0].replace("ViewController", "Activity"), "currentSection", t[1]);
                }
                // isBackgroundActivity returns false here, so by default the three-animation
                // transitToActivity path is taken.
                if (instance().isBackgroundActivity(currentActivity)) {
                    currentActivity.startActivity(intent, enterAnim, exitAnim);
                }
                else {
                    currentActivity.transitToActivity(intent, enterAnim, transitAnim, exitAnim);
                }
            }
        }
        catch (Exception e) {
            Log.d("Storm8", "jump to page \"" + className + "\" failed", e);
        }
    }

    public static SharedPreferences preferences() {
        return ((RootAppBase)ConfigManager.instance().getValue("AppBase")).getPreferences();
    }

    /**
     * Runs inline on the GL thread, otherwise queues to the game activity; with no game activity
     * the action is not run.
     */
    public static void runOnGLThread(Runnable action) {
        if (isCurrentGLThread()) {
            /* run immediately when we are on GL thread. */
            action.run();
        }
        else if (CallCenter.getGameActivity() != null) {
            CallCenter.getGameActivity().queueGLEvent(action);
        }
    }

    public static void runOnUiThread(Runnable action) {
        // Passes immediate=false, so the action is always posted to the handler, even when called
        // on the UI thread.
        runOnUiThread(action, false);
    }

    public static void runOnUiThread(Runnable action, boolean immediate) {
        // Runs inline only when both on the UI thread and immediate is true; otherwise it is
        // posted and runs after the current message.
        if (isCurrentUIThread() && immediate) {
            /* run immediately when we are on UI thread. */
            action.run();
        }
        else {
            ((RootAppBase)ConfigManager.instance().getValue("AppBase")).handler.post(action);
        }
    }

    public static void showProcessing() {
        RootAppBase base = instance();

        if (base.currentActivity() != null && base.processingView == null) {
            base.processingView = new ProcessingView(base.currentActivity());
            ViewUtil.showOverlay(base.processingView);
        }
    }

    public S8ActivityBase currentActivity() {
        // Falls back to the game activity when the stack is empty, so it can return null if
        // CallCenter has none.
        return activityStack.size() == 0 ? CallCenter.getGameActivity() : activityStack.getFirst();
    }

    public void didReceiveResult(StormHashMap result) {
        // Music settings are synced on every result, before the dialog check.
        MusicController.instance().syncMusicSettings();

        /* only need one if pending. */
        if (dialogPending) {
            showDialogOnLogin();
        }
        else {
            // dialogPending is never cleared in this class, so once armed every later result calls
            // showDialogOnLogin.
            dialogPending = true;
        }
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public boolean isBackgroundActivity(S8ActivityBase activity) {
        return false;
    }

    public  void loadSound(){}

    protected void loadSound(String name){
    	try {
    		// Looks up the R.raw field whose name equals name, so name must be a raw resource
    		// identifier; if the lookup or load throws, the sound is not registered and
    		// playSound(name) later logs an error.
    		int resID = R.raw.class.getField(name).getInt(null);
    		int id = soundPool.load(this, resID, 1);
    		loadedSounds.put(name, id);
            Log.d("Storm8", "loaded sound " + name);
    	} catch (Exception e) {
            Log.e("Storm8", "Unable to load the sound named " + name);
    	}
    }

    public void login() {
    }

    protected void populateCachedData(StormHashMap mergedResults) {
    }

    /*
     * The collection of the registerActivity statement is very likely to be
     * maintained in the hierarchy of extended AppBase in the client library for
     * different games. the invocation should always happen in onCreate()
     * method.
     */
    protected void registerActivities() {
    }

    public void showDialogOnLogin() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Started first so failures in the rest of onCreate are reported.
        Bugsnag.start(this);

        /* set up resource helper. */
        ApplicationInfo info = getApplicationInfo();
        String packageName = info.packageName;

        ResourceHelper.setApkFile(info.sourceDir);

        AppConfig.init();

        /* read market source and iap flag from the manifest meta-data. */
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            // Missing meta-data leaves AppConfig defaults; a missing "enable_iap" key reads as
            // false, and any exception here is ignored.
            if (bundle != null) {
                String installSource = bundle.getString("market_source");
                if (installSource != null) {
                    AppConfig.MARKET_SOURCE = installSource;
                }
                AppConfig.ENABLE_IAP = bundle.getBoolean("enable_iap");
            }
        } catch (Exception ex) {
        }

        // These fields are set before registerActivities and the receivers, which may rely on
        // them.
        activityStack = new LinkedList<S8ActivityBase>();
        syncTime = 0L;
        titleImage = null;
        hasLoaded = false;
        apiCallCompleted = false;

        // At most 3 sounds play at once, on the music stream; 0 is the sample-rate quality
        // argument.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        // Preferences file is named after the package and is private to the app.
        preferences = getSharedPreferences(packageName, MODE_PRIVATE);
        System.out.println("Setting preferences");

        // Bound to the Looper of the thread running onCreate, the main thread, which runOnUiThread
        // posts to.
        handler = new Handler();

        /* these pre-register activities should always be present. */
        registerActivities();

        // Handle screen on/off and unlock
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);

        // From API 33 the overload that takes an export flag is used; older releases use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(new DeviceStateBroadcastReceiver(), intentFilter, RECEIVER_EXPORTED);
        }
        else {
            registerReceiver(new DeviceStateBroadcastReceiver(), intentFilter);
        }

        // Until this assignment the memory and foreground queries return their defaults.
        am = ((ActivityManager)getSystemService(ACTIVITY_SERVICE));
        Timer timer = new Timer("MemMonitor");
        final RootAppBase appBase = this;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                appBase.trimMemory();
            }
        };
        // First run is immediate, then every 1000 ms on the timer's own thread, not the UI thread.
        timer.schedule(task, 0, 1000);
    }

    @Override
    public void onLowMemory() {
        // Drops both S8Bitmap caches before the framework's own handling.
        S8Bitmap.clearBitmapCache();
        S8Bitmap.clearDataCache();
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public void playSound(int streamID) {
        if (canPlaySound()) {
            soundPool.play(streamID, 1f, 1f, 0, 0, 1f);
        }
    }

    public void playSound(String key) {
        // Unknown keys, including names whose loadSound failed, are logged and play nothing.
        Integer sound = loadedSounds.get(key);

        if (sound != null) {
            playSound(sound);
            Log.d("Storm8", "play sound " + key);
        }
        else {
            Log.e("Storm8", "Unable to play the sound named " + key);
        }
    }

    public void playTapSound() {
        playSound("main_menu_clicked");
    }

    public void popActivity(S8ActivityBase activity) {
        activityStack.remove(activity);
    }

    public void popAllActivities() {

        // Iterates a copy so the stack can change while activities finish; the game activity is
        // left open.
        for (S8ActivityBase activity : (LinkedList<S8ActivityBase>)activityStack.clone()) {
            if(activity != CallCenter.getGameActivity()){
                activity.finish();
            }
        }
    }

    public S8ActivityBase previousActivity() {
        // Needs two entries for a real previous activity; otherwise it returns the game activity.
        return activityStack.size() < 2 ? CallCenter.getGameActivity() : activityStack.get(1);
    }

    public void pushActivity(S8ActivityBase activity) {
        // Only compares with the top entry, so an activity deeper in the stack can be added again.
        if (activity != currentActivity()) {
            activityStack.addFirst(activity);
        }
    }

    public void showConnectionError(String info) {
        // Marks the network as down and stops the processing indicator before showing the error
        // dialog.
        isNetworkAlive = false;
        ViewUtil.setProcessing(false);

        ConnectionErrorDialogView.getView(currentActivity(), info).show();
    }

    protected void showMandatoryDialog(MandatoryNotice notice) {
        /* a very basic dialog. */
        RootAppBase base = (RootAppBase)ConfigManager.instance().getValue("AppBase");

        // In either case every non-game activity is finished and the dialog is shown over the game
        // activity.
        if (!notice.hasButton) {
            // pop all activities and show dialog above the game.
            base.popAllActivities();

            MandatoryDialogView view = new MandatoryDialogView(CallCenter.getGameActivity());
            view.init(notice);
            view.show();
        }
        else {
            base.popAllActivities();
            MandatoryDialogView view = new MandatoryDialogView(CallCenter.getGameActivity());
            view.init(notice);
            view.show();
        }
    }

    public void willReceiveResult(StormHashMap errors) {
        // A null errors map means no error and shows nothing.
        if (errors == null) {
            return;
        }

        int requestErrorCode = errors.getInt("requestErrorCode");
        // A nonzero request code wins, e.g. 500 shows "Request Error 500"; otherwise only the
        // "sessionTimeOut" server code shows a dialog.
        if (requestErrorCode != 0) {
            showConnectionError("Request Error " + requestErrorCode);
        }
        else {
            String serverErrorCode = errors.getString("serverErrorCode");
            if (serverErrorCode.equals("sessionTimeOut")) {
                showConnectionError("Server Error " + serverErrorCode);
            }
        }
    }
    
    public static void toast(final String tstStr){
    }

    public void trimMemory() {
        long availMem = getSysAvailMemory();
        // A negative value is the shortfall below the system threshold; e.g. -30 MB gives 30 MB to
        // free, and if bitmaps free 20 MB the texture cache is asked for the remaining 10 MB,
        // followed by a GC request.
        if (availMem < 0)
            {
            availMem = -availMem;

            availMem -= S8Bitmap.trim(availMem);
            if (availMem > 0) {
                TextureManager.instance.trimCache(availMem);
            }
            System.gc();
        }
    }

    /* static attributes. */

    private static ActivityManager am;
    /**
     * Zero means not yet read; getAvailableMemory fills it once.
     */
    static long                                                    maxmem = 0;
    /**
     * Single shared instances refilled on each memory query instead of allocated per call.
     */
    static Debug.MemoryInfo                                        meminfo = new Debug.MemoryInfo();
    static ActivityManager.MemoryInfo                              sysmeminfo = new ActivityManager.MemoryInfo();

}
