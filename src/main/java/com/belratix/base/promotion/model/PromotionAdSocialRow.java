/*
 * A row-style ad whose button label depends on install state: the play text when the target app
 * has a launcher activity, and the install text otherwise.
 */
package com.belratix.base.promotion.model;

public class PromotionAdSocialRow extends ExecutablePromotionAd
{
	public String description;
	public String iconImageUrl;
	public String playButtonText;
	public String installButtonText;
	public int textR;
	public int textG;
	public int textB;
	public int textA;

	public String actionButtonText ()
	{
		if (launchable ()) {
			return playButtonText;
		} else {
			return installButtonText;
		}
	}

}
