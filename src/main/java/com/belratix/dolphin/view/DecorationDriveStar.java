/*
 * Keeps the map billboards of a decoration cell in step with the cell's state: the main texture
 * frame, a ready marker, a green tint while queued, and a water overlay that can bob through a
 * game-loop timer. refresh runs the updates in sequence, throttled by DECORATION_REFRESH_INTERVAL,
 * and the showing flags record what is displayed so billboards change only when the state changes.
 * The ready and water billboards are created lazily on first use, and the water timer must be
 * removed through clear or dealloc so the game loop stops calling animateWater.
 */
package com.belratix.dolphin.view;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.model.CellBase;

import java.util.Collections;
import java.util.List;

public class DecorationDriveStar extends FarmDriveStar
{
    /**
     * Minimum milliseconds between full refreshes: 32 by default, raised to 5000 on non-high-end
     * devices when ANIMAL_STORY is set, and ignored when FARM_STORY is set.
     */
    private int DECORATION_REFRESH_INTERVAL =  32;
    
    private static final String WATER_ANIMATION_TIMER_NAME = "DecorationDriveStar.animateWater";

    public DecorationDriveStar(DriveModel model) 
    {
        super(model);
        
        // Optimization: we need not update the decorations regularly.
        if (RootAppBase.ANIMAL_STORY() && GameContext.instance().isHighEndDevice() == 0) {
            DECORATION_REFRESH_INTERVAL = 5000;
        }
    }

    /**
     * Time of the last completed refresh in milliseconds; it starts at 0, so the first refresh is
     * never throttled.
     */
    private long lastRefreshTime;
    private boolean showingReady;
    private boolean showingQueued;
    private boolean showingWater;
    private FarmBillboardPrimitive readyBillboard;

	private FarmBillboardPrimitive waterBillboard;
	public boolean waterAnimationEnabled;
	/**
	 * Phase of the water bob in radians, seeded with cell.x + cell.z so neighboring cells bob out
	 * of step.
	 */
	private float bounceAnimation;
	
	
    @Override
    public BillboardPrimitive[] billboardList()  
    {
        // Only the main and construction-stage billboards are listed; the ready and water
        // billboards are not part of this list.
        return new BillboardPrimitive[] { billboard, constructableStageBillboard };
    }

    @Override
    public void clear() 
    {
        // The timer is removed before the parent clears, so the game loop no longer calls
        // animateWater for a cleared star.
        clearWaterAnimationTimerSelector();
        super.clear();
    }
    
    @Override
    public void dealloc() 
    {
        if (readyBillboard != null) {
            readyBillboard.dealloc();
            readyBillboard = null;
        }
        
        if (waterBillboard != null) {
            waterBillboard.dealloc();
            waterBillboard = null;
        }
        
        clearWaterAnimationTimerSelector();
        super.dealloc();
    }
    
    /**
     * Created on first call: the offset comes from this item's readyOffsetX and readyOffsetZ,
     * while size and texture come from the shared "ready" entry of driveStarData.
     */
    public FarmBillboardPrimitive readyBillboard()
    {
        if (readyBillboard == null) {
            StormHashMap readyBillboardData = GameContext.instance().driveStarData.getDictionary("ready", StormHashMap.EMPTY_MAP);
            readyBillboard = new FarmBillboardPrimitive(this);
            
            StormHashMap billboardData = this.itemView();
            readyBillboard.setOffset(billboardData.getFloat("readyOffsetX"), 0, billboardData.getFloat("readyOffsetZ"));
            
            readyBillboard.width  = readyBillboardData.getFloat("width");
            readyBillboard.height = readyBillboardData.getFloat("height");
            readyBillboard.setTextureFile(readyBillboardData.getString("texture"));
            readyBillboard.setLayer(150);
        }
        
        return readyBillboard;
    }
    
    public FarmBillboardPrimitive waterBillboard()
    {
        // Created hidden on first call; updateWaterState shows it only once the cell is watered.
        if (waterBillboard == null) {
            StormHashMap waterBillboardData = GameContext.instance().driveStarData.getDictionary("watered", StormHashMap.EMPTY_MAP);
            waterBillboard = new FarmBillboardPrimitive(this);
            waterBillboard.setOffset(Vertex.make(waterBillboardData.getFloat("offsetX"), 0, waterBillboardData.getFloat("offsetZ")));
            waterBillboard.width  = waterBillboardData.getFloat("width");
            waterBillboard.height = waterBillboardData.getFloat("height");
            waterBillboard.setTextureFile(waterBillboardData.getString("texture"));
            waterBillboard.priority = 6;
            waterBillboard.setLayer(150);
            waterBillboard.setHidden(true);
            
            CellBase cell = this.cell();
            bounceAnimation = cell.x + cell.z;
        }
        
        return waterBillboard;
    }
    
    /**
     * Run by the timer every 1/15 s: the phase grows by 0.5 rad per tick and the height is
     * 0.1·cos(phase), so the overlay moves between -0.1 and 0.1 and completes a cycle in about
     * 12.6 ticks, roughly 0.84 s.
     */
    private void animateWater()
    {
        StormHashMap waterBillboardData = GameContext.instance().driveStarData.getDictionary("watered", StormHashMap.EMPTY_MAP);
        float x = waterBillboardData.getFloat("offsetX");
        float z = waterBillboardData.getFloat("offsetZ");
        
        bounceAnimation += 0.5f;
        waterBillboard().setOffset(x, 0.1f * (float)java.lang.Math.cos(bounceAnimation), z);
        this.refresh();
    }
    
