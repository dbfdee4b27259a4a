/*
 * Models game actions as event objects that each flatten themselves into one comma-separated line
 * through csv(). The abstract base holds version, time, x, z and collectionItemId, and every line
 * starts with version and time. Most nested subclasses override csv() outright and write a fixed
 * short code followed by their own fields in a set order. GrantVideoAdsReward and
 * FertilizeCellWithRewardedVideoAds instead build on the base csv(), which takes the code from
 * abbreviation(). Callers fill the public fields first and then call csv(); booleans are written
 * as 1 or 0, and strings are written as given, except in SetAvatar.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.Cell;
import com.belratix.base.util.StormUtil;
import com.belratix.dolphin.utilities.PurchaseManager;

import java.util.List;
import java.util.Locale;

/**
 * Base of every event type here; csv() only reads the public fields, so they must be filled in
 * before it is called.
 */
public abstract class ChangeEvent {
    /**
     * Always the first field of every csv() line in this file, written as a plain decimal int.
     */
    public int version;
    /**
     * Always the second field of every csv() line; an int, unlike the long millisecond value
     * HarvestHabitatCell writes as a field of its own.
     */
    public int time;

    /**
     * Tile coordinate that subclasses write only when their csv() includes it; events such as
     * StartQuest or BuyItem leave x and z out, so values set there never reach the line.
     */
    public int x;
    /**
     * Paired with x; the wall events write only one of the two, with ReplaceWallz using z alone.
     */
    public int z;
    public int collectionItemId;

    /**
     * Gives the short code that the base csv() puts third; this default calls StormUtil.S8Assert
     * with false and a message, then returns a placeholder, so any subclass that relies on the
     * base csv() overrides it.
     */
    protected String abbreviation() {
        StormUtil.S8Assert(false, "subclass of ChangeEvent must implement abbreviation()");
        return "DEFAULT_ABBR";
    }

    /**
     * Builds version,time,code with no trailing comma, so subclasses that extend it append each
     * extra field with a leading comma; version 3, time 120 and code grfrva give 3,120,grfrva.
     */
    public String csv() {
        String renderable = version + "," + time + "," + abbreviation();
        return renderable;
    }

    // --------------------------------------
    // X-Land
    /**
     * Adds cell to a tile
     *
     * ...,a,x,z,itemId
     */
    public static class AddCell extends ChangeEvent {
        /**
         * Item placed on the tile at x,z; written last, after the coordinates.
         */
        public int itemId;

        @Override
        public String csv() {
            // Version 2, time 50, x 4, z 7 and itemId 300 give 2,50,a,4,7,300.
            return version + "," + time + ",a," + x + "," + z + "," + itemId;
        }
    }
    /**
     * Prepares a non-water cell from worldMap for updating on a tile
     *
     * ...,pc,x,z,itemId
     */
    public static class PrepareCell extends ChangeEvent {
        public int itemId;

        @Override
        public String csv() {
            return version + "," + time + ",pc," + x + "," + z + "," + itemId;
        }
    }
    /**
     * Updates cell itemId to newItemId on a tile
     *
     * ...,u,x,z,oldItemId,newItemId
     */
    public static class UpdateCell extends ChangeEvent {
        /**
         * Item currently on the cell, written before newItemId so the line reads old item then new
         * item.
         */
        public int itemId;
        public int newItemId;

        @Override
        public String csv() {
            // Version 1, time 10, x 3, z 5, itemId 20 and newItemId 21 give 1,10,u,3,5,20,21.
            return version + "," + time + ",u," + x + "," + z + "," + itemId + "," + newItemId;
        }
    }
    /**
     * Start building process
     *
     * ...,sfc,x,z,itemId,secondaryItemId
     */
    public static class StartContractCell extends ChangeEvent {
        public int itemId;
        public int secondaryItemId;

        @Override
        public String csv() {
            // The secondary item follows the primary itemId, giving six fields after version and
            // time.
            return version + "," + time + ",sfc," + x + "," + z + "," + itemId + "," + secondaryItemId;
        }
    }
    /**
     * Cancel building process
     *
     * ...,cfc,x,z,itemId
     */
    public static class CancelContractCell extends ChangeEvent {
        public int itemId;

        @Override
        public String csv() {
            return version + "," + time + ",cfc," + x + "," + z + "," + itemId;
        }
    }
    /**
     * Harvest restaurant contract cell
     *
     * ...,hcfc,x,z,itemId,counterX,counterZ
     */
    public static class HarvestRestaurantContractCell extends ChangeEvent {
        /**
         * The cell being harvested; the counter position that follows is a second tile, written as
         * its own x,z pair.
         */
        public int itemId;
        public int counterX;
        public int counterZ;

        @Override
        public String csv() {
            // Cell position and item come first, then the counter coordinates, e.g. x 2, z 2,
            // itemId 9, counterX 4, counterZ 1 give ...,hcfc,2,2,9,4,1.
            return version + "," + time + ",hcfc," + x + "," + z + "," + itemId + "," + counterX + "," + counterZ;
        }
    }
    /**
     * Harvest contract cell
     *
     * ...,hfc,x,z,itemId
     */
    public static class HarvestContractCell extends ChangeEvent {
        public int itemId;

        @Override
        public String csv() {
            return version + "," + time + ",hfc," + x + "," + z + "," + itemId;
        }
    }

