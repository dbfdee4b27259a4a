/*
 * Only forwards the context to NeighborRequestRowViewBase; all behaviour comes from that base.
 */
package com.belratix.app.view;

import android.content.Context;

import com.belratix.dolphin.view.NeighborRequestRowViewBase;

public class NeighborRequestRowView extends NeighborRequestRowViewBase {

	public NeighborRequestRowView(Context context) {
		super(context);
	}
}
