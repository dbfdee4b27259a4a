/*
 * Shows the comments on one profile's wall through ProfileCommentsViewAdapter and fetches them
 * from StormApi. refresh goes to the server only when nothing has arrived yet or the last reply is
 * at least 30 seconds old. In that case it clears the list meanwhile so the adapter shows its
 * loading row. Otherwise it redraws the list it already holds.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.StormApi;

import java.util.ArrayList;

public class ProfileCommentsView extends FrameLayout implements Refreshable {
	
	String profileId;
	ArrayList<StormHashMap> commentList;
	/**
	 * Seconds since the epoch when the last reply arrived; 0 means none yet.
	 */
	int lastRefreshTime;
	ListView listView;
	
	public ProfileCommentsView(Context context, String profileId) {
		super(context);
		this.profileId = profileId;		
		init();
	}
	
	void didReceivecommentList(StormHashMap result) {
		lastRefreshTime = (int)(System.currentTimeMillis() / 1000);
		fetchcommentList(result);
		getAdapter().setcommentList(commentList);
		getAdapter().notifyDataSetChanged();
	}	
	
	@SuppressWarnings("unchecked")
	void fetchcommentList(StormHashMap result) {
		if (result == null) return;

		commentList = (ArrayList<StormHashMap>)result.get("comments");
		if (commentList == null) {
			commentList = new ArrayList<StormHashMap>();
		}
	}
	
	ProfileCommentsViewAdapter getAdapter() {
		return (ProfileCommentsViewAdapter)this.listView.getAdapter();
	}
	
	public void hardRefresh() {
		StormApi.instance().getCommentsForProfileId(this.profileId, 0, new StormApiRequestDelegate() {
			public void apiCalledWithResult(StormHashMap result) {
				didReceivecommentList(result);
			}
		});
	}
	
	void init() {		
    	LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
    	inflater.inflate(R.layout.profile_comments_view, this, true);
    	
    	this.listView = (ListView)findViewById(R.id.list_view);
    	this.listView.setAdapter(new ProfileCommentsViewAdapter(getContext(), this.profileId));
    	this.lastRefreshTime = 0;
	}
	
	public void refresh() {
		// Example: a reply stored at 1000 and now 1020 gives 20, which is under 30, so the current
		// list is reused; at 1030 a new fetch starts.
		if (lastRefreshTime == 0 || (System.currentTimeMillis() / 1000) - lastRefreshTime >= 30) {
			hardRefresh();
			commentList = null;
		} else {
			// Passing null returns at once, so this keeps the current list.
			fetchcommentList(null);			
		}
		getAdapter().setcommentList(commentList);
		getAdapter().notifyDataSetChanged();
	}

}
