package com.misavik.restaurantstory;

import android.view.MotionEvent;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Board;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Edit mode: an item dragged on the board moves there, and the server's board with it. */
public class MainScreenMoveTest extends MainScreenJobs {
	/** Only the daily bonus follows the login (its dialog ad set aside), and the player closes it: until then it
	 *  covers the HUD. */
	@Override
	public void start() throws Exception {
		GameHarness.useData(MainScreenJobs::withoutLoginAd);
		super.start();
		closeDailyBonus(h);
	}

	@Test
	public void dragMovesAnItem() throws Exception {
		// Edit mode, where the drag below moves the item.
		GameHarness.tap(h.activity.findViewById(R.id.edit_button));

		// The Round Table at (6, 5) is dragged to (4, 4).
		CGPoint from = h.cellPoint(Board.currentBoard().getCell(Vertex.make(6, 0, 5)));
		// The target is the middle of tile (4, 4), in screen coordinates.
		CGPoint to = DriveEngine.currentScene.screenCoordinatesForVertex(Vertex.make(4.5f, 0, 4.5f));
		// Down on the item, move, then up makes a drag.
		touch(MotionEvent.ACTION_DOWN, from);
		touch(MotionEvent.ACTION_MOVE, to);
		touch(MotionEvent.ACTION_UP, to);
		// The drop is done once the cursor lets go and tile (4, 4) holds a cell.
		h.runUntil(() -> Cursor.instance().getAttachedCell() == null && Board.currentBoard().getCell(Vertex.make(4, 0, 4)) != null, 5000);
		assertEquals(4122, Board.currentBoard().getCell(Vertex.make(4, 0, 4)).itemId);
		assertNull(Board.currentBoard().getCell(Vertex.make(6, 0, 5)));

		// The move reaches the server only after the pending changes are flushed and applied.
		GameController.instance().flushPendingStateChanges();
		StormApi.instance().applyChanges(null);
		// Server positions are tiles times 120: tile (4, 4) is (480, 480), and the old tile (6, 5)
		// is (720, 600).
		h.runUntil(() -> h.server.state().cellAt(480, 480) != null, 5000);
		assertEquals(4122, h.server.state().cellAt(480, 480).itemId);
		assertNull(h.server.state().cellAt(720, 600));
	}

	private void touch(int action, CGPoint p) {
		GameHarness.fingerOnBoard(h.activity, action, p);
	}
}
