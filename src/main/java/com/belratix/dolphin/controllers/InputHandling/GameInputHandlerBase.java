package com.belratix.dolphin.controllers.InputHandling;

import android.view.KeyEvent;

import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Cell;
import com.belratix.app.view.ItemModifyView;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.model.AvatarBase;
import com.belratix.dolphin.model.BoardBase;
import com.belratix.dolphin.view.RewardBillboardPrimitive;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Turns the touches RawInputHandler queues (on the UI thread) into game actions. The game loop
 * calls processInputQueue, which takes the oldest input off the queue and acts on it: a tap
 * collects a reward or selects an avatar or cell, a drag moves the cell on the cursor or scrolls
 * the scene, a pinch zooms.
 */
public class GameInputHandlerBase {
	// Input types, as RawInputHandler sends them
	public static final int InputTouchBegan = 0;
	public static final int InputTap = 1;
	public static final int InputDrag = 3;
	public static final int InputDragEnded = 4;
	public static final int InputPinch = 5;

	/**
	 * The fling timer is added and removed under this name; every call must use the same string.
	 */
	private static final String SCROLLING_SELECTOR = "GameInputHandler.scrollingSpriteFrom(float,float,boolean)";
	/** Pixels the scene moves for one D-pad press. */
	private static final float KEY_SCROLL_STEP = 40.0f;
	/** Each frame of the fling keeps this share of the last frame's movement. */
	private static final float SCROLL_DECELERATION = 0.9f;

	private static class Input {
		int type;
		CGPoint point;
		CGPoint secondPoint;
		float scale;
	}

	/**
	 * Filled on the UI thread and drained by the game loop, so every access holds its lock.
	 */
	private final LinkedList<Input> inputQueue = new LinkedList<Input>();

	/**
	 * The screen point of the input being processed, for the code it reaches (e.g. which wall a
	 * dragged decoration faces).
	 */
	public CGPoint currentlyProcessingScreenTouchPoint = new CGPoint();

	/** Set while a drag that started on the cursor's cell moves that cell. */
	private boolean draggingCursorCell;
	/** The last drag step, the start of the fling when the finger lifts. */
	private CGPoint lastDragDelta = new CGPoint();

	/**
	 * The points are stored, not copied, so callers must not change them after queueing.
	 */
	public void enqueueInput(int type, CGPoint point, CGPoint secondPoint, float scale) {
		Input input = new Input();
		input.type = type;
		input.point = point;
		input.secondPoint = secondPoint;
		input.scale = scale;
		synchronized (inputQueue) {
			inputQueue.add(input);
		}
	}

