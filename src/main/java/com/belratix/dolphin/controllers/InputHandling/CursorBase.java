/*
 * Drives dragging a board cell with a cursor. setAttachedCell picks up a cell and records its
 * starting point and item id, moveCursorTo turns each screen point into a snapped world position
 * and moves the cell there, and doneMovingCellAt or cancelMovingCell ends the drag. During the
 * drag only the cell's own point changes. When the drag finishes, the cell is put back at its
 * original point before BoardManager.moveCell is asked to make the real move. The held cell's
 * billboards are raised to override layer 700 and reset to 0 when it is released.
 */
package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.WallFeature;
import com.belratix.dolphin.model.WallFeatureManager;
import com.belratix.dolphin.view.CursorDriveStar;
import com.belratix.dolphin.view.FarmDriveStar;
import com.belratix.dolphin.view.GroundAndWallDriveStar;
import com.belratix.dolphin.view.WallDriveStar;

public class CursorBase extends DriveModel
{
    /**
     * The single instance is typed as the Cursor subclass, so callers of instance() get Cursor's
     * methods.
     */
    private static Cursor instance = null;
    protected Cell attachedCell = null;
    /**
     * Point and item id captured at pickup. They are restored on cancel and before the final move.
     */
    protected Vertex originalCellPosition;
    /**
     * When true, setAttachedCell accepts a cell outside the allowed board and moveCursorTo lets
     * the cell go outside it. moveCursorTo clears it once the cell is back inside.
     */
    protected boolean allowedOutside;
    public boolean currentlyMoving;
    public int originalCellItemId;

    /**
     * Last accepted position. moveCursorTo falls back to it when a new off-board spot cannot be
     * occupied.
     */
    protected Vertex previousPoint;

    public Cell getAttachedCell() {
        return this.attachedCell;
    }

    public static Cursor instance() {
        if (instance == null)
            instance = new Cursor();
        return instance;
    }

    public boolean getAllowedOutside() {
        return allowedOutside;
    }

    public void setAllowedOutside(boolean allowed) {
        allowedOutside = allowed;
    }

    public void cancelMovingCell() {
        if (this.attachedCell != null) {
            this.attachedCell.setPoint(this.originalCellPosition);
            this.attachedCell.setItemId(this.originalCellItemId);
            this.attachedCell.refreshView();
            this.setAttachedCell(null);
            associatedView().refresh();
        }
    }

    public boolean cursorValidAtCurrentPoint() {
        if (this.attachedCell != null) {

            // A wall piece passes if the wall manager accepts it for the wall type matching its
            // current rotation, or whenever the activity is not placing wall items. If neither
            // holds, the checks below still run.
            if (this.attachedCell.getItem().isWallTile() || this.attachedCell.getItem().isWallDecoration()) {
                GroundAndWallDriveStar gnw = (GroundAndWallDriveStar) this.attachedCell.associatedView();
                int wallType = BoardManager.instance().wallTypeForItemRotation(gnw.getItemOrientation());
                if (WallFeatureManager.instance().canPlaceOnWall(this.attachedCell.point(), this.attachedCell.itemId, wallType) || !CallCenter.getGameActivity().isPlacingWallItems()) {
                    return true;
                }
            }
            
            // Items whose denominator is 1 or less must sit on whole coordinates. For example, x =
            // 3.5 with xDen 1 is rejected, while xDen 2 lets 3.5 through to the occupancy checks.
            if (RootAppBase.ANIMAL_STORY()) {
                ItemBase theItem = this.attachedCell.getItem();
                int xDen = theItem.getXWorldPointDenominator();
                Vertex point = this.attachedCell.point();
                if (xDen <= 1 && point.x != ((int)point.x) )
                    return false;

                int zDen = theItem.getZWorldPointDenominator();
                if (zDen <= 1 && point.z != ((int)point.z) )
                    return false;
            }
            
            // Three ways to pass, tried in this order: the cell can occupy the spot, the cell
            // found exactly at that spot can be updated with this item, or a ground tile is being
            // placed anywhere on the board.
            if (BoardManager.instance().canOccupyCell(this.attachedCell.getPoint(), this.attachedCell.itemId, this.attachedCell))
                return true;
            
            if (BoardManager.instance().canUpdateCell(Board.currentBoard().getExactCell(this.attachedCell.getPoint()), this.attachedCell.itemId))
                return true;

            if (CallCenter.getGameActivity().isPlacingGroundTile() && Board.currentBoard().isOnBoard(this.attachedCell.point(), this.attachedCell.getItem()))
                return true;
        }
        return false; 
    }

