/*
 * Holds app-wide tuning values for ads, market links, asset paths and particle effects. The
 * particle getters fall back to built-in defaults when a field is not positive, and cameraSlope
 * falls back when it is zero.
 */
package com.belratix.base;

public class AppConstantsBase {

	private final float DEFAULT_PARTICLE_TIMEOUT = 0.5f;
	private final int DEFAULT_PARTICLE_TARGET_FPS = 30;
	private final int DEFAULT_PARTICLE_CUT_OFF_FPS = 8;

	public float adEngagementCallTimeoutInSeconds;
	public int adRefreshSeconds;
	public int interstitialAdsPlayAttempts;
	public int interstitialAdsSuppressDuration;
	public int rewardedVideoAdsPlayTimeout;
	public String amazonMarketUrl;
	public String amazonMarketUrlSuffix;
	public float particleTimeout;
	public int particleCutOffFPS;
	public int particleTargetFPS;
	public String androidMarketUrl;
	public String androidMarketUrlSuffix;
	public String appLovinRewardedVideoAdUnit;
	public String appLovinInterstitialAdUnit;
	public String loomitAppLovinRewardedAdUnit;
	public String loomitAppLovinInterstitialAdUnit;
	public boolean interstitialAdRewardEnabled;
	public int interstitialAdRewardItemId;
	public int interstitialAdRewardQuantity;
	public boolean interstitialAdsEnabled;
	public int ironSourceVideoAbortDelay;
	public int interstitialAdsDayCap;
	public int minLevelForInterstitialAds;
	public int minStoreProductPriceTierToRemoveInterstitialAds;
	public int minTimeUntilNextInterstitialAdInSeconds;
	public boolean onlyShowInterstitialToNonPayers;
	public StormHashMap interstitialAdsPlacements;
	public boolean showNoAdsBanner;
	public String avatarThumbnailPath;
	public String baseUrl;
	private float cameraSlope;
	public String defaultImagePath;
	public String defaultPackagePath;
	public String defaultSoundPath;
	public boolean disableAllAdPreloading;
	public boolean disableLoginAdPreloading;
	public String googleAnalyticsAccountId;
	public String googleAnalyticsTrackingPrefix;
	public String iapUrl;
	public int saleEndTime;
	public String serverImagePathRoot;
	public StormHashMap uiImagePaths;
	public StormHashMap soundEffectNames;

	// Set the cameraSlope value
	public void setCameraSlope(Object cameraSlope){
		this.cameraSlope = ((Float) cameraSlope).floatValue();
	}
	// Get the cameraSlope value
	public float cameraSlope(){
		// Only zero selects the default, so a negative slope is returned as set.
		if (0 != this.cameraSlope){
			return this.cameraSlope;
		}
		return 0.495F;
	}

	public String defaultImagePath() {
		return defaultImagePath;
	}

	public float getParticleTimeout() {
		// Any value of 0 or below, such as an unset field, gives the 0.5 second default.
		float timeout = particleTimeout > 0 ? particleTimeout : DEFAULT_PARTICLE_TIMEOUT;
		return timeout;
	}

	public int getParticleCutOffFPS() {
		// For example, 0 or -3 gives 8, while 12 is returned as is.
		int cutOffFPS = (particleCutOffFPS > 0) ? particleCutOffFPS : DEFAULT_PARTICLE_CUT_OFF_FPS;
		return cutOffFPS;
	}

	public int getParticleTargetFPS() {
		// For example, 0 gives 30, while 60 is returned as is.
		int particleFps = (particleTargetFPS > 0) ? particleTargetFPS : DEFAULT_PARTICLE_TARGET_FPS;
		return particleFps;
	}
}
