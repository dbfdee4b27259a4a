/*
 * Checks that the collections page trades a fully stored set for its coin reward, refuses a set
 * with nothing stored, and that the server keeps the result. Before start, the Picnic Set's four
 * items are added to the stored items. The test then opens the main menu and the collections page,
 * redeems the first row and tries the second. After the sync, the server's counts show one of each
 * set item taken: the item held twice keeps one copy, and the others drop to zero.
 */
package com.misavik.restaurantstory;

import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.activity.EnsembleActivity;
import com.belratix.dolphin.activity.MainMenuActivity;
import com.belratix.dolphin.view.EnsembleRowView;
import com.belratix.dolphin.view.RedeemEnsembleDialogView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Collections (ensembles): a completed set is traded for its rewards; an incomplete one is refused. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantEnsembleTest {
	private final RestaurantJobsTest game = new RestaurantJobsTest();

	@After
	public void stop() {
		game.stop();
	}

	@Test
	public void aCompletedCollectionIsRedeemedAndAnIncompleteOneRefused() throws Exception {
		// Storage holds the Picnic Set: a napkin, a basket, a jug and two blankets.
		GameHarness.useData(data -> data.replace("\"storedItems\": {\"4131\": 2, \"4201\": 3}",
				"\"storedItems\": {\"4131\": 2, \"4201\": 3, \"4601\": 1, \"4602\": 1, \"4603\": 1, \"4604\": 2}"));
		game.start();
		// Clears the pages started during login, so the next page opened is the one showMainMenu
		// starts.
		game.drainStarted();
		game.h.activity.showMainMenu(null);
		MainMenuActivity menu = game.h.opened();
		menu.showEnsemble(null);
		EnsembleActivity collections = game.h.opened();
		List<View> rows = RestaurantJobsTest.views(collections.getWindow().getDecorView(), EnsembleRowView.class);
		assertEquals("Picnic Set", ((TextView) rows.get(0).findViewById(R.id.ensemble_name_label)).getText().toString());

		long cash = game.user().cash;
		// The row's button redeems at once and the dialog only reports it, so cash has already
		// risen by the set's 250.
		GameHarness.tap(rows.get(0).findViewById(R.id.dialog_button_redeem)); // the set leaves storage
		RedeemEnsembleDialogView redeemed = RestaurantJobsTest.find(collections.getWindow().getDecorView(), RedeemEnsembleDialogView.class);
		assertNotNull(redeemed);
		assertEquals(cash + 250, game.user().cash);
		GameHarness.tap(redeemed.okButton);
		// This row has none of its items in storage, so a message dialog appears and cash stays at
		// cash + 250.
		GameHarness.tap(rows.get(1).findViewById(R.id.dialog_button_redeem)); // no aquarium items stored
		assertNotNull(RestaurantJobsTest.find(collections.getWindow().getDecorView(), MessageDialogView.class));
		assertEquals(cash + 250, game.user().cash);

		game.h.sync();
		// The reads hold the state's lock, so they don't interleave with code that locks the same
		// object.
		synchronized (game.h.server.state()) {
			assertEquals(cash + 250, game.h.server.state().cash());
			// 4604 goes from 2 to 1 and 4601 from 1 to 0; a fully used item stays in the map with
			// a count of zero.
			assertEquals(Integer.valueOf(1), game.h.server.state().storedItems.get(4604));
			assertEquals(Integer.valueOf(0), game.h.server.state().storedItems.get(4601));
		}
	}
}
