/*
 * Feeds a list with one header row followed by one row per entry of a karma list, where each entry
 * is either a promotion ad row or a user map. Position 0 is reserved for the header, so getCount
 * adds one and getItem and getView shift positions down by one. Until setKarmaList supplies a
 * non-empty list, the adapter instead shows a single message row that reads either a loading text
 * or a no-users text.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belratix.app.R;
import com.belratix.app.view.KarmaRowView;
import com.belratix.base.StormHashMap;
import com.belratix.base.promotion.model.PromotionAdSocialRow;
import com.belratix.dolphin.promotion.view.PromotionAdSocialRowView;

import java.util.ArrayList;

class KarmaBoardViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Object> karmaList;
	/**
	 * Size captured by setKarmaList, or -1 while no list is set; getView and getItemViewType
	 * branch on this value rather than on the live list size.
	 */
	private int karmaListSize;

	public KarmaBoardViewAdapter(Context context) {
		this.context = context;
		karmaListSize = -1;
	}
	
	@Override
	public int getCount() {
		// One extra row for the header or message row, e.g. 3 entries give 4 rows and a null list
		// gives 1.
		if(karmaList != null) return karmaList.size() + 1;
		return 1;
	}

	@Override
	public Object getItem(int position) {
		if(position >= 1 && karmaList != null) return karmaList.get(position - 1);
		else return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static final int ITEM_VIEW_TYPE_EMPTY_ROW = 0;
	private static final int ITEM_VIEW_TYPE_KARMA_ROW = 1;
	private static final int NUM_ITEM_VIEW_TYPE = 2;

	@Override
	public int getViewTypeCount() {
		return NUM_ITEM_VIEW_TYPE;
	}

	@Override
	public int getItemViewType(int position) {
		// The header and the message row share type 0, which is why getView can cast a recycled
		// convertView to EmptyRowView in both of those branches.
		if(karmaListSize <= 0 || position == 0) {
			return ITEM_VIEW_TYPE_EMPTY_ROW;
		}
		return ITEM_VIEW_TYPE_KARMA_ROW;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(karmaListSize <= 0){
			EmptyRowView view = (EmptyRowView)convertView;
			if(view == null) view = new EmptyRowView(context);
			if(karmaList == null) {
				view.setMessage("Loading...");
			} else {
				view.setMessage("No other users are online at this moment.");
			}
			return view;
		}
		if(position == 0) {
			EmptyRowView view = (EmptyRowView)convertView;
			if(view == null) view = new EmptyRowView(context);
			view.setMessage(R.string.water_visit_others);
			return view;
		}
		// Rows after the header map to list index position - 1, e.g. position 1 shows entry 0.
		Object p = karmaList.get(position - 1);
		if(p instanceof PromotionAdSocialRow) {
			PromotionAdSocialRowView view;
			// Promotion rows and karma rows share view type 1, so a recycled view may be of the
			// other kind and is reused only when its class matches.
			if(convertView == null || !(convertView instanceof PromotionAdSocialRowView)) {
				view = new PromotionAdSocialRowView(context);
			} else {
				view = (PromotionAdSocialRowView)convertView;
			}
			view.setupWithObject((PromotionAdSocialRow)p);
			return view;
		} else {
			KarmaRowView view;
			if(convertView == null || !(convertView instanceof KarmaRowView)) {
				view = new KarmaRowView(context);
			} else {
				view = (KarmaRowView)convertView;
			}
			view.setWithKarmaItem((StormHashMap)p);
			return view;
		}
	}

	public void setKarmaList(ArrayList<Object> karmaList) {
		this.karmaList = karmaList;
		if(karmaList != null) {
			this.karmaListSize = karmaList.size();
		} else {
			this.karmaListSize = -1;
		}
	}
}
