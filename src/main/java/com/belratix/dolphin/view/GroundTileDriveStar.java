/*
 * Draws a single ground tile as a ground.obj model that is created lazily and follows the star's
 * position. The first refresh applies the item's first texture once, guarded by textureApplied,
 * which dealloc resets together with the model. Every refresh then tints the model while the cell
 * is queued.
 */
package com.belratix.dolphin.view;

import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.base.RootAppBase;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

import java.util.ArrayList;

public class GroundTileDriveStar extends FarmDriveStar {
    private ModelPrimitive modelPrimitive;
    /**
     * Last queued state written to the model's colour, so the colour is set only when that state
     * changes; it starts false, so no colour is set until the cell first becomes queued.
     */
    private boolean showingQueued;
    private boolean textureApplied;

	public GroundTileDriveStar(DriveModel m) {
		super(m);
		showingQueued = false;
		modelPrimitive = null;
	}

	public void dealloc() {
		if (modelPrimitive != null) {
			modelPrimitive.dealloc();
			modelPrimitive = null;
			textureApplied = false;
		}
		super.dealloc();
	}

	public String haloTexture() {
		// In the FARM_STORY build, a cell with the cursor attached shows no halo; otherwise the
		// first "haloTextures" entry is used.
		if (RootAppBase.FARM_STORY() && Cursor.instance().getAttachedCell() == this.cell()) {
			return "empty";
		}
		ArrayList<String> textures = (ArrayList<String>)itemView().get("haloTextures");
		return textures.get(0);
	}
	
	public ModelPrimitive modelPrimitive() {
		if (modelPrimitive == null) {
			modelPrimitive = new ModelPrimitive("ground.obj");
			modelPrimitive.owner = this;
			modelPrimitive.setPosition(position);
		}
		return modelPrimitive;
	}
	
	public void refresh() {
	    if (!textureApplied) {
	    	updateModel();
	    	textureApplied = true;
	    }
	    updateColor();
	    super.refresh();
	}
	
	public void setPosition(Vertex v) {
		// Null or unchanged positions are ignored; a change is forwarded to the model as well,
		// which creates the model if it is missing.
		if (v != null && !v.equals(position)) {
			super.setPosition(v);
			modelPrimitive().setPosition(v);
		}
	}

    public void updateColor() {
        boolean queued = cell().queued;
        if (showingQueued != queued) {
            // Queued tiles get RGBA (150, 225, 150, 200), and tiles that are not queued get opaque
            // white.
            Color color = queued ? new Color(150, 225, 150, 200) : new Color(255, 255, 255, 255) ;
            modelPrimitive().setColor(color);
            showingQueued = queued;
        }
    }

    public void updateModel() {
        ArrayList<String> textures = (ArrayList<String>)itemView().get("textures");
        if (textures != null && textures.size() > 0) {
            modelPrimitive().setTextureFile(textures.get(0));
        }
    }

}
