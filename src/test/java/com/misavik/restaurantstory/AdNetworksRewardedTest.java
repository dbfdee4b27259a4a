package com.misavik.restaurantstory;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.misavik.restaurantstory.AdNetworksRewarded.loadAndShowEach;
import static com.misavik.restaurantstory.AdNetworksRewarded.map;

/** A rewarded ad loads and shows through the SDK (XMediatorAds.rewarded) with each of these networks' adapters:
 *  one placement a network, its waterfall holding one instance of that network. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdNetworksRewardedTest {
	/** network name -> adapter class, init params (network), load params (instance). */
	private static final Map<String, Object[]> NETWORKS = new LinkedHashMap<>();

	static {
		NETWORKS.put("applovin", new Object[] {"com.drabenex.xmediator.mediation.applovin.XMediatorAppLovinMediationNetwork",
				map("sdk_key", "applovin-sdk-key"), map("zone_id", "applovin-rewarded-zone")});
		NETWORKS.put("max", new Object[] {"com.drabenex.xmediator.mediation.applovin.XMediatorMaxPostbidMediationNetwork",
				map("sdk_key", "applovin-sdk-key"), map("ad_unit_id", "max-rewarded-unit")});
		NETWORKS.put("chartboost", new Object[] {"com.drabenex.xmediator.mediation.chartboost.XMediatorChartboostMediationNetwork",
				map("app_id", "cb-app-id", "app_signature", "cb-app-signature"), map("ad_location", "cb-rewarded")});
		NETWORKS.put("draratix", new Object[] {"com.drabenex.xmediator.mediation.draratix.XMediatorDraraTixMediationNetwork",
				map("distributor_id", "drx-distributor"), map("placement_id", "drx-rewarded")});
		NETWORKS.put("fyber", new Object[] {"com.drabenex.xmediator.mediation.fyber.XMediatorFyberMediationNetwork",
				map("app_id", "fyber-app-id"), map("spot_id", "fyber-rewarded-spot")});
		NETWORKS.put("google_ads", new Object[] {"com.drabenex.xmediator.mediation.google_ads.XMediatorGoogleAdManagerMediationNetwork",
				map("app_id", "ca-app-pub-0000000000000000~0000000000"), map("ad_unit_id", "/6499/example/rewarded")});
		NETWORKS.put("inmobi", new Object[] {"com.drabenex.xmediator.mediation.inmobi.XMediatorInmobiMediationNetwork",
				map("account_id", "inmobi-account-id"), map("placement_id", "1234567890")});
		NETWORKS.put("ironsource", new Object[] {"com.drabenex.xmediator.mediation.ironsource.XMediatorIronSourceMediationNetwork",
				map("app_key", "is-app-key"), map("instance_id", "0")});
	}

	@Test
	public void rewardedLoadsAndShowsThroughEachNetwork() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		loadAndShowEach(activity, NETWORKS);
	}
}
