package com.belratix.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the referrer of the market's INSTALL_REFERRER broadcast for the login call.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
	private static String referrer;

	/**
	 * null until the broadcast has arrived in this process.
	 */
	public static String getReferrer() {
		return referrer;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String value = intent.getStringExtra("referrer");
		if (value != null) {
			// A broadcast without the extra keeps the earlier referrer; the value lives only in
			// memory and is gone with the process.
			referrer = value;
		}
	}
}
