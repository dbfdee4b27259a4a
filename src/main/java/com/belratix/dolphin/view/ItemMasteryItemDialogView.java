/*
 * Shows a small dialog for a single item, looked up by id; ItemMasteryItemDialogViewBase.dismiss
 * opens it for a mastery reward item. It inflates its layout, wires OK to dismiss, and fills the
 * name and thumbnail from the matching ItemBase.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class ItemMasteryItemDialogView extends DialogView {

	protected TextView itemNameLabel;
	protected S8ImageView itemImageView;
	
	public ItemMasteryItemDialogView(Context context, int itemId) {
		super(context);
		S8LayoutInflater.getInflater(getContext()).inflate(ResourceHelper.getLayout("item_mastery_item_dialog_view"), this, true);

		itemNameLabel = (TextView)this.findViewById(ResourceHelper.getId("item_name_label"));
		itemImageView = (S8ImageView)this.findViewById(ResourceHelper.getId("item_image_view"));
		this.findViewById(R.id.okay_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ItemMasteryItemDialogView.this.dismiss();
			}
		});
		
		init(itemId);
	}
	
	/**
	 * When no ItemBase matches the id, the name and image keep their inflated content.
	 */
	void init(int itemId){
		ItemBase itemBase = ItemBase.loadById(itemId);
		if(itemBase == null)
			return;
		itemNameLabel.setText(itemBase.name);
		itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(itemBase.imagePath));
	}
}
