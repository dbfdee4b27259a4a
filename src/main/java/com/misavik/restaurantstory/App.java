/*
 * Extends the shared application base with this game's setup. Startup runs the base setup, then
 * raises the priority of the thread that called onCreate. The registration and sound hooks each
 * call the base version first and then only add entries: about two dozen activity classes handed
 * to CallCenter, and a list of sound names passed to the inherited one-argument loadSound.
 */
package com.misavik.restaurantstory;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.GiftActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.activity.ProductionActivity;
import com.belratix.app.activity.StorageActivity;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.CategoryActivity;
import com.belratix.dolphin.activity.DailyGiftSuggestionActivity;
import com.belratix.dolphin.activity.DailyGiftSuggestionRecipientActivity;
import com.belratix.dolphin.activity.ConstructableActivity;
import com.belratix.dolphin.activity.EnsembleActivity;
import com.belratix.dolphin.activity.GiftRecipientActivity;
import com.belratix.dolphin.activity.HelpActivity;
import com.belratix.dolphin.activity.InviteActivity;
import com.belratix.dolphin.activity.MainMenuActivity;
import com.belratix.dolphin.activity.OfferActivity;
import com.belratix.dolphin.activity.PartRequestActivity;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.activity.QuestMenuActivity;
import com.belratix.dolphin.activity.QuestPartActivity;
import com.belratix.dolphin.activity.ScreenShotActivity;
import com.belratix.dolphin.activity.SettingsActivity;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.activity.VisitingActivity;

public class App extends AppBase {
	
	@Override
	public void onCreate( ){
		super.onCreate();
		
		// The thread running onCreate is the application's main thread on Android, so it keeps
		// MAX_PRIORITY (10) for the rest of its life, not just during this call.
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
    }

	@Override
	protected void registerActivities() {
        // Calling super first keeps every activity the base class registers; the calls below only
        // add this app's screens to that set.
        super.registerActivities();
		// Each activity class used here must be registered; a class left off this list is absent
		// from CallCenter's registrations.
		CallCenter.registerActivityClass(CategoryActivity.class);
		CallCenter.registerActivityClass(GiftActivity.class);
		CallCenter.registerActivityClass(GiftRecipientActivity.class);
		CallCenter.registerActivityClass(HelpActivity.class);
		CallCenter.registerActivityClass(MainMenuActivity.class);
		CallCenter.registerActivityClass(MarketActivity.class);
		CallCenter.registerActivityClass(GameActivity.class);
		CallCenter.registerActivityClass(ProductionActivity.class);
		CallCenter.registerActivityClass(ProfileActivity.class);
		CallCenter.registerActivityClass(SettingsActivity.class);
		CallCenter.registerActivityClass(SocialActivity.class);
		CallCenter.registerActivityClass(StorageActivity.class);
		CallCenter.registerActivityClass(VisitingActivity.class);
		CallCenter.registerActivityClass(InviteActivity.class);
		CallCenter.registerActivityClass(ScreenShotActivity.class);
		CallCenter.registerActivityClass(MessageCenterActivity.class);
		
		CallCenter.registerActivityClass(ConstructableActivity.class);
		CallCenter.registerActivityClass(PartRequestActivity.class);
		CallCenter.registerActivityClass(EnsembleActivity.class);
		CallCenter.registerActivityClass(QuestMenuActivity.class);
		CallCenter.registerActivityClass(QuestPartActivity.class);
		CallCenter.registerActivityClass(OfferActivity.class);
		CallCenter.registerActivityClass(DailyGiftSuggestionActivity.class);
		CallCenter.registerActivityClass(DailyGiftSuggestionRecipientActivity.class);
	}
	
		
	@Override
	public void loadSound(){
		// Base sounds load first; each name below goes to the inherited loadSound(String)
		// overload, not to this no-argument method.
		super.loadSound();
		loadSound("camera_snap");
		loadSound("cash");
		loadSound("delete_item");
		loadSound("fertilize_all");
		loadSound("found_cash");
		loadSound("found_treasure");
		loadSound("level_up");
		loadSound("market_category_change");
		loadSound("plant_crop");
		loadSound("plant_decoration");
		loadSound("plow_land");
		loadSound("stove_clean");
		
		// The three cooking variants are separate names, so each needs its own load call.
		loadSound("stove_cook1");
		loadSound("stove_cook2");
		loadSound("stove_cook3");

		loadSound("stove_prepare_post");
		loadSound("stove_prepare_pre");
		loadSound("stove_serve");
		// Removing a name here means that sound is never loaded.
		loadSound("water_crop");
	}
}
