/*
 * Base for market item tiles. The constructor inflates the subclass's layout into this
 * RelativeLayout and finds the item button, an optional background button and the name label.
 * Clicks on either button go to the subclass's itemButtonPressed. setup binds an Item: it tags the
 * buttons with the item id, loads the thumbnail from a URL, writes the name and shrinks its font
 * until it fits. Any other data sets item to null, which subclasses check before drawing.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public abstract class MarketItemViewBase extends RelativeLayout implements Setupable{
    /**
     * Tile width in density-independent units; the label fit in setup allows 80% of it.
     */
    public final static float ITEM_WIDTH = 150;
    public final static float ITEM_HEIGHT = 170;

    protected Item item;
    protected S8ImageButton itemButton;
    protected S8ImageButton itemButtonBackgr;
    protected TextView itemNameLabel;

    protected abstract int getLayout();
    protected abstract void itemButtonPressed(View v);

    public MarketItemViewBase(Context context) {
        super(context);
        LayoutInflater inflater = S8LayoutInflater.getInflater(this.getContext());
        // getLayout runs here, before any subclass constructor body or field initializer, so
        // implementations must not depend on subclass instance state.
        inflater.inflate(this.getLayout(), this, true);

        this.itemButton = (S8ImageButton)this.findViewById(R.id.item_button);
        this.itemButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                itemButtonPressed(v);
            }
        });

        // This is null when the layout has no such view, so every use below is guarded.
        this.itemButtonBackgr = (S8ImageButton)this.findViewById(ResourceHelper.getId("item_button_backgr"));
        if(this.itemButtonBackgr != null)
        {
            this.itemButtonBackgr.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    itemButtonPressed(v);
                }
            });
        }
        this.itemNameLabel = (TextView) this.findViewById(R.id.name_label);
    }

    public void playTapSound() {
        AppBase.instance().playTapSound();
    }

    @Override
    public void setup(Object data) {
        // setup calls are safe to multiple consecutive calls as some of the subclasses call it to update the state
        // so no caching.
        if (data instanceof Item) {
            this.item = (Item) data;

            // The item id is stored as the button tag, and the background button is given the same
            // tag object.
            this.itemButton.setTag(new Integer(this.item.id));
            // Clears the previous bitmap so a tile that is set up again does not keep the old
            // thumbnail while the new URL loads.
            this.itemButton.setImageBitmap(null);
            this.itemButton.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(this.item.imagePath));
            // Story specific item thumbnail adjustments
            if (RootAppBase.FASHION_STORY())
            {
                this.itemButton.setPadding(0, 4, 0, 0);
            }
            
            if(this.itemButtonBackgr != null)
            {
                this.itemButtonBackgr.setTag(this.itemButton.getTag());
            }
            this.itemNameLabel.setText(this.item.name);

            final float screenDens = this.getResources().getDisplayMetrics().density;
            final Paint paint = new Paint();
            // 80% of 150 scaled by density, for example 240 px at density 2.
            final float allowedWidth = ITEM_WIDTH * screenDens * 0.8f;
            final float minTextSize = 4;
            float tsize;
            // Shrink the label text until the name fits or the minimum size is reached
            for( tsize = 13; ; tsize--)
            {
                // Both sides are scaled by density, so the name fits when its measured width at
                // tsize is at most 120. Sizes go 13, 12, ... and stop at 4 even if the name still
                // does not fit, which also ends the loop.
                paint.setTextSize(tsize);
                if(paint.measureText(this.item.name) * screenDens <= allowedWidth || tsize <= minTextSize)
                {
                    break;
                }
            }
            // TextView.setTextSize(float) takes scaled pixels, so the chosen size is scaled again
            // for display.
            this.itemNameLabel.setTextSize(tsize);
        } else {
            // Subclass setup methods return early on a null item.
            this.item = null;
        }
    }
}
