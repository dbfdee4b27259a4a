/*
 * Static tracking calls that each format their arguments into one debug line under the AppsFlyer
 * tag; nothing else happens, so callers get no result and see no failure.
 */
package com.belratix.base.service;

import android.util.Log;

import java.util.Locale;

/**
 * Attribution events for the AppsFlyer service. No SDK is linked, so each event is only written to
 * the log.
 */
public class AppsFlyerManager {
	private static final String TAG = "AppsFlyer";

	public static void trackAdRevenue(String mediation, String network, String placementId,
			String adSpace, String currency, double revenue, boolean interstitial) {
		// Locale.ENGLISH keeps the decimal point fixed on any device; %f prints six decimals, e.g.
		// revenue 0.5 shows as 0.500000.
		Log.d(TAG, String.format(Locale.ENGLISH, "%s ad revenue %s/%s placement %s space %s: %f %s",
				interstitial ? "interstitial" : "rewarded", mediation, network, placementId, adSpace,
				revenue, currency));
	}

	public static void trackBeginPaymentHubPayment() {
		Log.d(TAG, "payment hub payment begun");
	}

	public static void trackFailedToRegisterPaymentHubPayment() {
		Log.d(TAG, "payment hub payment not registered");
	}

	public static void trackPurchase(String productId, String currency, double price,
			String orderId, boolean validateReceipt) {
		// validateReceipt only adds a suffix to the line; no receipt is checked here.
		Log.d(TAG, String.format(Locale.ENGLISH, "purchase %s order %s: %f %s%s",
				productId, orderId, price, currency, validateReceipt ? " (validate receipt)" : ""));
	}

	public static void trackSuccessfullPaymentHubPayment() {
		Log.d(TAG, "payment hub payment succeeded");
	}
}
