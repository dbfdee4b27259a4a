/*
 * Builds a 10 by 10 map and asks for a path from (3.5, 5.25) to (3.0, 5.0), two points in one
 * cell; the path must hold exactly those two points, with zero tolerance.
 */
package com.belratix.dolphin.drive;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The board's path finder, as an avatar asks it for a walk (plain unit test of engine code). */
public class PathFinderTest {

	/** An avatar standing off-centre in the very cell it is sent to (e.g. its host table's cell). */
	@Test
	public void startAndTargetInTheSameCellGiveADirectPath() {
		PathFinder pathFinder = new PathFinder();
		pathFinder.createMap(10, 10);
		PathFinder.Path path = new PathFinder.Path();

		assertTrue(pathFinder.findPath(3.5f, 5.25f, 3.0f, 5.0f, path));
		assertEquals(2, path.points.size());
		assertEquals(3.5f, path.get(0).x, 0f);
		assertEquals(5.25f, path.get(0).y, 0f);
		assertEquals(3.0f, path.get(1).x, 0f);
		assertEquals(5.0f, path.get(1).y, 0f);
	}
}
