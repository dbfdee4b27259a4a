/*
 * Dialog shown after a crate is opened. It displays the crate's rarity badge, a description, and
 * the won item with its name and thumbnail, and it offers to buy the same crate again. getView
 * constructs the dialog, which inflates the layout and wires the buy and close buttons, and then
 * calls init with an options map. init must run before the buy button is used, because it stores
 * the crateId that acceptAgainPressed passes to MarketActivityBase.buyCrate.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class CrateResultView extends DialogView {

  protected S8ImageView openedCrateImageView;
  protected TextView titleLabel;
  protected ImageView crateImageView;
  protected TextView descriptionLabel;
  protected S8ImageView itemImageView;
  protected TextView nameLabel;

  protected int crateId;

  public CrateResultView(Context context) {
    super(context);

    S8LayoutInflater.getInflater(context).inflate(getLayout(), this, true);

    crateImageView = (ImageView)findViewById(R.id.crate_image_view);
    descriptionLabel = (TextView)findViewById(R.id.description_label);
    itemImageView = (S8ImageView)findViewById(R.id.item_image_view);
    nameLabel = (TextView)findViewById(R.id.name_label);

    findViewById(R.id.buy_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        acceptAgainPressed();
      }
    });

    ImageView closeButton = (ImageView)findViewById(R.id.close_button);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
  }

  public static CrateResultView getView(Context context, StormHashMap options) {
    CrateResultView view = new CrateResultView(context);
    view.init(options);

    return view;
  }

  protected void acceptAgainPressed() {
    dismiss();
    MarketActivityBase.buyCrate(crateId);
  }

  protected int getLayout() {
    return R.layout.crate_result_view;
  }

  @Override
  public void init(StormHashMap options) {

    // The opened-crate image and the title are optional: each is filled only while its field is
    // non-null.
    if (this.openedCrateImageView != null)
    {
      this.openedCrateImageView.setImageUrl(ImageUtilExtensions.itemImageUrlWithFileName(options.getString("crateImageUrl")));
    }

    if (this.titleLabel != null)
    {
      this.titleLabel.setText(options.getString("titleText"));
    }

    this.descriptionLabel.setText(options.getString("descriptionText"));

    int itemId = options.getInt("itemId");
    // The "itemId" option must name an item that ItemBase.loadById can load, since its name and
    // image path are read directly.
    ItemBase item = ItemBase.loadById(itemId);

    nameLabel.setText(item.name);

    // Shrinks the name font from 14 downward until the name fits. Both the measured width and the
    // 100 limit are multiplied by density, so the test amounts to measureText being at most 100 at
    // that size. Any size of 6 or less is accepted without a width check, so the loop never goes
    // below 6. For example, a name measuring 130 at every size from 14 to 7 ends at size 6.
    float scale = getResources().getDisplayMetrics().density;
    Paint p = new Paint();
    float maxWidthDp = 100.0f * scale;
    int origSize = 14;
    float actualWidthDp;
    for (int size = origSize; size >= 4; --size)
    {
      p.setTextSize(size);

      actualWidthDp = p.measureText(item.name) * scale;

      if (actualWidthDp <= maxWidthDp || size <= 6)
      {
        nameLabel.setTextSize(size);
        break;
      }
    }

    itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));

    crateId = options.getInt("crateId");

    int rarity = options.getInt("rarity");
    // Rarities 2, 3 and 4 each get their own badge; 1 and every other value fall back to badge 1.
    switch (rarity)
    {
      case 2:
        S8Bitmap.setImageResource(this.crateImageView, R.drawable.crate_rarity_badge_2);
        break;
      case 3:
        S8Bitmap.setImageResource(this.crateImageView, R.drawable.crate_rarity_badge_3);
        break;
      case 4:
        S8Bitmap.setImageResource(this.crateImageView, R.drawable.crate_rarity_badge_4);
        break;
      case 1:
      default:
        S8Bitmap.setImageResource(this.crateImageView, R.drawable.crate_rarity_badge_1);
        break;
    }
  }
}
