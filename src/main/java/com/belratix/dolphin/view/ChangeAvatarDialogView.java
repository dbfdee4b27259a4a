/*
 * Shows a dialog for changing the user's avatar, wired in one of two ways chosen at construction
 * by RootAppBase.FASHION_STORY(). In the customized mode an AvatarDisplayView and an
 * AvatarMarketTabView are linked to each other. Leaving goes through showConfirmPurchaseView,
 * which totals the coin and gem costs of unpurchased items before closeButtonTapped saves the
 * avatar, frees the child views and returns the game activity to rendering. In the old style mode,
 * taps build a small JSON string holding the gender, plus an index under RPG_STORY, and hand it to
 * ProfileActivity.setAvatar when the context is that activity. The dialog registers for "userInfo"
 * data updates when built and unregisters in dismiss, refreshing the coin and favor labels on each
 * update.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.controllers.PostGameDataUpdateDelegate;
import com.belratix.dolphin.model.GameContextBase;
import com.belratix.dolphin.model.ProfileAvatar;
import com.belratix.dolphin.model.UserInfo;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAvatarDialogView extends DialogView implements PostGameDataUpdateDelegate {

	/**
	 * Releases both child views and nulls their fields, so the null checks in refresh,
	 * showConfirmPurchaseView and closeButtonTapped skip them afterwards; a second call finds both
	 * fields null and does nothing to them.
	 */
	public void dealloc() {
		if (avatarDisplayView != null) {
			avatarDisplayView.dealloc();
			avatarDisplayView = null;
		}
		if (avatarMarketTabView != null) {
			avatarMarketTabView.dealloc();
			avatarMarketTabView = null;
		}
		System.gc();
	}

	public static ChangeAvatarDialogView dialog(Context context) {
		return new ChangeAvatarDialogView(context);	
	}
	
	private View choose1Button;
	private View choose2Button;
	private View choose3Button;
	private S8ImageButton avatar1Button;
	private S8ImageButton avatar2Button;
	private S8ImageButton avatar3Button;
	private ImageButton closeButton;
	private ImageButton closeConfirmButton;
	private ImageButton backButton;
	private ImageButton boyAvatarsTab;
	private ImageButton girlAvatarsTab;
	private ImageButton buyAllButton;
	private ImageButton undoAllButton;
	/**
	 * Gender shown by the RPG tabs, "male" or "female"; it stays null until loadAvatarSet first
	 * runs, so the first call never matches the early return there.
	 */
	private String avatarSex;
	
	private Button coinsAddButton;
	private Button favorAddButton;
	private TextView coinCostLabel;
	private ImageView coinImageView;
	private ImageView favorSaleImageView;
	private TextView coinGemCostLabel;
	private TextView gemCostLabel;
	private View confirmPurchaseView;
	private View coinGemView;
	private View coinOnlyView;
	
	/**
	 * Set only in the customized mode; null in the old style mode and after dealloc.
	 */
	private AvatarDisplayView avatarDisplayView;
	private AvatarMarketTabView avatarMarketTabView;
	
	public ChangeAvatarDialogView(Context context) {
		super(context);

		// Matched by the unregister call in dismiss; until then each "userInfo" update calls
		// gameDataDidUpdate.
		GameController.instance().registerPostGameDataUpdateDelegate("userInfo", this);
		
		S8LayoutInflater inflater = S8LayoutInflater.getInflater(context);

		inflater.inflate(ResourceHelper.getLayout("change_avatar_dialog_view"), this, true);
		

		// The layout is inflated the same way for both modes, so fields belonging to the other
		// mode's views stay null.
		if (RootAppBase.FASHION_STORY()) {
			initViewsForCustomizedAvatar();
		}
		else {
			initViewsForOldStyleAvatar();
		}
		
		
	}
	
	private void initViewsForCustomizedAvatar() {
		avatarDisplayView = (AvatarDisplayView)findViewById(ResourceHelper.getId("avatar_display_view"));

		avatarMarketTabView = (AvatarMarketTabView)findViewById(ResourceHelper.getId("avatar_market_tab_view"));
		// Links the views both ways: the tab view reads the display view, the display view reports
		// avatar changes to the tab view as its delegate, and parentView gives the tab view a
		// reference back to this dialog.
		avatarMarketTabView.avatarDisplayView = avatarDisplayView;
		avatarDisplayView.avatarChangeDelegate = avatarMarketTabView;
		avatarMarketTabView.parentView = this;
		
		confirmPurchaseView = (View)findViewById(ResourceHelper.getId("confirm_purchase_view"));
		coinGemView = (View)confirmPurchaseView.findViewById(ResourceHelper.getId("coin_gem_view"));
		gemCostLabel = (TextView)coinGemView.findViewById(ResourceHelper.getId("gem_cost_label"));
		coinGemCostLabel = (TextView)coinGemView.findViewById(ResourceHelper.getId("coin_gem_cost_label"));
		coinOnlyView = (View)confirmPurchaseView.findViewById(ResourceHelper.getId("coin_only_view"));
		coinImageView = (ImageView)coinOnlyView.findViewById(ResourceHelper.getId("coin_image_view"));
		coinCostLabel = (TextView)coinOnlyView.findViewById(ResourceHelper.getId("coin_cost_label"));
		
		View marketHeader = findViewById(ResourceHelper.getId("market_header"));
		coinsAddButton = (Button)marketHeader.findViewById(R.id.coins_add_button);
		coinsAddButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToCashStore(v);
			}
		});
		
		favorAddButton = (Button)marketHeader.findViewById(R.id.favor_add_button);	
		favorAddButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToFPStore(v);
			}
		});
		
		favorSaleImageView = (ImageView)findViewById(ResourceHelper.getId("sale_tag_closet"));
		
		// The header close button and the confirm view's close button share this handler, so
		// either one toggles the confirm view or closes the dialog when nothing is left unpaid.
		OnClickListener closeHandler = new OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmPurchaseView(v);
			}
		};
		
		closeButton = (ImageButton)findViewById(R.id.close_button);
		closeButton.setOnClickListener(closeHandler);
		
		closeConfirmButton = (ImageButton)confirmPurchaseView.findViewById(ResourceHelper.getId("close_confirm_button"));
		closeConfirmButton.setOnClickListener(closeHandler);
		
		buyAllButton = (ImageButton)confirmPurchaseView.findViewById(R.id.buy_all_button);
		buyAllButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				avatarMarketTabView.buyAllRequested(v);
			}
		});
		
		undoAllButton = (ImageButton)confirmPurchaseView.findViewById(ResourceHelper.getId("undo_all_button"));
		undoAllButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				avatarMarketTabView.undoAllRequested(v);
			}
		});
	}
	
	private void initViewsForOldStyleAvatar() {
		
		// Each handler is shared by a gender's picture button and its choose button, so tapping
		// either sends the same avatar JSON.
		OnClickListener bbHandler = new OnClickListener() {
			public void onClick(View view) { 
				ChangeAvatarDialogView.this.boyAvatarButtonTapped(view); 
			}
		};
		
		OnClickListener gbHandler = new OnClickListener() {
			public void onClick(View view) { 
				ChangeAvatarDialogView.this.girlAvatarButtonTapped(view); 
			}
		};
		
		ImageButton button;
		// Pick a boy avatar
		button = (ImageButton)findViewById(ResourceHelper.getId("boy_avatar_button"));
		// findViewById returns null when the id is not in the inflated layout, so each button is
		// wired only if it is present.
		if (button != null) button.setOnClickListener(bbHandler);
		
		button = (ImageButton)findViewById(ResourceHelper.getId("boy_choose_button"));
		if (button != null) button.setOnClickListener(bbHandler);
		
		// Pick a girl avatar
		button = (ImageButton)findViewById(ResourceHelper.getId("girl_avatar_button"));
		if (button != null) button.setOnClickListener(gbHandler);

		button = (ImageButton)findViewById(ResourceHelper.getId("girl_choose_button"));
		if (button != null) button.setOnClickListener(gbHandler);

		// Close
		closeButton = (ImageButton)findViewById(R.id.close_button);
		if (closeButton != null) closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) { 
				ChangeAvatarDialogView.this.dismiss();
			}
		});
		
		backButton = (ImageButton)findViewById(R.id.back_button);
		if (backButton != null) backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) { 
				ChangeAvatarDialogView.this.dismiss();
			}
		});
		
		// These lookups are not null checked, so an RPG layout must contain all three avatar
		// buttons, all three choose buttons and both tabs.
		if (RootAppBase.RPG_STORY()) {
			//AVATAR 1,2,3 + CHOOSE 1,2,3
			this.avatar1Button = (S8ImageButton)findViewById(R.id.avatar_button_1);
			this.avatar2Button = (S8ImageButton)findViewById(R.id.avatar_button_2);
			this.avatar3Button = (S8ImageButton)findViewById(R.id.avatar_button_3);
			this.choose1Button = findViewById(R.id.choose_button_1);
			this.choose2Button = findViewById(R.id.choose_button_2);
			this.choose3Button = findViewById(R.id.choose_button_3);
			
			//BOY/GIRL TABS
			this.boyAvatarsTab = (ImageButton)findViewById(R.id.boy_avatars_tab);
			this.girlAvatarsTab = (ImageButton)findViewById(R.id.girl_avatars_tab);
			
			// The avatar index comes from the tapped view's tag, so a picture and its choose
			// button need the same tag.
			OnClickListener avatarTappedHandler = new OnClickListener() {
				public void onClick(View v) {
					avatarButtonTapped(v);
				}
			};
			avatar1Button.setOnClickListener(avatarTappedHandler);
			avatar2Button.setOnClickListener(avatarTappedHandler);
			avatar3Button.setOnClickListener(avatarTappedHandler);
			
			choose1Button.setOnClickListener(avatarTappedHandler);
			choose2Button.setOnClickListener(avatarTappedHandler);
			choose3Button.setOnClickListener(avatarTappedHandler);
			
			OnClickListener avatarSexTabTappedHandler = new OnClickListener(){
				public void onClick(View v) {
					avatarSexTabTapped(v);
				}
			};
			boyAvatarsTab.setOnClickListener(avatarSexTabTappedHandler);
			girlAvatarsTab.setOnClickListener(avatarSexTabTappedHandler);
			
			//SET UP THE CURRENT AVATAR
			String result = "male";
			// If the stored avatar string does not parse or has no "gender" key, the JSONException
			// is swallowed and "male" is used.
			try {
				JSONObject dict = new JSONObject(GameContext.instance().userInfo.avatar);
				result = dict.getString("gender");
			}
			catch (JSONException e) {
			}
			loadAvatarSet(result);
		}
	}
	
	public void avatarSexTabTapped(View v){
		// Tab tags "0" and "1" select male and female; a view with any other tag changes nothing.
		if("0".equals(v.getTag())){
			loadAvatarSet("male");
		}else if("1".equals(v.getTag())){
			loadAvatarSet("female");
		}
	}
	
	//Avatar 1,2,3 tapped
	public void avatarButtonTapped(View v) {
		ViewUtil.hideOverlay(this);
		AppBase.instance().playTapSound();
		// Example: avatarSex "female" and tag "2" give {"gender":"female","index":2}; the tag is
		// inserted without quotes, so it must be numeric text for the JSON to parse.
		String avatarJson = String.format(Locale.ENGLISH, "{\"gender\":\"%s\",\"index\":%s}", avatarSex, v.getTag());
		if (this.getContext() instanceof ProfileActivity) {
			((ProfileActivity)this.getContext()).setAvatar(avatarJson);
		}
	}

	/**
	 * Null or empty input falls back to "male" without the early return; a gender equal to the
	 * current one returns before touching any image. A value other than "male" or "female" is
	 * stored but matches neither branch below, so the tab and avatar images keep their previous
	 * pictures. Example: the first call with "female" stores it, marks the girl tab selected and
	 * shows avatar_female_1 to 3.
	 */
	public void loadAvatarSet(String gender) {
		if (gender != null && !gender.equals("")) {
			if (gender.equals(this.avatarSex))
				return;
			
			this.avatarSex = gender;
		}
		else {
			this.avatarSex = "male";
		}
		
		//SET THE AVATAR VIEWS
		if (this.avatarSex.equals("male")) {
			S8Bitmap.setImageResource(this.boyAvatarsTab, ResourceHelper.getDrawable("dialog_tab_avatar_male_selected"));
			S8Bitmap.setImageResource(this.girlAvatarsTab, ResourceHelper.getDrawable("dialog_tab_avatar_female"));
		}
		else if (this.avatarSex.equals("female")) {
			S8Bitmap.setImageResource(this.boyAvatarsTab, ResourceHelper.getDrawable("dialog_tab_avatar_male"));
			S8Bitmap.setImageResource(this.girlAvatarsTab, ResourceHelper.getDrawable("dialog_tab_avatar_female_selected"));
		}
		
		//UPDATE THE AVATAR BUTTON_IMAGES
		if (this.avatarSex.equals("male")) {
			this.avatar1Button.setImageResource(ResourceHelper.getDrawable("avatar_male_1"));
			this.avatar2Button.setImageResource(ResourceHelper.getDrawable("avatar_male_2"));
			this.avatar3Button.setImageResource(ResourceHelper.getDrawable("avatar_male_3"));
		}
		else if (this.avatarSex.equals("female")) {
			this.avatar1Button.setImageResource(ResourceHelper.getDrawable("avatar_female_1"));
			this.avatar2Button.setImageResource(ResourceHelper.getDrawable("avatar_female_2"));
			this.avatar3Button.setImageResource(ResourceHelper.getDrawable("avatar_female_3"));
		}
	}
	
	/**
	 * For example "male" gives {"gender":"male"}, with no index key, unlike the string built in
	 * avatarButtonTapped.
	 */
	private String avatarJsonForGender(String genderName) {
		return "{\"gender\":\"" + genderName + "\"}";
	}
	
	/**
	 * The overlay is hidden and the sound played in every case; the avatar is only set when the
	 * dialog lives in a ProfileActivity.
	 */
	public void boyAvatarButtonTapped(View v) {

		ViewUtil.hideOverlay(this);
		AppBase.instance().playTapSound();
		
		if (this.getContext() instanceof ProfileActivity) { 
			((ProfileActivity)this.getContext()).setAvatar(avatarJsonForGender("male"));
		}
	}

	public void girlAvatarButtonTapped(View v) {
		ViewUtil.hideOverlay(this);
		AppBase.instance().playTapSound();
		
		if (this.getContext() instanceof ProfileActivity) { 
			((ProfileActivity)this.getContext()).setAvatar(avatarJsonForGender("female"));
		}
	}
	
	// Close button was pressed
	public void closeButtonTapped(View v) {
		// Update the user info since the user might have made changes
		// to their avatar
		if (this.avatarDisplayView != null && this.avatarDisplayView.avatar != null)
			this.avatarDisplayView.avatar.updateUserInfoAvatar();
		
		// Runs after the avatar is written back to the user info, because dealloc below clears
		// avatarDisplayView and the avatar with it.
		AppBase.instance().playTapSound();
		this.dealloc();
		ViewUtil.hideOverlay(this);
		
		GameActivityBase gameActivity = CallCenter.getGameActivity();
		// Restarts GL rendering and reapplies the current display state, falling back to Home when
		// there is none, then restores the previous update rate.
		gameActivity.getGLView().startRendering();
		
		if (gameActivity.displayState() != null) {
			gameActivity.setDisplayState(gameActivity.displayState());
		}
		else {
			gameActivity.setDisplayState(GameActivityBase.GameDisplayState.Home);
		}
		
		GameController.instance().setUpdateRateToPreviousRate();
	}
	
	/**
	 * Has three outcomes. If the confirm view is missing or already visible, it is hidden and the
	 * avatar becomes interactive again, acting as a back step. Otherwise, if no avatar exists or
	 * nothing is unpaid, the dialog closes through closeButtonTapped. Otherwise the confirm view
	 * opens with the unpaid totals.
	 */
	public void showConfirmPurchaseView(View v) {
		if (confirmPurchaseView == null || confirmPurchaseView.getVisibility() == View.VISIBLE) {
			if (confirmPurchaseView != null) {
				confirmPurchaseView.setVisibility(View.INVISIBLE);
			}

			if (avatarDisplayView != null) {
				avatarDisplayView.interactiveDisplay = true;
				avatarDisplayView.refresh();
			}
			
			AppBase.instance().playTapSound();
		}
		else if (avatarDisplayView == null || avatarDisplayView.avatar == null || avatarDisplayView.avatar.unpurchasedItems().isEmpty()) {
			closeButtonTapped(v);
		}
		else {
			confirmPurchaseView.setVisibility(View.VISIBLE);
			
			if (coinGemView != null) {
				// Both cost sections are hidden first so that at most the one chosen below is
				// shown.
				coinGemView.setVisibility(View.INVISIBLE);
			}
			if (coinOnlyView != null) {
				coinOnlyView.setVisibility(View.INVISIBLE);
			}
			
			// Sums item.cost as coins and item.favorCost as gems; for example one item at 100
			// coins and 0 gems plus one at 0 coins and 5 gems give coinTotal 100 and gemTotal 5,
			// which selects coinGemView.
			int gemTotal = 0;
			int coinTotal = 0;
			for (Item item : avatarDisplayView.avatar.unpurchasedItems()) {
				coinTotal += item.cost;
				gemTotal += item.favorCost;
			}
			
			View section = null;
			if (gemTotal > 0 && coinTotal > 0) {
				section = coinGemView;
				gemCostLabel.setText(StringUtil.stringWithAmount(gemTotal));
				coinGemCostLabel.setText(StringUtil.stringWithAmount(coinTotal));
			}
			else if (gemTotal > 0) {
				// The gems-only case reuses coinOnlyView with the gem icon swapped in, which is
				// why the coin case below sets the coin icon again on the same image view.
				section = coinOnlyView;
				S8Bitmap.setImageResource(coinImageView, R.drawable.factory_item_gems);
				coinCostLabel.setText(StringUtil.stringWithAmount(gemTotal));
			}
			else if (coinTotal > 0) {
				section = coinOnlyView;
				S8Bitmap.setImageResource(coinImageView, R.drawable.factory_item_coins);
				coinCostLabel.setText(StringUtil.stringWithAmount(coinTotal));
			}
			
			// section stays null if every unpaid item costs zero coins and zero gems, and no
			// cost section is shown then.
			if (section != null) {
				section.setVisibility(View.VISIBLE);
			}
			// The avatar stays non-interactive while the confirm view is open, until the next
			// close tap hides it.
			avatarDisplayView.interactiveDisplay = false;
			avatarDisplayView.refresh();
			AppBase.instance().playTapSound();
		}
	}
	
	public void goToCashStore(View v) {
		GameActivityBase activity = CallCenter.getGameActivity();
		activity.goToCashStore();
	}
	
	public void goToFPStore(View v) {
		GameActivityBase activity = CallCenter.getGameActivity();
		activity.goToFPStore();
	}
	
	@Override
	public void dismiss() {
		// In the customized mode this does not dismiss directly but runs the confirm-or-close
		// step; the unregister below runs in both modes.
		if (RootAppBase.FASHION_STORY()) {
			showConfirmPurchaseView(null);
		}
		else {
			this.dealloc();
			super.dismiss();
		}
		
		GameController.instance().unregisterPostGameDataUpdateDelegate("userInfo", this);
	}
	
	@Override
	public void refresh() {
		if (avatarDisplayView != null) {
			GameContextBase context = GameContext.instance();
			// The avatar is built from the user's stored JSON only when the display view has none
			// yet, so later refreshes keep changes not yet saved.
			if (avatarDisplayView.avatar == null) {
				avatarDisplayView.setupWithAvatar(ProfileAvatar.profileAvatarFromJson(context.userInfo.avatar),true);
			}
		}
		
		if (avatarMarketTabView != null) {
			avatarMarketTabView.refresh();
		}
		
		if (avatarDisplayView != null) {
			avatarDisplayView.interactiveDisplay = true;
			avatarDisplayView.refresh();
		}
		
		updateCoinsAndFavorPoints();
	}
	
	@Override
	public void gameDataDidUpdate(String docName) {
		updateCoinsAndFavorPoints();
	}
	
	public void updateCoinsAndFavorPoints() {
	
		GameContextBase context = GameContext.instance();
		UserInfo userInfo = context.userInfo;
		
		// These views exist only in the customized mode, so each is null checked before use.
		if (coinsAddButton != null) {
			coinsAddButton.setText(StringUtil.stringWithAmount(userInfo.cash));
		}
		
		if (favorAddButton != null) {
			favorAddButton.setText(StringUtil.stringWithAmount(userInfo.favorAmount));
		}
		
		if (favorSaleImageView != null) {
			// The sale tag shows only when the store has a product on sale and the user is not in
			// the tutorial.
			if (StoreManager.instance().hasProductsOnSale() && !TutorialParser.instance().isUserInTutorial()) {
				favorSaleImageView.setVisibility(View.VISIBLE);
			}
			else {
				favorSaleImageView.setVisibility(View.INVISIBLE);
			}
		}
	}
}
