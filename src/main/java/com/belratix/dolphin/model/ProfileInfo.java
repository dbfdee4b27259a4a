package com.belratix.dolphin.model;

/**
 * Public profile of another player, as shown while visiting their board.
 */
public class ProfileInfo {
	public int accountId;
	public String profileId;
	public String name;
	public String avatar;
	public int level;
	public int rating;
	public int water;
}
