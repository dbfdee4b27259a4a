/*
 * Serves as a no-op base for timer speedup: canShowVideo returns false, and playVideo and
 * didPlayVideo do nothing.
 */
package com.belratix.base.util.rewardedvideo;

public class RewardedVideoAdsTimerSpeedupProtocol implements RewardedVideoAdsProtocol.RewardedVideoAdsDelegate{


	public boolean canShowVideo(){
		return false;
	}

	public void playVideo(){

	}

	@Override
	public void didPlayVideo(boolean didFinishVideo) {
		
	}
}
