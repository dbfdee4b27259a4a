package com.misavik.restaurantstory;

import android.app.Activity;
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


import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the rewarded-ad tests share: the SDK started with one placement a network, its waterfall holding one
 *  instance of that network; then a rewarded ad loads and shows through XMediatorAds.rewarded with each. */
final class AdNetworksRewarded {
	private AdNetworksRewarded() {
	}

	/** networks: network name -> adapter class, init params (network), load params (instance). */
	static void loadAndShowEach(Activity activity, Map<String, Object[]> networks) throws Exception {
		Map<String, String> mapping = new HashMap<>();
		Map<String, Map<String, Object>> networkParams = new HashMap<>();
		Map<String, List<InitConfiguration.Instance>> waterfalls = new HashMap<>();
		for (Map.Entry<String, Object[]> e : networks.entrySet()) {
			mapping.put(e.getKey(), (String) e.getValue()[0]);
			networkParams.put(e.getKey(), cast(e.getValue()[1]));
			waterfalls.put("rw-" + e.getKey(), Collections.singletonList(
					new InitConfiguration.Instance(e.getKey(), e.getKey() + "-instance", 10f, cast(e.getValue()[2]))));
		}
		DependencyContainer.INSTANCE.setConfiguration(new InitConfiguration(
				new MediationNetworkMappingSerializable("networks", mapping), networkParams, waterfalls, new ArrayList<>()));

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

		for (String network : networks.keySet()) {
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

	static void runUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> cast(Object m) {
		assertNotNull(m);
		return (Map<String, Object>) m;
	}
}
