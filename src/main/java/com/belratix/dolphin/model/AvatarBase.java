/*
 * Holds the position, facing and walking state that an avatar on a board shares with its
 * subclasses, and moves it along a grid path. setPath or setDirectPath fills the path and resets
 * pathTarget to 1, then each call to step advances x and z a fraction of the way between
 * consecutive path points and updates avatarOrientation from the movement. The path, pathTarget,
 * stepProgress and reachedDestination fields are shared across these calls. Several hooks such as
 * walking, act and isActive return fixed values here and only take effect when a subclass
 * overrides them.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AvatarBase extends com.belratix.dolphin.drive.DriveModel
{

  /**
   * Values match what item getRotation returns, so the same constants describe both item rotation
   * and avatar facing.
   */
  public static final int ROTATION_SW = 0;
  public static final int ROTATION_SE = 1;
  public static final int ROTATION_NE = 2;
  public static final int ROTATION_NW = 3;

  public static enum AvatarEmotionState
  {
    None, Happy, Unhappy, Waiting, WaitingForDrink, Thinking, NoMirror, NoChangingRoom,
  }

  protected PathFinder.Path path = new PathFinder.Path();
  public AvatarEmotionState emotionState = AvatarEmotionState.None;
  public boolean hide;
  public float x;
  public float z;
  public int avatarOrientation;
  protected Item item;
  protected int itemId;
  /**
   * Fraction from 0 to 1 of the way from point pathTarget - 1 to point pathTarget; reset to 0 each
   * time a point is reached.
   */
  protected float stepProgress;
  protected float stepSize;
  /**
   * Index of the path point being walked toward; step clamps it to the last index on arrival.
   */
  protected int pathTarget;
  protected boolean reachedDestination;
  /**
   * Fraction of a segment added by the most recent step, stepSize divided by the segment length.
   */
  public float lastTravelDistance;

  public HashMap<String, ArrayList<StormHashMap>> animationTimings;
  public String action;

  /**
   * With no app constants stepSize stays 0, so step never advances stepProgress and the avatar
   * stays at the segment start.
   */
  public AvatarBase()
  {
    if (GameContext.instance().appConstants != null)
    {
      // Lower-end devices in ANIMAL_STORY mode take three times the step, so the avatar covers the
      // same path in a third of the steps.
      if (RootAppBase.ANIMAL_STORY() && GameContext.instance().isHighEndDevice() == 0)
      {
        this.stepSize = GameContext.instance().appConstants.avatarStepSize * 3;
      }
      else
      {
        this.stepSize = GameContext.instance().appConstants.avatarStepSize;
      }
    }
    else
    {
      this.stepSize = 0;
    }
  }

  public void tapped()
  {
  }

  public void randomizeType()
  {
  }

  /**
   * Converts the item's pixel position to grid cells by integer division by 120 and offsets by its
   * width or height in cells, giving the cell in front of the item. Example: x 240, z 360, height
   * 120, rotation SW gives cell (2, 0, 4).
   */
  public static Vertex locationToFaceCell(CellBase source)
  {
    int x = 0, z = 0;

    switch (source.getItem().getRotation())
    {
      case ROTATION_SW:
        x = source.x / 120;
        z = source.z / 120 + source.getItem().height / 120;
        break;
      case ROTATION_SE:
        x = source.x / 120 + source.getItem().width / 120;
        z = source.z / 120;
        break;
      case ROTATION_NE:
        x = source.x / 120;
        z = source.z / 120 - source.getItem().height / 120;
        break;
      case ROTATION_NW:
        x = source.x / 120 - source.getItem().width / 120;
        z = source.z / 120;
        break;
    }

    return Vertex.make(x, 0, z);
  }

  /**
   * Places the avatar on the same cell that locationToFaceCell computes and sets the opposite
   * orientation so it faces the item, e.g. an SW item makes the avatar face NE.
   */
  public void setLocationToFaceCell(CellBase source)
  {
    switch (source.getItem().getRotation())
    {
      case ROTATION_SW:
        this.x = source.x / 120;
        this.z = source.z / 120 + source.getItem().height / 120;
        this.avatarOrientation = ROTATION_NE;
        break;
      case ROTATION_SE:
        this.x = source.x / 120 + source.getItem().width / 120;
        this.z = source.z / 120;
        this.avatarOrientation = ROTATION_NW;
        break;
      case ROTATION_NE:
        this.x = source.x / 120;
        this.z = source.z / 120 - source.getItem().height / 120;
        this.avatarOrientation = ROTATION_SW;
        break;
      case ROTATION_NW:
        this.x = source.x / 120 - source.getItem().width / 120;
        this.z = source.z / 120;
        this.avatarOrientation = ROTATION_SE;
        break;
    }
  }

  public List<String> getTextures()
  {
    return new ArrayList<String>();
  }

  protected void openDoorToEnter(boolean enter)
  {
  }

  public boolean processActionAnimation()
  {
    return false;
  }

  /**
   * Builds the timings once from the item's map and caches them; an empty result is not cached, so
   * the method returns null and rebuilds on the next call.
   */
  public HashMap<String, ArrayList<StormHashMap>> animationTimings()
  {
    if (this.animationTimings == null)
    {
      StormHashMap aMap = (StormHashMap) this.item().animationTimings;
      assert (aMap != null);

      HashMap<String, ArrayList<StormHashMap>> animTimes = new HashMap<String, ArrayList<StormHashMap>>();

      if (aMap != null)
      {
        float defaultDuration = aMap.getFloat("defaultDuration");

        for (String key : aMap.keySet())
        {
          if (key.equals("defaultDuration"))
          {
            continue;
          }

          ArrayList<StormHashMap> array = (ArrayList<StormHashMap>) aMap.getArray(key);

          if (array.size() == 0)
          {
            continue;
          }

          // Only the first entry decides the mode: a positive frames count replaces the listed
          // entries with generated ones. Example: frames 3 and defaultDuration 0.1 give frame ids
          // 0, 1, 2, each lasting 0.1.
          StormHashMap arrayItem = array.get(0);
          int frames = arrayItem.getInt("frames");

          ArrayList<StormHashMap> frameList = new ArrayList<StormHashMap>(frames);

          if (frames > 0)
          {
            for (int i = 0; i < frames; i++)
            {
              StormHashMap framemap = new StormHashMap();
              framemap.put("frameId", i);
              framemap.put("duration", defaultDuration);
              frameList.add(framemap);
            }
          }
          else
          {
            // Listed entries are kept as given and missing duration or frameId is written into
            // those same maps.
            for (Object obj : array)
            {
              StormHashMap frameMap = (StormHashMap) obj;
              if (frameMap.get("duration") == null)
              {
                frameMap.put("duration", defaultDuration);
              }
              if (frameMap.get("frameId") == null)
              {
                frameMap.put("frameId", 0);
              }
              frameList.add(frameMap);
            }
          }

          animTimes.put(key, frameList);
        }
      }

      if (animTimes.size() > 0)
      {
        this.animationTimings = animTimes;
      }
    }

    return this.animationTimings;
  }
  
  /**
   * Returns the last path point with the point's y used as z, or the origin when the path is
   * empty.
   */
  public Vertex getPathDestination()
  {
    Vertex vertex = com.belratix.dolphin.drive.geometry.Vertex.make(0,0,0);
    
    if (path.points.size() != 0)
    {
      PathFinder.PathPoint last = path.get(path.points.size() - 1);
      vertex.x = last.x;
      vertex.z = last.y;
    }
    
    return vertex;  
  }

  public void reset()
  {
    this.associatedBoard = null;
  }
  private Board associatedBoard;

  public final Board associatedBoard()
  {
    return this.associatedBoard;
  }

  public final void setAssociatedBoard(Board associatedBoard)
  {
    this.associatedBoard = associatedBoard;
  }

  public boolean isActive()
  {
    return false;
  }

  public boolean isPromoter()
  {
    return false;
  }

  /**
   * Scales the caller's start and finish in place and divides again when adding, so the stored
   * points are in the original units while the passed vertices keep the scaled values. The path
   * holds finish first, then start.
   */
  public boolean setDirectPath(Vertex start, Vertex finish, com.belratix.dolphin.drive.PathFinder pathFinder)
  {
    // scale vertices to grid ratio
    start.x *= pathFinder.gridRatio();
    start.z *= pathFinder.gridRatio();
    finish.x *= pathFinder.gridRatio();
    finish.z *= pathFinder.gridRatio();

    // set initial target
    this.pathTarget = 1;

    // clear current path
    path.clear();

    // fill with 2 points path
    path.add(finish.x / pathFinder.gridRatio(), finish.z / pathFinder.gridRatio());
    path.add(start.x / pathFinder.gridRatio(), start.z / pathFinder.gridRatio());

    // validate path
    if (path.points.size() < 2)
    {
      path.clear();
      return false;
    }

    return true;
  }
  
  /**
   * Like setDirectPath, this scales the caller's vertices in place before searching.
   */
  public boolean setPath(Vertex start, Vertex finish, com.belratix.dolphin.drive.PathFinder pathFinder)
  {
    // scale vertices to grid ratio
    start.x *= pathFinder.gridRatio();
    start.z *= pathFinder.gridRatio();
    finish.x *= pathFinder.gridRatio();
    finish.z *= pathFinder.gridRatio();

    // disable collision on start & end locations
    boolean saveStart = pathFinder.getMap((int) start.x, (int) start.z);
    boolean saveFinish = pathFinder.getMap((int) finish.x, (int) finish.z);
    pathFinder.setMap((int) start.x, (int) start.z, false);
    pathFinder.setMap((int) finish.x, (int) finish.z, false);

    // set initial target
    this.pathTarget = 1;

    // perform search
    boolean ret = pathFinder.findPath(start.x, start.z, finish.x, finish.z, path);

    if (!ret)
    {
      if (start.x == finish.x && start.z == finish.z)
      {
        // generate direct path based on current position
        path.clear();

        if (finish.z != start.z)
        {
          path.add(finish.x / pathFinder.gridRatio(), finish.z / pathFinder.gridRatio());
        }
        if (finish.x != start.x)
        {
          path.add(start.x / pathFinder.gridRatio(), start.z / pathFinder.gridRatio());
        }

        if (path.points.size() == 0)
        {
          path.clear();
        }
        else
        {
          ret = true;
        }
      }
    }

    pathFinder.setMap((int) start.x, (int) start.z, saveStart);
    pathFinder.setMap((int) finish.x, (int) finish.z, saveFinish);

    return ret;
  }

  /**
   * Each call moves one tick along the current segment. Example: stepSize 0.1 on a segment of
   * length 2 adds 0.05, so the segment takes 20 calls. Returns true when the avatar moved.
   */
  public boolean step()
  {
    boolean result = false;

    if (this.walking() && !this.reachedDestination)
    {
      if (path.points.size() >= 2)
      {
        PathFinder.PathPoint targetPoint = path.get(pathTarget);
        PathFinder.PathPoint previousPoint = path.get(pathTarget - 1);

        float adjustedTravelSpeed = (float) stepSpeedAdjustment(targetPoint, previousPoint);

        // A zero-length segment would divide by zero, so its length is treated as 1.
        if (adjustedTravelSpeed == 0.0f)
        {
          adjustedTravelSpeed = 1.0f;
        }

        this.lastTravelDistance = this.stepSize / adjustedTravelSpeed;
        this.stepProgress += this.lastTravelDistance;

        float previousX = this.x;
        float previousZ = this.z;

        // On reaching the target the avatar snaps onto the point, which removes any overshoot of
        // stepProgress past 1.
        if (this.stepProgress >= 1.0f)
        {
          this.stepProgress = 0.0f;
          this.pathTarget++;

          this.x = (float) targetPoint.x;
          this.z = (float) targetPoint.y;

          if (pathTarget < path.points.size())
          {
            path.get(pathTarget);
            path.get(pathTarget - 1);
          }
        }
        else
        {
          this.x = (float) (previousPoint.x + ((targetPoint.x - previousPoint.x) * this.stepProgress));
          this.z = (float) (previousPoint.y + ((targetPoint.y - previousPoint.y) * this.stepProgress));
        }

        //Determine direction based on the movement of this step
        float horizontal = this.x - previousX;
        float vertical = this.z - previousZ;
        if (horizontal > 0 && vertical < 0)
        {
          this.avatarOrientation = ROTATION_SE;
        }
        else if (horizontal < 0 && vertical > 0)
        {
          this.avatarOrientation = ROTATION_SW;
        }
        else if (horizontal > 0 && vertical > 0)
        {
          this.avatarOrientation = ROTATION_SE;
        }
        else if (horizontal < 0 && vertical < 0)
        {
          this.avatarOrientation = ROTATION_NE;
        }
        else if (Math.abs(horizontal) > Math.abs(vertical))
        {
          //horizontality over verticality
          if (this.x > previousX)
          {
            this.avatarOrientation = ROTATION_SE;
          }
          else if (this.x < previousX)
          {
            this.avatarOrientation = ROTATION_NW;
          }
        }
        else
        {
          //verticality over horizontality
          if (this.z > previousZ)
          {
            this.avatarOrientation = ROTATION_SW;
          }
          else if (this.z < previousZ)
          {
            this.avatarOrientation = ROTATION_NE;
          }
        }

        // Arrival clamps pathTarget to the last point, so further calls stop at the
        // reachedDestination check.
        if (this.pathTarget >= path.points.size())
        {
          this.pathTarget = path.points.size() - 1;
          this.reachedDestination = true;

          ((com.belratix.dolphin.view.AvatarDriveStarBase) this.associatedView).forceAvatarUpdate();
        }

        result = true;
      }
      else
      {
        // A path with fewer than two points has nowhere to walk, so it counts as arrived at once.
        this.reachedDestination = true;
      }
    }

    return result;
  }

  /**
   * Euclidean distance between the two points, which step uses as the segment length.
   */
  public double stepSpeedAdjustment(PathFinder.PathPoint targetPoint, PathFinder.PathPoint previousPoint)
  {
    float x = targetPoint.x - previousPoint.x;
    float z = targetPoint.y - previousPoint.y;

    return Math.sqrt(x * x + z * z);
  }
  
  /**
   * Compares the avatar's grid position with the cell's pixel bounds divided by 120 and turns
   * toward the first side that matches, checked in the order left, above, right.
   */
  public void turnToCell(CellBase cell)
  {
    //Nothing to update when there is no path
    if(this.path.points.size() == 0)
    {
      return;
    }
    
    float avatarX = this.x;
    float avatarZ = this.z;
    int cellX = cell.x;
    int cellZ = cell.z;
    
    if(avatarX < cellX / 120)
    {
      this.avatarOrientation = ROTATION_SE;
    }
    else if(avatarZ < cellZ / 120)
    {
      this.avatarOrientation = ROTATION_SW;
    }
    else if(avatarX >= (cellX + cell.getItem().width) / 120)
    {
      this.avatarOrientation = ROTATION_NW;
    }
    else
    {
      this.avatarOrientation = ROTATION_NE;
    }
  }
    
  /**
   * Picks a facing from the relative position of the other avatar. Example: at (1, 1) facing
   * another at (2, 3) gives SE; from (3, 1) gives SW.
   */
  public void turnToAvatar(AvatarBase avatar)
  {
    float avatarX = this.x;
    float avatarZ = this.z;
    float otherX = avatar.x;
    float otherZ = avatar.z;
    
    if(avatarX < otherX)
    {
      if (avatarZ <= otherZ)
      {
        this.avatarOrientation = ROTATION_SE;
      }
      else
      {
        this.avatarOrientation = ROTATION_NE;
      }
    }
    else if(avatarX == otherX)
    {
      if (avatarZ <= otherZ)
      {
        this.avatarOrientation = ROTATION_SW;
      }
      else
      {
        this.avatarOrientation = ROTATION_NE;
      }
    }
    else
    {
      if (avatarZ < otherZ)
      {
        this.avatarOrientation = ROTATION_SW;
      }
      else
      {
        this.avatarOrientation = ROTATION_NW;
      }
    }
  }
  
  public boolean act()
  {
    return false;
  }
  
  /**
   * An itemId of 0 means no item. Otherwise the item is loaded on first use and cached, and the
   * cached object is kept even if itemId later changes.
   */
  public Item item()
  {
    if (this.itemId == 0)
    {
      return null;
    }

    if (this.item == null)
    {
      this.item = ItemBase.loadById(this.itemId);
    }

    return this.item;
  }
  
  public boolean walking()
  {
    return false;
  }
  
  public boolean isTappable()
  {
    return false;
  }
  public boolean hide()
  {
    return hide;
  }
  public int avatarOrientation()
  {
    return avatarOrientation;
  }
  
  public boolean inFight()
  {
    return false;
  }
  
  public void setHide(boolean inHide)
  {
      hide = inHide;
  }  
}
