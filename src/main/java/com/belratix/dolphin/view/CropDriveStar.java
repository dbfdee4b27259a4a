/*
 * Draws one crop cell in the farm scene as a ground model, a plant billboard and a bobbing water
 * billboard. refresh brings these in line with the cell in a fixed order: billboard textures from
 * the growth frame or withered state, then water visibility, then a tint while the cell is queued,
 * and finally the parent refresh. The primitives are created lazily by their accessors.
 * showingFrameId, isDead and showingQueued cache what is drawn, so textures and colours are reset
 * only when the cell changes. While the cell is under construction and the constructable stage is
 * used, the plant billboard is withheld and the halo switches to construction textures.
 */
package com.belratix.dolphin.view;

import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.model.CellBase;

import java.util.Collections;
import java.util.List;

public class CropDriveStar extends FarmDriveStar {

  private FarmBillboardPrimitive waterBillboard;
  private ModelPrimitive modelPrimitive;

  /**
   * Phase of the water billboard's bob; it is seeded in waterBillboard and advanced in
   * selfRefresh.
   */
  private float bounceAnimation;

  /**
   * Dead state the textures last reflected; updateBillboard compares against it so the withered
   * textures load once per change.
   */
  private boolean isDead = false;
  private boolean showingQueued;

  public CropDriveStar(DriveModel model) {
    super(model);

    // Both accessors are called here to create the primitives now. The model stays null when the
    // item view names no ground model, and the billboard stays null while the constructable stage
    // is shown.
    this.modelPrimitive();
    this.billboard();
  }

  private void updateBillboard() {
    Cell cell = cell();

    BillboardPrimitive billboard = billboard();
    // Skipped when the billboard is withheld for construction or an animation is running; the
    // cached frame and dead state are then left for the next call.
    if (billboard != null && (!cell.isUnderConstruction() || !this.useConstructableStage()) && !this.isInAnimation()) {
      boolean dead = cell.isDead();

      // A dead cell leaves frameId at -1, so showingFrameId becomes -1. When the crop revives, any
      // frame of 0 or above differs from that value and reloads the textures.
      int frameId = -1;
      StormHashMap item = this.itemView();

      // Width and height are reapplied on every pass, even when no texture changes.
      billboard.width = item.getFloat("width");
      billboard.height = item.getFloat("height");
      if (dead) {
        if (dead != this.isDead) {
          billboard.setTextureFile(item.getString("witheredTexture"));

          ModelPrimitive modelPrimitive = this.modelPrimitive();
          if (modelPrimitive != null) {
            modelPrimitive.setTextureFile(item.getString("groundTexture"));
          }
        }
      } else {
        frameId = cell.frameId();
        if (this.showingFrameId != frameId) {
          ModelPrimitive modalPrimitive = this.modelPrimitive();

          if (modalPrimitive != null) {

            // Frame 0 uses the seed ground texture; every later frame uses the plain ground
            // texture.
            if (frameId == 0) {
              modalPrimitive.setTextureFile(item.getString("seedGroupTexture"));
            } else {
              modalPrimitive.setTextureFile(item.getString("groundTexture"));
            }
          }

          List textures = item.getArray("textures", Collections.emptyList());

          // A frame outside the textures list shows the empty texture; for example, frame 5 with
          // three textures.
          if (frameId >= 0 && frameId < textures.size()) {
            billboard.setTextureFile(textures.get(frameId).toString());
          } else {
            billboard.setTextureFile("empty");
          }
        }
      }

      this.isDead = dead;
      this.showingFrameId = frameId;
    }
  }

  @Override
  public FarmBillboardPrimitive billboard() {
    CellBase cell = this.cell();

    // Returns null without creating anything while construction uses the stage, so callers must
    // allow a null billboard.
    if (cell.isUnderConstruction() && this.useConstructableStage()) {
      return null;
    }

    if (this.billboard == null) {
      this.billboard = new FarmBillboardPrimitive(this);

      StormHashMap itemView = cell.getItem().itemView;
      // Without an item view, the billboard keeps its default offset and shows the empty texture.
      if (itemView == null) {
        this.billboard.setTextureFile("empty");
      } else {
        float offsetX = itemView.getFloat("offsetX");
        float offsetZ = itemView.getFloat("offsetZ");

        this.billboard.setOffset(offsetX, 0f, offsetZ);
      }

      // The plant and water billboards share layer 100 and differ only in priority: 1 here and 2
      // for water.
      this.billboard.setLayer(100);
      this.billboard.priority = 1;
    }

    return this.billboard;
  }

  @Override
  public BillboardPrimitive[] billboardList() {
    // The plant billboard entry is null while the constructable stage is in use.
    return new BillboardPrimitive[]{ this.billboard(), this.constructableStageBillboard };
  }

  @Override
  public void dealloc() {
    // Releases the two primitives this class created before the parent frees its own.
    if (this.waterBillboard != null) {
      this.waterBillboard.dealloc();
      this.waterBillboard = null;
    }

    if (this.modelPrimitive != null) {
      this.modelPrimitive.dealloc();
      this.modelPrimitive = null;
    }

    super.dealloc();
  }

