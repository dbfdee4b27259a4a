package com.misavik.restaurantstory;


import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.OnBoardExpansionDialogView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The expansion arrows beside the board open the expansion dialog; the coin price grows the board, the Favor price needs the points. */
public class MainScreenExpansionTest extends MainScreenJobs {
	@Override
	public void start() throws Exception {
		// Set before super.start(), which starts the game with this data, so only the daily bonus
		// follows the login.
		GameHarness.useData(MainScreenJobs::withoutLoginAd);
		super.start();
		closeDailyBonus(h); // it follows the login over the board
	}

	@Test
	public void arrowExpandsTheBoard() throws Exception {
		// The middle arrow on the 10x10 board's east side.
		h.tapBoard(Vertex.make(11.2f, 0, 10 / 2.25f + 1));
		// The tap above hits x 11.2, past the board's ten tiles, and z 10 / 2.25 + 1, about 5.44.
		// This waits up to 5 s for the dialog.
		h.runUntil(() -> ViewUtil.getShowingOverlays().stream().anyMatch(v -> v instanceof OnBoardExpansionDialogView), 5000);
		OnBoardExpansionDialogView dialog = overlay(OnBoardExpansionDialogView.class);
		// Buttons are TextViews, so their labels appear in texts along with the prices.
		assertEquals("Buy|Buy with gems|Expand for 5,000 Coins|Expand to 11x11!|Expand for 50 Favor Points|", texts(dialog));

		GameHarness.tap(dialog.findViewById(R.id.buy_with_gems_button)); // 50 Favor Points; the player has 40
		assertEquals("You don't have enough Favor Points.|", texts(overlay(MessageDialogView.class)));
		GameHarness.tap(overlay(MessageDialogView.class).findViewById(R.id.main_button)); // the message covers the dialog

		// Cash is read after the refused Favor purchase, so the difference holds only the 5,000
		// coins.
		long cash = h.server.state().cash();
		GameHarness.tap(dialog.findViewById(R.id.buy_button));
		// 1320 is 11 tiles of 120, the scale the server's cell positions use.
		h.runUntil(() -> Board.currentBoard().width == 1320, 10000);
		assertEquals(1320, Board.currentBoard().height);
		assertEquals(cash - 5000, h.server.state().cash());
	}
}
