/*
 * An immutable name, object and userInfo triple, built only by the static factories because the
 * constructor is private.
 */
package com.belratix.base.util;

import com.belratix.base.StormHashMap;

public class NSNotification {
	private String name;

	private Object object;

	private StormHashMap userInfo;

	public static NSNotification notificationWithNameObject(String name, Object object) {
		return notificationWithNameObjectUserInfo(name, object, null);
	}

	public static NSNotification notificationWithNameObjectUserInfo(String name, Object object, StormHashMap userInfo) {
		// A null or empty name returns null instead of a notification; notificationWithNameObject
		// passes a null userInfo.
		if (name == null || name.length() <= 0) {
			return null;
		}

		NSNotification notification = new NSNotification();
		notification.name = name;
		notification.object = object;
		notification.userInfo = userInfo;

		return notification;
	}

	public String name() {
		return name;
	}

	public Object object() {
		return object;
	}

	public StormHashMap userInfo() {
		return userInfo;
	}

	private NSNotification() {

	}
}
