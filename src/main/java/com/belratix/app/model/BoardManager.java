/*
 * Adds the restaurant board's rules to the cafe board manager. Placing an item takes a stored copy
 * before buying one, and the seat search pairs a free chair with a clean, unreserved table.
 * Harvesting a stove moves its dish onto a counter instead of paying out: it flushes pending
 * quantity changes, asks serveItem for a counter, records a change event, grants rewards and
 * mastery, notifies the tutorial and quests, and then empties the stove. One lazily created
 * instance is shared through instance().
 */
package com.belratix.app.model;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsBase;
import com.belratix.base.util.rewardedvideo.applovin.AppLovinRewardedVideoAds;
import com.belratix.base.view.MessageDialogView;
import com.belratix.cafe.CafeBoardManager;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserAchievement;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.Wall;

public class BoardManager extends CafeBoardManager {
    private static BoardManager instance;

    public static BoardManager instance() {
        if (instance == null) {
            instance = new BoardManager();
        }
        return instance;
    }

    /**
     * A copy in storage is placed from there instead of being bought (canAddCell lets it through
     * without the price): it is unstored, as storage mode places it.
     */
    @Override
    public Cell addCell(Vertex position, int itemId) {
        // Example: with 2 copies of itemId in storage the test is 2 > 0, so unstore places one of
        // them and nothing is charged; at 0 the superclass places a bought one.
        return numberOfItemsInStorage(itemId) > 0 ? unstore(position, itemId) : super.addCell(position, itemId);
    }

    /**
     * The free {chair, table} nearest to the door: the chair has no avatar and the table is
     * neither reserved nor left dirty. Null when every table is taken.
     */
    public Cell[] findFreeTable(Wall.RestaurantDoor door) {
        Board board = Board.currentBoard();
        // With no board loaded there is nothing to search, so the result is null, the same as when
        // every table is taken.
        if (board == null) {
            return null;
        }
        // Pairs arrive as {chair, table} in the order tablesWithChairs gives for this door, and
        // the first free pair wins, so that order decides which table a guest gets.
        for (Cell[] pair : board.tablesWithChairs(door)) {
            Cell chair = pair[0];
            Cell table = pair[1];
            // A seated avatar, a reservation or the dirty bit each rules a pair out; flags is
            // tested as a bitmask, so other flag bits make no difference.
            if (chair.getAvatar() == null && !table.isTableReserved() && (table.flags & Cell.CELL_FLAG_DIRTY) == 0) {
                return pair;
            }
        }
        return null;
    }

    /**
     * Serving a cooked dish puts its servings on a counter (an empty one, or one already holding
     * the dish) instead of paying out: the money comes when avatars eat. Without such a counter
     * nothing is served and the stove keeps the dish.
     */
    @Override
    public boolean harvestContractCell(Cell cell) {
        // The check runs before anything changes, so a refused harvest leaves the board, the user
        // and the server events untouched.
        if (!canHarvestContractCell(cell)) return false;

        GameContext game = GameContext.instance();
        Item item = cell.getSecondaryItem();

        // Pending counter deltas go first so the server sees the counter as it is now.
        flushCachedQuantityChanges();
        // The dish's id and quantity are read from the stove here, before the stove is emptied
        // further down; null means no counter can take them.
        Cell counter = serveItem(item.id, item.quantity);
        if (counter == null) {
            MessageDialogView.getViewWithFailureMessage(CallCenter.getGameActivity(),
                    CallCenter.getGameActivity().getResources().getString(R.string.error_no_counter)).show();
            // Returning here keeps the stove's dish, state and timer as they were, so the harvest
            // can be tried again once a counter is free.
            return false;
        }

        // The event carries both the stove's and the receiving counter's coordinates, so the
        // server can apply the same move.
        ChangeEvent.HarvestRestaurantContractCell changeEvent = new ChangeEvent.HarvestRestaurantContractCell();
        changeEvent.time = game.now();
        changeEvent.x = cell.x;
        changeEvent.z = cell.z;
        changeEvent.itemId = cell.itemId;
        changeEvent.counterX = counter.x;
        changeEvent.counterZ = counter.z;
        game.addChangeEvent(changeEvent);

        UserInfo userInfo = game.userInfo;
        // A stove a neighbour helped pays the watering bonuses, as BoardManagerBase.harvestContractCell does.
        if (cell.isWatered()) {
            userInfo.karmaAmount += game.appConstants.waterHarvestKarmaBonus;
            InteractiveReward.instance().addReward(InteractiveReward.RewardType.Cash, game.appConstants.waterHarvestCashBonus, cell);
        }
        // Example: harvestExperience 20 on a watered stove gives 20 plus
        // waterHarvestExperienceBonus; on an unwatered stove it gives 20.
        InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience,
                item.harvestExperience + (cell.isWatered() ? game.appConstants.waterHarvestExperienceBonus : 0), cell);

        // Mastery goes to the dish in secondaryItemId, which is still set here and zeroed a few
        // lines below.
        UserInfo.GainMasteryResult result = userInfo.gainMastery(cell.secondaryItemId, game.appConstants.masteryPointsForHarvestingItem);
        showItemMasteryRankedUpDialog(result);

        TutorialParser.instance().harvestContract(item.id);
        QuestManager.instance().harvestContract(item);

        // The stove is emptied only after every reward and notice above has read its dish and
        // watered state; setting CELL_FLAG_NONE drops every flag bit at once.
        cell.secondaryItemId = 0;
        cell.state = 0;
        cell.setStartTime(0);
        cell.flags = Cell.CELL_FLAG_NONE;
        cell.refreshView();

        userInfo.totalHarvestings += 1;
        UserAchievement.increaseRankIfNeeded(10, true, true);

        // The harvest interstitial comes last, after all state changes and rewards are queued.
        AppLovinRewardedVideoAds.getInstance().playInterstitialForPlacement(RewardedVideoAdsBase.InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_HARVEST_CONTRACT.getValue(), CallCenter.getGameActivity());

        return true;
    }
}
