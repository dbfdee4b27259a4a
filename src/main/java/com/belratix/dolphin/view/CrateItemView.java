/*
 * Market item view for a crate that adds an info button; tapping it opens a CrateInfoView for the
 * bound item.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;

public class CrateItemView extends MarketItemView {

  protected ImageView infoButton;

  public CrateItemView(Context context) {
    super(context);

    infoButton = (ImageView)findViewById(R.id.info_button);
    infoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showCrateInfo();
      }
    });
  }

  @Override
  protected int getLayout() {
    return R.layout.crate_item_view;
  }

  /**
   * Does nothing while no item is bound; otherwise passes the item id under "crateId", the key
   * CrateInfoView.init reads with getInt.
   */
  protected void showCrateInfo() {
    if (item != null) {
      StormHashMap options = new StormHashMap();
      options.put("crateId", new Integer(item.id));
      CrateInfoView.getView(this.getContext(), options).show();
    }
  }
}
