/*
 * Shared helper, reached through instance(), that turns screen taps on cells, empty ground and
 * avatars into calls on the handler from managerDelegate. That delegate must be set before any tap
 * or replay arrives. Taps pass a tutorial filter, are converted to world points and snapped, then
 * go to confirmation of the attached cell, to outside-board handling, or to the handler's
 * tappedCell. It also keeps a cell and point from a market drop for replay, records the last
 * unsnapped tapped world point, and checks placement, storage and cost before queueing actions.
 */
package com.belratix.dolphin.controllers.InputHandling;

import android.graphics.Point;

import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.controllers.helpers.ActionQueueBase;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase;
import com.belratix.dolphin.model.BoardBase;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.WallFeature;
import com.belratix.dolphin.model.WallFeatureManager;
import com.belratix.dolphin.promotion.model.PromotionAdBillboardModel;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.GroundAndWallDriveStar;

import java.lang.reflect.Method;

/**
 * Helper class that is able to handle several common situations for
 * SelectionManagerDelegate classes.
 */
public class SelectionHelper {

	private static SelectionHelper instance;

	public SelectionManagerDelegate managerDelegate = null;

	/*!
	 * A cell cached from a market drop, replayed by marketReplayTouch().
	 */
	public Cell cachedCellForMarket = null;

	/**
	 * World point that marketReplayTouch passes along with the cached cell.
	 */
	protected Vertex cachedPointForMarket = null;

	/**
	 * Unsnapped world point of the latest accepted tap, recorded before the handler is called.
	 */
	protected Vertex lastExactPoint = null;

	public static SelectionHelper instance() {
		if (instance == null) {
			instance = new SelectionHelper();
		}
		return instance;
	}

	/**
	 * Queues the action only when the target is acceptable and the user can pay. A rejected target
	 * drops the action silently; a shortfall shows a dialog instead.
	 */
	public void addToQueueAction(int mode, Vertex targetPoint, int itemId, String signature, float delay) {
		ActionQueueBase actionQueue = ActionQueue.instance();
		ActionWrapper action = new ActionWrapper(mode, targetPoint, itemId, signature, delay);

		CellBase cell = ConfirmModel.instance().getAttachedCell();

		// Orientation is read from the attached cell's view by reflection. Any failure, such as no
		// attached cell, is swallowed and leaves itemRotation untouched.
		try {
			if (GroundAndWallDriveStar.class.isInstance(cell.associatedView())) {
				GroundAndWallDriveStar gwds = (GroundAndWallDriveStar) cell.associatedView();
				Integer retval = (Integer) (GroundAndWallDriveStar.class.getMethod("getItemOrientation")).invoke(gwds);

				action.itemRotation = retval;
			}
		} catch (Exception e) {

		}

		BoardBase board = Board.currentBoard();
		// A result of -1 accepts the target without any occupancy check.
		int replacedId = actionQueue.getPotentialItemId(action);

		Item item = ItemBase.loadById(itemId);

        WallFeature wallManager = (WallFeature) board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);

