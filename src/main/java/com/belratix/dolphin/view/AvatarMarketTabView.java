/*
 * Avatar market tab that lists avatar items by tab and subcategory and lets the player try them on
 * through the shared avatar display view. Tabs come from the game context. Each tab supplies the
 * images and subcategory codes for the five subcategory buttons, plus the category used to fill
 * the item list. Try-on changes the display's avatar only. Undo rebuilds that avatar from the
 * saved profile JSON. Buying all charges favor points and cash per item, records a buy event,
 * stores the item and notifies quests, then refreshes the display and the parent dialog's
 * balances.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ScrollView;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.model.AvatarMarketTab;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.ProfileAvatar;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AvatarMarketTabView extends MarketTabView implements AvatarChangeDelegate, UndoActionDelegate {

	public ChangeAvatarDialogView parentView;
	private S8ImageButton[] subcategoryButtons;
	public AvatarDisplayView avatarDisplayView;

	public AvatarMarketTabView(Context context) {
		super(context);
	}

	public AvatarMarketTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Safe to call before init, because the button array only exists after init builds it. A slot
	 * with no image path is hidden rather than removed, so the button positions stay fixed.
	 */
	private void updateSubcategoryButtons() {
		if (subcategoryButtons == null) {
			return;
		}

		AvatarMarketTab tab = this.getMarketTabs().get(
				this.selectedTabIndex());

		for (int i = 0; i < subcategoryButtons.length; i++) {
			String path = tab.imagePathForIndex(i);
			S8ImageButton button = subcategoryButtons[i];

			if (path != null) {
				button.setVisibility(VISIBLE);
				button.setImageUrl(ImageUtilExtensions
						.itemCategoryImageUrlWithFileName(path));
				button.setTag(tab.subcategoryForIndex(i));
				// The tag holds the subcategory code, which tapping a button later reads back.
				if (((Integer) (button.getTag())).intValue() == this.currentSubcategory) {
					S8Bitmap.setBackgroundResource(
							button,
							ResourceHelper
									.getDrawable("avatar_market_tab_subcategory_shape_selected"));
				} else {
					S8Bitmap.setBackgroundResource(
							button,
							ResourceHelper
									.getDrawable("avatar_market_tab_subcategory_shape"));
				}
			} else {
				button.setVisibility(INVISIBLE);
			}
		}
	}

	@Override
	public void changePage(View sender) {
		super.changePage(sender);
	}
	public int getItemsPerPage(){
		return 4;
	}
	protected List<AvatarMarketTab> getMarketTabs() {
		if (this.isInEditMode()) {
			return Collections.emptyList();
		}

		return GameContext.instance().avatarMarketTabs;
	}
	public S8ScrollView.FillingOrder getScrollViewFillingOrder() {
		return S8ScrollView.FillingOrder.RowFirst;
	}
	public int rowsPerPage() {
		return 2;
	}
	@Override
	public float getItemWidth(){
		return 100f;
	}
	@Override
	public float getItemHeight(){
		return 100f;
	}
	@Override
	public float getVerticalSpacing(){
		return 15f;
	}
	@Override
	public float getHorizontalSpacing(){
		return 20f;
	}
	@Override
	public float getContentPaddingTop(){
		return 5f;
	}
	@Override
	public float getContentPaddingLeft(){
		return 16f;
	}
	@Override
	public float getContentPaddingRight(){
		return 72f;
	}
	/**
	 * Drops the references to the dialog, the display and the buttons.
	 */
	public void dealloc() {
		this.avatarDisplayView = null;
		this.parentView = null;
		this.subcategoryButtons = null;
	}

	@Override
	public void init() {
		super.init();

		// A page preload size of 1.0 keeps one page ahead loaded while scrolling.
		if (scrollView != null) {
			this.scrollView.scrollingEnabled = true;
			this.scrollView.setPreloadPageSize(1.0f);
		}

		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				subcategoryButtonTapped(v);
			}
		};

		// Exactly five buttons are looked up, by the resource ids subcategory_button1 through
		// subcategory_button5.
		subcategoryButtons = new S8ImageButton[5];
		for (int i = 0; i < subcategoryButtons.length; i++) {
			S8ImageButton imageButton = (S8ImageButton) findViewById(getResources().getIdentifier(
					"subcategory_button"+(i+1), "id", getContext().getPackageName()));
			imageButton.setOnClickListener(onClickListener);
			subcategoryButtons[i] = imageButton;
		}
		List<AvatarMarketTab> tabs = this.getMarketTabs();
		// Tab buttons carry 1-based Integer tags, so the selected tab's tag is currentTab + 1.
		Integer tabTag = this.currentTab + 1;
		S8ImageButton[] baseButton = super.buttons;

		for (int i = 0, j = baseButton.length; i < j; i++) {
			View button = baseButton[i];
			if (button == null)
				continue;

			// Buttons whose tag exceeds the tab count are hidden. For example, with 3 tabs the
			// buttons tagged 4 and up become invisible.
			button.setVisibility(((Integer) button.getTag()).intValue() > tabs
					.size() ? INVISIBLE : VISIBLE);

			if (button.getTag().equals(tabTag)) {
				S8Bitmap.setBackgroundResource(button, ResourceHelper
						.getDrawable("avatar_market_tab_category_shape_selected"));
			} else {
				S8Bitmap.setBackgroundResource(button, ResourceHelper
						.getDrawable("avatar_market_tab_category_shape"));
			}
		}

		// Runs last, so the array built above is already filled.
		updateSubcategoryButtons();
	}

	@Override
	public void refresh() {
		super.refresh();
		this.updateSubcategoryButtons();
	}

	public void subcategoryButtonTapped(View sender) {
		int subcat = ((Integer) sender.getTag()).intValue();

		// Tapping the current subcategory does nothing. Any other subcategory resets to page 0
		// before refreshing, so the new list starts at its first page.
		if (subcat != this.currentSubcategory) {
			this.currentSubcategory = subcat;

			this.currentPage = 0;
			this.pageControl.setCurrentPage(0);
			SoundEffect.play("market_category_change");
			this.refresh();
		}
	}

	public void tabSelected(View sender) {
		int tabNumber = ((Integer) sender.getTag()).intValue();
		// Converts the 1-based tag to a list index; out-of-range tabs are ignored silently.
		int index = tabNumber - 1;

		if (index >= this.getMarketTabs().size()) {
			return;
		}

		if (this.selectTab(index)) {
			SoundEffect.play("market_category_change");
		}
	}

	public boolean selectTab(int index) {
		// Captured before super.selectTab updates currentTab, so the previous button can be
		// restored to its normal shape.
		int oldSelectedIndex = this.currentTab;

		if (super.selectTab(index)) {
			// A negative index means no tab was selected before, so there is no highlight to
			// clear.
			if (oldSelectedIndex >= 0) {
				S8Bitmap.setBackgroundResource(buttons[oldSelectedIndex],ResourceHelper
						.getDrawable("avatar_market_tab_category_shape"));
			}

			S8Bitmap.setBackgroundResource(buttons[index], ResourceHelper
					.getDrawable("avatar_market_tab_category_shape_selected"));
			return true;
		}

		return false;
	}

	/*
	 * init and XIB loading
	 */

	public int getLayout() {
		return ResourceHelper.getLayout("avatar_market_tab_view");
	}

	@Override
	public void updateCurrentCategory() {

		// The page resets only when the category or subcategory actually changes. Reselecting a
		// tab that gives the same pair keeps the current page.
		int oldCategory = this.currentCategory;
		int oldSubcategory = this.currentSubcategory;

		AvatarMarketTab tab = this.getMarketTabs().get(
				this.selectedTabIndex());
		this.currentCategory = tab.category;
		// A newly selected tab always starts on its first subcategory.
		this.currentSubcategory = tab.subcategoryForIndex(0);

		if ((this.currentCategory != oldCategory)
				|| (this.currentSubcategory != oldSubcategory)) {
			this.currentPage = 0;
			this.pageControl.setCurrentPage(0);
		}
	}

	public void selectItem(Item item) {
		this.avatarDisplayView.setItem(item);
		this.updateItemViews();
	}

	public void deselectItem(Item item) {

		this.avatarDisplayView.unsetItem(item);
		this.updateItemViews();
	}

	public boolean isItemSelected(Item item) {
		// Reports false until a display view is attached.
		if (this.avatarDisplayView != null) {
			return this.avatarDisplayView.avatar.isWearingItem(item);
		}

		return false;
	}

	public void removeCurrentItem() {
		List<AvatarMarketTab> tabs = this.getMarketTabs();
		AvatarMarketTab tab = tabs.get(this
				.selectedTabIndex());

		// Clears whichever avatar slot the current subcategory maps to, then redraws the avatar
		// and the item cells.
		String location = tab.locationForSubcategory(this.currentSubcategory);
		this.avatarDisplayView.avatar.setItem(location, null);

		this.avatarDisplayView.refresh();
		this.updateItemViews();
	}

	/*
	 * MarketTabSubclass
	 */

	public void populateCurrentItemListWithCategory(int category,
			int subcategory) {

		super.populateCurrentItemListWithCategory(category, subcategory);

		List<AvatarMarketTab> tabs = this.getMarketTabs();
		AvatarMarketTab tab = tabs.get(this
				.selectedTabIndex());
		String location = tab.locationForSubcategory(subcategory);

		// optional locations get an empty slot to remove the current item
		if (!GameContext.instance().appConstants.mandatoryAvatarItemLocations
				.contains(location)) {
			// The null entry at position 0 becomes the empty cell for taking off the worn item. It
			// shifts every real item one place later, and setupView passes that null to
			// AvatarItemView.setup.
			currentItemList.add(0, null);
		}
	}

	public Class<? extends View> getItemViewClass(Object item) {
		return AvatarItemView.class;
	}

	public void setupView(int index, View view) {
		if (view instanceof AvatarItemView) {
			AvatarItemView avatarView = (AvatarItemView) view;
			avatarView.avatarMarketTabView = this;
			Item item = (Item) this.currentItemList.get(index);
			avatarView.setup(item);
		}
	}

	public void setTabColors() {
		// Math.round(127.5) gives 128, so normal tabs are mid-gray and the selected tab is black.
		this.normalColor = new Color((int) Math.round(0.5 * 255),
				(int) Math.round(0.5 * 255), (int) Math.round(0.5 * 255), 255);
		this.selectColor = new Color(0, 0, 0, 255);
	}

	/*
	 * UndoActionDelegate
	 */

	public void undoAllRequested(View sender) {
		// A request from the display view asks for confirmation, and this view acts as the
		// dialog's delegate. Any other sender undoes at once and closes the parent dialog.
		if (sender == this.avatarDisplayView) {
			ConfirmUndoDialogView dialog = ConfirmUndoDialogView
					.dialogWithDelegate(this.getContext(), this);
			dialog.show();
			
			SoundEffect.play("market_category_change");
			return;
		}
		this.undoWasConfirmed(sender);
		this.parentView.closeButtonTapped(this);
	}

	public void undoWasConfirmed(View sender) {
		GameContext context = GameContext.instance();
		UserInfo userInfo = context.userInfo;
		// Replaces the tried-on avatar with one parsed from the stored profile JSON, which
		// discards every unsaved change.
		this.avatarDisplayView.avatar = ProfileAvatar.profileAvatarFromJson(userInfo.avatar);
		this.avatarDisplayView.refresh();
		this.updateItemViews();
	}

	/*
	 * AvatarChangeDelegate
	 */

	public void buyAllRequested(View sender) {
		GameContext context = GameContext.instance();
		UserInfo userInfo = context.userInfo;
		ArrayList<Item> items = this.avatarDisplayView.avatar
				.unpurchasedItems();

		int cashNeeded = 0;
		int favorPointsNeeded = 0;

		// Totals both currencies across all unpurchased items before anything is charged.
		for (Iterator<Item> itr = items.iterator(); itr.hasNext();) {
			Item item = itr.next();
			cashNeeded += item.cost;
			favorPointsNeeded += item.favorCost;
		}

		// Favor points are checked before cash, so a player short of both sees only the favor
		// dialog.
		if (favorPointsNeeded > userInfo.favorAmount) {
			DialogManager.instance().showDialog(this.getContext(),
					"dialogInsufficientFP");
			return;
		}

		if (cashNeeded > userInfo.cash) {
			// Passes the shortfall. For example, needing 500 with 300 on hand reports 200.
			DialogManager.instance().showInsufficientCashDialogWithCashNeeded(
					this.getContext(), (int) (cashNeeded - userInfo.cash));
			return;
		}

		BoardManager boardManager = BoardManager.instance();
		int cashNeededRounded = cashNeeded;
		// Pending cached changes are flushed first whenever the total exceeds cash minus the
		// cached delta.
		boolean flushCache = cashNeededRounded > (context.userInfo.cash - boardManager
				.cachedCashDelta());
		if (flushCache) {
			boardManager.flushCachedQuantityChanges();
		}

		for (Iterator<Item> itr = items.iterator(); itr.hasNext();) {
			Item item = itr.next();

			// Each item is checked again. An item that fails is skipped without charge, and the
			// rest are still bought.
			if (MarketActivityBase.checkIfUserCanBuyItem(item, 1, false,
					this.getContext())) {
				ChangeEvent.BuyItem changeEvent = new ChangeEvent.BuyItem();
				changeEvent.time = context.now();
				changeEvent.itemId = item.id;
				changeEvent.quantity = 1;
				context.addChangeEvent(changeEvent);

				userInfo.favorAmount -= item.favorCost;
				userInfo.totalSpentFavorPoints += item.favorCost;
				userInfo.cash -= item.cost;
				userInfo.totalSpentCash += item.cost;

				boardManager.storeItem(item.id, 1);
				QuestManager.instance().gainItem(item, 1);
				QuestManager.instance().spendCash((int) item.cost, item);
			}
		}

		// The sound and refreshes run even if the loop bought nothing.
		SoundEffect.play("cash");

		this.avatarDisplayView.refresh();
		this.updateItemViews();
		this.parentView.updateCoinsAndFavorPoints();

		// The dialog stays open only when the purchase came from the display view itself.
		if (sender != this.avatarDisplayView) {
			this.parentView.closeButtonTapped(this);
		}
	}

	public void dialogDidClose(View dialogView) {
	}
}
