/*
 * Controls the shared placement cursor that drags a board cell. It checks whether the attached
 * cell may be dropped where it now sits, commits or rolls back the move when dragging ends, and
 * refuses to drag wall decorations unless wall items are being placed. instance() creates the
 * single cursor lazily and returns it on every later call, so the attached cell and original
 * position kept by CursorBase are shared by all callers.
 */
package com.belratix.app.controllers.InputHandling;

import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.controllers.InputHandling.CursorBase;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.GroundAndWallDriveStar;

public class Cursor extends CursorBase {
    private static Cursor instance;

    public static Cursor instance() {
        if (instance == null) {
            instance = new Cursor();
        }
        return instance;
    }

    @Override
    public boolean cursorValidAtCurrentPoint() {
        if (this.attachedCell != null) {
            if (this.attachedCell.getItem().isWallTile() || this.attachedCell.getItem().isWallDecoration()) {
                // The orientation is read from the cell's view, which must be a
                // GroundAndWallDriveStar, and is mapped to the wall type that BoardManager checks
                // against.
                int orientation = ((GroundAndWallDriveStar)this.attachedCell.associatedView()).getItemOrientation();
                int wallType = BoardManager.instance().wallTypeForItemRotation(orientation);
                // A wall item that fails this check is not rejected outright; it still falls
                // through to the ground checks below.
                if (BoardManager.instance().canPlaceOnWall(this.attachedCell.getPoint(), this.attachedCell.itemId, wallType)
                        || !CallCenter.getGameActivity().isPlacingWallItems()) {
                    return true;
                }
            }
            // The cell is valid if the item fits a free spot, can update the cell already there,
            // or is a ground tile being placed inside the board.
            if (BoardManager.instance().canOccupyCell(this.attachedCell.getPoint(), this.attachedCell.itemId, this.attachedCell) ||
                (BoardManager.instance().canUpdateCell(Board.currentBoard().getExactCell(this.attachedCell.getPoint()), this.attachedCell.itemId)) ||
                (CallCenter.getGameActivity().isPlacingGroundTile() && Board.currentBoard().isOnBoard(this.attachedCell.getPoint(), this.attachedCell.getItem()))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void doneMovingCell() {
        if (this.attachedCell != null) {
            doneMovingCellAt(this.attachedCell.getPoint());
        }
    }

    @Override
    public void doneMovingCellAt(Vertex point) {
        if (this.attachedCell != null) {
            currentlyMoving = false;
            // The cell's point is put back to where the drag began before moveCell runs, so a
            // failed move leaves the cell there and only needs a redraw.
            this.attachedCell.setPoint(originalCellPosition);
            if (BoardManager.instance().moveCell(this.attachedCell, point, 0)) {
                if (RootAppBase.RESTAURANT_STORY() || RootAppBase.BAKERY_STORY()) {
                    CallCenter.getGameActivity().rotateChair(this.attachedCell);
                }
                Cell cell = Board.currentBoard().getCell(point);
                // When the cell found at the target is a different object, both that cell and the
                // moved cell are redrawn.
                if (this.attachedCell != cell) {
                    this.attachedCell.refreshView();
                }
                cell.refreshView();
            } else {

                this.attachedCell.refreshView();
            }
            // The cell is detached on both paths, so the next drag starts with no cell attached.
            setAttachedCell(null);
            refreshView();
        }
    }

    @Override
    public void moveCursorTo(CGPoint screenPoint) {
        // Wall decorations may only be moved while wall items are being placed.
        if (this.attachedCell != null && this.attachedCell.getItem() != null) {
            if (this.attachedCell.getItem().isWallDecoration() && !CallCenter.getGameActivity().isPlacingWallItems()) {
                return;
            }
        }
        super.moveCursorTo(screenPoint);
    }
}
