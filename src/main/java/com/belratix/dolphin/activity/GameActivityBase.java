/*
 * Runs the main game screen. It lays a code-built overlay and an inflated HUD over an OpenGL view,
 * switches display states and game modes, rolls the cash and experience counters, routes
 * quest-manager notifications to quest buttons, arrows and dialogs, and opens other pages through
 * CallCenter. onCreate either shows a title screen or calls initialize directly. initialize builds
 * the GL view and both overlay views, picks a display state from the current board type and
 * re-applies the stored mode. It then registers a repeating timer selector that calls
 * refreshHeader, and refreshHeader in turn schedules coinsAnimation and experienceAnimation
 * through headerAnimation. Most view fields stay null until initialize runs, so onResume and
 * onPause return early until the initialized flag is set.
 */
package com.belratix.dolphin.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.belratix.app.AppConfig;
import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.InputHandling.GameInputHandler;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.ItemDetailsView;
import com.belratix.app.view.ItemModifyView;
import com.belratix.app.view.WatchRewardedAdDialogView;
import com.belratix.base.AnnouncementNotice;
import com.belratix.base.DisplayNotice;
import com.belratix.base.JsonParserJackson;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.controllers.MusicController;
import com.belratix.base.controllers.RootGameController;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.promotion.view.PromotionButtonView;
import com.belratix.base.promotion.view.PromotionNewsIconView;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsBase;
import com.belratix.base.util.rewardedvideo.applovin.AppLovinRewardedVideoAds;
import com.belratix.base.view.AnnouncementDialogView;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.controllers.GameControllerBase;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.controllers.InputHandling.RawInputHandler;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.controllers.PostGameDataUpdateDelegate;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.controllers.helpers.TutorialParserBase;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.GLView;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.UI;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.CurrentBoardType;
import com.belratix.dolphin.model.GameContextBase;
import com.belratix.dolphin.model.GiftSaleNotice;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.LimitedTimeItemNotice;
import com.belratix.dolphin.model.LoginInfo;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.model.OptionalNotice;
import com.belratix.dolphin.model.ProfileInfo;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestCompletionNotice;
import com.belratix.dolphin.model.QuestIntroNotice;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.QuestNotice;
import com.belratix.dolphin.model.QuestTask;
import com.belratix.dolphin.model.SaleNotice;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.promotion.model.PromotionAdBillboardModel;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.AnimatedLabelView;
import com.belratix.dolphin.view.CashStoreView;
import com.belratix.dolphin.view.ConfirmSellDialogView;
import com.belratix.dolphin.view.FertilizeBuildingDialogView;
import com.belratix.dolphin.view.GameAppListView;
import com.belratix.dolphin.view.GiftSaleDialogView;
import com.belratix.dolphin.view.LevelUpView;
import com.belratix.dolphin.view.LimitedTimeItemDialogView;
import com.belratix.dolphin.view.MarketTabView;
import com.belratix.dolphin.view.QuestAlertDialogView;
import com.belratix.dolphin.view.QuestCompleteDialogView;
import com.belratix.dolphin.view.ReviveCropsDialogView;
import com.belratix.dolphin.view.SaleDialogView;
import com.belratix.dolphin.view.TitleScreenView;
import com.belratix.dolphin.view.UnsupportedHardwareDialogView;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GameActivityBase extends S8Activity implements PostGameDataUpdateDelegate, AnimatedLabelInterface, QuestManager.NotificationObserver {
    /**
     * Delay passed to the timer selector in showNewQuestArrow, after which hideQuestArrow runs. It
     * is only used when the "questArrowDismiss" feature is on. It uses the same units as the other
     * selector delays here, which headerAnimation supplies as milliseconds divided by 1000.
     */
    private static final double NEW_QUEST_ARROW_SHOWING_PERIOD = 28.0;

    /**
     * setDisplayState has a branch only for Home, Foreign, Design and Digging. Unstore,
     * BuyFromMarket, CashFpStore and Mission keep the fully hidden HUD that displayStateHideAll
     * leaves behind.
     */
    public enum GameDisplayState
    {
        Home,
        Foreign,
        Digging,
        Design,
        Unstore,
        BuyFromMarket,
        CashFpStore,
        Mission
    }
    /**
     * Total milliseconds a header counter takes to roll to its new value. With
     * HUD_ANIMATION_INTERVAL of 250 the first tick sees floor(1500/250)+1 = 7 frames left, and the
     * value lands exactly on target on the sixth tick.
     */
    public static final int HUD_ANIMATION_LENGTH = 1500;
    /**
     * Tick spacing of the header counter animations. headerAnimation divides it by 1000 to get the
     * selector interval of 0.25.
     */
    public static final int	HUD_ANIMATION_INTERVAL	= 250; // ms

    /**
     * Values currently drawn in the header, which lag behind userInfo while an animation runs. The
     * -1 start makes the first refreshHeader see a difference and draw every counter.
     * saveGameStates and restoreGameStates persist them.
     */
    protected long oldCashValue = -1;
    protected int oldFavorValue = -1;
    protected int oldExperienceValue = -1;
    protected int oldPopulationValue = -1;
    protected int oldHappinessValue = -1;

    protected static final int REQUEST_ENSURE_USER = 1;
    protected static final int REQUEST_ENSURE_USER_FOR_EARN = 2;
    protected static final int REQUEST_EARN = 3;

    protected String hotTipImageUrl;
    /**
     * Reference-identity cache keys for the neighbor check. isForeignProfileNeighbor and
     * updateNeighborGiftingButton rescan group members only when the context's foreignProfileInfo
     * or groupMembers object is a different instance from these.
     */
    protected ProfileInfo cachedForeignProfileInfo;
    protected ArrayList<StormHashMap> cachedGroupMembers;
    protected boolean cachedCanGiftNeighbor;
    /**
     * updateNeighborGiftingButton compares this with cachedCanGiftNeighbor and swaps the gift
     * button image only when they differ. It is saved and restored with the other game states.
     */
    protected boolean oldCachedCanGiftNeighbor;
    protected boolean cachedIsForeignPlayerANeighbor;
    /**
     * Persisted by saveGameStates and restoreGameStates alongside the notice index.
     */
    protected int unprocessedGiftCount;
    protected int oldUnprocessedGiftCount;
    /**
     * Index into GameContext.optionalNotices picked by updateNoticeButton, or -1 when no notice
     * button is offered. showNoticeDialog shows and removes the entry at this index, so it must be
     * recomputed after every removal.
     */
    protected int currentOptionalNoticeIndex;
    /**
     * Milliseconds left in the current cash roll. coinsAnimation counts it down by
     * HUD_ANIMATION_INTERVAL and resets it to HUD_ANIMATION_LENGTH when it has reached zero.
     * showAnimatedLabel also resets it whenever a coin change is shown.
     */
    public int timeForCashAnimation;
    /**
     * Milliseconds left in the current experience roll, handled by experienceAnimation exactly as
     * the cash timer is.
     */
    public int timeForExpAnimation;
    public float toolsOffset;
    public boolean toolMenuOpen;
    /**
     * Changed through setMode everywhere in this class except restoreGameStates, which writes it
     * directly. initialize then calls setMode(mode) so that a restored value also refreshes the
     * UI.
     */
    public int mode = GameMode.GameModeNone;	//defaults to the none mode
    /**
     * Read through getCurrentItemId, which substitutes 2 when the value is 0 or the clear mode is
     * active or suggested.
     */
    public int currentItemId = 0; //currently selected market item
    /**
     * Set by setMarketTabMode and refreshMarketTabMode and cleared by hideMarketTabMode. While it
     * is true, setMode does not switch to the Design or Unstore display state, and onBackPressed
     * leaves the market tab mode first.
     */
    public boolean marketTabMode = false;
    public boolean selectExpansionMode = false;
    public boolean placingCitizen = false;
    /**
     * Last value passed to showMisaVikButton. showHUD and hideHUD re-apply it through
     * refreshMisaVikButton, so toggling the HUD does not lose the promotion button's state.
     */
    private boolean wasMisaVikButtonShown;
    /**
     * Both placement flags dirty the current scene only when their value actually changes, so the
     * board is redrawn once per switch.
     */
    private boolean placingGroundTile = false;
    private boolean placingWallItems = false;

    /**
     * Holds runnables handed to queueGLEvent before glview exists. initialize passes them to the
     * GL view in arrival order and then clears the list, so none runs twice.
     */
    private List<Runnable> queuedGLEvents = new ArrayList<Runnable>();
    public boolean fadeAllButRacks;
    public boolean fadeAllButDisplays;
    protected boolean isFightInProgress;
    public boolean movingItem;
    /**
     * Mandatory new quests waiting for an intro dialog. questManagerNotification adds them without
     * duplicate quest ids, and showQuestIntroNotice takes at most one per questTimer tick. The
     * queue is concurrent because it is filled from the notification path and drained from the
     * timer path.
     */
    private ConcurrentLinkedQueue<Quest> questsToAlertQueue = new ConcurrentLinkedQueue<Quest>();
    /**
     * Null whenever no intro polling is running. startQuestTimer creates it only when it is null,
     * and cancelQuestTimer nulls it so the next mandatory quest can start a new one.
     */
    private Timer questTimer;

    protected View questView;
    protected ImageButton questManagerButton;
    protected ImageView questManagerArrowImageView;
    protected ImageView tutorialQuestArrow;
    /**
     * Parallel lists filled together in initializeContentView, so the arrow at index i belongs to
     * the button at index i. A pair is added only when both views exist, which gives at most four
     * entries.
     */
    protected ArrayList<S8ImageButton> externalQuestButtons;
    protected ArrayList<ImageView> externalQuestArrowImageViews;

    /**
     * Set to !show by every showQuestView call. While it is true, refreshQuestButtons keeps the
     * quest view hidden whatever quests exist.
     */
    private boolean forceQuestViewHidden;
    /**
     * Starts true so that the first refreshQuestButtons outside the tutorial asks QuestManager to
     * refresh its current quests. That method clears the flag and then sets it back to true at the
     * end of its allowed branch, so each such call requests a refresh.
     */
    protected boolean questButtonNeedsRefreshing;

    /**
     * The content_view child of contentView. showHUD and hideHUD toggle its visibility, and
     * setUIEnabled enables or disables it.
     */
    private ViewGroup hudView;
    /**
     * RelativeLayout built in code that holds the item details and modify views and every animated
     * label. hideTitleScreen stacks it directly above the GL view.
     */
    protected ViewGroup dynamicInfoView;
    protected ViewGroup contentView;
    protected ViewGroup marketView;

    /**
     the yellow area under the experience bar
     */
    protected View experienceBarBackgr;
    /**
     * updateLevelBar sets its width to a fraction of the background's layout width.
     */
    protected View experienceBarView;

    public TextView tutorialLabel;
    protected View tutorialView;
    public ImageView visitorHomeArrowView;

    public Button visitorHomeButton;
    protected Button exitMarketModeButton;

    protected ImageButton cameraButton;
    protected View friendMenuView;
    protected View visitorHeader;
    protected TextView visitorLevelLabel;
    protected TextView visitorNameLabel;
    protected Button visitorSocialButton;
    protected TextView wateringLabel;

    protected Button commentButton;
    protected ImageView favorSaleImageView;

    protected View homeMenuView;
    protected View navigationView;

    protected ImageButton socialButton;
    public Button marketButton;
    public Button mainMenuButton;
    protected ImageButton hudButton;

    public MarketTabView marketTabView;
    protected ViewGroup misaVikContentView;
    protected GameAppListView misaVikView;
    protected S8ImageButton misaVikButton;

    protected ItemDetailsView itemDetailsView;
    protected ItemModifyView itemModifyView;

    protected View toolMenuView;
    protected Button toolMenuButton;
    protected TextView toolLabel;
    protected TextView buildLabel;
    protected TextView cropInfoTitle;
    protected TextView framesPerSecLabel;
    protected TextView giftingLabel;
    protected Button toggleSoundButton;
    protected Button utilityButton;
    public View utilityMenuView;

    protected View karmaView;
    protected View karmaMaxLevelView;
    protected View karmaLowLevelView;
    protected View karmaBarView;
    protected View karmaBarBackgr;
    protected TextView karmaBarLabel;
    protected TextView karmaBarMaxLevelLabel;

    protected ImageButton neighborGiftingButton;

    protected Button modeActionButton;
    protected View modeActionMenuView;
    protected S8ImageView marketMenuItemImageView;
    protected S8ImageView storageItemImageView;

    protected View editMenuView;
    protected Button editMoveButton;
    protected Button editSellButton;
    protected Button exitEditModeButton;

    protected View myGiftsView;
    protected ImageButton myGiftsButton;
    protected TextView myGiftsLabel;
    protected S8ImageButton noticeButton;

    protected PromotionButtonView promotionButtonView;
    protected PromotionNewsIconView promotionNewsIconView;

    protected View watchVideoAdsButton;

    protected View hotTipView;
    protected S8ImageView hotTipImageView;

    /**
     * Repeating timer created in the constructor that drives onLowMemory calls shortly after
     * launch. It cancels itself on the first tick after the window has passed.
     */
    private Timer lowMemoryTimer = null;
    private long gameLaunchTime = 0;

    /**
     * Filled by the background thread in startGetAdvertisingID. It stays null if the lookup throws
     * one of the caught exceptions.
     */
    private String advertisingID = null;
    /**
     * 1 means limited tracking and is kept when the lookup fails. It becomes 0 only when Google
     * Play services reports that limiting is off.
     */
    private int isLimitAdTrackingEnabled = 1;

    public View topHeaderView;
    protected TextView infoLabel;
    protected Button cashButton;
    protected Button favorButton;
    protected View flyingFavorsDooberAnchor;
    protected Button experienceButton;
    protected Button levelButton;
    protected TextView foodLabel;
    protected Button populationButton;
    protected Button happinessImageView;
    protected ImageView happinessGlow;
    protected ImageView populationGlow;
    protected View fullScreenHappinessOverlay;
    protected View fullScreenPopulationOverlay;
    protected Button tutorialPopulationOverlayButton;

    public GLView glview;
    protected TitleScreenView titleScreenView;

    protected boolean initialized;
    protected boolean active;

    public Cell selectedCell;
    protected GameDisplayState displayState;

    protected Toast activeToast = null;
    /**
     * Lazily built pool of four reusable label views, cycled round-robin by the showAnimatedLabel
     * overloads.
     */
    protected Queue<AnimatedLabelView> animatedLabelLoop = null;
    /**
     * Labels that addNewAnimatedLabel has placed on screen but not animated.
     * showDynamicAnimatedLabels animates them all and resets this list to null.
     */
    protected List<AnimatedLabelView> dynamicLabelLoop = null;

    protected Intent _pendingResolutionIntent = null;
    private LinkedBlockingQueue<Intent> receivedIntents = new LinkedBlockingQueue<Intent>();

    /**
     * Timer to animate coins and experiences in the header
     */
    private GameLoopTimerSelector refreshHeaderTimer;

    /**
     * Static, so it is shared by every instance and outlives any single one. Saving and restoring
     * do nothing while it is null.
     */
    protected static Bundle savedStates;

    public GameActivityBase() {
        // The task runs on the Timer thread, so it only posts the real work to the UI thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        // Window of 30000 ms from launch. With a first run after 1 ms and a 5000
                        // ms period, the ticks at about 1, 5001, ..., 25001 ms call onLowMemory
                        // six times, and the tick at about 30001 ms cancels the timer.
                        if (System.currentTimeMillis() - gameLaunchTime < 30000) {
                            CallCenter.getGameActivity().onLowMemory();
                        } else {
                            lowMemoryTimer.cancel();
                        }
                    }
                };
                GameActivityBase.this.runOnUiThread(r);
            }
        };
        // call onLowMemory every 5s during the first 30s after launch
        gameLaunchTime = System.currentTimeMillis();
        lowMemoryTimer = new Timer();
        lowMemoryTimer.scheduleAtFixedRate(task, 1, 5000);

        // Makes the first refreshQuestButtons call ask QuestManager for fresh quests.
        questButtonNeedsRefreshing = true;
    }

    public void setArrowHidden(boolean hidden)
    {
        int visibility = hidden?View.INVISIBLE:View.VISIBLE;
        // Returning early when the visibility already matches keeps flashArrow from restarting its
        // animation on every call while the arrow is shown.
        if (visitorHomeArrowView.getVisibility() == visibility)
        {
            return;
        }

        visitorHomeArrowView.setVisibility(visibility);

        if (!hidden)
        {
            TutorialParserBase.flashArrow(visitorHomeArrowView, 1.0f);
        }
    }

    public boolean isPlacingWallItems() {
        return placingWallItems;
    }

    public void setPlacingWallItems(boolean placingWallItems) {
        // Skipping unchanged values avoids marking the scene dirty, and so redrawing it, when
        // nothing changed.
        if(this.placingWallItems == placingWallItems) {
            return;
        }
        this.placingWallItems = placingWallItems;
        DriveEngine.currentScene.dirtyScene();
    }

    public void refreshMarketTabView() {}
    public void showOfferWall() {}

    public void setHappinessGlowHidden(boolean hidden)
    {
        // The second test is true only when the current state differs from the requested one. For
        // example, a visible glow with hidden = true gives true == true and proceeds, while an
        // invisible glow with hidden = true gives false == true and skips.
        // fullScreenHappinessOverlay must exist whenever happinessGlow does, because it is not
        // null-checked.
        if (happinessGlow != null && ((happinessGlow.getVisibility() == View.VISIBLE) == hidden)) {
            happinessGlow.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
            fullScreenHappinessOverlay.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
            if(!hidden) {
                TutorialParserBase.flashArrow(happinessGlow, (float)5.5);
            }
        }
    }

    public void setPlantMode()
    {
    }

    public void showAllMarketTabs() {}
    public void handleExitMarketMode(int selectedItemId) {}

    public void setMeterArrowHidden(boolean hidden){}

    public void sendDevicePerfDataToServer() {}

    public void setPopulationGlowHidden(boolean hidden)
    {
        // Same toggle-only-on-change test as the happiness glow. Showing or hiding it also
        // rewrites the overlay button text with the current population, and it requires
        // fullScreenPopulationOverlay and tutorialPopulationOverlayButton to be non-null.
        if (populationGlow != null && ((populationGlow.getVisibility() == View.VISIBLE) == hidden)){
            populationGlow.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
            fullScreenPopulationOverlay.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
            tutorialPopulationOverlayButton.setText(String.valueOf(GameContext.instance().userInfo.population));
            if(!hidden) {
                TutorialParserBase.flashArrow(populationGlow, (float)5.5);
            }
        }
    }

    public void placeItemInWorldWithGameMode(int gameMode){}

    public void minimizeMarketTabs()
    {

    }

    private void cancelQuestTimer() {
        // Nulling after cancel is what lets startQuestTimer build a fresh Timer, since a cancelled
        // Timer cannot be scheduled again.
        if (questTimer != null) {
            questTimer.cancel();
            questTimer = null;
        }
    }

    // Scores a candidate placement point: 0 off board, 1 on board, 2 placeable, 3 placeable next to the same item
    private int evaluatePoint(Vertex point, Vertex neighborPoint, Item item) {
        // Scoring is cumulative. The placement check runs only for points on the board, and the
        // neighbor-item check runs only for placeable points, so a point can score 3 only if it
        // also meets the conditions for 1 and 2.
        int score;
        if (Board.currentBoard().isOnBoard(point, item)) {
            score = 1;
            if (BoardManager.instance().canAddCell(point, item.id)) {
                score = 2;
                // The cell checked is the one at neighborPoint as given. recommendedNearPoint
                // passes the opposite candidate here, for example right when scoring left.
                CellBase neighborCell = Board.currentBoard().getCell(neighborPoint);
                if (neighborCell != null && neighborCell.itemId == item.id) {
                    score = 3;
                }
            }
        } else {
            score = 0;
        }
        return score;
    }

    /**
     * Picks one of four candidate points one item-width or item-height away from point, using the
     * current item's size divided by 120 on the x and z axes. Because each test uses >=, ties go
     * to left, then right, then front, then back. For example, scores left 2, right 3, front 3,
     * back 0 return right, and four equal scores return left.
     */
    private Vertex recommendedNearPoint(Vertex point) {
        Item item = ItemBase.loadById(getCurrentItemId());
        float itemWidth = item.width / 120.0F;
        float itemHeight = item.height / 120.0F;
        Vertex right = Vertex.make(point.x + itemWidth, point.y, point.z);
        Vertex front = Vertex.make(point.x, point.y, point.z + itemHeight);
        Vertex left = Vertex.make(point.x - itemWidth, point.y, point.z);
        Vertex back = Vertex.make(point.x, point.y, point.z - itemHeight);
        int leftScore = evaluatePoint(left, right, item);
        int rightScore = evaluatePoint(right, left, item);
        int frontScore = evaluatePoint(front, back, item);
        int backScore = evaluatePoint(back, front, item);
        if (leftScore >= rightScore && leftScore >= frontScore && leftScore >= backScore) {
            return left;
        }
        if (rightScore >= leftScore && rightScore >= frontScore && rightScore >= backScore) {
            return right;
        }
        if (frontScore >= leftScore && frontScore >= rightScore && frontScore >= backScore) {
            return front;
        }
        return back;
    }

    public void animateQuestArrow(final View questArrowView, int animationCount) {
        // Forwards the flash count with the extra true flag to flashArrow. The callers use 10
        // flashes for progress arrows, and 20 or 100 for new-quest arrows.
        TutorialParserBase.flashArrow(questArrowView, animationCount, true);
    }

    private void startQuestTimer() {
        // Creating the timer only when none exists means repeated mandatory quests share one
        // poller instead of stacking timers. It first fires after 2000 ms and then every 2000 ms,
        // and each tick hops onto the UI thread before touching views.
        if (questTimer == null) {
            questTimer = new Timer();
            questTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    RootAppBase.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showQuestIntroNotice();
                        }
                    });
                }
            }, 2000, 2000);
        }
    }

    private void showQuestIntroNotice() {
        // On a busy tick the queue is left untouched, so the quest waits for the next tick. A tick
        // is busy when a dialog timer is pending, an overlay is up, another activity is in front,
        // an internal transition is running, or a game mode other than none is active.
        if (AppBase.instance().dialogTimer != null
                || ViewUtil.showingOverlay()
                || AppBase.instance().currentActivity() != CallCenter.getGameActivity()
                || S8ActivityBase.isInternalActivityTransition()
                || CallCenter.getGameActivity().mode != GameMode.GameModeNone) {
            return;
        }

        Quest questIntro = questsToAlertQueue.poll();
        // An empty queue is the only thing that stops the poller. The queue is checked only on
        // idle ticks, so the timer keeps running while the screen stays busy.
        if (questIntro == null) {
            cancelQuestTimer();
            return;
        }

        // A quest that has stopped being new, or that comes up during the tutorial, is still taken
        // off the queue but shows no dialog.
        if (questIntro.isNew() && !TutorialParser.instance().isUserInTutorial()) {
            QuestAlertDialogView questAlertDialogView = new QuestAlertDialogView(this, questIntro);
            questAlertDialogView.startAnimation(AnimationUtils.loadAnimation(
                    this, ResourceHelper.getAnim("flip_show")));
            questAlertDialogView.display();
        }
    }

    public void refreshQuestButtons() {
        if (this.questView == null) {
            return;
        }

        ArrayList<Quest> list;
        // When quest buttons are not allowed by the tutorial, or showQuestView(false) forced them
        // hidden, the whole quest view is hidden and no external buttons are touched.
        if (TutorialParser.instance().questButtonAllowed() && !forceQuestViewHidden) {
            boolean shouldHideQuest;
            HashSet<Quest> currentQuests = null;
            if (TutorialParser.instance().isUserInTutorial()) {
                // This branch is reached only when questButtonAllowed() just returned true, so
                // shouldHideQuest is false here as long as that call gives the same answer twice.
                // currentQuests also stays null, which leaves the external list empty.
                shouldHideQuest = !TutorialParser.instance().questButtonAllowed();
            } else {
                if (questButtonNeedsRefreshing) {
                    questButtonNeedsRefreshing = false;
                    QuestManager.instance().requestRefreshingCurrentQuests();
                }
                currentQuests = QuestManager.instance().currentQuests();
                if (hideQuestInCurrentMode() || currentQuests == null) {
                    shouldHideQuest = true;
                } else {
                    // Starts hidden and turns visible as soon as one current quest is both shown
                    // in the quest menu and not hidden.
                    shouldHideQuest = true;
                    for (Quest quest: currentQuests) {
                        if (QuestMenuActivity.isShownQuest(quest)
                                && !quest.isHidden()) {
                            shouldHideQuest = false;
                            break;
                        }
                    }
                }
            }

            if (shouldHideQuest) {
                this.questView.setVisibility(View.INVISIBLE);
            } else {
                this.questView.setVisibility(View.VISIBLE);
            }

            if (!shouldHideQuest) {

                // Only quests with an externalPriority other than -1 that are neither expired nor
                // hidden compete for external buttons. After sorting by ExternalPriorityComparator
                // the first N go to the first N buttons, and the remaining buttons are passed
                // null. For example, two qualifying quests and four buttons fill buttons 0 and 1
                // and clear buttons 2 and 3.
                list = new ArrayList<Quest>();
                if (currentQuests != null) {
                    for (Quest quest : currentQuests) {
                        if (quest.externalPriority != -1 && !quest.isExpired() && !quest.isHidden()) {
                            list.add(quest);
                        }
                    }
                }

                Collections.sort(list, Quest.ExternalPriorityComparator.instance);
                ArrayList<S8ImageButton> externalButtons = this.externalQuestButtons;

                int externalButtonCount = externalButtons.size();
                for (int i = 0; i < list.size() && i < externalButtonCount; i++) {
                    Quest quest = list.get(i);
                    S8ImageButton button = externalButtons.get(i);
                    refreshQuestButton(button, quest);
                }
                for (int i = list.size(); i < externalButtonCount; i++) {
                    refreshQuestButton(externalButtons.get(i), null);
                }
            }
            // Re-armed at the end of every allowed pass, so the next call outside the tutorial
            // requests a refresh again.
            questButtonNeedsRefreshing = true;
        }
        else {
            this.questView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * As written it ignores quest, hiding the button and clearing its tag. A cleared tag matches
     * no quest id in questManagerNotification until something sets the tag again.
     */
    private static void refreshQuestButton(S8ImageButton button, Quest quest) {
        button.setVisibility(View.INVISIBLE);
        button.setTag(null);
    }

    /**
     * Hook for subclasses, called only for progressed tasks whose quest has a customType other
     * than None.
     */
    protected void customQuestProgressUpdate(QuestTask task) {
    }

    /**
     * Hook for subclasses, called for completed quests with a customType other than None, before
     * the shown-quest filter is applied.
     */
    protected void customQuestCompleteUpdate(Quest quest) {
    }

    @Override
    public void questManagerNotification(QuestManager.Notification n) {
        // The buttons are refreshed before any arrows are drawn, so the tag matching below sees
        // current button assignments.
        this.refreshQuestButtons();
        // The info arrays hold QuestTask or Quest objects, which is why the raw ArrayList is cast
        // twice.
        if (n.name().equals("progressedQuestTasks")) {
            boolean shouldShowArrow = false;
            for (QuestTask task: (ArrayList<QuestTask>) (ArrayList) n.info().getArray("progressedQuestTasks")) {
                if(task.quest().customType != Quest.CustomType.None) {
                    customQuestProgressUpdate(task);
                }
                if (!shouldShowArrow) {
                    // The quest-manager arrow is shown once at least one progressed task belongs
                    // to a quest that the quest menu lists.
                    shouldShowArrow = QuestMenuActivity.isShownQuest(task.quest());
                }
                ArrayList<S8ImageButton> externalButtons = this.externalQuestButtons;
                ArrayList<ImageView> externalArrowViews = this.externalQuestArrowImageViews;
                int buttonCount = externalButtons.size();
                for (int j = 0; j < buttonCount && j < externalArrowViews.size(); ++j) {
                    // Tags are compared with Integer.valueOf(...).equals, so a match needs the tag
                    // to be an Integer holding the quest id. A null tag never matches.
                    if ( Integer.valueOf(task.questId).equals(externalButtons.get(j).getTag())) {
                        // Hiding the arrow first is what lets showProgressQuestArrow, which
                        // returns early for a view already shown, redraw and re-animate it.
                        externalArrowViews.get(j).setVisibility(View.INVISIBLE);
                        showProgressQuestArrow(externalArrowViews.get(j));
                    }
                }
            }
            if (shouldShowArrow) {
                showProgressQuestArrow(this.questManagerArrowImageView);
            }
        } else if (n.name().equals("unstartedQuests")) {
            boolean shouldShowArrow = false;
            for (Quest quest: (ArrayList<Quest>) (ArrayList) n.info().getArray("unstartedQuests")) {

                if (!QuestMenuActivity.isShownQuest(quest)) {
                    continue;
                }

                // Only mandatory, new and unhidden quests with an intro view are queued for an
                // intro dialog. An open QuestPartActivity is backed out of first so that the
                // dialog can appear over the game.
                if (quest.introView != null && quest.introView.getBoolean("mandatory") && quest.isNew() && !quest.isHidden()) {
                    if (RootAppBase.instance().currentActivity() instanceof QuestPartActivity) {
                        RootAppBase.instance().previousActivity();
                    }
                    boolean queued = false;
                    // Duplicate check by questId, because a repeated notification for the same
                    // quest must not queue a second dialog.
                    for (Quest q: questsToAlertQueue) {
                        if (q.questId == quest.questId) {
                            queued = true;
                            break;
                        }
                    }
                    if (!queued) {
                        questsToAlertQueue.add(quest);
                        startQuestTimer();
                    }
                }

                if (!shouldShowArrow) {
                    // The manager arrow shows when any listed unstarted quest is new, whether it
                    // is mandatory or not.
                    shouldShowArrow = quest.isNew();
                }
                ArrayList<S8ImageButton> externalButtons = this.externalQuestButtons;
                ArrayList<ImageView> externalArrowViews = this.externalQuestArrowImageViews;
                int buttonCount = externalButtons.size();
                for (int j  = 0; j < buttonCount && j < externalArrowViews.size(); ++j) {
                    if (Integer.valueOf(quest.questId).equals(externalButtons.get(j).getTag())) {
                        showNewQuestArrow(externalArrowViews.get(j));
                    }
                }
            }
            if (shouldShowArrow) {
                showNewQuestArrow(this.questManagerArrowImageView);
            }
        } else if (n.name().equals("completedQuests")) {
            for (Quest quest: (ArrayList<Quest>) (ArrayList) n.info().getArray("completedQuests")) {
                if(quest.customType != Quest.CustomType.None) {
                    customQuestCompleteUpdate(quest);
                }
                if (!QuestMenuActivity.isShownQuest(quest)) {
                    continue;
                }

                if (GameContext.instance().mandatoryNotices == null) {
                    new ArrayList<DisplayNotice>();
                }

                // When QuestPartActivity is in front, the dialog is hosted by the activity
                // returned from previousActivity() rather than by the quest page. Each completed,
                // listed quest gets its own dialog.
                S8ActivityBase currentActivity = RootAppBase.instance().currentActivity();
                if (currentActivity instanceof QuestPartActivity) {
                    currentActivity = RootAppBase.instance().previousActivity();
                }
                QuestCompleteDialogView questAlertDialogView= new QuestCompleteDialogView(currentActivity, quest);
                questAlertDialogView.startAnimation(AnimationUtils.loadAnimation(
                        this, ResourceHelper.getAnim("flip_show")));
                questAlertDialogView.display();
            }
        }
    }

    /**
     * Subclass hook. Returning true hides the quest view in refreshQuestButtons outside the
     * tutorial.
     */
    protected boolean hideQuestInCurrentMode(){return false;}

    public void exitExpandMode(){}

    public void hideHint() {
    }

    protected void restoreGameStates() {

        // Reads back exactly the keys that saveGameStates writes. A key missing from the Bundle
        // yields 0, false or null, so the header counters restore as 0 rather than -1 and are
        // redrawn on the next header tick.
        if(savedStates == null) {
            return;
        }

        hotTipImageUrl = savedStates.getString("hotTipImageUrl");

        oldCashValue = savedStates.getLong("oldCashValue");
        oldFavorValue = savedStates.getInt("oldFavorValue");
        oldExperienceValue = savedStates.getInt("oldExperienceValue");
        oldPopulationValue = savedStates.getInt("oldPopulationValue");
        oldHappinessValue = savedStates.getInt("oldHappinessValue");

        cachedCanGiftNeighbor = savedStates.getBoolean("cachedCanGiftNeighbor");
        oldCachedCanGiftNeighbor = savedStates.getBoolean("oldCachedCanGiftNeighbor");
        cachedIsForeignPlayerANeighbor = savedStates.getBoolean("cachedIsForeignPlayerANeighbor");

        unprocessedGiftCount = savedStates.getInt("unprocessedGiftCount");
        oldUnprocessedGiftCount = savedStates.getInt("oldUnprocessedGiftCount");
        currentOptionalNoticeIndex = savedStates.getInt("currentOptionalNoticeIndex");

        timeForCashAnimation = savedStates.getInt("timeForCashAnimation");
        timeForExpAnimation = savedStates.getInt("timeForExpAnimation");

        toolsOffset = savedStates.getFloat("toolsOffset");
        toolMenuOpen = savedStates.getBoolean("toolMenuOpen");
        mode = savedStates.getInt("mode");
        currentItemId = savedStates.getInt("currentItemId");
        movingItem = savedStates.getBoolean("movingItem");
    }

    protected void saveGameStates() {

        // Keys and types here must stay in step with restoreGameStates. In particular oldCashValue
        // is a long, while the other counters are ints.
        if(savedStates == null) {
            return;
        }

        savedStates.putString("hotTipImageUrl", hotTipImageUrl);

        savedStates.putLong("oldCashValue", oldCashValue);
        savedStates.putInt("oldFavorValue", oldFavorValue);
        savedStates.putInt("oldExperienceValue", oldExperienceValue);
        savedStates.putInt("oldPopulationValue", oldPopulationValue);
        savedStates.putInt("oldHappinessValue", oldHappinessValue);

        savedStates.putBoolean("cachedCanGiftNeighbor", cachedCanGiftNeighbor);
        savedStates.putBoolean("oldCachedCanGiftNeighbor", oldCachedCanGiftNeighbor);
        savedStates.putBoolean("cachedIsForeignPlayerANeighbor", cachedIsForeignPlayerANeighbor);

        savedStates.putInt("unprocessedGiftCount", unprocessedGiftCount);
        savedStates.putInt("oldUnprocessedGiftCount", oldUnprocessedGiftCount);
        savedStates.putInt("currentOptionalNoticeIndex", currentOptionalNoticeIndex);

        savedStates.putInt("timeForCashAnimation", timeForCashAnimation);
        savedStates.putInt("timeForExpAnimation", timeForExpAnimation);

        savedStates.putFloat("toolsOffset", toolsOffset);
        savedStates.putBoolean("toolMenuOpen", toolMenuOpen);
        savedStates.putInt("mode", mode);
        savedStates.putInt("currentItemId", currentItemId);
        savedStates.putBoolean("movingItem", movingItem);
    }

    public void coinsAnimation()
    {
        UserInfo userInfo = GameContext.instance().userInfo;
        long oldValue = oldCashValue;
        long newValue = userInfo.cash;
        // Reaching the target stops the roll. The selector name "coinsAnimation" matches the
        // toString of the runnable that refreshHeader passes to headerAnimation, which is how the
        // selector removes itself.
        if (newValue == oldCashValue)
        {
            timeForCashAnimation = 0;
            GameController.instance().removeGameLoopTimerSelector("coinsAnimation");
            return;
        }

        if (timeForCashAnimation <= 0)
        {
            timeForCashAnimation = HUD_ANIMATION_LENGTH;
        }

        // Integer division runs before Math.floor, so the frame count is a plain quotient plus
        // one. For example, timeForCashAnimation 1500 gives 7 and 250 gives 2.
        long numFrames =  (long) Math.floor(timeForCashAnimation / HUD_ANIMATION_INTERVAL) + 1;
        timeForCashAnimation = Math.max(0, timeForCashAnimation - HUD_ANIMATION_INTERVAL);
        long steps = 1;
        // Gaps smaller than the remaining frame count move one unit per tick toward the target.
        // Larger gaps move an even share: from 100 to 1000 with 7 frames the step is 900/7 = 128,
        // which gives 228.
        if (Math.abs(newValue - oldValue) < numFrames)
        {
            steps = -1;
            if (newValue > oldValue)
                steps = 1;
        }
        else
        {
            steps = (long) Math.floor((newValue - oldValue) / numFrames);
        }

        // On the tick that drives the timer to zero the step becomes the whole remaining gap, so
        // the counter always lands exactly on the target at the end of the roll.
        if (timeForCashAnimation == 0)
        {
            steps = (newValue - oldValue);
        }
        oldCashValue += steps;

        // Clamps any overshoot, for example when userInfo.cash dropped below the displayed value
        // in the middle of a roll.
        if ((steps > 0 && oldCashValue > newValue) || (steps < 0 && oldCashValue < newValue))
        {
            oldCashValue = newValue;
        }

        cashButton.setText(StringUtil.stringWithAmount(oldCashValue));
    }

    public void experienceAnimation()
    {
        UserInfo userInfo = GameContext.instance().userInfo;
        long oldValue = oldExperienceValue;
        long newValue = userInfo.displayExperience;
        // Stops and removes the "experienceAnimation" selector once the shown value equals
        // userInfo.displayExperience.
        if (newValue == oldValue)
        {
            timeForExpAnimation = 0;
            GameController.instance().removeGameLoopTimerSelector("experienceAnimation");
            return;
        }

        if (timeForExpAnimation <= 0)
        {
            timeForExpAnimation = HUD_ANIMATION_LENGTH;
        }

        // Same frame math as the cash roll. A 1500 ms budget gives 7 frames on the first tick, and
        // the target is reached on the sixth tick.
        long numFrames = (long) Math.floor(timeForExpAnimation / HUD_ANIMATION_INTERVAL) + 1;
        timeForExpAnimation = Math.max(0, timeForExpAnimation - HUD_ANIMATION_INTERVAL);

        long steps;
        if (Math.abs(newValue - oldValue) < numFrames)
        {
            steps = -1;
            if (newValue > oldValue)
            {
                steps = 1;
            }
        }
        else
        {
            steps = (long) Math.floor((newValue - oldValue) / numFrames);
        }

        if (timeForExpAnimation == 0)
        {
            steps = (newValue - oldValue);
        }

        // The long step is narrowed into the int field by the compound assignment, and the clamp
        // below casts in the same way.
        oldExperienceValue += steps;

        if ((steps > 0 && oldExperienceValue > newValue) || (steps < 0 && oldExperienceValue < newValue))
        {
            oldExperienceValue = (int)newValue;
        }

        experienceButton.setText(StringUtil.stringWithAmount(oldExperienceValue));
    }

    public void setFertilizeMode() {
        // Routed through setMode, which sets the fertilizer item and shows the market menu unless
        // the ZOO_STORY() check is true.
        setMode(GameMode.GameModeFertilize);
    }

    public void setMarketMode()
    {
        // Only hides the market item button, leaving mode unchanged.
        hideMarketItemButton();
    }

    public boolean isPlacingGroundTile() {
        return placingGroundTile;
    }

    public void setPlacingGroundTile(boolean placingGroundTile) {
        if(this.placingGroundTile == placingGroundTile) {
            return;
        }
        this.placingGroundTile = placingGroundTile;
        DriveEngine.currentScene.dirtyScene();
    }

    public void exitEditMode(View view)
    {
        // Pending touches are cancelled before the mode changes, so a touch started in edit mode
        // is not finished under GameModeNone.
        GameInputHandler.instance().cancelTouch();
        TutorialParser.instance().marketModeExited();
        setMode(GameMode.GameModeNone);
        hideMarketItemButton();

        // The Home display state is restored only on the home board. On other boards the current
        // display state is left as it is.
        if (GameContext.instance().isCurrentBoardHome()) {
            setDisplayState(GameActivityBase.GameDisplayState.Home);
        }
    }

    public void cancelMove() { }
    public void confirmMove(Cell cell) {}

    public void showMarketFromPlowed(){

    }

    public void wateringButtonTapped()
    {
        // Reads foreignProfileInfo.water, so it needs a foreign profile loaded. The message
        // reflects whether any water is left.
        if (GameContext.instance().foreignProfileInfo.water > 0)
        {
            showInfoMessage(getResources().getString(R.string.tap_to_water), 1, 2);
        }
        else
        {
            showInfoMessage(getResources().getString(R.string.error_out_of_water), 1, 2);
        }
    }

    public void updateWateringLabel()
    {
        // Uses the foreign profile's water, the same source displayStateShowFriendMenu uses.
        updateWateringLabel(GameContext.instance().foreignProfileInfo.water);
    }

    public void socialButtonTapped(View view)
    {
        startActivity(CallCenter.getActivityIntent(this, "SocialActivity"), R.anim.slide_right, AppBase.menuSlideOutSound);
    }

    public void immediatelyHidePromotionMenu()
    {
        promotionButtonView.showPromotionMenu(false, false);
    }

    public void setUserAvatar(String urlString) {
        setUserAvatar(urlString, false);
    }

    public void setUserAvatar(String urlString, boolean persist) {
        // persist = true saves the avatar through a server call behind the processing spinner and
        // updates the display when the response arrives. persist = false records a SetAvatar
        // change event stamped with the context time and updates the local avatar immediately.
        if (persist){
            ViewUtil.setProcessing(true);
            StormApi.instance().setUserAvatar(urlString, new StormApiRequestDelegate() {
                @Override
                public void apiCalledWithResult(StormHashMap response) {
                    receivedSetUserAvatar(response);
                }
            });

        } else {
            GameContextBase context = GameContext.instance();
            // update .plist and server by scheduling a change event
            ChangeEvent.SetAvatar setAvatar = new ChangeEvent.SetAvatar();
            setAvatar.time = context.now();
            setAvatar.avatar = urlString;
            context.addChangeEvent(setAvatar);

            // update native memory
            UserInfo userInfo = context.userInfo;
            userInfo.avatar = urlString;

            GameController.instance().updatePlayerAvatar();
            TutorialParser.instance().userAvatarSet();
        }
    }

    public void receivedSetUserAvatar(StormHashMap response) {
        // The response content is not inspected. The spinner is cleared and the avatar is redrawn
        // from whatever userInfo now holds.
        ViewUtil.setProcessing(false);

        GameController.instance().updatePlayerAvatar();
        TutorialParser.instance().userAvatarSet();
    }

    public GLView getGLView() {
        return this.glview;
    }

    public void gotoMyFarm(View view)
    {
        sendDevicePerfDataToServer();
        hideInfoMessage();
        // Pending state changes are flushed while the foreign board is still current, before the
        // board type switches to Home.
        GameController.instance().flushPendingStateChanges();
        GameContext.instance().setBoardType(CurrentBoardType.Home);
        // Called after setBoardType, so Board.currentBoard() returns the home board.
        Board board = Board.currentBoard();

        setMode(GameMode.GameModeNone);
        GameController.instance().switchToNewBoard(board);
        showMyFarm();

        // Records a "gohome" action at the current context time in the change events sent to the
        // server.
        ChangeEvent.PerformAction event = new ChangeEvent.PerformAction();
        event.time = GameContext.instance().now();
        event.action = "gohome";
        GameContext.instance().addChangeEvent(event);
    }

    public boolean shouldStopInputAfterRewards() { return false; }

    public void gotoBoard(String withProfileId)
    {
        // withProfileId must be non-null, because the "me" shortcut compares against it directly.
        if(withProfileId.equals("me")) {
            gotoMyFarm(null);
            return;
        }

        hideInfoMessage();
        ViewUtil.hideAllOverlays();
        ViewUtil.setProcessing(true);
        exitExpandMode();
        String profileId = withProfileId;
        // The spinner stays up until the board response arrives and the game loop settles.
        StormApi.instance().getBoardForProfileId(profileId, new StormApiRequestDelegate() {
            @Override
            public void apiCalledWithResult(StormHashMap response) {
                GameController.instance().receiveForeignBoardResponse(response);
                // Checks run every 0.5, with the first after 0.5.
                GameController.instance().addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("ForeignBoardProcessing", new Runnable() {
                    int count = 0;

                    @Override
                    public void run() {
                        // The spinner is cleared as soon as the GL view renders at 8 frames per
                        // second or more. The count gives up after ten checks, so the spinner
                        // lasts at most about ten intervals.
                        if (++count >= 10 || CallCenter.getGameActivity().glview.getCurrentFrameRate() >= 8) {
                            ViewUtil.setProcessing(false);
                            GameController.instance().removeGameLoopTimerSelector("ForeignBoardProcessing");
                        }
                    }
                }, .5, 0.5, true));

            }
        });
        // Runs right away, before the board response arrives, so input returns to the none mode
        // while loading.
        setMode(GameMode.GameModeNone);
    }

    public void gotoFriendsBoard(String profileId)
    {
        // Memory is collected before the board switch, which then runs 0.6 later on the game loop.
        System.gc();
        GameController.instance().addGameLoopTimerSelector(
                        GameLoopTimerSelector.timerSelector("GameActivity.gotoBoard(String)", new Runnable() {
                private String pid;
                // address() stores the profile id in the anonymous runnable's own field and
                // returns it, so the later run uses the id given at call time.
                public Runnable address(String pid) {this.pid = pid; return this;}

                @Override
                public void run() {
                    CallCenter.getGameActivity().gotoBoard(pid);
                }
            }.address(profileId), 0.6, 0, true));
    }

    public void startGlView() {
        if (glview != null) {
            glview.startRendering();
            // postInvalidate also asks for a redraw of the GL view from any thread.
            glview.postInvalidate();
        }
    }

    public void stopGlView() {
        // Rendering is kept running during internal activity transitions, so stopGlView does
        // nothing then.
        if (glview != null && !S8ActivityBase.isInternalActivityTransition()) {
            glview.stopRendering();
        }
    }

    public void releaseOpenGLResource() {
        if (glview != null) {
            glview.releaseResource();
        }
    }

    public void renderGLFrame() {
        if (glview != null) {
            glview.requestRender();
        }
    }

    protected boolean checkSystemRequirements()
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        String unsupportedMessage = null;
        // The limits apply to the current orientation's reported size, with widthPixels at least
        // 480 and heightPixels at least 320.
        if (displayMetrics.widthPixels < 480 || displayMetrics.heightPixels < 320)
        {
            unsupportedMessage = String.format(Locale.ENGLISH, getString(R.string.unsupported_screen_resolution), getString(R.string.app_name));
        }

        if (unsupportedMessage != null)
        {
            // The activity finishes only when the dialog closes. The method returns false at once
            // so the caller can stop setting up.
            UnsupportedHardwareDialogView.getView(this, unsupportedMessage).show(new DialogView.Delegate() {
                @Override
                public void dialogDidClose(View view) {
                    GameActivityBase.this.finish();
                }
            });
            return false;
        }
        return true;
    }

    protected void displayStateShowHome()
    {
        topHeaderView.setVisibility(View.VISIBLE);

        if (toolMenuView != null) {
            toolMenuView.setVisibility(View.VISIBLE);
        }
        showSocialButton();
        // The main menu button stays as it is during the tutorial. The tutorial flow controls it
        // there.
        if (!TutorialParser.instance().isUserInTutorial() && mainMenuButton != null) {
            mainMenuButton.setVisibility(View.VISIBLE);
        }
    }

    protected void displayStateHideHome() {
        topHeaderView.setVisibility(View.INVISIBLE);
        if (toolMenuView != null) {
            toolMenuView.setVisibility(View.INVISIBLE);
        }

        hideSocialButton();
        if (!TutorialParser.instance().isUserInTutorial() && mainMenuButton != null) {
            mainMenuButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * friendMenuView and visitorHeader are not null-checked, so initializeContentView must have
     * found them. The visitor labels are filled only when a foreign profile is loaded, and the
     * karma bar always uses the player's own karma.
     */
    protected void displayStateShowFriendMenu()
    {
        if (mainMenuButton != null) {
            mainMenuButton.setVisibility(View.VISIBLE);
        }
        showSocialButton();
        friendMenuView.setVisibility(View.VISIBLE);
        if (karmaView != null) {
            karmaView.setVisibility(View.VISIBLE);
        }
        if (commentButton != null) {
            if (TutorialParser.instance().isUserInTutorial())
                commentButton.setVisibility(View.INVISIBLE);
            else
                commentButton.setVisibility(View.VISIBLE);
        }

        visitorHeader.setVisibility(View.VISIBLE);

        // The home button for visitors follows the tutorial's permission each time this runs.
        if (visitorHomeButton != null) {
            if (TutorialParser.instance().homeButtonAllowed()) {
                visitorHomeButton.setVisibility(View.VISIBLE);
            } else {
                visitorHomeButton.setVisibility(View.INVISIBLE);
            }
        }
        GameContextBase context = GameContext.instance();
        ProfileInfo profileInfo = context.foreignProfileInfo;
        if (profileInfo != null) {
            visitorNameLabel.setText(profileInfo.name);
            visitorLevelLabel.setText(String.valueOf(profileInfo.level));
            updateWateringLabel(profileInfo.water);
        }
        UserInfo userInfo = context.userInfo;
        updateKarmaBar(userInfo.karmaAmount);
    }

    protected void displayStateShowCamera() {
        if (cameraButton != null) {
            cameraButton.setVisibility(TutorialParser.instance().isUserInTutorial() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    protected void displayStateHideAll()
    {
        if (mainMenuButton != null) {
            mainMenuButton.setVisibility(View.INVISIBLE);
        }
        friendMenuView.setVisibility(View.INVISIBLE);
        if (karmaView != null) {
            karmaView.setVisibility(View.INVISIBLE);
        }
        if (commentButton != null) {
            commentButton.setVisibility(View.INVISIBLE);
        }
        visitorHeader.setVisibility(View.INVISIBLE);
        if (visitorHomeButton != null) {
            visitorHomeButton.setVisibility(View.INVISIBLE);
        }
        // Also hides the home header and tools. noticeButton has no null check here.
        displayStateHideHome();
        noticeButton.setVisibility(View.INVISIBLE);
        if (cameraButton != null){
            cameraButton.setVisibility(View.INVISIBLE);
        }
        if (storageItemImageView != null) {
            storageItemImageView.setVisibility(View.INVISIBLE);
        }
        showMisaVikButton(false);
        showQuestView(false);
    }

    public void initialize()
    {
        // The guard makes repeated calls harmless, because initialized is set near the end.
        if (initialized) {
            return;
        }

        // Screen density is stored before any view is built.
        ScreenMetrics.density = getResources().getDisplayMetrics().density;

        setUpDelegate();

        // The GL view must exist before hideTitleScreen can set it as the content view, and before
        // queued GL events can be flushed below.
        startOpenGL();

        initializeDynamicInfoView();
        initializeContentView();

        // add notice about receiving gift item
        boolean foundReceiveGiftNotice = false;
        GameContextBase context = GameContext.instance();
        ArrayList<DisplayNotice> displayNotices = context.optionalNotices;
        // Adds a single marker notice whose action starts with "receiveGift:" if none is present.
        // updateNoticeButton uses such entries to decide when to refresh the my-gifts button
        // instead of the news button.
        for (DisplayNotice notice: displayNotices) {
            if (notice.action != null && notice.action.startsWith("receiveGift:")) {
                foundReceiveGiftNotice = true;
                break;
            }
        }
        if (!foundReceiveGiftNotice) {
            OptionalNotice receiveGiftNotice = new OptionalNotice();
            receiveGiftNotice.action = "receiveGift:";
            displayNotices.add(receiveGiftNotice);
        }

        // Needs the content view's header buttons, so it runs after initializeContentView.
        refreshHeader();

        // Half-full placeholder. The real fraction is set on the first header tick where the
        // displayed experience differs from userInfo.
        updateLevelBar(0.5f);

        // Board types other than foreign, rival, home or the area checked last leave the display
        // state unset here.
        if (context.isCurrentBoardForeign() || context.isCurrentBoardRival()) {
            setDisplayState(GameDisplayState.Foreign);
        } else if (context.isCurrentBoardHome()) {
            setDisplayState(GameDisplayState.Home);
        } else if (context.isCurrentBoardRpgArea()){
            setDisplayState(GameDisplayState.Mission);
        }

        // Re-applies the current, possibly restored, mode so that its menus and buttons are drawn.
        setMode(mode);
        hideTitleScreen();

        suggestFertilizeAll();

        LoginInfo loginInfo = GameContext.instance().loginInfo;
        // The quest manager is started only while the controller's questManagerStarted flag is
        // false. The flag is then set, so later initializations, for example from a new activity
        // instance, do not start it again.
        synchronized (GameController.instance().questManagerStarted) {
            if (!GameController.instance().questManagerStarted) {
                QuestManager.instance().start();
                GameController.instance().questManagerStarted = true;
            }
        }
        AbstractMap<?, ?> dailyGiftSuggestion = loginInfo.dailyGiftSuggestion;
        if (dailyGiftSuggestion != null && !dailyGiftSuggestion.isEmpty()) {
            RootAppBase.jumpToPage("DailyGiftSuggestionActivity", 0, 0, 0);
        }

        glview.startRendering();
        glview.requestRender();

        // Runnables queued while glview was null are handed over now, in order, and the list is
        // emptied.
        for (Runnable r : queuedGLEvents) {
            glview.queueEvent(r);
        }
        queuedGLEvents.clear();

        // Set before showHUD and the header timer, so the lifecycle methods treat the activity as
        // ready from here on.
        initialized = true;

        showHUD();

        if (refreshHeaderTimer == null) {
            // Re-reads the header every 0.2 on the game loop. The null check avoids a second
            // registration if onResume already added the timer.
            refreshHeaderTimer = GameLoopTimerSelector
                    .timerSelector("GameActivity.refreshHeader()",
                            new Runnable() {
                                public void run() {
                                    refreshHeader();
                                }
                            }, 0, 0.2, true);
            GameController.instance().addGameLoopTimerSelector(
                    refreshHeaderTimer);
        }
        StoreManager.instance().ping(this);
        // The activity observes quest notifications only after the views that
        // questManagerNotification touches exist.
        QuestManager.instance().addObserver(this);
        QuestManager.instance().setBlockNotifications(false);
        // Sound loading runs on its own thread so initialization does not wait for it.
        new Thread() {
            @Override
            public void run() {
                AppBase.instance().loadSound();
            }
        }.start();

        AppBase.markTime("Game loaded!!!");
    }

// -----------------------------------------------------------------------------
// Life cycle management
// -----------------------------------------------------------------------------

    protected void setUpDelegate()
    {

    }

    @Override
    protected void onCreate() {
        super.onCreate();

        //  Try to get the AdvertisingID so that it is available when we log in.
        startGetAdvertisingID();

        // Makes the hardware volume keys adjust the music stream while this screen is up.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        initialized = false;

        RootGameController.initiateMusic();

        StoreManager.instance().setContext(this);

        //  Show the title screen until the game has loaded
        if (!RootAppBase.hasLoaded) {

            showTitleScreen();

            JsonParserJackson.instance();

        } else {
            initialize();
        }

        StoreManager.instance();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (glview != null) {
            glview.startRendering();
        }
        // Rebuilds the game-app list from the current context on return to this activity.
        if (misaVikView != null) {
            misaVikView.setup(GameContext.instance().availableGameApps);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // active is set even before initialization, but the view work below waits for initialized.
        active = true;
        if (!initialized)
            return; // return earlier if activity is not yet initialized

        if (contentView != null) {
            contentView.setEnabled(true);
        }

        if (dynamicInfoView != null) {
            dynamicInfoView.setEnabled(true);
        }


        GameController.instance().setUpdateRate(60); //  Full Speed

        showHUD();

        // Registers the header timer again because onPause removed it.
        if (refreshHeaderTimer == null) {
            refreshHeaderTimer = GameLoopTimerSelector
                    .timerSelector("GameActivity.refreshHeader()",
                            new Runnable() {
                                public void run() {
                                    refreshHeader();
                                }
                            }, 0, 0.2, true);
            GameController.instance().addGameLoopTimerSelector(
                    refreshHeaderTimer);
        }

        // Cleanup memory
        System.gc();
    }

    @Override
    protected void onPause() {

        // The header timer is removed before super.onPause and even when not yet initialized, so
        // no header updates run while paused.
        if (refreshHeaderTimer != null) {
            refreshHeaderTimer = null;
            GameController.instance().removeGameLoopTimerSelector("GameActivity.refreshHeader()");
        }

        super.onPause();

        active = false;

        if (!initialized)
            return; // return earlier if activity is not yet initialized

        if (contentView != null) {
            contentView.setEnabled(false);
        }

        if (dynamicInfoView != null) {
            dynamicInfoView.setEnabled(false);
        }

        this.hideHUD();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The game controller is told about the stop only once the app has loaded.
        if (RootAppBase.hasLoaded) {
            GameController.instance().gameStopped();
        }
        if (glview != null) {
            glview.stopRendering();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu key opens the game's own main menu instead of an options menu. Returning false
        // keeps the platform from showing one.
        if (RootAppBase.isNetworkAlive && isInitialized() && !TutorialParser.instance().isUserInTutorial()) {
            if (!ViewUtil.showingOverlay()) {
                exitEditMode(null);
                showMainMenu(null);
            }
        }

        return false;
    }

    public void exit()

    {
        try {
            // Any exception while building or showing the confirmation dialog is swallowed,
            // leaving the game running.
            AlertDialog.Builder builder = new AlertDialog.Builder(CallCenter.getGameActivity());
            builder.setMessage("Are you sure you want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Before exiting, queued state changes are flushed and sent if any
                            // exist. The process then ends when the upload responds or when the
                            // fallback timer fires, whichever comes first, and both paths save the
                            // music playlist first.
                            if (RootAppBase.hasLoaded) {
                                // user quits game, force remaining changes to be submitted to server.
                                GameController.instance().flushPendingStateChanges();
                                GameContextBase context = GameContext.instance();
                                if (context.hasChangeEvents()) {
                                    StormApi.instance().applyChanges(new StormApiRequestDelegate() {
                                        @Override
                                        public void apiCalledWithResult(StormHashMap response) {
                                            ViewUtil.setProcessing(false);
                                            MusicController mc = MusicController.instance();
                                            mc.savePlaylistToDisk();
                                            mc.releaseResource();
                                            System.exit(0);
                                        }
                                    });
                                    ViewUtil.setProcessing(true);

                                    // Fallback delay for exiting if the change upload never
                                    // responds.
                                    final double timeDelay = 10.0;
                                    GameController.instance().addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector(
                                            "GameActivityBase.exit",
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    ViewUtil.setProcessing(false);
                                                    MusicController mc = MusicController.instance();
                                                    mc.savePlaylistToDisk();
                                                    mc.releaseResource();
                                                    System.exit(0);
                                                }
                                            },
                                            timeDelay,
                                            0,
                                            true));
                                } else {
                                    // Nothing is left to send, so the process exits immediately.
                                    System.exit(0);
                                }
                            } else {
                                System.exit(0);
                            }
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception err) {
        }
    }

    // -----------------------------------------------------------------------------
// UI utility
// -----------------------------------------------------------------------------

    public void showHUD() {
        if (hudView != null) {
            hudView.setVisibility(View.VISIBLE);
        }
        // Re-applies the remembered promotion button state after toggling the HUD.
        refreshMisaVikButton();
    }

    public void hideHUD() {
        if (hudView != null) {
            hudView.setVisibility(View.INVISIBLE);
        }
        refreshMisaVikButton();
    }

    @Override
    public void setUIEnabled(boolean enabled) {
        // The HUD group's enabled flag follows the UI flag before the base class applies its own
        // handling.
        if (hudView != null) {
            hudView.setEnabled(enabled);
        }
        super.setUIEnabled(enabled);
    }

    public void startGameApp(String identifier) {
        // A missing target app is ignored. The game-app list is hidden either way.
        try {
            startActivity(CallCenter.getGameAppIntent(this, identifier));
        } catch (ActivityNotFoundException e) {
            // ignore
        }
        if (misaVikView != null)
            misaVikView.setVisibility(View.GONE);
    }

// -----------------------------------------------------------------------------
// UI animation
// -----------------------------------------------------------------------------

    protected void headerAnimation(Runnable r) {
        // The runnable's toString is the selector name, so each named animation has at most one
        // selector. coinsAnimation and experienceAnimation remove themselves by the same names.
        if (GameController.instance().isInGameLoopTimedSelector(r.toString()))
            return;

        // Starts at 0 and repeats every HUD_ANIMATION_INTERVAL / 1000 = 0.25.
        GameLoopTimerSelector timedSelector = new GameLoopTimerSelector(r.toString(),
                r, 0, (double) HUD_ANIMATION_INTERVAL / 1000, true);

        GameController.instance().addGameLoopTimerSelector(timedSelector, false);
    }

    protected boolean isForeignProfileNeighbor() {
        GameContextBase context = GameContext.instance();
        if (context.isCurrentBoardForeign()) {
            ProfileInfo foreignProfileInfo = context.foreignProfileInfo;
            // The cache shared with updateNeighborGiftingButton is rebuilt only when the profile
            // or member list object changes. A match returns true at once. On an unchanged cache
            // the stored answer is used, and a non-foreign board returns false without touching
            // the cache.
            if (cachedForeignProfileInfo != foreignProfileInfo || cachedGroupMembers != context.groupMembers) {
                // reset cached info if foreign profile has changed
                cachedCanGiftNeighbor = false;
                cachedIsForeignPlayerANeighbor = false;
                cachedForeignProfileInfo = foreignProfileInfo;
                cachedGroupMembers = context.groupMembers;

                if (foreignProfileInfo != null && cachedGroupMembers != null) {
                    for (StormHashMap neighbor: cachedGroupMembers) {
                        // A neighbor matches on accountId. Its canSendGift value decides which
                        // gift button image is used and whether giftingButtonTapped opens the gift
                        // page.
                        if (cachedForeignProfileInfo.accountId == neighbor.getInt("accountId")) {
                            cachedIsForeignPlayerANeighbor = true;
                            cachedCanGiftNeighbor = neighbor.getBoolean("canSendGift");
                            return true;
                        }
                    }
                }
            }
            if (cachedIsForeignPlayerANeighbor) {
                return true;
            }
        }
        return false;
    }

    public void updateNeighborGiftingButton() {
        boolean shouldHideGiftButton = true;
        // The gift button is visible only on a foreign board whose owner is in the player's group
        // members.
        if (GameContext.instance().isCurrentBoardForeign()) {
            // check if foreignProfile is a neighbor in order to show gifting button
            if (cachedForeignProfileInfo != GameContext.instance().foreignProfileInfo
                    || cachedGroupMembers != GameContext.instance().groupMembers)
            {
                // reset cached info if foreign profile has changed
                cachedCanGiftNeighbor = false;
                cachedIsForeignPlayerANeighbor = false;
                cachedForeignProfileInfo = GameContext.instance().foreignProfileInfo;
                cachedGroupMembers = GameContext.instance().groupMembers;

                if (cachedForeignProfileInfo != null && cachedGroupMembers != null) {
                    for (StormHashMap neighbor: cachedGroupMembers) {
                        if (cachedForeignProfileInfo.accountId == neighbor.getInt("accountId")) {
                            // found match
                            shouldHideGiftButton = false;
                            cachedIsForeignPlayerANeighbor = true;
                            cachedCanGiftNeighbor = neighbor.getBoolean("canSendGift");
                            int backgroundResId = cachedCanGiftNeighbor ?
                                    R.drawable.gifting_send_gift_button : R.drawable.gifting_send_gift_button_disabled;
                            neighborGiftingButton.setVisibility(View.VISIBLE);
                            S8Bitmap.setImageResource(neighborGiftingButton, backgroundResId);
                            break;
                        }
                    }
                }
            }

            if (cachedIsForeignPlayerANeighbor) {
                // we know that foreign player is a neighbor now
                shouldHideGiftButton = false;

                // On the cached path the image is swapped only when the gift permission differs
                // from the stored old value.
                if (cachedCanGiftNeighbor != oldCachedCanGiftNeighbor) {
                    int backgroundResId = cachedCanGiftNeighbor ?
                            R.drawable.gifting_send_gift_button : R.drawable.gifting_send_gift_button_disabled;
                    neighborGiftingButton.setImageResource(backgroundResId);
                }
            }
        }

        // Final visibility is decided here, overriding the VISIBLE set inside the scan.
        neighborGiftingButton.setVisibility(shouldHideGiftButton ? View.INVISIBLE : View.VISIBLE);
    }

    protected void updateMyGiftsButton() {
        // Returns early on layouts without a my-gifts label.
        if(myGiftsLabel == null) {
            return;
        }
        int unreadCount = MessageCenterActivityBase.unreadNewsCount();
        myGiftsLabel.setText("" + unreadCount);
        if (unreadCount > 0) {
            int giftCount = MessageCenterActivityBase.unreadGiftNewsCount();
            // The gift image is chosen when gifts are more than half the unread messages. For
            // example, 5 unread with 3 gifts gives 3 > 2.5 and the gift image, and 2 gifts gives
            // the general message image.
            if (giftCount > unreadCount / 2f) {
                S8Bitmap.setImageResource(myGiftsButton, R.drawable.gifting_my_gifts_button);
            } else {
                S8Bitmap.setImageResource(myGiftsButton, R.drawable.notice_message_button);
            }
            myGiftsView.setVisibility(View.VISIBLE);
        } else {
            myGiftsView.setVisibility(View.INVISIBLE);
        }
    }

    public void updateNoticeButton() {
        // Both buttons and the promotion icon are hidden first, so any early return below leaves
        // all of them hidden.
        noticeButton.setVisibility(View.INVISIBLE);
        myGiftsView.setVisibility(View.INVISIBLE);
        if (this.promotionNewsIconView != null) {
            this.promotionNewsIconView.setVisibility(View.INVISIBLE);
        }

        if (displayState != GameDisplayState.Home
                || TutorialParser.instance().isUserInTutorial()
                || mainMenuButton == null || mainMenuButton.getVisibility() != View.VISIBLE) {
            // if not in home state or main menu button is hidden, no need to update message button
            return;
        }

        // A promotion news icon that reports itself shown takes priority over both notice buttons.
        if (this.promotionNewsIconView != null) {
            this.promotionNewsIconView.refresh();
        }
        if (this.promotionNewsIconView != null && this.promotionNewsIconView.isIconShown()) {
            this.promotionNewsIconView.setVisibility(View.VISIBLE);
        } else {
            // Picks the first notice whose action is not a receive-gift entry and stores its index
            // for showNoticeDialog. Receive-gift entries only refresh the my-gifts button, and the
            // scan stops if that button became visible. For example, notices [receiveGift marker,
            // SaleNotice] with no unread messages give index 1 and a visible news button.
            currentOptionalNoticeIndex = -1;
            List<DisplayNotice> notices = GameContext.instance().optionalNotices;
            for (int i = 0; notices != null && i < notices.size(); i++) {
                DisplayNotice displayNotice = notices.get(i);
                if (displayNotice.action == null || !displayNotice.action.startsWith("receiveGift:")) {
                    noticeButton.setImageResource(R.drawable.notice_news_button);
                    noticeButton.setVisibility(View.VISIBLE);
                    currentOptionalNoticeIndex = i;
                    break;
                } else {
                    updateMyGiftsButton();
                    if (myGiftsView.getVisibility() == View.VISIBLE) {
                        break;
                    } // if all gift notices are processed by not read, keep check other notices
                }
            }
        }
    }

    protected void showNoticeDialog() {
        // A negative index means no notice button was offered, so nothing is shown or removed.
        if (!RootAppBase.hasLoaded || currentOptionalNoticeIndex < 0)
            return;

        ArrayList<DisplayNotice> notices = GameContext.instance().optionalNotices;
        DisplayNotice notice = notices.get(currentOptionalNoticeIndex);

        // Matching uses the exact class, so a subclass of these notice types gets no dialog and is
        // still removed below.
        if (notice.getClass().equals(OptionalNotice.class)) {
            OptionalNotice optionalNotice = (OptionalNotice)notice;
            // Default header image when the notice names none.
            String headerImage = "header_success.png";
            if (optionalNotice.headerImage != null && optionalNotice.headerImage.length() > 0)
                headerImage = optionalNotice.headerImage;

            String buttonImage = "";
            if (optionalNotice.buttonImage != null && optionalNotice.buttonImage.length() > 0) {
                buttonImage = optionalNotice.buttonImage;
            }
            String action = "";
            if (optionalNotice.action!= null && optionalNotice.action.length() > 0) {
                action = optionalNotice.action;
            }
            MessageDialogView.getView(this, headerImage, optionalNotice.text, null, buttonImage, action).show();
        } else if (notice.getClass().equals(SaleNotice.class)) {
            SaleNotice saleNotice = (SaleNotice)notice;
            new SaleDialogView(this, saleNotice).show();
        } else if (notice.getClass().equals(GiftSaleNotice.class)) {
            GiftSaleNotice giftSaleNotice = (GiftSaleNotice)notice;
            new GiftSaleDialogView(this, giftSaleNotice).show();
        } else if (notice.getClass().equals(LimitedTimeItemNotice.class)) {
            LimitedTimeItemNotice limitedTimeNotice = (LimitedTimeItemNotice)notice;
            new LimitedTimeItemDialogView(this, limitedTimeNotice).show();
        } else if (notice.getClass().equals(AnnouncementNotice.class)) {
            AnnouncementNotice announcementNotice = (AnnouncementNotice)notice;
            new AnnouncementDialogView(this, announcementNotice).show();
        } else if (notice.getClass().equals(QuestIntroNotice.class)) {
            QuestNotice questNotice = (QuestIntroNotice)notice;
            // A quest intro shows only if the quest is still new and the user is out of the
            // tutorial. The notice is removed either way.
            if (questNotice.quest.isNew() && !TutorialParser.instance().isUserInTutorial()) {
                new QuestAlertDialogView(this, questNotice.quest).show();
            }
        } else if (notice.getClass().equals(QuestCompletionNotice.class)) {
            QuestNotice questNotice = (QuestCompletionNotice)notice;
            new QuestCompleteDialogView(this, questNotice.quest).show();
        }

        // Removal shifts later notices down, so updateNoticeButton recomputes the index straight
        // away.
        notices.remove(currentOptionalNoticeIndex);
        updateNoticeButton();
    }

    /**
     * Update the header views on each header timer tick
     */

    public void refreshHeader()
    {
        // Level-up is checked first on each tick, before the header values are drawn.
        GameController.instance().checkIfUserLeveledUp();

        UserInfo userInfo = GameContext.instance().userInfo;
        if (userInfo != null)
        {
            infoLabel.setText("");
            infoLabel.setVisibility(View.VISIBLE);

            if (oldCashValue != userInfo.cash)
            {
                // Cash is not written directly. The change starts or continues the
                // "coinsAnimation" roll, and headerAnimation ignores the request while a roll is
                // already registered.
                headerAnimation(new Runnable()
                {
                    public void run()
                    {
                        coinsAnimation();
                    }

                    @Override
                    public String toString()
                    {
                        return "coinsAnimation";
                    }
                });
            }

            // Favor points have no roll and jump straight to the new value.
            if (oldFavorValue != userInfo.favorAmount)
            {
                oldFavorValue = userInfo.favorAmount;
                favorButton.setText(StringUtil.stringWithAmount(oldFavorValue));
            }

            // Both values are re-read when either changes. The icon comes from happiness divided
            // by population, for example 30 / 40 = 0.75, and a population of 0 uses the neutral
            // ratio from the app constants.
            if (populationButton != null && happinessImageView != null  &&
                    (oldPopulationValue != userInfo.population || oldHappinessValue != userInfo.happiness))
            {
                oldPopulationValue = userInfo.population;
                populationButton.setText(StringUtil.stringWithAmount(oldPopulationValue));

                oldHappinessValue = userInfo.happiness;

                int fullPopulation = oldPopulationValue;
                float happiness = 0;
                if(fullPopulation > 0){
                    happiness = (float)oldHappinessValue / fullPopulation;
                } else {
                    happiness =  GameContext.instance().appConstants.happinessNeutral;
                }
                String iconHappinessImage = UserInfo.happinessIconForRatio(happiness);
                int resource = ImageUtil.getResourceIdByName(iconHappinessImage);

                S8Bitmap.setBackgroundResource(happinessImageView, resource);

            }

            if (oldExperienceValue != userInfo.displayExperience)
            {
                headerAnimation(new Runnable()
                {
                    public void run()
                    {
                        experienceAnimation();
                    }

                    @Override
                    public String toString()
                    {
                        return "experienceAnimation";
                    }
                });

                // levelSchedule is indexed by level minus one for the experience that ends the
                // current level, and level minus two for the one that started it. For example, at
                // level 3 with entries 100 and 250 and displayExperience 175, the bar is (175 -
                // 100) / 150 = 0.5.
                if (userInfo.getLevel() >= 2) {
                    // show XP progress since the most recent level.
                    int prevLevelExp = (Integer) GameContext.instance().levelSchedule.get(userInfo.getLevel() - 2);
                    int levelUpExp = (Integer) GameContext.instance().levelSchedule.get(userInfo.getLevel() - 1);

                    // don't show negative level progress.
                    if (userInfo.displayExperience < prevLevelExp)
                    {
                        // This writes back into userInfo, not just the bar, so the stored
                        // displayExperience never sits below the current level's start.
                        userInfo.displayExperience = prevLevelExp;
                    }

                    // The bar uses the target displayExperience, not the rolling
                    // oldExperienceValue, so it jumps while the number rolls.
                    updateLevelBar((userInfo.displayExperience - prevLevelExp) / (float)(levelUpExp - prevLevelExp));
                } else {
                    int levelUpExp = (Integer) GameContext.instance().levelSchedule.get(userInfo.getLevel() - 1);
                    updateLevelBar(userInfo.displayExperience / (float)levelUpExp);
                }

                if (levelButton != null)
                {
                    levelButton.setText(String.valueOf(userInfo.getLevel()));
                }
            }

        }

        if (StoreManager.instance().hasProductsOnSale() && !TutorialParser.instance().isUserInTutorial()) {
            favorSaleImageView.setVisibility(View.VISIBLE);
        } else {
            favorSaleImageView.setVisibility(View.INVISIBLE);
        }

        // update message button if optional notices are released
        updateNoticeButton();

        updateNeighborGiftingButton();
        setupVideoAdButton();
    }

    private boolean shouldShowVideoAdsButton()
    {
        RewardedVideoAdsBase ads = AppLovinRewardedVideoAds.getInstance();

        // Placement 1 is the same one playVideoAd opens. The button also needs the player's own
        // board, the none or harvest mode, and no tutorial.
        if (ads.isVideoAvailableForPlacement(1) &&
                !GameContext.instance().isCurrentBoardForeign() &&
                (mode == GameMode.GameModeNone || mode == GameMode.GameModeHarvest) &&
                !TutorialParser.instance().isUserInTutorial()) {
            return true;
        }

        return false;
    }

    private void setupVideoAdButton()
    {
        if (this.watchVideoAdsButton != null) {
            this.watchVideoAdsButton.setVisibility(shouldShowVideoAdsButton() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void hideVideoAdsButton()
    {
        if (this.watchVideoAdsButton != null) {
            this.watchVideoAdsButton.setVisibility(View.INVISIBLE);
        }
    }

    public void updateLevelBar(float percent)
    {
        float actualPercent = percent;
        // Only the upper end is capped. A value above 1, such as 1.3, draws a full bar.
        if (actualPercent > 1)
        {
            actualPercent = 1;
        }

        ViewGroup.LayoutParams backgroundLayoutParams = experienceBarBackgr.getLayoutParams();
        ViewGroup.LayoutParams layoutParams = experienceBarView.getLayoutParams();

        // The background's layout-param width is used as the full length, so it must be an
        // explicit pixel size.
        layoutParams.width = (int) (backgroundLayoutParams.width * actualPercent);

        experienceBarView.setLayoutParams(layoutParams);
    }

    public void updateKarmaBar()
    {
        updateKarmaBar(GameContext.instance().userInfo.karmaAmount);
    }

    public void updateKarmaBar(int karmaAmount)
    {
        int karmaLevel = KarmaHelper.getKarmaLevel(karmaAmount);

        boolean isAtMax = KarmaHelper.isKarmaLevelAtMax(karmaLevel);

        // At the top karma level only the level number shows. Below it the bar also shows progress
        // toward the next level.
        if (isAtMax)
        {
            karmaBarMaxLevelLabel.setText(String.valueOf(karmaLevel));
            karmaMaxLevelView.setVisibility(View.VISIBLE);
            karmaLowLevelView.setVisibility(View.INVISIBLE);
        }
        else
        {
            karmaMaxLevelView.setVisibility(View.INVISIBLE);
            karmaLowLevelView.setVisibility(View.VISIBLE);

            if (karmaBarLabel != null)
            {
                karmaBarLabel.setText(String.valueOf(karmaLevel));
            }

            if (karmaBarView != null && karmaBarBackgr != null)
            {
                RelativeLayout.LayoutParams backgroundLayoutParams = (RelativeLayout.LayoutParams)karmaBarBackgr.getLayoutParams();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)karmaBarView.getLayoutParams();

                // Three app flavors scale against the background width. Others use a fixed 88, so
                // a progress of 0.25 gives a width of 22.
                if(RootAppBase.RESTAURANT_STORY() || RootAppBase.NIGHTCLUB_STORY() || RootAppBase.FASHION_STORY()) {
                    layoutParams.width = (int) ((float) backgroundLayoutParams.width * KarmaHelper.getKarmaPercentToNextLevel(karmaAmount));
                }else {
                    layoutParams.width = (int)((float) 88 * KarmaHelper.getKarmaPercentToNextLevel(karmaAmount));
                }

                karmaBarView.setLayoutParams(layoutParams);
            }
        }
    }

    public void updateWateringLabel(int value)
    {
        // Layouts without a watering label skip the update.
        if (wateringLabel != null)
        {
            wateringLabel.setText(StringUtil.stringWithAmount(value));
        }
    }

    @Override
    public void showAnimatedLabel(List<Long> quantities, Vertex point)
    {
        // Round-robin reuse. The head label is taken and put back at the tail, so with four views
        // the fifth call restarts the label used four calls earlier.
        AnimatedLabelView labelView = getAnimatedLabelLoop().poll();

        getAnimatedLabelLoop().offer(labelView);

        labelView.setupAnimatedLabel(quantities,point);

        labelView.animateLabel();
    }

    public void showAnimatedLabel(String text, int type, CGPoint point)
    {
        AnimatedLabelView labelView = getAnimatedLabelLoop().poll();

        getAnimatedLabelLoop().offer(labelView);

        labelView.setupAnimatedTextView(text, type, point);

        labelView.animateTextView();
    }

    public Queue<AnimatedLabelView> getAnimatedLabelLoop()
    {
        // Built on first use and added to dynamicInfoView, so initializeDynamicInfoView must have
        // run first.
        if (animatedLabelLoop == null)
        {
            animatedLabelLoop = new LinkedList<AnimatedLabelView> ();

            animatedLabelLoop.add(new AnimatedLabelView(this));
            animatedLabelLoop.add(new AnimatedLabelView(this));
            animatedLabelLoop.add(new AnimatedLabelView(this));
            animatedLabelLoop.add(new AnimatedLabelView(this));

            for (AnimatedLabelView animatedLabelView : animatedLabelLoop)
            {
                dynamicInfoView.addView(animatedLabelView);
            }
        }

        return animatedLabelLoop;
    }

    @Override
    public void showAnimatedLabel(long coins, long gems, long experiences, long karmaLevels, Vertex point)
    {
        // Zero water and energy leave those fields unset on the label.
        showAnimatedLabel(coins, gems, experiences, karmaLevels, 0,  0, point);
    }

    @Override
    public void showAnimatedLabel(long coins, long gems, long experiences, long karmaLevels, long water, Vertex point)
    {
        showAnimatedLabel(coins, gems, experiences, karmaLevels, water, 0, point);
    }

    @Override
    public void showAnimatedLabel(long coins, long gems, long experiences, long karmaLevels, long water, int energy,  Vertex point)
    {
        AnimatedLabelView labelView = getAnimatedLabelLoop().poll();

        getAnimatedLabelLoop().offer(labelView);

        // Clears the reused label before the nonzero amounts are set.
        labelView.initialize();

        if (coins != 0)
        {
            // "%+,d" always shows the sign and groups thousands, so 1500 becomes "+1,500" and -20
            // becomes "-20".
            labelView.setCoins(String.format(Locale.ENGLISH, "%+,d", coins));
            // A visible coin change restarts the header roll with the full 1500 ms budget.
            timeForCashAnimation = HUD_ANIMATION_LENGTH;
        }

        if (gems != 0)
        {
            labelView.setGems(String.format(Locale.ENGLISH, "%+,d", gems));
        }

        if (experiences != 0)
        {
            labelView.setExperience(String.format(Locale.ENGLISH, "%+,d", experiences));
            timeForExpAnimation = HUD_ANIMATION_LENGTH;
        }

        if (karmaLevels != 0)
        {
            labelView.setKarma(String.format(Locale.ENGLISH, "%+,d", karmaLevels));
        }

        if (water != 0)
        {
            labelView.setWater(String.format(Locale.ENGLISH, "%+,d", water));

        }

        if (energy != 0)
        {
            labelView.setEnergy(String.format(Locale.ENGLISH, "%+,d", energy));
        }

        // The caller's vertex is modified in place. It is snapped to the grid and shifted by 0.25
        // on x and z before it is projected to screen coordinates.
        point.snapToGrid();

        point.x -= 0.25f;
        point.z -= 0.25f;

        CGPoint screenPoint = DriveEngine.currentScene.screenCoordinatesForVertex(point);
        labelView.setCenter((int) screenPoint.x, (int) screenPoint.y);

        labelView.animateLabel();
    }

    public void addNewAnimatedLabel(List<Long> quantities, Vertex point)
    {

        // Unlike the pooled labels, each call creates a new view. The view stays in
        // dynamicInfoView after it animates.
        AnimatedLabelView labelView = new AnimatedLabelView(this);

        //Setup the label
        labelView.setupAnimatedLabel(quantities,point);

        //Add the label to the stage but do not animate it
        dynamicInfoView.addView(labelView);


        if(null == dynamicLabelLoop){
            dynamicLabelLoop = new LinkedList<AnimatedLabelView> ();
        }

        dynamicLabelLoop.add(labelView);
    }

    public void showDynamicAnimatedLabels()
    {
        //Show all the dynamic labels
        for (AnimatedLabelView animatedLabelView : dynamicLabelLoop){
            animatedLabelView.animateLabel();

        }

        dynamicLabelLoop = null;
    }

    public boolean shouldShowCellStatus()
    {
        // Cell status is hidden while items are being moved, sold, placed or stored, and while the
        // screenshot page is in front.
        return (mode != GameMode.GameModeMove && mode != GameMode.GameModeSell
                && mode != GameMode.GameModePutInWorld && mode != GameMode.GameModeStorage
                && !(RootAppBase.instance().currentActivity() instanceof ScreenShotActivity)
        );
    }

    protected void displayStateShowMarketItemButton()
    {
        // Same layout as showMarketItemButton. The item from getCurrentItemId is used without a
        // null check, and exitMarketModeButton must exist.
        showActionModeMenu(0);
        if (marketMenuItemImageView != null) {
            marketMenuItemImageView.setVisibility(View.VISIBLE);
        }
        exitMarketModeButton.setVisibility(View.VISIBLE);
        if (modeActionButton != null) {
            modeActionButton.setEnabled(true); // enable the mode action button
        }

        ItemBase item = ItemBase.loadById(getCurrentItemId());

        if (marketMenuItemImageView != null) {
            marketMenuItemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
        }
    }

    protected void displayStateShowStorageItemButton() {
        if(storageItemImageView == null) {
            return;
        }

        ItemBase item = ItemBase.loadById(getCurrentItemId());
        // An unknown item id hides the storage thumbnail instead of showing a stale one.
        if(item != null) {
            storageItemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
            storageItemImageView.setVisibility(View.VISIBLE);
        } else {
            storageItemImageView.setVisibility(View.INVISIBLE);
        }
    }

    public void displayStateHideStorageItemButton() {
        if(storageItemImageView == null) {
            return;
        }

        storageItemImageView.setVisibility(View.INVISIBLE);
    }

    public void setMode(int newMode)
    {
        // The suggestion, selected cell and cursor attachment are cleared on every call, even when
        // newMode equals the current mode.
        ConfirmModel.instance().removeSuggestion();
        GameController.instance().setSelectedCell(null);
        Cursor.instance().setAttachedCell(null);
        int oldMode = mode;
        mode = newMode;
        switch (newMode) {
            case GameMode.GameModeMarket:
                showMarketMenu();
                break;
            case GameMode.GameModeHarvest:
                showHarvestMode();
                break;
            case GameMode.GameModePutInWorld:
                showMarketMenu();
                break;
            case GameMode.GameModeClear:
                // Clearing always works with item 2, the same id getCurrentItemId falls back to.
                currentItemId = 2;
                showPlowMode();
                break;
            case GameMode.GameModeSell:
                showSellMode();
                break;
            case GameMode.GameModeStorage:
                // Unstore is entered only when coming from another mode, and not in market tab
                // mode.
                if (oldMode != GameMode.GameModeStorage)
                {
                    if (!isMarketTabMode())
                    {
                        setDisplayState(GameDisplayState.Unstore);
                    }
                }
                showMoveMode();
                OnBoardExpansion.instance().refreshView();
                break;
            case GameMode.GameModeMove:
                // Design is skipped when moving straight from storage mode, and in market tab
                // mode.
                if (oldMode != GameMode.GameModeStorage)
                {
                    if (!isMarketTabMode())
                    {
                        setDisplayState(GameDisplayState.Design);
                    }
                }
                showMoveMode();
                OnBoardExpansion.instance().refreshView();
                break;
            case GameMode.GameModeFertilize:
                // Fertilizing picks the configured fertilizer item unless the ZOO_STORY() check is
                // true.
                if(!RootAppBase.ZOO_STORY()) {
                    setCurrentItemId(GameContext.instance().appConstants.fertilizerItemId);
                    showMarketMenu();
                }
                break;
            default:
                break;
        }
        // Expansion and billboard views are refreshed for every mode, so the move and storage
        // cases refresh expansions twice.
        OnBoardExpansion.instance().refreshView();
        PromotionAdBillboardModel.instance().refreshView();
    }

    public int getCurrentItemId()
    {
        // Returns 2 when no item is selected or the clear mode is active or suggested. For
        // example, currentItemId 57 in GameModeClear returns 2.
        if(currentItemId!=0
            && ConfirmModel.instance().getSuggestedMode() != GameMode.GameModeClear
            && mode != GameMode.GameModeClear)
        {
            return currentItemId;
        }

        return 2;
    }

    public void setCurrentItemId(int currentItemId)
    {
        this.currentItemId = currentItemId;
    }

    public void setMovingItem(boolean movingItem)
    {
        // movingItem can be true only while the cursor holds a cell.
        if (Cursor.instance().getAttachedCell() == null) {
            this.movingItem = false;
        } else {
            this.movingItem = movingItem;
        }
    }

    public void setNoneMode()
    {
        setMode(GameMode.GameModeNone);
    }

    public void setEditMode(View view)
    {
        hideToolMenu();
    }

    public void setMoveMode(View view)
    {
        setMode(GameMode.GameModeMove);
        showInfoMessage("Drag items to move them", 0, 3);
    }

    void showMoveMode()
    {
        // Move and sell buttons are toggled opposite each other, with showSellMode doing the
        // reverse.
        if (editSellButton != null) {
            editSellButton.setSelected(false);
            S8Bitmap.setBackgroundResource(editSellButton, R.drawable.delete_button);
        }
        if (editMoveButton != null) {
            editMoveButton.setSelected(true);
            S8Bitmap.setBackgroundResource(editMoveButton, R.drawable.move_button_selected);
        }
    }

    public void hideTools()
    {
        if (toolMenuView != null) {
            toolMenuView.setVisibility(View.INVISIBLE);
        }
        if (marketButton != null) {
            marketButton.setVisibility(View.INVISIBLE);
        }
    }

    public void showTools()
    {
        if (toolMenuView != null) {
            toolMenuView.setVisibility(View.VISIBLE);
        }
        if (marketButton != null) {
            marketButton.setVisibility(View.VISIBLE);
        }
    }

    public void toggleToolMenu(View view)
    {
        if (toolMenuOpen) {
            hideToolMenu();
        } else {
            showToolMenu();
        }
    }

    public void hideToolMenu() {
        toolMenuOpen = false;
        // Closing moves the menu to x = 280 dp, y = 60 dp in the absolute layout, so on a density
        // of 2 it sits at 560 and 120 pixels. Opening moves it to x = 0.
        ViewGroup toolMenuLayout = (ViewGroup)contentView.findViewById(ResourceHelper.getId("tool_menu_view"));
        Button toolsButton = (Button)contentView.findViewById(ResourceHelper.getId("tools_button"));
        if(toolMenuLayout != null) {
            float density = getResources().getDisplayMetrics().density;
            toolMenuLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, (int)(280*density), (int)(60*density)));
        }
        if(toolsButton != null) {
            S8Bitmap.setBackgroundResource(toolsButton, R.drawable.right_arrow);
        }
        AppBase.instance().playSound(AppBase.toolsSlideSound);
    }

    public void showToolMenu() {
        hideInfoMessage();
        toolMenuOpen = true;

        ViewGroup toolMenuLayout = (ViewGroup)contentView.findViewById(ResourceHelper.getId("tool_menu_view"));
        Button toolsButton = (Button)contentView.findViewById(ResourceHelper.getId("tools_button"));
        float density = getResources().getDisplayMetrics().density;
        // Unlike hideToolMenu, the views are not null-checked here, so the layout must contain
        // both.
        toolMenuLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, (int)(60*density)));
        S8Bitmap.setBackgroundResource(toolsButton, R.drawable.left_arrow);
        hideActionModeMenu();
        // Opening the tool menu also drops any active mode.
        setNoneMode();
        AppBase.instance().playSound(AppBase.toolsSlideSound);
    }

    public void setSellMode(View view)
    {
        setMode(GameMode.GameModeSell);
        showInfoMessage("Tap on items to sell them", 0, 3);
    }

    void showSellMode()
    {
        if (editSellButton != null) {
            editSellButton.setSelected(true);
            S8Bitmap.setBackgroundResource(editSellButton, R.drawable.delete_button_selected);
        }
        if (editMoveButton != null) {
            editMoveButton.setSelected(false);
            S8Bitmap.setBackgroundResource(editMoveButton, R.drawable.move_button);
        }
    }

    /**
     * Shows the harvest mode action bar
     */

    public void setHarvestMode(View view)
    {
        // The hint is suppressed during the tutorial, which shows its own prompts.
        setMode(GameMode.GameModeHarvest);
        if (!TutorialParser.instance().isUserInTutorial()) {
            showInfoMessage("Tap on items to collect them", 0, 3);
        }
    }

    public void showHarvestMode()
    {
        showActionModeMenu(R.drawable.harvest_button);
        hideToolMenu();
    }

    /**
     * Shows the plow mode action bar
     */
    public void setPlowMode(View view)
    {
        setMode(GameMode.GameModeClear);
        if (!TutorialParser.instance().isUserInTutorial()) {
            showInfoMessage(getResources().getString(R.string.setup_tile), 0, 3);
        }
    }

    public void showPlowMode()
    {
        showActionModeMenu(R.drawable.plow_button);
        hideToolMenu();
    }

    /**
     * Passing 0 as the resource gives the market-menu variant. The button starts disabled and
     * callers such as showMarketMenu enable it.
     */
    public void showActionModeMenu(int backgroundResource)
    {
        if (modeActionMenuView != null) {
            modeActionMenuView.setVisibility(View.VISIBLE);
        }
        if (modeActionButton != null) {
            modeActionButton.setVisibility(View.VISIBLE);
        }
        if (marketMenuItemImageView != null) {
            marketMenuItemImageView.setVisibility(View.INVISIBLE);
        }
        if (exitMarketModeButton != null) {
            exitMarketModeButton.setVisibility(View.INVISIBLE);
        }
        if (modeActionButton != null) {
            modeActionButton.setEnabled(false);
            S8Bitmap.setBackgroundResource(modeActionButton, backgroundResource);
        }
    }

    public void hideActionModeMenu()
    {
        if (modeActionMenuView != null) {
            modeActionMenuView.setVisibility(View.INVISIBLE);
        }
        if (modeActionButton != null) {
            modeActionButton.setVisibility(View.INVISIBLE);
        }
        if (marketMenuItemImageView != null) {
            marketMenuItemImageView.setVisibility(View.INVISIBLE);
        }
        if (exitMarketModeButton != null) {
            exitMarketModeButton.setVisibility(View.INVISIBLE);
        }
        if (modeActionButton != null) {
            modeActionButton.setEnabled(false);
        }
    }

    protected void showEditMenu() {
        if (editMenuView != null) {
            editMenuView.setVisibility(View.VISIBLE);
        }
        // The edit menu and the mode action menu swap places, and hideEditMenu swaps them back.
        if (modeActionMenuView != null) {
            modeActionMenuView.setVisibility(View.INVISIBLE);
        }

        showInfoMessage("Drag items to move them", 0, 3);
        hideToolMenu();
    }

    protected void hideEditMenu() {
        hideInfoMessage();
        if (editMenuView != null) {
            editMenuView.setVisibility(View.INVISIBLE);
        }
        if (modeActionMenuView != null) {
            modeActionMenuView.setVisibility(View.VISIBLE);
        }
    }

    void showEditMenuButton() {
        if (toolMenuView != null) {
            toolMenuView.setVisibility(View.INVISIBLE);
        }
        if (exitEditModeButton != null) {
            exitEditModeButton.setVisibility(View.VISIBLE);
        }
    }

    public boolean isMarketTabMode()
    {
        return marketTabMode;
    }

    public void setMarketTabMode()
    {
        // setMode runs while marketTabMode still holds its previous value, so the Move case may
        // still switch to Design before the flag is set.
        setMode(GameMode.GameModeMove);
        topHeaderView.setVisibility(View.INVISIBLE);
        hideSocialButton();
        hideHudButton();

        if (cameraButton != null) {
            cameraButton.setVisibility(View.INVISIBLE);
        }

        showMisaVikButton(false);
        if (misaVikContentView != null) {
            misaVikContentView.setVisibility(View.INVISIBLE);
        }

        showQuestView(false);
        if (navigationView != null) {
            navigationView.setVisibility(View.INVISIBLE);
        }
        marketTabMode = true;

        // Cells are redrawn so they reflect the new market-tab flag.
        BoardManager.instance().refreshAllCells();
        InteractiveReward.instance().interactiveRewardDriveStar().updateCollectionTarget();
        OnBoardExpansion.instance().refreshView();
    }

    public void refreshMarketTabMode()
    {
        // Re-hides the navigation chrome without changing the mode.
        topHeaderView.setVisibility(View.INVISIBLE);
        hideSocialButton();
        hideHudButton();

        if (cameraButton != null) {
            cameraButton.setVisibility(View.INVISIBLE);
        }

        showMisaVikButton(false);
        if (navigationView != null) {
            navigationView.setVisibility(View.INVISIBLE);
        }

        showQuestView(false);
        marketTabMode = true;
    }

// -----------------------
// Start game animation/storyboards
// -----------------------

    protected void showTitleScreen()
    {
        titleScreenView = new TitleScreenView(this);

        // The title screen becomes the sole content until hideTitleScreen replaces it.
        setContentView(titleScreenView);
    }

    public void hideTitleScreen()
    {
        if (glview != null)
        {
            // The GL view replaces the title screen. Each later addContentView stacks above the
            // earlier ones, so the order is GL view, dynamic info, HUD, market, then game-app
            // content.
            setContentView(glview);
        }

        if (dynamicInfoView != null)
        {
            addContentView(dynamicInfoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        if (contentView != null)
        {
            addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        if (marketView != null)
        {
            addContentView(marketView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        if (misaVikContentView != null)
        {
            addContentView(misaVikContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // The title screen's drawables are unbound before the reference is dropped.
        S8ActivityBase.unbindDrawables(titleScreenView);

        titleScreenView = null;
        System.gc();
    }

    protected void startOpenGL()
    {
        glview = new GLView(this, RawInputHandler.instance());
        glview.orientation = UI.UIInterfaceOrientationLandscapeRight;

        // The GL view always gets landscape dimensions. A reported 720x1280 becomes 1280x720 for
        // both the view and ScreenMetrics.
        View rootView = getWindow().findViewById(android.R.id.content);
        int width = rootView.getWidth();
        int height = rootView.getHeight();
        // always use landscape dimensions
        if (width < height) {
            int temp = width;
            width = height;
            height = temp;
        }
        glview.setViewSize(width, height);
        ScreenMetrics.setNativeDimensions(width, height);
    }

    /**
     * Creates and initializes the views which are generated in
     * programatically.
     */

    protected void initializeDynamicInfoView()
    {
        dynamicInfoView = new RelativeLayout(this);

        itemDetailsView = new ItemDetailsView(this);
        dynamicInfoView.addView(itemDetailsView);
        // Both item views are created hidden and shown later by their own update calls.
        itemDetailsView.setVisibility(View.GONE);

        itemModifyView = new ItemModifyView(this);
        dynamicInfoView.addView(itemModifyView);
        itemModifyView.setVisibility(View.GONE);

        // Subclass hook for adding more views to the same overlay.
        addOtherViews(dynamicInfoView);
    }

    public void addOtherViews(ViewGroup dynamicInfoView){}

    protected void initializeContentView()
    {
        // Views found by fixed ids are used without null checks and must exist in the layout.
        // Views found by name through ResourceHelper may be missing and are null-checked.
        contentView = (ViewGroup)S8LayoutInflater.getInflater(this).inflate(R.layout.main_activity, null, false);
        navigationView = contentView.findViewById(R.id.navigation_view);

        hudView = (ViewGroup)contentView.findViewById(R.id.content_view);

        infoMessageView = contentView.findViewById(R.id.info_message_view);
        infoMessageLabel = (TextView)contentView.findViewById(R.id.info_message_label);
        // Starts hidden and is shown by the info message calls.
        infoMessageView.setVisibility(View.GONE);

        topHeaderView = contentView.findViewById(R.id.top_header_view);

        infoLabel = (TextView)contentView.findViewById(R.id.info_label);
        infoLabel.setVisibility(View.INVISIBLE);

        cashButton = (Button)contentView.findViewById(R.id.cash_button);
        favorButton = (Button)contentView.findViewById(R.id.favor_button);
        flyingFavorsDooberAnchor = contentView.findViewById(R.id.flying_favors_doober_anchor_view);
        experienceButton = (Button)contentView.findViewById(R.id.experience_button);

        levelButton = (Button) contentView.findViewById(ResourceHelper.getId("level_button"));

        experienceBarBackgr = contentView.findViewById(R.id.experience_bar_backgr);
        experienceBarView = contentView.findViewById(R.id.experience_bar_view);

        socialButton = (ImageButton) contentView.findViewById(ResourceHelper.getId("social_button"));

        hudButton = (ImageButton) contentView.findViewById(ResourceHelper.getId("hud_button"));
        // The HUD button is shown only when the offers flag in the app constants is on.
        if(hudButton != null && GameContext.instance().appConstants.isAarkiOffersEnabled) {
            showHudButton();
        } else {
            hideHudButton();
        }

        cameraButton = (ImageButton)contentView.findViewById(R.id.camera_button);
        if(cameraButton != null) {
            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cameraButtonPressed();
                }
            });
        }

        toolMenuView = contentView.findViewById(ResourceHelper.getId("tool_menu_view"));

        if (toolMenuButton != null) {
            toolMenuButton = (Button)contentView.findViewById(ResourceHelper.getId("tools_button"));
        }

        marketMenuItemImageView = (S8ImageView)contentView.findViewById(ResourceHelper.getId("market_menu_item_image_view"));
        if(marketMenuItemImageView != null) {
            marketMenuItemImageView.setUsePrivateDrawable(true);
            marketMenuItemImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The market thumbnail opens the market in two flavors, and the category page
                    // in flavors that have one, outside the tutorial.
                    if (RootAppBase.FARM_STORY() || RootAppBase.ZOO_STORY()) {
                        showMarket();
                    } else if (RootAppBase.HAS_CATEGORY_ACTIVTIY() && !TutorialParser.instance().isUserInTutorial()) {
                        showCategory(null);
                    }
                }
            });
        }

        storageItemImageView = (S8ImageView)contentView.findViewById(ResourceHelper.getId("storage_item_image_view"));
        if(storageItemImageView != null){
            storageItemImageView.setUsePrivateDrawable(true);
        }

        modeActionButton = (Button)contentView.findViewById(ResourceHelper.getId("mode_action_button"));
        if (modeActionButton != null) {
            modeActionButton.setEnabled(false);
            modeActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action button opens the market only outside the tutorial.
                    if (!TutorialParser.instance().isUserInTutorial()) {
                        showMarket();
                    }
                }
            });
        }

        modeActionMenuView = contentView.findViewById(ResourceHelper.getId("mode_action_menu_view"));

        mainMenuButton = (Button)contentView.findViewById(R.id.main_menu_button);
        exitMarketModeButton = (Button)contentView.findViewById(ResourceHelper.getId("exit_market_mode_button"));

        visitorHeader = contentView.findViewById(R.id.visitor_header);
        visitorLevelLabel = (TextView)contentView.findViewById(R.id.visitor_level_label);
        visitorNameLabel = (TextView)contentView.findViewById(R.id.visitor_name_label);
        visitorHomeButton = (Button)contentView.findViewById(ResourceHelper.getId("visitor_home_button"));

        friendMenuView = contentView.findViewById(R.id.friend_menu_view);

        commentButton = (Button)contentView.findViewById(R.id.comments_button);
        wateringLabel = (TextView)contentView.findViewById(ResourceHelper.getId("watering_label"));

        neighborGiftingButton = (ImageButton)contentView.findViewById(ResourceHelper.getId("neighbor_gifting_button"));

        if (neighborGiftingButton != null) {
            neighborGiftingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    giftingButtonTapped();
                }
            });
        }

        View wateringButton = contentView.findViewById(ResourceHelper.getId("watering_button"));
        if (wateringButton != null) {
            wateringButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wateringButtonTapped();
                }
            });
        }

        cashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCashStore();
            }
        });

        favorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToFPStore();
            }
        });

        karmaView = contentView.findViewById(R.id.karma_view);
        karmaLowLevelView = contentView.findViewById(R.id.karma_low_level_view);
        karmaMaxLevelView = contentView.findViewById(R.id.karma_max_level_view);

        karmaBarView = contentView.findViewById(ResourceHelper.getId("karma_bar_view"));
        karmaBarBackgr = contentView.findViewById(ResourceHelper.getId("karma_bar_backgr"));
        karmaBarLabel = (TextView)contentView.findViewById(ResourceHelper.getId("karma_bar_label"));
        karmaBarMaxLevelLabel = (TextView)contentView.findViewById(R.id.karma_bar_max_level_label);
        myGiftsView = contentView.findViewById(R.id.my_gifts_view);

        myGiftsButton = (ImageButton)contentView.findViewById(R.id.my_gifts_button);
        myGiftsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myGiftsButtonPressed();
            }
        });

        myGiftsLabel = (TextView)contentView.findViewById(R.id.my_gifts_label);
        noticeButton = (S8ImageButton)contentView.findViewById(R.id.notice_button);
        noticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNoticeDialog();
            }
        });

        marketButton = (Button)contentView.findViewById(ResourceHelper.getId("market_button"));

        editMenuView = contentView.findViewById(ResourceHelper.getId("edit_menu_view"));
        exitEditModeButton = (Button)contentView.findViewById(ResourceHelper.getId("exit_edit_mode_button"));
        editMoveButton = (Button)contentView.findViewById(ResourceHelper.getId("edit_move_button"));
        editSellButton = (Button)contentView.findViewById(ResourceHelper.getId("edit_sell_button"));

        // The visitor and friend parts start hidden. setDisplayState later reveals what the board
        // needs.
        visitorHeader.setVisibility(View.INVISIBLE);
        friendMenuView.setVisibility(View.INVISIBLE);

        if (commentButton != null) {
            commentButton.setVisibility(View.INVISIBLE);
        }

        if (karmaView != null) {
            karmaView.setVisibility(View.INVISIBLE);
        }
        if (editMenuView != null) {
            editMenuView.setVisibility(View.INVISIBLE);
        }


        tutorialView = contentView.findViewById(R.id.tutorial_view);
        tutorialLabel = (TextView)contentView.findViewById(R.id.tutorial_label);
        visitorHomeArrowView = (ImageView)contentView.findViewById(R.id.tutorial_home_arrow);
        tutorialView.setVisibility(View.INVISIBLE);

        if(visitorHomeArrowView != null) {
            visitorHomeArrowView.setVisibility(View.INVISIBLE);
        }

        // Outside the tutorial the panel is removed from layout with GONE, not just made
        // invisible.
        if(!TutorialParser.instance().isUserInTutorial()) {
            if(tutorialView != null)
            {
                tutorialView.setVisibility(View.GONE);
            }
        }

        favorSaleImageView = (ImageView)contentView.findViewById(R.id.sale_tag);

        // The sale tag is set once here and then again on every header tick.
        if (StoreManager.instance().hasProductsOnSale() && !TutorialParser.instance().isUserInTutorial()) {
            favorSaleImageView.setVisibility(View.VISIBLE);
        } else {
            favorSaleImageView.setVisibility(View.INVISIBLE);
        }

        questView = contentView.findViewById(ResourceHelper.getId("all_quest_button_view"));
        questManagerButton = (ImageButton)contentView.findViewById(ResourceHelper.getId("quest_manager_button"));
        if(questManagerButton != null) {
            questManagerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    questManagerButtonTapped();
                }
            });
        }
        questManagerArrowImageView = (ImageView)contentView.findViewById(ResourceHelper.getId("quest_manager_arrow_image_view"));
        externalQuestButtons = new ArrayList<S8ImageButton>();
        externalQuestArrowImageViews = new ArrayList<ImageView>();

        // Looks up quest_button1 to quest_button4 with their arrows. Only complete pairs are kept,
        // in index order.
        for (int i = 1; i <= 4; ++i) {
            View questButton = contentView.findViewById(ResourceHelper.getId("quest_button" + i));
            View arrowView = contentView.findViewById(ResourceHelper.getId("new_quest_arrow_image_view" + i));
            if (questButton != null && arrowView != null) {
                externalQuestButtons.add((S8ImageButton)questButton);
                questButton.setVisibility(View.INVISIBLE);
                arrowView.setVisibility(View.INVISIBLE);

                questButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        externalQuestButtonTapped(v);
                    }
                });
                externalQuestArrowImageViews.add((ImageView)arrowView);
            }
        }
        // promotion
        this.promotionButtonView = (PromotionButtonView)contentView.findViewById(ResourceHelper.getId("promotion_button_view"));
        this.promotionNewsIconView = (PromotionNewsIconView)contentView.findViewById(ResourceHelper.getId("promotion_news_icon_view"));

        this.tutorialQuestArrow = (ImageView)contentView.findViewById(ResourceHelper.getId("tutorial_quest_arrow"));

        // video ad

        this.watchVideoAdsButton = contentView.findViewById(ResourceHelper.getId("watch_video_ads_button"));
        if (this.watchVideoAdsButton != null) {
            this.watchVideoAdsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playVideoAd();
                }
            });
        }

        GameControllerBase gameController = GameController.instance();
        // Subscribes to game data updates. gameDataDidUpdate acts only on availableGameApps.
        gameController.registerPostGameDataUpdateDelegate("userInfo", this);
        gameController.registerPostGameDataUpdateDelegate("availableGameApps", this);

        // Starts the base class monitor for the UI-enabled state once the views exist.
        S8ActivityBase.startUIEnabledMonitoring();
    }

    public void playVideoAd()
    {
        // Uses placement 1, the one shouldShowVideoAdsButton checks, and sends reward gems flying
        // toward the favor anchor view.
        WatchRewardedAdDialogView view = new WatchRewardedAdDialogView(this, 1, AppLovinRewardedVideoAds.getInstance());
        view.setupForState(0);
        view.setFlyingGemsAnimationTargetView(flyingFavorsDooberAnchor, null);
        view.show();
    }

