/*
 * Runs the game's frame loop and its board lifecycle on top of RootGameController.
 * setupGameLoopTimer registers named periodic selectors, and updateGameState fires the valid ones
 * each frame, drops invalid ones, then checks for level-ups, re-login timeouts, ad refreshes and
 * the one-time message center. Server data goes through preUpdateGameData and then
 * postUpdateGameData; the latter notifies delegates registered per data key and calls
 * switchToNewBoard when Board.currentBoard() differs from displayedBoard. switchToNewBoard tears
 * down the old board's views, resizes the scene on the GL thread and adds the new board. At most
 * one promotion avatar is spawned from ad data, and resetAvatars removes it; tap hit-testing casts
 * a camera ray through avatar views and picks the topmost billboard.
 */
package com.belratix.dolphin.controllers;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.InputHandling.GameInputHandler;
import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Avatar;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.ItemDetailsView;
import com.belratix.app.view.ItemModifyView;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.RootAppConfig;
import com.belratix.base.StormApiBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.MusicController;
import com.belratix.base.controllers.RootGameController;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.util.rewardedvideo.applovin.AppLovinRewardedVideoAds;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.activity.MessageCenterActivityBase;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.FpsTracker;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AppGameConstants;
import com.belratix.dolphin.model.AvatarBase;
import com.belratix.dolphin.model.CurrentBoardType;
import com.belratix.dolphin.model.GameContextBase;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.model.PromoterAvatar;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.particleSys.ParticleSystem;
import com.belratix.dolphin.promotion.model.PromotionAdAvatar;
import com.belratix.dolphin.promotion.model.PromotionAdBillboardModel;
import com.belratix.dolphin.view.NeighborVisitBonusView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base controller holding the displayed board, the selected cell, the known avatars and the
 * promotion avatar, which are shared across the frame loop, input handling and server-response
 * handlers.
 */
public class GameControllerBase extends RootGameController {
  private static final long REPORT_CYCLE = 60000;
  private long updates = 0;
  private long reportTime = 0;
  /**
   * Cleared by resetAvatars whenever the avatars are reset.
   */
  public boolean hostAvatarAdded;
  /**
   * Last level seen by checkIfUserLeveledUp; while it is 0 no level-up is announced, so the first
   * observed level is only recorded.
   */
  public int level;
  // provide a callback delegate mechanism for anyone interested in updateGameData() finishing
  private Map<String, List<PostGameDataUpdateDelegate>> postGameDataUpdateDelegates;
  /**
   * Makes the message-center check in updateGameState run once per login cycle; a successful
   * timed-out login clears it so the check runs again.
   */
  private boolean messageCenterShownBefore = false;
  /**
   * Guards QuestManager.start() so it runs only on the first processed login response.
   */
  public Boolean questManagerStarted = Boolean.valueOf(false);
  /**
   * Frames counted since the last board switch; switchToNewBoard resets it to 0, and
   * performTimedOutLogin requires at least 300.
   */
  public long totalUpdates;
  public ArrayList<Avatar> knownAvatars;
  /**
   * Board whose views are currently in the world; postUpdateGameData compares it with
   * Board.currentBoard() to decide whether to switch.
   */
  public Board displayedBoard;
  public Cell selectedCell;
  public boolean hasIncompleteExpansion;
  public boolean placingWallItems;
  public boolean placingGroundTile;
  
  /**
   * System.nanoTime() value recorded by sawPromotionAd; needsPromotionAd measures the elapsed
   * seconds from it.
   */
  private long lastPromotionClickTime;
  /**
   * The single spawned promotion avatar, or null when none exists; a non-null value blocks
   * spawning another.
   */
  private PromoterAvatar promoterAvatar;

  /**
   * Sizes the scene to the allowed bounding box before any board exists; switchToNewBoard and
   * updateFarmSize later resize it to the actual board.
   */
  protected GameControllerBase() {
    DriveEngine.currentScene.resize((int) BoardManager.instance().allowedBoundingBox().width, 
        (int)BoardManager.instance().allowedBoundingBox().height);
    DriveEngine.currentScene.setZoomMinByRatio(0.255f);
    DriveEngine.currentScene.setMinBoundsModifier(3.0f);
    knownAvatars = new ArrayList<Avatar>();
    postGameDataUpdateDelegates = new HashMap<String, List<PostGameDataUpdateDelegate>>();
  }
  
  /*
   *   GameLoop timer functions
   */
  
  public void checkForUpdatedFrame() {
    // Refreshes only the views of cells whose item reports updatesFrame(); empty cells and static
    // items are skipped.
    for(Cell cell : Board.currentBoard().getCells()) {
      if (cell.getItem() != null && cell.getItem().updatesFrame()) {
        cell.refreshView();
      }
    }
  }

