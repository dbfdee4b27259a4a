/*
 * Lists the player's stored items using the market screen's paging, with storage-specific item
 * views, two rows per page and fixed 140 by 120 item cells. refresh checks whether the cached
 * stored items have outlived their timeout; if so, it clears them and fetches them again. The
 * reply calls the parent refresh directly, so the timeout check is not repeated. Choosing an item
 * closes the screen and puts the game screen into storage placement mode for that item.
 */
package com.belratix.dolphin.activity;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.model.CategorySlot;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.view.StorageItemView;

import java.util.Collections;
import java.util.Comparator;

public class StorageActivityBase extends MarketActivity
{   
    @Override
    protected Class<? extends View> getDefaultItemViewClass()
    {
        return StorageItemView.class;
    }
    
    /**
     * Every item gets the default StorageItemView, whatever its type.
     */
    public Class<? extends View> getItemViewClass(final Object item)
    {
        return getDefaultItemViewClass();
    }

    public int spacePerIndex()
    {
        return 0;
    }

    public int leftMargin()
    {
        return 9;
    }

    @Override
    public int rowsPerPage()
    {
        return 2;
    }
    

    @Override
    public int getLayout()
    {
        return R.layout.storage_activity;
    }

    @Override
    public float getItemWidth()
    {
        return 140;
    }

    @Override
    public float getItemHeight()
    {
        return 120;
    }

    /**
     * Clears the cached items before the request and turns on the processing indicator, which
     * refreshFromServerCallResult turns off.
     */
    void hardRefresh()
    {
        GameContext.instance().setStoredItems(null);
        ViewUtil.setProcessing(true);
        StormApi.instance().storedItems(new StormApiRequestDelegate()
            {
                @SuppressWarnings({ "unchecked", "rawtypes" })
                public void apiCalledWithResult(StormHashMap result)
                {
                    refreshFromServerCallResult(result);
                }
            }
        );
    }
    
    @Override
    public void setTitleImage(S8ImageView imageView, CategorySlot categorySlot)
    {
        if (imageView != null)
            imageView.setImageResource(R.drawable.header_storage);
    }
    
    @Override
    public void refresh()
    {
        // Example: when the "storedItems" key is older than storedItemTimeout, a fetch starts. The
        // parent refresh below still runs at once, on the cache as it stands.
        if (!GameContext.instance().isKeyValid("storedItems", GameContext.instance().appConstants.storedItemTimeout))
        {
            hardRefresh();
        }
    
        super.refresh();
    }

    /**
     * Collection and virtual items are kept out of the storage list.
     */
    protected boolean shouldShowUserItem(final Item itemInfo)
    {
        if (itemInfo.isCollection()) return false;
        if (itemInfo.isVirtual()) return false;
        return true;
    }
    
    /**
     * Ignores slot and index and adds every stored item that passes shouldShowUserItem. It then
     * sorts them by lastStoredTime, smallest first; a pair that is not both UserItem compares as
     * equal.
     */
    @Override
    public void populateCurrentItemList(int slot, int index)
    {
        for (UserItem userItem : GameContext.instance().storedItems().values())
        {
            Item itemInfo = ItemBase.loadById(userItem.itemId);

            if (shouldShowUserItem(itemInfo))
                currentItemList.add(userItem);
        }
        
        Collections.sort(currentItemList, new Comparator<Object>() 
            {
                public int compare(Object obj1, Object obj2) 
                {
                    if ((obj1 instanceof UserItem) && (obj2 instanceof UserItem))
                    {
                        UserItem ui1 = (UserItem) obj1;
                        UserItem ui2 = (UserItem) obj2;
                        return (ui1.lastStoredTime - ui2.lastStoredTime);
                    }
                    
                    return 0;
                }
            }
        );
    }
    
    @Override
    public void refreshForCategory(int slot, int index)
    {
        refreshForCategoryHelper(slot, index);
    }

    @Override
    public void dismissed(View view)
    {
        RootAppBase.jumpToPage(onClosePageName, onCloseEnterAnimation, onCloseExitAnimation, AppBase.menuSlideInSound);
    }

    /**
     * Constructable parts cannot be placed from here and only show an explanation. When another
     * player's board is being viewed, the game first returns to the player's own farm. The item is
     * then set and storage placement mode starts before this screen closes.
     */
    @Override
    public void itemSelected(int itemId, boolean isNeighborMode)
    {
        AppBase.instance().playTapSound();
        
        GameActivity gameActivity = CallCenter.getGameActivity();
        ItemBase item = ItemBase.loadById(itemId);
        if (item.isConstructablePart() )
        {
            MessageDialogView dv = MessageDialogView.getViewWithSuccessMessage(this, getResources().getString(R.string.constructable_part_info));
            dv.show();
            return;
        }
        
        if (GameContext.instance().isCurrentBoardForeign())
        {
            gameActivity.gotoMyFarm(null);
        }
        gameActivity.setCurrentItemId(itemId);
        // mode 9: placing an item taken out of storage
        gameActivity.setMode(GameMode.GameModeStorage);
        gameActivity.showStorageMode();
        
        dismissed(null);
    }

    /**
     * Removing the timestamp makes the next refresh treat the cache as expired and fetch again.
     */
    void dirtyStorage()
    {
        GameContext.instance().removeTimestampForKey("storedItems");
    }

    /**
     * Calls the parent refresh directly, which skips the timeout check in this class's refresh.
     */
    void refreshFromServerCallResult(final StormHashMap result)
    {
        super.refresh();
        
        ViewUtil.setProcessing(false);
    }


}
