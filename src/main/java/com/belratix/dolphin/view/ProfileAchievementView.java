/*
 * Lists every achievement from GameContext in a ListView, one row per achievement, sorted by
 * ascending displayOrder. The list is copied and sorted once in init. refresh only asks the
 * adapter to redraw, so achievements added to GameContext later appear only in a newly created
 * view. The inner adapter reads through achievements(), giving zero rows when GameContext had no
 * achievements.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.TableViewAdapter;
import com.belratix.dolphin.model.Achievement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProfileAchievementView extends RelativeLayout implements Refreshable {
	protected List<Achievement> achievements;
    protected ListView achievementTable;
    protected String profileId;
    protected boolean loaded;
    
	public static ProfileAchievementView viewWithProfileId(Context context, String profileId) {
		return new ProfileAchievementView(context, profileId);
	}
	
	public ProfileAchievementView(Context context, String profileId) {
		super(context);
		this.init(profileId);
	}
	
	
	public List<Achievement> achievements() {
		return achievements;
	}


	/**
	 * A single section whose header is an empty placeholder View and whose rows are
	 * AchievementRowViews.
	 */
	protected class ProfileAchievementViewAdapter extends TableViewAdapter {

		@Override
		protected int getRows(int section) {
			if (achievements() == null) {
				return 0;
			} else {
				return achievements().size();
			}
		}
		
		@Override
		protected int getSections() {
			return 1;
		}
		
		@Override
		protected View getHeader(int section, View cell, ViewGroup parent) {
            if (cell == null) {
            	return new View(getContext());
            }	
            
            return cell;
		}
		
		@Override
		protected View getView(int section, int row, View cell, ViewGroup parent) {
			// A new row is created only when no cell is offered for reuse; either way it is filled
			// with this row's achievement.
			if (cell == null) {
				AchievementRowView achievementRowView = new AchievementRowView(getContext());
				cell = achievementRowView;
				achievementRowView.setWithAchievement(achievements().get(row));
			} else {
				((AchievementRowView)cell).setWithAchievement(achievements().get(row));
			}
			
			return cell;
		}
	}


	protected void init(String profileId) {
    	LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
    	inflater.inflate(ResourceHelper.getLayout("profile_achievement_view"), this, true);

		this.profileId = profileId;			
		
		GameContext context = GameContext.instance();
		
		if (context.achievements == null) {
			this.achievements = null;
		} else {
			this.achievements = new ArrayList<Achievement>(context.achievements.values());
			// Example: displayOrder values 3, 1, 2 end up as 1, 2, 3.
			Collections.sort(this.achievements, new Comparator<Achievement>() {

				@Override
				public int compare(Achievement lhs, Achievement rhs) {
					return lhs.displayOrder - rhs.displayOrder;
				}});
		}
		this.achievementTable = (ListView)findViewById(ResourceHelper.getId("achievement_table"));
		// The adapter is set after the list is built, and refresh later reaches it again through
		// getAdapter.
		this.achievementTable.setAdapter(new ProfileAchievementViewAdapter());
	}
	
	ProfileAchievementViewAdapter getAdapter() {
		return (ProfileAchievementViewAdapter)this.achievementTable.getAdapter();
	}
	
	@Override
	public void refresh() {
		getAdapter().notifyDataSetChanged();
	}

}
