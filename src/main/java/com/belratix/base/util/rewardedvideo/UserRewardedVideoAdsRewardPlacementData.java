/*
 * Holds three int values for one placement: its id, its next reset timestamp and its balance.
 */
package com.belratix.base.util.rewardedvideo;

import com.belratix.base.ModelObject;

public class UserRewardedVideoAdsRewardPlacementData extends ModelObject
{
    public int placementId;  //int
    public int nextResetTimestamp; //int
    public int balance; //int
}
