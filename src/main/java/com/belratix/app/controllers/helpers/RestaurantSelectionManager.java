/*
 * Carries out a confirmed board action, plays the sound for an action, and picks which selection
 * handler serves input. performAction first records the user's cash, favor and displayed
 * experience. It then sends the action to the board, ground or wall managers by action kind and
 * shows an animated label built from the differences between those values and the updated user
 * info. At the end it refreshes the touched cells and, while the user is in the tutorial, the
 * tutorial UI. playActionSound is independent: it only reads the item and the target cell to
 * choose a sound name. State is shared through singletons such as GameContext, BoardManager,
 * GameController, ConfirmModel and the game activity.
 */
package com.belratix.app.controllers.helpers;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsBase;
import com.belratix.base.util.rewardedvideo.applovin.AppLovinRewardedVideoAds;
import com.belratix.cafe.CafeBoardManager;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ScreenShotActivity;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.InputHandling.SelectionHandlerDelegate;
import com.belratix.dolphin.controllers.InputHandling.SelectionManagerDelegate;
import com.belratix.dolphin.controllers.helpers.ActionTransitionsBase;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AppGameConstants;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.GroundFeatureManagerBase;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.WallFeatureManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton created on the first call to instance() with a plain null check and no locking.
 */
public class RestaurantSelectionManager implements SelectionManagerDelegate {
    private static RestaurantSelectionManager instance;

    public static RestaurantSelectionManager instance() {
        if (instance == null) {
            instance = new RestaurantSelectionManager();
        }
        return instance;
    }