// -----------------------
// Storyboard event handling
// -----------------------

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isFightInProgress() {
        return isFightInProgress;
    }

    protected void myGiftsButtonPressed() {
        if (!RootAppBase.hasLoaded) return;

        // The message center is preset to leave with no animations before its intent is built.
        CallCenter.set("MessageCenterActivity", "onBackEnterAnimation", 0);
        CallCenter.set("MessageCenterActivity", "onBackExitAnimation", 0);
        Intent intent = CallCenter.getActivityIntent(this, "MessageCenterActivity");
        startActivity(intent, R.anim.slide_right, AppBase.menuSlideOutSound);
    }

    protected void giftingButtonTapped() {
        if (!RootAppBase.hasLoaded) return;

        // Relies on the neighbor cache filled by updateNeighborGiftingButton. Without a send
        // permission for today the player gets a failure dialog instead of the gift page.
        if (cachedIsForeignPlayerANeighbor) {
            if (cachedCanGiftNeighbor) {
                CallCenter.set("GiftActivity", "recipientAccountId", cachedForeignProfileInfo.accountId);
                CallCenter.set("GiftActivity", "onClosePageName", "");
                CallCenter.set("GiftActivity", "onCloseExitAnimation", R.anim.slide_in_to_right);
                Intent intent = CallCenter.getActivityIntent(GameActivityBase.this, "GiftActivity");
                startActivity(intent, R.anim.slide_out_from_right, AppBase.menuSlideInSound);
            } else {
                String messageHeaderImage = "header_failure.png";
                String failureMessage = String.format(Locale.ENGLISH, "You have already sent a gift to %s today. You can send them another gift tomorrow.", cachedForeignProfileInfo.name);

                MessageDialogView.getView(this,
                        messageHeaderImage,
                        failureMessage,
                        "",
                        "", "").show();
            }
        } else {
            Log.e("Storm8", "How can this be triggered for non-neighbor??");
        }
    }

    protected void cameraButtonPressed() {
        if (!RootAppBase.hasLoaded) return;

        RootAppBase.jumpToPage("ScreenShotActivity", 0, 0, 0);
    }

    public void goToCashStore()
    {
        GameContext context = GameContext.instance();
        // The cash store opens from level 3 upward, or at any level in unlocked mode, never during
        // the tutorial, and only when a store category is configured.
        if ((!context.appConstants.unlockedMode && context.userInfo.getLevel() < 3))
            return;

        if (TutorialParser.instance().isUserInTutorial())
            return;

        if (GameContext.instance().appConstants.cashStoreCategory > 0) {
            // Clears the dialog hold-off before the store overlay is shown.
            ViewUtil.dontShowDialogsUntil = 0;
            CashStoreView cashStore = new CashStoreView(this);
            cashStore.refresh();
            ViewUtil.showOverlay(cashStore);
        }
    }

    public void goToFPStore()
    {
        // The favor store also needs level 3, no tutorial, and in-app purchases enabled in
        // AppConfig.
        if (GameContext.instance().userInfo.getLevel() < 3 || TutorialParser.instance().isUserInTutorial() || !AppConfig.ENABLE_IAP)
            return;
        // A MarketActivity instance is taken for the duration of the static goToFPStore call and
        // released afterward.
        MarketActivity marketActivity = S8ActivityBase.<MarketActivity>instance(MarketActivity.class);
        MarketActivityBase.goToFPStore(null);

        S8ActivityBase.releaseInstance(marketActivity);
    }

    public void showMyFarm() {
        setDisplayState(GameDisplayState.Home);
        InteractiveReward.instance().interactiveRewardDriveStar().setVisible(true);
        showInfoMessage("Welcome Home!", 0, 2);
    }

    public void showFriendMenu() {
        setDisplayState(GameDisplayState.Foreign);
    }

    public String defaultGiftPageName() {
        return "StorageActivity";
    }

    protected String defaultClosePageNameForGiftingPage() {
        return "GameActivity";
    }

    public void useGift(int itemId, String returnToPageName) {
        String nextActivity = defaultGiftPageName();

        // A null returnToPageName sends both close and back to defaultClosePageNameForGiftingPage.
        if (returnToPageName != null) {
            CallCenter.set(nextActivity, "onClosePageName", returnToPageName);
            CallCenter.set(nextActivity, "onBackPageName", returnToPageName);
        } else {
            CallCenter.set(nextActivity, "onClosePageName", defaultClosePageNameForGiftingPage());
            CallCenter.set(nextActivity, "onBackPageName", defaultClosePageNameForGiftingPage());
        }

        CallCenter.set(nextActivity, "onCloseEnterAnimation", R.anim.slide_right);
        CallCenter.set(nextActivity, "onCloseExitAnimation", R.anim.slide_in_to_right);

        CallCenter.set(nextActivity, "onBackEnterAnimation", R.anim.slide_right);
        CallCenter.set(nextActivity, "onBackExitAnimation", R.anim.slide_in_to_right);

        RootAppBase.jumpToPage(nextActivity, R.anim.slide_out_from_right, R.anim.slide_left, AppBase.menuSlideInSound);
    }

    // -----------------------
