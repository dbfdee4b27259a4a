/*
 * Sells in-game packs through an external web payment hub as an alternative to the store billing
 * in S8GoogleIAB, for users whose cached country is the US. loadProduct fetches hub offers into
 * the static products map, keyed by lowercased pack id, and lookups only succeed when the hub is
 * enabled and the user meets the minimum level. startBitak asks the hub to start a payment, saves
 * a snapshot of the user's gems, last purchase time and item counts in pendingBitakData, then
 * opens the returned page outside the app. checkPendingBitakAndCountRetry later compares current
 * user state with that snapshot to confirm the grant, or uses up retries until it gives up.
 * Requests run one at a time on a single background thread, and their callbacks are posted to the
 * main looper.
 */
package com.belratix.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.service.AppsFlyerManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.util.iap.S8GoogleIAB;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.UserItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class BitakHubManager {
    /**
     * Path segments that hubUrlForEndpoint appends to the hub base URL.
     */
    private static final String START_BITAK_ENDPOINT = "startPayment";
    private static final String LOAD_OFFERS_ENDPOINT = "loadOffers";

    /**
     * Hub offers keyed by lowercased packId, holding BitakHubProduct values; setProducts replaces
     * the whole contents, and lookups lowercase the identifier, so matching ignores case.
     */
    private static final StormHashMap products = new StormHashMap();
    /**
     * Snapshot of the one payment in flight; an empty map means none, and the presence of
     * "retryCount" is what hasPendingBitak tests. The map object is never replaced, only cleared
     * and refilled.
     */
    private static final StormHashMap pendingBitakData = new StormHashMap();

    /**
     * A single thread means hub requests run in the order they were submitted, never overlapping.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static final String WORKING_STAGING_PH_API = "s8-wshp";
    private static final String PROD_PH_API = "s8legacy-webshop";

    /**
     * Always invoked on the main thread; response can be null even when success is true if the
     * body was empty, and non-null when success is false if an error body was parsed.
     */
    public interface BitakAPICallback {
        void onComplete(boolean success, StormHashMap response);
    }

    /**
     * One hub offer; subTitle and itemIds start empty and are filled later by
     * prepareBitakHubOfferNameWithPack.
     */
    private static class BitakHubProduct {
        private final String packId;
        private final String entitlementsPackageSku;
        private final String priceFormated;
        private final String title;
        private final double price;
        private String subTitle;
        private Map<String, Integer> itemIds;

        public BitakHubProduct(String packId, String entitlementsPackageSku, double price, String priceFormated, String title, String subTitle) {
            this.packId = packId;
            this.entitlementsPackageSku = entitlementsPackageSku;
            this.price = price;
            this.priceFormated = formatPrice(priceFormated);
            this.title = title;
            this.subTitle = subTitle;
            this.itemIds = null;
        }

        /**
         * Strips any "USD" and "$", trims, then prefixes one "$": "4.99 USD" and "$4.99" both
         * become "$4.99"; null gives "" with no symbol.
         */
        private String formatPrice(String price) {
            if (price == null) return "";
            return "$" + price.replace("USD", "").replace("$", "").trim();
        }

        public String getEntitlementsPackageSku() {
            return entitlementsPackageSku;
        }

        public Map<String, Integer> getItemIds() {
            return itemIds;
        }

        public String getPackId() {
            return packId;
        }

        public double getPrice() {
            return price;
        }

        public String getPriceFormated() {
            return priceFormated;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getTitle() {
            return title;
        }

        public void setItemIds(Map<String, Integer> itemIds) {
            this.itemIds = itemIds;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        @NonNull
        @Override
        public String toString() {
            return "BitakHubProduct { " +
                    "packId: " + packId + ", " +
                    "entitlementsPackageSku: " + entitlementsPackageSku + ", " +
                    "priceFormated: " + priceFormated + ", "  +
                    "title: " + title + " }";
        }
    }

    /**
     * Fixed value used both in request bodies and in the host check of hubUrlForEndpoint.
     */
    private static String gameId() {
        return "restaurant";
    }

    /**
     * Returns null when the hub is disabled or the user's level is below bitakHubMinLevel,
     * whatever offers are loaded; identifier must be non-null because it is lowercased.
     */
    public static BitakHubProduct bitakHubProductByIdentifier(String identifier) {
        if (!GameContext.instance().appConstants.bitakHubEnabled ||
                GameContext.instance().appConstants.bitakHubMinLevel > GameContext.instance().userInfo.getLevel()) return null;

        return (BitakHubProduct) products.get(identifier.toLowerCase());
    }

    public static boolean canUseBitakHubWithIdentifier(String identifier) {
        return bitakHubProductByIdentifier(identifier) != null;
    }

    /**
     * Resolves the pack item to its store productId, then uses the same gated lookup; an unknown
     * pack id gives false.
     */
    public static boolean canUseBitakHubWithPack(int packItemId) {
        ItemBase pack = ItemBase.loadById(packItemId);
        if (pack == null) return false;
        return canUseBitakHubWithIdentifier(pack.productId()) ;
    }

    /**
     * Acts only while a payment is pending with retries left and the app is in the foreground. A
     * call with oneTryFailed true uses up one retry. The payment counts as granted if gems rose,
     * lastPurchasedTime advanced, or any tracked item count now exceeds its snapshot.
     */
    public static void checkPendingBitakAndCountRetry(boolean oneTryFailed) {
        if(!hasPendingBitak() || !RootAppBase.isAppOnForeground()) return;

        // Written back even when unchanged, so the stored value always matches the local count.
        int retryCount = pendingBitakData.getInt("retryCount");
        if(oneTryFailed) retryCount--;
        pendingBitakData.put("retryCount", retryCount);

        int favorAmount = pendingBitakData.getInt("favorAmount");
        int lastPurchasedTime = pendingBitakData.getInt("lastPurchasedTime");
        // Item id strings mapped to the counts the user owned when
        // prepareBitakHubOfferNameWithPack ran; absent for packs without items.
        Map<String, Integer> itemIds = (Map<String, Integer>) pendingBitakData.get("itemIds");

        int currentFavorAmount = GameContext.instance().userInfo.favorAmount;
        int currentLastPurchasedTime = GameContext.instance().userInfo.savedState.getInt("lastPurchasedTime");

        boolean hasNewItems = false;
        if(itemIds != null) {
            for(var item : itemIds.keySet()) {
                int count = itemIds.get(item);
                UserItem userItem = UserItem.loadById(Integer.parseInt(item));
                // A missing UserItem counts as 0. Example: snapshot 2, current count 3, so the
                // grant is detected and the loop stops.
                if((userItem != null ? userItem.count : 0) > count) {
                    hasNewItems = true;
                    break;
                }
            }
        }

        // Nothing granted since the payment started: keep waiting or give up once retries run out
        if(favorAmount >= currentFavorAmount && lastPurchasedTime >= currentLastPurchasedTime && !hasNewItems) {
            // Starting at 3 (or 4 with items), three (or four) failed tries bring this to 0, which
            // clears the pending data and reports the failure.
            if(retryCount <= 0) {
                setPendingBitakData(null);
                AppsFlyerManager.trackFailedToRegisterPaymentHubPayment();
                // The processing indicator and the market refresh run on the main thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    ViewUtil.setProcessing(false);
                    if (AppBase.instance().currentActivity() instanceof MarketActivity) {
                        ((MarketActivity) AppBase.instance().currentActivity()).refresh();
                    }
                });
            } else if(itemIds != null && oneTryFailed) {
                // Only for item packs, after a failed try while retries remain: calls
                // StormApi.storedItems before the next check.
                StormApi.instance().storedItems(null);
            }
        } else {
            String packTitle = pendingBitakData.getString("productTitle");
            String packId = pendingBitakData.getString("packId");
            String intentionId = pendingBitakData.getString("processedId");
            Object priceObj = pendingBitakData.get("price");

            // Defaults to 0 when the stored price is missing or not a number.
            double price = 0;
            if (priceObj instanceof Number) {
                price = ((Number) priceObj).doubleValue();
            }

            // Cleared before tracking, so a later call cannot report the same payment again.
            setPendingBitakData(null);
            AppsFlyerManager.trackPurchase(packId, "USD", price, intentionId, false);
            AppsFlyerManager.trackSuccessfullPaymentHubPayment();

            new Handler(Looper.getMainLooper()).post(() -> {
                ViewUtil.setProcessing(false);
                StormHashMap params = new StormHashMap();
                // productTitle holds the item list subtitle when one was prepared, otherwise the
                // offer title.
                params.put("description", String.format(CallCenter.getGameActivity().getResources().getString(R.string.bitak_hub_pack), packTitle));
                params.put("headerImage", "header_success.png");
                params.put("dialogType", "MessageDialogView");
                params.put("title", "");
                ViewUtil.showOverlay(MessageDialogView.getView(CallCenter.getGameActivity(), params));
            });
        }
    }

    /**
     * POSTs params as a JSON body with 15 second connect and read timeouts. success becomes false
     * on any non-200 code or any exception, including a parse failure after a 200. The callback
     * runs on the main looper.
     */
    static public void doApiRequestToEndpoint(String endpointURL, StormHashMap params, BitakAPICallback completionHandler) {
        EXECUTOR.execute(() -> {
            boolean success = true;
            HttpURLConnection conn = null;
            StormHashMap response = null;

            try {
                URL url = new URL(endpointURL);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);

                String jsonString = new JSONObject(params).toString();

                try (OutputStream os = conn.getOutputStream();
                     OutputStreamWriter osw = new OutputStreamWriter(os, StandardCharsets.UTF_8)) {
                    osw.write(jsonString);
                    osw.flush();
                }

                int responseCode = conn.getResponseCode();
                // On a non-200 code the error stream is read, so the server's error body still
                // reaches the callback.
                String responseString = streamToString((responseCode == HttpURLConnection.HTTP_OK) ? conn.getInputStream() : conn.getErrorStream());

                if(responseCode != HttpURLConnection.HTTP_OK) {
                    success = false;
                }

                // An empty or absent body leaves response null.
                if(responseString != null && !responseString.isEmpty()) {
                    response = JsonParserJackson.instance().parse(responseString);
                }
            } catch (Exception e) {
                success = false;
            }  finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // Copied into effectively final locals so the posted lambda can capture them.
            boolean finalSuccess = success;
            StormHashMap finalResponse = response;
            MAIN_HANDLER.post(() -> completionHandler.onComplete(finalSuccess, finalResponse));
        });
    }

    /**
     * Returns the live map, so callers see later replacements by setProducts.
     */
    public static StormHashMap getProducts() {
        return products;
    }

    /**
     * Also clears the pending data as a side effect once retryCount has reached 0 or below.
     */
    public static boolean hasPendingBitak() {
        if(pendingBitakData != null && pendingBitakData.containsKey("retryCount")) {
            int retryCount = pendingBitakData.getInt("retryCount");
            if(retryCount > 0) {
                return true;
            } else {
                setPendingBitakData(null);
            }
        }
        return false;
    }

    /**
     * Returns the hub's formatted price when the user is eligible and an offer exists; otherwise
     * returns the localized store price for the same identifier.
     */
    public static String hubPriceByIdentifier(String identifier) {
        if (!GameContext.instance().appConstants.bitakHubEnabled ||
                GameContext.instance().appConstants.bitakHubMinLevel > GameContext.instance().userInfo.getLevel()) return S8GoogleIAB.localizedAndroidPrice(S8GoogleIAB.instance().getSkuDetails(identifier));

        BitakHubProduct product = (BitakHubProduct) products.get(identifier.toLowerCase());

        return product != null ? product.getPriceFormated() : S8GoogleIAB.localizedAndroidPrice(S8GoogleIAB.instance().getSkuDetails(identifier));
    }

    /**
     * The host is built from gameId, which always yields the production host, so the template's
     * three slots are filled with PROD_PH_API, an empty suffix and the endpoint path.
     */
    private static String hubUrlForEndpoint(String endpoint) {
        String baseURL = "https://%s-api%s.imperiax.org/%s";

        String currentHost = String.format("%s.belratix.com", gameId());
        if ("restaurant.belratix.com".equals(currentHost)) {
            baseURL = String.format(baseURL, PROD_PH_API, "", endpoint);
        } else {
            Log.e("Storm8", "Unknown environment for BitakHub API");
        }

        Log.d("Storm8", "BitakHub API URL: " + baseURL);
        return baseURL;
    }


    /**
     * Only "US" or "USA" qualify. With no cached code, it starts a country lookup with a null
     * callback and returns false this time, so a later loadProduct call can pass once the code is
     * cached.
     */
    private static boolean isBitakAvailableInRegion() {
        String countryCode = S8GoogleIAB.instance().getCachedUserCountryCode();

        if (countryCode == null || countryCode.isEmpty()) {
            S8GoogleIAB.instance().getUserCountryCode(null);
            return false;
        }

        if(countryCode.equals("US") || countryCode.equals("USA")) return true;

        return false;
    }

    /**
     * Skipped entirely outside the region. Offers are replaced only on a successful response, so a
     * failed request keeps the previous offers.
     */
    public static void loadProduct() {
        if (!isBitakAvailableInRegion()) return;

        StormHashMap reqParams = new StormHashMap();

        reqParams.put("userId", String.valueOf(GameContext.instance().userInfo.id));
        reqParams.put("gameId", gameId());

        String url = hubUrlForEndpoint(LOAD_OFFERS_ENDPOINT);

        doApiRequestToEndpoint(url, reqParams, (success, response) -> {
            if (success && response != null) {
                StormHashMap catsJson = new StormHashMap();

                List<Map<String, Object>> categories = (List<Map<String, Object>>) response.get("categories");

                if(categories != null) {
                    for(Map<String, Object> category : categories) {
                        List<Map<String, Object>> offers = (List<Map<String, Object>>) category.get("offers");
                        if(offers == null) continue;

                        for(Map<String, Object> offer : offers) {
                            // The stored price includes VAT, for example 4.99 + 0.50 = 5.49. That
                            // total is what purchase tracking reports, while the display uses the
                            // server's priceFormated.
                            double priceVal = ((Number)offer.get("price")).doubleValue();
                            double vatAmount = ((Number)offer.get("vatAmount")).doubleValue();
                            double totalPrice = priceVal + vatAmount;

                            BitakHubProduct product = new BitakHubProduct(
                                    (String)offer.get("packId"),
                                    (String)offer.get("entitlementsPackageSku"),
                                    totalPrice,
                                    (String)offer.get("priceFormated"),
                                    (String)offer.get("title"),
                                    ""
                            );
                            // Lowercased to match the lowercased lookups in
                            // bitakHubProductByIdentifier and hubPriceByIdentifier.
                            catsJson.put(product.getPackId().toLowerCase(), product);
                        }
                    }
                }

                // Runs on every successful response, so a response without categories empties the
                // offers.
                setProducts(catsJson);
            }
        });
    }

    /**
     * Builds a bulleted subtitle of the pack's gems, coins and items, and snapshots the user's
     * current counts of those items. It must run before startBitak for item grants to be detected,
     * because setupPendingBitakData reads itemIds from the product.
     */
    public static void prepareBitakHubOfferNameWithPack(int packItemId) {
        ItemBase pack = ItemBase.loadById(packItemId);
        if (pack == null) return;

        BitakHubProduct product = bitakHubProductByIdentifier(pack.productId());
        if (product == null) return;

        StormHashMap itemInfo = pack.info;
        if (itemInfo == null) return;

        StormHashMap packJson = (StormHashMap) itemInfo.get("pack");
        if (packJson == null) return;

        StringBuilder sb = new StringBuilder();

        // Gems and coins are added to the text only when the amount is positive. The cast assumes
        // Integer values in the pack info.
        if (packJson.containsKey("favorAmount")) {
            int favorAmount = (Integer) packJson.get("favorAmount");

            if (favorAmount > 0) {
                String template = (favorAmount == 1) ? "%d %s" : "%d %s";
                String favorName = String.format(template, favorAmount, (favorAmount == 1) ? "Gem" : "Gems");
                sb.append("\n• ").append(favorName);
            }
        }

        if (packJson.containsKey("cash")) {
            int cash = (Integer) packJson.get("cash");
            if (cash > 0) {
                sb.append("\n• ").append(String.format("%d coins", cash));
            }
        }

        // subTitle and itemIds are set only when the pack contains items, so gem- or coin-only
        // packs keep whatever subtitle they already had.
        Map<String, Integer> itemIds = (Map<String, Integer>) packJson.get("itemIds");

        if(itemIds != null && !itemIds.isEmpty()) {
            // Copied so the snapshot counts do not overwrite the quantities in the pack info map.
            Map<String, Integer> mapItemIds = new HashMap<>(itemIds);
            for(String itemID: itemIds.keySet()) {
                int itemInt = Integer.parseInt(itemID);
                ItemBase bitakItem = ItemBase.loadById(itemInt);
                int count = itemIds.get(itemID);

                if(bitakItem != null) {
                    // A quantity of 1 uses the singular name; otherwise the text reads, for
                    // example, "3 " followed by namePlural.
                    if (count == 1) {
                        sb.append("\n• ").append(bitakItem.name);
                    } else {
                        sb.append("\n• ").append(count).append(" ").append(bitakItem.namePlural);
                    }
                }

                UserItem userItem = UserItem.loadById(itemInt);
                if(userItem != null) {
                    // Stores what the user owns now, not the pack quantity. For example, owning 2
                    // gives a snapshot of 2, and a later count of 3 signals the grant.
                    mapItemIds.put(itemID, userItem.count);
                } else {
                    mapItemIds.put(itemID, 0);
                }
            }
            sb.append("\n\n(").append(CallCenter.getGameActivity().getResources().getString(R.string.bitak_hub_pack_note)).append(")");

            product.setSubTitle(sb.toString());
            product.setItemIds(mapItemIds);
        }
    }

    /**
     * A null argument just clears the map. Otherwise the given entries are copied in, replacing
     * all earlier ones.
     */
    public static void setPendingBitakData(Map<String, Object> bitakData) {
        pendingBitakData.clear();
        if (bitakData != null) {
            pendingBitakData.putAll(bitakData);
        }
    }

    /**
     * Clears before copying, so productsA must be a different map from products.
     */
    public static void setProducts(StormHashMap productsA) {
        products.clear();
        products.putAll(productsA);
    }

    /**
     * Captures the baseline that checkPendingBitakAndCountRetry compares against.
     * lastPurchasedTime is stored as the raw savedState value.
     */
    public static void setupPendingBitakData(BitakHubProduct product, String intentionId) {
        Map<String,Object> pendingBitakData = new HashMap<>();
        pendingBitakData.put("favorAmount", GameContext.instance().userInfo.favorAmount);
        pendingBitakData.put("lastPurchasedTime", GameContext.instance().userInfo.savedState.get("lastPurchasedTime"));

        if (product.getSubTitle() != null && !product.getSubTitle().isEmpty()) {
            pendingBitakData.put("productTitle", product.getSubTitle());
        } else {
            pendingBitakData.put("productTitle", product.getTitle());
        }

        // Three checks are allowed, or four when item counts are tracked.
        int endBitakState = 3;
        if (product.getItemIds() != null) {
            pendingBitakData.put("itemIds", product.getItemIds());
            endBitakState = 4;
        }

        pendingBitakData.put("retryCount", endBitakState);
        pendingBitakData.put("packId", product.getPackId());
        pendingBitakData.put("price", product.getPrice());
        pendingBitakData.put("processedId", intentionId);

        setPendingBitakData(pendingBitakData);
    }

    /**
     * Reports false when no eligible product exists, the request fails, or status is not
     * "success". Otherwise it records the pending payment, reports true, then opens redirectPage
     * with ACTION_VIEW in a new task.
     */
    public static void startBitak(String identifier, Consumer<Boolean> completionHandler) {
        BitakHubProduct product = bitakHubProductByIdentifier(identifier);

        if (product == null) {
            completionHandler.accept(false);
            return;
        }

        StormHashMap reqParams = new StormHashMap();

        reqParams.put("userId", String.valueOf(GameContext.instance().userInfo.id));
        reqParams.put("gameId", gameId());
        reqParams.put("packId", product.getPackId());

        String url = hubUrlForEndpoint(START_BITAK_ENDPOINT);

        doApiRequestToEndpoint(url, reqParams, (success, r) -> {
            if (success && r != null) {
                if ("success".equals(r.get("status"))) {

                    String redirectPage = (String)r.get("redirectPage");

                    // Recorded before the page opens, so a return to the foreground can check the
                    // payment.
                    setupPendingBitakData(product, (String)r.get("intentionId"));
                    AppsFlyerManager.trackBeginPaymentHubPayment();
                    completionHandler.accept(true);

                    Context context = CallCenter.getGameActivity();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectPage));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                } else {
                    completionHandler.accept(false);
                }
            } else {
                completionHandler.accept(false);
            }
        });
    }

    /**
     * Joins lines without separators; a null stream, such as a missing error stream, returns null.
     */
    private static String streamToString(InputStream inputStream) throws IOException {
        if (inputStream == null) return null;

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        }
    }
}
