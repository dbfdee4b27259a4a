/*
 * Starts the game under Robolectric with native graphics and reports what the main screen shows.
 * start sends the game's log to start-log.txt in the build folder and waits for the HUD cash to
 * settle. It then prints the player, the HUD texts, the first board cells and the visible ids
 * under each top-level view, and saves the window as main-screen.png. The helpers text,
 * visibleIds, dump and idName turn views into printable strings. buildDir finds the output folder
 * from Robolectric's test config.
 */
package com.misavik.restaurantstory;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.TitleScreenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Properties;

/** The program's start (README): `mvn -q test -Dtest=StartGame -Dsurefire.failIfNoSpecifiedTests=false`.
 *  Prints what the main screen shows and saves it to ${buildDir}/main-screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {
	@Test
	public void start() throws Exception {
		File log = new File(buildDir(), "start-log.txt");
		// Autoflush is on, so each log line reaches the file as it is printed, even if the test
		// fails later.
		ShadowLog.stream = new PrintStream(new FileOutputStream(log), true);
		// t0 times how long GameHarness.start takes to reach the main screen.
		long t0 = System.currentTimeMillis();
		GameHarness h = GameHarness.start();
		System.out.println("main screen reached in " + (System.currentTimeMillis() - t0) + " ms; server calls: "
				+ h.server.state().calls + "; the game's log: " + log);

		UserInfo userInfo = GameContext.instance().userInfo;
		TextView cash = h.activity.findViewById(R.id.cash_button);
		// The HUD counts the cash up over a few game-loop ticks.
		h.runUntil(() -> StringUtil.stringWithAmount(userInfo.cash).contentEquals(cash.getText()), 10000);

		System.out.println("player: " + userInfo.name + ", cash " + userInfo.cash + ", favor " + userInfo.favorAmount
				+ ", experience " + userInfo.experience + ", level " + userInfo.getLevel());
		System.out.println("HUD cash:  " + text(h, R.id.cash_button));
		System.out.println("HUD favor: " + text(h, R.id.favor_button));
		// level_button is looked up by name at run time; getIdentifier returns 0 when no such id
		// exists, and text then prints whatever findViewById gives back.
		System.out.println("HUD level: " + text(h, h.activity.getResources().getIdentifier("level_button", "id", h.activity.getPackageName()))
				+ ", xp: " + text(h, R.id.experience_button));

		Board board = GameContext.instance().currentBoard();
		List<Cell> cells = board.getCells();
		System.out.println("board " + board.width + "x" + board.height + ", " + cells.size() + " cells");
		// Math.min keeps a board with fewer than five cells from running past its end.
		for (int i = 0; i < Math.min(5, cells.size()); i++) {
			Cell c = cells.get(i);
			System.out.println("  cell (" + c.x + "," + c.z + ") item " + c.itemId + " " + c.getItem().name);
		}

		ViewGroup content = h.activity.findViewById(android.R.id.content);
		// find searches content for a TitleScreenView, so true means a title screen is still
		// attached.
		System.out.println("title screen shown: " + (RestaurantJobsTest.find(content, TitleScreenView.class) != null));
		System.out.println("top-level views (with their visible, non-empty views):");
		for (int i = 0; i < content.getChildCount(); i++) {
			View v = content.getChildAt(i);
			StringBuilder shown = new StringBuilder();
			visibleIds(v, shown);
			System.out.println("  " + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight()
					+ (v.getVisibility() == View.VISIBLE ? "" : " (not visible)") + ":" + shown);
			// Setting DUMP_VIEWS to any value adds the full view tree under each top-level view.
			if (System.getenv("DUMP_VIEWS") != null) dump(v, "    ");
		}

		View decor = h.activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size, so the picture covers the whole window and not
		// just the content view.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File(buildDir(), "main-screen.png");
		try (OutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot " + decor.getWidth() + "x" + decor.getHeight() + ": " + png);
		h.stop();
	}

	private static String text(GameHarness h, int id) {
		View v = h.activity.findViewById(id);
		// A view that is not a TextView prints through String.valueOf, so a missing view shows as
		// null.
		return v instanceof TextView ? "\"" + ((TextView) v).getText() + "\"" : String.valueOf(v);
	}

	/** Ids of the views a user can see: visible down from v, with a size. */
	private static void visibleIds(View v, StringBuilder out) {
		// A view that is not VISIBLE hides its whole subtree, so the recursion stops there.
		if (v.getVisibility() != View.VISIBLE) return;
		// Only views with an id and a nonzero size are listed, but the children of unlisted views
		// are still searched.
		if (v.getId() != View.NO_ID && v.getWidth() > 0 && v.getHeight() > 0) out.append(' ').append(idName(v));
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) visibleIds(((ViewGroup) v).getChildAt(i), out);
		}
	}

	private static void dump(View v, String indent) {
		// getLeft and getTop are relative to the parent, so positions nest with the indentation.
		System.out.println(indent + v.getClass().getSimpleName() + " " + idName(v) + " vis=" + v.getVisibility() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight()
				+ (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
		}
	}

	private static String idName(View v) {
		// getResourceEntryName throws Resources.NotFoundException for an id that names no
		// resource.
		return v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
	}

	/** The build folder, read from the Robolectric config that names the resource apk in it. */
	private static File buildDir() throws Exception {
		Properties p = new Properties();
		// When the config resource is absent, in is null and p stays empty.
		try (InputStream in = StartGame.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
			if (in != null) {
				p.load(in);
			}
		}
		String apk = p.getProperty("android_resource_apk");
		// The resource apk's parent folder is the build folder; without the config the result is
		// target, relative to the working directory.
		return apk != null ? new File(apk).getParentFile() : new File("target");
	}
}
