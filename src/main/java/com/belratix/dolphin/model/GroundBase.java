/*
 * Models a board's ground as a list of rectangular blocks of tiles, where each tile holds an item
 * id and an int of flags. The static deserializeGroundTiles builds a Ground from two strings: a
 * semicolon-separated main block, and a colon-separated list of expansion blocks that carry their
 * own origin. Board-level getters and setters take board coordinates and look for a block whose
 * isOnBlock covers the point. They then forward a local point, found by subtracting that block's x
 * and z. Reads use the first covering block in list order, while setters update every covering
 * block.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Ground;
import com.belratix.app.view.GroundDriveStar;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;

import java.util.ArrayList;
import java.util.List;

public class GroundBase extends DriveModel {

    /**
     * One ground cell; flags stays 0 unless a setter or flag-aware deserialization writes it.
     */
    public static class GroundTile {
        public int flags;
        public int itemId;

        public GroundTile(int itemId) {
            this.itemId = itemId;
        }

        public static GroundTile groundTileWithItemId(int itemId) {
            return new GroundTile(itemId);
        }
    }

    /**
     * Tiles are indexed as tiles.get(x).get(z), with an outer list of width columns each holding
     * height tiles; x and z are the block origin in board tile coordinates, and expansionId 0
     * marks the main board block.
     */
    public static class GroundBlock {
        private List<List<GroundTile>> tiles;
        private int expansionId;
        private int width;
        private int height;
        private int x;
        private int z;

        /**
         * Places the block at origin 0,0 with expansionId 0, so boardGround() and
         * isBlockExpansion() treat it as the main board block.
         */
        public GroundBlock(int parms_width, int parms_height) {
            this(parms_width, parms_height, 0, 0, 0);
        }

        public GroundBlock(int parms_width, int parms_height, int parms_x,
                           int parms_z, int parms_expansionId) {
            x = parms_x;
            z = parms_z;
            width = parms_width;
            height = parms_height;
            expansionId = parms_expansionId;

            // Every tile starts with the expansion ground tile item id whatever the expansionId,
            // and deserialization then overwrites each tile; a zero or negative width leaves the
            // outer list empty.
            tiles = new ArrayList<List<GroundTile>>(width);
            for (int aI = 0; aI < width; aI++) {
                List<GroundTile> bA = new ArrayList<GroundTile>(height);
                for (int cI = 0; cI < height; cI++) {
                    bA.add(new GroundTile(GameContext.instance().appConstants.expansionGroundTileItemId));
                }
                tiles.add(bA);
            }
        }

        /**
         * The main block (onlyExpansions false) reads "width;height;tile;..." with the tiles
         * starting at field 2. An expansion reads "x;z;width;height;type;tile;..." with the tiles
         * starting at field 5. Null input or too few header fields returns null, an empty string
         * being one field, and a non-numeric field makes Integer.valueOf throw
         * NumberFormatException.
         */
        public static GroundBlock deserializeGroundTiles(String s, boolean flags,
                                                         boolean onlyExpansions) {
            if (s == null) {
                return null;
            }
            String[] sA = s.split(";");
            int sA_count = sA.length;
            GroundBlock gB = null;

            int x = 0;
            int z = 0;
            int width = 0;
            int height = 0;
            int offset = 0;
            int type = 0;

            if (onlyExpansions) {
                offset = 5;
                if (sA_count >= offset) {
                    x = Integer.valueOf(sA[0]);
                    z = Integer.valueOf(sA[1]);
                    width = Integer.valueOf(sA[2]);
                    height = Integer.valueOf(sA[3]);
                    type = Integer.valueOf(sA[4]);

                    // Header values use 120 units per tile and integer division truncates, so a
                    // width of 600 or 650 both give 5 tiles.
                    x = x / 120;
                    z = z / 120;
                    width = width / 120;
                    height = height / 120;
                } else {
                    return null;
                }
            } else {
                offset = 2;
                if (sA_count >= offset) {
                    width = Integer.valueOf(sA[0]);
                    height = Integer.valueOf(sA[1]);

                    width = width / 120;
                    height = height / 120;
                } else {
                    return null;
                }
            }
            AppConstants appConstants = GameContext.instance().appConstants;

            gB = new GroundBlock(width, height, x, z, type);

            int tileItemId = 0;
            // This is the fallback for tiles past the end of the string: expansion blocks (nonzero
            // type) use the expansion tile id and the main block uses the default one.
            if (type != 0) {
                tileItemId = appConstants.expansionGroundTileItemId;
            } else {
                tileItemId = appConstants.defaultGroundTileItemId;
            }

            for (int aI = 0; aI < width; aI++) {
                for (int cI = 0; cI < height; cI++) {
                    // Tiles are laid out column by column along x: with height 3 and offset 2,
                    // tile (1,2) reads sA[1*3+2+2] = sA[7].
                    int index = aI * height + cI + offset;

                    if (!flags) {
                        int localTileItemId = tileItemId;
                        if (index < sA_count) {
                            localTileItemId = Integer.valueOf(sA[index]);
                            // Ids in the string are relative, so the offset is added only to ids
                            // read from it and never to the fallback id.
                            localTileItemId += appConstants.groundTileItemIdOffset;
                        }
                        gB.setItemId(localTileItemId, aI, cI);
                    } else {
                        int localTileItemId = tileItemId;
                        int localFlags = 0;
                        if (index < sA_count) {
                            String s_flags = sA[index];
                            // With flags on, each tile field is "itemId,flags"; when the flags
                            // part is absent, localFlags stays 0.
                            String[] sAa = s_flags.split(",");
                            localTileItemId = Integer.valueOf(sAa[0]);
                            localTileItemId += appConstants.groundTileItemIdOffset;
                            if (sAa.length >= 2) {
                                localFlags = Integer.valueOf(sAa[1]);
                            }
                        }
                        gB.setItemId(localTileItemId, localFlags, aI, cI);
                    }
                }
            }

            return gB;
        }

        public int expansionId() {
            return expansionId;
        }

        /**
         * Takes local coordinates; a point off the block gives 0 because tile() returns null.
         */
        public int flags(int x, int z) {
            GroundTile t = tile(x, z);
            if (t != null) {
                return t.flags;
            }

            return 0;
        }

        public int height() {
            return height;
        }

        public boolean isBlockExpansion() {
            return expansionId != 0;
        }

        /**
         * Both upper bounds are exclusive, so x == this.x + width lies one past the last tile and
         * is not on the block.
         */
        public boolean isOnBlock(int x, int z) {
            // Takes board coordinates, not local ones, unlike the other per-block accessors.
            if (x >= this.x && x < this.x + width) {
                if (z >= this.z && z < this.z + height) {
                    return true;
                }
            }

            return false;
        }

        public int itemId(int x, int z) {
            GroundTile t = tile(x, z);
            if (t != null) {
                return t.itemId;
            }

            return 0;
        }

        public void setFlags(int flags, int x, int z) {
            GroundTile t = tile(x, z);
            if (t != null) {
                t.flags = flags;
            }
        }

        public void setItemId(int id, int x, int z) {
            GroundTile t = tile(x, z);
            if (t != null) {
                t.itemId = id;
            }
        }

        /**
         * Does a second lookup after setItemId; when the point is outside, both steps do nothing.
         */
        public void setItemId(int id, int flags, int x, int z) {
            setItemId(id, x, z);
            GroundTile t = tile(x, z);
            if (t != null) {
                t.flags = flags;
            }
        }

        /**
         * Any exception from the list lookups, such as a negative or too-large index, is caught
         * and gives null, so every per-block accessor ignores out-of-range local coordinates
         * without error.
         */
        public GroundTile tile(int x, int z) {
            GroundTile t = null;
            try {
                t = tiles.get(x).get(z);
            } catch (Exception e) {

            }

            return t;
        }

        public int width() {
            return width;
        }

        public int x() {
            return x;
        }

        public int z() {
            return z;
        }
    }

    private Board parentBoard;
    /**
     * Order matters: reads return the first block that covers a point, so an earlier block shadows
     * a later overlapping one.
     */
    public List<GroundBlock> groundBlocks = new ArrayList<GroundBlock>();

    /**
     * Parses the tiles as bare item ids with no flags, so every tile keeps flags 0.
     */
    public static Ground deserializeGroundTiles(String serializedGroundTiles, String serializedBlockExpandedGroundTiles) {
        return deserializeGroundTiles(serializedGroundTiles, serializedBlockExpandedGroundTiles, false);
    }

    /**
     * Each colon-separated piece is parsed as an expansion; pieces that return null are skipped,
     * and the result is null when no block at all could be parsed.
     */
    public static Ground deserializeGroundTiles(String serializedGroundTiles, String serializedBlockExpandedGroundTiles, boolean flags) {
        Ground ground = new Ground();
        GroundBlock boardGroundBlock = GroundBlock.deserializeGroundTiles(serializedGroundTiles, flags, false);
        if (boardGroundBlock != null) {
            ground.addGroundBlock(boardGroundBlock);
        }

        if (serializedBlockExpandedGroundTiles != null) {
            String[] blockExpandedGroundTiles = serializedBlockExpandedGroundTiles.split(":");
            for (String tiles : blockExpandedGroundTiles) {
                GroundBlock groundBlock = GroundBlock.deserializeGroundTiles(tiles, flags, true);
                if (groundBlock != null) {
                    ground.addGroundBlock(groundBlock);
                }
            }
        }

        if (ground.groundBlocks == null || ground.groundBlocks.size() == 0) {
            ground = null;
        }

        return ground;
    }

    public void addGroundBlock(GroundBlock groundBlock) {
        groundBlocks.add(groundBlock);
    }

    public void addGroundBlock(int width, int height, int x, int z, int expansionId) {
        GroundBlock groundBlock = new GroundBlock(width, height, x, z, expansionId);
        groundBlocks.add(groundBlock);
    }

    /**
     * Returns the first block whose expansionId is 0, or null when every block is an expansion.
     */
    public GroundBlock boardGround() {
        for (GroundBlock groundBlock : groundBlocks) {
            if (groundBlock.expansionId != 0) {
                continue;
            }
            return groundBlock;
        }
        return null;
    }

    /**
     * The cast throws ClassCastException unless this object is a Ground.
     */
    public DriveStar driveStarInstanceForThisModel() {
        return new GroundDriveStar((Ground)this);
    }

    /**
     * Returns the first covering block's flags in list order, or 0 when no block covers the point.
     */
    public int flags(int x, int z) {
        for (GroundBlock groundBlock : groundBlocks) {
            if (groundBlock.isOnBlock(x, z)) {
                return groundBlock.flags(x - groundBlock.x(), z - groundBlock.z());
            }
        }

        return 0;
    }

    public int itemId(int x, int z) {
        for (GroundBlock groundBlock : groundBlocks) {
            if (groundBlock.isOnBlock(x, z)) {
                return groundBlock.itemId(x - groundBlock.x(), z - groundBlock.z());
            }
        }

        return 0;
    }

    public Board parentBoard() {
        return parentBoard;
    }

    public void refreshView() {
        // Sets the dirty flag before delegating, so it is already set when the superclass refresh
        // runs.
        associatedViewDirty = true;
        super.refreshView();
    }

    /**
     * Unlike the reads, this does not stop at the first match, so every overlapping block covering
     * the point is updated.
     */
    public void setFlags(int flags, int x, int z) {
        for (GroundBlock groundBlock : groundBlocks) {
            if (groundBlock.isOnBlock(x, z)) {
                groundBlock.setFlags(flags, x - groundBlock.x(), z - groundBlock.z());
            }
        }
    }

    public void setItemId(int id, int x, int z) {
        for (GroundBlock groundBlock : groundBlocks) {
            if (groundBlock.isOnBlock(x, z)) {
                groundBlock.setItemId(id, x - groundBlock.x(), z - groundBlock.z());
            }
        }
    }

    public void setItemId(int id, int flags, int x, int z) {
        for (GroundBlock groundBlock : groundBlocks) {
            if (groundBlock.isOnBlock(x, z)) {
                groundBlock.setItemId(id, flags, x - groundBlock.x(), z - groundBlock.z());
            }
        }
    }

    public void setParentBoard(Board newParentBoard) {
        parentBoard = newParentBoard;
    }

    public GroundTile tile(int x, int z) {
        for (GroundBlock groundBlock : groundBlocks) {
            if (groundBlock.isOnBlock(x, z)) {
                return groundBlock.tile(x - groundBlock.x(), z - groundBlock.z());
            }
        }

        return null;
    }

    /**
     * Sums each block's width times height, so overlapping tiles are counted once per block.
     */
    public int tilesCount() {
        int count = 0;
        for (GroundBlock groundBlock : groundBlocks) {
            count += groundBlock.width() * groundBlock.height();
        }

        return count;
    }


}
