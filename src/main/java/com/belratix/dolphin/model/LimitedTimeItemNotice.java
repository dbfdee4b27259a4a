/*
 * Lets a limited-time item notice show at once for free items; priced items must not be on a
 * foreign board and must be affordable or have a ready store before the base rule applies.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.DisplayNotice;
import com.belratix.base.util.StoreManager;

public class LimitedTimeItemNotice extends DisplayNotice {
    public int itemId;
    public int expiredTime;
    public String details;

    @Override
    public boolean readyToShow() {

        ItemBase itemToShow = ItemBase.loadById(itemId);

        if (itemToShow.favorCost == 0) {
            return true;
        }

        // A short balance blocks the notice only while the store cannot transact; for example cost
        // 50 with balance 20 continues when the store is ready.
        if (GameContext.instance().userInfo.favorAmount < itemToShow.favorCost) {
            if (!StoreManager.instance().readyForTransaction()) {
                return false;
            }
        }

        if (GameContext.instance().isCurrentBoardForeign()) {
            return false;
        }

        return super.readyToShow();
    }
}
