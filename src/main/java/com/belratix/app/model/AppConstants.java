/*
 * Adds app-level tuning values to the inherited game constants as plain public fields with no
 * logic; they hold Java defaults (0, 0f, false, null for the two maps) until something assigns
 * them, and code such as Avatar reads them live through GameContext.instance().appConstants.
 */
package com.belratix.app.model;

import com.belratix.dolphin.model.AppGameConstants;

import java.util.HashMap;

public class AppConstants extends AppGameConstants
{
    public int groundTileItemIdOffset;
    public int wallItemIdOffset;
    public int wallDecorationItemIdOffset;
    public int avatarFrequency;
    public int maxAvatarFrequency;
    public int maxAvatarWaitTime;
    public int maxAvatars;
    public float avatarStepSize;
    public int tutorialBusinessCategory;
    public int tutorialResidenceCategory;
    public int tutorialBusinessItemId;
    public int tutorialHouseItemId;
    public int tutorialFactoryItemId;
    public int avatarEatingTime;
    /**
     * Avatar.rateRestaurant clamps the user's happiness into baseRating..maxRating after adding
     * goodRating, noFoodRating or restaurantFullRating.
     */
    public int baseRating;
    public int maxRating;
    public int noFoodRating;
    public int goodRating;
    public int restaurantFullRating;
    public int maxRatingChange;
    public boolean fastSimulationDisabled;
    public float fastSimulationMultiplier;
    public float fastItemMultiplier;
    public boolean bitakHubEnabled;
    public int bitakHubMinLevel;
    public int valuePackCashItemId;
    public int valuePackFavorItemId;
    public int valuePackFoodItemId;
    public int gdprDeletionGameProgressTimeout;
    public int gdprDeletionAccountTimeout;
	
	public HashMap<String, String> ironSourceInterstitialPlacementMap;
	public HashMap<String, String> ironSourceRewardedVideoAdsPlacementMap;
}
