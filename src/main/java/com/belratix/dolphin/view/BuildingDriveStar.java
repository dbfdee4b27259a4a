/*
 * Draws a building cell in the drive scene as a main billboard plus two overlay billboards that
 * are created lazily: a status icon for harvest or an expired contract, and a water icon. refresh
 * updates the frame texture, the status, water visibility and the queue tint, then defers to the
 * parent. selfRefresh bobs any visible overlay by moving its vertical offset along a cosine. Both
 * are throttled to BUILDING_REFRESH_INTERVAL milliseconds unless the game is in moving/editing
 * mode, and each stamps its own last-run time only after its work. billboardList appends visible
 * overlays after the parent's entries, so the array needs spare slots.
 */
package com.belratix.dolphin.view;

import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ScreenShotActivity;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.GameContextBase;

import java.util.List;
import com.belratix.dolphin.controllers.helpers.GameMode;

public class BuildingDriveStar extends FarmDriveStar {

	/**
	 * Minimum milliseconds between refreshes; raised to 500 on low-end devices in the ANIMAL_STORY
	 * build.
	 */
	private int BUILDING_REFRESH_INTERVAL = 32;
	private long lastRefreshTime;
	private long lastSelfRefreshTime;
	
	public BuildingDriveStar(DriveModel parentArg) {
		super(parentArg);
		setRefreshFrequency(15);

		// Can lower high effect animations on low end devices for performance improvements
		if(RootAppBase.ANIMAL_STORY()) {
			if(GameContext.instance().isHighEndDevice() == 0) {
				BUILDING_REFRESH_INTERVAL = 500;
			}
		}
	}
	
  public int billboardList(BillboardPrimitive[] billboards) {
  	int ret = super.billboardList(billboards);
    // Hidden or never-created overlays are skipped, and the returned count includes any overlays
    // added here.
    if (statusBillboard != null && !statusBillboard.isHidden()) {
    	billboards[ret++] = statusBillboard;
    }
    if (waterBillboard != null && !waterBillboard.isHidden()) {
    	billboards[ret++] = waterBillboard;
    }
    return ret;
  }
  
  public boolean checkCanHarvest() {
  	GameContextBase context = GameContext.instance();
  	// Away from the home board this returns false without touching the canHarvest flag.
  	if (!context.isCurrentBoardHome()) return false;
  	Cell cell = cell();
  	
  	if(cell.canHarvest()) {
  		BillboardPrimitive statusBillboard = statusBillboard();
  		
  		// Has been just set
    	if (!canHarvest) {
    		canHarvest = true;

    		StormHashMap statusInfo = context.driveStarData.getDictionary("statusHarvest");
    		if (statusInfo != null) {
      		String textureFileArg = statusInfo.getString("texture");
      		statusBillboard.width = statusInfo.getFloat("width");
      		statusBillboard.height = statusInfo.getFloat("height");

    			// In these builds the offsets come from the item's own status view rather than the
    			// drive star data, while texture and size were already taken from statusHarvest.
    			if(RootAppBase.ZOO_STORY() || RootAppBase.ANIMAL_STORY()) {
    				StormHashMap statusView = cell().getItem().itemView.getDictionary("status", StormHashMap.EMPTY_MAP);
    				statusInfo = statusView;
    			}
    			
    			statusBillboard.setOffset(Vertex.make(statusInfo.getFloat("offsetX"), 0, statusInfo.getFloat("offsetZ")));
    			statusBillboard.setTextureFile(textureFileArg);
    		}
    	}
    	
    	// Show
    	statusBillboard.setHidden(false);
    	
  	} else {
  		
  		// Hide and set to false
  		canHarvest = false;
  	}

  	// The else branch only clears the flag and leaves the billboard as it is; updateStatus then
  	// sets its texture to "empty".
  	return canHarvest;
  }
  
  public boolean checkIsDead() {
  	GameContextBase context = GameContext.instance();
  	if (!context.isCurrentBoardHome()) return false;
  	Cell cell = cell();
  	
  	if(cell.isDead()) {
  		BillboardPrimitive statusBillboard = statusBillboard();
  		
  		// Has been just set
    	if(!isDead) {
    		isDead = true;

    		// Same pattern as checkCanHarvest, using the contractExpired entry and the isDead
    		// flag.
    		StormHashMap statusInfo = context.driveStarData.getDictionary("contractExpired");
    		if (statusInfo != null) {
      		String textureFileArg = statusInfo.getString("texture");
      		statusBillboard.width = statusInfo.getFloat("width");
      		statusBillboard.height = statusInfo.getFloat("height");

      		statusBillboard.setOffset(Vertex.make(statusInfo.getFloat("offsetX"), 0, statusInfo.getFloat("offsetZ")));
      		statusBillboard.setTextureFile(textureFileArg);
    		}
    	}
    	
    	// Show
    	statusBillboard.setHidden(false);
    	
  	} else {
  		
  		// Hide and set to false
  		isDead = false;
  	}

  	return isDead;
  }
  
