/*
 * Runs the restaurant's avatars: a lazily created singleton places one host avatar beside the host
 * table nearest a usable door, spawns customer avatars from a reused pool at a rate that speeds up
 * with the user's rating, and steps their actions and animation each frame. For time spent away
 * from the game it instead estimates customers served with a fast simulation, using path lengths,
 * tables, counters and timing constants, and credits the income. GameContext.lastSimulationTime
 * links the two: live play keeps moving it forward, so only gaps are fast-simulated.
 * flushPendingStateChanges records happiness and loggedOffTime, which processLoginResponse reads
 * on the next login to simulate the offline span.
 */
package com.belratix.app.controllers;

import android.os.Handler;
import android.os.Looper;

import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Avatar;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.WelcomeBackView;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsBase;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.GameControllerBase;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.Wall;
import com.belratix.dolphin.model.WallFeature;

import java.util.List;

public class GameController extends GameControllerBase {
    protected static GameController instance;
    /**
     * Static spawn timer; -1 means unset, and the first spawn check sets it to now, so the first
     * customer waits a full interval.
     */
    private static int lastAvatarEntrance = -1;
    /**
     * Integer division, so this is 33, not 33.33; it scales walking time in the fast simulation.
     */
    protected static final int AVATAR_STEP_FREQUENCY = 1000 / 30;  

    /**
     * Cycles 0 to 3 in processAvatarAnimation, so avatars eat on one call in four.
     */
    protected int frameCounter;
    /**
     * Last happiness written as a change event, used to detect when a new one is needed;
     * processLoginResponse clamps it into the rating range.
     */
    protected int cachedUserRating;

    /**
     * Fixed camera setup; the zoom and the animate-to zoom are both 200 so the scene starts
     * without a zoom animation.
     */
    protected GameController() {
        DriveEngine.currentScene.setFovD(1.f);
        DriveEngine.currentScene.drawBorder = false;
        
        DriveEngine.currentScene.setZoom(200.f);
        DriveEngine.currentScene.setAnimateToZoom(200.f);
        
        DriveEngine.currentScene.setMaxBoundsModifier(11);
        DriveEngine.currentScene.setMinBoundsModifier(15);
    }

    /**
     * Created on first call, with the same object returned afterwards.
     */
    public static GameController instance() {
        if (instance == null) {
            instance = new GameController();
        }
        return instance;
    }

