/*
 * Decides whether the action for the current game mode can be performed at a board point.
 * actionAtPoint maps the mode to an action, wraps it with the activity's current item and fixes a
 * wall rotation for wall decorations. It then passes the wrapper to isValidAction, which checks it
 * against the target cell or, for ground, wall and new items, against the board, the wall feature
 * and BoardManager.
 */
package com.belratix.app.controllers.helpers;

import com.belratix.app.controllers.InputHandling.GameInputHandler;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.controllers.helpers.ActionTransitionsBase;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardBase;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.WallFeature;
import com.belratix.dolphin.model.WallFeatureManager;

public class ActionTransitions extends ActionTransitionsBase {

    public static int actionAtPoint(Vertex point, int gameMode) {
        int action = ActionTransitionsBase.getActionForMode(gameMode);
        ActionWrapper wrapper = ActionWrapper.wrapperWithAction(action, point, CallCenter.getGameActivity().getCurrentItemId());

        Item item = ItemBase.loadById(CallCenter.getGameActivity().getCurrentItemId());
        if (item != null && item.isWallDecoration()) {
            // The rotation follows the plane the point lies on: z of zero gives rotation 0 and x
            // of zero gives 1. When both are zero, the wall type is taken from the screen touch
            // being handled instead, and any other point keeps the wrapper's default rotation.
            if (point.x == 0.0f && point.z == 0.0f) {
                CGPoint screenPoint = GameInputHandler.instance().currentlyProcessingScreenTouchPoint;
                int wallType = WallFeatureManager.instance().wallTypeForWallIntersection(screenPoint);
                wrapper.itemRotation = BoardManager.instance().getItemRotationForWallType(wallType);
            } else if (point.z == 0.0f) {
                wrapper.itemRotation = 0;
            } else if (point.x == 0.0f) {
                wrapper.itemRotation = 1;
            }
        }
        // Invalid actions collapse to GameActionNone, which the selection handler uses to fall
        // back to a suggested mode.
        return isValidAction(wrapper) ? action : GameMode.GameActionNone;
    }

    public static boolean isValidAction(ActionWrapper wrapper) {
        Cell cell = ActionTransitionsBase.getTargetCellForWrapper(wrapper);
        switch (wrapper.action) {
            case GameMode.GameActionClear:  // intentional fallthrough
            case GameMode.GameActionPutInWorld:
                Item item = ItemBase.loadById(wrapper.itemId);
                // An existing cell decides only for ordinary items or when the item id loads
                // nothing; ground tiles, wall tiles and wall decorations are checked against the
                // board even when a cell is present.
                if (cell != null && (item == null || (!item.isGroundTile() && !item.isWallTile() && !item.isWallDecoration()))) {
                    return ActionTransitionsBase.isActionValidOnCell(wrapper.action, cell);
                } else {
                    BoardBase currentBoard = Board.currentBoard();
                    Vertex point = wrapper.getTargetPoint();
                    if (item != null && item.isGroundTile()) {
                        return currentBoard.isOnBoard(point, item);
                    } else if (item != null && (item.isWallTile() || item.isWallDecoration())) {
                        // The wall type comes from the rotation chosen in actionAtPoint, so a
                        // decoration on the x-zero plane is checked against the wall for rotation
                        // 1.
                        int wallType = BoardManager.instance().wallTypeForItemRotation(wrapper.itemRotation);
                        WallFeature wallFeature = (WallFeature) currentBoard.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
                        return (wallFeature.isValidWallPoint(point) && WallFeatureManager.instance().canPlaceOnWall(point, wrapper.itemId, wallType));
                    } else {
                        return BoardManager.instance().canAddCell(wrapper.getTargetPoint(), wrapper.itemId);
                    }
                }
            case GameMode.GameActionStorage:
                // Unstoring needs an empty target point.
                return (cell == null &&
                        BoardManager.instance().canUnstore(wrapper.getTargetPoint(), wrapper.itemId));
            default:
                return (cell != null && ActionTransitionsBase.isActionValidOnCell(wrapper.action, cell));
        }
    }
}
