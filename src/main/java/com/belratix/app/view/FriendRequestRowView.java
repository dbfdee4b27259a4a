/*
 * Only forwards the context to FriendRequestRowViewBase; all behaviour comes from that base.
 */
package com.belratix.app.view;

import android.content.Context;

import com.belratix.dolphin.view.FriendRequestRowViewBase;

public class FriendRequestRowView extends FriendRequestRowViewBase {

	public FriendRequestRowView(Context context) {
		super(context);
	}
}
