package com.belratix.dolphin.model;

/**
 * One mastery level of an ensemble: the progress needed to reach it and what it rewards.
 */
public class EnsembleMastery {
	public int ensembleId;
	public int masteryLevel;
	public int masteryThreshold;
	public int rewardCash;
	public int rewardExperience;
	public int rewardFP;
	public int rewardItemId;
}
