/*
 * Runnable that hands a JSON web traffic payload from the offer page to
 * DraraTixWebTrafficActivity. run calls loadingIndicator.a() first. It then does nothing more if
 * the webView is missing or the activity is closed. Otherwise it blanks the page, builds a
 * WebTrafficObject from json, starts the web traffic screen and calls onWebTrafficClosed.
 */
package com.draratix.android.sdk.activity;

import android.content.Intent;

import com.draratix.android.sdk.api.data.WebTrafficObject;
import com.draratix.android.sdk.utility.ApiHelper;
import com.draratix.android.sdk.utility.DraraTixLog;

final class DraraTixOfferViewerActivity$4$5
		implements Runnable
	{
		final DraraTixOfferViewerActivity$4 parent;
		final String json;

		DraraTixOfferViewerActivity$4$5(DraraTixOfferViewerActivity$4 parent, String json) {
			this.parent = parent;
			this.json = json;
		}
		
		public void run()
		{
			DraraTixLog.d("throwBoomerang");
			parent.activity.loadingIndicator.a();
			if ((parent.activity.webView != null) && (!parent.activity.isClosed))
			{
				// Opening and closing an empty document clears the offer page before the web
				// traffic screen covers it.
				parent.activity.webView.loadUrl("javascript:document.open();document.close();");
				WebTrafficObject localWebTrafficObject = ApiHelper.getInstance().getGson().a(json, WebTrafficObject.class);
				Intent localIntent = new Intent(parent.activity, DraraTixWebTrafficActivity.class);
				localIntent.putExtra("kWebTrafficObjectKey", localWebTrafficObject);
				localIntent.putExtra("showCloseButtonKey", parent.activity.offer.isShowCloseButton());
				// The activity's onActivityResult receives the result of this screen under request
				// code 5545.
				parent.activity.startActivityForResult(localIntent, 5545);
				DraraTixOfferViewerActivity.onWebTrafficClosed(parent.activity);
			}
		}
	}