    @Override // com.belratix.dolphin.controllers.InputHandling.SelectionManagerDelegate
    public void performAction(ActionWrapper actionWrapper) {
        // Holds the cell whose view is refreshed at the end; it stays null when an action fails or
        // changes no cell.
        CellBase cell = null;
        GameContext sharedInstance = GameContext.instance();
        Vertex targetPoint = actionWrapper.getTargetPoint();
        // Null when no cell is at the target point, which the market and put-in-world branch
        // treats as placing a new item.
        Cell targetCellForWrapper = ActionTransitionsBase.getTargetCellForWrapper(actionWrapper);
        UserInfo userInfo = GameContext.instance().userInfo;
        // Snapshot of the user's resources, used to show the gained amounts afterwards
        long startCash = userInfo.cash;
        int startExperience = userInfo.displayExperience;
        long startFavor = userInfo.favorAmount;
        boolean placed = false;
        // An invalid action changes nothing and skips the tutorial update, but the final view
        // refreshes still run.
        if (ActionTransitions.isValidAction(actionWrapper)) {
            ItemBase item = ItemBase.loadById(actionWrapper.itemId);
            UserInfo userInfo2 = sharedInstance.userInfo;
            switch (actionWrapper.action) {
                case GameMode.GameActionMarket:
                case GameMode.GameActionPutInWorld:
                    // A new item is placed when no cell is at the target, or while the activity is
                    // placing ground tiles or wall items; otherwise the existing cell is updated
                    // with the item id.
                    if (targetCellForWrapper == null || CallCenter.getGameActivity().isPlacingGroundTile() || CallCenter.getGameActivity().isPlacingWallItems()) {
                        if (item.isGroundTile()) {
                            placed = GroundFeatureManagerBase.instance().replaceGround(actionWrapper.itemId, targetPoint);
                            CallCenter.getGameActivity().marketTabView.updateItemViews();
                        } else if (item.isWallTile() || item.isWallDecoration()) {
                            // Chooses the wall axis: a positive x picks the X wall, else a
                            // positive z picks the Z wall, else rotation 0 picks X and any other
                            // rotation picks Z. Example: target x 0, z 5 with rotation 0 goes to
                            // Z, because z is tested before the rotation.
                            boolean wallReplaced = targetPoint.x > 0.0f ? WallFeatureManager.instance().replaceWallWithItemIdAtX(actionWrapper.itemId, (int) targetPoint.x) : targetPoint.z > 0.0f ? WallFeatureManager.instance().replaceWallWithItemIdAtZ(actionWrapper.itemId, (int) targetPoint.z) : actionWrapper.itemRotation == 0 ? WallFeatureManager.instance().replaceWallWithItemIdAtX(actionWrapper.itemId, (int) targetPoint.x) : WallFeatureManager.instance().replaceWallWithItemIdAtZ(actionWrapper.itemId, (int) targetPoint.z);
                            CallCenter.getGameActivity().marketTabView.updateItemViews();
                            placed = wallReplaced;
                        } else if (BoardManager.instance().addCell(targetPoint, actionWrapper.itemId) != null) {
                            // Looked up again after addCell so that cell refers to the cell now at
                            // the target point, not the null value read before placement.
                            cell = ActionTransitionsBase.getTargetCellForWrapper(actionWrapper);
                            placed = true;
                        } else {
                            cell = null;
                        }
                        if (placed) {
                            // Ground and wall replacements set placed too, so any successful
                            // placement in this branch may show the interstitial.
                            AppLovinRewardedVideoAds.getInstance().playInterstitialForPlacement(RewardedVideoAdsBase.InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_PLACE_ITEM_IN_WORLD.getValue(), CallCenter.getGameActivity());
                        }
                    } else {
                        if (BoardManager.instance().updateCell(targetCellForWrapper, actionWrapper.itemId)) {
                            cell = targetCellForWrapper;
                        }
                    }
                    // Entries come in pairs, an amount followed by a drawable id. The amounts are
                    // differences from the recorded values, so a placement that takes 50 cash
                    // shows -50 beside the coin icon.
                    ArrayList labelData = new ArrayList();
                    labelData.add(new Long(userInfo.cash - startCash));
                    labelData.add(new Long(R.drawable.coins_small));
                    labelData.add(new Long(userInfo.favorAmount - startFavor));
                    labelData.add(new Long(R.drawable.gem_small));
                    labelData.add(new Long(userInfo.displayExperience - startExperience));
                    labelData.add(new Long(R.drawable.exp_small));
                    // Mastery points appear only for market actions, once the user reaches the
                    // mastery level and the item has mastery; the value is the constant, not a
                    // measured difference.
                    if (actionWrapper.action == GameMode.GameActionMarket && userInfo2.getLevel() >= sharedInstance.appConstants.minimumLevelForItemMastery && item.hasItemMastery()) {
                        labelData.add(new Long(sharedInstance.appConstants.masteryPointsForPlantingItem));
                        labelData.add(new Long(R.drawable.mastery_small));
                    }
                    CallCenter.getGameActivity().showAnimatedLabel(labelData, targetPoint);
                    // Only when the market tab is visible is it put back into market mode with all
                    // its tabs shown.
                    if (CallCenter.getGameActivity().marketTabVisible()) {
                        CallCenter.getGameActivity().setMarketTabMode();
                        CallCenter.getGameActivity().showAllMarketTabs();
                        break;
                    }
                    break;
                case GameMode.GameActionHarvest:
                    // Read before the harvest call so the label uses the values from before
                    // harvesting: factories give their secondary item id, other cells their own
                    // item id.
                    int harvestedItemId = targetCellForWrapper.getItem().isFactory() ? targetCellForWrapper.secondaryItemId : targetCellForWrapper.itemId;
                    // Factories go through harvestContractCell and other cells through
                    // harvestCell; on failure no label, sound or deselection happens.
                    if ((targetCellForWrapper.getItem().isFactory() ? BoardManager.instance().harvestContractCell(targetCellForWrapper) : BoardManager.instance().harvestCell(targetCellForWrapper))) {
                        GameController.instance().setSelectedCell(null);
                        CellBase harvestedCell = ActionTransitionsBase.getTargetCellForWrapper(actionWrapper);
                        List<Long> harvestLabelData = CafeBoardManager.setupHarvestAnimationData(harvestedItemId, sharedInstance.userInfo.cash - startCash, sharedInstance.userInfo.displayExperience - startExperience, userInfo2.getLevel(), sharedInstance.appConstants.masteryPointsForHarvestingItem);
                        CallCenter.getGameActivity().showAnimatedLabel(harvestLabelData, targetPoint);
                        if (targetCellForWrapper.getItem().isFactory()) {
                            // Factory harvests play the serve sound through a game-loop timer
                            // selector, while other harvests play the cash sound at once.
                            GameController.instance().addGameLoopTimerSelector(new GameLoopTimerSelector("stove_serve_sound", new Runnable() {
                                @Override // java.lang.Runnable
                                public void run() {
                                    AppBase.instance().playSound("stove_serve");
                                }
                            }, 0.5d, 0.0d, true));
                        } else {
                            AppBase.instance().playSound("cash");
                        }
                        cell = harvestedCell;
                        break;
                    }
                    break;
                case GameMode.GameActionStartContract:
                    // If the target is null or startContractCell fails, control falls through into
                    // the GameActionShowActions and default case, which sets cell to null.
                    if (targetCellForWrapper != null) {
                        ItemBase contractItem = ItemBase.loadById(actionWrapper.itemId);
                        if (BoardManager.instance().startContractCell(targetCellForWrapper, contractItem.id)) {
                            // With pre-prep stages the cell stays selected and Prepare mode is
                            // suggested for it, so the next tap continues preparation; without
                            // them the cell is deselected.
                            if (targetCellForWrapper.numberOfPrePrepStages() > 0) {
                                GameController.instance().setSelectedCell(targetCellForWrapper);
                                ConfirmModel.instance().setAttachedCell(targetCellForWrapper);
                                ConfirmModel.instance().setSuggestedMode(GameMode.GameModePrepare);
                            } else {
                                GameController.instance().setSelectedCell(null);
                            }
                            ArrayList contractLabelData = new ArrayList();
                            // The cost comes from the contract item and is negated, not measured
                            // from the recorded cash.
                            contractLabelData.add(new Long(-contractItem.cost));
                            contractLabelData.add(new Long(R.drawable.coins_small));
                            if (userInfo2.getLevel() >= sharedInstance.appConstants.minimumLevelForItemMastery && contractItem.hasItemMastery()) {
                                contractLabelData.add(new Long(sharedInstance.appConstants.masteryPointsForPlantingItem));
                                contractLabelData.add(new Long(R.drawable.mastery_small));
                            }
                            CallCenter.getGameActivity().showAnimatedLabel(contractLabelData, targetPoint);
                            cell = targetCellForWrapper;
                            break;
                        }
                    }
                case GameMode.GameActionShowActions:
                default:
                    cell = null;
                    break;
                case GameMode.GameActionPrepare:
                    // Preparation runs only when the cell has a secondary item with a non-zero id.
                    if (targetCellForWrapper != null && targetCellForWrapper.getSecondaryItem().id != 0) {
                        ArrayList<StormHashMap> preparationStages = targetCellForWrapper.getSecondaryItem().preparationStages;
                        // The stages and the level are read before prepareContractCell changes the
                        // cell and the user.
                        int level = sharedInstance.userInfo.getLevel();
                        if (BoardManager.instance().prepareContractCell(targetCellForWrapper)) {
                            // When the state equals the stage count and completion is 1.0, harvest
                            // (mode 3) is suggested. If the state instead equals the pre-prep
                            // stage count, the suggestion is cleared and the activity goes back to
                            // mode 0, unless the player has since tapped another item, whose
                            // suggestion stays for the confirming tap.
                            if (targetCellForWrapper.getState() == preparationStages.size() && targetCellForWrapper.percentCompleted() == 1.0f) {
                                ConfirmModel.instance().setSuggestedMode(GameMode.GameModeHarvest);
                            } else if (targetCellForWrapper.numberOfPrePrepStages() == targetCellForWrapper.getState()
                                    && (ConfirmModel.instance().getAttachedCell() == null || ConfirmModel.instance().getAttachedCell() == targetCellForWrapper)) {
                                ConfirmModel.instance().removeSuggestion();
                                CallCenter.getGameActivity().setMode(GameMode.GameModeNone);
                            }
                            int experienceGained = userInfo.displayExperience - startExperience;
                            AppGameConstants appGameConstants = sharedInstance.appConstants;
                            ArrayList prepareLabelData = new ArrayList();
                            // Below the mastery level only experience is shown; at or above it,
                            // the mastery points come first and experience follows.
                            if (level < appGameConstants.minimumLevelForItemMastery) {
                                prepareLabelData.add(new Long(experienceGained));
                                prepareLabelData.add(new Long(R.drawable.exp_small));
                            } else {
                                prepareLabelData.add(new Long(appGameConstants.masteryPointsForPlantingItem));
                                prepareLabelData.add(new Long(R.drawable.mastery_small));
                                prepareLabelData.add(new Long(experienceGained));
                                prepareLabelData.add(new Long(R.drawable.exp_small));
                            }
                            CallCenter.getGameActivity().showAnimatedLabel(prepareLabelData, targetPoint);
                            break;
                        }
                    }
                    cell = null;
                    break;
                case GameMode.GameActionClear:
                    // With a target cell the contract is cleared; with none, addCell places item
                    // id 2 at the target point.
                    if (targetCellForWrapper != null ? BoardManager.instance().clearContractCell(targetCellForWrapper) : BoardManager.instance().addCell(targetPoint, 2) != null) {
                        GameController.instance().setSelectedCell(null);
                        cell = ActionTransitionsBase.getTargetCellForWrapper(actionWrapper);
                        // Takes the cash and experience differences as separate arguments rather
                        // than a list, with zero for the other two amounts.
                        CallCenter.getGameActivity().showAnimatedLabel(sharedInstance.userInfo.cash - startCash, 0L, sharedInstance.userInfo.displayExperience - startExperience, 0L, targetPoint);
                        GameController.instance().addGameLoopTimerSelector(new GameLoopTimerSelector("stove_clean_sound", new Runnable() {
                            @Override // java.lang.Runnable
                            public void run() {
                                AppBase.instance().playSound("stove_clean");
                            }
                        }, 0.5d, 0.0d, true));
                        break;
                    } else {
                        cell = null;
                        break;
                    }
                case GameMode.GameActionSell:
                case GameMode.GameActionSearchTreasure:
                    cell = null;
                    break;
                case GameMode.GameActionStorage:
                    // The placement sound is played here on success; playActionSound plays nothing
                    // for storage.
                    if (BoardManager.instance().unstore(targetPoint, actionWrapper.itemId) != null) {
                        cell = ActionTransitionsBase.getTargetCellForWrapper(actionWrapper);
                        AppBase.instance().playSound("plant_decoration");
                        break;
                    } else {
                        cell = null;
                        break;
                    }
                case GameMode.GameActionFertilize:
                    if (targetCellForWrapper != null) {
                        // The cost is read before fertilizeCell so the label shows the price as it
                        // was before fertilizing, negated in the second amount slot.
                        int fertilizeCost = targetCellForWrapper.getFertilizeCost();
                        if (BoardManager.instance().fertilizeCell(targetCellForWrapper)) {
                            CallCenter.getGameActivity().showAnimatedLabel(0L, -fertilizeCost, 0L, 0L, targetPoint);
                            break;
                        }
                    }
                    cell = null;
                    break;
                case GameMode.GameActionWater:
                    if (targetCellForWrapper != null) {
                        // On success cell stays null, so only targetCellForWrapper is refreshed at
                        // the end, after the watering label and karma bar update.
                        if (BoardManager.instance().waterCell(targetCellForWrapper)) {
                            CallCenter.getGameActivity().updateWateringLabel();
                            CallCenter.getGameActivity().updateKarmaBar();
                            GameController.instance().setSelectedCell(null);
                            break;
                        }
                        cell = null;
                        break;
                    } else {
                        cell = null;
                        break;
                    }
            }
            // Runs after every valid action, whether it succeeded or not.
            if (TutorialParser.instance().isUserInTutorial()) {
                TutorialParser.instance().updateTutorialUI();
            }
        }
        // cell and targetCellForWrapper can be the same object, in which case its view is
        // refreshed twice.
        if (cell != null) {
            cell.refreshView();
        }
        if (targetCellForWrapper != null) {
            targetCellForWrapper.refreshView();
        }
    }

