/*
 * Runs board actions one at a time on a timer. enqueueWrapper marks the target cell and appends a
 * wrapper. handleFrame performs the head once its duration has passed, un-marks it, prunes entries
 * the player can no longer afford, then starts the next head's sound and clock. startTime belongs
 * to whichever wrapper is at the head, and currentProgress turns it into a fraction for the
 * ProgressDriveStar view. Points with no board cell get phantom cells so pending actions can still
 * be shown.
 */
package com.belratix.dolphin.controllers.helpers;

import android.util.Log;

import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.controllers.helpers.ActionTransitions;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.ProgressDriveStar;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.ProfileInfo;
import com.belratix.dolphin.model.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ActionQueueBase extends DriveModel {
	private static ActionQueue instance;
	
	private Queue<ActionWrapper> queue;
	private long startTime;
	private static ArrayList<ActionWrapper> wrappersToDelete;
	
	public ActionQueueBase() {
		super();
		initialize();
	}
	
	@Override public DriveStar driveStarInstanceForThisModel() {
		return new ProgressDriveStar(this);
	}
	
	private void initialize() {
		queue = new ConcurrentLinkedQueue<ActionWrapper>();
		startTime = 0;
	}
	
	public static ActionQueue instance() {
		if (instance == null) {
			instance = new ActionQueue();
		}
		return instance;
	}
	
	public ActionWrapper getCurrentWrapper() {
		return queue.peek();
	}
	
	/**
	 * Elapsed time over duration for the head, clamped to 1, or -1 when the queue is empty or the
	 * duration is not positive. A 0.8 s wrapper started 400 ms ago gives 0.5; after 1200 ms it
	 * gives 1.0, not 1.5.
	 */
	public float currentProgress() {
		ActionWrapper wrapper = queue.peek();
		if (wrapper == null) { return -1.0f; }
		float timeForWrapper = timeForWrapper(wrapper);
		if (timeForWrapper > 0.0f) {
			double progress = (System.currentTimeMillis() - startTime) / 1000.0 / timeForWrapper;
			if (progress > 1.0) return 1.0f;
			return (float) progress;
		}
		return -1.0f;
	}
	
	public void enqueueWrapper(ActionWrapper wrapper) {
		// A None action, or a point that already has a pending wrapper, is ignored, so each point
		// holds at most one wrapper.
		if (isQueued(wrapper.targetPoint) || wrapper.action == GameMode.GameActionNone) { return; }
		if (TutorialParser.instance().isUserInTutorial()) {
			TutorialParser.instance().wrapperEnqueued(wrapper);
		}
		setQueued(true, wrapper);
		queue.add(wrapper);
		// Only a wrapper that becomes the head starts its clock here; later ones start when
		// handleFrame promotes them.
		if (queue.size() == 1) {
			ActionTransitionsBase.playActionSound(wrapper);
			startTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * The item a phantom cell would hold. For Clear it is 2 on an empty point and -1 on an
	 * occupied one; for placement and storage it is the wrapper's item; other actions give -1.
	 */
	public int getPotentialItemId(ActionWrapper wrapper) {
		int itemId = -1;
		if (wrapper.action == GameMode.GameActionClear) {
			Cell cell = Board.currentBoard().getCell(wrapper.targetPoint);
			itemId = (cell != null) ? -1 : 2;
		} else if (wrapper.action == GameMode.GameActionPutInWorld || wrapper.action == GameMode.GameActionPutInWorldForFree || wrapper.action == GameMode.GameActionStorage ) {
			itemId = wrapper.itemId;
		}
		return itemId;
	}
	
	/**
	 * On an occupied point this gives the current item for item 2 or a factory, 2 if the cell may
	 * be updated to it, and otherwise the cell's item; an empty point gives the current item.
	 */
	public int getQueuedItemId(Vertex targetPoint) {
		Cell queuedCell = Board.currentBoard().getCell(targetPoint);
		if (queuedCell != null) {
			if (queuedCell.itemId == 2 || queuedCell.getItem().isFactory()) {
				return CallCenter.getGameActivity().getCurrentItemId();
			} else if (BoardManager.instance().canUpdateCell(queuedCell, 2)) {
				return 2;
			}
			return queuedCell.itemId;
		} else {
			return CallCenter.getGameActivity().getCurrentItemId();
		}
	}
	
	/**
	 * Default seconds per action. Placement is 0 for constructable items, 0.8 with preparation
	 * stages, 2.5 for construction-showing items in the city variant, and 0 otherwise. Harvest is
	 * 1.5 for trees or animals (farm), category 10 (city and similar) or crops (zoo, animal), and
	 * 0.8 otherwise, as is any unlisted action.
	 */
	public float timeForWrapperCore(ActionWrapper wrapper) {
		int item = wrapper.itemId;
		switch (wrapper.action) {
		case GameMode.GameActionSearchTreasure:
		case GameMode.GameActionBuyAnimal:
			return 1.5f;
		case GameMode.GameActionRob:
			return 0.80f;
		case GameMode.GameActionPutInWorld:
		case GameMode.GameActionPutInWorldForFree:
			ItemBase itemObj = ItemBase.loadById(item);
			if (itemObj != null && itemObj.isConstructable()) return 0.0f;
			if (itemObj != null && itemObj.preparationStages != null && itemObj.preparationStages.size() > 0) {
				return 0.8f;
			}
			if (RootAppBase.FARM_STORY()) return 0.0f;
			if (RootAppBase.CITY_STORY() && itemObj.showsConstruction()) {
				return 2.5f;
			}
			return 0.0f;
		case GameMode.GameActionStorage:
			return 0.00f;
		case GameMode.GameActionHarvest:
			Item itemObjForHarvest = ItemBase.loadById(item);
			if (RootAppBase.FARM_STORY()) {
				if (itemObjForHarvest.isTree() || itemObjForHarvest.isAnimal()) return 1.5f;
				return 0.80f;
			} else if (RootAppBase.CITY_STORY() || RootAppBase.RESTAURANT_STORY() || RootAppBase.NIGHTCLUB_STORY() ||
						RootAppBase.FARM_STORY() || RootAppBase.RPG_STORY()) {
				if (itemObjForHarvest.category == 10) {
					return 1.5f;
				}
				return 0.80f;
			} else if (RootAppBase.ZOO_STORY() || RootAppBase.ANIMAL_STORY()) {
				if (itemObjForHarvest.isCrop()) return 1.5f;
				return 0.80f;
			} else if (RootAppBase.TREASURE_STORY()) {
				return 0.80f;
			}
			return 0.80f;
		default:
			return 0.80f;
		}
	}
	
	public float timeForWrapper(ActionWrapper wrapper) {
		float time = wrapper.time;
		// A positive per-wrapper time wins; the negated test also sends NaN to the default.
		if (!(time > 0.0f)) time = timeForWrapperCore(wrapper);
		return time;
	}
	
	/**
	 * Drains the queue without timing; wrappers failing isValidAction are dropped without being
	 * performed.
	 */
	public void instantlyCompleteQueue() {
		while (true) {
			if (queue.isEmpty()) break;
			ActionWrapper wrapper = queue.poll();
			if (ActionTransitions.isValidAction(wrapper)) {
				ActionTransitionsBase.performAction(wrapper);
				setQueued(false, wrapper);
			}
		}
	}
	
	/**
	 * Water stays only while a foreign profile has water left. Other wrappers leave only when the
	 * item loads, none is in storage, and cash or favor is below that action's cost, so unknown
	 * item ids stay.
	 */
	protected void updateQueue() {
		UserInfo userInfo = GameContext.instance().userInfo;
		ProfileInfo fpi = GameContext.instance().foreignProfileInfo;

		// Remove anything that cannot be performed from queue
		Iterator<ActionWrapper> iterator = queue.iterator();
		while (iterator.hasNext()) {
			ActionWrapper wrapper = iterator.next();
			if (wrapper.action == GameMode.GameActionWater) {
				if (fpi == null || fpi.water <= 0) {
					iterator.remove();
					setQueued(false, wrapper);
				}
			} else {
				ItemBase item = ItemBase.loadById(wrapper.itemId);
				if (item != null && BoardManager.instance().numberOfItemsInStorage(item.id) <= 0 && 
					(userInfo.cash < item.getCostForAction(wrapper.action) || userInfo.favorAmount < item.getFavorCostForAction(wrapper.action))) {
					iterator.remove();
					setQueued(false, wrapper);
				}
			}
		}
	}
	
	public void handleFrame() {
		try {
			ActionWrapper wrapper = queue.peek();
			long duration = System.currentTimeMillis() - startTime;
			// With a 0.8 s head started 850 ms ago, 0.85 >= 0.8, so the action runs now.
			if (wrapper != null && (duration / 1000.0) >= timeForWrapper(wrapper)) {
				ActionTransitionsBase.performAction(wrapper);
				setQueued(false, wrapper);
				// performAction may already have changed the queue, so the head is removed only if
				// it is still this wrapper.
				if (queue.peek() == wrapper) {
					queue.remove();
				}
				// Pruning comes first so an unaffordable wrapper never gets a sound or a clock.
				updateQueue();
				wrapper = queue.peek();
				if (wrapper != null) {
					ActionTransitionsBase.playActionSound(wrapper);
					startTime = System.currentTimeMillis();
				}
			}
			associatedView().refresh();
		} catch (Exception e) { 
			Log.e("Storm8", "Got an exception in handleFrame: " + e.toString(), e);
		}
	}
	
	/**
	 * Each queued point is snapped to the grid in place before the equals test; the argument is
	 * compared as given.
	 */
	public boolean isQueued(Vertex targetPoint) {
		Vertex testPoint;
		for (ActionWrapper wrapper : queue) {
			testPoint = wrapper.targetPoint;
			testPoint.snapToGrid();
			if (testPoint.equals(targetPoint)) return true;
		}
		return false;
	}
	
	/**
	 * Marking uses the board's target cell or, when there is none, a phantom cell at the point
	 * holding item 2 unless getPotentialItemId names another item. Un-marking clears the flag,
	 * frees a phantom's view, and drops wrapper.cell unless it is still the board's target cell.
	 */
	protected void setQueued(boolean queued, ActionWrapper wrapper) {
		Cell cell = Board.currentBoard().targetCellAtPoint(wrapper.targetPoint, wrapper.itemId);
		if (queued) {
			if (cell != null) {
				cell.setQueued(queued);
				wrapper.cell = cell;
			} else {
				int  itemId = getPotentialItemId(wrapper);
				if (itemId == 2) {
					wrapper.cell = new Cell(wrapper.targetPoint, 2);
				} else if (itemId != -1) {
					wrapper.cell = new Cell(wrapper.targetPoint, itemId);
				} else {
					wrapper.cell = new Cell(wrapper.targetPoint, 2);
				}
				wrapper.cell.phantom = true;
				wrapper.cell.setQueued(queued);
			}
		} else {
			wrapper.cell.setQueued(queued);
			if (wrapper.cell.phantom) {
				DriveStar star = wrapper.cell.associatedView();
				if (star != null) star.dealloc();
			}
			if (wrapper.cell != null && cell != wrapper.cell) {
				wrapper.cell = null;
			}
		}
	}
	
	/**
	 * Un-marks and removes every wrapper with this action. The clock restarts only if the head
	 * matches, since isFirst is false after the first element.
	 */
	synchronized public void removeActions(int action) {
		if (wrappersToDelete == null) {
			wrappersToDelete = new ArrayList<ActionWrapper>();
		}
		boolean isFirst = true;
		for (ActionWrapper wrapper : queue) {
			if (wrapper.action == action) {
				setQueued(false, wrapper);
				wrappersToDelete.add(wrapper);
				if (isFirst) {
					startTime = System.currentTimeMillis();
				}
			}
			isFirst = false;
		}
		
		// One bulk removal after the loop, then the shared scratch list is emptied for the next
		// call.
		queue.removeAll(wrappersToDelete);
		wrappersToDelete.clear();
	}
}
