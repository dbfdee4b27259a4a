/*
 * Feeds the message center list. Section 0 is a text header that states the new-message count and
 * has no rows. Each later section maps to one list in the shared MessageSources and shows under an
 * image header. Sections 1 to 3 build gift, neighbor and part-request rows here, and sections 4 to
 * 6 are delegated to the owning activity's getViewExtra. The section count depends on
 * RootAppBase.RPG_STORY, so the last three sections exist only in that mode.
 */
package com.belratix.dolphin.activity;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.view.NeighborRequestRowView;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.view.TableViewAdapter;
import com.belratix.dolphin.controllers.helpers.MessageSources;
import com.belratix.dolphin.model.ReceivedGiftItem;
import com.belratix.dolphin.view.PartRequestRowView;
import com.belratix.dolphin.view.ReceivedGiftRowView;

class MessageCenterActivityAdapter extends TableViewAdapter {
    private MessageCenterActivityBase messageCenterActivity;

    private MessageSources messageSources;

    MessageCenterActivityAdapter(MessageCenterActivityBase messageCenterActivity) {
        this.messageCenterActivity = messageCenterActivity;
        // Takes the static MessageSources from MessageCenterActivityBase, the same object the
        // activity refetches in refresh, so reloadData sees newly fetched lists.
        this.messageSources = MessageCenterActivityBase.messageSources();
    }

    @Override
    protected View getHeader(int section, View convertView, ViewGroup viewGroup) {

        // Section 0 uses a TextView header; the cast on a recycled view assumes the list hands
        // back a TextView for this section.
        if (section == 0) {
            TextView headerView;
            if (convertView == null) {
                headerView = new TextView(this.messageCenterActivity);
                headerView.setClickable(true);
            } else {
                headerView = (TextView) convertView;
            }
            headerView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            // Text is white when RootAppBase.CRIME_STORY is true and black otherwise, drawn on a
            // fully transparent background.
            headerView.setTextColor(RootAppBase.CRIME_STORY() ? 0xFFFFFFFF : 0xFF000000);
            headerView.setBackgroundColor(0x00000000);
            // Reads the count live from the activity; for example, a count of 3 gives "  You have
            // 3 messages.".
            headerView.setText("  You have " + this.messageCenterActivity.newMessagesCount()
                    + " messages.");
            return headerView;
        }

        // Every other section uses an image header. Any section above 5 falls through to the
        // hitlist-news image.
        ImageView headerView;
        if (convertView == null) {
            headerView = new ImageView(this.messageCenterActivity);
            headerView.setClickable(true);
        } else {
            headerView = (ImageView) convertView;
        }
        if (section == 1) {
            S8Bitmap.setImageResource(headerView,
                    R.drawable.section_header_pending_gifts);
        } else if (section == 2) {
            S8Bitmap.setImageResource(headerView, R.drawable.section_header_neighbor_requests);
        } else if (section == 3) {
            S8Bitmap.setImageResource(headerView,
                    R.drawable.section_header_materials_requests);
        } else if (section == 4) {
            S8Bitmap.setImageResource(headerView,
                    ResourceHelper.getDrawable("section_header_received_attacks"));
        } else if (section == 5) {
            S8Bitmap.setImageResource(headerView,
                    ResourceHelper.getDrawable("section_header_defend"));
        } else {
            S8Bitmap.setImageResource(headerView,
                    ResourceHelper.getDrawable("section_header_hitlist_news"));
        }

        return headerView;
    }

    @Override
    protected int getRows(int section) {
        // A section's row count is the size of its MessageSources list. Section 0 and any unknown
        // section have 0 rows.
        if (section == 1) {
            return messageSources.receivedGifts.size();
        } else if (section == 2) {
            return messageSources.groupInvites.size();
        } else if (section == 3) {
            return messageSources.partRequests.size();
        } else if (section == 4) {
            return messageSources.attacks.size();
        } else if (section == 5) {
            return messageSources.protectionEvents.size();
        } else if (section == 6) {
            return messageSources.hitlistNews.size();
        }
        return 0;
    }

    @Override
    protected int getSections() {
        // Returns 7 sections (0 to 6) in RPG mode and 4 sections (0 to 3) otherwise, so the
        // attack, defend and hitlist sections appear only in RPG mode.
        if (RootAppBase.RPG_STORY()) {
            return 7;
        }
        return 4;
    }

    @Override
    protected View getView(int section, int row, View view, ViewGroup vg) {
        // Rows reuse the given view when there is one. The casts assume the recycled view came
        // from the same section.
        if (section == 1) {
            if (view == null) {
                view = new ReceivedGiftRowView(this.messageCenterActivity);
            }
            ReceivedGiftRowView giftView = (ReceivedGiftRowView) view;
            // Sets the activity, which implements ReceivedGiftRowView.PageSource, as the row's
            // page source.
            giftView.pageSource = this.messageCenterActivity;
            giftView.setWithReceivedGiftItem((ReceivedGiftItem) this.messageSources.receivedGifts.get(row));
        } else if (section == 2) {
            if (view == null) {
                view = new NeighborRequestRowView(this.messageCenterActivity);
            }
            NeighborRequestRowView rowView = (NeighborRequestRowView) view;
            rowView.setWithRequestItem((StormHashMap) this.messageSources.groupInvites.get(row));
        } else if (section == 3) {
            if (view == null) {
                view = new PartRequestRowView(this.messageCenterActivity);
            }
            PartRequestRowView rowView = (PartRequestRowView) view;
            rowView.setWithRequestItem((StormHashMap) this.messageSources.partRequests.get(row));
        } else if (section >= 4 && section <= 6) {
            // Sections 4 to 6 are built by the activity. MessageCenterActivityBase.getViewExtra
            // returns null for them unless a subclass overrides it.
            view = this.messageCenterActivity.getViewExtra(section, row, view, vg,
                    messageSources);
        }
        return view;
    }

    @Override
    protected boolean showHeaderForEmptySection(int section) {
        // Returns true only for section 0, the row-less count header.
        return (section == 0);
    }
}