// Tool menu actions
// -----------------------

    public void rotateCell(Cell cell)
    {
        rotateCell(cell, true);
    }

    public void rotateCell(Cell cell, boolean resetDirection)
    {
        // Missing items and items with no rotated form are ignored silently.
        ItemBase cellItem = cell.getItem();
        if (cellItem == null) return;

        ItemBase rotItem = cellItem.getRotatedItem();
        if (rotItem == null) return;

        // The rotated item must fit at the cell's current point. Otherwise the player is told to
        // move the item first and nothing changes.
        boolean canMove = BoardManager.instance().canMoveCell(cell, cell.getPoint(), rotItem.id);
        if (!canMove) {
            showInfoMessage("This item can't be rotated here.  Try moving it first.", 1, 2);
            return;
        }

        BoardManager.instance().moveCell(cell, cell.getPoint(), rotItem.id, resetDirection);
        Cursor.instance().setAttachedCell(cell);
        Cursor.instance().refreshView();
        ItemModifyView.instance().update(cell);
        // With resetDirection the cursor records the rotated id as its original item id.
        if(resetDirection){
            Cursor.instance().originalCellItemId = cell.itemId;
        }
        AppBase.instance().playSound("plant_decoration");
    }

    public void sellCell(Cell cell) {
        ItemBase item = ItemBase.loadById(cell.itemId);
        // A confirmation dialog is needed for favor-priced items, items costing at or above the
        // configured threshold, and constructable items that are not still under construction.
        // Everything else sells at once.
        if ((item.favorCost > 0) || (item.cost >= GameContext.instance().appConstants.sellItemCostConfirmThreshold) || (item.isConstructable() && !cell.isUnderConstruction()))
        {
            ViewUtil.showOverlay(new ConfirmSellDialogView(this, cell));
        }
        else
        {
            confirmedSellCell(cell);
        }
    }

    public void confirmedSellCell(Cell cell) {
        // The label shows the cash difference measured around the sale, so going from 500 to 620
        // shows "+120".
        long oldCash = GameContext.instance().userInfo.cash;
        BoardManager.instance().sellCell(cell);
        showAnimatedLabel(GameContext.instance().userInfo.cash - oldCash, 0, 0, 0, cell.getPoint());

        ConfirmModel.instance().removeSuggestion();
        GameController.instance().setSelectedCell(null);
        ItemDetailsView.instance().update(null);
        AppBase.instance().playSound("delete_item");
    }

    public void storeCell(Cell cell) {
        // The cursor and modify view are cleared only when storing succeeded. The sound plays
        // either way.
        if (BoardManager.instance().storeCell(cell))
        {
            Cursor.instance().setAttachedCell(null);
            ItemModifyView.instance().hide();
        }
        AppBase.instance().playSound("delete_item");
    }

    public boolean showBuildActionsIfNeeded(Cell cell) {
        // Cells still being built open the fertilize-building dialog, and the mode drops to none.
        if (cell != null && cell.isBeingBuilt()) {
            FertilizeBuildingDialogView.getViewWithCell(this, cell).show();
            setMode(GameMode.GameModeNone);
            return true;
        }
        return false;
    }

    public boolean showConstructableActionsIfNeeded(Cell cell) {
        // Cells under construction open the construction page with the cell passed through
        // CallCenter, and the mode drops to none.
        if (cell != null && cell.isUnderConstruction()) {
            CallCenter.set("ConstructableActivity", "cell", cell);
            CallCenter.set("ConstructableActivity", "onClosePageName", "GameActivity");
            CallCenter.set("ConstructableActivity", "onCloseEnterAnimation", R.anim.slide_out_from_right);
            CallCenter.set("ConstructableActivity", "onCloseExitAnimation", R.anim.slide_in_to_right);
            RootAppBase.jumpToPage("ConstructableActivity", R.anim.slide_out_from_right, R.anim.slide_in_to_right, AppBase.menuSlideOutSound);
            setMode(GameMode.GameModeNone);
            return true;
        }
        return false;
    }