  /**
   * Recomputes the grid size, because an expansion can change the expansion bounding box.
   */
  public void expansionUpdated() {
    updateFarmSize();
  }  

  public void handleActionQueue() {
    ActionQueue.instance().handleFrame();
  }

  public void updateDetailsView() {
    CallCenter.getGameActivity().updateDetailsView();
  }
  
  /**
   * Only resets the avatars; no new avatar is created here, and addAvatarToWorld spawns later from
   * the timer.
   */
  public void updatePlayerAvatar() {
    // clean out old avatars
    resetAvatars();
  }

  /**
   * Per-frame work in a fixed order: clear collected rewards, count the frame, advance music, fire
   * timers, then run level-up, login, ad and message-center checks.
   */
  @Override
  public void updateGameState(double dt) {
      super.updateGameState(dt);
      
      // Clear out any rewards that have finished collecting
      InteractiveReward.instance().interactiveRewardDriveStar().removeCollectedRewards();
      
      totalUpdates++;

      MusicController.instance().handleFrame(dt);
      
      // Locks the selector list so registrations from other threads cannot interleave with firing
      // and cleanup.
      synchronized (timedSelectors) {
          // Do not use a foreach loop here.
          // foreach loop creates an iterator, which may throw an
          // ConcurrentModificationException.
          int size = timedSelectors.size();

          // The size is read before the loop, so selectors appended while firing wait until the
          // next frame.
          for (int i = 0; i < size; i++) {
              GameLoopTimerSelector timedSelector = timedSelectors.get(i);

              if (timedSelector != null && timedSelector.isValid) {
                  timedSelector.fireIfReady();
              }

          }

          // clean up old values
          for (Iterator<GameLoopTimerSelector> itr = timedSelectors.iterator(); itr.hasNext();) {
              GameLoopTimerSelector timedSelector = itr.next();
              if (timedSelector.isValid == false) {
                  itr.remove();
              }
          }

      }

      checkIfUserLeveledUp();

      GameContext context = GameContext.instance();
      
      // -----------------------
      // periodic refreshing:
      // either re-logging in, or getting new ads

      AppGameConstants appConstants = context.appConstants;
      
      // 1.) checking for re-login timeout
      int loginTimeout = appConstants.loginTimeout;
      // A loginTimeout of 0 disables periodic re-login.
      if (loginTimeout != 0) {
          long secondsSinceLogin = context.secondsSinceLastLogin();

          if (secondsSinceLogin > loginTimeout) {
              // performTimedOutLogin repeats the timeout test and adds further conditions, so the
              // flag is reset only when a login was actually started.
              if (performTimedOutLogin()) {
                  // reset re-showing the message center
                  this.messageCenterShownBefore = false;
              }
          }
      }
      
      // 2.) environment may have asked for ads refresh
      int adRefreshSeconds = appConstants.adRefreshSeconds;
      // Zero or negative adRefreshSeconds disables ad refreshing.
      if (adRefreshSeconds > 0) {
          long secondsSinceLastGetAds = context.secondsSinceLastGetAds();

          if (secondsSinceLastGetAds > adRefreshSeconds) {
              // The timestamp is updated before the request, so the following frames do not send
              // it again while it is pending.
              context.updateAdsTime();
              performTimedOutAdRequest();
          }
      }
      
      
      // Update the action queue
      ActionQueue.instance().refreshView();
      // The flag is set even when showMessageCenterAtLogin is false, so after the game has loaded
      // and no processing overlay is showing, the check is done once per cycle.
      if (!this.messageCenterShownBefore && RootAppBase.hasLoaded && !ViewUtil.isProcessingShowing()) {
          this.messageCenterShownBefore = true;
          
          if (appConstants.showMessageCenterAtLogin) {
              MessageCenterActivityBase.fetchAll();

              if (MessageCenterActivityBase.hasNewMessages()) {
                  RootAppBase.jumpToPage("MessageCenterViewController", 0, 0, 0);
              }
          }
      }

  };

  /**
   * Starts a re-login only when every guard holds, and returns whether the timer was reset.
   * Example: with loginTimeout 600, 601 seconds since login, network alive, own board, the game
   * activity visible, no tutorial and 350 frames, it shows processing and saves or logs in.
   */
  protected boolean performTimedOutLogin() {
      GameContext context = GameContext.instance();
      
      // has the login timed out?
      if (context.appConstants.loginTimeout != 0
          && context.secondsSinceLastLogin() > context.appConstants.loginTimeout
          // are we alive?
          && RootAppBase.isNetworkAlive && !context.isCurrentBoardForeign() 
          // is the app visible?
          && (AppBase.instance().currentActivity() == CallCenter.getGameActivity())
          // is the user out of the tutorial?
          && !TutorialParser.instance().isUserInTutorial()
          // sanity check that we loaded
          && totalUpdates >= 300) {
          // everything checks out, let's do this
          ViewUtil.setProcessing(true);
          
          // Pending state is flushed before the change events are checked, so queued actions are
          // included in the save that precedes login.
          flushPendingStateChanges();
          GameContext.instance().updateLoginTime();
          
          // Unsaved changes are sent first, and receiveSaveFarmStateResponse logs in only after a
          // successful save; with nothing pending the login starts directly.
          if (context.hasChangeEvents()) {
              StormApi.instance().applyChanges(new StormApiRequestDelegate() {
                  public void apiCalledWithResult(StormHashMap data) {
                    receiveSaveFarmStateResponse(data);
                  }
              });
          } else {
              AppBase.instance().login();
          }
          
          return true; // we reset the timer
      }

      return false; // didn't reset timer
    }