    /**
     * Picks a sound from the action kind, and for cooking and preparing from the target cell's
     * item; nothing plays when the item id loads no item.
     */
    @Override // com.belratix.dolphin.controllers.InputHandling.SelectionManagerDelegate
    public void playActionSound(ActionWrapper actionWrapper) {
        ItemBase item = ItemBase.loadById(actionWrapper.itemId);
        if (item == null) {
            return;
        }
        switch (actionWrapper.action) {
            case GameMode.GameActionMarket:
            case GameMode.GameActionPutInWorld:
                if (actionWrapper.action == GameMode.GameActionMarket) {
                    AppBase.instance().playSound("plant_crop");
                    return;
                } else {
                    AppBase.instance().playSound("plant_decoration");
                    return;
                }
            case GameMode.GameActionStartContract:
                CellBase targetCellForWrapper = ActionTransitionsBase.getTargetCellForWrapper(actionWrapper);
                if (targetCellForWrapper != null) {
                    // Subcategories 1 to 3 pick stove_cook1 to stove_cook3, and any other value
                    // falls back to 1, so subcategory 5 plays stove_cook1.
                    AppBase.instance().playSound("stove_cook" + ((targetCellForWrapper.getItem().subcategory < 1 || targetCellForWrapper.getItem().subcategory > 3) ? 1 : targetCellForWrapper.getItem().subcategory));
                    return;
                }
                return;
            case GameMode.GameActionPrepare:
                CellBase targetCellForWrapper2 = ActionTransitionsBase.getTargetCellForWrapper(actionWrapper);
                if (targetCellForWrapper2 != null) {
                    // A null stage list counts as zero stages. With 3 stages a state of 4 plays
                    // stove_prepare_post, while a state of 2 plays a pre-prep sound.
                    int size = targetCellForWrapper2.getSecondaryItem().preparationStages == null ? 0 : targetCellForWrapper2.getSecondaryItem().preparationStages.size();
                    if (targetCellForWrapper2.getState() > size) {
                        AppBase.instance().playSound("stove_prepare_post");
                        return;
                    }
                    // Only when BAKERY_STORY() is true does the pre-prep sound get a subcategory
                    // suffix, limited to 1 to 3 like the cook sound.
                    if (RootAppBase.BAKERY_STORY()) {
                        AppBase.instance().playSound("stove_prepare_pre" + ((targetCellForWrapper2.getItem().subcategory < 1 || targetCellForWrapper2.getItem().subcategory > 3) ? 1 : targetCellForWrapper2.getItem().subcategory));
                        return;
                    } else {
                        AppBase.instance().playSound("stove_prepare_pre");
                        return;
                    }
                }
                return;
            case GameMode.GameActionClear:
                AppBase.instance().playSound("plow_land");
                return;
            case GameMode.GameActionSell:
            case GameMode.GameActionStorage:
            default:
                return;
            case GameMode.GameActionFertilize:
                AppBase.instance().playSound("fertilize_crop");
                return;
            case GameMode.GameActionWater:
                AppBase.instance().playSound("water_crop");
                return;
        }
    }

    @Override // com.belratix.dolphin.controllers.InputHandling.SelectionManagerDelegate
    public SelectionHandlerDelegate selectionHandler() {
        // While the screenshot activity is current no handler is returned; otherwise a foreign
        // board gets the foreign handler and the user's own board gets the normal one.
        if (AppBase.instance().currentActivity() instanceof ScreenShotActivity) {
            return null;
        }
        return GameContext.instance().isCurrentBoardForeign() ? RestaurantForeignSelectionHandler.instance() : RestaurantSelectionHandler.instance();
    }
}
