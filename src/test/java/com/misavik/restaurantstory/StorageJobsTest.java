package com.misavik.restaurantstory;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.activity.StorageActivity;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.StorageItemView;

import org.junit.Test;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Storage (HUD storage button): the stored items from the server, take one out and place it (storing from the board: MainScreenEditTest). */
public class StorageJobsTest extends MainScreenJobs {
	/** Only the daily bonus follows the login (its dialog ad set aside: it would come over the HUD at the first tick of
	 *  the login's 2 s timer after storage closes, a moment that depends on the machine's speed), and the player closes
	 *  it: until then it covers the HUD. */
	@Override
	public void start() throws Exception {
		// Set before super.start(), so the login already runs on the data without the ad.
		GameHarness.useData(MainScreenJobs::withoutLoginAd);
		super.start();
		closeDailyBonus(h);
	}

	@Test
	public void takeOutADish() throws Exception {
		GameServer.State server = h.server.state();
		// Closed, storage goes back to the board; the HUD opens it again.
		GameHarness.tap(view(h.activity.findViewById(android.R.id.content), R.id.storage_button, Button.class));
		StorageActivity closed = h.opened();
		GameHarness.tap(closed.findViewById(R.id.close_button));
		assertTrue(closed.isFinishing());
		GameHarness.tap(view(h.activity.findViewById(android.R.id.content), R.id.storage_button, Button.class));
		StorageActivity storage = h.opened();
		View page = storage.findViewById(android.R.id.content);
		// Stored items come from the server, so the list fills in later; "|" separates a view's
		// texts.
		h.runUntil(() -> withText(page, StorageItemView.class, "Garden Salad|") != null, 5000);
		assertTrue(texts(page), texts(page).startsWith("Garden Salad||x3|"));
		// The dish's picture comes from the server's item thumbnails.
		ImageView picture = withText(page, StorageItemView.class, "Garden Salad|").findViewById(R.id.item_image_view);
		h.runUntil(() -> picture.getDrawable() != null, 10000);
		// A dish taken out of storage is served onto the free (Marble) counter.
		GameHarness.tap(withText(page, StorageItemView.class, "Garden Salad|").findViewById(R.id.item_button));
		// Tile (2, 0, 7) is the server's cell (240, 840) checked below, at 120 units per tile.
		Cell counter = Board.currentBoard().getCell(Vertex.make(2, 0, 7));
		// 4201 is the dish's item id, the same key used in the server's storage.
		assertEquals(4201, counter.secondaryItemId);
		assertEquals(3, counter.state);
		assertTrue(storage.isFinishing());

		// Pushes the move to the server before its state is checked.
		h.sync();
		assertEquals(3, server.cellAt(240, 840).state);
		assertNull(server.storedItems.get(4201));
	}
}
