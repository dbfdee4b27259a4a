/*
 * Displays one news-feed entry with the sender's name, the message text and its age. Tapping the
 * name or the arrow opens the sender's board, and the remove button deletes the comment. The
 * constructor calls init, which inflates getLayout() and attaches the listeners; subclasses can
 * override getLayout and getVisitListener to change both. The listeners read fromId and messageId,
 * which only setUp stores, so taps act on whatever setUp last supplied.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ProfileActivity;

public class NewsFeedRowView extends FrameLayout {

	protected String fromId;

	protected TextView nameButton;

	protected TextView messageLabel;

    protected ImageButton removeCommentButton;

    protected ImageView arrowImage;

	protected TextView dateLabel;

	protected String messageId;
	
	protected String profileId;

	public NewsFeedRowView(Context context) {
		super(context);
		this.init();
	}

	protected int getLayout() {
		return R.layout.news_feed_row_view;
	}

	/**
	 * Acts only inside ProfileActivity: it dismisses that screen and then asks the game activity
	 * for the friends board of fromId.
	 */
	protected View.OnClickListener getVisitListener() {
		return new OnClickListener() {
			public void onClick(View v) {
				if (getContext() instanceof ProfileActivity) {
				    ((ProfileActivity)getContext()).dismissed(v);
				    ((CallCenter.getGameActivity())).gotoFriendsBoard(NewsFeedRowView.this.fromId);
				}
			}
		};
	}

	protected void init() {
		LayoutInflater inflater = S8LayoutInflater
				.getInflater(this.getContext());
		inflater.inflate(this.getLayout(), this, true);

		this.nameButton = (TextView) this.findViewById(R.id.name_button);
		this.messageLabel = (TextView) this.findViewById(R.id.message_label);
		this.removeCommentButton = (ImageButton)this.findViewById(R.id.remove_comment_button);
        this.arrowImage = (ImageView)this.findViewById(R.id.arrow_button);
		this.dateLabel = (TextView) this.findViewById(R.id.date_label);

		// The same listener instance serves both the name and the arrow, so both lead to the same
		// board.
		OnClickListener visitListener = this.getVisitListener();
		this.nameButton.setOnClickListener(visitListener);
        this.arrowImage = (ImageView)this.findViewById(R.id.arrow_button);
        this.arrowImage.setOnClickListener(visitListener);

        // The remove button may be missing from the layout; its listener is attached only when it
        // exists.
        if (this.removeCommentButton != null) {
            this.removeCommentButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (getContext() instanceof ProfileActivity) {
                        ((ProfileActivity)getContext()).deleteComment(messageId);
                    }
                }
            });
		}
	}

    public void playTapSound() {
        AppBase.instance().playTapSound();
    }
	
    public void setUp(String profileId, String name, String fromId,
            String message, String messageId, int createdTime) {
        this.profileId = profileId;
        this.fromId = fromId;

        // An empty profileId marks a status row, such as loading or no news, so the name and arrow
        // are hidden and the name text is left unchanged.
        if (profileId.length() > 0) {
            this.nameButton.setVisibility(View.VISIBLE);
            this.arrowImage.setVisibility(View.VISIBLE);
            this.nameButton.setText(name);
        } else {
            this.nameButton.setVisibility(View.INVISIBLE);
            this.arrowImage.setVisibility(View.INVISIBLE);
        }
        this.messageLabel.setText(message);
        this.messageId = messageId;

        // The remove button appears only on one's own feed ("me") and only for messages whose id
        // is not "-1". For example, a status row with an empty profileId always hides it.
        if (this.profileId.equals("me") && !this.messageId.equals("-1")){
            this.removeCommentButton.setVisibility(View.VISIBLE);
        } else {
            this.removeCommentButton.setVisibility(View.GONE);
        }
        
        // The date is cleared first so that a reused row never keeps an older entry's age.
        this.dateLabel.setText("");

        // For example, if GameContext.now() returns 1000 and createdTime is 940, the interval 60
        // is formatted by friendlyStringForTimeInterval. A zero or future time leaves the date
        // blank.
        if (createdTime > 0) {
            int timeInterval = GameContext.instance().now() - createdTime;

            if (timeInterval > 0) {
                this.dateLabel.setText(StringUtil
                        .friendlyStringForTimeInterval(timeInterval));
            }
        }
    }
}
