package com.misavik.restaurantstory;

import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The restaurant at work: customers come in and the host seats them at a free table. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantCustomersTest {

	@Test
	public void customersArriveAndAreSeated() throws Exception {
		RestaurantJobsTest.fresh();
		GameHarness h = GameHarness.start();
		try {
			// The clock runs about six times faster: customers come every few seconds and wait at
			// the host stand until they are given a free table.
			int[] polls = {0};
			h.runUntil(() -> {
				if (++polls[0] % 10 == 0) GameContext.instance().userInfo.clientTime -= 1;
				return seatedCustomers() > 0;
			}, 40000);
		} finally {
			h.stop();
		}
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
