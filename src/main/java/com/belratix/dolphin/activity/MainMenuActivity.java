/*
 * Serves as the hub menu. Each show handler opens another page by name through CallCenter, mostly
 * with the flip animation pair and flip sound, while close and back return to GameActivity with a
 * slide. Some handlers first store values for the target page with CallCenter.set, so those calls
 * come before the transition. The bank-account and hospital handlers open no page; they call
 * same-named no-argument methods on the running GameActivity by reflection.
 */
package com.belratix.dolphin.activity;

import android.util.Log;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.view.FarmDriveStar;

import java.lang.reflect.Method;
import java.util.HashMap;

public class MainMenuActivity extends S8Activity {

    public static HashMap<FarmDriveStar, String> currentDriveStars = new HashMap<FarmDriveStar, String>();
    public static HashMap<BillboardPrimitive, String> currentBillboards = new HashMap<BillboardPrimitive, String>();
    public static HashMap<S8Activity, String> createdActivities = new HashMap<S8Activity, String>();

    public static void printCurrentMemoryInfo() {
    }

    private DialogView dialog;

    /**
     * Opens the screenshot page with zero for both animations and for the sound.
     */
    public void cameraButtonPressed(View view) {
        transitToActivity(CallCenter.getActivityIntent(this, "ScreenShotActivity"), 0, 0, 0);
    }

    /**
     * Dismisses the dialog only if one is set, then jumps to GameActivity with a slide-left exit.
     * onBackPressed calls this with a null view.
     */
    public void dismissed(View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
        RootAppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
    }

    /**
     * ViewUtil.handleBackPressed gets the first chance at the press; when it returns true the
     * press is consumed and the menu stays open.
     */
    @Override
    public void onBackPressed() {
        if (ViewUtil.handleBackPressed()) {
            return;
        }
        dismissed(null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setContentView(R.layout.menu_activity);
    }

    /**
     * Looks up a public no-argument showBankAccountDialog on the runtime class of the current
     * GameActivity and invokes it. Any exception, including a null GameActivity or a missing
     * method, is caught and logged, so the tap then has no visible effect.
     */
    public void showBankAccountDialog(View view) {
        try {
            GameActivity gameActivity = CallCenter.getGameActivity();
            Method method = gameActivity.getClass().getMethod("showBankAccountDialog");
            method.invoke(gameActivity);
        } catch (Exception e) {
            Log.e("Storm8", "call MainMenuActivity.showBankAccountDialog(View) failed", e);
        }
    }

    public void showEnsemble(View view) {
        transitToActivity(CallCenter.getActivityIntent(this, "EnsembleActivity"),
                R.anim.flip_show,
                R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    public void showFightView(View view) {
        transitToActivity(CallCenter.getActivityIntent(this, "FightActivity"), R.anim.flip_show,
                R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    public void showHelp(View view) {
        transitToActivity(CallCenter.getActivityIntent(this, "HelpActivity"), R.anim.flip_show,
                R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    /**
     * Uses the same reflective call pattern as showBankAccountDialog, here for showHospitalDialog.
     */
    public void showHospitalDialog(View view) {
        try {
            GameActivity gameActivity = CallCenter.getGameActivity();
            Method method = gameActivity.getClass().getMethod("showHospitalDialog");
            method.invoke(gameActivity);
        } catch (Exception e) {
            Log.e("Storm8", "call MainMenuActivity.showHospitalDialog(View) failed", e);
        }
    }

    public void showInvite(View view) {
        transitToActivity(CallCenter.getActivityIntent(this, "InviteActivity"),
                R.anim.flip_show,
                R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    public void showMasterySetView(View view) {
        transitToActivity(CallCenter.getActivityIntent(this, "MasterySetActivity"),
                R.anim.flip_show,
                R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    public void showMessageCenter(View view) {
        printCurrentMemoryInfo();
        // Stores the flip pair under the names onBackEnterAnimation and onBackExitAnimation before
        // launching. MessageCenterActivityBase uses fields with these names for its back
        // transition and its back button visibility.
        CallCenter.set("MessageCenterActivity", "onBackEnterAnimation", R.anim.flip_show);
        CallCenter.set("MessageCenterActivity", "onBackExitAnimation", R.anim.flip_hide);
        transitToActivity(CallCenter.getActivityIntent(this, "MessageCenterActivity"),
                R.anim.flip_show,
                R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    public void showProfile(View view) {
        // Sets the profile to show to "me" before the page opens.
        CallCenter.set("ProfileActivity", "profileId", "me");
        transitToActivity(CallCenter.getActivityIntent(this, "ProfileActivity"), R.anim.flip_show,
                R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    public void showSettings(View view) {
        transitToActivity(CallCenter.getActivityIntent(this, "SettingsActivity"), R.anim.flip_show,
                R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    public void showSocial(View view) {
        transitToActivity(CallCenter.getActivityIntent(this, "SocialActivity"), R.anim.flip_show,
                R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    public void showStorage(View view) {
        // Tells StorageActivity to return to this menu when the user goes back.
        CallCenter.set("StorageActivity", "onBackPageName", "MainMenuActivity");
        transitToActivity(CallCenter.getActivityIntent(this, "StorageActivity"), R.anim.flip_show,
                R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    public void showStorageViewZoo2(View view) {
        // Unlike showStorage, this also sets the back and close animations for StorageActivity. It
        // then navigates with RootAppBase.jumpToPage instead of an intent built from this
        // activity.
        CallCenter.set("StorageActivity", "onBackPageName", "MainMenuActivity");
        CallCenter.set("StorageActivity", "onBackEnterAnimation", R.anim.flip_show);
        CallCenter.set("StorageActivity", "onBackExitAnimation", R.anim.flip_hide);
        CallCenter.set("StorageActivity", "onCloseExitAnimation", R.anim.slide_left);
        RootAppBase.jumpToPage("StorageActivity", R.anim.flip_show, R.anim.flip_hide,
                AppBase.menuFlipOverSound);
    }

}
