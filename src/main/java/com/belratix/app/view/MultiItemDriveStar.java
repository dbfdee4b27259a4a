/*
 * Draws a cell that holds a primary item and a secondary item attached to it, using up to six
 * billboards: the primary item image, a primary status icon, the secondary item image, a secondary
 * status icon, a gold halo behind the secondary item, and a water marker. Each billboard is built
 * lazily by its accessor, which caches it in a field, so later calls reuse the same object. While
 * the cell is not under construction, refresh runs the update methods in a fixed order before the
 * base refresh. Those methods keep "showing" fields (frame indices, the last secondary id,
 * visibility flags) so textures are only reset when something changed. updateSecondaryHalo reads
 * secondaryFrameShowing, so it must run after updateSecondaryFrame, as refresh does. dealloc
 * releases and frees every billboard field.
 */
package com.belratix.app.view;

import android.util.Log;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.view.FarmBillboardPrimitive;
import com.belratix.dolphin.view.FarmDriveStar;

import java.util.List;

public class MultiItemDriveStar extends FarmDriveStar {

	protected FarmBillboardPrimitive primaryItemBB;
	protected FarmBillboardPrimitive primaryStatusBB;
	protected FarmBillboardPrimitive secondaryItemBB;
	protected FarmBillboardPrimitive secondaryStatusBB;
	protected FarmBillboardPrimitive secondaryHalo;
	protected boolean secondaryHaloVisible;
	/**
	 * Frame index the halo texture was last chosen for; -1 means none yet, so the first visible
	 * update always sets a texture.
	 */
	protected int secondaryHaloFrameShowing = -1;
	protected FarmBillboardPrimitive waterBillboard;
	/**
	 * Secondary item id whose offsets were last applied; -1 makes the first updateSecondaryFrame
	 * recompute all secondary offsets.
	 */
	protected int secondaryId = -1;
	protected int secondaryFrameShowing = -1;
	protected int primaryFrameShowing = -1;
	/**
	 * Starts false, which matches waterBillboard being created hidden, so only a change to watered
	 * has to touch the billboard.
	 */
	protected boolean showingWater = false;

	public MultiItemDriveStar(DriveModel driveModel) {
		super(driveModel);

	}	

	/**
	 * Reads the base offsets from data and shifts them by how many 120-unit steps the primary item
	 * is wider than tall, using integer division that truncates toward zero. Width 360 and height
	 * 120 give 2, so offsetX grows by 1.2; width 120 and height 360 give -2, so offsetZ grows by
	 * 1.2; a square item gives 0 and changes neither, since the else branch then subtracts zero.
	 */
	protected Vertex adjustOffsetWithAttachedItem(StormHashMap data, Item curItem){
		float offsetX = data.getFloat("offsetX");
		float offsetZ = data.getFloat("offsetZ");
		int numSlotDiff = (curItem.width - curItem.height)/120;
		if (numSlotDiff > 0) {
			offsetX += numSlotDiff * 0.6f;
		} else {
			offsetZ -= numSlotDiff * 0.6f;
		}
		return Vertex.make(offsetX, 0f, offsetZ);
	}
	
	/**
	 * Packs the visible billboards at the front of a six-slot array in draw order (primary item,
	 * secondary item, primary status, secondary status, construction stage, then scaffolding) and
	 * leaves the remaining slots null for the caller to stop at.
	 */
	public BillboardPrimitive[] billboardList(){
		int i=0;
		BillboardPrimitive[] boards = new BillboardPrimitive[6];
		if(primaryItemBB != null && !primaryItemBB.isHidden()){
			boards[i++] = primaryItemBB;			
		}
		
		if(secondaryItemBB != null && !secondaryItemBB.isHidden()){
			boards[i++] = secondaryItemBB;			
		}
		
		if(primaryStatusBB != null && !primaryStatusBB.isHidden()){
			boards[i++] = primaryStatusBB;			
		}

		if(secondaryStatusBB != null && !secondaryStatusBB.isHidden()){
			boards[i++] = secondaryStatusBB;			
		}
		
		if(constructableStageBillboard != null && !constructableStageBillboard.isHidden()) {
			boards[i++] = constructableStageBillboard;
		}
		
		if(constructableScaffolding != null) {
			for (BillboardPrimitive board : constructableScaffolding) {
				// The five fixed billboards can fill at most five slots, so only scaffolding can
				// run past six; the list is then returned as it stands after logging.
				if(i >= 6) {
					Log.d("Storm8", "MultiItemDriveStar tried to include more billboards than MAX_BILLBOARD_COUNT");
					return boards;
				}
				
				if(!board.isHidden()){
					boards[i++] = board;			
				}
			}
		}
		
		return boards;
	}
	

