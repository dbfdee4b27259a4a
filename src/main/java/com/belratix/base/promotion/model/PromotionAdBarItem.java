/*
 * ExecutablePromotionAd plus an image URL and a notificationBubble number.
 */
package com.belratix.base.promotion.model;

public class PromotionAdBarItem extends ExecutablePromotionAd
{
	public String imageUrl;
	public int notificationBubble;
}
