/*
 * Builds one flat ground.obj primitive for each tile of a Ground model's blocks and hands them out
 * as a list. modelPrimitives() builds the list on its first call, which the constructor makes; the
 * list is then reused until dealloc frees every primitive and clears it. selfRefresh does nothing,
 * so the list does not follow later changes to the model. Expansion blocks are left out unless the
 * parent board holds a user expansion with the block's id that is complete.
 */
package com.belratix.dolphin.view;

import com.belratix.app.model.Ground;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.GroundBase;
import com.belratix.dolphin.model.ItemBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroundDriveStarBase extends SelfRefreshDriveStar {

	private Ground ground;
	private List<ModelPrimitive> modelPrimitives;
	
	public GroundDriveStarBase(Ground model) {
		this(model, 0);
	}
	
	public GroundDriveStarBase(Ground model, int layer) {
		super(model, layer);
		ground = model;
		modelPrimitives();
	}
	
	/**
	 * Frees each primitive and nulls the list, so the next call to modelPrimitives() would build
	 * it again.
	 */
	public void dealloc() {
		if (modelPrimitives != null) {
			Iterator<ModelPrimitive> i = modelPrimitives.iterator();
			while (i.hasNext()) {
				ModelPrimitive mp = i.next();
				mp.dealloc();
			}
			modelPrimitives = null;
		}
	}
	
	public void updateItemId(int x, int y) {
	}
	
	public void selfRefresh() {
		// Ground is only a wrapper for its model primitives.
	}
	
	public List<ModelPrimitive> modelPrimitives() {
		
		if ( modelPrimitives == null ) {
			
			modelPrimitives = new ArrayList<ModelPrimitive>();
			
			if (ground != null) {
				List<GroundBase.GroundBlock> groundBlocks = ground.groundBlocks;
				if ( groundBlocks != null ) {				
					for ( int ii = 0; ii < groundBlocks.size(); ii++ ) {
						
						GroundBase.GroundBlock block = groundBlocks.get(ii);					
						
						// Skip expansion blocks unless their expansion is complete
						if (block.isBlockExpansion()) {						
							// The board lookup is null-checked before userExpansion is called, and
							// the expansion is null-checked before isComplete; any null skips the
							// whole block.
							if (ground.parentBoard() == null
									|| ground.parentBoard().userExpansion(block.expansionId()) == null
									|| !ground.parentBoard().userExpansion(block.expansionId()).isComplete()) {
								continue;
							}
						}
						
						for ( int x = 0; x < block.width(); x++ ) {
							for ( int y = 0; y < block.height(); y++ ) {
								
								int itemId = block.itemId(x, y);
								
								// Cells whose id loads no item are left without a primitive.
								ItemBase itemBase = ItemBase.loadById(itemId);
								if ( itemBase == null ) {
									continue;
								}
								
								ModelPrimitive mp = new ModelPrimitive("ground.obj");
								mp.setOwner(this);
	
								Vertex position = getPosition();
								// The tile position is the block origin plus the cell index, set
								// just above the floor; for example, block (3, 4) and cell (1, 2)
								// give (4, 0.005, 6).
								position.x = block.x()+x;
								position.y = 0.005f;
								position.z = block.z()+y;
								mp.setPosition(position);
								
								List array = itemBase.itemView.getArray("textures");
								// A primitive is kept only when its item has a "textures" list;
								// otherwise it is created, but it is not added to the list.
								if ( array != null ) {
									String texture = (String)array.get(0);
									mp.setTextureFile(texture);
									modelPrimitives.add(mp);
								}
							}
						}
					}
				}
			}
		}
		
		return modelPrimitives;
	}
}
