/*
 * Runs the ad SDK's rewarded ads end to end under Robolectric, using made-up network
 * configuration. NETWORKS holds each network's adapter class name, init params and load params.
 * start turns a chosen set of networks into an InitConfiguration, starts the SDK and records
 * listener callbacks in events as lines such as "loaded placement network", which the tests then
 * search. runUntil and runFor move the main looper on in 10 ms sleeps, since the callbacks arrive
 * there. Tests run in name order, because the SDK keeps state from its first start.
 */
package com.misavik.restaurantstory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Switch;

import com.drabenex.xmediator.core.R;
import com.drabenex.xmediator.core.api.entities.ImpressionData;
import com.drabenex.xmediator.core.api.entities.InitSettings;
import com.drabenex.xmediator.core.api.entities.LoadResult;
import com.drabenex.xmediator.core.api.entities.ShowError;
import com.drabenex.xmediator.core.di.DependencyContainer;
import com.drabenex.xmediator.core.domain.initialization.InitConfiguration;
import com.drabenex.xmediator.core.infrastructure.repositories.MediationNetworkMappingSerializable;
import com.weldedor.android.xmediator.core.api.RewardedAds;
import com.weldedor.android.xmediator.core.api.XMediatorAds;
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.NetworkUI;
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.view.InAppNetworkTestingActivity;
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.TestModeConfigActivity;
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.fullscreen.TestFullscreenActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.bidmachine.BidMachine;
import io.bidmachine.rewarded.RewardedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A rewarded ad loads and shows through the SDK (XMediatorAds.rewarded) with each network's adapter: one placement a
 *  network, its waterfall holding one instance of that network. ironSource and LevelPlay share the one ironSource SDK,
 *  which only the first of them to start may start (IronSourceSdkInitChecker): LevelPlay, started after ironSource,
 *  gets no fill. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
