/*
 * Picks and grants rewards for rewarded-video placements using GameContext.rewardedVideoAdsConfig.
 * In that config, "placements" maps a placement id string to a sequence id, and "sequences" maps
 * that id to an ordered reward list. Per-user progress lives in "userViews" and caps in
 * "userPlacementCaps", and each is created inside the config on first access. nextEntryForSequence
 * chooses the entry after the user's last index and restarts at the first entry once the sequence
 * cooldown has passed. Both the query methods and grantRewardsForPlacement go through it, so a
 * query made just before a grant sees the entry that gets granted. A grant advances progress,
 * emits a GrantVideoAdsReward event and records what was given for the previous* getters.
 */
package com.belratix.base.util.rewardedvideo;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.StormUtil;
import com.belratix.base.util.rewardedvideo.applovin.AppLovinRewardedVideoAds;
import com.belratix.dolphin.model.ChangeEvent;

public class RewardedVideoAdsRewardManager 
{    
    /**
     * Shared instance, created on the first instance() call.
     */
    private static RewardedVideoAdsRewardManager _instance;

    private RewardedVideoAdsReward.RewardedVideoAdsRewardFactory _rewardFactory;
    
    // When reward is granted, store each reward type, item id, and reward quantity granted in previous rewards.
    // This allows us to use info about previous reward after the reward has already been  
    // granted in later code.
    private StormHashMap previousRewardTypeForPlacement;
    /**
     * Like the type map, these are keyed by the placement id string and hold string values, and
     * they live only as long as this manager.
     */
    private StormHashMap previousItemIdForPlacement;
    private StormHashMap previousRewardQuantityForPlacement;
    
    public RewardedVideoAdsRewardManager() 
    {
        this.previousRewardTypeForPlacement = new StormHashMap();
        this.previousItemIdForPlacement = new StormHashMap();
        this.previousRewardQuantityForPlacement = new StormHashMap();
    }
    
    public static RewardedVideoAdsRewardManager instance()
    {
        if (_instance == null)
        {
            _instance = new RewardedVideoAdsRewardManager();
        }
        
        return _instance;
    }
    
    /**
     * Returns the "placements" dictionary, or an empty map with an assertion when the config is
     * missing.
     */
    private StormHashMap rewardedVideoAdsRewardPlacementToSequence()
    {
        StormHashMap rewardedVideoAdsConfig = GameContext.instance().rewardedVideoAdsConfig;
        if (rewardedVideoAdsConfig != null)
        {
            return rewardedVideoAdsConfig.getDictionary("placements", StormHashMap.EMPTY_MAP);
        } 
        
        StormUtil.S8Assert(false, "GameContext.instance().rewardedVideoAdsConfig == null when calling rewardedVideoAdsRewardPlacementToSequence()");
        return StormHashMap.EMPTY_MAP;
    }
        
    private StormHashMap rewardedVideoAdsRewardSequences()
    {
        StormHashMap rewardedVideoAdsConfig = GameContext.instance().rewardedVideoAdsConfig;
        if (rewardedVideoAdsConfig != null)
        {
            return rewardedVideoAdsConfig.getDictionary("sequences", StormHashMap.EMPTY_MAP);
        } 
    
        StormUtil.S8Assert(false, "GameContext.instance().rewardedVideoAdsConfig == null when calling rewardedVideoAdsRewardSequences()");
        return StormHashMap.EMPTY_MAP;
    }
            
    private RewardedVideoAdsRewardSequence sequenceForPlacement(int placementId)
    {
        // Looks up the string form of the id; the cast expects the config to already hold
        // RewardedVideoAdsRewardPlacementToSequence objects.
        RewardedVideoAdsRewardPlacementToSequence placement = (RewardedVideoAdsRewardPlacementToSequence)rewardedVideoAdsRewardPlacementToSequence().get(String.valueOf(placementId));
        if (placement == null)
        {
            return null;
        }
        
        // Null when the config has no sequence for that id.
        RewardedVideoAdsRewardSequence sequence = (RewardedVideoAdsRewardSequence)rewardedVideoAdsRewardSequences().get(String.valueOf(placement.sequenceId));
        return sequence;
        
    }
        
    private StormHashMap userRewardedVideoAdsRewardPlacementCaps()
    {
        StormHashMap rewardedVideoAdsConfig = GameContext.instance().rewardedVideoAdsConfig;
        if (rewardedVideoAdsConfig != null)
        {
            // A missing caps map is created and stored in the config, so later calls return the
            // same map; null comes back only when the config itself is missing.
            StormHashMap userPlacementCaps = rewardedVideoAdsConfig.getDictionary("userPlacementCaps");
            
            // create the user placement caps dictionary if it doesn't exist
            if (userPlacementCaps == null) 
            {
                userPlacementCaps = new StormHashMap();
                rewardedVideoAdsConfig.put("userPlacementCaps", userPlacementCaps);
            }
            
            return userPlacementCaps;
        } 
            
        return null;
    }
    
