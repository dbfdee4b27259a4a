/*
 * Lets the started game run on its own while watching the board and the avatars: customers get
 * seated, one pays, and after a save the server's cash grows by the coins for what the counter
 * lost. A second test checks that the host avatar appears once among the known avatars. Both tests
 * stop the harness in finally, so a failed wait still shuts it down.
 */
package com.misavik.restaurantstory;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Avatar;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The restaurant at work: customers come in, the host seats them at a free table, the waiter serves
 *  them from the counter, and they eat and pay. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantCustomersTest {

	@Test
	public void customersAreSeatedServedAndPay() throws Exception {
		GameHarness h = GameHarness.start();
		try {
			// The clock runs about six times faster: customers come every few seconds and wait at
			// the host stand until they are given a free table.
			int[] polls = {0};
			// The one-element array lets both lambdas share a count they can change; the count
			// carries on from this wait into the next.
			h.runUntil(() -> {
				// Every tenth poll takes one second off clientTime, which moves the game's clock a
				// second on.
				if (++polls[0] % 10 == 0) GameContext.instance().userInfo.clientTime -= 1;
				return seatedCustomers() > 0;
			}, 40000);
			// Served from the counter (12 Garden Salads at 3 coins), a customer eats and pays.
			long cash = GameContext.instance().userInfo.cash, serverCash = h.server.state().cash();
			h.runUntil(() -> {
				if (++polls[0] % 10 == 0) GameContext.instance().userInfo.clientTime -= 1;
				return GameContext.instance().userInfo.cash > cash;
			}, 40000);
			// The periodic save sends the counter's change; the server books what was eaten.
			h.sync();
			// The counter is the server cell at (120,840), and its state counts the salads left.
			GameServer.Cell counter = h.server.state().cells.stream().filter(c -> c.x == 120 && c.z == 840).findFirst().get();
			assertTrue(counter.state < 12);
			// Each eaten salad pays 3 coins: with 10 of the 12 left, the server must hold 6 coins
			// more than before.
			assertEquals(serverCash + (12 - counter.state) * 3, h.server.state().cash());
		} finally {
			h.stop();
		}
	}

	/** The host stands at the host table once: the avatar placed there is listed once among the avatars. */
	@Test
	public void hostIsListedOnce() throws Exception {
		GameHarness h = GameHarness.start();
		try {
			h.runUntil(() -> hostAvatar() != null, 20000);
			Avatar host = hostAvatar();
			int listed = 0;
			for (Avatar a : GameController.instance().knownAvatars) {
				// The loop compares references, so the host object itself must appear exactly once
				// in knownAvatars.
				if (a == host) listed++;
			}
			assertEquals(1, listed);
		} finally {
			h.stop();
		}
	}

	private static Avatar hostAvatar() {
		for (Avatar a : GameController.instance().knownAvatars) {
			if (a.getState() == Avatar.AvatarState.IsHost) return a;
		}
		return null;
	}

	/** Customers the host has given a chair. */
	private static int seatedCustomers() {
		int seated = 0;
		for (Cell c : GameContext.instance().currentBoard().getCells()) {
			if (c.getItem().isChair() && c.getAvatar() != null) seated++;
		}
		return seated;
	}
}
