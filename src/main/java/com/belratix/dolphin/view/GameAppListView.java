/*
 * Shows a scrolling list of game app descriptions inside a frame that inflates its own layout.
 * Both constructors call init, which inflates the layout, finds the list and installs an adapter
 * that reads the gameApps field on each call. setup swaps that field and asks the adapter to
 * redraw, so the rows follow the list most recently passed in.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.dolphin.model.GameAppDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the other game apps, one GameAppRowView per app.
 */
public class GameAppListView extends FrameLayout {

    protected ListView gameAppList;
    protected List<GameAppDescription> gameApps = new ArrayList<GameAppDescription>();

    public GameAppListView(Context context) {
        super(context);
        init();
    }

    public GameAppListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        S8LayoutInflater.getInflater(getContext()).inflate(ResourceHelper.getLayout("game_app_list_view"), this, true);

        gameAppList = (ListView)findViewById(ResourceHelper.getId("game_app_list"));
        gameAppList.setAdapter(new BaseAdapter() {
            public int getCount() {
                return gameApps.size();
            }

            public Object getItem(int position) {
                return gameApps.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row comes from this same getView, so the cast holds, and setup
                // rebinds it to the new position's app instead of building a new view.
                GameAppRowView rowView = (GameAppRowView)convertView;
                if (rowView == null) {
                    rowView = new GameAppRowView(getContext());
                }
                rowView.setup(gameApps.get(position));
                return rowView;
            }
        });
    }

    /**
     * A null list shows no rows.
     */
    public void setup(List<GameAppDescription> apps) {
        // The list is kept by reference, not copied, so later changes to it appear after the next
        // notifyDataSetChanged.
        gameApps = apps != null ? apps : new ArrayList<GameAppDescription>();
        ((BaseAdapter)gameAppList.getAdapter()).notifyDataSetChanged();
    }
}
