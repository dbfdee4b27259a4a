/*
 * Holds iOS-style interface idiom and orientation constants with two helpers.
 */
package com.belratix.dolphin.drive;

public class UI {
	public static final int UIUserInterfaceIdiomPad = 0;
	/**
	 * True only for value 1, plain portrait.
	 */
	public static boolean UIInterfaceOrientationIsPortrait(int orientation) {
		return orientation == UIInterfaceOrientationPortrait;
	}

	/**
	 * Always reports the pad idiom, value 0.
	 */
	public static int UI_USER_INTERFACE_IDIOM() { return UIUserInterfaceIdiomPad; }
	public static final int UIInterfaceOrientationPortrait = 1;
	public static final int UIInterfaceOrientationPortraitUpsideDown = 2;
	public static final int UIInterfaceOrientationLandscapeLeft = 4;
	public static final int UIInterfaceOrientationLandscapeRight = 3;
}
