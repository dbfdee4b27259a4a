/*
 * Keeps a game board's cells, board features and user expansions, and answers spatial questions
 * about them. Grid positions on a Vertex are multiplied by 120 to compare with cell x/z and item
 * width/height, which are already in those units. Screen picking first tests camera-ray hits on
 * scene billboards and only falls back to a grid lookup when nothing is hit. The bounding box is
 * cached and rebuilt only while userExpansionsChanged is set; isOnBoard and updateRoadCells both
 * read it. Changes made through addCell, removeCell, setCells and setSerializedCells are reported
 * to the optional listener.
 */
package com.belratix.dolphin.model;

import android.graphics.Point;
import android.graphics.RectF;
import android.util.Pair;

import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BoardBase {
	public static final int BoardTypeCommunity = 3;
	public static final int BoardTypeHome = 1;
	public static final int BoardTypeNeighbor = 2;
	public static final int BoardTypeRpgArea = 5;
	public static final int BoardTypeTreasureIsland = 4;
	public static final int CurrentWeatherDay = 0;
	public static final int CurrentWeatherNight = 1;
	protected static Board currentBoard;
	public String background;
	/**
	 * Valid only while userExpansionsChanged is false; boundingBox fills it.
	 */
	private Rect cachedBoundingBox;
	public Map<String, Citizen> citizens;
	/**
	 * Every lookup below is a linear scan of this list in insertion order, so the first match
	 * wins.
	 */
	protected List<Cell> cells = new LinkedList();
	private Map<BoardFeature.FeatureType, BoardFeature> boardFeatures = new HashMap<BoardFeature.FeatureType, BoardFeature>();
	public int height;
	public boolean hasLoaded = false;
	protected boolean isReady = false;
	/**
	 * Keyed by the expansion id as a decimal string, which is how userExpansion and
	 * setSerializedUserExpansions build keys.
	 */
	public StormHashMap userExpansions = new StormHashMap();
	/**
	 * Starts true so the first boundingBox call computes the box; code that edits userExpansions
	 * directly must set it again or the cached box goes stale.
	 */
	public boolean userExpansionsChanged = true;
	public int weather;
	public int width;
	private OnCellsChangedListener onCellsChangedListener;

	/**
	 * Told when cells are added to, removed from or replaced on this board.
	 */
	public interface OnCellsChangedListener {
		void onCellAdded(Cell cell);

		void onCellRemoved(Cell cell);

		void onCellsReset(List<Cell> newCells);
	}

	public void setOnCellsChangedListener(OnCellsChangedListener listener) {
		this.onCellsChangedListener = listener;
	}

	/**
	 * True only when the rectangles share an edge segment of positive length. Example:
	 * a=(0,0,120,120), b=(120,60,120,120) gives a.x+a.width==b.x, 0<180 and 120>60, so true; with
	 * b at (120,120), 120>120 fails, so corner contact is false.
	 */
	public static boolean rectAdjacentRect(Rect a, Rect b) {
		if (a.x + a.width == b.x || a.x == b.x + b.width) {
			return a.y < b.y + b.height && a.y + a.height > b.y;
		} else {
			if (a.y + a.height != b.y && a.y != b.y + b.height) {
				return false;
			}
			return a.x < b.x + b.width && a.x + a.width > b.x;
		}
	}

	/**
	 * Uses the point's z as the rectangle's y axis, without scaling by 120; RectF.contains
	 * includes the left/top edges and excludes the right/bottom ones.
	 */
	public static boolean rectContainsPoint(Rect rect, Vertex point) {
		RectF r = new RectF(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
		return r.contains(point.x, point.z);
	}

	/**
	 * RectF.contains(RectF) includes shared edges, so a rectangle flush with the bounding box
	 * still counts as contained.
	 */
	public static boolean rectContainsRect(Rect first, Rect second) {
		RectF firstRect = new RectF(first.x, first.y, first.x + first.width, first.y + first.height);
		return firstRect.contains(new RectF(second.x, second.y, second.x + second.width, second.y + second.height));
	}

	/**
	 * RectF.intersect needs overlap of positive area, so rectangles that only touch along an edge
	 * do not intersect; the changed firstRect is a temporary.
	 */
	public static boolean rectIntersectsRect(Rect first, Rect second) {
		RectF firstRect = new RectF(first.x, first.y, first.x + first.width, first.y + first.height);
		return firstRect.intersect(new RectF(second.x, second.y, second.x + second.width, second.y + second.height));
	}

	/**
	 * Casts a camera ray and collects billboard hits from each board cell's view, the cursor's
	 * attached cell, the cursor itself and the confirm model's attached cell. After sorting with
	 * the scene comparator, the last hit is the pick. A hit on the cursor returns the cell
	 * attached to it, and null means nothing was hit.
	 */
	static Cell sceneSelectAtScreenPoint(CGPoint point) {
		Point screenPoint = new Point();
		screenPoint.set((int) (1.0f * point.x), (int) (1.0f * point.y));
		Line ray = DriveEngine.currentScene.camera.getRay(screenPoint);
		List billBoards = new LinkedList();
		for (Cell cell : Board.currentBoard().getCells()) {
			if (cell.associatedView() != null) {
				cell.associatedView().intersectsWithRay(ray, billBoards);
			}
		}
		CellBase attachedCell = Cursor.instance().getAttachedCell();
		if (attachedCell != null && attachedCell.associatedView() != null) {
			attachedCell.associatedView().intersectsWithRay(ray, billBoards);
		}
		if (Cursor.instance().associatedView() != null) {
			Cursor.instance().associatedView().intersectsWithRay(ray, billBoards);
		}
		CellBase confirmCell = ConfirmModel.instance().getAttachedCell();
		if (confirmCell != null && confirmCell.associatedView() != null) {
			confirmCell.associatedView().intersectsWithRay(ray, billBoards);
		}
		if (billBoards.size() == 0) {
			return null;
		}
		DriveScene driveScene = DriveEngine.currentScene;
		Collections.sort(billBoards, DriveScene.billBoardComparator);
		DriveModel model = ((BillboardPrimitive) billBoards.get(billBoards.size() - 1)).owner == null ? null : ((BillboardPrimitive) billBoards.get(billBoards.size() - 1)).owner.model;
		if (model == Cursor.instance()) {
			return (Cell) Cursor.instance().getAttachedCell();
		} else {
			return (Cell) model;
		}
	}

	/**
	 * Uses the current board, not this instance. If no billboard is hit, the point is mapped to
	 * the world: the cursor's attached cell wins on an exact point match, otherwise the grid cell
	 * under the point is returned unless it is empty or holds a virtual item.
	 */
	public static Cell selectAtScreenPoint(CGPoint point) {
		Cell selectedAtScene = sceneSelectAtScreenPoint(point);
		if (selectedAtScene != null) {
			return selectedAtScene;
		}
		Vertex vert = DriveEngine.currentScene.worldPointFromScreenPoint(point);
		Cell attachedCell = (Cell) Cursor.instance().getAttachedCell();
		if (attachedCell != null && vert.equals(attachedCell.getPoint())) {
			return attachedCell;
		}
		Cell cellAt = Board.currentBoard().getCell(vert);
		if (cellAt == null || cellAt.getItem() == null || cellAt.getItem().isVirtual()) {
			return null;
		}
		return cellAt;
	}

	public void addBoardFeature(BoardFeature feature, BoardFeature.FeatureType type) {
		this.boardFeatures.put(type, feature);
	}

	public void addCell(Cell cell) {
		this.cells.add(cell);
		if (onCellsChangedListener != null) {
			onCellsChangedListener.onCellAdded(cell);
		}
	}

	public void addToWorld() {
		for (Cell cell : this.cells) {
			cell.refreshView();
		}
	}

	public BoardFeature boardFeatureForType(BoardFeature.FeatureType type) {
		return (BoardFeature) this.boardFeatures.get(type);
	}

	/**
	 * Grows the base board to enclose every complete expansion; DX/DZ start at 0, so only negative
	 * expansion origins move the near edges. Example: a 1200x1200 board with an expansion at
	 * x=-240, z=0, size 240x1200 gives Rect(-240, 0, 1440, 1200). Changing width or height alone
	 * does not rebuild the cached box.
	 */
	public Rect boundingBox() {
		int BX = this.width;
		int BZ = this.height;
		if (!this.userExpansionsChanged) {
			return this.cachedBoundingBox;
		}
		int DX = 0;
		int DZ = 0;
		// With block expansion off or no map, the result is just the board rectangle.
		if (ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION") && this.userExpansions != null) {
			for (String key : (Set<String>) this.userExpansions.keySet()) {
				UserExpansion expansion = (UserExpansion) this.userExpansions.get(key);
				if (expansion.isComplete()) {
					Expansion newExpansion = expansion.expansion();
					DX = Math.min(DX, newExpansion.x);
					DZ = Math.min(DZ, newExpansion.z);
					BX = Math.max(newExpansion.x + newExpansion.width, BX);
					BZ = Math.max(newExpansion.z + newExpansion.height, BZ);
				}
			}
		}
		this.userExpansionsChanged = false;
		// The third and fourth values are sizes measured from the near edges.
		this.cachedBoundingBox = new Rect(DX, DZ, BX - DX, BZ - DZ);
		return this.cachedBoundingBox;
	}

	/**
	 * Does nothing until the app has loaded, then refreshes only cells whose item reports that its
	 * frame updates.
	 */
	public void checkForUpdatedFrame() {
		if (RootAppBase.hasLoaded) {
			for (Cell cell : this.cells) {
				if (cell.getItem() != null && cell.getItem().updatesFrame()) {
					cell.refreshView();
				}
			}
		}
	}

	public void clearAssociatedView() {
		for (BoardFeature feature : this.boardFeatures.values()) {
			feature.clearAssociatedView();
		}
	}

	public int completedUserExpansionCount() {
		int count = 0;
		for (Object value : this.userExpansions.values()) {
			UserExpansion expansion = (UserExpansion) value;
			if (expansion.isComplete()) {
				count++;
			}
		}
		return count;
	}

	public void dealloc() {
	}

	/**
	 * Tests against a copy of the rectangle that is one unit wider and taller, leaving the
	 * argument unchanged.
	 */
	boolean extendedCGRectContainsPoint(Rect rect, CGPoint vertex) {
		return new Rect(rect.x, rect.y, rect.width + 1.0f, rect.height + 1.0f).contains(vertex);
	}

	/**
	 * Matches on the unrotated id, so a cell holding any rotation of the item counts; every cell
	 * is expected to have an item.
	 */
	public Cell firstCellWithItemId(int itemId) {
		int unrotatedId = ItemBase.loadById(itemId).getUnrotatedItemId();
		for (Cell cell : this.cells) {
			if (cell.getItem().getUnrotatedItemId() == unrotatedId) {
				return cell;
			}
		}
		return null;
	}

	/**
	 * Returns the cell whose view is hit nearest to the ray start, with that distance, or (null,
	 * 0) when no view is hit; each cell gets a fresh hit vertex.
	 */
	public Pair<Cell, Float> getBestCell(Line ray) {
		Cell returnCell = null;
		float returnDist = 0.0f;
		for (Cell cell : this.cells) {
			Vertex foundPt = Vertex.make();
			if (cell.associatedView() != null && cell.associatedView().intersectsWithRay(ray, foundPt)) {
				float foundDist = foundPt.distance(ray.start);
				if (returnCell == null || foundDist < returnDist) {
					returnCell = cell;
					returnDist = foundDist;
				}
			}
		}
		return Pair.create(returnCell, new Float(returnDist));
	}

	/**
	 * Compares raw cell units with the cell origin only, unlike getCell(Vertex), which scales by
	 * 120 and tests the whole footprint.
	 */
	public Cell getCell(int x, int z) {
		for (Cell cell : this.cells) {
			if (x == cell.x && z == cell.z) {
				return cell;
			}
		}
		return null;
	}

	/**
	 * Returns the live list, so callers that change it bypass the listener.
	 */
	public List<Cell> getCells() {
		return this.cells;
	}

	public Cell getExactCell(Vertex point) {
		for (Cell cell : this.cells) {
			if (cell.getPoint().equals(point)) {
				return cell;
			}
		}
		return null;
	}

	/**
	 * Returns the first incomplete expansion in the map's iteration order, or null.
	 */
	public UserExpansion incompleteUserExpansion() {
		for (Object value : this.userExpansions.values()) {
			UserExpansion expansion = (UserExpansion) value;
			if (!expansion.isComplete()) {
				return expansion;
			}
		}
		return null;
	}

	public boolean isAdjacentToPath(Cell cell, boolean checkMainRoad) {
		return true;
	}

	/**
	 * Counts the regions (base board, then each complete expansion) whose extended rectangle holds
	 * both endpoints, scaled by 120. Exactly one region means the segment lies on the outer edge.
	 * A segment on the seam between the board and an adjacent expansion reaches 2 and returns
	 * false; a segment held by no region also returns false.
	 */
	public boolean isLineSegmentOnBoardPeripheral(Vertex start, Vertex dest) {
		CGPoint startPoint = new CGPoint(start.x * 120.0f, start.z * 120.0f);
		CGPoint destPoint = new CGPoint(dest.x * 120.0f, dest.z * 120.0f);
		boolean hasStart = extendedCGRectContainsPoint(rect(), startPoint);
		boolean hasDest = extendedCGRectContainsPoint(rect(), destPoint);
		int claimedDirections = 0;
		if (hasStart && hasDest) {
			claimedDirections = 0 + 1;
		}
		if (this.userExpansions != null) {
			if (this.userExpansions.values() != null) {
				for (Object value : this.userExpansions.values()) {
					UserExpansion entry = (UserExpansion) value;
					if (entry.isComplete()) {
						Expansion expansion = entry.expansion();
						if (extendedCGRectContainsPoint(expansion.rect(), startPoint) && extendedCGRectContainsPoint(expansion.rect(), destPoint)) {
							claimedDirections++;
						}
						if (claimedDirections >= 2) {
							return false;
						}
					}
				}
			}
		}
		if (claimedDirections == 1) {
			return true;
		}
		return false;
	}

	/**
	 * A zero-sized item reduces the test to the origin point alone.
	 */
	public boolean isOnBoard(Vertex point) {
		Item item = new Item();
		item.width = 0;
		item.height = 0;
		return isOnBoard(point, item);
	}

	/**
	 * Exact float comparison against the base board's height in grid steps; for a height of 1200
	 * only z == 10 matches, and expansions are ignored.
	 */
	public boolean isOnLeftEdgeOfBoard(Vertex point) {
		return point.z == ((float) this.height) / 120.0f;
	}

	public boolean isOnRightEdgeOfBoard(Vertex point) {
		return point.x == ((float) this.width) / 120.0f;
	}

	public boolean isValidCell(Cell cell) {
		return cell != null;
	}

	public boolean isValidWallPoint(Vertex point) {
		return false;
	}

	/**
	 * Counts cells per unrotated item id, skipping cells under construction, so two rotations of
	 * one item add to the same key.
	 */
	public HashMap<Integer, Integer> itemCounts() {
		HashMap<Integer, Integer> myCounts = new HashMap();
		for (Cell thisCell : this.cells) {
			if (!thisCell.isUnderConstruction()) {
				Integer myCrop = Integer.valueOf(thisCell.getItem().getUnrotatedItemId());
				int newCount = 1;
				if (myCounts.containsKey(myCrop)) {
					newCount = 1 + ((Integer) myCounts.get(myCrop)).intValue();
				}
				myCounts.put(myCrop, Integer.valueOf(newCount));
			}
		}
		return myCounts;
	}

	/**
	 * Places four 0.5-unit probe squares one item footprint away from the cell origin, in +z (0),
	 * +x (1), -z (2) and -x (3); z holds the item's width and width holds its height, both in grid
	 * steps. Each road cell overlapping a probe adds that index, so the sorted result can hold
	 * duplicates. Example: point (2,3) with a 120x120 item puts probe 0 at (240,480).
	 */
	public List<Integer> neighborRoadCellsRotation(Cell baseCell) {
		Vertex cellPoint = baseCell.getPoint();
		float z = ((float) baseCell.getItem().width) / 120.0f;
		float width = ((float) baseCell.getItem().height) / 120.0f;
		RectF cell1Frame = new RectF(120.0f * cellPoint.x, 120.0f * (cellPoint.z + width), (120.0f * cellPoint.x) + 0.5f, (120.0f * (cellPoint.z + width)) + 0.5f);
		RectF cell2Frame = new RectF(120.0f * (cellPoint.x + z), 120.0f * cellPoint.z, (120.0f * (cellPoint.x + z)) + 0.5f, (120.0f * cellPoint.z) + 0.5f);
		RectF cell3Frame = new RectF(120.0f * cellPoint.x, 120.0f * (cellPoint.z - width), (120.0f * cellPoint.x) + 0.5f, (120.0f * (cellPoint.z - width)) + 0.5f);
		RectF cell4Frame = new RectF(120.0f * (cellPoint.x - z), 120.0f * cellPoint.z, (120.0f * (cellPoint.x - z)) + 0.5f, (120.0f * cellPoint.z) + 0.5f);
		List<Integer> angleList = new ArrayList();
		for (Cell cell : this.cells) {
			if (cell.isRoad()) {
				ItemBase item = cell.getItem();
				if (cell1Frame.intersects((float) cell.x, (float) cell.z, (float) (cell.x + item.width), (float) (cell.z + item.height))) {
					angleList.add(Integer.valueOf(0));
				}
				if (cell2Frame.intersects((float) cell.x, (float) cell.z, (float) (cell.x + item.width), (float) (cell.z + item.height))) {
					angleList.add(Integer.valueOf(1));
				}
				if (cell3Frame.intersects((float) cell.x, (float) cell.z, (float) (cell.x + item.width), (float) (cell.z + item.height))) {
					angleList.add(Integer.valueOf(2));
				}
				if (cell4Frame.intersects((float) cell.x, (float) cell.z, (float) (cell.x + item.width), (float) (cell.z + item.height))) {
					angleList.add(Integer.valueOf(3));
				}
			}
		}
		Collections.sort(angleList);
		return angleList;
	}

	/**
	 * Only flips isReady; there is no other preparation here.
	 */
	public void prepare() {
		if (!this.isReady) {
			this.isReady = true;
		}
	}

	/**
	 * Base board only, at the origin, with no expansions.
	 */
	public Rect rect() {
		return new Rect(0, 0, this.width, this.height);
	}

	public void refreshAll() {
		for (Cell cell : this.cells) {
			cell.refreshView();
		}
	}

	public void refreshView() {
		for (BoardFeature feature : this.boardFeatures.values()) {
			feature.refreshView();
		}
	}

	public void reconstructScene() {
	}

	/**
	 * The listener is told even if the cell was not in the list.
	 */
	public void removeCell(Cell cell) {
		this.cells.remove(cell);
		if (onCellsChangedListener != null) {
			onCellsChangedListener.onCellRemoved(cell);
		}
	}

	public void removeFromWorld() {
		for (Cell cell : this.cells) {
			cell.clearAssociatedView();
		}
	}

	/**
	 * Empties the previous list object before taking the new one by reference, so references from
	 * an earlier getCells call see an empty list.
	 */
	public void setCells(List<Cell> cells) {
		if (this.cells != null) {
			this.cells.clear();
		}
		this.cells = cells;
		if (onCellsChangedListener != null) {
			onCellsChangedListener.onCellsReset(cells);
		}
	}

	public void setCellsToBoardType(CurrentBoardType thisBoardType) {
		for (Cell cell : this.cells) {
			cell.cellBoardType = thisBoardType;
		}
	}

	public void setGroundFlags(int month, int week) {
	}

	/**
	 * Entries are separated by ';' and fields by ',' as
	 * itemId,x,z,rotation[,cashValue[,constructionTimerId,upgradeTimerId]]. Entries with fewer
	 * than 4 fields are skipped, 5 or 6 fields leave both timers at 0, and a non-numeric field
	 * throws NumberFormatException. Example: "12,240,360,1,50" gives item 12 at (240,360),
	 * rotation 1, cash 50, timers 0.
	 */
	public void setSerializedCells(String boardCellStr) {
		this.cells.clear();
		for (String cellStr : boardCellStr.split(";")) {
			String[] cellComps = cellStr.split(",");
			if (cellComps.length >= 4) {
				int constructionTimerId = 0;
				int upgradeTimerId = 0;
				int cashValue = 0;
				int itemId = new Integer(cellComps[0]).intValue();
				int x = new Integer(cellComps[1]).intValue();
				int z = new Integer(cellComps[2]).intValue();
				int rotation = new Integer(cellComps[3]).intValue();
				if (cellComps.length >= 5) {
					cashValue = new Integer(cellComps[4]).intValue();
					if (cellComps.length >= 7) {
						constructionTimerId = new Integer(cellComps[5]).intValue();
						upgradeTimerId = new Integer(cellComps[6]).intValue();
					}
				}
				// The Cell constructor takes the timers before rotation, which differs from the
				// string's field order.
				this.cells.add(new Cell(itemId, x, z, constructionTimerId, upgradeTimerId, rotation, cashValue));
			}
		}
		if (onCellsChangedListener != null) {
			onCellsChangedListener.onCellsReset(this.cells);
		}
	}

	/**
	 * Parses "id,value;..." pairs and passes the second number on to UserExpansion.userExpansion;
	 * empty entries such as the middle of "3,1;;5,0" are skipped. Marks the bounding box stale.
	 */
	public void setSerializedUserExpansions(String expansionStr) {
		this.userExpansions.clear();
		for (String expansionStr2 : expansionStr.split(";")) {
			if (expansionStr2.length() == 0) {
				continue;
			}
			String[] expansionComps = expansionStr2.split(",");
			// Every non-empty entry must contain at least two comma-separated numbers or parsing throws.
			// Keys are stored as the id's decimal string, matching userExpansion lookups.
			int expansionId = Integer.valueOf(expansionComps[0]).intValue();
			this.userExpansions.put(String.valueOf(expansionId), UserExpansion.userExpansion(expansionId, Integer.valueOf(expansionComps[1])));
		}
		this.userExpansionsChanged = true;
	}

	public void setupPathfinder() {
	}

	/**
	 * Fences are matched by exact origin and item id, so fences at one point stay distinct; other
	 * items, or an unknown id, use the footprint lookup.
	 */
	public Cell targetCellAtPoint(Vertex point, int itemId) {
		ItemBase item = ItemBase.loadById(itemId);
		if (item != null && item.isFence()) {
			return getExactCell(point, itemId);
		}
		return getCell(point);
	}

	/**
	 * In the first pass, each road or river cell marks its four neighbour positions (120 units
	 * away, or 240 in RPG story mode) in its own kind's map, setting the bit for the neighbour's
	 * direction from that cell. In the second pass, each cell reads the mask stored at its own
	 * origin. Example: roads at (0,0) and (120,0) give (120,0) bit 3 (value 8) and (0,0) bit 1
	 * (value 2). Roads and rivers use separate maps, so they never link to each other.
	 */
	public void updateRoadCells() {
		StormHashMap roadAngleList = new StormHashMap();
		StormHashMap riverAngleList = new StormHashMap();
		for (Cell cell : this.cells) {
			StormHashMap cellMap;
			// Reset before the kind check so that cells which are neither road nor river end with
			// 0.
			cell.roadNeighbors = 0;
			cell.riverNeighbors = 0;
			if (cell.isRoad()) {
				cellMap = roadAngleList;
			} else if (cell.isRiver()) {
				cellMap = riverAngleList;
			} else {
				// neither road nor river
				continue;
			}
			int[] testOffsets = RootAppBase.RPG_STORY() ? new int[]{-2, 2} : new int[]{-1, 1};
			for (int offsetX = 0; offsetX < 2; offsetX++) {
				for (int offsetZ = 0; offsetZ < 2; offsetZ++) {
					// When offsetX is 0 the probe moves only in z (z+120, then z-120 for the
					// 1-step offsets); when it is 1 the probe moves only in x (x-120, then x+120).
					int testX = cell.x + ((testOffsets[offsetZ] * 120) * offsetX);
					int testZ = cell.z + ((testOffsets[offsetZ] * 120) * (offsetX - 1));
					Rect bbox = boundingBox();
					// Positions must start at 0 or more and lie at least one 120-unit step inside
					// the far edges of the bounding box; boundingBox is cached, so calling it on
					// every probe is cheap.
					if (testX >= 0 && testX <= bbox.x + bbox.width - 120.0f && testZ >= 0 && testZ <= bbox.y + bbox.height - 120.0f) {
						String key = testX + "x" + testZ;
						cellMap.put(key, new Integer(cellMap.getInt(key) | (1 << getIndex(cell, testX, testZ))));
					}
				}
			}
		}
		for (Cell cell : this.cells) {
			if (cell.isRoad() || cell.isRiver()) {
				String key = cell.x + "x" + cell.z;
				if (cell.isRoad()) {
					cell.roadNeighbors = roadAngleList.getInt(key);
				} else if (cell.isRiver()) {
					cell.riverNeighbors = riverAngleList.getInt(key);
				}
			}
		}
	}

	/**
	 * The item's footprint, at origin scaled by 120, must sit inside the bounding box. With block
	 * expansion on, it must also not overlap any expansion in the game context that the user has
	 * not completed; touching an edge is not overlap. A null item counts as zero size.
	 */
	public boolean isOnBoard(Vertex origin, Item testItem) {
		Rect checkRect = new Rect(origin.x * 120.0f, origin.z * 120.0f, testItem == null ? 0.0f : (float) testItem.width, testItem == null ? 0.0f : (float) testItem.height);
		if (!rectContainsRect(boundingBox(), checkRect)) {
			return false;
		}
		if (ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION") && GameContext.instance().expansions != null) {
			for (String key : (Set<String>) GameContext.instance().expansions.keySet()) {
				Expansion testExpansion = (Expansion) GameContext.instance().expansions.get(key);
				UserExpansion matchingExpansion = userExpansion(Integer.valueOf(key).intValue());
				if ((matchingExpansion == null || !matchingExpansion.isComplete()) && rectIntersectsRect(checkRect, testExpansion.rect())) {
					return false;
				}
			}
		}
		return true;
	}

	public PathFinder pathFinder() {
		return null;
	}

	/**
	 * Picks the lowest-id expansion that has no user entry at all, complete or not. Example: ids
	 * 1, 2 and 3 with only 1 owned give 2.
	 */
	public Expansion nextExpansion() {
		if (GameContext.instance().expansions == null) {
			return null;
		}
		Expansion myNextExpansion = null;
		for (String key : (Set<String>) GameContext.instance().expansions.keySet()) {
			Expansion thisExpansion = (Expansion) GameContext.instance().expansions.get(key);
			if (userExpansion(thisExpansion.id) == null && (myNextExpansion == null || thisExpansion.id < myNextExpansion.id)) {
				myNextExpansion = thisExpansion;
			}
		}
		return myNextExpansion;
	}

	public UserExpansion userExpansion(int expansionId) {
		return (UserExpansion) this.userExpansions.get(String.valueOf(expansionId));
	}

	/**
	 * Finds the first cell whose footprint overlaps a 0.5-unit probe at point*120. Example: a cell
	 * at x=240 with width 240 matches x=3 (360) but not x=4, because 480 is not less than the
	 * right edge of 480.
	 */
	public Cell getCell(Vertex point) {
		RectF pointFrame = new RectF(120.0f * point.x, 120.0f * point.z, (120.0f * point.x) + 0.5f, (120.0f * point.z) + 0.5f);
		for (Cell cell : this.cells) {
			ItemBase item = cell.getItem();
			if (pointFrame.intersects((float) cell.x, (float) cell.z, (float) (cell.x + item.width), (float) (cell.z + item.height))) {
				return cell;
			}
		}
		return null;
	}

	public Cell getExactCell(Vertex point, int itemId) {
		for (Cell cell : this.cells) {
			if (cell.getPoint().equals(point) && cell.itemId == itemId) {
				return cell;
			}
		}
		return null;
	}

	public Cell getExactCell(int x, int z, int itemId) {
		for (Cell cell : this.cells) {
			if (cell.x == x && cell.z == z && cell.itemId == itemId) {
				return cell;
			}
		}
		return null;
	}

	// Direction index of the position (x, z) relative to the given cell
	private int getIndex(Cell cell, int x, int z) {
		// x is checked before z, so 1 means a smaller x, 3 a larger x, 0 a smaller z and 2 any
		// other z.
		if (x < cell.x) {
			return 1;
		}
		if (x > cell.x) {
			return 3;
		}
		if (z < cell.z) {
			return 0;
		}
		return 2;
	}

	public Cell bank() {
		return null;
	}

}
