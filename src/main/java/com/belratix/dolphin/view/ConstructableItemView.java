/*
 * Shows one constructable part as a row inside a LinearLayout: a part image, name and quantity
 * labels, buttons to ask friends or buy one, and a completed mark. Both constructors run init. In
 * the layout editor's preview, init only adds a background image. At run time it inflates the row
 * layout into this view and binds the public fields that callers then fill in.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageView;

public class ConstructableItemView extends LinearLayout {

  public S8ImageView partImageView;
  public TextView partLabel;
  public TextView quantityLabel;
  public Button askFriendsButton;
  public Button buyOneButton;
  public ImageView completedImageView;

  public ConstructableItemView(Context context) {
    super(context);
    init();
  }

  public ConstructableItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  /**
   * isInEditMode is true only in the layout editor's preview, so all six public view fields stay
   * null there.
   */
  private void init() {
    if (this.isInEditMode()) {
      ImageView storageEmptyCell = new ImageView(this.getContext());
      S8Bitmap.setImageResource(storageEmptyCell, R.drawable.constructable_backgr);

      this.addView(storageEmptyCell);
    } else {
      S8LayoutInflater.getInflater(this.getContext()).inflate(R.layout.constructable_item_view, this, true);

      this.partImageView = (S8ImageView)findViewById(R.id.part_image_view);
      this.partLabel = (TextView)findViewById(R.id.part_label);
      this.quantityLabel = (TextView)findViewById(R.id.quantity_label);
      this.askFriendsButton = (Button)findViewById(R.id.ask_friends_button);
      this.buyOneButton = (Button)findViewById(R.id.buy_one_button);
      this.completedImageView = (ImageView)findViewById(R.id.completed_image_view);
    }
  }

}
