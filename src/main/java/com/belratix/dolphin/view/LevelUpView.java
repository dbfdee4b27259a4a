/*
 * Level-up dialog that shows the user's new level, up to three unlocked slots and a preview of
 * items unlocked at the next level. The constructor inflates the layout, binds the views and click
 * handlers, and only then calls init, which reads the level, items and constants from GameContext
 * to fill the slots. In RPG story mode, areas are fetched by reflection and take slots ahead of
 * items. The close button records a counter change event before dismissing. dismiss may first open
 * a skill-points dialog by reflection in RPG story mode, then always tells the tutorial parser
 * before closing.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.GameContextBase;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

public class LevelUpView extends TutorialDialogView {
	TextView levelLabel;
	TextView levelLabel2;
	TextView unlockedLabel;
	View unlockedItem1View;
	View unlockedItem2View;
	View unlockedItem3View;
	S8ImageView unlockedItem1ImageView;
	S8ImageView unlockedItem2ImageView;
	S8ImageView unlockedItem3ImageView;
	TextView unlockedItem1Label;
	TextView unlockedItem2Label;
	TextView unlockedItem3Label;
	View unlockedNextItem1View;
	View unlockedNextItem2View;
	View unlockedNextItem3View;
	S8ImageView unlockedNextItem1ImageView;
	S8ImageView unlockedNextItem2ImageView;
	S8ImageView unlockedNextItem3ImageView;
	ImageView levelUpTextImageView;
	ImageView levelUpStarImageView;
	LinearLayout unlockedNextView;
	View fbView;
	ImageButton close1;
	View okay;

	public LevelUpView(Context context) {
		super(context);
		S8LayoutInflater.getInflater(getContext()).inflate(R.layout.level_up_view, this, true);
		levelLabel = (TextView)findViewById(R.id.level_label);
		// These ids are looked up by name through ResourceHelper rather than R.id. levelLabel2 and
		// unlockedNextView are null-checked in init before use.
		levelLabel2 = (TextView)findViewById(ResourceHelper.getId("level_label2"));
		unlockedLabel = (TextView)findViewById(R.id.unlocked_label);
		unlockedItem1View = findViewById(R.id.unlocked_item1_view);
		unlockedItem2View = findViewById(R.id.unlocked_item2_view);
		unlockedItem3View = findViewById(R.id.unlocked_item3_view);
		unlockedItem1ImageView = (S8ImageView)findViewById(R.id.unlocked_item1_image_view);
		unlockedItem2ImageView = (S8ImageView)findViewById(R.id.unlocked_item2_image_view);
		unlockedItem3ImageView = (S8ImageView)findViewById(R.id.unlocked_item3_image_view);
		unlockedItem1Label = (TextView)findViewById(R.id.unlocked_item1_label);
		unlockedItem2Label = (TextView)findViewById(R.id.unlocked_item2_label);
		unlockedItem3Label = (TextView)findViewById(R.id.unlocked_item3_label);
		unlockedNextItem1View = findViewById(ResourceHelper.getId("unlocked_next_item_1_view"));
		unlockedNextItem2View = findViewById(ResourceHelper.getId("unlocked_next_item_2_view"));
		unlockedNextItem3View = findViewById(ResourceHelper.getId("unlocked_next_item_3_view"));
		unlockedNextItem1ImageView = (S8ImageView)findViewById(ResourceHelper.getId("unlocked_next_item_1_image_view"));
		unlockedNextItem2ImageView = (S8ImageView)findViewById(ResourceHelper.getId("unlocked_next_item_2_image_view"));
		unlockedNextItem3ImageView = (S8ImageView)findViewById(ResourceHelper.getId("unlocked_next_item_3_image_view"));
		levelUpTextImageView = (ImageView)findViewById(R.id.level_up_text_image_view);
		levelUpStarImageView = (ImageView)findViewById(R.id.level_up_star_image_view);
		// tutorialArrowImageView is a field inherited from TutorialDialogView.
		tutorialArrowImageView = (ImageView)findViewById(R.id.tutorial_arrow_image_view);
		unlockedNextView = (LinearLayout)findViewById(ResourceHelper.getId("unlocked_next_view"));
		fbView = findViewById(R.id.fb_view);
		close1 = (ImageButton)findViewById(R.id.close1);
		close1.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) { LevelUpView.this.close1Pressed(v); }
		});
		okay = findViewById(R.id.okay);
		okay.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) { LevelUpView.this.dismiss(); }
		});
		View facebookButton = findViewById(R.id.facebook_button);
		// The facebook button is optional in the layout, so it is wired only when present.
		if(facebookButton != null) {
			facebookButton.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) { LevelUpView.this.fbpressed(v); }
			});
		}
		// init runs last because it writes into every view field bound above.
		init();
	}
	
	public void close1Pressed(View view) {
		GameContextBase gc = GameContext.instance();
		ChangeEvent.Counter action = new ChangeEvent.Counter();
		action.time = gc.now();
		// Example payload at level 7: "levelUp::7:dialogSame:close". Locale.ENGLISH keeps the
		// digits ASCII whatever the device locale.
		action.payload = String.format(Locale.ENGLISH, "levelUp::%d:dialogSame:close", gc.userInfo.getLevel());
		gc.addChangeEvent(action);
		dismiss();
	}
	
	@Override
	public void dismiss() {
		// In RPG story mode, the threshold is read by field name from the runtime class of
		// appConstants. At or above that level, the skill-points dialog is built with the current
		// activity and shown. Any reflective failure is logged and swallowed, so the dismissal
		// below still runs.
		if(RootAppBase.RPG_STORY()) {
			GameContext gc = GameContext.instance();
			try {
				Field f = gc.appConstants.getClass().getField("minLevelToShowSkillPoints");
				int minLevel = f.getInt(gc.appConstants);
				if(gc.userInfo.getLevel() >= minLevel){
					Class<?> dialogClass = Class.forName("com.belratix.dolphin.rpg.view.SkillPointsDialogView");
					Constructor<?> cons = dialogClass.getConstructor(android.content.Context.class);
					View skillPointsDialogView = (View)cons.newInstance(AppBase.instance().currentActivity());
					Method m = dialogClass.getMethod("show");
					m.invoke(skillPointsDialogView);
				}
			} catch (Exception e) {
				Log.e("Storm8", "error in LevelUpView.dissmiss()", e);
			}
		}
		// Runs on every path, including after a caught exception, so the tutorial always learns
		// the dialog was seen before the view closes.
		TutorialParser.instance().leveledUpViewed();
		super.dismiss();
	}
	
	/**
	 * Routes through the overridden dismiss, so it gets the same skill-points and tutorial
	 * handling.
	 */
	public void fbDone(Integer arg) {
		dismiss();
	}
	
	public void fbpressed(View view) {
	}

	public void init() {
		GameContext gc = GameContext.instance();
		AppConstants appConstants = gc.appConstants;
		int level = gc.userInfo.getLevel();

		// Items of the new level fill the current slots, and items of the next level fill the
		// preview row.
		List<Item> items = ItemBase.loadItemsAtLevel(level);
		List<Item> nextitems = ItemBase.loadItemsAtLevel(level + 1);
		int numberArea = 0;
		List<?> listOfAreas = null;
		// Areas unlocked at this level are counted by reflection, capped by the configured maximum
		// and by the 3 slots, e.g. 5 areas with a maximum of 2 give 2. numberArea is assigned only
		// after every lookup succeeds, so on any failure it stays 0 and all slots go to items.
		if (RootAppBase.RPG_STORY()) {
			// unlocked area at level
			try {
				Class<?> userAreaManager = Class.forName("com.belratix.app.model.UserAreaManager");
				Method instance = userAreaManager.getMethod("instance");
				Object areaManagerInstance = instance.invoke(null);
				Method listOfarea = userAreaManager.getMethod("listOfAreaAtLevel", int.class);
				listOfAreas = (List<?>)listOfarea.invoke(areaManagerInstance, level);
				Field field = gc.appConstants.getClass().getField("maxNumberOfUnlockedAreaToShow");
				int numArrToShow = field.getInt(gc.appConstants);
				numberArea = Math.min(listOfAreas.size(), numArrToShow);
				numberArea = Math.min(numberArea, 3);
			} catch (Exception e) {
				Log.e("Storm8", "LevelUpView: UserAreaManager not available for RPG Games. Fix it", e);
			}
		}
		
		// the remaining of the three slots go to unlocked items
		int itemsShow = 3 - numberArea;
		// Example: 2 areas and 4 items give itemsShow 1, and 0 areas with 1 item give 1 item slot
		// and 2 hidden slots.
		itemsShow = Math.min(itemsShow, items.size());

		levelLabel.setText(String.valueOf(level));
		if(levelLabel2 != null) levelLabel2.setText(String.valueOf(level));
		{
			View unlockedItemViews[] = {unlockedItem1View, unlockedItem2View, unlockedItem3View};
			S8ImageView[] unlockedItemImageViews = {unlockedItem1ImageView, unlockedItem2ImageView, unlockedItem3ImageView};
			TextView[] unlockedItemLabels = {unlockedItem1Label, unlockedItem2Label, unlockedItem3Label};
			View[] unlockedNextItemViews = {unlockedNextItem1View, unlockedNextItem2View, unlockedNextItem3View};
			S8ImageView[] unlockedNextItemImageViews = {unlockedNextItem1ImageView, unlockedNextItem2ImageView, unlockedNextItem3ImageView};
			// Slot i holds area i when i < numberArea, otherwise item i - numberArea while items
			// remain, and is hidden after that.
			for (int i=0;i<3;i++) {
				if (i < numberArea) {
					if (RootAppBase.RPG_STORY()) {
						try {
							// If this reflection fails for a slot, the slot keeps whatever
							// visibility the layout gave it.
							Object area = listOfAreas.get(i);
							Class<?> areaClass = Class.forName("com.belratix.dolphin.rpg.model.Area");
							Field idField = areaClass.getField("id");
							int areaID = idField.getInt(area);
							Field nameField = areaClass.getField("name");
							String areaName = nameField.get(area).toString();
							
							unlockedItemViews[i].setVisibility(View.VISIBLE);
							unlockedItemImageViews[i].setImageUrl(ImageUtilExtensions.areaSmallImageUrlWithAreaId(areaID));
							TextView textView = unlockedItemLabels[i];
							if(textView!=null){
								textView.setText(areaName);
								unlockedItemLabels[i].setVisibility(View.VISIBLE);
							}
							unlockedItemImageViews[i].setVisibility(View.VISIBLE);
						} catch (Exception e) {
							Log.e("Storm8", "LevelUpView: Area class not available for RPG Games. Fix it", e);
						}
					}
				} else if (i < numberArea + itemsShow) {
					Item item = items.get(i - numberArea);
					unlockedItemViews[i].setVisibility(View.VISIBLE);
					unlockedItemImageViews[i].setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
					TextView textView = unlockedItemLabels[i];
					if(textView!=null){
						textView.setText(item.name);
						unlockedItemLabels[i].setVisibility(View.VISIBLE);
					}
					unlockedItemImageViews[i].setVisibility(View.VISIBLE);
					// levelUpTextImageView is overwritten on each item or hidden slot, so the last
					// such slot decides its visibility, e.g. two items then an empty slot leave it
					// INVISIBLE.
					if(levelUpTextImageView != null) levelUpTextImageView.setVisibility(View.VISIBLE);
				} else {
					unlockedItemViews[i].setVisibility(View.INVISIBLE);
					TextView textView = unlockedItemLabels[i];
					if(textView!=null){
						unlockedItemLabels[i].setVisibility(View.INVISIBLE);
					}
					unlockedItemImageViews[i].setVisibility(View.INVISIBLE);
					if(levelUpTextImageView != null) levelUpTextImageView.setVisibility(View.INVISIBLE);
				}
				// The preview row is filled only when its container exists. Preview slot i shows
				// next-level item i or is hidden, independently of the current-level slots.
				if(unlockedNextView != null){
					if (i < nextitems.size()) {
						Item nextitem = nextitems.get(i);
						unlockedNextItemViews[i].setVisibility(View.VISIBLE);
						unlockedNextItemImageViews[i].setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(nextitem.imagePath));
						unlockedNextItemImageViews[i].setVisibility(View.VISIBLE);
					} else {
						unlockedNextItemViews[i].setVisibility(View.INVISIBLE);
						unlockedNextItemImageViews[i].setVisibility(View.INVISIBLE);
					}
				}
			}
		}
		// The unlock message depends on whether the next level has items, not the current one.
		if (nextitems.size() > 0) {
			unlockedLabel.setText(ResourceHelper.getString("level_up_unlock_items_msg"));
			unlockedLabel.setVisibility(View.VISIBLE);
		} else { 
			unlockedLabel.setVisibility(View.INVISIBLE);
		}
		// The sound plays, and the okay and facebook views are reset, every time init runs.
		AppBase.instance().playSound("level_up");
		okay.setVisibility(View.VISIBLE);
		fbView.setVisibility(View.INVISIBLE);
	}

}
