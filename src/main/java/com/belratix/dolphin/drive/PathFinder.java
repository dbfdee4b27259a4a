/*
 * Runs an A* search over a width-by-height boolean grid in which true marks a blocked cell, and
 * any cell outside the grid or any query with no map also counts as blocked. createMap allocates
 * the grid and setMap marks cells. findPath fills a Path ordered from start to target, with
 * interior points at cell coordinates divided by gridRatio. Open nodes live in a list, and nodeMap
 * indexes them by cell as x + y * width. keepOnlyTurns and keepAwayFroomWalls then post-process a
 * finished Path.
 */
package com.belratix.dolphin.drive;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

//
// PathFinder based on AStar algorithm
//

public class PathFinder {
	
	/**
	 * F = G + H. G is the accumulated step cost, 10 for an orthogonal step and 14 for a diagonal
	 * one. H is twice the squared distance to the target: for node (3,4) and target (0,0), H = 2 *
	 * (9 + 16) = 50.
	 */
	public static class Node {
		public long F;
		public long G;
		public long H;
		
		public boolean open;
		
		public int x;
		public int y;
		public int parentX;
		public int parentY;
		
		private Node() { }
		
		public static Node make()
		{
			return new Node();
		}
		
		/**
		 * Uses -1 in coordinates and parent to mean unset, which calculateCost treats as having no
		 * parent.
		 */
		public void reset()
		{
			x = y = -1;
			parentX = parentY = -1;
			F = G = H = 0;
		}
		
		public Node clone()
		{
			Node node = Node.make();
	        
	        node.x = x;
	        node.y = y;
	        node.open = open;
	        node.parentX = parentX;
	        node.parentY = parentY;
	        
	        node.F = F;
	        node.G = G;
	        node.H = H;
	        
	        return node;
		}		
	};

	public static class PathPoint
	{
		public float x = 0;
		public float y = 0;
	};
	
	public static class Path
	{
		public List<PathPoint> points = new LinkedList<PathPoint>();
		
		public void clear()
		{
			points.clear();
		}
		
		/**
		 * The index is truncated to int, and out-of-range indices change nothing.
		 */
		public void set(long index, float x_, float y_)
		{
			try {
				PathPoint point = points.get((int)index);
				point.x = x_;
				point.y = y_;
			}
			catch (IndexOutOfBoundsException e) {
				// out of range indices are ignored
			}
		}

		/**
		 * Inserts at the front, so points added last come first; findPath relies on this to add
		 * target-to-start and end with start first.
		 */
		public void add(float x_, float y_)
		{
			PathPoint point = new PathPoint();
			
			point.x = x_;
			point.y = y_;
			
			points.add(0, point);
		}
		
		/**
		 * Out-of-range indices yield a new point at (0,0) that is not in the list.
		 */
		public PathPoint get(long index)
		{
			try {
				return points.get((int)index);
			}
			catch (IndexOutOfBoundsException e) {
				// out of range: fall through to an empty point
			}
			return new PathPoint();
		}
		
		/**
		 * Removes each point whose incoming and outgoing deltas are equal. Example:
		 * (0,0),(1,0),(2,0) both step (1,0), so (1,0) is removed. The two previous() calls move
		 * the cursor back over the new point and the middle point, so remove() drops the middle
		 * point, and next() restores the position.
		 */
		public void keepOnlyTurns() {
			ListIterator<PathPoint> iterator = points.listIterator();
			if (!iterator.hasNext())
				return;
			
			PathPoint first = iterator.next();
			if (!iterator.hasNext())
				return;
			
			PathPoint last = new PathPoint();
			PathPoint current = iterator.next();
			last.x = current.x - first.x;
			last.y = current.y - first.y;
			
			while (iterator.hasNext()) {
				PathPoint newPoint = iterator.next();
				PathPoint currentDelta = new PathPoint();
				currentDelta.x = newPoint.x - current.x;
				currentDelta.y = newPoint.y - current.y;
				if ((currentDelta.x == last.x) && (currentDelta.y == last.y)) {
					// we don't need this point
					iterator.previous();
					iterator.previous();
					iterator.remove();
					iterator.next();
				}
				current = newPoint;
				last = currentDelta;
			}
		}
	};
	
