/*
 * Holds the board's x and z walls as serialized strings and deserializes them lazily. wallx() and
 * wallz() call prepare, which rebuilds both walls while isReady is false, and each setter resets
 * that flag. Doors come from decorations whose item reports isDoor: refreshDoorsInfo rebuilds the
 * doors list with each door's blocked status read from board cells, and the find methods pick an
 * unblocked door from that list. View calls are forwarded to each wall.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.Wall.RestaurantDoor;

import java.util.ArrayList;
import java.util.List;

public class WallFeature implements BoardFeature {
	/**
	 * Becomes true only when both walls deserialize; while either string is null, every accessor
	 * call tries again.
	 */
	private boolean isReady;
	private String serializedWallx;
	private String serializedWallz;
	private Wall wallx;
	private Wall wallz;

	private List<RestaurantDoor> doors = new ArrayList<RestaurantDoor>();


	@Override
	public void clearAssociatedView() {
		if (wallx() != null) {
			wallx().clearAssociatedView();
		}
		if (wallz() != null) {
			wallz().clearAssociatedView();
		}		
	}

	/**
	 * Counts door decorations straight from both walls, independently of the cached doors list,
	 * and expects both walls to exist.
	 */
	public int doorCount(){
		int count = 0;
		for(int i=0;i<wallx().getWidth();i++){
			int decorationItemId = wallx().getDecorationItemId(i);

			if(decorationItemId > 0){
				Item decoItem = ItemBase.loadById(decorationItemId);
				if(decoItem != null){
					if(decoItem.isDoor()){
						count++;
					}
				}
			}
		}

		for(int i=0;i<wallz().getWidth();i++){
			int decorationItemId = wallz().getDecorationItemId(i);
			if(decorationItemId > 0){
				Item decoItem = ItemBase.loadById(decorationItemId);
				if(decoItem != null){
					if(decoItem.isDoor()){
						count++;
					}
				}
			}
		}
		return count;
	}
	
	public List<RestaurantDoor> doors()
	{
		return this.doors;
	}
	
	public RestaurantDoor findARandomUsableDoor(){
		int numDoors = this.doors == null ? 0 : this.doors.size();
		if(numDoors > 0){
			RestaurantDoor currentDoor;
			// start at a random door and wrap around until an unblocked one is found
			int randomNum = (int)( Math.random()*numDoors );

			for(int offset = 0; offset < numDoors ;offset++){
				currentDoor = this.doors.get( (randomNum + offset)%numDoors );
				if(!currentDoor.isBlocked){
					return currentDoor;
				}
			}
		}
		return null;		
	}

	/**
	 * Returns the first unblocked door in list order; refreshDoorsInfo adds x-wall doors before
	 * z-wall doors.
	 */
	public RestaurantDoor findFirstUsableDoor(){
		int numDoors = doors == null ? 0 : doors.size();
		if(numDoors > 0){
			RestaurantDoor currentDoor;

			for(int index = 0;index < numDoors;index++){
				currentDoor = doors.get(index);
				if(!currentDoor.isBlocked){
					return currentDoor;
				}
			}
		}
		return null;		
	}
	
	public boolean isValidWallPoint(Vertex point) {
		// Wall points lie on the x=0 or z=0 line, and the other coordinate is bounded by the board
		// size divided by 120. For example, a board width of 1200 allows x values below 10.
		return (point.x == 0 && point.z < GameContext.instance().board.height / 120) || (point.z == 0 && point.x < GameContext.instance().board.width / 120);
	}

	public boolean isWallDecorationAtPoint(Vertex point, int wallType)
	{
		// Reads the fields directly, so this check does not trigger prepare.
		if (point.z >= this.wallz.getWidth() || point.x >= this.wallx.getWidth()) {
			return false;
		}
		
		if (wallType == Wall.WALL_TYPE_X) {
			if (this.wallx() != null && ItemBase.loadById(this.wallx().getDecorationItemId((int)point.x)) != null && point.z == 0) {
				return true;
			}
		} else if (wallType == Wall.WALL_TYPE_Z) {
			if (this.wallz() != null && ItemBase.loadById(this.wallz().getDecorationItemId((int)point.z)) != null && point.x == 0) {
				return true;
			}
		}
		
		return false;		
	}

	/**
	 * Maps a door to its board vertex on its wall line: x-wall doors go to (index, 0, 0) and the
	 * rest to (0, 0, index).
	 */
	public Vertex locationForDoor(RestaurantDoor door)
	{
		if (door.wallType == Wall.WALL_TYPE_X) {
			return Vertex.make(door.indexOnWall, 0.0f, 0.0f);
		} else {
			return Vertex.make(0.0f, 0.0f, door.indexOnWall);
		}
	}

	public void prepare() {
		if (isReady == false) {
			// The literals 1 and 2 equal WALL_TYPE_X and WALL_TYPE_Z.
			wallx = Wall.deserializeWall(serializedWallx, 1);
			wallz = Wall.deserializeWall(serializedWallz, 2);

			if (wallx != null && wallz != null) {
				isReady = true;
			}
		}
	}

	public void refreshDoorsInfo(){
		// The list is cleared first so repeated refreshes do not add the same doors twice.
		doors.clear();

		RestaurantDoor doorTemplate;
		if(wallx() != null){
			for(int i=0;i<wallx().getWidth();i++){
				int decorationItemId = wallx().getDecorationItemId(i);
				if(decorationItemId > 0){
					Item decoItem = ItemBase.loadById(decorationItemId);
					if(decoItem != null){
						if(decoItem.isDoor()){
							doorTemplate = new RestaurantDoor();
							doorTemplate.itemId = decorationItemId;
							doorTemplate.wallType = Wall.WALL_TYPE_X; 
							doorTemplate.indexOnWall = i;

							CellBase cellAtDoor = GameContext.instance().currentBoard().getCell(Vertex.make((float)i, 0.0f, 0.0f));
							// A door is blocked when a cell exists at its position and that cell's
							// itemId is not 2; a position with no cell counts as unblocked.
							doorTemplate.isBlocked = cellAtDoor != null && cellAtDoor.itemId != 2;

							doors.add(doorTemplate);
						}
					}
				}
			}
		}
		if(wallz() != null){
			for(int i=0;i<wallz().getWidth();i++){
				int decorationItemId = wallz().getDecorationItemId(i);
				if(decorationItemId > 0){
					Item decoItem = ItemBase.loadById(decorationItemId);
					if(decoItem != null){
						if(decoItem.isDoor()){
							doorTemplate = new RestaurantDoor();
							doorTemplate.itemId = decorationItemId;
							doorTemplate.wallType = Wall.WALL_TYPE_Z; 
							doorTemplate.indexOnWall = i;

							CellBase cellAtDoor = GameContext.instance().currentBoard().getCell(Vertex.make(0.0f, 0.0f, (float)i));
							doorTemplate.isBlocked = cellAtDoor != null && cellAtDoor.itemId != 2;

							doors.add(doorTemplate);
						}
					}
				}
			}
		}
	}
	
	@Override
	public void refreshView() {
		if (wallx() != null) {
			wallx().refreshView();
		}
		if (wallz() != null) {
			wallz().refreshView();
		}
	}

	public void setSerializedWallx(String serializedWallx) {
		// Clearing isReady makes the next accessor call rebuild both Wall objects, not only this
		// one.
		this.serializedWallx = serializedWallx;
		isReady = false;
	}

	public void setSerializedWallz(String serializedWallz) {		
		this.serializedWallz = serializedWallz;
		isReady = false;
	}
	
	public Wall wallx() {
		prepare();
		return wallx;
	}

	public Wall wallz() {
		prepare();
		return wallz;
	}
}
