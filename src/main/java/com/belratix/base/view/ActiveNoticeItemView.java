/*
 * Renders one notice as an inflated item with an action button and a header text. It also decides
 * whether a notice may be shown, using the player's level, the game clock and the notice's own
 * readiness. displayWithNotice runs that check first, and only then stores the notice and updates
 * the header and icon.
 */
package com.belratix.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.model.ActiveNotice;
import com.belratix.dolphin.model.UserInfo;

public class ActiveNoticeItemView extends FrameLayout {
    /**
     * Holds the notice last applied to this view; ActiveNoticeScrollingView compares it by
     * identity to detect that the drawn list has changed.
     */
    public ActiveNotice activeNotice;
    public S8ImageButton actionButton;
    public TextView headerTextView;

    public ActiveNoticeItemView(Context context) {
        super(context);
        init(context);
    }

    public ActiveNoticeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflating with attachToRoot true makes the layout's views children of this frame, so the
        // findViewById calls below can find them.
        S8LayoutInflater.getInflater(context).inflate(R.layout.active_notice_item_view, this, true);
        actionButton = findViewById(R.id.notice_icon);
        headerTextView = findViewById(R.id.header_textview);
    }

    public boolean canDisplayWithNotice(ActiveNotice notice) {
        // A minLevel of 0 or less means there is no level gate.
        if (notice.minLevel > 0) {
            UserInfo userInfo = GameContext.instance().userInfo;
            if (userInfo.getLevel() < notice.minLevel) {
                return false;
            }
        }
        // An endTime of 0 or less means the notice never expires; a notice whose end equals now
        // still passes this test.
        if (notice.endTime > 0 && notice.endTime < GameContext.instance().now()) {
            return false;
        }
        if (!notice.readyToShow()) {
            return false;
        }

        return true;
    }

    /**
     * true if the notice can be displayed and was applied to this item view.
     */
    public boolean displayWithNotice(ActiveNotice notice) {
        if (!canDisplayWithNotice(notice)) {
            return false;
        }
        activeNotice = notice;
        // The header is hidden by default, so only a positive remaining time shows it; a notice
        // ending exactly now passes the check above, but its leftTime is 0 and the header stays
        // hidden.
        headerTextView.setVisibility(View.GONE);

        if (notice.endTime > 0) {
            int leftTime = notice.endTime - GameContext.instance().now();
            if (leftTime > 0) {
                String endTimeStr = StringUtil.stringWithTimeFormat(leftTime);
                headerTextView.setText(endTimeStr);
                headerTextView.setVisibility(View.VISIBLE);
            }
        }
        if (notice.iconImage != null) {
            // The icon is looked up as a drawable resource by name, not loaded from the URL that
            // ActiveNoticeScrollingView uses.
            actionButton.setBackgroundResource(
                    ImageUtil.getResourceIdByName(notice.iconImage));
        }
        return true;
    }

    public boolean isBeingPressed() {
        // ActiveNoticeScrollingView reads this to hold off a rebuild while a button is held down.
        return actionButton.isPressed();
    }
}
