package com.belratix.app.model;

import com.belratix.app.view.ChairDriveStar;
import com.belratix.app.view.MultiItemDriveStar;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.CurrentBoardType;
import com.belratix.dolphin.view.GroundAndWallDriveStar;

import java.util.List;

/**
 * A restaurant cell. A stove holds the dish it cooks as secondary item: the dish's preparation
 * stages are worked through one by one (state counts the stages done), the pre-preparation ones
 * before its timer starts and the post-preparation ones after. A chair can hold the avatar seated
 * on it, and a table is reserved while an avatar walks to it.
 */
public class Cell extends CellBase {
    /**
     * The avatar seated on this chair; null while free, which findFreeTable checks.
     */
    protected Avatar avatar;
    protected boolean hideAvatar;
    /**
     * Set while an avatar walks here, so findFreeTable skips the table.
     */
    protected boolean tableReserved;

    public Cell(int x, int z, int itemId, int secondaryItemId, int state, int startTime, int flags, CurrentBoardType cellBoardType) {
        super(x, z, itemId, secondaryItemId, state, startTime, flags, cellBoardType);
    }

    public Cell(int x, int z, int itemId, int secondaryItemId, int state, int startTime, int flags) {
        super(x, z, itemId, secondaryItemId, state, startTime, flags);
    }

    public Cell(int x, int z, int itemId, int startTime, int flags) {
        super(x, z, itemId, startTime, flags);
    }

    public Cell(int x, int z, int itemId, int startTime) {
        super(x, z, itemId, startTime);
    }

    public Cell(Vertex point, int itemId) {
        super(point, itemId);
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public void setAvatar(Avatar avatar) {
        this.avatar = avatar;
    }

    public boolean isHideAvatar() {
        return hideAvatar;
    }

    public void setHideAvatar(boolean hideAvatar) {
        this.hideAvatar = hideAvatar;
    }

    public boolean isTableReserved() {
        return tableReserved;
    }

    public void setTableReserved(boolean tableReserved) {
        this.tableReserved = tableReserved;
    }

    /**
     * A dish without preparation stages counts zero, so readyToServe holds at once.
     */
    private int numberOfPrepStages() {
        List stages = getSecondaryItem().preparationStages;
        return (stages != null) ? stages.size() : 0;
    }

    /**
     * True while the next preparation step is the last one before the timer.
     */
    public boolean lastPrePrepStage() {
        int prePrepStages = numberOfPrePrepStages();
        // With 3 pre-preparation stages this is true at state 2; a dish without them never has
        // such a step.
        return secondaryItemId > 0 && prePrepStages > 0 && getState() == prePrepStages - 1;
    }

    /**
     * True while the next preparation step finishes the dish after its timer.
     */
    public boolean lastPostPrepStage() {
        int stages = numberOfPrepStages();
        // With 2 pre- and 3 post-preparation stages (5 in all) this is true at state 4; with no
        // post-preparation stages it is never true.
        return secondaryItemId > 0 && stages > numberOfPrePrepStages() && getState() == stages - 1;
    }

    @Override
    public boolean isPreprocessingCompleted() {
        return getState() >= numberOfPrePrepStages();
    }

    @Override
    public boolean readyToServe() {
        return getState() >= numberOfPrepStages();
    }

    /**
     * The timer only runs once the pre-preparation stages are done, and the post-preparation ones
     * must be done too before the dish is served. A dish finished now (fertilized) needs no wait;
     * spoiled food is recovered or thrown away, never served.
     */
    @Override
    public boolean canHarvestContract() {
        return isPreprocessingCompleted() && readyToServe() && !isDead()
                && (super.canHarvestContract() || (secondaryItemId > 0 && (flags & CELL_FLAG_FERTILIZED) != 0));
    }

    @Override
    public boolean canMove() {
        return !isInPreparation() && !isUnderConstruction() && !isBeingAdded();
    }

    /**
     * A table left dirty by an avatar can be cleaned.
     */
    @Override
    public boolean canClean() {
        return (flags & CELL_FLAG_DIRTY) != 0;
    }

    @Override
    public int cleanedItemId() {
        // Cleaning leaves the same item in place.
        return itemId;
    }

    /**
     * An empty stove opens the dish market.
     */
    @Override
    public boolean canShowMarket() {
        return getItem().isStove() && secondaryItemId <= 0 && !isBeingBuilt();
    }

    /**
     * A stove cooking or holding spoiled food, and a counter holding food, open their actions
     * (GameActivity.showContractActions).
     */
    @Override
    public boolean canShowActions() {
        if (getItem().isStove()) {
            // Progress strictly between 0 and 1: a stove not yet running or already done shows no
            // actions unless its food is spoiled.
            return secondaryItemId > 0 && isPreprocessingCompleted()
                    && (isDead() || (percentCompleted() > 0 && percentCompleted() < 1));
        }
        return (getItem().isCounter() && secondaryItemId > 0) || super.canShowActions();
    }

    @Override
    public boolean canTransitionToItemId(int itemId) {
        return !isInPreparation() && !isUnderConstruction() && !isBeingBuilt();
    }

    /**
     * The texture frame follows the progress: the first frame at the start, the last one when
     * complete; items with one texture always show it.
     */
    @Override
    public int frameId() {
        List textures = (List) getItem().itemView.get("textures");
        // No texture list counts as a single frame.
        int frames = (textures != null) ? textures.size() : 0;
        if (frames <= 1) {
            return 0;
        }
        // Truncated: with 4 frames, 0.5 complete gives frame 1 (from 1.5) and 1.0 gives frame 3.
        return (int) (percentCompleted() * (frames - 1));
    }

    @Override
    public DriveStar driveStarInstanceForThisModel() {
        Item item = getItem();
        // Floors, wallpaper and wall decorations: the cursor and the wall checks read their
        // orientation from this view.
        if (item.isGroundTile() || item.isWallTile() || item.isWallDecoration()) {
            return new GroundAndWallDriveStar(this);
        }
        if (item.isChair()) {
            return new ChairDriveStar(this);
        }
        if (item.isStove() || item.isCounter() || item.isDiningTable()) {
            return new MultiItemDriveStar(this);
        }
        return super.driveStarInstanceForThisModel();
    }
}
