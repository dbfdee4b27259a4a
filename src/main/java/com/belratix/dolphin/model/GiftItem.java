package com.belratix.dolphin.model;

/**
 * An item that can be sent as a gift, with the quantity a gift holds.
 */
public class GiftItem {
	public int id;
	public int quantity;
	public int displayOrder;
}
