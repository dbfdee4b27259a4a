/*
 * Checks whether the player has enough cash, favor points or stored items for an action, and when
 * not, logs a change event and shows a matching dialog. The checkIfUserCanAfford overloads wrap a
 * single object id in a list and default quantity to 1 before reaching the list-taking form. That
 * form reads the balance through userCurrency, records the failure through singlePurchaseFailed
 * and passes the shortfall to displayMessage. Packs with a store product id are bought through
 * StoreManager with this object as delegate, and its response callback clears the processing flag
 * and shows a dialog. Other packs are paid for in game currency, and their cash, favor and item
 * contents are granted at once. All player state is read from and written to GameContext, and
 * callers reach the one shared object through instance().
 */
package com.belratix.dolphin.utilities;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.StormUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.view.RedeemDialogView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

// A singleton instance class helps to manage making and validating purchases
public class PurchaseManager implements StoreManager.Delegate
{
    // currencyTypes for purchases
    public enum CurrencyType
    {
        /**
         * Only CASH and FAVORPOINTS map to a balance in userCurrency; ITEMS reads as 0 there and
         * is checked against stored item counts by the items overload instead.
         */
        CASH,
        FAVORPOINTS,
        ITEMS
    }

    // Purchase types for messaging
    public enum PurchaseType
    {
        /**
         * Each constant carries an explicit flag; here the flags run from 0 to 46 in declaration
         * order, and change events store the type, whose toString gives this number.
         */
        ADD_TO_QUEUE_ACTION(0),
        BREED_ANIMAL(1),
        BUY_ALL_CONSTRUCTABLE(2),
        BUY_ALL_AVATAR(3),
        BUY_ANIMAL(4),
        BUY_ANIMAL_MARKET(5),
        BUY_BLOCK_EXPANSION(6),
        BUY_CASH(7),
        BUY_CONSTRUCTABLE(8),
        BUY_EXPANSION(9),
        BUY_EXPANSION_PERMITS(10),
        BUY_HABITAT(11),
        BUY_MARKET_CASH(12),
        BUY_MARKET_ITEM(13),
        BUY_MARKET_TAB_ITEM(14),
        BUY_MARKET_TAB_VIEW(15),
        BUY_MARKET_VIEW(16),
        BUY_MISSION_EQUIPMENT(17),
        BUY_ON_BOARD_EXPANSION(18),
        BUY_ORDER_SLOT(19),
        BUY_REWARD(20),
        CHANGE_AVATAR(21),
        COMPLETE_BUILDING(22),
        COMPLETE_BREEDING_OR_RESTORE(23),
        COMPLETE_CONTRACT(24),
        COMPLETE_CROSS_BREEDING_OR_RESTORE(25),
        COMPLETE_EXPANSION(26),
        COMPLETE_QUEST_TASK(27),
        CONFIRM_BUY_ALL_CONSTRUCTABLE(28),
        CROSS_BREED(29),
        FERTILIZE_ALL(30),
        GATHER(31),
        HOSPITAL_RESTORE(32),
        SKIP_TASK(33),
        UNLOCK_AREA(34),
        UNLOCK_BREEDING_SLOT(35),
        UPGRADE_BUILDING(36),
        UNLOCK_CROSS_BREEDING_PEN(37),
        UNLOCK_ITEMS(38),
        UNLOCK_NEST_FOR_ANIMAL(39),
        UNLOCK_SLOT(40),
        UPGRADE_HABITAT(41),
        COMPLETE_FACTORY_CONTRACT(42),
        FINISH_EXPIRED_QUEST(43),
        COMPLETE_EXPIRED_FACTORY_CONTRACT(44),
        BUILD_BUILDING(45),
        REMOVE_FOLIAGE(46),
        ;


        private int flag;

        PurchaseType(final int flag) {
            this.flag = flag;
        }

        public int flag() {
            return flag;
        }

        @Override
        public String toString() {
            // Returns the flag as text, so BUY_CASH prints as "7" rather than as its name.
            return String.valueOf(this.flag);
        }
    };

    private static PurchaseManager instance;
    /////////////////
    /// Instance Methods
    /////////////////
    public static PurchaseManager instance(){
        // Created on the first call; every later call returns that same object.
        if (instance == null){
            instance = new PurchaseManager();
        }
        return instance;
    }

    

