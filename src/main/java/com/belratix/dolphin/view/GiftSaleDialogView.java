/*
 * Dialog for a time-limited gift sale. It shows the GiftSaleNotice's item name, thumbnail,
 * optional notice, a countdown and up to three purchase options. Options come from the
 * comma-separated displayPts, each matched by points against GameContext's product infos. Each
 * matched option fills numbered views and tags its buy button with the product id. Purchases go
 * through StoreManager with this dialog as delegate, and the callbacks toggle the processing
 * indicator and report the result. dismiss stops the timer before closing.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.GiftSaleNotice;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;

public class GiftSaleDialogView extends DialogView implements StoreManager.Delegate {
    protected GiftSaleNotice giftSaleNotice;

    protected S8ImageView itemImageView;
    protected TextView itemLabel;
    protected TextView noticeLabel;
    protected TimerView timerView;
    protected TextView[] pointsTexts;
    protected TextView[] normalPriceTexts;
    protected TextView[] priceTexts;
    protected ImageButton[] buyButtons;

    public GiftSaleDialogView(Context context, GiftSaleNotice giftSaleNotice) {
        super(context);

        // r and pkg are used later to resolve numbered view ids such as "price_text_2" by name.
        Resources r = getResources();
        String pkg = context.getPackageName();

        this.giftSaleNotice = giftSaleNotice;

        S8LayoutInflater inflater = S8LayoutInflater.getInflater(context);
        inflater.inflate(R.layout.gift_sale_dialog_view, this, true);

        itemImageView = (S8ImageView)findViewById(R.id.itemImageView);
        itemLabel = (TextView)findViewById(R.id.itemLabel);
        noticeLabel = (TextView)findViewById(R.id.noticeLabel);
        timerView = (TimerView)findViewById(R.id.timerView);

        View closeButton = findViewById(R.id.close_button);

        closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

        ItemBase item = ItemBase.loadById(this.giftSaleNotice.itemId);

        itemLabel.setText(item.name);

        // Shrink the label font until the item name fits within 120 pixels
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Example: on a density-2 screen, a name measuring 70 at size 13 scales to 140 > 120, so
        // the size drops to 12 and is measured again. The loop stops at size 4 even if the name is
        // still too wide.
        float scale = metrics.density;
        float fontSize = 13.0f;
        Paint textPaint = new Paint();
        while (true) {
            textPaint.setTextSize(fontSize);
            float length = textPaint.measureText(item.name) * scale;
            if (length <= 120.0 || fontSize <= 4)
                break;
            fontSize -= 1.0f;
        }
        // TextView.setTextSize(float) takes scaled-pixel units, so the chosen size is not raw
        // pixels.
        itemLabel.setTextSize(fontSize);

        itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));

        String notice = this.giftSaleNotice.notice;
        // Only a null notice hides the label; an empty string shows an empty label.
        if (notice != null) {
            noticeLabel.setVisibility(VISIBLE);
            noticeLabel.setText(this.giftSaleNotice.notice);
        } else {
            noticeLabel.setVisibility(INVISIBLE);
        }

        timerView.setExpiredTime(this.giftSaleNotice.expiredTime);

        View buyView = findViewById(R.id.buy_view);

        pointsTexts = new TextView[3];
        normalPriceTexts = new TextView[3];
        priceTexts = new TextView[3];
        buyButtons = new ImageButton[3];

        // For example "100,250,600"; each part goes to Integer.parseInt, which throws
        // NumberFormatException on spaces or non-digits.
        String[] ptsArr = this.giftSaleNotice.displayPts.split(",");
        ArrayList<ProductInfo> productInfos = GameContext.instance().androidMarketProductInfos;

        String favorPointsLabel = getResources().getString(R.string.favor_points);
        // countPts counts only matched entries, so slots stay contiguous. With "100,999,600" and
        // no product for 999, 100 fills slot 1 and 600 fills slot 2.
        int countPts = 0;

        for (String pts:ptsArr) {
            // At most three slots exist; later entries are skipped.
            if (countPts >= 3)
                break;

            int points = Integer.parseInt(pts);
            ProductInfo productInfo = null;
            // The first product info whose points equal the entry wins.
            for (ProductInfo pi:productInfos) {
                if (pi.points == points) {
                    productInfo = pi;
                    break;
                }
            }

            if (productInfo != null) {
                ++countPts;
                // Views are looked up by composed names in buy_view. Each lookup is null-checked,
                // so a layout missing a numbered view just skips it.
                TextView t = (TextView)buyView.findViewById(
                    r.getIdentifier("points_text_"+countPts, "id", pkg));
                if (t != null) {
                    t.setText(pts + " " + favorPointsLabel);
                }

                t = (TextView)buyView.findViewById(
                    r.getIdentifier("normal_price_text_"+countPts, "id", pkg));
                if (t != null) {
                    // Prices are shown as a "$" prefix followed by the stored value as it is.
                    t.setText("$" + productInfo.normalPrice);
                }

                t = (TextView)buyView.findViewById(
                    r.getIdentifier("price_text_"+countPts, "id", pkg));
                if (t != null) {
                    t.setText("$" + productInfo.price);
                }

                ImageButton button = (ImageButton)buyView.findViewById(
                    r.getIdentifier("buy_button_"+countPts, "id", pkg));
                if (button != null) {
                    // The tag carries the product id that buyGems reads back from the clicked
                    // view.
                    button.setTag(productInfo.id);

                    button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                buyGems(view);
                            }
                        });
                }
            }
        }
    }

    public void buyGems(View v) {
        // An empty product id or unsupported in-app purchase closes this dialog and opens
        // BuyGemsView on the current activity instead.
        String productId = v.getTag().toString();
        if (productId.length() == 0 || !StoreManager.instance().isIAPSupported()) {
            dismiss();

            BuyGemsView overlay = new BuyGemsView(AppBase.instance().currentActivity());
            overlay.show();
            return;
        }

        // When buyItem returns false, the processing indicator is cleared here, since no delegate
        // callback is relied on to do it.
        if (!StoreManager.instance().buyItem(productId, 1, this))
            ViewUtil.setProcessing(false);
    }

    public void dismiss() {
        // The close button and the buyGems fallback both pass through here, so the countdown is
        // always stopped before the dialog goes away.
        timerView.cleanup();
        super.dismiss();
    }

    @Override
    public void processTransaction() {
        // StoreManager callback marking the purchase as in progress.
        ViewUtil.setProcessing(true);
    }

    @Override
    public void processTransactionResponse(StormHashMap response) {
        // Clears processing, then shows whatever dialog DialogManager builds from the response.
        ViewUtil.setProcessing(false);

        DialogManager.instance().showDialog(getContext(), response);
        // Refreshes the market screen if it is the current activity, so its balances reflect the
        // purchase.
        if (AppBase.instance().currentActivity() instanceof MarketActivity) {
            ((MarketActivity)AppBase.instance().currentActivity()).refresh();
        }
    }

    @Override
    public void transactionCanceled(boolean canceled) {
        ViewUtil.setProcessing(false);

        // A user cancel (true) closes quietly; any other cancellation shows a failure message.
        if (canceled == false) {
            MessageDialogView.getView(getContext(), "header_failure.png", "Purchase failed. Please try again.",
                                      null, null, null).show();
        }
    }
}