    private StormHashMap userRewardedVideoAdsRewardSequenceViews()
    {
        StormHashMap rewardedVideoAdsConfig = GameContext.instance().rewardedVideoAdsConfig;
        if (rewardedVideoAdsConfig != null)
        {
            StormHashMap userViews = rewardedVideoAdsConfig.getDictionary("userViews");
            
            // create the user placement sequence views dictionary if it doesn't exist
            if (userViews == null) 
            {
                userViews = new StormHashMap();
                rewardedVideoAdsConfig.put("userViews", userViews);
            }
            
            return userViews;
        } 
        
        return null;
    }
    
    public void grantRewardsForPlacement(int placementId)
    {
        RewardedVideoAdsRewardSequence sequence = sequenceForPlacement(placementId);
        RewardedVideoAdsRewardSequenceEntry entry = nextEntryForSequence(sequence);
        // A null or empty sequence yields emptyInstance, and the method asserts and returns
        // without granting anything or emitting an event.
        if (entry == RewardedVideoAdsRewardSequenceEntry.emptyInstance)
        {
            StormUtil.S8Assert(false, String.format("No sequence entry for placement: %d", placementId));
            return;
        }
        
        int now = GameContext.instance().now();
        
        ChangeEvent.GrantVideoAdsReward ce = new ChangeEvent.GrantVideoAdsReward();
        
        RewardedVideoAdsReward reward = rewardFactory().rewardFor(entry.rewardType, entry.rewardId, entry.quantity);
        
        reward.grantRewardsWithChangeEvent(ce);
        
        UserRewardedVideoAdsRewardSequenceData userSequenceData = userViewsForSequence(sequence);
        // Recording the granted index makes the next lookup return the following entry.
        userSequenceData.lastSequenceIndex = entry.sequenceIndex;
        
        // Granting the first entry starts or restarts the sequence, and the cooldown is measured
        // from this start; with cooldown 3600 and a first grant at 10000, entries keep advancing
        // until now passes 13600.
        if (userSequenceData.lastSequenceIndex == sequence.rewards.get(0).sequenceIndex)
        {
            userSequenceData.startTimestamp = now;
        }
        
        ce.bucketId = AppLovinRewardedVideoAds.getInstance().bucketId;
        ce.placementId = placementId;
        ce.sequenceId = sequence.sequenceId;
        ce.startTimestamp = userSequenceData.startTimestamp;
        ce.sequenceIndex = userSequenceData.lastSequenceIndex;
        ce.time = now;
        
        GameContext.instance().addChangeEvent(ce);

        // We save information about previous reward in case we need access to it after this.
        previousRewardTypeForPlacement.put(String.valueOf(placementId), reward.type);
        // Item id and quantity are read from the reward's info map and stored as strings, which
        // the previous* getters parse back.
        previousItemIdForPlacement.put(String.valueOf(placementId), String.valueOf(reward.itemId()));
        previousRewardQuantityForPlacement.put(String.valueOf(placementId), String.valueOf(reward.rewardQuantity()));
    }
    
    /**
     * Returns true when there is no progress or the start is 0, meaning never started; otherwise
     * it returns false while start plus cooldown is at or above GameContext.now() (the now
     * parameter is not read), so a start of 10000 with cooldown 3600 is false at 13600 and true at
     * 13601.
     */
    public boolean isPastCooldown(UserRewardedVideoAdsRewardSequenceData userSequenceData, RewardedVideoAdsRewardSequence sequence, int now)
    {
        if (userSequenceData != null && userSequenceData.startTimestamp != 0) 
        {
            if ((userSequenceData.startTimestamp + sequence.cooldown) >= GameContext.instance().now()) 
            {
                return false;
            }
        }
        
        return true;
    }
    
    public boolean isPlacementAvailable(int placementId)
    {
        StormHashMap caps = userRewardedVideoAdsRewardPlacementCaps();
        if (caps == null)
        {
            // Caps are only null when the config is missing, and then no placement is offered.
            return false;
        }
        UserRewardedVideoAdsRewardPlacementData data = (UserRewardedVideoAdsRewardPlacementData)caps.get(placementId);
        // An absent cap entry means no cap; only an existing entry with a balance of 0 or less
        // blocks the placement.
        if ((data != null) && (data.balance <= 0))
        {
            return false;
        }
                
        RewardedVideoAdsRewardSequence sequence = sequenceForPlacement(placementId);
        if (sequence == null)
        {
            return false;
        }
        
        RewardedVideoAdsReward reward = nextRewardForPlacement(placementId);

        // Every reward subclass here keeps the default isAvailable of true, so a placement with a
        // sequence and no exhausted cap is available.
        return reward.isAvailable();
    }
    
    public int itemIdForPlacement(int placementId)
    {
        return nextRewardForPlacement(placementId).itemId();
    }
    
