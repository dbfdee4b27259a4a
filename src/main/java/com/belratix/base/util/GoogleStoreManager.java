package com.belratix.base.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.belratix.app.AppConfig;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.iap.S8GoogleIAB;
import com.belratix.base.util.iap.S8GoogleIABListener;
import com.belratix.dolphin.StormApi;

import java.util.List;

// state flow
// S8GoogleIAB.instance()->init will be called on load.
// setProductInfos will need to see if S8GoogleIAB isInitialized. if it is, it calls S8GoogleIAB.queryInventory. If not,
// it sets a boolean needsQuery = true.
// onBillingSetup is called by IAB callback, which in turn checks the needsQuery flag and sends the query.
// a query response takes the purchases array and sends ProcessTransaction without displaying a spinner wheel.
// The ProcessTransaction will consume the item
// A purchase from the user will result in an onPurchase event, which takes the purchases array, sends ProcessTransaction
// and consumes the item
// result displays a spinner wheel.
class GoogleStoreManager extends StoreManager implements StormApiRequestDelegate, S8GoogleIABListener {

	private String[] _skus;
	private boolean _needsQuery = false;
	/**
	 * Set by the legacy GoogleIapService from CHECK_BILLING_SUPPORTED: 1 supported, 0 not, -1
	 * not yet asked.
	 */
	int iapSupported = -1;

	public GoogleStoreManager() {
		S8GoogleIAB.instance().init(this);
	}

	public static GoogleStoreManager instance() {
		StoreManager instance = StoreManager.instance();
		if (instance instanceof GoogleStoreManager) {
			return (GoogleStoreManager) instance;
		} else {
			return null;
		}
	}

	/**
	 * Called for each ProcessTransaction response; hides the spinner before passing the result to
	 * the delegate.
	 */
	public void apiCalledWithResult(StormHashMap result) {
		ViewUtil.setProcessing(false);
		if (delegate != null) {
			delegate.processTransactionResponse(result);
		}
	}

	/**
	 * Quantity is ignored and true is always returned; the outcome arrives later through
	 * onPurchase.
	 */
	public boolean buyItem(String uniqueId, int quantity) {
		S8GoogleIAB.instance().purchaseProduct(uniqueId);
		return true;
	}

	public void close() {
    if (S8GoogleIAB.instance() != null) {
      S8GoogleIAB.instance().dispose();
    }
		S8GoogleIAB.instance().close();
	}

	public boolean isIAPSupported() {
		return AppConfig.ENABLE_IAP;
	}

	/**
	 * A query deferred by setProductInfos runs here once billing is ready, and only when there are
	 * skus.
	 */
	public void onBillingSetup(boolean isSuccess, String response) {
		if (!isSuccess) {
			Log.e("Storm8", "S8GoogleIAB connection error! Response: " + response);
		} else if (_needsQuery && _skus != null && _skus.length != 0) {
			S8GoogleIAB.instance().queryInventory(_skus);
		}
	}

	public void onConsumePurchase(boolean isSuccess, String response, Purchase purchase) {

	}

	/**
	 * A failure reports success 0 with null processedIds; on success each purchase is sent with
	 * the spinner shown.
	 */
	public void onPurchase(boolean isSuccess, String response, List<Purchase> purchases) {
		if (!isSuccess) {
			StormHashMap result = new StormHashMap();
			result.put("success", 0);
			result.put("processedIds", null);
			if (delegate != null) {
				delegate.processTransactionResponse(result);
			}
		} else {
			ViewUtil.setProcessing(true);
			for (Purchase purchase : purchases) {
				sendProcessTransactionRequest(purchase);
			}
		}
	}

	/**
	 * Restored purchases are sent without a spinner, whether or not the query succeeded.
	 */
	public void onQueryInventory(boolean isSuccess, String response, List<Purchase> purchases) {
		if (purchases != null) {
			for (Purchase purchase : purchases) {
				sendProcessTransactionRequest(purchase);
			}
		}
	}

	public void ping(Context context) {

	}

	public void resetIAPSupported() {
	}

	/**
	 * Consumption is requested right after sending the transaction, without waiting for the server
	 * reply.
	 */
	public void sendProcessTransactionRequest(Purchase purchase) {
		String receipt = purchase.getOriginalJson();
		String signature = purchase.getSignature();
		// The order id is sent as the transaction token.
		String token = purchase.getOrderId();
		
		StormApi.instance().processAndroidMarketTransactions(token, receipt, signature, this);
		S8GoogleIAB.instance().consumeProduct(purchase);
	}

	public void setContext(Activity context) {
	}

	/**
	 * Opens the market's purchase screen for a legacy GoogleIapService request; the outcome comes
	 * back to that service as market broadcasts.
	 */
	void startBuyActivity(PendingIntent pendingIntent, Intent intent) {
		try {
			CallCenter.getGameActivity().startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			Log.e("Storm8", "Error starting buy activity: " + e);
		}
	}

	/**
	 * Queries again only when the id list differs in length or order; an empty or null list keeps
	 * the old skus.
	 */
	public void setProductInfos(List<ProductInfo> productInfos) {
		if (productInfos == null || productInfos.isEmpty()) {
			return;
		}

		boolean skusIsEqual = _skus != null && _skus.length == productInfos.size();

		if (skusIsEqual) {
			for (int i = 0; i < productInfos.size(); i++) {
				if (!_skus[i].equals(productInfos.get(i).id)) {
					skusIsEqual = false;
					break;
				}
			}
		}

		if (!skusIsEqual) {
			_skus = new String[productInfos.size()];

			for (int i = 0; i < productInfos.size(); i++) {
				_skus[i] = productInfos.get(i).id;
			}

			if (S8GoogleIAB.instance().isInitialized()) {
				S8GoogleIAB.instance().queryInventory(_skus);
			} else {
				_needsQuery = true;
			}
		}
	}
}
