/*
 * Hosts an ensemble list view inside a container taken from the layout. It also has a tap-sound
 * helper, a dismiss path to the game screen and a back path to the main menu. onCreate must set
 * the layout before it looks up the container. loadEnsembleListView swaps in a fresh view and
 * keeps it, so refresh() can pass the call on to it.
 */
package com.belratix.dolphin.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.belratix.app.R;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.view.EnsembleListView;

public class EnsembleActivity extends S8Activity {
    protected ViewGroup xibContainer;
    protected Refreshable currentView;

    public void dismissed(View sender) {
        // The sender view is ignored by playTapSound. The parameter only gives these methods a
        // click-handler signature.
        playTapSound(sender);
        // go back to game screen
        RootAppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
    }

    public int getLayout() {
        return ResourceHelper.getLayout("ensemble_activity");
    }

    public void goBack(View sender) {
        playTapSound(sender);
        Intent i = CallCenter.getActivityIntent(this,
                "MainMenuActivity");
        transitToActivity(i, R.anim.flip_show, R.anim.flip_hide,
                AppBase.menuFlipOverSound);
    }

    protected void loadEnsembleListView() {
        EnsembleListView v = new EnsembleListView(this);
        // Removing the old children first keeps exactly one list view in the container when the
        // list is reloaded.
        xibContainer.removeAllViews();
        xibContainer.addView(v);

        // cache the current view object
        this.currentView = v;

        // v refresh the values that are going to be displayed
        v.refresh();
        // request garbage collection
        System.gc();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setContentView(getLayout());

        // The container must be set before loadEnsembleListView, which adds the list view to it.
        xibContainer = (ViewGroup) findViewById(R.id.xib_container);
        loadEnsembleListView();
    }

    public void playTapSound(View v) {
        AppBase.instance().playTapSound();
    }

    @Override
    public void refresh() {
        // refresh can arrive before any list view has been loaded, so a null currentView is
        // skipped.
        if (currentView != null) {
            currentView.refresh();
        }
    }

}
