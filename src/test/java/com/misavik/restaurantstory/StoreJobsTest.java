/*
 * Buys coin packs with Favor Points in the coin store until favor runs out. It then opens the gem
 * store and checks that a gem purchase leaves favor, the server's refused transactions and the top
 * overlay unchanged. start gives the billing client one product and removes the login ad from the
 * data, both before the inherited start runs.
 */
package com.misavik.restaurantstory;

import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.belratix.app.R;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.view.BuyGemsView;
import com.belratix.dolphin.view.CashStoreView;

import org.junit.Test;

import java.util.Collections;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The coin store (HUD cash button) sells coin packs for Favor Points; the gem store (HUD favor button) ends unpaid. */
public class StoreJobsTest extends MainScreenJobs {
	/**
	 * Runs before super.start, so the product details and the changed data are in place when the
	 * game starts.
	 */
	@Override
	public void start() throws Exception {
		// The store knows the first gem pack, so the purchase reaches the billing flow (which cannot pay).
		BillingClient.setTestProductDetails(Collections.singletonList(new ProductDetails("{\"productId\":\"gems_10\"}")));
		GameHarness.useData(MainScreenJobs::withoutLoginAd);
		super.start();
	}

	@Test
	public void coinPacksForFavorAndGemsEndUnpaid() throws Exception {
		GameServer.State server = h.server.state();
		// Server cash before buying, the base for the 8000 check below.
		long cash = server.cash();
		closeDailyBonus(h);
		GameHarness.tap(h.activity.findViewById(R.id.cash_button));
		CashStoreView coins = overlay(CashStoreView.class);
		assertEquals("1,000 Coins|5|Buy|4,000 Coins|20|Buy|", texts(coins));
		for (int i = 0; i < 3; i++) { // 40 Favor Points buy the 20-point pack twice
			GameHarness.tap(coins.findViewById(R.id.item_view2).findViewById(R.id.buy_button));
			// Each purchase must finish its processing before the next tap, so the three purchases
			// never overlap.
			h.runUntil(() -> !ViewUtil.isProcessingShowing(), 10000);
		}
		// Two 4,000 packs went through (2 × 20 = 40 points), leaving favor at 0.
		assertEquals(cash + 8000, server.cash());
		assertEquals(0, server.favor());
		// The third tap, with no points left, shows the not-enough message instead of buying.
		assertEquals("You don't have enough Favor Points.|", texts(overlay(MessageDialogView.class)));

		GameHarness.tap(overlay(MessageDialogView.class).findViewById(R.id.main_button));
		GameHarness.tap(coins.findViewById(R.id.close_button));
		GameHarness.tap(h.activity.findViewById(R.id.favor_button));
		BuyGemsView gems = overlay(BuyGemsView.class);
		assertTrue(texts(gems), texts(gems).contains("10 Favor Points|$0.99|") && texts(gems).contains("120 Favor Points|$9.99|"));
		GameHarness.tap(((ViewGroup) gems.findViewById(R.id.column01)).getChildAt(0).findViewById(R.id.buy_gems_button));
		h.runUntil(() -> true, 0);
		assertEquals(0, server.favor());
		// The billing flow cannot pay, so favor stays 0 and the server records no refused
		// transaction.
		assertTrue(server.refusedTransactions.isEmpty());
		// The gem store is still the topmost overlay, so the unpaid flow neither closed it nor put
		// another dialog over it.
		assertSame(gems, ViewUtil.getShowingOverlays().get(ViewUtil.getShowingOverlays().size() - 1));
	}
}
