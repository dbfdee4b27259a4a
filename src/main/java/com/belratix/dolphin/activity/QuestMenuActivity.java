/*
 * Displays the quest list through a single static adapter (Assistant), which `assistant()` creates
 * on first use as a QuestMenuAssistant and which every instance of this activity shares. onStart
 * rebuilds the layout, binds the shared adapter to the list, registers an observer that reruns
 * refresh on each data change, and starts a two-second timer that fades the progress stamp on the
 * visible rows. onResume hands the activity to the adapter as its master. onStop releases the
 * rows, detaches and deallocates the adapter and clears the static field, so the next
 * `assistant()` call builds a fresh one. Close and back lead to GameActivity unless the tutorial
 * is in quest mode.
 */
package com.belratix.dolphin.activity;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.QuestMenuAssistant;
import com.belratix.dolphin.controllers.helpers.TutorialParserBase;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.view.QuestMenuRowView;

import java.util.Timer;
import java.util.TimerTask;

public class QuestMenuActivity extends S8Activity {
    /**
     * Shared by every instance of this activity; onStop sets it to null, and `assistant()`
     * rebuilds it lazily.
     */
    private static Assistant assistant;
    private ImageButton closeButton;
    private DataSetObserver observer;
    private TextView questName;
    private ListView questTableView;
    public Timer timer;
    private ImageView tutorialArrow;

    public static abstract class Assistant extends BaseAdapter {
        public abstract void dealloc();

        public abstract void setMaster(QuestMenuActivity questMenuActivity);

        public abstract boolean shouldShowQuest(Quest quest);
    }

    /**
     * Returns the shared adapter, creating a QuestMenuAssistant if none exists, so callers never
     * receive null from here.
     */
    public static Assistant assistant() {
        if (assistant == null) {
            assistant = new QuestMenuAssistant();
        }
        return assistant;
    }

