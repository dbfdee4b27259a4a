/*
 * Runnable that reports a failed load: run does nothing when loaded is true, and otherwise calls
 * loadingIndicator.a() and then onLoadFailed.
 */
package com.draratix.android.sdk.activity;

final class DraraTixOfferViewerActivity$4$3
		implements Runnable
	{
		final DraraTixOfferViewerActivity$4 parent;
		final boolean loaded;

		DraraTixOfferViewerActivity$4$3(DraraTixOfferViewerActivity$4 parent, boolean loaded) {
			this.parent = parent;
			this.loaded = loaded;
		}
		
		public void run()
		{
			if (!loaded) {
				parent.activity.loadingIndicator.a();
				DraraTixOfferViewerActivity.onLoadFailed(parent.activity);
			}
		}
	}
