package com.misavik.restaurantstory;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.base.util.ViewUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The started game for the main-screen job tests (one test a class: the game keeps its state in statics). */
@RunWith(RobolectricTestRunner.class)
public abstract class MainScreenJobs {
	protected GameHarness h;

	@Before
	public void start() throws Exception {
		h = GameHarness.start();
	}

	@After
	public void stop() {
		h.stop();
	}

	/** The top overlay of that class the game shows. */
	protected static <T extends View> T overlay(Class<T> type) {
		for (int i = ViewUtil.getShowingOverlays().size() - 1; i >= 0; i--) {
			if (type.isInstance(ViewUtil.getShowingOverlays().get(i))) return type.cast(ViewUtil.getShowingOverlays().get(i));
		}
		throw new AssertionError("no " + type.getSimpleName() + " showing; overlays: " + ViewUtil.getShowingOverlays());
	}

	/** The view with that id and class under root (ids repeat between the HUD and its panels). */
	protected static <T extends View> T view(View root, int id, Class<T> type) {
		if (root.getId() == id && type.isInstance(root)) return type.cast(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = view(((ViewGroup) root).getChildAt(i), id, type);
			if (found != null) return found;
		}
		return null;
	}

	/** The texts a player reads in a view, joined by "|". */
	protected static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** The simple class name of the page the game started last, or "-". */
	protected static String startedPage() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		return intent == null ? "-" : intent.getComponent().getClassName().replaceAll(".*\\.", "");
	}

	/** Creates the page the game started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T opened() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no page started", intent);
		T page = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		h.runUntil(() -> true, 0);
		return page;
	}
}
