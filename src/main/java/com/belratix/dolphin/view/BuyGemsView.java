/*
 * Shows a dialog of gem packages for in-app purchase and runs the purchase through the store
 * manager. The constructor inflates the layout, wires the offer and close buttons, then calls
 * initGemViews. initGemViews builds one BuyGemsItemView per product, taken from the store's
 * product list or, when that list is empty, from the static point-package table. It either places
 * the items at computed positions or adds them to two column containers. Tapping an item calls
 * buyGems, which starts a store purchase with this view as delegate; the store reports back
 * through processTransaction, processTransactionResponse or transactionCanceled, and each of these
 * settles the shared processing indicator.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belratix.app.AppConfig;
import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class BuyGemsView extends DialogView implements StoreManager.Delegate {

    /**
     * Column containers exist only in layouts that use the column arrangement; if either one is
     * found, initGemViews adds items to them instead of positioning the items itself.
     */
    private LinearLayout column1;
    private LinearLayout column2;
    private static final int ITEMS_PER_COLUMN = 3;

    private Button offerButton;
    private TimerView timerView;
    /**
     * Holds one view per product, in product-list order; filled by initGemViews and searched by
     * buyGems(int).
     */
    private BuyGemsItemView[] buyGemsViews;
    private RelativeLayout buyGemsLayout;
    private RelativeLayout webViewHolder;


    public BuyGemsView(Context context) {
        super(context);

        S8LayoutInflater.getInflater(context).inflate(R.layout.buy_gems_view, this, true);
        buyGemsLayout = (RelativeLayout)findViewById(R.id.buy_gems_layout);
        timerView = (TimerView)findViewById(R.id.timer_view);
        column1 = (LinearLayout)findViewById(ResourceHelper.getId("column01"));
        column2 = (LinearLayout)findViewById(ResourceHelper.getId("column02"));
        offerButton = (Button)findViewById(ResourceHelper.getId("offer_button"));
        // The offer button is optional in the layout. When the offers flag is off the button is
        // made INVISIBLE, which hides it but keeps its space in the layout.
        if (offerButton != null) {

            if (GameContext.instance().appConstants.isAarkiOffersEnabled) {
                offerButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        BuyGemsView.this.dismiss();

                        CallCenter.getGameActivity().showOfferWall("IAP");
                    }
                });
                offerButton.setVisibility(View.VISIBLE);
            } else {
                offerButton.setVisibility(View.INVISIBLE);
            }
        }
        if(webViewHolder != null) {
            webViewHolder.setVisibility(View.GONE);
        }

        findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                BuyGemsView.this.dismiss();
            }
        });

        initGemViews();

    }

    @Override
    public void dismiss() {
        // In the column layout this field holds the TimerView created in initGemViews, not the one
        // from the layout, so cleanup reaches the timer that is actually shown.
        if (timerView != null) {
            timerView.cleanup();
        }

        super.dismiss();
    }

    /**
     * Takes a View so it can serve as a click handler; the view argument is ignored.
     */
    public void goBack(View v) {
        dismiss();
    }

    /**
     * Finds the first item whose product has exactly this point count and starts its purchase; if
     * none matches, nothing happens. For example, with packages of 100, 500 and 1200 points,
     * buyGems(500) buys the second item.
     */
    public void buyGems(int points)
    {
        for(int i = 0; i < buyGemsViews.length; i++)
        {
            BuyGemsItemView v = buyGemsViews[i];
            ProductInfo p = v.getProductInfo();
            if(points == p.points)
            {
                buyGems(v);
                break;
            }
        }
    }


    public void initGemViews() {

        // Getting products from google play
        ArrayList<ProductInfo> gemInfoArray = null;
        // Store products are used only when IAP is enabled in the build config. Otherwise, or when
        // the store list is null or empty, the static table below supplies the points and prices.
        if(AppConfig.ENABLE_IAP)
        {
            gemInfoArray = GameContext.instance().androidMarketProductInfos;
        }
        // Using static gem pricing
        if(gemInfoArray == null || gemInfoArray.isEmpty()) {
            gemInfoArray = new ArrayList<ProductInfo>();
            StormHashMap androidPointPackages = GameContext.instance().androidPointPackages;
            if(androidPointPackages == null || androidPointPackages.keySet() == null) {
                // No google play prices and no static prices
                return;
            }
            Object keys[] = androidPointPackages.keySet().toArray();
            // Keys are point counts stored as strings, so they are sorted by number rather than as
            // text: "1200", "100", "500" become 100, 500, 1200. A key that is not an integer makes
            // parseInt throw NumberFormatException.
            Arrays.sort(keys, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    return Integer.parseInt(o1.toString()) - Integer.parseInt(o2.toString());
                }
            });
            for(int i = 0; i < keys.length; i++) {
                // Static products get only points and price; id and discount keep their defaults.
                ProductInfo info = new ProductInfo();
                info.points = Integer.parseInt(keys[i].toString());
                info.price = androidPointPackages.getFloat(keys[i].toString());
                gemInfoArray.add(info);
            }
        }
        buyGemsViews = new BuyGemsItemView[gemInfoArray.size()];
        int i = 0;
        // Use the column layout when the layout provides columns
        boolean usingDiscountLayout = (column1 != null || column2 != null) ? true : false;

        float density = getResources().getDisplayMetrics().density;
        if(!usingDiscountLayout)
        {
            for (ProductInfo gemInfo : gemInfoArray) {
                BuyGemsItemView gemView = new BuyGemsItemView(getContext());
                buyGemsViews[i] = gemView;
                // Each item is 218dp wide. The first three items go in the left column and later
                // ones in the right, with row = i % 3. For i = 4 that gives column 1 and row 1, so
                // leftMargin = (10 + 240) * density = 250dp and topMargin = (65 + 72) * density =
                // 137dp.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(218*density), RelativeLayout.LayoutParams.WRAP_CONTENT);
                int column = i >= ITEMS_PER_COLUMN ? 1 : 0;
                int row = i % ITEMS_PER_COLUMN;
                params.leftMargin = (int)((10 + 240 * column) * density);
                params.topMargin = (int)((65 + 72 * row) * density);

                buyGemsLayout.addView(gemView, params);

                gemView.setup(gemInfo);
                gemView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        buyGems((BuyGemsItemView) v);
                    }
                });
                i = i + 1;
            }

            if(timerView != null) {
                // The countdown shows only while the sale end time is still in the future and
                // there are fewer than six packages. Otherwise it is hidden but keeps its space.
                if(GameContext.instance().appConstants.saleEndTime > GameContext.instance().now() &&
                        buyGemsViews.length < 6)
                {
                    timerView.setVisibility(View.VISIBLE);
                    timerView.setExpiredTime(GameContext.instance().appConstants.saleEndTime);
                }
                else
                {
                    timerView.setVisibility(View.INVISIBLE);
                }
            }
        }

        else {
            // Set when any product has a positive discount; the column layout shows the timer only
            // in that case.
            boolean hasDiscount = false;
            for (ProductInfo gemInfo : gemInfoArray) {
                BuyGemsItemView gemView = new BuyGemsItemView(getContext());
                buyGemsViews[i] = gemView;

                // Indices 0 to 2 go into column1 and every later index goes into column2.
                if (i < ITEMS_PER_COLUMN) {
                    column1.addView(gemView);
                } else {
                    column2.addView(gemView);
                }

                gemView.setup(gemInfo);
                gemView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        buyGems((BuyGemsItemView) v);
                    }
                });
                i = i + 1;
                if(gemInfo.discount > 0) {
                    hasDiscount = true;
                }
            }
            // A new TimerView replaces the field's layout-inflated one and is appended to column2
            // below the items, so dismiss cleans up this one.
            timerView = new TimerView(getContext());
            if (hasDiscount && buyGemsViews.length < 6
                    && (GameContext.instance().appConstants.saleEndTime > GameContext.instance().now())) {
                timerView.setVisibility(View.VISIBLE);
                timerView.setExpiredTime(GameContext.instance().appConstants.saleEndTime);
                // The four story variants checked here get extra top and left padding on the
                // timer.
                if (RootAppBase.BAKERY_STORY()||RootAppBase.RESTAURANT_STORY()||RootAppBase.FASHION_STORY()||RootAppBase.FARM_STORY()) {
                    timerView.setPadding(19, 3, 0, 0);
                }
            } else {
                timerView.setVisibility(View.INVISIBLE);
            }
            column2.addView(timerView);
        }
        
    }

    /**
     * The store path needs a non-empty store product list and IAP support. When the static table
     * was used because the store list was empty, this check fails and the failure message is
     * shown.
     */
    public void buyGems(BuyGemsItemView itemView) {
        // check if android marketItemsInfo is properly configured first
        if(GameContext.instance().androidMarketProductInfos != null &&
                !GameContext.instance().androidMarketProductInfos.isEmpty() &&
                StoreManager.instance().isIAPSupported()) {

            ProductInfo prodInfo = itemView.getProductInfo();

            // On success the outcome arrives later through this view's delegate methods; on
            // failure the processing indicator is cleared right here.
            boolean success = StoreManager.instance().buyItem(prodInfo.id, 1, this);
            if(!success)
            {
                ViewUtil.setProcessing(false);
            }
        } else {
            MessageDialogView.getViewWithFailureMessage(getContext(), "Your device does not support in-app purchases.").show();
        }
    }

    public void processTransaction() {
        ViewUtil.setProcessing(true);
    }

    /**
     * Clears the indicator, shows the dialog that the store result describes, and refreshes the
     * market screen when it is the current activity.
     */
    public void processTransactionResponse(StormHashMap transInfo) {
        ViewUtil.setProcessing(false);
        DialogManager.instance().showDialog(getContext(), transInfo);
        if(AppBase.instance().currentActivity() instanceof MarketActivity) {
            ((MarketActivity) AppBase.instance().currentActivity()).refresh();
        }
    }

    /**
     * An aborted purchase closes with no message; any other cancellation shows a retry message.
     */
    public void transactionCanceled(boolean abort) {
        ViewUtil.setProcessing(false);

        if(!abort) {
            MessageDialogView buyErrorDialog = MessageDialogView.getView(
                    getContext(),
                    "header_failure.png",
                    "Purchase failed. Please try again.",
                    null, null, null
            );
            buyErrorDialog.show();
        }
    }
}
