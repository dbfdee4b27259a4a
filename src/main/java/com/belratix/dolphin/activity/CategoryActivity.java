/*
 * Shows the market's category picker as a horizontally scrolling grid of image buttons, two per
 * column, built from GameContext's category slots and sorted by numeric key. onCreate binds the
 * views and calls refresh, which rebuilds every button and applies tutorial and expansion rules. A
 * tap either opens MarketActivity for that category or, when RootAppBase.ANIMAL_STORY() is true
 * and the expansion category is tapped, returns to the game board to complete or start an
 * expansion. Closing returns to GameActivity and resets the home board's mode and display state.
 */
package com.belratix.dolphin.activity;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.controllers.helpers.TutorialParserBase;
import com.belratix.dolphin.model.CategorySlot;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class CategoryActivity extends S8Activity {

	protected HorizontalScrollView scrollView;
	public int currentCategory;
	protected ImageView residenceArrow;
	protected ImageView businessArrow;
	protected ImageView nextPageImageView;
	protected ImageView prevPageImageView;
	protected TextView titleLabel;
	protected View tutorialBusinessOverlay;
	protected View tutorialResidenceOverlay;
	protected View tutorialOverlayView;

	/**
	 * The sender's tag is the Integer slot id set in refreshCategories. Every tap first notifies
	 * the tutorial, so a tap that returns early through the expansion path is still reported.
	 */
	void categoryButtonPressed(View sender) {
		if (TutorialParser.instance().isUserInTutorial())
			TutorialParser.instance().marketOpenedFromPlow();
		
		if( RootAppBase.ANIMAL_STORY() )
		{
			int categeroy = (Integer) sender.getTag();
			try
			{
				// The expansion category constant is read by reflection. Any exception while
				// reading it returns without any navigation and without the tap sound.
				if( categeroy == Item.class.getField("ITEM_CATEGORY_EXPANSION").getInt( null ) )
				{
					RootAppBase.jumpToPage("GameActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound );
					OnBoardExpansion expansion = OnBoardExpansion.instance();
					// A pending construction is completed; otherwise a new expansion is started.
					// Both run after the jump back to GameActivity has been requested.
					if( expansion.shouldShowConstruction() )
					{
						expansion.complete();
					}
					else
					{
						expansion.expand();
					}
					return;
				}
			}
			catch( Exception e )
			{
				return;
			}
		}
		
		AppBase.instance().playTapSound();	
		
		{					
			// MarketActivity reads these CallCenter values, so they must be set before the
			// transition. Subcategory and page are reset to 0, so the market always opens at its
			// first page, and its back action flips back to this page.
			CallCenter.set("MarketActivity", "currentCategory", (Integer)sender.getTag());
			CallCenter.set("MarketActivity","currentSubcategory",0);			
			CallCenter.set("MarketActivity","currentPage",0);			
			
			CallCenter.set("MarketActivity", "onBackEnterAnimation", R.anim.flip_show);
			CallCenter.set("MarketActivity", "onBackExitAnimation", R.anim.flip_hide);			
			CallCenter.set("MarketActivity", "onBackPageName", "CategoryActivity");
			
			transitToActivity(CallCenter.getActivityIntent(this, "MarketActivity"), R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound );
		}		
	}
	
	void offerButtonPressed()
	{
	}	
	
	/**
	 * The sender is not used, which lets onBackPressed pass null. In single-item market mode
	 * closing is ignored entirely, so the tutorial step cannot be skipped.
	 */
	public void dismissed(View sender) {
		if (TutorialParser.instance().isMarketInSingleItemMode()) return;
		
		if (TutorialParser.instance().isUserInTutorial())
			TutorialParser.instance().marketClosedNoSelection();
		
		RootAppBase.jumpToPage("GameActivity", 0, R.anim.slide_down, AppBase.menuSlideInSound );
 
		// Only the home board gets its game mode cleared and its display state set to Home; other
		// boards just return to the game.
		if (GameContext.instance().isCurrentBoardHome()) {
			GameActivityBase gameActivity = CallCenter.getGameActivity(); 
			if (gameActivity.mode != GameMode.GameModeNone) {
				gameActivity.setMode(GameMode.GameModeNone);
			}
			
			gameActivity.setDisplayState(GameActivityBase.GameDisplayState.Home);
		}
	}

	@Override
	public void onBackPressed() {
		// A true result means a view already consumed the back press, so the page stays open.
		if (!ViewUtil.handleBackPressed()) {
			dismissed(null);
		}
	}

	@Override
	protected void onCreate() {
		super.onCreate();

		setContentView(R.layout.category_activity);
		
		scrollView = (HorizontalScrollView) findViewById(R.id.items_scrollview);
		nextPageImageView = (ImageView) findViewById(R.id.page_next_button);
		prevPageImageView = (ImageView) findViewById(R.id.page_prev_button);

		// Nothing in this class makes the paging arrows visible again.
		nextPageImageView.setVisibility(View.INVISIBLE);
		prevPageImageView.setVisibility(View.INVISIBLE);

		tutorialResidenceOverlay = findViewById(R.id.tutorial_residence_overlay);
		tutorialBusinessOverlay = findViewById(R.id.tutorial_business_overlay);
		
		residenceArrow = (ImageView) findViewById(R.id.residence_arrow);
		businessArrow = (ImageView) findViewById(R.id.business_arrow);
		
		refresh();
	}	

	@Override
	public void refresh() {
		refreshCategories();
	}

	/**
	 * Lays out the buttons in dp scaled by screen density. For example, at density 2 each button
	 * is 298x248 px. Button 1 sits at left 20, top 10 and button 2 at left 20, top 266. Only after
	 * an even button does leftMargin grow by 290, so button 3 starts the next column at left 310,
	 * top 10.
	 */
	void refreshCategories() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float displayScale = metrics.density;

		HashMap<String, CategorySlot> categorySlots = GameContext.instance().categorySlots;
		int buttonMargin = (int) (10 * displayScale);
		int leftMargin = buttonMargin;
		
		ViewGroup itemLayout = (ViewGroup) findViewById(R.id.items_layout);
		// Clearing first keeps repeated refresh calls from stacking duplicate buttons.
		itemLayout.removeAllViews();
		
		int size = categorySlots.size();
		String[] keysArray = new String[size];
		categorySlots.keySet().toArray(keysArray);
		// Keys are compared as integers, so "10" sorts after "9" instead of before it as in string
		// order. A key that is not a number makes parseInt throw.
		Arrays.sort(keysArray, new Comparator<String>()
				{
					public int compare(String lhs, String rhs)
					{
						int interval1 = Integer.parseInt(lhs);
						int interval2 = Integer.parseInt(rhs);
						if (interval1 == interval2) return 0;
						return interval1 < interval2 ? -1 : 1;
					}
				});
		
		int buttonIndex = 1;
		for (int i = 0; i < size; i++) {
			String categoryId = keysArray[i];
			
			CategorySlot slot = categorySlots.get(categoryId);
			S8ImageButton imageButton = new S8ImageButton(this);
			imageButton.setTag(new Integer(slot.id));

			// configure button for tutorial if necessary
			boolean enabled;
			// During the tutorial, only the categories the tutorial permits stay tappable.
			enabled = TutorialParser.instance().categoryAllowed(slot.id);
			imageButton.setEnabled(enabled);
			
			String thumbnailUrl = ImageUtilExtensions.itemCategoryImageUrlWithFileName(slot.iconImagePath);
			imageButton.setImageUrl(thumbnailUrl);

			imageButton.setBackgroundResource(0);
			imageButton.setScaleType(ImageView.ScaleType.FIT_XY);

			Boolean isOdd = (buttonIndex % 2) == 1;
			
			int topMargin = (int) ((isOdd ? 5 : 133) * displayScale);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (149 * displayScale),
					(int) (124 * displayScale));

			params.setMargins(leftMargin, topMargin, (int) (0 * displayScale), 0);
			imageButton.setLayoutParams(params);
			// This padding is in raw pixels and is not scaled by density.
			imageButton.setPadding(7, 0, 0, 0);

			if (!isOdd) {
				leftMargin += (int) (145 * displayScale);
			}
			
			// For the expansion slot the button is hidden when there is neither an incomplete
			// expansion nor a next one. It is half-dimmed (alpha 127) but still shown and enabled
			// when only a next expansion exists and the user's level is below its minLevel.
			// Exceptions here are swallowed, leaving the button as already configured.
			if( ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION") )
			{
				try
				{
					if( slot.id == Item.class.getField("ITEM_CATEGORY_EXPANSION").getInt( null ) )
					{
						Expansion nextExpansion = GameContext.instance().board.nextExpansion();
						if( ( GameContext.instance().board.incompleteUserExpansion() == null && nextExpansion == null) )
						{
							imageButton.setVisibility( View.INVISIBLE );
						}
						else
						{
							if( nextExpansion != null && GameContext.instance().board.incompleteUserExpansion() == null )
							{
								if( GameContext.instance().userInfo.getLevel() < nextExpansion.minLevel ) imageButton.setAlpha(127);
							}
							
							
							imageButton.setVisibility( View.VISIBLE );
						}
					}
				}
				catch( Exception e)
				{
				}
			}
			
			imageButton.setOnClickListener( new View.OnClickListener() {
				
				public void onClick(View v) {
					categoryButtonPressed(v);
				}
			} );
			
			itemLayout.addView( imageButton  );
			buttonIndex += 1;
		}
		
		// Both overlays are hidden first, then at most one is shown. Category 1 takes precedence,
		// showing the residence overlay and arrow; otherwise category 2 shows the business ones.
		if (tutorialResidenceOverlay != null) tutorialResidenceOverlay.setVisibility(View.INVISIBLE);
		if (tutorialBusinessOverlay != null) tutorialBusinessOverlay.setVisibility(View.INVISIBLE);

		if (TutorialParser.instance().isUserInTutorial())
		{
			if (TutorialParser.instance().categoryAllowed(1))
			{
				if (tutorialResidenceOverlay != null) tutorialResidenceOverlay.setVisibility(View.VISIBLE);
				if (residenceArrow != null) TutorialParserBase.flashArrow(residenceArrow, 10);
			}
			else if (TutorialParser.instance().categoryAllowed(2))
			{
				if (tutorialBusinessOverlay != null) tutorialBusinessOverlay.setVisibility(View.VISIBLE);
				if (businessArrow != null) TutorialParserBase.flashArrow(businessArrow, 10);
			
			}
			// Scrolling is locked while the tutorial runs, so the highlighted button stays in
			// place.
			scrollView.setEnabled(false);
		}
		else
			scrollView.setEnabled(true);
	}
}
