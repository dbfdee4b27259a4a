/*
 * Shows a message dialog with an optional header image, a description, a main button and a close
 * button. The constructor inflates the layout and wires both buttons. A static getView factory
 * then calls the matching init overload, which takes resource ids, resource names or a map of the
 * same five values. The stored action string goes to DialogManager when the main button is
 * pressed.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.dolphin.utilities.DialogManager;

public class MessageDialogView extends DialogView {
	protected ImageView headerImageView;
	protected TextView descriptionLabel;
	protected ImageButton mainButton;
	protected ImageButton closeButton;
	
	protected String action;
	
	public MessageDialogView(Context context) {
		super(context);

		// getLayout runs here, during construction, so an override must not read subclass fields
		// that are not set yet. The layout must provide description_label, main_button and
		// close_button, while header_image may be absent.
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(getLayout(), this, true);
		
		headerImageView = (ImageView)findViewById(R.id.header_image);
		descriptionLabel = (TextView)findViewById(R.id.description_label);
		mainButton = (ImageButton)findViewById(R.id.main_button);
		closeButton = (ImageButton)findViewById(R.id.close_button);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MessageDialogView.this.dismiss();
			}
		});
		
		mainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainButtonClicked();
			}
		});
	}
	
	protected int getLayout() {
		return R.layout.message_dialog_view;
	}
	
	protected void init(int headerImage, String description, String buttonText, int buttonImage, String action) {
		if (headerImageView != null) {
			headerImageView.setImageResource(headerImage);
		}
		descriptionLabel.setText(description);
		// A non-empty button text clears the button image by setting resource id 0. Otherwise a
		// non-zero buttonImage is set, and 0 leaves the current image.
		if (buttonText != null && buttonText.length() > 0) {
			mainButton.setImageResource(0);
		} else if (buttonImage != 0) {
		  mainButton.setImageResource(buttonImage);
		}
		this.action = action;
		// Without an action the close button is hidden, and nothing in this class shows it again.
		if (this.action == null || this.action.length() == 0) {
			closeButton.setVisibility(View.INVISIBLE);
		}
	}
	
	protected void init(String headerImage, String description, String buttonText, String buttonImage, String action) {
		int headerImageResId;
		int buttonImageResId;
		// Names are resolved to drawable ids through ImageUtil. The header id is applied as
		// returned, while a button id of 0 is skipped.
		headerImageResId = ImageUtil.getResourceIdByName(getContext(),  headerImage);
		buttonImageResId = ImageUtil.getResourceIdByName(getContext(),  buttonImage);
		
		if (headerImageView != null) {
			headerImageView.setImageResource(headerImageResId);
		}
		descriptionLabel.setText(description);
		if (buttonText != null && buttonText.length() > 0) {
			mainButton.setImageResource(0);
		} else if (buttonImageResId != 0) {
			mainButton.setImageResource(buttonImageResId);
		}
		this.action = action;
		if (this.action == null || this.action.length() == 0) {
			closeButton.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void init(StormHashMap dict) {
		init(dict.getString("headerImage"),
				dict.getString("description"),
				dict.getString("buttonText"),
				dict.getString("buttonImage"),
			  dict.getString("action")
		);
	}
	
	public static MessageDialogView getView(Context context, String headerImage, String description, String buttonText, String buttonImage, String action) {
		MessageDialogView mdv = new MessageDialogView(context);
		mdv.init(headerImage, description, buttonText, buttonImage, action);
		return mdv;
	}
	
	public static MessageDialogView getView(Context context, int headerImage, String description, String buttonText, int buttonImage, String action) {
		MessageDialogView mdv = new MessageDialogView(context);
		mdv.init(headerImage, description, buttonText, buttonImage, action);
		return mdv;
	}
	
	public static MessageDialogView getView(Context context, StormHashMap dict) {
		MessageDialogView mdv = new MessageDialogView(context);
		mdv.init(dict);
		return mdv;
	}
	
	/**
	 * Passes a non-empty action to DialogManager with this view's context, then always dismisses.
	 */
	public void mainButtonClicked() {
		if (action != null && action.length() > 0) {
			DialogManager.instance().handleAction(getContext(), action);
		}
		dismiss();
	}
}
