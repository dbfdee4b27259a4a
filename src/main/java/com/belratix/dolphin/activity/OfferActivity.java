/*
 * Shows an offers page in a WebView loaded from GameContext's offersHtml and sizes its frame
 * relative to the screen. Web links load inside the view, while any other scheme goes to the
 * system as a browsable view intent. Back walks the web history first and only then returns to
 * GameActivity.
 */
package com.belratix.dolphin.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.ScreenMetrics;

public class OfferActivity extends S8Activity {

    WebView offerView;

    public void dismissed(View view) {
        AppBase.instance().playTapSound();
        RootAppBase.jumpToPage("GameActivity", 0, R.anim.slide_left,
                AppBase.menuSlideInSound);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web history while any remains, and dismisses only when none is
        // left.
        if (offerView != null && offerView.canGoBack()) {
            offerView.goBack();
        } else {
            dismissed(null);
        }
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(ResourceHelper.getLayout("offer_activity"));

        offerView = (WebView) findViewById(ResourceHelper.getId("offer_view"));
        offerView.getSettings().setLoadWithOverviewMode(true);
        offerView.getSettings().setUseWideViewPort(true);

        offerView.getSettings().setJavaScriptEnabled(true);
        offerView.getSettings().setUseWideViewPort(true);
        offerView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        offerView.loadUrl(GameContext.instance().offersHtml);

        offerView.setBackgroundColor(0);

        offerView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String launch = url;
                // Only http and https links stay inside the WebView; every other link becomes an
                // external intent.
                if (launch.startsWith("http:") || launch.startsWith("https:")) {
                    view.loadUrl(launch);
                } else {
                    // strip the "tpbow" prefix before handing the link to the system
                    if (launch.startsWith("tpbow")) {
                        launch = launch.substring(5);
                    }

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(launch));
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component leaves the choice of target app to intent resolution.
                    i.setComponent(null);
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this link; stay on the offer page.
                    }
                }

                // Always returns true, so the WebView never loads a URL on its own; http and https
                // links load only through the explicit loadUrl above.
                return true;
            }

        });

        RelativeLayout offerFrame = (RelativeLayout) findViewById(ResourceHelper
                .getId("offer_frame"));
        // The frame width is the screen width minus a scaled 100-unit margin, but never below 480
        // density-scaled pixels. For example, orientedWidth 1280, scale 2 and density 2 give
        // max(1080, 960) = 1080.
        int width = (int) Math.max(
                ScreenMetrics.orientedWidth() - 100.0f * ScreenMetrics.scale(),
                480.0f * ScreenMetrics.density);
        ViewGroup.LayoutParams frameParams = offerFrame.getLayoutParams();
        frameParams.width = width;

        ImageView bevelImg = (ImageView) findViewById(ResourceHelper.getId("bevel_inside"));
        ViewGroup.LayoutParams imgParams = bevelImg.getLayoutParams();
        // The inner bevel and the web view are narrower than the frame by 90 and 97 density units.
        // With the numbers above they become 900 and 886 pixels.
        imgParams.width = (int) (offerFrame.getLayoutParams().width - 90 * ScreenMetrics.density);

        ViewGroup.LayoutParams viewParams = offerView.getLayoutParams();
        viewParams.width = (int) (offerFrame.getLayoutParams().width - 97 * ScreenMetrics.density);

        // The version label shows the app name followed by the version name.
        TextView version = (TextView) this.findViewById(R.id.version_label);
        version.setText(getResources().getString(R.string.app_name) + " "
                + RootAppBase.getVersionName());

    }

    public void refresh() {

    }

}