    /**
     * Clears contract cell
     *
     * ...,clearfc,x,z,itemId
     */
    public static class ClearContractCell extends ChangeEvent {
        public int itemId;

        @Override
        public String csv() {
            return version + "," + time + ",clearfc," + x + "," + z + "," + itemId;
        }
    }
    /**
     * Serve item from inventory
     *
     * ...,sifi,x,z,itemId
     */
    public static class ServeItemFromInventory extends ChangeEvent {
        public int itemId;

        @Override
        public String csv() {
            return version + "," + time + ",sifi," + x + "," + z + "," + itemId;
        }
    }
    /**
     * Prepares contract cell for upgrade
     *
     * ...,pfc,x,z,itemId
     */
    public static class PrepareContractCell extends ChangeEvent {
        public int itemId;

        @Override
        public String csv() {
            return version + "," + time + ",pfc," + x + "," + z + "," + itemId;
        }
    }
    /**
     * Moves cell
     *
     * ...,m,x,z,itemId,newX,newZ,newItemId
     */
    public static class MoveCell extends ChangeEvent {
        /**
         * Item at the source tile x,z; the destination tile and the item placed there follow in
         * newX, newZ and newItemId.
         */
        public int itemId;
        public int newX;
        public int newZ;
        public int newItemId;

        @Override
        public String csv() {
            // Source triple then destination triple; x 1, z 2, itemId 10, newX 5, newZ 6,
            // newItemId 10 give ...,m,1,2,10,5,6,10.
            return version + "," + time + ",m," + x + "," + z + "," + itemId + "," + newX + "," + newZ + "," + newItemId;
        }
    }
    /**
     * Harvest cell
     *
     * ...,h,x,z,itemId
     */
    public static class HarvestCell extends ChangeEvent {
        public int itemId;

        @Override
        public String csv() {
            return version + "," + time + ",h," + x + "," + z + "," + itemId;
        }
    }
    /**
     * Sell cell
     *
     * ...,s,x,z,itemId
     */
    public static class SellCell extends ChangeEvent {
        public int itemId;

        @Override
        public String csv() {
            return version + "," + time + ",s," + x + "," + z + "," + itemId;
        }
    }
    /**
     * X-Land wall decoration sell
     *
     * ...,swd,x,wallType
     */
    public static class SellWallDecoration extends ChangeEvent {
        /**
         * Kind of wall the decoration sits on, written after x; z is not part of this line.
         */
        public int wallType;

        @Override
        public String csv() {
            // Only x and wallType are written, so a wall decoration is located by one coordinate
            // plus its wall kind.
            return version + "," + time + ",swd," + x + "," + wallType;
        }
    }
    /**
     * X-Land wall decoration store
     *
     * ...,stw,x,wallType
     */
    public static class StoreWallDecoration extends ChangeEvent {
        public int wallType;

        @Override
        public String csv() {
            // Same two-field layout as the wall sell event, differing only in the stw code.
            return version + "," + time + ",stw," + x + "," + wallType;
        }
    }
    /**
     * X-Land Displays board of the given board type.
     *
     * ...,dbce,profileId,boardType
     */
    public static class DisplayBoard extends ChangeEvent {
        /**
         * Profile whose board is shown; written as given, so a null becomes the text null and a
         * comma inside would split it into two fields.
         */
        public String boardOwnerProfileId;
        public int boardType;

        @Override
        public String csv() {
            // No coordinates here: the line ends with the owner profile id and the board type.
            return version + "," + time + ",dbce," + boardOwnerProfileId + "," + boardType;
        }
    }

    // Old farm or City template
    /**
     * Fertilize cell
     *
     * ...,f,x,z,itemId,cost
     */
    public static class FertilizeCell extends ChangeEvent {
        public int itemId;
        /**
         * Cost paid for the fertilize, written last after the cell triple.
         */
        public int fertilizeCost;

        @Override
        public String csv() {
            return version + "," + time + ",f," + x + "," + z + "," + itemId + "," + fertilizeCost;
        }
    }
    /**
     * Fertilize a specific building
     *
     * ...,fb,x,z,itemId
     */
    public static class FertilizeBuilding extends ChangeEvent {
        public int itemId;

        @Override
        public String csv() {
            return version + "," + time + ",fb," + x + "," + z + "," + itemId;
        }
    }
    /**
     * Fertilize all the cells
     *
     * ...,fa
     */
    public static class FertilizeAll extends ChangeEvent {
        @Override
        public String csv() {
            // Only the three leading fields are written; coordinates and other base fields are
            // left out.
            return version + "," + time + ",fa";
        }
    }
    /**
     * Fertilize the given cells for a variable cost
     *
     * ...,favc,count,x,z,itemId,...,cost
     */
    public static class FertilizeAllWithVariableCost extends ChangeEvent {
        public int fertilizeCost;
        /**
         * Cells written as x,z,itemId triples; a null list is treated like an empty one.
         */
        public List<Cell> cellsFertilized;

