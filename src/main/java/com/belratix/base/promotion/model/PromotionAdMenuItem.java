/*
 * ExecutablePromotionAd plus display text, an icon URL, two button labels and notificationBubble.
 */
package com.belratix.base.promotion.model;

public class PromotionAdMenuItem extends ExecutablePromotionAd
{
	public String title;
	public String description;
	public String iconImageUrl;
	public String playButtonText;
	public String installButtonText;
	public int notificationBubble;
}
