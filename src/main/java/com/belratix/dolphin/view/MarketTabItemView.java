/*
 * Shows one market Item as a tile, with its name, thumbnail, cost or lock state, storage count,
 * sale and limited-time markers and info buttons, and turns touches on the tile into buying or
 * placing. setup stores the item and shrinks the name to fit, then refreshState resets every
 * indicator and sets it again from GameContext, BoardManager and TutorialParser state. Touches on
 * the item button are passed to onTouchEvent, which calls touchDown, onDrag and touchUp in gesture
 * order. Draggable items (rewardType 0) attach a phantom Cell to the Cursor to be dropped on the
 * board, and other items go through handleRewardPressed. buyItem and receiveBuyItemResponse
 * surround an asynchronous StormApi purchase with the processing indicator.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.InputHandling.GameInputHandler;
import com.belratix.app.controllers.helpers.ActionTransitions;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8ImageView;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.InputHandling.RawInputHandler;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.Iterator;
import java.util.Locale;
import com.belratix.dolphin.controllers.helpers.GameMode;

public class MarketTabItemView extends RelativeLayout implements Setupable, ItemUnlockedProtocol, Refreshable
{
    public static final float ITEM_HEIGHT = 90;
    public static final float ITEM_WIDTH = 80;

    /**
     * Raw screen position of the touch-down or of the last move that passed the distance
     * threshold; null between gestures, which makes onTouchEvent ignore moves.
     */
    protected CGPoint lastTouch = null;
    public Item item;
    /**
     * Set by touchDown when the tutorial allows the item and cleared by onDrag or touchUp, so
     * later moves or the release of the same gesture are not handled as a second drag start or
     * tap.
     */
    public boolean clickPossible;
    public boolean allowScrolling;
    public ImageButton itemButton;
    public TextView itemNameLabel;
    public View itemInventoryView;
    public TextView itemInventoryLabel;
    public TextView costLabel;
    public ImageView costImage;
    public ImageView newImageView;
    public S8ImageView itemImage; 
    public ImageButton leftInfoButton;
    public ImageButton infoButton;
    public ImageButton constructableInfoButton;
    /**
     * Storage count of the item's unrotated id; when positive, checkItemUsable passes without any
     * cost checks and the constructable info button stays hidden.
     */
    public int numberInStorage;
    public TextView neighborLabel;
    public View unlockView;
    public TextView unlockCostLabel;
    public ImageView saleImageView;
    public View limitedTimeOverlay;
    public TextView timeLeftLabel;
    
    public MarketTabItemView(Context context)
    {
        super(context);
        // getLayout is called from the constructor, so an override in a subclass runs before that
        // subclass's own fields are initialised; the views null-checked later (sale image,
        // constructable info button, limited-time overlay, time-left label) may be missing from
        // the layout.
        S8LayoutInflater.getInflater(this.getContext()).inflate(getLayout(), this, true);
        
        this.itemButton = (ImageButton)this.findViewById(R.id.item_button);
        this.itemNameLabel = (TextView)this.findViewById(R.id.item_name_label);  
        this.itemInventoryView = (View)this.findViewById(R.id.item_inventory_view);
        this.itemInventoryLabel = (TextView)this.findViewById(R.id.item_inventory_label);
        this.costLabel = (TextView)this.findViewById(R.id.cost_label);
        this.costImage = (ImageView)this.findViewById(R.id.cost_image);
        this.newImageView = (ImageView)this.findViewById(R.id.new_image_view); 
        this.saleImageView = (ImageView)this.findViewById(R.id.sale_image_view); 
        this.itemImage = (S8ImageView)this.findViewById(R.id.item_image);
        this.leftInfoButton = (ImageButton)this.findViewById(ResourceHelper.getId("left_info_button"));
        this.infoButton = (ImageButton)this.findViewById(R.id.info_button);
        this.constructableInfoButton = (ImageButton)this.findViewById(ResourceHelper.getId("constructable_Info_button"));
        this.neighborLabel = (TextView)this.findViewById(R.id.neighbor_label);
        this.unlockView = (View)this.findViewById(R.id.unlock_view);
        this.unlockCostLabel = (TextView)this.findViewById(ResourceHelper.getId("unlock_cost_label"));
        this.limitedTimeOverlay = (View)this.findViewById(ResourceHelper.getId("limited_time_overlay"));
        this.timeLeftLabel = (TextView)this.findViewById(ResourceHelper.getId("time_left_label"));
        
        
        // Returning false lets the ImageButton still handle the event itself (pressed state),
        // while the forwarded copy drives the drag and tap logic in onTouchEvent.
        this.itemButton.setOnTouchListener(new OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event) {
                MarketTabItemView.this.onTouchEvent(event);
                return false;
            }
        });
        this.leftInfoButton.setOnClickListener(new OnClickListener(){

            public void onClick(View view) {
                MarketTabItemView.this.showInfo();
            }
        });
        this.infoButton.setOnClickListener(new OnClickListener(){

            public void onClick(View view) {
                MarketTabItemView.this.showCrateInfo();
            }
        });
        // Not every layout has this button, so the listener is attached only when the lookup found
        // it.
        if (this.constructableInfoButton != null) {
            this.constructableInfoButton.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View view) {
                    MarketTabItemView.this.showConstructableInfo();
                }
            });
        }
    }
    
    /**
     * Subclasses override this to inflate another layout, which must still contain every id the
     * constructor looks up without a null check.
     */
    protected int getLayout()
    {
        return ResourceHelper.getLayout("market_tab_item_view");
    }
    
    /**
     * Anything that is not an Item is ignored and leaves the previous item and display as they
     * were.
     */
    public void setup(Object data) 
    {
        if(data instanceof Item == false) return;
        
        this.item = (Item)data;
        
        this.itemNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        this.itemNameLabel.setPadding(0, 0, 0, 0);
        
        itemNameLabel.setText(item.namePlural);
        
        itemImage.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));

        // The fitting loop works in pixels: the 78 dp width cap and 10 dp start size are converted
        // with the display density.
        float density = this.getResources().getDisplayMetrics().density;
        float descriptionDensity = density;
        Paint paint = new Paint();
        paint.set(itemNameLabel.getPaint());
        float minimumTextSize = 4.f;  //Minimum text size
        int maximumWidth = (int)(78.0f * density);  //Maximum label length
        float textSize = 10.0f * density;  //Current textSize
                
        itemNameLabel.setPadding(0, (int)(-1.0f * descriptionDensity),0,0) ;
        // shrink the name until it fits the label width or hits the minimum size
        while (true)
        {
            paint.setTextSize(textSize);              
            // Example at density 2.0: maximumWidth is 156 px and textSize starts at 20 px; the
            // size drops by 1 px while the plural name measures at least 156 px, and it stops at 4
            // px even if the name is still too wide.
            if (paint.measureText(item.namePlural) >= maximumWidth && textSize > minimumTextSize)    
                textSize--;                
            else
                break;
        }
        float minimumDipSize = textSize;
         
        // The size is applied in pixels because the loop measured it in pixels; the 10 dip set at
        // the start is only a reset.
        this.itemNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, minimumDipSize);
        
        // Only crate items (rewardType 5, which handleRewardPressed buys through buyCrate) get the
        // crate info button, and only once the player meets their level; INVISIBLE keeps the
        // button's layout space.
        if ((item.rewardType == 5) && GameContext.instance().userInfo.showCrateInfoButton && (item.minLevel <= GameContext.instance().userInfo.getLevel()))
        {
            this.infoButton.setVisibility(VISIBLE);
        }
        else
        {
            this.infoButton.setVisibility(INVISIBLE);
        }
       
        // Only applies while the tutorial runs. refreshState below applies it again after its reset.
        adaptButtonEnabledState();
            
        
        this.refreshState();
    }
    
    /**
     * Acts only during the tutorial; outside it the enabled state is left as is, which is why
     * refreshState enables the button before calling this.
     */
    public void adaptButtonEnabledState()
    {
        if (TutorialParser.instance().isUserInTutorial())
        {
            this.itemButton.setEnabled(TutorialParser.instance().categoryAllowed(this.item.id));
        }
    }

    public void refresh() 
    {
        this.refreshState();
    }
    
    /**
     * Resets every indicator to its default, then applies cases in priority order: neighbor
     * requirement, else hidden cost, else gem cost, else coin cost; a level lock then overrides
     * the cost display, and the storage badge and the new badge apply only when the item is not
     * locked.
     */
    public void refreshState()
    {
    	
        // setNumberInStorage may show the badge, but the next line hides it again, so the badge
        // only reappears through the storage branch further down and never for a level-locked
        // item.
        this.setNumberInStorage(BoardManager.instance().numberOfItemsInStorage(this.item.getUnrotatedItemId()));
        this.itemInventoryView.setVisibility(View.INVISIBLE);
        this.newImageView.setVisibility(View.INVISIBLE);
        ViewUtil.setAlpha(this.itemImage,0xFF);
        ViewUtil.setAlpha(this.itemButton,0xFF);
        this.itemButton.setEnabled(true);
        adaptButtonEnabledState();
        
        this.costImage.setVisibility(View.VISIBLE);
        this.costLabel.setVisibility(View.VISIBLE);
        this.neighborLabel.setVisibility(View.INVISIBLE);
        this.unlockView.setVisibility(View.INVISIBLE);
        
        if (this.item.minGroupSize > GameContext.instance().userInfo.groupSize) 
        {
            // Example: minGroupSize 4 gives the text "3 neighbors".
            neighborLabel.setText((this.item.minGroupSize - 1) + " neighbors");
            this.neighborLabel.setVisibility(View.VISIBLE);
            this.costImage.setVisibility(View.INVISIBLE);
            this.costLabel.setVisibility(View.INVISIBLE);
        }
        else if ( ((this.item.flags & 4) != 0))
        {
            this.costImage.setVisibility(View.INVISIBLE);
            this.costLabel.setVisibility(View.INVISIBLE);
        }
        else if (this.item.favorCost > 0)
        {
            S8Bitmap.setImageResource(this.costImage, R.drawable.gem_xsmall);
            this.costLabel.setText(StringUtil.stringWithAmount(this.item.favorCost));

        }
        else
        {
            S8Bitmap.setImageResource(this.costImage, R.drawable.coins_xsmall);
            this.costLabel.setText(StringUtil.stringWithAmount(this.item.cost));
        }

        if(this.item.helpText != null && this.item.helpText.length() > 0)
        {
             this.leftInfoButton.setVisibility(View.VISIBLE);
        }
        else this.leftInfoButton.setVisibility(View.INVISIBLE);
        
        if (RootAppBase.FASHION_STORY()) {
           this.itemNameLabel.setTextColor(Color.argb(255, 20, 20, 20));
           this.costLabel.setTextColor(Color.argb(255, 20, 20, 20));    
        }
        
        // Locked means the level is too low and the item has not been unlocked separately; this
        // branch also makes the cost views visible again after the neighbor or hidden-cost
        // branches hid them, so the lock text always shows.
        if ( this.item.minLevel > GameContext.instance().userInfo.getLevel() && !this.item.isUnlocked())
        {
            S8Bitmap.setImageResource(this.costImage, R.drawable.thumbnail_lock_small);
            if(this.item.minLevel == 1000){
                this.costLabel.setText("Goal");                
            }else{
                this.costLabel.setText("Level " + this.item.minLevel);    
            }

            // The dimming amounts differ by app flavour: Fashion Story, Nightclub and Restaurant
            // Story, and all others each get their own pair of alpha values.
            if (RootAppBase.FASHION_STORY()) {
                ViewUtil.setAlpha(this.itemImage,0xBF);
                ViewUtil.setAlpha(this.itemButton,0xD8);
            }
            else if (!RootAppBase.NIGHTCLUB_STORY() && !RootAppBase.RESTAURANT_STORY()) {
                ViewUtil.setAlpha(this.itemImage,0xBF);
                ViewUtil.setAlpha(this.itemButton,0x99);
            }
            else {
                ViewUtil.setAlpha(this.itemImage,0x7F);
                ViewUtil.setAlpha(this.itemButton,0x33);
            }
            
            this.costLabel.setVisibility(View.VISIBLE);
            this.costImage.setVisibility(View.VISIBLE);
            this.neighborLabel.setVisibility(View.INVISIBLE);
            
            // With an FP unlock price the button stays enabled so that a tap can open
            // UnlockDialogView in touchUp; without one the tile is disabled entirely.
            if (this.item.unlockFp() > 0)
            {
                this.unlockView.setVisibility(View.VISIBLE);
                this.unlockCostLabel.setText(String.valueOf(this.item.unlockFp()));
                this.leftInfoButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                this.itemButton.setEnabled(false);
                if (RootAppBase.FASHION_STORY()) {
                    this.itemNameLabel.setTextColor(Color.WHITE);
                    this.costLabel.setTextColor(Color.WHITE);
                }
            }
        }
        else if(this.numberInStorage > 0)
        {
            // Example: 3 in storage shows "x3", since the char 'x' joined to a String yields a
            // String.
            this.itemInventoryLabel.setText('x' + String.valueOf(numberInStorage));
            this.itemInventoryView.setVisibility(View.VISIBLE);
        }
        else if (this.item.featured || this.item.moveToFront)
        {
            this.newImageView.setVisibility(View.VISIBLE);
        }
        
        if (this.saleImageView != null) {
            
            boolean hasSalePending = false;
            
            // Scans saleItems for this id; the first match switches to the sale background and
            // stops, and when nothing matches the normal background is restored, so a tile that
            // leaves the sale list loses the sale look on its next refresh.
            for (Integer itemId : GameContext.instance().saleItems) {
                if (itemId == this.item.id) {
                    hasSalePending = true;
                    S8Bitmap.setBackgroundResource(this.itemButton,R.drawable.thumbnail_backgr_sale);
                    this.saleImageView.setVisibility(View.VISIBLE);
                    break;
                }
            }
            
            if (!hasSalePending) {
                S8Bitmap.setBackgroundResource(this.itemButton,R.drawable.thumbnail_backgr);
                this.saleImageView.setVisibility(View.INVISIBLE);
            }            
        }
        
        // constructable info button
        if (constructableInfoButton != null){
            if (this.numberInStorage > 0) {
                //already in storage, will NOT show button
                this.constructableInfoButton.setVisibility(View.INVISIBLE);
            } else if(this.item.isConstructable()){
                this.constructableInfoButton.setVisibility(View.VISIBLE);                
            } else {
                this.constructableInfoButton.setVisibility(View.INVISIBLE);                
            }
        }
        
        // limited time items
        if (this.item.expiryTime > 0)
        {
            if (this.limitedTimeOverlay != null){
                this.limitedTimeOverlay.setVisibility(View.VISIBLE);
            }
            if (this.timeLeftLabel != null){
                this.timeLeftLabel.setVisibility(View.VISIBLE);
                this.timeLeftLabel.setText(this.item.getTimeLeft());
            }
        }
        else 
        {
            if (this.limitedTimeOverlay != null){
                this.limitedTimeOverlay.setVisibility(View.INVISIBLE);
            }
            if (this.timeLeftLabel != null){
                this.timeLeftLabel.setVisibility(View.INVISIBLE);
            }
        }

    }
    
    /**
     * Only a positive count shows the badge; zero leaves the badge's current visibility unchanged.
     */
    public void setNumberInStorage(int number)
    {
        this.numberInStorage = number;
        if(number>0)
        {
            this.itemInventoryLabel.setText(String.valueOf(number));
            this.itemInventoryView.setVisibility(View.VISIBLE);
        }
    }
    
	/**
	 * Items with rewardType 0 are placed by dragging them onto the board; every other type acts on
	 * a tap through handleRewardPressed.
	 */
	public boolean isDraggable() 
	{
		return (item.rewardType == 0);
	}
    
	/**
	 * Items already in storage always pass. Otherwise the first unmet requirement, checked in the
	 * order neighbors, coins, gems, returns false. Its dialog is skipped while an overlay is
	 * showing, so repeated moves do not stack dialogs. Level is not checked here; callers check it
	 * themselves.
	 */
	protected boolean checkItemUsable()
	{
	    boolean overlay = ViewUtil.showingOverlay();
	    //still on confirmation dialog or popup dialog
	    
	   if (this.numberInStorage == 0) {
	       if (this.item.minGroupSize > GameContext.instance().userInfo.groupSize) {
	           if(!overlay)
	           {
	               DialogManager.instance().showDialog(this.getContext(), "dialogInsufficientNeighbors");
	           }
	           return false;
	       }
	       else if (this.item.cost > GameContext.instance().userInfo.cash) {
	           if(!overlay)
	           {
	               DialogManager.instance().showInsufficientCashDialog(this.getContext(), this.item.id);
	           }
	           
	           return false; 
	       }
	        else if (this.item.favorCost > GameContext.instance().userInfo.favorAmount) {
	           if(!overlay)
	           {
	               DialogManager.instance().showDialog(this.getContext(), "dialogInsufficientFP");
	           }
	           return false; 
	       }
	   }
	   
       return true;
	}
	
	/**
	 * Runs for each move past the touch threshold. The scrolling timer is removed even for items
	 * that are not draggable. Only the first qualifying move, while clickPossible is set, can
	 * start a drag.
	 */
	public void onDrag(MotionEvent event) 
    {
		if (TutorialParser.instance().isUserInTutorial()) return;
		
		GameController.instance().removeGameLoopTimerSelector("GameInputHandler.scrollingSpriteFrom(float,float,boolean)");
		
		if (!isDraggable()){ return; }
		if(this.clickPossible)
        {	 
			if(this.checkItemUsable() && (item.minLevel <= GameContext.instance().userInfo.getLevel() || this.item.isUnlocked()))
            {    
	            this.allowScrolling = false;
	            CallCenter.getGameActivity().minimizeMarketTabs();
				Vertex vertex = null;
				try {
					// Raw screen coordinates are mapped into the scene; an
					// IllegalArgumentException leaves vertex null.
					vertex = DriveEngine.currentScene.worldPointFromScreenPoint(new CGPoint(event.getRawX(), event.getRawY()));
				}
			
				catch (IllegalArgumentException e)
				{
					
				}

					// This return skips the clickPossible reset below, so the next move tries the
					// drag again; a failed usability check instead clears the flag and gives up
					// for the rest of the gesture.
					if (vertex == null) return;
					CallCenter.getGameActivity().setCurrentItemId(this.item.id);
		            Cell cell = new Cell(vertex, this.item.id);
		            // The cell is a phantom preview that the Cursor carries, and it may leave the
		            // normal area while it is dragged; touchUp later reads it back from the Cursor
		            // to build the place action.
		            cell.phantom = true;
		            Cursor.instance().setAllowedOutside(true);
		            Cursor.instance().setAttachedCell(cell);
		            
		            ConfirmModel.instance().setSuggestedMode(6);
		            ConfirmModel.instance().setAttachedCell(cell);
            }
	    
            this.clickPossible = false;
        }        
    } 
	
	/**
	 * Inserts the item's singular name into the localized message template, formatting with the
	 * English locale.
	 */
	public void showConstructableInfo() {
	    String message = String.format(Locale.ENGLISH, 
                this.getResources().getString(R.string.constructable_info_message),
                this.item.name);
				
        MessageDialogView dialogView = MessageDialogView.getViewWithSuccessMessage(this.getContext(), message);
        dialogView.show();

       
	}
	
	public void showCrateInfo()
	{
	    StormHashMap arguments = new StormHashMap();
	    arguments.put("crateId", this.item.id);
	    // The crate view looks the crate up from the item id passed as crateId.
	    CrateInfoView crateInfoView = CrateInfoView.getView(this.getContext(), arguments);
        crateInfoView.show();
	}
	
	public void showInfo()
	{
		StormHashMap arguments = new StormHashMap(); 
		arguments.put("headerImage","header_success.png");
		arguments.put("description", item.helpText);
		MessageDialogView dialogView = MessageDialogView.getView(this.getContext(), arguments);
		dialogView.show();
	}
	
    /**
     * Callback from UnlockDialogView, which receives this view as its listener; refreshing clears
     * the lock indicators once the item is unlocked.
     */
    public void itemWasUnlocked(Item item)
    {
    	refreshState();
    }
    
    /**
     * Static variant of the tap path in touchUp: puts the game activity into put-in-world mode for
     * the given item without a tile view. Unlike that path, it also sets the ground-tile and wall
     * flags and always notifies the tutorial.
     */
    public static void placeItemInWorld(Item item)
	{
		GameActivity gameActivity = CallCenter.getGameActivity();
		gameActivity.mode = GameMode.GameModePutInWorld;
		gameActivity.currentItemId = item.id;
        gameActivity.setPlacingGroundTile(item.isGroundTile());
        gameActivity.setPlacingWallItems(item.isWallDecoration() || item.isWallTile());
		gameActivity.minimizeMarketTabs();
		gameActivity.showInfoMessage("Tap on an empty space to place this item", 0, 3);
		TutorialParser.instance().marketSelectedItem(item.id);
	}
	
	/**
	 * When the tutorial disallows the item, clickPossible is not set, so the tap and drag paths in
	 * touchUp and onDrag do nothing.
	 */
	public void touchDown()
	{
		if(!TutorialParser.instance().categoryAllowed(item.id)) return;
		
		clickPossible = true;
		if (!isDraggable())
		{
			return;
		}
        // The placement flags are set at touch-down so the board shows the right placement mode
        // while a ground tile or wall item is dragged.
        if(item.isGroundTile()) CallCenter.getGameActivity().setPlacingGroundTile(true);
        if(item.isWallDecoration() || item.isWallTile()) CallCenter.getGameActivity().setPlacingWallItems(true);
	}
	
	/**
	 * Handles three cases: a tap on an item that is not draggable goes to handleRewardPressed; a
	 * release after a drag (clickPossible already cleared, Cursor holding a cell) prepares
	 * placement at the cell's point; a release without a drag opens the unlock dialog or enters
	 * put-in-world mode.
	 */
	public void touchUp(MotionEvent event)
	{
	    GameController.instance().removeGameLoopTimerSelector("GameInputHandler.scrollingSpriteFrom(float,float,boolean)");

		if(!isDraggable() && clickPossible)
		{
            if(item.isGroundTile()) CallCenter.getGameActivity().setPlacingGroundTile(false);
			handleRewardPressed();
			clickPossible = false;
			return;
		}
		
		
        // Items that are not draggable and whose clickPossible was already false also reach this
        // point and use whatever cell the Cursor holds.
        CellBase cell = Cursor.instance().getAttachedCell();
        // The else branch runs when no drag happened and the tap was allowed, and it clears
        // clickPossible.
        if (!clickPossible && cell != null) 
        {
            GameInputHandler.instance().removePendingDragEvents();
            Vertex point = cell.getPoint();
            ConfirmModel.instance().removeSuggestion();
            if (TutorialParser.instance().isUserInTutorial()) TutorialParser.instance().tapThatDidNotConfirm(point);
            // The id returned here may differ from this.item.id, and that returned id is used for
            // the action, the current item id and the cursor cell.
            int itemId = BoardManager.instance().alignChairWithTable( point, item.id);
            ActionWrapper action = ActionWrapper.wrapperWithAction(7, point,  itemId);
            
            if(this.item.isWallDecoration())
            {
	            CellBase temporaryCell = Cursor.instance().getAttachedCell();
				// Wall decorations take their rotation from the drive star's current orientation,
				// so the action matches the preview the player saw.
				if(temporaryCell.associatedView() instanceof GroundAndWallDriveStar) action.itemRotation = ((GroundAndWallDriveStar)temporaryCell.associatedView()).getItemOrientation();
            }
            
            // The action is only validated here; a valid one updates the current item id and the
            // cursor cell, and nothing is placed yet.
            if (ActionTransitions.isValidAction(action))
            {
                CallCenter.getGameActivity().setCurrentItemId(itemId);
                Cursor.instance().getAttachedCell().setItemId(itemId);
            }
            
        }
        else if (clickPossible)
        {
            clickPossible = false;
			if(checkItemUsable())
			{
			// A level-locked item with an FP unlock price opens the unlock dialog; every other
			// usable item switches the game into tap-to-place mode.
			if (item.minLevel > GameContext.instance().userInfo.getLevel() && !item.isUnlocked() &&
                item.unlockFp() > 0)
            	{
                	UnlockDialogView dialog = new UnlockDialogView(this.getContext(), item, this);
                	dialog.show();
            	}
            	else
            	{
                    GameActivity gameActivity = CallCenter.getGameActivity();
                    gameActivity.mode = GameMode.GameModePutInWorld;
                    gameActivity.setCurrentItemId(this.item.id);
                    gameActivity.minimizeMarketTabs();
                    gameActivity.showInfoMessage("Tap on an empty space to place this item", 0, 3);
                    if (TutorialParser.instance().isUserInTutorial()) TutorialParser.instance().marketSelectedItem(item.id);
            	}
			}
        }
	}
	
	/**
	 * Plain Euclidean distance in raw screen pixels.
	 */
	protected float distanceBetweenTouches(CGPoint point1, CGPoint point2)
	{
		return (float)Math.sqrt((point2.x - point1.x) * (point2.x - point1.x) + (point2.y - point1.y) * (point2.y - point1.y));
	}
	
	/**
	 * Always consumes the event. Actions are compared unmasked, so only plain down, up and move
	 * are handled, and anything else, including cancel, is ignored and leaves lastTouch as it is.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
	    MarketTabView marketTabView = CallCenter.getGameActivity().marketTabView;
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{ 
		    if(marketTabView != null) marketTabView.hideTutorialArrow();
			touchDown();
			if(isDraggable())
				RawInputHandler.instance().touchesBegan(event.getRawX(), event.getRawY());

			lastTouch = new CGPoint(event.getRawX(), event.getRawY());
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{ 
			touchUp(event);
			if(isDraggable())
				RawInputHandler.instance().touchesEnded(event.getRawX(), event.getRawY());

			lastTouch = null;
		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE 
			&& lastTouch != null )
		{ 
			float distance = distanceBetweenTouches(lastTouch, new CGPoint(event.getRawX(), event.getRawY()));
			// Shorter moves leave lastTouch where it was, so distance builds up from the last
			// accepted point: two 10 px moves in the same direction measure 20 px on the second
			// and trigger onDrag.
			if(distance > 15)
			{
				onDrag(event);
				// RawInputHandler only gets moves once a drag has actually attached a cell to the
				// Cursor.
				if(isDraggable() && Cursor.instance().getAttachedCell() != null)
					RawInputHandler.instance().touchesMoved(event.getRawX(), event.getRawY());
                lastTouch = new CGPoint(event.getRawX(), event.getRawY());
			}
		}
		return true;
	}
	
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
    }	
	
    public void playTapSound()
    {
        AppBase.instance().playTapSound();
    }
    
	/**
	 * Repeats the affordability checks in the order neighbors, gems, coins, without the storage
	 * exemption or overlay suppression of checkItemUsable. A level-locked item can only open the
	 * unlock dialog. Otherwise the action depends on rewardType: 3 selects fertilizer at
	 * favorCost, 4 fertilizes everything, 5 buys a crate, and other types are bought directly only
	 * when width is 0. The market tab mode is refreshed only on this last path, not after the
	 * early returns.
	 */
	public void handleRewardPressed()
	{
		if (this.item.minGroupSize > GameContext.instance().userInfo.groupSize) 
		{
			DialogManager.instance().showDialog(this.getContext(), "dialogInsufficientNeighbors");
			return;
		}
        if (this.item.favorCost > GameContext.instance().userInfo.favorAmount) 
		{
            DialogManager.instance().showDialog(this.getContext(), "dialogInsufficientFP");
			return;
		}
        if (this.item.cost > GameContext.instance().userInfo.cash) 
		{
            DialogManager.instance().showInsufficientCashDialog(this.getContext(), this.item.id);
			return;
		}
        if(this.item.minLevel > GameContext.instance().userInfo.getLevel())
        {
            if (!this.item.isUnlocked() && this.item.unlockFp() > 0)
            {
                UnlockDialogView dialog = new UnlockDialogView(this.getContext(), item, this);
                dialog.show();
            }
            else Log.d("Storm8", "Should be unreachable");
            return;
        }
        else
		{	
			int type = this.item.rewardType;
			if(type == 3)
            {
	            MarketActivityBase.fertilizerSelected(this.item.favorCost);
            }
            else if(type == 4)
            {
	            MarketActivityBase.fertilizeAll();
            }
            else if (type == 5)
            {
	            MarketActivityBase.buyCrate(this.item.id);
	        }
			else if(this.item.width == 0)
			{
				buyItem(this.item.id);
			}
		}
        CallCenter.getGameActivity().refreshMarketTabMode();
	}	
	
    public void buyItem(int itemId)
    {
        // The processing indicator stays on until receiveBuyItemResponse turns it off.
        ViewUtil.setProcessing(true);
        
        // flush cached cash changes first if the cached balance can't cover the item
        if (ItemBase.loadById(itemId).cost > GameContext.instance().userInfo.cash - BoardManager.instance().cachedCashDelta())
            BoardManager.instance().flushCachedQuantityChanges();
        
        StormApiRequestDelegate delegate = new StormApiRequestDelegate() {
            public void apiCalledWithResult(StormHashMap result) {
                receiveBuyItemResponse(result);
            }
        };
        StormApi.instance().buyItem(itemId, delegate);
    }
	
    /**
     * Always clears processing and shows the dialog the server result describes; the market tab
     * view is rebuilt only when success is true.
     */
    public void receiveBuyItemResponse(StormHashMap result)
    {
        ViewUtil.setProcessing(false);
        DialogManager.instance().showDialog(this.getContext(), result);
        boolean success = result.getBoolean("success");
        if (success) CallCenter.getGameActivity().refreshMarketTabView();
    }
    
}