	/**
	 * Each billboard is released by its owner, freed and set to null, so any later accessor call
	 * would build a new one; the base class is torn down last.
	 */
	public void dealloc(){
		if (primaryItemBB != null) {
			primaryItemBB.ownerRelease();			
			primaryItemBB.dealloc();
			primaryItemBB = null;
		}
		if (primaryStatusBB != null) {
			primaryStatusBB.ownerRelease();			
			primaryStatusBB.dealloc();
			primaryStatusBB = null;
		}
		if (secondaryItemBB != null) {
			secondaryItemBB.ownerRelease();			
			secondaryItemBB.dealloc();
			secondaryItemBB = null;
		}
		if (secondaryStatusBB != null) {
			secondaryStatusBB.ownerRelease();			
			secondaryStatusBB.dealloc();
			secondaryStatusBB = null;
		}
		if (secondaryHalo != null) {
			secondaryHalo.ownerRelease();
			secondaryHalo.dealloc();
			secondaryHalo = null;
		}
	
		if (waterBillboard != null) {
			waterBillboard.ownerRelease();			
			waterBillboard.dealloc();
			waterBillboard = null;
		}
		super.dealloc();
	}

	/**
	 * Under construction the halo gets priority 3 and uses the stage halo texture, or the corner
	 * scaffold texture with "s8i" replaced by "s8h", or "empty". Otherwise it gets priority 2 and
	 * the first entry of the item's haloTextures, or "empty" when that list is missing or empty.
	 */
	public String haloTexture() {		
		if(cell().isUnderConstruction()) {
			if(useConstructableStage()) {
				halo().priority = 3;
				return constructableStageHaloTexture();
			}
			StormHashMap itemView = constructableScaffoldingItemView();
			halo().priority = 3;
			if(itemView != null && itemView.getString("cornerScaffold") != null) {
				String texture = itemView.getString("cornerScaffold");
				texture = texture.replaceAll("s8i", "s8h");
				return texture;
			}
			return "empty";
		} else {
			List array = cell().getItem().itemView.getArray("haloTextures");
			halo().priority = 2;
			if (array == null || array.size() == 0) {
				return "empty";
			} else {
				return array.get(0).toString();
			}
		}
	}

    /**
     * Built from the primary item's view data; a width or height of 0 leaves the billboard's own
     * size, and the first "textures" entry must exist because it is read without a check.
     */
    public FarmBillboardPrimitive primaryItemBB() {
        if (primaryItemBB == null) {
		    StormHashMap data = itemView();
		    primaryItemBB = new FarmBillboardPrimitive(this);
		    
		    float offsetX = data.getFloat("offsetX");
		    float offsetZ = data.getFloat("offsetZ");
		    float width = data.getFloat("width");
		    float height = data.getFloat("height");		    
		    
		    primaryItemBB.setOffset(Vertex.make(offsetX, 0f, offsetZ));
		    if (width != 0) {
		    	primaryItemBB.setWidth(width);
		    }
		    if (height != 0) {
		    	primaryItemBB.setHeight(height);
		    }
		    primaryItemBB.setTextureFile(data.getArray("textures").get(0).toString());
		    primaryItemBB.priority = 1;
		    primaryItemBB.setLayer(100);
        }
	    return primaryItemBB;
    }
    
