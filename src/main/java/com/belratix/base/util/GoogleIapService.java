/*
 * Talks to the Market billing service through IMarketBillingService and routes its replies back
 * into the store code. Each call is an IAPRequest. runRequest sends the call at once if the
 * billing service is bound; otherwise it binds and queues the request in pendingRequests, and
 * onServiceConnected drains that queue. Requests that get a non-negative request id wait in
 * sentRequests until a RESPONSE_CODE intent reaches checkResponseCode. Signed purchase data is
 * accepted only if its nonce was issued by generateNonce. Purchased data goes to StormApi, whose
 * reply comes back through apiCalledWithResult, which confirms the notifications. The queue, the
 * request map, the binder and the nonce set are all static, so every instance shares them.
 */
package com.belratix.base.util;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.StormApi;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleIapService extends Service implements ServiceConnection,
		StormApiRequestDelegate {

	/**
	 * Requests waiting for the billing service to connect are kept in arrival order.
	 * runPendingRequests removes each one only after it has actually been sent.
	 */
	private static LinkedList<IAPRequest> pendingRequests = new LinkedList<IAPRequest>();
	/**
	 * Maps the billing service's request id to the request that produced it. An entry is removed
	 * the first time a response code for that id arrives.
	 */
	private static HashMap<Long, IAPRequest> sentRequests = new HashMap<Long, IAPRequest>();

	/**
	 * Set in onServiceConnected. It is cleared on disconnect and after any RemoteException, which
	 * makes the next request bind again.
	 */
	private static IMarketBillingService service;
	private static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * Holds the nonces sent with GET_PURCHASE_INFORMATION. purchaseStateChanged acts only on
	 * signed data whose nonce is in this set, and removes it, so each nonce is accepted at most
	 * once.
	 */
	private static HashSet<Long> knownNonces = new HashSet<Long>();

	public void setContext(Context c) {
		// Lets this Service be used as a plain object on a given context. bindService and
		// getPackageName need a base context, and ContextWrapper allows the base context to be
		// attached only once per instance.
		this.attachBaseContext(c);
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		// A notification id from the intent is wrapped in a one-element array and used to ask the
		// billing service for the matching purchase data.
		if ("come.storm8.GET_PURCHASE_INFORMATION".equals(action)) {
			String notifyId = intent.getStringExtra("notification_id");
			getPurchaseInformation(startId, new String[] { notifyId });
		} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
			String signedData = intent.getStringExtra("inapp_signed_data");
			String signature = intent.getStringExtra("inapp_signature");
			purchaseStateChanged(startId, signedData, signature);
		} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			// Only ids of zero or more are stored in sentRequests, so a missing request_id (-1)
			// finds no request and is ignored.
			long requestId = intent.getLongExtra("request_id", -1);
			// A missing response_code is treated as RESULT_ERROR.
			int responseCodeIndex = intent
					.getIntExtra(
							"response_code",
							GoogleIapConsts.ResponseCode.RESULT_ERROR
									.ordinal());
			GoogleIapConsts.ResponseCode responseCode = GoogleIapConsts.ResponseCode
					.valueOf(responseCodeIndex);
			checkResponseCode(requestId, responseCode);
		}
		return Service.START_NOT_STICKY;
	}

	private boolean bindToMarketBillingService() {
		try {
			// Binding is asynchronous: a true result only means the connection was started, and
			// requests run later from onServiceConnected. A SecurityException is logged and
			// reported as false.
			boolean bindResult = bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND"), this,
					Context.BIND_AUTO_CREATE);
			if (bindResult) {
				return true;
			}
		} catch (SecurityException e) {
			Log.e("Storm8", "Security exception: " + e);
		}
		return false;
	}

	public boolean checkBillingSupported() {
		return new CheckBillingSupported().runRequest();
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return new RequestPurchase(productId, developerPayload).runRequest();
	}

	private boolean confirmNotifications(int startId, String[] notifyIds) {
		return new ConfirmNotifications(startId, notifyIds).runRequest();
	}

	private boolean getPurchaseInformation(int startId, String[] notifyIds) {
		// The store manager is told that a transaction is in progress before the purchase
		// information is requested.
		GoogleStoreManager.instance().processTransaction();
		return new GetPurchaseInformation(startId, notifyIds).runRequest();
	}

	private void purchaseStateChanged(int startId, String signedData,
			String signature) {
		// These flags are combined across all orders in the signed data. For example, orders in
		// states PURCHASED and CANCELED set both flags, and the purchased branch below wins.
		boolean purchased = false;
		boolean canceled = false;

		ArrayList<String> notificationIds = new ArrayList<String>();
		long nonce;

		try {
			JSONObject jObject = new JSONObject(signedData);
			nonce = jObject.optLong("nonce");
			JSONArray transactions = jObject.optJSONArray("orders");

			if (transactions != null) {
				int numTransactions = transactions.length();


				for (int i = 0; i < numTransactions; i++) {
					JSONObject transaction = transactions.getJSONObject(i);
					// getInt and getJSONObject throw JSONException on a missing or malformed
					// field, and the catch below then drops the whole message without confirming
					// anything.
					GoogleIapConsts.PurchaseState purchaseState = GoogleIapConsts.PurchaseState.valueOf(transaction.getInt("purchaseState"));

					if (purchaseState.equals(GoogleIapConsts.PurchaseState.PURCHASED)) {
						purchased = true;
					} else if (purchaseState.equals(GoogleIapConsts.PurchaseState.CANCELED)) {
						canceled = true;
					}

					if (transaction.has("notificationId")) {
						notificationIds.add(transaction.getString("notificationId"));
					}
				}
			}
		} catch (JSONException e) {
			return;
		}

		// Signed data with a nonce this process did not issue is ignored. Removing the nonce
		// before acting means a repeated broadcast with the same nonce is also ignored.
		if (isNonceKnown(nonce)) {
			removeNonce(nonce);

			if (purchased) {
				// The start id is sent as the call id. apiCalledWithResult later reads an "id" int
				// and a "notificationIds" list from the result to confirm the notifications under
				// that start id.
				StormApi.instance().processAndroidMarketTransactions(String.valueOf(startId), signedData, signature, this);
			} else {
				if (!notificationIds.isEmpty()) {
					String[] notifyIds = new String[notificationIds.size()];
					notificationIds.toArray(notifyIds);
					confirmNotifications(startId, notifyIds);
				}
				
				// Passes true when no order was in the CANCELED state, and false when at least one
				// was.
				GoogleStoreManager.instance().transactionCanceled(!canceled);
			}
		}
	}

	@Override
	public void apiCalledWithResult(StormHashMap callResult) {

		// Notifications are confirmed only on a successful result. The store manager is sent the
		// result either way.
		if (callResult.getBoolean("success")) {
			int startId = callResult.getInt("id");
			List<?> notificationIds = callResult.getArray("notificationIds");

			if ((notificationIds != null) && (!notificationIds.isEmpty())) {
				String[] notifyIds = new String[notificationIds.size()];
				int i = 0;
				for (Object id: notificationIds) {
					notifyIds[i++] = id.toString();
				}
				confirmNotifications(startId, notifyIds);
			}
		}
		GoogleStoreManager.instance().processTransactionResponse(callResult);
	}



	private void checkResponseCode(long requestId,
			GoogleIapConsts.ResponseCode responseCode) {
		// The entry is removed before dispatch, so a duplicate response code for the same id does
		// nothing.
		IAPRequest request = sentRequests.remove(requestId);

		if (request != null) {
			request.responseCodeReceived(responseCode);
		}
	}

	private void runPendingRequests() {
		// Tracks the highest start id among the sent requests. Requests built with -1, such as
		// purchases and billing checks, never raise it.
		int maxStartId = -1;

		IAPRequest request;

		// Sends requests from the head of the queue. At the first one that cannot run, it starts a
		// new bind and returns, leaving that request and the rest queued for the next
		// onServiceConnected.
		while ((request = pendingRequests.peek()) != null) {
			if (request.runIfConnected()) {
				pendingRequests.remove();

				if (maxStartId < request.getStartId()) {
					maxStartId = request.getStartId();
				}
			} else {
				bindToMarketBillingService();
				return;
			}
		}
		if (maxStartId >= 0) {
			// stopSelf(int) stops the service only if no later start has arrived. For example,
			// sending requests with start ids 3, -1 and 5 calls stopSelf(5).
			this.stopSelf(maxStartId);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder boundService) {
		service = IMarketBillingService.Stub.asInterface(boundService);
		runPendingRequests();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}

	public void unbind() {
		try {
			// unbindService throws IllegalArgumentException when nothing is bound; that case is
			// swallowed here.
			unbindService(this);
		} catch (IllegalArgumentException e) {
			// Service was not bound
		}
	}

	public static long generateNonce() {
		// A random 64-bit value is added to the shared set. Nothing checks it against nonces
		// already in the set.
		long nonce = RANDOM.nextLong();
		knownNonces.add(nonce);
		return nonce;
	}

	public static void removeNonce(long nonce) {
		knownNonces.remove(nonce);
	}

	public static boolean isNonceKnown(long nonce) {
		return knownNonces.contains(nonce);
	}

	/**
	 * A single billing call. Subclasses build the request bundle in run(). The start id ties the
	 * call to an onStartCommand start, and is -1 for calls not started from an intent.
	 */
	abstract class IAPRequest {
		private final int startId;
		protected long requestId;

		public IAPRequest(int startId) {
			this.startId = startId;
		}

		public int getStartId() {
			return startId;
		}

		/**
		 * Returns true if the request was sent, or if it was queued after a bind that started. It
		 * returns false only when there is no connection and binding fails.
		 */
		public boolean runRequest() {
			if (runIfConnected()) {
				return true;
			} else { // not connected: bind and queue the request
				if (bindToMarketBillingService()) {
					pendingRequests.add(this);
					return true;
				}
				return false;
			}
		}

		/**
		 * Returns true as soon as run() completes, even when the returned id is negative and the
		 * request is therefore not tracked. On a RemoteException it clears the binder through
		 * onRemoteException and returns false, so runPendingRequests keeps the request queued and
		 * rebinds.
		 */
		public boolean runIfConnected() {
			if (service != null) {
				try {
					requestId = run();
					if (requestId >= 0) {
						sentRequests.put(requestId, this);
					}

					return true;
				} catch (RemoteException e) {
					onRemoteException(e);
				}
			}
			return false;

		}

		protected void onRemoteException(RemoteException e) {
			GoogleIapService.service = null;
		}

		protected void responseCodeReceived(
				GoogleIapConsts.ResponseCode responseCode) {
			// Any code other than RESULT_OK reports a failed result to the store manager. Only
			// RESULT_ERROR and RESULT_SERVICE_UNAVAILABLE also attach a failure dialog; other
			// codes send success=false with no dialog.
			if (responseCode != GoogleIapConsts.ResponseCode.RESULT_OK) {
				StormHashMap callResult = new StormHashMap();
				callResult.put("success", false);
				StormHashMap dialogDict = new StormHashMap();
				dialogDict.put("dialogType", "MessageDialogView");
				dialogDict.put("headerImage", "header_failure.png");
				if (responseCode == GoogleIapConsts.ResponseCode.RESULT_ERROR) {
					dialogDict.put("description", "Purchase failed. Please Try again.");
					callResult.put("dialogMessageDictionary", dialogDict);
				} else if (responseCode ==  GoogleIapConsts.ResponseCode.RESULT_SERVICE_UNAVAILABLE) {
					dialogDict.put("description", "Service unavailable. Please check network connection.");
					callResult.put("dialogMessageDictionary", dialogDict);
				}
				GoogleStoreManager.instance().processTransactionResponse(callResult);
			}
		}

		protected abstract long run() throws RemoteException;

		protected Bundle makeRequestBundle(String method) {
			// Every billing call carries the method name, API_VERSION 1 and this app's package
			// name.
			Bundle request = new Bundle();
			request
					.putString("BILLING_REQUEST", method);
			request.putInt("API_VERSION", 1);
			request.putString("PACKAGE_NAME",
					GoogleIapService.this.getPackageName());
			return request;
		}

		protected void logResponseCode(String method, Bundle response) {
			GoogleIapConsts.ResponseCode
					.valueOf(response
							.getInt("RESPONSE_CODE"));
		}

	}

	/**
	 * Reads the support result straight from the synchronous response and stores it on
	 * GoogleStoreManager as 1 or 0. It returns the invalid-id constant instead of a request id,
	 * and ignores any later response code.
	 */
	class CheckBillingSupported extends IAPRequest {

		public CheckBillingSupported() {
			super(-1);
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
			Bundle response = service.sendBillingRequest(request);
			int responseCode = response
					.getInt("RESPONSE_CODE");
			// Compares the raw integer against the ordinal of RESULT_OK, so the order of the
			// ResponseCode constants must match the service's numeric codes.
			GoogleStoreManager.instance().iapSupported = (responseCode == GoogleIapConsts.ResponseCode.RESULT_OK.ordinal()) ? 1 : 0;
			return GoogleIapConsts.BILLING_RESPONSE_INVALID_REQUEST_ID;
		}

		@Override
		protected void responseCodeReceived(
				GoogleIapConsts.ResponseCode responseCode) {
		}
	}

	class RequestPurchase extends IAPRequest {
		public final String productId;
		public final String developerPayload;

		public RequestPurchase(String itemId) {
			this(itemId, null);
		}

		public RequestPurchase(String productId, String developerPayload) {
			super(-1);
			this.productId = productId;
			this.developerPayload = developerPayload;
		}

		@Override
		protected long run() throws RemoteException {
			// DEVELOPER_PAYLOAD is added only when a payload was given; the one-argument
			// constructor passes null.
			Bundle request = makeRequestBundle("REQUEST_PURCHASE");
			request.putString("ITEM_ID",
					productId);
			if (developerPayload != null) {
				request.putString(
						"DEVELOPER_PAYLOAD",
						developerPayload);
			}
			Bundle response = service.sendBillingRequest(request);
			PendingIntent pendingIntent = response
					.getParcelable("PURCHASE_INTENT");
			long requestId;
			// If the response has no PURCHASE_INTENT, the error is logged and the invalid-id
			// constant is returned. No buy screen is shown in that case.
			if (pendingIntent == null) {
				Log.e("Storm8",
						"Error with requestPurchase");
				requestId = GoogleIapConsts.BILLING_RESPONSE_INVALID_REQUEST_ID;
			} else {
				Intent intent = new Intent();
				((GoogleStoreManager) StoreManager.instance()).startBuyActivity(pendingIntent, intent);
				requestId = response.getLong("REQUEST_ID",
						GoogleIapConsts.BILLING_RESPONSE_INVALID_REQUEST_ID);
			}
			return requestId;
		}

		@Override
		protected void responseCodeReceived(
				GoogleIapConsts.ResponseCode responseCode) {
			// A user cancel is reported as a cancellation with no failure dialog; every other code
			// goes through the default failure handling.
			if (responseCode == GoogleIapConsts.ResponseCode.RESULT_USER_CANCELED) {
				StoreManager.instance().transactionCanceled(true);
			} else {
				super.responseCodeReceived(responseCode);
			}
		}
	}

	/**
	 * Acknowledges the given notification ids to the billing service. Its start id lets
	 * runPendingRequests stop the service once the acknowledgement has been sent.
	 */
	class ConfirmNotifications extends IAPRequest {
		final String[] notifyIds;

		public ConfirmNotifications(int startId, String[] notifyIds) {
			super(startId);
			this.notifyIds = notifyIds;
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
			request.putStringArray(
					"NOTIFY_IDS",
					notifyIds);
			Bundle response = service.sendBillingRequest(request);
			logResponseCode("confirmNotifications", response);
			return response.getLong("REQUEST_ID",
					GoogleIapConsts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		protected void responseCodeReceived(
				GoogleIapConsts.ResponseCode responseCode) {
		}
	}



	class GetPurchaseInformation extends IAPRequest {
		long nonce;
		final String[] notifyIds;

		public GetPurchaseInformation(int startId, String[] notifyIds) {
			super(startId);
			this.notifyIds = notifyIds;
		}

		@Override
		protected long run() throws RemoteException {
			// A fresh nonce is made each time run() executes, so a request that is queued again
			// after a RemoteException is sent with a new nonce.
			nonce = generateNonce();
			Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
			request.putLong("NONCE", nonce);
			request.putStringArray(
					"NOTIFY_IDS",
					notifyIds);
			Bundle response = service.sendBillingRequest(request);
			logResponseCode("getPurchaseInformation", response);
			return response.getLong("REQUEST_ID",
					GoogleIapConsts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		protected void onRemoteException(RemoteException e) {
			super.onRemoteException(e);
			// Drops the nonce of the attempt that failed, so knownNonces does not keep a value
			// that no reply will carry.
			removeNonce(nonce);
		}
	}
}
