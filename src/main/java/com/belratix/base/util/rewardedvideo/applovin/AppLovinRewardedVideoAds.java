/*
 * Connects AppLovin MAX load, display, click, reward and hide callbacks to the rewarded-video and
 * interstitial bookkeeping inherited from RewardedVideoAdsBase, through one lazily created shared
 * instance. Each callback compares the ad unit id with the two unit ids in GameContext's
 * appConstants, then turns the ad's placement string back into a placement enum by reverse lookup
 * in the configured placement maps. Load results complete every request flagged pending. Display,
 * reward and hide results drive the inherited play start and end handlers through the shared flags
 * for pending, playing, rewarded, closed and error. A main-looper Handler can defer the final
 * close so that a reward arriving after the hide still counts.
 */
package com.belratix.base.util.rewardedvideo.applovin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppLovinRewardedVideoAds extends RewardedVideoAdsBase implements MaxAdListener, MaxRewardedAdListener {

    /**
     * Created on the first getInstance call; the synchronized accessor keeps concurrent first
     * calls from creating two instances.
     */
    private static AppLovinRewardedVideoAds instance = null;

    private AppLovinRewardedVideoAds() {
    }

    public static synchronized AppLovinRewardedVideoAds getInstance() {
        if (instance == null) {
            instance = new AppLovinRewardedVideoAds();
        }
        return instance;
    }

    /**
     * Runs the deferred close scheduled in onAdHidden; display, hide and reward callbacks clear
     * its queue so a stale close cannot end a later play.
     */
    private final Handler videoAbortedHandler = new Handler(Looper.getMainLooper());

    /**
     * Reverse lookup: the map's keys are numeric placement strings and its values are SDK
     * placement names, so "3" -> "level_end" with placementKey "level_end" yields fromValue(3). If
     * several keys share the value, the first one the map iterates wins; a null map or no match
     * yields INTERSTITIAL_PLACEMENT_NONE, and a non-numeric matching key makes parseInt throw.
     */
    private InterstitialAdsPlacement interstitialAdsPlacementForPlacementKey(String placementKey) {
        Map ironSourceInterstitialPlacementMap = GameContext.instance().appConstants.ironSourceInterstitialPlacementMap;
        if (ironSourceInterstitialPlacementMap == null) {
            return InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_NONE;
        }

        List adPlacementKeys = new ArrayList<>();
        for (Object entry : ironSourceInterstitialPlacementMap.entrySet()) {
            Map.Entry mapElement = (Map.Entry) entry;
            if (((String) mapElement.getValue()).equals(placementKey)) {
                adPlacementKeys.add((String) mapElement.getKey());
            }
        }

        if (adPlacementKeys.isEmpty()) {
            return InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_NONE;
        }

        return InterstitialAdsPlacement.fromValue(Integer.parseInt((String)adPlacementKeys.get(0)));
    }

    @Override
    protected void handleInterstitialPlayEndForPlacement(InterstitialAdsPlacement placement, RewardVideoAdDismissReason reason) {
        super.handleInterstitialPlayEndForPlacement(placement, reason);
    }


    @Override
    public void setup(Context context, StormHashMap data) {
        super.setup(context, data);
    }

//    interstitial
    @Override
    protected boolean handleInterstitialRequestsPerPlacement() {
        // Answers false to the inherited per-placement question, matching onAdLoaded, which
        // completes the single stored pending interstitial placement.
        return false;
    }

    @Override
    public boolean isInterstitialAvailableForPlacement(int placement) {
        if (!super.isInterstitialAvailableForPlacement(placement)) {
            return false;
        }

        // Even when the base class allows the placement, nothing is offered until initialization
        // has finished.
        if (!isInitialized()) {
            return false;
        }

        return true;
    }

    @Override
    public void onAdLoaded(@NonNull MaxAd ad) {

        Log.e("Storm8", "onAdLoaded: " + ad);

        String adUnitId = ad.getAdUnitId();
        if (adUnitId.equals(GameContext.instance().appConstants.appLovinRewardedVideoAdUnit)) {
            // Iterates over a copy so that processVideoRequestForPlacement can change
            // isVideoRequestPendingMap without disturbing the loop; only keys whose flag is true
            // are completed as loaded.
            Map pendingRequestCopy = new HashMap(isVideoRequestPendingMap);
            for (Object key : pendingRequestCopy.keySet()) {
                if ((Boolean) pendingRequestCopy.get((String) key)) {
                    processVideoRequestForPlacement(rewardedVideoAdsPlacementForPlacementKey((String) key), true);
                }
            }
         } else if (adUnitId.equals(GameContext.instance().appConstants.appLovinInterstitialAdUnit)) {
            // Interstitial requests share one flag here: the load completes it for the placement a play waits on.
            processInterstitialRequestForPlacement(InterstitialAdsPlacement.fromValue(PreferenceManager.getDefaultSharedPreferences(context).getInt("InterstitialAdsPendingPlacement", 0)), true);
            // After the stored placement, whose default is 0 when nothing was saved, each key
            // still flagged in isInterstitialRequestPendingMap is also completed as loaded.
            Map pendingRequestCopy = new HashMap(isInterstitialRequestPendingMap);
            for (Object key : pendingRequestCopy.keySet()) {
                if ((Boolean)pendingRequestCopy.get((String)key)) {
                    processInterstitialRequestForPlacement(interstitialAdsPlacementForPlacementKey((String)key), true);
                }
            }
        } else {
            Log.e("Storm8", "didLoadAd: Unknown ad unit loaded");
        }
    }

    @Override
    public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
        Log.e("Storm8", "onAdDisplayFailed> error " + error.getMessage());

        String adUnitId = ad.getAdUnitId();
        if (adUnitId.equals(GameContext.instance().appConstants.appLovinRewardedVideoAdUnit)) {
            // Cleared before the guard, so the watched flag is reset even when no play is pending
            // or running.
            GameContext.instance().setRewardedVideoWatched(false);

            // A display failure counts only while a play is requested or running; otherwise there
            // is nothing to end.
            if (!isVideoPlayPending && !isVideoPlaying) {
                return;
            }

            super.handleVideoPlayEndForPlacement(this.rewardedVideoAdsPlacementForPlacementKey(ad.getPlacement()), RewardVideoAdDismissReason.ERROR);
        } else if (adUnitId.equals(GameContext.instance().appConstants.appLovinInterstitialAdUnit)) {
            this.handleInterstitialPlayEndForPlacement(this.interstitialAdsPlacementForPlacementKey(ad.getPlacement()), RewardVideoAdDismissReason.ERROR);
        } else {
            Log.e("Storm8", "onAdDisplayFailed: Unknown ad unit - " + adUnitId);
        }
    }

    @Override
    public void onAdDisplayed(@NonNull MaxAd ad) {
        Log.e("Storm8", "onAdDisplayed: " + ad);

        if (this.videoAbortedHandler != null) {
            // Cancels any close deferred by an earlier hide, since a newly shown ad replaces it.
            this.videoAbortedHandler.removeCallbacksAndMessages(null);
        }

        String secondaryKey = ad.getAdUnitId();
        if (secondaryKey.equals(GameContext.instance().appConstants.appLovinRewardedVideoAdUnit)) {
            // A rewarded display with no pending or running play is ignored rather than starting
            // play bookkeeping.
            if (!isVideoPlayPending && !isVideoPlaying) {
                return;
            }

            this.handleVideoPlayStartForPlacement(this.rewardedVideoAdsPlacementForPlacementKey(ad.getPlacement()));
        } else if (secondaryKey.equals(GameContext.instance().appConstants.appLovinInterstitialAdUnit)) {
            this.handleInterstitialPlayStartForPlacement(this.interstitialAdsPlacementForPlacementKey(ad.getPlacement()));
        } else {
            Log.e("Storm8", "didDisplayAd: unknown ad unit");
        }
    }

    /**
     * Picks the dismissal reason in fixed priority: error over reward over abort, so a video both
     * rewarded and in error ends as ERROR. Reached from onAdHidden directly, from the deferred
     * runnable, or from onUserRewarded once the ad was already hidden.
     */
    public void handleVideoClosed(MaxAd ad) {
        if (!this.isVideoPlayPending && !this.isVideoPlaying) {
            return;
        }

        RewardedVideoAdsPlacement placement = this.rewardedVideoAdsPlacementForPlacementKey(ad.getPlacement());

        if (this.currentRewardedVideoHadError) {
            super.handleVideoPlayEndForPlacement(placement, RewardVideoAdDismissReason.ERROR);
        } else if (this.currentRewardedVideoWasRewarded) {
            super.handleVideoPlayEndForPlacement(placement, RewardVideoAdDismissReason.USER_ENGAGED);
        } else {
            super.handleVideoPlayEndForPlacement(placement, RewardVideoAdDismissReason.ABORTED);
        }
    }

    @Override
    public void onAdClicked(@NonNull MaxAd ad) {
        if (!ad.getAdUnitId().equals(GameContext.instance().appConstants.appLovinInterstitialAdUnit)) {
            return;
        }

        // Read in onAdHidden to report the interstitial as USER_ENGAGED instead of VIDEO_ENDED.
        currentInterstitialWasClicked = true;
    }

    @Override
    public void onAdHidden(@NonNull MaxAd ad) {
        Log.e("Storm8", "onAdHidden: " + ad);

        if (this.videoAbortedHandler != null) {
            this.videoAbortedHandler.removeCallbacksAndMessages((Object)null);
        }

        String secondaryKey = ad.getAdUnitId();
        if (secondaryKey.equals(GameContext.instance().appConstants.appLovinRewardedVideoAdUnit)) {

            if (!this.isVideoPlayPending && !this.isVideoPlaying) {
                return;
            }

            // Recorded so that a reward arriving after the hide can finish the play from
            // onUserRewarded.
            this.currentRewardedVideoWasClosed = true;

            // With neither reward nor error known yet, the abort verdict waits
            // ironSourceVideoAbortDelay seconds: a value of 3 posts the close 3000 ms later. A
            // reward inside that window clears the runnable and closes with USER_ENGAGED; a delay
            // of 0 or less closes at once.
            if (this.currentRewardedVideoWasRewarded == false && this.currentRewardedVideoHadError == false && GameContext.instance().appConstants.ironSourceVideoAbortDelay > 0) {
                final MaxAd maxAd = ad;
                int delay = GameContext.instance().appConstants.ironSourceVideoAbortDelay * 1000;
                Runnable runnable = () -> {
                    handleVideoClosed(maxAd);
                };
                this.videoAbortedHandler.postDelayed(runnable, delay);
            } else {
                handleVideoClosed(ad);
            }
        } else if (secondaryKey.equals(GameContext.instance().appConstants.appLovinInterstitialAdUnit)) {
            // Interstitials have no reward, so a click is the only thing that upgrades the reason.
            RewardVideoAdDismissReason reason = RewardVideoAdDismissReason.VIDEO_ENDED;
            if (this.currentInterstitialWasClicked) {
                reason = RewardVideoAdDismissReason.USER_ENGAGED;
            }

            this.handleInterstitialPlayEndForPlacement(this.interstitialAdsPlacementForPlacementKey(ad.getPlacement()), reason);
        } else {
            Log.e("Storm8", "onAdHidden: " + "Unknown ad unit - " + secondaryKey);
        }
    }

    @Override
    public void onUserRewarded(@NonNull MaxAd ad, @NonNull MaxReward reward) {
        Log.e("Storm8", "onUserRewarded > onAdRewarded - adInfo: " + ad + " Placement: " + ad.getPlacement());

        if (this.videoAbortedHandler != null) {
            this.videoAbortedHandler.removeCallbacksAndMessages(null);
        }

        // Rewards count only while isVideoPlaying, not while a play is merely pending.
        if (!this.isVideoPlaying) {
            return;
        }

        // A reward for a different placement than the one playing marks the play as failed. The
        // deferred close was cancelled above, so when the ad is already hidden this branch must
        // end the play itself or it would never end.
        if (this.rewardedVideoAdsPlacementForPlacementKey(ad.getPlacement()) != this.currentPlayingRewardedVideoAdsPlacement) {
            this.currentRewardedVideoHadError = true;
            if (this.currentRewardedVideoWasClosed) {
                this.handleVideoClosed(ad);
            }
            return;
        }

        this.currentRewardedVideoWasRewarded = true;

        // Same reasoning as above: the reward replaces the cancelled deferred close, giving
        // USER_ENGAGED.
        if (this.currentRewardedVideoWasClosed) {
            this.handleVideoClosed(ad);
        }
    }

    @Override
    public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
        Log.e("Storm8", "onAdLoadFailed: error " + error.getMessage() + " for ad unit: " + adUnitId);
        // Reset for every failing unit, including interstitial and unrecognised ones.
        GameContext.instance().setRewardedVideoWatched(false);

        if (adUnitId.equals(GameContext.instance().appConstants.appLovinRewardedVideoAdUnit)) {
            // Each pending rewarded request is completed as not loaded, iterating over a copy for
            // the same reason as in onAdLoaded.
            Map pendingMapCopy = new HashMap(isVideoRequestPendingMap);
            for (Object key : pendingMapCopy.keySet()) {
                if ((Boolean) pendingMapCopy.get((String) key)) {
                    processVideoRequestForPlacement(this.rewardedVideoAdsPlacementForPlacementKey((String) key), false);
                }
            }
        } else if (adUnitId.equals(GameContext.instance().appConstants.appLovinInterstitialAdUnit)) {
            Map pendingMapCopy = new HashMap(isInterstitialRequestPendingMap);
            for (Object key : pendingMapCopy.keySet()) {
                if ((Boolean) pendingMapCopy.get((String) key)) {
                    processInterstitialRequestForPlacement(this.interstitialAdsPlacementForPlacementKey((String) key), false);
                }
            }
        } else {
            Log.e("Storm8", "onAdDisplayFailed: Unknown ad unit - " + adUnitId);
        }

    }


