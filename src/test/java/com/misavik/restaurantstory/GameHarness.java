package com.misavik.restaurantstory;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.function.UnaryOperator;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.controllers.RootGameController;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.activity.MessageCenterActivityBase;
import com.belratix.dolphin.model.CurrentBoardType;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.drive.MatrixTrackingGL;
import com.belratix.dolphin.drive.geometry.CGPoint;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import gameserver.GameServer;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the game as the README's start does: the server stand-in, the API host set to it, then
 *  GameActivity launched under the App until the title screen has logged in. */
public final class GameHarness {
	public final GameServer server;
	public final ActivityController<GameActivity> controller;
	public final GameActivity activity;

	private GameHarness(GameServer server, ActivityController<GameActivity> controller) {
		this.server = server;
		this.controller = controller;
		this.activity = controller.get();
	}

	public static GameHarness start() throws Exception {
		forgetLastGame();
		// Robolectric's MediaPlayer plays only data sources it has media info for; the game's sounds get an empty one.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		GameServer server;
		try {
			server = GameServer.start(0);
		} finally {
			System.clearProperty("gameserver.data");
		}
		ConfigManager.instance().setValue(ConfigManager.C_BASE_HOST, server.baseUrl());
		GameHarness h = new GameHarness(server, Robolectric.buildActivity(GameActivity.class).setup());
		h.runUntil(() -> RootAppBase.hasLoaded, 60000);
		return h;
	}

	/** The player's next start: the game is closed and started again against the same server. */
	public GameHarness restart() throws Exception {
		controller.pause().stop();
		stopGameLoop(); // its last passes run while the page still exists
		controller.destroy();
		forgetLastGame();
		GameHarness h = new GameHarness(server, Robolectric.buildActivity(GameActivity.class).setup());
		h.runUntil(() -> RootAppBase.hasLoaded, 60000);
		return h;
	}

