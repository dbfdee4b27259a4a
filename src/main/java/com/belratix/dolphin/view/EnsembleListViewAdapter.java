/*
 * Supplies ensemble rows to a list view. A null list stands for data still loading and shows a
 * placeholder row, and an empty list shows a different placeholder. Otherwise each position gets
 * an EnsembleRowView filled from its ensemble, and setData swaps in the list by reference.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belratix.dolphin.model.Ensemble;

import java.util.ArrayList;

class EnsembleListViewAdapter extends BaseAdapter{
    private ArrayList<Ensemble> ensembles;
    private Context context;
    private EnsembleListView ensembleListView;

    public EnsembleListViewAdapter(Context context, EnsembleListView ensembleListView){
        this.context = context;
        this.ensembleListView = ensembleListView;
    }

    @Override
    public int getCount() {
        // getCount returns 0 for both a null and an empty list.
        if(ensembles == null){
            return 0;
        }
        return ensembles.size();
    }

    @Override
    public Object getItem(int position) {
        if(ensembles == null){
            return null;
        }
        return ensembles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(ensembles == null){
            if(convertView == null){
                convertView = new EmptyRowView(context);
                ((EmptyRowView)convertView).setMessage("Loading...");
            }
            return convertView;
        }

        if(ensembles.size() <= 0){
            if(convertView == null){
                convertView = new EmptyRowView(context);
                ((EmptyRowView)convertView).setMessage("No Treasures Found Yet! Go Dig!");
            }
            return convertView;
        }

        // A recycled view is reused as is and only refilled by setup, so all of a row's state must
        // come from the ensemble.
        if(convertView == null){
            convertView = new EnsembleRowView(context);
        }

        Ensemble ensemble = ensembles.get(position);
        ((EnsembleRowView)convertView).setup(ensemble);
        return convertView;
    }

    /**
     * Only the reference changes here, and nothing in this class calls notifyDataSetChanged.
     */
    public void setData(ArrayList<Ensemble> ensembles){
        this.ensembles = ensembles;
    }
}