// -----------------------
// Menu actions
// -----------------------
    public void showMarket() {
        CallCenter.set("MarketActivity", "onBackPageName", "GameActivity");
        CallCenter.set("MarketActivity", "onBackEnterAnimation", 0);
        CallCenter.set("MarketActivity", "onBackExitAnimation", R.anim.slide_down);
        Intent intent = CallCenter.getActivityIntent(GameActivityBase.this, "MarketActivity");
        startActivity(intent, R.anim.slide_up, AppBase.menuSlideOutSound);
    }

    public void showCategory(View view)
    {
        SelectionHelper.instance().cancelMarketReplay();
        Intent intent = CallCenter.getActivityIntent(this, "CategoryActivity");
        startActivity(intent, R.anim.slide_up, AppBase.menuSlideOutSound);
    }

    public void showMainMenu(View view) {
        // Market tab mode is left first, so the game returns to its normal HUD behind the menu.
        if (isMarketTabMode())
            hideMarketTabMode();

        Intent intent = CallCenter.getActivityIntent(this, "MainMenuActivity");
        startActivity(intent, R.anim.slide_right, AppBase.menuSlideOutSound);
    }

    public void showStorage(View view) {
        CallCenter.set("StorageActivity", "onBackEnterAnimation", 0);
        CallCenter.set("StorageActivity", "onBackExitAnimation", R.anim.slide_in_to_right);
        CallCenter.set("StorageActivity", "onBackPageName", "GameActivity");
        Intent intent = CallCenter.getActivityIntent(this, "StorageActivity");
        startActivity(intent, R.anim.slide_out_from_right, AppBase.menuSlideOutSound);
    }

    public void editButtonTapped(View view) {
        CallCenter.getGameActivity().setMode(GameMode.GameModeMove);
        setDisplayState(GameDisplayState.Design);
    }

    public boolean canUseGift(int itemId) {
        // Stored items are keyed by the item id as a string. A missing key or a count of 0 means
        // the gift cannot be used.
        UserItem item = (UserItem) GameContext.instance().storedItems().get(String.valueOf(itemId));
        return item != null && item.count > 0;
    }