    public void addAvatarToWorld() {
        super.addAvatarToWorld();

        // avatar logic
        if (TutorialParser.instance().avatarsAllowed() && CallCenter.getGameActivity().isActive()) {
            // While the user is live on their own board, the game is running and the screen is on,
            // the simulation clock keeps pace with now, so checkSimulationState only catches up on
            // gaps where this was not refreshed.
            if (!GameContext.instance().isCurrentBoardForeign() && !isGameStopped() && !isScreenOff()) {
                GameContext.instance().lastSimulationTime = GameContext.instance().now();
            }

            // add the host avatar to the scene
            if (!hostAvatarAdded && !CallCenter.getGameActivity().isMarketTabMode()) {
                Board board = Board.currentBoard();
                // The cast assumes the board's wall feature is a WallFeature; door and table
                // lookups depend on it.
                WallFeature wallFeature = (WallFeature)board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
                
                Wall.RestaurantDoor foreginDoor = wallFeature.findFirstUsableDoor();
                
                if (foreginDoor != null) {
                    Vertex boardLocation = wallFeature.locationForDoor(foreginDoor);
                    CellBase hostTable = board.findClosestHostTable(boardLocation);
                    
                    if (hostTable != null) {
                        Avatar avatar = null;
                        
                        // look for an idle avatar
                        for (Avatar tmp : knownAvatars) {
                            // Avatars in state Out are idle and reused before a new one is
                            // created.
                            if (tmp.getState() == Avatar.AvatarState.Out) {
                                avatar = tmp;
                                break;
                            }
                        }
                        
                        // none found, create one
                        if (avatar == null) {
                            avatar = new Avatar();
                            knownAvatars.add(avatar);
                        }

                        // Host placement steps one cell out from the table on the side its
                        // rotation gives and faces back toward it; e.g. a table at x = 360 rotated
                        // SE puts the host at x = 4 facing NW.
                        avatar.setState(Avatar.AvatarState.IsHost);
                        // place the host next to the host table, facing it
                        switch(hostTable.getItem().getRotation()) {
                        case ItemBase.ROTATION_SE:
                            avatar.setX((hostTable.x / 120) + 1);
                            avatar.setZ(hostTable.z / 120);
                            avatar.setOrientation(Avatar.ROTATION_NW);
                            break;
                        case ItemBase.ROTATION_SW:
                            avatar.setX(hostTable.x / 120);
                            avatar.setZ((hostTable.z / 120) + 1);
                            avatar.setOrientation(Avatar.ROTATION_NE);
                            break;
                        case ItemBase.ROTATION_NW:
                            avatar.setX((hostTable.x / 120) - 1);
                            avatar.setZ(hostTable.z / 120);
                            avatar.setOrientation(Avatar.ROTATION_SE);
                            break;
                        case ItemBase.ROTATION_NE:
                            avatar.setX(hostTable.x / 120);
                            avatar.setZ((hostTable.z / 120) - 1);
                            avatar.setOrientation(Avatar.ROTATION_SW);
                            break;
                        }
    
                        Vertex location = Vertex.make(avatar.getX(), 0, avatar.getZ());
                        // The host starts hidden and is shown only when its cell is on the board,
                        // away from the left and right edges, and empty.
                        avatar.setHide(true);
                        
                        if (board.isOnBoard(location, null) && !board.isOnLeftEdgeOfBoard(location)
                                && !board.isOnRightEdgeOfBoard(location) && board.getCell(location) == null) {
                            avatar.setHide(false);
                            // An avatar already in knownAvatars, whether reused from the idle ones
                            // or just created, is not added a second time here.
                            if (!knownAvatars.contains(avatar)) {
                                knownAvatars.add(avatar);
                            }
                            
                            // Marks the host's cell in the path finder's map so other avatars
                            // route around it.
                            board.getPathFinder().setMap((int)avatar.getX(), (int)avatar.getZ(), true);
                            board.fillTablesWithChairs();
                        }
                        avatar.refreshView();
                    }
                }
                // Set whether or not a host was placed, so a board with no usable door or host
                // table does not retry this on every call while the flag stays set.
                hostAvatarAdded = true;

            } else if ((CallCenter.getGameActivity().mode == GameMode.GameModeNone)
                    || (CallCenter.getGameActivity().mode == GameMode.GameModeHarvest)
                    || (CallCenter.getGameActivity().mode == GameMode.GameModeWater)) {
                // The first pass only starts the timer.
                if (lastAvatarEntrance < 0) {
                    lastAvatarEntrance = GameContext.instance().now();
                }

                AppConstants settings = GameContext.instance().appConstants;
                float frequency = settings.avatarFrequency;
                float max_frequency = settings.maxAvatarFrequency;
                
                float base_rating = settings.baseRating;
                float max_rating = settings.maxRating;

                float userRating;

                // Tutorial users get the base rating, giving the slowest rate; foreign boards use
                // the visited profile's rating, or the base rating if that profile is not loaded.
                if (!TutorialParser.instance().isUserInTutorial()) {
                    if (GameContext.instance().isCurrentBoardForeign()) {
                        if (GameContext.instance().foreignProfileInfo == null) {
                            userRating = settings.baseRating;
                        } else {
                            userRating = GameContext.instance().foreignProfileInfo.rating;
                        }
                    } else {
                        userRating = GameContext.instance().userInfo.happiness;
                    }
                } else {
                    userRating = base_rating;
                }

                // Interpolates linearly from avatarFrequency at base rating to maxAvatarFrequency
                // at max rating; e.g. frequency 60, max 20, ratings 0 to 100 and user 50 gives 60
                // - 40*50/100 = 40.
                int now = GameContext.instance().now();

                // compute dynamic frequency
                float dynamic_frequency = frequency - ((frequency - max_frequency) * (userRating - base_rating))
                        / (max_rating - base_rating);

                // clamp to correct values
                if (dynamic_frequency < max_frequency) {
                    dynamic_frequency = max_frequency;
                } else if (dynamic_frequency > frequency) {
                    dynamic_frequency = frequency;
                }

                // The timer restarts here even if the pool is full and the method returns below,
                // so the next attempt waits another interval.
                if ((now - lastAvatarEntrance) >= dynamic_frequency) {
                    Avatar avatar = null;
                    lastAvatarEntrance = now;
                     
                    // look for an idle avatar
                    for (Avatar tmp : knownAvatars) {
                        if (tmp.getState() == Avatar.AvatarState.Out) {
                            avatar = tmp;
                            break;
                        }
                    }
                    
                    if (avatar == null) {
                        // Without an idle avatar, the pool grows up to maxAvatars; beyond that no
                        // customer enters this round.
                        if (knownAvatars.size() < settings.maxAvatars) {
                            avatar = new Avatar();
                            avatar.setHide(true);
                            knownAvatars.add(avatar);
                        }
                        else {
                            return;

                        }
                    }
                    
                    // A reused avatar gets a fresh random type before entering as Fresh.
                    avatar.randomizeType();
                    avatar.setState(Avatar.AvatarState.Fresh);
                    avatar.refreshView();
                }
            }
        }
    }

