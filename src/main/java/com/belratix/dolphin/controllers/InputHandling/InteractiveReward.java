/*
 * Turns a game reward into either an immediate delegate callback or an animated pickup drawn by an
 * InteractiveRewardDriveStar. addReward grants experience and stored items at once. It then passes
 * the reward to the view when its type is enabled in the app constants' bit flags and a source
 * rectangle is given, and to the delegate otherwise. The bulk cancel and collect methods forward
 * each type to the view.
 */
package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.InteractiveRewardDriveStar;

public class InteractiveReward extends DriveModel
{
    /**
     * Each type is a single bit, so a set of enabled types fits in one int. For example, Cash and
     * Karma together are 1 | 8 = 9.
     */
    public enum RewardType {
        Cash(1 << 0),
        Experience(1 << 1),
        Collection(1 << 2),
        Karma(1 << 3),
        Food(1 << 4),
        Item(1 << 5);

        private int flag;

        RewardType(int f) {
            this.flag = f;
        }

        public int flag() { return this.flag; }

        /**
         * Yields the bit value, for example "4" for Collection, not the constant's name.
         */
        @Override
        public String toString() {
            return String.valueOf(flag);
        }
    }

    public interface Delegate {
        public void rewardCollected(RewardType rewardType, int rewardAmount);
    }

    private static InteractiveReward instance = null;
    public Delegate delegate;

    private static final int DEFAULT_CASH_REWARD_PILE_AMOUNT = 2000;
    public static int cashRewardPileAmount() {
        int amount = GameContext.instance().appConstants.cashRewardPileAmount;
        // A configured amount of 0 falls back to 2000. Any other value, negative included, is
        // returned as configured.
        return amount==0?DEFAULT_CASH_REWARD_PILE_AMOUNT:amount;
    }

    private static final int DEFAULT_REWARD_SHOWING_PERIOD = 15000;
    public static float rewardShowingPeriod() {
        float rewardShowingPeriod = GameContext.instance().appConstants.rewardShowingPeriod;
        // Zero or negative values fall back to 15000.
        return rewardShowingPeriod<=0?DEFAULT_REWARD_SHOWING_PERIOD:rewardShowingPeriod;
    }

    public static InteractiveReward instance() {
        if (instance == null) {
            instance = new InteractiveReward();
        }
        return instance;
    }

    public void addReward(RewardType rewardType, int rewardAmount, Cell sourceCell) {
        ItemBase sourceItem = (ItemBase)sourceCell.getItem();
        // Builds the source area in cell units. The cell's x and z become the rect's x and y, and
        // the item's size is divided by 120; for example, an item 240 by 120 covers 2 by 1.
        Rect sourceRect = new Rect();
        Vertex v=sourceCell.getPoint();
        sourceRect.x = v.x;
        sourceRect.y = v.z;
        sourceRect.width = sourceItem.width / 120.0f;
        sourceRect.height = sourceItem.height / 120.0f;

        addReward(rewardType, rewardAmount, sourceRect);
    }

    public void cancelAll() {
        // Collection is left out of this method and of the two bulk methods below.
        cancelAll(RewardType.Cash);
        cancelAll(RewardType.Experience);
        cancelAll(RewardType.Karma);
        cancelAll(RewardType.Food);
        cancelAll(RewardType.Item);
    }

    public void collectAll() {
        collectAll(RewardType.Cash);
        collectAll(RewardType.Experience);
        collectAll(RewardType.Karma);
        collectAll(RewardType.Food);
        collectAll(RewardType.Item);
    }

    public void instantlyCollectAll() {
        instantlyCollectAll(RewardType.Cash);
        instantlyCollectAll(RewardType.Experience);
        instantlyCollectAll(RewardType.Karma);
        instantlyCollectAll(RewardType.Food);
        instantlyCollectAll(RewardType.Item);
    }

    public InteractiveRewardDriveStar interactiveRewardDriveStar() {
        return (InteractiveRewardDriveStar)associatedView();
    }

    public boolean isEnabled(RewardType rewardType) {
        int flags = GameContext.instance().appConstants.rewardEnableFlags;
        return (rewardType.flag() & flags) != 0;
    }

    @Override
    public InteractiveRewardDriveStar driveStarInstanceForThisModel()
    {
        return new InteractiveRewardDriveStar(this);
    }

    public void cancelAll(RewardType rewardType) {
        interactiveRewardDriveStar().cancelAll(rewardType);        
    }

    public void collectAll(RewardType rewardType) {
        interactiveRewardDriveStar().collectAll(rewardType);
    }

    public void instantlyCollectAll(RewardType rewardType) {
        interactiveRewardDriveStar().instantlyCollectAll(rewardType);
    }

    public void addReward(RewardType rewardType, int rewardAmount, Rect sourceRect) {
        // Zero or negative amounts are dropped before anything is granted.
        if (rewardAmount <= 0) {
            return;
        }

        UserInfo userInfo = GameContext.instance().userInfo;

        // Experience and items are granted here whether or not an animation follows. Cash, karma
        // and food are only passed on with their amount.
        if (rewardType == RewardType.Experience) {
            userInfo.setExperience(userInfo.experience + rewardAmount, false);
        } else if (rewardType == RewardType.Item) {
            BoardManager.instance().storeItem(rewardAmount);
        }

        // The delegate is called whenever the type is disabled or no rectangle is given, so it
        // must be set before such rewards arrive.
        if (!isEnabled(rewardType) || sourceRect == null) {
            delegate.rewardCollected(rewardType, rewardAmount);
        } else {
            interactiveRewardDriveStar().showReward(rewardType, rewardAmount, sourceRect);
        }        
    }
}
