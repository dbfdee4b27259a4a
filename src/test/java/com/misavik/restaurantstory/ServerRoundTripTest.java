/*
 * Talks to the fake server through the game's own StormApi. applyChanges turns the callback form
 * into a blocking call, and the tests check that the login, a sale and a later login reach the
 * server's state. The expired-session step and the welcome-back step each depend on the state left
 * by the steps before them.
 */
package com.misavik.restaurantstory;

import android.content.Intent;
import android.os.Looper;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.WelcomeBackView;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server: login (with the market's install referrer), then change events sent with applyChanges through the game's StormApi. */
@RunWith(RobolectricTestRunner.class)
public class ServerRoundTripTest {
	private static StormHashMap applyChanges(GameHarness h) throws Exception {
		// The callback's answer is kept in an AtomicReference and polled for up to ten seconds.
		AtomicReference<StormHashMap> result = new AtomicReference<>();
		StormApi.instance().applyChanges(result::set);
		h.runUntil(() -> result.get() != null, 10000);
		return result.get();
	}

	/** The login carries the market's install referrer; a sold cell leaves the server's board and pays; then a call the server refuses as out of session shows the connection error. */
	@Test
	public void soldCellReachesTheServerThenAnExpiredSessionIsRefused() throws Exception {
		// The referrer broadcast goes out before the game starts, so the login already carries it;
		// the server records it with the "android:" prefix.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend"));
		GameHarness h = GameHarness.start();
		GameServer.State server = h.server.state();
		assertEquals("android:utm_source=friend", server.refId);
		long cash = GameContext.instance().userInfo.cash;
		Cell fern = null;
		// The last cell holding item 4141 is taken. The data must hold one, because fern is used
		// below without a check.
		for (Cell c : GameContext.instance().currentBoard().getCells()) if (c.itemId == 4141) fern = c;
		BoardManager.instance().sellCell(fern);
		long shown = GameContext.instance().userInfo.cash;
		assertEquals(cash + fern.getItem().sellingPrice, shown);
		assertTrue(applyChanges(h).getBoolean("success"));
		assertNull(server.cellAt(fern.x, fern.z));
		assertEquals(shown, GameContext.instance().userInfo.cash); // the server's answer agrees with the game

		// Changing the server's token makes the next call come back unsuccessful and raises the
		// connection error.
		server.sessionToken = "expired";
		assertFalse(applyChanges(h).getBoolean("success"));
		assertTrue(ViewUtil.isConnectionErrorShowing());
		h.stop();
	}

	/** The save keeps the happiness and the log-off time: a later login an hour on shows the welcome back. */
	@Test
	public void aLaterLoginAfterTimeAwayShowsTheWelcomeBack() throws Exception {
		GameHarness h = GameHarness.start();
		// Selling the fern takes a point of happiness; with the game's clock an hour back, the save tells the server
		// the player left an hour ago.
		BoardManager.instance().sellCell(GameContext.instance().currentBoard().getCells().stream().filter(c -> c.itemId == 4141).findFirst().get());
		GameContext.instance().userInfo.clientTime += 3600;
		h.sync();
		AppBase.instance().login();
		// lastIndexOf("login") > 0 means a login call after the first one, at index 0, from the
		// start.
		h.runUntil(() -> h.server.state().calls.lastIndexOf("login") > 0 && !ViewUtil.isProcessingShowing(), 10000);
		// Three seconds of the main looper's clock let the views posted after the login appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNotNull(RestaurantJobsTest.find(h.activity.getWindow().getDecorView(), WelcomeBackView.class));
		assertEquals(59, GameContext.instance().userInfo.happiness);
		h.stop();
	}
}
