/*
 * Abstract base for one board cell's model: its grid position, primary and secondary item ids, a
 * state number, a start time and a bitmask of flags. Most status checks compare startTime with
 * GameContext's current time against the item's maturity, lifespan or build maturity. These cover
 * building, growth, harvest, death, contract windows and fertilize costs. Item data comes through
 * getItem and getSecondaryItem, which cache by id. The cell also picks the kind of DriveStar view
 * to create, and it hides that view when the cell is removed or when a non-foreign cell is viewed
 * on a foreign board.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.CropDriveStar;
import com.belratix.dolphin.view.DecorationDriveStar;
import com.belratix.dolphin.view.FarmDriveStar;
import com.belratix.dolphin.view.GroundTileDriveStar;

import java.util.ArrayList;
import java.util.List;

public abstract class CellBase extends DriveModel 
{
	/**
	 * Flag values are single bits OR-ed together in flags, so watered plus fertilized is stored as
	 * 1 | 2 = 3 and tested with flags & FLAG.
	 */
	public static final int CELL_FLAG_NONE = 0;
	public static final int CELL_FLAG_WATERED = 1;
	public static final int CELL_FLAG_FERTILIZED = 2;
	public static final int CELL_FLAG_READY = 4;
	public static final int CELL_FLAG_RECENTLY_CREATED = 8;
	public static final int CELL_FLAG_ON_FIRE = 16;
	public static final int CELL_FLAG_HURT = 64;
	public static final int CELL_FLAG_BROKEN = 128;
	public static final int CELL_FLAG_CONSTRUCTABLE = 256;
	public static final int CELL_FLAG_IN_PREPARATION = 512; 
	public static final int CELL_FLAG_SHOW_EXTRA = 1024;
	public static final int CELL_FLAG_ROBBABLE = 2048;
	public static final int CELL_FLAG_ROBBED = 4096;
	public static final int CELL_FLAG_DIRTY = 8192;
	
	/**
	 * Integer coordinates: setPoint and the Vertex constructor multiply Vertex x and z by 120 and
	 * truncate to get them, and getPoint converts back through Vertex.serverPointToVertex.
	 */
	public int x;
	public int z;
	public int state;
	/**
	 * If startTime lies in the future, isBeingBuilt is true; otherwise it is the base that
	 * maturity, lifespan and contract windows are measured from.
	 */
	protected int startTime;
	public int flags;
	
	/**
	 * These start at -1, the same value setItemId writes back to lastFrameId when the item
	 * changes.
	 */
	protected int roadNeighbors;
	protected int riverNeighbors;
	protected int lastFrameId;
	/**
	 * Filled lazily by getItem and getSecondaryItem and reloaded when the matching id no longer
	 * equals the cached item's id.
	 */
	protected Item cachedItem = null;
	protected Item cachedSecondaryItem = null;
	
	public boolean queued = false;
	public boolean phantom = false;
	public boolean removed = false;
	
	
	
	public int itemId;
	public int secondaryItemId;
	
	public CurrentBoardType cellBoardType;
	
	
	/**
	 * Factory helpers that return the concrete Cell subclass rather than this abstract type.
	 */
	public static Cell cell (int x, int z, int itemId, int startTime, int flags )
	{
		return new Cell(x, z, itemId, startTime, flags);
	}
	
	public static Cell cell (int x, int z, int itemId, int secondaryItemId, int state, int startTime, int flags )
	{
		return new Cell(x, z, itemId, secondaryItemId, state, startTime, flags);
	}
	
	/**
	 * associatedViewDirty is set so the view layer builds a view for the new cell.
	 */
	public CellBase(int x, int z, int itemId, int secondaryItemId, int state, int startTime, int flags, CurrentBoardType cellBoardType)
	{
		this.cellBoardType = cellBoardType;
		this.x = x;
		this.z = z;
		this.state = state;
		this.startTime = startTime;
		this.flags = flags;
		
		this.roadNeighbors = -1;
		this.riverNeighbors = -1;
		this.lastFrameId = -1;
		
		this.itemId = itemId;
		this.secondaryItemId = secondaryItemId;
		
		associatedViewDirty = true;
	}

	public CellBase(int x, int z, int itemId, int secondaryItemId, int state, int startTime, int flags)
	{
		this(x, z, itemId, secondaryItemId, state, startTime, flags, CurrentBoardType.Home);
	}
	
	/**
	 * Defaults to no secondary item, state 0 and the Home board.
	 */
	public CellBase(int x, int z, int itemId, int startTime, int flags)
	{
		this(x, z, itemId, 0, 0, startTime, flags, CurrentBoardType.Home);
	}
	
	public CellBase(int x, int z, int itemId, int startTime)
	{
		this(x, z, itemId, startTime, 0);
	}
	
	/**
	 * Truncates the scaled coordinates, so a Vertex x of 1.5 becomes 180 and the start time is the
	 * current game time.
	 */
	public CellBase(Vertex point, int itemId)
	{
		this((int) (point.x * 120.0f), (int) (point.z * 120.0f), itemId, GameContext.instance().now());
	}
	
	/**
	 * The item's grid denominators are capped at 2 before snapping, so an item reporting 3 snaps
	 * on the same grid as one reporting 2. pt itself is modified by snapToGrid.
	 */
	public static Cell cellSnappedToGrid(Vertex pt, int itemId)
	{
		ItemBase theItem = ItemBase.loadById(itemId);
		int x = theItem.getXWorldPointDenominator();
		int z = theItem.getZWorldPointDenominator();
		
		if (x > 2) x = 2;
		if (z > 2) z = 2;
		
		pt.snapToGrid(x, z);
		return cell((int)(pt.x * 120.0f), (int)(pt.z * 120.0f), itemId, GameContext.instance().now(), 0);
	}
	
	
	
	/**
	 * Clearing the view on removal goes together with associatedView returning null for removed
	 * cells.
	 */
	public void setRemoved(boolean removed) {
		this.removed = removed;
		if (removed) {
			clearAssociatedView();
		}
	}
	/**
	 * Only a real change does anything. The old view is cleared and the frame id reset before the
	 * new id is stored and the view is marked dirty, so refreshView rebuilds for the new item
	 * rather than reusing the old one.
	 */
	public void setItemId(int itemId) {
		if (this.itemId != itemId) {
			this.clearAssociatedView();
			this.lastFrameId = -1;
			this.itemId = itemId;
			this.associatedViewDirty = true;
			refreshView();
		}
	}
	/**
	 * A cell not created for the foreign board yields no view while a foreign board is current,
	 * and a removed cell yields none at all.
	 */
	@Override
	public DriveStar associatedView() {
		if (cellBoardType != CurrentBoardType.Foreign) {
			if (GameContext.instance().isCurrentBoardForeign()) {
				return null;
			}
		}
		if (removed) {
			return null;
		}
		return super.associatedView();
	}
	
	public int frameRefreshMultiplier()
	{
		return 1;
	}
	public abstract boolean canMove();
	public void setQueued(boolean queued) {
		this.queued = queued;
		refreshView();
	}
	public boolean hasMaxAnimals()
	{
		return false;
	}
	
	public boolean isTappable()
	{
		return true;
	}
	
	public boolean isBeingBuilt()
	{	
		return isBeingBuilt(GameContext.instance().now());
		
	}
	/**
	 * True only while startTime is strictly after now; at startTime == now building is finished.
	 */
	public boolean isBeingBuilt(int now)
	{
		return startTime > now;
		
	}
	
	/**
	 * An item with a baseItem that is being built counts as an upgrade, and one without a baseItem
	 * counts as a new addition.
	 */
	public boolean isBeingUpgraded()
	{
		return isBeingBuilt() && (getItem().baseItem() != null);
	}
	
	public boolean isBeingAdded()
	{
		return isBeingBuilt() && (getItem().baseItem() == null);
	}
	
	/**
	 * True while building if the item has a positive build fertilize cost or a build maturity of
	 * 0.
	 */
	public boolean canFertilizeBuilding(int now)
	{
		boolean isBeingBuilt = isBeingBuilt(now);
		boolean haveFpCost = (getItem().buildFertilizeCost > 0);
		boolean instantConstructionItem = ItemBase.loadById(itemId).buildMaturity == 0;
		
		if (isBeingBuilt && (haveFpCost || instantConstructionItem)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Cost is prorated by the remaining build time and capped at the full cost. For example, with
	 * cost 10, buildMaturity 100 and 35 seconds left, ceil(10*35/100) = 4. Items with
	 * buildMaturity 0 cost 0 even though canFertilizeBuilding accepts them.
	 */
	public int fertilizeBuildingCost(int now)
	{
		int cost = 0;
		Item item = getItem();
		if (item == null) return cost;
		
		if (!canFertilizeBuilding(now)) return cost;
		
		int buildMaturity = item.buildMaturity;
		if (buildMaturity == 0) return cost;
		
		final int buildFertilizeCost = item.buildFertilizeCost;
		float proratedDuration = startTime - now;
		cost = (int)Math.ceil(buildFertilizeCost * proratedDuration / (float)buildMaturity);
		
		cost = Math.min(buildFertilizeCost, cost);
		return cost;
	}
	
	/**
	 * Rejects cells under construction or being built, cells already holding a secondary item, and
	 * non-factory items, and accepts only when the given secondary item is a contract.
	 */
	public boolean canStartContractWithSecondaryItemId(int secondaryItemId)
	{
		if (isUnderConstruction() || isBeingBuilt()) return false;
		if (this.secondaryItemId > 0) return false;						// only one active contract allowed at a time
		
		if (!getItem().isFactory()) return false;
		
		ItemBase secondaryItem = ItemBase.loadById(secondaryItemId);
		
		if (!secondaryItem.isContract()) return false;
		
		return true;
	}
	/**
	 * Contract windows from startTime: cancel is allowed before startTime + maturity, harvest from
	 * that moment on, and clear from startTime + lifespan on.
	 */
	public boolean canCancelContract()
	{
		if (secondaryItemId <= 0) return false;
		
		int now = GameContext.instance().now();
		ItemBase secondaryItem = getSecondaryItem();
		return now < (startTime + secondaryItem.maturity);
	}
	public boolean canHarvestContract()
	{
		if (secondaryItemId <= 0) return false;
		
		int now = GameContext.instance().now();
		ItemBase secondaryItem = getSecondaryItem();
		return now >= (startTime + secondaryItem.maturity);
	}
	public boolean canClearContract()
	{
		if (secondaryItemId <= 0) return false;
		
		int now = GameContext.instance().now();
		ItemBase secondaryItem = getSecondaryItem();
		return now >= (startTime + secondaryItem.lifespan);
	}
	
	public boolean isPreprocessingCompleted()
	{
		return true;
	}
	
	public boolean readyToServe()
	{
		return true;
	}
	
	/**
	 * The fertilized flag makes any item with positive maturity harvestable at once, regardless of
	 * time or death. Otherwise the cell must be alive and its maturity must have elapsed. Items
	 * with maturity 0 are never harvestable here.
	 */
	public boolean canHarvest() {
		
		boolean canHarvest = false;
		
		int maturity = getItem().maturity;
		
		if (maturity > 0)
		{
			if ((flags & CELL_FLAG_FERTILIZED) != 0)
			{
				canHarvest = true;
			}
			else
			{
				canHarvest = ( isDead() == false && GameContext.instance().now() >= (startTime + maturity));
				
			}

		}
		
		return (canHarvest);
	}
	/**
	 * Gathering is harvesting limited to animals and trees.
	 */
	public boolean canGather()
	{
		ItemBase item = getItem();
		if (item == null) return false;
		if (!(item.isAnimal() || item.isTree())) return false;
		return canHarvest();
	}
	

	public boolean canWater()
	{
		return isWaterable() && (flags & CELL_FLAG_WATERED) == 0;
	}
	public boolean isWaterable()
	{
		ItemBase item = getItem();
		if (!item.canWater()) return false;
		return !isDead();
	}
	public boolean isWatered()
	{
		return (flags & CELL_FLAG_WATERED) != 0;
	}
	/**
	 * Checks the secondary item's maturity when there is one and the primary item's otherwise;
	 * only an unfertilized cell can be fertilized.
	 */
	public boolean canFertilize()
	{
		if (secondaryItemId > 0)
		{
			if (getSecondaryItem().maturity <= 0) return false;
		}
		else
		{
			if (getItem().maturity <= 0) return false;
		}
		return (flags & CELL_FLAG_FERTILIZED) == 0;
	}
	
	public boolean canRob() { return false; }
	
	
	public abstract boolean canClean();
	public abstract int cleanedItemId();
	public abstract boolean canShowMarket();

	public boolean canGatherWateredBuildings()
	{
		return canHarvest();
	}
	
	public abstract boolean canTransitionToItemId(int itemId);
	
	public boolean secondaryItemIsCurrentOrderSlotItem()
	{
		return false;
	}
	
	public boolean stateIsComplete()
	{
		return true;
	}
	
	/**
	 * Death needs level above 1 and no fertilized flag. A secondary item with a lifespan takes
	 * precedence; otherwise the primary lifespan applies, but only once startTime is positive.
	 * Zero lifespans never die.
	 */
	public boolean isDead()
	{
		// No cell death at the first level
		final GameContextBase gameContext = GameContext.instance();
		final int level = gameContext.userInfo.getLevel();
		if (level > 1) {
			if ((flags & CELL_FLAG_FERTILIZED) == 0) {
				
				if (secondaryItemId > 0 && getSecondaryItem().lifespan > 0) {
					return gameContext.now() >= (startTime + getSecondaryItem().lifespan);
				}
				
				ItemBase item = getItem();
				if (item.lifespan > 0 && startTime > 0) {
					return gameContext.now() >= startTime + item.lifespan;
				}					
			}
		}
		return false;
	}
	public int secondsSinceStart()
	{
		return (int)(GameContext.instance().now() - startTime);
	}
	
	/**
	 * Returns 1 when fertilized or harvestable, and 0 before start, with no start time, or when
	 * neither item has maturity. Otherwise it returns the elapsed fraction of the secondary
	 * maturity if there is one, else the primary maturity, clamped to 0..1.
	 */
	public float percentCompleted()
	{
		if ((flags & CELL_FLAG_FERTILIZED) != 0) return 1.0f;
		
		int now = GameContext.instance().now();
		int startTime = this.startTime;
		
		if (now < startTime) return 0.0f;
		if (startTime <= 0) return 0.0f;
		
		Item item = getItem();
		ItemBase secondaryItem = getSecondaryItem();
		
		if (item.maturity != 0 || secondaryItem.maturity != 0) {
			if (canHarvestContract() || canHarvest()) {
				return 1.0f;
			}
			else {
				int maturity;
				if (secondaryItem.maturity > 0) {
					maturity = secondaryItem.maturity;
				}
				else if (item.maturity > 0) {
					maturity = item.maturity;
				}
				else {
					// FB:啟用築度條
					if(!item.showsConstruction() || ((flags & CELL_FLAG_RECENTLY_CREATED) != 0)){
						return 0.0f;
					}
					// Fallback duration when neither item matures, used only for items that show
					// construction and are not flagged as recently created.
					maturity = 30;
				}
				
				// For example, 50 seconds elapsed with maturity 200 and multiplier 1 gives 50 /
				// 200 = 0.25.
				float pc = secondsSinceStart() / ((float)maturity * item.getMaturityMultiplier());
				return Math.max(Math.min(pc, 1.0f), 0.0f);
			}
		}
		
		return 0.0f;
	}
	public String getImageUrl()
	{
		if(itemId == 2)
		{
			return "plowed.png";
		}
		else if(itemId == 3)
		{
			return "harvested.png";
		}
		return null;
	}
	public Vertex getPoint()
	{
		return Vertex.serverPointToVertex(x, z);
	}
	
	public Vertex point()
	{
		return getPoint();
	}
	
	public void setPoint(Vertex point)
	{
		x = (int)(point.x * 120.0f);
		z = (int)(point.z * 120.0f);
	}
	
	/**
	 * Contract timing scales the secondary maturity by the primary item's maturity multiplier,
	 * while the primary-only branch uses raw maturity. The result never goes below 0.
	 */
	public double secondsToMaturity()
	{
		double secs;
		if (secondaryItemId > 0) {
			secs = (double)getSecondaryItem().maturity * getItem().getMaturityMultiplier() - secondsSinceStart();
		}
		else {
			secs = getItem().maturity - secondsSinceStart();
		}
		return Math.max(secs, 0.0);
	}
	
	/**
	 * Base income is scaled by the mastery multiplier for this item id and truncated to an int.
	 */
	public int income()
	{
		return (int)(getItem().income * UserItemMastery.incomeMultiplier(itemId));
	}
	public int harvestExperience()
	{
		return getItem().harvestExperience;
	}
	/**
	 * Never returns null: when loadById finds nothing, an empty Item is cached and returned, so
	 * callers may dereference freely.
	 */
	public Item getItem()
	{
		if(cachedItem == null || itemId != cachedItem.id)
			cachedItem = ItemBase.loadById(itemId);
		
		if(cachedItem == null)
		{
			cachedItem = new Item();
		}
		return cachedItem;
	}	
	public int amountRobbed()
	{
		return 0;
	}
	public boolean wasRobbed()
	{
		return false;
	}
	public Item getSecondaryItem()
	{
		if (cachedSecondaryItem == null || secondaryItemId != cachedSecondaryItem.id) {
			cachedSecondaryItem = ItemBase.loadById(secondaryItemId);
		}
		
		if(cachedSecondaryItem == null){
			cachedSecondaryItem = new Item();
		}
		return cachedSecondaryItem;
	}
	/**
	 * Returns the point one unit from the cell in the item's facing direction: rotation 1 is +x, 2
	 * is -z, 3 is -x, and anything else is +z.
	 */
	public Vertex facingPoint()
	{
		final Vertex pt = getPoint();
		Item item = getItem();
		switch (item.getRotation()) {
			case 1: pt.x += 1.0f; break;
			case 2: pt.z -= 1.0f; break;
			case 3: pt.x -= 1.0f; break;
			default: pt.z += 1.0f; break;
		}
		return pt;
	}
	/**
	 * Prices the secondary item when its id is nonzero and the primary item otherwise. A dead cell
	 * costs restoreFp; otherwise it costs the full completeFp, or a prorated amount when the app
	 * constants enable proration. ctime is not read.
	 */
	public int getFertilizeCost(int ctime)
	{
		ItemBase item = (getSecondaryItem().id != 0) ? (getSecondaryItem()) : (getItem());
		
		
		int cost = 0;
		if(isDead())
		{
			cost = item.restoreFp;
		}
		else
		{
			if(!GameContext.instance().appConstants.isProratedFertilizeCost)
			{
				cost = item.completeFp;
			}
			else
			{
				cost = BoardManagerBase.proratedFertilizeCostWithMaturityCostStart(item.maturity, item.completeFp, getStartTime());
			}
		}
		
		return cost;		
	}
	public int getFertilizeCost()
	{
		int now = (int)GameContext.instance().now();
		return getFertilizeCost(now);
	}
	public boolean isInPreparation()
	{
		return (flags & CELL_FLAG_IN_PREPARATION) != 0;
		
	}
	
	public int getStartTime()
	{
		return this.startTime;
		
	}
	/**
	 * READY is never read from the bitmask; it is computed from canHarvest each time.
	 */
	public boolean flagIsSet(int flag)
	{
		if (flag == CELL_FLAG_READY)
		{
			return (canHarvest());
		}
		return (flags & flag) != 0;
	}
	public int getState()
	{
		return this.state;
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}
	
	
	/**
	 * While in preparation, state is the current stage index when it is below the item's stage
	 * count; otherwise, or when not in preparation, the result is -1.
	 */
	public int currentPreparationStage()
	{
		if (isInPreparation())
		{
			List prepList = getItem().preparationStages;
			int numStages = (prepList != null) ? prepList.size() : 0;
			
			if (getState() < numStages) return getState();
		}
		return -1;
	}
	

	/**
	 * Preparation stages of the secondary item done before its timer starts.
	 */
	public int numberOfPrePrepStages()
	{
		return getSecondaryItem().getPreprocessingStageCount();
	}

	public boolean isRoad()
	{
		return getItem().isRoad();
	}
	public boolean isRiver()
	{
		return getItem().isRiver();
	}
	
	
	public String description() {
		return "Cell["
				+ "phantom=" + phantom
				+ ",itemId=" + itemId
				+ ",(x,z)=(" + x + "," + z + ")"
				+ ",secondaryItemId=" + secondaryItemId
				+ ",startTime=" + startTime
				+ "]";
	}
	
	@Override
	public String toString() {
		return description();
	}
	
	public void showStatusParticle(String effectName) {
		DriveStar ds = associatedView();
		if (ds instanceof FarmDriveStar) {
			((FarmDriveStar)ds).showStatusParticle(effectName);
		}
	}
	public void showEventParticle(String effectName) {
		DriveStar ds = associatedView();
		if (ds instanceof FarmDriveStar) {
			((FarmDriveStar)ds).showEventParticle(effectName);
		}
	}
	
	/**
	 * True only while constructing or being built and not yet watered.
	 */
	public boolean canShowActions() {
		boolean viewing = isUnderConstruction() || isBeingBuilt();
		boolean interacting = isWatered();
		return viewing && !interacting;
	}
	
	/**
	 * Items with more than one texture get a crop view, item ids 2 and 3 get a ground-tile view,
	 * and all others get a decoration view. The crop check runs first, so it wins for any id.
	 */
	@Override
	public DriveStar driveStarInstanceForThisModel() {
		Item item = getItem();
		
		ArrayList<String> textures = (ArrayList<String>)item.itemView.get("textures");
		if ( textures.size() > 1 ) {
			return new CropDriveStar(this);
		}
		// ground tiles
		if( itemId == 2 || itemId == 3)
		{
			return new GroundTileDriveStar(this);
		}
		return new DecorationDriveStar(this);
	}
	
	/**
	 * Rotation is blocked while in preparation, under construction, or being added as a new
	 * building.
	 */
	public boolean isRotatable()
	{
		Item item = getItem();
		
		if (item != null)
		{
			return item.isRotatable() && !isInPreparation() && !isUnderConstruction() && !isBeingAdded();
		}
		else
		{
			return false;
		}
	}
	
	public boolean isUnderConstruction()
	{
		return (flags & CELL_FLAG_CONSTRUCTABLE) != 0;
	}
	
	public boolean isFactoryWithContract()
	{
		ItemBase fromItem = getItem();

		return fromItem.isFactory() && getSecondaryItem().isContract();
	}
	
	public abstract int frameId();
	
	/**
	 * Offsets the corner point by half the item footprint, scaled by 1/120; for example, width 240
	 * adds 1.0 to x. Id 0 leaves the corner unchanged.
	 */
	public Vertex getCenter()
	{
		Vertex center = getPoint();
		ItemBase item = getItem();
		if(item.id > 0 )
		{
			center.x += item.width/120.0f/2.0f;
			center.z += item.height/120.0f/2.0f;
		}
		return center;
	}
}
