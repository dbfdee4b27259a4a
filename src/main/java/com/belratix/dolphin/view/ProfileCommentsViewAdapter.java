/*
 * Adapter for the profile comment list: one section with a WallCommentHeader and one WallRowView
 * per comment map. When the list is null it shows a single "Loading..." row, and when it is empty
 * a single no-messages row, so the table never has zero rows.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belratix.base.StormHashMap;
import com.belratix.base.view.TableViewAdapter;

import java.util.ArrayList;

class ProfileCommentsViewAdapter extends TableViewAdapter {
	private ArrayList<StormHashMap> commentList;
	private Context context;
	private String profileId;
	
	public ProfileCommentsViewAdapter (Context context, String profileId) {
		this.context = context;
		this.profileId = profileId;
	}
	
	@Override
	protected View getHeader(int section, View cell, ViewGroup parent) {
		if (cell == null) {
			return new WallCommentHeader(this.context, this.profileId);
		}
		return cell;
	}
	
	@Override
	protected int getSections() {
		return 1;
	}
	
	@Override
	protected int getRows(int section) {
		if (this.commentList == null || this.commentList.isEmpty()) {
			return 1;
		} else {
			return this.commentList.size();
		}
	}
	
	@Override
	protected View getView(int section, int rows, View cell, ViewGroup parent) {
		WallRowView view = null;
		
		if (this.commentList == null || this.commentList.isEmpty()) {
			// Cells are reused only if they are WallRowViews; anything else is replaced.
			if (cell == null || !(cell instanceof WallRowView)) {
				view = new WallRowView(context);
			} else {
				view = (WallRowView)cell;
			}
			if (commentList == null) {
				view.setWithProfileId("", "", "", "Loading...", "", 0);
			} else {
				view.setWithProfileId("", "", "", "No one has written any messages yet.", "", 0);
			}
			
			return view;
		} else {
			if (cell == null || !(cell instanceof WallRowView)) {
				view = new WallRowView(context);
			} else {
				view = (WallRowView)cell;
			}				
		}
		
		// Each row shows the sender name, sender id, rich text, story id and creation time from
		// the comment map, along with this profile's id.
		StormHashMap comment = this.commentList.get(rows);
		view.setWithProfileId(this.profileId,
				comment.getName("fromName"), 
			comment.getString("fromId"),
				comment.getString("richText"),
				comment.getString("storyId"),
				comment.getInt("createdTime"));
		
		return view;
	}
	
	public void setcommentList(ArrayList<StormHashMap> commentList) {
		this.commentList = commentList;
	}
}
