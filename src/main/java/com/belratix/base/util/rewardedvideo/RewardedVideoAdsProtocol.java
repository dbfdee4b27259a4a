/*
 * Holds a replaceable shared object with the seen video ad timestamps and a rewarded-video
 * delegate, plus the completion callback interfaces for videos and interstitials.
 */
package com.belratix.base.util.rewardedvideo;

import java.util.List;

public class RewardedVideoAdsProtocol
{
    private static RewardedVideoAdsProtocol instance = new RewardedVideoAdsProtocol();
    public static RewardedVideoAdsProtocol instance()
    {
        if (instance == null)
        {
            instance = new RewardedVideoAdsProtocol();
        }
        
        return instance;
    }
    /**
     * Replaces the instance created at class load; passing null makes the next instance() call
     * create a fresh one.
     */
    public static void setInstance(RewardedVideoAdsProtocol i)
    {
        instance = i;
    }

    public interface RewardedVideoAdsDelegate
    {
        public void didPlayVideo(boolean success);
    }

    public interface InterstitialAdsDelegate
    {
        public void didPlayInterstitial(boolean success);
    }

    /**
     * LootReward.lootTime reads the last element of this list as the loot time.
     */
    public List<Integer> seenVideoAdsTimestamps; 
    public RewardedVideoAdsDelegate delegate;
    
}
