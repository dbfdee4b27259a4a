/*
 * Shows the player's group members and invites through a NeighborListViewAdapter. refresh either
 * asks the server for group data, when the "groupMarker" key is not valid, or reads the lists
 * already held in GameContext. During a server request both lists are null, so the adapter shows a
 * loading row until didReceiveNeighborInfo delivers data. The editing flag lives here and is
 * copied into the adapter.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.model.QuestManager;

import java.util.ArrayList;

public class NeighborListView extends FrameLayout implements Refreshable 
{
    ListView neighborsListTable;
    boolean editing;
    ArrayList<StormHashMap> groupMembers;
    ArrayList<Object> groupInvites;

    public NeighborListView(Context context) {
            super(context);
            init();
    }

    public NeighborListView(Context context, AttributeSet set) {
            super(context, set);
            init();
    }

    /**
     * Server callback: copies the lists from GameContext, hands them to the adapter, asks
     * achievements to check for a server update, then redraws.
     */
    void didReceiveNeighborInfo(StormHashMap arg)
    {
        fetchGroupData();
        getAdapter().setData(groupMembers, groupInvites);

        (GameContext.instance().userAchievements()).
            checkForServerUpdate(true);
        getAdapter().notifyDataSetChanged();
    }

    void fetchGroupData()
    {
        // A null list from GameContext becomes an empty one, so the adapter shows the no-neighbor
        // message rather than the loading row.
        groupMembers = GameContext.instance().groupMembers;
        if (groupMembers == null)
            groupMembers = new ArrayList<StormHashMap>();

        groupInvites = GameContext.instance().groupInvites;
        if (groupInvites == null)
            groupInvites = new ArrayList<Object>();
    }

    NeighborListViewAdapter getAdapter()
    {
        // The cast relies on init having installed this adapter type.
        return (NeighborListViewAdapter) neighborsListTable.getAdapter();
    }

    public boolean getEditing()
    {
        return editing;
    }

    void init()
    {
            System.gc();
            S8LayoutInflater.getInflater(getContext()).inflate(R.layout.neighbor_list_view, this, true);
            neighborsListTable = (ListView) this.findViewById(R.id.neighbors_list_table);
            neighborsListTable.setAdapter(new NeighborListViewAdapter(getContext(), this));
    }

    @Override public void refresh()
    {
        // When the key is not valid, group data is requested asynchronously and the lists are
        // cleared until the callback arrives.
        if(! GameContext.instance().isKeyValid("groupMarker",30))
        {
            StormApi.instance().getGroupData(new StormApiRequestDelegate()
            {
                public void apiCalledWithResult(StormHashMap arg)
                {
                    didReceiveNeighborInfo(arg);
                }
            });

            // Null lists make the adapter show "Loading..." and zero member or invite rows.
            groupMembers = null;
            groupInvites = null;
        }
        else
        {
            fetchGroupData();
        }

        getAdapter().setData(groupMembers, groupInvites);
        getAdapter().setEditing(editing);
        getAdapter().notifyDataSetChanged();

        (QuestManager.instance()).haveNeighbors();
    }

    public void reloadData()
    {
        getAdapter().notifyDataSetChanged();
    }

    public void setEditing(boolean editing)
    {
        this.editing = editing;
        // The adapter is not notified here; the caller redraws through reloadData.
        getAdapter().setEditing(editing);
    }

}
