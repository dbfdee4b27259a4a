/*
 * Flattens a sectioned table into one adapter list: each visible section takes one header position
 * followed by its rows. Sections with no rows are dropped unless showHeaderForEmptySection returns
 * true. Subclasses supply counts and views, and this class maps flat positions back to a section
 * and row.
 */
package com.belratix.base.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class TableViewAdapter extends BaseAdapter {
	protected abstract int getSections();
	protected abstract int getRows(int section);
	protected abstract View getHeader(int section, View convertView,
			ViewGroup parent);
	protected abstract View getView(int section, int row, View convertView,
			ViewGroup parent);
	
	protected boolean showHeaderForEmptySection(int section) {
		return false;
	}
	
	public int getCount() {
		int c = 0;
		int n = getSections();
		for (int i = 0; i < n; i++) {
			int rows = getRows(i);
			if (rows > 0 || showHeaderForEmptySection(i)) {
				c += (rows + 1);
			}
		}
		return c;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each visible section uses rows+1 positions. With rows {2,0,3}, section 0 covers positions
	 * 0-2 and section 2 covers 3-6, so position 4 is section 2. A position past the end yields 0.
	 */
	protected int getSectionForPosition(int position) {
		int n = getSections();
		for (int i = 0; i < n; i++) {
			int rows = getRows(i);
			if (rows == 0 && !showHeaderForEmptySection(i)) continue; 
			
			if (position < rows + 1)
				return i;
			else
				position -= rows + 1;
		}
		return 0;
	}

	protected int getPositionInSection(int position) {
		int n = getSections();
		for (int i = 0; i < n; i++) {
			int rows = getRows(i);
			if (rows == 0 && !showHeaderForEmptySection(i)) continue;
			
			if (position < rows + 1) {
				// Offset 0 in a section is its header, so headers give -1 and rows give their
				// index; position 4 above gives row 0.
				return position - 1;
			} else {
				position -= rows + 1;
			}
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Each section gets one header type and one row type, so recycled views never cross
		// sections; at least 1 because the adapter needs a positive count.
		return Math.max(1, getSections() * 2);
	}

	@Override
	public int getItemViewType(int position) {
		int section = getSectionForPosition(position);
		if (getPositionInSection(position) >= 0) {
			return section * 2 + 1;
		} else {
			return section * 2;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		int row = getPositionInSection(position);
		if (row >= 0) {
			return getView(section, row, convertView, parent);
		} else {
			return getHeader(section, convertView, parent);
		}
	}
	
	public void reloadData() {
		notifyDataSetChanged();
	}

}