    public void clearWaterAnimationTimerSelector()
    {
        // The null check limits removal to once; the selector is removed from the game loop by its
        // name.
        if (waterAnimationTimerSelector != null) {
            GameController.instance().removeGameLoopTimerSelector(WATER_ANIMATION_TIMER_NAME);
            waterAnimationTimerSelector = null;
        }
    }
    
    GameLoopTimerSelector waterAnimationTimerSelector;
    
    private void updateWaterState()
    {
        boolean watered = cell().isWatered();
        // In Design display state the water overlay is hidden whatever the cell's watered state.
        if (CallCenter.getGameActivity().displayState() == GameActivityBase.GameDisplayState.Design) {
            watered = false;
        }
         
        // The hidden flag is changed only on a transition; the first transition also creates the
        // water billboard.
        if (showingWater != watered) {
            waterBillboard().setHidden(!watered);
            showingWater = watered;
        }
        
        // The timer exists only while the cell shows water and animation is enabled; in every
        // other case it is removed.
        if (watered && waterAnimationEnabled) {
            if (waterAnimationTimerSelector == null) {
                waterAnimationTimerSelector = GameLoopTimerSelector.timerSelector(WATER_ANIMATION_TIMER_NAME, new Runnable() {
                    @Override
                    public void run() {
                        animateWater();
                    }}, (double)(1.0f / 15.0f), (double)(1.0f / 15.0f), true);
                GameController.instance().addGameLoopTimerSelector(waterAnimationTimerSelector);
            }
        } else {
            if (waterAnimationTimerSelector != null) {
                clearWaterAnimationTimerSelector();
            }
        }
    }
    
    public void updateReadyState()
    {
        boolean ready = cell().canHarvest();
        // readyBillboard() runs only when the state has changed, because && short-circuits, and it
        // creates the billboard on first use; it never returns null, so the field used on the next
        // line is set.
        if (showingReady != ready && this.readyBillboard() != null) {
            readyBillboard.setHidden(!ready);
            showingReady = ready;
        }
    }

    public void updateColor()
    {
        boolean queued = cell().queued;
        // The tint is set only on a change: a queued cell gets RGBA 150, 255, 150, 200, a
        // translucent green, and otherwise opaque white.
        if (showingQueued != queued) {
            Color newColor;
            if (queued) {
                newColor = new Color(150, 255, 150, 200);
            } else {
                newColor = new Color(255, 255, 255, 255);
            }
            BillboardPrimitive drawBillboard = this.billboard();
            if (drawBillboard != null) {
                drawBillboard.color.set(newColor);
            }
            showingQueued = queued;
        }
    }
    
    public void updateBillboard()
    {
        FarmBillboardPrimitive currentBillboard = this.billboard();
        // Skipped while the cell is under construction and the construction stage is in use.
        if (billboard != null && !(cell().isUnderConstruction() && useConstructableStage())) {
            StormHashMap billboardData = this.itemView();
            currentBillboard.setOffset(billboardData.getFloat("offsetX"), 0, billboardData.getFloat("offsetZ"));
            List<?> textures = billboardData.getArray("textures", Collections.EMPTY_LIST);
            currentBillboard.width  = billboardData.getFloat("width");
            currentBillboard.height = billboardData.getFloat("height");
            if ((cell().getItem().flags & 0x100) != 0) {
                // Items with this flag pick a random texture frame.
                this.showingFrameId = (int)(Math.random() * textures.size());
            } else if (!this.isInAnimation()) {
                // While not animating, the texture is swapped only when the cell's frame differs
                // from the one shown; a frame past the end of the list uses "empty", so with 2
                // textures frame 2 shows "empty".
                int frameId = cell().frameId();
                if (this.showingFrameId != frameId) {
                    this.showingFrameId = frameId;
                    if (showingFrameId < textures.size()) {
                        currentBillboard.setTextureFile(textures.get(showingFrameId).toString());
                    }
                    else {
                        currentBillboard.setTextureFile("empty");
                    }
                }
            }
        }
    }
    
    @Override
    public void refresh()
    {
        // Outside Farm Story a refresh within the interval returns early unless moving or editing
        // mode is on; with a 5000 ms interval, a call 2000 ms after the last refresh does nothing.
        if (!RootAppBase.FARM_STORY()) {
            if ((System.currentTimeMillis() - lastRefreshTime) < DECORATION_REFRESH_INTERVAL) {
                if (!CallCenter.getGameActivity().inMovingEditingMode()) {
                    return;
                }
            }
        }
        this.updateBillboard();
        
        StormHashMap billboardData = this.itemView();
        if (billboardData.getBoolean("usesReady")) {
            this.updateReadyState();
        }
        
        this.updateColor();
        
        this.updateWaterState();
        
        super.refresh();
        // Recorded after the work, so the interval counts from the end of the last full refresh.
        lastRefreshTime = System.currentTimeMillis();
    }
}
