/*
 * Contract implemented by InterstitialAdsManagerBase for checking availability, recording a view
 * and starting suppression.
 */
package com.belratix.base.util.rewardedvideo;

public interface InterstitialAdsManagerListener
{
    public boolean isInterstitialAvailableForPlacement(RewardedVideoAdsBase.InterstitialAdsPlacement placement);
    public void setInterstitialLastSeenTimestamp(int now);
    public void handleInterstitialsSuppressedAtTime(int now);
}
