/*
 * Rewarded-ad dialog that hands its context, an optional layout resource and the ad listener to
 * the base class. Its two hooks ignore their arguments: the reward icon id is always an empty
 * string and the updated quantity is always -1.
 */
package com.belratix.app.view;

import android.content.Context;

import com.belratix.base.util.rewardedvideo.RewardedVideoAdsListener;
import com.belratix.base.util.rewardedvideo.WatchRewardedAdDialogViewBase;

public class WatchRewardedAdDialogView extends WatchRewardedAdDialogViewBase {

	public WatchRewardedAdDialogView(Context context, RewardedVideoAdsListener listener) {
		super(context, listener);
	}
	
	public WatchRewardedAdDialogView(Context context, int layoutResId, RewardedVideoAdsListener listener) {
		super(context, layoutResId, listener);
	}

	@Override
	protected String rewardIconId(int index) {
		return "";
	}

	@Override
	protected int updateQuantity(int index, int quantity) {
		return -1;
	}
}