  public void dealloc() {
    if (statusBillboard != null) {
      // Overlays are released before the parent's dealloc and nulled, so the lazy getters would
      // build fresh ones if called again.
      statusBillboard.dealloc();
      statusBillboard = null;
    }
    if (waterBillboard != null) {
      waterBillboard.dealloc();
      waterBillboard = null;
    }
    super.dealloc();
  }
  
  public void refresh() {    
	  	// Example: with interval 32 and the last refresh at 1000 ms, a call at 1020 returns early
	  	// unless in moving/editing mode, and a call at 1032 runs.
	  	if(System.currentTimeMillis() - lastRefreshTime < BUILDING_REFRESH_INTERVAL && !CallCenter.getGameActivity().inMovingEditingMode()) {
	  		return;	
	  	}
	  	// Order is frame texture, then status, water and tint, then the parent refresh.
	  	updateBillboard();
	  	updateStatus();
	  	updateWaterState();
	  	updateColor();
	    
	  	super.refresh();
	  	lastRefreshTime = System.currentTimeMillis();
  }
  
  public void selfRefresh() {
	  	if(System.currentTimeMillis() - lastSelfRefreshTime < BUILDING_REFRESH_INTERVAL && !CallCenter.getGameActivity().inMovingEditingMode()) {
	  		return;	
	  	}
	    // Do animation for the water if the building is watered
	    if(waterBillboard != null && !waterBillboard.isHidden()) {
		    Vertex offset = waterBillboard.originalOffset();
		    // The water phase advances 0.5 radians per accepted call and swings 0.10 above and
		    // below the original offset; it starts at the cell's x + z, so neighbouring buildings
		    // bob out of step.
		    waterBounceAnimation += 0.5F;  
		    offset.y = (float) (Math.cos(waterBounceAnimation) * 0.10);
		    waterBillboard.setOffset(offset);
	    
		    // The offset changed, so the scene is marked for redraw.
		    DriveEngine.currentScene.dirtyScene();
	    }
	    
	    // Do animation for the status billboard
	    if(statusBillboard != null && !statusBillboard.isHidden()) {
		    Vertex offset = statusBillboard.originalOffset();    
		    // The status phase speeds up as it grows, adding 0.09 plus 15% of itself; past PI it
		    // is cut by 10%, and past 2*PI it resets to 0. Example: 3.0 becomes 3.54, then 3.186
		    // after the cut, and stays.
		    statusBounceAnimation+=  0.09F + statusBounceAnimation * 0.15F;  
		    
		    if(statusBounceAnimation > Math.PI) {
		    	statusBounceAnimation-= 0.1F * statusBounceAnimation;
		    	if(statusBounceAnimation > Math.PI * 2.0) {
		    		statusBounceAnimation = (float) 0.0;
		    	}
		    }
		    offset.y = (float) (Math.cos(statusBounceAnimation) * 0.03);
		    statusBillboard.setOffset(offset);
	    
		    DriveEngine.currentScene.dirtyScene();
	    } 
	    
	    super.selfRefresh();
	    lastSelfRefreshTime = System.currentTimeMillis();
  }
  public boolean shouldAnimate() {
    // Returns false only for ANIMAL_STORY on a low-end device.
    if(RootAppBase.ANIMAL_STORY() && GameContext.instance().isHighEndDevice() == 0) {
      return false;
    }
    return true;
  }
  
  public boolean showStatus() {
    GameContextBase context = GameContext.instance();
    if (!context.isCurrentBoardHome()) {
      return false;
    }
    int mode = CallCenter.getGameActivity().mode;
    // Status stays hidden in the move, storage, sell and put-in-world modes, while the cell is
    // under construction or being added, and while the screenshot activity is current.
    boolean retval = (mode != GameMode.GameModeMove &&
        mode != GameMode.GameModeStorage &&
        mode != GameMode.GameModeSell &&
        mode != GameMode.GameModePutInWorld &&
        mode != GameMode.GameModePutInWorldForFree &&
        !cell().isUnderConstruction() &&
        !cell().isBeingAdded() &&
        !(AppBase.instance().currentActivity() instanceof ScreenShotActivity));
    return retval;
  }
  
  public boolean showWater() {
    int mode = CallCenter.getGameActivity().mode;
    // Unlike showStatus, this depends only on the game mode, not on the board or the construction
    // state.
    boolean retval = (mode != GameMode.GameModeMove &&
        mode != GameMode.GameModeSell &&
        mode != GameMode.GameModePutInWorld &&
        mode != GameMode.GameModePutInWorldForFree &&
        mode != GameMode.GameModeStorage );
    return retval;
  }
  
