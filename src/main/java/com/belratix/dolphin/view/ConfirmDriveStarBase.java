/*
 * Keeps the confirm billboards above the cell attached to a ConfirmModel. refresh runs updateTile,
 * which picks textures from the model's suggested mode and secondary tasks, then updatePosition,
 * which moves the star over the cell, then the superclass refresh. The primary billboard is
 * created on first use, and secondary billboards are created as needed and kept; surplus ones are
 * reset to the no-task texture. Taps are tested by casting a camera ray through the scaled screen
 * point, and billboardList hands all of these billboards to the renderer after the superclass's
 * own.
 */
package com.belratix.dolphin.view;

import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.ItemBase;

import java.util.ArrayList;
import java.util.List;

public class ConfirmDriveStarBase extends DriveStar{

	public ConfirmDriveStarBase(DriveModel aModel){
		super(aModel);
	}
	
	/**
	 * Starts at 0, so updateTile creates the primary billboard only once the model suggests a mode
	 * other than 0.
	 */
	protected int showingMode = 0;	
	
	protected Vertex showingPosition = null;
	protected FarmBillboardPrimitive billboard = null;
	public FarmBillboardPrimitive billboard(){
		if (billboard == null){
			billboard = new FarmBillboardPrimitive(this);
			
			billboard.setTextureFile("empty");
			
			billboard.width = 4.8f;
			billboard.height = 1.2f;
			
			billboard.setLayer(900);
			billboard.constantSize = true;
		}
		return billboard;
	}
	
	// Suppport for secondary confirm statuses
	protected List<Integer> showingSecondaryTasks;
	protected List<BillboardPrimitive> secondaryBillboards = new ArrayList<BillboardPrimitive>();
	
	public BillboardPrimitive tappedAtBillboard(CGPoint aPoint){
		// Reads the field instead of calling billboard(), so a tap never creates the billboard; a
		// missing or hidden billboard gives null.
		FarmBillboardPrimitive theBillboard = billboard;
		if (theBillboard == null || theBillboard.isHidden()) { return null; }
		
		float scale = ScreenMetrics.scale();
		CGPoint adjustedPoint = new CGPoint(aPoint.x * scale, aPoint.y * scale);
		Line ray = DriveEngine.currentScene.getCamera().getRay(adjustedPoint);
		if (theBillboard.intersectsWithRay(ray)){
			return theBillboard;
		} else{
			return null;
		}
	}
	
	public int indexOfTappedSecondaryBillboard(CGPoint aPoint){
		float scale = ScreenMetrics.scale();
		//Convert CGPoint to pixel coordinate
		CGPoint adjustedPoint = new CGPoint(aPoint.x * scale, aPoint.y * scale);
		
        Line ray = DriveEngine.currentScene.getCamera().getRay(adjustedPoint);
		// Returns the first visible billboard hit, in list order; index 0 has the highest layer
		// (899).
		for (int i = 0; i < secondaryBillboards.size(); i++){
			BillboardPrimitive billboard = secondaryBillboards.get(i);
			if (billboard.isHidden()) { continue; }
			
			boolean hit = billboard.intersectsWithRay(ray);
			if (hit){
				return i;
			}
		}
		return -1;
	}
	
	public int showingSecondaryTaskAtPoint(CGPoint aPoint){
		int index = indexOfTappedSecondaryBillboard(aPoint);
		if (index >= 0 && showingSecondaryTasks != null && index < showingSecondaryTasks.size()){
			// Secondary billboards are never removed, so the index may pass the showing list size.
			// Leftover indices show no task, so they give 0.
			return showingSecondaryTasks.get(index);
		}
		return 0;
	}
	
	// Suppport for secondary confirm statuses (end)
	
	
	
	public Vertex calculateModelPosition(){
		ConfirmModel confirmModel = confirmModel();
		if (confirmModel == null || confirmModel.getAttachedCell() == null) { return null; }
		
		Vertex modelPosition = confirmModel.getAttachedCell().getPoint();
		// The cell's point is snapped to the grid before any offset is added.
		modelPosition.snapToGrid();
		Vertex offset = confirmModel.getAttachedCell().getItem().getOffset();
		float confirmOffset = confirmModel.getAttachedCell().getItem().getOffsetConfirm();
		
		Vertex gridAdjustment = Vertex.make(
				offset.x + confirmOffset, offset.y + confirmOffset, offset.z + confirmOffset
		);

		
		float skewnessAdjuster = 0.1f;
		// Measures how far the item's x and z offsets differ, relative to the larger one, with
		// 0.01 as the lowest divisor. Offsets (1, 0, 1) give skew 0 and keep all three axes; (2,
		// 0, 1) give 0.5, which is over 0.1, so only the confirm offset on x and z is used.
		float skew = Math.abs(offset.x - offset.z) / Math.max(Math.max(Math.abs(offset.x), Math.abs(offset.z)), 0.01f);
		if (skew > skewnessAdjuster) {
			gridAdjustment = Vertex.make(confirmOffset, 0, confirmOffset);
		}
		
		Vertex current_pos = modelPosition.add(gridAdjustment);
		
		ItemBase item = confirmModel.getAttachedCell().getItem();
		int wideness = item.width - item.height;
		
		// Integer division counts whole steps of 120 and truncates toward zero. Width 240 and
		// height 120 give 1, so x moves by 0.5; width 120 and height 360 give -2, so z moves by 1;
		// a difference under 120 gives 0 and no shift.
		wideness = wideness / 120;
	
		if (wideness > 0){
			current_pos.x += wideness / 2.f;
		}else if (wideness < 0){
			current_pos.z += -1 * wideness / 2.f;
		}
		
		return current_pos;
	}