  /**
   * Empty hook; the timed-out-login path in this class uses receiveSaveFarmStateResponse instead.
   */
  public void handleSaveFarmStateResponse(StormHashMap data) {
  }

  /**
   * Adds the reward cash and experience to the user, then shows the bonus view if either amount is
   * positive or the server sets forceToShowDialog. Example: rewardCash 50 and rewardExperience 0
   * adds 50 cash and shows the dialog.
   */
  protected void applyNeighborVisitBonus(StormHashMap data) {
    if (data == null) {
      return;
    }
        
    int cash = data.getInt("rewardCash");
    int experience = data.getInt("rewardExperience");
    
    GameContextBase context = GameContext.instance();
    
    context.userInfo.cash += cash;
    context.userInfo.setExperience(context.userInfo.experience + experience);
    
    if (cash > 0 || experience > 0 || data.getBoolean("forceToShowDialog")) {
        String imageUrl = context.foreignProfileInfo.avatar;
        (new NeighborVisitBonusView(AppBase.instance().currentActivity(), context.foreignProfileInfo.name, cash, experience, imageUrl)).show();
    }
      
  }
  
  /**
   * Logs in only when the API call succeeded and the payload's success flag is true; otherwise the
   * app handles the failed response and the processing overlay started in performTimedOutLogin is
   * cleared.
   */
  protected void receiveSaveFarmStateResponse(StormHashMap dict) {
      if (StormApiBase.callSucceeded(dict) && dict != null && dict.getBoolean("success")) {
          AppBase.instance().login();
      } else {
          AppBase.instance().receiveSaveFarmStateResponse(dict);

          ViewUtil.setProcessing(false);
      }
  }
  
  /**
   * Shows the current board, restores the tutorial UI if needed, and only then starts the loop
   * timer, so timed selectors first fire on a prepared board.
   */
  public void loadGame() {
    Board b = Board.currentBoard();
    GameController.instance().switchToNewBoard(b, false);

    if (TutorialParser.instance().isUserInTutorial()) {
      TutorialParser.instance().updateTutorialUI();
    }

    this.timer.start();
  }
  
  /**
   * Removes the selector that startTutorial registered, matched by the same name string.
   */
  public void endTutorial() {
    removeGameLoopTimerSelector("TutorialParser.tick()");
  }
  
  /**
   * Feeds the GL view's frame rate into FpsTracker, shows it only when the SHOW_FPS config flag is
   * set, and passes it to the particle throttle.
   */
  public void updateFramePerSec() {
    float fps = CallCenter.getGameActivity().glview.getCurrentFrameRate();
    
    FpsTracker.instance.addSample(fps);
    
    boolean showFps = ConfigManager.instance().boolValue("SHOW_FPS");
    
    if (showFps) {
      CallCenter.getGameActivity().getGLView().setFrameRate(fps);
    }
    
    ParticleSystem.instance.updateGlobalParticleThrottle(fps);
  }

  /**
   * Post-login setup: resets confirm suggestions, resizes the grid, registers drawable-clearing
   * activities on devices that are not high-end, starts quests once, sets up rewarded video ads
   * and shows the quest view.
   */
  public void processLoginResponse(StormHashMap data) {
    ConfirmModel.instance().reset();

    updateFarmSize();
    

    if (GameContext.instance().isHighEndDevice() == 0) {
        RootAppConfig.activitiesThatClearDrawables.add("QuestMenuActivity");
        RootAppConfig.activitiesThatClearDrawables.add("QuestPartActivity");
        RootAppConfig.activitiesThatClearDrawables.add("CatalogActivity");
        RootAppConfig.activitiesThatClearDrawables.add("SubcatalogActivity");
    }

    // Start the quest manager after the successful login.
    synchronized(questManagerStarted) {
        // Checked inside the synchronized block so concurrent login responses cannot both start
        // the quest manager.
        if (!questManagerStarted) {
          QuestManager.instance().start();
          questManagerStarted = Boolean.valueOf(true);
        }
    }
    
    resetCurrentZoomMinRatio(); 

    AppLovinRewardedVideoAds.getInstance().setup(CallCenter.getGameActivity(), GameContext.instance().rewardedVideoAdsConfig);

    CallCenter.getGameActivity().showQuestView(true);

    // We show a dialog if it's pending.
    if (RootAppBase.dialogPending) {
        // The first call with no pending dialog only sets the flag; a later call with the flag set
        // shows the login dialog.
        AppBase.instance().showDialogOnLogin();
    } else {
        //The first processLoginResponseCall is called after game resuming, 1 Dialog is enough 
        RootAppBase.dialogPending = true;
    }
  }


