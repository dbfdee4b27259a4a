package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.List;

/**
 * Base star with no billboards and full progress; subclasses supply billboards by overriding
 * billboardList(BillboardPrimitive[]) and may override progress and refresh.
 */
public class DriveStar
{
	protected static final int MAX_BILLBOARD_COUNT = 25;

	public Vertex cachedPosition = null;
	public DriveModel model = null;
	protected final Vertex position = Vertex.make();
	protected boolean taggedForRemoval;

	public DriveStar(DriveModel startingModel)
	{
		this.setModel(startingModel);
		taggedForRemoval = false;
	}
	
	public BillboardPrimitive[] billboardList()
	{
		// Subclasses must not write more than MAX_BILLBOARD_COUNT entries, since the scratch array
		// is fixed at that size.
		final BillboardPrimitive[] list = new BillboardPrimitive[MAX_BILLBOARD_COUNT];
		final int count = billboardList(list);
		// Trimmed to the reported count, so the result never has trailing unused slots; with the
		// default star it is an empty array, not null.
		final BillboardPrimitive[] returnList = new BillboardPrimitive[count];
		System.arraycopy(list, 0, returnList, 0, count);
		return returnList;
	}
	
	/**
     * Releases the star's reference to its model. Does not delete the model.
     */
	public void clear() 
	{
		model = null;
	}
	
	/**
     * Releases the model and tags the star for removal.
     */
	public void dealloc()
	{
		model = null;
		taggedForRemoval = true;
	}
	
	public DriveModel getModel()
	{
		return model;
	}

	/**
     * All this function does is return a Vertex value. It does not return a
     * pointer to the class's internal position data. Instead of using this
     * function, consider using the position value directly if possible.
     */
	public Vertex getPosition()
	{
		return position();
	}

	/**
     * Adds every billboard of this star that is hit by the ray to the given list.
     */	
	public void intersectsWithRay(final Line ray, final List<BillboardPrimitive> intersections)
	{
		final BillboardPrimitive[] billboardList = billboardList();
		if(billboardList == null)
		{
			return;
		}
		
		for(final BillboardPrimitive primitive : billboardList)
		{
			// Each test gets a fresh vertex because only the hit or miss matters here, not the hit
			// point.
			if(primitive != null && primitive.intersectsWithRay(ray, Vertex.make()))
			{
				intersections.add(primitive);
			}
		}
	}
	
	public boolean intersectsWithRay(final Line ray, final Vertex intersectionPoint)
	{
		// Stops at the first hit, so intersectionPoint holds that billboard's point and later
		// billboards are never tested.
		final BillboardPrimitive[] billboardList = new BillboardPrimitive[MAX_BILLBOARD_COUNT];
		final int count = billboardList(billboardList);
		
		for(int i = 0; i < count; i++)
		{
			final BillboardPrimitive primitive = billboardList[i];
			if(primitive != null && primitive.intersectsWithRay(ray, intersectionPoint))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
     * Returns a Vertex value representing the star's position. This function
     * does not return a pointer to the object's internal position data.
     * Instead, consider using the public position value directly if possible.
     */
	public Vertex position()
	{
		// The same cachedPosition object is reused and overwritten on every call, so a caller
		// holding an earlier result sees it change on the next call.
		if(cachedPosition == null)
		{
			cachedPosition = Vertex.make(position);
		}
		else
		{
			cachedPosition.x = position.x;
			cachedPosition.y = position.y;
			cachedPosition.z = position.z;
		}
		
		return cachedPosition;
	}
	
	public void setModel(final DriveModel drivemodel)
	{
		this.model = drivemodel;
	}
	
	/**
     * Sets the position by copying the values of the given vertex.
     */
	public void setPosition(final Vertex value)
	{
		position.set(value);
	}
	
	public void setPosition(final float x, final float y, final float z)
	{
		position.set(x, y, z);
	}
	
	public void billboardClearedByGLRefresh(final BillboardPrimitive billboard)
	{
		
	}

	/**
	 * Fills the given array from index 0 and returns how many entries are valid; the default star
	 * has none.
	 */
	public int billboardList(final BillboardPrimitive[] billboardlist)
	{
		return 0;
	}
	
	/**
     * Loading progress of the star; the default star is always complete (1.0).
     */
	public float progress()
	{
		return 1.f;
	}
	
	/**
     * Tell the star to reset any GL dependent resources.
     */
	public void refresh()
	{
		
	}
}
