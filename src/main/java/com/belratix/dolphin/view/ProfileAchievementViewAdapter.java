/*
 * Feeds a profile's achievements into a single-section table: one row per achievement, an empty
 * header view, and rows drawn by reused AchievementRowView instances.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belratix.base.view.TableViewAdapter;
import com.belratix.dolphin.model.Achievement;

class ProfileAchievementViewAdapter extends TableViewAdapter {
    ProfileAchievementViewAdapter(Context context, ProfileAchievementView achievementView) {
        this.context = context;
        this.profileAchievementView = achievementView;
    }

    @Override
    protected int getSections() {
        return 1;
    }

    @Override
    protected int getRows(int section) {
        // A null achievement list shows as zero rows rather than failing.
        return profileAchievementView.achievements() == null ? 0 : profileAchievementView.achievements().size();
    }

    @Override
    protected View getHeader(int section, View header, ViewGroup parent) {
        if (header == null) {
            header = new View(context);
        }

        return header;
    }

    @Override
    protected View getView(int section, int row, View view, ViewGroup parent) {
        AchievementRowView arv = null;
        // New row views are made only when none is passed in for reuse; a passed-in view is cast
        // to AchievementRowView and refilled with the achievement at this row index.
        if (view == null) {
            arv = new AchievementRowView(context);
            view = arv;
        } else {
            arv = (AchievementRowView) view;
        }

        Achievement achievement = profileAchievementView.achievements().get(row);
        arv.setWithAchievement(achievement);

        return view;
    }

    private Context context;
    private ProfileAchievementView profileAchievementView;
}
