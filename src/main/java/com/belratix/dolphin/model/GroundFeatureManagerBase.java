/*
 * Holds one lazily created GroundFeatureManager and swaps the ground tile item at board points.
 * replaceGround validates the request, then unstores or buys the item and records a ReplaceGround
 * change event. When the item is charged it also adds an experience reward. It then writes the
 * tile, returning the old item to storage. Quests are updated last when the item was charged.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Ground;
import com.belratix.app.model.GroundFeatureManager;
import com.belratix.app.model.Item;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.List;

public class GroundFeatureManagerBase {

    private static GroundFeatureManager instance;

    /**
     * Creates the GroundFeatureManager subclass on the first call and returns the same object
     * afterwards.
     */
    public static GroundFeatureManager instance() {
        if (instance == null) {
            instance = new GroundFeatureManager();
        }
        return instance;
    }

    /**
     * Returns true at once, with no charge or event, when the tile already holds the item. It
     * returns false with no side effects when there is no ground feature, the item is unknown, the
     * item is off the board, it is not a ground tile, or it cannot be unstored or bought. The
     * point's coordinates are truncated to int.
     */
    public boolean replaceGround(int requestedItemId, Vertex requestedPoint) {
        Board board = Board.currentBoard();
        BoardFeature feature = board.boardFeatureForType(BoardFeature.FeatureType.GROUND_FEATURE_TYPE);
        if (feature == null) {
            return false;
        }
        GroundFeature groundFeature = (GroundFeature)feature;
        Ground ground = groundFeature.ground();
        if (ground != null) {
            int existingItemId = ground.itemId((int)requestedPoint.x, (int)requestedPoint.z);
            if (requestedItemId == existingItemId) {
                return true;
            }
        }
        Item item = ItemBase.loadById(requestedItemId);
        if (item == null) {
            return false;
        }
        if (!board.isOnBoard(requestedPoint, item)) {
            return false;
        }
        int tileX = (int)requestedPoint.x;
        int tileZ = (int)requestedPoint.z;
        if (!item.isGroundTile()) {
            return false;
        }

        if (!BoardManager.instance().canUnstoreOrBuyItemId(requestedItemId)) {
            return false;
        }
        // The result is stored as the event's charged flag, and it also decides whether the
        // experience reward and the quest updates happen.
        boolean needCash = BoardManager.instance().unstoreOrBuyItemId(requestedItemId);
        ChangeEvent.ReplaceGround replaceGroundEvent = new ChangeEvent.ReplaceGround();
        replaceGroundEvent.time = GameContext.instance().now();
        replaceGroundEvent.x = tileX;
        replaceGroundEvent.z = tileZ;
        replaceGroundEvent.itemId =  item.id;
        replaceGroundEvent.charged = needCash;
        GameContext.instance().addChangeEvent(replaceGroundEvent);

        if (needCash) {
            Rect rect = new Rect();
            rect.x = tileX;
            rect.y = tileZ;
            // Converts the item size from 120 units per tile into tiles as a float, so 240 becomes
            // 2.0.
            rect.width = item.width/120.0f;
            rect.height = item.height/120.0f;
            InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, item.experience, rect);
        }
        // With a null ground, the purchase, event and reward above still take place, but no tile
        // changes.
        if (ground != null) {
            int oldItemId = ground.itemId(tileX, tileZ);
            // The old item goes back to storage only when its id is positive; itemId returns 0 for
            // a point that no block covers.
            if (oldItemId > 0) {
                BoardManager.instance().storeItem(oldItemId, 1);
            }
            ground.setItemId(requestedItemId, tileX, tileZ);
            ground.clearAssociatedView();
            ground.refreshView();
        }
        if (needCash) {
            QuestManager.instance().gainItem(item, 1);
            QuestManager.instance().spendCash((int)item.cost, item);
            QuestManager.instance().placeItem(item);
        }

        return true;
    }

    /**
     * Places the ground tile item at each point in turn; returns how many were placed.
     */
    public int replaceGround(int requestedItemId, List<Vertex> requestedPoints) {
        // A failed point does not stop the loop; each later point still goes through its own
        // checks and charge.
        int placed = 0;
        for (Vertex point : requestedPoints) {
            if (replaceGround(requestedItemId, point)) {
                placed++;
            }
        }
        return placed;
    }

}
