/*
 * A promotion avatar that walks the board carrying an ad and shows that ad's dialog when tapped.
 * On walled boards enter() places it on a random usable door and opens it; other boards use
 * story-specific setup found by reflection. While the avatar is in the Fresh state, act() keeps
 * sending it to random reachable cells. Closing the dialog switches it to the leaving state, and
 * act() then calls walkOut() to walk back to the door or vanish. doorIsOpen, doorLocation and
 * justEntered are shared by enter, act, walkOut, setHide and the door methods, so the door it
 * opened gets closed again.
 */
package com.belratix.dolphin.model;

import android.view.View;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Avatar;
import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.PromoterAvatarDriveStar;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.cafe.CafeBoard;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.promotion.model.PromotionAdAvatar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class PromoterAvatar extends Avatar implements DialogView.Delegate {
	/**
	 * Promotion data shown on tap; tapped() clears it after showing the dialog, so later taps open
	 * nothing.
	 */
	public PromotionAdAvatar ad;
	/**
	 * Kept so dealloc() can dismiss a dialog that is still open; dialogDidClose() clears it.
	 */
	private PromotionAdDialogView currentlyShowingDialog;
	
	/**
	 * True only between openDoorToEnter() and closeDoor(); setHide() checks it so hiding never
	 * leaves a wall door open.
	 */
	private boolean doorIsOpen;
	/**
	 * Door vertex chosen in enter(); walkOut() paths back to it and closeDoor() uses it rather
	 * than the avatar's current position.
	 */
	private Vertex doorLocation;
	/**
	 * Set by enter() so the first arrival in act() closes the entry door exactly once.
	 */
	private boolean justEntered;
	
	private static AvatarState kLeavingState_;
	
	/**
	 * Looks up a public static AvatarState field by name, picking the name by story type, and
	 * caches the result.
	 */
	public static AvatarState kLeavingState() {
		if (kLeavingState_ == null) {
			String fieldName = RootAppBase.RPG_STORY() ? "Dead" : "Leaving";
			
			try {
				Class<?> fullClass = AvatarState.class;
				Field field = fullClass.getField(fieldName);
				kLeavingState_ = (AvatarState)field.get(null);
			} catch (Exception e) {
				// A failed lookup is not cached, so each later call tries again and returns null.
				return null;
			}
		}
		
		return kLeavingState_;
	}
	
	private PathFinder pathFinder() {
		return (GameContext.instance().currentBoard().pathFinder());
	}
	
	/**
	 * Picks a random cell target and sets the walking path to it from the avatar's current x and
	 * z.
	 */
	private void pickNewPromotionDestination() {
		BoardBase board = GameContext.instance().currentBoard();
		// Cell counts come from integer division, e.g. a board 1250 wide gives 10 columns, so newX
		// falls in [0, 10).
		int cellsW = board.width / 120;
		int cellsH = board.height / 120;
		
		int count = 100;
		
		float newX;
		float newZ;
		
		// Makes up to 100 attempts, stopping at the first target for which setPath() reports a
		// path.
		do {
			newX = (float)(Math.random() * cellsW);
			newZ = (float)(Math.random() * cellsH);
			--count;
		} while (count != 0 && !setPath(Vertex.make(x, 0, z), Vertex.make(newX, 0, newZ), pathFinder()));

		// Reads whatever path the last setPath() call left, even when all 100 attempts failed.
		List<PathFinder.PathPoint> points = path.points;
		
		if (points != null && points.size() >= 1) {
			// Drops the final path point, so the avatar stops one step short of the target cell.
			points.remove(points.size() - 1);
		}
		
		reachedDestination = false;
	}
	
	@Override
	public boolean walking() {
		return true;
	}
	
	@Override
	public DriveStar driveStarInstanceForThisModel() {
		return new PromoterAvatarDriveStar(this);
	}
	
	@Override
	public boolean isPromoter() {
		return true;
	}
	
	@Override
	public boolean isTappable() {
		return true;
	}
	
	public boolean active() {
		return true;
	}

	public String texturesActionKeyForCurrentState() {
		return "walk";
	}
	
	/**
	 * Starts hidden with reachedDestination set, so a Fresh avatar's first act() picks a
	 * destination.
	 */
	public PromoterAvatar() {
		super();
		setHide(true);
		reachedDestination = true;
	}
	
	/**
	 * Unlike the no-argument constructor, this one neither hides the avatar nor sets
	 * reachedDestination.
	 */
	public PromoterAvatar(PromotionAdAvatar ad_) {
		super();
		ad = ad_;
		currentlyShowingDialog = null;
	}
	
	@Override
	public void tapped() {
		// Stays true if any reflective step below throws, because the exception is swallowed.
		boolean allowDisplay = true;
		
		if (RootAppBase.FASHION_STORY()) {
			try {
				Class<?> harvestHelper = Class.forName("com.belratix.app.controllers.helpers.FashionOrderSelectionHandler");
				
				Method singletonInstanceSelector = harvestHelper.getMethod("instance", new Class[] {});
				
				Object instance = singletonInstanceSelector.invoke(null, new Object[] {});
				
				Field harvestingCell = harvestHelper.getField("harvestCell");
				
				Object harvestCellInstance = harvestingCell.get(instance);
				
				Field currentOrderSlotViewField = harvestHelper.getField("currentOrderSlotView");
				
				Object currentOrderSlotViewInstance = currentOrderSlotViewField.get(instance);
				
				// Display is suppressed only when the helper singleton has both harvestCell and
				// currentOrderSlotView set.
				if ((harvestCellInstance != null) && (currentOrderSlotViewInstance != null)) {
					allowDisplay = false;
				}
			} catch (Exception e) {
			
			}
		}
		
		if (allowDisplay) {
			if (ad != null && ad.dialog != null) {
				// Resets the dialog throttle to 0 before showing, so this dialog is not held back.
				ViewUtil.dontShowDialogsUntil = 0;
				currentlyShowingDialog = new PromotionAdDialogView(CallCenter.getGameActivity(), ad.dialog);
				currentlyShowingDialog.show(this);
				ad = null;
			}
			
			// The head of the avatar ad queue is removed and sawPromotionAd() is reported even
			// when no dialog was shown.
			List<?> array = GameContext.instance().ads.getDictionary("avatar").getArray("ads");
			
			if (array.size() > 0) {
				array.remove(0);
			}
			
			GameController.instance().sawPromotionAd();
		}
	}

	@Override
	public void dialogDidClose(View view) {
		// The leaving state makes the next act() call walkOut().
		state = kLeavingState();
		currentlyShowingDialog = null;
	}
	
	@Override
	public void dealloc() {
		ad = null;
		
		if (currentlyShowingDialog != null) {
			currentlyShowingDialog.dismiss();
			currentlyShowingDialog = null;
		}
	}
	
	@Override
	public boolean act() {
		// Fresh and leaving states are handled here and return false; every other state is handled
		// by Avatar.act().
		if (state == AvatarState.Fresh || state == kLeavingState()) {
			if (state == kLeavingState()) {
				walkOut();
			} else if (state == AvatarState.Out) {
				if (doorIsOpen)
					closeDoor();
			} else if (reachedDestination) {
				// The first arrival after enter() closes the door used to enter.
				if (justEntered) {
					justEntered = false;
					closeDoor();
				}

				reachedDestination = true;
				stepProgress = 0.0f;
				
				pickNewPromotionDestination();
			}
			
			return false;
		}
		
		// Reached only for states other than Fresh and leaving.
		return super.act();
	}
	
	@Override
	public void setHide(boolean h) {
		// Closes an open door before hiding, so a door is not left open while the avatar is
		// hidden.
		if (h && doorIsOpen) {
			closeDoor();
		}
		
		super.setHide(h);
	}
	
	@Override
	public void randomizeType() {
		if (RootAppBase.RPG_STORY()) {
			// Story mode takes the avatar type from the ad; with no ad, itemId is left unchanged.
			if (ad == null) {
				return;
			}
			
			itemId = ad.avatarId;
		} else {
			super.randomizeType();
		}
	}

	@Override
	public boolean walkOut() {
		// Returns true only in the leaving state, which it always leaves for WalkingOut or Out, so
		// act() calls it once.
		if (state == kLeavingState()) {
			BoardBase board = Board.currentBoard();
			
			if (board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE) != null && doorLocation != null) {
				boolean pathFound;
				
				setHide(false);
				reachedDestination = false;
				stepProgress = 0.0f;
				
				pathFound = setPath(Vertex.make(x, 0, z), doorLocation, associatedBoard().pathFinder());
				
				// Already standing on the door: no walking is needed, and the door is opened in
				// exit orientation.
				if (doorLocation.x == x && doorLocation.z == z) {
					reachedDestination = true;
					openDoorToEnter(false);
				} else if (!pathFound) {
					reachedDestination = true;
				}
				
				state = AvatarState.WalkingOut;
			} else {
				// With no wall or no known door, the avatar disappears at once.
				setHide(true);
				state = AvatarState.Out;
				refreshView();
				clearAssociatedView();
			}
						
			return true;
		}
		
		return false;
	}
	
	/**
	 * Opens the wall tile at the avatar's position and turns the avatar toward or away from the
	 * board.
	 */
	@Override
	public void openDoorToEnter(boolean e) {
		BoardBase board = Board.currentBoard();
		WallFeature wall = (WallFeature)board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		Item item = null;
		if (wall == null) {
			return;
		}

		Wall wallx = wall.wallx();
		Wall wallz = wall.wallz();
		
		if (wallx != null)
			item = ItemBase.loadById(wallx.getDecorationItemId((int)x));
		
		// The x wall is used only when z is 0 and the decoration at column x is a door; every
		// other case uses the z wall at row z.
		if (z == 0 && item != null && item.isDoor()) {
			// Entering faces 0 on the x wall and 1 on the z wall; exiting faces 2 and 3.
			avatarOrientation = e ? 0 : 2;
			
			if (wallx.getWallTile((int)x) != null) {
				wallx.getWallTile((int)x).setOpenDoor(true);
				wallx.refreshView();
			}
		} else {
			avatarOrientation = e ? 1 : 3;
			
			if (wallz.getWallTile((int)z) != null) {
				wallz.getWallTile((int)z).setOpenDoor(true);
				wallz.refreshView();
			}
		}
		
		doorIsOpen = true;
	}
	
	/**
	 * Expects doorLocation to have been set by enter(), since both walls are indexed by it.
	 */
	@Override
	public void closeDoor() {
		BoardBase board = Board.currentBoard();
		WallFeature wall = (WallFeature)board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		
		if (wall == null)
			return;
		
		Wall wallx = wall.wallx();
		Wall wallz = wall.wallz();
		Item item = null;
		if (wallx != null)
			item = ItemBase.loadById(wallx.getDecorationItemId((int)doorLocation.x));
		
		// Uses the same door test as openDoorToEnter(), but on doorLocation instead of the current
		// position.
		if (item != null && item.isDoor()) {
			if (wallx.getWallTile((int)doorLocation.x) != null) {
				wallx.getWallTile((int)doorLocation.x).setOpenDoor(false);
				wallx.refreshView();
			}
		} else {
			if (wallz.getWallTile((int)doorLocation.z) != null) {
				wallz.getWallTile((int)doorLocation.z).setOpenDoor(false);
				wallz.refreshView();
			}
		}
		
		doorIsOpen = false;
	}
	
	// Enters through a random usable door when the board has walls
	public boolean enter() {
		if (Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE) != null) {
			// Only a Fresh avatar can enter; this branch returns true only when a door is found.
			if (state == AvatarState.Fresh) {
				WallFeature wall = (WallFeature)associatedBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
				Wall.RestaurantDoor door = wall.findARandomUsableDoor();
				
				if (door != null) {
					Vertex doorVertex = wall.locationForDoor(door);
					doorLocation = doorVertex;
					x = doorVertex.x;
					z = doorVertex.z;
					
					openDoorToEnter(true);
					randomizeType();
					setHide(false);
					// act() reads this flag to close the door on the first arrival.
					justEntered = true;
					refreshView();
					return true;
				}
					
				// With no usable door the avatar stays hidden and enter() returns false.
				setHide(true);
			}
			
			return false;
		} 
		
		// Without walls, zoo boards need a path finder and a non-empty allRoads collection, which
		// is read by reflection because it is not typed here.
		if (RootAppBase.ZOO2_STORY()) {
			CafeBoard board = GameContext.instance().currentBoard();
			boolean pathExists = false;
			if (board.pathFinder() != null) {
				try {
					Field allRoads = board.getClass().getField("allRoads");
					Object allRoadsObject = allRoads.get(board);
					if (allRoadsObject != null) {
						Method sizeCall = allRoadsObject.getClass().getMethod("size");
						int size = ((Integer)sizeCall.invoke(allRoadsObject)).intValue();
						if (size > 0) {
							pathExists = true;
						}
					}
				} catch (Exception e) {

				}
			}
			if (!pathExists) {
				setHide(true);
				state = AvatarState.Out;
				refreshView();
				clearAssociatedView();
				return false;
			} else {
				try {
					// enterZoo is looked up on the runtime class; when it is absent the avatar is
					// shown without further setup.
					Method randomizeCall = this.getClass().getMethod("enterZoo");
					randomizeCall.invoke(this);
				} catch (Exception e) {
					// Ignore, we weren't able to find the method
				}
				setHide(false);
				refreshView();				
				// Returns false even though the avatar is now visible.
				return false;
			}
		} else if (RootAppBase.RPG_STORY()) {
			// Story boards take the type from the ad, place the avatar with randomizePosition if
			// the runtime class has it, and start the walk action.
			randomizeType();
			try {
				Method randomizeCall = this.getClass().getMethod("randomizePosition");
				randomizeCall.invoke(this);
			} catch (Exception e) {
				// Ignore, we weren't able to find the method
			}
			
			action = "Walk";
			setHide(false);
			refreshView();
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * Resets state, then hides the avatar and detaches its view.
	 */
	public void goAway() {
		reset();
		setHide(true);
		refreshView();
		clearAssociatedView();
	}
}
