/*
 * Models one restaurant customer as a state machine that the game loop advances through act(). A
 * Fresh avatar enters through a random usable door, heads for a host table, waits to be seated,
 * walks to a reserved chair, orders through Waiter, eats, then walks back to a door and ends Out.
 * Waits are measured as differences of GameContext.now() against limits in AppConstants, and
 * outcomes change the user's happiness and cash. getTextures picks sprite names from the table
 * built by createTextures by state and orientation. Doors, table cleanup and chair views are
 * shared board state, updated directly or through delayed game-loop timers.
 */
package com.belratix.app.model;

import android.util.Log;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.view.AvatarDriveStar;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase;
import com.belratix.dolphin.model.BoardBase;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.Wall;
import com.belratix.dolphin.model.WallFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Avatar extends AvatarBase
{
    /**
     * Action indices into ACTION_SUFFIXES, FRAMES and textures; WAIT_FOR_TABLE equals
     * ACTION_SUFFIXES.length, so it only indexes the extra stand slot of textures and must never
     * reach getTexture, where ACTION_SUFFIXES[3] would throw.
     */
    static protected final int EAT = 0;
    static protected final int SIT = 1;
    static protected final int WALK = 2;
    static protected final int WAIT_FOR_TABLE = 3;
    static protected final String[] ACTION_SUFFIXES = {"eat", "sit", "walk"};
    /**
     * Indexed by avatarOrientation: 0 SW, 1 SE, 2 NE, 3 NW.
     */
    static protected final String[] ORIENTATION_SUFFIXES = {"SW", "SE", "NE", "NW"};
    /**
     * Frame-name rows per action: eat has three frames, sit one and walk four, so a frame index
     * must stay below the length of its action's row.
     */
    static protected final String[][] FRAMES = { {"0000", "0001", "0002"}, {"0001"}, {"0000", "0001", "0002", "0003"}, };
    /**
     * Passed as the delay of the close-door timer when the avatar enters and when it leaves with a
     * door still marked open.
     */
    private static final float CLOSE_DOOR_DELAY = 0.8f;
    
    public enum AvatarState
    {
        Out,
        Fresh,
        WaitingForTable,
        WalkingToTable,
        WaitingForFood,
        Eating,
        DoneEating,
        WalkingOut,
        Leaving,
        IsHost,
		OnDoorToLeave
    };
    
    /**
     * Current step of the act() state machine; Out means inactive.
     */
    public AvatarState state;
    /**
     * Indexed [action][orientation][frame] and filled by createTextures; null until randomizeType
     * runs, and cleared again by dealloc.
     */
    protected String[][][] textures;
    /**
     * Chair and table cells come together from BoardManager.findFreeTable; the table stays
     * reserved until cleanTable releases it.
     */
    protected Cell table;
    protected Cell chair;
    protected Item dishOrdered;
    /**
     * Closest host table found by goToHostTable; the avatar turns toward it when it arrives there
     * without a chair.
     */
    protected Cell hostTable;
    /**
     * Door the avatar entered through; walkOut reuses it and only picks a new random one when it
     * is null.
     */
    protected Wall.RestaurantDoor door;
    /**
     * Set by openDoorToEnter and cleared by setCloseDoorTimer and leaveRestaurant, so
     * leaveRestaurant only schedules a close for a door whose close is not yet scheduled.
     */
    protected boolean isDoorOpen;
    /**
     * Timestamps from GameContext.now(); their differences with now() are compared against
     * avatarEatingTime and maxAvatarWaitTime.
     */
    protected int timeArrived;
    protected int timeSeated;
    protected int timeServed;
	protected int timeHappinessEstablished;
    protected int timeEmotionStateEstablished;
	/**
	 * Cycles 0..3 in processActionAnimation so the eating check runs on one call in four.
	 */
	private int frameCounter;
    protected Map<String, Map<String, List<String>>> texturesDictionary;
    protected Map<String, Map<String, List<String>>> walkingTexturesDictionary;
    protected float stepSizeX;
    protected float stepSizeZ;
    
    /**
     * Rating deltas are read from AppConstants on every call, so changes to those fields apply at
     * once.
     */
    public static final int GOOD_RATING()
    {
        return GameContext.instance().appConstants.goodRating;
    }
    
    public static final int NO_FOOD_RATING()
    {
        return GameContext.instance().appConstants.noFoodRating;
    }
    
    public static final int RESTAURANT_FULL_RATING()
    {
        return GameContext.instance().appConstants.restaurantFullRating;
    }
    
    public static final float STEP_SIZE()
    {
        float ssize = GameContext.instance().appConstants.avatarStepSize;
        
        return ssize;
    }
    
    /**
     * Builds one sprite name; for example baseName "guest", action WALK, orientation 1 and frame 2
     * give "guest_walk_SE_0002.s8i". The frame must be below FRAMES[action].length.
     */
    static protected String getTexture(String baseName,
                                       int action, int orientation, int frame)
    {
        return String.format(Locale.ENGLISH, "%s_%s_%s_%s.s8i", baseName,
                             ACTION_SUFFIXES[action],
                             ORIENTATION_SUFFIXES[orientation],
                             FRAMES[action][frame]);
    }
    
    /**
     * Fills textures with every name for eat, sit and walk in all four orientations, using the
     * same pattern as getTexture, then adds a fourth action slot for standing.
     */
    protected void createTextures(String baseName)
    {
        // One extra slot for the stand textures built below
        textures = new String[ACTION_SUFFIXES.length + 1][][];
        
        for (int action = 0; action < ACTION_SUFFIXES.length; ++action)
        {
            String [][] actionTextures = new String[ORIENTATION_SUFFIXES.length][];
            textures[action] = actionTextures;
            
            for (int orientation = 0; orientation < ORIENTATION_SUFFIXES.length; ++orientation)
            {
                String [] orientationTextures = new String[FRAMES[action].length];
                actionTextures[orientation] = orientationTextures;
                
                for (int frame = 0; frame < FRAMES[action].length; ++frame)
                {
                    orientationTextures[frame] = String.format(Locale.ENGLISH, "%s_%s_%s_%s.s8i", baseName,
                                                               ACTION_SUFFIXES[action],
                                                               ORIENTATION_SUFFIXES[orientation],
                                                               FRAMES[action][frame]);
                }
            }
        }
        
        // We don't have a stand texture. We will define it based on the second
        // frame of the walk sequence.
        String[][] walkTextures = textures[WALK];
        // Each orientation's stand texture is the single walk frame at index 1, whose suffix is
        // "0001".
        String[][] standTextures = new String[ORIENTATION_SUFFIXES.length][];
        
        for (int orientation = 0; orientation < ORIENTATION_SUFFIXES.length; ++orientation)
        {
            String [] orientationTextures = new String[1];
            orientationTextures[0] = walkTextures[orientation][1];
            standTextures[orientation] = orientationTextures;
        }
        
        // Stored at WAIT_FOR_TABLE, the slot reserved by the array's extra length.
        textures[WAIT_FOR_TABLE] = standTextures;
    }
    
    /**
     * Drops texture and cell references only; state, door and dishOrdered stay as they are.
     */
    @Override
    public void dealloc()
    {
        textures = null;
        table = null;
        hostTable = null;
        chair = null;
    }
    
    @Override
    public DriveStar driveStarInstanceForThisModel()
    {
        DriveStar driveStar = new AvatarDriveStar(this);
        
        return driveStar;
    }
    
    /**
     * Once avatarEatingTime has passed since timeServed, switches an eating avatar to Leaving,
     * applies the good rating and the dish income, and marks the table dirty; unlike
     * processActionAnimation it leaves emotionState as it is and stamps timeHappinessEstablished
     * instead. The chair view is refreshed on every call while eating.
     */
    public void eat()
    {
        if (state == AvatarState.Eating)
        {
            int seconds = GameContext.instance().now() - timeServed;
            
            if (seconds >= GameContext.instance().appConstants.avatarEatingTime)
            {
                // Done eating
                state = AvatarState.Leaving;
                rateRestaurant(GOOD_RATING());
                collectMoney();
				timeHappinessEstablished = GameContext.instance().now();
                // Set flag to indicate that cell is dirty
                table.flags |= Cell.CELL_FLAG_DIRTY;
                table.refreshView();
            }
            // refresh view of chair
            if (chair != null)
            {
                chair.refreshView();
            }
        }
    }
    
    /**
     * Only acts on a Fresh avatar: records the arrival time that later bounds waiting for a table,
     * then places the avatar on a random usable door, opens it and schedules it to close. With no
     * usable door the avatar goes straight to Out.
     */
    protected void enterRestaurant()
    {
        if (state == AvatarState.Fresh)
        {
            BoardBase board = Board.currentBoard();
            
            if (board == null)
            {
                // The state stays Fresh, so the next act() tries again.
                return;
            }
            
            timeArrived = GameContext.instance().now();
            
            WallFeature wall = (WallFeature) board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
            
            door = wall.findARandomUsableDoor();
            
            if (door != null)
            {
                Vertex location = wall.locationForDoor(door);
                
                emotionState = AvatarEmotionState.None;
                state = AvatarState.WaitingForTable;
                reachedDestination = false;
                x = location.x;
                z = location.z;
                // openDoorToEnter(true) sets the facing and isDoorOpen; setCloseDoorTimer then
                // clears isDoorOpen, so the entry door is closed by the timer, not by
                // leaveRestaurant.
                openDoorToEnter(true);
                setHide(false);
                refreshView();
                
                setCloseDoorTimer(CLOSE_DOOR_DELAY);
            }
            else
            {
                state = AvatarState.Out;
            }
        }
        else
        {
            Log.d("Storm8", "Tried to enter restaurant from invalid state");
        }
    }
    
    public int getOrientation()
    {
        return avatarOrientation;
    }
    
    public void setOrientation(int orientation)
    {
        avatarOrientation = orientation;
    }
    
    public AvatarState getState()
    {
        return state;
    }
    
    public Cell getTable()
    {
        return table;
    }
    
    @Override
    public List<String> getTextures()
    {
        // Chooses sprite names by state: the host uses a chef stand frame, seated states use eat
        // or sit frames facing the table, waiting for a table uses the stand slot and other
        // visible states walk. Out yields null.
        String[][] theTextures = null;
        
        if (state == AvatarState.IsHost)
        {
            String avatar = null;
            
            if (GameContext.instance().isCurrentBoardForeign() && (GameContext.instance().foreignProfileInfo != null))
            {
                avatar = GameContext.instance().foreignProfileInfo.avatar;
            }
            else if (GameContext.instance().userInfo != null)
            {
                avatar = GameContext.instance().userInfo.avatar;
            }
            
            String sex = "girl";
            
            if (avatar != null)
            {
                // Only this exact string selects the boy sprites; a null avatar or any other value
                // keeps "girl".
                if (avatar.equals("{\"gender\":\"male\"}"))
                {
                    sex = "boy";
                }
            }
            
            // The avatar orientation can have four values but we only have
            // two orientations for the host, NE and SE. Figure out the
            // right orientation for the current avatar orientation.
            int orientation = avatarOrientation;
            String orientationSuffix = "SE";
            
            // Host sprites exist only for SE and NE: orientations 2 and 3 map to NE, 0 and 1 to
            // SE, so a male host at orientation 3 draws "boy_chef_01_stand_NE_0001.s8i".
            if (orientation == 2 || orientation == 3)
            {
                orientationSuffix = "NE";
            }
            
			List<String> atlasTextures = new ArrayList<String>(1);
			
            String texture = String.format(Locale.ENGLISH, "%s_chef_01_stand_%s_0001.s8i", sex, orientationSuffix);
			
			atlasTextures.add(texture);
			return atlasTextures;
        }
        else if ((state == AvatarState.WaitingForFood) || (state == AvatarState.Eating))
        {
            // Figure out the type of animation and the avatar orientation
            int animation = EAT;
            int orientation = 0;
            
            // Needs chair and table set, as they are from seat() onward. For a fixed chair the
            // positions divided by 120 decide: a table not beyond the chair in z but beyond it in
            // x gives 1, otherwise a smaller table z gives 2, otherwise a smaller table x gives 3;
            // a table beyond in z, or in the same place, keeps 0. For example table x of 5 against
            // chair x of 4 with equal z gives 1.
            if (chair.getItem().isRotatable())
            {
                // If the chair can be rotated then the animation direction
                // is the same as the graphical representation of the chair
                orientation = chair.getItem().getRotation();
            }
            else
            {
                // If the chair cannot be rotated then orient the avatar
                // from the table's position relative to the chair.
                if (table.z / 120 <= chair.z / 120)
                {
                    if (table.x / 120 > chair.x / 120)
                    {
                        orientation = 1;
                    }
                    else if (table.z / 120 < chair.z / 120)
                    {
                        orientation = 2;
                    }
                    else if (table.x / 120 < chair.x / 120)
                    {
                        orientation = 3;
                    }
                }
            }
            
            if (state == AvatarState.WaitingForFood)
            {
                animation = SIT;
            }
            
            // Use the new orientation
            theTextures = textures[animation];
            // Drawing writes the computed facing back into avatarOrientation, which the SE/NE
            // mapping below then uses.
            avatarOrientation = orientation;
        }
        else if (state == AvatarState.WaitingForTable)
        {
            theTextures = textures[WAIT_FOR_TABLE];
        }
        else if (state != AvatarState.Out)
        {
            // This is a walking animation. It might be used when the avatar
            // is entering the restaurant.
            theTextures = textures[WALK];
        }
        
        // Reached only for Out.
        if (theTextures == null)
        {
            return null;
        }
        
        // Textures are only looked up at index 1 (SE) or 2 (NE): 0 becomes 1 and 3 becomes 2, so
        // an avatar facing SW draws SE frames.
        int orientation = avatarOrientation;
        
        // Only the SE and NE textures are used; the other orientation
        // values are mapped onto them.
        if (orientation == 0)
        {
            orientation = 1;
        }
        else if (orientation == 3)
        {
            orientation = 2;
        }
        
        // Arrays.asList wraps the cached array without copying, so writes through the returned
        // list would change textures.
        return Arrays.asList(theTextures[orientation]);
    }
    
    /**
     * Advances the state machine by at most one step per call and reports whether the state
     * changed.
     */
    @Override
    public boolean act()
    {
        AvatarState oldState = state;
        
        switch(state)
        {
            case Fresh:
                enterRestaurant();
                break;
				
            // Until it reaches a host table the avatar keeps heading for one; once there it tries
            // to seat. seat() only looks for a table after more than maxAvatarWaitTime since
            // arrival, and leaveIfRestaurantFull uses the same test, so when that time passes
            // without a free table the avatar leaves.
            case WaitingForTable:
                if (reachedDestination)
                {
                    emotionState = AvatarEmotionState.None;
                    
                    boolean seated = seat();
                    
                    if (!seated)
                    {
                        leaveIfRestaurantFull();
                    }
                }
                else
                {
                    // With no host table on the board the avatar shows the Waiting emotion and
                    // leaves once the same arrival wait is exceeded.
                    boolean foundHostTable = goToHostTable();
                    
                    if (!foundHostTable)
                    {
                        emotionState = AvatarEmotionState.Waiting;
                        leaveIfRestaurantFull();
                    }
                }
                break;
				
            // Without a chair the walk ended at the host table, so the avatar faces it and returns
            // to WaitingForTable with reachedDestination still true, making the next tick try
            // seat().
            case WalkingToTable:
                if (reachedDestination)
                {
                    if (chair == null)
                    {
                        turnToCell(hostTable);
                        state = AvatarState.WaitingForTable;
                    }
                    else
                    {
                        sitDown();
                    }
                }
                break;
				
            // While the waiter cannot serve, the wait counts from timeSeated; past
            // maxAvatarWaitTime the avatar leaves Unhappy and the no-food rating is applied later
            // in avatarRatingAnimation. If orderFood gets no dish the state stays WaitingForFood
            // and the order is retried next tick.
            case WaitingForFood:
                if (!Waiter.instance().canServeCustomer())
                {
                    int seconds = GameContext.instance().now() - timeSeated;
                    
                    if (seconds > GameContext.instance().appConstants.maxAvatarWaitTime)
                    {
                        // Hungry and angry. Let's go.
                        emotionState = AvatarEmotionState.Unhappy;
						timeHappinessEstablished = GameContext.instance().now();
                        state = AvatarState.Leaving;
                        chair.refreshView();
                        setHide(false);
                    }
                }
                else
                {
                    orderFood();
                }
                break;
				
            // At the door it opens it facing outward and leaves on the next tick through
            // OnDoorToLeave.
            case WalkingOut:
                if (reachedDestination)
                {
					openDoorToEnter(false);
					state = AvatarState.OnDoorToLeave;
                }    
                break;
				
			// Order matters: the rating animation reads dishOrdered before anything is cleared,
			// the table is released a timer later, and reachedDestination is reset before walkOut
			// sets a new path. Without a usable door the avatar leaves at once.
			case Leaving:
				avatarRatingAnimation();
				setCleanTableTimer();
				reachedDestination = false;
				
				if (!walkOut())
				{
					leaveRestaurant();
				}
				break;
				
			case OnDoorToLeave:
				leaveRestaurant();
				break;
				
            default:
                break;
        }
        
        // True when this tick moved to another state.
        return (oldState != state);
    }
	
	/**
	 * A satisfied avatar shows its dish income with a coin icon at its position, which needs
	 * dishOrdered set; an Unhappy one shows nothing and applies the no-food rating, so leaving
	 * after waiting too long for a table adds this on top of the restaurant-full rating.
	 */
	protected void avatarRatingAnimation()
	{
		List<Long> labels = new ArrayList<Long>();
		
		if (AvatarEmotionState.Unhappy != emotionState)
		{
			labels.add(new Long(dishOrdered.getIncomePerUnit()));
			labels.add(new Long(R.drawable.coins_small));
			
			CallCenter.getGameActivity().showAnimatedLabel(labels, Vertex.make(x, 0f, z));
		}
		else
		{
			rateRestaurant(NO_FOOD_RATING());
		}
	}
    
    /**
     * Runs from the delayed timer and from leaveRestaurant; whichever runs first releases the
     * reservation, and the later call passes the now null table to Waiter.cleanup.
     */
    protected void cleanTable()
    {
        Waiter.instance().cleanup(table);
        if (table != null)
        {
            table.setTableReserved(false);
            table = null;
        }
    }
    
    /**
     * Uses the avatar's position when the timer fires: on z = 0 where the x wall has a door
     * decoration it closes that x wall tile, otherwise the z wall tile at z. Missing tiles are
     * skipped.
     */
    protected void closeDoor()
    {
        WallFeature wallFeature = (WallFeature) Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
        Wall wallX = wallFeature.wallx();
        Wall wallZ = wallFeature.wallz();
        Item item = ItemBase.loadById(wallX.getDecorationItemId((int)x));
        
		if (0 == z && (null != item && item.isDoor()))
        {
			if (wallX.getWallTile((int) x) != null)
			{
				wallX.getWallTile((int) x).setOpenDoor(false);
				wallX.refreshView();
			}
        }
        else
        {
			if (wallZ.getWallTile((int) z) != null)
			{
				wallZ.getWallTile((int) z).setOpenDoor(false);
				wallZ.refreshView();
			}
        }
    }
    
    /**
     * Foreign boards never change the user's cash; otherwise the dish's income per unit is added,
     * so dishOrdered must be set.
     */
    protected void collectMoney()
    {
        if (GameContext.instance().isCurrentBoardForeign())
        {
            return;
        }
        
        GameContext.instance().userInfo.cash += dishOrdered.getIncomePerUnit();
    }
    
    /**
     * Adds the rating to the user's happiness and clamps it to baseRating..maxRating, e.g.
     * happiness 95 plus 10 with maxRating 100 stores 100, then refreshes the rating display.
     * Foreign boards are left unchanged.
     */
    protected void rateRestaurant(int rating)
    {
        if (GameContext.instance().isCurrentBoardForeign())
        {
            return;
        }
        
        int happiness = GameContext.instance().userInfo.happiness + rating;
        AppConstants constants = GameContext.instance().appConstants;
        
        if (happiness < constants.baseRating)
        {
            GameContext.instance().userInfo.happiness = constants.baseRating;
        }
        else if (happiness > constants.maxRating)
        {
            GameContext.instance().userInfo.happiness = constants.maxRating;
        }
        else
        {
            GameContext.instance().userInfo.happiness = happiness;
        }
        
        CallCenter.getGameActivity().refreshRating();
    }
    
    /**
     * An avatar reset mid-meal still pays and rates as if it had finished, then is taken out of
     * the restaurant and its cell links cleared before the base reset.
     */
    @Override
    public void reset()
    {
        if (state == AvatarState.Eating)
        {
            rateRestaurant(GOOD_RATING());
            collectMoney();
        }
        
        leaveRestaurant();
        chair = null;
        table = null;
        hostTable = null;
        super.reset();
    }
    
    /**
     * Paths to the closest host table and drops the path's last point so the walk stops short of
     * it. An empty path counts as already arrived. When one point remains the avatar turns toward
     * the table, checking z greater (0), x greater (1), z smaller (2), then x smaller (3). Returns
     * false only when no host table exists.
     */
    protected boolean goToHostTable()
    {
        // Find the closest host table
        Board board = Board.currentBoard();
        Cell cell = board.findClosestHostTable(Vertex.make(x, 0, z));
        
        if (cell != null)
        {
            if (hostTable != cell)
            {
                hostTable = cell;
            }
            
            // Build path to table
            setPath(Vertex.make(x, 0, z), Vertex.make(cell.x / 120, 0, cell.z / 120), board.pathFinder());
            
            // Checked before the removal below, which needs at least one point.
            if (path.points.size() == 0)
            {
                reachedDestination = true;
                state = AvatarState.WalkingToTable;
                return true;
            }
            
            // Calculate orientation
            path.points.remove(path.points.size() - 1);
            if (path.points.size() == 1)
            {
                if (cell.z / 120 > z)
                {
                    avatarOrientation = 0;
                }
                else if (cell.x / 120 > x)
                {
                    avatarOrientation = 1;
                }
                else if (cell.z / 120 < z)
                {
                    avatarOrientation = 2;
                }
                else if (cell.x / 120 < x)
                {
                    avatarOrientation = 3;
                }
            }
            else
            {
                reachedDestination = false;
            }
            
            // Set the new state
            state = AvatarState.WalkingToTable;
            return true;
        }
        
        return false;
    }
    
    @Override
    public boolean isActive()
    {
        return (state != AvatarState.Out);
    }
    
    public boolean isHidden()
    {
        return hide;
    }
    
    /**
     * Measured from arrival; past maxAvatarWaitTime the restaurant-full rating is applied and the
     * avatar is set to Leaving as Unhappy.
     */
    protected void leaveIfRestaurantFull()
    {
        int seconds = GameContext.instance().now() - timeArrived;
        
        if (seconds > GameContext.instance().appConstants.maxAvatarWaitTime)
        {
            rateRestaurant(RESTAURANT_FULL_RATING());
            emotionState = AvatarEmotionState.Unhappy;
			timeHappinessEstablished = GameContext.instance().now();
            // Hungry and angry. Let's go.
            state = AvatarState.Leaving;
            refreshView();
        }
    }
    
    /**
     * Final exit: frees the chair, schedules a close for a door still marked open, releases the
     * table, hides the view, tells the tutorial a customer finished, and sets Out with no emotion.
     */
    protected void leaveRestaurant()
    {
        if (chair != null)
        {
            chair.setAvatar(null);
            chair.refreshView();
            chair = null;
        }
        
        // Set by the openDoorToEnter(false) call on reaching the exit door, so the exit door gets
        // its close timer here.
        if (isDoorOpen)
        {
            setCloseDoorTimer(CLOSE_DOOR_DELAY);
            
            isDoorOpen = false;
        }
        
        cleanTable();
        setHide(true);
        refreshView();
        clearAssociatedView();
        
        if(TutorialParser.instance().isUserInTutorial())
        {
            TutorialParser.instance().avatarDoneConsumming();
        }
        
        state = AvatarState.Out;
        emotionState = AvatarEmotionState.None;
    }

    public float getX()
    {
        return x;
    }
    
    public float getZ()
    {
        return z;
    }
    
    public void setX(float x)
    {
        this.x = x;
    }
    
    public void setZ(float z)
    {
        this.z = z;
    }
    
    /**
     * Opens the door tile at the avatar's position and sets isDoorOpen; set only chooses the
     * facing: entering faces 0 on the x wall or 1 on the z wall, leaving faces the opposite 2 or
     * 3.
     */
    @Override
    public void openDoorToEnter(boolean set)
    {
        WallFeature wallFeature = (WallFeature) Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
        Wall wallX = wallFeature.wallx();
        Wall wallZ = wallFeature.wallz();
        Item item = ItemBase.loadById(wallX.getDecorationItemId((int)x));
        
        // An avatar at z = 0 on a door decoration of the x wall uses that wall; every other
        // position falls back to the z wall tile at z.
        if ((0 == z) && (null != item && item.isDoor()))
        {
            avatarOrientation = ((set)?0:2);
			if (wallX.getWallTile((int)x) != null)
			{
				wallX.getWallTile((int)x).setOpenDoor(true);
				wallX.refreshView();
			}
			
        }
        else
        {
            int zCoord = (int)z;
            avatarOrientation = ((set)?1:3);
			if (wallZ.getWallTile(zCoord) != null)
			{
				wallZ.getWallTile(zCoord).setOpenDoor(true);
				wallZ.refreshView();
			}
        }
        isDoorOpen = true;
    }
    
    /**
     * Asks Waiter for a dish for the reserved table; when one comes back the meal clock starts and
     * the state becomes Eating. A null dish returns false with no change.
     */
    protected boolean orderFood()
    {
        if (state == AvatarState.WaitingForFood)
        {
            dishOrdered = Waiter.instance().orderFood(table);
            
            if (dishOrdered == null)
            {
                return false;
            }
            
            timeServed = GameContext.instance().now();
            state = AvatarState.Eating;
            table.refreshView();
            chair.refreshView();
            return true;
        }
        else
        {
            Log.d("Storm8", "Tried to order food from invalid state");
        }
        
        return false;
    }
    
    /**
     * Runs the finish-eating check on one call in four: once avatarEatingTime has passed it sets
     * Happy, switches to Leaving, pays and rates, stamps the emotion time and marks the table
     * dirty. Always returns false.
     */
    @Override
    public boolean processActionAnimation()
    {
        /* Only process the eating state every 4th frame */
        if((frameCounter == 0) && (state == AvatarState.Eating))
        {
            int seconds = GameContext.instance().now() - timeServed;
            if(seconds >= GameContext.instance().appConstants.avatarEatingTime)
            {
                /* Done eating change the emotion */
                emotionState = AvatarEmotionState.Happy;
                state = AvatarState.Leaving;
				
                rateRestaurant(GOOD_RATING());
                collectMoney();
                
                timeEmotionStateEstablished = GameContext.instance().now();
                /* Set flag to indicate that cell is dirty */
                table.flags |= Cell.CELL_FLAG_DIRTY;
                table.refreshView();
            }
            else
            {
                if(chair != null)
                {
                    chair.refreshView();
                }
            }
        }
        
        // Wraps 0, 1, 2, 3, 0 so the check above runs once per four calls.
        frameCounter = (frameCounter + 1) % 4;
        return false;
    }
    
    /**
     * Picks a base name uniformly from the avatarTextures array; Math.random() lies in [0, 1), so
     * the index runs 0..size-1, and an empty array makes get(0) throw.
     */
    @Override
    public void randomizeType()
    {
        List<?> textureList = GameContext.instance().driveStarData.getArray("avatarTextures");
        int index = (int) (Math.random() * textureList.size());
        String baseName = textureList.get(index).toString();
        
        createTextures(baseName);
    }
    
    /**
     * Only from WaitingForTable and only after more than maxAvatarWaitTime since arrival: takes a
     * free chair and table for the entry door, reserves the table, links the chair to this avatar
     * and paths to the chair. Returns false otherwise.
     */
    protected boolean seat()
    {
        if (state == AvatarState.WaitingForTable)
        {
            int seconds = GameContext.instance().now() - timeArrived;
            
            if (seconds > GameContext.instance().appConstants.maxAvatarWaitTime)
            {
                Cell[] cells = BoardManager.instance().findFreeTable(door);
                
                if (cells != null)
                {
                    chair = cells[0];
                    table = cells[1];
                    // The chair hides its avatar until sitDown shows it.
                    chair.setHideAvatar(true);
                    chair.setAvatar(this);
                    table.setTableReserved(true);
                    // Restarts step progress so movement begins at the start of the new path.
                    stepProgress = 0;
                    Board board = Board.currentBoard();
                    setPath(Vertex.make(x, 0, z), Vertex.make(chair.x / 120, 0, chair.z / 120), board.pathFinder());
                    reachedDestination = false;
                    state = AvatarState.WalkingToTable;
                    return true;
                }
            }
        }
        else
        {
            Log.d("Storm8", "Tried to find seat for avatar from invalid state");
        }
        return false;
    }
    
    /**
     * Schedules cleanTable after a 1.0 delay under a name keyed by this avatar's hashCode.
     */
    protected void setCleanTableTimer()
    {
        GameLoopTimerSelector timer = GameLoopTimerSelector.timerSelector("Avatar.cleanTable()" + this.hashCode(),
                                                                          new Runnable()
                                                                          {
                                                                              @Override
                                                                              public void run()
                                                                              {
                                                                              	cleanTable();
                                                                              }
                                                                          },
                                                                          1.0, 0, true);
        
        GameController.instance().addGameLoopTimerSelector(timer, true);
    }
    
    /**
     * Clearing isDoorOpen first keeps leaveRestaurant from scheduling a second close for the same
     * door.
     */
    protected void setCloseDoorTimer(float delay)
    {
        isDoorOpen = false;
        
        GameLoopTimerSelector timer = GameLoopTimerSelector.timerSelector("Avatar.closeDoor()" + this.hashCode(),
                                                                          new Runnable()
                                                                          {
                                                                              @Override
                                                                              public void run()
                                                                              {
                                                                                  closeDoor();
                                                                              }
                                                                          },
                                                                          delay, 0, true);
        
        GameController.instance().addGameLoopTimerSelector(timer, true);
    }
    
    public void setState(AvatarState state)
    {
        this.state = state;
    }
    
    /**
     * Only from WalkingToTable: faces the chair's rotation or the table, lets the chair show its
     * avatar while hiding the avatar's own view, and starts the wait for food at timeSeated.
     */
    protected void sitDown()
    {
        if (state == AvatarState.WalkingToTable)
        {
            state = AvatarState.WaitingForFood;
            if (chair.getItem().isRotatable())
            {
                // If the chair can be rotated then that's the
                // direction we should use for the orientation.
                avatarOrientation = chair.getItem().getRotation();
            }
            else
            {
                // If the chair cannot be rotated we should orient
                // the avatar towards the table.
                turnToCell(table);
            }
            
            chair.setHideAvatar(false);
            chair.refreshView();
            timeSeated = GameContext.instance().now();
            setHide(true);
            refreshView();
        }
        else
        {
            Log.d("Storm8", "Tried to sit avatar into chair from invalid state");
        }
    }
    
    /**
     * Only from Leaving: picks a door if none is known, paths from the current position to it,
     * releases the chair and switches to WalkingOut. Returns false with no usable door, and act()
     * then leaves at once.
     */
    protected boolean walkOut()
    {
        if (state == AvatarState.Leaving)
        {
            WallFeature wallFeature = (WallFeature) Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
            
            // Make sure we have a door.
            if (door == null)
            {
                door = wallFeature.findARandomUsableDoor();
            }
            
            if (door != null)
            {
                Vertex location = wallFeature.locationForDoor(door);
                reachedDestination = false;
                setHide(false);
                
                Vertex currentLocation = Vertex.make(x, 0, z);
                Vertex doorLocation = Vertex.make(location.x, 0, location.z);
				stepProgress = 0;
                setPath(currentLocation, doorLocation, Board.currentBoard().pathFinder());

                if (chair != null)
                {
                    chair.setAvatar(null);
                    chair.refreshView();
                    chair = null;
                }
                
                state = AvatarState.WalkingOut;
                return true;
            }
        }
        else
        {
            Log.d("Storm8", "Tried walking out from invalid state");
        }
        return false;
    }
    
    /**
     * Only the two moving states report walking.
     */
    @Override
    public boolean walking()
    {
        switch (state)
        {
            case WalkingToTable:
            case WalkingOut: return true;
            default:
                return false;
        }
    }
}
