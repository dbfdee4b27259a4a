package com.belratix.base.util.rewardedvideo;

import com.belratix.base.ModelObject;

/// Ordered rewards for the sequenceId.
public class RewardedVideoAdsRewardSequenceEntry extends ModelObject
{
    /**
     * Shared sentinel for "no entry", compared by identity; all fields keep their defaults, so
     * rewardType is null and maps to a Gem reward.
     */
    public static final RewardedVideoAdsRewardSequenceEntry emptyInstance = new RewardedVideoAdsRewardSequenceEntry();
    
    /// Quantity granted for this reward.
    public int quantity;
    
    /// Local id for this reward.
    public int rewardId;
    
    /// Item, Loot or Gem. 
    public String rewardType;
    
    /// Sequence identifier.
    public int sequenceId;
    
    /// Position of this reward within its sequence.
    public int sequenceIndex;
}
