/*
 * Describes one achievement: its ranks by level, its status and unlock text, and which item
 * categories count toward it. The static lookups read the game-wide achievements map in
 * GameContext, keyed by the type number written as a string.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;

import java.util.Collection;
import java.util.HashMap;

public class Achievement {
	public static final int AchievementTypeCollectedFoodCount = 80;
	public static final int AchievementTypeCollectedGiftCount = 40;
	public static final int AchievementTypeFriendCount = 20;
	public static final int AchievementTypeHarvestCount = 10;
	public static final int AchievementTypeSentGiftCount = 30;
	public static final int AchievementTypeSpentCash = 70;
	public static final int AchievementTypeSpentFavorPoints = 60;
	public static final int AchievementTypeWateredCount = 50;
	public StormHashMap categories;
	public int achievementType;
	public int displayOrder;
	public String name;
	public HashMap<String, AchievementRank> ranks;
	public String statusText;
	public String unlockText;

	/**
	 * Returns null when no achievements are loaded or none is stored under the key, for example
	 * "40" for the gift-count type.
	 */
	public static Achievement achievementForType(final int aType) {
		final HashMap<String, Achievement> achievements = GameContext.instance().achievements;
		if (achievements == null) {
			return null;
		}
		return achievements.get(String.valueOf(aType));
	}

	public static boolean isEnabled() {
		return GameContext.instance().achievements != null && GameContext.instance().achievements.size() > 0;
	}

	/**
	 * Ranks are keyed by the level as a string, so level 2 looks up "2".
	 */
	public AchievementRank achievementRank(final int level) {
		return this.ranks.get(String.valueOf(level));
	}

	public boolean isItemCountAchievement() {
		return this.categories != null;
	}

	/**
	 * An Integer or String under the category key counts every item in that category; a Collection
	 * counts only the ids it holds. With categories {"5": [12, 14]}, (5, 14) gives true and (5,
	 * 13) gives false.
	 */
	public boolean isItemCounted(final Integer categoryId, final Integer itemId) {
		final StormHashMap tmps = this.categories;
		if (tmps == null) {
			return false;
		}
		final Object object = tmps.get(String.valueOf(categoryId));
		if (object instanceof Integer || object instanceof String) {
			return true;
		}
		if (object instanceof Collection) {
			final Collection array = (Collection)object;
			if (array.contains(itemId)) {
				return true;
			}
		}
		return false;
	}

	public int maxRank() {
		return this.ranks.size();
	}

	/**
	 * Turns "%@" placeholders into "%s" so the text works with Java format strings; "Watered %@
	 * trees" becomes "Watered %s trees".
	 */
	public void setStatusText(String msg) {
		msg = msg.replace("%@", "%s");
		this.statusText = msg;		
	}

	public void setUnlockText(String msg) {
		msg = msg.replace("%@", "%s");
		this.unlockText = msg;
	}

	public int type() {
		return this.achievementType;
	}
}
