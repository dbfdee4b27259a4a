/*
 * Holds one shared timer-speedup handler, with no-op cell hooks that a subclass overrides. It is
 * created lazily or replaced through setInstance.
 */
package com.belratix.dolphin.rewardedvideo;

import com.belratix.app.model.Cell;
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsTimerSpeedupProtocol;

public class DolphinRewardedVideoAdsTimerSpeedupProtocol
	extends RewardedVideoAdsTimerSpeedupProtocol
{
	private static DolphinRewardedVideoAdsTimerSpeedupProtocol instance;

	public static DolphinRewardedVideoAdsTimerSpeedupProtocol instance()
	{
		if (instance == null)
		{
			instance = new DolphinRewardedVideoAdsTimerSpeedupProtocol();
		}
		return instance;
	}

	/**
	 * Replaces the shared handler; callers of instance() that expect a subclass depend on this
	 * having been called first.
	 */
	public static void setInstance(DolphinRewardedVideoAdsTimerSpeedupProtocol instance)
	{
		DolphinRewardedVideoAdsTimerSpeedupProtocol.instance = instance;
	}

	/**
	 * Has no cell and ignores setters; subclasses supply the real behavior.
	 */
	public Cell cell()
	{
		return null;
	}

	public void setCell(Cell inputCell)
	{
	}

	public void setupWithCell(Cell inputCell)
	{
	}

}
