/*
 * Holds the client's build flags and identity constants, and installs runtime settings at startup.
 * Most values are compile-time constants; MARKET_SOURCE and ENABLE_IAP are not final and can
 * change while the app runs. OS_VERSION is built once from the device when the class loads. init
 * runs the base setup first, then writes the content CDN version into ConfigManager, turns on two
 * switches, and installs the rewarded-video timer speedup manager.
 */
package com.belratix.app;

import android.os.Build;

import com.belratix.base.ConfigManager;
import com.belratix.dolphin.AppConfigBase;
import com.belratix.dolphin.rewardedvideo.DolphinRewardedVideoAdsTimerSpeedupManager;
import com.belratix.dolphin.rewardedvideo.DolphinRewardedVideoAdsTimerSpeedupProtocol;

public class AppConfig extends AppConfigBase {

    public static final boolean IS_QA = false;

    public static final boolean C2DM_LOGGING = false;
    public static final boolean MEM_USAGE_LOGGING = false;
    public static final boolean GL_LOGGING = false;
    public static final boolean ACTION_LOGGING = false;
    public static final boolean INFO_LOGGING = false;
    public static final boolean MUSIC_LOGGING = false;

    public static final boolean IAP_LOGGING = false;

    public static final boolean API_LOGGING = false;

    /**
     * Not final, unlike most neighbours, so other code can reassign the market source at runtime.
     */
    public static String MARKET_SOURCE = "androidmarket";

    public static final boolean ARTIST_BUILD = false;

    public static final String LOG_TAG = "AppLog";

    public static final String BASE_HOST = "app-server.example";

    public static final String OS_NAME = "Android";

    public static final String CLIENT_VERSION = "1.6.0.8g";

    public static final String CLIENT_CONTENT_CDN_VERSION = "1020";

    /**
     * Computed once at class load, as SDK level, underscore, release name: SDK 30 with release
     * "11" gives "30_11".
     */
    public static final String OS_VERSION = OS_VERSION();

    public static final String EMULATOR_UDID = "200142d4efd4c87b";

    /**
     * Mutable, so in-app purchasing can be switched off at runtime.
     */
    public static boolean ENABLE_IAP = true;
    public static final boolean IAP_DEBUGGING = false;
    public static final boolean ENABLE_TOAST = false;
    public static final boolean TIME_LOGGING = false;
    public static final boolean INPUT_LOGGING = false;
    public static final boolean DISABLE_OFFLINE_CACHE = false;

    private static String OS_VERSION() {
        return Build.VERSION.SDK_INT + "_" + Build.VERSION.RELEASE;
    }

    public static void init(){
        // Base setup runs first, and this class's own values are written after it.
        AppConfigBase.init();

        ConfigManager.instance().setValue("CLIENT_CONTENT_CDN_VERSION", CLIENT_CONTENT_CDN_VERSION);
        ConfigManager.instance().turnOn("MULTI_DEVICE_LOGIN");
        ConfigManager.instance().turnOn("USE_CONFIRM_CLICKABLE");
        // Makes this manager the shared instance behind the speedup protocol, so code reaching the
        // protocol gets this implementation.
        DolphinRewardedVideoAdsTimerSpeedupProtocol.setInstance(new DolphinRewardedVideoAdsTimerSpeedupManager());
    }
}
