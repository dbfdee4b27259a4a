/*
 * Inflates a layout resolved by name through ResourceHelper and keeps the friends list view from
 * it. init is protected and called from the constructor, so a subclass override runs before that
 * subclass's own field initializers.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;

public class SocialInviteView extends RelativeLayout {
    protected ListView friendsListTable;
    
	public SocialInviteView(Context context) {
		super(context);
		
		init();
	}
	
	protected void init() {
	    LayoutInflater inflater = S8LayoutInflater.getInflater(getContext()); 
        inflater.inflate(ResourceHelper.getLayout("social_invite_view"), this, true);

        // build outlets as fields
        friendsListTable = (ListView) findViewById(ResourceHelper.getId("friends_list_table"));        
	}
}