    /** Buy a data-driven pack
     * @param id item id of the pack
     */
    public void buyPack(int id){
        // An unknown id returns without a dialog or a change event.
        ItemBase pack = ItemBase.loadById(id);
        if (pack == null)
            return;

        // Buy through store manager
        if (pack.productId() != null) {
            // The processing flag stays set until processTransactionResponse clears it when the
            // store answers.
            ViewUtil.setProcessing(true);
            StoreManager.instance().buyItem(pack.productId(), 1, this);
        }
        else {
            // Make the purchase, give the user the items.cash and favor
            if (checkIfUserCanAfford(PurchaseType.BUY_MARKET_ITEM, pack.favorCost, PurchaseManager.CurrencyType.FAVORPOINTS, pack.id) && checkIfUserCanAfford(PurchaseType.BUY_MARKET_ITEM, pack.cost, PurchaseManager.CurrencyType.CASH, pack.id)) {

                // Reached only after both affordability checks pass. Favor is checked first, and
                // && skips the cash check when favor fails, so at most one failure is logged and
                // shown. A pack above the user's level that is not unlocked then asserts and
                // returns before anything is charged or logged.
                if (pack.minLevel > GameContext.instance().userInfo.getLevel() && !pack.isUnlocked()) {
                    StormUtil.S8Assert(false, "This block should be unreachable");
                    return;
                }

                // Change event for buying pack
                ChangeEvent.BuyPack buyPack = new ChangeEvent.BuyPack();
                // The change event is recorded before any balance changes.
                buyPack.time = GameContext.instance().now();
                buyPack.packId = id;
                GameContext.instance().addChangeEvent(buyPack);

                // remove playable currency
                if (pack.favorCost > 0)
                    GameContext.instance().userInfo.adjustFavorAmount(pack.favorCost);
                else
                    GameContext.instance().userInfo.adjustCashAmount(pack.cost);

                // Only one currency is charged: favorCost when it is above zero, otherwise cost,
                // even though both were checked above. Pack contents come from the "pack" entry of
                // the info dictionary; a missing info, a missing entry or a zero amount adds
                // nothing, and an amount is added directly onto the user field.
                if (pack.info != null && pack.info.getDictionary("pack") != null && pack.info.getDictionary("pack").getInt("cash") != 0){
                    GameContext.instance().userInfo.cash += pack.info.getDictionary("pack").getInt("cash");
                }

                if (pack.info != null && pack.info.getDictionary("pack") != null && pack.info.getDictionary("pack").getInt("favorAmount") != 0){
                    GameContext.instance().userInfo.favorAmount += pack.info.getDictionary("pack").getInt("favorAmount");
                }

                // add items
                if (pack.info != null && pack.info.getDictionary("pack") != null && pack.info.getDictionary("pack").get("itemIds") != null) {
                    //get item ids
                    List<Integer> list = (List<Integer>)pack.info.getDictionary("pack").get("itemIds");
                    int i = 0;

                    // give items
                    for (i = 0; i < list.size(); i++){
                        // Each listed id gives one copy, stored on the board and counted toward
                        // quests, so an id listed twice gives two copies.
                        int itemId = list.get(i);
                        BoardManager.instance().storeItem(itemId);
                        QuestManager.instance().gainItem(ItemBase.loadById(itemId), 1);
                    }
                }
                // The sound plays only on the in-game currency path, after the contents are
                // granted.
                SoundEffect.play("fertilize_all");
            }
        }
    }

    /**
     * Logs a failed single purchase. The currency is stored as its short code from
     * currencyTypeString, and cost is logged exactly as the caller passed it.
     */
    public void singlePurchaseFailed(PurchaseType type, long cost, CurrencyType currencyType, List<Integer> objectIds, int quantity) {
        // add purchase to log
        ChangeEvent.CantAffordObject changeEvent = new ChangeEvent.CantAffordObject();
        changeEvent.time = GameContext.instance().now();
        changeEvent.objectIds = objectIds;
        changeEvent.quantity = quantity;
        changeEvent.type = type;
        changeEvent.cost = cost;
        changeEvent.currency = currencyTypeString(currencyType);
        GameContext.instance().addChangeEvent(changeEvent);
    }


