/*
 * Edit-mode screen laid over the game activity: it hides the game's HUD when created and restores
 * it when dismissed. Sell, move and storage modes are shown by toggling which of three buttons is
 * selected. Storage mode also shows a thumbnail of the game's current item and a placement hint.
 */
package com.belratix.dolphin.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class EditActivity extends S8Activity 
{
    S8ImageView storageItemImageView;
    Button editSellButton;
    Button editRotateButton;
    Button editMoveButton;

    public EditActivity()
    {
    }
    
    @Override
    public void onCreate() 
    {
    	super.onCreate();
    	
    	// The HUD stays hidden for the whole edit session; only dismissed brings it back.
    	CallCenter.getGameActivity().hideHUD();
    }

    public void dismissed(View button) 
    {
        this.finish();
        CallCenter.getGameActivity().showHUD();
    }
    
    
    void showSellMode()
    {
    	editSellButton.setSelected(true);
    	editRotateButton.setSelected(false);
    	editMoveButton.setSelected(false);
    }
    
    void showStorageMode()
    {
    	editSellButton.setSelected(false);
    	editRotateButton.setSelected(false);
    	// Storage placement reuses the move button's selected state rather than a button of its
    	// own.
    	editMoveButton.setSelected(true);
        this.showStorageItemButton();
        
        CallCenter.getGameActivity().showInfoMessage("Tap on empty land to place", 0, 3);
    }

    void showMoveMode()
    {
    	editSellButton.setSelected(false);
    	editRotateButton.setSelected(false);
    	editMoveButton.setSelected(true);
    }
    
    public void showStorage(View button)
    {
    	Intent intent = CallCenter.getActivityIntent(this, "StorageActivity");
        // Values are stored under the target activity's name before it starts, so it opens on
        // category 1, subcategory 0.
        CallCenter.set("StorageActivity", "currentCategory", new Integer(1));
        CallCenter.set("StorageActivity", "currentSubcategory", new Integer(0));

        this.startActivity(intent, R.anim.slide_out_from_right, AppBase.menuSlideOutSound);
    }

    
    void showStorageItemButton()
    {
        Item item = Item.loadById(CallCenter.getGameActivity().getCurrentItemId());
        
        // With no item for the current id the image is hidden; INVISIBLE keeps its layout space.
        if(item != null)
        {
            storageItemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
            storageItemImageView.setVisibility(View.VISIBLE);
        }
        else
        {
            storageItemImageView.setVisibility(View.INVISIBLE);
        }
    }
    void hideStorageItemButton()
    {
        storageItemImageView.setVisibility(View.INVISIBLE);
    }
}
