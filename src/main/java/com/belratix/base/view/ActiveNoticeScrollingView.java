/*
 * Shows the GameContext notices that pass shouldDisplayNoticeShow as a vertical, scrollable stack
 * of ActiveNoticeItemView buttons. setupActiveNotices does a full rebuild: it creates one item
 * view per passing notice, hands the views and notices to the adapter, which places them in
 * contentLayout and wires their clicks, and then sets contentLayout's height to the stacked
 * height. updateActiveNoticeButtons is the cheaper repeated pass. It hides the view when nothing
 * passes and refreshes countdown text. It calls setupActiveNotices only when the passing set or a
 * notice's readiness differs from what is drawn and no button is held down. The item views and the
 * passing list share one order, so index i in each refers to the same notice.
 */
package com.belratix.base.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belratix.app.model.GameContext;
import com.belratix.base.DisplayNotice;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.model.ActiveNotice;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.QuestNotice;
import com.belratix.dolphin.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ActiveNoticeScrollingView extends ScrollView {
    private Context context;
    private LinearLayout contentLayout;
    private ArrayList<ActiveNoticeItemView> activeNoticeIconViews = new ArrayList();
    //save the previous show states to help decide whether to re-draw the notice buttons list.
    private ArrayList oldShowStates = new ArrayList();
    private ActiveNoticeAdapter adapter;

    public ActiveNoticeScrollingView(Context context) {
        super(context);
        init(context);
    }

    public ActiveNoticeScrollingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // A ScrollView may hold only one direct child, so every item view goes inside this layout.
        this.contentLayout = new LinearLayout(context);
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        addView(contentLayout, params);
    }

    private boolean shouldHideNonPayerBundle(DisplayNotice notice) {
        // Only actions that contain "navigateToValuePack:" are examined. The id is read from
        // character 20 on, which is the length of that prefix, so "navigateToValuePack:42" yields
        // 42. If the rest is not a number, Integer.valueOf throws NumberFormatException.
        if (notice.action.contains("navigateToValuePack:")) {
            Integer valuePackId = Integer.valueOf(notice.action.substring(20));
            ItemBase valuePackItem = ItemBase.loadById(valuePackId);
            if (valuePackItem != null && valuePackItem.info != null &&
                    valuePackItem.info.containsKey("product_id")) {
                String productId = valuePackItem.info.getString("product_id");
                // The bundle is hidden only when the item loads, has info with a product_id, and
                // that id contains ".bundlepack.2"; if any of these is missing, the notice stays
                // visible.
                if (productId.contains(".bundlepack.2")) {
                    return true;
                }
            }

        }
        return false;
    }

    public boolean anyActiveNoticesPressed() {
        // Returns true while the user holds any current item's button; the redraw logic uses it to
        // postpone a rebuild that would replace the button under the finger.
        for (ActiveNoticeItemView view : activeNoticeIconViews) {
            if (view.isBeingPressed()) {
                return true;
            }
        }
        return false;
    }

    public List<ActiveNotice> getCurrentPassActiveNoticeDisplayList() {
        List<ActiveNotice> noticesList = GameContext.instance().activeNotices;
        List<ActiveNotice> passedNotices = new ArrayList<ActiveNotice>(noticesList.size());

        for (int i = 0; i < noticesList.size(); i++) {
            ActiveNotice notice = noticesList.get(i);
            if (shouldDisplayNoticeShow(notice)) {
                passedNotices.add(notice);
            }
        }
        return passedNotices;
    }

    public boolean hasNoticeIconsVisible() {
        List<ActiveNotice> currentNotices = getCurrentPassActiveNoticeDisplayList();
        boolean haveNotices = currentNotices.size() > 0;
        boolean showing = false;

        // contentLayout's height is the one setupActiveNotices set (count times row height). The
        // result is true only when that height exceeds this view's own height and at least one
        // notice currently passes, so a short list that fits returns false.
        if (contentLayout.getLayoutParams().height > this.getHeight()
                && haveNotices) {
            showing = true;
        }
        return showing;
    }

    public void setAdapter(ActiveNoticeAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * general method to call, or outside should call when want to update notices
     */
    public void setupActiveNotices() {
        activeNoticeIconViews.clear();
        int cnt = 0;
        int passCount = 0;
        float buttonHeight = 0;

        activeNoticeIconViews = new ArrayList<ActiveNoticeItemView>(GameContext.instance().activeNotices.size() * 2);
        List<ActiveNotice> noticesList = GameContext.instance().activeNotices;
        // notices in the same order as the item views
        List<ActiveNotice> shownNotices = new ArrayList<ActiveNotice>(noticesList.size());

        for (int i = 0; i < noticesList.size(); i++) {
            ActiveNotice notice = noticesList.get(i);
            if (shouldDisplayNoticeShow(notice)) {
                ActiveNoticeItemView itemView = new ActiveNoticeItemView(this.getContext());
                S8ImageButton btn = itemView.actionButton;
                TextView headerTextView = itemView.headerTextView;

                // The title is written first and is replaced by the countdown when time remains,
                // so a timed notice shows its remaining time instead of its title.
                if (notice.title != null) {
                    headerTextView.setText(notice.title);
                }

                if (notice.endTime > 0) {
                    int leftTime = notice.endTime - GameContext.instance().now();
                    if (leftTime > 0) {
                        String endTimeStr = StringUtil.stringWithTimeFormat(leftTime);
                        headerTextView.setText(endTimeStr);
                    }
                }
                if (notice.iconImage != null) {
                    String url = ImageUtil.hudImageUrlWithFileName(notice.iconImage);
                    btn.setBackground(null);
                    btn.setImageUrl(url);
                }
                // The tag is the button's position among shown notices: for example, the third
                // shown notice gets tag 2 even if earlier notices were skipped.
                btn.setTag(Integer.valueOf(cnt));
                passCount++;
                cnt++;
                itemView.activeNotice = notice;
                itemView.setVisibility(VISIBLE);
                this.setVisibility(VISIBLE);
                activeNoticeIconViews.add(itemView);
                shownNotices.add(notice);
                // getHeight() is 0 until the new view is laid out, so the Y offset is 0 and the
                // content layout stacks the views; buttonHeight is therefore measured here.
                itemView.setY((activeNoticeIconViews.size() - 1) * itemView.getHeight());
                itemView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                // Each shown notice overwrites buttonHeight, so the last view's measured height is
                // used for every row when sizing the layout below.
                buttonHeight = itemView.getMeasuredHeight();
            }
        }

        // Only updateItems puts the new views into contentLayout; without an adapter, the layout
        // keeps its old children while the lists are replaced.
        if (adapter != null) {
            adapter.updateItems(contentLayout, activeNoticeIconViews, shownNotices);
        }

        ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
        // The stack height treats every row as equal to the last measured one: 4 shown notices of
        // 120 px give 480, and with none shown it is 0.
        lp.height = (int) (passCount * buttonHeight);
        contentLayout.setLayoutParams(lp);
        this.scrollTo(0, 0);

        // Three or more shown notices get the tinted background; fewer get color 0, which is
        // transparent.
        if (cnt >= 3) {
            this.setBackgroundColor(Color.parseColor("#33000000"));
        } else {
            this.setBackgroundColor(0);
        }
    }

    public boolean shouldDisplayNoticeShow(DisplayNotice notice) {
        // A notice passes only if every gate below allows it; any single failure returns false.
        if (notice == null) {
            return false;
        }
        UserInfo user = GameContext.instance().userInfo;

        if (notice.minLevel > 0) {
            if (user.getLevel() < notice.minLevel) {
                return false;
            }
        }
        // hide the non-payer bundle from payers
        if (user.isPayer && GameContext.instance().activeNotices.size() >= 2) {
            // The bundle check runs only for payers, and only when at least two active notices
            // exist, so a lone notice is never hidden by it.
            if (shouldHideNonPayerBundle(notice)) {
                return false;
            }
        }

        // An endTime of 0 or less means no expiry; otherwise the notice is dropped as soon as now
        // reaches endTime, where leftTime is 0.
        int leftTime = notice.endTime - GameContext.instance().now();
        if (notice.endTime > 0 && leftTime <= 0) {
            return false;
        }
        if (!notice.readyToShow()) {
            return false;
        }

        if (notice instanceof ActiveNotice) {
            ActiveNotice activeNotice = (ActiveNotice) notice;
            if (activeNotice.conditions != null && !activeNotice.conditions.isEmpty()) {
                // Non-empty conditions are evaluated by the game activity obtained from
                // CallCenter; a null or empty list adds no condition.
                boolean conditionsMeet = CallCenter.getGameActivity().checkActiveNoticeCondition(activeNotice.conditions);
                if (!conditionsMeet) {
                    return false;
                }
            }
        } else {
            if (notice instanceof QuestNotice) {
                if (!notice.readyToShow()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * update the all the notices show/hide and the positions of notices show/hide
     */
    public void updateActiveNoticeButtons() {
        List<ActiveNotice> currentNotices = getCurrentPassActiveNoticeDisplayList();

        if (currentNotices.isEmpty()) {
            // With nothing to show, the view is hidden and the item views are left as they are
            // until a later rebuild.
            this.setVisibility(GONE);
            return;
        } else {
            this.setVisibility(VISIBLE);
            CallCenter.getGameActivity().activeNoticeTrayView.setVisibility(VISIBLE);
        }
        boolean reDraw = false;

        // A changed count means the drawn views no longer match the passing list.
        if (currentNotices.size() != activeNoticeIconViews.size()) {
            //not re-draw currently, next loop try to redraw
            if (!anyActiveNoticesPressed()) {
                reDraw = true;
            }
        } else {
            //to compare oldShowStates array with current notices array
            if (oldShowStates.size() != currentNotices.size()) {
                if (!anyActiveNoticesPressed()) {
                    reDraw = true;
                }
                // The stored states are reset to one FALSE per current notice so the loop below
                // can read and set every index; the loop then records the real states.
                oldShowStates = new ArrayList(currentNotices.size());
                for (int i = 0; i < currentNotices.size(); i++) {
                    oldShowStates.add(Boolean.FALSE);
                }
            }

            for (int i = 0; i < currentNotices.size(); i++) {
                // Indexing views by i relies on this branch running only when both lists have the
                // same length.
                ActiveNoticeItemView itemView = activeNoticeIconViews.get(i);
                ActiveNotice notice = currentNotices.get(i);

                if (!reDraw) {
                    // only check while not already set to redraw
                    if (itemView.activeNotice != notice ||
                            itemView.activeNotice.readyToShow() != ((boolean) oldShowStates.get(i))) {
                        // This is reached when the view shows a different notice object, or when
                        // its readiness changed since the last pass.
                        if (anyActiveNoticesPressed()) {
                            // don't redraw while a button is being pressed
                            reDraw = false;
                        } else {
                            reDraw = true;
                        }
                    }
                }

                // Readiness is recorded for every index on every pass, so the next call compares
                // against this one.
                oldShowStates.set(i, Boolean.valueOf(itemView.activeNotice.readyToShow()));

                TextView headerTextView = itemView.headerTextView;
                int leftTime = notice.endTime - GameContext.instance().now();
                // update the end time text
                if (leftTime > 0) {
                    // 86400 is the number of seconds in a day, and the text is refreshed only when
                    // less than a day remains: 90000 left gives leftDay 1 and the text is left
                    // alone, while 3600 gives 0 and the text is rewritten.
                    int leftDay = leftTime / 86400;
                    if (leftDay < 1) {
                        headerTextView.setText(StringUtil.stringWithTimeFormat(leftTime));
                    }
                }
            }
        }

        if (reDraw) {
            // The rebuild runs after the loop, so the countdown text just written is replaced by
            // fresh views.
            setupActiveNotices();
        }
    }
}