    /**
     * Same log for a multi-object purchase, with the cost and quantity lists stored as given
     * rather than summed.
     */
    public void multiplePurchaseFailed(PurchaseType type, List<Long> costs, CurrencyType currencyType, List<Integer> objectIds, List<Integer> quantities) {
        // add purchase to log
        ChangeEvent.CantAffordMultipleObjects changeEvent = new ChangeEvent.CantAffordMultipleObjects();
        changeEvent.time = GameContext.instance().now();
        changeEvent.objectIds = objectIds;
        changeEvent.quantities = quantities;
        changeEvent.type = type;
        changeEvent.costs = costs;
        changeEvent.currency = currencyTypeString(currencyType);
        GameContext.instance().addChangeEvent(changeEvent);
    }
    /**
     * Returns the balance for the currency as a long. ITEMS has no case and yields 0, so any
     * positive cost checked in ITEMS fails.
     */
    protected long userCurrency(CurrencyType currencyType) {
        long userCurrency = 0;
        switch (currencyType) {
            case CASH:
                userCurrency = (long) GameContext.instance().userInfo.cash;
                break;
            case FAVORPOINTS:
                userCurrency = (long) GameContext.instance().userInfo.favorAmount;
                break;
        }
        return userCurrency;
    }

    /**
     * Short codes written into change events. A null currencyType throws NullPointerException at
     * the switch rather than reaching the empty return.
     */
    protected String currencyTypeString(CurrencyType currencyType) {
        switch (currencyType) {
            case CASH:
                return "ca";
            case FAVORPOINTS:
                return "fp";
            case ITEMS:
                return "it";
        }
        return "";
    }

    /**
     * Shows the dialog for a failed check. cost is the shortfall, not the price: with 40 cash and
     * a price of 100 the caller passes 60, and the listed market, breeding, building and similar
     * cash types show the insufficient-cash dialog with that amount. itemId is read only in the
     * ITEMS branch.
     */
    protected void displayMessage(CurrencyType currencyType, PurchaseType type, long cost, int itemId) {
        switch (currencyType) {
            case CASH:
                switch (type) {
                    case BUY_MARKET_VIEW:
                    case BUY_MARKET_ITEM:
                    case BUY_MARKET_TAB_VIEW:
                    case BUY_MARKET_TAB_ITEM:
                    case ADD_TO_QUEUE_ACTION:
                    case BREED_ANIMAL:
                    case BUY_ANIMAL_MARKET:
                    case CROSS_BREED:
                    case UPGRADE_BUILDING:
                    case BUY_REWARD:
                    case COMPLETE_QUEST_TASK:
                    case BUY_ON_BOARD_EXPANSION:
                    case BUY_BLOCK_EXPANSION:
                    case BUY_HABITAT:
                    case BUY_ALL_AVATAR:
                    case BUY_EXPANSION:
                    case BUILD_BUILDING:
                    case UPGRADE_HABITAT:
                    case REMOVE_FOLIAGE:
                        DialogManager.instance().showInsufficientCashDialogWithCashNeeded(AppBase.instance().currentActivity(), (int) cost);
                        break;
                    // Under cash, fertilize-all and hospital restore show nothing; the caller has
                    // already logged the failure.
                    case FERTILIZE_ALL:
                        break;
                    case HOSPITAL_RESTORE:
                        break;
                    default:
                        DialogManager.instance().showDialog(AppBase.instance().currentActivity(), "dialogInsufficientCash");
                        break;
                }
                break;
            case FAVORPOINTS:
                switch (type) {
                    // Under favor points, these three types show nothing, and every other type
                    // shows the generic insufficient-favor dialog.
                    case FERTILIZE_ALL:
                        break;
                    case CONFIRM_BUY_ALL_CONSTRUCTABLE:
                        break;
                    case GATHER:
                        break;
                    default:
                        DialogManager.instance().showDialog(AppBase.instance().currentActivity(), "dialogInsufficientFP");
                        break;
                }
                break;
            case ITEMS:
                // The item name uses the plural form in lower case. The street-credit item gets
                // localized text and a button whose action goes to the arena; any other item gets
                // fixed English text with an OK button.
                ItemBase item = ItemBase.loadById(itemId);

                StormHashMap properties = new StormHashMap();

                String itemName = item.namePlural.toLowerCase();
                if (itemId == GameContext.instance().appConstants.streetCredId) {
                    properties.put("buttonImage", "setTitleAndImage:FIGHT;dialog_button_medium_negative.png");
                    String description = String.format(Locale.ENGLISH, AppBase.instance().getResources().getString(ResourceHelper.getString("not_enough_items")), itemName);
                    properties.put("description", description);
                    properties.put("dialogType", "RedeemDialogView");
                    properties.put("action", "goToArena:");
                    properties.put("headerImage", "header_failure.png");
                } else {
                    properties.put("buttonImage", "setTitle:OK");
                    properties.put("description", "You don't have enough " + itemName);
                    properties.put("dialogType", "RedeemDialogView");
                    properties.put("headerImage", "header_failure.png");
                }
                // The dialog is built from the property map and shown as an overlay on the current
                // activity.
                RedeemDialogView dialog = new RedeemDialogView(AppBase.instance().currentActivity());
                dialog.init(properties);
                ViewUtil.showOverlay(dialog);
                break;
        }
    }