        @Override
        public String csv() {
            // The count comes right after the code, so a reader knows how many triples follow
            // before the trailing cost; a null list counts as 0.
            String renderable = String.format(Locale.ENGLISH, "%d,%d,favc,%d", version, time, cellsFertilized == null ? 0 : cellsFertilized.size());
            StringBuilder b = new StringBuilder(renderable);
            // With a null or empty list no triples are appended and the line goes straight from
            // count to cost.
            if (cellsFertilized != null) {
                for (Cell cell : cellsFertilized) {
                    // Locale.ENGLISH is passed so %d prints the numbers in the same form whatever
                    // the device's default locale is.
                    b.append(String.format(Locale.ENGLISH, ",%d,%d,%d", cell.x, cell.z, cell.itemId));
                }
            }

            // The cost always closes the line; version 7, time 100, cells (1,2,10) and (3,4,11),
            // cost 5 give 7,100,favc,2,1,2,10,3,4,11,5.
            b.append(String.format(Locale.ENGLISH, ",%d", fertilizeCost));
            return b.toString();
        }
    }
    /**
     * Gathers all watered buildings
     *
     * ...,gawb
     */
    public static class GatherAllWateredBuildings extends ChangeEvent {
        @Override
        public String csv() {
            // Fixed three-field line; the event carries no data beyond version and time.
            return version + "," + time + ",gawb";
        }
    }
    /**
     * Gathers all animal trees
     *
     * ...,gaat
     */
    public static class GatherAllAnimalsTrees extends ChangeEvent {
        @Override
        public String csv() {
            return version + "," + time + ",gaat";
        }
    }
    /**
     * Stores a cell
     *
     * ...,st,x,z,itemId
     */
    public static class StoreCell extends ChangeEvent {
        public int itemId;

        @Override
        public String csv() {
            // Store and unstore share the x,z,itemId layout and differ only in the code st or ust.
            return version + "," + time + ",st," + x + "," + z + "," + itemId;
        }
    }
    /**
     * Unstores a cell
     *
     * ...,ust,x,z,itemId
     */
    public static class UnstoreCell extends ChangeEvent {
        public int itemId;

        @Override
        public String csv() {
            return version + "," + time + ",ust," + x + "," + z + "," + itemId;
        }
    }
    /**
     * Sets the user info
     *
     * ...,user,setting,value
     */
    public static class UserInfo extends ChangeEvent {
        public String setting;
        public String value;

        @Override
        public String csv() {
            // Setting and value are concatenated as is, so a null prints as null and any comma
            // inside them adds a field to the line.
            return version + "," + time + ",user," + setting + "," + value;
        }
    }
    /**
     * Modify state cell
     *
     * ...,msc,x,z,itemId,delta
     */
    public static class ModifyStateCell extends ChangeEvent {
        public int itemId;
        /**
         * Signed change applied to the cell's state; a negative value is written with its minus
         * sign.
         */
        public int delta;

        @Override
        public String csv() {
            return version + "," + time + ",msc," + x + "," + z + "," + itemId + "," + delta;
        }
    }
    /**
     * ClearCounterCell
     * (also known as ccc)
     *
     * ...,ccc,x,z,itemId
     */
    public static class ClearCounterCell extends ChangeEvent {
        public int itemId;

        @Override
        public String csv() {
            return version + "," + time + ",ccc," + x + "," + z + "," + itemId;
        }
    }
    /**
     * UseEnergyItem
     * (also known as uei)
     *
     * ...,uei,itemId
     */
    public static class UseEnergyItem extends ChangeEvent {
        public int itemId;

        @Override
        public String csv() {
            // Only the item id follows the code; the energy item is not tied to a tile.
            return version + "," + time + ",uei," + itemId;
        }
    }
    /**
     * StartQuest
     * (also known as sq for start quest)
     *
     * ...,sq,questId
     */
    public static class StartQuest extends ChangeEvent {
        public int questId;

        @Override
        public String csv() {
            return version + "," + time + ",sq," + questId;
        }
    }
    /**
     * SkipQuestTask
     * (also known as sqt for skip quest task)
     *
     * ...,sqt,questId,taskIndex,skipCost
     */
    public static class SkipQuestTask extends ChangeEvent {
        public int questId;
        public int taskIndex;
        public int skipCost;

        @Override
        public String csv() {
            // The quest id, the index of the skipped task and the cost paid, in that order.
            return version + "," + time + ",sqt," + questId + "," + taskIndex + "," + skipCost;
        }
    }
    /**
     * QuestAction
     * ...,qa,questId,itemId
     */
    public static class QuestAction extends ChangeEvent {
        public int questId;
        public int itemId;

        @Override
        public String csv() {
            return version + "," + time + ",qa," + questId + "," + itemId;
        }
    }
    /**
     * QuestTask
     * ...,qt,taskType,value,questId,taskIndex
     */
    public static class QuestTask extends ChangeEvent {
        public int taskType;
        public int value;
        public int questId;
        public int taskIndex;

        @Override
        public String csv() {
            // The task type and value are written before the quest id and task index, unlike
            // SkipQuestTask, which starts with the quest id.
            return version + "," + time + ",qt," + taskType + "," + value + "," + questId + "," + taskIndex;
        }
    }
    /**
     * FinishExpiredQuest
     * ...,feqc,questId,buyReward
     */
    public static class FinishExpiredQuest extends ChangeEvent {
        public int questId;
        public boolean buyReward;

        @Override
        public String csv() {
            // The boolean becomes 1 for true and 0 for false, so the field is always numeric.
            return version + "," + time + ",feqc," + questId + "," + (buyReward ? 1 : 0);
        }
    }

    /**
     * DevicePerformanceStats
     * ...,dps,averageFrameRate,frameRateDeviation,worstFrameRate,bestFrameRate,numberOfFrameRateSamples
     */
    public static class DevicePerformanceStats extends ChangeEvent {
        public int averageFrameRate;
        public int frameRateDeviation;
        public int worstFrameRate;
        public int bestFrameRate;
        public int numberOfFrameRateSamples;

