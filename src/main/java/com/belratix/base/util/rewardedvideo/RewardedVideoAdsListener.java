package com.belratix.base.util.rewardedvideo;

import android.app.Activity;
import android.content.Context;

import com.belratix.base.StormHashMap;

public interface RewardedVideoAdsListener
{
    /// Setup supported networks. Called once.
    void setup(Context activity, StormHashMap config);

    /// Number of videos seen today.
    int numVideosSeenToday();
    
    //// Interstitial Video Ad methods.
    
    /// Interstitial availability check
    boolean isInterstitialAvailableForPlacement(int placementId);
    /**
     * Placement ids here are plain ints, unlike InterstitialAdsManagerListener, which takes an
     * InterstitialAdsPlacement.
     */
    boolean canPlayInterstitialForPlacement(int placementId);
    boolean isUserEligibleForInterstitialAds();
    
    /// Interstitial request
    boolean requestInterstitialForPlacement(int placementId);
    
    /// Interstitial action
    boolean playInterstitialForPlacement(int placementId, RewardedVideoAdsProtocol.InterstitialAdsDelegate delegate);
    /**
     * Overload that takes an Activity in place of a completion delegate.
     */
    boolean playInterstitialForPlacement(int placementId, Activity activity);
    
    
    //// Rewarded Video Ad methods.
    
    /// Rewarded Video availability check
    boolean isVideoAvailableForPlacement(int placementId); 
    boolean isVideoLoadedForPlacement(int placementId); 
    
    /// Rewarded Video request and action
    void requestVideoForPlacement(int placementId, RewardedVideoAdsProtocol.RewardedVideoAdsDelegate delegate);
    /**
     * Overloads without a delegate leave the result unreported to the caller.
     */
    void requestVideoForPlacement(int placementId);
    void playVideoForPlacement(int placementId, RewardedVideoAdsProtocol.RewardedVideoAdsDelegate delegate);
    
    void playVideoForPlacement(int placementId);
        
    /// Seconds until next Rewarded Video or null.
    Integer secondsUntilNextVideo();
}
