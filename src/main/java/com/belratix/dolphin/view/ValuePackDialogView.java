/*
 * Shows a time-limited value pack offer built from an Item: prices, a discount tag, up to three
 * reward slots joined by plus signs, and a countdown timer. The constructor finds every view and
 * calls setupView. setupView fills the slots in three passes that share one slot counter: fixed
 * cash, favor and food amounts from the pack, then extra item IDs from the pack, then per-slot
 * image overrides; slots past the counter are hidden. The buy button starts a store purchase with
 * this view as the StoreManager delegate, and its callbacks drive the processing spinner and the
 * result dialogs. dismiss always cleans up the timer first.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;
import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.BitakHubManager;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.util.iap.S8GoogleIAB;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own StoreManager.Delegate, so purchase callbacks can arrive after buyPack has
 * already dismissed the dialog.
 */
public class ValuePackDialogView extends DialogView implements StoreManager.Delegate {
    private Item item;
    /**
     * Copied from item.id in setupView and used by buyPack to reload the pack.
     */
    private int packId;
    /**
     * Stays 0 when the item has no positive expiry time.
     */
    private int endTime;

    private ImageView percentOffView;
    private TextView percentOffTextView;
    private TextView limitedTimeTextView;
    private TextView item1TextView;
    private TextView item1ExclusiveTagTextView;
    private S8ImageView coin1ImageView;
    private TextView item2TextView;
    private TextView item2ExclusiveTagTextView;
    private S8ImageView coin2ImageView;
    private TextView item3TextView;
    private TextView item3ExclusiveTagTextView;
    private S8ImageView coin3ImageView;
    private ImageView plus1ImageView;
    private ImageView plus2ImageView;
    private TextView originalPriceTextview;
    private ImageView priceSlashImageView;
    private TextView newPriceTextView;
    /**
     * Null-checked wherever it is used, so the layout may omit it.
     */
    private TimerView timerView;

    public ValuePackDialogView(Context context, Item item) {
        super(context);

        this.item = item;

        LayoutInflater layoutInflater = S8LayoutInflater.getInflater(context);
        layoutInflater.inflate(R.layout.value_pack_dialog_view, this, true);

        percentOffView = (ImageView) findViewById(R.id.sale_tag_image_view);
        percentOffTextView = (TextView) findViewById(R.id.percent_off_textview);
        limitedTimeTextView = (TextView) findViewById(R.id.limited_time_textview);
        item1TextView = (TextView) findViewById(R.id.item_1_text_view);
        item1ExclusiveTagTextView = (TextView) findViewById(R.id.item_1_exclusive_tag_text_view);
        coin1ImageView = (S8ImageView) findViewById(R.id.coin_1_image_view);
        item2TextView = (TextView) findViewById(R.id.item_2_text_view);
        item2ExclusiveTagTextView = (TextView) findViewById(R.id.item_2_exclusive_tag_text_view);
        coin2ImageView = (S8ImageView) findViewById(R.id.coin_2_image_view);
        item3TextView = (TextView) findViewById(R.id.item_3_text_view);
        item3ExclusiveTagTextView = (TextView) findViewById(R.id.item_3_exclusive_tag_text_view);
        coin3ImageView = (S8ImageView) findViewById(R.id.coin_3_image_view);
        plus1ImageView = (ImageView) findViewById(R.id.plus_1_image_view);
        plus2ImageView = (ImageView) findViewById(R.id.plus_2_image_view);
        originalPriceTextview = (TextView) findViewById(R.id.original_price_textview);
        priceSlashImageView = (ImageView) findViewById(R.id.price_slash_imageview);
        newPriceTextView = (TextView) findViewById(R.id.new_price_textview);
        timerView = (TimerView) findViewById(R.id.timer_view);

        findViewById(R.id.close_button).setOnClickListener(v -> dismiss());
        findViewById(R.id.buy_button).setOnClickListener(v -> buyPack());

        // Runs last, so every field found above is set before the slots are filled.
        setupView();
    }

