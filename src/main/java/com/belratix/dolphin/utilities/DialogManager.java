/*
 * Turns server-supplied resource dictionaries and action strings into on-screen dialogs and
 * navigation. Dialog view classes are registered by their simple class name and later built
 * reflectively from a parameter map's dialogType, while the showDialog overloads choose among
 * MessageDialogView, RedeemDialogView and CrateResultView by resource key or dialogType. When a
 * dialog reports an action, handleAction first offers it to an optional delegate, then matches it
 * against known prefixes. A match can jump pages, stage CallCenter values for the target page or
 * start a purchase. State lives in one lazily created shared instance, so registrations and hooks
 * persist between calls.
 */
package com.belratix.dolphin.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ConstructableActivity;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.view.CrateResultView;
import com.belratix.dolphin.view.RedeemDialogView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the delegate that message dialogs report actions to, and holds the dialog class
 * registry and the two hooks that can take over buying and action handling.
 */
public class DialogManager implements MessageDialogView.MessageDialogDelegate {

    /**
     * Lets a caller take over direct item purchases; when set, buyItem hands the item id here
     * instead of opening the market page.
     */
    public static interface DialogBuyItemDelegate {
        void buyItemDirect(int itemId);
    }

    /**
     * Gets the first look at every action; returning true ends handleAction before any built-in
     * prefix is checked.
     */
    public static interface Delegate {
        boolean handleAction(String action);
    }

    public DialogBuyItemDelegate buyItemDelegate;
    protected Delegate delegate;

    /**
     * Keyed by the last dot-separated segment of a dialog class's name, which must equal the
     * dialogType string getView later looks up.
     */
    private HashMap<String, Class<? extends DialogView>> registeredClasses = new HashMap<String, Class<? extends DialogView>>();

    /**
     * Not public; code outside the package obtains the object through instance().
     */
    protected DialogManager() {

    }

    private static DialogManager instance;

    public static DialogManager instance() {
        if (instance == null) {
            // create the instance on demand
            instance = new DialogManager();
        }

        return instance;
    }

    /**
     * Keys the class by the text after the last dot, so a.b.RedeemDialogView is stored as
     * RedeemDialogView and a nested class keeps its $-joined name, e.g. Outer$Inner. A later class
     * with the same key replaces the earlier one.
     */
    public static void registerClass(Class<? extends DialogView> dialogClass) {
        String className = dialogClass.getName();
        String[] classNames = className.split("\\.");
        String simpleName = classNames[classNames.length - 1];
        Log.d("Storm8", "register dialog " + simpleName);
        instance().registeredClasses.put(simpleName, dialogClass);
    }

    /**
     * Leaves a foreign board first, then either forwards to buyItemDelegate or borrows a
     * MarketActivity instance just long enough to run its direct purchase.
     */
    public void buyItem(int itemId) {
        if (GameContext.instance().isCurrentBoardForeign()) {
            // Force switch to home board before opening market
            CallCenter.getGameActivity().gotoMyFarm(null);
        }

        if (this.buyItemDelegate != null) {
            this.buyItemDelegate.buyItemDirect(itemId);
        } else {
            MarketActivity activity = (MarketActivity) S8ActivityBase
                    .instance(MarketActivity.class);
            activity.buyItemDirect(itemId);
            // The borrowed activity is released right after the purchase call, so it must not be
            // kept beyond this block.
            S8ActivityBase.releaseInstance(activity);
        }
    }

    public Class<? extends DialogView> getClassForKey(String key) {
        return registeredClasses.get(key);
    }

    /**
     * Looks up the class registered for the map's dialogType, builds it through a public
     * constructor taking a Context and passes it the whole map. It returns null for an unknown
     * type or when construction or init throws.
     */
    public DialogView getView(Context context, StormHashMap parameters) {
        Class<? extends DialogView> dialogClass = this.getClassForKey(parameters
                .getString("dialogType"));
        if (dialogClass != null) {
            // getConstructor throws rather than returning null when no matching constructor
            // exists, so that case ends in the catch and the null return.
            try {
                Constructor<? extends DialogView> constructor = dialogClass
                        .getConstructor(Context.class);
                if (constructor != null) {
                    DialogView view = constructor.newInstance(context);
                    view.init(parameters);
                    return view;
                }
            } catch (Exception exc) {
                Log.d("Storm8", "creating dialog \""
                        + parameters.getString("dialogType") + "\" error.");
            }
        }

        return null;
    }