    /**
     * Single object with quantity 1.
     */
    public boolean checkIfUserCanAfford(PurchaseType type, long cost, CurrencyType currencyType, int objectId) {
        List<Integer> objectIds = new ArrayList<Integer>();
        objectIds.add(objectId);
        return checkIfUserCanAfford(type, cost, currencyType, objectIds, 1);
    }

    /**
     * List of objects with quantity 1.
     */
    public boolean checkIfUserCanAfford(PurchaseType type, long cost, CurrencyType currencyType, List<Integer> objectIds) {
        return checkIfUserCanAfford(type, cost, currencyType, objectIds, 1);
    }

    /**
     * Single object with an explicit quantity.
     */
    public boolean checkIfUserCanAfford(PurchaseType type, long cost, CurrencyType currencyType, int objectId, int quantity) {
        List<Integer> objectIds = new ArrayList<Integer>();
        objectIds.add(objectId);
        return checkIfUserCanAfford(type, cost, currencyType, objectIds, quantity);
    }

    /**
     * A balance equal to the cost passes; only a strictly smaller balance fails. On failure the
     * full cost is logged, and the shortfall (cost minus balance) is shown with item id 0.
     */
    public boolean checkIfUserCanAfford(PurchaseType type, long cost, CurrencyType currencyType, List<Integer> objectIds, int quantity) {
        long userCurrency = userCurrency(currencyType);
        if (userCurrency < cost) {
            singlePurchaseFailed(type, cost, currencyType, objectIds, quantity);
            displayMessage(currencyType, type, (cost - userCurrency), 0);
            return false;
        }
        return true;
    }

    /**
     * Sums the costs before comparing. Costs of 30 and 50 against 60 cash total 80, so the check
     * fails and 20 is passed as the shortfall. An empty list totals 0.
     */
    public boolean checkIfUserCanAffordMultipleObjects(PurchaseType type, List<Long> costs, CurrencyType currencyType, List<Integer> objectIds, List<Integer> quantities) {
        long userCurrency = userCurrency(currencyType);
        long costSum = 0;
        for (long c : costs)
            costSum += c;

        if (userCurrency < costSum) {
            multiplePurchaseFailed(type, costs, currencyType, objectIds, quantities);
            displayMessage(currencyType, type, (costSum - userCurrency), 0);
            return false;
        }
        return true;
    }

    /**
     * Checks stored items rather than a balance. Each key of items is an item id as text, mapped
     * to the count needed per unit, and the user needs that count times quantity: for 3 per unit
     * and a quantity of 2, the stored count must be at least 6. A missing stored item fails. The
     * first shortage logs cost and currencyType as passed, shows the dialog for that item id, and
     * stops.
     */
    public boolean checkIfUserCanAfford(PurchaseType type, long cost, CurrencyType currencyType, int objectId, int quantity, StormHashMap items) {

        Set<String> ids = items.keySet();

        for (String id : ids){
            // Parses the key as the item id passed to displayMessage; a non-numeric key throws
            // NumberFormatException.
            int amount = Integer.parseInt(id);
            UserItem userItem = (UserItem)GameContext.instance().storedItems().get(id);

            if ((userItem == null) || (userItem.count < items.getInt(id) * quantity)) {
                List<Integer> objectIds = new ArrayList<Integer>();
                objectIds.add(objectId);

                singlePurchaseFailed(type, cost, currencyType, objectIds, quantity);
                displayMessage(currencyType, type, 0, amount);
                return false;
            }
        }

        return true;
    }


    @Override
    public void transactionCanceled(boolean restored) {
    }


    @Override
    public void processTransaction() {
    }


    @Override
    public void processTransactionResponse(StormHashMap valueMap) {
        // Clears the processing flag set in buyPack and shows a dialog built from the store's
        // response map.
        ViewUtil.setProcessing(false);
        DialogManager.instance().showDialog(AppBase.instance().currentActivity(), valueMap, null);
    }
}
