/*
 * Message dialog that describes one crate and lets the player buy it from the main button. getView
 * builds the dialog and fills it through init, which needs a "crateId" option. The main button
 * dismisses the dialog and then passes the same id to MarketActivityBase.buyCrate.
 */
package com.belratix.dolphin.view;

import android.content.Context;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.model.ItemBase;

import java.util.Locale;

public class CrateInfoView extends MessageDialogView {

  protected int crateId;

  public CrateInfoView(Context context) {
    super(context);

  }

  public static CrateInfoView getView(Context context, StormHashMap options) {
    CrateInfoView view = new CrateInfoView(context);
    view.init(options);

    return view;
  }

  @Override
  protected int getLayout() {
    return R.layout.crate_info_view;
  }

  @Override
  public void init(StormHashMap options) {
    // Kept in a field because mainButtonClicked reads it later, after init has returned.
    crateId = options.getInt("crateId");

    ItemBase item = ItemBase.loadById(crateId);
    // An id that loads no item still gets a message, built with the fixed name "Discovery Chest".
    String crateName = item != null ? item.name : "Discovery Chest";
    String text = String.format(Locale.ENGLISH, this.getResources().getString(R.string.crate_info_view_message), crateName);
    descriptionLabel.setText(text);
  }

  @Override
  public void mainButtonClicked() {
    dismiss();
    MarketActivityBase.buyCrate(crateId);
  }
}
