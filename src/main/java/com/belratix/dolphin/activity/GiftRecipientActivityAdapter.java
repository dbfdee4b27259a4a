/*
 * Lays out the recipient screen as one section, two recipients to a row, under a header for the
 * chosen item. Every call reads the activity's giftableNeighbors and selection map again, so
 * reloadData always reflects the current list and selections.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.view.ViewGroup;

import com.belratix.base.StormHashMap;
import com.belratix.base.view.TableViewAdapter;
import com.belratix.dolphin.view.PairRecipientsRowView;
import com.belratix.dolphin.view.RecipientsHeaderView;

class GiftRecipientActivityAdapter extends TableViewAdapter {

    private GiftRecipientActivity giftRecipientActivity;

    GiftRecipientActivityAdapter(GiftRecipientActivity activity) {
        super();
        this.giftRecipientActivity = activity;
    }

    @Override
    protected View getHeader(int section, View reusableView,
            ViewGroup parent) {
        switch (section) {
        case 0:
            // A view handed back for reuse is rebound instead of building a new header.
            RecipientsHeaderView header = (RecipientsHeaderView) (reusableView != null ? reusableView
                    : new RecipientsHeaderView(
                            giftRecipientActivity));
            header.setWithItemId(giftRecipientActivity.itemId,
                    giftRecipientActivity.shouldRequestFromNeighbors());
            return header;
        }

        // Only section 0 has a header.
        return null;
    }

    @Override
    protected int getRows(int section) {
        // Rows are rounded up. Five neighbors give (5+1)/2 = 3 rows, the last holding one cell,
        // and zero neighbors give 0 rows.
        return (giftRecipientActivity.giftableNeighbors.size() + 1) / 2;
    }

    @Override
    protected View getView(int section, int row, View reusableView,
            ViewGroup parent) {
        View view = reusableView;
        if (view == null) {
            view = new PairRecipientsRowView(
                    giftRecipientActivity);
        }

        // Row r shows list entries 2r and 2r+1, so row 2 shows entries 4 and 5.
        int index = row * 2;

        StormHashMap leftNeightbor = (StormHashMap) giftRecipientActivity.giftableNeighbors.get(index);
        StormHashMap rightNeightbor = null;
        // The right cell is filled only when a second entry exists. Otherwise it is hidden with
        // GONE.
        if (index + 1 < giftRecipientActivity.giftableNeighbors.size()) {
            rightNeightbor = (StormHashMap) giftRecipientActivity.giftableNeighbors.get(index + 1);
        }

        PairRecipientsRowView pairRowView = (PairRecipientsRowView) view;
        String profileId = leftNeightbor.getString("profileId");
        // The selected state is looked up on every bind, so reused row views show the current
        // selections.
        boolean selected = giftRecipientActivity.allSelectedRecipientProfileIds.get(profileId) != null;
        pairRowView.left.setUp(profileId,
                leftNeightbor.getInt("level"), leftNeightbor.getString("name"),
                leftNeightbor.getString("avatar"), selected);

        if (rightNeightbor == null) {
            pairRowView.right.setVisibility(View.GONE);
        } else {
            // It is set visible again because a reused row may have had its right cell hidden.
            pairRowView.right.setVisibility(View.VISIBLE);
            profileId = rightNeightbor.getString("profileId");
            selected = giftRecipientActivity.allSelectedRecipientProfileIds.get(profileId) != null;
            pairRowView.right.setUp(profileId,
                    rightNeightbor.getInt("level"), rightNeightbor.getString("name"),
                    rightNeightbor.getString("avatar"), selected);
        }

        return view;
    }

    @Override
    protected int getSections() {
        return 1;
    }

    @Override
    protected boolean showHeaderForEmptySection(int section) {
        return false;
    }

}
