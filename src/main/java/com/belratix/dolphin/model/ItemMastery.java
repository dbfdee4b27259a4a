package com.belratix.dolphin.model;

/**
 * One mastery level of an item: the progress needed to reach it and what it rewards.
 */
public class ItemMastery {
	public int masteryThreshold;
	public int rewardCash;
	public int rewardExperience;
	public int rewardFavorPoints;
	public int rewardItemId;
	public int rewardRecurringPercent;
}
