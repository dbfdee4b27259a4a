/*
 * Shows one stored item as a fixed-size tile. The constructor inflates the layout and sizes the
 * tile. setup fills the tile from a UserItem by loading the matching Item. When StorageActivity is
 * the current activity, the tile's button reports the item's id to it. Several child views are
 * optional and are touched only when the layout provides them.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.StorageActivity;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class StorageItemView extends RelativeLayout implements Setupable {
    /**
     * The tile size is in density-independent units, and the constructor multiplies it by screen
     * density. At density 1.5 the tile is 210 by 180 pixels.
     */
    public static final float ITEM_HEIGHT = 120f;
    public static final float ITEM_WIDTH = 140f;

    protected S8ImageButton itemButton;
    protected S8ImageView itemImageView;
    protected TextView itemNameLabel;
    protected TextView quantityLabel;
    protected View giftTagView;
    protected TextView giftTagLabel;
    protected TextView energyLabel;
    protected Item item;
    protected ImageView buildImageView;

    public StorageItemView(Context context) {
        super(context);

        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        inflater.inflate(getLayout(), this, true);
        float scale = getResources().getDisplayMetrics().density;

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) (ITEM_WIDTH * scale), (int) (ITEM_HEIGHT * scale));
        setLayoutParams(param);

        itemButton = (S8ImageButton) findViewById(R.id.item_button);
        itemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemButtonClicked(v);
            }
        });

        itemImageView = (S8ImageView) findViewById(ResourceHelper.getId("item_image_view"));
        itemNameLabel = (TextView) findViewById(ResourceHelper.getId("item_name_label"));
        giftTagView = (View) findViewById(ResourceHelper.getId("gift_tag_view"));
        giftTagLabel = (TextView) findViewById(ResourceHelper.getId("gift_tag_label"));
        quantityLabel = (TextView) findViewById(ResourceHelper.getId("quantity_label"));
        buildImageView = (ImageView)findViewById(ResourceHelper.getId("build_image_view"));
        try {
            // This view is looked up by reflection on the R.id class. If that class has no
            // energy_label field, this throws and leaves energyLabel null, and setup then skips
            // the energy label.
            energyLabel = (TextView) findViewById(R.id.class.getField("energy_label").getInt(null));
        } catch (Exception e) {
            energyLabel = null;
        }
    }

    /**
     * The constructor calls this, so a subclass can override it to inflate a different layout.
     */
    public int getLayout() {
        return ResourceHelper.getLayout("storage_item_view");
    }

    protected void itemButtonClicked(View view) {
        // Does nothing until setup has resolved an item, and forwards only to StorageActivity.
        if (item != null && AppBase.instance().currentActivity() instanceof StorageActivity) {
            ((StorageActivity) AppBase.instance().currentActivity()).itemSelected(item.id);
        }
    }

    @Override
    public void setup(Object object) {
        // Objects other than UserItem are ignored, and the tile stays as it was.
        if (object instanceof UserItem) {
            UserItem userItem = (UserItem) object;
            item = ItemBase.loadById(userItem.itemId);

            // An unknown item id leaves item null. The labels then keep their old values and
            // clicks do nothing.
            if (item == null)
                return;

            itemNameLabel.setText(item.name);
            if (giftTagLabel != null)
                giftTagLabel.setText(userItem.giftName);
            // A count of 3 shows as x3.
            quantityLabel.setText("x" + userItem.count);
            
            // The gift tag is shown only when the gift name is non-empty.
            giftTagView.setVisibility(userItem.giftName != null && userItem.giftName.length() != 0 ? View.VISIBLE : View.INVISIBLE);
            
            itemButton.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));

            if (itemImageView != null) {
                itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
            }

            if (buildImageView != null) {
                buildImageView.setVisibility(View.INVISIBLE);
                if (item.isConstructablePart()) {
                	buildImageView.setVisibility(View.VISIBLE);
                }
            }
            // An energy refill with energy 5 shows "+5 Energy". Zero energy, or any item that is
            // not an energy refill, hides the label.
            if (energyLabel != null) {
                if (item.isEnergyRefill()) {
                    int energy = item.energy;
                    if (energy != 0) {
                        energyLabel.setVisibility(View.VISIBLE);
                        energyLabel.setText("+" + energy + " Energy");
                    } else {
                        energyLabel.setVisibility(View.INVISIBLE);
                    }
                } else
                    energyLabel.setVisibility(View.INVISIBLE);
            }
            
            // Shrink the name font until it fits the label width
            float scale = getResources().getDisplayMetrics().density;
            // The name must fit within 120 units, which is the tile width minus 20.
            float desiredWidth = ITEM_WIDTH - 20;
            int fontSize = 14;
            Paint textPaint = new Paint();
            
            while (true) {
            	textPaint.setTextSize(fontSize);
            	float size = textPaint.measureText(item.name);
            	// Text is measured at the given size, scaled to pixels and compared against the pixel width;
            	// e.g. at density 2, 60 px measured gives 120, which fits 240.
            	boolean s = size * scale <= desiredWidth * scale;
            	// The loop stops at size 4 even if the name is still too wide, so it always ends.
            	if (s || fontSize <= 4)
            		break;
            	fontSize--;
            }            	
        	// The TextView treats this number as scaled pixels.
        	itemNameLabel.setTextSize(fontSize);
        }
    }
}
