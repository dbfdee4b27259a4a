/*
 * Checks that pressing Back on the started game asks for confirmation, and that tapping the
 * negative button closes the dialog while the activity keeps running.
 */
package com.misavik.restaurantstory;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Back on the main screen asks before leaving the game; "No" keeps playing. */
public class MainScreenBackTest extends MainScreenJobs {
	@Test
	public void backAsksBeforeExiting() throws Exception {
		h.activity.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Are you sure you want to exit?", shadowOf(dialog).getMessage().toString());
		GameHarness.tap(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
		// Waits up to 1000 for the dialog to close, so the finishing check sees the tap's effect.
		h.runUntil(() -> !dialog.isShowing(), 1000);
		assertFalse(h.activity.isFinishing());
	}
}
