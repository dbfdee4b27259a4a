package com.misavik.restaurantstory;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** What a player sees before a finger lands. With -Dscreens=DIR set (and -Drobolectric.graphicsMode=NATIVE for the
 *  pictures), GameHarness.tap and touchBoard first record the screen: DIR/Class-NNN-control.png, and in DIR/Class.txt
 *  each control shown that is off the screen or of no size, cut by its parent, covered at its centre by another
 *  view, or overlapping another control, and each shown text or picture that is off the screen or cut; what lies
 *  under a page or dialog over the whole screen is left out. */
final class ScreenCheck {
	/**
	 * Numbers the pictures of the whole run; it is never reset between tests or classes.
	 */
	private static int shots;

	private ScreenCheck() {
	}

	/** The view that took the touch down just dispatched to root: the end of the windows' touch target chain. */
	static View touchTarget(View root) {
		// With no touch target at root, root itself is returned.
		View v = root;
		try {
			Field first = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
			first.setAccessible(true);
			while (v instanceof ViewGroup) {
				Object target = first.get(v);
				if (target == null) break;
				// Each link in the chain holds the child that took the touch; the walk ends at a
				// group with no target.
				Field child = target.getClass().getDeclaredField("child");
				child.setAccessible(true);
				v = (View) child.get(target);
			}
		} catch (ReflectiveOperationException e) {
			// A failed reflective lookup fails the test rather than letting a touch go unchecked.
			throw new AssertionError(e);
		}
		return v;
	}

	/**
	 * True when either view is the other or lies inside it.
	 */
	static boolean related(View a, View b) {
		return within(a, b) || within(b, a);
	}

