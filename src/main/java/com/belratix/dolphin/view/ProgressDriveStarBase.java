/*
 * Drive star whose model is an ActionQueue, showing a two-layer progress billboard over the
 * queue's current action. refresh compares the queue's current wrapper with the one stored: offset
 * and position are recomputed only when it changes, while progress is copied on every call. A
 * progress of -1 from the queue hides the bar and the optional text billboard.
 */
package com.belratix.dolphin.view;

import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.base.RootAppBase;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.drive.Billboard3DPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ItemBase;

public class ProgressDriveStarBase extends DriveStar {
	protected ProgressBarBillboardPrimitive billboard = null;
	protected Billboard3DPrimitive textBillboard = null;
	protected ActionWrapper wrapper;
	
	public ProgressDriveStarBase(DriveModel model) {
		super(model);
		init();
	}
	
	/**
	 * A static background layer and a foreground layer that is cropped to the progress.
	 */
	public static void setupProgressBar(ProgressBarBillboardPrimitive billboard) {
		billboard.addLayerWithTexture( "progressBg.s8i", false, 0.0f, 0.0f);
		billboard.addLayerWithTexture( "progressFg.s8i", true, 0.0f, 0.0f);
	}
	
	@Override
	public void dealloc() {
		billboard.ownerRelease();
		wrapper = null;
		if(textBillboard != null) {
			textBillboard.ownerRelease();
		}
		
		super.dealloc();
	}
	
	public void init() {
		// One unit wide, a quarter unit high, drawn on layer 1000.
		billboard = new ProgressBarBillboardPrimitive(this, 1, 0.25f);
		billboard.setLayer(1000);
		setupProgressBar(billboard);
	}
	
	public ActionQueue queue() {
		// The model must be an ActionQueue or this cast throws.
		return (ActionQueue) getModel();
	}

	@Override
	public void refresh() {
		ActionWrapper wrapper = queue().getCurrentWrapper();
		if (this.wrapper != wrapper) {
			this.wrapper = wrapper;
			updateOffset();
			updatePosition();
		}
		updateProgress();
		super.refresh();
	}
	
	public void updateOffset() {
		if (this.wrapper != null) {
			ItemBase item = ItemBase.loadById(this.wrapper.itemId);
			if (item == null) {
				return;
			}
			
			Vertex offset = item.getOffset();
			
			// keep the offset only if the item is roughly square
			float xyMaxDiff = Math.abs(offset.x - offset.z);
			float xyMax = Math.max( Math.abs(offset.x), Math.abs(offset.z));
			xyMax = Math.max( xyMax, 0.01f);
			xyMaxDiff /= xyMax;
			
			if(xyMaxDiff > 0.1f) {
				offset.set(0,0,0);
			}
			
			this.billboard.setOffset(offset);
			if (this.textBillboard != null) {
				this.textBillboard.setOffset( offset );
			}
		}

	}
	
	public void updatePosition() {
		if (this.wrapper != null) {
			Vertex newPosition = this.wrapper.getTargetPoint();
			
			newPosition  = Vertex.make(	newPosition.x / 60.0f, 
										newPosition.y,
										newPosition.z / 60.0f);
			
			newPosition.x *= 60;
			newPosition.z *= 60;
			newPosition.x += 0.35355338f;
			newPosition.z += 0.35355338f;

			// Positions snap to the grid except in RPG story mode.
			if(!RootAppBase.RPG_STORY()) {
				newPosition.snapToGrid();
			}

			if(!this.position.equals(newPosition)){
				this.position.set(newPosition);	
			}
			
			ItemBase item = this.wrapper.cell.getItem();
			
			// Integer division by 120: width 240 and height 120 gives 1 and moves x by 0.5; width
			// 120 and height 360 gives -2 and moves z by 1. newPosition aliases this.position, so
			// the shift edits it before setPosition.
			int shiftSize = (item.width - item.height) / 120;
			
			if(shiftSize != 0) {
				newPosition = this.position;
				
				if(shiftSize > 0) {
					newPosition.x += shiftSize / 2.0f;
				} else if(shiftSize < 0) {
					newPosition.z -= shiftSize / 2.0f;
				}
				
				this.setPosition(newPosition);
			}
		}
	}
	
	public void updateProgress() {
		float progress = queue().currentProgress();
		// -1 means no current action, hiding both billboards; any other value shows them.
		if (progress == -1) {
			billboard.setHidden(true);
			if(textBillboard != null) {
				textBillboard.setHidden(true);
			}
		} else {
			billboard.setHidden(false);
			if(textBillboard != null) {
				textBillboard.setHidden(false);
			}
			billboard.progress = progress;
		}
	}
}
