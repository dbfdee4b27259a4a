package com.misavik.restaurantstory;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.drabenex.xmediator.core.api.entities.ImpressionData;
import com.drabenex.xmediator.core.api.entities.InitSettings;
import com.drabenex.xmediator.core.api.entities.LoadResult;
import com.drabenex.xmediator.core.api.entities.ShowError;
import com.drabenex.xmediator.core.di.DependencyContainer;
import com.drabenex.xmediator.core.domain.initialization.InitConfiguration;
import com.drabenex.xmediator.core.infrastructure.repositories.MediationNetworkMappingSerializable;
import com.weldedor.android.xmediator.core.api.RewardedAds;
import com.weldedor.android.xmediator.core.api.XMediatorAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.bidmachine.BidMachine;
import io.bidmachine.rewarded.RewardedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

		Map<String, String> mapping = new HashMap<>();
		Map<String, Map<String, Object>> networkParams = new HashMap<>();
		Map<String, List<InitConfiguration.Instance>> waterfalls = new HashMap<>();
		for (Map.Entry<String, Object[]> e : NETWORKS.entrySet()) {
			mapping.put(e.getKey(), (String) e.getValue()[0]);
			networkParams.put(e.getKey(), cast(e.getValue()[1]));
			waterfalls.put("rw-" + e.getKey(), Collections.singletonList(
					new InitConfiguration.Instance(e.getKey(), e.getKey() + "-instance", 10f, cast(e.getValue()[2]))));
		}
		DependencyContainer.INSTANCE.setConfiguration(new InitConfiguration(
				new MediationNetworkMappingSerializable("adaptb", mapping), networkParams, waterfalls, new ArrayList<>()));

		List<Object> init = new ArrayList<>();
		XMediatorAds.startWith(activity, "app-key", new InitSettings.Builder().setTest(true).build(),
				r -> { init.add(r); return kotlin.Unit.INSTANCE; });
		runUntil(() -> !init.isEmpty());
		assertTrue(XMediatorAds.isInitialized());

		List<String> events = new ArrayList<>();
		RewardedAds rewarded = XMediatorAds.getRewarded();
		rewarded.addListener(new RewardedAds.Listener() {
			public void onLoaded(String p, LoadResult r) { events.add("loaded " + p + " " + r.getSuccessResult().getNetworkName()); }
			public void onShowed(String p) { events.add("showed " + p); }
			public void onImpression(String p, ImpressionData d) { events.add("impression " + p); }
			public void onEarnedReward(String p) { events.add("reward " + p); }
			public void onDismissed(String p) { events.add("dismissed " + p); }
			public void onFailedToShow(String p, ShowError e) { events.add("failed " + p + " " + e); }
			public void onClicked(String p) { events.add("clicked " + p); }
		});

		for (String network : NETWORKS.keySet()) {
			String placement = "rw-" + network;
			rewarded.load(placement);
			runUntil(() -> rewarded.isReady(placement));
			assertTrue(network + " loaded: " + events, events.contains("loaded " + placement + " " + network));
			rewarded.show(placement, activity);
			runUntil(() -> events.contains("dismissed " + placement));
			for (String expected : new String[] {"showed", "impression", "reward", "dismissed"}) {
				assertEquals(network + " " + expected + ": " + events, 1, Collections.frequency(events, expected + " " + placement));
			}
		}
		System.out.println("events: " + events);
	}

	private static void runUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> cast(Object m) {
		assertNotNull(m);
		return (Map<String, Object>) m;
	}
}