        @Override
        public String csv() {
            // Five integer stats in a fixed order: average, deviation, worst, best, then sample
            // count.
            return version + "," + time + ",dps," + averageFrameRate + "," + frameRateDeviation + "," + worstFrameRate + "," + bestFrameRate + "," + numberOfFrameRateSamples;
        }
    }
    /**
     * QuestCompleted
     * ...,qc,questId
     */
    public static class QuestCompleted extends ChangeEvent {
        public int questId;

        @Override
        public String csv() {
            return version + "," + time + ",qc," + questId;
        }
    }
    /**
     * UnlockItem
     * ...,ui,itemId
     */
    public static class UnlockItem extends ChangeEvent {
        public int itemId;

        @Override
        public String csv() {
            return version + "," + time + ",ui," + itemId;
        }
    }
    /**
     * CheckForItemCountAchievement
     * ...,cfica,newRanks
     */
    public static class CheckForItemCountAchievement extends ChangeEvent {
        public int newRanks;

        @Override
        public String csv() {
            return version + "," + time + ",cfica," + newRanks;
        }
    }
    /**
     * UnlockSlot
     * ...,usce
     */
    public static class UnlockSlot extends ChangeEvent {

        @Override
        public String csv() {
            // Fixed three-field line with no payload.
            return version + "," + time + ",usce";
        }
    }
    /**
     * BuildConstructable
     * ...,bc,x,z,itemId
     */
    public static class BuildConstructable extends ChangeEvent {
        public int itemId;

        @Override
        public String csv() {
            return version + "," + time + ",bc," + x + "," + z + "," + itemId;
        }
    }
    /**
     * BuyAllConstructableParts
     * ...,bacp,itemId
     */
    public static class BuyAllConstructableParts extends ChangeEvent {
        public int itemId;

        @Override
        public String csv() {
            return version + "," + time + ",bacp," + itemId;
        }
    }
    /**
     * BuyItem
     * ...,bi,itemId,quantity
     */
    public static class BuyItem extends ChangeEvent {
        public int itemId;
        public int quantity;

        @Override
        public String csv() {
            return version + "," + time + ",bi," + itemId + "," + quantity;
        }
    }
    /**
     * BuyPart
     * ...,bp,itemId,quantity,constructableId
     */
    public static class BuyPart extends ChangeEvent {
        public int itemId;
        public int quantity;
        public int constructableId;

        @Override
        public String csv() {
            // The constructable the part belongs to comes last, after the item and quantity.
            return version + "," + time + ",bp," + itemId + "," + quantity + "," + constructableId;
        }
    }
    /**
     * SellEquipment
     * ...,se,itemId,quantity
     */
    public static class SellEquipment extends ChangeEvent {
        public int itemId;
        public int quantity;

        @Override
        public String csv() {
            return version + "," + time + ",se," + itemId + "," + quantity;
        }
    }
    /**
     * AcceptGift
     * ...,ag,giftId
     */
    public static class AcceptGift extends ChangeEvent {
        public String giftId;

        @Override
        public String csv() {
            // Gift ids are strings and are written unchanged.
            return version + "," + time + ",ag," + giftId;
        }
    }
    /**
     * IgnoreGift
     * ...,ig,giftId
     */
    public static class IgnoreGift extends ChangeEvent {
        public String giftId;

        @Override
        public String csv() {
            return version + "," + time + ",ig," + giftId;
        }
    }
    /**
     * UpgradeHabitat
     * ...,uh,itemId,withFavor
     */
    public static class UpgradeHabitat extends ChangeEvent {
        public int itemId;
        public boolean withFavor;

        @Override
        public String csv() {
            // withFavor is written as 1 or 0 after the item id.
            return version + "," + time + ",uh," + itemId + "," + (withFavor ? 1 : 0);
        }
    }
    /**
     * BuyAnimal
     * ...,ba,itemId,withFavor
     */
    public static class BuyAnimal extends ChangeEvent {
        public int itemId;
        public boolean withFavor;

        @Override
        public String csv() {
            return version + "," + time + ",ba," + itemId + "," + (withFavor ? 1 : 0);
        }
    }
    /**
     * BreedAnimal
     * ...,bac,itemId,slot
     */
    public static class BreedAnimal extends ChangeEvent {
        public int itemId;
        /**
         * The slot being bred into follows the animal item id.
         */
        public int slot;

        @Override
        public String csv() {
            return version + "," + time + ",bac," + itemId + "," + slot;
        }
    }
    /**
     * CrossBreedAnimal
     * ...,cbac,childId,parent1Id,parent2Id,pen
     */
    public static class CrossBreedAnimal extends ChangeEvent {
        public int childId;
        public int parent1Id;
        public int parent2Id;
        public int pen;

        @Override
        public String csv() {
            // Child first, then both parents, then the pen, e.g. child 30, parents 11 and 12, pen
            // 2 give ...,cbac,30,11,12,2.
            return version + "," + time + ",cbac," + childId + "," + parent1Id + "," + parent2Id + "," + pen;
        }
    }
    /**
     * UnlockPen
     * ...,up,pen
     */
    public static class UnlockPen extends ChangeEvent {
        public int pen;

