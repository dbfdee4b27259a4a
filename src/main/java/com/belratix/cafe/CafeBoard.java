/*
 * Builds a grid view of the cafe board by dividing its width and height by CELL_SIZE. It records
 * in a PathFinder map which squares hold a cell, and keeps two flat arrays indexed x + mapWidth *
 * z: one holds the Cell on each square and one says whether an avatar holds it. getPathFinder
 * fills the grid lazily while the map is still 0 by 0, and refreshPathFindingInfo rebuilds it and
 * then refreshes the door info. The occupancy queries treat any square outside the grid as taken.
 * The constructor adds the wall and ground features, which then receive the serialized wall and
 * ground strings.
 */
package com.belratix.cafe;

import android.util.Log;

import com.belratix.app.model.Cell;
import com.belratix.app.model.Land;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardBase;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.GroundFeature;
import com.belratix.dolphin.model.Wall;
import com.belratix.dolphin.model.WallFeature;

import java.util.List;
import java.util.Locale;

public class CafeBoard extends BoardBase {

	// Size of one map cell in board units
	private static final int CELL_SIZE = 120;

	protected PathFinder pathFinder = new PathFinder();
	/**
	 * One flag per grid square, indexed x + mapWidth * z; it stays null until the first fill, so
	 * setBoardTakenByAvatar ignores calls made before then.
	 */
	private boolean[] boardTakenByAvatarFlags;
	/**
	 * Cell occupying each square, or null where the square is open in the path map; it uses the
	 * same indexing as the avatar flags.
	 */
	private Cell[] cellsAtLocation;
	/**
	 * Length of cellsAtLocation; dealloc only walks that array when this is above zero.
	 */
	private int boardSize;
	private Land land = new Land();
	
