package com.misavik.restaurantstory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The program's start (README): `mvn -q test -Dtest=StartGame -Dsurefire.failIfNoSpecifiedTests=false`. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {
	@Test
	public void start() throws Exception {
		GameHarness h = GameHarness.start();
		System.out.println("main screen reached");
		h.stop();
	}
}
