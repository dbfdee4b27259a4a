/*
 * Shows a captured screenshot bitmap with action buttons. Each tap first dismisses the dialog,
 * which releases the image, and then tells the delegate which action was picked. The send and
 * publish buttons are wired only if the inflated layout contains them. The publish button is
 * hidden even when present.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;

public class SaveScreenShotDialogView extends DialogView {
    private ImageView screenShotImageView;
    private ImageButton sendToFriendsButton;
    private ImageButton closeButton;
    private View saveToPhotosButton;
    private View publishToFacebookButton;
	
	/**
	 * Each button tap calls exactly one of these methods, always after the dialog has been
	 * dismissed.
	 */
	public interface Delegate {
		void saveToPhotos();
		void publishToFacebook();
		void sendToFriends();
		void discard();
	}
	
	private Delegate screenShotDelegate;

	public SaveScreenShotDialogView(Context context, Bitmap screenShot, Delegate delegate) {
		super(context);
		
		// the delegate
		this.screenShotDelegate = delegate;
		
		// inflate layout
        LayoutInflater inflater = S8LayoutInflater.getInflater(context); 
        inflater.inflate(R.layout.save_screen_shot_dialog_view, this, true);
        
        // find widgets
        screenShotImageView = (ImageView) findViewById(R.id.screen_shot_image_view);
        
        closeButton = (ImageButton) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new OnClickListener() 
        {
        	public void onClick(View view) {
        		closeButtonTapped(view);	
        	}
        });
        
        saveToPhotosButton = findViewById(R.id.save_to_photos_button);
        saveToPhotosButton.setOnClickListener(new OnClickListener() 
        {
        	public void onClick(View view) {
        		saveToPhotosTapped(view);
        	}
        });

        publishToFacebookButton = findViewById(R.id.publish_to_facebook_button);
        if(publishToFacebookButton!=null){ //不是所有的dialog都有这个按钮
        	publishToFacebookButton.setOnClickListener(new OnClickListener() 
        	{
	        	public void onClick(View view) {
	        		publishToFacebookTapped(view);
	        	}
        	});
        }
        
        sendToFriendsButton = (ImageButton) findViewById(R.id.send_to_friends_button);
        if(sendToFriendsButton!=null){ //不是所有的dialog都有这个按钮
        	sendToFriendsButton.setOnClickListener(new OnClickListener(){
	        	public void onClick(View view) {
	        		sendToFriendsTapped(view);
	        	}
        	});
        }
        
        // The bitmap is shown as given; dismiss later detaches it from the image view.
        screenShotImageView.setImageBitmap(screenShot);
        // The button is hidden right after wiring, so it does not appear even in layouts that
        // include it.
        if(publishToFacebookButton!=null){
        	publishToFacebookButton.setVisibility(View.GONE);
        }
	}
	
	/**
	 * This is the same as calling the constructor and is kept as a named factory.
	 */
	public static SaveScreenShotDialogView dialogWithImage(Context context, Bitmap screenShot, Delegate delegate) {
		return new SaveScreenShotDialogView(context, screenShot, delegate);
	}
	
	/**
	 * Dismissing first means the image is released and the dialog removed before the delegate
	 * starts its own work.
	 */
	private void sendToFriendsTapped(View view) {
		dismiss();
		screenShotDelegate.sendToFriends();
	}

	public void closeButtonTapped(View view) {
		dismiss();
		screenShotDelegate.discard();
	}
	
	/**
	 * The drawable's callback and the image are cleared so the view no longer refers to the
	 * screenshot. Nulling the field makes a second dismiss skip this block and only call super.
	 */
	public void dismiss() {
		if ( screenShotImageView != null) {
			Drawable drawable = screenShotImageView.getDrawable();
			drawable.setCallback(null);
			screenShotImageView.setImageDrawable(null);
			screenShotImageView = null;
		}
		super.dismiss();
	}

	public void publishToFacebookTapped(View view) {
		dismiss();
		screenShotDelegate.publishToFacebook();
	}

	public void saveToPhotosTapped(View view) {
		dismiss();
		screenShotDelegate.saveToPhotos();
	}
}
