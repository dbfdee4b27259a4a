/*
 * Dialog view that shows a guide image loaded from a URL next to a message bubble, and it lets
 * touches pass through because eatTouches is false. The constructor inflates the layout and finds
 * the image, bubble and label views before loading the image, so setMessage and message() rely on
 * that setup. hide dismisses the dialog.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;

public class GuideOverlayView extends DialogView
{
	protected String message;
	protected S8ImageView guideImageView;
	protected ImageView bubbleImage;
	protected TextView messageLabel;
	
	public GuideOverlayView(Context context, String guideImageUrl)
	{
		super(context);
		eatTouches = false;
		init(guideImageUrl);
	}
	
	public static GuideOverlayView viewWithGuideImage(Context context, String imageUrl) {
		return new GuideOverlayView(context, imageUrl);
	}
	
	public void display()
	{
		super.display();
	}
	
	public void hide()
	{
		dismiss();
	}
	
	protected void init(String guideImageUrl)
	{
		final int layoutId = ResourceHelper.getLayout("guide_overlay_view"); 
        S8LayoutInflater.getInflater(getContext()).inflate(layoutId, this, true);
		
		final int guideViewId = R.id.guide_image_view;
		guideImageView = (S8ImageView)findViewById(guideViewId);
		final int bubbleId = R.id.bubble_image;
		bubbleImage = (ImageView)findViewById(bubbleId);
		final int messageId = R.id.message_label;
		messageLabel = (TextView)findViewById(messageId);
		
		guideImageView.setImageUrl(guideImageUrl);
	}


	/**
	 * A null or empty message clears the label; any other text is set only when it differs from
	 * what the label already shows.
	 */
	public void setMessage(String msg)
	{
		if (msg == null || msg.length() == 0)
		{
			messageLabel.getText();
			messageLabel.setText(null);
		}
		else if (!msg.equals(messageLabel.getText()))
		{
			messageLabel.setText(msg);
		}
	}

	/**
	 * Reads straight from the label, so it returns what setMessage last applied, and an empty
	 * string after a clear.
	 */
	public String message()
	{
		return messageLabel.getText().toString();
	}
}
