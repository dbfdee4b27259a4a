/*
 * Adapts the shared storage screen so it lists stored contracts and constructable parts and acts
 * on the chosen one. populateCurrentItemList reads GameContext's stored items, keeps only those
 * two kinds and sorts them by last stored time. itemSelected switches to the user's own board if
 * needed, then serves a contract, refuses a part with a message, or hands any other item to the
 * game activity's storage mode. Back and dismiss navigate with different animations.
 */
package com.belratix.app.activity;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.activity.StorageActivityBase;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.UserItem;

import java.util.Collection;
import java.util.Iterator;

public class StorageActivity extends StorageActivityBase {
	
	/**
	 * These six getters and the two below return fixed layout numbers: left padding 2, bottom, top
	 * and right padding 0, horizontal spacing 3, vertical spacing 0, item width 134 and item
	 * height 105.
	 */
	public float getContentPaddingLeft() {
		return 2;
	}	

	public float getContentPaddingBottom() {
		return 0;
	}
	public float getContentPaddingTop() {
		return 0;
	}
	public float getContentPaddingRight() {
		return 0;
	}

	public float getHorizontalSpacing() {
		return 3;
	}	
		
	public float getVerticalSpacing() {
		return 0;
	}	
	
	public float getItemWidth() {
		return 134;
	}
	
	public float getItemHeight() {
		return 105;
	}

	/**
	 * Read only in onCreate, so it must be set before then to hide the back button; dismissed
	 * resets it to false.
	 */
	public boolean hideBackButton = false;
	
	public StorageActivity() {
		super();
		// The page that goBack jumps to by default.
		this.onBackPageName = "MainMenuActivity";
	}
	
	public void dismissed(View view) {
       this.hideBackButton = false;
       // Closing with a slide resets the flag, so a later opening shows the back button again
       // unless it is set anew.
       finish(R.anim.slide_left, AppBase.menuSlideInSound);
    }
	
	public void goBack(View view) {
	    // A null target is restored to the default page before jumping with the flip animations.
	    if (this.onBackPageName == null)
	        this.onBackPageName = "MainMenuActivity";
	    RootAppBase.jumpToPage(this.onBackPageName, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		if (hideBackButton) {
			backButton.setVisibility(View.INVISIBLE);
		}
	}
	
	public void populateCurrentItemList(int category, int subcategory) {
		// With no stored items the list is left unchanged.
		if (GameContext.instance().storedItems == null)
            return;
        Collection values = GameContext.instance().storedItems.values();
        Iterator iterator = values.iterator();
        
        // only contracts and constructable parts are listed
        while (iterator.hasNext()) {
            // The list receives UserItem entries, not Item; stored ids with no loadable item are
            // skipped.
            UserItem userItem = (UserItem) iterator.next();
            Item item = ItemBase.loadById(userItem.itemId);
            if (item == null)
                continue;
            if (item.isContract() || item.isConstructablePart()) {
                currentItemList.add(userItem);
            } 
        }
        // Sorting happens after filtering, so only the listed entries are ordered.
        UserItem.sortByLastStoredTime(currentItemList);
	}	
	
	public int leftMargin()  { return 2;}
	public int spacePerIndex()  { return 2; }
	
    public void itemSelected(int itemId, boolean flag) {
      // When a foreign board is shown, the game first returns to the user's own farm so that
      // actions apply there.
      if (GameContext.instance().isCurrentBoardForeign())
          CallCenter.getGameActivity().gotoMyFarm(null);

      Item item = ItemBase.loadById(itemId);
      if (item.isContract()) {
          // Contracts are checked before parts, so an item that is both is served. On success the
          // screen closes; on failure it stays open behind a failure dialog.
          if (BoardManager.instance().serveItemFromInventory(itemId)) {
              finish(R.anim.slide_in_to_right, AppBase.menuSlideInSound);
          } else {                
             MessageDialogView.getView(this, "header_failure.png", getResources().getString(R.string.error_no_counter), null, null, null).show();  
          }
      } else  if (item.isConstructablePart()) {
           ViewUtil.showOverlay(MessageDialogView.getViewWithFailureMessage(this,
                                    getResources().getString(R.string.error_constructable_parts_cannot_be_served, item.name)));
      } else {
            // Any other item is handed to the game activity in storage mode for placement, and the
            // screen closes downward.
            GameActivityBase activity = CallCenter.getGameActivity();
            activity.setCurrentItemId(itemId);
            activity.setMode(GameMode.GameModeStorage);
            activity.showStorageMode();
            finish(R.anim.slide_down, AppBase.menuSlideInSound);

        } 
    }

    
}
