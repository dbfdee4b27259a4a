/*
 * A dialog view that advertises a limited-time item offer. Both constructors first inflate the
 * layout and bind its widgets through init. The two-argument constructor then fills the timer,
 * price, image and name from the notice and its item record. Buying passes the notice's item id to
 * DialogManager, and both buttons close the dialog.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.LimitedTimeItemNotice;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class LimitedTimeItemDialogView extends DialogView {

    protected TimerView timerView;
    protected S8ImageView itemImageView;
    protected View gemView;
    protected TextView gemCostLabel;
    protected TextView gemDetailLabel;
    protected View coinView;
    protected TextView coinCostLabel;
    protected TextView coinDetailLabel;
    protected Button buyButton;
    protected ImageButton closeButton;
    protected TextView itemNameLabel;
    /**
     * This stays null when the one-argument constructor is used, so the buy button then only
     * dismisses.
     */
    protected LimitedTimeItemNotice notice;

    public LimitedTimeItemDialogView(final Context c) {
        super(c);
        init();
    }

    /**
     * init must run before any widget field is touched, because it is what assigns them.
     */
    public LimitedTimeItemDialogView(final Context c, final LimitedTimeItemNotice notice) {
        super(c);
        init();
        this.notice = notice;
        // The timer is set before the item lookup, so it still counts down even if no item is
        // found.
        timerView.setExpiredTime(notice.expiredTime);
        final ItemBase base = ItemBase.loadById(this.notice.itemId);
        // When the item id is unknown, the price views keep their layout visibility and the image
        // and name stay unset.
        if (base == null) {
            return;
        }
        // Both price views are hidden first so only one is shown; for example, favorCost 0 and
        // cost 150 show the coin view with "150".
        gemView.setVisibility(INVISIBLE);
        coinView.setVisibility(INVISIBLE);
        // Items with a favor cost are priced in gems, the rest in coins
        if (base.favorCost > 0) {
            gemView.setVisibility(VISIBLE);
            gemCostLabel.setText(String.valueOf(base.favorCost));
            gemDetailLabel.setText(notice.details);
        }
        else {
            coinView.setVisibility(VISIBLE);
            coinCostLabel.setText(String.valueOf(base.cost));
            coinDetailLabel.setText(notice.details);
        }

        itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(base.imagePath));
        itemNameLabel.setText(base.name);
    }

    /**
     * Each widget is found by resource name, so a renamed id gives null and a changed widget type
     * makes the cast throw.
     */
    protected void init() {
        System.gc();

        S8LayoutInflater.getInflater(getContext())
                .inflate(ResourceHelper.getLayout("limited_time_item_dialog_view"), this, true);

        timerView = (TimerView) findViewById(ResourceHelper.getId("timer_view"));
        itemImageView = (S8ImageView) findViewById(ResourceHelper.getId("item_image_view"));
        gemView = findViewById(ResourceHelper.getId("gem_view"));
        gemCostLabel = (TextView) findViewById(ResourceHelper.getId("gem_cost_label"));
        gemDetailLabel = (TextView) findViewById(ResourceHelper.getId("gem_detail_label"));
        coinView = findViewById(ResourceHelper.getId("coin_view"));
        coinCostLabel = (TextView) findViewById(ResourceHelper.getId("coin_cost_label"));
        coinDetailLabel = (TextView) findViewById(ResourceHelper.getId("coin_detail_label"));
        buyButton = (Button) findViewById(ResourceHelper.getId("buy_button"));
        closeButton = (ImageButton) findViewById(ResourceHelper.getId("close_button"));
        itemNameLabel = (TextView) findViewById(ResourceHelper.getId("item_name_label"));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                buyButtonTapped();
            }
        });
    }

    /**
     * The dialog is dismissed even when there is no notice, and after the buy request when there
     * is one.
     */
    protected void buyButtonTapped() {
        if (notice != null) {
            DialogManager.instance().buyItem(notice.itemId);
        }
        dismiss();
    }
}
