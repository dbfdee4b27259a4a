/*
 * Converts between integer farm points and float world vertices, builds and tests farm points, and
 * snaps them to a grid. A farm unit is 1/120 of a world unit. createWithVertex multiplies each
 * coordinate by kFarmToWorldPointRatio and truncates, while the convert methods divide by it, so
 * farm 150 becomes world 1.25. A point with all three coordinates at -1000 is the null marker that
 * FarmPointNull makes and FarmPointIsNull recognises.
 */
package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;

public class FarmPointUtil
{
	/// used for snapping
	public static final int WORLD_POINT_DENOMINATOR = 2; 
	
	public static final int kFarmToWorldPointRatio = 120;
	
	/**
	 * All three coordinates must equal -1000, so FarmPointMake(-1000, -1000) is not null because
	 * its y is 0.
	 */
	public static boolean FarmPointIsNull(final FarmPoint point)
	{
		return point.x == -1000 && point.z == -1000 && point.y == -1000;
	}

	public static FarmPoint FarmPointMake(final int x, final int z)
	{
		FarmPoint result = new FarmPoint();
		result.x = x;
		result.y = 0;
		result.z = z;
		return result;
	}
	
	public static FarmPoint FarmPointMake3(final int x, final int y, final int z)
	{
		FarmPoint result = new FarmPoint();
		result.x = x;
		result.y = y;
		result.z = z;
		return result;
	}
	
	public static FarmPoint FarmPointNull()
	{
		FarmPoint result = new FarmPoint();
		result.x = -1000; 
		result.y = -1000;
		result.z = -1000;
		return result;
	}
	
	public static Vertex convertToExactVertex(final FarmPoint farmPoint)
	{
		float x = (float) farmPoint.x / kFarmToWorldPointRatio;
		float z = (float) farmPoint.z / kFarmToWorldPointRatio;
		float y = (float) farmPoint.y / kFarmToWorldPointRatio;
		
		final Vertex vertex = Vertex.make();
		vertex.set(x, y, z);
		return vertex;
	}
	
	public static Vertex convertToVertex(final FarmPoint farmPoint)
	{
		float x = farmPoint.x * 1f / kFarmToWorldPointRatio;
		float z = farmPoint.z * 1f / kFarmToWorldPointRatio;
		float y = farmPoint.y * 1f / kFarmToWorldPointRatio;
		
		final Vertex vertex = Vertex.make();
		vertex.set(x, y, z);
		return vertex;
	}
	
	public static FarmPoint createWithScreenPoint(final CGPoint point)
	{
		// Depends on DriveEngine.currentScene being set, then scales the projected world vertex as
		// createWithVertex does.
		final Vertex world = DriveEngine.currentScene.worldPointFromScreenPoint(point);
		return createWithVertex(world);
	}
	
	public static FarmPoint createWithVertex(final Vertex vertex)
	{
		FarmPoint point = new FarmPoint();
		// The int cast truncates toward zero, so world x 1.26 gives 151 (from 151.2) and -0.005
		// gives 0.
		point.x = (int)(vertex.x * kFarmToWorldPointRatio);
		point.z = (int)(vertex.z * kFarmToWorldPointRatio);
		point.y = (int)(vertex.y * kFarmToWorldPointRatio);
		return point;
	}
	
	/**
	 * Creates a FarmPoint at the given x and z with y set to 0.
	 * @param x X coordinate
	 * @param z Z coordinate
	 * @return FarmPoint created
	 */
	public static FarmPoint createWithX(final int x, final int z)
	{
		return createWithX(x, z, 0);
	}

	public static FarmPoint createWithX(final int x, final int z, final int y)
	{
		FarmPoint point = new FarmPoint();
		point.x = x;
		point.z = z;
		point.y = y;
		return point;
	}
	
	public static boolean pointEquals(final FarmPoint a, final FarmPoint b)
	{
		// Only x and z are compared, so points that differ only in y count as equal.
		return a.x == b.x && a.z == b.z;
	}
	
	/**
	 * Changes the given point in place and returns that same object; if either denominator is zero
	 * the point is returned unchanged.
	 */
	public static FarmPoint snapToGrid(final FarmPoint point, final int denomX, final int denomZ)
	{
		if (denomX != 0 && denomZ != 0)
		{
			if (point.x >= 0)
			{
				// With denominator 2 the step is 60 farm units, which is half a world unit;
				// integer division truncates, so 130 snaps to 120.
				final int factorX = kFarmToWorldPointRatio / denomX;
				point.x = (point.x / factorX) * factorX;
			}
			else
			{
				final int factorX = kFarmToWorldPointRatio / denomX;
				// Negative values use floor instead of truncation so they still snap downward:
				// -130/60 is about -2.17, floor gives -3, so the result is -180 rather than -120.
				final int q = (int) Math.floor((point.x / (float) factorX));
				point.x = q * factorX;
			}
			
			// The z part is just like the x part
			if (point.z >= 0)
			{
				final int factorZ = kFarmToWorldPointRatio / denomZ;
				point.z = (point.z / factorZ) * factorZ;
			}
			else
			{
				final int factorZ = kFarmToWorldPointRatio / denomZ;
				final int q = (int) Math.floor((point.z / (float) factorZ));
				point.z = q * factorZ;
			}
			
			point.y = point.y;
		}
		
		return point;
	}
	
	public static FarmPoint snapToGridDefault(final FarmPoint point)
	{
		return snapToGrid(point, WORLD_POINT_DENOMINATOR, WORLD_POINT_DENOMINATOR);
	}
}
