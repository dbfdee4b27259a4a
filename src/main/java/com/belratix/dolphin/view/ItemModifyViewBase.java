/*
 * Floating control placed above a selected map cell, offering rotate and store. update records the
 * cell and display mode, then refresh enables or dims each button by the cell's rules, picks which
 * labels show, stamps the time and repositions the view through the DriveEngine scene projection,
 * or hides it. show and hide change visibility only on transitions tracked by canSeeMe, and show
 * needs a cell already set by update. Button clicks recheck the rules before passing the cell to
 * the game activity through CallCenter.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Cell;
import com.belratix.app.view.ItemModifyView;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ItemBase;

public class ItemModifyViewBase extends FrameLayout {
    protected static int HEIGHT = 45;
    protected static int WIDTH = 146;
    protected Cell cell;
    protected boolean onlyDetails;
    /**
     * Whole seconds since the epoch, written by refresh only when details are shown;
     * timeSinceLastUpdate measures from it.
     */
    protected int lastUpdated;
    /**
     * Mirrors whether the view was made visible, so show and hide only change visibility on a real
     * transition.
     */
    protected boolean canSeeMe;
    
    
    protected ImageView rotateButton;
    protected ImageView storeButton;
    protected TextView nameLabel;
    protected TextView visitorNameLabel;
    protected TextView percentLabel;

    
	public ItemModifyViewBase(Context context) {
		super(context);
		S8LayoutInflater.getInflater(getContext()).inflate(R.layout.item_modify_view, this, true);
		
		rotateButton = (ImageView)findViewById(R.id.rotate_button);
		// The buttons are null-checked because the layout might not contain them. refresh uses
		// them without checks, so it assumes both exist.
		if (rotateButton != null) {
			rotateButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					rotateCell();
				}
			});
		}

		storeButton = (ImageView)findViewById(R.id.storage_button);
		if (storeButton != null) {
			storeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					storeCell();
				}
			});
		}
	}
	
	  /**
	   * Static shortcut to the game activity's current instance of this view.
	   */
	  public static ItemModifyView instance(){
		  return CallCenter.getGameActivity().getItemModifyView();
	  }
	  
	  /**
	   * Needs a non-null cell; rotateCell and refresh check for one before calling.
	   */
	  public boolean canRotateCell() {
		  return cell.isRotatable();
	  }
	  
	  /**
	   * A null item means it cannot be stored. Otherwise the item must be storable and the cell
	   * must be none of in preparation, under construction or being built.
	   */
	  public boolean canStoreCell() {
		  ItemBase item;
		  boolean canSell = false;
		  boolean canStore = false;
		  
		  item = cell.getItem();
		  if(item != null){
			  canSell = item.isStorable();
		  }
		  canStore = canSell && (!cell.isInPreparation() && !cell.isUnderConstruction() && !cell.isBeingBuilt());
		  return canStore;
	  }
	  
	  protected boolean detailsShouldShow(){
		  // Details show when there is no cell or the cell is not a phantom, so a phantom cell
		  // makes refresh and show hide the view.
		  return (cell == null || cell.phantom == false);
	  }

	  public void hide(){
	    // The cell is cleared even when the view is already hidden, so show does nothing until
	    // update supplies a new cell.
	    cell = null;
	    if (canSeeMe) {
	      setVisibility(View.GONE);
	      canSeeMe = false;
	    }
	  }
	  
	  public void refresh() {
	    if (cell != null) {
	      // Disabled buttons are dimmed to alpha 127 of 255, about half. For an ImageButton the
	      // background drawable is dimmed; otherwise ImageView.setAlpha(int) dims the image.
	      if (canRotateCell()) {
			 rotateButton.setEnabled(true);
			 if (rotateButton instanceof ImageButton) {
				 rotateButton.getBackground().setAlpha(255);
			 } else {
				 rotateButton.setAlpha(255);
			 }
	      } else {
			 rotateButton.setEnabled(false);
			 if (rotateButton instanceof ImageButton) {
				 rotateButton.getBackground().setAlpha(127);
			 } else {
				 rotateButton.setAlpha(127);
			 }
	      }
	      
	      if (canStoreCell()) {
			 storeButton.setEnabled(true);
			 if (storeButton instanceof ImageButton) {
				 storeButton.getBackground().setAlpha(255);
			 } else {
				 storeButton.setAlpha(255);
			 }
	      } else {
			 storeButton.setEnabled(false);
			 if (storeButton instanceof ImageButton) {
				 storeButton.getBackground().setAlpha(127);
			 } else {
				 storeButton.setAlpha(127);
			 }
	      }
	      
	      if (detailsShouldShow()) {                
		    // In details-only mode only visitorNameLabel is visible. Otherwise nameLabel and
		    // percentLabel are visible and visitorNameLabel is hidden.
		    if (onlyDetails) {
		    	if (visitorNameLabel != null) {
		    		visitorNameLabel.setVisibility(VISIBLE);
		    	}
		    	if (nameLabel != null) {
		    		nameLabel.setVisibility(INVISIBLE);
		    	}
		    	if (percentLabel != null) {
		    		percentLabel.setVisibility(INVISIBLE);
		    	}
		    } else {
		    	if (visitorNameLabel != null) {
		    		visitorNameLabel.setVisibility(INVISIBLE);
		    	}
		    	if (nameLabel != null) {
		    		nameLabel.setVisibility(VISIBLE);
		    	}
		    	if (percentLabel != null) {
		    		percentLabel.setVisibility(VISIBLE);
		    	}
		    }
	        
	        // Truncated to whole seconds to fit the int field.
	        lastUpdated = (int) (System.currentTimeMillis() / 1000L);
	        updatePosition();
	      }
	      else {
	    	  hide();
	      }
	    }
	    else {
	      hide();
	    }
	    
	  }
	  
	  public void rotateCell() {
		  if (cell != null && canRotateCell()) {
			  CallCenter.getGameActivity().rotateCell(cell);
		  }
	  }
	  
	  public void show() {
	    if (!canSeeMe && detailsShouldShow() && cell != null) {
			setVisibility(View.VISIBLE);
	    	canSeeMe = true;
	    }
	  }
	  
	  public boolean showing() {
		  return canSeeMe;
	  }
	  
	  public void storeCell() {
		  if (cell != null && canStoreCell()) {
			  CallCenter.getGameActivity().storeCell(cell);
		  }
	  }
	  
	  public int timeSinceLastUpdate() {
		  return (int) ((System.currentTimeMillis() / 1000L) - lastUpdated);
	  }
	 
	  public void update(Cell _cell) {
	    update(_cell, false);
	  }
	  
	  protected void updatePosition() {
		    float scale = getResources().getDisplayMetrics().density;

		    // With the pet-shop flag on, the scene zoom is scaled by -1.5 into the vertex's third
		    // component; for example, zoom 2 gives -3. Otherwise it is 0.
		    float zoomFactor = RootAppBase.PETSHOP_STORY()? (DriveEngine.currentScene.zoomFactor() * -1.5f) :0.0f;

			Vertex offset = Vertex.make(0.0f, cell.getItem().getOffsetDetail(),
					zoomFactor);

			CGPoint pos = DriveEngine.currentScene
					.screenCoordinatesForVertex(cell.getPoint().add(offset)
							.add(cell.getItem().getOffset()));
			// This centres the view horizontally on the projected point and puts its bottom edge
			// on that point. For example, at density 2 the 146-wide view shifts left by 146 px and
			// up by 90 px.
			pos.x -= (getLayoutWidth() * scale) / 2.0f;
			pos.y -= (getLayoutHeight() * scale );

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Placement is done by top and left margins, which take effect only when the parent is
			// a RelativeLayout.
			params.setMargins((int) pos.x, (int) pos.y, 0, 0);
			setLayoutParams(params);
		}
	  
		/**
		 * Size in dp used by updatePosition before scaling by density; subclasses can override it
		 * to fit a different layout.
		 */
		protected int getLayoutHeight() {
			return 45;
		}

		protected int getLayoutWidth() {
			return 146;
		}
	  
	  /**
	   * refresh either repositions the view or hides it; it never calls show, so callers make the
	   * view visible separately.
	   */
	  public  void update(Cell _cell, boolean _onlyDetails) {
		  cell = _cell;
		  onlyDetails = _onlyDetails;
		  refresh();
	 }
}