	static boolean within(View v, View ancestor) {
		// The walk stops at the first parent that is not a View, at the top of the window.
		for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
			if (p == ancestor) return true;
		}
		return false;
	}

	static String name(View v) {
		// Views with no id, and the content frame, are named by class and text alone.
		String id = v.getId() == View.NO_ID || v.getId() == android.R.id.content ? "" : entryName(v);
		String text = v instanceof TextView && ((TextView) v).getText().length() > 0 ? " \"" + ((TextView) v).getText() + "\"" : "";
		return v.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id) + text;
	}

	private static String entryName(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			// An id that has no resource entry is written in hex instead.
			return "#" + Integer.toHexString(v.getId());
		}
	}

	/** Records the screen under root when -Dscreens names a folder. */
	static void record(View root, String control) {
		String dir = System.getProperty("screens");
		if (dir == null) return;
		String test = testName();
		// Runs of other characters in the control's name become one "_". For example, "okay
		// button" gives Class-004-okay_button.
		String shot = String.format("%s-%03d-%s", test, ++shots, control.replaceAll("[^A-Za-z0-9_]+", "_"));
		new File(dir).mkdirs();
		// Opened to append, so each shot adds its own section to the class's file.
		try (Writer out = new FileWriter(new File(dir, test + ".txt"), true)) {
			out.write("== " + shot + "\n");
			for (String problem : problems(root)) out.write("  " + problem + "\n");
			// root has to be laid out: Bitmap.createBitmap throws for a width or height of 0.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (OutputStream png = new FileOutputStream(new File(dir, shot + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The test class running: the outermost such frame, its test method (a test may tap through another test's
	 *  helpers, which are inner frames). */
	private static String testName() {
		String test = "screen";
		for (StackTraceElement e : new Throwable().getStackTrace()) {
			String c = e.getClassName().replaceAll(".*\\.", "");
			// Frames run from innermost to outermost, so the last match is the outermost. With no
			// match the name is "screen".
			if (c.endsWith("Test") || c.equals("StartGame")) test = c;
		}
		return test;
	}

	static List<String> problems(View root) {
		DisplayMetrics screen = root.getResources().getDisplayMetrics();
		List<View> shown = new ArrayList<>();
		collect(root, shown);
		// What a page or dialog drawn over the whole screen (taking its touches) lies over is out of a finger's reach.
		int front = 0;
		for (int i = 0; i < shown.size(); i++) {
			View v = shown.get(i);
			// collect lists views in drawing order, so the last large view that takes touches is
			// the one in front.
			if (v.getWidth() * v.getHeight() >= 0.8 * screen.widthPixels * screen.heightPixels && takesTouch(v) && v != root) front = i;
		}
		// With no such view front stays 0, the root, and nothing is removed.
		View over = shown.get(front);
		for (int i = front - 1; i >= 0; i--) {
			// Views drawn before the front one are dropped unless they hold it. The walk runs
			// downward so that removals don't shift the indexes still to visit.
			if (!within(over, shown.get(i))) shown.remove(i);
		}
		List<View> controls = new ArrayList<>();
		List<String> out = new ArrayList<>();
		for (View v : shown) {
			boolean control = takesTouch(v);
			boolean content = v instanceof TextView && ((TextView) v).getText().length() > 0
					|| v instanceof ImageView && ((ImageView) v).getDrawable() != null;
			if (!control && !content) continue;
			String what = (control ? "control " : "shows ") + name(v);
			int[] at = new int[2];
			v.getLocationOnScreen(at);
			String place = " at " + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight();
			View scroller = scroller(v);
			// Inside means of some size and wholly within the screen.
			boolean inside = v.getWidth() > 0 && v.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
					&& at[0] + v.getWidth() <= screen.widthPixels && at[1] + v.getHeight() <= screen.heightPixels;
			Rect visible = new Rect();
			boolean seen = v.getGlobalVisibleRect(visible);
			if (!inside) {
				// Inside a list or scroll view, a member off the screen is expected unless part of
				// it shows.
				if (scroller == null || seen) out.add("OFF SCREEN " + what + place);
				continue;
			}
			if (scroller == null && (!seen || visible.width() < v.getWidth() || visible.height() < v.getHeight())) {
				out.add("CUT " + what + place + ", seen " + visible.toShortString());
				continue;
			}
			if (!control) continue;
			if (!seen) continue; // scrolled away inside its list
			// A page's or the board's ground lies under its controls.
			if (v.getWidth() * v.getHeight() >= 0.5 * screen.widthPixels * screen.heightPixels) continue;
			controls.add(v);
			// Only the centre point is tested for a cover.
			View top = topAt(root, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
			if (top != null && !related(top, v)) {
				out.add("COVERED " + what + place + " by " + name(top));
				// A covered control is already reported, so it is kept out of the overlap check.
				controls.remove(v);
			}
		}
		for (int i = 0; i < controls.size(); i++) {
			for (int j = i + 1; j < controls.size(); j++) {
				View a = controls.get(i), b = controls.get(j);
				if (!related(a, b) && Rect.intersects(onScreen(a), onScreen(b))) {
					Rect both = new Rect(onScreen(a));
					both.intersect(onScreen(b));
					// Overlaps of a single pixel row or column, such as shared edges, are not
					// reported.
					if (both.width() > 1 && both.height() > 1) out.add("OVERLAP " + name(a) + " " + onScreen(a).toShortString() + " and " + name(b) + " " + onScreen(b).toShortString());
				}
			}
		}
		return out;
	}

	private static Rect onScreen(View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
	}

	private static void collect(View v, List<View> out) {
		// Views that are not VISIBLE are skipped together with everything inside them.
		if (v.getVisibility() != View.VISIBLE) return;
		out.add(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** A list or scroll view v lies in: its members may stand off the screen until scrolled to. */
	private static View scroller(View v) {
		for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
			String c = p.getClass().getName();
			// Matched on parts of the class name, so subclasses with such names count as well.
			if (c.contains("Scroll") || c.contains("ListView") || c.contains("RecyclerView") || c.contains("Pager") || c.contains("GridView")) return (View) p;
		}
		return null;
	}

	/** Would v keep a touch down: clickable, or with its own touch handling. */
	static boolean takesTouch(View v) {
		// A clickable view that is disabled still keeps a touch down without acting on it.
		if (!v.isEnabled() && v.isClickable()) return true;
		if (v.isClickable() || v.isLongClickable()) return true;
		try {
			Field info = View.class.getDeclaredField("mListenerInfo");
			info.setAccessible(true);
			Object listeners = info.get(v);
			if (listeners != null) {
				Field touch = listeners.getClass().getDeclaredField("mOnTouchListener");
				touch.setAccessible(true);
				if (touch.get(listeners) != null) return true;
			}
			// getMethod finds the most derived onTouchEvent. An override in a class outside
			// "android.", androidx included, counts as its own handling.
			Class<?> handler = v.getClass().getMethod("onTouchEvent", MotionEvent.class).getDeclaringClass();
			return !handler.getName().startsWith("android.");
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The view a touch at screen point x,y would reach: the topmost shown view there that keeps it. */
	static View topAt(View v, int x, int y) {
		if (v.getVisibility() != View.VISIBLE || !onScreen(v).contains(x, y)) return null;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Children are tried from last to first, since the last drawn lies on top.
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View found = topAt(g.getChildAt(i), x, y);
				if (found != null) return found;
			}
		}
		// A group is the answer only when none of its children takes the touch there.
		return takesTouch(v) ? v : null;
	}
}
