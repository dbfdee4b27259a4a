/*
 * Provides the text field and post button for writing a comment on a profile wall. The button and
 * the keyboard's Done action both go through sendWallMessage, which requires the user to have a
 * name. Without a name it opens a name-change dialog with this header as its delegate, and
 * dialogDidClose checks the name again before sending. sendMessage hides the keyboard, rejects
 * empty or multi-line text, passes the message and profileId to the hosting activity, and clears
 * the field.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.activity.VisitingActivity;

public class WallCommentHeader extends RelativeLayout implements DialogView.Delegate {
	
	protected EditText messageLabel;
	protected Button button;
	/**
	 * Id of the wall being commented on. It is passed unchanged to postComment.
	 */
	protected String profileId;

	public WallCommentHeader(Context context,String id) {
		super(context);
		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		inflater.inflate(R.layout.wall_comment_header, this, true);
		
		messageLabel = (EditText)findViewById(R.id.message_label);
		button = (Button)findViewById(R.id.post_comment_button);
		
		profileId = id;
		
		// Kindle Fire: adjust messageLabel padding
		if ("Kindle Fire".equals(Build.MODEL)){
			messageLabel.setPadding(4,1,0,2);
		}

		messageLabel.setOnEditorActionListener(new TextView.OnEditorActionListener() {			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
						sendWallMessage();
						// Returning true consumes the Done action. Other actions get the default
						// handling.
						return true;
				}
				
				return false;
			}
		});
				
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				sendWallMessage();
			}
		});		
	}
	
	private void sendMessage() {
		// Focus and the keyboard are dropped before validation, so they go away even when nothing
		// is sent.
		messageLabel.clearFocus();
		
		InputMethodManager imm =  (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
		
		String message = messageLabel.getText().toString();
		if (message == null || message.length() == 0)
			return;
		
		// Any newline makes the comment invalid. An error dialog is shown and the text stays in
		// the field so it can be edited.
		if (message.indexOf('\n') >= 0)
		{
			String errorMessage = getResources().getString(R.string.need_valid_wall_comment);
			DialogView dialog = MessageDialogView.getViewWithFailureMessage(getContext(), errorMessage);
			dialog.show();
			return;
		}
			
		
		// Only these two host activities can post. In any other context the message goes nowhere,
		// but the field is still cleared below.
		if(getContext() instanceof ProfileActivity){						
			((ProfileActivity)getContext()).postComment(message, profileId);			
		}else if(getContext() instanceof VisitingActivity){
			((VisitingActivity)getContext()).postComment(message, profileId);
		}	
		
		messageLabel.setText("");
	}

	@Override
	public void dialogDidClose(View view) {
		// Runs when the name dialog closes. If the user still has no name, a failure overlay is
		// shown instead of posting.
		if (GameContext.instance().userInfo.name != null && GameContext.instance().userInfo.name.length() > 0){
			sendMessage();
		}else{
			StormHashMap data = new StormHashMap();
			data.put("headerImage", "header_failure.png");
			data.put("description", getResources().getString(R.string.wall_need_name));
			ViewUtil.showOverlay(MessageDialogView.getView(getContext(), data));
		}		
	}
	
	public void sendWallMessage(){
		if (GameContext.instance().userInfo.name != null && GameContext.instance().userInfo.name.length() > 0){
			sendMessage();
		}else{
			DialogView dialog = new ChangeUserNameDialogView(AppBase.instance().currentActivity());
			dialog.setDelegate(this);
			ViewUtil.showOverlay(dialog);
		}		
	}

}
