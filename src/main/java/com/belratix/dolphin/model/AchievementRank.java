package com.belratix.dolphin.model;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;

/**
 * One rank of an achievement: the value that reaches it and what it rewards.
 */
public class AchievementRank {
	public int rank;
	public int threshold;
	public int rewardCash;
	public int rewardExperience;
	public int rewardFavorPoints;
	public int rewardItemId;

	/**
	 * Gives the user the rank's cash, favor points, experience and reward item.
	 */
	public void applyRewards() {
		// Each reward applies only when positive, so 0 means none and a negative value never
		// subtracts.
		UserInfo userInfo = GameContext.instance().userInfo;
		if (rewardCash > 0)
			userInfo.cash += rewardCash;
		if (rewardFavorPoints > 0)
			userInfo.favorAmount += rewardFavorPoints;
		// Experience goes through setExperience rather than the field, unlike cash and favor.
		if (rewardExperience > 0)
			userInfo.setExperience(userInfo.experience + rewardExperience);
		if (rewardItemId > 0)
			BoardManager.instance().storeItem(rewardItemId);
	}
}
