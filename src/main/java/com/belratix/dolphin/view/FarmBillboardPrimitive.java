/*
 * Draws a textured billboard for a board object and picks its tint from the game activity's
 * current mode. When the owner's model is a `Cell`, the constructor caches the cell's item, and
 * that cached item decides the tint. The modes checked are ground or wall placement, item moving,
 * pulsing and, under the `FASHION_STORY` flag, fading all but displays or racks. Offsets are
 * stored shifted by (0.65, 0.5, 0.65); `setOffset` adds the shift and `originalOffset` removes it.
 */
package com.belratix.dolphin.view;

import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.TextureManager;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.model.ItemBase;

public class FarmBillboardPrimitive extends BillboardPrimitive {

  private static final boolean FASHION_STORY = RootAppBase.FASHION_STORY();
	
	private boolean modelIsCell;
	protected Item cachedItem;
	private ItemMoveViewBase itemMoveView;
	private boolean newMoveModeSupported;

	public FarmBillboardPrimitive(DriveStar owner) {

		super(owner);
		
		// The assignment records whether the model is a `Cell`. `cachedItem` is filled only in
		// that case and is read from here on rather than fetched again from the cell.
		if (modelIsCell = (this.owner.getModel() instanceof Cell)) {
			cachedItem = ((Cell)this.owner.getModel()).getItem();
		}
		
		ConfigManager configManager = ConfigManager.instance();
		

		// Both config values are read once per primitive, at construction.
		newMoveModeSupported = configManager.boolValue("NEW_ITEM_MOVE_MODE");
		itemMoveView  = (ItemMoveViewBase)configManager.getValue("ItemMoveView");
	}

	public void draw() {
		if (hidden || owner == null) {
			return;
		}
		// A zero key means no texture has been loaded yet, so it is loaded from `currentTexture`.
		if (texKey == 0) {
			setTextureFile(this.currentTexture);
		}
		// If the current texture cannot be bound, the last texture that bound is used instead.
		// Drawing is skipped if that also fails or there is none, and each successful bind becomes
		// the new fallback.
		if (!TextureManager.instance.use(texKey, false)) {
			if (prevTexKey == 0 || !TextureManager.instance.use(prevTexKey, false)) {
				return;
			}
		}
		else {
			prevTexKey = texKey;
		}
		
		GameActivityBase activity = CallCenter.getGameActivity();

		// While ground tiles or wall items are being placed, cells that are not tiles or wall
		// decorations are drawn white with alpha capped at 50.
		if (modelIsCell && (activity.isPlacingGroundTile() || activity.isPlacingWallItems())) {
			if (!cachedItem.isGroundTile() && !cachedItem.isWallTile() && !cachedItem.isWallDecoration()) {
				drawQuad(new Color(255, 255, 255, Math.min(color.a, 50)), 0.0f);
			}
			else {
				drawQuad(color, 0.0f);
			}
		}
		else if (newMoveModeSupported && modelIsCell && activity.movingItem) {
			// Same RGB at alpha 127. Only the cell held by the move view keeps its full color, and
			// nothing is drawn when no move view is configured.
			Color overlayColor = new Color(color.r, color.g, color.b);
			overlayColor.a = 127;

			Cell cell = null;
			if (owner != null) {
				cell = (Cell)owner.model;
			}
			if (itemMoveView != null)
			{
				if (cell != itemMoveView.cell) {
					drawQuad(overlayColor, 0.0f);
				}
				else {
					drawQuad(color, 0.0f);
				}
			}
		}
		else if (this.pulsing) {

			// Triangle wave over one second: `t % 1000 = 250` gives 0.25 and alpha 127; 750 also
			// gives 127; 500 gives the peak of 255.
			float alpha = (System.currentTimeMillis() % 1000) / 1000.0f;

			if (alpha > 0.5f) {
				alpha = 1 - alpha;
			}

			Color changedColor = new Color(255, 255, 255, (int)(alpha * 2.0f * 255));
			drawQuad(changedColor, 0.0f);
		}
    else if (FASHION_STORY)
    {
      Color fadedColor = new Color(255, 255, 255, Math.min(color.a, 50));
      
      // A display or rack keeps full color only if it has no secondary item or its secondary item
      // is the current order slot item; all other cells are faded.
      if (modelIsCell && activity.fadeAllButDisplays)
      {
        Cell cell = (Cell)owner.getModel();
        
        // This item is a display type (or has a secondary item on display)
        if (cachedItem.isDisplay() && 
            (cell.secondaryItemId <= 0 || cell.secondaryItemIsCurrentOrderSlotItem()))
        {
          drawQuad(color, 0.0f);
        }
        else
        {
          drawQuad(fadedColor, 0.0f);
        }
      }
      else if (modelIsCell && activity.fadeAllButRacks)
      {
        Cell cell = (Cell)owner.getModel();
        
        // This item is a rack type (or has a secondary item on display)
        if (cachedItem.isRack() && 
            (cell.secondaryItemId <= 0 || cell.secondaryItemIsCurrentOrderSlotItem()))
        {
          drawQuad(color, 0.0f);
        }
        else
        {
          drawQuad(fadedColor, 0.0f);
        }
      }
      else if ((activity.fadeAllButRacks || activity.fadeAllButDisplays) && owner != null && modelIsAvatar)
      {
        drawQuad(fadedColor, 0.0f);
      }
      else
      {
        drawQuad(color, 0.0f);
      }
    }
		else {
			drawQuad(color, 0.0f);
		}
	}
	
	public float getFarDistance() {
		
		if (modelIsCell && !hasCachedWH && owner != null) {
			ItemBase item = cachedItem;
			// Item width and height divided by 120 are cached once per primitive, e.g. width 240
			// gives 2.0; `hasCachedWH` stops this from being worked out again.
			cachedW = item.width / 120.0f;
			cachedH = item.height / 120.0f;

			hasCachedWH = true;
		}
		
		return super.getFarDistance();
	}
	
	public Vertex originalOffset() {
		
		// Returns a new vertex with the stored shift removed, the inverse of `setOffset`.
		Vertex loc = Vertex.make(offset);
		
		loc.x -= 0.65f;
		loc.y -= 0.5f;
		loc.z -= 0.65f;
		
		return loc;
	}
	
	public void setOffset(Vertex loc) {
		
		Vertex l = Vertex.make(loc);
		
		l.x += 0.65f;
		l.y += 0.5f;
		l.z += 0.65f;

		offset.set(l);

		// Each offset change marks the primitive dirty.
		dirty = true;
	}
	
	public void setOffset(float x, float y, float z) {
		// Applies the same shift as the `Vertex` overload.
		Vertex l = Vertex.make(x + 0.65f, y + 0.5f, z + 0.65f);
		offset.set(l);
		dirty = true;
	}
}
