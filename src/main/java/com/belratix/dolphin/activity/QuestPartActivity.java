/*
 * Shows one quest: a header row followed by its task rows, plus labels for the title and rewards.
 * The public `quest` field has to be set before onStart, because refresh dereferences it right
 * away. Between onResume and onPause the activity is registered as a QuestManager observer: task
 * progress on this quest redraws the list, and completion of this quest leaves the page. During a
 * tutorial, a timer shows a flashing arrow two seconds after each refresh. onStop cancels the
 * timer, deallocates the row views and releases the view references.
 */
package com.belratix.dolphin.activity;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.TutorialParserBase;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.QuestTask;
import com.belratix.dolphin.view.QuestCompleteDialogView;
import com.belratix.dolphin.view.QuestPartHeaderView;
import com.belratix.dolphin.view.QuestPartRowView;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class QuestPartActivity extends S8Activity implements QuestManager.NotificationObserver {
    private ImageButton backButton;
    private ImageButton closeButton;
    private Handler handler;
    public Quest quest;
    private ImageView questCashImageView;
    private TextView questPartCashLabel;
    private ListView questPartTableView;
    private TextView questPartXPLabel;
    private TextView questRewardLabel;
    private TextView questTitleLabel;
    private ImageView questXPImageView;
    public Timer timer;
    private ImageView tutorialArrowImageView;

    /**
     * Position 0 is always the header, so the count is the number of tasks plus one, and it is 1
     * when there is no quest or no task collection.
     */
    class Adapter extends BaseAdapter {
        Adapter() {
        }

        public int getCount() {
            if (QuestPartActivity.this.quest == null || QuestPartActivity.this.quest.tasks == null) {
                return 1;
            }
            return QuestPartActivity.this.quest.tasks.size() + 1;
        }

        public Object getItem(int position) {
            if (position == 0) {
                // The header item is the activity itself, not a task.
                return QuestPartActivity.this;
            }
            // The row position is passed on unchanged as the task key, so the first task row asks
            // for key 1.
            return QuestPartActivity.this.quest.tasks.get(Integer.valueOf(position));
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                QuestPartHeaderView headerView = null;
                // A recycled view is reused only if it has the matching class; otherwise a new
                // view is built, because header and task rows are different view types.
                if (convertView != null && (convertView instanceof QuestPartHeaderView)) {
                    headerView = (QuestPartHeaderView) convertView;
                }
                if (headerView == null) {
                    headerView = new QuestPartHeaderView(QuestPartActivity.this.getContext());
                }
                headerView.setQuest(QuestPartActivity.this.quest);
                return headerView;
            }
            QuestPartRowView rowView = null;
            if (convertView != null && (convertView instanceof QuestPartRowView)) {
                rowView = (QuestPartRowView) convertView;
            }
            if (rowView == null) {
                rowView = new QuestPartRowView(QuestPartActivity.this.getContext());
            }
            // As in getItem, the list position is used directly as the task index.
            rowView.setupWithQuestTask(QuestPartActivity.this.quest.taskAtIndex(position));
            return rowView;
        }
    }

    private void dismissed() {
        // For a guided quest, the quest is recorded as the active guided quest before returning to
        // the game screen.
        if (this.quest.isGuided()) {
            QuestManager.instance().setActiveGuidedQuest(this.quest);
        }
        RootAppBase.jumpToPage("GameActivity", 0, ResourceHelper.getAnim("slide_left"), 0);
    }

    private Adapter getAdapter() {
        return (Adapter) this.questPartTableView.getAdapter();
    }

    private void goBack() {
        // Guided quests bypass the quest menu and return straight to the game screen.
        if (this.quest.isGuided()) {
            dismissed();
            return;
        }
        AppBase.instance().playTapSound();
        RootAppBase.jumpToPage("QuestMenuActivity", ResourceHelper.getAnim("flip_show"), ResourceHelper.getAnim("flip_hide"), 0);
    }

    private void initOutlets() {
        setContentView(ResourceHelper.getLayout("quest_part_activity"));
        this.questTitleLabel = (TextView) findViewById(ResourceHelper.getId("quest_title_label"));
        this.questPartTableView = (ListView) findViewById(ResourceHelper.getId("quest_part_table_view"));
        this.questPartTableView.setAdapter(new Adapter());
        this.questRewardLabel = (TextView) findViewById(ResourceHelper.getId("quest_reward_view"));
        this.questPartCashLabel = (TextView) findViewById(ResourceHelper.getId("quest_part_cash_label"));
        this.questPartXPLabel = (TextView) findViewById(ResourceHelper.getId("quest_part_xp_label"));
        this.questCashImageView = (ImageView) findViewById(ResourceHelper.getId("quest_cash_image_view"));
        this.questXPImageView = (ImageView) findViewById(ResourceHelper.getId("quest_xp_image_view"));
        this.backButton = (ImageButton) findViewById(ResourceHelper.getId("back_button"));
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                QuestPartActivity.this.goBack();
            }
        });
        this.closeButton = (ImageButton) findViewById(ResourceHelper.getId("close_button"));
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                QuestPartActivity.this.dismissed();
            }
        });
        this.tutorialArrowImageView = (ImageView) findViewById(ResourceHelper.getId("tutorial_arrow_image_view"));
    }

    public void onBackPressed() {
        // The back press goes to goBack only when ViewUtil does not handle it.
        if (!ViewUtil.handleBackPressed()) {
            goBack();
        }
    }

    public void onCreate() {
        super.onCreate();
    }

    public void onPause() {
        // Stops notifications while the page is not in the foreground; onResume registers again.
        QuestManager.instance().removeObserver(this);
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = null;
        // Reports to the tutorial that the quest has been viewed each time the page pauses.
        TutorialParser.instance().questViewed(this.quest);
        super.onPause();
    }

    public void onResume() {
        QuestManager.instance().addObserver(this);
        refresh();
        // A quest that is already complete when the page resumes is left at once through goBack.
        if (QuestManager.instance().isCompletedQuest(this.quest)) {
            goBack();
        }
        TutorialParser.instance().questOpened(this.quest);
        super.onResume();
    }

    public void onStart() {
        initOutlets();
        refresh();
        super.onStart();
    }

    protected void onStop() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        // Both row types are deallocated; the header is a different class from the task rows and
        // needs its own check.
        for (int i = 0; i < this.questPartTableView.getCount(); i++) {
            View view = this.questPartTableView.getChildAt(i);
            if (view != null && (view instanceof QuestPartRowView)) {
                ((QuestPartRowView) view).dealloc();
            }
            if (view != null && (view instanceof QuestPartHeaderView)) {
                ((QuestPartHeaderView) view).dealloc();
            }
        }
        if (this.questPartTableView != null) {
            this.questPartTableView.removeAllViewsInLayout();
            // Clearing the adapter and the field means that refresh or getAdapter called after
            // onStop would fail, until onStart runs initOutlets again.
            this.questPartTableView.setAdapter(null);
            this.questPartTableView = null;
        }
        if (this.questCashImageView != null) {
            this.questCashImageView.setBackgroundDrawable(null);
            this.questCashImageView = null;
        }
        if (this.questXPImageView != null) {
            this.questXPImageView.setBackgroundDrawable(null);
            this.questXPImageView = null;
        }
        if (this.backButton != null) {
            this.backButton.setBackgroundDrawable(null);
            this.backButton = null;
        }
        if (this.closeButton != null) {
            this.closeButton.setBackgroundDrawable(null);
            this.closeButton = null;
        }
        if (this.tutorialArrowImageView != null) {
            this.tutorialArrowImageView.setBackgroundDrawable(null);
            this.tutorialArrowImageView = null;
        }
        super.onStop();
        System.gc();
    }

    public void questManagerNotification(QuestManager.Notification notification) {
        // Redraws the list once if any progressed task belongs to this quest; the break avoids
        // repeated redraws.
        if (notification.name().equals("progressedQuestTasks")) {
            Iterator it = notification.info().getArray("progressedQuestTasks").iterator();
            while (it.hasNext()) {
                if (((QuestTask) it.next()).quest().equals(this.quest)) {
                    getAdapter().notifyDataSetChanged();
                    break;
                }
            }
        }
        if (notification.name().equals("completedQuests") && notification.info().getArray("completedQuests").contains(this.quest)) {
            // Leaves the page immediately, marks the quest menu as the page to return to after
            // collecting the reward, and calls dismissed again one second later through a handler
            // created on first use.
            dismissed();
            QuestCompleteDialogView.onCollectPageName = "QuestMenuActivity";
            Runnable task = new Runnable() {
                public void run() {
                    QuestPartActivity.this.dismissed();
                }
            };
            if (this.handler == null) {
                this.handler = new Handler();
            }
            this.handler.postDelayed(task, 1000);
        }
    }

    public void refresh() {
        // Refreshes task state before the page reads it.
        QuestManager.instance().refreshTasks();
        if (this.quest.isNew()) {
            // A new quest is started when opened, unless its questId matches the tutorial quest.
            if (GameContext.instance().tutorialQuest == null || this.quest.questId != GameContext.instance().tutorialQuest.questId) {
                QuestManager.instance().startQuest(this.quest, true);
            }
        }
        this.questTitleLabel.setText(this.quest.title);
        this.questRewardLabel.setText("Rewards:");
        this.questPartCashLabel.setVisibility(0);
        this.questCashImageView.setVisibility(0);
        // Only the first positive reward among favor points, cash and food is shown; for example,
        // 0 favor and 250 cash gives "+" with the formatted 250 and the coins icon, and with none
        // positive the label and icon are made invisible.
        if (this.quest.rewardFavorPoints > 0) {
            this.questPartCashLabel.setText("+" + StringUtil.stringWithAmount(this.quest.rewardFavorPoints));
            S8Bitmap.setImageResource(this.questCashImageView, R.drawable.gem_small);
        } else if (this.quest.rewardCash > 0) {
            this.questPartCashLabel.setText("+" + StringUtil.stringWithAmount(this.quest.rewardCash));
            S8Bitmap.setImageResource(this.questCashImageView, R.drawable.coins_small);
        } else if (this.quest.rewardFood > 0) {
            this.questPartCashLabel.setText("+" + StringUtil.stringWithAmount(this.quest.rewardFood));
            S8Bitmap.setImageResource(this.questCashImageView, ResourceHelper.getDrawable("food_small"));
        } else {
            this.questPartCashLabel.setVisibility(4);
            this.questCashImageView.setVisibility(4);
        }
        this.questXPImageView.setVisibility(0);
        this.questPartXPLabel.setVisibility(0);
        // Experience is shown only when positive, independent of the cash slot.
        if (this.quest.rewardExperience > 0) {
            this.questPartXPLabel.setText("+" + StringUtil.stringWithAmount(this.quest.rewardExperience));
        } else {
            this.questPartXPLabel.setVisibility(4);
            this.questXPImageView.setVisibility(4);
        }
        this.questPartTableView.scrollTo(0, 0);
        getAdapter().notifyDataSetChanged();
        if (TutorialParser.instance().isUserInTutorial()) {
            this.backButton.setVisibility(4);
            // Reuses any existing timer, so each refresh during the tutorial adds one more delayed
            // arrow flash.
            if (this.timer == null) {
                this.timer = new Timer();
            }
            this.timer.schedule(new TimerTask() {
                public void run() {
                    Runnable task = new Runnable() {
                        public void run() {
                            QuestPartActivity.this.showTutorialArrow();
                        }
                    };
                    RootAppBase.runOnUiThread(task);
                }
            }, 2000);
        } else {
            this.backButton.setVisibility(0);
            if (this.tutorialArrowImageView != null) {
                this.tutorialArrowImageView.clearAnimation();
                // 8 removes the arrow from the layout, and clearAnimation stops any flash that is
                // still running.
                this.tutorialArrowImageView.setVisibility(8);
            }
        }
        // Runs after the tutorial branch and overrides it, so the back button is finally shown or
        // hidden only according to whether the quest is guided.
        if (this.quest == null || !this.quest.isGuided()) {
            this.backButton.setVisibility(0);
        } else {
            this.backButton.setVisibility(4);
        }
    }

    public void showTutorialArrow() {
        if (this.tutorialArrowImageView != null) {
            this.tutorialArrowImageView.setVisibility(0);
            // Called on the UI thread through the tutorial timer; the null check covers a timer
            // that fires after onStop has cleared the view.
            TutorialParserBase.flashArrow(this.tutorialArrowImageView, 10.0f);
        }
    }
}