  private FarmBillboardPrimitive statusBillboard;
  
  private float statusBounceAnimation;
  
  public FarmBillboardPrimitive statusBillboard() {
    if (statusBillboard == null) {
      // The offset comes from the item's status view when present; otherwise it keeps its default.
      // The billboard starts hidden above the building layer, and the bounce phase starts at a
      // random value in [0, 6).
      StormHashMap viewInfo = cell().getItem().itemView.getDictionary("status");
      statusBillboard = new FarmBillboardPrimitive(this);
      if (viewInfo != null) {
        float offsetX = viewInfo.getFloat("offsetX");
        float offsetZ = viewInfo.getFloat("offsetZ");
        statusBillboard.setOffset(Vertex.make(offsetX, 0, offsetZ));
      }
      statusBillboard.setHidden(true);
      statusBillboard.setLayer(100); // leave room for building/ghost etc
      statusBillboard.priority = 10;
      // Grab the status to bounce
      statusBounceAnimation = (float) (Math.random() * 6);
    }
    
    return statusBillboard;
  }
  
  protected FarmBillboardPrimitive waterBillboard;
  private float waterBounceAnimation;
  protected boolean isDead = false;
  protected boolean canHarvest = false;
  protected boolean inQueue = false;
  
  public FarmBillboardPrimitive waterBillboard() {
    if (waterBillboard == null) {
      GameContextBase context = GameContext.instance();
      StormHashMap viewInfo = context.driveStarData.getDictionary("watered");
      waterBillboard = new FarmBillboardPrimitive(this);
      // The "watered" entry of the drive star data is read without a null check, so that entry
      // must exist before a water billboard is first requested.
      waterBillboard.setOffset(Vertex.make(viewInfo.getFloat("offsetX"), 0, viewInfo.getFloat("offsetZ")));
      waterBillboard.width = viewInfo.getFloat("width");
      waterBillboard.height = viewInfo.getFloat("height");
      waterBillboard.setTextureFile(viewInfo.getString("texture"));
      waterBillboard.setHidden(true);
      waterBillboard.setLayer(100); // leave room for building/ghost etc
      // Priority 9, against 10 for the status billboard, on the same layer.
      waterBillboard.priority = 9;
      
      // Grab the water animation values
      CellBase c = cell();
      waterBounceAnimation = c.x + c.z;
    }

    return waterBillboard;
  }
  
  public void updateColor() {
	  boolean q = cell().queued;
	  // The tint changes only when the queued state flips: queued cells get a green,
	  // semi-transparent tint (150, 255, 150, 200), and others return to opaque white.
	  if (q != inQueue){
		  inQueue = q;
		  if (inQueue) billboard().color.set(150, 255, 150, 200);
		  else billboard().color.set(255,255,255,255);
	  }
  }
  
  public void updateBillboard() {
  	Cell cell = cell();
  	if (!shouldUpdateBillboard()) return;
  	
  	shouldAnimate();
  	int frameId = cell.frameId();
	// The texture is reset only when the frame id changes; frames beyond the list clamp to the
	// last entry, e.g. frame 5 with 3 textures uses index 2, and no list clears the texture.
	if (frameId != showingFrameId) {
		showingFrameId = frameId;
		StormHashMap viewInfo = itemView();
		List textures = cell.getItem().itemView.getArray("textures");
		BillboardPrimitive billboard = billboard();
		if (billboard != null) {
			billboard.setupWithView(viewInfo, true);
			if (textures != null) {
				int size = textures.size();
				if (showingFrameId < size) {
					billboard.setTextureFile(textures.get(showingFrameId).toString());
				}
				else {
					billboard.setTextureFile(textures.get(size - 1).toString());
				}
			} else {
				billboard.setTextureFile(null);
			}
		}
	}
  }
  /**
   * update the billboard with normal/harvest icon depending on check status
   */
  public void updateStatus() {
  	// checkIsDead runs first and || short-circuits, so while the cell is dead checkCanHarvest is
  	// not called and canHarvest keeps its previous value.
  	if(checkIsDead() || checkCanHarvest()) {
    	
    	// Billboard
    	statusBillboard().setHidden(!showStatus());
    } else {
    	
    	// Hidden
    	statusBillboard().setTextureFile("empty");
    	
    }
  }
  /**
   * set/reset waterBillboard depending on the water status of the cell
   */
  public void updateWaterState() {
    // The water billboard is created only when it is about to be shown; if it was never created
    // there is nothing to hide.
    if (cell().isWatered() && showWater()) {
      // Show the water billboard
      waterBillboard().setHidden(false);
    } else if (waterBillboard != null) {
      // Hide the water billboard if needed
      waterBillboard.setHidden(true);
    }
  }
  
}
