/*
 * Holds one catalog item's fixed definition (bit flags, size, costs, experience, rewards, view
 * data) and derives gameplay and display values from it. Lookups go through the GameContext
 * singleton: its items map serves loadById, rotations, variations and level listings, and its
 * userInfo holds the favor balance and unlocked ids. Rotated variants share one base id (subgroup,
 * else group, else id), and each rotation adds 100 to that id, so getUnrotatedItemId, getRotation,
 * getRotatedItemId, parts and rotations all depend on that numbering. Unlocking goes isUnlockable,
 * then tryUnlock spending favor and logging a change event, then forceUnlock recording the base
 * id. Many is* queries here return a fixed false.
 */
package com.belratix.dolphin.model;

import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.utilities.ItemUpgradeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class ItemBase {

    /**
     * Cell state bits, meant to be OR-ed together: WATERED through RECENTLY_CREATED take bits 0 to
     * 3 (0x1, 0x2, 0x4, 0x8), and CONSTRUCTABLE through REMOVED take bits 8 to 14 (0x100 to
     * 0x4000).
     */
    public static final int CELL_FLAG_NONE                                      = 0x0;
    public static final int CELL_FLAG_WATERED                                   = 0x1;
    public static final int CELL_FLAG_FERTILIZED                                = (CELL_FLAG_WATERED << 1);
    public static final int CELL_FLAG_READY                                     = (CELL_FLAG_FERTILIZED << 1);
    public static final int CELL_FLAG_RECENTLY_CREATED                          = (CELL_FLAG_READY << 1);
    public static final int CELL_FLAG_CONSTRUCTABLE                             = (CELL_FLAG_WATERED << 8);
    public static final int CELL_FLAG_IN_PREPARATION                            = (CELL_FLAG_WATERED << 9);
    public static final int CELL_FLAG_SHOW_EXTRA                                = (CELL_FLAG_WATERED << 10);
    public static final int CELL_FLAG_ROBBABLE                                  = (CELL_FLAG_WATERED << 11);
    public static final int CELL_FLAG_ROBBED                                    = (CELL_FLAG_WATERED << 12);
    public static final int CELL_FLAG_DIRTY                                     = (CELL_FLAG_WATERED << 13);

    public static final int CELL_FLAG_REMOVED                                   = (CELL_FLAG_WATERED << 14); // removed but
    // the
    // item of the
    // cell still there

    public static final int ITEM_FLAG_NONE                                    =  0x0;
    /**
     * Item flag bits: each constant below, including the literal BANK 0x4000, HOSPITAL 0x8000 and
     * GROUND_LAYER 0x80000, takes its own bit from 0 to 19, so they combine with OR and are tested
     * with AND.
     */
    public static final int ITEM_FLAG_FENCE                                   =  0x1;
    public static final int ITEM_FLAG_SHOWS_CONSTRUCTION                      =  0x2;
    public static final int ITEM_FLAG_LOOT                                    =  0x4;
    public static final int ITEM_FLAG_STORABLE                                =  (ITEM_FLAG_FENCE<<3);
    public static final int ITEM_FLAG_OBSTACLE                                =  (ITEM_FLAG_FENCE<<10);
    public static final int ITEM_FLAG_VIRTUAL                                 =  (ITEM_FLAG_FENCE<<11);

    public static final int ITEM_FLAG_ROAD                                    =  (ITEM_FLAG_FENCE<<4);
    public static final int ITEM_FLAG_RIVER                                   =  (ITEM_FLAG_FENCE<<5);
    public static final int ITEM_FLAG_PATH                                    =  (ITEM_FLAG_FENCE<<17);
    public static final int ITEM_FLAG_SPECIAL                                 =  (ITEM_FLAG_FENCE<<16);

    public static final int ITEM_FLAG_FOREVER                                 =  (ITEM_FLAG_FENCE<<7);

    public static final int ITEM_FLAG_FAST                                    =  (ITEM_FLAG_FENCE<<6);
    public static final int ITEM_FLAG_HAS_NIGHT_IMAGE                         =  (ITEM_FLAG_FENCE<<13);
    public static final int ITEM_FLAG_RANDOMIZE                               =  (ITEM_FLAG_FENCE<<8);
    public static final int ITEM_FLAG_EASY                                    =  (ITEM_FLAG_FENCE<<9);

    public static final int ITEM_FLAG_BANK                                    = 0x4000;
    public static final int ITEM_FLAG_HOSPITAL                                = 0x8000;

    /**
     * The item is in ground layer.
     */
    public static final int ITEM_FLAG_GROUND_LAYER                            = 0x80000;

    public static final int ITEM_FLAG_ROLLING_INCOME                           = (ITEM_FLAG_FENCE<<18);

    public static final int ITEM_FLAG_CONSUMABLE                              = (ITEM_FLAG_FENCE<<12);

    /**
     * Reward type codes stored in rewardType; isUnlockable accepts only NONE and AVATAR_ITEM.
     */
    public static final int ITEM_REWARD_TYPE_NONE = 0;
    public static final int ITEM_REWARD_TYPE_EXPAND_BOARD = 1;
    public static final int ITEM_REWARD_TYPE_SPEND_CASH = 2;
    public static final int ITEM_REWARD_TYPE_FERTILIZER = 3;
    public static final int ITEM_REWARD_TYPE_FERTILIZE_ALL = 4;
    public static final int ITEM_REWARD_TYPE_CRATE = 5;
    public static final int ITEM_REWARD_TYPE_GATHER_HELPER = 6;
    public static final int ITEM_REWARD_TYPE_REFILL_ENERGY = 7;
    public static final int ITEM_REWARD_TYPE_TOOL = 8;
    public static final int ITEM_REWARD_TYPE_AVATAR_ITEM = 9;
    public static final int ITEM_REWARD_TYPE_AFFECT_STAT = 12;
    public static final int ITEM_REWARD_TYPE_PACK = 13;
    public static final int ITEM_REWARD_TYPE_GIFT_FAVOR = 14;
    public static final int ITEM_REWARD_TYPE_SPEND_FOOD = 15;

    public static final int ITEM_CATEGORY_HABITAT = 4;
    public static final int ITEM_COLOR_RED = 1;
    public static final int ITEM_COLOR_ORANGE = 2;
    public static final int ITEM_COLOR_YELLOW = 3;
    public static final int ITEM_COLOR_GREEN = 4;
    public static final int ITEM_COLOR_BLUE = 5;
    public static final int ITEM_COLOR_PURPLE = 6;
    public static final int ITEM_COLOR_BROWN = 7;
    public static final int ITEM_COLOR_DARKGRAY = 8;
    public static final int ITEM_COLOR_LIGHTGRAY = 9;

    /**
     * CLEARED is special-cased in two places: cursorKey forces a 1x1 key for it, and
     * getCostForAction reads the clear cost from this item's definition.
     */
    public static final int ITEM_ID_CLEARED = 2;
    public static final int ITEM_ID_HARVESTED = 3;

    public static final int ITEM_CREATION_TIME = 30;

    public static final int ITEM_CHAIN_TYPE_ROAD = 1;
    public static final int ITEM_CHAIN_TYPE_RIVER = 2;
    public static final int ITEM_NOT_CHAINABLE = 0;

    /**
     * Rotation indices 0 to 3 match the order of ROTATION_STRINGS, the four slots filled by
     * rotations() and the values getRotation returns.
     */
    public static final int ROTATION_SW = 0;
    public static final int ROTATION_SE = 1;
    public static final int ROTATION_NE = 2;
    public static final int ROTATION_NW = 3;
    public static final String[] ROTATION_STRINGS = new String[] {"SW", "SE", "NE", "NW"};

    public static final int QUEST_LOCKED_MIN_LEVEL_VALUE = 1000;

    /**
     * Filled lazily by loadById only; the other methods call GameContext.instance() each time.
     */
    private static GameContext gameContext;

    public int id;
    /**
     * Defaults to -1 until set; isConstructablePart compares this value.
     */
    public int category                                         = -1;
    public int group;
    public int subcategory                                      = -1;
    public int subgroup;
    public int flags;
    public String name;
    public String imagePath;
    public String previewImagePath;
    public int width;
    public int height;
    public int maturity;
    public int minLevel;
    public long income;
    public long cost;
    public long sellingPrice;
    public int population;
    public int happiness;
    public int harvestExperience;
    public int experience;
    public int completeFp;
    public boolean featured;
    public int maxAllowed;
    public Object animationTimings;
    public int defense;
    public int offense;
    public int food;
    /**
     * A non-empty map makes isConstructable true; rotated variants read it through parts(), which
     * goes to the base item.
     */
    public StormHashMap parts;              // parts of a multi-building that is eventually built.
    public int expiryTime;
    public int harvestedItemId;
    public int requiredFood;
    public int energy;
    public int requiredEnergy;
    public int favorCost;
    public int requirementItemId;
    public String helpText;
    public int lifespan;
    public int buildFertilizeCost;
    public int buildMaturity;
    public int minGroupSize;
    public int requiredToolId;
    public StormHashMap info;
    public int rewardType;
    public int rewardValue;
    public int rewardValue2;
    public int itemChainType;               // if non zero, indicates that the item can be chained with another item
    // of the same type
    public String namePlural;
    public StormHashMap itemView                                = new StormHashMap();
    public StormHashMap croppedImageInfo;
    public int color;
    /**
     * The stage count splits experience into equal shares in preparationExperience, and each
     * stage's postPreparation entry decides whether getPreprocessingStageCount counts it.
     */
    public ArrayList<StormHashMap> preparationStages;
    public int quantity;
    public int casualtyRate;
    public boolean moveToFront;
    /**
     * Set on the first cursorKey call and never cleared, so later changes to width or height do
     * not change the key.
     */
    private String _cursorKey                                   = null;
    /**
     * Reported by unlockFp() only while isUnlockable holds; otherwise callers see 0.
     */
    private int unlockFp;               // How much does it cost to unlock?

    public int displayOrder;        // What should the item order be in market toolbar, etc.

    public int restoreFp;

    /**
     * Built once from itemView by getOffset; offsetSet marks that the build has happened.
     */
    private Vertex offset                                       = null;
    private boolean offsetSet                                   = false;

    public ItemBase() { }


    public void setUnlockFp(int unlockFp) { this.unlockFp = unlockFp; }
    /**
     * Integer.valueOf throws NumberFormatException for text that is not a decimal integer.
     */
    public void setUnlockFp(String unlockFp) { this.unlockFp = Integer.valueOf(unlockFp); }

    /**
     * Nothing can be unlocked during the tutorial or when gem unlocks are turned off; after those
     * checks only reward types NONE and AVATAR_ITEM qualify.
     */
    private boolean isUnlockable() {
        if (TutorialParser.instance().isUserInTutorial()) { return false; }
        if (!RootAppBase.HAS_UNLOCK_FOR_GEMS()) return false;

        if (rewardType == ITEM_REWARD_TYPE_NONE) return true;
        if (rewardType == ITEM_REWARD_TYPE_AVATAR_ITEM) return true;    // avatar items can be unlocked for gems

        return false;
    }
    /**
     * Checks the base id, so all rotations of an item share one unlock; a listed id still reads as
     * locked whenever isUnlockable is false.
     */
    public boolean isUnlocked() {
        List<Integer> unlockedItemIds = GameContext.instance().userInfo.unlockedItemIds;
        return isUnlockable() && unlockedItemIds != null &&
                unlockedItemIds.indexOf(getUnrotatedItemId()) >= 0;
    }

    /**
     * Force unlock.
     */
    public void forceUnlock() {
        // Creates the list on first use and appends the base id without checking for an existing
        // entry, which isUnlocked does not need since it only tests indexOf >= 0.
        UserInfo userInfo = GameContext.instance().userInfo;
        if (userInfo.unlockedItemIds == null) {
            userInfo.unlockedItemIds = new ArrayList<>();
        }
        userInfo.unlockedItemIds.add(getUnrotatedItemId());
    }

    /**
     * Unlockable items report the configured price and all others report 0, which lets tryUnlock
     * compare the balance against this value directly.
     */
    public int unlockFp() {
        if (isUnlockable()) {
            return this.unlockFp;
        } else {
            return 0;
        }
    }

    /**
     * Try to unlock this item for favor points. See if enough favor points are available, and if so
     * spend and unlock.
     *
     * @return True if unlocked.
     */
    public boolean tryUnlock() {
        UserInfo userInfo = GameContext.instance().userInfo;
        // Example: with favorAmount 50 and unlockFp 30, the balance drops to 20 and
        // totalSpentFavorPoints rises by 30. The change event records this item's own id while
        // forceUnlock records the base id, and forceUnlock runs last so isUnlocked stays false
        // until the spending has been recorded.
        if (!isUnlocked() && isUnlockable() && userInfo.favorAmount >= unlockFp()) {
            userInfo.favorAmount -= unlockFp();
            userInfo.totalSpentFavorPoints += unlockFp();
            UserAchievement.increaseRankIfNeeded(60, true, true);
            ChangeEvent.UnlockItem unlockItem = new ChangeEvent.UnlockItem();
            unlockItem.time = GameContext.instance().now();
            unlockItem.itemId = id;
            GameContext.instance().addChangeEvent(unlockItem);
            forceUnlock();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a cursor size key from the pixel size in 120-pixel cells: the whole part, then two
     * digits of fraction with trailing zeros dropped. Width 180 gives 1 and (60*100)/120 = 50,
     * trimmed to 5; height 120 gives 1 and 0; the key is "1_5x1". Width 150 gives fraction 25, and
     * 240 by 240 gives "2x2".
     */
    public String cursorKey() {
        if (_cursorKey == null) {
            int boardCellSize = 120;
            int xScaleDecimal = (int)(width/(float)boardCellSize);
            int xScaleFrac = (int)((width%boardCellSize*100)/(float)boardCellSize);
            while (xScaleFrac > 0 && (xScaleFrac%10)==0) {
                xScaleFrac = xScaleFrac/10;
            }
            int yScaleDecimal = (int)(height/(float)boardCellSize);
            int yScaleFrac = (int)((height%boardCellSize*100)/(float)boardCellSize);
            while (yScaleFrac > 0 && (yScaleFrac%10)==0) {
                yScaleFrac = yScaleFrac/10;
            }
            if (id == ITEM_ID_CLEARED) {
                xScaleDecimal = 1;
                yScaleDecimal = 1;
                xScaleFrac = 0;
                yScaleFrac = 0;
            }
            // A fraction appears after its whole part only when it is non-zero, joined by "_"
            // before or after the "x".
            if (xScaleFrac == 0 && yScaleFrac == 0) {
                _cursorKey = xScaleDecimal + "x" + yScaleDecimal;
            } else if (xScaleFrac == 0) {
                _cursorKey = xScaleDecimal + "x" + yScaleDecimal + "_" + yScaleFrac;
            } else if (yScaleFrac == 0) {
                _cursorKey = xScaleDecimal + "_" + xScaleFrac + "x" + yScaleDecimal;
            } else {
                _cursorKey = xScaleDecimal + "_" + xScaleFrac + "x" + yScaleDecimal + "_" + yScaleFrac;
            }
        }
        return _cursorKey;
    }


    public boolean updatesFrame() {
        return false;
    }


    /**
     * Picks the base id by priority: subgroup if positive, else group if positive, else the item's
     * own id.
     */
    public int getUnrotatedItemId()
    {
        if (subgroup > 0) {
            return subgroup;
        }
        else if (this.group > 0) {
            return group;
        }
        else {
            return id;
        }
    }


    /**
     * Both items must be chainable and share the same chain type, so a road (1) never chains with
     * a river (2).
     */
    public boolean canChainWith(Item neighbor) {
        return (this.isChainable()
                && neighbor.isChainable()
                && (this.itemChainType == neighbor.itemChainType));
    }

    public boolean isChainable() {
        return itemChainType != ITEM_NOT_CHAINABLE;
    }

    public boolean isRoad() {
        return (flags & ITEM_FLAG_ROAD) == ITEM_FLAG_ROAD;
    }

    public boolean isRiver() {
        return (flags & ITEM_FLAG_RIVER) == ITEM_FLAG_RIVER;
    }

    public boolean isFence() {
        return (flags & ITEM_FLAG_FENCE) != 0;
    }

    public boolean isLoot() {
        return (flags & ITEM_FLAG_LOOT) == ITEM_FLAG_LOOT;
    }

    public boolean isPath() {
        return (flags & ITEM_FLAG_PATH) == ITEM_FLAG_PATH;
    }

    public boolean isGroundLayerItem()
    {
        return (flags & ITEM_FLAG_GROUND_LAYER) == ITEM_FLAG_GROUND_LAYER;
    }

    /**
     * Returns null both when the items map is not loaded yet and when no item has that id.
     */
    public static Item loadById(int itemId) {
        if (gameContext == null) {
            gameContext = GameContext.instance();
        }
        HashMap<Integer, Item> itemsHashMap = gameContext.items;
        if (itemsHashMap != null) {
            return itemsHashMap.get(itemId);
        } else {
            return null;
        }
    }

    public boolean isEasy() {
        return (flags & ITEM_FLAG_EASY) != 0;
    }

    public List<String> maturityStrings() {
        return maturityStrings(maturity);
    }

    /**
     * Picks the largest unit the raw seconds reach and rounds up in that unit, returning the
     * number and the unit label as two strings. For example 90 gives ["2", "Mins"], 3600 gives
     * ["1", "Hr"], and 3599 gives ["60", "Mins"] because the unit is chosen before rounding.
     */
    public static List<String> maturityStrings(int maturity) {
        String maturitySingle = null;
        String maturityPlural = null;
        
        if (maturity < 60) {
            maturitySingle = String.valueOf(maturity);
            maturityPlural = maturity == 1 ? "Sec" : "Secs";
        } else if (maturity < 3600) {
            int singleMaturity = (int)Math.ceil(maturity/(double)60);
            maturitySingle = String.valueOf(singleMaturity);
            maturityPlural = singleMaturity == 1 ? "Min" : "Mins";
        } else if (maturity < 86400) {
            int singleMaturity = (int)Math.ceil(maturity/(double)3600);
            maturitySingle = String.valueOf(singleMaturity);
            maturityPlural = singleMaturity == 1 ? "Hr" : "Hrs";
        } else {
            int singleMaturity = (int)Math.ceil(maturity/(double)86400);
            maturitySingle = String.valueOf(singleMaturity);
            maturityPlural = singleMaturity == 1 ? "Day" : "Days";
        }

        List<String> ret = new ArrayList<String>(2);
        ret.add(maturitySingle);
        ret.add(maturityPlural);
        return ret;
    }

    /**
     * Subtracts the experience already given by the preparation stages. For example experience 100
     * with 3 stages gives shares of floor(100/4) = 25, and the net is 100 - 75 = 25. The result is
     * always a one-element list.
     */
    public List<Integer> netFinishExperience() {
        List<Integer> ret = new ArrayList<Integer>();
        if (preparationStages != null && !preparationStages.isEmpty()) {
            ret.add(experience-preparationStages.size()*preparationExperience());
        } else {
            ret.add(experience);
        }
        return ret;
    }

    /**
     * With preparation stages, placing the item gives one share (25 in the example above). Without
     * stages, constructable items give 0 and all others give their full experience.
     */
    public int addToWorldExperience() {
        if (preparationStages != null && !preparationStages.isEmpty()) {
            return preparationExperience();
        } else {
            return isConstructable() ? 0 : experience;
        }
    }

    /**
     * Divides by the stage count plus one, so the final step gets a share as well.
     */
    public int preparationExperience() {
        if (preparationStages != null && !preparationStages.isEmpty()) {
            return (int)Math.floor(experience/(preparationStages.size()+1.0d));
        } else {
            return 0;
        }
    }

    /**
     * Integer result of 120 / height: height 40 gives 3, 50 gives 2, and 120 gives 1. Heights
     * above 120 or below 1 give 1, which also avoids dividing by zero.
     */
    public int getZWorldPointDenominator() {
        int heightToCheck = height;
        if (heightToCheck > 120 || heightToCheck < 1) {
            return 1;
        } else {
            return (int) (120 / heightToCheck);
        }
    }

    /**
     * Same rule as the Z denominator, using width.
     */
    public int getXWorldPointDenominator() {
        int widthToCheck = width;
        if (widthToCheck > 120 || widthToCheck < 1) {
            return 1;
        } else {
            return (int) (120 / widthToCheck);
        }
    }


    public boolean isCrop() {
        return false;
    }


    public boolean isHarvestable() {
        return false;
    }

    public boolean isSpecialFactory() {
        return false;
    }

    public boolean isFactory() {
        return false;
    }

    public boolean isEnergyRefill() {
        return false;
    }

    public boolean isChair() {
        return false;
    }

    public boolean isRack() {
        return false;
    }

    public boolean isMakeUpStation() {
        return false;
    }

    public boolean isServiceBuilding() {
        return false;
    }

    public boolean isTree() {
        return false;
    }


    public boolean isDoor() {
        return false;
    }

    public boolean isDisplay() {
        return false;
    }

    public boolean isCollection() {
        return false;
    }

    public boolean isDiningTable() {
        return false;
    }

    public boolean isAnimal() {
        return false;
    }


    public boolean allowRollingIncome() {
        return (flags & ITEM_FLAG_ROLLING_INCOME) != 0;
    }

    /**
     * The tutorial check comes first, so items are never storable during the tutorial whatever
     * their flags are.
     */
    public boolean isStorable() {
        if (TutorialParser.instance().isUserInTutorial()) {
            return false;
        }
        return (flags & ITEM_FLAG_STORABLE) != 0;
    }

    /**
     * Needs more than one entry in rotations(); a standalone item returns just itself and is not
     * rotatable.
     */
    public boolean isRotatable() {
        if (TutorialParser.instance().isUserInTutorial()) { return false; }
        return this.rotations().size() > 1;
    }

    public long incomePerUnit() {
        return income;
    }

    /**
     * Clearing is priced from the cleared item's cost, not from this item's own cost.
     */
    public long getCostForAction(int actionType) {
        switch (actionType) {
            case GameMode.GameActionMarket:
            case GameMode.GameActionPutInWorld:
                return cost;
            case GameMode.GameActionClear:
                return loadById(ITEM_ID_CLEARED).cost;
            default:
                return 0;
        }
    }

    public int getFavorCostForAction(int actionType) {
        switch (actionType) {
            case GameMode.GameActionMarket:
            case GameMode.GameActionPutInWorld:
            case GameMode.GameActionClear:
                return favorCost;
            default:
                return 0;
        }
    }

    public int getNumInStorage() {
        return BoardManager.instance().numberOfItemsInStorage(getUnrotatedItemId());
    }

    public boolean isGroundTile() {
        return false;
    }

    public boolean isWallTile() {
        return false;
    }

    public boolean isWallDecoration() {
        return false;
    }

    public boolean isFood() {
        return false;
    }


    public String avatarLocationKey() {
        return null;
    }

    /**
     * Base id plus 100 per rotation; for example base 500 at rotation 2 gives 700, the inverse of
     * getRotation.
     */
    public int getRotatedItemId(int rotationNumber) {
        return getUnrotatedItemId() + rotationNumber * 100;
    }

    public boolean canWater() { return false; }

    /**
     * Returns the variants in slot order SW, SE, NE, NW with empty slots dropped. A second item in
     * a slot that is already filled goes after the four slots, and which one keeps the slot
     * depends on the order of the items HashMap. Items match when both their group and their
     * subgroup equal this item's.
     */
    public ArrayList<Item> rotations() {
        ArrayList<Item> validRotations = new ArrayList<>();
        if (group == 0 || subgroup == 0) {    // a standalone item thats not rotatable
            validRotations.add((Item)this);
            return validRotations;
        }
        ArrayList<Item> allRotations = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            allRotations.add(null);
        }
        for (Map.Entry<Integer, Item> entry : GameContext.instance().items.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Item &&
                    ((Item) value).group == this.group &&
                    ((Item) value).subgroup == this.subgroup) {
                int itemRotation = ((Item) value).getRotation();
                if (allRotations.get(itemRotation) == null) {
                    allRotations.set(itemRotation, (Item)value);
                } else {
                    allRotations.add((Item)value);   //multiple pieces in the same rotation add it at the end to
                    // catch these later
                }
            }
        }
        for (Item item : allRotations) {
            if (item != null) {
                validRotations.add(item);
            }
        }
        return validRotations;
    }

    /**
     * Steps from the base id in 100s. For example subgroup 500 with id 700 gives 2, and an id that
     * is none of base, base+100, base+200 or base+300 gives 0.
     */
    public int getRotation() {
        int base = getUnrotatedItemId();
        int itemRotation = 0;
        for (int i = 0; i < 4; i++) {
            if (this.id == base) {
                return itemRotation;
            }
            itemRotation ++;
            base += 100;
        }
        return 0;
    }

    /**
     * Rotated variants return the parts map of the base item loaded by id.
     */
    public StormHashMap parts() {
        int baseId = getUnrotatedItemId();
        if (baseId == id) {
            return this.parts;
        }
        return loadById(baseId).parts();
    }

    /**
     * Moves to the next entry of rotations(), wrapping from the last back to the first. Returns
     * null when this item is not found in that list.
     */
    public Item getRotatedItem() {
        ArrayList<Item> rotations = rotations();
        int index = rotations.indexOf(this);
        if (index < 0) {
            return null;
        }
        else if (index+1 < rotations.size()) {
            return rotations.get(index+1);
        } else {
            return rotations.get(0);
        }
    }

    /**
     * Counts only stages whose postPreparation is false.
     */
    public int getPreprocessingStageCount() {
        int ret = 0;
        if (preparationStages != null && preparationStages.size() > 0) {
            for (StormHashMap stage : preparationStages) {
                if (!stage.getBoolean("postPreparation")) {
                    ret ++;
                }
            }
        }
        return ret;
    }

    public float getMaturityMultiplier() {
        return 1;
    }


    /**
     * Seconds until expiryTime, rounded up in the largest unit reached; 1440*60 is one day. For
     * example 5400 seconds left gives ceil(1.5) = 2, so "2 hours left". A time of zero or less
     * gives "".
     */
    public String getTimeLeft() {
        int timeLeft = expiryTime - GameContext.instance().now();
        if (timeLeft <= 0) return "";
        if (timeLeft < 60) {
            return timeLeft + (timeLeft == 1 ? " second" : " seconds") + " left";
        } else if (timeLeft < 3600) {
            timeLeft = (int) Math.ceil(timeLeft/60.f);
            return timeLeft + (timeLeft == 1 ? " min" : " mins") + " left";
        } else if (timeLeft < 1440*60) {
            timeLeft = (int) Math.ceil(timeLeft/3600.f);
            return timeLeft + (timeLeft == 1 ? " hour" : " hours") + " left";
        } else {
            timeLeft = (int) Math.ceil(timeLeft/(86400.f));
            return timeLeft + (timeLeft == 1 ? " day" : " days") + " left";
        }
    }

    /**
     * Reads offsetX, offsetY and offsetZ from itemView on the first call only, and passes the
     * cached value through Vertex.make on each return.
     */
    public Vertex getOffset() {
        if (!offsetSet) {
            offset = Vertex.make(
                    itemView.getFloat("offsetX"),
                    itemView.getFloat("offsetY"),
                    itemView.getFloat("offsetZ")
            );
            offsetSet = true;
        }
        return Vertex.make(offset);
    }

    public float getOffsetConfirm() {
        return itemView.getFloat("offsetConfirm");
    }

    public float getOffsetDetail() {
        return itemView.getFloat("offsetDetail");
    }

    /**
     * Keeps items whose minLevel equals level exactly, that cost no favor and that the market
     * reports as visible. The result follows the order of the items HashMap.
     */
    public static List<Item> loadItemsAtLevel(int level) {
        List<Item> returnList = new ArrayList<>();
        GameContext gameContext = GameContext.instance();

        for ( Map.Entry<Integer, Item> entry : gameContext.items.entrySet()) {
            if (entry.getValue().minLevel == level &&
                            entry.getValue().favorCost == 0 &&
                            MarketActivityBase.staticIsItemVisible(entry.getValue())) {
                returnList.add(entry.getValue());
            }
        }

        return returnList;
    }

    /**
     * Sorts items by display order. When enabled for the user's level, items flagged
     * with moveToFront come first.
     */
    public static void sortByDisplayOrder(List<Object> itemsList) {

        Collections.sort(itemsList, new Comparator<Object>() {

            @Override
            public int compare(Object lhs, Object rhs) {
                if (lhs instanceof Item && rhs instanceof Item) {
                    GameContext context = GameContext.instance();
                        if (context.appConstants.moveCurrentLevelItemsToTheFront &&
                                (context.userInfo.getLevel() >= context.appConstants.minLevelToMoveItemsToTheFront)) {
                            if (((Item) lhs).moveToFront != ((Item) rhs)
                                    .moveToFront) {
                                return ((Item) lhs).moveToFront ? -1 : 1;
                            }
                    }

                    return ((Item)lhs).displayOrder - ((Item)rhs).displayOrder;
                }
                return 0;
            }
        });
    }

    /**
     * Looks up the mastery configs by this item's own id as a string, not by the base id.
     */
    public boolean hasItemMastery() {
        HashMap<String, ArrayList<ItemMastery>> itemMasteryConfigs = GameContext.instance().itemMastery;
        if (itemMasteryConfigs != null && itemMasteryConfigs.get(String.valueOf(this.id)) != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasVariations() {
        return getVariations().size() > 1;
    }

    public boolean hasNightImage() {
        return (ItemBase.ITEM_FLAG_HAS_NIGHT_IMAGE == (flags & ItemBase.ITEM_FLAG_HAS_NIGHT_IMAGE));
    }

    public int itemLevel() {
        return ItemUpgradeHelper.instance().itemLevel(getUnrotatedItemId());
    }

    public int baseItemLevel() {
        return ItemUpgradeHelper.instance().baseItemLevel(getUnrotatedItemId());
    }

    public Item baseItem() {
        return ItemUpgradeHelper.instance().baseItem(getUnrotatedItemId());
    }

    public Item upgradedItem() {
        return ItemUpgradeHelper.instance().upgradedItem(getUnrotatedItemId());
    }

    public boolean isItemUpgradeAvailable() {
        return false;
    }

    /**
     * Collects the items in this group whose subgroup equals their own id, meaning one base item
     * per subgroup. Group 0 gives an empty list, and hasVariations needs more than one entry.
     */
    public ArrayList<Item> getVariations() {
        ArrayList<Item> ret = new ArrayList<>();
        if (group == 0) {
            return ret;
        }
        GameContext gameContext = GameContext.instance();
        for (Map.Entry<Integer, Item> entry : gameContext.items.entrySet()) {
            Item item = entry.getValue();
            if (item.group == group && item.subgroup == item.id) {
                ret.add(item);
            }
        }
        return ret;
    }

    public boolean showsConstruction() {
        return (flags & ITEM_FLAG_SHOWS_CONSTRUCTION) != 0;
    }

    public boolean isConstructablePart() {
        return category == 22;
    }

    /**
     * Constructable means a non-null, non-empty parts map, read from this item itself rather than
     * through parts().
     */
    public boolean isConstructable() {
        return parts != null && parts.size() > 0;
    }

    public boolean isContract() {
        return false;
    }

    public boolean isVirtual() {
        return ((flags & ItemBase.ITEM_FLAG_VIRTUAL) == ItemBase.ITEM_FLAG_VIRTUAL);
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps number formatting the same on every device locale.
        return String.format(Locale.ENGLISH, "Item(%s,cat=%d,sub=%d))", name, category, subcategory);
    }

    /**
     * Reads "product_id" from the info map, or returns null when there is no info map.
     */
    public String productId() {
        if (info != null) {
            return info.getString("product_id");
        } else {
            return null;
        }
    }

}
