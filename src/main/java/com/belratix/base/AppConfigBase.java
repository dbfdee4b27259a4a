/*
 * Holds app-wide static settings and a registry that maps type names to model classes. Other code
 * reads the boolean and size constants directly. RESOURCE_HELPER_LOGGING is not final, so it can
 * be switched at run time. nameClassMap stays empty until init() runs, so init() has to be called
 * before any lookup by name. The two activity-name sets are declared here, but this class never
 * fills them.
 */
package com.belratix.base;

import com.belratix.base.util.ProductInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class AppConfigBase {
	public static final boolean ENABLE_NEW_MARKET = false;
	
	public static final boolean IAP_DEBUGGING = false;
	public static final int LRU_CACHE_SIZE = 1000000;
	public static boolean RESOURCE_HELPER_LOGGING = false;

	/**
	 * Each key is the simple name of the class it maps to; for example, "UserItem" gives
	 * com.belratix.dolphin.model.UserItem. This lets a type name read as text be turned into a
	 * class. It is a plain HashMap, with no synchronization around init() or reads.
	 */
	public static final HashMap<String, Class<?>> nameClassMap = new HashMap<String, Class<?>>();
	public static final Set<String> activitiesThatGrabDialogs = new HashSet<String>();
	public static final Set<String> activitiesThatClearDrawables = new HashSet<String>();
	
	/**
	 * Uses put, so calling init() again replaces each entry with the same class and still leaves
	 * 30 entries. It does not remove entries that other code added.
	 */
	public static void init() {
		nameClassMap.put("Achievement", com.belratix.dolphin.model.Achievement.class);
		nameClassMap.put("AchievementRank", com.belratix.dolphin.model.AchievementRank.class);
		nameClassMap.put("AppConstants", com.belratix.app.model.AppConstants.class);
		nameClassMap.put("AvatarMarketTab", com.belratix.dolphin.model.AvatarMarketTab.class);
		nameClassMap.put("Board", com.belratix.app.model.Board.class);
		nameClassMap.put("CategorySlot", com.belratix.dolphin.model.CategorySlot.class);
		nameClassMap.put("DjSet", com.belratix.dolphin.model.DjSet.class);
		nameClassMap.put("Ensemble", com.belratix.dolphin.model.Ensemble.class);
		nameClassMap.put("EnsembleMastery", com.belratix.dolphin.model.EnsembleMastery.class);
		nameClassMap.put("GameAppDescription", com.belratix.dolphin.model.GameAppDescription.class);
		nameClassMap.put("GiftItem", com.belratix.dolphin.model.GiftItem.class);
		nameClassMap.put("GiftSaleNotice", com.belratix.dolphin.model.GiftSaleNotice.class);
		nameClassMap.put("Item", com.belratix.app.model.Item.class);
		nameClassMap.put("ItemMastery", com.belratix.dolphin.model.ItemMastery.class);
		nameClassMap.put("LoginInfo", com.belratix.dolphin.model.LoginInfo.class);
		nameClassMap.put("MandatoryNotice", com.belratix.base.MandatoryNotice.class);
		nameClassMap.put("MarketTab", com.belratix.dolphin.model.MarketTab.class);
		nameClassMap.put("OptionalNotice", com.belratix.dolphin.model.OptionalNotice.class);
		nameClassMap.put("ProductInfo", ProductInfo.class);
		nameClassMap.put("ProfileInfo", com.belratix.dolphin.model.ProfileInfo.class);
		nameClassMap.put("PromotionAdBarItem", com.belratix.base.promotion.model.PromotionAdBarItem.class);
		nameClassMap.put("PromotionAdDialog", com.belratix.base.promotion.model.PromotionAdDialog.class);
		nameClassMap.put("PromotionAdMenuItem", com.belratix.base.promotion.model.PromotionAdMenuItem.class);
		nameClassMap.put("PromotionAdNewsIcon", com.belratix.base.promotion.model.PromotionAdNewsIcon.class);
		nameClassMap.put("ReceivedGiftItem", com.belratix.dolphin.model.ReceivedGiftItem.class);
		nameClassMap.put("SaleNotice", com.belratix.dolphin.model.SaleNotice.class);
		nameClassMap.put("UserEnsembleMastery", com.belratix.dolphin.model.UserEnsembleMastery.class);
		nameClassMap.put("UserInfo", com.belratix.dolphin.model.UserInfo.class);
		nameClassMap.put("UserItem", com.belratix.dolphin.model.UserItem.class);
		nameClassMap.put("UserItemMastery", com.belratix.dolphin.model.UserItemMastery.class);
	}
}