    /**
     * Returns true when the delegate or a branch below handled the action, and false only from the
     * unrecognized case; a bad number in a payload throws NumberFormatException out of this
     * method. Prefixes are tested in order, so the first matching branch wins, and each payload is
     * cut at the prefix's character count.
     */
    @Override
    public boolean handleAction(Context context, String action) {
        if ((this.delegate != null) && this.delegate.handleAction(action)) {
            return true;
        }

        // 25 is the length of navigateToViewController:, so
        // navigateToViewController:SocialActivity jumps to SocialActivity.
        if (action.startsWith("navigateToViewController:")) {
            RootAppBase.jumpToPage(action.substring(25), R.anim.slide_out_from_right,
                    R.anim.slide_left, AppBase.menuSlideOutSound);
        } else if (action.startsWith("StormApi:buyItem:")) {
            if (GameContext.instance().isCurrentBoardForeign()) {
                // Force switch to home board before opening market
                CallCenter.getGameActivity().gotoMyFarm(null);
            }

            // 17 skips StormApi:buyItem:, so StormApi:buyItem:42 yields 42; an id of 0 buys
            // nothing but still counts as handled.
            int itemId = Integer.valueOf(action.substring(17));

            if (itemId != 0) {
                MarketActivityBase.buyItem(itemId);
            }
        } else if (action.startsWith("StormApi:buyCrate:")) {
            // 18 skips StormApi:buyCrate:, so StormApi:buyCrate:5 buys crate 5; an id of 0 is
            // ignored.
            int crateId = Integer.valueOf(action.substring(18));

            if (crateId != 0) {
                MarketActivityBase.buyCrate(crateId);
            }

        } else if (action.startsWith("showOffers")) {
            MarketActivityBase.goToFPStore(null);
        } else if (action.startsWith("goToUrl:")) {
            // Everything after goToUrl: is parsed as a URI and opened with an ACTION_VIEW intent;
            // if starting it fails, the error is logged and the action still counts as handled.
            String urlString = action.substring(8);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                context.startActivity(intent);
            } catch (Exception exc) {
                Log.d("Storm8", "loading URL=" + urlString + " error", exc);
            }
        } else if (action.startsWith("StormApi:buyCash:")) {
            // 17 is also the length of StormApi:buyCash:, so StormApi:buyCash:150 asks for 150;
            // here zero is passed through rather than skipped.
            int favorsAmount = Integer.valueOf(action.substring(17));
            MarketActivityBase.buyCash(favorsAmount);
        } else if (action.startsWith("navigateToMainMenuController")) {
            RootAppBase.jumpToPage("MainMenuController", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
        } else if (action.startsWith("buyAllParts:")) {
            // Splitting on colons makes buyAllParts:7 give id 7; the parts purchase runs only if
            // that id loads as an item.
            String[] components = action.split(":");
            if (components.length > 1) {
                int itemId = Integer.valueOf(components[1]);
                ItemBase item = ItemBase.loadById(itemId);
                if (item != null) {
                    ConstructableActivity.buyAllParts(itemId);
                }
            }
        } else if (action.startsWith("showMarket:") || action.startsWith("buyAnimal:showMarket:")) {
            if (GameContext.instance().isCurrentBoardForeign()) {
                // Force switch to home board before opening market
                CallCenter.getGameActivity().gotoMyFarm(null);
            }

            boolean selectAnimal = false;
            // Stripping the 10-character buyAnimal: prefix leaves a showMarket: action, so both
            // forms are parsed the same way below.
            if (action.startsWith("buyAnimal:")) {
                selectAnimal = true;
                action = action.substring(10);
            }

            // The payload reads category,subCategory[,type,id]; e.g. showMarket:3,1,i,42 gives
            // category 3, subcategory 1 and item 42, and a missing subcategory defaults to 0.
            String payload = action.substring(11);
            String[] comps = payload.split(",");
            int category = (comps.length > 0) ? Integer.valueOf(comps[0]) : 0;
            int subCategory = (comps.length > 1) ? Integer.valueOf(comps[1]) : 0;

            boolean handled = false;

            // For buyAnimal with an item id, the breeding page opens instead of the market when
            // the first board cell holding that item already has its maximum animals.
            if (selectAnimal && comps.length > 3) {
                if ("i".equals(comps[2])) {
                    int itemId = Integer.valueOf(comps[3]);
                    CellBase cell = GameContext.instance().board.firstCellWithItemId(itemId);
                    if ((cell != null) && cell.hasMaxAnimals()) {
                        CallCenter.set("BreedingActivity", "animalToBreed", itemId);
                        RootAppBase.jumpToPage("BreedingActivity", R.anim.slide_up, R.anim.slide_down,
                                AppBase.menuSlideOutSound);
                        handled = true;
                    }
                }
            }

            if (!handled) {
                // Category values are staged in CallCenter under MarketActivity before the jump so
                // the page can read them when it opens.
                CallCenter.set("MarketActivity", "currentCategory", category);
                CallCenter.set("MarketActivity", "currentSubcategory", subCategory);

                // With a type and id, the market also receives a method name plus an int-typed
                // argument pair: r selects goToPageForItemRewardType and i selects
                // goToPageForItemId. Any other type still stores an empty argument list.
                if (comps.length > 3) {
                    String breakdownType = comps[2];
                    List<Object> args = new ArrayList<Object>();

                    if (breakdownType.equals("r")) {
                        int rewardType = Integer.valueOf(comps[3]);
                        args.add("goToPageForItemRewardType");
                        args.add(new Pair<Class<?>, Object>(int.class, rewardType));
                    } else if (breakdownType.equals("i")) {
                        int itemId = Integer.valueOf(comps[3]);
                        args.add("goToPageForItemId");
                        args.add(new Pair<Class<?>, Object>(int.class, itemId));
                    }

                    CallCenter.set("MarketActivity", "onCreateCallback", args);
                }

                RootAppBase.jumpToPage("MarketActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
            }
        } else if (action.startsWith("setPlowMode")) {
            if (GameContext.instance().isCurrentBoardForeign()) {
                // Force switch to home board before opening plow mode
                CallCenter.getGameActivity().gotoMyFarm(null);
            }
            // Switches to the game page first, then turns on plow mode on the game activity that
            // CallCenter returns.
            RootAppBase.jumpToPage("GameViewController", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
            CallCenter.getGameActivity().setPlowMode(null);
        } else if (action.startsWith("visitNeighbor")) {
            // The three social branches differ only in the section staged for SocialActivity and,
            // for inviteNeighbor, the slide-in sound.
            CallCenter.set("SocialActivity", "currentSection", "neighborList");
            RootAppBase.jumpToPage("SocialActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
        } else if (action.startsWith("visitCommunity")) {
            CallCenter.set("SocialActivity", "currentSection", "karmaBoard");
            RootAppBase.jumpToPage("SocialActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
        } else if (action.startsWith("inviteNeighbor")) {
            CallCenter.set("SocialActivity", "currentSection", "inviteFriend");
            RootAppBase.jumpToPage("SocialActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideInSound);
        } else if (action.startsWith("sendGift:")) {
            // With no group members the invite-friend section is staged and opened first; the
            // branch then still goes on to the gift page jump below.
            if ((GameContext.instance().groupMembers == null) || (GameContext.instance().groupMembers.size() == 0)) {
                CallCenter.set("SocialActivity", "currentSection", "inviteFriend");
                RootAppBase.jumpToPage("SocialActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
            }

            String itemIdStr = action.substring(9).trim();
            // A blank payload such as sendGift: counts as id 0 and opens the general gift page,
            // while sendGift:42 opens the recipient picker for item 42. Both stage the page to
            // return to and the animations to use on close.
            int itemId = itemIdStr.length() == 0 ? 0 : Integer.valueOf(itemIdStr);

            if (itemId == 0) {
                CallCenter.set("GiftActivity", "onBackEnterAnimation", R.anim.flip_show);
                CallCenter.set("GiftActivity", "onClosePageName", "GameActivity");
                CallCenter.set("GiftActivity", "onCloseEnterAnimation", R.anim.slide_up);
                CallCenter.set("GiftActivity", "onCloseExitAnimation", R.anim.slide_down);

                RootAppBase.jumpToPage("GiftActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
            } else {
                CallCenter.set("GiftRecipientActivity", "itemId", itemId);
                CallCenter.set("GiftRecipientActivity", "onClosePageName", "GameActivity");
                CallCenter.set("GiftRecipientActivity", "onCloseEnterAnimation", R.anim.slide_up);
                CallCenter.set("GiftRecipientActivity", "onCloseExitAnimation", R.anim.slide_down);

                RootAppBase.jumpToPage("GiftRecipientActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
            }
        } else if (action.startsWith("requestItem:")) {
            // Uses the same invite fallback as sendGift, then opens the part request page for the
            // id after the 12-character requestItem: prefix; a blank id throws
            // NumberFormatException.
            if ((GameContext.instance().groupMembers == null) || (GameContext.instance().groupMembers.size() == 0)) {
                CallCenter.set("SocialActivity", "currentSection", "inviteFriend");
                RootAppBase.jumpToPage("SocialActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideInSound);
            }

            CallCenter.set("PartRequestActivity", "itemId", Integer.valueOf(action.substring(12)).intValue());
            CallCenter.set("PartRequestActivity", "onClosePageName", "GameActivity");
            CallCenter.set("PartRequestActivity", "onCloseEnterAnimation", R.anim.slide_up);
            CallCenter.set("PartRequestActivity", "onCloseExitAnimation", R.anim.slide_down);

            RootAppBase.jumpToPage("PartRequestActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
        } else if (action.startsWith("spendCash:")) {

            // Needs three colon-separated numbers, minimum cost, reward cost and pool id, e.g.
            // spendCash:100:20:5; with fewer parts nothing happens yet the action is still
            // reported as handled.
            String payload = action.substring(10);
            String[] comps = payload.split(":");

            if (comps.length > 2) {
                int minimumCost = Integer.valueOf(comps[0]);
                int rewardCost = Integer.valueOf(comps[1]);
                int poolId = Integer.valueOf(comps[2]);

                QuestManager.instance().spendCash(minimumCost, rewardCost, poolId);
            }
        } else if (action.startsWith("showExpansionDialog")) {

            if (GameContext.instance().isCurrentBoardForeign()) {
                // Force switch to home board before opening expansions
                CallCenter.getGameActivity().gotoMyFarm(null);
            }

            RootAppBase.jumpToPage("GameActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);

            // With USE_BLOCK_EXPANSION on, an unfinished user expansion on the board is completed
            // rather than a new expansion started; with it off, a new expansion is begun.
            if (ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION")) {
                if (GameContext.instance().board.incompleteUserExpansion() != null) {
                    OnBoardExpansion.instance().complete();
                } else {
                    OnBoardExpansion.instance().expand();
                }
            } else {
                OnBoardExpansion.instance().expand();
            }
        } else {
            // Unmatched actions are logged and returned as false so the caller can decide what to
            // do with them.
            Log.d("Storm8", String.format(Locale.ENGLISH, "Unrecognized dialog action: %s", action));
            return false;
        }

        return true;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Looks the key up in appResources and needs a non-empty dialogMessageDictionary inside it; a
     * null or empty key or any missing piece returns false without showing anything.
     */
    public boolean showDialog(Context context, String resourceKey) {
        if ((resourceKey == null) || (resourceKey.length() == 0)) {
            return false;
        }

        GameContext gameContext = GameContext.instance();
        StormHashMap appResources = gameContext.appResources;

        if (appResources == null) {
            return false;
        }

        StormHashMap parameters = appResources.getDictionary(resourceKey);

        if (parameters == null) {
            return false;
        }

        StormHashMap messageDictionary = parameters.getDictionary("dialogMessageDictionary");

        if ((messageDictionary == null) || messageDictionary.isEmpty()) {
            return false;
        }

        // dialogInsufficientNeighbors is shown as a message dialog whatever its dialogType;
        // otherwise a RedeemDialogView type goes to an overlay and every other type, including
        // none, to a message dialog.
        if (resourceKey.equals("dialogInsufficientNeighbors")) {
            DialogView dialog = MessageDialogView.getView(context, messageDictionary);
            dialog.show();
        } else {
            String dialogType = messageDictionary.getString("dialogType");
            if ("RedeemDialogView".equals(dialogType)) {
                DialogView dialog = RedeemDialogView.getView(context, messageDictionary);
                ViewUtil.showOverlay(dialog);
            } else {
                DialogView dialog = MessageDialogView.getView(context, messageDictionary);
                dialog.show();
            }
        }

        return true;
    }

    public boolean showInsufficientCashDialog(Context context, int itemId) {
        return this.showInsufficientCashDialog(context, itemId, 1);
    }

    /**
     * The shortfall is cost times quantity minus current cash, each amount truncated to int first;
     * e.g. cost 300, quantity 2 and cash 250 give 350.
     */
    public boolean showInsufficientCashDialog(Context context, int itemId, int quantity) {
        ItemBase itemToAdd = ItemBase.loadById(itemId);
        if (itemToAdd == null) {
            return false;
        }

        int cashNeeded = (int) itemToAdd.cost * quantity - (int) GameContext.instance().userInfo.cash;

        return this.showInsufficientCashDialogWithCashNeeded(context, cashNeeded);
    }

    /**
     * Builds a redeem offer sized to cover cashNeeded from the dialogInsufficientCash resource;
     * returns false when the resource or its message map is missing or either per-bundle value is
     * not positive.
     */
    public boolean showInsufficientCashDialogWithCashNeeded(Context context, int cashNeeded) {
        GameContext gameContext = GameContext.instance();
        StormHashMap parameters = gameContext.appResources
                .getDictionary("dialogInsufficientCash");
        if (parameters == null) {
            return false;
        }

        StormHashMap messageDictionary = parameters.getDictionary("dialogMessageDictionary");
        if (messageDictionary == null) {
            return false;
        }

        // Clone the map because we'd be modifying it
        messageDictionary = (StormHashMap) messageDictionary.clone();

        int dollarsPerBundle = messageDictionary.getInt("cashPerFavorsBundle");

        // Worked example: with 250 cash per bundle, needing 600 gives 1 + 599/250 = 3 bundles (750
        // cash), and needing 0 still gives 1 bundle.
        if (dollarsPerBundle > 0) {
            // smallest number of bundles whose total cash covers cashNeeded
            int bundlesToBuy = 1 + (cashNeeded - 1) / dollarsPerBundle;
            int favorPointsPerBundle = messageDictionary.getInt("favorsPerBundle");

            if (favorPointsPerBundle > 0) {
                int favorsNeeded = bundlesToBuy * favorPointsPerBundle;
                // Caps the suggestion at maxFpSuggestion favor points, rounded down to whole
                // bundles; e.g. a cap of 100 with 30 per bundle gives 3 bundles and 90 points, and
                // the cash shown shrinks to match.
                if (favorsNeeded > gameContext.appConstants.maxFpSuggestion) {
                    bundlesToBuy = gameContext.appConstants.maxFpSuggestion / favorPointsPerBundle;
                    favorsNeeded = bundlesToBuy * favorPointsPerBundle;
                }

                RootAppBase.RPG_STORY();

                // The title shows the cash the chosen bundles buy, suffixed with Cash or Coins
                // depending on RootAppBase.RPG_STORY().
                String amountStr = StringUtil.stringWithAmount(dollarsPerBundle * bundlesToBuy);

                if (RootAppBase.RPG_STORY()) {
                    amountStr += " Cash";
                } else {
                    amountStr += " Coins";
                }

                String favorsStr = StringUtil.stringWithAmount(favorsNeeded);

                messageDictionary.put("offerTitle", amountStr);
                messageDictionary.put("offerDescription", favorsStr + " "
                        + context.getResources().getString(R.string.favor_points));

                // The redeem button's action routes back through handleAction's StormApi:buyCash:
                // branch with the favor count, e.g. StormApi:buyCash:90.
                messageDictionary.put("action", "StormApi:buyCash:" + favorsNeeded);

                DialogView dialog = RedeemDialogView.getView(context, messageDictionary);
                ViewUtil.showOverlay(dialog);
                return true;
            }
        }

        return false;
    }

    /**
     * Shows an inline dialogMessageDictionary if present, picking the view by dialogType and
     * passing callbackDelegate to show. Without one it falls back to the resource-key overload,
     * whose dialogs are shown without the callback.
     */
    public boolean showDialog(Context context, StormHashMap dialogDict,
            DialogView.Delegate callbackDelegate) {
        if (dialogDict == null) {
            return false;
        }

        StormHashMap messageDictionary = dialogDict.getDictionary("dialogMessageDictionary");
        if (messageDictionary != null) {
            if ("RedeemDialogView".equals(messageDictionary.getString("dialogType"))) {
                DialogView dialog = RedeemDialogView.getView(context, messageDictionary);
                dialog.show(callbackDelegate);
            } else if ("CrateResultView".equals(messageDictionary.getString("dialogType"))) {
                DialogView dialog = CrateResultView.getView(context, messageDictionary);
                dialog.show(callbackDelegate);

                // Crate results and energyRefill successes both play the fertilize_all sound;
                // other message dialogs are shown silently.
                AppBase.instance().playSound("fertilize_all");
            } else {
                String successType = messageDictionary.getString("successType");
                if ("energyRefill".equals(successType)) {
                    AppBase.instance().playSound("fertilize_all");
                }

                DialogView dialog = MessageDialogView.getView(context, messageDictionary);
                dialog.show(callbackDelegate);
            }
        } else {
            String resourceKey = dialogDict.getString("dialogMessageResourceKey");
            return this.showDialog(context, resourceKey);
        }
        return true;
    }

    /**
     * Convenience form that shows the dialog with no callback delegate.
     */
    public boolean showDialog(Context context, StormHashMap dialogDict) {
        return this.showDialog(context, dialogDict, null);
    }
}