    /**
     * Only placement is set here, with the status offset shifted for the item's footprint; the
     * texture and visibility come from updatePrimaryStatus.
     */
    public FarmBillboardPrimitive primaryStatusBB(){
    	if(primaryStatusBB == null){
    		StormHashMap data = itemView().getDictionary("status");
    		primaryStatusBB = new FarmBillboardPrimitive(this);
    		primaryStatusBB.priority = 4;
    		
    		if(data != null){
    			Vertex offset = adjustOffsetWithAttachedItem(data, cell().getItem());
    			primaryStatusBB.setOffset(offset);
    		}
    		primaryStatusBB.setLayer(100);
    	}
    	
    	return primaryStatusBB;
    }
    
    public void refresh() {
    	if (!cell().isUnderConstruction()) {
    		updatePrimaryFrame();
    		updateSecondaryFrame();
    		updateSecondaryHalo();
    		updatePrimaryStatus();
    		updateSecondaryStatus();
    		updateWaterState();
    	}
    	super.refresh();
    }

    /**
     * A gold color (255, 215, 0) scaled by 1.1 in x and y, with priority 0, so it sits as an
     * outline behind the secondary item at the same offset and size.
     */
    public FarmBillboardPrimitive secondaryHalo() {
        if (secondaryHalo == null) {
		    secondaryHalo = new FarmBillboardPrimitive(this);
		    secondaryHalo.setColor(new Color(255, 215, 0, 255));
		    secondaryHalo.setScale(Vertex.make(1.1f, 1.1f, 0));
		    secondaryHalo.priority = 0;
		    secondaryHalo.setLayer(100);
		    StormHashMap viewData = cell().getSecondaryItem().itemView;
		    if (viewData != null) {
		    	Vertex offset = adjustOffsetWithAttachedItem(viewData, cell().getItem());
		    	secondaryHalo.setOffset(offset);
		    	secondaryHalo.setWidth(viewData.getFloat("width"));
		    	secondaryHalo.setHeight(viewData.getFloat("height"));
		    }
        }
	    return secondaryHalo;
    }
    
	/**
	 * The offset comes from the secondary item's view data but is shifted by the primary item's
	 * footprint, because the secondary item sits on the primary one.
	 */
	public FarmBillboardPrimitive secondaryItemBB() {
		if (secondaryItemBB == null) {
		    secondaryItemBB = new FarmBillboardPrimitive(this);
		    secondaryItemBB.priority = 3;
		    secondaryItemBB.setLayer(100);
		    StormHashMap viewData = cell().getSecondaryItem().itemView;
		    if (viewData != null) {
		    	Vertex offset = adjustOffsetWithAttachedItem(viewData, cell().getItem());
		    	secondaryItemBB.setOffset(offset);
		    }
		}
	    return secondaryItemBB;
	}

	/**
	 * Starts hidden and gets an offset only when a secondary item is present (id not 0);
	 * updateSecondaryFrame sets it again when the secondary item changes.
	 */
	public FarmBillboardPrimitive secondaryStatusBB() {
		if(secondaryStatusBB == null){
		    secondaryStatusBB = new FarmBillboardPrimitive(this);
		    secondaryStatusBB.priority = 5;
		    secondaryStatusBB.setHidden(true);
		    secondaryStatusBB.setLayer(100);
    		
		    if (cell().getSecondaryItem().id != 0){
        		StormHashMap data = cell().getSecondaryItem().itemView.getDictionary("status");
        		if(data != null){
	    			Vertex offset = adjustOffsetWithAttachedItem(data, cell().getItem());
        			secondaryStatusBB.setOffset(offset);
        		}
		    }
		}
    	return secondaryStatusBB;
	}

	/**
	 * Status icons appear only outside market-tab mode, on the player's own board, and when the
	 * cell is not under construction.
	 */
	protected boolean showActionIcon(){
		return !CallCenter.getGameActivity().isMarketTabMode() && !GameContext.instance().isCurrentBoardForeign() 
				&& !cell().isUnderConstruction();
	}

		/**
		 * The frame is always 0, so the texture is set once, when primaryFrameShowing moves from
		 * -1 to 0.
		 */
		protected void updatePrimaryFrame() {
			int frame = 0;
			if (primaryFrameShowing != frame) {
				primaryFrameShowing = frame;
				List<?> array = cell().getItem().itemView.getArray("textures");
				primaryItemBB().setTextureFile(array.get(frame).toString());
			}
		}

