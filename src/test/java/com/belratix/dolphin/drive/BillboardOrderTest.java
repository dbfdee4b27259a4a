package com.belratix.dolphin.drive;

import org.junit.Test;

import java.util.Comparator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Billboards as the scene draws them: their order in one layer, sorted every frame, and their quads. */
public class BillboardOrderTest {

	private static BillboardPrimitive billboard(float x, int priority) {
		BillboardPrimitive b = new BillboardPrimitive(null);
		b.setPosition(x, 0, 0);
		b.priority = priority;
		return b;
	}

	/** Far distances 0, 0.008 and 0.016 (steps below the old 0.01 tolerance): the order must be transitive. */
	@Test
	public void closeFarDistancesGiveATransitiveOrder() {
		BillboardPrimitive a = billboard(0f, 3);
		BillboardPrimitive b = billboard(0.004f, 2);
		BillboardPrimitive c = billboard(0.008f, 1);
		Comparator<BillboardPrimitive> order = DriveScene.billBoardComparator();

		assertTrue(order.compare(a, c) < 0);
		assertTrue(order.compare(a, b) < 0);
		assertTrue(order.compare(b, c) < 0);
	}

	/** An avatar turning in place: its billboard's flip alone changes between two frames. */
	@Test
	public void flipAloneMirrorsTheTexture() {
		BillboardPrimitive b = new BillboardPrimitive(new DriveStar(null));
		b.updateQuad(0f);
		float u0 = b.cachedQuad.texBuffer.get(0);
		b.horizontalFlip = true;
		b.updateQuad(0f);
		assertEquals(1f - u0, b.cachedQuad.texBuffer.get(0), 0f);
	}

	/** A copy stays where its billboard is, beside an owner away from the origin. */
	@Test
	public void aCopyKeepsItsPlace() {
		DriveStar owner = new DriveStar(null);
		owner.setPosition(4, 0, 2);
		BillboardPrimitive b = new BillboardPrimitive(owner);
		b.setPosition(1, 0, 0);
		assertEquals(b.getPosition().toString(), b.deepCopy().getPosition().toString());
	}
}
