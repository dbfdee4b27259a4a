/*
 * Builds one row of the favor-point purchase list from a layout that holds two alternative
 * sub-views, normal and sale. setup chooses which one to show from the product's discount, fills
 * in the points and prices, and keeps the product so getProductInfo can return it.
 * setOnClickListener is overridden so that only the buy button triggers clicks, and the listener
 * receives this row rather than the button.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;

public class BuyGemsItemView extends RelativeLayout {
    
  private ProductInfo productInfo;
  
  private RelativeLayout normalView;
  private TextView pointsLabel;
  private TextView priceLabel;
  private ImageButton buyButton;
  private TextView salePercentLabel;
  private TextView saleMessageLabel;

  private RelativeLayout saleView;
  private TextView pointsLabelSale;
  private TextView regularPriceLabel;
  private TextView salePriceLabel;
  private ImageView priceSlash;

  
  public BuyGemsItemView(Context context) {
    super(context);
    
    S8LayoutInflater.getInflater(context).inflate(R.layout.buy_gems_item_view, this, true);
    this.normalView = (RelativeLayout) this.findViewById(R.id.normal);

    this.pointsLabel = (TextView) this.findViewById(R.id.points_label);
    this.priceLabel = (TextView) this.findViewById(R.id.price_label);
    this.buyButton = (ImageButton) this.findViewById(R.id.buy_gems_button);
    this.salePercentLabel = (TextView) this.findViewById(R.id.sale_percent_label);
    this.saleMessageLabel = (TextView) this.findViewById(R.id.sale_message_label);
    
    this.saleView = (RelativeLayout) this.findViewById(R.id.sale);
    this.pointsLabelSale = (TextView) this.findViewById(R.id.points_label_sale);
    this.regularPriceLabel = (TextView) this.findViewById(R.id.price_label_sale);
    this.salePriceLabel = (TextView) this.findViewById(R.id.sale_price_label_sale);
    // price_slash is found by name at runtime, and whether the layout has it decides if the
    // regular price gets a strike-through paint flag.
    this.priceSlash = (ImageView) findViewById(ResourceHelper.getId("price_slash"));
  }

  public ProductInfo getProductInfo() {
    return this.productInfo;
  }
  
  public void setOnClickListener(final OnClickListener listener) {
    this.buyButton.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        // Passing the row lets the handler call getProductInfo for the chosen product.
        listener.onClick(BuyGemsItemView.this);
      }
    });
  }
  
  public void setup(ProductInfo info) {
    
    // The button image is swapped in every build except PETSHOP_STORY.
    if (!RootAppBase.PETSHOP_STORY()) {
      S8Bitmap.setImageResource(buyButton, R.drawable.offers_gems_standard);
    }
    
    String favorPts = getContext().getResources().getString(R.string.favor_points);
    
    // A nonzero discount switches to the sale layout with regular and sale prices and a percent
    // badge, e.g. discount 20 shows "20%"; otherwise the normal view shows the sale price as the
    // only price.
    if (info.discount != 0) {
      if (!RootAppBase.PETSHOP_STORY()) {
        S8Bitmap.setImageResource(buyButton, R.drawable.offers_gems_standard_on_sale);
      }
      this.salePercentLabel.setVisibility(View.VISIBLE);
      this.salePercentLabel.setText(info.discount + "%");
      this.saleMessageLabel.setVisibility(View.VISIBLE);
      this.normalView.setVisibility(View.GONE);
      this.saleView.setVisibility(View.VISIBLE);
      this.regularPriceLabel.setText(info.getRegularPrice());
      if(priceSlash == null){
      // The flags come from salePriceLabel with strike-through added, and they are applied to
      // regularPriceLabel.
      this.regularPriceLabel.setPaintFlags(salePriceLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
      }
      this.salePriceLabel.setText(info.getSalePrice());
      this.pointsLabelSale.setText(info.points + " " + favorPts);
    } else {
      
      if (!RootAppBase.PETSHOP_STORY()) {
        S8Bitmap.setImageResource(this.buyButton, R.drawable.offers_gems_standard);
      }
      this.salePercentLabel.setVisibility(View.INVISIBLE);
      this.saleMessageLabel.setVisibility(View.INVISIBLE);
      this.normalView.setVisibility(View.VISIBLE);
      this.saleView.setVisibility(View.GONE);
      this.pointsLabel.setText(info.points + " " + favorPts);
      this.priceLabel.setText(info.getSalePrice());
    }
    
    // Stored last, so getProductInfo returns null until setup has run once.
    this.productInfo = info;
  }
}
