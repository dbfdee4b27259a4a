package com.misavik.restaurantstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drabenex.xmediator.core.R;
import com.drabenex.xmediator.core.api.entities.InitSettings;
import com.drabenex.xmediator.core.di.DependencyContainer;
import com.drabenex.xmediator.core.domain.initialization.InitConfiguration;
import com.drabenex.xmediator.core.infrastructure.repositories.MediationNetworkMappingSerializable;
import com.weldedor.android.xmediator.core.api.RewardedAds;
import com.weldedor.android.xmediator.core.api.XMediatorAds;
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsScreen;
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventViewerDetailActivity;
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService;
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.LoomitDebuggingSuiteActivity;
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.fullscreen.TestFullscreenActivity;
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity;
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view.CMPVendorsActivity;
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.view.PrivacySettingsActivity;
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.ABTest;
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.DebuggingSuiteDependencies;
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.view.TestingToolsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * Opens the ad SDK's debugging suite the way the app does (a shake's floating button,
 * XMediatorAds.openDebuggingSuite), then every screen its two main menus open, and reads what
 * the SDK's state shows there. The SDK is started first with the Loomit test-mode network and
 * AppLovin as its networks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
// the SDK starts once in the class's JVM: the suite's shake detector listens to the first test's sensors
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DebuggingSuiteTest {
    private static final String TEST_NETWORK =
            "com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.LoomitTestModeMediation";

    private Activity host;

    /** The X3M menu opened before the SDK has started closes at once, and is destroyed without a crash. */
    @Test
    public void beforeTheSdkStartsTheMenuClosesQuietly() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(!XMediatorAds.isInitialized());
        DebuggingSuiteActivity.Companion.launch(app);
        ActivityController<DebuggingSuiteActivity> menu = Robolectric.buildActivity(DebuggingSuiteActivity.class, next(app)).create();
        assertTrue(menu.get().isFinishing());
        menu.destroy();
    }

    @Test
    public void opensEverySuiteScreen() throws Exception {
        startSdk();

        // a shake shows the suite's floating button over the app, which opens the suite
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (float x : new float[] {40f, -40f}) {
            shadowOf(sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0f, 0f}).build());
        }
        idle();
        ViewGroup decor = (ViewGroup) host.getWindow().getDecorView();
        View bubble = decor.getChildAt(decor.getChildCount() - 1);
        GameHarness.tap(bubble);
        assertEquals(LoomitDebuggingSuiteActivity.class.getName(), next(host).getComponent().getClassName());

        // Loomit main menu, as openDebuggingSuite opens it
        XMediatorAds.openDebuggingSuite(host);
        LoomitDebuggingSuiteActivity loomit = open(LoomitDebuggingSuiteActivity.class, next(host));
        Activity appInfo = click(loomit, R.id.buttonAppInfo);
        assertEquals("key", ((TextView) appInfo.findViewById(R.id.app_key)).getText().toString());
        // the integration report lists the networks the SDK was started with, each time it opens
        for (int i = 0; i < 2; i++) {
            Activity report = click(loomit, R.id.buttonIntegrationReport);
            assertEquals(View.GONE, report.findViewById(R.id.tvErrorInitialization).getVisibility());
            assertEquals(View.VISIBLE, report.findViewById(R.id.mainContent).getVisibility());
            assertEquals("applovin xmediator_test", texts(report.findViewById(R.id.recyclerView)));
            assertNoRawIds(report);
            if (i == 0) {
                // its debugger button opens the selected mediation's (X3M's) debugging suite
                GameHarness.tap(report.findViewById(R.id.fabDebugger));
                assertEquals(DebuggingSuiteActivity.class.getName(), next(report).getComponent().getClassName());
            }
        }
        // no A/B tests: the screen says so
        Activity abTests = click(loomit, R.id.buttonABTesting);
        assertEquals(View.VISIBLE, abTests.findViewById(R.id.subtitleDefault).getVisibility());
        assertNoRawIds(abTests);
        for (int button : new int[] {R.id.buttonEventViewer, R.id.buttonPrivacySettings, R.id.buttonAdQuality}) {
            click(loomit, button);
        }
        // test mode: switched on, it asks for a restart and offers the ad formats whose show fails
        Activity testMode = click(loomit, R.id.buttonTestModeConfig);
        assertNoRawIds(testMode);
        GameHarness.tap(testMode.findViewById(R.id.switchTestMode));
        assertEquals(View.VISIBLE, testMode.findViewById(R.id.textRestartRequired).getVisibility());
        GameHarness.tap(testMode.findViewById(R.id.headerPresentError));
        GameHarness.tap(testMode.findViewById(R.id.checkRewarded));
        assertTrue(((CheckBox) testMode.findViewById(R.id.checkRewarded)).isChecked());
        assertNoRawIds(testMode);

        // the X3M main menu, the suite's other entry
        DebuggingSuiteActivity.Companion.launch(host);
        DebuggingSuiteActivity x3m = open(DebuggingSuiteActivity.class, next(host));
        for (int button : new int[] {R.id.buttonAppInfo, R.id.buttonIntegrationReport, R.id.buttonInAppTesting,
                R.id.buttonEventViewer}) {
            click(x3m, button);
        }
        PrivacySettingsActivity x3mPrivacy = (PrivacySettingsActivity) click(x3m, R.id.buttonPrivacySettings);
        // the privacy screen opens the CMP vendors list; its consent lines may push the button below the sideways
        // screen's edge, where a finger scrolls the page to it first
        View vendors = x3mPrivacy.getVendorsButton();
        vendors.requestRectangleOnScreen(new Rect(0, 0, vendors.getWidth(), vendors.getHeight()), true);
        GameHarness.tap(vendors);
        open(CMPVendorsActivity.class, next(x3mPrivacy));
        // the developer settings overlay, opened from the menus' developer settings entry
        DeveloperSettingsScreen.Companion.showIn(x3m, false);
        idle();
        assertNotNull(x3m.findViewById(R.id.spinner));
        // an event's detail, as the event viewer list opens it
        EventViewerDetailActivity.Companion.launch(host, "rewarded_placement", true);
        open(EventViewerDetailActivity.class, next(host));
        // the testing tools button shows only for networks with a tool; the screen itself opens
        TestingToolsActivity.Companion.launch(host);
        open(TestingToolsActivity.class, next(host));

        // the test-mode creative: a rewarded ad of the Loomit test-mode network shows it
        XMediatorAds.getRewarded().load("rewarded_placement");
        for (int i = 0; i < 100 && !XMediatorAds.getRewarded().isReady(); i++) idle();
        assertTrue(XMediatorAds.getRewarded().isReady());
        XMediatorAds.getRewarded().show(host);
        for (int i = 0; i < 10; i++) idle();
        // Its logo pulses without end, which Robolectric's view-animation runner never gets past:
        // the creative's start is checked.
        assertEquals(TestFullscreenActivity.class.getName(), next(host).getComponent().getClassName());
    }

    /** A rewarded ad an app loads and shows: the event viewer lists its load, impression, reward and close with its network. */
    @Test
    public void rewardedAdEventsShowInTheViewer() throws Exception {
        startSdk();
        RewardedAds rewarded = XMediatorAds.getRewarded();
        rewarded.load("level_end");
        for (int i = 0; i < 100 && !rewarded.isReady("level_end"); i++) idle();
        rewarded.show("level_end", host);
        for (int i = 0; i < 10; i++) idle();

        XMediatorAds.openDebuggingSuite(host);
        Activity viewer = click(open(LoomitDebuggingSuiteActivity.class, next(host)), R.id.buttonEventViewer);
        ListView list = viewer.findViewById(R.id.eventsList);
        idle();
        View row = list.getChildAt(0);
        String shown = texts(row);
        assertTrue(shown, shown.startsWith("level_end ") && shown.contains(" applovin "));
        GameHarness.tap(row);
        String detail = texts(open(EventViewerDetailActivity.class, next(viewer)).findViewById(R.id.eventsList));
        for (String event : new String[] {"applovin", "MatchedRequest", "Impression", "EarnedReward", "Closed"}) {
            assertTrue(event + " in " + detail, detail.contains(event));
        }
    }

    /** The X3M integration report shows a picture by each network: the placeholder when its image cannot be downloaded. */
    @Test
    public void reportShowsAPictureForEachNetwork() throws Exception {
        startSdk();
        DebuggingSuiteActivity.Companion.launch(host);
        Activity report = click(open(DebuggingSuiteActivity.class, next(host)), R.id.buttonIntegrationReport);
        List<ImageView> images = new ArrayList<>();
        networkImages(report.getWindow().getDecorView(), images);
        assertEquals(2, images.size());
        for (int i = 0; i < 250 && images.stream().anyMatch(image -> image.getDrawable() == null); i++) idle();
        for (ImageView image : images) assertNotNull("no picture by a network", image.getDrawable());
    }

    /** The suite keeps the default group of each A/B test the SDK's start gives. */
    @Test
    public void suiteKeepsTheDefaultGroupOfEachAbTest() throws Exception {
        startSdk();
        ABTestService service = DebuggingSuiteDependencies.INSTANCE.getAbTestService();
        List<ABTest> tests = Arrays.asList(new ABTest(801, "first", "A", new ArrayList<>()), new ABTest(802, "second", "B", new ArrayList<>()));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> service.save(tests, c));
        Map<String, String> defaults = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> service.getDefaultGroups(c));
        assertEquals("{801=A, 802=B}", defaults.toString());
    }

    /** Groups forced in the suite for two A/B tests are both kept. */
    @Test
    public void suiteKeepsTheGroupForcedForEachAbTest() throws Exception {
        startSdk();
        ABTestService service = DebuggingSuiteDependencies.INSTANCE.getAbTestService();
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> service.forceGroup(901, "A", c));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> service.forceGroup(902, "B", c));
        Map<String, String> forced = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> service.getForcedGroups(c));
        assertEquals("{901=A, 902=B}", forced.toString());
    }

    private static void networkImages(View view, List<ImageView> images) {
        if (view.getId() == R.id.iv_network_image) images.add((ImageView) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) networkImages(((ViewGroup) view).getChildAt(i), images);
    }

    private void startSdk() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // a screen missing from the manifest does not start, as on a device
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // the accelerometer the suite's shake detector listens to
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Map<String, String> networks = new HashMap<>();
        networks.put("xmediator_test", TEST_NETWORK);
        networks.put("applovin", "com.drabenex.xmediator.mediation.applovin.XMediatorAppLovinMediationNetwork");
        Map<String, Map<String, Object>> params = new HashMap<>();
        params.put("applovin", Collections.singletonMap("sdk_key", "applovin-sdk-key"));
        Map<String, List<InitConfiguration.Instance>> waterfalls = new HashMap<>();
        waterfalls.put("rewarded_placement", Collections.singletonList(
                new InitConfiguration.Instance("xmediator_test", "loomit_test", 1f, new HashMap<>())));
        waterfalls.put("level_end", Collections.singletonList(new InitConfiguration.Instance("applovin", "applovin-instance", 10f,
                new HashMap<>(Collections.singletonMap("zone_id", "applovin-rewarded-zone")))));
        DependencyContainer.INSTANCE.setConfiguration(new InitConfiguration(
                new MediationNetworkMappingSerializable("test", networks), params, waterfalls, new ArrayList<>()));
        List<Object> results = new ArrayList<>();
        XMediatorAds.startWith(host, "key", new InitSettings.Builder().setTest(true).build(), result -> {
            results.add(result);
            return kotlin.Unit.INSTANCE;
        });
        for (int i = 0; i < 100 && results.isEmpty(); i++) idle();
        assertEquals(1, results.size());
        assertTrue(XMediatorAds.isInitialized());
    }

    /** Runs the main looper, with its clock moved on 20 ms (the test network's timings run on it). */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        Thread.sleep(20);
    }

    /** The activity the given one started last, or the application if it started none. */
    private static Intent next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no activity was started", intent);
        return intent;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        for (int i = 0; i < 10; i++) idle();
        return activity;
    }

    /** Taps a menu button and opens the screen it started. */
    @SuppressWarnings("unchecked")
    private static Activity click(Activity menu, int buttonId) throws Exception {
        View button = menu.findViewById(buttonId);
        assertNotNull(button);
        assertEquals(View.VISIBLE, button.getVisibility());
        GameHarness.tap(button);
        Intent intent = next(menu);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity screen = open(type, intent);
        assertTrue(type.getSimpleName() + " finished at once", !screen.isFinishing());
        return screen;
    }

    /** Fails if a text the screen shows is a view id's name, a layout's stand-in for a word. */
    private static void assertNoRawIds(Activity screen) {
        List<String> ids = new ArrayList<>();
        rawIds(screen.getWindow().getDecorView(), ids);
        assertTrue(screen.getClass().getSimpleName() + " shows ids " + ids, ids.isEmpty());
    }

    private static void rawIds(View view, List<String> ids) {
        if (!view.isShown()) return;
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (text.matches("[A-Za-z_]\\w*") && view.getResources().getIdentifier(text, "id", view.getContext().getPackageName()) != 0) {
            ids.add(text);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) rawIds(((ViewGroup) view).getChildAt(i), ids);
    }

    /** The texts a view shows, in order, space-separated; a list's rows all, as its adapter draws them. */
    private static String texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) texts.add(texts(list.getAdapter().getView(i, null, list)));
        } else if (view instanceof RecyclerView) {
            @SuppressWarnings("unchecked")
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = ((RecyclerView) view).getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder row = adapter.createViewHolder((RecyclerView) view, adapter.getItemViewType(i));
                adapter.bindViewHolder(row, i);
                texts.add(texts(row.itemView));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.add(texts(((ViewGroup) view).getChildAt(i)));
        }
        texts.removeIf(String::isEmpty);
        return String.join(" ", texts);
    }
}
