/*
 * Keeps process-wide settings and shared objects in a single key-value map reached through
 * instance(). The string constants are the keys: some name on/off flags set with turnOn and
 * turnOff and read with boolValue, others hold strings or objects read with stringValue or
 * getValue. Every accessor works on the same map, so a value set in one place is seen by all later
 * readers. Lookups match the key's string value, not the constant's name.
 */
package com.belratix.base;

public class ConfigManager {
	/**
	 * Keys are compared by their string value, so callers should pass these constants rather than
	 * typing the literals.
	 */
	public static final String C_FAKE_DELAY = "FAKE_DELAY";
	public static final String C_CITY_STORY = "CITY_STORY";
	public static final String C_KNIGHT_WARS = "KNIGHT_WARS";
	public static final String C_BAKERY_STORY = "BAKERY_STORY";
	public static final String C_FASHION_STORY = "FASHION_STORY";
	public static final String C_RESTAURANT_STORY = "RESTAURANT_STORY";
	public static final String C_NIGHTCLUB_STORY = "NIGHTCLUB_STORY";
	public static final String C_FARM_STORY = "FARM_STORY";
	public static final String C_CLIENT_VERSION = "CLIENT_VERSION";
	public static final String C_CLIENT_CONTENT_CDN_VERSION = "CLIENT_CONTENT_CDN_VERSION";
	public static final String C_PLIST = "USE_PLIST";
	public static final String C_POINTS = "POINTS";
	public static final String C_PREMIUM = "PREMIUM";
	public static final String C_SHOW_FPS = "SHOW_FPS";
	public static final String C_SHOW_EXTRA_SETTINGS = "SHOW_EXTRA_SETTINGS";
	public static final String C_API_LOGGING = "API_LOGGING";
	public static final String C_QUEST_LOGGING = "QUEST_LOGGING";
	public static final String C_MODE_LOGGING = "MODE_LOGGING";
	public static final String C_IMAGE_CACHE_LOGGING = "IMAGE_CACHE_LOGGING";
	public static final String C_TEXTURE_LOGGING = "TEXTURE_LOGGING";
	public static final String C_INPUT_LOGGING = "INPUT_LOGGING";
	public static final String C_STARTUP_LOGGING = "STARTUP_LOGGING";
	public static final String C_DOWNLOAD_MANAGER_LOGGING = "DOWNLOAD_MANAGER_LOGGING";
	public static final String C_TUTORIAL_LOGGING = "TUTORIAL_LOGGING";
	public static final String C_IAP_LOGGING = "IAP_LOGGING";
	public static final String C_ZOOM_MESSAGE_SEEN = "ZOOM_MESSAGE_SEEN";
	public static final String C_SECURE_S8CACHE = "SECURE_S8CACHE";
	public static final String C_SECURE_S8CACHE_SALT = "SECURE_S8CACHE_SALT";
	public static final String C_USE_BLOCK_EXPANSION = "USE_BLOCK_EXPANSION";
	public static final String C_ENV_PROD="ENV_PROD";
	public static final String C_ENV_PROD_TEST="ENV_PROD_TEST";
	public static final String C_ENV_QA="ENV_QA";
	public static final String C_ENV_CASUAL="ENV_CASUAL";
	/**
	 * This value includes the "C_" prefix, unlike most keys here; code that spells it as a literal
	 * must match that string exactly.
	 */
	public static final String C_ENV_LOCAL="C_ENV_LOCAL";
	public static final String C_ENV_DOLPHIN="ENV_DOLPHIN";
	public static final String C_API_USE_MAIN_THREAD="API_USE_MAIN_THREAD";
	public static final String C_DEFLATE_TEXTURE_CACHE="DEFLATE_TEXTURE_CACHE";
	public static final String C_MULTI_DEVICE_LOGIN="MULTI_DEVICE_LOGIN";
	public static final String C_PACKAGES_ENABLED="PACKAGES_ENABLED";
	public static final String C_USE_CONFIRM_CLICKABLE = "USE_CONFIRM_CLICKABLE";
	public static final String C_NEW_ITEM_MOVE_MODE = "NEW_ITEM_MOVE_MODE";
	public static final String C_MARKET_TAB_SWITCH = "MARKET_TAB_SWITCH";
	public static final String C_SOUNDS_LOADED = "SOUNDS_LOADED";
	public static final String C_SCALING_FACTOR = "SCALING_FACTOR";
	public static final String C_ARTIST_BUILD = "ARTIST_BUILD";
	public static final String C_BASE_HOST = "BASE_HOST";
	public static final String C_CUSTOM_FONTS = "CUSTOM_FONTS";
	public static final String C_CASH_REDEMPTION_SCHEDULE = "CASH_REDEMPTION_SCHEDULE";
	/**
	 * Keys named after classes share objects, for example DisplayNotice reads C_APP_BASE and casts
	 * the result to RootAppBase.
	 */
	public static final String C_DIALOG_MANAGER = "DialogManager";
	public static final String C_GAME_CONTROLLER = "GameController";
	public static final String C_ON_BOARD_BLOCK_EXPANSION = "OnBoardBlockExpansion";
	public static final String C_ITEM_MOVE_VIEW = "ItemMoveView";
	public static final String C_OFFLINE_CACHE = "OFFLINE_CACHE";
	public static final String C_GAME_CONTEXT = "GameContext";
	public static final String C_APP_BASE = "AppBase";
	public static final String C_CAMERA_VIEW = "CameraView";
	public static final String C_OPENGL_GC = "OPENGL_GC";
	public static final String C_OPENGL_GC_LOGGING = "OPENGL_GC_LOGGING";
	public static final String C_CUSTOM_FONT_HELPER = "CustomFontHelper";
	public static final String C_LOCAL_PARTICLE_SCHEMES = "LOCAL_PARTICLE_SCHEMES";
	/**
	 * Its value also keeps the "C_" prefix.
	 */
	public static final String C_ENABLE_DELAYED_REWARDED_VIDEO_REQUEST = "C_ENABLE_DELAYED_REWARDED_VIDEO_REQUEST";
	public static final String C_STORM_API = "StormApi";
	