		protected void updatePrimaryStatus(){
			if (!showActionIcon()) {
				primaryStatusBB().setHidden(true);
				return;
			}
			
			CellBase cell = this.cell();
        	
			// An empty stove (secondary id 0) shows the factoryReady icon; every other case hides
			// the primary status.
			if(cell.getItem().isStove() && cell.getSecondaryItem().id == 0 ){
				primaryStatusBB().setHidden(false);
				String texture = GameContext.instance().driveStarData.getDictionary("factoryReady").getString("texture");
				primaryStatusBB().setTextureFile(texture);
			}else{
				primaryStatusBB().setHidden(true);
			}
		}
		
		protected void updateSecondaryFrame() {
			Cell cell = this.cell();
			// A new secondary item resets secondaryFrameShowing to -1, so its texture is loaded
			// below even if the frame number matches the old item's.
			if (secondaryId != cell.secondaryItemId) {
				secondaryId = cell.secondaryItemId;
				secondaryFrameShowing = -1;
				
				StormHashMap viewData = cell.getSecondaryItem().itemView;
				if (viewData != null) {
					Vertex offset = adjustOffsetWithAttachedItem(viewData, cell().getItem());
					secondaryItemBB().setOffset(offset);
					secondaryHalo().setOffset(offset);
					secondaryHalo().setWidth(viewData.getFloat("width"));
					secondaryHalo().setHeight(viewData.getFloat("height"));
					
					StormHashMap data = viewData.getDictionary("status");
					if (data != null){
						offset = adjustOffsetWithAttachedItem(data, cell().getItem());
						secondaryStatusBB().setOffset(offset);
					}
				}
			}
			
			// Frame choice: a factory shows 0 before preprocessing ends or at 0 percent, 1 while
			// percentCompleted is below 1, 6 with the withered texture when dead, and 2 when done.
			// A counter shows 3, a dirty cell 5, and anything else 4. For example, a factory with
			// preprocessing done at 0.5 gets frame 1.
			int frame = 1;
			if (cell.getSecondaryItem().id != 0 && !CallCenter.getGameActivity().isMarketTabMode()) {
				secondaryItemBB().setHidden(false);
				if (cell.getItem().isFactory()) {
					if (!cell.isPreprocessingCompleted() || cell.percentCompleted() == 0) {
						frame = 0;
					}
					else if (cell.percentCompleted() < 1) {
						frame = 1;
					}
					else if (cell.isDead()) {
						secondaryItemBB().setTextureFile(cell().getSecondaryItem().itemView.getString("witheredTexture"));
						frame = 6;
					} else {
						frame = 2;
					}
					
				} else if (cell.getItem().isCounter()){
					frame = 3;
				} else if((cell.flags & Cell.CELL_FLAG_DIRTY) != 0){
					frame = 5;
				} else {
					frame = 4;
				}
				
				if (frame != secondaryFrameShowing) {
					secondaryFrameShowing = frame;
					List array = cell.getSecondaryItem().itemView.getArray("textures");
					// A frame past the end of the item's texture list, or a missing list, shows
					// "empty".
					if (array != null && frame < array.size()) {						
						secondaryItemBB().setTextureFile(array.get(frame).toString());
						// Reaching the finished frame on the cell the confirm model is attached to
						// removes its pending show-actions suggestion.
						if (frame == 2 && cell() == ConfirmModel.instance().getAttachedCell() &&
								ConfirmModel.instance().getSuggestedMode() == GameMode.GameModeShowActions) {
							ConfirmModel.instance().removeSuggestion();
						}
					}else{
						secondaryItemBB().setTextureFile("empty");
					}
				}
			} else {
				secondaryItemBB().setHidden(true);
			}
		}
		
