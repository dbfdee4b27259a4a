package com.belratix.base.util.rewardedvideo;

import com.belratix.base.ModelObject;

import java.util.List;

/// Reward pattern for a sequence. 
public class RewardedVideoAdsRewardSequence extends ModelObject
{
    /// Time after the sequence start before it restarts from the first reward.
    public int cooldown;
    
    /// Sequence Identifier
    public int sequenceId;
    
    /// Order cycle of the rewards activated by this sequence, defines future rewards as well.
    public List<RewardedVideoAdsRewardSequenceEntry> rewards;
}
