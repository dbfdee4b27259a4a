/*
 * Drives the running game through GameHarness. After the daily bonus is closed, the test finds a
 * stove, taps it, and checks the selection and the suggested market mode. It then drags from the
 * same point and checks that the camera target moved while the selection stayed. touch sends each
 * event to a screen point through GameHarness.fingerOnBoard, and the finally block resets the GL
 * wrapper's static state and stops the harness, so later tests start fresh.
 */
package com.belratix.dolphin.controllers.InputHandling;

import android.view.MotionEvent;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.misavik.restaurantstory.GameHarness;
import com.misavik.restaurantstory.MainScreenJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

/** Input: a touch on the main screen's GL view goes through RawInputHandler, GameInputHandler's queue and the selection. */
@RunWith(RobolectricTestRunner.class)
public class InputHandlingTest {
	@Test
	public void tapSelectsAStoveAndDragScrolls() throws Exception {
		GameHarness.useData(MainScreenJobs::withoutLoginAd);
		GameHarness h = GameHarness.start();
		try {
			MainScreenJobs.closeDailyBonus(h); // it follows the login over the board
			Cell stove = null;
			// Keeps the last stove found in the cell list.
			for (Cell c : GameContext.instance().currentBoard().getCells()) if (c.getItem().isStove()) stove = c;
			CGPoint p = h.cellPoint(stove);
			touch(h, MotionEvent.ACTION_DOWN, p.x, p.y);
			touch(h, MotionEvent.ACTION_UP, p.x, p.y);
			// Selection happens on the game loop, not inside the touch call, so the test waits for
			// it up to the 5000 limit.
			h.runUntil(() -> GameController.instance().selectedCell != null, 5000);
			assertSame(stove, GameController.instance().selectedCell);
			assertSame(stove, ConfirmModel.instance().getAttachedCell());
			// An empty stove's action is its dish market.
			assertEquals(GameMode.GameModeShowMarket, ConfirmModel.instance().getSuggestedMode());

			// A move past the jitter threshold is a drag: the view scrolls, and the release starts its fling instead of a tap.
			Vertex focus = Vertex.make(DriveEngine.currentScene.camera.animateToPosition);
			touch(h, MotionEvent.ACTION_DOWN, p.x, p.y);
			// The 40 move along x between down and up is what turns this gesture into a drag.
			touch(h, MotionEvent.ACTION_MOVE, p.x + 40, p.y);
			touch(h, MotionEvent.ACTION_UP, p.x + 40, p.y);
			// The wait ends once the fling's scrolling selector is on the game loop; only then is
			// the camera target compared.
			h.runUntil(() -> GameController.instance().isInGameLoopTimedSelector("GameInputHandler.scrollingSpriteFrom(float,float,boolean)"), 5000);
			assertNotEquals(focus, DriveEngine.currentScene.camera.animateToPosition);
			assertSame(stove, GameController.instance().selectedCell);
		} finally {
			GLWrapper.gl = null;
			GLWrapper.isOpenGL10 = false;
			h.stop();
		}
	}

	private static void touch(GameHarness h, int action, float x, float y) {
		GameHarness.fingerOnBoard(h.activity, action, new CGPoint(x, y));
	}
}
