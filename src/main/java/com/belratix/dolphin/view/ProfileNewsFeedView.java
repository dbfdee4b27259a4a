/*
 * Inflates a layout holding one list and backs it with a NewsFeedListViewAdapter built for the
 * same profile id; refresh hands straight off to that adapter.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.Refreshable;

public class ProfileNewsFeedView extends FrameLayout implements Refreshable {
	
	public String profileId;
	protected ListView wallTable;
	protected NewsFeedListViewAdapter wallTableAdapter;

	public ProfileNewsFeedView(Context context, String profileId) {
		super(context);
		this.profileId = profileId;

		S8LayoutInflater.getInflater(getContext()).inflate(R.layout.profile_newsfeed_view, this, true);
		
		wallTable = (ListView) findViewById(R.id.newsfeed_table);
		wallTableAdapter = new NewsFeedListViewAdapter(context, this.profileId);
		wallTable.setAdapter(wallTableAdapter);
	}
	
	/**
	 * Same as calling the constructor directly.
	 */
	public static ProfileNewsFeedView viewWithProfileId(Context context, String profileId) {
		return new ProfileNewsFeedView(context, profileId);
	}
	
	public void refresh() {
		wallTableAdapter.refresh();
	}

	/**
	 * Does nothing.
	 */
	public void playTapSound() {}

}
