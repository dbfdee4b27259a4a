package gameserver;

/*
 * Stand-in for the game's own API server, which is not part of this tree. It speaks the protocol
 * that base/StormApiBase and dolphin/StormApi send: GET or POST on /api.php with the method name,
 * context, session token and signature in the query and the JSON parameters in field "p"; the
 * answer is {callResult:{success,...}, gameData:{...}}, whose gameData keys the game copies onto
 * GameContext fields of the same name. The player's state starts from the data file
 * stubs/gameserver/game-data.json (or the file named by the system property "gameserver.data")
 * and every answer is computed from the request and that state. Purchases stay unpaid: market
 * transactions are refused as unverified. Beside the API it serves the pages beside the default
 * data file (help.html, offers.html) and, for any image under /images/, its folder's placeholder
 * (images/<folder>/placeholder.png).
 *
 * Use: GameServer server = GameServer.start(0); ConfigManager BASE_HOST = server.baseUrl();
 * ... server.state() ...; server.stop();
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belratix.base.StormApiBase;

public final class GameServer {
	public static final String DEFAULT_DATA_FILE = "stubs/gameserver/game-data.json";
	public static final String API_PATH = "/api.php";

	private final HttpServer http;
	private final ExecutorService executor;
	private final State state;

	private GameServer(HttpServer http, ExecutorService executor, State state) {
		this.http = http;
		this.executor = executor;
		this.state = state;
	}

	/** Starts on 127.0.0.1 at port (0 picks a free port) with the default data file. */
	public static GameServer start(int port) throws IOException {
		return start(port, new File(System.getProperty("gameserver.data", DEFAULT_DATA_FILE)));
	}

	public static GameServer start(int port, File dataFile) throws IOException {
		String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		ExecutorService executor = Executors.newFixedThreadPool(4);
		State state;
		try {
			state = new State(text, "http://127.0.0.1:" + http.getAddress().getPort());
		} catch (JSONException e) {
			http.stop(0);
			executor.shutdownNow();
			throw new IOException("unreadable data file " + dataFile, e);
		}
		GameServer server = new GameServer(http, executor, state);
		http.createContext(API_PATH, server::handle);
		http.createContext("/", server::serveFile);
		http.setExecutor(executor);
		http.start();
		return server;
	}

	/** Scheme, host and port, the value the game's BASE_HOST setting takes. */
	public String baseUrl() {
		return state.baseUrl;
	}

	public State state() {
		return state;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange exchange) throws IOException {
		String body;
		int status = 200;
		try {
			Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
			if ("POST".equals(exchange.getRequestMethod())) {
				query.putAll(parseForm(readAll(exchange.getRequestBody())));
			}
			body = state.call(query).toString();
		} catch (Exception e) {
			status = 500;
			body = "{\"callResult\":{\"success\":false,\"serverErrorCode\":\"serverError\"}}";
		}
		send(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** A page beside the default data file, or the placeholder of an image's folder. */
	private void serveFile(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File dir = new File(DEFAULT_DATA_FILE).getParentFile();
		File file = path.startsWith("/images/") ? new File(dir, path.substring(1, path.lastIndexOf('/') + 1) + "placeholder.png")
				: new File(dir, path.substring(1));
		if (path.contains("..") || !file.isFile() || !(path.startsWith("/images/") || path.matches("/[\\w-]+\\.html"))) {
			send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(exchange, 200, file.getName().endsWith(".png") ? "image/png" : "text/html; charset=utf-8", Files.readAllBytes(file.toPath()));
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		while ((n = in.read(chunk)) > 0) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toString("UTF-8");
	}

	static Map<String, String> parseForm(String raw) throws IOException {
		Map<String, String> result = new HashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return result;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			result.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return result;
	}

	// ---------------------------------------------------------------- state

	/**
	 * A placed object: item (rotated items have their own ids), position in board units, and what
	 * a stove or counter holds.
	 */
	public static final class Cell {
		public int x;
		public int z;
		public int itemId;
		public int startTime;
		public int flags;
		public int secondaryItemId;
		public int state;

		Cell(int x, int z, int itemId) {
			this.x = x;
			this.z = z;
			this.itemId = itemId;
		}
	}

	/**
	 * Everything the server knows. All calls lock this object, so tests may read it while holding
	 * the same lock.
	 */
	public static final class State {
		public final String baseUrl;
		private final String initialData;
		public JSONObject data;
		public JSONObject userInfo;
		public final List<Cell> cells = new ArrayList<Cell>();
		public final Map<Integer, Integer> storedItems = new HashMap<Integer, Integer>();
		/** Per dish id the player's UserItemMastery (masteryLevel, masteryProgress), as the game reads it. */
		public JSONObject userItemMastery;
		public String sessionToken = "";
		public final List<String> calls = new ArrayList<String>();
		public final List<String> changeEvents = new ArrayList<String>();
		public final List<JSONObject> refusedTransactions = new ArrayList<JSONObject>();
		public final List<JSONObject> sentGifts = new ArrayList<JSONObject>();
		public final List<JSONObject> sentInvites = new ArrayList<JSONObject>();
		public final List<JSONObject> partRequestsSent = new ArrayList<JSONObject>();
		public final List<String> rateUsActions = new ArrayList<String>();
		public final Map<String, Integer> lastVisitDay = new HashMap<String, Integer>();
		public String refId;
		public int lastLoginDay = -1;
		private int commentSerial;

		State(String dataText, String baseUrl) throws JSONException {
			this.baseUrl = baseUrl;
			this.initialData = dataText.replace("{base}", baseUrl);
			reset();
		}

		/** Back to the data file's state, as a finished progress reset or account deletion does. */
		public synchronized void reset() throws JSONException {
			data = new JSONObject(initialData);
			// With startAsNewPlayer set, the data's second player is played: its userInfo keys over
			// the first player's, its own board cells and storage.
			if (data.optBoolean("startAsNewPlayer")) {
				JSONObject player = data.getJSONObject("newPlayer");
				for (Iterator<String> it = player.getJSONObject("userInfo").keys(); it.hasNext();) {
					String key = it.next();
					data.getJSONObject("userInfo").put(key, player.getJSONObject("userInfo").get(key));
				}
				data.getJSONObject("board").put("serializedCells", player.getString("serializedCells"));
				data.put("storedItems", player.getJSONObject("storedItems"));
			}
			userInfo = data.getJSONObject("userInfo");
			cells.clear();
			for (String entry : data.getJSONObject("board").getString("serializedCells").split(";")) {
				String[] f = entry.split(",");
				if (f.length >= 4) {
					Cell c = new Cell(i(f, 0), i(f, 1), i(f, 2));
					c.startTime = i(f, 3);
					c.flags = i(f, 4);
					c.secondaryItemId = i(f, 5);
					c.state = i(f, 6);
					cells.add(c);
				}
			}
			storedItems.clear();
			JSONObject stored = data.getJSONObject("storedItems");
			for (Iterator<String> it = stored.keys(); it.hasNext();) {
				String key = it.next();
				storedItems.put(Integer.valueOf(key), stored.getInt(key));
			}
			lastLoginDay = -1;
			userItemMastery = new JSONObject();
		}

		/** Seconds since the epoch. */
		public synchronized int now() {
			return (int) (System.currentTimeMillis() / 1000);
		}

		public synchronized long cash() {
			return userInfo.optLong("cash");
		}

		public synchronized int favor() {
			return userInfo.optInt("favorAmount");
		}

		public synchronized int experience() {
			return userInfo.optInt("experience");
		}

		/** The level the experience reaches on the level schedule, as UserInfo.getLevel reads it. */
		public synchronized int level() throws JSONException {
			JSONArray levels = data.getJSONArray("levelSchedule");
			for (int k = 0; k < levels.length(); k++) {
				if (experience() < levels.getInt(k)) {
					return k + 1;
				}
			}
			return levels.length() + 1;
		}

		/**
		 * The board string as BoardBase.setSerializedCells builds cells from it: per cell
		 * "x,z,itemId,startTime,flags,secondaryItemId,state", cells joined by ';'. (It hands the
		 * fields positionally to Cell's (x, z, itemId, secondaryItemId, state, startTime, flags)
		 * constructor, though its local names read itemId, x, z, rotation, cash and two timer ids.)
		 */
		public synchronized String serializedCells() {
			StringBuilder b = new StringBuilder();
			for (Cell c : cells) {
				if (b.length() > 0) {
					b.append(';');
				}
				b.append(c.x).append(',').append(c.z).append(',').append(c.itemId).append(',').append(c.startTime)
						.append(',').append(c.flags).append(',').append(c.secondaryItemId).append(',').append(c.state);
			}
			return b.toString();
		}

		public synchronized Cell cellAt(int x, int z) {
			for (Cell c : cells) {
				if (c.x == x && c.z == z) {
					return c;
				}
			}
			return null;
		}

		JSONObject item(int itemId) throws JSONException {
			return data.getJSONObject("items").optJSONObject(String.valueOf(itemId));
		}

		// ---------------------------------------------------------- dispatcher

		synchronized JSONObject call(Map<String, String> query) throws JSONException {
			String method = query.get("method");
			String params = query.containsKey("p") ? query.get("p") : "{}";
			String ctx = query.containsKey("ctx") ? query.get("ctx") : "";
			String st = query.containsKey("st") ? query.get("st") : "";
			calls.add(method);
			if (method == null) {
				return failure("missingMethod");
			}
			if (!StormApiBase.calculateHash(st, method, params, ctx).equals(query.get("sh"))) {
				return failure("invalidSignature");
			}
			if (!method.equals("login") && !st.equals(sessionToken)) {
				return failure("sessionTimeOut");
			}
			JSONObject p = new JSONObject(params);
			JSONObject gameData = new JSONObject();
			boolean eventsApplied = applyPiggyBackedEvents(p);
			JSONObject result;
			switch (method) {
			case "login": result = login(p, gameData); break;
			case "applyChanges": result = applyChanges(gameData); break;
			case "getStoredItems": result = getStoredItems(gameData); break;
			case "buyItem": result = buyItem(p.optInt("itemId"), p.optInt("count", 1), gameData); break;
			case "buyCash": result = buyCash(p.optInt("fp"), gameData); break;
			case "buyCrate": result = buyCrate(p.optInt("itemId"), p.optBoolean("isFree"), gameData); break;
			case "processAndroidMarketTransactions": result = refuseTransaction(p); break;
			case "getComments": result = getComments(profileId(p), p.optInt("commentRange")); break;
			case "postComment": result = postComment(profileId(p), p.optString("commentText")); break;
			case "deleteComment": result = deleteComment(p.optString("commentId")); break;
			case "getNews2": result = getNews(gameData); break;
			case "getGroupData": result = getGroupData(gameData); break;
			case "getKarmaList": result = getKarmaList(gameData); break;
			case "inviteWithAccountName": result = invite(p.optString("accountName")); break;
			case "rejectGroupInvite": result = rejectInvite(p.optString("profileId"), gameData); break;
			case "removeGroupMember": result = removeGroupMember(p.optString("profileId"), gameData); break;
			case "getBoardForProfileId": result = getBoardForProfileId(p.optString("profileId"), gameData); break;
			case "sendGifts":
			case "sendSuggestedGifts": result = sendGifts(method, p.optInt("itemId"), p.optString("profileIdList"), gameData); break;
			case "ignoreGift": result = answerGift(p.optString("giftId"), false, gameData); break;
			case "requestPart": result = requestPart(p.optInt("partId"), p.optString("friendsIds")); break;
			case "sendPart":
			case "ignorePartRequest": result = answerPartRequest(p.optString("storyId"), method.equals("sendPart")); break;
			case "setUserName": result = setUserField("name", p.optString("userName"), gameData); break;
			case "setUserAvatar": result = setUserField("avatar", p.optString("avatar"), gameData); break;
			case "setAccountName": result = setAccountName(p.optString("accountName"), gameData); break;
			case "setCredentials": result = setCredentials(p, gameData); break;
			case "authenticateWithCredentials": result = authenticate(p.optString("username"), p.optString("password")); break;
			case "sendPasswordReset": result = sendPasswordReset(p.optString("email")); break;
			case "userRateUsAction": rateUsActions.add(p.optString("action", p.toString())); result = success(); break;
			case "pollForUpdates": result = pollForUpdates(gameData); break;
			case "getAds": gameData.put("ads", data.getJSONObject("ads")); result = success(); break;
			case "getOffers": gameData.put("offersHtml", data.getString("offersHtml")); result = success(); break;
			case "getInstalledAppleBinaryList": result = success().put("ids", new JSONArray()); break;
			case "resetProgress": result = requestDeletion(2, gameData); break;
			case "deleteAccount": result = requestDeletion(1, gameData); break;
			case "cancelProgressReset":
			case "cancelAccountDeletion": result = cancelDeletion(gameData); break;
			default: result = failure("unknownMethod").getJSONObject("callResult");
			}
			if (eventsApplied && !gameData.has("userInfo")) {
				gameData.put("userInfo", userInfo());
			}
			JSONObject response = new JSONObject().put("callResult", result);
			if (gameData.length() > 0) {
				response.put("gameData", gameData);
			}
			return response;
		}

		/** The request's profileId; the game names the player's own profile "me". */
		private String profileId(JSONObject p) throws JSONException {
			String id = p.optString("profileId");
			return id.equals("me") ? String.valueOf(userInfo.getInt("id")) : id;
		}

		private static JSONObject success() throws JSONException {
			return new JSONObject().put("success", true);
		}

		private static JSONObject refusal(String message) throws JSONException {
			return new JSONObject().put("success", false).put("dialogMessageDictionary",
					new JSONObject().put("headerImage", "header_failure.png").put("description", message).put("buttonText", "OK"));
		}

		private static JSONObject failure(String serverErrorCode) throws JSONException {
			return new JSONObject().put("callResult",
					new JSONObject().put("success", false).put("serverErrorCode", serverErrorCode));
		}

		/** userInfo as sent: the stored record with the current server time and the achievement ranks its counts reach. */
		private JSONObject userInfo() throws JSONException {
			userInfo.put("serverTime", now());
			rankAchievements();
			return userInfo;
		}

		/**
		 * UserAchievement.increaseRankIfNeeded: each rank whose threshold the achievement's count
		 * reaches is recorded in achievementRanks and pays its rewards (AchievementRank.applyRewards).
		 */
		private void rankAchievements() throws JSONException {
			JSONObject achievements = data.optJSONObject("achievements");
			JSONObject ranks = userInfo.optJSONObject("achievementRanks");
			if (achievements == null || ranks == null) {
				return;
			}
			for (Iterator<String> it = achievements.keys(); it.hasNext();) {
				String type = it.next();
				JSONObject next;
				while ((next = achievements.getJSONObject(type).getJSONObject("ranks").optJSONObject(String.valueOf(ranks.optInt(type) + 1))) != null
						&& next.optInt("threshold") > 0 && achievementCount(Integer.parseInt(type)) >= next.optInt("threshold")) {
					ranks.put(type, ranks.optInt(type) + 1);
					payRewards(next);
				}
			}
		}

		/** An achievement or mastery rank's rewards: cash, Favor Points, experience and an item to storage. */
		private void payRewards(JSONObject rank) throws JSONException {
			addCash(rank.optLong("rewardCash"));
			addFavor(rank.optInt("rewardFavorPoints"));
			addExperience(rank.optInt("rewardExperience"));
			if (rank.optInt("rewardItemId") > 0) {
				addStored(rank.getInt("rewardItemId"), 1);
			}
		}

		/** UserAchievement.currentValueForType for the counted types; item-count achievements are not ranked here. */
		private long achievementCount(int type) throws JSONException {
			switch (type) {
			case 10: return userInfo.optInt("totalHarvestings");
			case 20: return userInfo.optInt("groupSize") - 1;
			case 30: return userInfo.optInt("totalSentGifts");
			case 40: return userInfo.optInt("totalCollectedGifts");
			case 50: return userInfo.optInt("totalWaterings");
			case 60: return userInfo.optInt("totalSpentFavorPoints");
			case 70: return userInfo.optLong("totalSpentCash");
			case 80: return userInfo.optInt("totalCollectedFood");
			default: return 0;
			}
		}

		private JSONObject storedItemsJson() throws JSONException {
			JSONObject result = new JSONObject();
			for (Map.Entry<Integer, Integer> e : storedItems.entrySet()) {
				if (e.getValue() > 0) {
					result.put(String.valueOf(e.getKey()), new JSONObject().put("type", "UserItem")
							.put("itemId", e.getKey()).put("count", e.getValue()).put("lastStoredTime", now()));
				}
			}
			return result;
		}

		private JSONObject board() throws JSONException {
			JSONObject board = new JSONObject(data.getJSONObject("board").toString());
			board.put("serializedCells", serializedCells());
			return board;
		}

		// ---------------------------------------------------------- login and static data

		private JSONObject login(JSONObject p, JSONObject gameData) throws JSONException {
			int now = now();
			// A deletion whose countdown has run out is carried out at the next login.
			int deletion = userInfo.optInt("userGDPRDeletionsInProccess");
			if (deletion != 0 && now >= userInfo.optInt("gdprDeletionEndTime")) {
				// Deleting the account starts a new player; resetting progress keeps the account.
				JSONObject account = data.getJSONObject("account");
				JSONObject kept = new JSONObject(userInfo.toString());
				reset();
				if (deletion == 2) {
					data.put("account", account);
					for (String key : new String[] {"name", "accountName", "avatar", "hasPassword"}) {
						userInfo.put(key, kept.opt(key));
					}
				}
			}
			if (p.has("refId")) {
				refId = p.getString("refId");
			}
			// One session per server run: a login hands out the running session again.
			if (sessionToken.isEmpty()) {
				sessionToken = data.getJSONObject("session").getString("tokenPrefix") + UUID.randomUUID();
			}
			JSONObject loginBonus = data.getJSONObject("loginBonus");
			int today = now / 86400;
			int bonusCash = 0;
			int baseBonusCash = loginBonus.getInt("baseCash");
			// The first login of a day pays the daily bonus, which grows with consecutive days.
			if (today != lastLoginDay) {
				int count = lastLoginDay == today - 1 ? userInfo.getInt("dailyBonusCount") + 1 : 1;
				count = Math.min(count, loginBonus.getInt("maxCount"));
				userInfo.put("dailyBonusCount", count);
				bonusCash = baseBonusCash * count;
				userInfo.put("cash", userInfo.getLong("cash") + bonusCash);
				lastLoginDay = today;
			}
			gameData.put("session", new JSONObject().put("token", sessionToken));
			gameData.put("serverReferenceTime", String.valueOf(now));
			gameData.put("systemDataVersion", data.getString("systemDataVersion"));
			gameData.put("cdnVersion", data.getString("cdnVersion"));
			gameData.put("contentCdnVersion", data.getString("contentCdnVersion"));
			gameData.put("isHighEndDevice", 1);
			gameData.put("appConstants", data.getJSONObject("appConstants"));
			// A client that already holds this version of the static data reads it from its cache.
			if (!data.getString("systemDataVersion").equals(p.optString("systemDataVersion"))) {
				staticData(gameData);
			}
			gameData.put("userInfo", userInfo());
			gameData.put("levelSchedule", data.getJSONArray("levelSchedule"));
			gameData.put("factorySchedule", data.getJSONObject("factorySchedule"));
			gameData.put("energySchedule", data.getJSONObject("energySchedule"));
			gameData.put("board", board());
			gameData.put("storedItems", storedItemsJson());
			gameData.put("marketTabs", data.getJSONArray("marketTabs"));
			gameData.put("contractCategories", data.getJSONArray("contractCategories"));
			gameData.put("avatarMarketTabs", new JSONArray());
			gameData.put("giftItems", data.getJSONObject("giftItems"));
			gameData.put("giftCategories", data.getJSONArray("giftCategories"));
			gameData.put("driveStarData", data.getJSONObject("driveStarData"));
			gameData.put("appResources", data.getJSONObject("appResources"));
			gameData.put("multiDeviceStrings", data.getJSONObject("multiDeviceStrings"));
			gameData.put("serverLocalizedStrings", data.getJSONObject("serverLocalizedStrings"));
			gameData.put("ads", data.getJSONObject("ads"));
			gameData.put("rewardedVideoAdsConfig", data.getJSONObject("rewardedVideoAdsConfig"));
			gameData.put("loginInfo", new JSONObject().put("type", "LoginInfo").put("bonusCash", bonusCash)
					.put("baseBonusCash", baseBonusCash).put("dailyBonusCount", userInfo.getInt("dailyBonusCount"))
					.put("dailyGiftSuggestion", data.optJSONObject("dailyGiftSuggestion") != null ? data.getJSONObject("dailyGiftSuggestion") : new JSONObject()).put("suggestsFertilizeAll", false));
			putGroupData(gameData);
			getNews(gameData);
			gameData.put("optionalNotices", data.getJSONArray("optionalNotices"));
			gameData.put("mandatoryNotices", data.getJSONArray("mandatoryNotices"));
			gameData.put("androidMarketProductInfos", data.getJSONArray("androidMarketProductInfos"));
			// A player below the tutorial's finish state gets the tutorial flow.
			gameData.put("tutorialData", userInfo.getInt("tutorialState") < data.getJSONObject("appConstants").getInt("tutorialFinishState")
					? data.getJSONArray("tutorial") : new JSONArray());
			gameData.put("itemMastery", data.getJSONObject("itemMastery"));
			gameData.put("userItemMastery", userItemMastery);
			gameData.put("achievements", data.optJSONObject("achievements") != null ? data.getJSONObject("achievements") : new JSONObject());
			gameData.put("expansions", new JSONObject());
			getKarmaList(gameData);
			gameData.put("bankSchedule", new JSONArray());
			gameData.put("cashRedemptionSchedule", data.getJSONObject("cashRedemptionSchedule"));
			gameData.put("saleItems", new JSONArray());
			gameData.put("ensembles", data.optJSONArray("ensembles") != null ? data.getJSONArray("ensembles") : new JSONArray());
			gameData.put("availableGameApps", new JSONArray());
			gameData.put("microTappableRewardInfo", new JSONArray());
			gameData.put("filesToDownload", new JSONObject());
			gameData.put("contentPackages", new JSONObject());
			return success();
		}

		private JSONObject staticData(JSONObject gameData) throws JSONException {
			gameData.put("systemDataVersion", data.getString("systemDataVersion"));
			gameData.put("items", data.getJSONObject("items"));
			gameData.put("categorySlots", data.getJSONObject("categorySlots"));
			gameData.put("quests", data.getJSONObject("quests"));
			return success();
		}

		// ---------------------------------------------------------- change events

		/**
		 * Blocking calls carry the queued change events as piggyBackedInfo, a URL-encoded JSON
		 * object whose "changeEvents" joins events with ';'. Each event is
		 * "version,time,abbreviation,fields...,collectionItemId" (ChangeEvent.csv plus the
		 * collection id GameContextBase.getChangeEvents appends).
		 */
		private boolean applyPiggyBackedEvents(JSONObject p) throws JSONException {
			String info = p.optString("piggyBackedInfo", "");
			if (info.isEmpty()) {
				return false;
			}
			String events;
			try {
				events = new JSONObject(URLDecoder.decode(info, "UTF-8")).optString("changeEvents", "");
			} catch (Exception e) {
				return false;
			}
			Map<Integer, Integer> servedByFood = new HashMap<Integer, Integer>();
			for (String event : events.split(";")) {
				if (!event.isEmpty()) {
					try {
						applyEvent(event, servedByFood);
					} catch (NumberFormatException e) {
						// A malformed event is skipped.
					}
				}
			}
			// Counter changes are summed per dish over the whole batch, so servings only moved
			// between counters (collapseCounters) earn nothing; what left the counters was eaten.
			for (Map.Entry<Integer, Integer> e : servedByFood.entrySet()) {
				JSONObject food = item(e.getKey());
				if (food != null && e.getValue() < 0) {
					addCash(-e.getValue() * food.optLong("income"));
				}
			}
			return true;
		}

		private void applyEvent(String event, Map<Integer, Integer> servedByFood) throws JSONException {
			String[] f = event.split(",");
			if (f.length < 3) {
				return;
			}
			int version = Integer.parseInt(f[0]);
			// Events the server already has (version at or below the acknowledged one) are skipped.
			if (version != 0 && version <= userInfo.getInt("changeEventVersion")) {
				return;
			}
			changeEvents.add(event);
			if (version > 0) {
				userInfo.put("changeEventVersion", version);
			}
			int time = Integer.parseInt(f[1]);
			String type = f[2];
			switch (type) {
			case "a": place(i(f, 5), i(f, 3), i(f, 4), true); break;
			case "ust": place(i(f, 5), i(f, 3), i(f, 4), false); break;
			case "m": {
				Cell c = cellAt(i(f, 3), i(f, 4));
				if (c != null) {
					c.x = i(f, 6);
					c.z = i(f, 7);
					// A new item id of 0 keeps the item (BoardManagerBase.moveCell; a rotation sends one).
					if (i(f, 8) > 0) {
						c.itemId = i(f, 8);
					}
				}
				break;
			}
			case "s": {
				Cell c = removeCell(i(f, 3), i(f, 4));
				if (c != null) {
					addCash(item(c.itemId).optLong("sellingPrice"));
				}
				break;
			}
			case "st": {
				Cell c = removeCell(i(f, 3), i(f, 4));
				if (c != null) {
					addStored(c.itemId, 1);
				}
				break;
			}
			case "u": {
				Cell c = cellAt(i(f, 3), i(f, 4));
				JSONObject newItem = item(i(f, 6));
				if (c != null && newItem != null) {
					pay(newItem, 1);
					c.itemId = newItem.getInt("id");
				}
				break;
			}
			case "rg": {
				// GroundFeatureManagerBase.replaceGround: the floor tile comes from storage or is
				// bought, and the tile it replaces goes to storage.
				JSONObject tile = item(i(f, 5));
				if (tile != null) {
					unstoreOrBuy(tile);
					storeReplaced(replaceGroundTile(i(f, 3), i(f, 4), tile.getInt("id")));
				}
				break;
			}
			case "rwx":
			case "rwz": {
				// WallFeatureManager.replaceWallHelper: the same for a wall segment's wallpaper (its
				// decoration stays) or decoration (its wallpaper stays).
				JSONObject piece = item(i(f, 4));
				if (piece != null) {
					unstoreOrBuy(piece);
					storeReplaced(replaceWallPiece(type.equals("rwx") ? "serializedWallx" : "serializedWallz", i(f, 3), piece));
				}
				break;
			}
			case "sfc": {
				Cell stove = cellAt(i(f, 3), i(f, 4));
				JSONObject food = item(i(f, 6));
				if (stove != null && food != null) {
					pay(food, 1);
					stove.secondaryItemId = food.getInt("id");
					stove.startTime = time;
					stove.state = 0;
					// BoardManagerBase.startContractCell: a dish without stages, or any dish on an
					// easy stove, pays its experience and its preparing mastery at the start; the
					// stages pay the rest.
					if (stages(food) == 0 || (item(stove.itemId).optInt("flags") & 512) != 0) {
						addExperience(food.optInt("experience"));
						gainMastery(food.getInt("id"), "masteryPointsForPlantingItem");
					}
				}
				break;
			}
			case "pfc": {
				Cell stove = cellAt(i(f, 3), i(f, 4));
				if (stove != null && item(stove.secondaryItemId) != null) {
					stove.state++;
					// BoardManagerBase.prepareContractCell: the experience split over the stages.
					addExperience(item(stove.secondaryItemId).optInt("experience") / stages(item(stove.secondaryItemId)));
					gainMastery(stove.secondaryItemId, "masteryPointsForPlantingItem");
				}
				break;
			}
			case "cfc": {
				Cell stove = cellAt(i(f, 3), i(f, 4));
				if (stove != null && item(stove.secondaryItemId) != null) {
					int percent = data.getJSONObject("appConstants").optInt("cancelFactoryContractRefundPercentage");
					addCash(item(stove.secondaryItemId).optLong("cost") * percent / 100);
					clear(stove);
				}
				break;
			}
			case "clearfc": {
				Cell stove = cellAt(i(f, 3), i(f, 4));
				if (stove != null) {
					clear(stove);
				}
				break;
			}
			case "hfc":
			case "hcfc": {
				Cell stove = cellAt(i(f, 3), i(f, 4));
				if (stove != null && item(stove.secondaryItemId) != null) {
					JSONObject food = item(stove.secondaryItemId);
					addExperience(food.optInt("harvestExperience"));
					userInfo.put("totalHarvestings", userInfo.optInt("totalHarvestings") + 1);
					if ((stove.flags & 1) != 0) {
						// A stove a neighbour helped pays the waterHarvest bonuses.
						JSONObject constants = data.getJSONObject("appConstants");
						userInfo.put("karmaAmount", userInfo.optInt("karmaAmount") + constants.optInt("waterHarvestKarmaBonus"));
						addCash(constants.optLong("waterHarvestCashBonus"));
						addExperience(constants.optInt("waterHarvestExperienceBonus"));
					}
					Cell counter = type.equals("hcfc") ? cellAt(i(f, 6), i(f, 7)) : null;
					if (counter != null) {
						counter.secondaryItemId = food.getInt("id");
						counter.state += food.optInt("quantity");
					} else {
						addStored(food.getInt("id"), food.optInt("quantity"));
					}
					gainMastery(food.getInt("id"), "masteryPointsForHarvestingItem");
					clear(stove);
				}
				break;
			}
			case "f": {
				// Finishing now costs the dish's completeFp (or the prorated cost the client sent);
				// spoiled food costs its restoreFp. The cell counts as done (CELL_FLAG_FERTILIZED).
				Cell c = cellAt(i(f, 3), i(f, 4));
				JSONObject food = c == null ? null : item(c.secondaryItemId > 0 ? c.secondaryItemId : c.itemId);
				if (food != null) {
					int lifespan = food.optInt("lifespan");
					boolean dead = lifespan > 0 && c.startTime > 0 && time >= c.startTime + lifespan;
					int cost = dead ? food.optInt("restoreFp") : i(f, 6) > 0 ? i(f, 6) : food.optInt("completeFp");
					addFavor(-cost);
					userInfo.put("totalSpentFavorPoints", userInfo.optInt("totalSpentFavorPoints") + cost);
					c.flags |= 2;
				}
				break;
			}
			case "fcwrva": {
				// A watched video moves the stove's start time back (x,z,itemId,startTime,bucketId).
				Cell stove = cellAt(i(f, 3), i(f, 4));
				if (stove != null) {
					stove.startTime = i(f, 6);
				}
				break;
			}
			case "rec": {
				// Redeeming a completed ensemble trades its items from storage for its rewards.
				JSONArray ensembles = data.optJSONArray("ensembles");
				for (int k = 0; ensembles != null && k < ensembles.length(); k++) {
					JSONObject ensemble = ensembles.getJSONObject(k);
					if (ensemble.getInt("id") == i(f, 3)) {
						for (int n = 0; n < ensemble.getJSONArray("items").length(); n++) {
							addStored(ensemble.getJSONArray("items").getInt(n), -ensemble.getJSONArray("quantities").getInt(n));
						}
						addCash(ensemble.optLong("rewardCash"));
						addFavor(ensemble.optInt("rewardFp"));
						addExperience(ensemble.optInt("rewardExperience"));
						if (ensemble.optInt("rewardItemId") > 0) {
							addStored(ensemble.getInt("rewardItemId"), 1);
						}
					}
				}
				break;
			}
			case "grfrva": {
				// A watched video's reward (rewardType,rewardId,quantity,...): Gem rewards are
				// Favor Points, Item rewards go to storage.
				if ("Item".equals(f[3])) {
					addStored(i(f, 4), i(f, 5));
				} else if (!"Loot".equals(f[3])) {
					addFavor(i(f, 5));
				}
				break;
			}
			case "sifi": {
				Cell counter = cellAt(i(f, 3), i(f, 4));
				Integer count = storedItems.remove(i(f, 5));
				if (counter != null) {
					counter.secondaryItemId = i(f, 5);
					counter.state += count == null ? 0 : count;
				}
				break;
			}
			case "msc": {
				Cell counter = cellAt(i(f, 3), i(f, 4));
				if (counter != null && counter.secondaryItemId != 0) {
					int delta = i(f, 6);
					Integer sum = servedByFood.get(counter.secondaryItemId);
					servedByFood.put(counter.secondaryItemId, (sum == null ? 0 : sum) + delta);
					counter.state = Math.max(0, counter.state + delta);
					if (counter.state == 0) {
						clear(counter);
					}
				}
				break;
			}
			case "ccc": {
				Cell counter = cellAt(i(f, 3), i(f, 4));
				if (counter != null) {
					clear(counter);
				}
				break;
			}
			case "bi":
			case "bp": {
				JSONObject item = item(i(f, 3));
				if (item != null) {
					pay(item, i(f, 4));
					addStored(item.getInt("id"), i(f, 4));
				}
				break;
			}
			case "bacp": {
				// Every part still missing from storage, bought at once (ConstructableActivity.buyAllParts).
				JSONObject parts = parts(i(f, 3));
				for (Iterator<String> it = parts.keys(); it.hasNext();) {
					String partId = it.next();
					JSONObject part = item(Integer.parseInt(partId));
					Integer stored = storedItems.get(Integer.parseInt(partId));
					int missing = parts.getJSONObject(partId).getInt("quantity") - (stored == null ? 0 : stored);
					if (part != null && missing > 0) {
						pay(part, missing);
						addStored(part.getInt("id"), missing);
					}
				}
				break;
			}
			case "bc": {
				// Building takes the parts from storage and pays the finishing experience (BoardManagerBase.buildConstructable).
				Cell c = cellAt(i(f, 3), i(f, 4));
				if (c != null && (c.flags & 0x100) != 0 && item(c.itemId) != null) {
					JSONObject item = item(c.itemId);
					c.flags &= ~0x100;
					c.startTime = time + item.optInt("buildMaturity");
					JSONObject parts = parts(c.itemId);
					for (Iterator<String> it = parts.keys(); it.hasNext();) {
						String partId = it.next();
						addStored(Integer.parseInt(partId), -parts.getJSONObject(partId).getInt("quantity"));
					}
					addExperience(item.optInt("experience") - stages(item) * preparationExperience(item));
				}
				break;
			}
			case "se": {
				JSONObject item = item(i(f, 3));
				if (item != null) {
					addStored(item.getInt("id"), -i(f, 4));
					addCash(item.optLong("sellingPrice") * i(f, 4));
				}
				break;
			}
			case "ui": {
				JSONObject item = item(i(f, 3));
				if (item != null) {
					addFavor(-item.optInt("unlockFp"));
					userInfo.getJSONArray("unlockedItemIds").put(item.getInt("id"));
				}
				break;
			}
			case "usce":
				addFavor(-data.getJSONObject("appConstants").optInt("slotUnlockCost"));
				userInfo.put("slotsUnlocked", userInfo.optInt("slotsUnlocked") + 1);
				break;
			case "user":
				if (f.length > 4) {
					// The setting names a path ("savedState.loggedOffTime"); a flag's value is sent as 1 or 0.
					String[] path = f[3].split("\\.");
					JSONObject target = userInfo;
					for (int k = 0; k < path.length - 1; k++) {
						if (target.optJSONObject(path[k]) == null) {
							target.put(path[k], new JSONObject());
						}
						target = target.getJSONObject(path[k]);
					}
					String name = path[path.length - 1];
					target.put(name, target.opt(name) instanceof Boolean ? !"0".equals(f[4]) && !"false".equals(f[4]) : number(f[4]));
				}
				break;
			case "sa":
				if (f.length > 3) {
					userInfo.put("avatar", f[3].replace('.', ','));
				}
				break;
			case "sq": questProgress(i(f, 3)).put("startTime", time); break;
			case "qt": questProgress(i(f, 5)).getJSONObject("progress").put(String.valueOf(i(f, 6)), i(f, 4)); break;
			case "sqt": {
				addFavor(-i(f, 5));
				JSONObject task = questTask(i(f, 3), i(f, 4));
				if (task != null) {
					questProgress(i(f, 3)).getJSONObject("progress").put(String.valueOf(i(f, 4)), task.optInt("value"));
				}
				break;
			}
			case "qc": completeQuest(i(f, 3)); break;
			case "feqc": {
				JSONObject quest = data.getJSONObject("quests").optJSONObject(String.valueOf(i(f, 3)));
				if (quest != null && i(f, 4) == 1) {
					addFavor(-quest.optInt("expirationRewardFavorCost"));
					completeQuest(i(f, 3));
				}
				break;
			}
			case "agi": acceptInvite(f[3]); break;
			case "ag": answerGift(f[3], true, null); break;
			case "ig": answerGift(f[3], false, null); break;
			case "gwcfrvac": addCash(i(f, 3)); break;
			case "w": {
				// BoardManagerBase.waterCell (x,z,itemId,profileId): the help marks the neighbour's
				// cell, takes one of the visitor's water for that neighbour and pays the waterAction
				// rewards.
				JSONObject person = f.length > 6 ? neighbor(f[6]) : null;
				if (person != null && person.optInt("water") > 0 && markHelped(person.getJSONObject("board"), i(f, 3), i(f, 4))) {
					JSONObject constants = data.getJSONObject("appConstants");
					person.put("water", person.optInt("water") - 1);
					userInfo.put("karmaAmount", userInfo.optInt("karmaAmount") + constants.optInt("waterActionKarmaBonus"));
					addCash(constants.optLong("waterActionCashBonus"));
					addExperience(constants.optInt("waterActionExpBonus"));
					userInfo.put("totalWaterings", userInfo.optInt("totalWaterings") + 1);
				}
				break;
			}
			default:
				// Other events (device stats, tracking, ad views, board display, ...) change no
				// state this server keeps; they are recorded in changeEvents only.
				break;
			}
			// A collection item the event turned up (its last field) goes to storage.
			int found = i(f, f.length - 1);
			if (found > 0 && item(found) != null) {
				addStored(found, 1);
			}
		}

		private static int i(String[] f, int index) {
			return index < f.length ? Integer.parseInt(f[index]) : 0;
		}

		/** Sets CELL_FLAG_WATERED on the board's cell at x,z; false when there is none or it is helped already. */
		private static boolean markHelped(JSONObject board, int x, int z) throws JSONException {
			String[] entries = board.getString("serializedCells").split(";");
			for (int k = 0; k < entries.length; k++) {
				String[] c = entries[k].split(",");
				if (c.length > 4 && i(c, 0) == x && i(c, 1) == z && (i(c, 4) & 1) == 0) {
					c[4] = String.valueOf(i(c, 4) | 1);
					entries[k] = String.join(",", c);
					board.put("serializedCells", String.join(";", entries));
					return true;
				}
			}
			return false;
		}

		/** A sent value as the game reads it back: a whole number as a number, anything else as text. */
		private static Object number(String value) {
			try {
				return Integer.valueOf(value);
			} catch (NumberFormatException e) {
				return value;
			}
		}

		/** A new cell comes from storage when one is stored, else it is bought. */
		private void place(int itemId, int x, int z, boolean buyUnlessStored) throws JSONException {
			JSONObject item = item(itemId);
			if (item == null) {
				return;
			}
			Integer stored = storedItems.get(item.getInt("id"));
			if (stored != null && stored > 0) {
				addStored(itemId, -1);
			} else if (buyUnlessStored) {
				pay(item, 1);
			}
			if (buyUnlessStored) {
				addExperience(stages(item) > 0 ? preparationExperience(item) : item.has("parts") ? 0 : item.optInt("experience"));
			}
			Cell cell = new Cell(x, z, itemId);
			// A constructable waits under construction (0x100) for its parts, as BoardManagerBase.addCell sets it.
			cell.flags = item.has("parts") ? 0x100 : 0;
			cells.add(cell);
		}

		/** The parts a constructable item needs: part id to {quantity}. */
		private JSONObject parts(int itemId) throws JSONException {
			JSONObject item = item(itemId);
			return item != null && item.has("parts") ? item.getJSONObject("parts") : new JSONObject();
		}

		/** BoardManagerBase.unstoreOrBuyItemId: a stored copy is used, else the item is bought (and earns its experience). */
		private void unstoreOrBuy(JSONObject item) throws JSONException {
			Integer stored = storedItems.get(item.getInt("id"));
			if (stored != null && stored > 0) {
				addStored(item.getInt("id"), -1);
			} else {
				pay(item, 1);
				addExperience(item.optInt("experience"));
			}
		}

		/** BoardManagerBase.storeItem: a replaced tile goes to storage when its item is storable (flag 8). */
		private void storeReplaced(int itemId) throws JSONException {
			JSONObject item = item(itemId);
			if (item != null && (item.optInt("flags") & 8) != 0) {
				addStored(itemId, 1);
			}
		}

		/**
		 * Lays the floor tile at tile (x, z) in the board's serializedGroundTiles (GroundBase: width;
		 * height; then the tiles column by column, less groundTileItemIdOffset); returns the tile it
		 * replaced, or 0.
		 */
		private int replaceGroundTile(int x, int z, int itemId) throws JSONException {
			JSONObject board = data.getJSONObject("board");
			int offset = data.getJSONObject("appConstants").getInt("groundTileItemIdOffset");
			String[] tiles = board.getString("serializedGroundTiles").split(";");
			int index = x * (Integer.parseInt(tiles[1]) / 120) + z + 2;
			if (index >= tiles.length) {
				return 0;
			}
			int replaced = Integer.parseInt(tiles[index]) + offset;
			tiles[index] = String.valueOf(itemId - offset);
			board.put("serializedGroundTiles", String.join(";", tiles));
			return replaced;
		}

		/**
		 * Puts wallpaper (category 2) or a decoration on segment index of the board's wall string
		 * (Wall.deserializeWall: "wallpaper[,decoration]" per segment, less wallItemIdOffset and
		 * wallDecorationItemIdOffset); returns the wallpaper it replaced, or 0.
		 */
		private int replaceWallPiece(String key, int index, JSONObject piece) throws JSONException {
			JSONObject board = data.getJSONObject("board");
			JSONObject constants = data.getJSONObject("appConstants");
			int wallOffset = constants.getInt("wallItemIdOffset");
			int decorationOffset = constants.getInt("wallDecorationItemIdOffset");
			String[] segments = board.getString(key).split(";");
			if (index >= segments.length) {
				return 0;
			}
			String[] parts = segments[index].split(",");
			int wallpaper = Integer.parseInt(parts[0]) + wallOffset;
			int decoration = parts.length > 1 ? Integer.parseInt(parts[1]) + decorationOffset : 0;
			int replaced = 0;
			if (piece.getInt("category") == 2) {
				replaced = wallpaper;
				wallpaper = piece.getInt("id");
			} else {
				decoration = piece.getInt("id");
			}
			segments[index] = (wallpaper - wallOffset) + (decoration > 0 ? "," + (decoration - decorationOffset) : "");
			board.put(key, String.join(";", segments));
			return replaced;
		}

		private Cell removeCell(int x, int z) throws JSONException {
			Cell c = cellAt(x, z);
			if (c != null) {
				cells.remove(c);
			}
			return c;
		}

		private static void clear(Cell c) {
			c.secondaryItemId = 0;
			c.state = 0;
			c.startTime = 0;
			c.flags = 0;
		}

		private static int stages(JSONObject item) throws JSONException {
			return item.has("preparationStages") ? item.getJSONArray("preparationStages").length() : 0;
		}

		/** ItemBase.preparationExperience: experience split evenly over the stages plus finishing. */
		private static int preparationExperience(JSONObject item) throws JSONException {
			return stages(item) > 0 ? (int) Math.floor(item.optInt("experience") / (stages(item) + 1.0)) : 0;
		}

		private void pay(JSONObject item, int count) throws JSONException {
			long cost = item.optLong("cost") * count;
			int favorCost = item.optInt("favorCost") * count;
			addCash(-cost);
			addFavor(-favorCost);
			userInfo.put("totalSpentCash", userInfo.optLong("totalSpentCash") + cost);
			userInfo.put("totalSpentFavorPoints", userInfo.optInt("totalSpentFavorPoints") + favorCost);
		}

		private boolean canAfford(JSONObject item, int count) throws JSONException {
			return userInfo.getLong("cash") >= item.optLong("cost") * count
					&& userInfo.getInt("favorAmount") >= item.optInt("favorCost") * count;
		}

		private void addCash(long amount) throws JSONException {
			userInfo.put("cash", userInfo.getLong("cash") + amount);
		}

		private void addFavor(int amount) throws JSONException {
			userInfo.put("favorAmount", userInfo.getInt("favorAmount") + amount);
		}

		private void addExperience(int amount) throws JSONException {
			userInfo.put("experience", userInfo.getInt("experience") + amount);
		}

		private void addStored(int itemId, int count) throws JSONException {
			Integer old = storedItems.get(itemId);
			storedItems.put(itemId, Math.max(0, (old == null ? 0 : old) + count));
		}

		/**
		 * Mastery as UserInfo.gainMastery earns it: from appConstants.minimumLevelForItemMastery on,
		 * a dish in the itemMastery table gains the points (an appConstants key); reaching the
		 * threshold of its current rank pays that rank's rewards and starts the next rank at 0.
		 */
		private void gainMastery(int itemId, String pointsKey) throws JSONException {
			JSONObject constants = data.getJSONObject("appConstants");
			JSONArray ranks = data.getJSONObject("itemMastery").optJSONArray(String.valueOf(itemId));
			if (ranks == null || level() < constants.optInt("minimumLevelForItemMastery")) {
				return;
			}
			JSONObject mastery = userItemMastery.optJSONObject(String.valueOf(itemId));
			if (mastery == null) {
				mastery = new JSONObject().put("type", "UserItemMastery").put("itemId", itemId).put("masteryLevel", 0).put("masteryProgress", 0);
				userItemMastery.put(String.valueOf(itemId), mastery);
			}
			int rank = mastery.getInt("masteryLevel");
			mastery.put("masteryProgress", mastery.getInt("masteryProgress") + constants.optInt(pointsKey));
			if (rank < ranks.length() && mastery.getInt("masteryProgress") >= ranks.getJSONObject(rank).getInt("masteryThreshold")) {
				payRewards(ranks.getJSONObject(rank));
				mastery.put("masteryLevel", rank + 1).put("masteryProgress", 0);
			}
		}

		private JSONObject questProgress(int questId) throws JSONException {
			JSONObject map = userInfo.getJSONObject("questProgressMap");
			JSONObject progress = map.optJSONObject(String.valueOf(questId));
			if (progress == null) {
				progress = new JSONObject().put("startTime", now()).put("progress", new JSONObject());
				map.put(String.valueOf(questId), progress);
			}
			return progress;
		}

		private JSONObject questTask(int questId, int taskIndex) throws JSONException {
			JSONObject quest = data.getJSONObject("quests").optJSONObject(String.valueOf(questId));
			return quest == null ? null : quest.getJSONObject("tasks").optJSONObject(String.valueOf(taskIndex));
		}

		private void completeQuest(int questId) throws JSONException {
			JSONObject quest = data.getJSONObject("quests").optJSONObject(String.valueOf(questId));
			JSONArray completed = userInfo.getJSONArray("completedQuestIds");
			for (int k = 0; k < completed.length(); k++) {
				if (completed.getInt(k) == questId) {
					return;
				}
			}
			if (quest == null) {
				return;
			}
			completed.put(questId);
			userInfo.getJSONObject("questProgressMap").remove(String.valueOf(questId));
			addCash(quest.optInt("rewardCash"));
			addExperience(quest.optInt("rewardExperience"));
			addFavor(quest.optInt("rewardFavorPoints"));
			if (quest.optInt("rewardItemId") > 0) {
				addStored(quest.getInt("rewardItemId"), Math.max(1, quest.optInt("rewardItemQuantity")));
			}
		}

		// ---------------------------------------------------------- play calls

		/** AppBase.receiveSaveFarmStateResponse reads cash, favorAmount, groupSize and waterMask. */
		private JSONObject applyChanges(JSONObject gameData) throws JSONException {
			gameData.put("userInfo", userInfo());
			return success().put("cash", userInfo.getLong("cash")).put("favorAmount", userInfo.getInt("favorAmount"))
					.put("experience", userInfo.getInt("experience")).put("groupSize", userInfo.getInt("groupSize"))
					.put("waterMask", "");
		}

		private JSONObject getStoredItems(JSONObject gameData) throws JSONException {
			gameData.put("storedItems", storedItemsJson());
			return success();
		}

		private JSONObject buyItem(int itemId, int count, JSONObject gameData) throws JSONException {
			JSONObject item = item(itemId);
			if (item == null || count <= 0) {
				return refusal("That item is not for sale.");
			}
			if (!canAfford(item, count)) {
				return refusal(userInfo.getLong("cash") < item.optLong("cost") * count
						? "You don't have enough coins." : "You don't have enough Favor Points.");
			}
			pay(item, count);
			// A coin pack (the cash store's rewardType 2) pays out its coins; a board expansion
			// (rewardType 1, as OnBoardExpansion reads it) grows the board to its width and height;
			// anything else goes to storage.
			if (item.optInt("rewardType") == 2) {
				addCash(item.optLong("rewardValue") * count);
			} else if (item.optInt("rewardType") == 1) {
				data.getJSONObject("board").put("width", item.getInt("rewardValue")).put("height", item.getInt("rewardValue2"));
				gameData.put("board", board());
			} else {
				addStored(itemId, count);
			}
			gameData.put("userInfo", userInfo());
			gameData.put("storedItems", storedItemsJson());
			return success().put("itemId", itemId).put("count", count);
		}

		/**
		 * StormApi.buyCash sends "fp", the Favor Points the insufficient-coins offer trades
		 * (DialogManager's "StormApi:buyCash:fp"): each buys the coins of cashRedemptionSchedule at
		 * the player's level (the highest level key at or below it, as UserInfo reads it).
		 */
		private JSONObject buyCash(int fp, JSONObject gameData) throws JSONException {
			if (fp <= 0) {
				return refusal("Choose how many Favor Points to trade.");
			}
			if (userInfo.getInt("favorAmount") < fp) {
				return refusal("You don't have enough Favor Points.");
			}
			int level = level();
			JSONObject schedule = data.getJSONObject("cashRedemptionSchedule");
			int basisLevel = 1;
			for (Iterator<String> it = schedule.keys(); it.hasNext();) {
				int key = Integer.parseInt(it.next());
				if (key > basisLevel && key <= level) {
					basisLevel = key;
				}
			}
			addFavor(-fp);
			userInfo.put("totalSpentFavorPoints", userInfo.optInt("totalSpentFavorPoints") + fp);
			addCash((long) fp * schedule.optInt(String.valueOf(basisLevel)));
			gameData.put("userInfo", userInfo());
			return success().put("cash", userInfo.getLong("cash"));
		}

		/**
		 * A crate costs its price (a claimed reward crate, isFree, nothing) and puts its reward item
		 * (rewardValue, rewardValue2 of them) into storage; the answer shows what it gave in CrateResultView.
		 */
		private JSONObject buyCrate(int itemId, boolean free, JSONObject gameData) throws JSONException {
			JSONObject item = item(itemId);
			if (item == null || item.optInt("rewardType") != 5 || item(item.optInt("rewardValue")) == null) {
				return refusal("That crate is not for sale.");
			}
			if (!free) {
				if (!canAfford(item, 1)) {
					return refusal("You can't afford that crate.");
				}
				pay(item, 1);
			}
			JSONObject reward = item(item.getInt("rewardValue"));
			int count = Math.max(1, item.optInt("rewardValue2"));
			addStored(reward.getInt("id"), count);
			gameData.put("userInfo", userInfo());
			gameData.put("storedItems", storedItemsJson());
			return success().put("dialogMessageDictionary", new JSONObject().put("dialogType", "CrateResultView")
					.put("crateId", itemId).put("itemId", reward.getInt("id")).put("titleText", item.optString("name"))
					.put("descriptionText", "You found " + count + " " + reward.optString(count == 1 ? "name" : "namePlural") + "!"));
		}

		/** Nothing can be verified here, so every market transaction is refused and stays unpaid. */
		private JSONObject refuseTransaction(JSONObject p) throws JSONException {
			refusedTransactions.add(p);
			return refusal("The purchase could not be verified.").put("verified", false);
		}

		private JSONObject pollForUpdates(JSONObject gameData) throws JSONException {
			gameData.put("userInfo", userInfo());
			return success().put("unprocessedGiftCount", userInfo.optInt("unprocessedGiftCount"));
		}

		// ---------------------------------------------------------- comments, news, gifts

		private JSONObject getComments(String profileId, int range) throws JSONException {
			JSONArray result = new JSONArray();
			JSONArray comments = data.getJSONArray("comments");
			for (int k = comments.length() - 1; k >= 0; k--) {
				JSONObject c = comments.getJSONObject(k);
				if (c.optString("profileId").equals(profileId) && (range <= 0 || result.length() < range)) {
					result.put(new JSONObject(c.toString()).put("richText", c.optString("content")));
				}
			}
			return success().put("comments", result);
		}

		private JSONObject postComment(String profileId, String text) throws JSONException {
			if (text.trim().isEmpty()) {
				return refusal("Please write something first.");
			}
			JSONObject comment = new JSONObject().put("storyId", "s" + (++commentSerial) + "-" + now())
					.put("profileId", profileId).put("fromId", String.valueOf(userInfo.getInt("id")))
					.put("fromName", userInfo.optString("name")).put("content", text).put("createdTime", now());
			data.getJSONArray("comments").put(comment);
			return success().put("commentId", comment.getString("storyId"));
		}

		private JSONObject deleteComment(String commentId) throws JSONException {
			JSONArray comments = data.getJSONArray("comments");
			for (int k = 0; k < comments.length(); k++) {
				if (comments.getJSONObject(k).optString("storyId").equals(commentId)) {
					comments.remove(k);
					return success();
				}
			}
			return refusal("That comment is gone already.");
		}

		private JSONArray receivedGiftsJson() throws JSONException {
			JSONArray result = new JSONArray();
			JSONArray gifts = data.getJSONArray("receivedGifts");
			for (int k = 0; k < gifts.length(); k++) {
				JSONObject gift = new JSONObject().put("type", "ReceivedGiftItem");
				JSONObject g = gifts.getJSONObject(k);
				for (Iterator<String> it = g.keys(); it.hasNext();) {
					String key = it.next();
					gift.put(key, g.get(key));
				}
				result.put(gift.put("hasAcceptedGift", false));
			}
			return result;
		}

		private JSONObject getNews(JSONObject gameData) throws JSONException {
			JSONArray own = getComments(String.valueOf(userInfo.getInt("id")), 0).getJSONArray("comments");
			gameData.put("news", new JSONObject().put("content", own).put("receivedGifts", receivedGiftsJson())
					.put("partRequests", data.getJSONArray("partRequests")));
			return success();
		}

		private JSONObject answerGift(String giftId, boolean accept, JSONObject gameData) throws JSONException {
			JSONArray gifts = data.getJSONArray("receivedGifts");
			for (int k = 0; k < gifts.length(); k++) {
				JSONObject gift = gifts.getJSONObject(k);
				if (gift.optString("giftId").equals(giftId)) {
					gifts.remove(k);
					if (accept) {
						addStored(gift.getInt("itemId"), 1);
						userInfo.put("totalCollectedGifts", userInfo.optInt("totalCollectedGifts") + 1);
					}
					userInfo.put("unprocessedGiftCount", Math.max(0, userInfo.optInt("unprocessedGiftCount") - 1));
					if (gameData != null) {
						gameData.put("userInfo", userInfo());
						gameData.put("storedItems", storedItemsJson());
						getNews(gameData);
					}
					return success().put("itemId", gift.getInt("itemId"));
				}
			}
			return refusal("That gift is gone already.");
		}

		private JSONObject sendGifts(String method, int itemId, String encodedIds, JSONObject gameData) throws JSONException {
			JSONArray ids = ids(encodedIds);
			if (!data.getJSONObject("giftItems").has(String.valueOf(itemId))) {
				return refusal("That item can't be sent as a gift.");
			}
			int sent = 0;
			for (int k = 0; k < ids.length(); k++) {
				if (neighbor(ids.optString(k)) != null) {
					sentGifts.add(new JSONObject().put("method", method).put("itemId", itemId).put("profileId", ids.optString(k)).put("time", now()));
					sent++;
				}
			}
			if (sent == 0) {
				return refusal("Choose at least one neighbor.");
			}
			int before = userInfo.optInt("totalSentGifts");
			userInfo.put("totalSentGifts", before + sent);
			// GiftRecipientActivity adds sentGiftCount to the count the answer carries.
			gameData.put("userInfo", new JSONObject(userInfo().toString()).put("totalSentGifts", before));
			return success().put("sentGiftCount", sent);
		}

		/** A friend list as the game sends it: a URL-encoded JSON array of profile ids (empty when unreadable). */
		private static JSONArray ids(String encoded) {
			try {
				return new JSONArray(URLDecoder.decode(encoded, "UTF-8"));
			} catch (Exception e) {
				return new JSONArray();
			}
		}

		private JSONObject requestPart(int partId, String encodedIds) throws JSONException {
			JSONArray ids = ids(encodedIds);
			if (item(partId) == null || ids.length() == 0) {
				return refusal("Choose at least one neighbor.");
			}
			partRequestsSent.add(new JSONObject().put("partId", partId).put("friendsIds", ids).put("time", now()));
			return success().put("numSent", ids.length());
		}

		private JSONObject answerPartRequest(String storyId, boolean send) throws JSONException {
			JSONArray requests = data.getJSONArray("partRequests");
			for (int k = 0; k < requests.length(); k++) {
				if (requests.getJSONObject(k).optString("storyId").equals(storyId)) {
					requests.remove(k);
					return success().put("sent", send);
				}
			}
			return refusal("That request is gone already.");
		}

		// ---------------------------------------------------------- neighbors

		private JSONObject neighbor(String profileId) throws JSONException {
			JSONArray neighbors = data.getJSONArray("neighbors");
			for (int k = 0; k < neighbors.length(); k++) {
				if (neighbors.getJSONObject(k).optString("profileId").equals(profileId)) {
					return neighbors.getJSONObject(k);
				}
			}
			return null;
		}

		private JSONObject player(String profileId) throws JSONException {
			JSONArray players = data.getJSONArray("players");
			for (int k = 0; k < players.length(); k++) {
				if (players.getJSONObject(k).optString("profileId").equals(profileId)) {
					return players.getJSONObject(k);
				}
			}
			return neighbor(profileId);
		}

		/** A row as NeighborRowViewBase reads it (the board stays on the server). */
		private JSONObject memberRow(JSONObject person, boolean pending) throws JSONException {
			JSONObject row = new JSONObject();
			for (String key : new String[] {"profileId", "accountId", "name", "userName", "accountName", "avatar", "level", "karmaAmount"}) {
				row.put(key, person.opt(key));
			}
			return row.put("canSendGift", !pending && !giftSentToday(person.optString("profileId"))).put("isPending", pending);
		}

		/** A neighbor gets one gift a day. */
		private boolean giftSentToday(String profileId) throws JSONException {
			for (JSONObject gift : sentGifts) {
				if (gift.getString("profileId").equals(profileId) && gift.getInt("time") / 86400 == now() / 86400) {
					return true;
				}
			}
			return false;
		}

		private void putGroupData(JSONObject gameData) throws JSONException {
			JSONArray members = new JSONArray();
			JSONArray neighbors = data.getJSONArray("neighbors");
			for (int k = 0; k < neighbors.length(); k++) {
				members.put(memberRow(neighbors.getJSONObject(k), false));
			}
			JSONArray invites = new JSONArray();
			JSONArray inviteIds = data.getJSONArray("groupInvites");
			for (int k = 0; k < inviteIds.length(); k++) {
				JSONObject person = player(inviteIds.getString(k));
				if (person != null) {
					invites.put(memberRow(person, true));
				}
			}
			userInfo.put("groupSize", neighbors.length());
			gameData.put("groupMembers", members);
			gameData.put("groupInvites", invites);
			gameData.put("suggestedGroupInvites", new JSONArray());
			gameData.put("groupMarker", members.length() + ":" + invites.length() + ":" + now());
		}

		private JSONObject getGroupData(JSONObject gameData) throws JSONException {
			putGroupData(gameData);
			return success();
		}

		private JSONObject getKarmaList(JSONObject gameData) throws JSONException {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			JSONArray neighbors = data.getJSONArray("neighbors");
			for (int k = 0; k < neighbors.length(); k++) {
				rows.add(memberRow(neighbors.getJSONObject(k), false));
			}
			rows.add(new JSONObject().put("profileId", String.valueOf(userInfo.getInt("id"))).put("name", userInfo.optString("name"))
					.put("avatar", userInfo.optString("avatar")).put("karmaAmount", userInfo.optInt("karmaAmount")).put("level", level()));
			// KarmaRowViewBase reads the karma as "karma".
			for (JSONObject row : rows) {
				row.put("karma", row.optInt("karmaAmount"));
			}
			rows.sort((a, b) -> b.optInt("karmaAmount") - a.optInt("karmaAmount"));
			gameData.put("karmaList", new JSONArray(rows));
			return success();
		}

		private JSONObject invite(String accountName) throws JSONException {
			JSONArray players = data.getJSONArray("players");
			for (int k = 0; k < players.length(); k++) {
				JSONObject person = players.getJSONObject(k);
				if (person.optString("accountName").equalsIgnoreCase(accountName)) {
					sentInvites.add(new JSONObject().put("profileId", person.getString("profileId")).put("time", now()));
					return success().put("profileId", person.getString("profileId"));
				}
			}
			if (findByAccountName(data.getJSONArray("neighbors"), accountName) || accountName.equalsIgnoreCase(userInfo.optString("accountName"))) {
				return refusal(accountName + " is already in your group.");
			}
			return refusal("There is no player named " + accountName + ".");
		}

		private JSONObject rejectInvite(String profileId, JSONObject gameData) throws JSONException {
			JSONArray inviteIds = data.getJSONArray("groupInvites");
			for (int k = 0; k < inviteIds.length(); k++) {
				if (inviteIds.getString(k).equals(profileId)) {
					inviteIds.remove(k);
					putGroupData(gameData);
					gameData.put("userInfo", userInfo());
					return success();
				}
			}
			return refusal("That invitation is gone already.");
		}

		/** An accepted invitation (change event agi) makes the inviting player a neighbor. */
		private void acceptInvite(String profileId) throws JSONException {
			JSONArray inviteIds = data.getJSONArray("groupInvites");
			for (int k = 0; k < inviteIds.length(); k++) {
				if (inviteIds.getString(k).equals(profileId) && player(profileId) != null) {
					inviteIds.remove(k);
					JSONArray players = data.getJSONArray("players");
					for (int j = 0; j < players.length(); j++) {
						if (players.getJSONObject(j).optString("profileId").equals(profileId)) {
							data.getJSONArray("neighbors").put(players.remove(j));
							break;
						}
					}
					userInfo.put("groupSize", data.getJSONArray("neighbors").length());
					return;
				}
			}
		}

		private JSONObject removeGroupMember(String profileId, JSONObject gameData) throws JSONException {
			JSONArray neighbors = data.getJSONArray("neighbors");
			for (int k = 0; k < neighbors.length(); k++) {
				if (neighbors.getJSONObject(k).optString("profileId").equals(profileId)) {
					JSONObject person = (JSONObject) neighbors.remove(k);
					data.getJSONArray("players").put(person);
					putGroupData(gameData);
					gameData.put("userInfo", userInfo());
					return success();
				}
			}
			return refusal("That player is not in your group.");
		}

		/** A neighbor's restaurant; the first visit of a day pays the neighbor's visit bonus. */
		private JSONObject getBoardForProfileId(String profileId, JSONObject gameData) throws JSONException {
			JSONObject person = neighbor(profileId);
			if (person == null) {
				return refusal("That restaurant can't be visited.");
			}
			gameData.put("foreignBoard", person.getJSONObject("board"));
			gameData.put("foreignProfileInfo", new JSONObject().put("type", "ProfileInfo").put("profileId", profileId)
					.put("name", person.optString("name")).put("avatar", person.optString("avatar"))
					.put("level", person.optInt("level")).put("accountId", person.optInt("accountId"))
					.put("rating", person.optInt("rating")).put("water", person.optInt("water")));
			JSONObject result = success();
			int today = now() / 86400;
			Integer last = lastVisitDay.get(profileId);
			if (last == null || last != today) {
				lastVisitDay.put(profileId, today);
				int cash = person.optInt("visitBonusCash");
				int experience = person.optInt("visitBonusExperience");
				addCash(cash);
				addExperience(experience);
				result.put("neighborVisitBonus", new JSONObject().put("rewardCash", cash).put("rewardExperience", experience));
			}
			return result;
		}

		// ---------------------------------------------------------- account

		private JSONObject setUserField(String field, String value, JSONObject gameData) throws JSONException {
			if (value.trim().isEmpty()) {
				return refusal("Please enter a value.");
			}
			// The first name is free; a change costs what ChangeUserNameDialogView shows (appConstants.changeNameCost).
			if (field.equals("name") && !userInfo.optString("name").isEmpty()) {
				int cost = data.getJSONObject("appConstants").optInt("changeNameCost");
				if (userInfo.getInt("favorAmount") < cost) {
					return new JSONObject().put("success", false).put("dialogMessageResourceKey", "dialogInsufficientFP");
				}
				addFavor(-cost);
			}
			userInfo.put(field, value);
			gameData.put("userInfo", userInfo());
			return success();
		}

		private boolean accountNameTaken(String accountName) throws JSONException {
			return findByAccountName(data.getJSONArray("players"), accountName)
					|| findByAccountName(data.getJSONArray("neighbors"), accountName);
		}

		private static boolean findByAccountName(JSONArray people, String accountName) throws JSONException {
			for (int k = 0; k < people.length(); k++) {
				if (people.getJSONObject(k).optString("accountName").equalsIgnoreCase(accountName)) {
					return true;
				}
			}
			return false;
		}

		private JSONObject setAccountName(String accountName, JSONObject gameData) throws JSONException {
			if (!accountName.matches("[A-Za-z0-9_]{3,20}")) {
				return refusal("Account names have 3 to 20 letters, digits or '_'.");
			}
			if (accountNameTaken(accountName)) {
				return refusal("The account name " + accountName + " is taken.");
			}
			userInfo.put("accountName", accountName);
			gameData.put("userInfo", userInfo());
			return success();
		}

		private JSONObject setCredentials(JSONObject p, JSONObject gameData) throws JSONException {
			if (p.has("accountName")) {
				JSONObject r = setAccountName(p.getString("accountName"), gameData);
				if (!r.getBoolean("success")) {
					// The account dialogs that get no dialog of the answer show it as an alert (title, message).
					return r.put("title", "Oops!").put("message", r.getJSONObject("dialogMessageDictionary").getString("description"));
				}
			}
			JSONObject account = data.getJSONObject("account");
			if (p.has("email")) {
				account.put("email", p.getString("email"));
			}
			if (p.has("password")) {
				account.put("password", p.getString("password"));
				userInfo.put("hasPassword", true);
			}
			gameData.put("userInfo", userInfo());
			return success().put("title", "Account saved").put("message", "Your account " + userInfo.optString("accountName") + " is saved.");
		}

		private JSONObject authenticate(String username, String password) throws JSONException {
			JSONObject account = data.getJSONObject("account");
			boolean known = username.equalsIgnoreCase(userInfo.optString("accountName"))
					|| username.equalsIgnoreCase(account.optString("email"));
			if (known && !account.optString("password").isEmpty() && account.optString("password").equals(password)) {
				// The account the credentials name, offered to switch to in place of the device's one.
				JSONObject linked = accountSummary();
				return success().put("profileId", linked.getString("profileId")).put("authType", "credentials")
						.put("linkedAccounts", new JSONArray().put(linked)).put("originalAccount", accountSummary());
			}
			return refusal("The account name or password is wrong.").put("errorMessage", "The account name or password is wrong.");
		}

		/** The player's account as the account dialogs list it: name and the games played on it. */
		private JSONObject accountSummary() throws JSONException {
			return new JSONObject().put("profileId", String.valueOf(userInfo.getInt("id"))).put("accountName", userInfo.optString("accountName"))
					.put("gamesPlayed", new JSONArray().put(new JSONObject().put("name", "Restaurant")
							.put("level", String.valueOf(level())).put("appIcon", baseUrl + "/images/app_icon.png")));
		}

		private JSONObject sendPasswordReset(String email) throws JSONException {
			if (!email.isEmpty() && email.equalsIgnoreCase(data.getJSONObject("account").optString("email"))) {
				return success();
			}
			return refusal("No account uses that email.");
		}

		/** type 1 deletes the account, 2 resets progress, after the countdown (carried out at login). */
		private JSONObject requestDeletion(int type, JSONObject gameData) throws JSONException {
			int countdown = data.getJSONObject("deletionCountdownSeconds").getInt(type == 1 ? "account" : "progress");
			userInfo.put("userGDPRDeletionsInProccess", type);
			userInfo.put("GDPRDeletionCountdown", countdown);
			userInfo.put("gdprDeletionEndTime", now() + countdown);
			gameData.put("userInfo", userInfo());
			return success().put("GDPRDeletionCountdown", countdown);
		}

		private JSONObject cancelDeletion(JSONObject gameData) throws JSONException {
			if (userInfo.optInt("userGDPRDeletionsInProccess") == 0) {
				return refusal("Nothing to cancel.");
			}
			userInfo.put("userGDPRDeletionsInProccess", 0);
			userInfo.put("GDPRDeletionCountdown", 0);
			userInfo.put("gdprDeletionEndTime", 0);
			gameData.put("userInfo", userInfo());
			return success();
		}
	}
}
