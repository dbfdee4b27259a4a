/*
 * Shows the help page in a web view, loaded from the user info's help URL, but only when the
 * active network is connected. It also shows the app version under the page. Back and dismiss both
 * play the tap sound: back flips to the main menu and dismiss slides to the game screen.
 */
package com.belratix.dolphin.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;

public class HelpActivity extends S8Activity {

    public void dismissed(View v) {
        AppBase.instance().playTapSound();

        // go back to game screen
        RootAppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
    }

    public void goBack(View v) {
        AppBase.instance().playTapSound();
        Intent i = CallCenter.getActivityIntent(this,
                "MainMenuActivity");
        transitToActivity(i, R.anim.flip_show, R.anim.flip_hide,
                AppBase.menuFlipOverSound);
    }

    @Override
    public void onBackPressed() {
        // If ViewUtil handles the press, that consumes it. Otherwise the screen goes back to the
        // main menu.
        if (ViewUtil.handleBackPressed()) {
            return;
        }
        // Passing null is fine because goBack never uses its view argument.
        goBack(null);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.help_activity);

        ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo internet = conManager.getActiveNetworkInfo();
        // With no connected network, the web view is never loaded and stays as the layout defines
        // it.
        if (internet != null && internet.getState() == NetworkInfo.State.CONNECTED) {
            WebView contentWebView = (WebView) findViewById(R.id.web_view);
            // JavaScript is turned on before the page loads, so it applies to the help page.
            contentWebView.getSettings().setJavaScriptEnabled(true);
            contentWebView.loadUrl(GameContext.instance().userInfo.helpUrl);
            // Color 0 is fully transparent, so the layout's background shows behind the page.
            contentWebView.setBackgroundColor(0);
        }

        TextView textView = (TextView) findViewById(R.id.version_label);
        textView.setText(RootAppBase.getVersionName());
    }

    @Override
    public void refresh() {
    }
}
