package com.misavik.restaurantstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabenex.xmediator.core.R;
import com.drabenex.xmediator.core.api.entities.InitSettings;
import com.drabenex.xmediator.core.di.DependencyContainer;
import com.drabenex.xmediator.core.domain.initialization.InitConfiguration;
import com.drabenex.xmediator.core.infrastructure.repositories.MediationNetworkMappingSerializable;
import com.weldedor.android.xmediator.core.api.XMediatorAds;
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsScreen;
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventViewerDetailActivity;
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.view.AdQualityActivity;
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.LoomitDebuggingSuiteActivity;
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.fullscreen.TestFullscreenActivity;
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity;
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view.CMPVendorsActivity;
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.view.PrivacySettingsActivity;
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.view.TestingToolsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * Opens the ad SDK's debugging suite the way the app does (a shake's floating button,
 * XMediatorAds.openDebuggingSuite), then
 * every screen its two main menus open, and checks each screen found the views it binds. The SDK
 * is started first with the Loomit test-mode network as its one network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DebuggingSuiteTest {
    private static final String TEST_NETWORK =
            "com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.LoomitTestModeMediation";

    private Activity host;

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
        assertTrue(bubble.performClick());
        assertEquals(LoomitDebuggingSuiteActivity.class.getName(), next(host).getComponent().getClassName());

        // Loomit main menu, as openDebuggingSuite opens it
        XMediatorAds.openDebuggingSuite(host);
        LoomitDebuggingSuiteActivity loomit = open(LoomitDebuggingSuiteActivity.class, next(host));
        assertViews(loomit, R.id.buttonAppInfo, R.id.buttonIntegrationReport, R.id.buttonABTesting,
                R.id.buttonEventViewer, R.id.buttonPrivacySettings, R.id.buttonAdQuality, R.id.buttonTestModeConfig,
                R.id.containerSelectedPartner, R.id.mediatorIconsContainer, R.id.progressBarLoading);

        Activity appInfo = click(loomit, R.id.buttonAppInfo);
        assertViews(appInfo, R.id.app_key, R.id.sdk_version, R.id.app_version, R.id.bundle_id, R.id.user_id,
                R.id.ifa_id, R.id.xifa_id, R.id.debug_settings);
        assertEquals("key", ((TextView) appInfo.findViewById(R.id.app_key)).getText().toString());

        Activity report = click(loomit, R.id.buttonIntegrationReport);
        assertViews(report, R.id.recyclerView, R.id.loadingSpinner, R.id.mainContent, R.id.fabDebugger,
                R.id.tvErrorInitialization, R.id.sdkInfoContainer, R.id.tvMissingAdapter, R.id.tabContainer);
        assertTrue("a tab for the SDK's own mediator", ((ViewGroup) report.findViewById(R.id.tabContainer)).getChildCount() > 0);

        assertViews(click(loomit, R.id.buttonABTesting), R.id.recyclerView, R.id.loadingSpinner, R.id.subtitleDefault);
        assertViews(click(loomit, R.id.buttonEventViewer), R.id.eventsList);
        Activity privacy = click(loomit, R.id.buttonPrivacySettings);
        assertTrue(privacy instanceof PrivacySettingsActivity);
        assertTrue(((PrivacySettingsActivity) privacy).getConsentText().getText().toString().contains("gdprApplies"));
        Activity adQuality = click(loomit, R.id.buttonAdQuality);
        assertTrue(((AdQualityActivity) adQuality).getStatusText().getText().length() > 0);
        assertViews(click(loomit, R.id.buttonTestModeConfig), R.id.switchTestMode, R.id.containerParameters,
                R.id.editLoadTime, R.id.switchLoadError, R.id.checkInterstitial, R.id.checkRewarded, R.id.checkAppOpen);

        // the X3M main menu, the suite's other entry
        DebuggingSuiteActivity.Companion.launch(host);
        DebuggingSuiteActivity x3m = open(DebuggingSuiteActivity.class, next(host));
        assertViews(x3m, R.id.iconToolbarClose, R.id.buttonAppInfo, R.id.buttonIntegrationReport,
                R.id.buttonInAppTesting, R.id.buttonEventViewer, R.id.buttonPrivacySettings, R.id.containerSelectedPartner);
        assertViews(click(x3m, R.id.buttonAppInfo), R.id.app_key, R.id.xifa_id);
        assertViews(click(x3m, R.id.buttonIntegrationReport), R.id.sdk_integrations, R.id.adapter_missing_integrations,
                R.id.sdk_integrations_error_message, R.id.x3m_missing_integrations_view);
        assertViews(click(x3m, R.id.buttonInAppTesting), R.id.networksList);
        assertViews(click(x3m, R.id.buttonEventViewer), R.id.eventsList);
        PrivacySettingsActivity x3mPrivacy = (PrivacySettingsActivity) click(x3m, R.id.buttonPrivacySettings);
        // the privacy screen opens the CMP vendors list
        assertTrue(x3mPrivacy.getVendorsButton().performClick());
        assertViews(open(CMPVendorsActivity.class, next(x3mPrivacy)), R.id.networks_consent_list);
        // the developer settings overlay, opened from the menus' developer settings entry
        DeveloperSettingsScreen.Companion.showIn(x3m, false);
        idle();
        assertNotNull(x3m.findViewById(R.id.spinner));
        // an event's detail, as the event viewer list opens it
        EventViewerDetailActivity.Companion.launch(host, "rewarded_placement", true);
        assertViews(open(EventViewerDetailActivity.class, next(host)), R.id.eventsList);
        // the testing tools button shows only for networks with a tool; the screen itself opens
        TestingToolsActivity.Companion.launch(host);
        assertViews(open(TestingToolsActivity.class, next(host)), R.id.toolsContainer);

        // the test-mode creative: a rewarded ad of the Loomit test-mode network shows it
        XMediatorAds.getRewarded().load("rewarded_placement");
        for (int i = 0; i < 100 && !XMediatorAds.getRewarded().isReady(); i++) idle();
        assertTrue(XMediatorAds.getRewarded().isReady());
        XMediatorAds.getRewarded().show(host);
        for (int i = 0; i < 10; i++) idle();
        // Its logo pulses without end, which Robolectric's view-animation runner never gets past:
        // the creative's start is checked, and its layout for the views the activity binds.
        Intent creative = next(host);
        assertEquals(TestFullscreenActivity.class.getName(), creative.getComponent().getClassName());
        View layout = android.view.LayoutInflater.from(host).inflate(R.layout.com_weldedor_layout_activity_test_fullscreen, null);
        for (int id : new int[] {R.id.com_weldedor_test_mode_main, R.id.com_weldedor_test_mode_content,
                R.id.com_weldedor_btn_close, R.id.com_weldedor_btn_skip, R.id.com_weldedor_logo_image}) {
            assertNotNull(layout.findViewById(id));
        }
    }

    private void startSdk() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // the accelerometer the suite's shake detector listens to
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Map<String, String> networks = new HashMap<>();
        networks.put("xmediator_test", TEST_NETWORK);
        Map<String, List<InitConfiguration.Instance>> waterfalls = new HashMap<>();
        waterfalls.put("rewarded_placement", Collections.singletonList(
                new InitConfiguration.Instance("xmediator_test", "loomit_test", 1f, new HashMap<>())));
        DependencyContainer.INSTANCE.setConfiguration(new InitConfiguration(
                new MediationNetworkMappingSerializable("test", networks), new HashMap<>(), waterfalls, new ArrayList<>()));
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
            intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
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

    /** Clicks a menu button and opens the screen it started. */
    @SuppressWarnings("unchecked")
    private static Activity click(Activity menu, int buttonId) throws Exception {
        View button = menu.findViewById(buttonId);
        assertNotNull(button);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(button.performClick());
        Intent intent = next(menu);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity screen = open(type, intent);
        assertTrue(type.getSimpleName() + " finished at once", !screen.isFinishing());
        return screen;
    }

    private static void assertViews(Activity activity, int... ids) {
        for (int id : ids) {
            assertNotNull(activity.getClass().getSimpleName() + " lacks " + activity.getResources().getResourceEntryName(id),
                    activity.findViewById(id));
        }
    }
}
