/*
 * Supplies the single ActionQueue and picks the time value for each queued action. It returns zero
 * for putting in the world, selling and storage, 1.5 for harvesting a dish-category item, and 0.8
 * for everything else.
 */
package com.belratix.app.controllers.helpers;

import com.belratix.app.model.Item;
import com.belratix.dolphin.controllers.helpers.ActionQueueBase;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.model.ItemBase;

public class ActionQueue extends ActionQueueBase {
    private static ActionQueue instance;

    public static ActionQueue instance() {
        if (instance == null) {
            instance = new ActionQueue();
        }
        return instance;
    }

    @Override
    public float timeForWrapperCore(ActionWrapper wrapper) {
        boolean shouldWaitForAnimation = false;
        switch (wrapper.action) {
            case GameMode.GameActionPutInWorld:
            case GameMode.GameActionSell:
            case GameMode.GameActionStorage:
                return 0.0f;
            case GameMode.GameActionHarvest:
                // category 10 items get a longer animation
                if (ItemBase.loadById(wrapper.itemId).category == Item.ITEM_CATEGORY_DISH) {
                    shouldWaitForAnimation = true;
                }
                break;
            default: 
                break;
        }
        if (shouldWaitForAnimation) {
            return 1.5f;
        } else {
            return 0.8f;
        }
    }
}