  /*
   *  Farm size change function
   */
  protected void updateFarmSize() {
      // Converts the expansion bounding box from server coordinates to a grid-snapped vertex and
      // resizes the scene only when its width or depth differs from the current grid.
      Rect bound = BoardManager.instance().expansionBoundingBox();
      Vertex size = Vertex.make();
      size.setWithServerPoint(bound.width, 0, bound.height);
      size.snapToGrid();
      
      if ( DriveEngine.currentScene.getGridWidth() != size.x || DriveEngine.currentScene.getGridHeight() != size.z) {
          DriveEngine.currentScene.resize((int)size.x, (int)size.z);
      }
      PromotionAdBillboardModel.instance().refreshView();
  }
  
  /*
   *   promotion functions
   */
  public boolean needsPromotionAd() {
      // Integer division by 1e9 turns nanoseconds into whole seconds. Example: with
      // crossPromoteInterval 300, 300.9 s truncates to 300 and returns false, while 301 s returns
      // true.
      long timeSinceLastPromotionClick = (System.nanoTime() - lastPromotionClickTime) / 1000000000;
      GameContext currentContext = GameContext.instance();
      
      if (timeSinceLastPromotionClick > currentContext.appConstants.crossPromoteInterval) {
          return true;
      } else {
          return false;
      }
  }

  public void sawPromotionAd() {
    lastPromotionClickTime = System.nanoTime();
  }
  
  public boolean promotionAvatarsCanSpawnOnThisBoard() {
      // Promotion avatars may appear only on the user's own home board.
      if (GameContext.instance().isCurrentBoardHome()) {
          return true;
      }
      return false;
  }

  /**
   * With this value promotionAvatarsCanSpawn always returns false in this class.
   */
  public boolean avatarsCanSpawn() {
      // subclasses override this to allow avatars to spawn
      return false;
  }

  /**
   * Returns true only when the game is neither FARM_STORY nor CITY_STORY, avatar ad data exists
   * with a non-empty ads list, no promoter exists, the board is home, avatars may spawn, a path
   * finder exists, and the promotion interval has passed.
   */
  public boolean promotionAvatarsCanSpawn() {
    if (RootAppBase.FARM_STORY()) {
        return false;
    }
    if (RootAppBase.CITY_STORY()) {
        return false;
    }
    
    try {
      StormHashMap ads = GameContext.instance().ads;
      if (ads == null) {
          return false;
      }

      StormHashMap dict = ads.getDictionary("avatar");
      if (dict == null) {
          return false;
      }

      List adsArray = dict.getArray("ads");
      if (adsArray == null) {
          return false;
      }

      // Checks run left to right, so the cheap null and size tests come before the path-finder
      // lookup and the time check.
      if (promoterAvatar == null && 
          adsArray.size() > 0 && 
          promotionAvatarsCanSpawnOnThisBoard() && 
          avatarsCanSpawn() && 
          GameContext.instance().currentBoard().pathFinder() != null && 
          this.needsPromotionAd()) {
        return true;
      }
          
      return false;
    } catch (Exception e) {
        // do nothing, something is wrong
    }

    // If an exception was thrown, abort ad display
    return false;
}

  /*
   *   visit neighbor functions
   */
  public void receiveForeignBoardResponse(StormHashMap data) {
      // On success the old board's avatars are reset and pending changes flushed before the board
      // type becomes Foreign and the switch happens, so own-board actions finish under the home
      // context.
      if (data.getBoolean("success")) {
          resetAvatars();
          
          // do this here before we go off and switch boards
          flushPendingStateChanges();
          
          // Make sure the market is closed.
          if (CallCenter.getGameActivity().marketTabMode) {
            CallCenter.getGameActivity().hideMarketTabMode();
          }

          // Set before switchToNewBoard, so code that runs during the switch sees the board as
          // foreign.
          GameContext.instance().setBoardType(CurrentBoardType.Foreign);

          switchToNewBoard(Board.currentBoard());

          CallCenter.getGameActivity().showFriendMenu();
          
          CallCenter.getGameActivity().setMode(GameMode.GameModeNone);
          
          QuestManager.instance().visitProfile(GameContext.instance().foreignProfileInfo);
          
          StormHashMap neighborVisitBonus = data.getDictionary("neighborVisitBonus");
          
          // The bonus is applied only when the response contains a neighborVisitBonus dictionary.
          if (neighborVisitBonus != null) {
              applyNeighborVisitBonus(neighborVisitBonus);
          }
          
          CallCenter.getGameActivity().showInfoMessage(R.string.tap_to_water, 0, 3);
      
      } else {
          // On failure an error dialog is shown and the tutorial is marked complete.
          String msg = CallCenter.getGameActivity().getResources().getString(R.string.error_board_not_load);
          
          MessageDialogView msgBox = MessageDialogView.getView(AppBase.instance().currentActivity(), R.drawable.header_failure, msg, null, 0, null);
          msgBox.show();

          TutorialParser.instance().complete(); 
      }
  }
  
