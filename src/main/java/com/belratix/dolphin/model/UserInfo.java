/*
 * Holds the player's account, progress and settings state, and works out the values that depend on
 * level. The level comes from experience checked against the level schedule in GameContext and is
 * cached until setExperience marks it dirty; max factories and max energy are cached per level and
 * rebuilt from their schedules when the level changes. The meter drains over time at the current
 * DJ set's period and consumption rate, counted from meterLastCheckpoint; readMeter computes the
 * drain and addToMeter writes it back. The mastery methods add progress to per-item or
 * per-ensemble records held in GameContext and pay rewards when a threshold is reached. The sound
 * and notification toggles are mirrored into the app's SharedPreferences.
 */
package com.belratix.dolphin.model;

import android.content.SharedPreferences;

import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.LevelScheduleMap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfo {
    /**
     * Used as the starting "no next level found" bound in the schedule searches; it is turned into
     * -1 before any caller sees it.
     */
    static public final int INVALID_LEVEL = 999999;
    /**
     * Static, so every UserInfo instance shares it; -1 means not computed yet, and getLevel reuses
     * it only while the calling instance's levelIsNotDirty is also true.
     */
    static private int cachedLevel = -1;
    
    static public class GainMasteryResult {
        public int        itemId;
        public boolean    success;    // True if the mastery was successfully gained.  False if it wasn't permitted or didn't exist.
        public boolean    rankedUp;   // True if the mastery level increased.
    }
    
    public int id;
    public String accountName;  
    public String avatar;
    public int minBounty;   

    public int maxBounty;
    
    public long createdTime;
    public String helpUrl;

    public long cash;
    public HashMap<Integer, Integer> achievementRanks;
    public long lifetimeRevenue;    
    public int experience;
    
    /**
     * The experience shown to the player, which may lag behind experience; setDisplayExperience
     * clamps it to experience, and so does setExperience when shouldLevelCache is true.
     */
    public int displayExperience;        
    
    public int population;
    
    public int food;
    public int pendingFood;
    public int favorAmount;
    public int tutorialState;
    public int meterLeft;
    /**
     * A time in the same seconds scale as GameContext.now(); readMeter measures drain from it, and
     * zero turns drain off.
     */
    public int meterLastCheckpoint;
    public int maxMeter;
    public int energy;
    private int maxEnergy;
    public int energyLastCheckpoint;
    public int dailyBonusCount;
    public int groupSize;
    public int unprocessedGiftCount;

    // deletion the user asked for (GDPRDeletionType value), its countdown and end, in seconds
    public int userGDPRDeletionsInProccess;
    public int GDPRDeletionCountdown;
    public int gdprDeletionEndTime;

    public int totalCollectedGifts;
    public int totalSentGifts;    
    public int totalHarvestings;
    public int totalWaterings;
    
    public int totalSpentCash;
    public int totalSpentFavorPoints;
    public int totalCollectedFood;
    
    public int changeEventVersion;
    
    public int karmaAmount;
    public int happiness;
    public int slotsUnlocked;
    
    public StormHashMap questProgressMap;
    protected int serverTime;
    /**
     * Written together with serverTime by setServerTime, so the pair maps server seconds to local
     * seconds.
     */
    public int clientTime; // This is the client's local system time that definitely corresponds to the same real-world time as serverTime above.
    
    public boolean isMultiDeviceEnabled; // This variable holds the state of the multi-device setting (as opposed to the isSoundEnabled variable).
    
    public StormHashMap savedState;
    
    public boolean isSoundEnabled=false;
    public boolean isMusicSoundEnabled=false;
    public boolean isEffectsSoundEnabled=false;
    public boolean isNotifyCropsEnabled=false;
    public boolean isNotifyCropsWateredEnabled=false;
    public boolean isNotifyCommentsEnabled=false;      
    
    public String name;
    public String gcid;    
    public boolean hasPassword;
    public boolean isPayer;
    public boolean shouldAutoDetectPlatforms;

    public boolean showCrateInfoButton;    
    
    public ArrayList<Integer> completedQuestIds;
    public ArrayList<Integer> unlockedItemIds;            
    
    /**
     * One LevelScheduleMap per caller-chosen key, created on first use and kept so later lookups
     * with the same key reuse it.
     */
    private StormHashMap scheduleMaps = new StormHashMap();    

    /**
     * Set by getLevel once cachedLevel is current and cleared by every setExperience call, so a
     * new experience value forces a recount.
     */
    public boolean levelIsNotDirty;

    /**
     * Valid only while cachedLevelForMaxFactories equals the current level.
     */
    private int maxFactories;
    private int nextFactoryIncreaseLevel;
    public void setExperience(int xp) {
        setExperience(xp, true);
    }
    public void setDisplayExperience(int xp) {
        displayExperience = xp;
        if (displayExperience > experience) {
            // If we're showing more experience than we really have, just fix it
            displayExperience = experience;
        }
    }
    /**
     * With shouldLevelCache, displayExperience moves by the same amount as experience, so any gap
     * still waiting to be shown stays the same: experience 100, shown 80, new value 150 gives
     * shown 130. The clamp catches a shown value that was already ahead: experience 100, shown
     * 120, new value 110 gives 130, cut to 110.
     */
    public void setExperience(int value, boolean shouldLevelCache) {
        // If we haven't finished giving all the experience to the user that he's earned, don't show the full thing.
        if (shouldLevelCache) {
            displayExperience += (value - experience);
            
            if (displayExperience > value) {
                // We were showing more experience than we really had, just fix it
                displayExperience = value;
            }
        }
        
        // Clearing this on both paths is what makes getLevel recount after any change to
        // experience.
        levelIsNotDirty = false;
        experience = value;
    }
    
    /**
     * Gets or creates the key's LevelScheduleMap and passes the work to it; the put stores a new
     * map so that later calls with the same key reuse it, and putting an existing one back changes
     * nothing.
     */
    public int maxForLevelScheduleKey(int level, StormHashMap schedule, String key) {
        LevelScheduleMap scheduleMap;
        
        if (scheduleMaps.containsKey(key)) {
            scheduleMap = (LevelScheduleMap)scheduleMaps.get(key);
        } else {
            scheduleMap = new LevelScheduleMap();
        }
        int maxForLevel = scheduleMap.maxForLevel(level, schedule);
        scheduleMaps.put(key, scheduleMap);
        return maxForLevel;
    }
    
    /**
     * Shares the same per-key map cache as maxForLevelScheduleKey, so both queries on one key go
     * through a single LevelScheduleMap.
     */
    public int nextLevelIncreaseScheduleKey(int level, StormHashMap schedule, String key) {
        LevelScheduleMap scheduleMap;
        
        if (scheduleMaps.containsKey(key)) {
                scheduleMap = (LevelScheduleMap)scheduleMaps.get(key);
        } else {
                scheduleMap = new LevelScheduleMap();
        }
        int nextLevelIncrease = scheduleMap.nextIncreaseLevel(level, schedule);
        scheduleMaps.put(key, scheduleMap);
        return nextLevelIncrease;
    }    
    
    /**
     * Recomputes only when the level differs from the one cached by calculateMaxFactory; while the
     * factory schedule is null the cache is never filled, so the stored value (0 at first) is
     * returned and a recount is tried on each call.
     */
    public int maxFactories() {
        if (getLevel() == cachedLevelForMaxFactories) {
            return maxFactories;
        }
        
        calculateMaxFactory();
        return maxFactories;
    }
    public int nextFactoryIncreaseLevel() {
        if (getLevel() == cachedLevelForMaxFactories) {
            return nextFactoryIncreaseLevel;
        }
        
        calculateMaxFactory();
        return nextFactoryIncreaseLevel;
    }
    
    protected int cachedLevelForMaxFactories = -1;
    /**
     * One pass over the schedule keys finds the highest key at or below the level (its value
     * becomes the max) and the lowest key above it (the next increase). With keys 1, 5 and 10:
     * level 7 gives key 5 and next 10, while level 12 gives key 10, leaves the next bound at
     * INVALID_LEVEL, and so stores -1. Keys must parse as integers or Integer.valueOf throws.
     */
    private void calculateMaxFactory() {
        int level = getLevel();
        
        StormHashMap factorySchedule = GameContext.instance().factorySchedule;
        if (factorySchedule == null) {
            return;
        }
        
        // Look for the key in the schedule that most approximates the current level
        int obtainedLevel = 0;
        int obtainedNextLevel = UserInfo.INVALID_LEVEL;
        
        for (String key : factorySchedule.keySet()) {
            int factoryLevel = Integer.valueOf(key);
            if (factoryLevel > obtainedLevel && factoryLevel <= level) {
                obtainedLevel = factoryLevel;
            } else if (factoryLevel > level && factoryLevel < obtainedNextLevel) {
                obtainedNextLevel = factoryLevel;
            }
        }
        
        maxFactories = factorySchedule.getInt(Integer.toString(obtainedLevel));
        
        nextFactoryIncreaseLevel = (obtainedNextLevel == INVALID_LEVEL) ? -1 : obtainedNextLevel;
        
        // The level is recorded only after both values are set, so the early return on a null
        // schedule leaves the cache marked stale.
        cachedLevelForMaxFactories = level;
    }

    /**
     * Same caching pattern as maxFactories, keyed on cachedLevelForMaxEnergy; a value written by
     * setMaxEnergy lasts only until the level changes and calculateMaxEnergy replaces it.
     */
    public int maxEnergy() {
        if (getLevel() == cachedLevelForMaxEnergy) {
            return maxEnergy;
        }
        
        calculateMaxEnergy();
        return maxEnergy;
    }

    public int nextEnergyIncreaseLevel() {
        if (getLevel() == cachedLevelForMaxEnergy) {
            return nextEnergyIncreaseLevel;
        }
        
        calculateMaxEnergy();
        return nextEnergyIncreaseLevel;
    }
    
    private int nextEnergyIncreaseLevel;
    protected int cachedLevelForMaxEnergy = -1;
    /**
     * Same search as calculateMaxFactory, run over the energy schedule: the highest key at or
     * below the level sets maxEnergy, and the lowest key above it becomes the next increase, or -1
     * if there is none.
     */
    private void calculateMaxEnergy() {
        int level = getLevel();
        
        StormHashMap energySchedule = GameContext.instance().energySchedule;
        if (energySchedule == null) {
                return;
        }
        
        // Look for the key in the schedule that most approximates the current level
        int obtainedLevel = 0;
        int obtainedNextLevel = UserInfo.INVALID_LEVEL;
        
        for (String key : energySchedule.keySet()) {
                int energyLevel = Integer.valueOf(key);
                if (energyLevel > obtainedLevel && energyLevel <= level) {
                        obtainedLevel = energyLevel;
                } else if (energyLevel > level && energyLevel < obtainedNextLevel) {
                        obtainedNextLevel = energyLevel;
                }
        }
        
        maxEnergy = energySchedule.getInt(Integer.toString(obtainedLevel));

        nextEnergyIncreaseLevel = (obtainedNextLevel == INVALID_LEVEL) ? -1 : obtainedNextLevel;
        
        cachedLevelForMaxEnergy = level;
    }   
    
    public int getLevel() {
        // The cached level is reused until the experience changes.
        if(levelIsNotDirty && cachedLevel != -1) {
            return cachedLevel;
        }
        
        List levelSchedule = GameContext.instance().levelSchedule;
        
        // Run through the entire XP schedule and find the point at which the player's XP is less than an XP threshold
        boolean levelFound = false;
        // The level is one more than the index of the first threshold the experience has not
        // reached. With thresholds [100, 250, 500]: 0 XP gives level 1, exactly 100 XP skips index
        // 0 and gives level 2, and 600 XP passes every threshold and gets size+1 = 4. An empty
        // schedule gives level 1.
        for (int index=0; index<levelSchedule.size(); index++) {
            int thresholdXp = (Integer)levelSchedule.get(index);

            if (experience < thresholdXp) {
                // At this point we've found out at which level the user is NOT (but his level looks like the previous value)
                cachedLevel = index+1;
                levelFound = true;
                break;
            }
        }
        
        if (!levelFound) {
            // Not yet below any of the thresholds, so it's the max level
            cachedLevel = levelSchedule.size()+1;
        }
        
        levelIsNotDirty = true;
        
        return cachedLevel;
    }

    public boolean isEffectsSoundEnabled() {
        return isEffectsSoundEnabled;
    }
    
    /**
     * A linear scan of GameContext's group members, matching on accountId; there is no match when
     * the member list is null.
     */
    public boolean isNeighborProfile(ProfileInfo profile) {

        if (GameContext.instance().groupMembers == null) {
            return false;
        }
        for (StormHashMap groupMember : GameContext.instance().groupMembers) {
            if (profile.accountId == groupMember.getInt("accountId")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works on the userInfo held by GameContext rather than on this instance; a positive amount
     * spends favor and adds to the lifetime spent total, then asks UserAchievement to re-check the
     * rank tied to that total.
     */
    public void adjustFavorAmount(int amount) {
        GameContext.instance().userInfo.favorAmount -= amount;
        GameContext.instance().userInfo.totalSpentFavorPoints += amount;
        UserAchievement.increaseRankIfNeeded(60, true, true);
    }

    /**
     * Same pattern as adjustFavorAmount, for cash: the amount is taken from GameContext's
     * userInfo, added to totalSpentCash, and then the related achievement rank is re-checked.
     */
    public void adjustCashAmount(long amount) {
        GameContext.instance().userInfo.cash -= amount;
        GameContext.instance().userInfo.totalSpentCash += amount;
        UserAchievement.increaseRankIfNeeded(70, true, true);
    }

    /**
     * Each preference key is the field's own name, the same key setValue writes, so both paths
     * update the same entries; commit writes synchronously.
     */
    public void cacheSettings() {
        SharedPreferences prefs = AppBase.instance().getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("isSoundEnabled", isSoundEnabled);
        edit.putBoolean("isMusicSoundEnabled", isMusicSoundEnabled);
        edit.putBoolean("isEffectsSoundEnabled", isEffectsSoundEnabled);
        edit.putBoolean("isNotifyCropsEnabled", isNotifyCropsEnabled);
        edit.putBoolean("isNotifyCropsWateredEnabled", isNotifyCropsWateredEnabled);
        edit.putBoolean("isNotifyCommentsEnabled", isNotifyCommentsEnabled);
        edit.commit();
    }

    /**
     * Not read-only: addToMeter(0) writes the drained meterLeft and checkpoint back into the
     * fields and returns the number of whole ticks that elapsed.
     */
    public int getTicksWhenUpdatedMeter() {
        int ticks = addToMeter(0);
        return ticks;
    }
    
    public float getSmoothMeter() {
        // This should be called whenever you're displaying the meter to the user
        //   It does everything that getMeter below does except it returns a floating point value
        
        Number[] params = new Number[3];
        readMeter(params, true);
        return params[0].floatValue();
    }

    public int getMeter() {
        // This should be called whenever you're adjusting the meter count.  It rounds the value and gets rid of partial ticks
        
        Number[] params = new Number[3];
        readMeter(params, false);
        return params[0].intValue();
    }

    /**
     * Fills px with [meter left, checkpoint time, ticks elapsed]. With no current DJ set, the
     * stored meter left and now are given. Ticks are set only when time has passed since a non-zero checkpoint.
     */
    private void readMeter(Number[] px, boolean isSmooth) {
        if (px == null || px.length != 3) {
            return;
        }
        
        int now = GameContext.instance().now();
        DjSet djSet =BoardManager.instance().getCurrentDjSet();
        if (djSet != null) {        
            int djMeterPeriod = djSet.meterPeriod;
            int djMeterConsumptionRate = djSet.meterConsumptionRate;            
            // Worked case: period 60, rate 2, meterLeft 10, checkpoint 1000, now 1150 gives an
            // offset of 150, 30 seconds into the current tick, and 2 whole ticks.
            // maxAwardableTicks caps ticks at what the meter can pay for: (int)(10*60/2)/60 = 5,
            // so px[2] = 2. On the branches that skip this, px[2] stays null.
            if (djMeterPeriod != 0 && meterLastCheckpoint != 0 && now > meterLastCheckpoint) {
                int unchargedOffset = now - meterLastCheckpoint;
                int checkpointOffsetWithinTick = unchargedOffset % djMeterPeriod;
                int checkpointOffsetExcess = unchargedOffset - checkpointOffsetWithinTick;
                int ticks = checkpointOffsetExcess / djMeterPeriod;
                int maxAwardableTicks = (int)((float)meterLeft*(float)djMeterPeriod/(float)djMeterConsumptionRate) / djMeterPeriod;
                px[2] = Math.min(maxAwardableTicks, ticks);
                
                // The smooth value drains for partial ticks too: 10 - 150/60*2 = 5.0, floored at
                // 0, with the checkpoint moved to now.
                if (isSmooth) {
                    int realUnchargedOffset = unchargedOffset;
                    float newMeterLeft = Math.max(meterLeft - ((float)realUnchargedOffset / (float)djMeterPeriod * (float)djMeterConsumptionRate), 0.0f);
                    px[0] = newMeterLeft;
                    px[1] = now;
                } else {
                    // The rounded value charges whole ticks only: 10 - 2*2 = 6. The checkpoint
                    // moves back by the 30 seconds of partial tick, to 1120, so that time is still
                    // charged later; an empty meter instead restarts its checkpoint at now.
                    int newMeterLeft = Math.max(meterLeft - ticks * djMeterConsumptionRate, 0);
                    px[0] = newMeterLeft;
                    if (newMeterLeft == 0) {
                        px[1] = now;
                    } else {
                        px[1] = now - checkpointOffsetWithinTick;
                    }
                }
            } else {
                px[0] = meterLeft ;
                px[1] = now;
            }
        } else {
            px[0] = meterLeft;
            px[1] = now;
        }
    }
	
    /**
     * Reads both views of the meter. The smooth value decides overflow, and the tick-rounded value
     * with its checkpoint is the base otherwise. With the numbers above and a max of 20, n = 3
     * gives 5.0 + 3 ≤ 20, so the meter becomes 6 + 3 = 9 with checkpoint 1120, while n = 16
     * overflows and sets the meter to 20 with checkpoint now. A negative result is floored at 0.
     * The second readMeter call overwrites params, but px[2] holds the same tick count in both
     * modes.
     */
    public int addToMeter(int n) {
        // Read the current meter stats
        Number[] params = new Number[3];
        readMeter(params, true);
        float newMeterLeft = params[0].floatValue();
        int newMeterLastCheckpoint = params[1].intValue();
        
        readMeter(params, false);
        float currentMeterLeft = params[0].floatValue();
        int currentMeterLastCheckpoint = params[1].intValue();
        
        // Calculate the new values for the meter.
        if (newMeterLeft + n > maxMeter) {
            // The meter value has exceeded the max so interpret it as a brand new meter 
            newMeterLeft = maxMeter;
            newMeterLastCheckpoint = GameContext.instance().now();
        } else {
            newMeterLeft = (int)currentMeterLeft + n; 
            newMeterLastCheckpoint = currentMeterLastCheckpoint;
            if (newMeterLeft < 0) {
                newMeterLeft = 0;
            }
        }
        
        // Set the new values for the meter.
        meterLeft = (int)newMeterLeft;
        meterLastCheckpoint = newMeterLastCheckpoint;
        
        // Return the number of ticks that have passed
        return params[2] != null ? params[2].intValue() : 0;
    }

    /**
     * Falls back to the app-wide default avatar when none is set or the stored string is empty.
     */
    public String getAvatar() {
        if (avatar != null && avatar.length() != 0) {
            return avatar;
        }
        return GameContext.instance().appConstants.defaultAvatar;
    }

    public boolean isAvatarSet() {
        return (avatar != null && avatar.length() > 0);
    }
    public boolean hasAccountName() {
        return (accountName != null && accountName.length() > 0);
    }
    /**
     * The thresholds are tested from very happy downward, so the first one the ratio reaches picks
     * the icon; a ratio below the neutral threshold gets icon 1.
     */
    public static String happinessIconForRatio(float ratio) {
        String icon;
        RootGameContext ctx = GameContext.instance();
        if( ratio >= ctx.appConstants.happinessVeryHappy  ) {
            icon = "happiness_icon_4.png";
        } else if( ratio >= ctx.appConstants.happinessHappy ) {
            icon = "happiness_icon_3.png";
        } else if( ratio >= ctx.appConstants.happinessNeutral ) {
            icon = "happiness_icon_2.png";
        } else {
            icon = "happiness_icon_1.png";
        }
        return icon;
    }

    /**
     * While the bank is being built, the base item's level is used instead; the bank schedule is
     * indexed by level - 1, so level 1 reads entry 0. A missing bank or item, or a level outside
     * the schedule, gives 0.
     */
    public int bankProtection() {
        CellBase bankCell = Board.currentBoard().bank();
        if( bankCell == null )
            return 0;

        ItemBase item = bankCell.getItem();
        if( item == null )
            return 0;

        if( bankCell.isBeingBuilt() ) {
            item = item.baseItem();
            if( item == null )
              return 0;
        }

        // Use the level of the base item as a lookup
        int level = item.itemLevel() - 1;  
        if( level <0  || level >= GameContext.instance().bankSchedule.size() )
            return 0;

        return (Integer)GameContext.instance().bankSchedule.get( level);
    }

    /**
     * Uses the level of GameContext's userInfo and picks the highest schedule key at or below it.
     * Starting at 1 makes key "1" the fallback and ignores keys below 1. With keys 1, 10 and 20
     * and level 15, key 10 is used.
     */
    public int cashRedemptionBasisAtCurrentLevel() {
        int userLevel = GameContext.instance().userInfo.getLevel();

        // Find the highest schedule key at or below the user's level
        int level = 1;
        for (String key : GameContext.instance().cashRedemptionSchedule.keySet()) {
                int currentLevel = Integer.valueOf(key);
                if (currentLevel > level && currentLevel <= userLevel) {
                        level = currentLevel;
                }
        }
        
        return  GameContext.instance().cashRedemptionSchedule.getInt(String.valueOf(level));
    }

    /**
     * success is true once both gates pass, even without a rank up. Each call can rise by at most
     * one level, and rising resets progress to 0, dropping any surplus: threshold 100, progress
     * 90, plus 30 gives a new level with progress 0, and the extra 20 is lost. Once the level is
     * past the end of the item's mastery list, progress keeps growing but there are no more rank
     * ups.
     */
    public GainMasteryResult gainMastery(int itemId, int addedMasteryProgress) {
    	GainMasteryResult    result = new GainMasteryResult();
    	result.itemId = itemId;
    	result.success = false;
        result.rankedUp = false;
    	GameContext    context = GameContext.instance();
    	
    	// Is mastery enabled at all for this user's level?
    	if (getLevel() < context.appConstants.minimumLevelForItemMastery)
    		return result;
    	
    	// Is mastery enabled for this item?
        if (!ItemBase.loadById(itemId).hasItemMastery())
        	return result;
        	
    	result.success = true;
    	
        // Increase mastery progress
        String userMasteryKey = String.valueOf(itemId);
        HashMap<String, UserItemMastery> userItemMasteryMap = context.userItemMastery();
        UserItemMastery userItemMastery = userItemMasteryMap.get(userMasteryKey);
        
        if (userItemMastery == null) {
        	// A first gain creates the record at level 0 and progress 0, stored under the item id
        	// string.
        	userItemMastery = new UserItemMastery(itemId, 0, 0);
        	userItemMasteryMap.put(userMasteryKey, userItemMastery);
        }
        userItemMastery.masteryProgress += addedMasteryProgress;
        
        // Did the player rank up?
        ArrayList<ItemMastery> masteries = context.itemMastery.get(userMasteryKey);
        if (userItemMastery.masteryLevel >= 0 && userItemMastery.masteryLevel < masteries.size()) {
        	ItemMastery mastery = masteries.get(userItemMastery.masteryLevel);
        	
        	if (userItemMastery.masteryProgress >= mastery.masteryThreshold) {
        		
        		// Give user any applicable rewards and increase mastery level/progress
        		if (mastery.rewardCash > 0)
					cash += mastery.rewardCash;
				if (mastery.rewardExperience > 0)
					setExperience(experience + mastery.rewardExperience);
				if (mastery.rewardItemId > 0) {
					String masteryItemKey = String.valueOf(mastery.rewardItemId);
					
					HashMap<String, UserItem> storedItemsMap = context.storedItems();
					UserItem userItem = storedItemsMap.get(masteryItemKey); 
					
					// The reward item joins an existing stored stack, or else a new stack of one
					// is made, stamped with the current time.
					if (userItem != null) {
						userItem.count++;
					}
					else {
						userItem = new UserItem();
						userItem.itemId = mastery.rewardItemId; 
						userItem.count = 1;
						userItem.giftName = "";
						userItem.lastStoredTime = context.now();
						storedItemsMap.put(masteryItemKey, userItem);
					}
				}
				if (mastery.rewardFavorPoints > 0)
					favorAmount += mastery.rewardFavorPoints;
				
        		result.rankedUp = true;
        		userItemMastery.masteryLevel++;
        		userItemMastery.masteryProgress = 0;
        	}
        }
        
        return result;
    }
    
    // Returns EnsembleMastery given to user if it occurred
    public EnsembleMastery gainMasteryForEnsemble(Ensemble ensemble, int masteryExp) {
        if (ensemble.masteries == null || ensemble.masteries.size() == 0 )
            return null;

        // Increase mastery progress
        String userMasteryKey = Integer.toString(ensemble.id);
        GameContextBase context = GameContext.instance();
        HashMap<String, UserEnsembleMastery> userEnsembleMasteries = context.userEnsembleMastery;
        if (userEnsembleMasteries == null) {
        	userEnsembleMasteries = new HashMap<String, UserEnsembleMastery>();
        	context.userEnsembleMastery = userEnsembleMasteries;
        }
        
        UserEnsembleMastery userEnsembleMastery = userEnsembleMasteries.get(userMasteryKey);
        
        if (userEnsembleMastery == null) {
        	userEnsembleMastery = new UserEnsembleMastery(ensemble.id, 0, 0);
        	userEnsembleMasteries.put(userMasteryKey, userEnsembleMastery);
        }
        
        userEnsembleMastery.masteryProgress += masteryExp;
        
        // Did the player rank up?
        EnsembleMastery mastery = ensemble.getMasteryAtLevel(userEnsembleMastery.masteryLevel);
        
        if (mastery == null) {
        	return null;
        }

    	if (userEnsembleMastery.masteryProgress >= mastery.masteryThreshold) {
    		// Give user any applicable rewards and increase mastery level/progress
    		cash += mastery.rewardCash;
			favorAmount += mastery.rewardFP;
			setExperience(experience + mastery.rewardExperience);
			BoardManager.instance().storeItem(mastery.rewardItemId);
			
			userEnsembleMastery.masteryLevel++;
			userEnsembleMastery.masteryProgress = 0;
			return mastery;
    	}
        
        return null;
    }

    public boolean unstoreItem(int itemId) {
        return unstoreItem(itemId, 1);
    }
    /**
     * Stock is looked up by the item's unrotated id, not by itemId, and an id of 0 fails. Having
     * too few leaves the stock unchanged and returns false. Taking the exact count removes the
     * entry: count 3 minus 3 is removed, while count 3 minus 2 leaves 1.
     */
    public boolean unstoreItem(int itemId, int desiredCount) {
        ItemBase itemBase = ItemBase.loadById(itemId);
        int baseItemId = itemBase.getUnrotatedItemId();
        if( baseItemId == 0 )
            return false;
        
        String key = String.valueOf(baseItemId);
        HashMap<String, UserItem> items = GameContext.instance().storedItems();
        UserItem userItem = items.get(key);
        if( userItem ==null || userItem.count < desiredCount)
        {
          return false;
        }
        
        if( userItem.count == desiredCount ) {
          GameContext.instance().storedItems().remove( key );
        } else {
          userItem.count -= desiredCount;
        }

        return true;
    }

    /**
     * Created empty on first access, so callers never get null.
     */
    public StormHashMap savedState() {
        if (savedState == null) {
            savedState = new StormHashMap();
        }
        return savedState;
    }

    /**
     * Replaces the whole map, turning each string key into an Integer; each value must already be
     * an Integer or the cast throws.
     */
    public void setAchievementRanks(StormHashMap ranks) {
        achievementRanks = new HashMap<Integer, Integer>();
        for (Map.Entry entry : ranks.entrySet()) {
            achievementRanks.put(Integer.valueOf((String)entry.getKey()), (Integer)entry.getValue());
        }
    }

    /**
     * clientTime is reset only when the server time actually changes, so a repeated value keeps
     * the original pairing; a value that does not parse is ignored.
     */
    public void setServerTime(String value) {
        try {
            int newServerTime = Integer.parseInt(value);

            // Only update if it's a new value
            if (serverTime != newServerTime) {
                serverTime = newServerTime;
                clientTime = (int)(System.currentTimeMillis() / 1000);
            }
        } catch (Exception e) {
        }
    }

    /**
     * getField finds only public fields, and setBoolean needs a boolean field. Any failure is
     * caught before the preference write, so the preference is saved only when the field was set.
     */
    public void setValue(String key, boolean value) {
        try {
            // Set the field named by key via reflection.
            Field field = UserInfo.class.getField(key);
            field.setBoolean(this, value);

            // Update the cache
            SharedPreferences prefs = AppBase.instance().getPreferences();
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(key, value);
            edit.commit();
        } catch (Exception e) {
        }
    }

    /**
     * A value that does not parse throws NumberFormatException, which is not caught here.
     */
    public void setMaxEnergy(String maxEnergy) {
        this.maxEnergy = Integer.parseInt(maxEnergy);
    }
}
