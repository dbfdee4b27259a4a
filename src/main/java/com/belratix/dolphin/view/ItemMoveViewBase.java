/*
 * Floating rotate, confirm and cancel bar for moving a cell, built only when the
 * NEW_ITEM_MOVE_MODE config value is true. Unlike ItemModifyViewBase, show and hide add and remove
 * this view from the game activity's content view rather than toggling visibility. update keeps
 * the previous cell when given null. refresh sets the rotate button from the cell and the confirm
 * button from the input Cursor, then positions the bar above the cell.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Cell;
import com.belratix.base.ConfigManager;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;

public class ItemMoveViewBase extends FrameLayout {
  protected Button rotateButton;
  protected Button confirmButton;
  protected Button cancelButton;
  public Cell cell;
  private boolean canSeeMe;
  /**
   * Seconds since the epoch as a double, so sub-second precision is kept.
   */
  protected double lastUpdated;
  
  public ItemMoveViewBase(Context context) {
	  super(context);
	  
	  // With the flag off, nothing is inflated and the three button fields stay null.
	  if (!ConfigManager.instance().boolValue("NEW_ITEM_MOVE_MODE"))
		  return;
	  
	  LayoutInflater inflater = S8LayoutInflater.getInflater(context);
	  inflater.inflate(ResourceHelper.getLayout("item_move_view"), this, true);
	  
	  rotateButton = (Button)findViewById(R.id.rotate_button);
	  rotateButton.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			rotateCell();
		}
	  });
  
	  cancelButton = (Button)findViewById(R.id.cancel_button);
	  cancelButton.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			cancelAction();
		}
	  });
  
	  confirmButton = (Button)findViewById(ResourceHelper.getId("confirm_button"));
	  confirmButton.setOnClickListener(new OnClickListener() {
		  public void onClick(View v) {
			  confirmAction();
		  }
	  });
  }
  
  /**
   * Both actions notify the game activity first; hide then clears the cell and removes the view.
   */
  public void cancelAction(){
	CallCenter.getGameActivity().cancelMove();
    hide();
  }

  public void confirmAction(){
	  CallCenter.getGameActivity().confirmMove(cell);
    hide();
  }
  
  public boolean detailsShouldShow(){
	  return true;
  }
  
  public void hide() {
    cell = null;
    if (canSeeMe) {
		CallCenter.getGameActivity().getContentView().removeView(this);
      canSeeMe = false;
    }
  }
  
  public void refresh() {
    if (cell != null) {
    	// Phantom and non-rotatable cells both get a dimmed, disabled rotate button, with alpha
    	// 128 of 255.
    	if (cell.phantom || cell.isRotatable() == false) {
    		rotateButton.setEnabled(false);
    		rotateButton.getBackground().setAlpha(128);
    	} else {
    		rotateButton.setEnabled(true);
    		rotateButton.getBackground().setAlpha(255);
    	}
    	
      // Confirm is enabled only when a Cursor exists and reports the current point as valid.
      if(Cursor.instance()!= null && Cursor.instance().cursorValidAtCurrentPoint() == true){
    	  confirmButton.setEnabled(true);
    	  confirmButton.getBackground().setAlpha(255);
      }else{
    	  confirmButton.setEnabled(false);
    	  confirmButton.getBackground().setAlpha(128);
      }
      lastUpdated = System.currentTimeMillis() / 1000.0;
      updatePosition();
    }
    else {
      hide();
    }
  }
  
  /**
   * Uses cell without a null check. It is reached from the rotate button, which refresh enables
   * only for a set, non-phantom, rotatable cell.
   */
  public void rotateCell() {
	  if (cell.isRotatable()) {
		  CallCenter.getGameActivity().rotateCell(cell, false);
	  }
  }
  
  public void show() {
    if (!canSeeMe && detailsShouldShow() && cell != null) {
    	// bringChildToFront keeps the bar above siblings that were added to the content view
    	// earlier.
    	CallCenter.getGameActivity().getContentView().addView(this);
    	CallCenter.getGameActivity().getContentView().bringChildToFront(this);
    	canSeeMe = true;
    }
  }
  
  public boolean showing() {
	  return canSeeMe;
  }
  
  public double timeSinceLastUpdate()  {
	  return ((System.currentTimeMillis() / 1000.0) - lastUpdated);
  }

  public void update(Cell _cell) {
	  // A null argument keeps the current cell, so refresh repositions it; if no cell was ever
	  // set, refresh hides the view.
	  if (_cell != null) {
		  cell = _cell;
	  }
	  refresh();
  }
  
  protected void updatePosition() {
	  // The zoom component is fixed at 0, so the offset only lifts by the item's detail offset.
	  float zoomFactor = 0.0f;
	  Vertex offset = Vertex.make(0, cell.getItem().getOffsetDetail(), zoomFactor);
	  float scale = getResources().getDisplayMetrics().density;
	  CGPoint pos = DriveEngine.currentScene.screenCoordinatesForVertex(cell.getPoint().add(offset).add(cell.getItem().getOffset()));
	  pos.x -= (getLayoutWidth() * scale)/2.0f;
	  pos.y -= (getLayoutHeight() * scale);

	  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	  params.setMargins((int)pos.x, (int)pos.y, 0, 0);
	  setLayoutParams(params);
  }
  
  /**
   * The bar is 189 by 60 dp. At density 2, updatePosition shifts it left by 189 px and up by 120
   * px.
   */
  protected int getLayoutHeight(){
	  return 60;
  }
  
  protected int getLayoutWidth(){
	  return 189;
  }
}
