package com.belratix.base.util.rewardedvideo;

import com.belratix.base.ModelObject;

/// Map of sequences available for each placement.
public class RewardedVideoAdsRewardPlacementToSequence extends ModelObject
{
    /// Bucket identifier.
    public int bucketId;
    
    /// Game defined Ad Placement.
    public int placementId;
    
    /// Sequence identifier.
    public int sequenceId;
    
    /// Maximum player can view this placement.
    public int viewCap;
}
