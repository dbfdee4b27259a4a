/*
 * Holds two int values for a reward sequence: the last sequence index and the start timestamp.
 */
package com.belratix.base.util.rewardedvideo;

import com.belratix.base.ModelObject;

public class UserRewardedVideoAdsRewardSequenceData extends ModelObject
{
    public int lastSequenceIndex; //int
    public int startTimestamp;  //int
    
}
