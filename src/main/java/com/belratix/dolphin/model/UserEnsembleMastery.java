package com.belratix.dolphin.model;

/**
 * The user's mastery level of an ensemble and the progress toward the next one.
 */
public class UserEnsembleMastery {
	public int ensembleId;
	public int masteryLevel;
	public int masteryProgress;

	/**
	 * Leaves every field 0: level 0 with no progress.
	 */
	public UserEnsembleMastery() {
	}

	public UserEnsembleMastery(int ensembleId, int masteryLevel, int masteryProgress) {
		this.ensembleId = ensembleId;
		this.masteryLevel = masteryLevel;
		this.masteryProgress = masteryProgress;
	}
}
