/*
 * One row of the promotion menu. setup fills the title, icon, description and button label from a
 * PromotionAdMenuItem. A tap on the action button runs the ad's touch action and then notifies
 * actionDelegate. PromotionMenuViewAdapter calls setup and sets the delegate for each row it
 * binds, so both are in place before a press.
 */
package com.belratix.base.promotion.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belratix.base.promotion.model.PromotionAdMenuItem;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageView;
import com.belratix.promotion.R;

public class PromotionMenuItemView extends FrameLayout
{
    /**
     * Notified after the ad's touch action; the adapter assigns the menu here, so a tap on the row
     * also closes the menu.
     */
    public  PromotionMenuItemViewActionDelegate actionDelegate;
    protected S8ImageView gameAppImageView;
    protected TextView gameAppNameLabel;
    protected TextView descriptionLabel;
    protected Button actionButton;
    protected Button notificationButton;
    protected Button rowViewButton;
    
    private  PromotionAdMenuItem ad;
    
    public PromotionMenuItemView(Context context) {
        super(context);
        init();
    }

    public void actionButtonPressed() {
        ad.executeTouchAction();
        actionDelegate.actionButtonPressed(this);
    }

    public void init() {
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.promotion_menu_item_view, this, true);
        
        gameAppImageView = (S8ImageView)findViewById(R.id.game_app_image_view);
        gameAppNameLabel = (TextView)findViewById(R.id.game_app_name_label);
        actionButton = (Button)findViewById(R.id.action_button);
        // rowViewButton refers to the same Button as actionButton, not to a separate view.
        this.rowViewButton = this.actionButton;
        notificationButton = (Button)findViewById(R.id.notification_button);
        descriptionLabel = (TextView)findViewById(R.id.description_label);
        
        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionButtonPressed();
            }
        });
    }
    
    /**
     * Resets the button and badge first because the adapter reuses views for other rows.
     * Launchable ads get playButtonText and, when notificationBubble is positive, a badge (3 shows
     * "3"); other ads get installButtonText and no badge.
     */
    public void setup(PromotionAdMenuItem adInfo) {
        
        ad = adInfo;
        
        gameAppNameLabel.setText(ad.title);
        gameAppImageView.setImageUrl(ad.iconImageUrl);
        actionButton.setVisibility(View.VISIBLE);
        notificationButton.setVisibility(View.INVISIBLE);
        descriptionLabel.setText(ad.description);
        
        if (adInfo.launchable())
        {
            actionButton.setText(ad.playButtonText);
            if (ad.notificationBubble > 0)
            {
                notificationButton.setVisibility(View.VISIBLE);
                notificationButton.setText(String.valueOf(ad.notificationBubble));
            }
        }
        else
        {
            actionButton.setText(ad.installButtonText);
        }
        
    }
    
    public interface PromotionMenuItemViewActionDelegate {
        public void actionButtonPressed(View source);
    }
}
