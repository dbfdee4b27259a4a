/*
 * Wraps the Play Billing client for one-time in-app products. init builds the client and connects.
 * queryInventory fills a product-details cache and then queries owned purchases; purchaseProduct
 * launches the purchase flow from that cache; consumeProduct finds an owned purchase and consumes
 * it. Results reach the single S8GoogleIABListener set in init, mostly from Play's asynchronous
 * callbacks. Lost or failed connections are retried on the main thread with a doubling delay
 * capped at 15 minutes. init must run before the other calls, and after dispose every method that
 * calls checkNotDisposed throws.
 */
package com.belratix.base.util.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.belratix.app.activity.GameActivity;
import com.belratix.base.BitakHubManager;
import com.belratix.base.activity.CallCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The class serves as its own connection, purchase-update and product-details listener, so it
 * passes `this` to startConnection, setListener and queryProductDetailsAsync.
 */
public class S8GoogleIAB implements PurchasesUpdatedListener, BillingClientStateListener,
        ProductDetailsResponseListener {

    private static final String TAG = "S8";
    /**
     * Bound to the main looper, so reconnect attempts posted here run on the main thread; being
     * static, it is shared by every instance.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient _billingClient;
    private Context _context;
    /**
     * Set only by dispose; from then on checkNotDisposed throws, though init and the Play
     * callbacks never test it.
     */
    private boolean _disposed = false;
    /**
     * Cache filled by onProductDetailsResponse. purchaseProduct can only launch a flow for SKUs
     * present here.
     */
    private final Map<String, ProductDetails> _skuDetails = new HashMap<>();
    /**
     * SKUs whose consumeAsync has not yet called back; the entry is removed in that callback
     * whatever the result, so a failed consume can be retried.
     */
    private final Set<String> _purchaseConsumptionInProgress = new HashSet<>();
    private S8GoogleIABListener _listener;

    /**
     * First reconnect delay, and the value the delay is reset to after a successful setup.
     */
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
    /**
     * Upper bound of 900000 ms for the reconnect delay.
     */
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 1000L * 60L * 15L; // 15 mins

    /**
     * Delay for the next reconnect; doubled after each scheduled retry, so retries wait 1000,
     * 2000, 4000 ms and so on.
     */
    private long _reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
    private boolean _loggingEnabled;
    /**
     * Billing country last reported by Play, null until getUserCountryCode has had an answer.
     */
    private String _userCountryCode;

    /**
     * Lazily built by instance() and cleared by close(); the constructor is public, so instances
     * made directly are not tracked here.
     */
    private static S8GoogleIAB instance;

    public S8GoogleIAB(Context context) {
        _context = context;
    }

    private void checkNotDisposed() {
        if (_disposed) {
            throw new IllegalStateException("S8GoogleIAB was disposed of, so it cannot be used.");
        }
    }

    /**
     * Consumes only purchases that hold exactly one SKU. If a consume for the same SKU is still
     * pending, it returns without telling the listener; otherwise it marks the SKU, consumes by
     * purchase token, and reports through onConsumePurchase, passing the purchase only on success.
     */
    private void consumePurchase(@NonNull Purchase purchase) {
        checkNotDisposed();
        logIAP("S8GoogleIAB.consumePurchase");

        List<String> purchaseSkus = purchase.getSkus();
        if (purchaseSkus.size() != 1) {
            logIAP(true, "");
            // The failure goes straight to the listener, so the caller gets a response even though
            // nothing was sent to Play.
            _listener.onConsumePurchase(false,
                    "Attempting to consume a purchase with an unsupported amount of SKUs: " + purchaseSkus.size(), null);
            return;
        }
        String purchaseSku = purchaseSkus.get(0);
        if (_purchaseConsumptionInProgress.contains(purchaseSku)) {
            if (_loggingEnabled) {
                Log.w(TAG, "S8GoogleIAB.consumePurchase: Consumption already in progress for sku: " + purchaseSku);
            }
            return;
        }
        // Marked before the async call so that a second request arriving before the callback is
        // dropped by the check above.
        _purchaseConsumptionInProgress.add(purchaseSku);
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        logIAP("S8GoogleIAB.consumePurchase: BillingClient.consumeAsync(" + purchaseSku + ")");
        _billingClient.consumeAsync(consumeParams, (result, purchaseToken) -> {
            logIAP("S8GoogleIAB.consumePurchase: Received BillingClient.consumeAsync callback..");
            _purchaseConsumptionInProgress.remove(purchaseSku);
            int responseCode = result.getResponseCode();
            String debugMessage = result.getDebugMessage();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                // Handle the success of the consume operation.
                logIAP("S8GoogleIAB.consumePurchase: OK");
                _listener.onConsumePurchase(true, "", purchase);
            } else {
                // Handle error
                logIAP(true, "S8GoogleIAB.consumePurchase: Error while consuming purchase [" + responseCode + "]: " + debugMessage);
                // The message joins the numeric response code and Play's debug text, e.g. "7 Item
                // already owned".
                _listener.onConsumePurchase(false, responseCode + " " + debugMessage, null);
            }
        });
    }

    /**
     * Builds the shared instance on the current GameActivity, which purchaseProduct needs because
     * it casts the context to an Activity.
     */
    public static S8GoogleIAB instance() {
        if (instance == null) {
            GameActivity activity = CallCenter.getGameActivity();
            instance = new S8GoogleIAB(activity);
        }
        return instance;
    }

    private void logIAP(String logMessage) {
        logIAP(false, logMessage);
    }

    /**
     * Schedules startConnection after the current delay and only then doubles the delay, so the
     * wait used is the value before doubling.
     */
    private void retryBillingServiceWithExponentialBackoff() {
        logIAP("S8GoogleIAB.retryBillingServiceWithExponentialBackoff: Waiting " + _reconnectMilliseconds + "ms to retry connection..");
        handler.postDelayed(() -> {
                    logIAP("S8GoogleIAB.retryBillingServiceWithExponentialBackoff: BillingClient.startConnection()");
                    _billingClient.startConnection(S8GoogleIAB.this);
                },
                _reconnectMilliseconds);
        // Example: after 1024000 would be reached the cap applies, so the delay stays at 900000 ms
        // from then on.
        _reconnectMilliseconds = Math.min(_reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    /**
     * Second step of an inventory query: asks Play for the owned one-time purchases and reports
     * them through onQueryInventory, which gets success only when the response is OK and the list
     * is not null.
     */
    private void sendQueryInventorySuccess() {
        logIAP("S8GoogleIAB.sendQueryInventorySuccess");
        checkNotDisposed();
        logIAP("S8GoogleIAB.queryPurchases: BillingClient.queryPurchasesAsync()");
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build();
        _billingClient.queryPurchasesAsync( queryPurchasesParams, (responseCode, purchases) -> {
            if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // The list itself is formatted into the message, not its size.
                logIAP(String.format("S8GoogleIAB.onQueryPurchasesResponse: Received %s purchase(s)", purchases));
                if (purchases != null) {
                    _listener.onQueryInventory(true, "", purchases);
                } else {
                    logIAP(true, "S8GoogleIAB.onQueryPurchasesResponse: Null purchases list.");
                    _listener.onQueryInventory(false, "", purchases);
                }
            } else {
                logIAP(true, "S8GoogleIAB.onQueryPurchasesResponse: Error " + responseCode.getResponseCode() + ": " + responseCode.getDebugMessage());
                // On a failed query the purchases argument is passed on as received, so the
                // listener may see a list even on failure.
                _listener.onQueryInventory(false, responseCode.getDebugMessage(), purchases);
            }
        });
    }

    /**
     * Clears only the shared reference, so the next instance() builds a new object; the billing
     * connection stays open, and only dispose ends it.
     */
    public void close() {
        instance = null;
    }

    /**
     * Queries Play for owned purchases instead of using any cache, then consumes the first
     * single-SKU purchase whose SKU equals sku. Purchases with several SKUs are skipped. A failed
     * query, a null list or no match reports failure through onConsumePurchase.
     */
    public void consumeProduct(String sku) {
        checkNotDisposed();
        logIAP("S8GoogleIAB.consumeProduct");
        if (sku == null || sku.isEmpty()) {
            logIAP(true, "S8GoogleIAB.consumeProduct: Provided sku is null or empty.");
            _listener.onConsumePurchase(false, "Provided sku is null or empty.", null);
            return;
        } else {
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            _billingClient.queryPurchasesAsync(params, (result, purchases) -> {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    logIAP(true, "S8GoogleIAB.consumeProduct: Failed to query purchases: " + result.getDebugMessage());
                    _listener.onConsumePurchase(false, "Unable to refresh purchases.", null);
                    return;
                }

                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        List<String> skus = purchase.getSkus();
                        if (skus.size() != 1) {
                            logIAP(true, "S8GoogleIAB.consumeProduct: Skipping comparing against a purchase has more than one SKU!");
                            continue;
                        }
                        if (sku.equals(skus.get(0))) { // Found!
                            // consumePurchase reports the outcome, so the lambda returns without
                            // reporting again.
                            consumePurchase(purchase);
                            return;
                        }
                    }
                } else {
                    _listener.onConsumePurchase(false, "Unable to refresh purchases.", null);
                    return;
                }
                // When we get to this point, we weren't able to find the purchase.
                logIAP(true, "S8GoogleIAB.consumeProduct: Could not find sku: " + sku);
                _listener.onConsumePurchase(false, "Could not find sku: " + sku, null);
            });
        }

    }

    /**
     * Marks the object unusable, drops the context and listener, and ends the Play connection; a
     * new object is needed to bill again.
     */
    public void dispose() {
        _disposed = true;
        _context = null;
        _listener = null;
        if (_billingClient != null) {
            _billingClient.endConnection();
            _billingClient = null;
        }
    }

    public void enableLogging(boolean enabled) {
        checkNotDisposed();
        Log.d(TAG, "S8GoogleIAB.enableLogging: " + enabled);
        _loggingEnabled = enabled;
    }

    /**
     * The listener is stored first because onBillingSetupFinished reports to it. The client is
     * built on the application context so it does not hold the activity, and pending purchases are
     * enabled when it is built.
     */
    public void init(S8GoogleIABListener listener) {
        _listener = listener;
        logIAP("S8GoogleIAB.init");

        // Establish a connection to Google Play.
        _billingClient = BillingClient.newBuilder(_context.getApplicationContext()).setListener(this).enablePendingPurchases().build();

        if (!_billingClient.isReady()) {
            logIAP("S8GoogleIAB.init: BillingClient.startConnection()");
            _billingClient.startConnection(this);
        }
    }

    /**
     * True only while a client exists and is connected, so it is false before init, during
     * reconnects and after dispose.
     */
    public boolean isInitialized() {
        return _billingClient != null && _billingClient.isReady();
    }

    @Override
    public void onBillingServiceDisconnected() {
        logIAP("S8GoogleIAB.onBillingServiceDisconnected");
        // Any drop of the service connection starts the backoff retry; no error is sent to the
        // listener here.
        retryBillingServiceWithExponentialBackoff();
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        if (responseCode == BillingClient.BillingResponseCode.OK) {
            logIAP("S8GoogleIAB.onBillingSetupFinished: OK");
            // The reset means the next outage begins retrying after 1000 ms again, not at the last
            // doubled delay.
            _reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
            _listener.onBillingSetup(true, null);
        } else {
            logIAP(true, "S8GoogleIAB.onBillingSetupFinished[" + responseCode + "]: " + debugMessage);
            _listener.onBillingSetup(false, debugMessage);
            // Failure is both reported and retried, so the listener can get onBillingSetup(false)
            // several times before a later true.
            retryBillingServiceWithExponentialBackoff();
        }
    }

    /**
     * Play calls this when a purchase flow ends. An OK result with a list reports all purchases as
     * successful; cancellation and every other code report failure with "code debugMessage" and no
     * purchases, the two error branches acting the same.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
        logIAP("S8GoogleIAB.onPurchasesUpdated");
        int responseCode = result.getResponseCode();
        String debugMessage = result.getDebugMessage();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                logIAP("S8GoogleIAB.onPurchasesUpdated: " + purchases.size() + " purchase(s)");
                for (int i = 0; i < purchases.size(); i++) {
                    logIAP("S8GoogleIAB.onPurchasesUpdated: #" + i + " - " + String.join(",", purchases.get(i).getSkus()));
                }
                _listener.onPurchase(true, "", purchases);
            } else {
                logIAP(true, "S8GoogleIAB.onPurchasesUpdated: Null purchases list.");
                _listener.onPurchase(false, "Null purchases list.", null);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user canceling the purchase flow.
            logIAP(true, "S8GoogleIAB.onPurchasesUpdated.BillingResult[" + responseCode + "]: " + debugMessage);
            _listener.onPurchase(false, responseCode + " " + debugMessage, null);
        } else {
            // Handle any other error codes.
            logIAP(true, "S8GoogleIAB.onPurchasesUpdated.BillingResult[" + responseCode + "]: " + debugMessage);
            _listener.onPurchase(false, responseCode + " " + debugMessage, null);
        }
    }

    /**
     * Answer to the details query sent by queryInventory. A failure or an empty answer is reported
     * through onQueryInventory and leaves the cache as it was; a non-empty answer replaces the
     * cache and chains to sendQueryInventorySuccess, so each query ends in a single
     * onQueryInventory.
     */
    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                         @Nullable List<ProductDetails> skuDetailsList) {
        logIAP("S8GoogleIAB.onSkuDetailsResponse");
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            logIAP(true, "S8GoogleIAB.onSkuDetailsResponse[" + responseCode + "]: " + debugMessage);
            _listener.onQueryInventory(false, responseCode + " " + debugMessage, null);
            return;
        }
        if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
            logIAP("S8GoogleIAB.onSkuDetailsResponse: OK");
            // Cleared before refilling so products missing from the latest answer can no longer be
            // bought.
            _skuDetails.clear();
            for (ProductDetails details : skuDetailsList) {
                _skuDetails.put(details.getProductId(), details);
            }
            sendQueryInventorySuccess();
        } else {
            logIAP(true, "S8GoogleIAB.onSkuDetailsResponse: SKU Details null or empty.");
            _listener.onQueryInventory(false, "SKU Details null or empty.", null);
        }
    }

    /**
     * Needs the product's details cached by an earlier queryInventory; a missing SKU fails with
     * the DEVELOPER_ERROR code as the message prefix. Only a failure to launch is reported here;
     * the purchase's outcome arrives later through onPurchasesUpdated.
     */
    public void purchaseProduct(String sku) {
        checkNotDisposed();
        logIAP("S8GoogleIAB.purchaseProduct");
        ProductDetails skuDetails = _skuDetails.get(sku);
        if (skuDetails == null) {
            String message = "Could not find sku: " + sku;
            logIAP(true, "S8GoogleIAB.purchaseProduct: " + message);
            _listener.onPurchase(false, BillingClient.BillingResponseCode.DEVELOPER_ERROR + " " + message, null);
            return;
        } else {
            logIAP("S8GoogleIAB.purchaseProduct: BillingClient.launchBillingFlow(" + sku + ")");
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(skuDetails).build()))
                .build();
        // The cast requires _context to be an Activity, as it is when built by instance(); another
        // Context type throws ClassCastException.
        BillingResult result = _billingClient.launchBillingFlow((Activity)_context, billingFlowParams);
        int responseCode = result.getResponseCode();
        String responseDebugMessage = result.getDebugMessage();

        if (responseCode != BillingClient.BillingResponseCode.OK) {
            logIAP(true, "S8GoogleIAB.purchaseProduct[" + responseCode + "]: " + responseDebugMessage);
            _listener.onPurchase(false, responseCode + " " + responseDebugMessage, null);
        } else {
            logIAP("S8GoogleIAB.purchaseProduct: BillingClient.launchBillingFlow: OK");
        }
    }

    /**
     * Fails at once if the client is not connected or no SKUs are given. Details are fetched only
     * while the cache is empty: after queryInventory(["a"]) succeeds, queryInventory(["b"]) skips
     * the details query and only refreshes purchases, so "b" is not cached.
     */
    public void queryInventory(@Nullable String[] skuList) {
        checkNotDisposed();
        logIAP("S8GoogleIAB.queryInventory");
        if (!_billingClient.isReady()) {
            logIAP(true, "S8GoogleIAB.queryInventory: BillingClient is not ready.");
            _listener.onQueryInventory(false, "BillingClient is not ready.", null);
            return;
        }
        if (skuList == null || skuList.length == 0) {
            logIAP(true, "S8GoogleIAB.queryInventory: No SKUs provided.");
            _listener.onQueryInventory(false, "No SKUs provided.", null);
            return;
        }

        if (_skuDetails.isEmpty()) {
            logIAP("S8GoogleIAB.queryInventory: BillingClient.querySkuDetailsAsync()");
            List<QueryProductDetailsParams.Product> products = new ArrayList<>();
            for (String sku : skuList) {
                products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku)
                        .setProductType(BillingClient.ProductType.INAPP).build());
            }
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(products).build();
            _billingClient.queryProductDetailsAsync(params, this);
        } else {
            sendQueryInventorySuccess();
        }
    }

    /**
     * Nothing is written unless enableLogging(true) was called; errors go to the error level,
     * everything else to debug.
     */
    private void logIAP(boolean isError, String logMessage) {
        if (_loggingEnabled) {
            if (isError) {
                Log.e(TAG, logMessage);
            } else {
                Log.d(TAG, logMessage);
            }
        }
    }

    /**
     * Consumes a purchase the caller already holds, with no query to Play; the one-SKU rule is
     * checked here with its own message before consumePurchase.
     */
    public void consumeProduct(Purchase purchase) {
        checkNotDisposed();
        logIAP("S8GoogleIAB.consumeProduct");
        List<String> purchaseSkus = purchase.getSkus();
        if (purchaseSkus.size() != 1) {
            logIAP(true, "S8GoogleIAB.consumeProduct: Purchase has an unsupported number of skus!");
            _listener.onConsumePurchase(false, "Unsupported number of skus", null);
            return;
        }

        consumePurchase(purchase);
    }

    /**
     * Details of a product from the last inventory query, or null if it was not among them.
     */
    @Nullable
    public ProductDetails getSkuDetails(String sku) {
        return _skuDetails.get(sku);
    }

    /**
     * The details of a pack's own (discounted) product, to set against those of its old product.
     */
    @Nullable
    public ProductDetails getDiscountedProduct(String sku) {
        return getSkuDetails(sku);
    }

    /**
     * The price as Google Play shows it, or an empty string without details.
     */
    public static String localizedAndroidPrice(@Nullable ProductDetails details) {
        // Products without a one-time offer have no formatted price, so they fall back to the
        // empty string too.
        if (details == null || details.getOneTimePurchaseOfferDetails() == null) {
            return "";
        }
        return details.getOneTimePurchaseOfferDetails().getFormattedPrice();
    }

    /**
     * The price the game offers: the payment hub's when the hub sells this product, else the
     * Google Play price.
     */
    public static String localizedPrice(@Nullable ProductDetails details) {
        if (details == null) {
            return "";
        }
        return BitakHubManager.hubPriceByIdentifier(details.getProductId());
    }

    @Nullable
    public String getCachedUserCountryCode() {
        return _userCountryCode;
    }

    /**
     * Asks Play for the user's billing country and caches it for getCachedUserCountryCode. The
     * callback, if given, gets the code, or null when it could not be had.
     */
    public void getUserCountryCode(@Nullable Consumer<String> callback) {
        checkNotDisposed();
        logIAP("S8GoogleIAB.getUserCountryCode");
        // When the client is not connected, the callback is called at once with null and no
        // request is made.
        if (_billingClient == null || !_billingClient.isReady()) {
            logIAP(true, "S8GoogleIAB.getUserCountryCode: BillingClient is not ready.");
            if (callback != null) {
                callback.accept(null);
            }
            return;
        }
        _billingClient.getBillingConfigAsync(GetBillingConfigParams.newBuilder().build(), (result, config) -> {
            String countryCode = null;
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && config != null) {
                countryCode = config.getCountryCode();
                // Cached only on success, so getCachedUserCountryCode keeps the last good value
                // through later failures.
                _userCountryCode = countryCode;
            } else {
                logIAP(true, "S8GoogleIAB.getUserCountryCode[" + result.getResponseCode() + "]: " + result.getDebugMessage());
            }
            if (callback != null) {
                callback.accept(countryCode);
            }
        });
    }
}
