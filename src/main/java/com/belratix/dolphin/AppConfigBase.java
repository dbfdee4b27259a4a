/*
 * Sets up the app's static configuration in three steps. It first runs the parent
 * RootAppConfig.init, then registers the game's model, promotion and rewarded-video classes in the
 * shared name-to-class map under their simple names. It then stores the game's singletons in
 * ConfigManager and turns on two flags. The order matters: these entries are added after the
 * parent setup, so for any key both register, the class given here is the one kept.
 */
package com.belratix.dolphin;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.AnnouncementNotice;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppConfig;
import com.belratix.base.promotion.model.PromotionAdSocialRow;
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsRewardPlacementToSequence;
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsRewardSequence;
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsRewardSequenceEntry;
import com.belratix.dolphin.model.Achievement;
import com.belratix.dolphin.model.AchievementRank;
import com.belratix.dolphin.model.AvatarMarketTab;
import com.belratix.dolphin.model.CategorySlot;
import com.belratix.dolphin.model.DjSet;
import com.belratix.dolphin.model.Ensemble;
import com.belratix.dolphin.model.EnsembleMastery;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.GameAppDescription;
import com.belratix.dolphin.model.GiftItem;
import com.belratix.dolphin.model.GiftSaleNotice;
import com.belratix.dolphin.model.ItemMastery;
import com.belratix.dolphin.model.LimitedTimeItemNotice;
import com.belratix.dolphin.model.LoginInfo;
import com.belratix.dolphin.model.MarketTab;
import com.belratix.dolphin.model.OnBoardBlockExpansion;
import com.belratix.dolphin.model.OptionalNotice;
import com.belratix.dolphin.model.ProfileInfo;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestTask;
import com.belratix.dolphin.model.ReceivedGiftItem;
import com.belratix.dolphin.model.SaleNotice;
import com.belratix.dolphin.model.UserEnsembleMastery;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.model.UserItemMastery;
import com.belratix.dolphin.particleSys.ParticleScheme;
import com.belratix.dolphin.promotion.model.PromotionAdAvatar;
import com.belratix.dolphin.promotion.model.PromotionAdBillboard;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.HashMap;

public class AppConfigBase extends RootAppConfig {
    public static final String MEMORY = "S8Memory";
    
    /**
     * Has no instance state. Repeated calls run RootAppConfig.init again and put the same pairs
     * again; each key maps back to the same class, so the puts here leave the map's contents for
     * these keys unchanged.
     */
    public static void init()
    {
        // Parent fields initialization
        RootAppConfig.init();
        
        // A local alias to the parent's static map, not a copy, so every put below changes the map
        // RootAppConfig holds. HashMap.put replaces any earlier value for the same key, so a
        // parent entry named like one below is overwritten.
        HashMap<String, Class<?>> nameClassMap = RootAppConfig.nameClassMap;

        // Each key is the exact string a by-name lookup must use, and it matches the class's
        // simple name, for example "QuestTask" maps to QuestTask.class. A type left out here
        // cannot be resolved by name through this map.
        nameClassMap.put("Achievement", Achievement.class);
        nameClassMap.put("AchievementRank", AchievementRank.class);
        nameClassMap.put("AnnouncementNotice", AnnouncementNotice.class);
        nameClassMap.put("AvatarMarketTab", AvatarMarketTab.class);
        nameClassMap.put("Board", Board.class);
        nameClassMap.put("CategorySlot", CategorySlot.class);
        nameClassMap.put("DjSet", DjSet.class);
        nameClassMap.put("Ensemble", Ensemble.class);
        nameClassMap.put("EnsembleMastery", EnsembleMastery.class);
        nameClassMap.put("Expansion", Expansion.class);
        nameClassMap.put("GameAppDescription", GameAppDescription.class);
        nameClassMap.put("GiftItem", GiftItem.class); 
        nameClassMap.put("GiftSaleNotice", GiftSaleNotice.class); 
        nameClassMap.put("Item", Item.class);
        nameClassMap.put("ItemMastery", ItemMastery.class);
        nameClassMap.put("LimitedTimeItemNotice", LimitedTimeItemNotice.class);
        nameClassMap.put("LoginInfo", LoginInfo.class);
        nameClassMap.put("MarketTab", MarketTab.class);
        nameClassMap.put("OnBoardBlockExpansion", OnBoardBlockExpansion.class);
        nameClassMap.put("OptionalNotice", OptionalNotice.class);
        nameClassMap.put("ParticleScheme", ParticleScheme.class);
        nameClassMap.put("ProfileInfo", ProfileInfo.class);
        nameClassMap.put("Quest", Quest.class);
        nameClassMap.put("QuestTask", QuestTask.class);
        nameClassMap.put("ReceivedGiftItem", ReceivedGiftItem.class);
        nameClassMap.put("SaleNotice", SaleNotice.class); 
        nameClassMap.put("UserEnsembleMastery", UserEnsembleMastery.class); 
        nameClassMap.put("UserInfo", UserInfo.class);
        nameClassMap.put("UserItem", UserItem.class);
        nameClassMap.put("UserItemMastery", UserItemMastery.class);

        // Promotion ad types come from two packages: the avatar and billboard rows are the app's
        // own, while the social row comes from the base promotion package.
        nameClassMap.put("PromotionAdAvatar", PromotionAdAvatar.class);
        nameClassMap.put("PromotionAdBillboard", PromotionAdBillboard.class);
        nameClassMap.put("PromotionAdSocialRow", PromotionAdSocialRow.class);
        
        // The three rewarded-video types come from the base utility package and are registered by
        // name like the models above.
        nameClassMap.put("RewardedVideoAdsRewardPlacementToSequence", RewardedVideoAdsRewardPlacementToSequence.class);
        nameClassMap.put("RewardedVideoAdsRewardSequence", RewardedVideoAdsRewardSequence.class);
        nameClassMap.put("RewardedVideoAdsRewardSequenceEntry", RewardedVideoAdsRewardSequenceEntry.class);
        
        // Each instance() call runs now, so ConfigManager keeps whatever object each singleton
        // returns at init time under its string key.
        ConfigManager.instance().setValue("GameContext", GameContext.instance());
        ConfigManager.instance().setValue("AppBase", AppBase.instance());
        ConfigManager.instance().setValue("GameController", GameController.instance());
        ConfigManager.instance().setValue("StormApi", StormApi.instance());
        ConfigManager.instance().setValue("DialogManager", DialogManager.instance());

        // The two flags are turned on only after the classes and singletons are in place, so they
        // are set last in init.
        ConfigManager.instance().turnOn("ENV_DOLPHIN");
        ConfigManager.instance().turnOn("DEFLATE_TEXTURE_CACHE");
    }
}
