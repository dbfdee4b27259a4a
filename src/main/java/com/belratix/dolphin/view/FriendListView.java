/*
 * Shows the suggested group invites in a ListView whose adapter is a FriendListViewAdapter. On
 * refresh, if GameContext's "groupMarker" key is not valid (checked with 30), it asks StormApi for
 * group data and clears the list so the adapter shows its loading row. Otherwise it reads the
 * cached invites straight from GameContext. When the request answers, didReceiveGroupInfo reads
 * the invites from GameContext again and pushes them to the adapter. init must run before any
 * adapter access, since getAdapter casts the ListView's adapter.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.StormApi;

import java.util.ArrayList;

public class FriendListView extends FrameLayout implements Refreshable {

    ListView friendsListTable;
    boolean editing;
    ArrayList<Object> suggestedGroupInvites;

    public FriendListView(Context context) {
        super(context);
        init();
    }

    /**
     * Callback from the StormApi request started in refresh; the list comes from GameContext,
     * which the request is expected to have filled, not from the response map.
     */
    void didReceiveGroupInfo(StormHashMap response) {
        fetchGroupData();
        getAdapter().setData(suggestedGroupInvites);
        getAdapter().notifyDataSetChanged();
    }

    void fetchGroupData() {
        suggestedGroupInvites = GameContext.instance().suggestedGroupInvites;
        // A missing cached list becomes an empty one, so the adapter drops its "Loading..." row
        // (section 1 has a row only while the list is null) and shows no invite rows.
        if (suggestedGroupInvites == null) {
            suggestedGroupInvites = new ArrayList<Object>();
        }
    }

    FriendListViewAdapter getAdapter() {
        // Only valid after init has installed the adapter.
        return (FriendListViewAdapter)friendsListTable.getAdapter();
    }

    void init() {
        System.gc();
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.neighbor_list_view, this, true);
        friendsListTable = (ListView)findViewById(R.id.neighbors_list_table);
        friendsListTable.setAdapter(new FriendListViewAdapter(getContext(), this));
    }

    @Override
    public void refresh() {
        if (!GameContext.instance().isKeyValid("groupMarker", 30)) {
            StormApi.instance().getGroupData(new StormApiRequestDelegate() {
                @Override
                public void apiCalledWithResult(StormHashMap response) {
                    FriendListView.this.didReceiveGroupInfo(response);
                }
            });
            // Null is what makes the adapter show one loading row in section 1 and zero rows in
            // section 2 until didReceiveGroupInfo supplies a list.
            suggestedGroupInvites = null;
        } else {
            fetchGroupData();
        }

        getAdapter().setData(suggestedGroupInvites);
        getAdapter().notifyDataSetChanged();
    }

    public void reloadData() {
        getAdapter().notifyDataSetChanged();
    }
}
