package com.belratix.dolphin.model;

import com.belratix.base.StormHashMap;

/**
 * What the login brings besides the game state: the daily bonus and gift suggestions.
 */
public class LoginInfo {
	public int bonusCash;
	public int baseBonusCash;
	public int dailyBonusCount;
	public StormHashMap dailyGiftSuggestion;
	public boolean suggestsFertilizeAll;
}
