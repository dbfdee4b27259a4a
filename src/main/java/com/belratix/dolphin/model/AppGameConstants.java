/*
 * Holds the game's tunable settings as public fields: image paths, social options, reward and
 * energy values, and tutorial settings. A few accessors add fallbacks: avatar distance gets a
 * default when unset, the character path gets a fixed default string, and the guide comes from the
 * logged-in user's avatar in GameContext. tutorialGuide() falls back to the gameGuide field, while
 * gameGuide() ignores that field.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.AppConstantsBase;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;
import java.util.List;

public class AppGameConstants extends AppConstantsBase {
	/**
	 * Used by avatarDistancePerAnimation() whenever the configured value is zero or negative.
	 */
	private static final float DEFAULT_AVATAR_DISTANCE_PER_ANIMATION = 0.13f;
	public String achievementImagePath;
	public ArrayList<String> achievementRankNames;
	public int adRefreshSeconds;
	public boolean allowFacebookInvite;
	public String animationsImagePath;
	public String appSpecificAppStoreUrlPostfix;
	public String appSpecificAppStoreUrlPrefix;
	public String areaImagePath;

	/**
	 * Private, so reads go through characterImagePath(), which handles the empty case.
	 */
	private String characterImagePath;
	public String colorButtonImagePath;
	public int crossPromoteInterval;
	public String defaultAvatar;	
	public boolean facebookFeedEnabled;
	public String fbApiKey;
	public String fbConnectProxy;
	public int fbLevelMinLevel;
	public String fbPermissions;
	public int fertilizerItemId;
	public boolean giftRecipientPreSelect;
	/**
	 * Read only by tutorialGuide() as its fallback; the gameGuide() method does not use it.
	 */
	public String gameGuide;
	public float happinessHappy;
	public float happinessNeutral;
	public float happinessSad;
	public float happinessVeryHappy;
	public List<Integer> hiddenQuestIds;
	public String invitationEmailBody;
	public String invitationEmailSubject;
	public String invitationTextBody;
	public boolean isAarkiOffersEnabled;
	public boolean isCollectionEnabled;
	public boolean isFacebookEnabled;
	public boolean isProratedFertilizeCost;
	public boolean isTutorialDisabled;
	public String itemCategoryImagePath;
	public String itemImagePath;
	public String itemPreviewImagePath;
	public String itemThumbnailImagePath;
	public ArrayList<Object> karmaRatingSchedule;
	public int loginTimeout;
	public int maxNumberMicroTappable;
	public int maxPartsPerDay;
	public int microtappableInterval;
	public boolean moveCurrentLevelItemsToTheFront;
	public int newbieLevel;
	public int proratedTimeInterval;
	public int questMenuItemLimit;
	public String questThumbnailImagePath;
	public float rateForProratedFertilizeCost;
	public StormHashMap ratingSchedule;
	public int rewardEnableFlags;
	public float rewardMassCollectionDelay;
	public float rewardShowingPeriod;
	public StormHashMap uiImagePaths;
	public int wallItemIdOffset;
	public int defaultGroundTileItemId;
	public int defaultWallTileItemId;
	public int groundTileItemIdOffset;
	public int wallDecorationItemIdOffset;
	public int gatherAllAnimalsTreesItemId;
	public int fertilizeAllItemId;
	public int gatherAllWateredBuildingItemId;
	public int energyPurchaseItemId;
	public int minimumLevelForItemMastery;
	public int masteryPointsForPlantingItem;
	public int masteryPointsForHarvestingItem;
	public boolean unlockedMode;
	public int expansionGroundTileItemId;
	public int defaultMaxEnergy;
	public int maxEnergyLevelIncrement;
	public int energyRecoveryTime;
	public int energyIncrement;
	public int guestbookFirstQuestId;
	public String serverImagePathRoot;
	public int changeEventSyncInterval;
	public int tutorialItemId;
	/**
	 * May be null or empty; read it through tutorialGuide() to get the fallback.
	 */
	public String tutorialGuide;
	public int storedItemTimeout;
	public int cashStoreCategory;
	public int fpStoreCategory;
	public int minLevelToMoveItemsToTheFront;
	public float zoomMinRatio;
	public float zoomMaxModifier;
	public int newbieHelpTextDelayMultiplier;
	public int expansionPermitId;
	public int homeFavorButtonMinLevel;
	public String tutorialProfileId;
	public int questIntroDialogDelay;
	public int rewardCollectionRadius;
	public int rewardTapFallThruRadius;
	public int waterHarvestExperienceBonus;
	public int waterHarvestCashBonus;
	public int waterHarvestKarmaBonus;
	public int waterActionExpBonus;
	public long waterActionCashBonus;
	public int waterActionKarmaBonus;
	public int slotUnlockCost;
	public int fpStoreSubcategory;
	public int cashStoreSubcategory;
	public int minimumLevelForBuyFood;
	public int streetCredId;
	public int saleEndTime;
	public boolean showFarmBorder;
	public int tutorialFinishState;
	public ArrayList<String> mandatoryAvatarItemLocations;
	public int tutorialInitZoom;
	/**
	 * Zero from an unset config means "use the default"; read it through the method of the same
	 * name.
	 */
	public float avatarDistancePerAnimation;
	public float avatarStepSize;
	public int avatarStepFrequency;
	public int maxFpSuggestion;
	public int cashRewardPileAmount;
	public boolean showMessageCenterAtLogin;
	public int changeNameCost;
	public int sellItemCostConfirmThreshold;
	public int cancelFactoryContractRefundPercentage;

	/**
	 * Values of 0 or less give 0.13, so a missing setting never stops the avatar from moving.
	 */
	public float avatarDistancePerAnimation()
	{
		if (this.avatarDistancePerAnimation <= 0.0f) {
			return DEFAULT_AVATAR_DISTANCE_PER_ANIMATION;
		}
		return this.avatarDistancePerAnimation;
	}

	/**
	 * Items are the default image source, so the base class's default path resolves to
	 * itemImagePath.
	 */
	@Override
	public String defaultImagePath()
	{
		return this.itemImagePath;
	}

	/**
	 * Gives the current user's avatar, or null when no user info is loaded yet, such as before
	 * login.
	 */
	public String gameGuide() {
		if (GameContext.instance().userInfo != null) {
			return GameContext.instance().userInfo.avatar;
		}
		return null;
	}
	
	/**
	 * Passes the avatar from gameGuide(), which may be null, to ImageUtilExtensions, which returns
	 * an int image reference.
	 */
	public int guideImagePath()
	{
		return ImageUtilExtensions.avatarProfileImageWithAvatar(this.gameGuide());
	}


	public void setCharacterImagePath(final String aPath)
	{
		this.characterImagePath = aPath;
	}
	
	/**
	 * Null and "" both give the fixed default string, so callers never receive an empty path.
	 */
	public String characterImagePath()
	{
		if (this.characterImagePath != null && this.characterImagePath.length() != 0) {
			return this.characterImagePath;
		}
		return "http://localhost/";
	}

	/**
	 * A null or empty tutorialGuide gives the gameGuide field instead, and that field may itself
	 * be null.
	 */
	public String tutorialGuide()
	{
		if (this.tutorialGuide != null && this.tutorialGuide.length() != 0) {
			return this.tutorialGuide;
		}
		return this.gameGuide;
	}
}
