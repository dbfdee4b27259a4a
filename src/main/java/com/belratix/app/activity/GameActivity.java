/*
 * Drives the main game screen, adding a market tab panel, a header with coin and favor counters, a
 * clamped rating display, and guards that stop the last host table or last door from being sold or
 * stored. Views are looked up in initializeContentView, so most other methods rely on it having
 * run first. setMarketTabMode shows the header and registers a named game-loop timer that updates
 * the market info view, then calls showAllMarketTabs to enter move mode and clear any attached
 * selection. hideMarketTabMode reverses this: it hides the views, stops tile and wall placement,
 * refreshes doors and path-finding, and removes the timer by the same name. onCreate registers the
 * activity as the dialog manager's buy-item delegate, and those callbacks are forwarded to the
 * market tab view.
 */
package com.belratix.app.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.helpers.RestaurantSelectionManager;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.ItemModifyView;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsBase;
import com.belratix.base.util.rewardedvideo.applovin.AppLovinRewardedVideoAds;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.controllers.helpers.DialogManagerDelegateBase;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.ProfileInfo;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.Wall;
import com.belratix.dolphin.model.WallFeature;
import com.belratix.dolphin.model.WallFeatureManager;
import com.belratix.dolphin.rewardedvideo.DolphinRewardedVideoAdsTimerSpeedupManager;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.CashStoreView;
import com.belratix.dolphin.view.ConfirmSellDialogView;
import com.belratix.dolphin.view.CounterActionsView;
import com.belratix.dolphin.view.FactoryActionsView;
import com.belratix.dolphin.view.FactoryExpirationView;
import com.belratix.dolphin.view.GroundAndWallDriveStar;
import com.belratix.dolphin.view.MarketTabView;

import java.util.ArrayList;
import java.util.Locale;

public class GameActivity extends GameActivityBase implements DialogManager.DialogBuyItemDelegate {

    protected Button ratingButton = null;
    protected ImageView avatarImageView = null;
    protected TextView visitorRatingLabel = null;
    protected Button favorAddButton = null;
    protected Button coinsAddButton = null;
    protected View marketHeaderView = null;
    protected ImageView gemSaleOverlayView = null;
    public ImageView tutorialRatingArrow = null;
    public MarketTabView marketTabView = null;
    /**
     * True once minimizeMarketTabs has lowered the panel; showAllMarketTabs and
     * initializeContentView clear it, and key events reach the market tab only while it is false.
     */
    protected boolean marketTabMinimized = false;
    /**
     * Last rating worked out by getRating, already clamped to the app constants' range.
     */
    protected int _rating;
    /**
     * Holds the active notice tray; the tray shows itself here when it has notices.
     */
    public View activeNoticeTrayView = null;

    public GameActivity() {
        // Registers with CallCenter at construction, before onCreate runs.
        CallCenter.registerGameActivity(this);
    }

    public void buyItemDirect(int response) {
        // Buy-item callback from DialogManager; marketTabView exists only after
        // initializeContentView.
        marketTabView.buyItemDirect(response);
    }

    /**
     * True when every condition of an active notice holds. The conditions are names the server
     * sends; this screen knows none of them, so a notice with conditions stays hidden.
     */
    public boolean checkActiveNoticeCondition(ArrayList<String> conditions) {
        return conditions.isEmpty();
    }

    @Override
    public Size cashRewardSize() {
        return new Size(0.75f, 0.75f);
    }

    @Override
    public void coinsAnimation() {
        super.coinsAnimation();
        // After the base animation, the coins button shows oldCashValue, which the base class
        // keeps.
        coinsAddButton.setText(StringUtil.stringWithAmount(oldCashValue));
    }

