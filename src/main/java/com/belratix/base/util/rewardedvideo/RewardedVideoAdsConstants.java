/*
 * Declares an empty final class that has no members or constructor code.
 */
package com.belratix.base.util.rewardedvideo;

public final class RewardedVideoAdsConstants 
{
}