// the SDK keeps the first test's Application: the test creative is looked for there
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdNetworksRewardedTest {
	/** network name -> adapter class, init params (network), load params (instance); started in this order. */
	private static final Map<String, Object[]> NETWORKS = new LinkedHashMap<>();

	static {
		// Each value is {adapter class, init params, load params}; start reads indexes 0 and 1 and
		// instance reads index 2, so these positions must stay fixed.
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
		// start keeps this insertion order, so moving levelplay ahead of ironsource would change
		// which of the two gets fill, and the levelplay branch of the test depends on that.
		NETWORKS.put("ironsource", new Object[] {"com.drabenex.xmediator.mediation.ironsource.XMediatorIronSourceMediationNetwork",
				map("app_key", "is-app-key"), map("instance_id", "0")});
		NETWORKS.put("levelplay", new Object[] {"com.drabenex.xmediator.mediation.levelplay.XMediatorLevelPlayMediation",
				map("app_key", "lp-app-key"), map("adunit_id", "lp-rewarded-unit")});
		NETWORKS.put("mintegral", new Object[] {"com.drabenex.xmediator.mediation.mintegral.XMediatorMintegralMediationNetwork",
				map("app_id", "mtg-app-id", "app_key", "mtg-app-key"), map("unit_id", "mtg-unit", "placement_id", "mtg-placement")});
		NETWORKS.put("moloco", new Object[] {"com.drabenex.xmediator.mediation.moloco.XMediatorMolocoMediationNetwork",
				map("app_key", "moloco-app-key", "bid_mediation_name", "XMediator", "bid_mediation_version", "1"),
				map("adunit_id", "moloco-rewarded", "bid_adm", "moloco-bid-response")});
		NETWORKS.put("pangle", new Object[] {"com.drabenex.xmediator.mediation.pangle.XMediatorPangleMediationNetwork",
				map("app_id", "pangle-app-id"), map("placement_id", "pangle-rewarded")});
		// The test fills in these load params once the client-side auction has a winning request;
		// until then instance("stack") would pass null params.
		NETWORKS.put("stack", new Object[] {"com.drabenex.xmediator.mediation.stack.XMediatorStackMediationNetwork",
				map("seller_id", "stack-seller"), null /* the won bid, below */});
		NETWORKS.put("unity", new Object[] {"com.drabenex.xmediator.mediation.unity.XMediatorUnityMediationNetwork",
				map("game_id", "unity-game-id"), map("placement_id", "Rewarded_Android")});
		NETWORKS.put("vungle", new Object[] {"com.drabenex.xmediator.mediation.vungle.XMediatorVungleMediationNetwork",
				map("app_id", "vungle-app-id"), map("placement_id", "REWARDED-VUNGLE")});
	}

	/**
	 * Callback lines in arrival order. JUnit creates a new instance for each test method, so each
	 * test starts with an empty list.
	 */
	private final List<String> events = new ArrayList<>();

	@Test
	public void rewardedLoadsAndShowsThroughEachNetwork() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// Stack (BidMachine) bids on the client: the waterfall instance carries the request that won the auction.
		BidMachine.initialize(activity, "stack-seller");
		// A one-slot array lets the listener, which can't assign a local variable, hand back the
		// winning request.
		RewardedRequest[] won = new RewardedRequest[1];
		new RewardedRequest.Builder().setPlacementId("stack-rewarded")
				.setListener(new RewardedRequest.AdRequestListener() {
					public void onRequestSuccess(RewardedRequest r, io.bidmachine.models.AuctionResult result) { won[0] = r; }
					public void onRequestFailed(RewardedRequest r, io.bidmachine.utils.BMError error) { }
					public void onRequestExpired(RewardedRequest r) { }
				}).build().request(activity);
		runUntil(() -> won[0] != null);
		// This writes into the shared static map, so it has to happen before the waterfall loop
		// below calls instance("stack").
		NETWORKS.get("stack")[2] = map("rewarded_request", won[0]);

		Map<String, List<InitConfiguration.Instance>> waterfalls = new HashMap<>();
		for (String network : NETWORKS.keySet()) {
			// Each network gets its own placement, "rw-" plus its name, with a single instance, so
			// a load there can only fill through that network.
			waterfalls.put("rw-" + network, Collections.singletonList(instance(network)));
		}
		RewardedAds rewarded = start(activity, NETWORKS.keySet(), waterfalls);

		for (String network : NETWORKS.keySet()) {
			String placement = "rw-" + network;
			rewarded.load(placement);
			// A fixed run of 200 steps, about 2 s of sleeps, replaces runUntil here, because no
			// event arrives to wait for.
			if (network.equals("levelplay")) {
				// no fill, and the facade reports no load failure: the ad stays not ready
				runFor(200);
				assertFalse(rewarded.isReady(placement));
				assertFalse(events.toString(), events.toString().contains("loaded " + placement));
				continue;
			}
			runUntil(() -> rewarded.isReady(placement));
			// The network name in the loaded line shows which adapter filled; the message includes
			// all events so far to help diagnosis.
			assertTrue(network + " loaded: " + events, events.contains("loaded " + placement + " " + network));
			rewarded.show(placement, activity);
			runUntil(() -> events.contains("dismissed " + placement));
			// Each of the four callbacks must arrive exactly once per show, so a repeated reward
			// or dismiss also fails here.
			for (String expected : new String[] {"showed", "impression", "reward", "dismissed"}) {
				assertEquals(network + " " + expected + ": " + events, 1, Collections.frequency(events, expected + " " + placement));
			}
		}
	}

	/** The debugging suite's test mode loads the suite's test creative; a network picked in its in-app testing is the
	 *  only one a load goes through. */
	@Test
	public void pickedNetworkAndTestModeDecideTheLoad() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Map<String, List<InitConfiguration.Instance>> waterfalls = new HashMap<>();
		// Both placements get the same waterfall, applovin then chartboost, so the network that
		// fills shows whether test mode or the picked network decided the load.
		for (String placement : new String[] {"test", "pick"}) {
			waterfalls.put(placement, Arrays.asList(instance("applovin"), instance("chartboost")));
		}
		RewardedAds rewarded = start(activity, Arrays.asList("applovin", "chartboost"), waterfalls);

		// The screen saves test mode when it pauses, so the mode is set before the load that has
		// to use it.
		setTestMode(true);
		rewarded.load("test");
		runUntil(() -> rewarded.isReady("test"));
		// In test mode the fill reports the network name xmediator_test instead of either
		// configured network.
		assertTrue(events.toString(), events.contains("loaded test xmediator_test"));
		rewarded.show("test", activity);
		runFor(10);
		// The show is checked through the activity the app was asked to start, because Robolectric
		// records started activities without running them.
		assertEquals(TestFullscreenActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		setTestMode(false);
		tapNetwork("chartboost");
		// Cleared after the pick so the list holds only this load's callbacks; the single-element
		// assertion then rules out a fill from a second network.
		events.clear();
		rewarded.load("pick");
		runUntil(() -> !events.isEmpty());
		assertEquals(Collections.singletonList("loaded pick chartboost"), events);
		tapNetwork("chartboost"); // stops the test: the other test loads through every network
	}

	/** Starts the SDK with these networks (in this order) and waterfalls, and records what the rewarded listener hears. */
	private RewardedAds start(Activity activity, Iterable<String> networks, Map<String, List<InitConfiguration.Instance>> waterfalls)
			throws Exception {
		// Insertion order keeps the networks in the caller's order in the mapping handed to the
		// SDK.
		Map<String, String> mapping = new LinkedHashMap<>();
		Map<String, Map<String, Object>> networkParams = new HashMap<>();
		for (String network : networks) {
			mapping.put(network, (String) NETWORKS.get(network)[0]);
			networkParams.put(network, cast(NETWORKS.get(network)[1]));
		}
		// Set before startWith, so the start reads this mapping, these params and these
		// waterfalls.
		DependencyContainer.INSTANCE.setConfiguration(new InitConfiguration(
				new MediationNetworkMappingSerializable("networks", mapping), networkParams, waterfalls, new ArrayList<>()));
		List<Object> init = new ArrayList<>();
		// The Kotlin callback must return kotlin.Unit; it only records that a result arrived, and
		// runUntil waits for that.
		XMediatorAds.startWith(activity, "app-key", new InitSettings.Builder().setTest(true).build(),
				r -> { init.add(r); return kotlin.Unit.INSTANCE; });
		runUntil(() -> !init.isEmpty());
		assertTrue(XMediatorAds.isInitialized());

		RewardedAds rewarded = XMediatorAds.getRewarded();
		// Every callback becomes an "event placement" line, and onLoaded adds the network that
		// filled, so tests can assert on plain strings.
		rewarded.addListener(new RewardedAds.Listener() {
			public void onLoaded(String p, LoadResult r) { events.add("loaded " + p + " " + r.getSuccessResult().getNetworkName()); }
			public void onShowed(String p) { events.add("showed " + p); }
			public void onImpression(String p, ImpressionData d) { events.add("impression " + p); }
			public void onEarnedReward(String p) { events.add("reward " + p); }
			public void onDismissed(String p) { events.add("dismissed " + p); }
			public void onFailedToShow(String p, ShowError e) { events.add("failed " + p + " " + e); }
			public void onClicked(String p) { events.add("clicked " + p); }
		});
		return rewarded;
	}

	/** Turns the suite's test mode on or off on its screen, as a developer would (it is saved when the screen pauses). */
	private static void setTestMode(boolean on) {
		// setup runs the screen up to resumed, and pause then saves the switch's state.
		ActivityController<TestModeConfigActivity> screen = Robolectric.buildActivity(TestModeConfigActivity.class).setup();
		((Switch) screen.get().findViewById(R.id.switchTestMode)).setChecked(on);
		screen.pause();
	}

	/** Taps a network's row in the suite's in-app testing and confirms: starts its test, or stops it when it is the picked one. */
	private static void tapNetwork(String name) throws InterruptedException {
		ActivityController<InAppNetworkTestingActivity> inApp = Robolectric.buildActivity(InAppNetworkTestingActivity.class).setup();
		ListView list = inApp.get().findViewById(R.id.networksList);
		// The list may fill after setup, so the test waits until both started networks are shown.
		runUntil(() -> list.getCount() == 2);
		// There are only two rows, so a name that isn't at row 0 is taken to be at row 1.
		int row = ((NetworkUI) list.getAdapter().getItem(0)).getName().equals(name) ? 0 : 1;
		GameHarness.tap(list.getChildAt(row));
		GameHarness.tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		// Waits for the screen to finish after the confirm, so the next load comes after the pick.
		runUntil(() -> inApp.get().isFinishing());
	}

	private static InitConfiguration.Instance instance(String network) {
		// Each instance is named "network-instance", with a fixed 10f and the network's load
		// params from NETWORKS.
		return new InitConfiguration.Instance(network, network + "-instance", 10f, cast(NETWORKS.get(network)[2]));
	}

	private static void runUntil(BooleanSupplier done) throws InterruptedException {
		// At most 1000 steps of about 10 ms, so roughly 10 s, then one more idle and a final check
		// that fails with "timed out".
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) runFor(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	private static void runFor(int steps) throws InterruptedException {
		for (int i = 0; i < steps; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep gives real time, between idles, to anything that runs off the main looper.
			Thread.sleep(10);
		}
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new HashMap<>();
		// Keys and values alternate; an odd number of arguments throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> cast(Object m) {
		// Unchecked cast: a value in NETWORKS that isn't a map fails only where it is used, and
		// null passes through.
		return (Map<String, Object>) m;
	}
}