        @Override
        public String csv() {
            return version + "," + time + ",up," + pen;
        }
    }
    /**
     * ClearAnimal
     * ...,cac,slot
     */
    public static class ClearAnimal extends ChangeEvent {
        public int slot;

        @Override
        public String csv() {
            return version + "," + time + ",cac," + slot;
        }
    }
    /**
     * CollectAnimal
     * ...,ca,slot
     */
    public static class CollectAnimal extends ChangeEvent {
        public int slot;

        @Override
        public String csv() {
            return version + "," + time + ",ca," + slot;
        }
    }
    /**
     * FertilizeAnimal
     * ...,fan,slot
     */
    public static class FertilizeAnimal extends ChangeEvent {
        public int slot;

        @Override
        public String csv() {
            return version + "," + time + ",fan," + slot;
        }
    }
    /**
     * ClearCrossBreedAnimal
     * ...,ccbac,pen
     */
    public static class ClearCrossBreedAnimal extends ChangeEvent {
        public int pen;

        @Override
        public String csv() {
            return version + "," + time + ",ccbac," + pen;
        }
    }
    /**
     * CollectCrossBreedAnimal
     * ...,ccba,x,z,pen
     */
    public static class CollectCrossBreedAnimal extends ChangeEvent {
        public int pen;

        @Override
        public String csv() {
            // Unlike the other pen-based events, this one also writes the tile x,z before the pen.
            return version + "," + time + ",ccba," + x + "," + z + "," + pen;
        }
    }
    /**
     * FertilizeCrossBreedAnimal
     * ...,fcban,pen
     */
    public static class FertilizeCrossBreedAnimal extends ChangeEvent {
        public int pen;

        @Override
        public String csv() {
            return version + "," + time + ",fcban," + pen;
        }
    }
    /**
     * FeedAnimal
     * ...,fac,itemId
     */
    public static class FeedAnimal extends ChangeEvent {
        public int itemId;

        @Override
        public String csv() {
            return version + "," + time + ",fac," + itemId;
        }
    }
    /**
     * SetAvatar (commas in the avatar are replaced by dots)
     * ...,sa,avatar
     */
    public static class SetAvatar extends ChangeEvent {
        public String avatar;

        @Override
        public String csv() {
            // String.replaceAll takes a regex, and "," matches only literal commas, which become
            // dots so the avatar stays one field; avatar must be non-null here, since the method
            // is called on it.
            return version + "," + time + ",sa," + avatar.replaceAll(",", ".");
        }
    }
    /**
     * Redeem Ensemble
     *
     * ...,rec,id
     */
    public static class RedeemEnsemble extends ChangeEvent {
        public int ensembleId;

        @Override
        public String csv() {
            return version + "," + time + ",rec," + ensembleId;
        }
    }
    /**
     * Refill meter
     *
     * ...,rm,delta
     */
    public static class RefillMeter extends ChangeEvent {
        public int delta;

        @Override
        public String csv() {
            return version + "," + time + ",rm," + delta;
        }
    }

    // ------------------------------------------------------------------
    // Music
    // ------------------------------------------------------------------
    public static class BoardMusicGenre extends ChangeEvent {
        public int musicGenre;

        @Override
        public String csv() {
            // The genre is written as an int after the bmg code.
            return version + "," + time + ",bmg," + musicGenre;
        }
    }

    // ------------------------------------------------------------------
    // Ground
    // ------------------------------------------------------------------
    /**
     * HarvestGroundTile
     * ...,hgt,x,z
     */
    public static class HarvestGroundTile extends ChangeEvent {
        @Override
        public String csv() {
            // Only the tile coordinates are written; no item id is needed for a ground tile.
            return version + "," + time + ",hgt," + x + "," + z;
        }
    }
    public static class WaterGroundTile extends ChangeEvent {
        /**
         * Profile written after the coordinates, as is; a null prints as null.
         */
        public String profileId;

        @Override
        public String csv() {
            return version + "," + time + ",wgt," + x + "," + z + "," + profileId;
        }
    }
    /**
     * Replaces the ground tile at a tile; charged tells whether it was bought
     *
     * ...,rg,x,z,itemId,charged
     */
    public static class ReplaceGround extends ChangeEvent {
        public int itemId;
        public boolean charged;

        @Override
        public String csv() {
            // charged is written as 1 or 0 after the new ground item id.
            return version + "," + time + ",rg," + x + "," + z + "," + itemId + "," + (charged ? 1 : 0);
        }
    }

    // ------------------------------------------------------------------
    // Walls
    // ------------------------------------------------------------------
    /**
     * Replaces the tile or decoration at x on the x wall
     *
     * ...,rwx,x,itemId,charged
     */
    public static class ReplaceWallx extends ChangeEvent {
        public int itemId;
        public boolean charged;

        @Override
        public String csv() {
            // Only x is written, as the position along the x wall, followed by the item and the
            // charged flag as 1 or 0.
            return version + "," + time + ",rwx," + x + "," + itemId + "," + (charged ? 1 : 0);
        }
    }
    /**
     * Replaces the tile or decoration at z on the z wall
     *
     * ...,rwz,z,itemId,charged
     */
    public static class ReplaceWallz extends ChangeEvent {
        public int itemId;
        public boolean charged;

        @Override
        public String csv() {
            // The mirror of ReplaceWallx: z is the position along the z wall, and x is not
            // written.
            return version + "," + time + ",rwz," + z + "," + itemId + "," + (charged ? 1 : 0);
        }
    }