		// Accepted if there is no potential id, or the cell can be occupied, or, with walls and
		// ground enabled, a ground tile lies on the board or a wall tile or decoration sits on a
		// valid wall point.
		if (replacedId == -1 ||
				BoardManager.instance().canOccupyCell(action.getTargetPoint(), replacedId, null) || //or it can occupy the cell
				RootAppBase.HAS_WALLS_AND_GROUND() && (
						((item.isGroundTile() && board.isOnBoard(action.getTargetPoint(),item) )) //or it is a ground tile on the board
								|| (((item.isWallTile() || item.isWallDecoration()) && wallManager != null && wallManager.isValidWallPoint(action.getTargetPoint())) )
				)     //or it is a wall piece and it can stay on its point
				) { //then we can add to the action queue


			UserInfo userInfo = GameContext.instance().userInfo;
			// Any stored copies skip both cost checks. For example, with cash 50, a cost of 100
			// and one copy stored, the action is still queued.
			int maxStored = BoardManager.instance().numberOfItemsInStorage(itemId);

			// Cash is checked before favor, so at most one dialog appears.
			if (item != null && userInfo.cash < item.getCostForAction(mode) && maxStored == 0) {
				DialogManager.instance().showDialog(CallCenter.getGameActivity(), "dialogInsufficientCash");
			} else if (item != null && userInfo.favorAmount < item.getFavorCostForAction(mode) && maxStored == 0) {
				DialogManager.instance().showDialog(CallCenter.getGameActivity(), "dialogInsufficientFP");
			} else {
				actionQueue.enqueueWrapper(action);
			}
        }

    }

    /**
     Cancels a pending market replay.
     */
    public void cancelMarketReplay() {
        cachedCellForMarket = null;
    }

    /**
     Clears the user selection.

     Removes any suggestion for the user, detaches the cursor cell and clears the
     selected cell.
     */
    public void clearUserSelection() {
        ConfirmModel.instance().removeSuggestion();
        Cursor.instance().setAttachedCell(null);
		GameController.instance().setSelectedCell(null);
    }

	/*! Returns the cached point for the market drop.
	 */
	public Vertex getCachedPointForMarket() {
		return Vertex.make(cachedPointForMarket);
	}

    /**
     What Cursor.SuggestedId should always be.

     @return the current item id in modes 6, 9 and 23, otherwise 2
     */
    public int getSuggestedCursorId() {
        GameActivityBase gameActivity = CallCenter.getGameActivity();
        if (gameActivity.mode == GameMode.GameModePutInWorld || gameActivity.mode == GameMode.GameModePutInWorldForFree || gameActivity.mode == GameMode.GameModeStorage) {
            return gameActivity.getCurrentItemId();
        }

        return 2;
    }

    public Vertex lastExactPoint(){
    	return lastExactPoint;
    }

    /*! Re-enacts a cell tap against the live cells.

     This method pretends that a tap has touched the cell in the cachedCellForMarket object.
     */
    public void marketReplayTouch() {
        Cell cell = cachedCellForMarket;

        if (cell != null) {
			// A phantom cell is replayed as a tap on empty ground at the cached point.
			if (cell.phantom) {
				cell = null;
			}

			// The cache is cleared before the handler runs, so anything the handler caches again
			// survives.
			cachedCellForMarket = null;

            SelectionHandlerDelegate selectionHandler = managerDelegate.selectionHandler();
            if (selectionHandler != null) {
                // The cached point serves as both the click and the cell world point.
                selectionHandler.tappedCell(cell, getCachedPointForMarket(), getCachedPointForMarket(), false);
            }
        }
    }

    /*! Sets a new cached point for the market cell tap with the value in the passed point.

     A copy of the point is taken.
     */
    public void setCachedPointForMarket(Vertex point) {
        cachedPointForMarket = Vertex.make(point);
    }

    protected void setLastExactPoint(Vertex point){
    	lastExactPoint = point;
    }

	public void tappedAvatar(AvatarBase avatar, CGPoint pt) {

		SelectionHandlerDelegate handler = managerDelegate.selectionHandler();

		if (handler == null) {
			return;
		}

		// The tutorial gate runs before lastExactPoint is set, so blocked taps leave it unchanged.
		if (!TutorialParser.instance().clickAllowedForScreenPoint(pt)) {
			return;
		}

		setLastExactPoint(DriveEngine.currentScene.worldPointFromScreenPoint(pt));
		handler.tappedAvatar(avatar);
	}

    public void tappedCell(Cell cell, CGPoint clickScreenPoint) {
        SelectionHandlerDelegate selectionHandler = managerDelegate.selectionHandler();
        if (selectionHandler == null) {
            return;
        }

        GameActivityBase gameActivity = CallCenter.getGameActivity();

        setLastExactPoint(DriveEngine.currentScene.worldPointFromScreenPoint(clickScreenPoint));

        // A tap on empty space uses the world point under the finger, snapped to the grid next.
        Vertex cellWorldPoint = cell != null ? cell.getPoint(): DriveEngine.currentScene.worldPointFromScreenPoint(clickScreenPoint);

        if (cell == null) {
            cellWorldPoint.snapToGrid();
        }

        // The tutorial check uses the cell's point or the snapped point, not the raw tap.
        if (!TutorialParser.instance().clickAllowedForPoint(cellWorldPoint)) { //if we are in a tutorial and we are not to tap on this location then return
            return;
        }

        if (cell != null) {
            GameController.instance().playTapSoundIfNeeded(cell);
        }

        Vertex targetWorldPoint = null;

        // Guards against outside / inside
        boolean outside = false;
        if (cell == null) {
            //handles empty spaces that aren't selected, or regions off the board.
            float boardWidthInWorldPoint = Board.currentBoard().width / 120;
            float boardHeightInWorldPoint = Board.currentBoard().height / 120;
            if (cellWorldPoint.x < 0 || cellWorldPoint.z < 0 || cellWorldPoint.x >= boardWidthInWorldPoint || cellWorldPoint.z >= boardHeightInWorldPoint) {

				ConfirmModel.instance().removeSuggestion();
				// Outside the board when not in the market tab: board expansion wins first, then
				// the ad billboard, then the handler's outside hook.
				if (!gameActivity.isMarketTabMode()) {
					PromotionAdBillboardModel adBillboard = PromotionAdBillboardModel.instance();

					if (OnBoardExpansion.instance().expandIfNeeded(clickScreenPoint)) {
						return;
					}

					boolean adBillboardButtonClicked = adBillboard.wasTapped(new Point((int) (clickScreenPoint.x), (int) clickScreenPoint.y));
					if (adBillboardButtonClicked) {
						(adBillboard.popAd(CallCenter.getGameActivity())).show(adBillboard);
					} else {
						Class<? extends SelectionHandlerDelegate> delegateClass = selectionHandler.getClass();

						try {
							// Only handlers declaring a public tappedOutsideBoardAtPoint(Vertex)
							// receive the point; otherwise getMethod throws and the exception is
							// swallowed.
							Method outsideMethod = delegateClass.getMethod("tappedOutsideBoardAtPoint", (Class<?>[]) new Class[]{Vertex.class});

							if (outsideMethod != null) {
								Object[] params = new Object[1];
								params[0] = cellWorldPoint;

								outsideMethod.invoke(selectionHandler, params);
							}
						} catch (Exception ex) {
						}
					}

					// The selection is kept while a cell is still attached for confirmation.
					CellBase caughtStar = ConfirmModel.instance().getAttachedCell();

					if (caughtStar == null) {
						clearUserSelection();
					}
					return;
				}

				// In market mode, use the ground point next to a wall instead
				CGPoint screenPoint = new CGPoint(clickScreenPoint);
				CGPoint groundPoint = WallFeatureManager.instance().pointForGroundNextToWall(screenPoint);
				// Getting the same point back means no ground lies next to a wall, so the tap is
				// dropped.
				if (groundPoint.x == screenPoint.x && groundPoint.y == screenPoint.y) {
					if (ConfirmModel.instance().getAttachedCell() == null) {
						clearUserSelection();
					}
					return;
				}

				targetWorldPoint = DriveEngine.currentScene.worldPointFromScreenPoint(groundPoint);
				// World coordinates are truncated, e.g. 3.7 becomes 3.
				targetWorldPoint.x = (int) targetWorldPoint.x;
				targetWorldPoint.z = (int) targetWorldPoint.z;
				outside = true;
			}
        }

        if (!outside) {
            //tapped inside the board bounds, snap the location for the current item
			if (cell == null) {
				// Inside the board, an empty tap is snapped again to the current item's
				// denominators. cellWorldPoint and targetWorldPoint are then the same object.
				ItemBase item = ItemBase.loadById(gameActivity.getCurrentItemId());
				if (item != null) {
					cellWorldPoint.snapToGrid(item.getXWorldPointDenominator(), item.getZWorldPointDenominator());
				}
			}
			targetWorldPoint = cellWorldPoint;
		}

		boolean confirmTapped = false;
		// A tap on the attached cell must pass confirmTappedCell; a rejection ends the tap with
		// the suggestion still in place.
		if (cell != null && cell == ConfirmModel.instance().getAttachedCell()) {
			if (selectionHandler.confirmTappedCell(cell, cellWorldPoint, targetWorldPoint, clickScreenPoint)) {
				confirmTapped = true;
			} else {
				return;
			}
		}

		// The suggestion is removed only after confirmation has passed or was not needed.
		ConfirmModel.instance().removeSuggestion();


		if (TutorialParser.instance().isUserInTutorial()) {
			TutorialParser.instance().tapThatDidNotConfirm(targetWorldPoint);
			if (cell != null) {
				// In Prepare mode the tutorial is told only about the unconfirmed tap, not the
				// cell.
				if (ConfirmModel.instance().suggestedMode != GameMode.GameModePrepare) {
					TutorialParser.instance().tappedOnCell(cell);
				}
			} else {
				TutorialParser.instance().tappedOnEmptyLand(targetWorldPoint);
			}
		}

		// The handler gets the cell (null for empty ground), the cell's world point, and the
		// target, which differs from the cell's point only after a market-mode outside tap.
		selectionHandler.tappedCell(cell, cellWorldPoint, targetWorldPoint, confirmTapped);

		if (CallCenter.getGameActivity().marketTabVisible()) {
			// After a tap, the visible market tabs are minimized only when the tutorial allows it.
			if(TutorialParser.instance().canMinimizeMarket()) {
				CallCenter.getGameActivity().minimizeMarketTabs();
			}
		}
    }

	/**
	 * Convenience overload that queues with no delay.
	 */
	public void addToQueueAction(int mode, Vertex targetPoint, int itemId, String signature) {
		addToQueueAction(mode, targetPoint, itemId, signature, 0f);
	}

	public void addToQueueAction(int mode, Vertex targetPoint, int itemId) {
		addToQueueAction(mode, targetPoint, itemId, "");
	}
}