    /**
     * Paired with removeBoardFromWorld: the land's view is built here and cleared there.
     */
    public void addBoardToWorld(Board board) {
        super.addBoardToWorld(board);
        board.getLand().refreshView();
    }

    /**
     * True only in the None and Harvest modes.
     */
    public boolean avatarsCanSpawn() {
        int mode = CallCenter.getGameActivity().mode;
        return mode == GameMode.GameModeNone || mode == GameMode.GameModeHarvest;
    }

    /*
     * Run the fast simulation if enough time has passed since the last run, then refresh the header
     */
    public void checkSimulationState() {
        // Minimum gap, in the units of now(), before a catch-up run.
        final int SIMULATION_FREQUENCY = 30;

        // A lastSimulationTime of 0 means no baseline yet, so nothing is simulated; the header
        // refreshes either way.
        if ((GameContext.instance().lastSimulationTime != 0)
                && ((GameContext.instance().now() - GameContext.instance().lastSimulationTime) >= SIMULATION_FREQUENCY)) {
            // run fast sim
            runFastSimulation(GameContext.instance().now() - GameContext.instance().lastSimulationTime);

            // Resets the baseline so the same span is not simulated twice.
            GameContext.instance().lastSimulationTime = GameContext.instance().now();
        }

        // update headers
        CallCenter.getGameActivity().refreshHeader();
    }

    public void flushPendingStateChanges() {
        super.flushPendingStateChanges();

        // Counted before flushing quantities so new change events from that flush can be detected.
        int previousNumberOfEvents = GameContext.instance().getNumberOfChangeEvents();

        // quantity changes
        BoardManager.instance().flushCachedQuantityChanges();

        // user rating
        if (previousNumberOfEvents != GameContext.instance().getNumberOfChangeEvents()
                || (GameContext.instance().userInfo != null && GameContext.instance().userInfo.happiness != cachedUserRating)) {
            // update cached value
            cachedUserRating = GameContext.instance().userInfo.happiness;

            // add change events
            ChangeEvent.UserInfo changeEvent = new ChangeEvent.UserInfo();
            changeEvent.setting = "happiness";
            changeEvent.value = String.valueOf(GameContext.instance().userInfo.happiness);
            GameContext.instance().addChangeEvent(changeEvent);

            // time 
            changeEvent = new ChangeEvent.UserInfo();
            changeEvent.setting = "savedState.loggedOffTime";
            changeEvent.value = String.valueOf(GameContext.instance().now());
            GameContext.instance().addChangeEvent(changeEvent);
        }
    }