    public boolean cursorWarningAtCurrentPoint() {
        // Only RPG story cells with positive maturity can get a warning, and they get one when the
        // cell is not next to a path.
        if (!RootAppBase.RPG_STORY() || this.attachedCell == null || this.attachedCell.getItem().maturity <= 0)
            return false;
        
        // need to test farmer paths. (rpg specific)
        if (!Board.currentBoard().isAdjacentToPath(this.attachedCell,false))
            return true;
        return false;
    }

    public void doneMovingCell() {
        if (this.attachedCell != null) {
            this.doneMovingCellAt(this.attachedCell.getPoint());
        }
    }

    public void doneMovingCellAt(Vertex point) {
        if (this.attachedCell != null) {
            currentlyMoving = false;
            // Puts the cell back at its original point and, in the new move mode, back to its
            // original item id. moveCell then works from the state recorded at pickup.
            this.attachedCell.setPoint(this.originalCellPosition);
            int moveItemId = 0;
            if (ConfigManager.instance().boolValue("NEW_ITEM_MOVE_MODE")) {
                // pass the new item id only if it was changed while moving
                if (this.attachedCell.itemId != this.originalCellItemId)
                    moveItemId = this.attachedCell.itemId;
                this.attachedCell.setItemId(this.originalCellItemId);
            }

            if (BoardManager.instance().moveCell(this.attachedCell, point, moveItemId)) {
                // After a successful move, the cell found at the target may be a different object
                // from the dragged one. Both are refreshed so neither keeps a stale drawing.
                DriveModel testCell = Board.currentBoard().getCell(point);
                if (this.attachedCell != null && this.attachedCell != testCell)
                    this.attachedCell.refreshView();
                if (testCell != null)
                    testCell.refreshView();

                AppBase.instance().playSound("plant_decoration");
            } else {
                // The move failed, and the cell is already back at its original point, so only a
                // redraw is needed.
                this.attachedCell.refreshView();
            }
            this.setAttachedCell(null);
            associatedView().refresh();
        }
    }

    @Override
    public DriveStar driveStarInstanceForThisModel()
    {
        return new CursorDriveStar(this);
    }

    public void moveCursorTo(CGPoint p) {
        Vertex v;

        if (this.attachedCell == null)
            return;

        Item item = this.attachedCell.getItem();

        // For these stories the snap denominators are capped at 2, so an item reporting 4 is
        // converted as if it reported 2.
        if (RootAppBase.ANIMAL_STORY() || RootAppBase.CREATURE_STORY()) {
            int xDen = item.getXWorldPointDenominator();
            int zDen = item.getZWorldPointDenominator();
            if (xDen > 2) xDen = 2;
            if (zDen > 2) zDen = 2;
            v = DriveEngine.currentScene.worldPointFromScreenPoint(p, xDen, zDen, 0);
        } else if (RootAppBase.PET_HOTEL_STORY()) {
            v = DriveEngine.currentScene.worldPointFromScreenPoint(p, 1, 1, 0);
        } else {
            v = DriveEngine.currentScene.worldPointFromScreenPoint(p);
        }

        // Object is removed while we tap.
        if (this.attachedCell == null) {
            return;
        }

        currentlyMoving = true;
        
        // go to the nearest cell
        v.snapToGrid();
        // The board test uses the point snapped to whole cells. Afterwards the listed stories snap
        // it again using the item's own denominators.
        boolean insideBoard = BoardManager.instance().insideAllowedBoardWithItem(item, v);
        // Once the cell is back inside the board, outside placement stays off for the rest of the
        // drag.
        if (insideBoard)
            allowedOutside = false;
        if (RootAppBase.RESTAURANT_STORY() || RootAppBase.TREASURE_STORY() || RootAppBase.NIGHTCLUB_STORY() || RootAppBase.FASHION_STORY() || RootAppBase.CITY_STORY() || RootAppBase.RPG_STORY()) {
            int xDen = item.getXWorldPointDenominator();
            int zDen = item.getZWorldPointDenominator();
            v.snapToGrid(xDen, zDen);
        }
        if (!allowedOutside && !insideBoard) {
            WallFeature wall = (WallFeature)Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
            if (wall!=null) {
                // Off-board points with a negative x or z are tested against the x wall first,
                // then the z wall. A hit moves the point onto the wall at that index; for example,
                // index 4 on the x wall gives x = 4, z = 0.
                if (v.x < 0 || v.z < 0){
                    int index = 0;
                    DriveModel wallModel = wall.wallx();
                    if (wallModel != null)
                        index = ((WallDriveStar)wallModel.associatedView()).wallIntersectionAt(p);
                    if (index != -1) {
                        // wall (x): convert to a "wall" point (at z=0) and see if it is a valid position...
                        DriveScene.instance().screenCoordinatesForVertex(Vertex.make(index + 0.5f,0,0.5f));
                        v.x = index;
                        v.z = 0;
                    } else {
                        wallModel = wall.wallz();
                        // With no z wall, this drag step ends here and the cell keeps its last
                        // position.
                        if (wallModel == null)
                            return;
                        index = ((WallDriveStar)wallModel.associatedView()).wallIntersectionAt(p);
                        if (index != -1) {
                            // wall (z): convert to a "wall" point (at x=0) and see if it is a valid position...
                            DriveScene.instance().screenCoordinatesForVertex(Vertex.make(0.5f,0,index + 0.5f));
                            v.x = 0;
                            v.z = index;
                        }
                    }
                }
            }

            // An off-board spot that cannot be occupied is replaced by the last accepted point, so
            // the cell stays put instead of following the finger.
            if (!BoardManager.instance().canOccupyCell(v, this.attachedCell.itemId, this.attachedCell)) {
                v = previousPoint;
            }
        }
        previousPoint = v;
        
        this.attachedCell.setPoint(v);
        this.attachedCell.refreshView();
        associatedView().refresh();
        // Moving the cell changes depth order, so billboard sorting is marked dirty.
        DriveEngine.currentScene.dirtyBillboardSort();
    }

