/*
 * Dialog showing a header image, a description, an offer title and description, a main button and
 * a close button. It is built through the getView factories, which construct the view and then
 * call init with either explicit values or a StormHashMap. That map is read for headerImage,
 * description, offerTitle, offerDescription, buttonImage and action. The close button always
 * dismisses, while the main button dismisses only when there is no action or DialogManager reports
 * the action handled.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.dolphin.utilities.DialogManager;

public class RedeemDialogView extends DialogView {
	protected ImageView headerImageView;
	protected TextView descriptionLabel;
	protected TextView offerTitleLabel;
	protected TextView offerDescriptionLabel;
	
	protected Button mainButton;
	protected ImageButton closeButton;
	
	/**
	 * Action name passed to DialogManager when the main button is pressed; null or empty means the
	 * button just closes the dialog.
	 */
	protected String action;
	
	public RedeemDialogView(Context context) {
		super(context);
		
		LayoutInflater inflater = S8LayoutInflater.getInflater(context);
		View viewContent = inflater.inflate(R.layout.redeem_dialog_view, null, false);
		headerImageView = (ImageView) viewContent.findViewById(R.id.header_image);
		descriptionLabel = (TextView) viewContent.findViewById(R.id.description_label);
		offerTitleLabel = (TextView) viewContent.findViewById(R.id.offer_title_label);
		offerDescriptionLabel = (TextView) viewContent.findViewById(R.id.offer_description_label);
		
		mainButton = (Button) viewContent.findViewById(R.id.main_button);
		
		closeButton = (ImageButton) viewContent.findViewById(R.id.close_button);
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				RedeemDialogView.this.dismiss();
			}
		});
			
		mainButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				RedeemDialogView.this.mainButtonClicked();
			}
		});
		
		addView(viewContent);
	}
	
	/**
	 * The header image is given by name and resolved to a resource id. A mainButtonImage of 0
	 * keeps the layout's button look and text; any other id replaces the background and clears the
	 * text.
	 */
	protected void init(String headerImage, String description, String offerTitle, String offerDescription, int mainButtonImage, String action) {
		int imageResId = ImageUtil.getResourceIdByName(this.getContext(), headerImage);
		S8Bitmap.setImageResource(headerImageView, imageResId);
		descriptionLabel.setText(description);
		offerTitleLabel.setText(offerTitle);
		offerDescriptionLabel.setText(offerDescription);
		
		
		if (mainButtonImage != 0) {
			S8Bitmap.setBackgroundResource(mainButton, mainButtonImage);
			mainButton.setText("");
		}
		this.action = action;
	}
	
	public void mainButtonClicked() {
		// Short-circuiting means handleAction is called only for a non-empty action; if it returns
		// false the dialog stays open.
		if (action == null || action.length() == 0 || DialogManager.instance().handleAction(getContext(), action)) {
			this.dismiss();
		}
	}
	
	public static RedeemDialogView getView(Context context, String imageName, String description, String offerTitle, String offerDescription, int mainButtonImage, String action) {
		RedeemDialogView view = new RedeemDialogView(context);
		view.init(imageName, description, offerTitle, offerDescription, mainButtonImage, action);
		return view;
	}
	
	public static RedeemDialogView getView(Context context, StormHashMap dialogArgs) {
		RedeemDialogView view = new RedeemDialogView(context);
		view.init(dialogArgs);
		return view;
	}
	
	/**
	 * A missing buttonImage key is expected to read as 0, which keeps the default button, though
	 * that depends on StormHashMap.getInt.
	 */
	@Override
	public void init(StormHashMap dialogArgs) {
		init(dialogArgs.getString("headerImage"), dialogArgs.getString("description"), dialogArgs.getString("offerTitle"), dialogArgs.getString("offerDescription"), dialogArgs.getInt("buttonImage"), dialogArgs.getString("action"));
	}
}
