/*
 * Shows one item in an ensemble list: its plural name, thumbnail and a badge with the number the
 * user has in storage. setup binds an Item and then refreshState looks up the stored count, which
 * setNumberInStorage turns into an "xN" badge, or hides the badge and dims the image at zero. The
 * layout comes from getLayout, so a subclass can supply a different one.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class EnsembleItemView  extends RelativeLayout implements Setupable
{
    protected S8ImageButton itemButton;
    protected TextView itemNameLabel;
    public S8ImageView itemImage;
    protected View itemInventoryView;
    protected TextView itemInventoryLabel;
    protected int numberInStorage;
    
    protected Item item;
    
    public EnsembleItemView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        initView();
    }
    
    public EnsembleItemView(Context context) 
    {
        super(context);
        initView();
    }
    
    
    /**
     * Called from initView during construction, so a subclass override runs before that subclass's
     * own fields are initialized.
     */
    public int getLayout() {
		return ResourceHelper.getLayout("ensemble_item_view");
	}
    protected void initView() 
    {
        S8LayoutInflater.getInflater(getContext()).inflate(this.getLayout(), this, true);
        itemButton = (S8ImageButton)this.findViewById(R.id.item_button);
        itemNameLabel = (TextView)this.findViewById(R.id.item_name_label);
        itemImage = (S8ImageView)this.findViewById(R.id.item_image);
        itemInventoryView = this.findViewById(R.id.item_inventory_view);
        itemInventoryLabel = (TextView)this.findViewById(R.id.item_inventory_label);
        
        // Color 0 is fully transparent, so the inflated layout supplies the visible background.
        this.setBackgroundColor(0);
    }

    public void playTapSound(View button) {
        AppBase.instance().playTapSound();
    }

    @Override
    public void setup(Object parameter) 
    {
        // A parameter that is not an Item clears the item, while the name label and image keep
        // their previous contents.
        if(parameter instanceof Item)
        {
            this.item = (Item) parameter;
            itemNameLabel.setText(item.namePlural);
            itemImage.setVisibility(View.VISIBLE);
            itemImage.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
        } else {
            this.item = null;
        }
        refreshState();
    }

    public void refreshState() 
    {
        // Stored items are keyed by the string form of the unrotated item id, so rotated variants
        // of an item share one count; id 1234 is looked up as "1234".
        UserItem ui = GameContext.instance().storedItems().get(Integer.toString(item.getUnrotatedItemId()));
        if(ui != null) 
        {
            setNumberInStorage(ui.count);
        } else {
            setNumberInStorage(0);
        }
    }


    protected void setNumberInStorage(int count) 
    {
        this.numberInStorage = count;
        itemInventoryLabel.setText("x" + numberInStorage);
        // At zero the badge and label are hidden and the image drops to alpha 63, about a quarter
        // opaque; any other count shows the badge and a fully opaque image.
        if(numberInStorage == 0) {
            itemInventoryView.setVisibility(View.INVISIBLE);
            itemInventoryLabel.setVisibility(View.INVISIBLE);
            itemImage.setAlpha(63);
        } else {
            itemInventoryView.setVisibility(View.VISIBLE);
            itemInventoryLabel.setVisibility(View.VISIBLE);
            itemImage.setAlpha(255);
        }
    }
}