	public static int[][] NEIGHBORS = new int[][]{{-1, 0}, {0, -1}, {1, 0}, {0, 1}};
	
	public boolean enableDiagonals = false;
	
	protected boolean[] map = null;
	protected int width = 0;
	protected int height = 0;
	protected Node[] nodeMap = null;
	
	protected int startX;
	protected int startY;
	protected int targetX;
	protected int targetY;
	protected List<Node> nodes = new LinkedList<Node>();
	protected List<Node> closedNodes = new LinkedList<Node>();
	protected float gridRatio = 1.0f;

	/**
	 * Returns with costs untouched when there is no parent, no node map, or the parent cell is
	 * past the grid end. Example: parent (2,2) with G 20 and node (2,3) share x, so G = 10 + 20 =
	 * 30.
	 */
	private void calculateCost(Node newNode)
	{
		if (newNode == null) {
			return;
		}
		if ((newNode.parentX < 0) || (newNode.parentY < 0)) {
			return;
		}
		
		if (nodeMap == null) {
			return;
		}
		
		int index = newNode.parentX + (newNode.parentY * width);
		if (index >= (width * height)) {
			return;
		}
		Node prevNode = nodeMap[index];
		if (prevNode == null) {
			return;
		}
		
		newNode.G = 14;
		if (newNode.parentX == newNode.x) {
			if (newNode.parentY != newNode.y) {
				newNode.G = 10;
			}
		}
		else if (newNode.parentY == newNode.y) {
			newNode.G = 10;
		}
		newNode.G += prevNode.G;
								
		newNode.H = (newNode.x - targetX) * (newNode.x - targetX);
		newNode.H += (newNode.y - targetY) * (newNode.y - targetY);
		newNode.H *= 2;
	
		newNode.F = newNode.G + newNode.H;
	}
	
	/**
	 * If the cell already has a node, a clone with prevNode as parent is costed; when its G is
	 * lower it replaces the entry in nodeMap. The existing node is returned in either case. A new
	 * node goes to the front of the open list.
	 */
	private Node addNode(int newX, int newY, Node prevNode)
	{
		if (map == null) {
			return null;
		}

		int index = newX + (newY * width);
		if (index >= (width * height)) {
			return null;
		}
		
		Node newNode = nodeMap[index];
		if (newNode != null) {
			if (prevNode != null) {
				Node compareNode = newNode.clone();
				compareNode.parentX = prevNode.x;
				compareNode.parentY = prevNode.y;
				calculateCost(compareNode);
				if (compareNode.G < newNode.G) {
					nodeMap[index] = compareNode;					
				}
			}
			return newNode;
		}
		
		newNode = Node.make();
		nodes.add(0, newNode);
		
		newNode.x = newX;
		newNode.y = newY;
		newNode.open = true;
	
		if (prevNode != null) {
			newNode.parentX = prevNode.x;
			newNode.parentY = prevNode.y;
			calculateCost(newNode);
		} 
	
		nodeMap[index] = newNode;
		return newNode;
	}
	
	/**
	 * True if the cell or any of its four orthogonal neighbours is blocked or off the grid.
	 */
	public boolean anySurrounding(int _x, int _y)
	{
		
		if (map == null) {
			return false;
		}
		
		boolean terrain = false;
		
		terrain |= getMap(_x, _y); 

		terrain |= getMap(_x + 1, _y); 
		terrain |= getMap(_x - 1, _y); 
		terrain |= getMap(_x, _y + 1); 
		terrain |= getMap(_x, _y - 1); 
		
		return terrain;
	}
	