    // ------------------------------------------------------------------
    // Neighbors
    // ------------------------------------------------------------------
    /**
     * Waters a cell on the visited board of profileId
     *
     * ...,w,x,z,itemId,profileId
     */
    public static class WaterCell extends ChangeEvent {
        public int itemId;
        public String profileId;

        @Override
        public String csv() {
            // The cell triple comes first, then the profile id of the board being visited.
            return version + "," + time + ",w," + x + "," + z + "," + itemId + "," + profileId;
        }
    }
    /**
     * Joins the group of profileId
     *
     * ...,agi,profileId
     */
    public static class AcceptGroupInvite extends ChangeEvent {
        public String profileId;

        @Override
        public String csv() {
            // The line ends with the profile id, written unchanged.
            return version + "," + time + ",agi," + profileId;
        }
    }

    public static class PerformAction extends ChangeEvent {
        public String action;

        @Override
        public String csv() {
            // The action string is written raw after the pace code.
            return version + "," + time + ",pace," + action;
        }
    }

    public static class MicroTappable extends ChangeEvent {
        public int tappableId;

        @Override
        public String csv() {
            return version + "," + time + ",mtce," + tappableId;
        }
    }

    public static class MoveCitizen extends ChangeEvent {
        public int itemId;
        public int citizenId;

        @Override
        public String csv() {
            // Tile and building item first, then the citizen id.
            return version + "," + time + ",mci," + x + "," + z + "," + itemId + "," + citizenId;
        }
    }

    public static class MoveCitizenFromCellToCell extends ChangeEvent {
        public int itemId;
        public int citizenItemId;
        public int citizenId;
        public int newX;
        public int newZ;
        public int newItemId;
        /**
         * Written last and unchanged, so a comma inside the name would add a field after
         * newItemId.
         */
        public String name;

        @Override
        public String csv() {
            // Source tile and item, citizen item and id, destination tile and item, then the name:
            // ten fields after the code in total.
            return version + "," + time + ",mcfctcce," + x + "," + z + "," + itemId + "," + citizenItemId + "," + citizenId +
                    "," + newX + "," + newZ + "," + newItemId + "," + name;
        }
    }

    public static class CitizenNameChange extends ChangeEvent {
        public int citizenId;
        public String changedName;

        @Override
        public String csv() {
            // The new name is written as given after the citizen id.
            return version + "," + time + ",cncce," + citizenId + "," + changedName;
        }
    }

    public static class SellCitizen extends ChangeEvent {
        public int citizenId;

        @Override
        public String csv() {
            return version + "," + time + ",fbci," + citizenId;
        }
    }

    public static class TradeCitizenEgg extends ChangeEvent {
        public int itemId;

        @Override
        public String csv() {
            // Standard x,z,itemId layout under the tcece code.
            return version + "," + time + ",tcece," + x + "," + z + "," + itemId;
        }
    }

    public static class HarvestHabitatCell extends ChangeEvent {
        public int itemId;
        /**
         * Wall-clock time in milliseconds as a long, written in full as the last field, separately
         * from the int time field.
         */
        public long nowInMilliseconds;

        @Override
        public String csv() {
            // x 2, z 3, itemId 50 and nowInMilliseconds 1000 give ...,hh,2,3,50,1000.
            return version + "," + time + ",hh," + x + "," + z + "," + itemId + "," + nowInMilliseconds;
        }
    }

    public static class BuyCitizenToRoost extends ChangeEvent {
        public int itemId;
        public int citizenItemId;

        @Override
        public String csv() {
            // The roost cell triple is followed by the item id of the citizen being bought.
            return version + "," + time + ",bctr," + x + "," + z + "," + itemId + "," + citizenItemId;
        }
    }

    public static class FertilizeContract extends ChangeEvent {
        public int itemId;
        public int fertilizeCost;

        @Override
        public String csv() {
            // Same layout as FertilizeCell, differing only in the code fccc.
            return version + "," + time + ",fccc," + x + "," + z + "," + itemId + "," + fertilizeCost;
        }
    }

    public static class FertilizeMetamorphosis extends ChangeEvent {
        public int itemId;
        public int fertilizeCost;

        @Override
        public String csv() {
            // Same layout as FertilizeContract, differing only in the code fm.
            return version + "," + time + ",fm," + x + "," + z + "," + itemId + "," + fertilizeCost;
        }
    }
    /*
     * Feed Citizen
     */
    public static class FeedCitizen extends ChangeEvent {
        public int citizenId;

        @Override
        public String csv() {
            // Only the citizen id is written; no tile position.
            return version + "," + time + ",fcc," + citizenId;
        }
    }

    public static class UpgradeAndMoveCell extends ChangeEvent {
        public int itemId;
        public int newX;
        public int newZ;
        public int newItemId;

        @Override
        public String csv() {
            // Same six-field layout as MoveCell under the um code: source tile and item, then
            // destination tile and new item.
            return version + "," + time + ",um," + x + "," + z + "," + itemId +
                    "," + newX + "," + newZ + "," + newItemId;
        }
    }
    // --------------------------------------
    // Gameplay events
    /**
     * ClearCell
     *
     * ...,ccce,x,z,itemId
     */
    public static class ClearCell extends ChangeEvent {
        public int itemId;

        @Override
        public String csv() {
            // Standard x,z,itemId layout under the ccce code.
            return version + "," + time + ",ccce," + x + "," + z + "," + itemId;
        }
    }

