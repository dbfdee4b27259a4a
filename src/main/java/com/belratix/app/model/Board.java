package com.belratix.app.model;

import com.belratix.cafe.CafeBoard;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.Wall;
import com.belratix.dolphin.model.WallFeature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The restaurant board: host tables where avatars arrive, and dining tables paired with the
 * chairs that face them.
 */
public class Board extends CafeBoard {

    /**
     * Pairs of {chair, table}, rebuilt by fillTablesWithChairs.
     */
    private List<Cell[]> tablesWithChairs = new ArrayList<Cell[]>();

    /**
     * The board the game shows: the own board at home, the visited one abroad.
     */
    public static Board currentBoard() {
        return GameContext.instance().currentBoard();
    }

    /**
     * Counts every host table on the board; zero when there is none.
     */
    public int hostTableCount() {
        int count = 0;
        for (Cell cell : cells) {
            if (cell.getItem().isHostTable()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The host table nearest to the location, or null when the board has none.
     */
    public Cell findClosestHostTable(Vertex location) {
        Cell closest = null;
        float closestDistance = 0.0f;
        for (Cell cell : cells) {
            if (cell.getItem().isHostTable()) {
                float distance = cell.getPoint().distance(location);
                // closestDistance starts at 0 but is only compared once closest is set, so the
                // first host table always wins a first pass and ties keep the earlier cell.
                if (closest == null || distance < closestDistance) {
                    closest = cell;
                    closestDistance = distance;
                }
            }
        }
        return closest;
    }

    /**
     * Pairs every chair with the dining table it faces; a chair that can't rotate pairs with any
     * dining table beside it.
     */
    public void fillTablesWithChairs() {
        List<Cell[]> pairs = new ArrayList<Cell[]>();
        for (Cell chair : cells) {
            Item chairItem = chair.getItem();
            if (!chairItem.isChair()) {
                continue;
            }
            Cell table = null;
            if (chairItem.isRotatable()) {
                table = diningTableAt(chair.facingPoint());
            } else {
                Vertex point = chair.getPoint();
                // offset takes 1 and then -1, so the neighbours are tried as z+1, x+1, z-1, x-1,
                // and the first dining table found wins; y is always 0.
                for (int offset = 1; offset >= -1 && table == null; offset -= 2) {
                    table = diningTableAt(Vertex.make(point.x, 0, point.z + offset));
                    if (table == null) {
                        table = diningTableAt(Vertex.make(point.x + offset, 0, point.z));
                    }
                }
            }
            if (table != null) {
                pairs.add(new Cell[] { chair, table });
            }
        }
        // The list is swapped whole, so a chair moved or removed since the last call drops its
        // pair.
        tablesWithChairs = pairs;
    }

    /**
     * Null when the point has no cell or holds anything but a dining table.
     */
    private Cell diningTableAt(Vertex point) {
        Cell cell = getCell(point);
        if (cell != null && cell.getItem().isDiningTable()) {
            return cell;
        }
        return null;
    }

    /**
     * Rebuilds the pairs first, so the count follows the board as it is now.
     */
    public int numberOfTablesWithChairs() {
        fillTablesWithChairs();
        return tablesWithChairs.size();
    }

    /**
     * The {chair, table} pairs, nearest to the door first; with no door, in board order.
     */
    public List<Cell[]> tablesWithChairs(Wall.RestaurantDoor door) {
        fillTablesWithChairs();
        // A copy, so sorting never reorders the field.
        List<Cell[]> pairs = new ArrayList<Cell[]>(tablesWithChairs);
        // Without a wall feature there is no door location, and the pairs stay in board order.
        WallFeature wallFeature = (WallFeature) boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
        if (door != null && wallFeature != null) {
            final Vertex doorLocation = wallFeature.locationForDoor(door);
            Collections.sort(pairs, new Comparator<Cell[]>() {
                @Override
                public int compare(Cell[] lhs, Cell[] rhs) {
                    // Sorted by the chair's distance, not the table's; Collections.sort is stable,
                    // so equal distances keep board order.
                    return Float.compare(lhs[0].getPoint().distance(doorLocation), rhs[0].getPoint().distance(doorLocation));
                }
            });
        }
        return pairs;
    }
}
