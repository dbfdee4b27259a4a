/*
 * Lists the game's ensembles in a ListView through an EnsembleListViewAdapter. init inflates the
 * layout, attaches the adapter and refreshes at once. refresh and didReceiveEnsembleInfo both
 * reload the list from GameContext into the adapter and notify it, while reloadData only notifies.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.model.Ensemble;

import java.util.ArrayList;

public class EnsembleListView  extends FrameLayout implements Refreshable
{
	protected ListView ensemblesListTable;
	protected ArrayList<Ensemble> ensembles;
	public EnsembleListView(Context context) 
	{
		super(context);
		init();
	}
	
	public EnsembleListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init();
	}
	
	protected void init() 
	{
		S8LayoutInflater.getInflater(getContext()).inflate(ResourceHelper.getLayout("ensemble_list_view"), this, true);  
		
		ensemblesListTable = (ListView)this.findViewById(R.id.ensemble_list_table);
		// The adapter has to be in place before refresh below, because getAdapter casts the
		// ListView's adapter.
		ensemblesListTable.setAdapter(new EnsembleListViewAdapter(getContext(),this));

		this.refresh();
	
	}

	public void reloadData() 
	{
		// Only tells the adapter to redraw; it does not fetch the list again.
		getAdapter().notifyDataSetChanged();
	}
	
	public void didReceiveEnsembleInfo(StormHashMap response)
	{
		// The list is read again from GameContext, not from the response passed in.
		this.fetchEnsembleData();
		getAdapter().setData(ensembles);
		getAdapter().notifyDataSetChanged();
	}
	public void fetchEnsembleData()
	{
	   // This holds the GameContext list itself, not a copy; when it is null an empty list is
	   // used, so the adapter always receives a non-null list.
	   ensembles = GameContext.instance().ensembles;
       if (this.ensembles == null) {
           this.ensembles = new ArrayList<Ensemble>(); 
       }


	}
	public EnsembleListViewAdapter getAdapter() {
		return (EnsembleListViewAdapter)ensemblesListTable.getAdapter();
	}

	@Override
	public void refresh() 
	{
		this.fetchEnsembleData();
		getAdapter().setData(ensembles);
		getAdapter().notifyDataSetChanged();
	}

	
	
}