// -----------------------
// Misc
// -----------------------

    public ItemDetailsView getItemDetailsView()
    {
        return itemDetailsView;
    }

    public ItemModifyView getItemModifyView()
    {
        return itemModifyView;
    }

    public void updateDetailsView() {
        // Refreshes the details view only while it is visible and at least 1 has passed since its
        // last update, which throttles repeated calls.
        if (ItemDetailsView.instance().getVisibility() == View.VISIBLE &&
            ItemDetailsView.instance().timeSinceLastUpdate() >= 1)
        {
            ItemDetailsView.instance().refresh();
        }
    }

    public boolean getMarketTabMode()
    {
        return marketTabMode;
    }

    public int isLimitAdTrackingEnabled()
    {
        return isLimitAdTrackingEnabled;
    }

    public String getAdvertisingID()
    {
        return advertisingID;
    }

    /**
     *  Fetches the advertising id in the background, then logs in.
     */
    public void startGetAdvertisingID()
    {
        // The lookup runs off the main thread because Google Play services' getAdvertisingIdInfo
        // blocks and is not allowed on it. Each failure is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    advertisingID = adInfo.getId();
                    isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled() ? 1 : 0;
                } catch (IOException e) {
                    Log.d("storm8", "Unrecoverable error connecting to Google Play services");
                } catch (GooglePlayServicesNotAvailableException e) {
                    Log.d("storm8", "Google Play services is not available entirely");
                } catch (GooglePlayServicesRepairableException e) {
                    Log.d("storm8", "Encountered a recoverable error connecting to Google Play services.");
                } finally {
                    AppBase.instance().login();
                }
            }
        }).start();
    }

    protected CGPoint calculateRewardPosition(View rewardView) {
        // A null view gives a default CGPoint.
        if (rewardView == null) {
            return new CGPoint();
        }

        int[] locations = new int[2];
        rewardView.getLocationInWindow(locations);

        Rect frame = new Rect(locations[0], locations[1], rewardView.getMeasuredWidth(), rewardView.getMeasuredHeight());

        // The width is replaced by the height, so the point is the center of a square at the
        // view's left edge. A view at (100, 20) sized 200x40 gives (120, 40).
        frame.width = frame.height;

        return new CGPoint(
                frame.x + frame.height / 2.0f,
                frame.y + frame.height / 2.0f);
    }

    private CGPoint cashRewardPosition;
    private CGPoint itemRewardPosition;
    private CGPoint karmaRewardPosition;
    private CGPoint expRewardPosition;
    private CGPoint foodRewardPosition;

    protected void initRewardPositions() {
        // All five positions are computed once, keyed on cashRewardPosition being null, and then
        // cached even if the layout moves. The views must already be laid out.
        if (cashRewardPosition == null) {
            cashRewardPosition = calculateRewardPosition(cashButton);
            expRewardPosition = calculateRewardPosition(experienceButton);
            karmaRewardPosition = calculateRewardPosition(karmaView);
            foodRewardPosition = calculateRewardPosition(this.foodLabel);
            itemRewardPosition = calculateRewardPosition(mainMenuButton);
        }
    }

    public CGPoint collectionRewardPosition() {
        initRewardPositions();
        // On a foreign board the karma view receives the rewards.
        if (GameContext.instance().isCurrentBoardForeign()) {
            return karmaRewardPosition;
        } else {
            return cashRewardPosition();
        }
    }

    public Size collectionRewardSize() {
        return cashRewardSize();
    }


    public CGPoint cashRewardPosition() {
        initRewardPositions();
        if (GameContext.instance().isCurrentBoardForeign()) {
            return karmaRewardPosition;
        } else {
            return cashRewardPosition;
        }

    }

    public Size cashRewardSize() {
        return new Size(0.45f, 0.45f);
    }

    public CGPoint itemRewardPosition() {
        initRewardPositions();
        return itemRewardPosition;
    }

    public Size itemRewardSize() {
        return new Size(1, 0.5f);
    }

    public CGPoint expRewardPosition() {
        initRewardPositions();
        if (GameContext.instance().isCurrentBoardForeign()) {
            return karmaRewardPosition;
        } else {
            return expRewardPosition;
        }

    }

    public Size expRewardSize() {
        return new Size(0.45f, 0.45f);
    }

    public CGPoint karmaRewardPosition() {
        initRewardPositions();
        return karmaRewardPosition;
    }

    public Size karmaRewardSize() {
        return new Size(0.45f, 0.45f);
    }

    public CGPoint foodRewardPosition() {
        initRewardPositions();
        if (GameContext.instance().isCurrentBoardForeign()) {
            return karmaRewardPosition;
        } else {
            return foodRewardPosition;
        }

    }

    public Size foodRewardSize() {
        return new Size(0.45f, 0.45f);
    }

    public String currentHint() {
        return currentHint;
    }

    public void setCurrentHint(String currentHint) {
        this.currentHint = currentHint;
    }

    protected String currentHint;

    /**
     * The tutorial and quest manager hear about the level-up before the level-up dialog shows.
     */
    public void showLevelUpMessage(int level)
    {
        DialogView dialog = new LevelUpView(this);

        if (TutorialParser.instance().isUserInTutorial()) {
            TutorialParser.instance().leveledUpTo(level);
        }

        QuestManager qm = QuestManager.instance();
        qm.levelUp();

        dialog.show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Before initialization every key goes to the default handling. Afterwards the keys the
        // game input handler can use are queued and consumed.
        if (initialized && GameInputHandler.instance().canConsume(event)) {
            GameInputHandler.instance().enqueueInput(event);
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {

        // Until initialized or during the tutorial, Back always asks to exit.
        if (!initialized || TutorialParser.instance().isUserInTutorial()) {
            exit();
            return;
        }

        // An open overlay handles Back first, then market tab mode, then the active mode, then the
        // game-app list, then a foreign board, and exit is asked for only when none applies.
        if (ViewUtil.handleBackPressed()) {
            return;
        }

        if (isMarketTabMode())
        {
            hideMarketTabMode();
            return;
        }
        else if (mode == GameMode.GameModeMove || mode == GameMode.GameModeStorage) {
            // Back is ignored in move and storage modes.
            return;
        }
        else if (mode != GameMode.GameModeNone)
        {
            setMode(GameMode.GameModeNone);
            return;
        }
        else if (misaVikView != null && misaVikView.getVisibility() == View.VISIBLE) {
            misaVikView.setVisibility(View.GONE);
            return;
        }
        else if (GameContext.instance().isCurrentBoardForeign())
        {
            gotoMyFarm(null);
            return;
        }

        exit();
    }

    public void hideNavigationView()
    {
        if (navigationView != null) {
            navigationView.setVisibility(View.INVISIBLE);
        }

        hideSocialButton();
        hideHudButton();

        if (cameraButton != null) {
            cameraButton.setVisibility(View.INVISIBLE);
        }

        showMisaVikButton(false);
        if (misaVikContentView != null) {
            misaVikContentView.setVisibility(View.INVISIBLE);
        }

        showQuestView(false);
    }

    public boolean marketTabVisible(){return false;}

    public void showNavigationView()
    {
        if (navigationView != null) {
            navigationView.setVisibility(View.VISIBLE);
        }

        showSocialButton();
        showHudButton();

        // The tutorial keeps the camera, game-app and quest controls hidden.
        boolean isUserInTutorial = TutorialParser.instance().isUserInTutorial();
        if (cameraButton != null) {
            cameraButton.setVisibility(isUserInTutorial ? View.INVISIBLE : View.VISIBLE);
        }
        showMisaVikButton(!isUserInTutorial);
        if (misaVikContentView != null) {
            misaVikContentView.setVisibility(isUserInTutorial ? View.INVISIBLE : View.VISIBLE);
        }

        showQuestView(!isUserInTutorial);
    }

    public void marketViewDidClose() {
        // Closing the market in market mode replays the stored touch and shows the item button.
        // Put-in-world mode redraws the market menu.
        if (mode == GameMode.GameModeMarket) {
            SelectionHelper.instance().marketReplayTouch();
            showMarketItemButton();
        } else if (mode == GameMode.GameModePutInWorld) {
            showMarketMenu();
        }
    }

// -----------------------------------------------------------------------------
// MarketActivity+Buttons view delegate
// -----------------------------------------------------------------------------

    public void showProfileComments(View view)
    {
        Intent intent = CallCenter.getActivityIntent(this, "VisitingActivity");
        startActivity(intent, R.anim.slide_up, AppBase.menuSlideOutSound);

    }

    public void showMarketMenu() {
        showActionModeMenu(0);
        hideToolMenu();
        if (marketMenuItemImageView != null) {
            marketMenuItemImageView.setVisibility(View.VISIBLE);
        }
        if (exitMarketModeButton != null) {
            exitMarketModeButton.setVisibility(View.VISIBLE);
        }
        if (modeActionButton != null) {
            modeActionButton.setEnabled(true); // enable the mode action button
        }

        // Reads currentItemId directly, without the substitution made in getCurrentItemId, and
        // stops before the thumbnail when the item is unknown.
        ItemBase item = ItemBase.loadById(currentItemId);
        if (item == null) {
            return;
        }
        if (marketMenuItemImageView != null) {
            marketMenuItemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
        }
    }

    public void showMarketItemButton() {
        showActionModeMenu(0);
        if (marketMenuItemImageView != null) {
            marketMenuItemImageView.setVisibility(View.VISIBLE);
        }
        if (exitMarketModeButton != null) {
            exitMarketModeButton.setVisibility(View.VISIBLE);
        }
        if (modeActionButton != null) {
            modeActionButton.setEnabled(true); // enable the mode action button
        }

        // Unlike showMarketMenu this uses getCurrentItemId, and the item is used without a null
        // check.
        ItemBase item = ItemBase.loadById(getCurrentItemId());

        if (marketMenuItemImageView != null) {
            marketMenuItemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
        }
    }

    public void showStorageMode() {
        setDisplayState(GameDisplayState.Unstore);
        showInfoMessage("Tap on empty land to place", 0, 3);
    }

    public void hideMarketItemButton()
    {
        if (marketMenuItemImageView != null) {
            marketMenuItemImageView.setVisibility(View.INVISIBLE);
        }
        if (exitMarketModeButton != null) {
            exitMarketModeButton.setVisibility(View.INVISIBLE);
        }
        hideActionModeMenu();
    }

    // -----------------------------------------------------------------------------
    // GameActivityBase delegate
    // -----------------------------------------------------------------------------

    @Override
    public void gameDataDidUpdate(String property) {
        // Only game-app updates are handled. userInfo updates are picked up by the header timer.
        if (property.equals("availableGameApps")) {
            refreshMisaVikButton();
        }
    }

    // -----------------------------------------------------------------------------
    // Setters
    // -----------------------------------------------------------------------------

    public void setDisplayState(GameDisplayState newState)
    {
        // Every state starts from the fully hidden HUD, then its branch shows what it needs.
        displayState = newState;

        displayStateHideAll();

        switch (displayState)
        {
            case Home:
                hideEditMenu();
                displayStateShowHome();
                displayStateShowCamera();
                updateNoticeButton();
                // At home the promotion button is hidden during the tutorial, while the foreign
                // and digging states always show it.
                showMisaVikButton(!TutorialParser.instance().isUserInTutorial());
                showQuestView(true);
                break;
            case Foreign:
                displayStateShowFriendMenu();
                displayStateShowCamera();
                hideToolMenu();
                hideEditMenu();
                hideActionModeMenu();
                showQuestView(false);
                showMisaVikButton(true);
                break;
            case Design:
                showEditMenu();
                break;
            case Digging:
                showMisaVikButton(true);
                showQuestView(true);
                break;
            default:
                break;
        }
    }

    // -----------------------------------------------------------------------------
    // Properties
    // -----------------------------------------------------------------------------

    public GameDisplayState displayState()
    {
        return displayState;
    }

    public boolean inMovingEditingMode() {
        // Also counts market tab mode as editing.
        return mode == GameMode.GameModeMove || mode == GameMode.GameModeSell || mode == GameMode.GameModePutInWorld || mode == GameMode.GameModePutInWorldForFree || mode == GameMode.GameModeStorage || marketTabMode;
    }

    protected void externalQuestButtonTapped(View button) {
        // The tag is cast to Integer, so only tagged buttons can be used. Quests that are new and
        // have an intro view do not open the part page.
        Quest quest = Quest.loadById((Integer) button.getTag());
        if (quest != null) {
            ArrayList<S8ImageButton> externalButtons = this.externalQuestButtons;
            ArrayList<ImageView> externalArrowViews = this.externalQuestArrowImageViews;
            for (int i = 0; i < externalButtons.size() && i < externalArrowViews.size(); i++) {
                if (externalButtons.get(i) == button) {
                    externalArrowViews.get(i).setVisibility(View.INVISIBLE);
                }
            }

            if (!quest.isNew() || quest.introView == null) {
                CallCenter.set("QuestPartActivity", "quest", quest);
                RootAppBase.jumpToPage("QuestPartActivity", R.anim.slide_right, 0, 0);
            }
        }
    }


    protected void questManagerButtonTapped() {
        // Tapping the manager button dismisses the tutorial arrow and the manager arrow before
        // opening the quest menu.
        if (tutorialQuestArrow != null) {
            tutorialQuestArrow.clearAnimation();
            tutorialQuestArrow.setVisibility(View.GONE);
        }
        if (questManagerArrowImageView != null) {
            questManagerArrowImageView.setVisibility(View.INVISIBLE);
        }

        Intent intent = CallCenter.getActivityIntent(this, "QuestMenuActivity");
        startActivity(intent, R.anim.slide_right, AppBase.menuSlideOutSound);
    }

    public void showProgressQuestArrow(ImageView imageView) {
        // isShown is false when the view or any ancestor is hidden, so an arrow hidden first by
        // the caller gets redrawn.
        if (imageView.isShown()) {
            return;
        }
        S8Bitmap.setImageResource(imageView, ResourceHelper.getDrawable("progress_quest_arrow"));
        imageView.setVisibility(View.VISIBLE);
        animateQuestArrow(imageView, 10);
    }

    public void showNewQuestArrow(final ImageView imageView) {
        S8Bitmap.setImageResource(imageView, ResourceHelper.getDrawable("new_quest_arrow"));
        imageView.setVisibility(View.VISIBLE);
        // With the "questArrowDismiss" feature the arrow flashes 20 times and hides after
        // NEW_QUEST_ARROW_SHOWING_PERIOD. Without it the arrow flashes 100 times and stays
        // visible.
        if (GameController.instance().checkFeature("questArrowDismiss")) {
            animateQuestArrow(imageView, 20);
            GameController.instance().addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("GameActivityBase.hideQuestArrow()",
                    new Runnable() {
                        @Override
                        public void run() {
                            hideQuestArrow(imageView);
                        }
                    },
                    NEW_QUEST_ARROW_SHOWING_PERIOD,
                    0, false));
        } else {
            animateQuestArrow(imageView, 100);
        }
    }

    protected void hideQuestArrow(View view) {
        if (view != null) {
            view.clearAnimation();
            view.setVisibility(View.INVISIBLE);
        }
    }

    public void refreshMisaVikButton() {
        // Re-applies the last requested state of the promotion button.
        showMisaVikButton(wasMisaVikButtonShown);
    }

    public void showSocialButton()
    {
        if (socialButton != null) {
            socialButton.setVisibility(TutorialParser.instance().isUserInTutorial()?View.INVISIBLE:View.VISIBLE);
        }
    }

    public void hideSocialButton()
    {
        if (socialButton != null) {
            socialButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setVisitorHomeArrowHidden(boolean hidden)
    {
        if (visitorHomeArrowView != null)
        {
            int visibility = View.VISIBLE;
            // Changes visibility only when it differs from the request. Unlike setArrowHidden it
            // is null-safe and does not flash.
            if ((visitorHomeArrowView.getVisibility() == visibility) == hidden)
            {
                visitorHomeArrowView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    public void showMainMenuButton() {
        if (mainMenuButton != null) {
            mainMenuButton.setVisibility(View.VISIBLE);
        }
        if (modeActionButton != null) {
            modeActionButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideMainMenuButton() {
        if (mainMenuButton != null) {
            mainMenuButton.setVisibility(View.INVISIBLE);
        }
        if (modeActionButton != null) {
            modeActionButton.setVisibility(View.INVISIBLE);
        }
    }

    public void hideTutorial() {
        // tutorialView is not null-checked.
        tutorialView.setVisibility(View.INVISIBLE);
    }

    public void showTutorial() {
        // Outside the tutorial this call hides the panel instead of showing it.
        if (!TutorialParser.instance().isUserInTutorial()) {
            hideTutorial();
            return;
        }

        if (tutorialView.getVisibility() != View.VISIBLE) {
            tutorialView.setVisibility(View.VISIBLE);
        }
    }

    public void showTutorialQuestArrow() {
        if (tutorialQuestArrow == null)
            return;
        tutorialQuestArrow.setVisibility(View.VISIBLE);
        // The tutorial quest arrow flashes with a count of 11.
        TutorialParserBase.flashArrow(tutorialQuestArrow, 11.0f);
    }

    public void hideTutorialQuestArrow() {
        if (tutorialQuestArrow == null)
            return;
        if (tutorialQuestArrow.getVisibility() != View.GONE)
            tutorialQuestArrow.setVisibility(View.GONE);
    }

    public void showQuestView(boolean show)
    {
        if (questView == null)
            return;

        // In the tutorial the quest buttons stay hidden until allowed, whatever show asks for.
        if (TutorialParser.instance().isUserInTutorial() && !TutorialParser.instance().questButtonAllowed())
            show = false;

        boolean current = questView.getVisibility() == View.VISIBLE;
        if (show){
            questView.setVisibility(View.VISIBLE);
        }
        else
        {
            questView.setVisibility(View.INVISIBLE);
        }

        // Records the request so that refreshQuestButtons respects a forced hide.
        forceQuestViewHidden = !show;

        // Quest buttons are refreshed only on the change from hidden to shown.
        if(!current && show){
            refreshQuestButtons();
        }
    }

    public void showMisaVikButton(boolean show)
    {
        wasMisaVikButtonShown = show;

        // Only the promotion button view is toggled here. The remembered flag is kept even when
        // that view is missing.
        if (promotionButtonView != null) {
            promotionButtonView.showPromotionButton(show);
        }
    }

    public void showMisaVikView(boolean show)
    {
        if (misaVikView == null)
            return;

        if (show)
            misaVikView.setup(GameContext.instance().availableGameApps);

        misaVikView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void misaVikButtonTapped(View view)
    {
        // misaVikView is not null-checked, so the layout must provide it.
        misaVikView.setVisibility(View.VISIBLE);
    }

    public void hideMarketTabMode()
    {
        // The mode drops to none before the flag clears, so nothing is recomputed against the
        // market tab state.
        setNoneMode();
        topHeaderView.setVisibility(View.VISIBLE);

        showSocialButton();
        showHudButton();
        displayStateShowCamera();

        showMisaVikButton(true);
        showQuestView(true);

        if (navigationView != null) {
            navigationView.setVisibility(View.VISIBLE);
        }
        marketTabMode = false;

        refresh();

        BoardManager.instance().refreshAllCells();

        TutorialParser.instance().marketClosedNoSelection();

        // Always returns to the Home display state, then refreshes collection targets and
        // expansions and releases cached images.
        setDisplayState(GameDisplayState.Home);
        InteractiveReward.instance().interactiveRewardDriveStar().updateCollectionTarget();

        OnBoardExpansion.instance().refreshView();
        ImageUtil.instance().releaseImages();
    }

    public void showHome() {
        topHeaderView.setVisibility(View.VISIBLE);
        if (toolMenuView != null) {
            toolMenuView.setVisibility(View.VISIBLE);
        }
        showSocialButton();
        if (mainMenuButton != null) {
            mainMenuButton.setVisibility(View.VISIBLE);
        }
    }

    public ViewGroup getDynamicInfoView() {
        return dynamicInfoView;
    }

    public ViewGroup getContentView() {
        return contentView;
    }

    public void suggestFertilizeAll() {
        // The revive-crops dialog is offered only when login suggested it and a fertilize-all item
        // is configured, and it shows that item's favor cost.
        if (GameContext.instance().loginInfo.suggestsFertilizeAll
                && GameContext.instance().appConstants.fertilizeAllItemId != 0) {

            ItemBase item = ItemBase.loadById(GameContext.instance().appConstants.fertilizeAllItemId);
            (new ReviveCropsDialogView(this, item.favorCost)).show();
        }
    }

    public void updateMarketTabView(){}

    public boolean isCurrentGLThread() {
        // With no GL view yet, every thread counts as the GL thread.
        return glview == null || glview.isCurrentGLThread();
    }

    public void queueGLEvent(Runnable r) {
        // Runs through the GL view when it exists. Otherwise the runnable is stored until
        // initialize passes it on.
        if (glview != null) {
            glview.queueEvent(r);
        } else {
            queuedGLEvents.add(r);
        }
    }

    public void showHudButton() {
        // Shown only when the offers flag is on, and never during the tutorial.
        if (hudButton != null && GameContext.instance().appConstants.isAarkiOffersEnabled) {
            hudButton.setVisibility(TutorialParser.instance().isUserInTutorial() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void hideHudButton() {
        if(hudButton != null) {
            hudButton.setVisibility(View.INVISIBLE);
        }
    }

    public void showOfferWallCallBack(StormHashMap response) {
        ViewUtil.setProcessing(false);
        // A false success flag shows the no-offers message. Otherwise the offer page opens.
        if(!response.getBoolean("success")) {
            MessageDialogView.getViewWithFailureMessage(getContext(), "There are no current offers.  Please check back later!").show();
        } else {
            RootAppBase.jumpToPage("OfferActivity", 0, 0, 0);
        }
    }

    public void hudButtonTapped(View view) {
        CallCenter.getGameActivity().showOfferWall("icon");
    }
}
