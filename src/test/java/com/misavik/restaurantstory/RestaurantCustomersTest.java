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
			h.runUntil(() -> {
				GameContext.instance().userInfo.clientTime -= 1;
				for (Avatar a : GameController.instance().knownAvatars) {
					if (a.getState() == Avatar.AvatarState.WalkingToTable && reservedTables() > 0) return true;
				}
				return false;
			}, 40000);
			assertTrue(reservedTables() >= 1);
		} finally {
			h.stop();
		}
	}

	private static int reservedTables() {
		int reserved = 0;
		for (Cell c : GameContext.instance().currentBoard().getCells()) {
			if (c.isTableReserved()) reserved++;
		}
		return reserved;
	}
}