    public RewardedVideoAdsRewardSequenceEntry nextEntryForSequence(RewardedVideoAdsRewardSequence sequence)
    {
        // Null, missing or empty reward lists all map to emptyInstance, which callers compare by
        // identity.
        if (sequence == null || sequence.rewards == null || sequence.rewards.isEmpty())
        {
            return RewardedVideoAdsRewardSequenceEntry.emptyInstance;
        }
        
        // Creates and registers empty progress for the sequence if none exists, with a start of 0,
        // so a first view is past cooldown and gets the first entry.
        UserRewardedVideoAdsRewardSequenceData userSequenceData = this.userViewsForSequence(sequence);
        
        if (isPastCooldown(userSequenceData, sequence, GameContext.instance().now()))
        {
            return sequence.rewards.get(0);
        }
        
        // Indexes 0, 1 and 2 with a last index of 1 return entry 2; this relies on rewards being
        // ordered by sequenceIndex.
        for (RewardedVideoAdsRewardSequenceEntry entry : sequence.rewards)
        {            
            if (entry.sequenceIndex > userSequenceData.lastSequenceIndex)
            {
                return entry; 
            }
        }
        
        // Once the last entry has been reached, it repeats until the cooldown passes.
        return sequence.rewards.get(sequence.rewards.size() - 1);
    }
    
    public RewardedVideoAdsReward nextRewardForPlacement(int placementId)
    {
        RewardedVideoAdsRewardSequence sequence = sequenceForPlacement(placementId);
        RewardedVideoAdsRewardSequenceEntry nextEntry = nextEntryForSequence(sequence);
        // For a placement without a sequence, emptyInstance has a null type, so the factory
        // returns a gem with rewardId and quantity 0.
        return rewardFactory().rewardFor(nextEntry.rewardType, nextEntry.rewardId, nextEntry.quantity);
    }
    
    // Returns the most recently granted reward data, or the next reward's data if none was granted.
    public int previousItemIdForPlacement(int placementId) {
        Object itemId = previousItemIdForPlacement.getString(String.valueOf(placementId));
        if (itemId != null) {
            // Parses back the string stored by grantRewardsForPlacement for this placement.
            return Integer.parseInt((String) itemId);
        }

        return itemIdForPlacement(placementId);
    }
    
    public int previousRewardQuantityForPlacement(int placementId) {
        Object rewardQuantity = previousRewardQuantityForPlacement.getString(String.valueOf(placementId));
        if (rewardQuantity != null) {
            return Integer.parseInt((String) rewardQuantity);
        }

        return rewardQuantityForPlacement(placementId);
    }
    
    public String previousRewardTypeForPlacement(int placementId) {
        Object rewardType = previousRewardTypeForPlacement.getString(String.valueOf(placementId));
        if (rewardType != null) {
            return (String) rewardType;
        }

        return rewardTypeForPlacement(placementId);
    }
    
    public int quantityForPlacement(int placementId) 
    {
        // Reads the entry's quantity directly, whereas rewardQuantityForPlacement reads the
        // reward's info map; for a LootReward the map is empty, so the two can differ.
        return sequenceEntryForPlacement(placementId).quantity;
    }
    
    public RewardedVideoAdsReward.RewardedVideoAdsRewardFactory rewardFactory()
    {
        if (_rewardFactory == null) 
        {
            // Without another factory, the base factory's type mapping applies.
            _rewardFactory = new RewardedVideoAdsReward.BaseAdsRewardFactory();
        }
        
        return _rewardFactory;
    }

    public int rewardIdForPlacement(int placementId)
    {
        return sequenceEntryForPlacement(placementId).rewardId;
    }
    
    public int rewardQuantityForPlacement(int placementId)
    {
        return nextRewardForPlacement(placementId).rewardQuantity();
    }
    
    public String rewardTypeForPlacement(int placementId)
    {
        return sequenceEntryForPlacement(placementId).rewardType;
    }
    
    public RewardedVideoAdsRewardSequenceEntry sequenceEntryForPlacement(int placementId)
    {
        return this.nextEntryForSequence(this.sequenceForPlacement(placementId));
    }
    
    public UserRewardedVideoAdsRewardSequenceData userViewsForSequence(RewardedVideoAdsRewardSequence sequence)
    {
        // The sequence must be non-null; progress is keyed by the sequence id string.
        String sequenceId = String.valueOf(sequence.sequenceId);
        
        StormHashMap sequenceViews = this.userRewardedVideoAdsRewardSequenceViews();
        UserRewardedVideoAdsRewardSequenceData userSequence = (UserRewardedVideoAdsRewardSequenceData)sequenceViews.get(sequenceId);
        if (userSequence == null)
        {
            // The new object is stored in the config before it is returned, so callers change the
            // user's progress by mutating it in place.
            userSequence = new UserRewardedVideoAdsRewardSequenceData();
            sequenceViews.put(sequenceId, userSequence);
        }
        
        return userSequence;
    }
}
