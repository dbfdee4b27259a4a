package com.misavik.restaurantstory;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.activity.StorageActivity;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.view.StorageItemView;

import org.junit.Test;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Storage (HUD storage button): the stored items from the server, take one out and place it; store an item from the board. */
public class StorageJobsTest extends MainScreenJobs {
	@Test
	public void takeOutAndStore() throws Exception {
		GameServer.State server = h.server.state();
		view(h.activity.findViewById(android.R.id.content), R.id.storage_button, Button.class).performClick();
		StorageActivity storage = h.opened();
		View page = storage.findViewById(android.R.id.content);
		h.runUntil(() -> withText(page, StorageItemView.class, "Garden Salad|") != null, 5000);
		assertTrue(texts(page), texts(page).startsWith("Garden Salad||x3|"));
		// The dish's picture comes from the server's item thumbnails.
		ImageView picture = withText(page, StorageItemView.class, "Garden Salad|").findViewById(R.id.item_image_view);
		h.runUntil(() -> picture.getDrawable() != null, 10000);
		// A dish taken out of storage is served onto the free (Marble) counter.
		withText(page, StorageItemView.class, "Garden Salad|").findViewById(R.id.item_button).performClick();
		Cell counter = Board.currentBoard().getCell(Vertex.make(2, 0, 7));
		assertEquals(4201, counter.secondaryItemId);
		assertEquals(3, counter.state);
		assertTrue(storage.isFinishing());

		// Storing a Wooden Chair from the board (what the item panel's store button calls).
		h.activity.storeCell(Board.currentBoard().getCell(Vertex.make(5, 0, 2)));
		assertNull(Board.currentBoard().getCell(Vertex.make(5, 0, 2)));
		assertEquals(3, ((UserItem) GameContext.instance().storedItems().get("4131")).count);
		// The game sends its changes with its next sync (the timed re-login after 30 s).
		h.runUntil(() -> server.cellAt(600, 240) == null, 60000);
		assertEquals(Integer.valueOf(3), server.storedItems.get(4131));
		assertEquals(3, server.cellAt(240, 840).state);
		assertNull(server.storedItems.get(4201));
	}
}
