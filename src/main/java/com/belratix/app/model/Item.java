package com.belratix.app.model;

import com.belratix.dolphin.model.ItemBase;

/**
 * The restaurant's items. Categories as the market and board use them: stoves are the factories
 * of category 7 (the market's factory limit), dishes are the contracts of category 10 (the market
 * a selected stove opens), and counters are category 8, subcategory 1 (CafeBoardManager.counters).
 */
public class Item extends ItemBase {
    /**
     * Counters, dining tables, chairs and host tables all share category 8 and differ only by
     * subcategory, so both values must be matched together.
     */
    public static final int ITEM_CATEGORY_STOVE = 7;
    public static final int ITEM_CATEGORY_COUNTER = 8;
    public static final int ITEM_SUBCATEGORY_COUNTER = 1;
    public static final int ITEM_CATEGORY_DISH = 10;
    public static final int ITEM_CATEGORY_COLLECTION = 11;
    /**
     * Subcategory numbers only mean something within their category: 1 is a door under 3 and a
     * counter under 8.
     */
    public static final int ITEM_CATEGORY_GROUND_TILE = 1;
    public static final int ITEM_CATEGORY_WALL_TILE = 2;
    public static final int ITEM_CATEGORY_WALL_DECORATION = 3;
    public static final int ITEM_SUBCATEGORY_DOOR = 1;
    public static final int ITEM_SUBCATEGORY_DINING_TABLE = 2;
    public static final int ITEM_SUBCATEGORY_CHAIR = 3;
    public static final int ITEM_SUBCATEGORY_HOST_TABLE = 4;

    public Item() { }

    public boolean isCounter() {
        return category == ITEM_CATEGORY_COUNTER && subcategory == ITEM_SUBCATEGORY_COUNTER;
    }

    /**
     * Floors, walls and what hangs on the walls are placed by offset id (appConstants
     * groundTileItemIdOffset, wallItemIdOffset, wallDecorationItemIdOffset); doors are wall
     * decorations, and tables and chairs are furniture beside the counters.
     */
    @Override
    public boolean isGroundTile() {
        return category == ITEM_CATEGORY_GROUND_TILE;
    }

    @Override
    public boolean isWallTile() {
        return category == ITEM_CATEGORY_WALL_TILE;
    }

    @Override
    public boolean isWallDecoration() {
        return category == ITEM_CATEGORY_WALL_DECORATION;
    }

    @Override
    public boolean isDoor() {
        return isWallDecoration() && subcategory == ITEM_SUBCATEGORY_DOOR;
    }

    @Override
    public boolean isDiningTable() {
        return category == ITEM_CATEGORY_COUNTER && subcategory == ITEM_SUBCATEGORY_DINING_TABLE;
    }

    @Override
    public boolean isChair() {
        return category == ITEM_CATEGORY_COUNTER && subcategory == ITEM_SUBCATEGORY_CHAIR;
    }

    public boolean isStove() {
        return category == ITEM_CATEGORY_STOVE;
    }

    /**
     * A visiting neighbour helps stoves: a helped stove's dish pays the waterHarvest bonuses when
     * it is served, and MultiItemDriveStar draws the helped sign.
     */
    @Override
    public boolean canWater() {
        return isStove();
    }

    /**
     * Appliances hold a dish with a timer that can be sped up.
     */
    public boolean isAppliance() {
        return isStove();
    }

    /**
     * The host's stand where arriving avatars wait to be seated; every board keeps one.
     */
    public boolean isHostTable() {
        return category == ITEM_CATEGORY_COUNTER && subcategory == ITEM_SUBCATEGORY_HOST_TABLE;
    }

    @Override
    public boolean isFactory() {
        // Stoves are at once factories, appliances and helpable, so all three follow isStove.
        return isStove();
    }

    @Override
    public boolean isContract() {
        return category == ITEM_CATEGORY_DISH;
    }

    /**
     * Collection items are found while the player acts (CollectionManager) and kept in storage
     * towards an ensemble; they are never placed.
     */
    @Override
    public boolean isCollection() {
        return category == ITEM_CATEGORY_COLLECTION;
    }

    /**
     * Forever items stay on the board.
     */
    public boolean isSellable() {
        return (flags & ITEM_FLAG_FOREVER) == 0;
    }

    /**
     * Public name for incomePerUnit.
     */
    public long getIncomePerUnit() {
        return incomePerUnit();
    }
}
