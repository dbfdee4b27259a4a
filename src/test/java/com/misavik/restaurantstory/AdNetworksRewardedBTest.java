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

import io.bidmachine.BidMachine;
import io.bidmachine.rewarded.RewardedRequest;

import static com.misavik.restaurantstory.AdNetworksRewarded.loadAndShowEach;
import static com.misavik.restaurantstory.AdNetworksRewarded.map;
import static com.misavik.restaurantstory.AdNetworksRewarded.runUntil;

/** A rewarded ad loads and shows through the SDK (XMediatorAds.rewarded) with each of these networks' adapters:
 *  one placement a network, its waterfall holding one instance of that network. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdNetworksRewardedBTest {
	/** network name -> adapter class, init params (network), load params (instance). */
	private static final Map<String, Object[]> NETWORKS = new LinkedHashMap<>();

	static {
		NETWORKS.put("levelplay", new Object[] {"com.drabenex.xmediator.mediation.levelplay.XMediatorLevelPlayMediation",
				map("app_key", "lp-app-key"), map("adunit_id", "lp-rewarded-unit")});
		NETWORKS.put("mintegral", new Object[] {"com.drabenex.xmediator.mediation.mintegral.XMediatorMintegralMediationNetwork",
				map("app_id", "mtg-app-id", "app_key", "mtg-app-key"), map("unit_id", "mtg-unit", "placement_id", "mtg-placement")});
		NETWORKS.put("moloco", new Object[] {"com.drabenex.xmediator.mediation.moloco.XMediatorMolocoMediationNetwork",
				map("app_key", "moloco-app-key", "bid_mediation_name", "XMediator", "bid_mediation_version", "1"),
				map("adunit_id", "moloco-rewarded", "bid_adm", "moloco-bid-response")});
		NETWORKS.put("pangle", new Object[] {"com.drabenex.xmediator.mediation.pangle.XMediatorPangleMediationNetwork",
				map("app_id", "pangle-app-id"), map("placement_id", "pangle-rewarded")});
		NETWORKS.put("stack", new Object[] {"com.drabenex.xmediator.mediation.stack.XMediatorStackMediationNetwork",
				map("seller_id", "stack-seller"), null /* the won bid, below */});
		NETWORKS.put("unity", new Object[] {"com.drabenex.xmediator.mediation.unity.XMediatorUnityMediationNetwork",
				map("game_id", "unity-game-id"), map("placement_id", "Rewarded_Android")});
		NETWORKS.put("vungle", new Object[] {"com.drabenex.xmediator.mediation.vungle.XMediatorVungleMediationNetwork",
				map("app_id", "vungle-app-id"), map("placement_id", "REWARDED-VUNGLE")});
	}

	@Test
	public void rewardedLoadsAndShowsThroughEachNetwork() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// Stack (BidMachine) bids on the client: the waterfall instance carries the request that won the auction.
		BidMachine.initialize(activity, "stack-seller");
		RewardedRequest[] won = new RewardedRequest[1];
		RewardedRequest request = new RewardedRequest.Builder().setPlacementId("stack-rewarded")
				.setListener(new RewardedRequest.AdRequestListener() {
					public void onRequestSuccess(RewardedRequest r, io.bidmachine.models.AuctionResult result) { won[0] = r; }
					public void onRequestFailed(RewardedRequest r, io.bidmachine.utils.BMError error) { }
					public void onRequestExpired(RewardedRequest r) { }
				}).build();
		request.request(activity);
		runUntil(() -> won[0] != null);
		NETWORKS.get("stack")[2] = map("rewarded_request", won[0]);

		loadAndShowEach(activity, NETWORKS);
	}
}
