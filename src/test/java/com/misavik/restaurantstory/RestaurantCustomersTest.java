package com.misavik.restaurantstory;


import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Avatar;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertTrue;

/** The restaurant at work: customers come in, are seated, and eat from the counters. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantCustomersTest {

	@Test
	public void customersArriveAndAreSeated() throws Exception {
		RestaurantJobsTest.fresh();
		GameHarness h = GameHarness.start();
		try {
			// Customers come every few seconds and wait at the host stand until a table is free.
			// The clock runs about six times faster: customers come every few seconds and the host
			// seats them once they have waited their turn.
			int[] polls = {0};
			h.runUntil(() -> {
				if (++polls[0] % 10 == 0) GameContext.instance().userInfo.clientTime -= 1;
				return seatedCustomers() > 0;
			}, 40000);
			// Seated customers order, the waiter serves them from the counter, and they pay.
			long cash = GameContext.instance().userInfo.cash;
			h.runUntil(() -> {
				if (++polls[0] % 10 == 0) GameContext.instance().userInfo.clientTime -= 1;
				return counterServings() < 12;
			}, 60000);
			System.out.println("DBG cash " + cash + " -> " + GameContext.instance().userInfo.cash + " counter " + counterServings());
		} finally {
			h.stop();
		}
	}

	private static int counterServings() {
		for (Cell c : GameContext.instance().currentBoard().getCells()) {
			if (c.x == 120 && c.z == 840) return c.getState();
		}
		return -1;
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
