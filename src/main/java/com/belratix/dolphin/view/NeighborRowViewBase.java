/*
 * Builds one row of a neighbor list. The constructor inflates the row layout, caches its child
 * views and wires the gift, visit and delete buttons to their handlers. setUp copies one
 * neighbor's values from a StormHashMap into the labels and keeps profileId, accountId and
 * canSendGift for later taps. The editing flag decides whether the row offers gift and visit or
 * only delete, and setUp re-applies it so a reused row keeps its mode. Visit and remove pass
 * profileId to the hosting SocialActivity, while the gift tap goes through CallCenter to open a
 * gift screen.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.Locale;

public class NeighborRowViewBase extends FrameLayout 
{

    protected S8ImageView avatarImageView;

    protected TextView nameLabel;

    protected TextView levelLabel;

    protected View karmaView;

    protected TextView karmaLabel;

    protected View giftButton;

    protected Button visitButton;

    protected Button deleteButton;

    /**
     * Passed to SocialActivity for visiting and removal; it is assigned only in setUp, so it stays
     * null until then.
     */
    protected String profileId;

    /**
     * Recipient handed to the gift screen; it is 0 until setUp runs.
     */
    protected int accountId;

    /**
     * When true, setEditing and setUp show only the delete button and hide gift and visit.
     */
    protected boolean editing;

    /**
     * Copied from the row data in setUp; it selects between opening the gift screen and showing
     * the already-sent dialog, and it sets the gift button's alpha.
     */
    protected boolean canSendGift;

    public NeighborRowViewBase(Context context)
    {
        super(context);

        LayoutInflater inflater = S8LayoutInflater.getInflater(this.getContext());
        // Passing true attaches the inflated views to this row, so the findViewById calls below
        // can find them.
        inflater.inflate(R.layout.neighbor_row_view, this, true);

        this.avatarImageView = (S8ImageView)this.findViewById(R.id.avatar_image_view);
        this.nameLabel = (TextView)this.findViewById(R.id.name_label);
        this.levelLabel = (TextView)this.findViewById(R.id.level_label);
        this.karmaView = this.findViewById(R.id.karma_view);
        this.karmaLabel = (TextView)this.findViewById(R.id.karma_label);

        this.giftButton = this.findViewById(R.id.gift_button);
        // The gift button is the only child looked up here whose absence is tolerated; visit and
        // delete are used without a check.
        if (this.giftButton != null) {
            // Mutate the drawable so alpha changes don't affect other users of the same resource
            if (this.giftButton instanceof ImageView && ((ImageView)this.giftButton).getDrawable() != null) {
                ((ImageView)this.giftButton).getDrawable().mutate();
            } else if (this.giftButton.getBackground() != null) {
                this.giftButton.getBackground().mutate();
            }
            
            // A tap only forwards to giftButtonTapped, so subclasses can change the behavior by
            // overriding that method.
            this.giftButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    NeighborRowViewBase.this.giftButtonTapped();
                }
            });
        }

        this.visitButton = (Button)this.findViewById(R.id.visit_button);
        this.visitButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                NeighborRowViewBase.this.visit();
            }
        });

        this.deleteButton = (Button)this.findViewById(R.id.delete_button);
        this.deleteButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                NeighborRowViewBase.this.remove();
            }
        });
    }

    /**
     * The CallCenter values are stored under the GiftActivity key before the intent is built, so
     * the gift screen can read its recipient and its return page and animations when it starts.
     * The cast to S8Activity requires this row to be hosted in one.
     */
    protected void giftButtonTapped() {
        if (this.canSendGift) {
            CallCenter.set("GiftActivity", "recipientAccountId", this.accountId);
            CallCenter.set("GiftActivity", "onClosePageName", "SocialActivity");
            CallCenter.set("GiftActivity", "onCloseEnterAnimation", R.anim.slide_right);
            CallCenter.set("GiftActivity", "onCloseExitAnimation", R.anim.slide_in_to_right);
            Intent i = CallCenter.getActivityIntent(this.getContext(), "GiftActivity");
            ((S8Activity)this.getContext()).transitToActivity(i, R.anim.slide_out_from_right, R.anim.slide_left, AppBase.menuSlideInSound);
        } else {
            // Locale.ENGLISH keeps the formatting independent of the device locale; the neighbor's
            // name comes from the label that setUp filled.
            MessageDialogView.getView(this.getContext(), "header_failure.png", String.format(Locale.ENGLISH, "You have already sent a gift to %s today. You can send them another gift tomorrow.", this.nameLabel.getText()), "", "", "").show();
        }
    }
    
	/**
	 * Switches the row between normal and editing mode without touching the gift button's alpha,
	 * which only setUp sets.
	 */
	public void setEditing(boolean editing) {
        this.editing = editing;
        
		if (editing) {
	        this.giftButton.setVisibility(View.INVISIBLE);
	        this.visitButton.setVisibility(View.INVISIBLE);
	        this.deleteButton.setVisibility(View.VISIBLE);
		} else {
	        this.giftButton.setVisibility(View.VISIBLE);
	        this.visitButton.setVisibility(View.VISIBLE);
	        this.deleteButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * In any context other than SocialActivity the delete tap does nothing.
	 */
	protected void remove() {
		if (this.getContext() instanceof SocialActivity) {
			((SocialActivity)getContext()).removeGroupMember(this.profileId);
		}
	}

	/**
	 * Reads the keys profileId, accountId, name, level, karmaAmount, avatar and canSendGift from
	 * the group map, then refreshes every view, so it can be called again on a reused row.
	 */
	public void setUp(StormHashMap group)
    {
        this.profileId = group.getString("profileId");
        this.accountId = group.getInt("accountId");
        String name = group.getName("name");
        int level = group.getInt("level");
        int karmaAmount = group.getInt("karmaAmount");
        String avatar = group.getString("avatar");
        this.canSendGift = group.getBoolean("canSendGift");
        
        S8ImageView img = this.avatarImageView;
        // The avatar view is optional in the layout; when it is absent the avatar value is read
        // but not shown.
        if (img != null) {
            this.avatarImageView.setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(avatar));
        }
        this.nameLabel.setText(name);
        this.levelLabel.setText("Level " + level);
        // The label shows the level that KarmaHelper derives from karmaAmount, not the raw amount.
        if (this.karmaLabel != null) {
            this.karmaLabel.setText(String.valueOf(KarmaHelper.getKarmaLevel(karmaAmount)));
        }
        
        // Visibility is set again here so that a recycled row matches the current editing flag.
        if (this.editing) {
            this.giftButton.setVisibility(View.INVISIBLE);
            this.visitButton.setVisibility(View.INVISIBLE);
            this.deleteButton.setVisibility(View.VISIBLE);
        } else {
            this.giftButton.setVisibility(View.VISIBLE);
            this.visitButton.setVisibility(View.VISIBLE);
            this.deleteButton.setVisibility(View.INVISIBLE);
            
            // Dim the gift button when no gift can be sent
            if (this.canSendGift != true) {
                // Alpha is set in both branches so that a row dimmed for one neighbor becomes
                // opaque again when reused for another. Because the constructor mutated the
                // drawable, the value 128 (about half of 255) dims only this row.
                if (this.giftButton instanceof ImageView) {
                    ((ImageView)this.giftButton).setAlpha(128);
                } else {
                    // A gift button that is not an ImageView is expected to have a background at
                    // this point.
                    this.giftButton.getBackground().setAlpha(128);
                }
            } else {
                if (this.giftButton instanceof ImageView) {
                    ((ImageView)this.giftButton).setAlpha(255);
                } else {
                    this.giftButton.getBackground().setAlpha(255);
                }
            }
        }
    }
	
	/**
	 * As with remove, this works only when the row is hosted by SocialActivity.
	 */
	protected void visit() {
		if (this.getContext() instanceof SocialActivity) {
			((SocialActivity)getContext()).visit(this.profileId);
		}
	}
}