    /**
     * Catches up on background time before the base resume logic runs, but only once the app has
     * loaded.
     */
    protected void gameDidResume() {
        if (RootAppBase.hasLoaded) {
            // check whether things have happened in background
            checkSimulationState();
        }

        // keep going
        super.gameDidResume();
    }

    /**
     * Counts the points on a path between two positions, or returns 0 if none exists. Both end
     * cells are opened in the path finder's map first, since they may be occupied (a host's cell
     * is set to true), and their earlier values are restored afterwards so the board's map is
     * unchanged. Coordinates are truncated to int.
     */
    protected int lengthOfPath(Vertex start, Vertex end) {
        // save state of the board
        PathFinder pathFinder = Board.currentBoard().pathFinder();

        boolean source = pathFinder.getMap((int) start.x, (int) start.z);
        boolean target = pathFinder.getMap((int) end.x, (int) end.z);

        // open up the points
        pathFinder.setMap((int) start.x, (int) start.z, false);
        pathFinder.setMap((int) end.x, (int) end.z, false);

        // compute the path
        int result = 0;

        PathFinder.Path path = new PathFinder.Path();
        if (pathFinder.findPath((int) start.x, (int) start.z, (int) end.x, (int) end.z, path)) {
            result = path.points.size();
        }

        // and restore the board
        pathFinder.setMap((int) start.x, (int) start.z, source);
        pathFinder.setMap((int) end.x, (int) end.z, target);

        return result;
    }

    /*
     * Compute the amount of cash waiting from avatars
     */
    public int pendingAvatarCash() {
        int netIncome = 0;

        for (Avatar avatar : knownAvatars) {
            if (avatar.getState() == Avatar.AvatarState.Eating) {
                netIncome += avatar.getTable().getSecondaryItem().getIncomePerUnit();
            }
        }

        return netIncome;
    }

    /**
     * A response carrying a board discards the current avatars before the base class applies the
     * new data.
     */
    public void preUpdateGameData(StormHashMap root) {
        // things to do before the game data is updated
        if (root.get("board") != null) {
            resetAvatars();
        }

        super.preUpdateGameData(root);
    }

    protected void processAvatarActions() {
        if (!CallCenter.getGameActivity().isMarketTabMode() && CallCenter.getGameActivity().isActive()) {
            // Idle Out avatars are skipped; every other avatar acts.
            for (Avatar avatar: knownAvatars) {
                if (avatar.getState() != Avatar.AvatarState.Out){
                    avatar.act();
                }
            }
        }
    }

    /**
     * Runs only while the game screen is active and not in market tab mode; frameCounter advances
     * only then.
     */
    protected void processAvatarAnimation() {
        if (!CallCenter.getGameActivity().isMarketTabMode() && CallCenter.getGameActivity().isActive()) {
            for (Avatar avatar : knownAvatars) {
                avatar.step();
                
                // every 4th frame
                if (frameCounter == 0) {
                    avatar.eat();
                }
            }

            // Avatars moved, so billboard draw order must be re-sorted.
            DriveEngine.currentScene.dirtyBillboardSort();
            frameCounter = (frameCounter + 1) % 4;
        }
    }

    public void processLoginResponse(StormHashMap root) {
        super.processLoginResponse(root);
        
        // A missing savedState or zero loggedOffTime means there is no offline span to simulate; a
        // non-positive delta is also skipped.
        int savedTime = GameContext.instance().userInfo.savedState == null
                       ? 0
                       : GameContext.instance().userInfo.savedState.getInt("loggedOffTime");

        if (savedTime != 0) {
            // run the simulation for the time we weren't in the
            // game
            int delta = GameContext.instance().now() - savedTime;
            if (delta > 0) {
                runFastSimulation(delta);

                // Marks the offline span as simulated so checkSimulationState does not repeat it.
                GameContext.instance().lastSimulationTime = GameContext.instance().now();
            }
        }

        // maintain the cached user rating
        cachedUserRating = GameContext.instance().userInfo.happiness;
        // Clamps to [baseRating, maxRating]; happiness 120 with max 100 caches 100.
        if (cachedUserRating < GameContext.instance().appConstants.baseRating) {
            cachedUserRating = GameContext.instance().appConstants.baseRating;
        } else if (cachedUserRating > GameContext.instance().appConstants.maxRating) {
            cachedUserRating = GameContext.instance().appConstants.maxRating;
        }
    }

