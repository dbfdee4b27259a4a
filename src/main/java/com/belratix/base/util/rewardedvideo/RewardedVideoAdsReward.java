/*
 * Models one reward granted for a rewarded video. Its type, id and quantity come from a sequence
 * entry through a factory, and each subclass supplies the info map and, for gems, the effect on
 * the user. BaseAdsRewardFactory.rewardFor maps "Item" and "Loot" to their subclasses and every
 * other string to a gem. grantRewardsWithChangeEvent copies the fields into the event and then
 * calls storeRewards, which only GemReward overrides. The info map is built once on first access,
 * so fields changed after that are not reflected in itemId or rewardQuantity.
 */
package com.belratix.base.util.rewardedvideo;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.model.ChangeEvent;

import java.util.List;

public abstract class RewardedVideoAdsReward
{
    public int rewardId, quantity;
    public String type;
    
    private final static String GEM = "Gem";
    private final static String ITEM = "Item";
    private final static String LOOT = "Loot";
    
    private StormHashMap _rewardInfo;
    
    /**
     * LootReward keeps this default, so its itemId and rewardQuantity are read from the shared
     * empty map.
     */
    public StormHashMap generateRewardInfo()
    {
        return StormHashMap.EMPTY_MAP;
    }
    
    /// Grant a single reward.
    public void grantRewardsWithChangeEvent(ChangeEvent.GrantVideoAdsReward ce)
    {
        ce.rewardType = type;
        ce.rewardId = rewardId;
        ce.quantity = quantity;
        // The default is an empty string; LootReward returns currentCode, which is null unless it
        // was set.
        ce.rewardCode = rewardCode();
        
        // Runs after the event is filled, so for a gem the user's balance changes once per grant.
        storeRewards();
    }
    
    public void storeRewards() 
    {
    
    }
    
    public int itemId()
    {
        return rewardInfo().getInt("itemId");
    }
    
    public StormHashMap rewardInfo()
    {
        if (_rewardInfo == null)
        {
            // Built on first use; rewardFor sets rewardId and quantity before returning, so an
            // ItemReward with id 12 and quantity 3 yields itemId 12 and quantity 3, and a
            // GemReward with quantity 50 yields itemId 0 and quantity 50.
            _rewardInfo = generateRewardInfo();
        }
        
        return _rewardInfo;
    }
    
    public int rewardQuantity()
    {
        return rewardInfo().getInt("quantity");
    }
    
    public boolean isAvailable()
    {
        return true;
    }
    
    protected String rewardCode()
    {
        return "";
    }
    
    public static final class BaseAdsRewardFactory implements RewardedVideoAdsRewardFactory
    {
        public RewardedVideoAdsReward gemReward()
        {
            return new GemReward();
        }
        
        public RewardedVideoAdsReward itemReward()
        {
            return new ItemReward();
        }
        
        public RewardedVideoAdsReward lootReward()
        {
            return new LootReward();
        }
        
        public RewardedVideoAdsReward rewardFor(String type, int rewardId, int quantity)
        {
            RewardedVideoAdsReward reward;
            
            // Calling equals on the constant keeps a null type from throwing; null falls through
            // to the gem branch.
            if (ITEM.equals(type))
            {
                reward = itemReward();
                reward.type = ITEM;
            }
            else if (LOOT.equals(type))
            {
                reward = lootReward();
                reward.type = LOOT;
            } 
            else // NOTE: Gem is the default. Fallback rule for garbage types.
            {
                reward = gemReward();
                reward.type = GEM;
            }
            
            reward.rewardId = rewardId;
            reward.quantity = quantity;
            
            return reward;
        }
    }
    
    public interface RewardedVideoAdsRewardFactory
    {
        public RewardedVideoAdsReward itemReward();
        public RewardedVideoAdsReward gemReward();
        public RewardedVideoAdsReward lootReward();
        
        public RewardedVideoAdsReward rewardFor(String type, int rewardId, int quantity);
    }
    
    public static final class ItemReward extends RewardedVideoAdsReward
    {
        @Override
        public StormHashMap generateRewardInfo()
        {
            StormHashMap info = new StormHashMap();
            info.put("itemId", rewardId);
            info.put("quantity", quantity);
            return info;
        }
    }
    
    public static final class GemReward extends RewardedVideoAdsReward
    {
        @Override
        public StormHashMap generateRewardInfo()
        {
            StormHashMap info = new StormHashMap();
            info.put("itemId", 0);
            info.put("quantity", quantity);
            return info;
        }
        
        public void storeRewards() 
        {
            // Adds the granted quantity to the user's favorAmount.
            GameContext.instance().userInfo.favorAmount += this.quantity;
        }
    }
    
    public static final class LootReward extends RewardedVideoAdsReward
    {
        public String currentCode;
        
        /**
         * Returns the last timestamp in the shared seen list, or 0 when the list is null or empty.
         */
        public int lootTime()
        {
            int lootTime = 0;
            List<Integer> seenVideoAdsTimestamps = RewardedVideoAdsProtocol.instance().seenVideoAdsTimestamps;
            
            if (seenVideoAdsTimestamps != null && seenVideoAdsTimestamps.size() > 0)
            {
                lootTime = seenVideoAdsTimestamps.get(seenVideoAdsTimestamps.size() - 1);
            }
            
            return lootTime;
        }
        
        @Override
        protected String rewardCode()
        {
            return currentCode;
        }
    }
    
    
}
