package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Two recipient rows side by side, each taking half the width; the right one is hidden when the
 * list has an odd count.
 */
public class PairRecipientsRowView extends LinearLayout {
	public RecipientsRowView left;
	public RecipientsRowView right;

	public PairRecipientsRowView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setWeightSum(2);
		left = new RecipientsRowView(context);
		right = new RecipientsRowView(context);
		// Width 0 with weight 1 out of a sum of 2 gives each row exactly half, whatever its
		// content.
		addView(left, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(right, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}
}
