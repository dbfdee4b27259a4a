package com.belratix.base.util;

public class TimeUtil {
	/**
	 * Start of the UTC day holding the timestamp, both in seconds since the epoch; e.g. 90061
	 * (1970-01-02 01:01:01) gives 86400.
	 */
	public static int getUTCDataTimestampForTimestamp(int timestamp) {
		// Before the epoch the remainder is negative, so -1 gives 0.
		return timestamp - timestamp % 86400;
	}
}
