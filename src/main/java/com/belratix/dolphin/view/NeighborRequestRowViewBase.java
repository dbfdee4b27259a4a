/*
 * Row view for one pending neighbor request. setWithRequestItem fills the name, level, avatar and
 * karma from the request map and stores profileId. The accept and decline buttons pass that
 * profileId to SocialActivity. Inside a SocialActivity the instance methods are called; otherwise
 * the static versions receive a null activity. init binds the views and must run before
 * setWithRequestItem.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class NeighborRequestRowViewBase extends FrameLayout 
{
    protected TextView nameLabel;
    protected TextView levelLabel;
    protected S8ImageView avatarImageView;
    protected Button acceptButton;
    protected Button declineButton;
    protected TextView karmaLabel;
    protected View karmaView;
    /**
     * Set by setWithRequestItem; until then it is null, and a button press would pass null.
     */
    protected String profileId;
    
    public NeighborRequestRowViewBase(Context context) 
    {
        super(context);
        init();
    }
    
    void acceptInvite(View view) 
    {
		Context context = this.getContext();
		// Uses the hosting SocialActivity when there is one, otherwise the static entry point with
		// no activity.
		if (context instanceof SocialActivity)
		{
			((SocialActivity) context).acceptInvite(profileId);
		}
		else
		{
			SocialActivity.acceptInvite(null, profileId);
		}
    }


    protected void init() 
    {
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.neighbor_request_row_view, this, true);
        
        nameLabel = (TextView) findViewById(R.id.name_label);
        levelLabel = (TextView) findViewById(R.id.level_label);
        acceptButton = (Button) findViewById(R.id.accept_button);
        declineButton = (Button) findViewById(R.id.decline_button);
        
        acceptButton.setOnClickListener(new OnClickListener() 
        {
            public void onClick(View view) 
            {
                acceptInvite(view);
            }
        });
        
        declineButton.setOnClickListener(new OnClickListener() 
        {
            public void onClick(View view) 
            {
                rejectInvite(view);
            }
        });

        // findViewById returns null when the layout lacks an id; setWithRequestItem checks these
        // two views for null before using them.
        avatarImageView = (S8ImageView)findViewById(R.id.avatar_image_view);
        karmaLabel = (TextView)findViewById(R.id.karma_label);
    }
    
    void rejectInvite(View view) 
    {
		Context context = this.getContext();
		if (context instanceof SocialActivity)
		{
			((SocialActivity) context).rejectInvite(profileId);
		}
		else
		{
			SocialActivity.rejectInvite(null, profileId);
	}
    }
 

    public void setWithRequestItem(StormHashMap item)
    {
        profileId = item.getString("profileId");
        String neighborName = item.getName("name");
        int level = item.getInt("level");
        
        nameLabel.setText(neighborName);
        // The "Level " prefix is fixed, so level 12 shows as "Level 12".
        levelLabel.setText("Level "+level);

        int karmaAmount = item.getInt("karmaAmount");
        String avatar = item.getString("avatar");

        if(avatarImageView!=null)
            avatarImageView.setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(avatar));

        // Shows the karma level computed by KarmaHelper, not the raw karma amount.
        if(karmaLabel!=null)
            karmaLabel.setText(String.valueOf(KarmaHelper.getKarmaLevel(karmaAmount)));

    }
}