    /**
     * FertilizeExpansion
     *
     * ...,fe,expansionId,fertilizeCost
     */
    public static class FertilizeExpansion extends ChangeEvent {
        public int expansionId;
        public int fertilizeCost;

        @Override
        public String csv() {
            // Expansion id then cost; no tile coordinates.
            return version + "," + time + ",fe," + expansionId + "," + fertilizeCost;
        }
    }

    /**
     * AddExpansion
     *
     * ...,ae,expansionId,withFavor
     */
    public static class AddExpansion extends ChangeEvent {
        public int expansionId;
        public boolean withFavor;

        @Override
        public String csv() {
            // withFavor is written as 1 or 0 after the expansion id.
            return version + "," + time + ",ae," + expansionId + "," + (withFavor ? 1 : 0);
        }
    }

    /**
     * Buy Missing Equipments for a mission
     *
     * ...,bme,missionId
     */
    public static class BuyMissingEquipments extends ChangeEvent {
        public int missionId;

        @Override
        public String csv() {
            return version + "," + time + ",bme," + missionId;
        }
    }

    /**
     * Hospital Restore
     *
     * ...,hrce,cost
     */
    public static class HospitalRestore extends ChangeEvent {
        /**
         * A long, so costs beyond the int range are written in full.
         */
        public long cost;

        @Override
        public String csv() {
            return version + "," + time + ",hrce," + cost;
        }
    }


    /**
     * Bank Balance
     *
     * ...,bbce,amount
     */
    public static class BankBalance extends ChangeEvent {
        public long amount;

        @Override
        public String csv() {
            // A long amount, written in full decimal, may be negative.
            return version + "," + time + ",bbce," + amount;
        }
    }

    /**
     * DoMission
     *
     * ...,dmc,areaId,missionId
     */
    public static class DoMission extends ChangeEvent {
        public int areaId;
        public int missionId;

        @Override
        public String csv() {
            // Area id comes before mission id.
            return version + "," + time + ",dmc," + areaId + "," + missionId;
        }
    }

    /**
     * Counter
     *
     * ...,cc,payload
     */
    public static class Counter extends ChangeEvent {
        public String payload;

        @Override
        public String csv() {
            // The payload goes in raw, so any commas in it become extra fields that a reader has
            // to expect.
            return version + "," + time + ",cc," + payload;
        }
    }

    /**
     * UseSkillPoint
     *
     * ...,uspc,offense,defense,maxEnergy,maxStamina,maxHealth
     */
    public static class UseSkillPoint extends ChangeEvent {
        public int offenseNumIncrement;
        public int defenseNumIncrement;
        public int maxEnergyNumIncrement;
        public int maxStaminaNumIncrement;
        public int maxHealthNumIncrement;

        @Override
        public String csv() {
            // Increments in fixed order: offense, defense, max energy, max stamina, max health.
            return version + "," + time + ",uspc," + offenseNumIncrement + "," + defenseNumIncrement +
                    "," + maxEnergyNumIncrement + "," + maxStaminaNumIncrement + "," + maxHealthNumIncrement;
        }
    }

    /**
     * Interstitial Ad seen
     *
     * ..., iasce
     */
    public static class InterstitialAdsSeenChangeEvent extends ChangeEvent {
        @Override
        public String csv() {
            // No payload; the line is just version, time and the code, with no space before it.
            return version + "," + time + ",iasce";
        }
    }

    /**
     * Suppress Interstitial Ads
     *
     * ...,siace,placement
     */
    public static class SuppressInterstitialAdsChangeEvent extends ChangeEvent {
        public int placement;

        @Override
        public String csv() {
            // The placement is written as an int after the code.
            return version + "," + time + ",siace," + placement;
        }
    }

    /**
     * Tracker key/value
     *
     * ...,trackerce, key, value
     */
    public static class TrackerChangeEvent extends ChangeEvent {
        public String key;
        public String value;

        @Override
        public String csv() {
            // Key and value are joined with bare commas, no spaces, and written unchanged.
            return version + "," + time + ",trackerce," + key + "," + value;
        }
    }

    /**
     * GrantWelcomeCoinFromRewardedVideoAds
     *
     * ...,gwcfrvac, coinAmount, bucketId
     */
    public static class GrantWelcomeCoinFromRewardedVideoAdsChangeEvent extends ChangeEvent {
        public long coinAmount;
        public long bucketId;

        @Override
        public String csv() {
            // Both values are longs, written in full decimal.
            return version + "," + time + ",gwcfrvac," + coinAmount + "," + bucketId;
        }
    }

    /**
     * FertilizeCellWithRewardedVideoAds
     *
     * ...,fcwrva,x,z,itemId,startTime,bucketId
     */
    public static class FertilizeCellWithRewardedVideoAds extends CellChangeEvent {
        /**
         * Appended after the x,z,itemId that CellChangeEvent writes.
         */
        public int startTime;
        public int bucketId;

        /**
         * Goes through CellChangeEvent.csv, which calls ChangeEvent.csv and so this class's
         * abbreviation(); version 1, time 9, x 2, z 3, itemId 40, startTime 5, bucketId 6 give
         * 1,9,fcwrva,2,3,40,5,6.
         */
        public String csv() {
            return super.csv() + "," + startTime + "," + bucketId;
        }

