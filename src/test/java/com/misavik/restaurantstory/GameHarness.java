/*
 * Starts the game under Robolectric against a local game server and plays it as a finger would,
 * with every check made at the screen. start and restart first clear the statics a previous game
 * left in this JVM, then build GameActivity and pump the main looper until login has finished. The
 * touch helpers bring a board point into an open part of the screen by dragging, then dispatch
 * real MotionEvents to the window and assert that the intended view took them. stop shuts things
 * down in order: the lifecycle, the game loop, the timers, the API thread's last calls, and then
 * the server.
 */
package com.misavik.restaurantstory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.GameInputHandler;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.controllers.RootGameController;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.InputHandling.GameInputHandlerBase;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.activity.MessageCenterActivityBase;
import com.belratix.dolphin.model.CurrentBoardType;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.drive.MatrixTrackingGL;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardBase;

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
	/**
	 * The server that both start and restart talk to; restart hands the same instance to the new
	 * harness.
	 */
	public final GameServer server;
	/**
	 * Drives the activity's lifecycle; restart and stop take it through pause, stop and destroy.
	 */
	public final ActivityController<GameActivity> controller;
	public final GameActivity activity;

	/**
	 * The controller has already been set up, so the activity taken here is created and resumed.
	 */
	private GameHarness(GameServer server, ActivityController<GameActivity> controller) {
		this.server = server;
		this.controller = controller;
		this.activity = controller.get();
	}

	/**
	 * forgetLastGame must run before anything else, so that statics from an earlier game in this
	 * JVM are gone before the new page reads them.
	 */
	public static GameHarness start() throws Exception {
		forgetLastGame();
		// Robolectric's MediaPlayer plays only data sources it has media info for; the game's sounds get an empty one.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		GameServer server;
		try {
			server = GameServer.start(0);
		} finally {
			// Cleared even when the server fails to start, so data edited by useData applies to
			// exactly one start and never to a later test.
			System.clearProperty("gameserver.data");
		}
		// The base host is set before the activity is built, so the first login already goes to
		// this server.
		ConfigManager.instance().setValue(ConfigManager.C_BASE_HOST, server.baseUrl());
		GameHarness h = new GameHarness(server, Robolectric.buildActivity(GameActivity.class).setup());
		// hasLoaded was reset to false by forgetLastGame, so only this start's login can end the
		// wait.
		h.runUntil(() -> RootAppBase.hasLoaded, 60000);
		return h;
	}

	/** The player's next start: the game is closed and started again against the same server. */
	public GameHarness restart() throws Exception {
		// The old page goes through pause and stop as a closed app does, and it is destroyed only
		// once its loop has ended.
		controller.pause().stop();
		stopGameLoop(); // its last passes run while the page still exists
		controller.destroy();
		forgetLastGame();
		// The new harness shares the running server; this harness's activity field still names the
		// destroyed page.
		GameHarness h = new GameHarness(server, Robolectric.buildActivity(GameActivity.class).setup());
		h.runUntil(() -> RootAppBase.hasLoaded, 60000);
		return h;
	}

	/** Lets the main looper and the game's background threads run until the condition holds. */
	public void runUntil(java.util.function.BooleanSupplier done, long timeoutMillis) throws InterruptedException {
		// The deadline uses wall-clock time. Each pass runs the tasks queued on Robolectric's
		// paused main looper, then sleeps 20 ms so that the game's real background threads can
		// progress.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// The server's call log in the message shows how far the game got before it
				// stalled.
				throw new AssertionError("timed out; server calls: " + server.state().calls);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One more idle runs whatever the step that satisfied the condition posted to the main
		// looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates the page the game started last, as Android would. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T opened() throws Exception {
		// This consumes the intent the app started last; calling it again returns the one before.
		// The intent is passed to the built activity so that its extras reach the page.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no page started", intent);
		// The unchecked cast trusts the caller's T to match the started class.
		T page = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		// With a condition that is already true, this only idles the main looper once.
		runUntil(() -> true, 0);
		return page;
	}

	/** Sends the queued change events as the game's periodic save does, and waits for the server's answer. */
	public void sync() throws InterruptedException {
		// The earlier applyChanges calls are counted first, so the wait is for a new one. For
		// example, if the log already holds 2, the wait ends at the third.
		int saves = Collections.frequency(server.state().calls, "applyChanges");
		GameController.instance().flushPendingStateChanges();
		StormApi.instance().applyChanges(null);
		runUntil(() -> Collections.frequency(server.state().calls, "applyChanges") > saves, 5000);
	}

	/** No GL thread runs here: the camera's frame setup runs once over a GL that draws nothing. */
	public static void setupFrameWithoutGl() {
		// The proxy answers every GL call with false for boolean results, 0 for int results and
		// null otherwise. The matrix tracking still runs, but nothing is drawn.
		GLWrapper.gl = new MatrixTrackingGL((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null));
		GLWrapper.isOpenGL10 = true;
		DriveEngine.setupNextFrame(0);
	}

	/** The next start serves the stand-in's data as the test's edit changes it. */
	public static void useData(UnaryOperator<String> edit) throws IOException {
		// The default data is read as UTF-8, passed through edit, and written to a new temp file;
		// start clears the property once its server has read it.
		File file = File.createTempFile("game-data", ".json");
		Files.write(file.toPath(), edit.apply(new String(Files.readAllBytes(Paths.get(GameServer.DEFAULT_DATA_FILE)), StandardCharsets.UTF_8))
				.getBytes(StandardCharsets.UTF_8));
		System.setProperty("gameserver.data", file.getPath());
	}

	/** A player's finger on v: v is shown, has a size and lies inside the phone's screen, and a touch down and up at
	 *  its centre goes to its window, where v (or a view it holds or that holds it) takes it: nothing lies over it. */
	public static void tap(View v) {
		// The view's resource entry name labels the assertion messages; views without an id fall
		// back to toString.
		String name = v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId());
		shadowOf(Looper.getMainLooper()).idle(); // what was just shown is laid out before a finger finds it
		ScreenCheck.record(v.getRootView(), name);
		assertTrue(name + " is not shown", v.isShown());
		int[] screen = new int[2];
		v.getLocationOnScreen(screen);
		DisplayMetrics phone = v.getResources().getDisplayMetrics();
		// The bounds check uses screen coordinates. For example, a 100 px wide view at x 1000
		// fails on a 1080 px wide screen, because 1000 + 100 > 1080.
		assertTrue(name + " at " + screen[0] + "," + screen[1] + " " + v.getWidth() + "x" + v.getHeight() + " is not inside the "
				+ phone.widthPixels + "x" + phone.heightPixels + " screen", v.getWidth() > 0 && v.getHeight() > 0 && screen[0] >= 0
				&& screen[1] >= 0 && screen[0] + v.getWidth() <= phone.widthPixels && screen[1] + v.getHeight() <= phone.heightPixels);
		int[] window = new int[2];
		v.getLocationInWindow(window);
		// The centre is taken in window coordinates, because the events go to the root view's
		// dispatchTouchEvent.
		float x = window[0] + v.getWidth() / 2f, y = window[1] + v.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		// The up shares the down's time and comes 50 ms later, so the pair reads as a short tap.
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		v.getRootView().dispatchTouchEvent(down);
		// The view that took the down is checked before the up is sent, so a covering view fails
		// the test instead of receiving a click. related also accepts v's parent or child.
		View reached = ScreenCheck.touchTarget(v.getRootView());
		assertTrue(name + " is under " + ScreenCheck.name(reached), ScreenCheck.related(reached, v));
		v.getRootView().dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		// This runs the click handlers the up posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger on the board at the point p of the engine's frame: a touch down and up at that point of the screen,
	 *  dispatched to the window, which the board takes (no HUD control lies over it). */
	public static void touchBoard(GameActivity game, CGPoint p) {
		// The whole window is recorded, because the board has no view of its own under the finger
		// besides the GL view.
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
		// p is in the board's frame and gets offset by the board's place on screen. The right and
		// bottom edges are excluded, so x must stay below widthPixels.
		float x = at[0] + p.x, y = at[1] + p.y;
		assertTrue("board point " + x + "," + y + " is not inside the " + phone.widthPixels + "x" + phone.heightPixels + " screen",
				x >= 0 && y >= 0 && x < phone.widthPixels && y < phone.heightPixels);
		board.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + p.x, at[1] + p.y, 0);
		window.dispatchTouchEvent(event);
		event.recycle();
		// Only the down is checked for its target; the moves and the up of the same gesture follow
		// the view that took the down.
		if (action == MotionEvent.ACTION_DOWN) {
			View reached = ScreenCheck.touchTarget(window);
			assertTrue("board point " + x + "," + y + " is under " + ScreenCheck.name(reached), reached == board);
		}
		// The touch is queued for the game loop, and boardInputTaken waits for that loop to take
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger's tap on the board where its world point v shows (an empty tile's middle, a wall, an arrow beside the
	 *  board), brought into an open part of the screen first (see inView), once no person walks there (who would take
	 *  the tap); the game loop then takes the touch. */
	public void tapBoard(Vertex v) throws InterruptedException {
		// The point is computed once, after the board has been brought into view. Avatars walk, so
		// the tap waits up to 10 s for none to be at that point.
		CGPoint p = boardPoint(v);
		runUntil(() -> GameController.instance().avatarAtPoint(p) == null, 10000);
		touchBoard(activity, p);
		runUntil(GameHarness::boardInputTaken, 5000);
	}

	/** Where the board's world point v shows once it is in view (see inView). */
	private CGPoint boardPoint(Vertex v) throws InterruptedException {
		return inView(() -> DriveEngine.currentScene.screenCoordinatesForVertex(v));
	}

	/** A finger's tap on the board's item c where it shows (see cellPoint); the game loop then takes the touch. */
	public void tapCell(Cell c) throws InterruptedException {
		// cellPoint already moves the board and avoids avatars and confirm buttons, so the touch
		// is sent directly.
		touchBoard(activity, cellPoint(c));
		runUntil(GameHarness::boardInputTaken, 5000);
	}

	/** Where a finger reaches the board's item c once it is in view (see inView): the middle of its tile, or where an
	 *  item in front hides that (or the confirm marker floats a task's button over it), the middle of what shows of
	 *  c's picture. */
	public CGPoint cellPoint(Cell c) throws InterruptedException {
		// The lambda runs again after every drag in inView, so the cell's point is always read
		// from the current camera.
		return inView(() -> {
			CGPoint middle = DriveEngine.currentScene.screenCoordinatesForVertex(c.getCenter());
			if (reaches(middle, c)) return middle;
			// The points around the tile (a picture stands up from its tile) where a touch selects c.
			List<CGPoint> shows = new ArrayList<>();
			float sumX = 0, sumY = 0;
			// The scan covers 150 px above to 40 px below the tile's middle and 90 px to either
			// side, in 3 px steps, because the picture mostly rises above its tile.
			for (float y = middle.y - 150; y <= middle.y + 40; y += 3) {
				for (float x = middle.x - 90; x <= middle.x + 90; x += 3) {
					CGPoint p = new CGPoint(x, y);
					if (!reaches(p, c)) continue;
					shows.add(p);
					sumX += x;
					sumY += y;
				}
			}
			if (shows.isEmpty()) return middle; // hidden here; a drag may show it
			// The centroid of an irregular visible shape can fall outside it; for an L-shaped
			// region it may lie in the gap. So the reachable point nearest that centroid is
			// returned, never the centroid itself.
			CGPoint centre = new CGPoint(sumX / shows.size(), sumY / shows.size()), nearest = shows.get(0);
			for (CGPoint p : shows) {
				if (Math.hypot(p.x - centre.x, p.y - centre.y) < Math.hypot(nearest.x - centre.x, nearest.y - centre.y)) nearest = p;
			}
			return nearest;
		});
	}

	/** A touch at the frame's point p selects c: no person walks there (a customer or a promoter takes a tap first),
	 *  and no button of the confirm marker's tasks (e.g. a video that speeds the cell up) floats there. */
	private static boolean reaches(CGPoint p, Cell c) {
		// All three conditions must hold. A suggestedSecondaryTaskAtPoint result of 0 is taken to
		// mean that no task button is at p.
		ConfirmModel confirm = ConfirmModel.instance();
		return BoardBase.selectAtScreenPoint(p) == c && GameController.instance().avatarAtPoint(p) == null
				&& (confirm.getAttachedCell() == null || confirm.suggestedSecondaryTaskAtPoint(p) == 0);
	}

	/** The point of the engine's frame where something shows on the board, once the camera has settled. A point near
	 *  the screen's edges or the HUD (within a finger's width), or off the screen, is first brought into the most open
	 *  part of the board as a player does: a finger drags the board, from a free part of it, until the point lies
	 *  clear or the board goes no further. */
	private CGPoint inView(Supplier<CGPoint> where) throws InterruptedException {
		settleCamera();
		CGPoint p = where.get();
		// At most 6 drags are made. If the point is still too close to the HUD after that, it is
		// returned anyway.
		for (int drag = 0; drag < 6; drag++) {
			List<Rect> hud = overBoard();
			CGPoint open = mostOpen(hud);
			// The bar adapts to the screen. If the most open point is only 30 px clear, a point
			// needs 22.5 px; on a roomy board the bar is capped at 40 px.
			float enough = Math.min(40, 0.75f * clearance(open, hud));
			if (clearance(p, hud) >= enough) break;
			// The board follows the finger: a move by the point's way to the open part, at most 0.6 of the screen each way.
			View board = activity.getGLView();
			// Each axis is clamped to 0.6 of the board's size. On a 1000 px wide board, a point
			// 900 px from the open spot moves by at most 600 px in that drag.
			float dx = Math.max(-0.6f * board.getWidth(), Math.min(0.6f * board.getWidth(), open.x - p.x));
			float dy = Math.max(-0.6f * board.getHeight(), Math.min(0.6f * board.getHeight(), open.y - p.y));
			dragBoard(new CGPoint(dx, dy), open, hud);
			settleCamera();
			CGPoint moved = where.get();
			// If the point moved under 1 px on both axes, the drag did nothing, which means the
			// camera is at its limit.
			boolean stuck = Math.abs(moved.x - p.x) < 1 && Math.abs(moved.y - p.y) < 1;
			p = moved;
			if (stuck) break; // the board's edge
		}
		return p;
	}

	/** No GL thread draws frames here: they are set up one by one until the camera has come to rest where the input
	 *  left it (its target eases toward animateToPosition, its zoom toward the zoom it animates to). */
	private static void settleCamera() {
		// Zoom starts at NaN, and NaN compares false, so the first frame never counts as still and
		// at least two frames are set up. After 1000 frames the loop gives up without an error.
		Camera camera = DriveEngine.currentScene.camera;
		float zoom = Float.NaN;
		for (int frame = 0; frame < 1000; frame++) {
			setupFrameWithoutGl();
			boolean still = camera.target.distance(camera.animateToPosition) < 0.001f && Math.abs(camera.getZoom() - zoom) < 0.001f;
			zoom = camera.getZoom();
			if (still) break;
		}
	}

	/** Where the views drawn over the board lie, in the board's frame: the HUD's controls, texts, pictures and
	 *  backgrounds, and any page or dialog over it. */
	private List<Rect> overBoard() {
		// getGlobalVisibleRect gives rectangles in the window's coordinates; they are shifted by
		// the board's window position into the board's frame, the frame that clearance and
		// mostOpen use.
		View board = activity.getGLView();
		int[] at = new int[2];
		board.getLocationInWindow(at);
		List<Rect> rects = new ArrayList<>();
		collectOver(activity.getWindow().getDecorView(), board, new boolean[1], rects);
		for (Rect r : rects) r.offset(-at[0], -at[1]);
		return rects;
	}

	/** Collects, in drawing order, the views after the board that draw something or keep a touch. */
	private static void collectOver(View v, View board, boolean[] afterBoard, List<Rect> out) {
		// A hidden or fully transparent view is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE || v.getAlpha() == 0) return;
		// The single-element array is shared across the whole recursion, so everything visited
		// after the board in this pre-order walk counts as drawn over it. The board's own children
		// are never walked.
		if (v == board) {
			afterBoard[0] = true;
			return;
		}
		Drawable background = v.getBackground();
		// A ViewGroup counts only through an opaque or translucent background, or non-empty text
		// or a drawable; a leaf also counts if it takes touches.
		boolean draws = background != null && background.getOpacity() != PixelFormat.TRANSPARENT
				|| v instanceof TextView && ((TextView) v).getText().length() > 0
				|| v instanceof ImageView && ((ImageView) v).getDrawable() != null
				|| !(v instanceof ViewGroup) && ScreenCheck.takesTouch(v);
		Rect r = new Rect();
		// Views clipped out entirely return false from getGlobalVisibleRect and are left out.
		if (afterBoard[0] && draws && v.getGlobalVisibleRect(r)) out.add(r);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collectOver(((ViewGroup) v).getChildAt(i), board, afterBoard, out);
		}
	}

	/** How far the frame's point p is from the screen's edges and from whatever is drawn over the board (0 under it). */
	private float clearance(CGPoint p, List<Rect> hud) {
		View board = activity.getGLView();
		// The distance to the nearest board edge goes negative off the board; the final clamp
		// turns that into 0.
		float clear = Math.min(Math.min(p.x, board.getWidth() - p.x), Math.min(p.y, board.getHeight() - p.y));
		for (Rect r : hud) {
			// This is the distance from p to the rectangle, and 0 when p is inside it. For p =
			// (100,100) and a rect spanning x 120–200 and y 80–130, dx = 20 and dy = 0, so the
			// clearance is 20.
			float dx = Math.max(Math.max(r.left - p.x, p.x - r.right), 0), dy = Math.max(Math.max(r.top - p.y, p.y - r.bottom), 0);
			clear = Math.min(clear, (float) Math.hypot(dx, dy));
		}
		return Math.max(clear, 0);
	}

	/** The most open point of the board: the farthest from the screen's edges and the HUD (the nearest the screen's
	 *  middle of those). */
	private CGPoint mostOpen(List<Rect> hud) {
		View board = activity.getGLView();
		// The middle is the starting best, so a board without a HUD keeps the middle.
		CGPoint middle = new CGPoint(board.getWidth() / 2f, board.getHeight() / 2f), best = middle;
		float bestClear = clearance(middle, hud);
		for (float y = 4; y < board.getHeight(); y += 8) {
			for (float x = 4; x < board.getWidth(); x += 8) {
				CGPoint p = new CGPoint(x, y);
				float clear = clearance(p, hud);
				// Clearances within 0.5 px count as a tie, and a tie goes to the point nearer the
				// middle. This keeps the choice stable across the 8 px grid.
				if (clear > bestClear + 0.5f || Math.abs(clear - bestClear) <= 0.5f
						&& Math.hypot(x - middle.x, y - middle.y) < Math.hypot(best.x - middle.x, best.y - middle.y)) {
					best = p;
					bestClear = clear;
				}
			}
		}
		return best;
	}

	/** A finger drags the board by `by`: down on a free part of it, moves in small steps (the scene ignores a step of
	 *  over 5 world units; the first must pass the 15 px jitter), a last move of no length so that the release starts
	 *  no fling, and up. */
	private void dragBoard(CGPoint by, CGPoint open, List<Rect> hud) throws InterruptedException {
		CGPoint start = freeBoardStart(by, open, hud);
		fingerOnBoard(activity, MotionEvent.ACTION_DOWN, start);
		// Moves are at most 20 px each. For example, by = (120,-50) has length 130, so it takes 7
		// steps of about 18.6 px.
		int steps = (int) Math.max(1, Math.ceil(Math.hypot(by.x, by.y) / 20));
		CGPoint end = new CGPoint(start.x + by.x, start.y + by.y);
		for (int step = 1; step <= steps; step++) {
			fingerOnBoard(activity, MotionEvent.ACTION_MOVE, new CGPoint(start.x + by.x * step / steps, start.y + by.y * step / steps));
		}
		// The repeated move to the same end point has zero length, so the velocity at release is
		// zero.
		fingerOnBoard(activity, MotionEvent.ACTION_MOVE, end);
		fingerOnBoard(activity, MotionEvent.ACTION_UP, end);
		// The drag counts as done only once the loop has drained the queue and no scroll fling is
		// scheduled.
		runUntil(GameHarness::boardInputTaken, 5000);
	}

	/** Where a drag by `by` can start: nearest the path's centring on the open point, a point of the board in the clear
	 *  (nothing drawn over it within a fingertip, no item under it), whose drag stays inside the screen. */
	private CGPoint freeBoardStart(CGPoint by, CGPoint open, List<Rect> hud) {
		View board = activity.getGLView(), window = activity.getWindow().getDecorView();
		int[] at = new int[2];
		board.getLocationOnScreen(at);
		float width = board.getWidth(), height = board.getHeight();
		// Starting at open minus half of by puts the drag's midpoint on the most open point.
		CGPoint ideal = new CGPoint(open.x - by.x / 2, open.y - by.y / 2), best = null;
		for (float y = 4; y < height; y += 8) {
			for (float x = 4; x < width; x += 8) {
				CGPoint start = new CGPoint(x, y);
				// Both ends of the drag must stay 8 px inside the board, so the finger never
				// leaves it.
				boolean inside = Math.min(x, x + by.x) >= 8 && Math.max(x, x + by.x) <= width - 8
						&& Math.min(y, y + by.y) >= 8 && Math.max(y, y + by.y) <= height - 8;
				// The cheap checks run first; topAt and selectAtScreenPoint run only for a
				// candidate nearer the ideal than the current best.
				if (!inside || clearance(start, hud) < 10 || best != null
						&& Math.hypot(x - ideal.x, y - ideal.y) >= Math.hypot(best.x - ideal.x, best.y - ideal.y)) {
					continue;
				}
				// topAt is given the board's screen offset plus the grid point. The start must hit
				// the board itself, and no item, so the down drags instead of selecting.
				if (ScreenCheck.topAt(window, (int) (at[0] + x), (int) (at[1] + y)) == board && BoardBase.selectAtScreenPoint(start) == null) {
					best = start;
				}
			}
		}
		// This fails when the HUD and items leave no clear grid point from which the whole drag
		// fits.
		assertNotNull("no free part of the board to drag it by " + by.x + "," + by.y, best);
		return best;
	}

	/** The game loop has taken every touch queued for the board, and no fling runs. */
	private static boolean boardInputTaken() {
		// The private queue is read reflectively; it is locked on itself while checked, matching
		// the synchronized block used here.
		try {
			Field queue = GameInputHandlerBase.class.getDeclaredField("inputQueue");
			queue.setAccessible(true);
			Collection<?> inputs = (Collection<?>) queue.get(GameInputHandler.instance());
			synchronized (inputs) {
				if (!inputs.isEmpty()) return false;
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// While scrollingSpriteFrom is scheduled in the game loop, a fling is still moving the
		// board.
		return !GameController.instance().isInGameLoopTimedSelector("GameInputHandler.scrollingSpriteFrom(float,float,boolean)");
	}

	/** A finger on a list's page arrow; the screen's frames then slide the list over (nothing draws them here). */
	public static void turnPage(View arrow, View list) {
		tap(arrow);
		// 60 frames of 16 ms give about one second of looper time. computeScroll is called by hand
		// on each frame, because no drawing pass calls it.
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			list.computeScroll();
		}
	}

	/**
	 * The server stops last, so the API thread's final save can still reach it.
	 */
	public void stop() {
		controller.pause().stop();
		stopGameLoop();
		controller.destroy();
		stopTimers(activity);
		finishApiCalls();
		server.stop();
	}

	/** Lets the game's API thread send what the stopped game queued last (the save on stop) to this test's server and
	 *  hand back its answer, as the process a device keeps after the page stops does. With the server stopped first,
	 *  that thread, which the next test in this JVM shares, went on retrying into the next start: its call reached
	 *  the next test's server before the login, or its answer came while the next App was being created (before its
	 *  handler was), and the thread died of it, so no call of that JVM reached a server again. */
	private void finishApiCalls() {
		// The API thread counts as idle only when its queue is empty and the thread is WAITING;
		// the queue is checked while holding its lock.
		try {
			Field calls = StormApiBase.class.getDeclaredField("queue");
			calls.setAccessible(true);
			Collection<?> queue = (Collection<?>) calls.get(StormApi.instance());
			runUntil(() -> {
				synchronized (queue) {
					return queue.isEmpty() && StormApi.instance().getState() == Thread.State.WAITING;
				}
			}, 10000);
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Stops the game loop's thread (a paused one is woken to see it) and runs what it posted last, so that no pass
	 *  of the old game runs once the next start has begun. */
	private static void stopGameLoop() {
		// Reflection and interrupt failures become assertion errors, so callers need no checked
		// exceptions.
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
		// null when no game has started, or when forgetLastGame has already cleared the singleton;
		// then there is no loop to stop.
		if (controller == null) return;
		Field timer = RootGameController.class.getDeclaredField("timer");
		timer.setAccessible(true);
		Field stopped = RootGameController.GameControllerTimer.class.getDeclaredField("isStopped");
		stopped.setAccessible(true);
		Thread loop = (Thread) timer.get(controller);
		if (loop == null) return;
		// The flag is set first, and the thread is then notified under its own monitor, so a loop
		// waiting on itself while paused wakes and sees the flag.
		stopped.set(loop, true);
		synchronized (loop) {
			loop.notify();
		}
		// The join waits at most 2 s and does not check whether the thread actually ended.
		loop.join(2000);
		// This runs what the loop posted to the main looper during its last passes.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Ends the timers of the game page and its App that a process end would end; here they outlive the test, and
	 *  what they post runs in the next test's game, through the statics it shares (the game page CallCenter holds,
	 *  GameContext, ViewUtil's overlays): the page's low-memory timer calls the next page's onLowMemory, its quest
	 *  timer shows its queued quest intro, and the App's login dialog timer shows the next game's daily bonus, ad or
	 *  notice at a tick no start of that game would. The App that lives on after restart starts its login dialogs
	 *  afresh, as a new process's App does. */
	private static void stopTimers(GameActivity game) {
		// null when no game page exists, for example on the first start in a JVM.
		if (game == null) return;
		try {
			// The low-memory timer stays set: a tick it posted before may still run and cancel it again.
			Field lowMemory = GameActivityBase.class.getDeclaredField("lowMemoryTimer");
			lowMemory.setAccessible(true);
			if (lowMemory.get(game) != null) ((Timer) lowMemory.get(game)).cancel();
			Method cancelQuestTimer = GameActivityBase.class.getDeclaredMethod("cancelQuestTimer");
			cancelQuestTimer.setAccessible(true);
			// The quest timer is cancelled through the page's own private method, whatever state
			// it keeps.
			cancelQuestTimer.invoke(game);
			AppBase app = (AppBase) game.getApplication();
			Method cancelTimer = AppBase.class.getDeclaredMethod("cancelTimer");
			cancelTimer.setAccessible(true);
			cancelTimer.invoke(app);
			Field firstCall = AppBase.class.getDeclaredField("firstCallTime");
			firstCall.setAccessible(true);
			// Resetting firstCallTime to 0 makes the surviving App treat its next login dialogs as
			// a first start.
			firstCall.set(app, 0d);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The game's singletons outlive a test in Robolectric's sandbox: a start after another in one JVM needs a new
	 *  game loop, board manager and confirm marker, and the static data afresh (the preferences that would name
	 *  its cached version are new). */
	private static void forgetLastGame() throws Exception {
		// Must be false before the new activity exists, or start's wait would end at once.
		RootAppBase.hasLoaded = false;
		GameContext.instance().cachedSystemDataVersion = null;
		// Clearing cachedSystemDataVersion makes the next login fetch the static data again.
		GameContext.instance().userAchievements = null; // the ranks come afresh from the next login's userInfo
		// The old loop is stopped before the singleton is cleared; afterwards its thread could no
		// longer be reached through the instance field.
		stopGameLoop();
		// This also runs inside restart, which does not call stopTimers itself.
		stopTimers(CallCenter.getGameActivity()); // the last game's, if its test ended without stop()
		Field instance = GameController.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The next GameController.instance() call then builds a new controller for the new game.
		instance.set(null, null);
		// The overlays the last game left open keep the daily bonus from showing; its message center's read mark and a
		// visit it ended in hide My Gifts.
		ViewUtil.getShowingOverlays().clear();
		// Every start begins on the home board, whichever board the last test ended on.
		GameContext.instance().setBoardType(CurrentBoardType.Home);
		Field sources = MessageCenterActivityBase.class.getDeclaredField("messageSources");
		sources.setAccessible(true);
		// Cleared so that the next message center builds its sources afresh.
		sources.set(null, null);
		Field boardManager = BoardManager.class.getDeclaredField("instance");
		boardManager.setAccessible(true);
		// BoardManager's singleton is cleared in the same way, so the next game builds its own.
		boardManager.set(null, null);
		// The confirm marker keeps its own singleton, so its suggestion and attached cell are
		// cleared here instead.
		ConfirmModel.instance().removeSuggestion();
		ConfirmModel.instance().setAttachedCell(null);
	}
}
