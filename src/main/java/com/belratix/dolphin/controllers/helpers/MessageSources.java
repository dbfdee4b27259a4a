package com.belratix.dolphin.controllers.helpers;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.model.ReceivedGiftItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The message center's lists, taken from the game data: gifts, part requests and (RPG) attacks,
 * protection events and hitlist news from GameContext.news under those names, neighbor requests
 * from GameContext.groupInvites. News (gifts and part requests) is unread while it is newer than
 * the newest one seen when the message center was last shown.
 */
public class MessageSources {
	public List<Object> receivedGifts = new ArrayList<Object>();
	public List<Object> groupInvites = new ArrayList<Object>();
	public List<Object> partRequests = new ArrayList<Object>();
	public List<Object> attacks = new ArrayList<Object>();
	public List<Object> protectionEvents = new ArrayList<Object>();
	public List<Object> hitlistNews = new ArrayList<Object>();

	/** Server time of the newest news item seen in the message center. */
	private int lastReadTime = 0;

	@SuppressWarnings("unchecked")
	private static List<Object> listOrEmpty(List<?> list) {
		// Returns the list itself, not a copy; the cast is unchecked.
		return list != null ? (List<Object>) list : new ArrayList<Object>();
	}

	/**
	 * Re-reads every list from the game data; lists missing there are empty.
	 */
	public void fetchAll() {
		GameContext context = GameContext.instance();
		// With no news every news list is empty. lastReadTime is kept, so read state survives a
		// re-fetch.
		StormHashMap news = context.news != null ? context.news : new StormHashMap();
		receivedGifts = listOrEmpty(news.getArray("receivedGifts"));
		partRequests = listOrEmpty(news.getArray("partRequests"));
		attacks = listOrEmpty(news.getArray("attacks"));
		protectionEvents = listOrEmpty(news.getArray("protectionEvents"));
		hitlistNews = listOrEmpty(news.getArray("hitlistNews"));
		groupInvites = listOrEmpty(context.groupInvites);
	}

	private static int giftTime(Object gift) {
		// Rows of other types count as time 0 and so are never unread.
		return gift instanceof ReceivedGiftItem ? ((ReceivedGiftItem) gift).receivedTime : 0;
	}

	private static int partRequestTime(Object request) {
		return request instanceof StormHashMap ? ((StormHashMap) request).getInt("createdTime") : 0;
	}

	/**
	 * Every row the message center lists.
	 */
	public int newMessagesCount() {
		// Counts read and unread rows alike; unreadNewsCount counts only the unread ones.
		return receivedGifts.size() + groupInvites.size() + partRequests.size()
				+ attacks.size() + protectionEvents.size() + hitlistNews.size();
	}

	public boolean hasNewMessages() {
		// Invites carry no time, so any invite counts as new.
		return unreadNewsCount() > 0 || !groupInvites.isEmpty();
	}

	public int unreadGiftNewsCount() {
		int count = 0;
		for (Object gift : receivedGifts) {
			// Strictly newer: an item at exactly lastReadTime counts as read.
			if (giftTime(gift) > lastReadTime) {
				count++;
			}
		}
		return count;
	}

	public int unreadNewsCount() {
		int count = unreadGiftNewsCount();
		for (Object request : partRequests) {
			if (partRequestTime(request) > lastReadTime) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The message center is on screen: all news listed now counts as read.
	 */
	public void resetUnreadNewsCount() {
		for (Object gift : receivedGifts) {
			// Only ever rises, so news dropped from the lists cannot make older items unread
			// again.
			lastReadTime = Math.max(lastReadTime, giftTime(gift));
		}
		for (Object request : partRequests) {
			lastReadTime = Math.max(lastReadTime, partRequestTime(request));
		}
	}
}