	protected ConfirmModel confirmModel(){
		return (ConfirmModel) getModel();
	}
	
	public int getAttachedCategory(){
		CellBase attachedCell = confirmModel().getAttachedCell();
		if (attachedCell != null){
			return attachedCell.getItem().category;
		}
		// -1 means no cell is attached.
		return -1;
	}
	
	public static String[] getListOfConfirmTextures(){
		return null;
	}
	
	// Subclass should override this
	public String textureForMode(int aMode){
		return "empty";
	}
	
	public BillboardPrimitive secondaryBillboardAtIndex(int index){
		// Offset grows with camera zoom: zoom 10 gives 10 * 0.04 / 10 = 0.04 downward.
		float offsetY = DriveEngine.currentScene.getCamera().getZoom() * 0.04f / 10f;
		if (index < secondaryBillboards.size()){
			secondaryBillboards.get(index).setOffset(Vertex.make(0, -1 * offsetY, 0));  
		}		
		
		// create if not exists
		while (index >= secondaryBillboards.size()){
            FarmBillboardPrimitive tmp = new FarmBillboardPrimitive(this);
			tmp.setTextureFile("empty");
			
			tmp.width = 4.8f;
			tmp.height = 1.2f;			
			
			tmp.setLayer(900 - (index + 1));
			tmp.constantSize = true;
			
			tmp.setOffset(Vertex.make(0, -1 * offsetY, 0));  
		
			secondaryBillboards.add(tmp);
		}

		return secondaryBillboards.get(index);
	}
	
	public String textureForSecondaryTask(int aMode){
		return "empty";
	}	
	
	public int billboardList(BillboardPrimitive[] existingList){
		// existingList must have room after the superclass's entries for the primary and every
		// secondary billboard; the return value is the new total count.
		int numExistingBillboards = super.billboardList(existingList);

		if (billboard != null) {
			existingList[numExistingBillboards] = billboard;
			numExistingBillboards++;
		}
		
		for (BillboardPrimitive bl : secondaryBillboards){
			existingList[numExistingBillboards] = bl;
			numExistingBillboards++;
		}
		
		return numExistingBillboards;
	}
	
	public void updatePosition(){
		Vertex current_pos = calculateModelPosition();
		if (current_pos == null) { return; }
		
		// Only x and z follow the cell; y keeps its current value.
		if ((current_pos.x != position.x) || (current_pos.z != position.z)){
			position.x = current_pos.x;
			position.z = current_pos.z;
		}
	}	
	
	// Override this
	public void updateTile(){
		ConfirmModel confirmModel = confirmModel();
	 
		int suggestedMode = confirmModel.getSuggestedMode();
		// The texture is set only when the mode changes, which avoids reloading it on every
		// refresh.
		if (showingMode != suggestedMode){
			billboard().setTextureFile(textureForMode(suggestedMode));
			showingMode = suggestedMode;
		}
		
		List<Integer> suggestedSecondaryTasks = confirmModel.getSuggestedSecondaryTasks();
		
		// Handle secondary tasks
		if ((showingSecondaryTasks == null && suggestedSecondaryTasks != null) || (showingSecondaryTasks != null && !showingSecondaryTasks.equals(suggestedSecondaryTasks))){
			showingSecondaryTasks = suggestedSecondaryTasks; // shall we make a copy?
		
			int count = suggestedSecondaryTasks != null ? suggestedSecondaryTasks.size() : 0;
		
			for (int i = 0; i < count; i++){
				int task = showingSecondaryTasks.get(i);
				secondaryBillboardAtIndex(i).setTextureFile(textureForSecondaryTask(task));
			}		
		
			// reset to empty for the leftovers
			for (int i = count; i < secondaryBillboards.size(); i++){
				secondaryBillboardAtIndex(i).setTextureFile(textureForSecondaryTask(0));
			}
		}
	}
	
	public void refresh(){
		// Textures are updated before the position, and both are updated before the superclass
		// refresh.
		updateTile();
		updatePosition();
		
		super.refresh();
	}
	
}
