/*
 * Draws the placement cursor as one billboard under the cell the cursor model holds. refresh runs
 * four steps in order. It moves to the attached cell's position, shows or hides the cursor, and
 * picks the outline texture and size from the item's cursor key. It then tints the outline by
 * whether placement is allowed, and finally asks the attached cell to refresh its own view.
 * showingCursor and showingItemId remember what is drawn, so the billboard is rebuilt only when
 * the attachment or the item changes.
 */
package com.belratix.dolphin.view;

import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.controllers.helpers.GameMode;

public class CursorDriveStar extends DriveStar {

  private FarmBillboardPrimitive billboard;
  private boolean showingCursor;
  /**
   * Id of the item whose cursor key set the current texture; both updateTexture and
   * updateVisibility compare against it.
   */
  private int showingItemId;

  public CursorDriveStar(DriveModel model) {
    super(model);

    this.billboard = null;
    this.showingCursor = false;
    this.showingItemId = 0;
  }

  public FarmBillboardPrimitive billboard() {
    if (this.billboard == null) {
      this.billboard = new FarmBillboardPrimitive(this);

      // Created once on layer 699 and shows the empty texture until a cursor key is applied.
      this.billboard.setLayer(699);
      this.billboard.setTextureFile("empty");
    }

    return this.billboard;
  }

  @Override
  public BillboardPrimitive[] billboardList() {
    // Reads the field directly, so the entry is null until billboard() has run once.
    return new BillboardPrimitive[]{ this.billboard };
  }

  public Cursor cursor() {
    // Returns null when the star's model is not a Cursor.
    if (this.getModel() instanceof Cursor) {
      return (Cursor) this.getModel();
    } else {
      return null;
    }
  }

  @Override
  public void refresh() {
    // updateVisibility sets showingItemId before updateTexture runs, so a newly shown cursor is
    // set up once rather than twice.
    this.updatePosition();
    this.updateVisibility();
    this.updateTexture();
    this.updateColor();

    // Refreshing the attached cell lets its own star react to the cursor; CropDriveStar, for
    // example, drops its halo while attached.
    if (this.cursor().getAttachedCell() != null) {
      this.cursor().getAttachedCell().refreshView();
    }
  }

  public void setupBillboardWithCursorKey(String cursorKey) {
    String texture;

    float width;
    float height;
    float offsetX;
    float offsetZ;

    // Each key picks an outline texture, a square size and an x/z offset; any unknown key shows
    // the empty texture at size 1.1 with no offset.
    if (cursorKey.equals("1x1")) {
      texture = "select1x1.s8i";
      offsetZ = offsetX = 0.f;
      width = 1.1f;
      height = 1.1f;
    } else if (cursorKey.equals("0_5x0_5")) {
      texture = "select0_5x0_5.s8i";
      width = 0.7f;
      height = 0.7f;
      offsetZ = offsetX = -0.12f;
    } else if (cursorKey.equals("0_5x1")) {
      texture = "select0_5x1.s8i";
      width = 1.1f;
      height = 1.1f;
      offsetZ = -0.3f;
      offsetX = -0.25f;
    } else if (cursorKey.equals("1x0_5")) {
      texture = "select1x0_5.s8i";
      width = 1.1f;
      height = 1.1f;
      offsetZ = -0.25f;
      offsetX = -0.3f;
    } else if (cursorKey.equals("2x2")) {
      texture = "select2x2.s8i";
      width = 2.2f;
      height = 2.2f;
      offsetZ = offsetX = 0.03f;
    } else if (cursorKey.equals("1_5x0_5")) {
      texture = "select1_5x0_5.s8i";
      width = 1.1f;
      height = 1.1f;
      offsetX = 0.24999997f;
      offsetZ = -0.25f;
    } else if (cursorKey.equals("0_5x1_5")) {
      texture = "select0_5x1_5.s8i";
      width = 1.1f;
      height = 1.1f;
      offsetX = -0.25f;
      offsetZ = 0.24999997f;
    } else if (cursorKey.equals("2x4")) {
      texture = "select2x4.s8i";
      width = 4.1f;
      height = 4.1f;
      // offsetX ends at -0.35 - 0.28 = -0.63 while offsetZ stays at -0.65; "4x2" swaps the two.
      offsetZ = offsetX = -0.65f;
      offsetX = -0.35f - 0.28f;
    } else if (cursorKey.equals("4x2")) {
      texture = "select4x2.s8i";
      width = 4.1f;
      height = 4.1f;
      offsetZ = offsetX = -0.65f;
      offsetZ = -0.35f - 0.28f;
    } else if (cursorKey.equals("4x4")) {
      texture = "select4x4.s8i";
      width = 4.1f;
      height = 4.1f;
      offsetZ = offsetX = 0.35f;
    } else if (cursorKey.equals("2x1")) {
      texture = "select2x1.s8i";
      width = 2.2f;
      height = 2.2f;
      offsetZ = -0.39000002f;
      offsetX = -0.48999998f;
    } else if (cursorKey.equals("1x2")) {
      texture = "select1x2.s8i";
      width = 2.2f;
      height = 2.2f;
      offsetX = -0.39000002f;
      offsetZ = -0.48999998f;
    } else if (cursorKey.equals("3x3")) {
      texture = "select3x3.s8i";
      width = 4.3f;
      height = 4.3f;
      offsetX = -0.6f;
      offsetZ = -0.6f;
    } else if (cursorKey.equals("1x3")) {
      texture = "select1x3.s8i";
      width = 4.4f;
      height = 4.4f;
      offsetX = -1.25f;
      offsetZ = -2.4f;
    } else if (cursorKey.equals("3x1")) {
      texture = "select3x1.s8i";
      width = 4.3f;
      height = 4.3f;
      offsetX = -2.3f;
      offsetZ = -1.2f;
    } else {
      texture = "empty";
      width = 1.1f;
      height = 1.1f;
      offsetX = 0.f;
      offsetZ = 0.f;
    }

    this.billboard().setTextureFile(texture);
    // billboard() on the line above has created the field, so it is non-null here.
    this.billboard.setOffset(Vertex.make(offsetX, 0.0f, offsetZ));

    this.billboard.width = width;
    this.billboard.height = height;

  }

