package com.belratix.dolphin.controllers.helpers;

import com.belratix.app.model.GameContext;

import java.util.List;

/**
 * Karma levels from appConstants.karmaRatingSchedule, read like the experience levelSchedule:
 * entry i is the karma needed to leave level i+1, so below the first threshold is level 1 and at
 * or past the last one the level is schedule size + 1, the maximum.
 */
public class KarmaHelper {

	/**
	 * Read on every call, so a replaced appConstants takes effect at once.
	 */
	private static List<Object> schedule() {
		return GameContext.instance().appConstants.karmaRatingSchedule;
	}

	private static int threshold(int index) {
		return ((Number) schedule().get(index)).intValue();
	}

	/**
	 * The schedule is taken as ascending. With [100, 300]: 99 gives 1, 100 gives 2, 300 gives 3,
	 * the maximum.
	 */
	public static int getKarmaLevel(int karmaAmount) {
		List<Object> schedule = schedule();
		for (int index = 0; index < schedule.size(); index++) {
			if (karmaAmount < threshold(index)) {
				return index + 1;
			}
		}
		return schedule.size() + 1;
	}

	public static int getKarmaMaxLevel() {
		return schedule().size() + 1;
	}

	public static boolean isKarmaLevelAtMax(int karmaLevel) {
		return karmaLevel >= getKarmaMaxLevel();
	}

	/**
	 * Fraction of the way from the current level's threshold to the next one, for the karma bar;
	 * 1 at the maximum level. With thresholds 100 and 300 and karma 200 this is 0.5.
	 */
	public static float getKarmaPercentToNextLevel(int karmaAmount) {
		int level = getKarmaLevel(karmaAmount);
		if (isKarmaLevelAtMax(level)) {
			return 1.0f;
		}
		int nextLevelKarma = threshold(level - 1);
		// Level 1 counts from 0 karma; negative karma gives a negative fraction.
		int levelKarma = level >= 2 ? threshold(level - 2) : 0;
		return (karmaAmount - levelKarma) / (float) (nextLevelKarma - levelKarma);
	}
}
