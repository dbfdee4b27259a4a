/*
 * Only forwards the context to NeighborRowViewBase; all behaviour comes from there.
 */
package com.belratix.app.view;

import android.content.Context;

import com.belratix.dolphin.view.NeighborRowViewBase;

public class NeighborRowView extends NeighborRowViewBase {

	public NeighborRowView(Context context) {
		super(context);
	}
}
