package com.belratix.dolphin.model;

/**
 * Kind of deletion the user asked for; the value is what UserInfo.userGDPRDeletionsInProccess
 * stores, 0 meaning none in progress.
 */
public enum GDPRDeletionType {
	NONE(0),
	ACCOUNT(1),
	GAME_PROGRESS(2);

	private final int value;

	GDPRDeletionType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * An unknown value gives NONE.
	 */
	public static GDPRDeletionType fromValue(int value) {
		for (GDPRDeletionType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		// Unknown codes, e.g. 3 or -1, give NONE rather than throwing, so they read as no deletion
		// in progress.
		return NONE;
	}
}