	/** Lets the main looper and the game's background threads run until the condition holds. */
	public void runUntil(java.util.function.BooleanSupplier done, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; server calls: " + server.state().calls);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates the page the game started last, as Android would. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T opened() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no page started", intent);
		T page = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		runUntil(() -> true, 0);
		return page;
	}

	/** Sends the queued change events as the game's periodic save does, and waits for the server's answer. */
	public void sync() throws InterruptedException {
		int saves = Collections.frequency(server.state().calls, "applyChanges");
		GameController.instance().flushPendingStateChanges();
		StormApi.instance().applyChanges(null);
		runUntil(() -> Collections.frequency(server.state().calls, "applyChanges") > saves, 5000);
	}

	/** No GL thread runs here: the camera's frame setup runs once over a GL that draws nothing. */
	public static void setupFrameWithoutGl() {
		GLWrapper.gl = new MatrixTrackingGL((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null));
		GLWrapper.isOpenGL10 = true;
		DriveEngine.setupNextFrame(0);
	}

	/** The next start serves the stand-in's data as the test's edit changes it. */
	public static void useData(UnaryOperator<String> edit) throws IOException {
		File file = File.createTempFile("game-data", ".json");
		Files.write(file.toPath(), edit.apply(new String(Files.readAllBytes(Paths.get(GameServer.DEFAULT_DATA_FILE)), StandardCharsets.UTF_8))
				.getBytes(StandardCharsets.UTF_8));
		System.setProperty("gameserver.data", file.getPath());
	}

	/** A player's finger on v: v is shown, has a size and lies inside the phone's screen, and a touch down and up at
	 *  its centre goes to its window, where whatever is on top at that point takes it. */
	public static void tap(View v) {
		String name = v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId());
		shadowOf(Looper.getMainLooper()).idle(); // what was just shown is laid out before a finger finds it
		ScreenCheck.record(v.getRootView(), name);
		assertTrue(name + " is not shown", v.isShown());
		int[] screen = new int[2];
		v.getLocationOnScreen(screen);
		DisplayMetrics phone = v.getResources().getDisplayMetrics();
		assertTrue(name + " at " + screen[0] + "," + screen[1] + " " + v.getWidth() + "x" + v.getHeight() + " is not inside the "
				+ phone.widthPixels + "x" + phone.heightPixels + " screen", v.getWidth() > 0 && v.getHeight() > 0 && screen[0] >= 0
				&& screen[1] >= 0 && screen[0] + v.getWidth() <= phone.widthPixels && screen[1] + v.getHeight() <= phone.heightPixels);
		int[] window = new int[2];
		v.getLocationInWindow(window);
		float x = window[0] + v.getWidth() / 2f, y = window[1] + v.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		v.getRootView().dispatchTouchEvent(down);
		View reached = ScreenCheck.touchTarget(v.getRootView());
		assertTrue(name + " is under " + ScreenCheck.name(reached), ScreenCheck.related(reached, v));
		v.getRootView().dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger on the board at the point p of the engine's frame: a touch down and up at that point of the screen,
	 *  dispatched to the window, which the board takes (no HUD control lies over it). */
	public static void touchBoard(GameActivity game, CGPoint p) {
		ScreenCheck.record(game.getWindow().getDecorView(), "board");
		fingerOnBoard(game, MotionEvent.ACTION_DOWN, p);
		fingerOnBoard(game, MotionEvent.ACTION_UP, p);
	}

	/** One touch event of a finger on the board at the frame's point p (a down, a move of a drag, an up). */
	public static void fingerOnBoard(GameActivity game, int action, CGPoint p) {
		View board = game.getGLView(), window = game.getWindow().getDecorView();
		int[] at = new int[2];
		board.getLocationOnScreen(at);
		DisplayMetrics phone = board.getResources().getDisplayMetrics();
		float x = at[0] + p.x, y = at[1] + p.y;
		assertTrue("board point " + x + "," + y + " is not inside the " + phone.widthPixels + "x" + phone.heightPixels + " screen",
				x >= 0 && y >= 0 && x < phone.widthPixels && y < phone.heightPixels);
		board.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + p.x, at[1] + p.y, 0);
		window.dispatchTouchEvent(event);
		event.recycle();
		if (action == MotionEvent.ACTION_DOWN) {
			View reached = ScreenCheck.touchTarget(window);
			assertTrue("board point " + x + "," + y + " is under " + ScreenCheck.name(reached), reached == board);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger on a list's page arrow; the screen's frames then slide the list over (nothing draws them here). */
	public static void turnPage(View arrow, View list) {
		tap(arrow);
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			list.computeScroll();
		}
	}

	public void stop() {
		controller.pause().stop();
		stopGameLoop();
		controller.destroy();
		server.stop();
	}

	/** Stops the game loop's thread (a paused one is woken to see it) and runs what it posted last, so that no pass
	 *  of the old game runs once the next start has begun. */
	private static void stopGameLoop() {
		try {
			stopGameLoopThread();
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static void stopGameLoopThread() throws ReflectiveOperationException, InterruptedException {
		Field instance = GameController.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Object controller = instance.get(null);
		if (controller == null) return;
		Field timer = RootGameController.class.getDeclaredField("timer");
		timer.setAccessible(true);
		Field stopped = RootGameController.GameControllerTimer.class.getDeclaredField("isStopped");
		stopped.setAccessible(true);
		Thread loop = (Thread) timer.get(controller);
		if (loop == null) return;
		stopped.set(loop, true);
		synchronized (loop) {
			loop.notify();
		}
		loop.join(2000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The game's singletons outlive a test in Robolectric's sandbox: a start after another in one JVM needs a new
	 *  game loop, board manager and confirm marker, and the static data afresh (the preferences that would name
	 *  its cached version are new). */
	private static void forgetLastGame() throws Exception {
		RootAppBase.hasLoaded = false;
		GameContext.instance().cachedSystemDataVersion = null;
		GameContext.instance().userAchievements = null; // the ranks come afresh from the next login's userInfo
		stopGameLoop();
		Field instance = GameController.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The overlays the last game left open keep the daily bonus from showing; its message center's read mark and a
		// visit it ended in hide My Gifts.
		ViewUtil.getShowingOverlays().clear();
		GameContext.instance().setBoardType(CurrentBoardType.Home);
		Field sources = MessageCenterActivityBase.class.getDeclaredField("messageSources");
		sources.setAccessible(true);
		sources.set(null, null);
		Field boardManager = BoardManager.class.getDeclaredField("instance");
		boardManager.setAccessible(true);
		boardManager.set(null, null);
		ConfirmModel.instance().removeSuggestion();
		ConfirmModel.instance().setAttachedCell(null);
	}
}
