/*
 * Keeps part of the game context in one private app file, reaching the Android context through the
 * "AppBase" config value. There are two pairs of methods: writeToDisk and readFromDisk use
 * org.json, while writeJsonToDisk and readJsonFromDisk go through JsonParserJackson. Errors never
 * reach the caller: readers return null, writers return false, and clear ignores them.
 */
package com.belratix.base.util;

import android.util.Log;

import com.belratix.base.ConfigManager;
import com.belratix.base.JsonParserJackson;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class GameContextOfflineCacheManager {
	protected static GameContextOfflineCacheManager _instance = null;
	protected static final String CACHED_FILE_NAME = "game_context_offline_cache";
	/**
	 * Only these keys are written; the JSONObject copy constructor used in writeToDisk skips names
	 * that the source does not contain.
	 */
	protected String[] cachedDataNames = { "items", "categorySlots", "systemDataVersion", "quests" };

	protected GameContextOfflineCacheManager() {

	}

	public static GameContextOfflineCacheManager instance() {
		if (_instance == null) {
			_instance = new GameContextOfflineCacheManager();
		}
		return _instance;
	}

	// interface with the disk
	public void clear() {
		try {
			// Any failure, such as a missing file, is silently ignored.
			RootAppBase app = (RootAppBase) ConfigManager.instance().getValue("AppBase");

			app.deleteFile(CACHED_FILE_NAME);
		} catch (Exception e) {
		}
	}

	public org.json.JSONObject readFromDisk() {

		org.json.JSONObject gameContextObj = null;
		try {
			RootAppBase app = (RootAppBase) ConfigManager.instance().getValue("AppBase");

			FileInputStream fis = app.openFileInput(CACHED_FILE_NAME);

			StringBuffer fileContent = new StringBuffer();

			BufferedReader reader = new BufferedReader(new InputStreamReader(fis), 8192);

			String line = "";
			// Lines are joined without separators; readLine drops line ends, which JSON treats as
			// whitespace anyway.
			while ((line = reader.readLine()) != null) {
				fileContent.append(line);
			}

			gameContextObj = new org.json.JSONObject(fileContent.toString());
			fis.close();

		} catch (OutOfMemoryError e) {
			gameContextObj = null;
			Log.e("Storm8", "", e);
		} catch (Exception ex) {
			Log.d("Storm8", ex.toString(), ex.getCause());
			gameContextObj = null;
		}

		return gameContextObj;
	}

	public StormHashMap readJsonFromDisk() {
		StormHashMap gameContextObj = null;
		RootAppBase app = (RootAppBase) ConfigManager.instance().getValue("AppBase");

		try {
			JsonParserJackson parser = JsonParserJackson.instance();
			// Builds the absolute path under getFilesDir, the same directory that openFileInput
			// and openFileOutput use.
			String json = app.getFilesDir() + "/" + CACHED_FILE_NAME;
			// A missing file gives null bytes, which fails here and returns null.
			gameContextObj = parser.parse(new String(ResourceHelper.readFile(json), "UTF-8"));
		} catch (OutOfMemoryError e) {
			gameContextObj = null;
			Log.e("Storm8", "", e);

		} catch (Exception ex) {
			Log.d("Storm8", ex.toString(), ex.getCause());
			gameContextObj = null;
		}

		return gameContextObj;
	}

	public boolean writeJsonToDisk(String json) {
		boolean ret = false;
		RootAppBase app = (RootAppBase) ConfigManager.instance().getValue("AppBase");

		try {
			// Mode 0 is Context.MODE_PRIVATE, which replaces any existing file.
			FileOutputStream fos = app.openFileOutput(CACHED_FILE_NAME, 0);

			JsonParserJackson parser = JsonParserJackson.instance();
			// Passes the text with the root name "gameData" and the four key names; ret becomes
			// true only if this call and close both finish.
			parser.writeGameDataFields(json, fos, "gameData", cachedDataNames);
			fos.close();
			ret = true;
		} catch (OutOfMemoryError e) {
			Log.d("Storm8", "", e);

		} catch (Exception ex) {
			Log.d("Storm8", ex.toString(), ex.getCause());

		}

		return ret;
	}

	public boolean writeToDisk(org.json.JSONObject gameManagerDatas) {
		boolean ret = false;
		RootAppBase app = (RootAppBase) ConfigManager.instance().getValue("AppBase");

		try {

			// Example: an input with "items", "quests" and "coins" is written as just "items" and
			// "quests".
			org.json.JSONObject objToSend = new org.json.JSONObject(gameManagerDatas, cachedDataNames);

			FileOutputStream fos = app.openFileOutput(CACHED_FILE_NAME, 0);
			fos.write(objToSend.toString().getBytes());
			fos.close();
			ret = true;
		} catch (OutOfMemoryError e) {
			Log.e("Storm8", "", e);

		} catch (Exception ex) {
			// On an Exception the file is deleted, so a later read finds no file rather than part
			// of one; OutOfMemoryError leaves it in place.
			app.deleteFile(CACHED_FILE_NAME);
			Log.d("Storm8", ex.toString(), ex.getCause());
		}

		return ret;
	}
}
