/*
 * Per-item mastery record (level and progress), kept in GameContext's userItemMastery map under
 * the item id as a string; UserInfo.gainMastery creates and advances these records. Static helpers
 * read a record against the matching ItemMastery list in itemMastery. incomeMultiplier turns the
 * record's level into an income factor, and readUserMasteryLevel gives a display level and a
 * progress fraction.
 */
package com.belratix.dolphin.model;

import android.util.Log;

import com.belratix.app.model.GameContext;

import java.util.ArrayList;
import java.util.HashMap;

public class UserItemMastery {
    public int itemId;
    public int masteryLevel;
    public int masteryProgress;
    
    /**
     * level runs from 0 to 4, with 4 meaning maxed, and progress is a fraction from 0 to 1.
     */
    static public class MasteryLevelResult {
    	public int    level;
    	public float   progress;
    }
    
    /**
     * Uses the mastery definition one below the user's level, clamped to index 0 to 3: levels 0
     * and 1 read index 0, and level 5 reads index 3. A rewardRecurringPercent of 25 gives 1.25.
     * Without a record, or without a matching definition, the result is 1.0.
     */
    public static float incomeMultiplier(int itemId) {
    	float incomeMultiplier = 1.0f;
    	
    	// Is mastery enabled for this user?
    	if (GameContext.instance().userItemMastery != null) {
    		UserItemMastery userItemMastery = (UserItemMastery)GameContext.instance().userItemMastery.get(String.valueOf(itemId));
                
    		// Does this user have a UserItemMastery entry for this item?
    		if (userItemMastery != null) {
                    int validatedMasteryLevel =  Math.min(Math.max(userItemMastery.masteryLevel - 1, 0), 3); // 0-3
                    ArrayList<ItemMastery> masteryList = GameContext.instance().itemMastery.get(String.valueOf(itemId));
                    ItemMastery mastery = (masteryList != null && validatedMasteryLevel < masteryList.size()) ? masteryList.get(validatedMasteryLevel) : null;
                    
                    if (mastery != null) {
                        incomeMultiplier = 1.0f + (float)mastery.rewardRecurringPercent / 100.0f;
                    } else {
                        Log.d("Storm8", "How can there be no ItemMastery for item ID \"" + itemId + "\" of level \"" + validatedMasteryLevel + "\"??");
                    }
	        }
	}
        
        return incomeMultiplier;
    }
    
    /**
     * Creates the user mastery map on the context if it is absent, and returns null when the item
     * has no mastery definitions. A level above 3 is reported as 4 with progress 1.0. Otherwise
     * progress is progress / threshold, with the progress floored at 0, the threshold at least 1
     * so there is no divide by zero, and the result capped at 1: 30 of 120 gives 0.25. With no
     * record, or a level past the definitions list, progress is 0.
     */
    public static MasteryLevelResult readUserMasteryLevel(int itemId) {
        GameContextBase context = GameContext.instance();
        if (context.userItemMastery == null) {
            context.userItemMastery = new HashMap<String, UserItemMastery>();
        }
        HashMap<String, UserItemMastery> userItemMasteryMap = context.userItemMastery;
        HashMap<String, ArrayList<ItemMastery>> itemMastery = context.itemMastery;
        
        if (itemMastery == null)
            return null;

        MasteryLevelResult result = new MasteryLevelResult();

        String userMasteryKey = String.valueOf(itemId);
        ArrayList<ItemMastery> masteries = itemMastery.get(userMasteryKey);

        if (masteries == null)
            return null;

        UserItemMastery userItemMastery = userItemMasteryMap.get(userMasteryKey);
        float progressRatio = 1.0f;
        int userLevel = 0;
        if (userItemMastery != null) {
            userLevel = userItemMastery.masteryLevel;
            if (userLevel > 3) {
                // Max
                userLevel = 4;
            } else {
                ItemMastery currentLevel = null;
                if (userItemMastery.masteryLevel < masteries.size()) {
                    currentLevel = (ItemMastery)masteries.get(userItemMastery.masteryLevel);
                }
                
                // Set the progress ratio for the current level
                if (currentLevel != null) {
                    progressRatio = Math.min(((0.f + (float)Math.max(userItemMastery.masteryProgress, 0)) / (float)Math.max(currentLevel.masteryThreshold, 1)), 1.0f);
                } else {
                    progressRatio = 0.0f;
                }
            }
        } else {
            progressRatio = 0.0f;
        }

        result.level = userLevel;
        result.progress = progressRatio;
        return result;
    }

	/**
	 * Leaves every field at zero.
	 */
	public UserItemMastery() {
    }
    
    public UserItemMastery(int itemId, int masteryLevel, int masteryProgress) {
        this.itemId = itemId;
        this.masteryLevel = masteryLevel;
        this.masteryProgress = masteryProgress; 
    }
}