    private void initOutlets() {
        // Runs on every onStart, so the views are inflated again and the outlet fields are
        // replaced each time the activity becomes visible.
        setContentView(ResourceHelper.getLayout("quest_menu_activity"));
        questName = (TextView) findViewById(ResourceHelper.getId("quest_name"));
        questTableView = (ListView) findViewById(R.id.quest_table_view);
        questTableView.setAdapter(assistant());
        tutorialArrow = (ImageView) findViewById(ResourceHelper.getId("tutorial_arrow"));
        closeButton = (ImageButton) findViewById(R.id.close_button);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismissed();
                }
            });
        }
        questTableView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 is the idle scroll state, so the progress stamps fade two seconds after the
                // list stops moving rather than while it scrolls.
                if (scrollState == 0) {
                    scheduleHideProgress();
                }
            }
        });
    }

    public static boolean isShownQuest(Quest quest) {
        // Because `assistant()` creates the adapter when it is missing, the false branch cannot be
        // reached through this path.
        return assistant() != null ? assistant().shouldShowQuest(quest) : false;
    }

    /**
     * Cancels any pending timer before creating a new one, so only the most recent schedule fires.
     */
    private void scheduleHideProgress() {
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = new Timer("QuestMenuActivity.stopProgresshown()");
        this.timer.schedule(new TimerTask() {
            Runnable task = new Runnable() {
                public void run() {
                    QuestMenuActivity.this.stopProgressShown();
                }
            };

            public void run() {
                // The timer thread cannot touch views, so the fade is posted to the UI thread.
                RootAppBase.runOnUiThread(this.task);
            }
        }, 2000);
    }

    /**
     * Replaces the shared adapter; onStop later deallocates whichever one is installed and clears
     * it.
     */
    public static void setAssistant(Assistant newAssistant) {
        assistant = newAssistant;
    }

    public void clearTimers() {
        if (this.questTableView != null) {
            // getCount counts adapter items while getChildAt indexes only attached children, so
            // indices past the on-screen rows return null and are skipped.
            for (int i = 0; i < this.questTableView.getCount(); i++) {
                QuestMenuRowView rowView = (QuestMenuRowView) this.questTableView.getChildAt(i);
                if (rowView != null) {
                    rowView.reset();
                }
            }
        }
    }

    public void dismissed() {
        AppBase.instance().playTapSound();
        clearTimers();
        // In tutorial quest mode the tap sound plays and the row timers reset, but the page stays
        // open.
        if (!TutorialParser.instance().isTutorialQuestMode()) {
            RootAppBase.jumpToPage("GameActivity", 0, ResourceHelper.getAnim("slide_left"), AppBase.menuSlideInSound);
        }
    }

    public void onBackPressed() {
        dismissed();
    }

    protected void onCreate() {
        super.onCreate();
    }

    protected void onDestroy() {
        super.onDestroy();
        if (this.questTableView != null) {
            // Detaches the adapter so the list holds no reference to it once the activity is gone.
            this.questTableView.setAdapter(null);
        }
    }

    protected void onResume() {
        super.onResume();
        assistant().setMaster(this);
    }

    protected void onStart() {
        super.onStart();
        initOutlets();
        // The observer is created only when missing; onStop clears it, so each start registers
        // exactly one observer.
        if (this.observer == null) {
            this.observer = new DataSetObserver() {
                public void onChanged() {
                    QuestMenuActivity.this.refresh();
                }
            };
        }
        assistant().registerDataSetObserver(this.observer);
        scheduleHideProgress();
        refresh();
    }

    protected void onStop() {
        clearTimers();
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        // Rows get dealloc here after clearTimers has already reset them.
        for (int i = 0; i < this.questTableView.getCount(); i++) {
            QuestMenuRowView rowView = (QuestMenuRowView) this.questTableView.getChildAt(i);
            if (rowView != null) {
                rowView.dealloc();
            }
        }
        if (this.observer != null) {
            try {
                // Any exception during unregistration is ignored, so teardown continues.
                assistant().unregisterDataSetObserver(this.observer);
            } catch (Exception e) {
            }
            this.observer = null;
        }
        if (assistant != null) {
            // Deallocates and drops the shared adapter; the next `assistant()` call creates a new
            // one.
            assistant.dealloc();
            assistant = null;
        }
        if (this.questTableView != null) {
            this.questTableView.setAdapter(null);
            this.questTableView.removeAllViewsInLayout();
            this.questTableView = null;
        }
        if (this.closeButton != null) {
            this.closeButton.setBackgroundDrawable(null);
            this.closeButton = null;
        }
        if (this.tutorialArrow != null) {
            this.tutorialArrow.setBackgroundDrawable(null);
            this.tutorialArrow = null;
        }
        super.onStop();
        // Requests garbage collection after the views and drawables have been released.
        System.gc();
    }

    public void refresh() {
        if (TutorialParser.instance().isTutorialQuestMode()) {
            if (this.tutorialArrow != null) {
                // 0 is visible and 4 is invisible, so the arrow keeps its layout space while
                // hidden.
                this.tutorialArrow.setVisibility(0);
                TutorialParserBase.flashArrow(this.tutorialArrow, 11.0f);
            }
        } else if (this.tutorialArrow != null) {
            this.tutorialArrow.setVisibility(4);
        }
        if (this.closeButton != null) {
            if (TutorialParser.instance().isUserInTutorial()) {
                this.closeButton.setVisibility(4);
            } else {
                this.closeButton.setVisibility(0);
            }
        }
        scrollToTheTop();
        int size = 0;
        if (assistant != null) {
            size = assistant.getCount();
        }
        // A non-positive resource id is treated as a missing header string, and the label is left
        // unchanged; with 5 items the format receives 5 as its argument.
        int headerResId = ResourceHelper.getString("quest_menu_header");
        if (this.questName != null && headerResId > 0) {
            this.questName.setText(getResources().getString(headerResId, new Object[]{Integer.valueOf(size)}));
        }
    }

    public void scrollToTheTop() {
        if (this.questTableView != null) {
            this.questTableView.scrollTo(0, 0);
        }
    }

    public void stopProgressShown() {
        if (this.questTableView != null) {
            for (int i = 0; i < this.questTableView.getCount(); i++) {
                QuestMenuRowView rowView = (QuestMenuRowView) this.questTableView.getChildAt(i);
                if (rowView != null) {
                    // Called from the timer through the UI thread; it applies only to rows
                    // currently attached to the list.
                    rowView.fadeOutProgressStamp();
                }
            }
        }
    }
}
