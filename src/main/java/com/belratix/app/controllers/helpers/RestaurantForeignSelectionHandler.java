/*
 * Handles taps on a board whose profile is held in foreignProfileInfo, where watering is the only
 * action this handler accepts. A first tap that maps to no direct action may store a water
 * suggestion in ConfirmModel. confirmTappedCell later queues the water action and clears that
 * suggestion, while taps that do map to an action are queued at once through SelectionHelper.
 * Players below level 10 who have water left get an info message when a tapped cell cannot be
 * watered.
 */
package com.belratix.app.controllers.helpers;

import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.InputHandling.SelectionHandlerBase;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.controllers.helpers.ActionTransitionsBase;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.GameContextBase;
import com.belratix.dolphin.model.ProfileInfo;

import java.util.List;
import java.util.Locale;

public class RestaurantForeignSelectionHandler extends SelectionHandlerBase {
    private static RestaurantForeignSelectionHandler instance;

    public static RestaurantForeignSelectionHandler instance() {
        if (instance == null) {
            instance = new RestaurantForeignSelectionHandler();
        }
        return instance;
    }

    @Override
    public int suggestedModeAtPoint(Vertex modelPoint, int mode) {
        Cell cell = Board.currentBoard().getCell(modelPoint);
        // Only cells that report canWater get the water mode; every other point, including one
        // with no cell, gets GameModeNone.
        if (cell != null) {
            if (cell.canWater()) {
                return GameMode.GameModeWater;
            }
        }
        return GameMode.GameModeNone;
    }

    @Override
    public void tappedCell(Cell tappedCell, Vertex modelPoint, Vertex firstNeighborPoint, boolean isVertex) {
        GameActivityBase gameActivity = CallCenter.getGameActivity();
        GameContextBase context = GameContext.instance();
        ProfileInfo profileInfo = context.foreignProfileInfo;
        int currentAction = ActionTransitions.actionAtPoint(modelPoint, gameActivity.mode);
        if (currentAction == GameMode.GameActionNone) {
            int suggestedMode = ActionTransitionsBase.suggestedModeAtPoint(modelPoint, gameActivity.mode);
            if (suggestedMode == GameMode.GameModeWater) {
                // The suggestion is stored only while the profile has water left, so with zero
                // water the tap does nothing.
                if (profileInfo != null && profileInfo.water > 0) {
                    ConfirmModel.instance().setSuggestedMode(suggestedMode);
                    ConfirmModel.instance().setAttachedCell(tappedCell);
                }            
            } else if (context.userInfo.getLevel() < 10 && profileInfo != null && profileInfo.water > 0 && tappedCell != null) {
                if (tappedCell.isWaterable()) {
                    String message = AppBase.instance().getResources().getString(R.string.error_already_watered);
                    String formattedMessage = String.format(Locale.ENGLISH, message, tappedCell.getItem().name);
                    CallCenter.getGameActivity().showInfoMessage(formattedMessage, 1, 2);
                } else if (tappedCell.getItem().canWater()){
                    String message = AppBase.instance().getResources().getString(R.string.error_withered_item_cannot_be_watered);
                    String formattedMessage = String.format(Locale.ENGLISH, message, tappedCell.getItem().name);
                    CallCenter.getGameActivity().showInfoMessage(formattedMessage, 1, 2);
                }
            }
        } else {
            SelectionHelper.instance().addToQueueAction(currentAction, modelPoint, gameActivity.getCurrentItemId());
        }
    }

    @Override
    public boolean confirmTappedCell(Cell tappedCell, Vertex modelPoint, Vertex firstNeighborPoint, CGPoint screenPoint) {
        GameActivityBase gameActivity = CallCenter.getGameActivity();
        if (ConfirmModel.instance().suggestedMode == GameMode.GameModeWater) {
            if (tappedCell.canWater()) {
                ProfileInfo profileInfo = GameContext.instance().foreignProfileInfo;
                if (profileInfo != null) {
                    // The cell and the water are checked again at confirm time, so a stored
                    // suggestion queues nothing if either no longer holds.
                    if (profileInfo.water > 0) {
                        SelectionHelper.instance().addToQueueAction(GameMode.GameActionWater, modelPoint, gameActivity.getCurrentItemId());
                    }
                }
            }
            // The activity switches into the suggested mode even when no water action was queued.
            if (gameActivity.mode != ConfirmModel.instance().suggestedMode) {
                gameActivity.setMode(ConfirmModel.instance().getSuggestedMode());
            }
        }
        // The suggestion is cleared on every path, and the method always returns false.
        ConfirmModel.instance().removeSuggestion();
        return false;
    }

    @Override
    public List<Integer> suggestedSecondaryTasksAtPoint(Vertex modelPoint, int mode) {
        // No secondary tasks are offered, and callers receive null rather than an empty list.
        return null;
    }

    @Override
    public boolean isActionValidOnCell(int action, Cell cell) {
        // BoardManager decides per cell whether watering is valid; every other action is rejected.
        if (action == GameMode.GameActionWater) {
            return BoardManager.instance().canWaterCell(cell);
        }
        return false;
    }
}
