/*
 * Lays out the friend list as a three-section table. Section 0 has only a header: a social account
 * login view or an invite header. Section 1 has one loading row while the invite list is null.
 * Section 2 has one FriendRequestRowView per invite. The list arrives only through setData. Each
 * header and row recycles convertView when one is passed, casting it to the type that section
 * expects.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belratix.app.view.FriendRequestRowView;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.view.TableViewAdapter;

import java.util.ArrayList;

class FriendListViewAdapter extends TableViewAdapter {

    private Context context;
    private ArrayList<Object> suggestedGroupInvites;

    public FriendListViewAdapter(Context context, FriendListView friendListView) {
        this.context = context;
    }

    protected View getHeader(int section, View convertView, ViewGroup parent) {
        if(section == 0) {
            // The login view replaces the invite header only when RESTAURANT_STORY and the
            // MULTI_DEVICE_LOGIN config flag are both true.
            if (RootAppBase.RESTAURANT_STORY() && ConfigManager.instance().boolValue("MULTI_DEVICE_LOGIN"))
            {
                SocialAccountLoginView loginView;
                if (convertView == null)
                    loginView = new SocialAccountLoginView(context);
                else
                    loginView = (SocialAccountLoginView)convertView;
                loginView.refresh();
                return loginView;
            }

            SocialInviteViewHeader headerView;
            if (convertView == null) {
                headerView = new SocialInviteViewHeader(context);
            } else {
                headerView = (SocialInviteViewHeader)convertView;
            }
            headerView.refresh();
            return headerView;
        } else {
            // Sections 1 and 2 get a blank View as their header.
            if (convertView == null) {
                convertView = new View(context);
            }
            return convertView;
        }
    }

    /**
     * Row counts per section are 0, then 1 while the list is null (else 0), then the list size (0
     * when null). Example: null list gives (0, 1, 0); a list of 4 gives (0, 0, 4).
     */
    protected int getRows(int section) {
        if (section == 0) {
            return 0;
        }

        if (section == 1) {
            return suggestedGroupInvites == null ? 1 : 0;
        } else {
            if (suggestedGroupInvites == null) return 0;
            return suggestedGroupInvites.size();
        }
    }

    protected int getSections() {
        return 3;
    }

    protected boolean showHeaderForEmptySection(int section) {
        // Only section 0 keeps its header despite having no rows, which is how the login or invite
        // header appears at all.
        return (section == 0);
    }

    protected View getView(int section, int row, View convertView, ViewGroup parent) {
        if (section == 1) {
            if (convertView == null) {
                convertView = new EmptyRowView(context);
                ((EmptyRowView)convertView).setMessage("Loading...");
            }
            return convertView;
        }

        if (section == 2) {
            FriendRequestRowViewBase itemView;

            if (convertView == null) {
                itemView = new FriendRequestRowView(context);
            } else {
                itemView = (FriendRequestRowView)convertView;
            }
            // The row number indexes the invite list directly, and each element must be a
            // StormHashMap.
            StormHashMap group = (StormHashMap)suggestedGroupInvites.get(row);
            itemView.setup(group);
            return itemView;
        }

        // Section 0 never has rows, so only sections 1 and 2 reach a row view.
        return null;
    }

    public void setData(ArrayList<Object> data) {
        suggestedGroupInvites = data;
    }
}
