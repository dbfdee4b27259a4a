/*
 * Supplies ActiveNoticeItemView rows for ActiveNotice entries in two ways: through the standard
 * BaseAdapter calls, or through updateItems, which ActiveNoticeScrollingView uses to put its
 * prebuilt item views into a LinearLayout and route each action button's click to the listener.
 */
package com.belratix.base.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.belratix.dolphin.model.ActiveNotice;

import java.util.List;

public class ActiveNoticeAdapter extends BaseAdapter {
    private List<ActiveNotice> notices;
    private final OnNoticeClickListener listener;

    public ActiveNoticeAdapter(List<ActiveNotice> notices, OnNoticeClickListener listener) {
        this.notices = notices;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty here, but getItem and getView still index it directly.
        return notices == null ? 0 : notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView, which must be an ActiveNoticeItemView; a new view is built only when
        // there is nothing to reuse.
        ActiveNoticeItemView view = (ActiveNoticeItemView) convertView;
        if (convertView == null) {
            view = new ActiveNoticeItemView(parent.getContext());
        }
        view.displayWithNotice(this.notices.get(position));
        return view;
    }

    /**
     * Update index views in list, add click listener.
     * @param parent the container layout of item views.
     * @param list the item list to update.
     */
    public void updateItems(LinearLayout parent, List<ActiveNoticeItemView> list, List<ActiveNotice> newNotices) {
        // The notice list is replaced and the parent is emptied before the empty check, so a null
        // or empty list leaves the parent with no children.
        this.notices = newNotices;
        parent.removeAllViews();
        if (list == null || list.isEmpty()) {
            return;
        }

        // Item view i is paired with newNotices entry i, so newNotices needs at least list.size()
        // entries.
        for (int i = 0; i < list.size(); ++i) {
            final ActiveNotice notice = this.notices.get(i);
            final ActiveNoticeItemView view = list.get(i);
            view.actionButton.setOnClickListener(v -> {
                // The listener is checked on each click; with none set, taps do nothing.
                if (listener != null) {
                    listener.onNoticeClick(notice, view);
                }
            });
            parent.addView(view, i);
        }
    }

    public interface OnNoticeClickListener {
        void onNoticeClick(ActiveNotice notice, View view);
    }
}