        /**
         * Needed because the base csv() takes the code from here; CellChangeEvent does not supply
         * one.
         */
        @Override
        protected String abbreviation() {
            return "fcwrva";
        }
    }

    /**
     * Grant Reward From Video Ads
     *
     * ...,grfrva
     */
    public static class GrantVideoAdsReward extends ChangeEvent {

        public int rewardId;
        public String rewardType;
        public int quantity;
        public int bucketId;
        public String rewardCode;
        public int placementId;
        public int sequenceId;
        public int startTimestamp;
        public int sequenceIndex;

        /**
         * Gives the code the base csv() writes third, so this event does not hit the base
         * placeholder.
         */
        @Override
        protected String abbreviation() {
            return "grfrva";
        }

        @Override
        public String csv() {
            // rewardType is written before rewardId, not in field order; version 4, time 8, type
            // coin, id 2, quantity 100, bucket 1, code abc, placement 3, sequence 7, start 60,
            // index 0 give 4,8,grfrva,coin,2,100,1,abc,3,7,60,0.
            return super.csv() + "," + rewardType + "," + rewardId + "," + quantity + "," + bucketId +
                    "," + rewardCode + "," + placementId + "," + sequenceId + "," + startTimestamp +
                    "," + sequenceIndex;
        }
    }

    /**
     * Buy Pack
     *
     * ...,bpac
     */
    public static class BuyPack extends ChangeEvent {
        public int packId;

        @Override
        public String csv() {
            // The pack id follows the bpac code.
            return version + "," + time + ",bpac," + packId;
        }
    }

    /*
     * Purchase of multiple objects that could not be afforded
     */
    public static class CantAffordMultipleObjects extends ChangeEvent {
        public PurchaseManager.PurchaseType type;
        public String currency;
        public List<Long> costs;
        public List<Integer> quantities;
        public List<Integer> objectIds;

        @Override
        public String csv() {
            // type goes in through string concatenation, so its string form is written and a null
            // type prints null.
            String changeEvent = version + "," + time + ",camo," + type + "," + currency;

            int offset = 0;
            // For this purchase type objectIds holds one extra leading id, written as its own
            // field; offset then shifts the pairing so that cost i goes with objectIds[i+1].
            if (type == PurchaseManager.PurchaseType.BUY_ALL_CONSTRUCTABLE) {
                // for this purchase type, the first objectId is sent on its own
                changeEvent += "," + objectIds.get(offset);
                offset++;
            }

            // Each entry is cost#quantity#objectId; quantities needs at least costs.size() items
            // and objectIds at least costs.size()+offset, e.g. type T, costs [50,20], quantities
            // [1,3], objectIds [900,11,12] give ...,camo,T,coins,900,50#1#11,20#3#12.
            for (int i = 0; i < costs.size(); i++) {
                changeEvent += "," + costs.get(i);
                changeEvent += "#" + quantities.get(i);
                changeEvent += "#" + objectIds.get(i + offset);
            }

            return changeEvent;
        }
    }

    /*
     * Purchase of an object that could not be afforded
     */
    public static class CantAffordObject extends ChangeEvent {
        public PurchaseManager.PurchaseType type;
        public String currency;
        public long cost;
        public int quantity;
        public List<Integer> objectIds;

        @Override
        public String csv() {
            // Cost and quantity are single values here, unlike the multiple-object event; the
            // object ids then follow as separate fields.
            String changeEvent = version + "," + time + ",cao," + type + "," + currency + "," + cost + "," + quantity;

            // Each id is added as its own field; with an empty list the line ends at quantity, and
            // the list must be non-null for the loop to run.
            for (Integer objectId : objectIds) {
                changeEvent += "," + objectId;
            }

            return changeEvent;
        }
    }

    // -----------------------------------------------------------------------------------
    // Foliage
    /**
     * Start the process of removing a foliage cell.
     *
     * ...,fsrce,x,z,itemId
     */
    public static class FoliageStartRemoval extends ChangeEvent {
        public int itemId;

        @Override
        public String csv() {
            // The three foliage steps share the x,z,itemId layout, differing only in fsrce, ffrce
            // and fcrce.
            return version + "," + time + ",fsrce," + x + "," + z + "," + itemId;
        }
    }

    /**
     * Fertilize the process of removing a foliage cell.
     *
     * ...,ffrce,x,z,itemId
     */
    public static class FoliageFertilizeRemoval extends ChangeEvent {
        public int itemId;

        @Override
        public String csv() {
            return version + "," + time + ",ffrce," + x + "," + z + "," + itemId;
        }
    }

    /**
     * Complete the process of removing a foliage cell.
     *
     * ...,fcrce,x,z,itemId
     */
    public static class FoliageCompleteRemoval extends ChangeEvent {
        public int itemId;

        @Override
        public String csv() {
            return version + "," + time + ",fcrce," + x + "," + z + "," + itemId;
        }
    }
    // -----------------------------------------------------------------------------------
    /**
     * Base for change events that send the cell position and item id after the abbreviation
     */
    private static class CellChangeEvent extends ChangeEvent {
        /**
         * Item at x,z; the subclass's fcwrva line writes it as the sixth field.
         */
        public int itemId;

        @Override
        public String csv() {
            // Appends x, z and itemId to the base line; because it is private, only classes nested
            // in ChangeEvent can extend it, and each of them supplies abbreviation().
            return super.csv() + "," + x + "," + z + "," + itemId;
        }
    }
    // -----------------------------------------------------------------------------------
}