	/**
	 * Discards any old grid and its nodes, then starts with every cell open.
	 */
	public void createMap(int width_, int height_)
	{
		freeMap();
		
		width = width_;
		height = height_;
		map = new boolean[width * height];
		nodeMap = new PathFinder.Node[width * height];
		
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				setMap(x, y, false);
			}			
		}		
	}
	
	/**
	 * Allows as many expansions as there are cells and always resets the search state first.
	 */
	public boolean findPath(float _startX, float _startY, float _targetX, float _targetY, PathFinder.Path returnPath)
	{
		return findPath(_startX, _startY, _targetX, _targetY, returnPath, width * height, true);
	}

	public void freeMap()
	{
		map = null;
		nodeMap = null;
		width = 0;
		height = 0;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	/**
	 * Off-grid cells read as blocked, so the grid border acts as a wall for the search and for the
	 * wall-distance checks.
	 */
	public boolean getMap(int _x, int _y)
	{
		if (map == null) {
			return true;
		}
		
		if ((_x < 0) || (_y < 0) || (_x >= width) || (_y >= height)) {
			return true;
		}
		
		int index = _x + (_y * width);
		return map[index];
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public float gridRatio()
	{
		return gridRatio;
	}
	
	/**
	 * Point 0, the start, is left where it is. Each other point is converted back to a cell by
	 * multiplying by gridRatio. It is moved one cell away from a wall on one side when the cells
	 * around the opposite side are clear. Example: gridRatio 2 and x 1.5 give cell 3, and a shift
	 * is 0.5 units.
	 */
	public void keepAwayFroomWalls(PathFinder.Path path)
	{
		if (map == null) {
			return;
		}
		
		if ((path == null) || (path.points == null) || (path.points.size() == 0)) {
			return;
		}
		int i, max = path.points.size();
		for (i = 1; i < max; i++) {
			PathFinder.PathPoint point = path.points.get(i);
			if (point == null) {
				continue;
			}
			int _x = (int)(point.x * gridRatio);
			int _y = (int)(point.y * gridRatio);
			if (getMap(_x + 1, _y) && !anySurrounding(_x - 1, _y)) {
				point.x -= 1.0f / gridRatio;
			}
			if (getMap(_x - 1, _y) && !anySurrounding(_x + 1, _y)) {
				point.x += 1.0f / gridRatio;
			}
			if (getMap(_x, _y + 1) && !anySurrounding(_x, _y - 1)) {
				point.y -= 1.0f / gridRatio;
			}
			if (getMap(_x, _y - 1) && !anySurrounding(_x, _y + 1)) {
				point.y += 1.0f / gridRatio;
			}
		}
	}
	
	/**
	 * Values of zero or below are ignored, so the divisions by gridRatio never divide by zero.
	 */
	public void setGridRatio(float newValue)
	{
		if (newValue > 0) {
			gridRatio = newValue;
		}
	}
	
	public void setMap(int _x, int _y, boolean value)
	{
		if (map == null) {
			return;
		}
		
		if ((_x < 0) || (_y < 0) || (_x >= width) || (_y >= height)) {
			return;
		}				
		
		int index = _x + (_y * width);
		map[index] = value;		
	}
	
	/**
	 * Inputs are taken as cell coordinates and truncated to pick tiles. Identical exact
	 * coordinates return true with an empty path, and a blocked start or target tile returns
	 * false.
	 */
	private boolean findPath(float _startX, float _startY, float _targetX, float _targetY, PathFinder.Path returnPath, int loopLimit, boolean clearLoopCount)
	{
		returnPath.clear();
		
		if ((map == null) || (nodeMap == null)) {
			return false;
		}
		
		if ((_startX == _targetX) && (_startY == _targetY)) {
			return true;
		}
		
		//
		// we only look at the center of the grids for now
		//
		int startTileX = (int)_startX;
		int startTileY = (int)_startY;
		if (getMap(startTileX, startTileY)) {
			return false;
		}

		int targetTileX = (int)_targetX;
		int targetTileY = (int)_targetY;
		if (getMap(targetTileX, targetTileY)) {
			return false;
		}
		
		// Start and target share a tile, so the path is just the two exact points, start first.
		if ((startTileX == targetTileX) && (startTileY == targetTileY)) {
			returnPath.add(_targetX / gridRatio, _targetY / gridRatio);
			returnPath.add(_startX / gridRatio, _startY / gridRatio);
			return true;
		}
				
		long nodeCount = 0;
		
		// targetX and targetY are only refreshed here, and the loop's goal test uses them.
		if (clearLoopCount) {
			targetX = targetTileX;
			targetY = targetTileY;
			nodes.clear();
			closedNodes.clear();
			
			int index;
			for (index = 0; index < (width * height); index++) {
				nodeMap[index] = null;
			}
		}
		
		PathFinder.Node currentNode = addNode(startTileX, startTileY, null);
		while (true) {
			// The current node moves from the open list to the closed list, and nodeMap is pointed
			// back at it.
			closedNodes.add(0, currentNode);
			nodes.remove(currentNode);
			nodeMap[currentNode.x + (currentNode.y * width)] = currentNode;
			
			int newX = currentNode.x;
			int newY = currentNode.y;
		
			// A diagonal step is taken only when both orthogonal cells beside it are free, so
			// paths never cut a blocked corner.
			if (enableDiagonals) {
				if (!getMap(newX - 1, newY - 1) && !getMap(newX, newY - 1) && !getMap(newX - 1, newY)) {
					addNode(newX - 1, newY - 1, currentNode);
				}
				if (!getMap(newX - 1, newY + 1) && !getMap(newX, newY + 1) && !getMap(newX - 1, newY)) {
					addNode(newX - 1, newY + 1, currentNode);
				}
				if (!getMap(newX + 1, newY - 1) && !getMap(newX, newY - 1) && !getMap(newX + 1, newY)) {
					addNode(newX + 1, newY - 1, currentNode);
				}
				if (!getMap(newX + 1, newY + 1) && !getMap(newX, newY + 1) && !getMap(newX + 1, newY)) {
					addNode(newX + 1, newY + 1, currentNode);
				}
			}
			
			if (!getMap(newX, newY - 1)) {
				addNode(newX, newY - 1, currentNode);						
			}
			
			if (!getMap(newX, newY + 1)) {
				addNode(newX, newY + 1, currentNode);						
			}
		
			if (!getMap(newX - 1, newY)) {
				addNode(newX - 1, newY, currentNode);
			}
	
			if (!getMap(newX + 1, newY)) {
				addNode(newX + 1, newY, currentNode);
			}
			
			PathFinder.Node bestNextNode = null;						
			// Lowest F wins. On a tie, the earlier list entry is kept, which is the most recently
			// added node because addNode inserts at the front.
			for (PathFinder.Node node : nodes) {
				if (((bestNextNode == null) || (node.F < bestNextNode.F))) {
					bestNextNode = node;
				}
			}
			
			currentNode = bestNextNode;
			if (currentNode == null) {
				return false;
			}
			
			if ((currentNode.x == targetX) && (currentNode.y == targetY)) {
				break;
			}			
			
			nodeCount += 1;
			// Gives up once more than loopLimit nodes have been expanded without reaching the
			// target.
			if (nodeCount > loopLimit) {
				return false;
			} 
		}

		// Walks parent links from the target through nodeMap. The target node is recorded at its
		// exact coordinates, and the walk stops once the parent is the start tile. The exact start
		// point is added last, so it ends up first.
		PathFinder.Node node = currentNode;
		while (true) {
			if (node == currentNode) {
				returnPath.add(_targetX / gridRatio, _targetY / gridRatio);
			}
			else {
				returnPath.add(node.x / gridRatio, node.y / gridRatio);
			}

			int newX = node.parentX;
			int newY = node.parentY;
			
			node = nodeMap[newX + (newY * width)];
			
			if ((newX == startTileX) && (newY == startTileY)) {
				break;
			}					
		}
		
		returnPath.add(_startX / gridRatio, _startY / gridRatio);
				
		return true;		
	}
};