		/**
		 * The halo is hidden when there is no secondary item or in market-tab mode, and shown only
		 * when this cell is the selected cell. When shown, it uses the haloTextures entry at the
		 * secondary item's current frame, the withered halo texture for frame 6 if the list is too
		 * short, and "empty" otherwise.
		 */
		public void updateSecondaryHalo() {
			
			CellBase cell = cell();
						
			if (cell == null || cell.getSecondaryItem().id == 0 
					|| CallCenter.getGameActivity().isMarketTabMode()) {
				secondaryHalo().setHidden(true);
				secondaryHaloVisible = false;
				return;
			}
			
			boolean visible = false;
			Cell selectedCell = GameController.instance().selectedCell;
			if (selectedCell != null) {
				if (cell() == selectedCell) {
					visible = true;
				}
			}
			
			// Nothing to do when both the visibility and the item frame are unchanged since the
			// last update.
			if (visible == secondaryHaloVisible && secondaryHaloFrameShowing == secondaryFrameShowing) {
				return;
			}
			
			secondaryHalo().setHidden(!visible);
			secondaryHaloVisible = visible;
			secondaryHaloFrameShowing = secondaryFrameShowing;
			
			if (!visible) {
				secondaryHalo().setTextureFile("empty");
			} else {
				List array = cell.getSecondaryItem().itemView.getArray("haloTextures");
				if (array != null && secondaryHaloFrameShowing < array.size()) {
					secondaryHalo.setTextureFile(array.get(secondaryHaloFrameShowing).toString());
				} else if (secondaryHaloFrameShowing == 6) {
					secondaryHalo().setTextureFile(cell().getSecondaryItem().itemView.getString("witheredHaloTexture"));
				} else {
					secondaryHalo().setTextureFile("empty");
				}
			}
			
		}
		
		protected void updateSecondaryStatus(){
			if (!showActionIcon()) {
				secondaryStatusBB().setHidden(true);
				return;
			}

			String icon = null;
			Cell cell = cell();

			// A live stove with a secondary item shows the preparation stage image for the current
			// state until preprocessing ends. After that it shows nothing while cooking, then
			// contractReady once the dish is ready to serve, or else the stage image if the state
			// is within the stages list. A dead stove shows contractExpired, and a null icon hides
			// the billboard.
			if(cell.getItem().isStove() && cell.secondaryItemId > 0 && !cell.isDead()){
				if(!cell.isPreprocessingCompleted()){
					icon = cell.getSecondaryItem().preparationStages.get(cell.getState()).getString("image");
				} else{
					if(cell.percentCompleted() >= 1){
						if(cell.readyToServe()){
							icon = GameContext.instance().driveStarData.getDictionary("contractReady").getString("texture");
						}else{
							if(cell.getState() < cell.getSecondaryItem().preparationStages.size()){
								icon = cell.getSecondaryItem().preparationStages.get(cell().getState()).getString("image");
							}
						}
					}
				}
			} else if(cell.getItem().isStove() && cell.isDead() ) {
				icon = GameContext.instance().driveStarData.getDictionary("contractExpired").getString("texture");
			}
			
			if(icon != null){
				secondaryStatusBB().setTextureFile(icon);
				secondaryStatusBB().setHidden(false);
			}else{
				secondaryStatusBB().setHidden(true);
			}
		}
		
		protected void updateWaterState(){
			// The marker is forced off in market-tab mode, and the billboard is only touched when
			// the wanted state differs from showingWater.
			boolean showingNow = cell().isWatered();
			if(CallCenter.getGameActivity().isMarketTabMode()){
				showingNow = false;
			}
			
			if (showingWater != showingNow) {
				waterBillboard().setHidden(!showingNow);
				showingWater = showingNow;
			}
			
		}

		/**
		 * Placement, size and texture come from the shared "watered" drive star entry; without
		 * that entry the billboard keeps its defaults.
		 */
		protected FarmBillboardPrimitive waterBillboard(){
			if(waterBillboard == null){
				waterBillboard = new FarmBillboardPrimitive(this);
				waterBillboard.priority = 6;
				waterBillboard.setHidden(true);
				waterBillboard.setLayer(100);
				
				StormHashMap button = GameContext.instance().driveStarData.getDictionary("watered");
				
				if(button != null){
					waterBillboard.setOffset(Vertex.make(button.getFloat("offsetX"), 0f, button.getFloat("offsetZ")));
					waterBillboard.setWidth(button.getFloat("width"));
					waterBillboard.setHeight(button.getFloat("height"));
					waterBillboard.setTextureFile(button.getString("texture"));
				}
			}
			return waterBillboard;
		}
	}
