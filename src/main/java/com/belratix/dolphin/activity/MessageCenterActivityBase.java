/*
 * Runs the message center page: a list backed by MessageCenterActivityAdapter over one lazily
 * created static MessageSources. That object is shared by every instance and by the static count
 * helpers. refresh refetches all sources, updates the promotion bar and the back button, then
 * reloads the adapter. It runs at creation, on every resume and when game data updates. Back goes
 * to MainMenuActivity with the stored back animations, and close goes to GameActivity.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.base.RootAppBase;
import com.belratix.base.promotion.view.PromotionBarView;
import com.belratix.base.util.ResourceHelper;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.PostGameDataUpdateDelegate;
import com.belratix.dolphin.controllers.helpers.MessageSources;
import com.belratix.dolphin.view.ReceivedGiftRowView;

public class MessageCenterActivityBase extends S8Activity implements ReceivedGiftRowView.PageSource,
        PostGameDataUpdateDelegate {

    private static MessageSources messageSources;

    public static void fetchAll() {
        MessageCenterActivityBase.messageSources().fetchAll();
    }

    public static boolean hasNewMessages() {
        return MessageCenterActivityBase.messageSources().hasNewMessages();
    }

    /**
     * Creates the shared sources and fetches them only on first use; later calls return the same
     * object. Static helpers such as hasNewMessages therefore trigger a first fetch if nothing has
     * touched the sources yet.
     */
    protected static MessageSources messageSources() {
        if (messageSources == null) {
            messageSources = new MessageSources();
            messageSources.fetchAll();
        }

        return messageSources;
    }

    private void reset() {
        refresh();
    }

    public static int unreadGiftNewsCount() {
        return MessageCenterActivityBase.messageSources().unreadGiftNewsCount();
    }

    public static int unreadNewsCount() {
        return MessageCenterActivityBase.messageSources().unreadNewsCount();
    }

    /**
     * Animation ids used when going back. A value of 0 in onBackEnterAnimation also makes refresh
     * hide the back button.
     */
    public int onBackEnterAnimation, onBackExitAnimation;

    private ListView mainView;
    private MessageCenterActivityAdapter mainViewAdapter;
    private ImageButton closeButton, backButton;

    protected PromotionBarView promotionBarView;

    @Override
    public void dismissed(View view) {
        RootAppBase.jumpToPage("GameActivity", 0, R.anim.slide_left,
                AppBase.menuSlideInSound);
    }

    public void gameDataDidUpdate(String filePath) {
        refresh();
    }

    public int getLayout() {
        return R.layout.message_center_activity;
    }

    public void goBack(View view) {
        RootAppBase.jumpToPage("MainMenuActivity", onBackEnterAnimation, onBackExitAnimation,
                0);
    }

    public int newMessagesCount() {
        return MessageCenterActivityBase.messageSources().newMessagesCount();
    }

    @Override
    public void onBackPressed() {
        goBack(null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setContentView(getLayout());
        // The adapter must exist before reset runs, because refresh ends with
        // mainViewAdapter.reloadData.
        this.mainViewAdapter = new MessageCenterActivityAdapter(this);
        mainView = (ListView) this.findViewById(R.id.main_view);
        mainView.setAdapter(this.mainViewAdapter);

        backButton = (ImageButton) findViewById(R.id.back_button);
        // The back button is optional in the layout, but close_button is used without a null
        // check.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    goBack(view);
                }
            });
        }
        closeButton = (ImageButton) this.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view) {
                dismissed(view);
            }
        });

        promotionBarView = (PromotionBarView) findViewById(ResourceHelper
                .getId("promotion_bar_view"));

        this.reset();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume refetches and reloads the list, then resets the unread news count in the
        // shared sources.
        this.refresh();
        messageSources().resetUnreadNewsCount();
    }

    /**
     * A gift "Use" action returns to GameActivity unless any of the five story flags is set; every
     * other case stays on MessageCenterActivity. For example, Use with all flags false gives
     * GameActivity, and Use with BAKERY_STORY true gives MessageCenterActivity.
     */
    public String pageNameToReturn(View view, ReceivedGiftRowView.ActionType actionType) {
        if (actionType == ReceivedGiftRowView.ActionType.Use && !RootAppBase.RESTAURANT_STORY()
                && !RootAppBase.BAKERY_STORY() && !RootAppBase.TREASURE_STORY()
                && !RootAppBase.NIGHTCLUB_STORY() && !RootAppBase.FASHION_STORY()) {

            return "GameActivity";
        } else {
            return "MessageCenterActivity";
        }
    }

    public void playTabSound() {
        AppBase.instance().playTapSound();
    }

    public void refresh() {
        MessageCenterActivityBase.messageSources().fetchAll();

        if (promotionBarView != null) {
            promotionBarView.location = "MessageCenterViewController";
            promotionBarView.refresh();
        }
        if (backButton != null) {
            View v = backButton;
            // INVISIBLE hides the button when no back animation was set but keeps its layout
            // space.
            v.setVisibility(onBackEnterAnimation == 0 ? View.INVISIBLE : View.VISIBLE);
        }
        this.mainViewAdapter.reloadData();
    }

    /**
     * Supplies rows for sections 4 to 6; this base version returns null for all of them.
     */
    public View getViewExtra(int section, int row, View view, ViewGroup vg,
            MessageSources messageSources) {
        return null;
    }

}
