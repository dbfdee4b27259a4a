package com.misavik.restaurantstory;

import android.content.Intent;
import com.belratix.app.model.*;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.controllers.InputHandling.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RestaurantProbeTest {
	static void collect(android.view.View v, java.util.List<android.view.View> out) {
		if (v instanceof com.belratix.dolphin.view.FactoryItemView) out.add(v);
		if (v instanceof android.view.ViewGroup) for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) collect(((android.view.ViewGroup) v).getChildAt(k), out);
	}
	@Test
	public void probe() throws Exception {
		ShadowLog.stream = System.out;
		GameHarness h = GameHarness.start();
		System.out.println("PROBE scene " + DriveEngine.currentScene);
		Board board = GameContext.instance().currentBoard();
		Cell stove = null;
		for (Cell c : board.getCells()) { System.out.println("PROBE cell " + c.x + "," + c.z + " " + c.itemId + " stove=" + c.getItem().isStove() + " sec=" + c.secondaryItemId + " state=" + c.getState()); if (c.itemId == 101 && stove == null) stove = c; }
		System.out.println("PROBE mode " + h.activity.mode);
		SelectionHelper.instance().tappedCell(stove, new CGPoint(10, 10));
		h.runUntil(() -> true, 100);
		System.out.println("PROBE suggested " + ConfirmModel.instance().getSuggestedMode() + " attached " + ConfirmModel.instance().getAttachedCell());
		SelectionHelper.instance().tappedCell(stove, new CGPoint(10, 10));
		h.runUntil(() -> true, 100);
		Intent i = shadowOf(h.activity).getNextStartedActivity();
		System.out.println("PROBE started " + i);
		org.robolectric.android.controller.ActivityController<com.belratix.app.activity.ProductionActivity> pc = org.robolectric.Robolectric.buildActivity(com.belratix.app.activity.ProductionActivity.class, i).setup();
		com.belratix.app.activity.ProductionActivity pa = pc.get();
		System.out.println("PROBE factory " + pa.factoryCell);
		java.util.List<android.view.View> views = new java.util.ArrayList<>();
		collect(pa.getWindow().getDecorView(), views);
		for (android.view.View v : views) System.out.println("PROBE itemview " + ((android.widget.TextView) v.findViewById(com.belratix.app.R.id.name_label)).getText());
		Cell st = stove;
		android.view.View salad = views.get(0);
		salad.findViewById(com.belratix.app.R.id.item_button).performClick();
		h.runUntil(() -> st.secondaryItemId == 201, 5000);
		System.out.println("PROBE stove " + st + " state " + st.getState() + " cash " + GameContext.instance().userInfo.cash);
		System.out.println("PROBE before2 suggested " + ConfirmModel.instance().getSuggestedMode() + " attached " + ConfirmModel.instance().getAttachedCell() + " wrapper " + com.belratix.app.controllers.helpers.ActionQueue.instance().getCurrentWrapper());
		SelectionHelper.instance().tappedCell(stove, new CGPoint(10, 10));
		for (int k = 0; k < 10; k++) { h.runUntil(() -> true, 1000); Thread.sleep(500); System.out.println("PROBE t" + k + " " + st + " state " + st.getState() + " flags " + st.flags + " wrapper " + com.belratix.app.controllers.helpers.ActionQueue.instance().getCurrentWrapper()); }
		Cell st2 = st;
		GameContext.instance().userInfo.clientTime -= 10;
		System.out.println("PROBE pct " + st.percentCompleted() + " dead " + st.isDead() + " actions " + st.canShowActions());
		SelectionHelper.instance().tappedCell(st, new CGPoint(10, 10));
		h.runUntil(() -> true, 100);
		System.out.println("PROBE suggested3 " + ConfirmModel.instance().getSuggestedMode());
		SelectionHelper.instance().tappedCell(st, new CGPoint(10, 10));
		h.runUntil(() -> true, 100);
		android.view.View fav = h.activity.findViewById(com.belratix.app.R.id.finish_dish_button);
		System.out.println("PROBE finish button " + fav + " favor " + GameContext.instance().userInfo.favorAmount);
		fav.performClick();
		h.runUntil(() -> true, 100);
		System.out.println("PROBE after finish pct " + st.percentCompleted() + " favor " + GameContext.instance().userInfo.favorAmount + " suggested " + ConfirmModel.instance().getSuggestedMode());
		SelectionHelper.instance().tappedCell(st, new CGPoint(10, 10));
		h.runUntil(() -> true, 100);
		System.out.println("PROBE suggested4 " + ConfirmModel.instance().getSuggestedMode());
		SelectionHelper.instance().tappedCell(st, new CGPoint(10, 10));
		h.runUntil(() -> st2.secondaryItemId == 0, 5000);
		for (Cell c : GameContext.instance().currentBoard().getCells()) if (c.getItem().isCounter()) System.out.println("PROBE counter " + c + " state " + c.getState());
		com.belratix.app.controllers.GameController.instance().flushPendingStateChanges();
		com.belratix.dolphin.StormApi.instance().applyChanges(null);
		h.runUntil(() -> h.server.state().calls.contains("applyChanges"), 5000);
		System.out.println("PROBE events " + h.server.state().changeEvents);
		h.stop();
	}
}
