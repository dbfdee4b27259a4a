/*
 * Builds and sends the game's server calls: each public method packs its arguments into a
 * StormHashMap under the server's parameter names and passes the server method name and map to the
 * base class's asyncCallMethod or syncCallMethod. One shared instance keeps a set of server method
 * names treated as non-blocking, and addPiggyBackedParameters attaches pending change events only
 * to calls outside that set. For blocking calls other than applyChanges and resetUser,
 * executeApiCall first flushes pending state changes on the UI thread and waits before sending.
 * Login gathers device, display and version data, then tryLogin waits up to about five seconds for
 * an install referrer before sending. updateGameData wraps the base update with GameController
 * hooks and resets or validates change events depending on what the response contains.
 */
package com.belratix.dolphin;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bugsnag.android.Bugsnag;
import com.belratix.app.AppConfig;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.base.ApiCall;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.InstallReferrerReceiver;
import com.belratix.dolphin.model.GameContextBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StormApi extends StormApiBase {

	/**
	 * Server method names for which isNonBlockingCall returns true; filled once in the constructor
	 * and consulted by addPiggyBackedParameters.
	 */
	protected Set<String> nonBlockingMethods;

	/**
	 * Set by the four-argument login just before tryLogin runs; tryLogin measures its five-second
	 * referrer wait from this value.
	 */
	private long firstLoginTime = 0;

	/**
	 * Created on first use by instance().
	 */
	static StormApi instance;

	// //////////// init methods ////////////
	protected StormApi() {
		// Entries are server method names, so "getComments" matches what getCommentsForProfileId
		// sends, not a Java method name.
		nonBlockingMethods = new HashSet<String>();
		nonBlockingMethods.add("setDeviceToken");
		nonBlockingMethods.add("closeHotTip");
		nonBlockingMethods.add("getComments");
		nonBlockingMethods.add("getAds");
		nonBlockingMethods.add("trackRefId");
	}

	/**
	 * Returns the shared object, creating it on the first call; the constructor is protected, so
	 * this is how callers obtain one.
	 */
	public static StormApi instance() {
		if (instance == null) {
			instance = new StormApi();
		}

		return instance;
	}

	// //////////// override methods ////////////
	protected boolean isNonBlockingCall(String methodName) {
		// Looked up by the server method name carried on the call, for example "getComments".
		return nonBlockingMethods.contains(methodName);
	}

	protected String getApiContext() {
		return "None";
	}

	// //////////// private methods ////////////
	private String secondaryIdentifier(Context context) {
		// Reads the MAC address from the current Wi-Fi connection info; login sends it under the
		// key "m".
		return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
				.getConnectionInfo().getMacAddress();
	}

	// Waits up to 5 seconds after login started for the install referrer,
	// retrying every second on the UI thread before sending the login call
	private void tryLogin(final Context context, final StormHashMap parameters,
			final StormApiRequestDelegate delegate) {
		// Preferences file is named after the app's package and opened in mode 0; it holds the
		// "has_set_install_referrer" flag that ends the wait.
		SharedPreferences prefs = context.getSharedPreferences(
				context.getApplicationInfo().packageName, 0);
		// Example: login starts at t=0 with the flag unset, so attempts at about 0, 1, 2, 3 and 4
		// seconds reschedule, and the first attempt at 5 seconds or later goes on even without a
		// referrer; once the flag is true it goes on at once.
		if ((System.currentTimeMillis() - firstLoginTime < 5000)
				&& !prefs.getBoolean("has_set_install_referrer", false)) {
			// Set timer {
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					RootAppBase.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tryLogin(context, parameters, delegate);
						}
					});
				}
			}, 1000);
			// }
			return;
		}
		// Still null if the wait ran out before a referrer arrived; then no refId is sent.
		String referrer = InstallReferrerReceiver.getReferrer();
		if (referrer != null) {
			parameters.put("refId", "android:" + referrer);
		}
		// The flag is set after the first attempt that gets past the wait, whether or not a
		// referrer was found, so later logins do not wait again.
		SharedPreferences.Editor ed = prefs.edit();
		synchronized (prefs) {
			ed.putBoolean("has_set_install_referrer", true);
			ed.commit();
		}
		// parameters is the same map login built, so the refId added above goes out with the rest
		// of the login data.
		asyncCallMethod("login", parameters, delegate);
	}

	// //////////// public API methods ////////////

	public void acceptAllGroupInvites(StormApiRequestDelegate delegate) {
		asyncCallMethod("acceptAllGroupInvites", null, delegate);
	}

	public void acceptGift(String giftId, StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		params.put("giftId", giftId);
		asyncCallMethod("acceptGift", params, delegate);
	}

	public void acceptGroupInvite(String profileId,
			final StormApiRequestDelegate delegate) {
		StormHashMap param = new StormHashMap();
		param.put("profileId", profileId);

		asyncCallMethod("acceptGroupInvite", param, delegate);
	}

	@Override
	protected void addPiggyBackedParameters(ApiCall apiCall) {
		// Non-blocking calls never carry change events.
		if (isNonBlockingCall(apiCall.method)) {
			return;
		}

		JSONObject info = new JSONObject();

		// An empty string means nothing is pending, and the call's parameters are left as they
		// were, possibly null.
		String changeEvents = GameContext.instance().getChangeEvents();
		if (changeEvents.length() > 0) {
			try {
				info.put("changeEvents", changeEvents);
				// Calls made with null parameters, such as acceptAllGroupInvites, get a fresh map
				// here so the piggyback key has somewhere to go.
				if (apiCall.parameters == null) {
					apiCall.parameters = new StormHashMap();
				}
				// Sent as the UTF-8 URL encoding of a JSON object whose single key is
				// "changeEvents".
				apiCall.parameters.put("piggyBackedInfo", URLEncoder.encode(
						info.toString(), "UTF-8"));
			} catch (JSONException e) {
				// Either failure is only logged; the call still goes out, just without piggybacked
				// info.
				Log.e("Storm8",
						"should not be here - addPiggyBackedParameters error",
						e);
			} catch (UnsupportedEncodingException e) {
				Log.e("Storm8",
						"should not be here - addPiggyBackedParameters error",
						e);
			}
		}
	}

	public void addToHitList(String profileId, int bounty,
			StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		params.put("profileId", profileId);
		params.put("bounty", bounty);
		asyncCallMethod("addToHitList", params, delegate);
	}

	@Override
	public void applyChanges(StormApiRequestDelegate delegate) {
		// Device performance data is sent before applyChanges is queued.
		CallCenter.getGameActivity().sendDevicePerfDataToServer();
		asyncCallMethod("applyChanges", null, delegate);
	}

	/**
	 * Synchronous variant: passes an empty map instead of null and sends no device performance
	 * data.
	 */
	public void applyChangesSynchronously(StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		syncCallMethod("applyChanges", params, delegate);
	}

	public void buyCash(int cost, StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		// The cost travels under the key "fp".
		params.put("fp", cost);
		asyncCallMethod("buyCash", params, delegate);
	}

	public void buyCrate(int crateId, StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		params.put("itemId", crateId);
		asyncCallMethod("buyCrate", params, delegate);
	}

	public void buyItem(int itemId, int count, StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		params.put("itemId", itemId);
		params.put("count", count);
		asyncCallMethod("buyItem", params, delegate);
	}

	public void buyItem(int itemId, StormApiRequestDelegate delegate) {
		// Shortcut for buying a single item.
		buyItem(itemId, 1, delegate);
	}

	public void cancelAccountDeletion(StormApiRequestDelegate delegate) {
		asyncCallMethod("cancelAccountDeletion", null, delegate);
	}

	public void cancelProgressReset(StormApiRequestDelegate delegate) {
		asyncCallMethod("cancelProgressReset", null, delegate);
	}

	public void closeHotTip(String hotTipId) {
		// An empty id sends nothing; the id must not be null. No delegate is passed, so no result
		// comes back.
		if (hotTipId.length() <= 0) {
			return;
		}

		StormHashMap params = new StormHashMap();
		params.put("hotTipId", hotTipId);

		asyncCallMethod("closeHotTip", params, null);
	}

	public void deleteAccount(StormApiRequestDelegate delegate) {
		asyncCallMethod("deleteAccount", null, delegate);
	}

	public void deleteComment(String commentId,
			final StormApiRequestDelegate delegate) {
		StormHashMap param = new StormHashMap();
		param.put("commentId", commentId);

		asyncCallMethod("deleteComment", param, delegate);
	}

	@Override
	protected boolean executeApiCall(HttpClient httpClient, ApiCall apiCall) {
		// applyChanges and resetUser skip the flush, and so does any method for which
		// isBlockingCall returns false.
		if (!apiCall.method.equals("applyChanges")
				&& !apiCall.method.equals("resetUser")
				&& isBlockingCall(apiCall.method)) {
			// Off the UI thread, the flush is posted to the UI thread, and this thread waits for it
			// to finish before super.executeApiCall sends the request.
			if (RootAppBase.isCurrentUIThread()) {
				// Already on the UI thread, so the flush runs directly before sending.
				GameController.instance().flushPendingStateChanges();
			} else {
				// Count of one, released in the finally block so the waiting thread is freed even
				// if the flush throws.
				final CountDownLatch flushed = new CountDownLatch(1);
				RootAppBase.runOnUiThread(new Runnable() {
					public void run() {
						try {
							GameController.instance().flushPendingStateChanges();
						} finally {
							flushed.countDown();
						}
					}
				});
				try {
					flushed.await();
				} catch (InterruptedException e) {
					// Restores the interrupt flag; the request is then sent without knowing
					// whether the flush finished.
					Thread.currentThread().interrupt();
				}
			}
		}
		// Sending is left to the base class once any flush is done.
		return super.executeApiCall(httpClient, apiCall);
	}

	public void facebookLogout(StormApiRequestDelegate delegate) {
		asyncCallMethod("facebookLogout", null, delegate);
	}

	public void fight(String profileId, StormApiRequestDelegate delegate) {
		// Uses "-1" as the area id when none is given.
		fight(profileId, "-1", delegate);
	}

	public void fight(String profileId, String areaId,
			StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		params.put("profileId", profileId);
		params.put("areaId", areaId);
		asyncCallMethod("fight", params, delegate);
	}

	public void forceUpdateData() {
		asyncCallMethod("forceUpdateData", null, null);
	}

	@Override
	public void getAds(StormApiRequestDelegate delegate) {
		asyncCallMethod("getAds", null, delegate);
	}

	public void getBoardForProfileId(String id, StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		params.put("profileId", id);
		asyncCallMethod("getBoardForProfileId", params, delegate);
	}

	public void getCommentsForProfileId(String profileId,
			int commentCountToLoad, StormApiRequestDelegate delegate) {
		StormHashMap parameters = new StormHashMap();
		parameters.put("profileId", profileId);
		parameters.put("commentRange", commentCountToLoad);
		// Server method is "getComments", a non-blocking name, so no change events ride along; the
		// count travels as "commentRange".
		asyncCallMethod("getComments", parameters, delegate);
	}

	public void getFightHitList(String id, StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		params.put("hitListId", id);
		// The server method name differs from the Java one: "fightHitList".
		asyncCallMethod("fightHitList", params, delegate);
	}

	public void getFightList(StormApiRequestDelegate delegate) {
		asyncCallMethod("getFightList", null, delegate);
	}

	public void getGroupData(StormApiRequestDelegate delegate) {
		asyncCallMethod("getGroupData", null, delegate);
	}

	public void getHealCost(StormApiRequestDelegate delegate) {
		asyncCallMethod("getHealCost", null, delegate);
	}

	public void getHitList(StormApiRequestDelegate delegate) {
		asyncCallMethod("getHitList", null, delegate);
	}

	public void getInstalledBinaryList(StormApiRequestDelegate delegate) {
		// The server method name here is "getInstalledAppleBinaryList".
		asyncCallMethod("getInstalledAppleBinaryList", null, delegate);
	}

	public void getKarmaList(StormApiRequestDelegate delegate) {
		asyncCallMethod("getKarmaList", null, delegate);
	}

	public void getNewsFeed(StormApiRequestDelegate delegate) {
		// The server method name here is "getNews2".
		asyncCallMethod("getNews2", null, delegate);
	}

	public void getOffersWithDelegate(StormApiRequestDelegate delegate,
			String view) {
		StormHashMap params = new StormHashMap();
		params.put("view", view);
		asyncCallMethod("getOffers", params, delegate);
	}

	public void getRpgBoardForProfileId(String id,
			StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		params.put("profileId", id);
		asyncCallMethod("getRpgBoardForProfileId", params, delegate);
	}

	public void getStoredItems(StormApiRequestDelegate delegate) {
		asyncCallMethod("getStoredItems", null, delegate);
	}

	public void ignoreGift(String giftId, final StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		params.put("giftId", giftId);
		asyncCallMethod("ignoreGift", params, delegate);
	}

	public void ignorePartRequest(String partRequestId,
			StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		// Sent under "storyId"; String.valueOf turns a null id into the text "null".
		params.put("storyId", String.valueOf(partRequestId));
		asyncCallMethod("ignorePartRequest", params, delegate);
	}

	public void inviteWithAccountName(String nameOrUsername,
			StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		params.put("accountName", nameOrUsername);
		asyncCallMethod("inviteWithAccountName", params, delegate);
	}

	public void login(final Context context, StormApiRequestDelegate delegate) {
		// Chains to the four-argument login with null for both optional values.
		login(context, delegate, null);
	}

	public void login(final Context context, StormApiRequestDelegate delegate,
			String primaryaid) {
		login(context, delegate, primaryaid, null);
	}

	public void login(final Context context, StormApiRequestDelegate delegate,
			String primaryaid, String uid) {
		StormHashMap params = new StormHashMap();

		// ANDROID_ID may be null; it is replaced by an empty string so "asid" is always sent.
		String aid = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (aid == null) {
			aid = "";
		}

		params.put("model", Build.MANUFACTURER + " - " + Build.MODEL);

		DisplayMetrics metrics = new DisplayMetrics();
		// Screen size comes from the game activity's default display and is sent as
		// "width,height", for example "1080,1920".
		CallCenter.getGameActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		String advertisingId = CallCenter.getGameActivity()
				.getAdvertisingID();
		// Limit-ad-tracking state is read from the game activity as an int and sent as "tefa".
		int tefa = CallCenter.getGameActivity().isLimitAdTrackingEnabled();
		params.put("asid", aid);
		params.put("adid", "");
		params.put("sr", metrics.widthPixels + "," + metrics.heightPixels);
		params.put("points", 0);
		params.put("osName", "Android");
		params.put("osVersion", AppConfig.OS_VERSION);
		params.put("clientVersion", "1.6.0.8g");
		params.put("premium", true);
		params.put("source", AppConfig.MARKET_SOURCE);
		params.put("loc", Locale.getDefault().toString());
		params.put("advertisingId", advertisingId);
		params.put("tefa", tefa);
		params.put("m", secondaryIdentifier(context));

		// Fallback order: the cached version, then the stored "systemDataVersion" preference, then
		// "0" when no preferences are available.
		String systemDataVersion = GameContext.instance().cachedSystemDataVersion;
		if (systemDataVersion == null || systemDataVersion.length() == 0) {
			if (AppBase.preferences() != null) {
				systemDataVersion = AppBase.preferences().getString(
						"systemDataVersion", "0");
			} else {
				systemDataVersion = "0";
			}
		}
		params.put("systemDataVersion", systemDataVersion);

		// profileId is sent only for a non-empty uid.
		if (uid != null && uid.length() > 0)
			params.put("profileId", uid);

		// Restarts the referrer wait window for every login, not only the first.
		firstLoginTime = System.currentTimeMillis();
		tryLogin(context, params, delegate);
	}

	public void postComment(String commentText, String profileId,
			final StormApiRequestDelegate delegate) {
		StormHashMap param = new StormHashMap();
		param.put("profileId", profileId);
		param.put("commentText", commentText);

		asyncCallMethod("postComment", param, delegate);
	}

	public void protect(String profileId, int x, int z, int itemId,
			StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		params.put("profileId", profileId);
		params.put("x", x);
		params.put("z", z);
		params.put("itemId", itemId);
		asyncCallMethod("protect", params, delegate);
	}

	public void rejectGroupInvite(String profileId,
			final StormApiRequestDelegate delegate) {
		StormHashMap param = new StormHashMap();
		param.put("profileId", profileId);

		asyncCallMethod("rejectGroupInvite", param, delegate);
	}

	public void removeGroupMember(String profileId,
			final StormApiRequestDelegate delegate) {
		StormHashMap param = new StormHashMap();
		param.put("profileId", profileId);

		asyncCallMethod("removeGroupMember", param, delegate);
	}

	public void replayIsland(String islandId, StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		params.put("islandId", islandId);
		asyncCallMethod("replayIsland", params, delegate);
	}

	public void requestPart(int partId, Set<String> friendIds,
			StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		params.put("partId", partId);
		try {
			// Example: ids {"a","b"} become ["a","b"] and then %5B%22a%22%2C%22b%22%5D; order
			// follows the set's iteration, and if encoding fails the key is left out.
			params.put("friendsIds",
					URLEncoder.encode(new JSONArray(friendIds).toString(),
							"UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		asyncCallMethod("requestPart", params, delegate);
	}

	public void resetProgress(StormApiRequestDelegate delegate) {
		asyncCallMethod("resetProgress", null, delegate);
	}

	public void resetUser(StormApiRequestDelegate delegate) {
		asyncCallMethod("resetUser", null, delegate);
	}

	public void rob(String profileId, StormHashMap params,
			StormApiRequestDelegate delegate) {
		StormHashMap parameters = new StormHashMap();
		parameters.put("profileId", profileId);
		// Only x, z and itemId are copied from the caller's map, read as ints.
		parameters.put("x", params.getInt("x"));
		parameters.put("z", params.getInt("z"));
		parameters.put("itemId", params.getInt("itemId"));
		asyncCallMethod("rob", parameters, delegate);
	}

	public void sendGifts(int itemId, Set<String> profileIds,
			StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		// itemId is sent as a string here, unlike buyItem, and the profile ids are encoded the
		// same way as in requestPart.
		params.put("itemId", String.valueOf(itemId));
		try {
			params.put("profileIdList",
					URLEncoder.encode(new JSONArray(profileIds).toString(),
							"UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		asyncCallMethod("sendGifts", params, delegate);
	}

	public void sendPart(String storyId, StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		params.put("storyId", storyId);
		asyncCallMethod("sendPart", params, delegate);
	}

	public void sendSuggestedGifts(int itemId, Set<String> profileIds,
			StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		// Same encoding as sendGifts; only the server method name differs.
		params.put("itemId", String.valueOf(itemId));
		try {
			params.put("profileIdList",
					URLEncoder.encode(new JSONArray(profileIds).toString(),
							"UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		asyncCallMethod("sendSuggestedGifts", params, delegate);
	}

	public void setAccountName(String accountName,
			StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		params.put("accountName", accountName);
		asyncCallMethod("setAccountName", params, delegate);
	}

	public void setAvatar(String avatarId, StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		params.put("avatar", avatarId);
		asyncCallMethod("setAvatar", params, delegate);
	}

	public void setUserAvatar(String avatarId, StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		params.put("avatar", avatarId);
		asyncCallMethod("setUserAvatar", params, delegate);
	}

	public void setUserName(String userName, StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		params.put("userName", userName);
		asyncCallMethod("setUserName", params, delegate);
	}

	public void storedItems(StormApiRequestDelegate delegate) {
		// Sends the same server call as getStoredItems.
		asyncCallMethod("getStoredItems", null, delegate);
	}

	public void unlockArea(String areaId, boolean fp,
			StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		params.put("areaId", areaId);
		// The boolean is sent as "overrideGroupSize".
		params.put("overrideGroupSize", fp);
		asyncCallMethod("unlockArea", params, delegate);
	}

	public void unlockIsland(String islandId,
			StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		params.put("islandId", islandId);
		asyncCallMethod("unlockIsland", params, delegate);
	}

	public void unlockIsland(String islandId, boolean fp,
			StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		params.put("islandId", islandId);
		// Here the same kind of flag is sent as "overrideNeighborWithFp" instead.
		params.put("overrideNeighborWithFp", fp);
		asyncCallMethod("unlockIsland", params, delegate);
	}

	protected void updateGameData(StormHashMap parsedResponse) {
		GameContextBase gameContext = GameContext.instance();
		if (parsedResponse.containsKey("userInfo")) {
			// Crash-report user id and level are updated only when the response carries userInfo,
			// and they are read from the game context.
			Bugsnag.setUser(String.valueOf(gameContext.userInfo.id), null, null);
			Bugsnag.addMetadata("User", "level", String.valueOf(gameContext.userInfo.getLevel()));
			gameContext.userInfo.setDisplayExperience(gameContext.userInfo.experience);
		}
		// The pre-update hook runs on every response, before the base update.
		GameController.instance().preUpdateGameData(parsedResponse);
		// Before the app has loaded, the forced post-update runs and change events are left alone;
		// afterwards a board resets them, userInfo without a board validates them, and the normal
		// post-update follows.
		if (!RootAppBase.hasLoaded) {
			super.updateGameData(parsedResponse);
			GameController.instance().postUpdateGameDataForced(parsedResponse);
		} else {
			super.updateGameData(parsedResponse);
			if (parsedResponse.containsKey("board")) {
				gameContext.resetChangeEvents();
			} else if (parsedResponse.containsKey("userInfo")) {
				gameContext.validateChangeEvents();
			}
			GameController.instance().postUpdateGameData(parsedResponse);
		}
	}

	public void userRateUsAction(String action) {
		StormHashMap params = new StormHashMap();
		params.put("action", action);
		// No delegate is passed, so no result comes back.
		asyncCallMethod("userRateUsAction", params, null);
	}

	public void visitArea(String areaId, StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		params.put("areaId", areaId);
		// Sends only the area id; the result goes to the delegate.
		asyncCallMethod("visitArea", params, delegate);
	}

	public void visitIsland(String islandId, StormApiRequestDelegate delegate) {
		StormHashMap params = new StormHashMap();
		params.put("islandId", islandId);
		asyncCallMethod("visitIsland", params, delegate);
	}
}