    public void removeBoardFromWorld(Board board) {
        super.removeBoardFromWorld(board);
        board.getLand().clearAssociatedView();
    }

    /**
     * Estimates how many customers would have been served in delta time units, takes them from
     * counters and credits income. Returns without doing anything when fast simulation is disabled
     * or the user is in the tutorial.
     */
    public void runFastSimulation(int delta) {
        // bail if disabled
        AppConstants settings = GameContext.instance().appConstants;
        
        if (settings.fastSimulationDisabled || TutorialParser.instance().isUserInTutorial()) {
            return;
        }
        
        // go ahead
        Board board = GameContext.instance().board;
        WallFeature wallFeature = (WallFeature)board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
        
        // forced refresh
        if ((wallFeature.doors() == null) || (wallFeature.doorCount() == 0)) {
            board.refreshPathFindingInfo();
        }

        int tableCount = Board.currentBoard().numberOfTablesWithChairs();
        // get only non-empty counters
        List<Cell> counters = BoardManager.instance().nonEmptyCounters();
        
        int avatarsNetIncome = 0;
        // only run if there are cells with, well, stuff
        if (counters.size() > 0) {
            int avatarsPerCounter = 0;
            int counterHandled = 0;
            // compute average path
            float averagePathLength = 0;
            float pathCount = 0;
            List<Wall.RestaurantDoor> doors = wallFeature.doors();
            if (doors != null) {
                // use real host positions
                for (Wall.RestaurantDoor door : doors) {
                    Vertex location = wallFeature.locationForDoor(door);
                    
                    CellBase hostTable = board.findClosestHostTable(location);
                    
                    if (hostTable != null) {
                        Vertex hostLocation = hostTable.getPoint();
                        int hostPartOfPath = lengthOfPath(location, hostLocation);
                     
                        // Each path is door to host plus host to the table pair's second cell; a
                        // host leg of 6 with tables at 4 and 8 averages (10 + 14) / 2 = 12.
                        List<Cell[]> tables = board.tablesWithChairs(door);
                        for (Cell[] pair : tables) {
                            averagePathLength += hostPartOfPath + lengthOfPath(hostLocation, pair[1].getPoint());
                            pathCount++;
                        }
                    }
                }
            }
            
            // Without any measurable path, nothing is served.
            if (pathCount > 0) {
                averagePathLength /= pathCount;
            
                float dynamicFrequency = GameContext.instance().appConstants.avatarFrequency;
                float maxFrequency = GameContext.instance().appConstants.maxAvatarFrequency;
                float minRating = GameContext.instance().appConstants.baseRating;
                float maxRating = GameContext.instance().appConstants.maxRating;
                float userRating = GameContext.instance().userInfo.happiness;
                float maxAvatars = GameContext.instance().appConstants.maxAvatars;
                // Same interpolation as live spawning, but unclamped, and equal ratings use 1 as
                // the denominator.
                float denominator = maxRating - minRating;
                
                // avoid 0 division
                if (denominator == 0) {
                    denominator = 1 + maxRating - minRating;
                }
                
                dynamicFrequency = dynamicFrequency - ((dynamicFrequency - maxFrequency) * (userRating - minRating))
                                            / denominator;

                int avatarEatingTime = GameContext.instance().appConstants.avatarEatingTime;
                int avatarWaitingTime = GameContext.instance().appConstants.maxAvatarWaitTime;

                // find out how many avatars we can handle given the walking time
                float avatarWalkingTime = averagePathLength / (GameContext.instance().appConstants.avatarStepSize * AVATAR_STEP_FREQUENCY);
                
                // walk in, wait and eat
                float avatarServiceTime = avatarWalkingTime + avatarWaitingTime + avatarEatingTime;
                // walk in and out, wait and eat
                float totalAvatarCycle = 2 * avatarWalkingTime + avatarWaitingTime + avatarEatingTime;
                // avoid 0 division
                if (totalAvatarCycle <= 0) {
                    totalAvatarCycle = 1;
                }
                if (avatarServiceTime <= 0) {
                    avatarServiceTime = 1;
                }
                
                // Three limits are applied to delta: spawn rate, table turnover and pool size.
                // E.g. delta 600, rate 40, walk 5, wait 20, eat 25, 4 tables, 10 avatars: 15,
                // 600/50*4 = 48 and 600/55*10 = 109, so 15 avatars.
                int possibleNumber = delta;
                
                // avoid 0 division
                if (dynamicFrequency <= 0) {
                    dynamicFrequency = 1;
                }
                
                int delta1 = (int) (possibleNumber / dynamicFrequency);
                int delta2 = (int) (possibleNumber / avatarServiceTime * tableCount);
                int delta3 = (int) (possibleNumber / totalAvatarCycle * maxAvatars);
                possibleNumber = Math.min(Math.min(delta1, delta2), delta3);

                // multiply by the fast sim multiplier
                possibleNumber = (int)(possibleNumber * GameContext.instance().appConstants.fastSimulationMultiplier);
                
                // With 30 avatars and 4 counters, each counter is offered 7.
                avatarsPerCounter = possibleNumber / counters.size();
                
                // distribute equally at first
                for (Cell counter : counters) {
                    // A counter's state is its remaining servings; a counter holding 3 serves 3
                    // and passes its 4 unserved avatars to the second pass.
                    int counterServed = Math.min(avatarsPerCounter, counter.getState());
                    counterHandled += avatarsPerCounter - counterServed;

                    avatarsNetIncome += counterServed * counter.getSecondaryItem().getIncomePerUnit();
                    BoardManager.instance().updateCounter(counter, counter.getState() - counterServed);
                }     
                
                // distribute remaining ones
                for (Cell counter : counters) {
                    int counterServed = Math.min(counterHandled, counter.getState());
                    counterHandled -= counterServed;

                    avatarsNetIncome += counterServed * counter.getSecondaryItem().getIncomePerUnit();
                    BoardManager.instance().updateCounter(counter, counter.getState() - counterServed);
                } 
            }    
        }
           
        // Income is added only when positive, and the welcome-back popup shows it.
        if (avatarsNetIncome > 0) {
           GameContext.instance().userInfo.cash += avatarsNetIncome;
           
           // A watched rewarded video suppresses this popup once and clears the flag.
           if (!GameContext.instance().isRewardedVideoWatched()) {
               if (RewardedVideoAdsBase.isInitialized()) {
                   (new WelcomeBackView(AppBase.instance().currentActivity(), avatarsNetIncome, 0)).show();
               } else {
                   // Copied to a local so the delayed lambda can capture it; the popup is posted
                   // to the main thread after 3 seconds when rewarded video ads are not yet
                   // initialized.
                   int income = avatarsNetIncome;

                   Handler handler = new Handler(Looper.getMainLooper());
                   handler.postDelayed(() -> (new WelcomeBackView(AppBase.instance().currentActivity(), income, 0)).show(), 3000L);
               }
           } else {
               GameContext.instance().setRewardedVideoWatched(false);
           }
        }

        // Records the new counter quantities and, if needed, happiness and the logged-off time.
        flushPendingStateChanges();
    }

    public void setupGameLoopTimer() {
        super.setupGameLoopTimer();
    }

    public void switchToNewBoard(Board board, boolean preserveCamera) {
        super.switchToNewBoard(board, preserveCamera);
        
        // Path-finding data is rebuilt for the new board so path lengths and host placement use
        // its layout.
        board.refreshPathFindingInfo();
    }
}