	public static final String C_CASUAL_LOGIN_REQUIRED = "CASUAL_LOGIN_REQUIRED";
	public static final String C_CASUAL_NO_DEFAULT_BACKGROUND_MUSIC = "CASUAL_NO_DEFAULT_BACKGROUND_MUSIC";
	public static final String C_CASUAL_SKIP_SYNC_MUSIC_AFTER_SPLASH = "CASUAL_SKIP_SYNC_MUSIC_AFTER_SPLASH";

	public static final String IS_HIGH_END_DEVICE = "IS_HIGH_END_DEVICE";
	public static final String C_DISABLE_AVATAR_STATUS = "DISABLE_AVATAR_STATUS";

	
	/**
	 * Created on the first call to instance() and reused after that.
	 */
	private static ConfigManager configManager = null;
	/**
	 * Created in instance() together with the singleton, so it is set before any accessor runs.
	 */
	private StormHashMap configByKey;
	
	public static ConfigManager instance() {
		// The map is set up in the same branch, so every caller of instance() gets a manager with
		// a ready map.
		if(configManager == null) {
			configManager = new ConfigManager();
			configManager.configByKey = new StormHashMap();
		}
		return configManager;
	}
	
	public boolean boolValue(String key) {
		return configByKey.getBoolean(key);
	}
	
	/**
	 * Returns a plain Object; callers cast it to the type stored under that key.
	 */
	public Object getValue(String key) {
		return configByKey.get(key);
	}
	
	/**
	 * Stores any object under the key; readers must use an accessor that matches the stored type.
	 */
	public void setValue(String key, Object value) {
		configByKey.put(key, value);
	}
	
	public String stringValue(String key) {
		return configByKey.getString(key);
	}
	
	public void turnOff(String key) {
		// Stores a Boolean so that boolValue can read the flag back.
		configByKey.put(key, new Boolean(false));
	}
	
	public void turnOn(String key) {
		configByKey.put(key, new Boolean(true));
	}
}
