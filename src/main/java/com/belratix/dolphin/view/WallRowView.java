/*
 * Shows one row of a profile wall: sender name, message, age of the message, an arrow to visit the
 * sender, and a delete button. setWithProfileId fills the row. The name and the arrow both close
 * the hosting ProfileActivity or VisitingActivity and then open the sender's board. Delete works
 * only inside ProfileActivity, which deletes the message and refreshes.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.activity.VisitingActivity;

public class WallRowView extends RelativeLayout {
	
	/**
	 * Whose wall this row belongs to. The value "me" is what enables deletion.
	 */
	String profileId;
	
	/**
	 * Sender id passed to gotoFriendsBoard. It is null until setWithProfileId runs.
	 */
	String fromId;
	
	String messageId;
	
	TextView nameLabel;
	
	TextView messageLabel;
	
	TextView dateLabel;
	
	ImageButton removeCommentButton;	
	
	ImageView arrowImage;
	
	public WallRowView(Context context) {
		super(context);
		
		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		inflater.inflate(R.layout.wall_row_view, this, true);		
		
		nameLabel = (TextView)findViewById(R.id.name_label);
		
		nameLabel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				goToFriendsFarm(arg0);
			}
		});
		
		messageLabel = (TextView)findViewById(R.id.message_label);
		
		dateLabel = (TextView)findViewById(R.id.date_label);
		
		removeCommentButton = (ImageButton)findViewById(R.id.remove_comment_button);	
		
		arrowImage = (ImageView)findViewById(R.id.small_right_arrow);
		arrowImage.setVisibility(INVISIBLE);
		
		arrowImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				goToFriendsFarm(arg0);
			}
		});
		
		removeCommentButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				removeComment(arg0);
			}
		});
	}
	
	protected void goToFriendsFarm(View v){

		if(getContext() instanceof ProfileActivity){
					
			((ProfileActivity)getContext()).dismissed(v);			
		}else if(getContext() instanceof VisitingActivity){
		
			((VisitingActivity)getContext()).dismissed(v);
		}
		// The board switch happens even when the host is neither activity, in which case nothing
		// is dismissed first.
		CallCenter.getGameActivity().gotoFriendsBoard(fromId);			
	}
	
    protected void removeComment(View v){
		
		if(getContext() instanceof ProfileActivity){
			
			ProfileActivity profileActivity = (ProfileActivity)getContext();
			profileActivity.deleteComment(messageId);
			profileActivity.refresh();
		}
	}
	
	public void setWithProfileId(String id, String name, String fromId,String content,String messageId,int createdAt){
		
		profileId = id;
		
		this.fromId = fromId;
				
		// An empty profile id hides the name and the arrow, though both click listeners stay
		// attached.
		if (id.length() > 0){
			nameLabel.setVisibility(VISIBLE);
			arrowImage.setVisibility(VISIBLE);
			nameLabel.setText(name);
		}else{
			nameLabel.setVisibility(INVISIBLE);
			arrowImage.setVisibility(INVISIBLE);
		}
		
		messageLabel.setText(content);
		
		this.messageId = messageId;
		
		// Delete appears only on the user's own wall and never for message id "-1". GONE rather
		// than INVISIBLE means the hidden button takes no layout space.
		if (profileId.equals("me") && !messageId.equals("-1")){
			removeCommentButton.setVisibility(VISIBLE);
		}else{
			removeCommentButton.setVisibility(GONE);
		}
		
		// Cleared first, so the label is blank whenever the checks below return early.
		dateLabel.setText("");
		
		if (createdAt <= 0)
			return;
		
		int now = GameContext.instance().now();
		// Example: now 1000 and createdAt 940 give 60, which is turned into friendly text. A
		// createdAt later than now gives a negative value and leaves the date blank.
		int lastVisitAt = now - createdAt;
        if (lastVisitAt >= 0) {
        	String friendlyTime = StringUtil.friendlyStringForTimeInterval(lastVisitAt);
        	dateLabel.setText(friendlyTime);
        }
	}
}
