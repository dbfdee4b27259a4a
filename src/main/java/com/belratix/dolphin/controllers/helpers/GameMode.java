/*
 * Integer codes for board actions, player modes and secondary tasks, with reflection helpers that
 * turn a code back into its constant name for logs. Action and mode codes are separate numbering
 * schemes that do not line up, so ActionTransitionsBase converts between them through tables
 * rather than by value.
 */
package com.belratix.dolphin.controllers.helpers;

import java.lang.reflect.Field;

public class GameMode {
	// These are actions and modes that can occur on the board
	public static final int GameActionNone = 0;
	public static final int GameActionShowMarket = 1;
	public static final int GameActionMarket = 2;
	public static final int GameActionHarvest = 3;
	public static final int GameActionShowActions = 4;
	public static final int GameActionStartContract = 5;
	public static final int GameActionPrepare = 6;
	public static final int GameActionPutInWorld = 7;
	public static final int GameActionClear = 8;
	public static final int GameActionSell = 9;
	public static final int GameActionStorage = 10;
	public static final int GameActionFertilize = 11;
	public static final int GameActionWater = 12;
	public static final int GameActionSearchTreasure = 13;
	public static final int GameActionShowOrderSlots = 14;
	public static final int GameActionOrderSlots = 15;
	public static final int GameActionFeed = 16;
	public static final int GameActionBuyAnimal = 17;
	public static final int GameActionCollectAnimal = 18;
	public static final int GameActionDoMission = 19;
	public static final int GameActionFight = 20;
	public static final int GameActionUseService = 21;
	public static final int GameActionRob = 22;
	public static final int GameActionPutInWorldForFree = 23;
	public static final int GameActionUpgradeHabitat = 24;

	
	/**
	 * Mode values are not in numeric order (StartContract is 16, UseService 20), and no mode has
	 * the value 22.
	 */
	public static final int GameModeNone = 0;
	public static final int GameModeShowMarket = 1;
	public static final int GameModeMarket = 2;
	public static final int GameModeHarvest = 3;
	public static final int GameModeShowActions = 4;
	public static final int GameModePrepare = 5;
	public static final int GameModePutInWorld = 6;
	public static final int GameModeClear = 7;
	public static final int GameModeSell = 8;
	public static final int GameModeStorage = 9;
	public static final int GameModeMove = 10;
	public static final int GameModeFertilize = 11;
	public static final int GameModeWater = 12;
	public static final int GameModeSearchTreasure = 13;
	public static final int GameModeShowOrderSlots = 14;
	public static final int GameModeOrderSlots = 15;
	public static final int GameModeFeed = 17;
	public static final int GameModeDoMission = 18;
	public static final int GameModeFight = 19;
	public static final int GameModeRob = 21;
	public static final int GameModeStartContract = 16;
	public static final int GameModeUseService = 20;
	public static final int GameModePutInWorldForFree = 23;
	
	/**
	 * Secondary task names match neither helper's prefix, so neither string helper names them.
	 */
	public static final int GameSecondaryTaskNone = 0;
	public static final int GameSecondaryTaskPlayRewardedVideoAds = 1;
	
	// Convert mode to a simple string to aid with logs and debugging
	public static String modeToString(int mode) {
		// Scans the public fields whose names start with GameMode for one equal to the value.
		// GameModeNone and GameActionNone are both 0, and the prefix keeps them apart. A value
		// with no match, such as 99, comes back as "99", as it does if reflection throws.
		try {
			Field [] fields = GameMode.class.getFields();
			for (int i = 0; i < fields.length; i++) {
				Field f = fields[i];
				String name = f.getName();
				if (name.startsWith("GameMode") && f.getInt(null) == mode) {
					return name;
				}
			}
		} catch (Exception e) {
			// don't do anything, but fall back below to the generic return statement
		}
		return String.valueOf(mode);
	}
	
	/**
	 * Same scan with the GameAction prefix. ActionWrapper.toString uses it, so action 7 prints as
	 * GameActionPutInWorld.
	 */
	public static String actionToString(int action) {
		try {
			Field [] fields = GameMode.class.getFields();
			for (int i = 0; i < fields.length; i++) {
				Field f = fields[i];
				String name = f.getName();
				if (name.startsWith("GameAction") && f.getInt(null) == action ) {
					return name;
				}
			}
		} catch (Exception e) {
			// don't do anything, but fall back below to the generic return statement
		}
		
		return String.valueOf(action);
	}
	
}
