/*
 * List of karma entries read from GameContext. refresh reuses the stored list while its key is
 * valid; otherwise it requests a new one from StormApi, and the callback rereads GameContext and
 * updates the adapter. The adapter is created once in init and only ever handed a new list.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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

public class KarmaBoardView extends FrameLayout implements Refreshable {
	ListView listView;
	ArrayList<Object> karmaList;
	
	public KarmaBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}	
	
	public KarmaBoardView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * The list is reread from GameContext, not taken from result.
	 */
	void didReceiveKarmaList(StormHashMap result) {
		fetchKarmaList();
		getAdapter().setKarmaList(karmaList);
		getAdapter().notifyDataSetChanged();
	}	
	
	/**
	 * A missing list becomes an empty one, so the adapter gets a non-null list on this path.
	 */
	void fetchKarmaList() {
		karmaList = GameContext.instance().karmaList; 
		if (karmaList == null) {
			karmaList = new ArrayList<Object>();
		}
	}	
	
	KarmaBoardViewAdapter getAdapter() {
		return (KarmaBoardViewAdapter)listView.getAdapter();
	}
	
	void init() {
		System.gc();
		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		inflater.inflate(R.layout.karma_board_view, this, true);
		listView = (ListView)findViewById(R.id.list_view);
		listView.setAdapter(new KarmaBoardViewAdapter(getContext()));
	}
	
	@Override
	public void refresh() {
		// When the key is not valid (checked with the argument 20), a request is sent and
		// karmaList is set to null. The adapter then holds null until didReceiveKarmaList runs.
		if (!GameContext.instance().isKeyValid("karmaList", 20)) {
			StormApi.instance().getKarmaList(new StormApiRequestDelegate(){
				@Override
				public void apiCalledWithResult(StormHashMap result) {
					didReceiveKarmaList(result);
				}			
			});
			karmaList = null;
		}else {
			fetchKarmaList();
		}
		
		getAdapter().setKarmaList(karmaList);
		getAdapter().notifyDataSetChanged();
	}	
}
