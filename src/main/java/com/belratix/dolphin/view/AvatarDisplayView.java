/*
 * Draws an avatar by stacking a separate image view for each body and clothing slot inside an
 * absolute layout, and can also show a buy-all price panel and an undo button. The constructor
 * inflates the layout and records where each slot view sits as designed. setupWithAvatar must run
 * before refresh, because it installs the avatar and creates the cache of shown items that refresh
 * reads. refresh scales the slots to the view's current size, redraws only the slots whose item
 * object changed, and adds up the costs of unpurchased items. Button taps are passed to the
 * AvatarChangeDelegate.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8ImageView;
import com.belratix.base.view.S8NoClearImageView;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.model.ProfileAvatar;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.HashMap;
import java.util.Map;

public class AvatarDisplayView extends FrameLayout implements Refreshable
{
    /**
     * Set by the first refresh and used to run the body-visibility step only once.
     */
    private boolean hasRunBefore;
    /**
     * Maps each slot key ("body", "eyes", ..., "hair") to the Item last pushed into its view.
     * refresh compares by reference to skip unchanged slots. It is null until setupWithAvatar
     * creates it.
     */
    private Map<String, Item> currentlyDisplayedItems;
    public ProfileAvatar avatar;
    public boolean interactiveDisplay; // whether to show the buy-all and undo controls
    public AvatarChangeDelegate avatarChangeDelegate;
    
    private S8NoClearImageView avatarBodyImageView;
    private S8NoClearImageView avatarEyesImageView;
    private S8NoClearImageView avatarMouthImageView;
    private S8NoClearImageView avatarShoesImageView;
    private S8NoClearImageView avatarBottomImageView;
    private S8NoClearImageView avatarTopImageView;
    private S8NoClearImageView avatarUpperAccessoryImageView;
    private S8NoClearImageView avatarFaceAccessoryImageView;
    private S8NoClearImageView avatarHairFrontImageView;
    private S8NoClearImageView avatarHairBackImageView;
    private S8NoClearImageView avatarLeftAccessoryImageView;
    private S8NoClearImageView avatarRightAccessoryImageView;
    
    private View coinGemView;
    private TextView gemCostLabel;
    private TextView coinGemCostLabel;
    
    private View coinOnlyView;
    private ImageView coinImageView;
    private TextView coinCostLabel;
        
    private ImageButton undoButton;
    private ImageButton buyAllButton;
    
    /**
     * Each slot view's designed position in layout pixels, captured once at construction.
     * adjustView places sprites from this fixed point, so repeated calls do not add offsets on top
     * of earlier ones.
     */
    protected HashMap<S8ImageView, CGPoint> imageOriginMap;
    
    public AvatarDisplayView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }
    
    public AvatarDisplayView(Context context)
    {
        super(context);
        initViews();
    }
    
    private void initViews()
    {
        imageOriginMap = new HashMap<S8ImageView, CGPoint>();
        // Inflates with attach set to true, so the layout's root becomes a child of this
        // FrameLayout and the lookups below search it.
        S8LayoutInflater.getInflater(getContext()).inflate(getLayout(), this, true);
        View rootView = this.findViewById(ResourceHelper.getId("root_view"));
        
        avatarHairBackImageView = (S8NoClearImageView)findViewById(ResourceHelper.getId("avatar_hair_back_image_view"));
        avatarBodyImageView = (S8NoClearImageView)findViewById(ResourceHelper.getId("avatar_body_image_view"));

        avatarEyesImageView = (S8NoClearImageView)findViewById(ResourceHelper.getId("avatar_eyes_image_view"));
        avatarMouthImageView = (S8NoClearImageView)findViewById(ResourceHelper.getId("avatar_mouth_image_view"));
 
        avatarShoesImageView = (S8NoClearImageView)findViewById(ResourceHelper.getId("avatar_shoes_image_view"));
        avatarBottomImageView = (S8NoClearImageView)findViewById(ResourceHelper.getId("avatar_bottom_image_view"));
        avatarTopImageView = (S8NoClearImageView)findViewById(ResourceHelper.getId("avatar_top_image_view"));
        
        avatarHairFrontImageView = (S8NoClearImageView)findViewById(ResourceHelper.getId("avatar_hair_front_image_view"));
        avatarLeftAccessoryImageView = (S8NoClearImageView)findViewById(ResourceHelper.getId("avatar_left_accessory_image_view"));
        avatarRightAccessoryImageView = (S8NoClearImageView)findViewById(ResourceHelper.getId("avatar_right_accessory_image_view"));
        
        avatarUpperAccessoryImageView = (S8NoClearImageView)findViewById(ResourceHelper.getId("avatar_upper_accessory_image_view"));
        avatarFaceAccessoryImageView = (S8NoClearImageView)findViewById(ResourceHelper.getId("avatar_face_accessory_image_view"));
        coinGemView = (View)findViewById(ResourceHelper.getId("coin_gem_view"));
        gemCostLabel = (TextView)findViewById(ResourceHelper.getId("gem_cost_label"));
        coinGemCostLabel = (TextView)findViewById(ResourceHelper.getId("coin_gem_cost_label"));
        
        coinOnlyView = (View)findViewById(ResourceHelper.getId("coin_only_view"));
        coinImageView = (ImageView)findViewById(ResourceHelper.getId("coin_image_view"));
        coinCostLabel = (TextView)findViewById(ResourceHelper.getId("coin_cost_label"));
        
        // The undo button is looked up by name and wired only if this layout contains it.
        ImageButton undo = (ImageButton)findViewById(ResourceHelper.getId("undo_button"));
        this.undoButton = undo;
        if (undo != null)
        {
            undo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    undoTapped(v);
                }
            });
        }

        ImageButton buyAll = (ImageButton)findViewById(R.id.buy_all_button);
        buyAllButton = buyAll;
        if (buyAll != null)
        {
            buyAll.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    buyAllTapped(v);
                }
            });
        }

        // Every slot view must carry AbsoluteLayout.LayoutParams or this cast throws. Its x and y
        // are stored as the unscaled origin used by adjustView.
        for (S8ImageView view : getViewArray())
        {
            if (view != null)
            {
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)view.getLayoutParams();
            imageOriginMap.put(view, new CGPoint(params.x, params.y));
            }
        }
            
        // The root view's layout width and height become the designed size that refresh divides by
        // to get sizeScale, while xibScale starts at 1.
        xibScale = 1.0f;
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        xibWidth = layoutParams.width;
        xibHeight = layoutParams.height;
    }
    
    private void showBody()
    {
        avatarBodyImageView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Points a slot view at an item's preview image and, when crop data exists, moves and resizes
     * the view to the cropped sprite. A layer of 0 or more reads the "frame"+layer entry (hair
     * uses 0 and 1), and -1 reads the crop dictionary as a whole. Without crop data, only the
     * uncropped URL is set and the layout is left alone.
     */
    public void adjustView(S8ImageView view, Item imageInfo, int layer)
    {
        if (view == null)
        {
            return;
        }

        StormHashMap spriteInfo = imageInfo.croppedImageInfo;
        StormHashMap dimensions = null;

        if (spriteInfo != null)
        {
            if (layer >= 0)
            {
                dimensions = spriteInfo.getDictionary("frame" + layer);
            }
            else
            {
                dimensions = spriteInfo;
            }
        }
        
        // The stored origins are already pixels from layout params, so only the sprite's offsets
        // and size are multiplied by density.
        float density = ScreenMetrics.density;
        if (dimensions != null)
        {
            float left = dimensions.getFloat("offsetX");
            float top = dimensions.getFloat("offsetY");
            float width = dimensions.getFloat("width");
            float height = dimensions.getFloat("height");

            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)view.getLayoutParams();
            // Every view that refresh passes in comes from getViewArray, so its origin was
            // recorded in initViews.
            CGPoint imageOrigin = imageOriginMap.get(view);
            
            float scale = xibScale * sizeScale;
            
            // Example: origin x 40, sizeScale 0.5, xibScale 1, offsetX 10 and density 2 give
            // round(20 + 10*0.5*2) = 30. A width of 60 then becomes round(60*0.5*2) = 60.
            layoutParams.x = Math.round(imageOrigin.x * sizeScale + left * scale * density);
            layoutParams.y = Math.round(imageOrigin.y * sizeScale + top * scale * density);
            
            layoutParams.width = Math.round(width * scale * density);
            layoutParams.height = Math.round(height * scale * density);
            
            view.setLayoutParams(layoutParams);

            if (layer >= 0)
            {
                // The crop offsets are cut to whole numbers for the image URL.
                view.setImageUrl(ImageUtilExtensions.itemPreviewImageUrlWithFileNameWithCropping(imageInfo.previewImagePath, layer, (int)left, (int)top));
            }
            else
            {
                view.setImageUrl(ImageUtilExtensions.itemPreviewImageUrlWithFileNameWithCropping(imageInfo.previewImagePath, (int)left, (int)top));
            }
        }
        else
        {
            if (layer >= 0)
            {
                view.setImageUrl(ImageUtilExtensions.itemPreviewImageUrlWithFileName(imageInfo.previewImagePath, layer));
            }
            else
            {
                view.setImageUrl(ImageUtilExtensions.itemPreviewImageUrlWithFileName(imageInfo.previewImagePath));
            }
        }
    }
    
    /**
     * Forwards the tap, so avatarChangeDelegate must be set before the button can be pressed.
     */
    public void buyAllTapped(View sender)
    {
        avatarChangeDelegate.buyAllRequested(this);
    }
    
    /**
     * Drops the delegate and avatar references. A later refresh would then fail, since it reads
     * the avatar.
     */
    public void dealloc()
    {
        avatarChangeDelegate = null;
        avatar = null;
    }
    
    public int getLayout()
    {
        return ResourceHelper.getLayout("avatar_display_view");
    }
    
    /**
     * Lists every slot view, including both hair views, for the per-view setup in initViews and
     * setupWithAvatar. Callers skip null entries, which mark views the layout lacks.
     */
    protected S8ImageView[] getViewArray()
    {
        S8ImageView[] viewArray = new S8ImageView[] {avatarBodyImageView, avatarEyesImageView, avatarMouthImageView,
                avatarTopImageView, avatarFaceAccessoryImageView, avatarUpperAccessoryImageView, avatarShoesImageView,
                avatarBottomImageView, avatarLeftAccessoryImageView, avatarRightAccessoryImageView,
                avatarHairBackImageView, avatarHairFrontImageView};
        
        return viewArray;
    }
    

    private float sizeScale;
    
    public void refresh()
    {
        S8ImageView[] viewArray = new S8ImageView[]{avatarBodyImageView, avatarEyesImageView, avatarMouthImageView,
                avatarTopImageView, avatarFaceAccessoryImageView, avatarUpperAccessoryImageView,
                avatarShoesImageView, avatarBottomImageView, avatarLeftAccessoryImageView,
                avatarRightAccessoryImageView};
        
        final String[] keyArray = new String[] {"body", "eyes", "mouth", "top", "faceAccessory",
                "upperAccessory", "shoes", "bottom", "leftAccessory", "rightAccessory"};
        
        int numViews = viewArray.length;

        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        // Taking the smaller ratio keeps the designed aspect. Example: designed 300x400 shown at
        // 150x300 gives 0.5 and 0.75, so sizeScale is 0.5. This needs the view's layout params to
        // be set.
        float scaleWidth = layoutParams.width / xibWidth;
        float scaleHeight = layoutParams.height / xibHeight;
        sizeScale = Math.min(scaleWidth, scaleHeight);

        // The index pairs viewArray with keyArray, so the two arrays must keep the same order and
        // length. Slots skipped because they are unchanged keep their earlier placement.
        for (int layer = 0; layer < numViews; layer++)
        {
            S8ImageView view = viewArray[layer];
            
            if (view == null)
            {
                continue;
            }
            
            String key = keyArray[layer];
            Item imageInfo = avatar.itemForKey(key);
            Item currentImageInfo = currentlyDisplayedItems.get(key);
            // Compares by reference. A slot with no cached item is always reprocessed, so an empty
            // slot is hidden again on each refresh.
            if (currentImageInfo == null || currentImageInfo != imageInfo)
            {
                currentlyDisplayedItems.put(key, imageInfo);
                if (imageInfo != null)
                {
                    view.setVisibility(View.VISIBLE);
                    
                    adjustView(view, imageInfo, -1);
                }
                else
                {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }
        
        // Hair is one item drawn into two views, with frame 0 as the front layer and frame 1 as
        // the back layer.
        Item hairInfo = avatar.itemForKey("hair");
        Item currentHairInfo = currentlyDisplayedItems.get("hair");
        
        // Unlike the loop, a null cached value and a null new value count as unchanged here, so an
        // avatar with no hair leaves the hair views as they were.
        if (currentHairInfo != hairInfo)
        {
            currentlyDisplayedItems.put("hair", hairInfo);
            if (hairInfo != null)
            {
                avatarHairFrontImageView.setVisibility(View.VISIBLE);
                avatarHairBackImageView.setVisibility(View.VISIBLE);
                
                adjustView(avatarHairFrontImageView, hairInfo, 0);
                adjustView(avatarHairBackImageView, hairInfo, 1);
            }
            else
            {
                avatarHairFrontImageView.setVisibility(View.INVISIBLE);
                avatarHairBackImageView.setVisibility(View.INVISIBLE);
            }
        }

        // The coin-and-gem panel stands for the whole purchase control set. All of it is reset to
        // hidden, enabled and fully opaque, and the interactive branch below shows only what
        // applies.
        if (coinGemView != null)
        {
            coinGemView.setVisibility(View.INVISIBLE);
            coinOnlyView.setVisibility(View.INVISIBLE);
            undoButton.setVisibility(View.INVISIBLE);
            buyAllButton.setVisibility(View.INVISIBLE);
            setBuyAllButtonEnabled(true);
            // ImageView.setAlpha(int) takes 0 to 255, so 0xff is opaque and the 127 used below is
            // about half transparent.
            buyAllButton.setAlpha(0xff);
        }
        
        // After the first refresh, the body view ends up visible whatever the earlier steps set.
        if (!hasRunBefore)
        {
            avatarBodyImageView.setVisibility(View.INVISIBLE);
            showBody();
            hasRunBefore = true;
        }

        if (interactiveDisplay)
        {
            View tempActiveView;
            int coinCost = 0;
            int gemCost = 0;

            // Example: two unpurchased items, costing 100 coins with 0 favor and 0 coins with 5
            // favor, give coinCost 100 and gemCost 5. That selects the combined coin-and-gem
            // panel.
            for (Item imageInfo : avatar.unpurchasedItems())
            {
                coinCost += imageInfo.cost;
                gemCost += imageInfo.favorCost;
            }

            if (gemCost > 0 && coinCost > 0)
            {
                tempActiveView = coinGemView;
                buyAllButton.setVisibility(View.VISIBLE);
                gemCostLabel.setText(StringUtil.stringWithAmount(gemCost));
                coinGemCostLabel.setText(StringUtil.stringWithAmount(coinCost));
            }
            else if (gemCost > 0)
            {
                tempActiveView = coinOnlyView;
                buyAllButton.setVisibility(View.VISIBLE);
                S8Bitmap.setImageResource(coinImageView, R.drawable.factory_item_gems);
                coinCostLabel.setText(StringUtil.stringWithAmount(gemCost));
            }
            else if (coinCost > 0)
            {
                tempActiveView = coinOnlyView;
                buyAllButton.setVisibility(View.VISIBLE);
                S8Bitmap.setImageResource(coinImageView, R.drawable.factory_item_coins);
                coinCostLabel.setText(StringUtil.stringWithAmount(coinCost));
            }
            else
            {
                tempActiveView = coinOnlyView;
                buyAllButton.setVisibility(View.VISIBLE);
                setBuyAllButtonEnabled(false);
                buyAllButton.setAlpha(127);
                coinCostLabel.setText("0");
            }

            tempActiveView.setVisibility(View.VISIBLE);

            ProfileAvatar newAvatar = avatar;
            // The saved avatar is parsed again from the user's stored JSON on each refresh. Undo
            // is shown only when ProfileAvatar.equals reports that the edited avatar differs from
            // it.
            ProfileAvatar oldAvatar = ProfileAvatar.profileAvatarFromJson(GameContext.instance().userInfo.avatar);
            boolean equal = newAvatar.equals(oldAvatar);
            undoButton.setVisibility(equal ? View.INVISIBLE : View.VISIBLE);
        }
    }
    
    /**
     * Always sets the enabled state when the button exists. The drawable is swapped only under the
     * FASHION_STORY condition.
     */
    protected void setBuyAllButtonEnabled(boolean enabled)
    {
        if (buyAllButton == null)
        {
            return;
        }
        buyAllButton.setEnabled(enabled);
        
        // If this is Fashion Story - then change images
        if (RootAppBase.FASHION_STORY())
        {
            if (enabled)
            {
                S8Bitmap.setImageResource(this.buyAllButton, ResourceHelper.getDrawable("avatar_button_buyall"));
            }
            else
            {
                S8Bitmap.setImageResource(this.buyAllButton, ResourceHelper.getDrawable("avatar_button_buyall_disabled"));
            }
        }
    }
    
    /**
     * Stores the item under the slot key it reports for itself, then refreshes. Only that slot is
     * redrawn unless other slots changed as well.
     */
    public void setItem(Item imageInfo)
    {
        avatar.setItem(imageInfo.avatarLocationKey(), imageInfo);
        refresh();
    }
    
    public void setupWithAvatar(ProfileAvatar newAvatar)
    {
        setupWithAvatar(newAvatar, false);
    }

    public void undoTapped(View sender)
    {
        avatarChangeDelegate.undoAllRequested(this);
    }
    
    /**
     * Storing null at the item's slot key makes refresh hide that slot's view.
     */
    public void unsetItem(Item imageInfo)
    {
        avatar.setItem(imageInfo.avatarLocationKey(), null);
        refresh();
    }
    
    protected float xibScale;
    private float xibWidth;
    private float xibHeight;
    
    /**
     * Builds a new cache, so every slot that has an item counts as changed on the next refresh.
     * Each slot's image is reset before that refresh paints the avatar.
     */
    public void setupWithAvatar(ProfileAvatar newAvatar, boolean interactive)
    {
        this.avatar = newAvatar;
        this.interactiveDisplay = interactive;

        currentlyDisplayedItems = new HashMap<String, Item>();

        for (S8ImageView view : getViewArray())
        {
            if (view != null)
            {
            view.setImageResource(0);
            }
        }

        refresh();
    }
    
}