  @Override
  public String haloTexture() {
    // Checked in order, first match wins. A cell attached to the cursor shows no halo. Next come
    // construction halos, then the crop's own halos when no animation runs; during an animation
    // the parent's animation halo is used.
    Cell cell = this.cell();
    if (Cursor.instance().getAttachedCell() == cell) {
      return "empty";
    } else if (cell.isUnderConstruction()) {
      if (this.useConstructableStage()) {
        return this.constructableStageHaloTexture();
      } else {
        String halo = this.constructableScaffoldingItemView().getString("cornerScaffold");
        // The scaffold corner file name becomes its halo name by replacing every "s8i" with "s8h".
        halo = halo.replaceAll("s8i", "s8h");

        return halo;
      }
    } else if (!this.isInAnimation()) {
      if (cell.isDead()) {
        return this.itemView().getString("witheredHaloTexture");
      } else {
        List textures = this.itemView().getArray("haloTextures");

        // Indexes by the last shown frame; a frame outside the list shows the empty texture.
        if (this.showingFrameId >= 0 && this.showingFrameId < textures.size()) {
          return textures.get(this.showingFrameId).toString();
        }
        return "empty";
      }
    }

    return super.animationHaloTexture();
  }

  public ModelPrimitive modelPrimitive() {
    if (this.modelPrimitive == null) {
      // An empty "groundModel" leaves the field null, so the next call tries again; callers must
      // allow null.
      String modelName = this.itemView().getString("groundModel");

      if (modelName.length() > 0) {
        this.modelPrimitive = new ModelPrimitive(modelName);
        this.modelPrimitive.setHidden(false);
        this.modelPrimitive.owner = this;
        // Placed at the star's current position; setPosition keeps it in step afterwards.
        this.modelPrimitive.setPosition(this.position);
      }
    }

    return this.modelPrimitive;
  }

  @Override
  public void refresh() {
    // haloTexture indexes by the showingFrameId that updateBillboard sets here.
    this.updateBillboard();
    this.updateWaterState();
    this.updateColor();

    super.refresh();
  }

  @Override
  public void selfRefresh() {
    if (this.waterBillboard != null && !this.waterBillboard.isHidden()) {
      Vertex offset = this.waterBillboard.originalOffset();
      double len = 0.1;

      // Each call adds 0.5 to the phase, so y follows cos(phase) × 0.1 between -0.1 and 0.1, and a
      // full cycle takes about 13 calls (2π / 0.5 ≈ 12.6). x and z come unchanged from
      // originalOffset.
      this.bounceAnimation += 0.5f;

      offset.y = (float) (Math.cos(this.bounceAnimation) * len);

      this.waterBillboard.setOffset(offset);
    }
  }

  @Override
  public void setPosition(Vertex position) {
    // Skips both the same object and an equal vertex, so an unchanged position does no work;
    // otherwise the ground model moves along with the star.
    if (position != this.position && !position.equals(this.position)) {
      super.setPosition(position);

      if (this.modelPrimitive() != null) {
        this.modelPrimitive.setPosition(position);
      }
    }
  }

  protected void updateColor() {
    Cell cell = this.cell();

    // Queued cells get a light green, partly transparent tint (150, 255, 150, 200); other cells
    // are reset to opaque white.
    boolean needsColoring = cell.queued;
    // Recolours only when the queued flag changes, so a colour set elsewhere is not overwritten on
    // every refresh.
    if (this.showingQueued != needsColoring) {
      Color c;

      if (needsColoring) {
        c = new Color(150, 255, 150, 200);
      } else {
        c = new Color(255, 255, 255, 255);
      }
      BillboardPrimitive billboard = this.billboard();
      if (billboard != null) {
        this.billboard.color.set(c);
      }

      if (this.modelPrimitive() != null) {
        this.modelPrimitive.setColor(c);
      }

      this.showingQueued = needsColoring;
    }
  }

  protected void updateWaterState() {
    boolean isWatered = this.cell().isWatered();
    // The accessor creates the water billboard on first use. Until the game context has drive star
    // data, it stays null and nothing is hidden or shown.
    if (this.waterBillboard() != null) {
      this.waterBillboard.setHidden(!isWatered);
    }
  }

  public FarmBillboardPrimitive waterBillboard() {
    if (this.waterBillboard == null && GameContext.instance().driveStarData != null) {
      // A missing "watered" entry falls back to StormHashMap.EMPTY_MAP, and the billboard is built
      // from whatever that map returns for each key.
      StormHashMap waterInfo = GameContext.instance().driveStarData.getDictionary("watered", StormHashMap.EMPTY_MAP);

      this.waterBillboard = new FarmBillboardPrimitive(this);

      this.waterBillboard.setOffset(waterInfo.getFloat("offsetX"), 0f, waterInfo.getFloat("offsetZ"));

      this.waterBillboard.width = waterInfo.getFloat("width");
      this.waterBillboard.height = waterInfo.getFloat("height");

      this.waterBillboard.setTextureFile(waterInfo.getString("texture"));

      this.waterBillboard.setLayer(100);
      this.waterBillboard.priority = 2;

      CellBase cell = this.cell();

      // Seeding the phase with x + z starts cells with different sums at different points of the
      // bob; cells at (3, 4) and (5, 4), for example, start at 7 and 9.
      this.bounceAnimation = cell.x + cell.z;
    }

    return this.waterBillboard;
  }

}
