/*
 * Models one wall as an ordered list of tiles, one per position, each holding an item id, a
 * decoration id and door open/toggle flags. deserializeWall builds a wall from ";"-separated
 * "item,decoration" entries, adding id offsets taken from the app constants, and addExpandedWalls
 * appends empty tiles to grow it. doorsToggled reports and clears the per-tile toggle flags, and
 * driveStarInstanceForThisModel supplies the view object for the wall.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.view.WallDriveStar;

import java.util.ArrayList;
import java.util.List;

public class Wall extends DriveModel {
	public static final int WALL_TYPE_X = 1;
	public static final int WALL_TYPE_Z = 2;
	
	/**
	 * Kept equal to tiles.size() by the constructor and by addExpandedWalls.
	 */
	protected int width;
	protected int wallType;

	protected List<RestaurantWallTile> tiles;
	
	public static class RestaurantWallTile {
		protected int itemId;
		protected int decorationItemId;
		protected boolean openDoor;
		protected boolean doorToggled;

		public RestaurantWallTile(int itemId, int decorationItemId) {
			this.itemId = itemId;
			this.decorationItemId = decorationItemId;
		}
		
		public static RestaurantWallTile getWallTile(int itemId, int decorationItemId) {			
			return new RestaurantWallTile(itemId, decorationItemId);
		}

		public int getDecorationItemId() {
			return decorationItemId;
		}

		public int getItemId() {
			return itemId;
		}

		public boolean isDoorToggled() {
			return doorToggled;
		}

		public boolean isOpenDoor() {
			return openDoor;
		}

		public void setDecorationItemId(int decorationItemId) {
			this.decorationItemId = decorationItemId;
		}

		public void setDoorToggled(boolean doorToggled) {
			this.doorToggled = doorToggled;
		}

		public void setItemId(int itemId) {
			this.itemId = itemId;
		}

		/**
		 * doorToggled is set only on a real state change and stays set until doorsToggled clears
		 * it.
		 */
		public void setOpenDoor(boolean openDoor) {
			if (openDoor != this.openDoor) {
				this.openDoor = openDoor;
				doorToggled = true;
			}
		}

		public String toString() {
			return "(" + itemId + "," + decorationItemId + ")";
		}
	}
	
	static public class RestaurantDoor {
		public int itemId;
		public int wallType; 
        public int indexOnWall;
        public boolean isBlocked;
        
        public String toString(){
        	return "RestaurantDoor[itemId=" + itemId + ",wallType=" + Wall.wallTypeToString(wallType) + ",indexOnWall=" + indexOnWall + ",isBlocked=" + isBlocked + "]";
        }
	}
	
	public Wall(int wallType, int width) {
		this.wallType = wallType;
		this.width = width;
		// Every slot is filled with a (0,0) tile so setItem can address any index below width.
		this.tiles = new ArrayList<RestaurantWallTile>(width);
		for (int i = 0; i < width; i++) {
			this.tiles.add(RestaurantWallTile.getWallTile(0, 0));
		}
	}
	
	public static Wall deserializeWall(String serializedWall, int wallType) {
		if (serializedWall == null) {
			return null;
		}
		String[] parts = serializedWall.split(";");
		// The width is the number of ";" parts. For example, "3,5;4" gives tile 0 = (3 + item
		// offset, 5 + decoration offset) and tile 1 = (4 + item offset, 0), because a missing
		// decoration stays 0 with no offset added.
		Wall wall = new Wall(wallType, parts.length);
		
		int index = 0;
		for (String part : parts) {
			String[] subParts = part.split(",");
			// A part with no fields is skipped without advancing index, so later parts fill
			// earlier slots and the trailing tiles stay (0,0).
			if (subParts.length > 0) {
				wall.setItem(Integer.valueOf(subParts[0]) + GameContext.instance().appConstants.wallItemIdOffset, subParts.length > 1 ? Integer.valueOf(subParts[1]) + GameContext.instance().appConstants.wallDecorationItemIdOffset : 0, index);
				index++;
			}
		}
		return wall;
	}
	
	/**
	 * A width that is equal or smaller is ignored; existing tiles are never removed.
	 */
	public void addExpandedWalls(int newWidth){
		if(newWidth > width){
			for(int i=width;i<newWidth;i++){
				this.tiles.add(RestaurantWallTile.getWallTile(0, 0));
			}
			width = newWidth;
		}
	}
	
	/**
	 * The loop does not stop at the first hit, so every set flag is cleared and an immediate
	 * second call returns false.
	 */
	public boolean doorsToggled() {
		boolean doorsToggled = false;
		for (RestaurantWallTile tile : this.tiles) {
			if (tile.isDoorToggled()) {
				doorsToggled = true;
				tile.setDoorToggled(false);
			}
		}
		return doorsToggled;
	}
	
	@Override
	public DriveStar driveStarInstanceForThisModel() {
		return new WallDriveStar(this);
	}
	
	/**
	 * Out-of-range indexes return 0 instead of throwing, unlike getItemId, which throws
	 * IndexOutOfBoundsException.
	 */
	public int getDecorationItemId(int index)
	{
		if (index >= 0 && index < this.tiles.size()) {
			return this.tiles.get(index).getDecorationItemId();
		}
		
		return 0;		
	}
	
	public int getItemId(int index)
	{	
		return this.tiles.get(index).getItemId();		
	}

	public List<RestaurantWallTile> getTiles()
	{
		return this.tiles;
	}
		
	/**
	 * Only the upper bound is checked; a negative index throws from List.get.
	 */
	public RestaurantWallTile getWallTile(int index)
	{	
		if (index < this.tiles.size()) {
			return this.tiles.get(index);
		}
		
		return null;
	}
	
	public int getWallType() {
		return this.wallType;
	}
	
	public int getWidth() {
		return this.width;
	}
	
	public boolean hasItemAt(int index) {
		return index >= 0 && index < this.tiles.size();
	}
		
	public void setItem(int itemId, int decorationItemId, int index) {
		RestaurantWallTile tile = this.tiles.get(index); 
		tile.setItemId(itemId);
		tile.setDecorationItemId(decorationItemId);
	}

	/**
	 * Returns the same live list as getTiles, so callers' edits change the wall itself.
	 */
	public List<RestaurantWallTile> tiles()
	{
		return tiles;
	}
	
	public String toString() {
		return "Wall[type=" + wallTypeToString(this.wallType) + 
			",width=" + this.width +
			",tiles=" + this.tiles + 
			"]";
	}

	static protected String wallTypeToString(int wallType)
	{
		switch(wallType) {
		case Wall.WALL_TYPE_X: return "x";
		case Wall.WALL_TYPE_Z: return "z";
		}
		return "unknown";
	}

}
