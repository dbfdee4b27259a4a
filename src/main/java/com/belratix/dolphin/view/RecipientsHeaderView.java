/*
 * Header above a recipient list that shows an item's thumbnail and two lines of text about it.
 * setWithItemId looks up the item and returns early, leaving earlier content in place, when the id
 * is unknown. Otherwise it fills the text and image; the one-argument overload passes false.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class RecipientsHeaderView extends RelativeLayout {
	
	protected S8ImageView itemImageView;
	protected TextView labelHeaderLine1;
	protected TextView labelHeaderLine2;	
	
	public RecipientsHeaderView(Context context) {
		super(context);
		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		inflater.inflate(R.layout.recipients_header_view, this, true);
		itemImageView = (S8ImageView) this.findViewById(R.id.item_image_view);
		labelHeaderLine1 = (TextView) this.findViewById(ResourceHelper.getId("label_header_line_1"));
		labelHeaderLine2 = (TextView) this.findViewById(ResourceHelper.getId("label_header_line_2"));
		
		setClickable(true);
	}

	/**
	 * With itemHave true the lines read "You need X." and "Ask your friends!"; with false they
	 * read "Send X" and "to your friends!".
	 */
	public void setHeaderWithItemName(String itemName, boolean itemHave) {
		if (itemHave) {
			labelHeaderLine1.setText("You need " + itemName + ".");
			labelHeaderLine2.setText("Ask your friends!");	
		} else {
			labelHeaderLine1.setText("Send " + itemName);
			labelHeaderLine2.setText("to your friends!");
		}
	}

	public void setWithItemId(int itemId, boolean itemHave) {
		ItemBase itemBase = ItemBase.loadById(itemId);
		// An unknown id changes neither the labels nor the image.
		if (itemBase == null) return;
		
		setHeaderWithItemName(itemBase.name, itemHave);
		String imageUrl = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(itemBase.imagePath);

		itemImageView.setImageUrl(imageUrl);
	}
	public void setWithItemId(int itemId) {
		setWithItemId(itemId, false);
	}
}
