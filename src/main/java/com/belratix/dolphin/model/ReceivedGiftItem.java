/*
 * Plain public fields; MessageSources compares receivedTime with its last-read time to count the
 * gift as unread.
 */
package com.belratix.dolphin.model;

/**
 * A gift received from another player.
 */
public class ReceivedGiftItem {
	public String giftId;
	public boolean hasAcceptedGift;
	public int itemId;
	public int itemQuantity;
	public String senderName;
	public int senderAccountId;
	public String senderProfileId;
	public int receivedTime;
}
