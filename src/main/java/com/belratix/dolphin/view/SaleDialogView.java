/*
 * Builds a sale offer dialog from a SaleNotice. It shows a discount tag chosen by the notice's
 * discount, starts a countdown to the notice's expiry, and fills up to three offer slots by
 * matching each comma-separated point amount against the market product list. Each slot's buy
 * button carries a product id, which buyGems passes to StoreManager with this view as the
 * delegate. When the key is empty or in-app purchase is unsupported, buyGems opens BuyGemsView
 * instead. The StoreManager callbacks turn the processing indicator on and off and report the
 * result, and dismiss must stop the timer before the dialog closes.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.model.SaleNotice;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.ArrayList;

public class SaleDialogView extends DialogView implements StoreManager.Delegate {

    protected View buyStyleAView;
    protected ImageButton buyButton;
    protected View buyStyleBView;
    protected TextView[] pointsTexts;
    protected TextView[] normalPriceTexts;
    protected TextView[] priceTexts;
    protected ImageButton[] buyButtons;
    protected ImageView saleTagImage;
    protected SaleNotice saleNotice;
    private TimerView timerView;

    public SaleDialogView(Context context, SaleNotice notice) {
        super(context);
        this.saleNotice = notice;

        Resources res = this.getResources();
        String packageName = context.getPackageName();

        // inflate layout
        LayoutInflater inflater = S8LayoutInflater.getInflater(context);
        inflater.inflate(R.layout.sale_dialog_view, this, true);

        // close button
        findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                dismiss();
            }
        });

        // sale tag
        saleTagImage = (ImageView) findViewById(R.id.sale_tag_image);
        // The drawable is looked up by name, so a discount of 30 resolves "dialog_sale_tag_30";
        // getIdentifier returns 0 when no such drawable exists.
        int saleResId = res.getIdentifier("dialog_sale_tag_" + notice.discount, "drawable", packageName);
        S8Bitmap.setImageResource(saleTagImage, saleResId);

        // set expired time
        timerView = (TimerView) findViewById(R.id.timer_view);
        // The timer keeps counting until dismiss calls its cleanup, so every close path goes
        // through the overridden dismiss.
        timerView.setExpiredTime(notice.expiredTime);

		this.pointsTexts = new TextView[3];
		this.normalPriceTexts = new TextView[3];
		this.priceTexts = new TextView[3];
		this.buyButtons = new ImageButton[3];
		// index counts matched products, not parsed entries, so slots fill in order 1..3 with no
		// gaps. For "100,250,500" where 250 has no product, 100 goes to slot 1 and 500 to slot 2.
		int index = 0;
        View buyView = findViewById(R.id.buy_view);
    	// Each entry must be a plain integer: Integer.parseInt throws NumberFormatException on
    	// blanks or spaces, and that exception escapes the constructor.
    	String[] PointStrings = notice.displayPts.split(",");
       ProductInfo info=null;
    	ArrayList<ProductInfo> products = GameContext.instance().androidMarketProductInfos;
        String favorPoints = this.getResources().getString(R.string.favor_points);
    	for(String PrString: PointStrings) {
    		// This check runs before parsing, so the loop stops once three products have matched
    		// and ignores any further entries.
    		if(index >= 3) break; // display 3 sale offers on the screen
    		int points = Integer.parseInt(PrString);
    		info = null;
    		// This is a linear search where the first product with an equal point count wins, so
    		// products sharing a count never reach a slot.
    		for(ProductInfo product: products) {
    			if(product.points == points) {
    				info = product;
    				break;
    			}
    		}
    		if(info != null) {
    			index++;
    	        // Slot views are resolved by name, for example "points_text_2" for the second
    	        // match; slots whose views are missing from the layout are skipped by the null
    	        // checks.
    	        TextView pointsText = (TextView) buyView.findViewById(res.getIdentifier("points_text_" + index, "id", packageName));
    	        if(pointsText != null) 
    	        	pointsText.setText(PrString + " " + favorPoints);
    	        
    	        TextView normalPriceText = (TextView) buyView.findViewById(res.getIdentifier("normal_price_text_" + index, "id", packageName));
    	        if(normalPriceText != null) {
    	        	String regularPrice = info.getRegularPrice();
    	        	normalPriceText.setText(regularPrice);
    	        	// This shrinks the regular price until it fits 66 density-scaled pixels; the
    	        	// sale price below gets a wider 94 limit.
    	        	ScreenMetrics.adjustTextSizeToFitString(normalPriceText, 66.0f * ScreenMetrics.density, regularPrice, 14);
    	        }
    	       
    	        TextView priceText = (TextView) buyView.findViewById(res.getIdentifier("price_text_" + index, "id", packageName));
    	        if(priceText != null) {
    	        	String salePrice = info.getSalePrice();
    	        	priceText.setText(salePrice);
            		ScreenMetrics.adjustTextSizeToFitString(priceText, 94.0f * ScreenMetrics.density, salePrice, 24);
    	        }
    	        
    	        View button = buyView.findViewById(res.getIdentifier("buy_button_" + index, "id", packageName));
    	        if(button != null) {
    	        	// The product id stored as the tag is what buyGems later reads as the purchase
    	        	// key.
    	        	button.setTag(info.id);
    	        	button.setOnClickListener(new OnClickListener() {
    	        		public void onClick(View button) {
    	        			buyGems(button);
    	        		};
    	        	});
    	        }
    		}
    	}
 
        buyButton = (ImageButton) buyView.findViewById(R.id.buy_button);
        if(buyButton != null) {
        	// An empty tag marks the generic button, and buyGems treats an empty key as a request
        	// for the full BuyGemsView.
        	buyButton.setTag("");
        	buyButton.setOnClickListener(new OnClickListener() {
        		public void onClick(View button) {
        			buyGems(button);
        		}
        	});
        }
    }
    
    public void buyGems(View button) {
    	String pointsKey = button.getTag().toString(); 

        // The fallback closes this dialog first and then shows BuyGemsView on whatever activity is
        // current.
        if ((pointsKey.length() == 0) || (!StoreManager.instance().isIAPSupported())) {
            dismiss();
            new BuyGemsView(AppBase.instance().currentActivity()).show();
        } else {
            // build items to purchase
        	boolean bMarket = StoreManager.instance().buyItem(pointsKey, 1, this);
        	if (!bMarket) {
        		ViewUtil.setProcessing(false);
        	}
        }
    }
    
    public void dismiss() {
    	timerView.cleanup();    	
        super.dismiss();
    }

	/**
	 * StoreManager calls this when a transaction begins, and the processing indicator stays on
	 * until a response or cancel callback arrives.
	 */
	public void processTransaction() {
		ViewUtil.setProcessing(true);
	}

	public void processTransactionResponse(StormHashMap response) {
		ViewUtil.setProcessing(false);		
		DialogManager.instance().showDialog(getContext(), response);
        
        // When the market screen is in front it is refreshed so it redraws after the purchase; on
        // any other activity only the dialog is shown.
        if(AppBase.instance().currentActivity() instanceof MarketActivity) {
        	MarketActivity market = (MarketActivity)AppBase.instance().currentActivity();
        	market.refresh();
        }
	}

	public void transactionCanceled(boolean failure) {
		ViewUtil.setProcessing(false);		
		// The message appears only when failure is false; a true failure just clears the
		// processing indicator.
		if (!failure) {
			MessageDialogView.getView(getContext(), "header_failure.png", "Purchase failed. Please try again.", null, null, null).show();
		}
	}
}