    private void buyPack() {
        // Reloads the pack by ID instead of using the held item, so the purchased productId comes
        // from the loaded ItemBase.
        ItemBase packItem = ItemBase.loadById(packId);
        if (packItem != null) {
            if (packItem.productId() != null && !packItem.productId().isEmpty()) {
                // When the payment hub can handle this pack, its offer name is prepared before the
                // normal purchase flow starts.
                if (BitakHubManager.canUseBitakHubWithPack(packId)) {
                    BitakHubManager.prepareBitakHubOfferNameWithPack(packId);
                }
                
                // A false return means no flow began, so the spinner is reset here; otherwise the
                // delegate callbacks below manage it.
                if (!StoreManager.instance().beginPurchaseFlow(packItem.productId(), 1, false, this)) {
                    ViewUtil.setProcessing(false);
                }
            } else {
                ViewUtil.setProcessing(false);
            }
        }
        
        // The dialog closes whether or not a purchase began, including when the pack fails to
        // load.
        dismiss();
    }

    private String getItemImageUrl(Item item) {
        return ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath);
    }

    private void setupView() {
        packId = item.id;

        // An expiry of 0 or less leaves the timer unset.
        if (item.expiryTime > 0) {
            endTime = item.expiryTime;
            if (timerView != null) {
                timerView.setExpiredTime(endTime);
            }
        }
        
        // These lists index the three reward slots 0 to 2; plus sign i sits between slots i and
        // i+1.
        List<ImageView> plusImages = Arrays.asList(
                plus1ImageView,
                plus2ImageView
        );
        
        List<S8ImageView> itemImages = Arrays.asList(
                coin1ImageView,
                coin2ImageView,
                coin3ImageView
        );
        
        List<TextView> exclusiveTags = Arrays.asList(
                item1ExclusiveTagTextView,
                item2ExclusiveTagTextView,
                item3ExclusiveTagTextView
        );
        
        List<TextView> itemViews = Arrays.asList(
                item1TextView,
                item2TextView,
                item3TextView
        );

        // k is the next free slot, shared by the three filling passes below and by the hiding loop
        // at the end.
        int k = 0;
        
        // The new price comes from the discounted version of the item's product.
        newPriceTextView.setText(S8GoogleIAB.localizedPrice(S8GoogleIAB.instance().getDiscountedProduct(item.productId())));
        
        if (item.info.containsKey("oldProduct")) {
            String oldProductId = item.info.getString("oldProduct");
            ProductDetails skuDetails = S8GoogleIAB.instance().getSkuDetails(oldProductId);
            originalPriceTextview.setText(S8GoogleIAB.localizedPrice(skuDetails));
            // Posted so it runs after layout, when the price label has a real width and height;
            // the slash image is then sized to cover the label exactly.
            originalPriceTextview.post(() -> {
                int width = originalPriceTextview.getWidth();
                int height = originalPriceTextview.getHeight();

                ViewGroup.LayoutParams layoutParams = priceSlashImageView.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;

                priceSlashImageView.setImageResource(R.drawable.price_slash);
                priceSlashImageView.setLayoutParams(layoutParams);
            });
        } else {
            // Without an old product there is nothing to compare against, so the new price is
            // hidden along with the old one.
            originalPriceTextview.setVisibility(View.GONE);
            priceSlashImageView.setVisibility(View.GONE);
            newPriceTextView.setVisibility(View.GONE);
        }
        
        if (item.info.containsKey("discount")) {
            // A discount of 30 shows "30% OFF!", because %% yields a literal percent sign.
            percentOffTextView.setText(String.format("%d%% OFF!", item.info.getInt("discount")));
        } else {
            percentOffView.setVisibility(View.GONE);
            percentOffTextView.setVisibility(View.GONE);
            limitedTimeTextView.setVisibility(View.GONE);
        }
        
        // The fixed order cash, favorAmount, food decides which slot each amount takes; each entry
        // maps a pack key to the item whose image is shown.
        List<Map<String, Object>> itemIDs = new ArrayList<>();
        Map<String, Object> cash = new HashMap<>();
        cash.put("key", "cash");
        cash.put("itemID", GameContext.instance().appConstants.valuePackCashItemId);
        itemIDs.add(cash);
        
        Map<String, Object> favor = new HashMap<>();
        favor.put("key", "favorAmount");
        favor.put("itemID", GameContext.instance().appConstants.valuePackFavorItemId);
        itemIDs.add(favor);
        
        Map<String, Object> food = new HashMap<>();
        food.put("key", "food");
        food.put("itemID", GameContext.instance().appConstants.valuePackFoodItemId);
        itemIDs.add(food);
        
        Map<String, Object> pack = null;
        if (item.info.containsKey("pack")) {
            //noinspection unchecked
            pack = (Map<String, Object>) item.info.get("pack");
        }
        
        Map<String, Object> labels = null;
        if (item.info.containsKey("valuePackLabel")) {
            //noinspection unchecked
            labels = (Map<String, Object>) item.info.get("valuePackLabel");
        }
        
        for (int i = 0; i < itemIDs.size(); i++) {
            Map<String, Object> element = itemIDs.get(i);
            String key = (String) element.get("key");
            // Amounts missing from the pack take no slot, so later ones shift left: a pack with
            // only cash and food fills slots 0 and 1.
            if (pack == null || !pack.containsKey(key)) {
                continue;
            }
            
            // Pack amounts must be stored as Integer; an amount of 500 is shown as "x500".
            int quantity = (Integer) pack.get(key);
            Item it = ItemBase.loadById((Integer) element.get("itemID"));
            
            if (it != null) {
                itemImages.get(k).setImageUrl(getItemImageUrl(it));
            } else {
                itemImages.get(k).setImageResource(R.drawable.low_memory_default_image);
            }
            
            itemViews.get(k).setText(String.format("x%d", quantity));
            
            String exclusiveString = null;
            if (labels != null) {
                // Labels are keyed by the item ID as a string, so the Integer ID is converted
                // before the lookup.
                exclusiveString = (String) labels.get(String.valueOf(element.get("itemID")));
            }
            
            TextView tagView = exclusiveTags.get(k);
            // Only a non-empty label shows the tag; otherwise this slot's tag is hidden.
            if (exclusiveString != null && !exclusiveString.isEmpty() && tagView != null) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(exclusiveString);
            } else if (tagView != null) {
                tagView.setVisibility(View.GONE);
            }
            
            k++;
        }
        
        if (pack != null && pack.containsKey("itemIds")) {
            //noinspection unchecked
            Map<String, Integer> itemIds = (Map<String, Integer>) pack.get("itemIds");
            
            List<String> sortedKeys = new ArrayList<>(itemIds.keySet());
            // Keys are ordered by their mapped values in ascending order, so {"12":2,"7":1} gives
            // 7, then 12.
            Collections.sort(sortedKeys, (k1, k2) -> itemIds.get(k1).compareTo(itemIds.get(k2)));
            
            for (String key : sortedKeys) {
                // Keys must parse as ints; an item that does not load gets the default image.
                Item it = ItemBase.loadById(Integer.parseInt(key));
                if (it != null) {
                    itemImages.get(k).setImageUrl(getItemImageUrl(it));
                    // These slots show the item's name instead of a quantity, and a failed load
                    // leaves the text untouched.
                    itemViews.get(k).setText(it.name);
                } else {
                    itemImages.get(k).setImageResource(R.drawable.low_memory_default_image);
                }
                
                String exclusiveString = null;
                if (labels != null) {
                    // Here the label lookup uses the string key directly.
                    exclusiveString = (String) labels.get(key);
                }
                
                TextView tagView = exclusiveTags.get(k);
                if (exclusiveString != null && !exclusiveString.isEmpty() && tagView != null) {
                    tagView.setVisibility(View.VISIBLE);
                    tagView.setText(exclusiveString);
                } else if (tagView != null) {
                    tagView.setVisibility(View.GONE);
                }
                
                k++;
            }
        }
        
        // Image overrides per slot, keyed by 1-based slot index
        if (pack != null && pack.containsKey("imageViews")) {
            //noinspection unchecked
            Map<String, Map<String, String>> imageViews = (Map<String, Map<String, String>>) pack.get("imageViews");

            for (String viewKey : imageViews.keySet()) {
                int viewIndex = Integer.parseInt(viewKey);

                // Keys past slot 3 are skipped; each key is parsed as an integer, so it must be
                // numeric.
                if ((viewIndex - 1) >= itemViews.size()) {
                    continue;
                }

                Map<String, String> imageInfo = imageViews.get(viewKey);
                String fileName = imageInfo.get("imagePath");
                String name = imageInfo.get("name");
                // Override images come from the UI kit image location, not from the item thumbnail
                // path used above.
                String url = ImageUtil.uiKitImageUrlWithFileName(fileName);

                // Set the coin image for this index
                itemImages.get(viewIndex - 1).setImageUrl(url);

                // Set the item text if provided
                if (name != null) {
                    itemViews.get(viewIndex - 1).setText(name);
                }

                // Advance k past this slot
                if (viewIndex - 1 >= k) {
                    // With k at 1, an override for key "3" sets k to 3, so the hide loop leaves
                    // every slot visible; an override for an earlier slot leaves k unchanged.
                    k = viewIndex;
                }
            }
        }

        // Hide remaining unused items and plus signs
        for (int p = k; p < itemViews.size(); p++) {
            // INVISIBLE keeps the empty slot's space so the used slots stay in place, while the
            // tag is removed entirely.
            itemViews.get(p).setVisibility(View.INVISIBLE);
            itemImages.get(p).setVisibility(View.INVISIBLE);
            exclusiveTags.get(p).setVisibility(View.GONE);
            
            // Hiding slot p also removes the plus sign before it: with k at 2, slot 2 and the
            // second plus sign go away.
            if (p > 0 && p - 1 < plusImages.size()) {
                plusImages.get(p - 1).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void dismiss() {
        // The timer is cleaned up on every close path, since the close button, buyPack, goBack and
        // the response callback all route through here.
        if (timerView != null) {
            timerView.cleanup();
        }
        super.dismiss();
    }
    
    public void goBack(View view) {
        // Closes the dialog the same way as the close button, including the timer cleanup.
        dismiss();
    }

    @Override
    public void processTransaction() {
        // Shows the spinner while StoreManager reports that a transaction is being processed.
        ViewUtil.setProcessing(true);
    }

    @Override
    public void processTransactionResponse(StormHashMap response) {
        // On a response the spinner is cleared, and DialogManager shows a dialog built from the
        // response before this view closes.
        ViewUtil.setProcessing(false);
        DialogManager.instance().showDialog(getContext(), response);
        dismiss();
    }

    @Override
    public void transactionCanceled(boolean restoredPurchase) {
        ViewUtil.setProcessing(false);
        // A cancel tied to a restored purchase ends quietly; any other cancel shows a failure
        // message.
        if (!restoredPurchase) {
            MessageDialogView messageDialogView = MessageDialogView.getView(
                    getContext(),
                    "header_failure.png",
                    "Purchase failed. Please try again.",
                    null,
                    null,
                    null
            );
            messageDialogView.show();
        }
    }
    
    /**
     * Only replaces the field; setupView is not run again, so the displayed slots and prices stay
     * as built.
     */
    public void setItem(Item item) {
        this.item = item;
    }
}