	/**
	 * Whether the board takes this key: the D-pad scrolls the scene and its centre taps the
	 * middle of the screen.
	 */
	public boolean canConsume(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Queues a consumed key as the touch input it stands for; only presses count.
	 */
	public void enqueueInput(KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return;
		}
		// A key acts as if the finger were at the middle of the screen.
		CGPoint center = new CGPoint(ScreenMetrics.orientedWidth() / 2f, ScreenMetrics.orientedHeight() / 2f);
		CGPoint to = new CGPoint(center);
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			enqueueInput(InputTap, center, null, 0);
			return;
		// The scene follows the finger, so looking up drags the content down.
		case KeyEvent.KEYCODE_DPAD_UP:
			to.y += KEY_SCROLL_STEP;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			to.y -= KEY_SCROLL_STEP;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			to.x += KEY_SCROLL_STEP;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			to.x -= KEY_SCROLL_STEP;
			break;
		default:
			return;
		}
		// A drag of KEY_SCROLL_STEP from the centre, e.g. up on a 480x320 screen drags (240,160)
		// to (240,200).
		enqueueInput(InputDrag, center, to, 0);
	}

	/**
	 * Drops the queued input and any drag or fling in progress, e.g. when the board or the mode
	 * changes under the finger.
	 */
	public void cancelTouch() {
		synchronized (inputQueue) {
			inputQueue.clear();
		}
		draggingCursorCell = false;
		GameController.instance().removeGameLoopTimerSelector(SCROLLING_SELECTOR);
	}

	/**
	 * Drops the queued drags, so a drag the market has taken over does not also move the scene.
	 */
	public void removePendingDragEvents() {
		synchronized (inputQueue) {
			Iterator<Input> it = inputQueue.iterator();
			while (it.hasNext()) {
				// Touch-begins, taps and pinches stay queued.
				int type = it.next().type;
				if (type == InputDrag || type == InputDragEnded) {
					it.remove();
				}
			}
		}
	}

	public void processInputQueue() {
		Input input;
		synchronized (inputQueue) {
			// Only the poll holds the lock, so the UI thread is not blocked while the input is
			// acted on; one input per call.
			input = inputQueue.poll();
		}
		// With no scene the input is already off the queue, so it is dropped, not kept for later.
		if (input == null || DriveEngine.currentScene == null) {
			return;
		}
		// For a drag the finger is at the end point.
		currentlyProcessingScreenTouchPoint = input.type == InputDrag ? input.secondPoint : input.point;

		switch (input.type) {
		case InputTouchBegan:
			touchBegan(input.point);
			break;
		case InputTap:
			tapped(input.point);
			break;
		case InputDrag:
			dragged(input.point, input.secondPoint);
			break;
		case InputDragEnded:
			dragEnded();
			break;
		case InputPinch:
			DriveEngine.currentScene.zoom(input.scale, input.point);
			break;
		default:
			break;
		}
	}

	private void touchBegan(CGPoint point) {
		// A new touch stops the fling.
		GameController.instance().removeGameLoopTimerSelector(SCROLLING_SELECTOR);
		// Cleared, so a touch that lifts without dragging does not fling at the previous drag's
		// speed.
		lastDragDelta = new CGPoint();
		Cell touched = BoardBase.selectAtScreenPoint(point);
		// In move mode ("Drag items to move them") the touched item goes on the cursor, with its
		// panel (rotate, store, sell) beside it; attaching another item or none hides the panel.
		if (touched != null && CallCenter.getGameActivity().mode == GameMode.GameModeMove) {
			Cursor.instance().setAttachedCell(touched);
			ItemModifyView.instance().update(Cursor.instance().getAttachedCell());
			ItemModifyView.instance().show();
		}
		Cell attached = Cursor.instance().getAttachedCell();
		// Only a drag that starts on the cell already on the cursor moves it; any other drag
		// scrolls.
		draggingCursorCell = attached != null && touched == attached;
	}

	private void tapped(CGPoint point) {
		// A tap ends any cell drag that its touch-begin started.
		draggingCursorCell = false;
		// First match wins: a reward, then an avatar, then whatever cell is under the point,
		// possibly null.
		RewardBillboardPrimitive reward = InteractiveReward.instance().interactiveRewardDriveStar().selectRewardAtScreenPoint(point);
		if (reward != null) {
			reward.collect();
			return;
		}
		AvatarBase avatar = GameController.instance().avatarAtPoint(point);
		if (avatar != null) {
			SelectionHelper.instance().tappedAvatar(avatar, point);
			return;
		}
		SelectionHelper.instance().tappedCell(BoardBase.selectAtScreenPoint(point), point);
	}

	private void dragged(CGPoint from, CGPoint to) {
		if (draggingCursorCell) {
			Cursor.instance().moveCursorTo(to);
			return;
		}
		// Kept as the fling's starting speed, in pixels per frame.
		lastDragDelta = new CGPoint(to.x - from.x, to.y - from.y);
		DriveEngine.currentScene.scrollFromScreenPoint(from, to);
	}

	private void dragEnded() {
		if (draggingCursorCell) {
			draggingCursorCell = false;
			Cursor.instance().doneMovingCell();
			return;
		}
		// A copy, because each fling frame shrinks it in place.
		final CGPoint velocity = new CGPoint(lastDragDelta);
		// Removed first, so at most one fling timer runs.
		GameController.instance().removeGameLoopTimerSelector(SCROLLING_SELECTOR);
		GameController.instance().addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector(SCROLLING_SELECTOR, new Runnable() {
			public void run() {
				scrollingSpriteFrom(velocity);
			}
		}, 0.0, 1.0 / 50, true));
	}

	/**
	 * One frame of the fling after a drag: moves the scene on by the slowing velocity and stops
	 * once it is under a pixel.
	 */
	private void scrollingSpriteFrom(CGPoint velocity) {
		// Decays before moving: a 10 px drag flings 9, 8.1, ... px and stops on the 22nd frame, at
		// 0.98.
		velocity.x *= SCROLL_DECELERATION;
		velocity.y *= SCROLL_DECELERATION;
		if (Math.abs(velocity.x) < 1.0f && Math.abs(velocity.y) < 1.0f) {
			GameController.instance().removeGameLoopTimerSelector(SCROLLING_SELECTOR);
			return;
		}
		// The fling has no finger, so it scrolls from the screen centre by the velocity.
		CGPoint from = new CGPoint(ScreenMetrics.orientedWidth() / 2f, ScreenMetrics.orientedHeight() / 2f);
		CGPoint to = new CGPoint(from.x + velocity.x, from.y + velocity.y);
		DriveEngine.currentScene.scrollFromScreenPoint(from, to);
	}
}
