package com.misavik.restaurantstory;


import com.belratix.app.R;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.GroundBase;
import com.belratix.dolphin.model.GroundFeature;
import com.belratix.dolphin.model.Wall;
import com.belratix.dolphin.model.WallFeature;
import com.belratix.dolphin.view.CashStoreView;
import com.belratix.dolphin.view.RedeemDialogView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Floors, wallpaper and wall decorations from the market tabs: placed by taps on the floor and the walls,
 *  paid, kept by the server; what they replace goes to storage. */
public class MarketWallsTest extends MainScreenJobs {
	/**
	 * Runs once for the class, so every start in it uses these few coins.
	 */
	@BeforeClass
	public static void fewCoins() throws Exception {
		// The replace needs the data's exact text; if it doesn't match, cash stays at 25000 and
		// the cash asserts below fail.
		GameHarness.useData(data -> withoutLoginAd(data).replace("\"cash\": 25000,", "\"cash\": 60,")); // 110 with the login bonus
	}

	@Override
	public void start() throws Exception {
		super.start();
		closeDailyBonus(h);
	}

	@Test
	public void floorWallpaperAndWindow() throws Exception {
		GameHarness.tap(h.activity.findViewById(R.id.market_button));
		GroundFeature floor = (GroundFeature) Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.GROUND_FEATURE_TYPE);
		WallFeature walls = (WallFeature) Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);

		// A Wood Floor on the checker tile (2, 2): a tap shows it there, a second lays it.
		GameHarness.tap(h.activity.marketTabView.findViewById(R.id.button4));
		MarketTabsTest.tapItem(h, "Wood Floors");
		// (2.5, 2.5) is the middle of tile (2, 2), so the tap can't land on a neighbouring tile.
		place(Vertex.make(2.5f, 0, 2.5f), Vertex.make(2.5f, 0, 2.5f));
		h.runUntil(() -> floor.ground().itemId(2, 2) == 1002, 5000);
		// Striped wallpaper: a tap on the sixth segment of the x wall, then on the tile in front of it.
		GameHarness.tap(h.activity.marketTabView.findViewById(R.id.button5));
		MarketTabsTest.tapItem(h, "Striped Walls");
		// The x wall lies along z = 0: x 5.5 is the middle of segment 5, and z -0.07 lies just
		// past its plane.
		place(Vertex.make(5.5f, 1, -0.07f), Vertex.make(5.5f, 0, 0.5f));
		h.runUntil(() -> walls.wallx().getItemId(5) == 2002, 5000);
		// A Round Window on the third segment of the z wall.
		GameHarness.tap(h.activity.marketTabView.findViewById(R.id.button6));
		MarketTabsTest.tapItem(h, "Round Windows");
		// The z wall lies along x = 0: z 2.5 is the middle of segment 2.
		place(Vertex.make(-0.07f, 1, 2.5f), Vertex.make(0.5f, 0, 2.5f));
		h.runUntil(() -> walls.wallz().getDecorationItemId(2) == 3002, 5000);
		// 110 coins less the floor (20), the wallpaper (30) and the window (50) leaves 10.
		assertEquals(110 - 20 - 30 - 50, GameContext.instance().userInfo.cash);
		// The floor (1001) and wallpaper (2001) that were replaced go to storage; the window
		// replaced nothing.
		assertEquals(1, BoardManager.instance().numberOfItemsInStorage(1001));
		assertEquals(1, BoardManager.instance().numberOfItemsInStorage(2001));

		// The server's state is only up to date after a sync.
		h.sync();
		GameServer.State server = h.server.state();
		JSONObject board = server.data.getJSONObject("board");
		assertEquals(1002, GroundBase.deserializeGroundTiles(board.getString("serializedGroundTiles"), null).itemId(2, 2));
		assertEquals(2002, Wall.deserializeWall(board.getString("serializedWallx"), 1).getItemId(5));
		assertEquals(3002, Wall.deserializeWall(board.getString("serializedWallz"), 2).getDecorationItemId(2));
		assertEquals(10, server.cash());
		assertEquals(Integer.valueOf(1), server.storedItems.get(2001));

		// Ten coins left: the market's coin button opens the coin store.
		GameHarness.tap(h.activity.findViewById(R.id.coins_add_button));
		GameHarness.tap(overlay(CashStoreView.class).findViewById(R.id.close_button));
		// Ten coins are too few for another window: the game offers coins for Favor Points instead.
		MarketTabsTest.tapItem(h, "Round Windows");
		// The window costs 50, more than the 10 left.
		assertTrue(texts(overlay(RedeemDialogView.class)).startsWith("You don't have enough coins.|"));
	}

	/** Taps the screen where the board point on lies, and once the item shows there, where confirm lies. */
	private void place(Vertex on, Vertex confirm) throws Exception {
		touch(on);
		h.runUntil(() -> Cursor.instance().getAttachedCell() != null, 5000);
		touch(confirm);
	}

	private void touch(Vertex v) throws InterruptedException {
		h.tapBoard(v);
	}
}