  public void updateColor() {
    Item item;

    if (this.cursor().getAttachedCell() == null) {
      // With no attached cell, a freshly created Item supplies the id and flags tested below.
      item = new Item();
    } else {
      item = this.cursor().getAttachedCell().getItem();
    }

    // Rules are tested in order, and the first match wins. The outline is white in move mode while
    // not moving, for item id 2 at a valid point, or for a wall decoration when wall items are not
    // being placed. It is fully transparent for a ground tile in market tab mode. Otherwise it is
    // red where the cursor is invalid, yellow where it warns, and green in all other cases.
    if ((CallCenter.getGameActivity().mode == GameMode.GameModeMove && !this.cursor().currentlyMoving) || (item.id == 2 && this.cursor().cursorValidAtCurrentPoint()) || (item.isWallDecoration() && !CallCenter.getGameActivity().isPlacingWallItems())) {
      this.billboard().color.set(255, 255, 255, 255);
    } else if (item.isGroundTile() && CallCenter.getGameActivity().isMarketTabMode()) {
      this.billboard().color.set(0, 0, 0, 0);
    } else if (!this.cursor().cursorValidAtCurrentPoint()) {
      this.billboard().color.set(255, 0, 0, 255);
    } else if (this.cursor().cursorWarningAtCurrentPoint()) {
      this.billboard().color.set(255, 255, 0, 255);
    } else {
      this.billboard().color.set(0, 255, 0, 255);
    }
  }

  public void updatePosition() {
    CellBase cell = this.cursor().getAttachedCell();

    if (cell != null) {
      // Cell coordinates are divided by 120; for example, a cell at x 240, z 360 puts the cursor
      // at (2.0, 0, 3.0). With no attached cell, the last position is kept.
      Vertex newPosition = Vertex.make((float) cell.x / 120.f, 0.0f, (float) cell.z / 120.f);
      if (!this.position.equals(newPosition)) {
        this.position.set(newPosition);
      }
    }
  }

  public void updateTexture() {
    ItemBase item;

    if (this.cursor().getAttachedCell() == null) {
      item = new Item();
    } else {
      item = this.cursor().getAttachedCell().getItem();
    }

    // Rebuilds the billboard only when the item id changes, so repeated refreshes with the same
    // item leave it untouched.
    if (this.showingItemId != item.id) {
      String cursorKey = item.cursorKey();

      this.setupBillboardWithCursorKey(cursorKey);

      this.showingItemId = item.id;
    }
  }

  public void updateVisibility() {
    boolean needsCursor = false;
    if (this.cursor().getAttachedCell() != null) {
      needsCursor = true;
    }

    // Acts only when the cursor switches between attached and detached. Hiding only blanks the
    // texture and leaves showingItemId as it was.
    if (this.showingCursor != needsCursor) {
      if (needsCursor) {

        ItemBase item = this.cursor().getAttachedCell().getItem();

        this.showingItemId = item.id;

        String cursorKey = item.cursorKey();

        this.setupBillboardWithCursorKey(cursorKey);

      } else {
        this.billboard().setTextureFile("empty");
      }

      this.showingCursor = needsCursor;
    }
  }
}