    public void setAttachedCell(Cell isBoardBase) {
        if (this.attachedCell != isBoardBase) {
            Cell oldCell = this.attachedCell;
            // Cleared first so that the cursor ends up holding nothing when the new cell lies
            // outside the allowed board and outside placement is off.
            this.attachedCell = null;

            // Null is always accepted here, and acts as a release.
            if (allowedOutside || isBoardBase == null || BoardManager.instance().insideAllowedBoardWithItem(isBoardBase.getItem(), isBoardBase.getPoint())) {
                GameController.instance().setSelectedCell(null);
                this.attachedCell = isBoardBase;
                currentlyMoving = false;

                if (this.attachedCell != null) {
                    this.originalCellPosition = this.attachedCell.getPoint();
                    this.originalCellItemId = this.attachedCell.itemId;
                }
                // For a null cell this copies the last recorded pickup point.
                previousPoint = originalCellPosition;
            }

            // The released cell goes back to layer 0 before the new one is raised at the end of
            // this method.
            setOverrideLayerForCell(oldCell, 0);
            associatedView().refresh();

            if (oldCell != null) {
                // A released phantom cell loses its view; any other released cell is redrawn in
                // place.
                if (oldCell.phantom)
                    oldCell.clearAssociatedView();
                else
                    oldCell.refreshView();
            }

            DriveEngine.currentScene.dirtyBillboardSort();
        }
        // Runs even when the cell did not change, so any call that leaves nothing attached tells
        // the activity that moving has stopped.
        if (this.attachedCell == null)
        {
            CallCenter.getGameActivity().setMovingItem(false);
        }

        // update the override layer
        setOverrideLayerForCell(this.attachedCell, 700);
        refreshView();
    }

    public void setOverrideLayerForCell(Cell cell, int overrideLayer) {
        // update the override layer
        if (cell == null) {
            return;
        }

        if (cell.associatedView() != null) {
            BillboardPrimitive[] topBillboardList = cell.associatedView().billboardList();
            // The loop does nothing when the list is null and skips null entries.
            for (int i = 0; (topBillboardList!=null) && i< topBillboardList.length; i++) {
                BillboardPrimitive bb = topBillboardList[i];
                if (bb != null)
                    bb.overrideLayer = overrideLayer;
            }

            // Farm views also carry a halo billboard, which gets the same layer as the rest.
            if (cell.associatedView() instanceof FarmDriveStar) {
                FarmDriveStar farmBillboard = (FarmDriveStar) cell.associatedView();
                farmBillboard.halo().overrideLayer = overrideLayer;
            }
        }
        cell.refreshView();
    }
}
