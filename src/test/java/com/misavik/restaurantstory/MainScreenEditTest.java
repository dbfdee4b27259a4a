package com.misavik.restaurantstory;

import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.ConfirmSellDialogView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Edit mode (HUD edit button): rotate and sell items on the board, through the methods the item panel's
 *  rotate and sell buttons call (storing is in StorageJobsTest). */
public class MainScreenEditTest extends MainScreenJobs {
	@Test
	public void rotateAndSell() throws Exception {
		h.activity.findViewById(R.id.edit_button).performClick();
		assertEquals(10, h.activity.mode);

		// A Square Table turns into its rotated piece.
		h.activity.rotateCell(Board.currentBoard().getCell(Vertex.make(6, 0, 2)));
		assertEquals(4221, Board.currentBoard().getCell(Vertex.make(6, 0, 2)).itemId);

		// Selling asks first; a sold Wooden Chair leaves the board.
		h.activity.sellCell(Board.currentBoard().getCell(Vertex.make(5, 0, 2)));
		ConfirmSellDialogView confirm = overlay(ConfirmSellDialogView.class);
		assertEquals("Are you sure you want to sell this item for 12 coins?|Yes|No|", texts(confirm));
		confirm.findViewById(R.id.yes_button).performClick();
		assertNull(Board.currentBoard().getCell(Vertex.make(5, 0, 2)));
	}
}
