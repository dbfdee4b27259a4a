/*
 * Tests the game model on the default game data file. load parses the file with the Jackson parser
 * and merges it into the shared GameContext, and each test then reads cells, items or ground tiles
 * from that context. All tests share the GameContext singleton, so unload clears userInfo after
 * each one. cellAt looks up a cell by its board coordinates and fails the test when there is none.
 */
package com.belratix.app.model;

import com.belratix.base.JsonParserJackson;
import com.belratix.base.StormHashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The model: the stand-in's game state parsed and merged as StormApiBase does, then what the model computes. */
@RunWith(RobolectricTestRunner.class)
public class GameModelTest {
	private static GameContext load() throws Exception {
		String json = new String(Files.readAllBytes(Paths.get(GameServer.DEFAULT_DATA_FILE)), StandardCharsets.UTF_8);
		StormHashMap gameData = JsonParserJackson.instance().parse(json);
		GameContext.instance().mergeChanges(gameData);
		return GameContext.instance();
	}

	/** Robolectric ends the App after each test; its onTerminate sends the rating change a loaded
	 *  userInfo makes through the game activity, which this test does not start. */
	@After
	public void unload() {
		GameContext.instance().userInfo = null;
	}

	private static Cell cellAt(Board board, int x, int z) {
		for (Cell c : board.getCells()) if (c.x == x && c.z == z) return c;
		// Throwing here instead of returning null makes a changed data file show up as a clear
		// message, not as a null pointer later on.
		throw new AssertionError("no cell at " + x + "," + z);
	}

	@Test
	public void boardCellsAndItemsFromTheParsedState() throws Exception {
		GameContext context = load();
		Board board = context.currentBoard();
		Cell stove = cellAt(board, 120, 1080);
		assertTrue(stove.getItem().isStove());
		assertFalse(stove.getItem().isCounter());
		assertTrue(stove.canShowMarket());
		Cell counter = cellAt(board, 120, 840);
		assertTrue(counter.getItem().isCounter());
		assertEquals("Garden Salad", counter.getSecondaryItem().name);
		assertEquals(12, counter.getState());
		assertEquals(3, counter.getSecondaryItem().getIncomePerUnit());
		assertEquals(5, context.userInfo.getLevel());
	}

	/** Tomato Soup: one stage before its timer, one after; it is served once both are done and the timer has run. */
	@Test
	public void dishOnAStoveGoesThroughItsStages() throws Exception {
		GameContext context = load();
		Cell stove = cellAt(context.currentBoard(), 120, 1080);
		// Puts the dish id on the stove with a start time 301 seconds ago, then steps state
		// through 0, 1 and 2 to check each stage.
		stove.secondaryItemId = 4202;
		stove.setStartTime(context.now() - 301);
		stove.state = 0;
		assertTrue(stove.lastPrePrepStage());
		assertFalse(stove.isPreprocessingCompleted());
		assertFalse(stove.canHarvestContract());
		stove.state = 1;
		assertTrue(stove.isPreprocessingCompleted());
		assertTrue(stove.lastPostPrepStage());
		assertFalse(stove.canHarvestContract());
		stove.state = 2;
		assertTrue(stove.canHarvestContract());
		// Restarting the timer now makes the state-2 stove unharvestable again, so harvesting
		// depends on elapsed time as well as on the stage.
		stove.setStartTime(context.now());
		assertFalse(stove.canHarvestContract());
		assertFalse(stove.canShowMarket());
	}

	/** A 2x2 board ground beside a 2x2 expansion block that starts at tile x 2: the expansion's own tiles are read and written. */
	@Test
	public void groundTilesOfAnExpansionBlockBesideTheBoard() throws Exception {
		load();
		Ground ground = Ground.deserializeGroundTiles("240;240;1;1;1;1", "240;0;240;240;7;2;3;4;5");
		assertEquals(1002, ground.itemId(2, 0));
		assertEquals(1005, ground.itemId(3, 1));
		ground.setItemId(1009, 3, 0);
		assertEquals(1009, ground.itemId(3, 0));
		// Writing an expansion tile leaves the board's own tiles as they were.
		assertEquals(1001, ground.itemId(1, 1));
	}
}