  /*
   *   new game loop timer registration function
   */
    public void setupGameLoopTimer() {
        super.setupGameLoopTimer();

        // this will pull the oldest input off the queue and act on it
        // important that this happen as fast as possible without the user
        // thinking they have clicked the button
        addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("GameInputHandler.processInputQueue()", new Runnable() {
            public void run() {
                GameInputHandler.instance().processInputQueue();
            }
        }, 0.0, 1.0 / 50, true));

        // This is the main action queue, fire this at 0.2s or 5 times a second.
        addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("GameController.handleActionQueue()", new Runnable() {
            public void run() {
                GameController.instance().handleActionQueue();
            }
        }, 0.0, 1.0 / 5, true));

        // check for updates to board
        addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("Board.checkForUpdatedFrame()", new Runnable() {
            public void run() {
                // The current board can be null before a board is loaded, so the call is skipped
                // then.
                if (Board.currentBoard() != null) {
                    Board.currentBoard().checkForUpdatedFrame();
                }
            }
        }, 0.00, 0.95, true));

        // refresh the details view
        addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("GameController.updateDetailsView()", new Runnable() {
            public void run() {
                GameController.instance().updateDetailsView();
            }
        }, 0.0, 1.0, true));

        // Call save farm state
        addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("App.saveFarmStateToServer()", new Runnable() {
            public void run() {
                AppBase.instance().saveFarmStateToServer();
            }
        }, 0.00, 3.0, true));

        // add wandering avatar
        addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("GameController.addAvatarToWorld()", new Runnable() {
            public void run() {
                GameController.instance().addAvatarToWorld();
            }
        }, 1.00, 1.0, true));

        // Update FPS tracking and the particle throttle.
        addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("GameController.updateFramePerSec()", new Runnable() {
            public void run() {
                GameController.instance().updateFramePerSec();
            }
        }, 0.0, 1.0, true));
    }

  /*
   *   possible new avatar spawn function
   *     called periodically from the game loop timer
   */
  public void addAvatarToWorld() {
    if (!TutorialParser.instance().avatarsAllowed()) 
      return;
    
    if (RootAppBase.FARM_STORY() || RootAppBase.CITY_STORY()) {
        return;
    }
    
    try {
      // Pick the next ad
      StormHashMap ads = GameContext.instance().ads;
      if (ads == null) {
          return;
      }
      
      StormHashMap dict = ads.getDictionary("avatar");
      if (dict == null) {
          return;
      }
      
      List adsArray = dict.getArray("ads");
      if (adsArray == null) {
          return;
      }

      if (this.promotionAvatarsCanSpawn()) {
          // Index 0 is safe because promotionAvatarsCanSpawn already required a non-empty list; a
          // non-PromotionAdAvatar entry throws ClassCastException, which the catch below swallows.
          PromotionAdAvatar adModel = (PromotionAdAvatar)adsArray.get(0);
          promoterAvatar = new PromoterAvatar(adModel);
          promoterAvatar.setAssociatedBoard(GameContext.instance().currentBoard());

          // The new avatar is tied to the current board and set to Fresh before enter() is called.
          promoterAvatar.state = Avatar.AvatarState.Fresh;
          promoterAvatar.enter();
      }
    } catch (Exception e) {
      // malformed avatar ads data: simply don't spawn an avatar
    }
  }

  public AvatarBase avatarAtPoint(CGPoint pt) {
      // Copies knownAvatars so adding the promoter for hit-testing leaves the stored list
      // unchanged.
      ArrayList<DriveModel> avatarsToCheck = new ArrayList<DriveModel>(this.knownAvatars);
      
      if (!RootAppBase.FARM_STORY() && !RootAppBase.CITY_STORY()) {
          if (promoterAvatar != null) {
              avatarsToCheck.add(promoterAvatar);
          }
      }
      // Returns null when no tappable avatar view intersects the tap ray.
      return (AvatarBase)driveModelAtPoint(pt, avatarsToCheck);
  }
  
  public void refreshAllAvatars() {
     // Refreshes every known avatar and, outside FARM_STORY and CITY_STORY, the promoter if one
     // exists.
     for (AvatarBase av : knownAvatars) {
         av.refreshView();
     }
     
     if (!RootAppBase.FARM_STORY() && !RootAppBase.CITY_STORY()) {
         if (promoterAvatar != null) {
             DriveModel av = promoterAvatar;
             av.refreshView();
         }
     }
  }
  
  public void resetAvatars() {
    // Returns early only when there are no known avatars and there is also no promoter to remove,
    // or when the game is FARM_STORY or CITY_STORY.
    if (this.knownAvatars == null || this.knownAvatars.size() == 0) {
        //  exit here if we didn't spawn avatars yet
        if (RootAppBase.FARM_STORY() || RootAppBase.CITY_STORY()) {
            return;
        }
        if (promoterAvatar == null) {
            return;
        }
    }
    
    // Reset all known avatars.
    for (AvatarBase av : this.knownAvatars) {
      av.reset();
    }
    this.hostAvatarAdded = false;
    
    if (!RootAppBase.FARM_STORY() && !RootAppBase.CITY_STORY()) {
        if (this.promoterAvatar != null) {
            // Teardown order is leave, detach the view, release, then null the field; nulling the
            // field lets promotionAvatarsCanSpawn allow a new promoter.
            this.promoterAvatar.goAway();
            this.promoterAvatar.clearAssociatedView();
            this.promoterAvatar.dealloc();
            this.promoterAvatar = null;
        }
    }
  }
  
  /*
   *  Board switching
   */
  public void switchToNewBoard(Board b) {
    // Convenience overload that passes false for reloadGfx.
    switchToNewBoard(b, false);
  }
  
  public void switchToNewBoard(Board b, boolean reloadGfx) {
      // Restarts the frame count, so a timed-out login cannot start within 300 updates of a board
      // switch.
      totalUpdates = 0;
    
    // Pending rewards are collected at once so none are left on the outgoing board.
    InteractiveReward.instance().instantlyCollectAll();
    
    CallCenter.getGameActivity().hideInfoMessageInstantly();

    resetAvatars();
    
    Board oldBoard = this.displayedBoard;

    // off with the old
    if (oldBoard != null) {
      // The old board's views are removed before the new board is prepared, so the two boards are
      // never in the world together.
      removeBoardFromWorld(oldBoard);
    }

    // Only reset the state once the game has loaded.
    if (RootAppBase.hasLoaded) {
        this.setToDefaultState();
    }
    
    // Input, cursor, selection and suggestions are cleared so nothing keeps referring to a cell of
    // the old board.
    GameInputHandler.instance().cancelTouch();
    Cursor.instance().setAttachedCell(null);
    this.selectedCell = null;
    ConfirmModel.instance().removeSuggestion();

    // on with the new (do this before we add it to the world, the item views want to be added once)
    b.prepare();
    
    b.updateRoadCells();
    
    this.displayedBoard = b;
    
    Board.currentBoard().getLand().refreshView();
    
    // The board size is computed now and copied into the runnable's own vertex, so the GL-thread
    // resize uses this board's size even if it runs later.
    final Vertex boardSize = Vertex.make();
    boardSize.setWithServerPoint(this.displayedBoard.boundingBox().width, 0, this.displayedBoard.boundingBox().height);
    
    RootAppBase.runOnGLThread(new Runnable() {
        Vertex size = Vertex.make(boardSize);
        public void run() {
            DriveEngine.currentScene.resize((int)size.x, (int)size.z);
            DriveEngine.currentScene.updateZoom();
        }
    });

    // Added only after displayedBoard and the land view are updated.
    addBoardToWorld(b);
    
    // see if it's incomplete
    this.hasIncompleteExpansion = this.displayedBoard.incompleteUserExpansion() != null;

    CallCenter.getGameActivity().refreshHeader();
    
    CallCenter.getGameActivity().immediatelyHidePromotionMenu();
    
    // Hide the item details view when switching boards
    ItemDetailsView.instance().update(null);
    
    // board is visited, initialize the UI
    TutorialParser.instance().farmVisited();
    
    CallCenter.getGameActivity().updateNoticeButton();
    CallCenter.getGameActivity().updateNeighborGiftingButton();
    
    // make sure we are correctly sized after all of this has happened
    updateFarmSize();
    PromotionAdBillboardModel.instance().refreshView();
        
    OnBoardExpansion.instance().reset();
    OnBoardExpansion.instance().refreshView();
    
    TutorialParser.instance().resumeTutorialIfNeeded();
  }

  /**
   * Does nothing until item definitions are loaded, so board views are not built without them.
   */
  public void addBoardToWorld(final Board b) {
      // Check if there are no items then return.
      if ( GameContext.instance().items.size() == 0) {
          return;
      }

      b.addToWorld();
      b.refreshView();
  }

  public void removeBoardFromWorld(Board b) {
    b.removeFromWorld();
    b.clearAssociatedView();
  }
  
  public void setToDefaultState() {
    ConfirmModel.instance().reset();
  }
  
  /**
   * Changes the selection only when the cell differs, and the tutorial can veto it, leaving
   * nothing selected. Both the new and the previous cell are refreshed so their highlights update.
   */
  public void setSelectedCell(Cell cell) {
      GameActivityBase activity = CallCenter.getGameActivity();
      
      Cell tempCell = selectedCell;
      
      // Change the selected cell object.
      if (tempCell != cell) {

          if (TutorialParser.instance().selectCellAllowed(cell)) {
              selectedCell = cell;
              
              if (selectedCell != null) {
                  selectedCell.refreshView();
              }
          } else {
              selectedCell = null;
          }

          if (tempCell != null) {
              tempCell.refreshView();
          }
      }
      
      // Show or hide the various detail views
      if (selectedCell == null) {
          // Hide the item details view when item deselected
          ItemDetailsView.instance().hide();
          ItemModifyView.instance().hide();

      } else {
          // Move and Sell modes never show details; on a foreign board empty cells and animals
          // also get none, and other selections show the details view with the foreign flag.
          if (activity.mode == GameMode.GameModeMove || activity.mode == GameMode.GameModeSell) {
              // no details view in these modes
          } else if (GameContext.instance().isCurrentBoardForeign() && (selectedCell == null || selectedCell.getItem() == null || selectedCell.getItem().isAnimal() == true )) {
              // no details view for empty cells or animals on a foreign board
          } else {
              ItemDetailsView.instance().update(selectedCell, GameContext.instance().isCurrentBoardForeign());
              ItemDetailsView.instance().show();
          }
      }
  }

  /**
   * The first call after start only starts the tutorial when needed and clears firstPre; later
   * calls cancel interactive rewards when userInfo arrives and drop the selection when a new board
   * arrives.
   */
  public void preUpdateGameData(StormHashMap data) {
    if (RootGameController.firstPre) {
      if (TutorialParser.instance().isUserInTutorial()) {
        startTutorial();
      }
      RootGameController.firstPre = false;
      return;
    }

    if (data != null && data.containsKey("userInfo")) {
      InteractiveReward.instance().cancelAll();
    }

    // a new board is coming in, drop the current selection
    if (data != null && (data.get("board") != null || RootAppBase.RPG_STORY() && data.get("currentArea") != null)) {
      selectedCell = null;
      ConfirmModel.instance().removeSuggestion();
    }
  }
  
  public void postUpdateGameData(StormHashMap data) {
    UserInfo userInfo = GameContext.instance().userInfo;

    // Passes the current experience back through its setter so its handling runs for the newly
    // received user data.
    userInfo.setExperience(userInfo.experience);

    if (data.get("availableGameApps") != null) {
      CallCenter.getGameActivity().refreshMisaVikButton();
    }
    
    postUpdateGameDataForced(data);
    
    // Only delegates whose key appears in this data are called, each with that key.
    for (String apiName : postGameDataUpdateDelegates.keySet()) {
      if (data.get(apiName) != null) {
        for (PostGameDataUpdateDelegate pgdud : postGameDataUpdateDelegates.get(apiName)) {
          pgdud.gameDataDidUpdate(apiName);
        }
      }
    }
    
    Board newBoard = Board.currentBoard();
    
    // A different non-null current board resets BoardManager and triggers a switch, reloading
    // graphics only once the app has loaded.
    if (displayedBoard != newBoard && newBoard != null) {
      BoardManager.instance().reset();
      
      switchToNewBoard(newBoard, RootAppBase.hasLoaded);
    }
  }
  
  /**
   * Updates the store only when the context holds product infos and this data contained them. The
   * sale flag is cleared, then set at the first discount that is not zero; with discounts 0, 0 and
   * 20 it ends true.
   */
  public void postUpdateGameDataForced(StormHashMap data) {
    // Check if there are any new products on sale.
    if (GameContext.instance().androidMarketProductInfos != null && GameContext.instance().androidMarketProductInfos.size() > 0) {
      if (data.get("androidMarketProductInfos") != null) {
        List<ProductInfo> productInfos = GameContext.instance().androidMarketProductInfos;
        StoreManager.instance().setProductInfos(productInfos);
        
        StoreManager.instance().setHasProductsOnSale(false);
        
        for (ProductInfo info : productInfos) {
          if (info.discount != 0) {
            StoreManager.instance().setHasProductsOnSale(true);
            break;
          }
        }
        
      }
    }
  }
  
    /**
     * Casts the camera ray through the tap point, collects the billboards of tappable models that
     * it hits, and returns the owner of the topmost one after sorting.
     */
    protected DriveModel driveModelAtPoint(CGPoint pt, ArrayList<? extends DriveModel> modelList) {
        android.graphics.Point p = new android.graphics.Point();
        p.set((int) (pt.x * 1.0f), (int) (pt.y * 1.0f));

        Line ray = DriveEngine.currentScene.getCamera().getRay(p);

        List<BillboardPrimitive> list = new ArrayList<BillboardPrimitive>();

        for (DriveModel model : modelList) {
            Class<?> clazz = model.getClass();

            try {
                // A model without an isTappable method makes getMethod throw; the empty catch then
                // treats it as tappable. Only an explicit false skips the model.
                if (clazz.getMethod("isTappable") != null
                        && (Boolean) clazz.getMethod("isTappable").invoke(model) == false) {
                    // Not a tappable model, keep going.
                    continue;
                }
            } catch (Exception e) {
            }

            model.associatedView().intersectsWithRay(ray, list);
        }

        if (list.size() == 0) {
            return null;
        }

        // The top most displayed billboard will be at the end of the list.
        Collections.sort(list, DriveScene.billBoardComparator());

        BillboardPrimitive billboard = list.get(list.size() - 1);
        return billboard.owner.getModel();
    }
  
  /**
   * Empty hook called from input handling.
   */
  public void playTapSoundIfNeeded(Cell c) {
      // do nothing (this is called from the input handling section)
  }
  
  public void applicationDidBecomeActive() {
    // Refresh the installed binary list when the user resumes the game
      QuestManager.instance().getInstalledBinaryList();
  }
  
  /**
   * After the base flush, the action queue is completed at once on the UI thread, so queued
   * actions finish before a save, login or board switch.
   */
  public void flushPendingStateChanges() {
    super.flushPendingStateChanges();
    
    RootAppBase.runOnUiThread(new Runnable() {
        public void run() {
            ActionQueue.instance().instantlyCompleteQueue();
        }
    }, true);
  }
  
  // provide a callback delegate mechanism for anyone interested in updateGameData() finishing
  public void registerPostGameDataUpdateDelegate(String apiName, PostGameDataUpdateDelegate pgdud) {
    List<PostGameDataUpdateDelegate> pgdudList = postGameDataUpdateDelegates.get(apiName);
    
    if (pgdudList == null) {
      postGameDataUpdateDelegates.put(apiName, new ArrayList<PostGameDataUpdateDelegate>());
      pgdudList = postGameDataUpdateDelegates.get(apiName);
    } else {
      for (PostGameDataUpdateDelegate del : pgdudList) {
        if (del == pgdud) {
          return;
        }
      }
    }
    
    pgdudList.add(pgdud);
  }
  
  /**
   * Unknown keys are ignored; an emptied list stays in the map and is simply never called.
   */
  public void unregisterPostGameDataUpdateDelegate(String apiName, PostGameDataUpdateDelegate pgdud) {
    List<PostGameDataUpdateDelegate> pgdudList = postGameDataUpdateDelegates.get(apiName);
    
    if (pgdudList == null) {
      return;
    }
    
    pgdudList.remove(pgdud);
  }
  
  /**
   * Tutorial progress is forced to its end before the base stop handling runs.
   */
  protected void gameDidStop() {
      // If the user is in the tutorial make sure their progress is saved to server.
      if (TutorialParser.instance().isUserInTutorial()) {
          TutorialParser.instance().forceToEnd();
      }
      super.gameDidStop();
  }
  
  /**
   * The installed-binary list is refreshed after the base resume handling.
   */
  protected void gameDidResume() {
      super.gameDidResume();
      QuestManager.instance().getInstalledBinaryList();
  }

  /**
   * Registers the tutorial tick every second, under the name that endTutorial removes.
   */
  public void startTutorial() {
    // TUT: Handle tutorial
    addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("TutorialParser.tick()", new Runnable() {
        public void run() {
            TutorialParser.instance().tick();
        }
    }, 0, 1.0, true));
  }

  /**
   * Announces a level-up only when the level rose, reached the minimum (1 in RPG_STORY, otherwise
   * 2) and an earlier level was recorded. Example: level 0 then 3 just records 3; a later 4
   * collects experience rewards, refreshes expansions, resizes the grid, shows the message and
   * returns true.
   */
  public boolean checkIfUserLeveledUp() {
      int preLevel = this.level;
      int newLevel = GameContext.instance().userInfo.getLevel();
      int minLevel = RootAppBase.RPG_STORY() ? 1 : 2;

      if (newLevel > preLevel && newLevel >= minLevel && preLevel != 0) {
          // USER LEVELS UP!!!
          InteractiveReward.instance().instantlyCollectAll(InteractiveReward.RewardType.Experience);
          
          this.level = newLevel;
          
          OnBoardExpansion.instance().refreshView();
          
          updateFarmSize();
          CallCenter.getGameActivity().showLevelUpMessage(this.level);
          return true;
      }

      this.level = newLevel;
      return false;
  }
  
}