	public CafeBoard() {

		// Always create wall and ground features
		addBoardFeature(new WallFeature(), BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		addBoardFeature(new GroundFeature(), BoardFeature.FeatureType.GROUND_FEATURE_TYPE);
	}
	
	@Override
	public void dealloc() {

		pathFinder = null;
		if (land != null) {
			land.clearAssociatedView();
		}
		if (boardSize > 0) {
			for (DriveModel model : cellsAtLocation) {
				if (model != null) {
					model.clearAssociatedView();
				}
			}
		}
		cellsAtLocation = null;
		boardSize = 0;
		super.dealloc();
	}
	
	protected void fillPathMapAndCellMap() {
		// Integer division drops partial cells: a 1250 by 960 board gives a 10 by 8 grid of 80
		// squares, and the cell at (3, 2) lands at index 3 + 10 * 2 = 23.
		int mapWidth = width / CELL_SIZE;
		int mapHeight = height / CELL_SIZE;
		int newBoardSize = mapHeight*mapWidth;
		
		pathFinder.createMap(mapWidth, mapHeight);
		// The cell array is reused when the size is unchanged; the loop below rewrites every slot,
		// so stale entries do not survive.
		if (newBoardSize != boardSize) {
			cellsAtLocation = new Cell[newBoardSize];
			boardSize = newBoardSize;
		}
		
		for (int x = 0; x < mapWidth; x++) {
			for (int z = 0; z < mapHeight; z++) {
				Cell cell = getCell(Vertex.make(x, 0, z));
				// Cells with item id 2 are treated like empty squares, which matches canOccupyCell
				// in the board manager refusing that id.
				if ((cell != null) && (cell.itemId != 2)) {
					this.getPathFinder().setMap(x, z, true);
					cellsAtLocation[x+mapWidth*z] = cell;
				}
				else {
					this.getPathFinder().setMap(x, z, false);
					cellsAtLocation[x+mapWidth*z] = null;
				}
			}
		}
		
		// Avatar flags are created at the first fill and recreated when the grid size changes;
		// door squares are marked taken whenever the array is (re)created.
		if (boardTakenByAvatarFlags == null || boardTakenByAvatarFlags.length != newBoardSize) {
			boardTakenByAvatarFlags = new boolean[newBoardSize];
			
			// Find doors using wall feature
			WallFeature wallFeature = (WallFeature) boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
			List<Wall.RestaurantDoor> doors = wallFeature.doors();
			if (doors != null) {
				for (Wall.RestaurantDoor door : doors) {
					Vertex point = wallFeature.locationForDoor(door);
					// The door location's z value is used as the grid row.
					setBoardTakenByAvatar(true, (int)point.x, (int)point.z);
				}
			}
		}
	}	
	
	public Land getLand() {
		
		if (land == null) {
			land = new Land();
		}
		
		return land;
	}
	
	public PathFinder getPathFinder() {

		// A 0 by 0 path map triggers a fill, so the first caller builds the grid.
		if (pathFinder.getWidth() == 0 && pathFinder.getHeight() == 0) {
			this.fillPathMapAndCellMap();
		}
		
		return this.pathFinder;
	}

	public boolean isBoardTakenByAny(int x, int z) {
		
		int mapWidth = width / CELL_SIZE;
		int mapHeight = height / CELL_SIZE;
		
		// Out-of-grid coordinates count as taken, which blocks anything past the border.
		if ((x < 0) || (x >= mapWidth) || (z < 0) || (z >= mapHeight)) {
			return true;
		}
		
		if ((cellsAtLocation[x+mapWidth*z] != null) || (boardTakenByAvatarFlags[x+mapWidth*z])) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isBoardTakenByAvatar(int x, int y) {
		
		int mapWidth = width / CELL_SIZE;
		int mapHeight = height / CELL_SIZE;
		
		if ((x < 0) || (x >= mapWidth) || (y < 0) || (y >= mapHeight)) {
			return true;
		}
		else {
			return boardTakenByAvatarFlags[x+mapWidth*y];
		}
	}

	public boolean isBoardTakenByCell(int x, int y) {
		
		int mapWidth = width / CELL_SIZE;
		int mapHeight = height / CELL_SIZE;
		
		if ((x < 0) || (x >= mapWidth) || (y < 0) || (y >= mapHeight)) {
			return true;
		}
		else {
			return cellsAtLocation[x+mapWidth*y] != null;
		}
	}
	
	@Override
	public PathFinder pathFinder() {
		return getPathFinder();
	}

	public void refreshPathFindingInfo() {
		
		// The fill reads door locations from the wall feature before refreshDoorsInfo runs, and it
		// only marks doors when the flag array is recreated.
		fillPathMapAndCellMap();
		
		WallFeature wallFeature = (WallFeature) boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		wallFeature.refreshDoorsInfo();
	}
	
	public void setBoardTakenByAvatar(boolean takenByAvatar, int x, int y) {
		
		if (this.boardTakenByAvatarFlags == null) {
			return;
		}
		
		int mapWidth = width / CELL_SIZE;
		int mapHeight = height / CELL_SIZE;
		
		if ((x < 0) || (x >= mapWidth) || (y < 0) || (y >= mapHeight)) {
			// Out-of-range coordinates are logged and ignored rather than thrown.
			Log.e("Storm8", String.format(Locale.ENGLISH, "Tried to set illegal coordinates %d,%d", x, y));
			return;
		}
		
		this.boardTakenByAvatarFlags[x+mapWidth*y] = takenByAvatar;	
	}

	public void setSerializedBlockExpandedGroundTiles(String serializedBlockExpandedGroundTiles) {
		
		GroundFeature groundFeature = (GroundFeature) boardFeatureForType(BoardFeature.FeatureType.GROUND_FEATURE_TYPE);
		groundFeature.setSerializedBlockExpandedGroundTiles(serializedBlockExpandedGroundTiles);
	}
	
	public void setSerializedGroundTiles(String serializedGroundTiles) {
		
		GroundFeature groundFeature = (GroundFeature) boardFeatureForType(BoardFeature.FeatureType.GROUND_FEATURE_TYPE);
		groundFeature.setSerializedGroundTiles(serializedGroundTiles);
	}
	
	public void setSerializedWallx(String wallxString) {
		
		WallFeature wallFeature = (WallFeature) boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		wallFeature.setSerializedWallx(wallxString);
	}
	
	public void setSerializedWallz(String wallzString) {
		
		WallFeature wallFeature = (WallFeature) boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		wallFeature.setSerializedWallz(wallzString);
	}
}
