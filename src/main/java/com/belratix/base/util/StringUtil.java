package com.belratix.base.util;

import android.util.Log;

import com.belratix.dolphin.model.ItemBase;

import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

/**
 * Text formatting of amounts and time spans for labels. Times are in seconds.
 */
public class StringUtil {
	/**
	 * Whole amount with thousands separators, e.g. 1234567 gives "1,234,567".
	 */
	public static String stringWithAmount(long amount) {
		return String.format(Locale.ENGLISH, "%,d", amount);
	}

	/**
	 * A span in its largest whole unit, e.g. 604800 gives "7 days" and 5400 gives "1 hour".
	 */
	public static String durationString(int seconds) {
		// Integer division truncates, so 172799 gives "1 day".
		if (seconds >= 86400) {
			return countWithUnit(seconds / 86400, "day");
		} else if (seconds >= 3600) {
			return countWithUnit(seconds / 3600, "hour");
		} else if (seconds >= 60) {
			return countWithUnit(seconds / 60, "minute");
		}
		return countWithUnit(seconds, "second");
	}

	/**
	 * How long ago something happened, e.g. 90 gives "1 minute ago" and 7200 gives "2 hours ago".
	 */
	public static String friendlyStringForTimeInterval(int seconds) {
		return durationString(seconds) + " ago";
	}

	/**
	 * Time left in its two largest units, e.g. 3725 gives "1h 2m", 65 gives "1m 5s" and 90061
	 * gives "1d 1h".
	 */
	public static String shortTimeRemainingString(int seconds) {
		// Negative spans show as "0s".
		if (seconds < 0) {
			seconds = 0;
		}
		if (seconds >= 86400) {
			// Minutes are dropped past a day and seconds past an hour.
			return String.format(Locale.ENGLISH, "%dd %dh", seconds / 86400, seconds % 86400 / 3600);
		} else if (seconds >= 3600) {
			return String.format(Locale.ENGLISH, "%dh %dm", seconds / 3600, seconds % 3600 / 60);
		} else if (seconds >= 60) {
			return String.format(Locale.ENGLISH, "%dm %ds", seconds / 60, seconds % 60);
		}
		return String.format(Locale.ENGLISH, "%ds", seconds);
	}

	/**
	 * Fractions of a second round up, so a moment left still shows "1s".
	 */
	public static String shortTimeRemainingString(double seconds) {
		// E.g. 0.2 gives "1s" and 59.1 gives "1m 0s".
		return shortTimeRemainingString((int) Math.ceil(seconds));
	}

	/**
	 * A countdown clock, e.g. 3725 gives "01:02:05". A day or more shows whole days, e.g. 172800
	 * gives "2 days", so only countdowns under a day change every second.
	 */
	public static String stringWithTimeFormat(int seconds) {
		if (seconds >= 86400) {
			return countWithUnit(seconds / 86400, "day");
		}
		// Each field is zero-padded to two digits, so 65 gives "00:01:05".
		return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	/**
	 * The count and unit of ItemBase.maturityStrings, rounded up, e.g. 90 gives "2 Mins".
	 */
	public static String maturityStringWithFormat(int seconds) {
		List<String> strings = ItemBase.maturityStrings(seconds);
		// Index 0 holds the count and index 1 the unit.
		return String.format(Locale.ENGLISH, "%s %s", strings.get(0), strings.get(1));
	}

	/**
	 * The password as sent to the API: its SHA-256 digest in lowercase hex. null and "" are
	 * returned unchanged, so callers still leave an empty password out.
	 */
	public static String encrypt(String text) {
		if (text == null || text.length() == 0) {
			return text;
		}
		try {
			StringBuilder hex = new StringBuilder();
			// The UTF-8 bytes are hashed, so the digest is the same whatever the device charset.
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
				// Two hex digits per byte, high nibble first, so the result is always 64
				// characters.
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (Exception e) {
			Log.e("Storm8", "", e);
			// A failed digest gives null, the same as a null password.
			return null;
		}
	}

	private static String countWithUnit(int count, String unit) {
		// Only a count of exactly 1 is singular; 0 gives "0 seconds".
		return count + " " + unit + (count == 1 ? "" : "s");
	}
}