    @Override
    public void confirmedSellCell(Cell cell) {
        super.confirmedSellCell(cell);
        // When a wall decoration is sold, the cursor is detached from the sold cell.
        if(cell.getItem().isWallDecoration()) {
            Cursor.instance().setAttachedCell(null);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys go to the market tab only when the activity is initialized, in market tab mode and
        // not minimized; if the tab does not consume a key, base handling runs.
        if (initialized && this.isMarketTabMode() && !marketTabMinimized
                && marketTabView.dispatchKeyEvent(event)) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public Size expRewardSize() {
        return new Size(0.75f, 0.75f);
    }

    public int getRating(){
        GameContext context = GameContext.instance();
        UserInfo user = context.userInfo;

        // Happiness is clamped to the range from baseRating to maxRating: with a base of 1 and a
        // max of 5, a happiness of 7 yields 5 and -2 yields 1.
        this._rating = user.happiness;
        if (this._rating < context.appConstants.baseRating) {
            this._rating = context.appConstants.baseRating;
        } else if(this._rating > context.appConstants.maxRating) {
            this._rating = context.appConstants.maxRating;
        }

        return this._rating;
    }

    @Override
    public void goToCashStore() {
        GameContext context = GameContext.instance();
        UserInfo user = context.userInfo;
        // The cash store opens only from level 3, outside the tutorial, and when a cash store
        // category is set; otherwise the call does nothing.
        if (user.getLevel() >= 3
                && !TutorialParser.instance().isUserInTutorial()
                && GameContext.instance().appConstants.cashStoreCategory > 0) {
            CashStoreView view = new CashStoreView(this);
            view.refresh();
            ViewUtil.showOverlay(view);
        }
    }

    @Override
    public void goToFPStore() {
        GameContext context = GameContext.instance();
        UserInfo user = context.userInfo;
        // Same level and tutorial gate as the cash store, without the category check.
        if (user.getLevel() >= 3 && !TutorialParser.instance().isUserInTutorial()) {
            MarketActivityBase.goToFPStore(null);
        }
    }

    @Override
    public void gotoMyFarm(View arg0) {
        // Avatars are reset before the base class switches to the home board, and the simulation
        // state is checked after the switch.
        GameController.instance().resetAvatars();
        super.gotoMyFarm(null);

        GameController.instance().checkSimulationState();
    }

    public boolean handleSecondaryTask(int taskType, Cell cell) {
        // Only the rewarded-video task is handled here; returning false tells the caller any other
        // task type was not handled.
        switch(taskType) {
            case GameMode.GameSecondaryTaskPlayRewardedVideoAds:
                DolphinRewardedVideoAdsTimerSpeedupManager.instanceWithCell(cell).playVideo();

                return true;

            default:
                return false;
        }
    }

    /**
     *  Hide all market tab content views.  Does not unset the market mode.
     */
    public void hideAllMarketTabs() {
        // INVISIBLE rather than GONE, so the panel keeps its layout space.
        marketTabView.setVisibility(View.INVISIBLE);
        marketTabView.hideTutorialArrow();
    }


    public void hideMarketItemButton() {
        super.hideMarketItemButton();
    }
    public void hideMarketTabMode() {
        this.marketHeaderView.setVisibility(View.INVISIBLE);
        this.hideAllMarketTabs();

        // Placement of ground tiles and wall items is stopped before door info and path-finding
        // are refreshed, in that order.
        this.setPlacingGroundTile(false);
        this.setPlacingWallItems(false);

        // The cast assumes the current board carries a wall feature.
        WallFeature fea = (WallFeature)Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
        fea.refreshDoorsInfo();

        Board.currentBoard().refreshPathFindingInfo();
        // Removes the timer that setMarketTabMode registered; the name must match exactly.
        GameController.instance().removeGameLoopTimerSelector("MarketTabView.updateInfoView()");
        super.hideMarketTabMode();
    }

    @Override
    protected void initializeContentView() {
        super.initializeContentView();

        ratingButton = (Button)contentView.findViewById(R.id.rating_button);
        avatarImageView = (ImageView)contentView.findViewById(R.id.avatar_image_view);
        visitorRatingLabel = (TextView)contentView.findViewById(R.id.visitor_rating_label);
        // The market layout is inflated on its own with no parent, and its children are looked up
        // from marketView rather than contentView.
        marketView =  (ViewGroup)S8LayoutInflater.getInflater(getContext()).inflate(R.layout.game_activity_market, null, false);

        marketTabView = (MarketTabView)marketView.findViewById(R.id.market_tab_view);
        marketHeaderView = (View)marketView.findViewById(R.id.market_header_view);
        favorAddButton = (Button)marketView.findViewById(R.id.favor_add_button);
        favorAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToFPStore();
            }
        });
        coinsAddButton = (Button)marketView.findViewById(R.id.coins_add_button);
        coinsAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToCashStore();
            }
        });

        gemSaleOverlayView = (ImageView)marketView.findViewById(R.id.gem_sale_overlay);
        // The gem sale overlay shows only when products are on sale and the user is outside the
        // tutorial; this is checked once, when the view is built.
        if (StoreManager.instance().hasProductsOnSale() && !TutorialParser.instance().isUserInTutorial()) {
            gemSaleOverlayView.setVisibility(View.VISIBLE);
        }
        else {
            gemSaleOverlayView.setVisibility(View.INVISIBLE);
        }

        // The market header and tab panel start hidden and not minimized.
        this.marketHeaderView.setVisibility(View.INVISIBLE);
        this.marketTabView.setVisibility(View.INVISIBLE);
        this.marketTabMinimized = false;
    }

    @Override
    public Size karmaRewardSize() {
        return new Size(0.75f, 0.75f);
    }

    public boolean marketTabVisible() {
        // Only VISIBLE counts; INVISIBLE or GONE both return false.
        return this.marketTabView.getVisibility() == View.VISIBLE;
    }

    public void marketViewDidClose() {
        // When the market closes in put-in-world mode, the touch is replayed and the market menu
        // is reopened.
        if(this.mode == GameMode.GameModePutInWorld) {
            SelectionHelper.instance().marketReplayTouch();
            this.showMarketMenu();
        }
    }

    public void minimizeMarketTabs() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.marketTabView.getLayoutParams();
        // Converts -90 dp to pixels, giving -180 px at density 2.0 (the cast truncates toward
        // zero); showAllMarketTabs restores the margin to 0.
        float px = -90.0f * getResources().getDisplayMetrics().density;
        layoutParams.bottomMargin = (int)px;
        this.marketTabView.setLayoutParams(layoutParams);

        this.marketTabMinimized = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // receive buy-item callbacks from the dialog manager
        DialogManager.instance().buyItemDelegate = this;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Skipped before initialization, because marketTabView does not exist until then.
        if(isInitialized()) {
            this.refreshMarketTabView();
        }
    }

    @Override
    public void refreshHeader() {
        UserInfo userInfo = GameContext.instance().userInfo;

        // The counters are updated only while the header is visible; setMarketTabMode sets them
        // itself when it shows the header.
        if(this.marketHeaderView.getVisibility() == View.VISIBLE) {
            this.favorAddButton.setText(StringUtil.stringWithAmount(userInfo.favorAmount));
            this.coinsAddButton.setText(StringUtil.stringWithAmount(userInfo.cash));
        }
        this.refreshRating();

        super.refreshHeader();
    }

    /**
     * Called by KitchenBatchActions when a stove changes state. This HUD has no kitchen batch
     * buttons, so there is nothing to refresh.
     */
    public void refreshKitchenBatchButtonsIfHome() {
    }

    public void refreshMarketTabMode() {
        super.refreshMarketTabMode();
    }

    /**
     *  Update the contents of the MarketTabView item lists
     */
    public void refreshMarketTabView() {
        this.marketTabView.refresh();
    }

    public void refreshRating() {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        this.ratingButton.setText(String.format(Locale.ENGLISH, "%d", this.getRating()));
    }

    public void rotateChair(Cell cell) {
        // align the chair with a table, if it can be moved there
        int rotation = BoardManager.instance().alignChairWithTable(cell.getPoint(), cell.itemId);
        if(rotation == cell.itemId) return;

        // The chair moves only if BoardManager reports that the cell can take the new rotation at
        // its current point; otherwise nothing changes.
        boolean canMove = BoardManager.instance().canMoveCell(cell, cell.getPoint(), rotation);
        if(!canMove) return;

        BoardManager.instance().moveCell(cell, cell.getPoint(), rotation);
    }

    @Override
    public void sellCell(Cell cell) {
        // fea may be null, so the door test checks it before reading doorCount.
        WallFeature fea = (WallFeature)GameContext.instance().board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
        // Selling is refused for the last host table or the last door: with one door an error
        // dialog shows, with two the sell confirmation opens.
        if (cell.getItem().isHostTable() && GameContext.instance().board.hostTableCount() == 1) {
            MessageDialogView msgView = MessageDialogView.getView(this,
                    R.drawable.header_failure,
                    AppBase.instance().getResources().getString(R.string.error_last_host_table_cannot_be_sold),
                    "",
                    0,
                    "");
            msgView.show();
        }
        else if (cell.getItem().isDoor() && fea != null && fea.doorCount() == 1) {
            MessageDialogView msgView = MessageDialogView.getView(this,
                    R.drawable.header_failure,
                    AppBase.instance().getResources().getString(R.string.error_last_door_cannot_be_sold),
                    "",
                    0,
                    "");
            msgView.show();
        }
        else {
            ConfirmSellDialogView view = new ConfirmSellDialogView(this, cell);
            view.show();
        }
    }
    /**
     *  Set market mode and refresh the UI.
     */
    public void setMarketMode(){
        // The mode is set before the base class applies market mode.
        this.setMode(GameMode.GameModePutInWorld);
        super.setMarketMode();

    }

    /**
     * Set market mode and show tab selector
     */
    public void setMarketTabMode() {
        super.setMarketTabMode();
        Board board = Board.currentBoard();
        int boardTotal = (board.width + board.height) / 120;
        UserInfo userInfo = GameContext.instance().userInfo;

        // update header
        this.marketHeaderView.setVisibility(View.VISIBLE);
        this.coinsAddButton.setText(StringUtil.stringWithAmount(userInfo.cash));
        this.favorAddButton.setText(StringUtil.stringWithAmount(userInfo.favorAmount));

        int visibility = View.VISIBLE;
        // During the tutorial, the coin and favor add buttons are hidden.
        if(TutorialParser.instance().isUserInTutorial()) {
            visibility = View.INVISIBLE;
        }
        this.coinsAddButton.setVisibility(visibility);
        this.favorAddButton.setVisibility(visibility);

        // The timer is added only when none with this name is registered, so repeated calls do not
        // stack timers.
        if (!GameController.instance().isInGameLoopTimedSelector("MarketTabView.updateInfoView()")) {
            // self is captured so the Runnable can reach marketTabView.
            final GameActivity self = this;
            GameLoopTimerSelector loopTimer = GameLoopTimerSelector.timerSelector("MarketTabView.updateInfoView()",
                                                new Runnable() {
                                                    public void run() {
                                                        self.marketTabView.updateInfoView();
                                                    }
                                                }, 0.00, 0.25d, true);
            GameController.instance().addGameLoopTimerSelector(loopTimer);
        }

        // Avatars are reset before the tabs are shown and refreshed.
        GameController.instance().resetAvatars();

        // refresh market category
        this.showAllMarketTabs();
        this.marketTabView.refresh();
        // show Market Tab Tutorial Arrow, if necessary
        TutorialParser.instance().marketOpenedFromPlow();
    }

    public void setPlantMode() {
        this.setMode(GameMode.GameModePutInWorld);
    }

    public void setUpArrowHidden(boolean hidden) {
        int visibility = View.VISIBLE;
        // hidden maps to INVISIBLE, otherwise VISIBLE.
        if(hidden) visibility = View.INVISIBLE;

        // The arrow may be null, and visibility is written only when it differs.
        if (tutorialRatingArrow != null && tutorialRatingArrow.getVisibility() != visibility) {
            tutorialRatingArrow.setVisibility(visibility);
        }
    }

    /**
     *  Attach added interaction/delegates
     */
    protected void setUpDelegate() {
        // assign selection helper delegate
        SelectionHelper.instance().managerDelegate = RestaurantSelectionManager.instance();
        // assign dialog manager delegate
        DialogManager.instance().setDelegate(DialogManagerDelegateBase.instance());
    }

    /**
     *  Show all market tabs and show tab selector
     */
    public void showAllMarketTabs() {
        // Showing the tabs puts the board into move mode.
        this.setMode(GameMode.GameModeMove);

        if (marketTabView.getVisibility() == View.INVISIBLE) { // request an interstitial only when the tabs were hidden
            AppLovinRewardedVideoAds.getInstance().requestInterstitialForPlacement(RewardedVideoAdsBase.InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_PLACE_ITEM_IN_WORLD.getValue());
        }

        // The attached cell is cleared from the cursor and the confirm model, the modify view is
        // hidden, and placement stops, so nothing is left mid-placement while the tabs are open.
        Cursor.instance().setAttachedCell(null);
        ConfirmModel.instance().setAttachedCell(null);
        ItemModifyView.instance().hide();
        this.setPlacingWallItems(false);
        this.setPlacingGroundTile(false);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.marketTabView.getLayoutParams();
        // A zero bottom margin undoes minimizeMarketTabs.
        layoutParams.bottomMargin = 0;
        this.marketTabView.setLayoutParams(layoutParams);

        this.marketTabView.setVisibility(View.VISIBLE);
        this.marketTabMinimized = false;
        this.marketTabView.refresh();
    }

    public void showCategory(View sender) {
        // The sender is ignored; every category button opens the full market tab mode.
        this.setMarketTabMode();
    }

    public void showContractActions(Cell cell) {
        // if the cell is under construction, show no overlay
        if(TutorialParser.instance().isUserInTutorial() || cell.isUnderConstruction()) {
            return;
        }

        // The counter and stove checks are separate ifs, not else-if, so each is tested on its
        // own.
        if(cell.getItem().isCounter()) {
            CounterActionsView view = new CounterActionsView(this, cell);
            ViewUtil.showOverlay(view);
        }

        if(cell.getItem().isStove()) {
            // A stove in progress (0 < percent < 1), or a dead stove in BAKERY_STORY, gets the
            // actions view; any other dead stove gets the expiration view. At 0.5 the actions view
            // opens; at 1 with the stove not dead, nothing opens.
            if ((cell.percentCompleted() > 0 && cell.percentCompleted() < 1) ||
                    (cell.isDead() && RootAppBase.BAKERY_STORY())) {
                FactoryActionsView view = new FactoryActionsView(this, cell);
                ViewUtil.showOverlay(view);
            }
            else if (cell.isDead()) {
                FactoryExpirationView view = new FactoryExpirationView(this, cell);
                ViewUtil.showOverlay(view);
            }
        }
    }

    public void showContractMarket() {
        // Requires the dish category to be allowed by the tutorial; inside the tutorial, it is
        // told the market opened before ProductionActivity starts with a slide-up animation and
        // sound.
        if(!TutorialParser.instance().categoryAllowed(Item.ITEM_CATEGORY_DISH)) return;
        if(TutorialParser.instance().isUserInTutorial()) {
            TutorialParser.instance().marketOpenedFromPlow();
        }
        startActivity(CallCenter.getActivityIntent(this, "ProductionActivity"), R.anim.slide_up, AppBase.menuSlideOutSound);
    }

    @Override
    public void showFriendMenu() {
        GameContext context = GameContext.instance();
        ProfileInfo profileInfo = context.foreignProfileInfo;

        // The visitor's avatar and rating are filled from foreignProfileInfo before the base class
        // shows the friend menu.
        S8Bitmap.setBackgroundResource(avatarImageView, ImageUtilExtensions.avatarThumbnailImageWithAvatar(profileInfo.avatar));
        visitorRatingLabel.setText(String.format(Locale.ENGLISH, "%d", profileInfo.rating));

        super.showFriendMenu();
    }

    public void showMarketFromPlowed() {
        CellBase cell = GameController.instance().selectedCell;
        Item item = cell.getItem();
        // Only a factory item is passed to ProductionActivity, under the "factoryCell" key, before
        // the production screen opens.
        if(item != null && item.isFactory()) {
            CallCenter.set("ProductionActivity", "factoryCell", cell);
            this.showContractMarket();
        }
    }

    @Override
    public void showMarketMenu() {
        super.showMarketMenu();
    }
    public void showOfferWall(String offerType) {
        // The processing indicator is turned on before the request; the result is handed to
        // showOfferWallCallBack.
        ViewUtil.setProcessing(true);
        StormApi.instance().getOffersWithDelegate(new StormApiRequestDelegate() {
            public void apiCalledWithResult(StormHashMap result) {
                GameActivity.this.showOfferWallCallBack(result);
            }
        }, offerType);
    }

    public void storeCell(Cell cell) {
        WallFeature fea = (WallFeature)GameContext.instance().board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
        if (cell.getItem().isWallDecoration()) { // should not go thru confirm store
            // The last door cannot be stored, so an error dialog shows and the method returns
            // early.
            if (cell.getItem().isDoor() && fea != null && fea.doorCount() == 1) {
                MessageDialogView msgView = MessageDialogView.getView(this,
                        R.drawable.header_failure,
                        AppBase.instance().getResources().getString(R.string.error_last_door_cannot_be_stored),
                        "",
                        0,
                        "");
                msgView.show();
                return;
            }

            GroundAndWallDriveStar itemView = (GroundAndWallDriveStar)cell.associatedView();
            int orientation = itemView.getItemOrientation();
            // The item's orientation selects the wall type; an X wall is indexed by cell.x/120 and
            // a Z wall by cell.z/120, so x = 360 gives 3 by integer division.
            int wallType = BoardManager.instance().wallTypeForItemRotation(orientation);
            // store
            if (wallType == Wall.WALL_TYPE_X) {
                WallFeatureManager.instance().storeWallDecorationAtX(cell.x/120, Wall.WALL_TYPE_X);
            }
            else {
                WallFeatureManager.instance().storeWallDecorationAtX(cell.z/120, Wall.WALL_TYPE_Z);
            }
            // After storing, the cursor, modify view, suggestion and selection are cleared, then
            // the delete sound plays.
            Cursor.instance().setAttachedCell(null);
            ItemModifyView.instance().hide();
            ConfirmModel.instance().removeSuggestion();
            GameController.instance().setSelectedCell(null);
            AppBase.instance().playSound("delete_item");
        }
        else {
            // special case: the last host table cannot be stored
            if (cell.getItem().isHostTable()) {
                if (GameContext.instance().board.hostTableCount() == 1) {
                    MessageDialogView msgView = MessageDialogView.getView(this,
                            R.drawable.header_failure,
                            AppBase.instance().getResources().getString(R.string.error_last_host_table_cannot_be_stored),
                            "",
                            0,
                            "");
                    msgView.show();
                    return;
                }
            }

            // Any other item goes through the base store flow.
            super.storeCell(cell);
        }
        // Runs after either branch, but not after the early returns for the last door or last host
        // table.
        this.marketTabView.updateItemViews();
    }

    protected void updateSaleTag() {
        float density = getResources().getDisplayMetrics().density;

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)this.favorSaleImageView.getLayoutParams();
        // The left margin is 120 dp, or 140 dp in market tab mode; adding 0.5 before the cast
        // rounds it, so at density 1.5 that gives 180 px or 210 px.
        float fPx = 120.0f;
        if(this.marketTabMode) fPx = 140.0f;
        fPx = fPx * density + 0.5f;
        layoutParams.leftMargin = (int)fPx;
        this.favorSaleImageView.setLayoutParams(layoutParams);
    }
    @Override
    protected String defaultClosePageNameForGiftingPage() {
        // Closing the gifting page returns to ProfileActivity by default.
        return "ProfileActivity";
    }
    public float getMessageHeight() {
        // The message size is fixed at 60 by 200.
        return 60.0f;
    }

    public float getMessageWidth() {
        return 200.0f;
    }

    /**
     * Left empty, so these calls have no effect on this screen.
     */
    public void handleExitMarketMode(int destinationMode) {
    }

    public void hideToolMenu() {
    }

    public void showToolMenu() {
    }
}
