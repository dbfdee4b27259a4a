package com.belratix.app.activity;

import android.app.Activity;

/**
 * The game's root activity type: S8ActivityBase and every screen of the game build on it.
 */
public class AppActivity extends Activity {
}
