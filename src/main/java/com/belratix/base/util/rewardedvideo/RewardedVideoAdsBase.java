/*
 * Runs rewarded-video and interstitial ads on the AppLovin MAX SDK, tracking request state per
 * placement and a cap on videos watched. setup checks the user info, restores the cap timestamps,
 * builds the reward and interstitial managers, starts the SDK and may preload the HUD video. A
 * request marks its placement pending, starts an SDK load and posts a 10-second timeout; the load
 * result or that timeout then decides the outcome in processVideoRequestForPlacement or
 * processInterstitialRequestForPlacement. A play call either shows a ready ad at once or sets a
 * play-pending flag so the request's result starts playback. getReadyToPlay and stopPlay bracket
 * every show, and per-placement delegates receive the final result.
 */
package com.belratix.base.util.rewardedvideo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.MusicController;
import com.belratix.base.util.NSNotificationCenter;
import com.belratix.base.util.StormUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardedVideoAdsBase implements RewardedVideoAdsListener {
    private static final String PRIVACY_POLICY_URL = "http://www.gamestudio.example/privacy";
    /**
     * Static, so it is shared by every instance; only the SDK initialize callback sets it, and
     * isVideoAvailableForPlacement reports false until it is true.
     */
    private static boolean initialized = false;
    /**
     * Delay in milliseconds for handler.postDelayed, so a request that has not finished is failed
     * after 10 seconds.
     */
    private static final int REQUEST_TIMEOUT = 10000;
    /**
     * 1000 * 60 * 5 = 300000; a finished request counts as fresh only while its recorded
     * GameContext.now() value is greater than now minus this.
     */
    private static final int REQUEST_GUARANTEE_TIME = 1000 * 60 * 5;

    private String sdkKey;

    /**
     * The three video maps are keyed by the placement key string from
     * placementKeyForRewardedVideoAdsPlacement, not by the placement number.
     */
    protected Map<String, Boolean> isVideoRequestValidMap;
    protected Map<String, Integer> lastVideoRequestTimeMap;
    protected Map<String, Boolean> isVideoRequestPendingMap;

    protected Map<String, Boolean> isInterstitialRequestValidMap;
    protected Map<String, Integer> lastInterstitialRequestTimeMap;
    protected Map<String, Boolean> isInterstitialRequestPendingMap;

    //Keep track of cap
    protected List<Integer> seenVideoAdsTimestamps;

    /**
     * The currentRewardedVideo flags below are reset just before each rewarded show in
     * playRewardedVideoAdSDKForPlacement.
     */
    protected boolean currentInterstitialWasClicked;
    protected boolean currentRewardedVideoHadError;
    protected boolean currentRewardedVideoWasRewarded;
    protected boolean currentRewardedVideoWasClosed;
    /**
     * The user's music preference saved by getReadyToPlay, which stopPlay restores once the ad
     * ends.
     */
    private boolean currentMusicSetting;
    protected RewardedVideoAdsPlacement currentPlayingRewardedVideoAdsPlacement;

    /**
     * isVideoPlayPending means a play call is waiting on a request;
     * processVideoRequestForPlacement uses it to start playback or report failure.
     */
    protected boolean isVideoPlayPending;
    protected boolean isVideoPlaying;
    /**
     * These four fields replace the per-placement interstitial maps when
     * handleInterstitialRequestsPerPlacement returns false.
     */
    private boolean isInterstitialPlayPending;
    private boolean isInterstitialRequestPending;
    private boolean isInterstitialRequestValid;
    private long lastInterstitialRequestTime;

    /**
     * Bound to the main looper, so every timeout runnable runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only the most recently posted runnable of each kind is kept, so removeCallbacks can cancel
     * only that one.
     */
    private Runnable requestVideoTimeoutRunnable;
    private Runnable playVideoTimeoutRunnable;
    private Runnable playInterstitialTimeoutRunnable;

    protected Context context;
    public InterstitialAdsManagerBase interstitialAdsManager;
    public RewardedVideoAdsRewardManager rewardManager;
    public int bucketId;

    protected MaxRewardedAd rewardedAd;
    protected MaxInterstitialAd interstitialAd;
    protected Activity activity;

    /**
     * Integer values match the placement numbers that callers pass to the int-based methods.
     */
    public enum InterstitialAdsPlacement {
        INTERSTITIAL_PLACEMENT_NONE(0),
        INTERSTITIAL_PLACEMENT_LEVEL_START(1),
        INTERSTITIAL_PLACEMENT_LEVEL_COMPLETE_BEFORE_END_DIALOG(2),
        INTERSTITIAL_PLACEMENT_LEVEL_COMPLETE_AFTER_END_DIALOG(3),
        INTERSTITIAL_PLACEMENT_SELL_CITIZEN_AFTER_HATCH(4),
        INTERSTITIAL_PLACEMENT_PLACE_CITIZEN_AFTER_HATCH(5),
        INTERSTITIAL_PLACEMENT_AFTER_START_EVOLVE_CITIZEN(6),
        INTERSTITIAL_PLACEMENT_AFTER_FINISH_EVOLVE_CITIZEN(7),
        INTERSTITIAL_PLACEMENT_AFTER_START_BREED_CITIZEN(8),
        INTERSTITIAL_PLACEMENT_AFTER_FINISH_BREED_CITIZEN(9),
        INTERSTITIAL_PLACEMENT_AFTER_BATTLE(10),
        INTERSTITIAL_PLACEMENT_AFTER_MINING(11),
        INTERSTITIAL_PLACEMENT_START_TIMER_CONTRACT(12),
        INTERSTITIAL_PLACEMENT_HARVEST_CONTRACT(13),
        INTERSTITIAL_PLACEMENT_CLEAR_COUNTER(14),
        INTERSTITIAL_PLACEMENT_HANDLE_DEAD_CONTRACT(15),
        INTERSTITIAL_PLACEMENT_PLACE_ITEM_IN_WORLD(16);

        private final int value;

        private InterstitialAdsPlacement(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear search over the constants; a number with no constant, such as 99, gives
         * INTERSTITIAL_PLACEMENT_NONE, which isInterstitialAvailableForPlacement rejects.
         */
        public static InterstitialAdsPlacement fromValue(int value) {
            for (InterstitialAdsPlacement placement : InterstitialAdsPlacement.values()) {
                if (placement.getValue() == value) {
                    return placement;
                }
            }
            return INTERSTITIAL_PLACEMENT_NONE;
        }
    }

    /**
     * Values jump from 15 to 20, so fromValue(17) returns NONE.
     */
    public enum RewardedVideoAdsPlacement {
        NONE(0),
        HUD(1),
        TIMER_SPEEDUP(2),
        LEVEL_SELECT(3),
        LEVEL_COMPLETE(4),
        FREE_DART(5),
        CALL_HOT_AIR_BALLOON(6),
        DAILY_BONUS(7),
        GAME_LOBBY_HUD(8),
        SPIN(9),
        BATTLE_SPEEDUP(10),
        MORE_MOVES(11),
        MORE_ENERGY(12),
        MORE_TIME(13),
        NO_DOOM_PLUS_RESOURCES(14),
        ANTI_CHOCOLATE_PLUS_RESOURCES(15),
        OUT_OF_ENERGY(20),
        OUT_OF_MOVES(21),
        POST_GAME_MORE_KEYS(22),
        AUTO_DAUB(23),
        ENTER_TOURNAMENT(24),
        REPLAY_TOURNAMENT(25),
        CASH_MULTIPLIER_BOOST(26),
        DOUBLE_WELCOME_BONUS(27),
        LEVEL_SELECT_MORE_MOVES(28),
        LEVEL_SELECT_MORE_CHESTS(29),
        LEVEL_SELECT_POWER_UP(30),
        HUD_LOOT(31);

        private final int value;

        private RewardedVideoAdsPlacement(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any unknown number falls back to NONE instead of throwing.
         */
        public static RewardedVideoAdsPlacement fromValue(int value) {
            for (RewardedVideoAdsPlacement placement : RewardedVideoAdsPlacement.values()) {
                if (placement.getValue() == value) {
                    return placement;
                }
            }
            return NONE;
        }
    }

    /**
     * getValue is the number put into the result params in handleInterstitialPlayEndForPlacement.
     */
    public enum RewardVideoAdDismissReason {
        ERROR(-1),
        USER_ENGAGED(0),
        ABORTED(1),
        VIDEO_ENDED(2);

        private final int value;

        private RewardVideoAdDismissReason(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Int mirrors of some RewardedVideoAdsPlacement values for the int-based API; setup uses the
     * HUD one to preload.
     */
    public static final int RewardedVideoAdsPlacementNone = 0;
    public static final int RewardedVideoAdsPlacementHUD = 1;
    public static final int RewardedVideoAdsPlacementTimerSpeedup = 2;
    public static final int RewardedVideoAdsPlacementLevelSelect = 3;
    public static final int RewardedVideoAdsPlacementLevelComplete = 4;
    public static final int RewardedVideoAdsPlacementFreeDart = 5;
    public static final int RewardedVideoAdsPlacementCallHotAirBalloon = 6;
    public static final int RewardedVideoAdsPlacementDailyBonus = 7;
    public static final int RewardedVideoAdsPlacementGameLobbyHUD = 8;
    public static final int RewardedVideoAdsPlacementSpin = 9;
    public static final int RewardedVideoAdsPlacementBattleSpeedup = 10;
    public static final int RewardedVideoAdsPlacementDoubleWelcomeBonus = 27;
    public static final int RewardedVideoAdsPlacementCashMultiplierBoost = 26;

    // Delegates
    protected Map<String, RewardedVideoAdsProtocol.RewardedVideoAdsDelegate> delegateMap;
    protected Map<String, RewardedVideoAdsProtocol.InterstitialAdsDelegate> interstitialDelegateMap;


    /***********************************************************************************************
     * Setup
     **********************************************************************************************/

    @Override
    public void setup(Context context, StormHashMap userInfo) {
        // On invalid input setup returns before anything is assigned, leaving context, the
        // managers and the maps unset.
        if (!isConfigValid(userInfo)) {
            Log.e("Storm8", "AppLovin - Setup params not valid");
            return;
        }

        this.context = context;

        String securityToken = userInfo.getString("clientSecurityToken");
        String userIdentifier = userInfo.getString("userId");
        // isConfigValid does not check bucketId, even though it is read here and later sent in
        // customData.
        bucketId = userInfo.getInt("bucketId");
        // load the previously seen video timestamps
        if (userInfo.containsKey("seenVideoAdsTimestamps")) {
            seenVideoAdsTimestamps = (List<Integer>) userInfo.getArray("seenVideoAdsTimestamps");
            Log.e("Storm8", "RewardedVideoAdsBase > setup > seenVideoAdsTimestamps: " + seenVideoAdsTimestamps + " \nSize: " + seenVideoAdsTimestamps.size());
        }
        // An empty list keeps the cap math and numVideosSeenToday working when no history was
        // stored.
        if (seenVideoAdsTimestamps == null) {
            seenVideoAdsTimestamps = new ArrayList<Integer>();
        }

        // Both managers must exist before suppressInterstitialAdsIfNecessary below, which calls
        // interstitialAdsManager.
        rewardManager = new RewardedVideoAdsRewardManager();
        interstitialAdsManager = new InterstitialAdsManagerBase();

        // initSDK allocates every request and delegate map, so it must run before any request or
        // play call.
        initSDK(securityToken, userIdentifier);

        // The HUD video is preloaded only when the delayed-request flag is off and login
        // preloading is not disabled; it also depends on the static initialized flag that the SDK
        // callback sets.
        if (!ConfigManager.instance().boolValue("C_ENABLE_DELAYED_REWARDED_VIDEO_REQUEST") && !GameContext.instance().appConstants.disableLoginAdPreloading) {
            if (isVideoAvailableForPlacement(RewardedVideoAdsPlacementHUD)) {
                requestVideoForPlacement(RewardedVideoAdsPlacementHUD);
            }
        }

        suppressInterstitialAdsIfNecessary();
    }

    /**
     * Requires a non-null map with appId, clientSecurityToken and userId; any one missing makes
     * setup abort.
     */
    private boolean isConfigValid(StormHashMap config) {
        if (config == null) {
            return false;
        }

        if (!config.containsKey("appId")) {
            return false;
        }

        if (!config.containsKey("clientSecurityToken")) {
            return false;
        }

        if (!config.containsKey("userId")) {
            return false;
        }

        return true;
    }

    /**
     * playInterstitialForPlacement sets the persisted flag before a show, and
     * onInterstitialFlowEnd clears it. If it is still set here, the last interstitial flow never
     * reached its end, so a suppression event is recorded and the manager is told the time. This
     * happens only when the suppress duration is above 0; otherwise the flag stays set.
     */
    public void suppressInterstitialAdsIfNecessary() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (preferences.getBoolean("InterstitialAdsPending", false) && GameContext.instance().appConstants.interstitialAdsSuppressDuration > 0) {
            int placement = preferences.getInt("InterstitialAdsPendingPlacement", 0);
            ChangeEvent.SuppressInterstitialAdsChangeEvent event = new ChangeEvent.SuppressInterstitialAdsChangeEvent();
            event.placement = placement;
            event.time = GameContext.instance().now();

            GameContext.instance().addChangeEvent(event);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("InterstitialAdsPending", false);
            editor.apply();

            interstitialAdsManager.handleInterstitialsSuppressedAtTime(event.time);
        }
    }

    public void initSDK(String securityToken, String userIdentifier) {
        // The maps are created before the ad-unit check, so they exist even when no ad unit is
        // configured.
        delegateMap = new HashMap<String, RewardedVideoAdsProtocol.RewardedVideoAdsDelegate>();
        interstitialDelegateMap = new HashMap<String, RewardedVideoAdsProtocol.InterstitialAdsDelegate>();

        isVideoRequestValidMap = new HashMap<String, Boolean>();
        lastVideoRequestTimeMap = new HashMap<String, Integer>();
        isVideoRequestPendingMap = new HashMap<String, Boolean>();

        isInterstitialRequestValidMap = new HashMap<String, Boolean>();
        lastInterstitialRequestTimeMap = new HashMap<String, Integer>();
        isInterstitialRequestPendingMap = new HashMap<String, Boolean>();

        // With neither ad unit set the SDK is never started, initialized stays false and no video
        // counts as available.
        if (GameContext.instance().appConstants.appLovinRewardedVideoAdUnit == null && GameContext.instance().appConstants.appLovinInterstitialAdUnit == null) {
            return;
        }

        // The client security token is kept as the SDK key that finishInitializingSDK passes to
        // the initialization builder.
        sdkKey = securityToken;

        AppLovinSdkSettings settings = AppLovinSdk.getInstance(context).getSettings();
        settings.setUserIdentifier(userIdentifier);

        // Verbose SDK logging is turned on outside production.
        if (!ConfigManager.instance().boolValue("ENV_PROD")) {
            settings.setVerboseLogging(true);
        }

        finishInitializingSDK();
    }

    /**
     * Turns on the SDK's terms and privacy flow with its GDPR alert, then starts the SDK with the
     * "max" mediation provider. The callback treats a null configuration as failure and sets the
     * static initialized flag either way.
     */
    private void finishInitializingSDK() {
        AppLovinSdkSettings settings = AppLovinSdk.getInstance(context).getSettings();
        settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
        settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse(PRIVACY_POLICY_URL));
        settings.getTermsAndPrivacyPolicyFlowSettings().setShowTermsAndPrivacyPolicyAlertInGdpr(true);

        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(sdkKey)
                .setMediationProvider("max")
                .build();

        AppLovinSdk.getInstance(context).initialize(initConfig, configuration -> {
            if (configuration == null) {
                Log.e("Storm8", "Finish Initalizing SDK - FAILED");
                initialized = false;
            } else {
                Log.e("Storm8", "Finish Initalizing SDK - SUCCESS");
                initialized = true;
            }
        });
    }


    /***********************************************************************************************
     * Rewarded Video Ad SDK Playing
     **********************************************************************************************/

    // Called by developers outside this class to trigger request
    @Override
    public void requestVideoForPlacement(int placement) {
        if (!GameContext.instance().appConstants.disableAllAdPreloading) {
            internalRequestVideoForPlacement(RewardedVideoAdsPlacement.fromValue(placement));
        }
    }

    // Called internally to request video
    public void internalRequestVideoForPlacement(RewardedVideoAdsPlacement placement) {
        String placementName = placementKeyForRewardedVideoAdsPlacement(placement.getValue());

        if (!isVideoAvailableForPlacement(placement.getValue())) {
            return;
        }

        if (canPlayVideoForPlacement(placement)) {
            return;
        }

        if (Boolean.TRUE.equals(isVideoRequestPendingMap.get(placementName))) {
            return;
        }

        // The pending mark and timestamp go in before the SDK call, because a ready ad is
        // processed synchronously inside it and processVideoRequestForPlacement ignores placements
        // with no pending entry.
        isVideoRequestPendingMap.put(placementName, true);
        lastVideoRequestTimeMap.put(placementName, GameContext.instance().now());

        requestRewardedVideoAdSDKForPlacement(placement.getValue());

        // Posted after the SDK call returns, so a ready ad is processed before this timeout is
        // posted.
        requestVideoTimeoutRunnable = () -> requestVideoTimeout(placement.getValue());
        handler.postDelayed(requestVideoTimeoutRunnable, REQUEST_TIMEOUT);
    }

    public void handleVideoRequestEnd() {
        if (requestVideoTimeoutRunnable != null) {
            handler.removeCallbacks(requestVideoTimeoutRunnable);
        }
    }

    /**
     * One shared MaxRewardedAd is fetched lazily for the configured ad unit. A ready ad is
     * reported as a success at once; otherwise a load starts.
     */
    public void requestRewardedVideoAdSDKForPlacement(int placement) {
        if (rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance(GameContext.instance().appConstants.appLovinRewardedVideoAdUnit);
        }

        if (rewardedAd.isReady()) {
            processVideoRequestForPlacement(RewardedVideoAdsPlacement.fromValue(placement), true);
        } else {
            rewardedAd.loadAd();
        }
    }

    // Called when request times out
    public void requestVideoTimeout(int placement) {
        processVideoRequestForPlacement(RewardedVideoAdsPlacement.fromValue(placement), false);
    }

    // Called from either request timeout or a finished ad load
    protected void processVideoRequestForPlacement(RewardedVideoAdsPlacement placement, boolean success) {
        String placementName = placementKeyForRewardedVideoAdsPlacement(placement.getValue());

        if (!isVideoRequestPendingMap.containsKey(placementName)) {
            return;
        }

        isVideoRequestPendingMap.put(placementName, false);
        isVideoRequestValidMap.put(placementName, success);

        if (isVideoPlayPending) {
            com.belratix.base.util.ViewUtil.setProcessing(false);

            if (Boolean.TRUE.equals(isVideoRequestValidMap.get(placementName))) {
                startPlayVideoForPlacement(placement);
            } else {
                isVideoPlayPending = false;
                String failureMessage = GameContext.instance().serverLocalizedString("rewardedVideoAdsErrorMessage");
                MessageDialogView.getViewWithFailureMessage(context, failureMessage).show();

                if (delegateMap.get(placementName) != null) {
                    delegateMap.get(placementName).didPlayVideo(false);

                    if (!isVideoRequestPendingMap.containsKey(placementName)) {
                        delegateMap.put(placementName, null);
                    }
                }
            }
        }

        handleVideoRequestEnd();
    }

    /**
     * Shows only a ready ad whose placement has a key, and returns false otherwise. Within this
     * class, activity is set only by playInterstitialForPlacement(int, Activity), so the show uses
     * whatever that call last stored. customData attaches the bucket id.
     */
    public boolean playRewardedVideoAdSDKForPlacement(int placement) {
        if (rewardedAd != null && rewardedAd.isReady()) {
            String placementName = placementKeyForRewardedVideoAdsPlacement(placement);
            if (placementName == null) {
                return false;
            }

            currentRewardedVideoHadError = false;
            currentRewardedVideoWasRewarded = false;
            currentRewardedVideoWasClosed = false;
            currentPlayingRewardedVideoAdsPlacement = RewardedVideoAdsPlacement.fromValue(placement);
            Log.e("Storm8", "PlayRewardedVideoAdSDKForPlacement: placement " + placement + " placementKey " + placementName);
            GameContext.instance().setRewardedVideoWatched(true);
            rewardedAd.showAd(placementName, customData(), activity);
            return true;
        }

        return false;
    }

    // You can still request a video if you cannot play one.
    public boolean canPlayVideoForPlacement(RewardedVideoAdsPlacement placement) {
        String placementName = placementKeyForRewardedVideoAdsPlacement(placement.getValue());

        return !isVideoRequestPendingMap.containsKey(placementName) && isVideoRequestValidMap.containsKey(placementName) && isVideoLoadedForPlacement(placement.getValue()) && !isVideoPlayPending && !isVideoPlaying && lastVideoRequestTimeMap.containsKey(placementName) && lastVideoRequestTimeMap.get(placementName) > GameContext.instance().now() - REQUEST_GUARANTEE_TIME;
    }

    @Override
    public void playVideoForPlacement(int placement) {
        Log.e("Storm8", "RewardedVideoAdsBase > playVideoForPlacement: placement " + placement);
        if (!isVideoAvailableForPlacement(placement)) {
            return;
        }

        if (canPlayVideoForPlacement(RewardedVideoAdsPlacement.fromValue(placement))) {
            startPlayVideoForPlacement(RewardedVideoAdsPlacement.fromValue(placement));
            return;
        }

        isVideoPlayPending = true;
        internalRequestVideoForPlacement(RewardedVideoAdsPlacement.fromValue(placement));
        com.belratix.base.util.ViewUtil.setProcessing(true);
    }

    // Called after request has completed and preconditions are satisfied (not pending, video ready, timestamp not too old)
    public void startPlayVideoForPlacement(RewardedVideoAdsPlacement placement) {
        isVideoPlayPending = false;
        isVideoRequestValidMap.put(String.valueOf(placement), false);

        // Play state and music are changed only when the SDK actually began a show.
        if (this.playRewardedVideoAdSDKForPlacement(placement.getValue())) {
            getReadyToPlay();

            // A timeout is armed only when it is configured; for example, 30 seconds gives 30000
            // ms, and handleVideoPlayStartForPlacement cancels it once playback begins.
            if (GameContext.instance().appConstants.rewardedVideoAdsPlayTimeout > 0) {
                playVideoTimeoutRunnable = () -> playVideoTimeout(placement.getValue());
                int time = GameContext.instance().appConstants.rewardedVideoAdsPlayTimeout * 1000;
                handler.postDelayed(playVideoTimeoutRunnable, time);
            }
        }
    }

    // Called when play is attempted but times out
    public void playVideoTimeout(int value) {
        RewardedVideoAdsPlacement placement = RewardedVideoAdsPlacement.fromValue(value);

        stopPlay();

        String placementName = placementKeyForRewardedVideoAdsPlacement(placement.getValue());
        if (delegateMap.get(placementName) != null) {
            delegateMap.get(placementName).didPlayVideo(false);

            if (!isVideoRequestPendingMap.containsKey(placementName)) {
                delegateMap.put(placementName, null);
            }
        }
    }

    // Called when video ending callback comes in
    protected void handleVideoPlayEndForPlacement(RewardedVideoAdsPlacement placement, RewardVideoAdDismissReason videoDismissReason) {
        stopPlay();

        String reason = "";
        switch (videoDismissReason) {
            case USER_ENGAGED:
                seenVideoAdsTimestamps.add(GameContext.instance().now());
                Log.e("Storm8", "RewardedVideoAdsBase > ADD > handleVideoPlayEndForPlacement: " + seenVideoAdsTimestamps + " \nSize: " + seenVideoAdsTimestamps.size());
                reason = "UserEngaged";
                break;
            case ABORTED:
                reason = "Aborted";
                break;
            case ERROR:
                reason = "VideoEnded";
                break;
            case VIDEO_ENDED:
                reason = "VideoEnded";
                break;
        }

        ChangeEvent.TrackerChangeEvent event = new ChangeEvent.TrackerChangeEvent();
        event.key = "rewardedVideoPlayEndReason";
        event.value = String.format("%d#%s", placement.getValue(), reason);
        GameContext.instance().addChangeEvent(event);

        String placementKey = placementKeyForRewardedVideoAdsPlacement(placement.getValue());
        RewardedVideoAdsProtocol.RewardedVideoAdsDelegate delegate = delegateMap.get(placementKey);
        if (delegate != null) {
            Log.e("Storm8", "handleVideoPlayEndForPlacement > didPlayVideo reason: " + videoDismissReason);
            delegate.didPlayVideo(videoDismissReason == RewardVideoAdDismissReason.USER_ENGAGED);

            if (!isVideoRequestPendingMap.containsKey(placementKey)) {
                delegateMap.put(placementKey, null);
            }
        }
    }

    // Called when video play actually begins
    public void handleVideoPlayStartForPlacement(RewardedVideoAdsPlacement placement) {
        if (playVideoTimeoutRunnable != null) {
            handler.removeCallbacks(playVideoTimeoutRunnable);
        }

        ChangeEvent.TrackerChangeEvent event = new ChangeEvent.TrackerChangeEvent();
        event.key = "rewardedVideoPlayStart";
        event.value = String.valueOf(placement.getValue());
        GameContext.instance().addChangeEvent(event);
    }

    /**
     * Saves the music preference and mutes only when it was on, so stopPlay can restore it
     * exactly. It must come before stopPlay, which restores whatever was saved last.
     */
    public void getReadyToPlay() {
        isVideoPlaying = true;

        UserInfo userInfo = GameContext.instance().userInfo;
        currentMusicSetting = userInfo.isMusicSoundEnabled;
        if (currentMusicSetting) {
            userInfo.isMusicSoundEnabled = false;
            MusicController.instance().syncMusicSettings();
        }

        ViewUtil.setProcessing(true);

        NSNotificationCenter.defaultCenter().postNotificationNameObject("kModalViewControllerPresented", this);
    }

    /**
     * Restores music only when it differs from the saved value, then sends the modal-dismiss
     * notification and hides the processing indicator.
     */
    public void stopPlay() {
        isVideoPlaying = false;

        UserInfo userInfo = GameContext.instance().userInfo;
        if (userInfo.isMusicSoundEnabled != currentMusicSetting) {
            userInfo.isMusicSoundEnabled = currentMusicSetting;
            MusicController.instance().syncMusicSettings();
        }

        NSNotificationCenter.defaultCenter().postNotificationNameObject("kModalViewControllerWillDismiss", this);

        ViewUtil.setProcessing(false);
    }


    @Override
    public boolean playInterstitialForPlacement(int placement, Activity activity) {
        if (!isInterstitialAvailableForPlacement(placement)) {
            return false;
        }

        this.activity = activity;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("InterstitialAdsPending", true);
        editor.putInt("InterstitialAdsPendingPlacement", placement);
        editor.apply();

        if (canPlayInterstitialForPlacement(placement)) {
            return startInterstitialForPlacement(placement);
        }

        isInterstitialPlayPending = true;
        return internalRequestInterstitialForPlacement(placement);
    }

    /**
     * Same as the rewarded show, including marking a rewarded video as watched. It resets only the
     * click flag and returns false when the ad is not ready or the placement has no key.
     */
    public boolean playInterstitialAdSDKForPlacement(int placement) {
        if (interstitialAd != null && interstitialAd.isReady()) {
            String placementName = placementKeyForInterstitialAdsPlacement(placement);
            if (placementName == null) {
                return false;
            }

            currentInterstitialWasClicked = false;

            GameContext.instance().setRewardedVideoWatched(true);

            interstitialAd.showAd(placementName, customData(), activity);
            return true;
        }

        return false;
    }

    /**
     * Hook that selects per-placement request maps (true, the default here) or the single shared
     * fields (false); every interstitial request path follows it.
     */
    protected boolean handleInterstitialRequestsPerPlacement() {
        return true;
    }

    @Override
    public boolean requestInterstitialForPlacement(int placement) {
        if (interstitialAdsManager == null) {
            StormUtil.S8Assert(false, "Trying to manage interstitials with no interstitial manager set up!");
            return false;
        }

        if (!GameContext.instance().appConstants.disableAllAdPreloading) {
            return internalRequestInterstitialForPlacement(placement);
        }

        return false;
    }

    /**
     * Returns false when the placement is unavailable, already playable or already pending in the
     * chosen mode. Otherwise it records pending and time in the chosen mode, starts the SDK load
     * and arms a timeout.
     */
    protected boolean internalRequestInterstitialForPlacement(int placement) {
        String placementName = placementKeyForInterstitialAdsPlacement(placement);

        if (!isInterstitialAvailableForPlacement(placement)) {
            return false;
        }

        if (canPlayInterstitialForPlacement(placement)) {
            return false;
        }

        boolean perPlacementRequests = handleInterstitialRequestsPerPlacement();

        if (perPlacementRequests && Boolean.TRUE.equals(isInterstitialRequestPendingMap.get(placementName))) {
            return false;
        }

        if (!perPlacementRequests && isInterstitialRequestPending) {
            return false;
        }

        if (perPlacementRequests) {
            isInterstitialRequestPendingMap.put(placementName, true);
            lastInterstitialRequestTimeMap.put(placementName, GameContext.instance().now());
        } else {
            isInterstitialRequestPending = true;
            lastInterstitialRequestTime = GameContext.instance().now();
        }

        requestInterstitialAdSDKForPlacement(placement);

        // This timeout is not stored, so it cannot be cancelled; it always runs
        // processInterstitialRequestForPlacement with false 10 seconds later.
        handler.postDelayed(() -> requestInterstitialTimeout(placement), REQUEST_TIMEOUT);

        return true;
    }

    /**
     * The interstitial ad object is created lazily for the configured unit. A ready ad counts as
     * success at once; otherwise a load starts.
     */
    public void requestInterstitialAdSDKForPlacement(int placement) {
        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(GameContext.instance().appConstants.appLovinInterstitialAdUnit);
        }

        if (interstitialAd.isReady()) {
            processInterstitialRequestForPlacement(InterstitialAdsPlacement.fromValue(placement), true);
        } else {
            interstitialAd.loadAd();
        }
    }

    // Called when interstitial request times out
    private void requestInterstitialTimeout(int value) {
        processInterstitialRequestForPlacement(InterstitialAdsPlacement.fromValue(value), false);
    }

    // Called from either request timeout or a finished interstitial load
    public void processInterstitialRequestForPlacement(InterstitialAdsPlacement placement, boolean success) {
        String placementKey = placementKeyForInterstitialAdsPlacement(placement.getValue());
        boolean perPlacementRequests = handleInterstitialRequestsPerPlacement();

        if ((perPlacementRequests && !isInterstitialRequestPendingMap.containsKey(placementKey)) || (!perPlacementRequests && !isInterstitialRequestPending)) {
            return;
        }

        if (perPlacementRequests) {
            isInterstitialRequestPendingMap.put(placementKey, false);
            isInterstitialRequestValidMap.put(placementKey, success);
        } else {
            isInterstitialRequestPending = false;
            isInterstitialRequestValid = success;
        }

        if (isInterstitialPlayPending) {
            boolean requestValid = perPlacementRequests ? Boolean.TRUE.equals(isInterstitialRequestValidMap.get(placementKey)) : isInterstitialRequestValid;

            if (requestValid) {
                if (!this.startInterstitialForPlacement(placement.getValue())) {
                    if (interstitialDelegateMap.get(placementKey) != null) {
                        interstitialDelegateMap.get(placementKey).didPlayInterstitial(false);
                        interstitialDelegateMap.remove(placementKey);
                    }
                }
            } else {
                isInterstitialPlayPending = false;

                if (interstitialDelegateMap.get(placementKey) != null) {
                    interstitialDelegateMap.get(placementKey).didPlayInterstitial(false);
                    interstitialDelegateMap.remove(placementKey);
                }

                onInterstitialFlowEnd();
            }
        }

        handleInterstitialRequestEndForPlacement();
    }

    /**
     * Clearing this flag means the next setup will not record a suppression for this flow.
     */
    private void onInterstitialFlowEnd() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("InterstitialAdsPending", false);
        editor.apply();

    }

    private void handleInterstitialRequestEndForPlacement() {
        if (playVideoTimeoutRunnable != null) {
            handler.removeCallbacks(playInterstitialTimeoutRunnable);
        }
    }

    /**
     * Clears the waiting play before showing, then arms the play timeout on success, using the
     * same configured seconds as rewarded videos.
     */
    private boolean startInterstitialForPlacement(int placement) {
        isInterstitialPlayPending = false;

        if (handleInterstitialRequestsPerPlacement()) {
            isInterstitialRequestValidMap.put(String.valueOf(placement), false);
        } else {
            isInterstitialRequestValid = false;
        }

        boolean success = playInterstitialAdSDKForPlacement(placement);

        if (success) {
            getReadyToPlay();

            if (GameContext.instance().appConstants.rewardedVideoAdsPlayTimeout > 0) {
                playInterstitialTimeoutRunnable = () -> playInterstitialTimeout(placement);
                int time = GameContext.instance().appConstants.rewardedVideoAdsPlayTimeout * 1000;
                handler.postDelayed(playInterstitialTimeoutRunnable, time);
            }
        }

        return success;
    }

    // Called when play is attempted but times out
    private void playInterstitialTimeout(int value) {
        stopPlay();

        String placementName = placementKeyForInterstitialAdsPlacement(value);
        if (interstitialDelegateMap.get(placementName) != null) {
            interstitialDelegateMap.get(placementName).didPlayInterstitial(false);
            interstitialDelegateMap.remove(placementName);
        }

        onInterstitialFlowEnd();
    }

    // Called when interstitial play ends
    protected void handleInterstitialPlayEndForPlacement(InterstitialAdsPlacement placement, RewardVideoAdDismissReason videoDismissReason) {
        stopPlay();

        String reason = "";
        switch (videoDismissReason) {
            case USER_ENGAGED:
                seenVideoAdsTimestamps.add(GameContext.instance().now());
                reason = "UserEngaged";
                break;
            case ABORTED:
                reason = "Aborted";
                break;
            case ERROR:
                reason = "Error";
                break;
            case VIDEO_ENDED:
                reason = "VideoEnded";
                break;
        }

        ChangeEvent.TrackerChangeEvent event = new ChangeEvent.TrackerChangeEvent();
        event.key = "interstitialPlayEndReason";
        event.value = String.format("%d#%s", placement.getValue(), reason);
        GameContext.instance().addChangeEvent(event);

        HashMap<String, Integer> params = new HashMap<String, Integer>();
        params.put("result", videoDismissReason.getValue());
        NSNotificationCenter.defaultCenter().postNotificationNameObject("RewardedVideoInterstitialDidPlayNotification", this);

        final String placementName = placementKeyForInterstitialAdsPlacement(placement.getValue());
        RewardedVideoAdsProtocol.InterstitialAdsDelegate delegate = interstitialDelegateMap.get(placementName);
        if (delegate != null) {
            delegate.didPlayInterstitial(videoDismissReason == RewardVideoAdDismissReason.USER_ENGAGED || videoDismissReason == RewardVideoAdDismissReason.VIDEO_ENDED || videoDismissReason == RewardVideoAdDismissReason.ABORTED);
            interstitialDelegateMap.remove(placementName);
        }

        onInterstitialFlowEnd();
    }

    // Called when interstitial play actually begins
    public void handleInterstitialPlayStartForPlacement(InterstitialAdsPlacement placement) {
        ChangeEvent.InterstitialAdsSeenChangeEvent event = new ChangeEvent.InterstitialAdsSeenChangeEvent();
        event.time = GameContext.instance().now();
        interstitialAdsManager.setInterstitialLastSeenTimestamp(event.time);

        if (playInterstitialTimeoutRunnable != null) {
            handler.removeCallbacks(playInterstitialTimeoutRunnable);
        }

        ChangeEvent.TrackerChangeEvent trackEvent = new ChangeEvent.TrackerChangeEvent();
        trackEvent.key = "interstitialPlayStart";
        trackEvent.value = String.format("%d", placement.getValue());
        GameContext.instance().addChangeEvent(trackEvent);

        ViewUtil.setProcessing(false);
    }

    /**
     * The placement number is formatted as a decimal string, such as 4 → "4", and looked up in the
     * app-constants map. Null comes back when the map or the entry is missing;
     * playRewardedVideoAdSDKForPlacement and the delegate play overload treat null as failure.
     */
    public String placementKeyForRewardedVideoAdsPlacement(int placement) {
        Map placementMapping = GameContext.instance().appConstants.ironSourceRewardedVideoAdsPlacementMap;

        if (placementMapping == null) {
            return null;
        }

        return (String) placementMapping.get(String.format("%d", placement));
    }

    /**
     * Same lookup for interstitials in their own app-constants map, which holds String values.
     */
    public String placementKeyForInterstitialAdsPlacement(String placement) {
        HashMap<String, String> placementMapping = GameContext.instance().appConstants.ironSourceInterstitialPlacementMap;

        if (placementMapping == null) {
            return null;
        }

        return placementMapping.get(placement);
    }

    public String placementKeyForInterstitialAdsPlacement(int placement) {
        return placementKeyForInterstitialAdsPlacement(String.format("%d", placement));
    }

    @Override
    public void requestVideoForPlacement(int placement, RewardedVideoAdsProtocol.RewardedVideoAdsDelegate rewardedVideoAdsDelegate) {
        String placementName = placementKeyForRewardedVideoAdsPlacement(placement);
        if (placementName == null) {
            return;
        }

        delegateMap.put(placementName, rewardedVideoAdsDelegate);

        if (!GameContext.instance().appConstants.disableAllAdPreloading) {
            this.requestVideoForPlacement(placement);
        }
    }

    @Override
    public void playVideoForPlacement(int placement, RewardedVideoAdsProtocol.RewardedVideoAdsDelegate rewardedVideoAdsDelegate) {
        Log.e("Storm8", "RewardedVideoAdsBase > playVideoForPlacement: placement " + placement);
        String placementName = placementKeyForRewardedVideoAdsPlacement(placement);
        if (placementName == null) {
            rewardedVideoAdsDelegate.didPlayVideo(false);
            return;
        }

        delegateMap.put(placementName, rewardedVideoAdsDelegate);

        this.playVideoForPlacement(placement);
    }

    @Override
    public boolean playInterstitialForPlacement(int placement, RewardedVideoAdsProtocol.InterstitialAdsDelegate interstitialAdsDelegate) {
        String placementName = placementKeyForInterstitialAdsPlacement(placement);
        if (placementName == null) {
            return false;
        }

        interstitialDelegateMap.put(placementName, interstitialAdsDelegate);

        boolean success = this.playInterstitialForPlacement(InterstitialAdsPlacement.fromValue(placement).getValue(), CallCenter.getGameActivity());

        if (!success) {
            interstitialDelegateMap.remove(placementName);
        }

        return success;
    }

    @Override
    public Integer secondsUntilNextVideo() {
        int now = GameContext.instance().now();

        int oldestTimestamp = now;
        // Each head entry is compared against now, and pruning changes the list itself.
        while (!seenVideoAdsTimestamps.isEmpty() && seenVideoAdsTimestamps.get(0) + maxInterval() < oldestTimestamp) {
            seenVideoAdsTimestamps.remove(0);
            oldestTimestamp = now;
        }

        int secondsUntilNext = 0;

        for (StormHashMap limiter : limiter()) {
            int videos = (Integer) limiter.get("videos");
            int seconds = (Integer) limiter.get("seconds");

            // Skip invalid limiters
            if (videos < 1) {
                continue;
            }

            // If the total videos do not exceed possible limiter count, continue
            if (seenVideoAdsTimestamps.size() < videos) {
                continue;
            }

            // Find the oldest video that still counts for the limiter
            int oldestSeen = -1;
            // Finds the first timestamp inside the window; because the list is ascending, every
            // entry after it is inside too.
            for (int i = 0; i < seenVideoAdsTimestamps.size(); i++) {
                if (seenVideoAdsTimestamps.get(i) > now - seconds) {
                    oldestSeen = i;
                    break;
                }
            }

            // If there wasn't one still relevant, or total video count is too small, continue
            if (oldestSeen < 0 || seenVideoAdsTimestamps.size() - oldestSeen < videos) {
                continue;
            }

            secondsUntilNext = Math.max(seenVideoAdsTimestamps.get(oldestSeen) + seconds - now, secondsUntilNext);
        }

        return secondsUntilNext;
    }

    /**
     * Reads the "limiter" list from the rewarded-video config; each entry must hold Integer
     * "videos" and "seconds" values, or the casts above fail.
     */
    public ArrayList<StormHashMap> limiter() {
        return (ArrayList<StormHashMap>) GameContext.instance().rewardedVideoAdsConfig.get("limiter");
    }

    /**
     * Longest limiter window in seconds; with no limiters it is 0, so pruning drops every
     * timestamp older than now.
     */
    public int maxInterval() {
        int maxSeconds = 0;

        for (StormHashMap limiter : limiter()) {
            maxSeconds = Math.max((Integer) limiter.get("seconds"), maxSeconds);
        }

        return maxSeconds;
    }

    @Override
    public int numVideosSeenToday() {
        return seenVideoAdsTimestamps.size();
    }

    @Override
    public boolean canPlayInterstitialForPlacement(int placement) {
        if (interstitialAdsManager == null) {
            StormUtil.S8Assert(false, "Trying to manage interstitials with no interstitial manager set up!");
            return false;
        }

        long now = GameContext.instance().now();

        if (handleInterstitialRequestsPerPlacement()) {
            String placementName = placementKeyForInterstitialAdsPlacement(placement);

            boolean isRequestPending = isInterstitialRequestPendingMap.containsKey(placementName) ? isInterstitialRequestPendingMap.get(placementName) : false;
            boolean isRequestValid = isInterstitialRequestValidMap.containsKey(placementName) ? isInterstitialRequestValidMap.get(placementName) : false;
            long lastRequestTime = lastInterstitialRequestTimeMap.containsKey(placementName) ? lastInterstitialRequestTimeMap.get(placementName) : 0L;

            return !isRequestPending && isRequestValid && !isInterstitialPlayPending && lastRequestTime > now - REQUEST_GUARANTEE_TIME;
        }

        return !isInterstitialRequestPending && isInterstitialRequestValid && !isInterstitialPlayPending && lastInterstitialRequestTime > now - REQUEST_GUARANTEE_TIME;
    }

    @Override
    public boolean isUserEligibleForInterstitialAds() {
        if (interstitialAdsManager == null) {
            StormUtil.S8Assert(false, "Trying to manage interstitials with no interstitial manager set up!");
            return false;
        }

        if (!GameContext.instance().appConstants.interstitialAdsEnabled) {
            return false;
        }

        UserInfo userInfo = GameContext.instance().userInfo;

        if (userInfo.getLevel() < GameContext.instance().appConstants.minLevelForInterstitialAds) {
            return false;
        }

        if (GameContext.instance().appConstants.onlyShowInterstitialToNonPayers && userInfo.isPayer) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isInterstitialAvailableForPlacement(int placement) {
        if (!isUserEligibleForInterstitialAds()) {
            return false;
        }

        if (InterstitialAdsPlacement.fromValue(placement) == InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_NONE) {
            return false;
        }

        StormHashMap placementConfig = (StormHashMap) GameContext.instance().appConstants.interstitialAdsPlacements.get(String.valueOf(placement));

        return placementConfig != null && placementConfig.containsKey("enabled") && Boolean.TRUE.equals(placementConfig.get("enabled")) && interstitialAdsManager.isInterstitialAvailableForPlacement(InterstitialAdsPlacement.fromValue(placement));
    }

    /**
     * Whether an ad unit is set for this implementation's rewarded videos (and interstitials below):
     * here the AppLovin units that initSDK checks.
     */
    public boolean isRewardedConfigured() {
        return GameContext.instance().appConstants.appLovinRewardedVideoAdUnit != null;
    }

    /**
     * Parallel check for the interstitial unit; initSDK skips SDK setup only when both units are
     * null.
     */
    public boolean isInterstitialConfigured() {
        return GameContext.instance().appConstants.appLovinInterstitialAdUnit != null;
    }

    /**
     * The placement is ignored: one shared rewarded ad serves every placement.
     */
    @Override
    public boolean isVideoLoadedForPlacement(int placement) {
        return rewardedAd != null && rewardedAd.isReady();
    }

    @Override
    public boolean isVideoAvailableForPlacement(int placement) {
        if (rewardManager != null && (!isVideoAvailable() || !rewardManager.isPlacementAvailable(placement))) {
            return false;
        }

        if (!isInitialized()) {
            return false;
        }

        return true;
    }

    public boolean isVideoAvailable() {
        return this.isVideoAvailableByCap();
    }

    public boolean isVideoAvailableByCap() {
        // Zero or less means no limiter currently blocks a video.
        return this.secondsUntilNextVideo() <= 0;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /***********************************************************************************************
     * Game Specific Methods
     **********************************************************************************************/

    private String customData() {
        return String.format("{\"bucketId\": %d}", bucketId);
    }

}
