/*
 * Adds the layout geometry, label style, close delay and image URLs of a popup dialog to the
 * launchable ad. isReady reports whether both images are already cached and starts downloading any
 * that are not.
 */
package com.belratix.base.promotion.model;

import com.belratix.base.util.DownloadManager;

public class PromotionAdDialog extends ExecutablePromotionAd
{
	public String backgroundImageUrl;
	public String closeButtonImageUrl;
	public int width;
	public int height;

	// Label
	public String text;
	public int textX;
	public int textY;
	public int textW;
	public int textH;
	public int textR;
	public int textG;
	public int textB;
	public int textA;

	// Dialog
	public float closeDelay;
	public boolean isScreenTappable;

	// Main Button
	public int buttonX;
	public int buttonY;
	public int buttonW;
	public int buttonH;

	// Close Button
	public int closeX;
	public int closeY;
	public int closeW;
	public int closeH;

	public boolean isReady ()
	{
		boolean ready = true;

		DownloadManager downloadManager = DownloadManager.instance ();

		// An empty URL needs no image and does not block readiness. A non-empty, uncached URL
		// starts a load and makes this call return false, so callers poll again. Both checks
		// always run, so both downloads can start in the same call.
		if (backgroundImageUrl.length () > 0 && !downloadManager.isFileCached ( backgroundImageUrl )) {
			downloadManager.loadFile ( backgroundImageUrl, null );
			ready = false;
		}

		if (closeButtonImageUrl.length () > 0 && !downloadManager.isFileCached ( closeButtonImageUrl )) {
			downloadManager.loadFile ( closeButtonImageUrl, null );
			ready = false;
		}

		return ready;
	}

}