//    interstitial
    @Override
    public void requestInterstitialAdSDKForPlacement(int placement) {

        // Captured before the inherited request so the listener is attached only when
        // interstitialAd went from null to non-null across that call, not again on later requests.
        boolean shouldSetDelegate = interstitialAd == null;

        super.requestInterstitialAdSDKForPlacement(placement);

        if ((interstitialAd != null) && shouldSetDelegate) {
            interstitialAd.setListener(this);
        }
    }


//    rewarded videos

    @Override
    public void requestRewardedVideoAdSDKForPlacement(int placement) {
        // Same pattern as the interstitial request: the listener is attached only when rewardedAd
        // was null before the inherited call and set after it.
        boolean shouldDelegate = rewardedAd == null;
        super.requestRewardedVideoAdSDKForPlacement(placement);

        if ((rewardedAd != null) && shouldDelegate) {
            rewardedAd.setListener(this);
        }
    }

    /**
     * Same reverse lookup as for interstitials, over ironSourceRewardedVideoAdsPlacementMap: "2"
     * -> "bonus" with placementKey "bonus" gives fromValue(2); no map or no match gives NONE, and
     * the first matching key in iteration order wins.
     */
    public RewardedVideoAdsPlacement rewardedVideoAdsPlacementForPlacementKey(String placementKey) {

        Map ironSourceRewardedVideoAdsPlacementMap = GameContext.instance()
                .appConstants.ironSourceRewardedVideoAdsPlacementMap;

        if (ironSourceRewardedVideoAdsPlacementMap == null) {
           return RewardedVideoAdsPlacement.NONE;
        }

        List adPlacementKeys = new ArrayList();

        Iterator mapIterator = ironSourceRewardedVideoAdsPlacementMap.entrySet().iterator();

        while (mapIterator.hasNext()) {
            Map.Entry mapElement = (Map.Entry)mapIterator.next();
            if (((String)mapElement.getValue()).equals(placementKey)) {
                adPlacementKeys.add(((String)mapElement.getKey()));
            }
        }

        if (adPlacementKeys.isEmpty()) {
            return RewardedVideoAdsPlacement.NONE;
        }

        return RewardedVideoAdsPlacement.fromValue(Integer.parseInt((String)adPlacementKeys.get(0)));

    }
}
