/*
 * Pairs an icon image URL with a dialog ad. It is ready only when a dialog is attached and that
 * dialog's images are cached.
 */
package com.belratix.base.promotion.model;

public class PromotionAdNewsIcon
{
	public PromotionAdDialog dialogAd;
	public String imageUrl;

	public boolean isReady ()
	{
		boolean ready = false;
		if (dialogAd != null) {
			ready = dialogAd.isReady ();
		}
		return ready;
	}
}
