/*
 * Feeds a three-section table. Section 0 lists received gifts, section 1 lists part requests and
 * section 2 lists news comments, all read from GameContext.instance().news. refresh reuses the
 * cached news while GameContext reports the news key as valid for 30. Otherwise it calls
 * hardRefresh, which clears the lists, shows a loading row and asks StormApi for the news feed.
 * The request's delegate calls refreshFromServerCallResult, which reads the lists from GameContext
 * rather than from its response argument. Sections 0 and 1 get no rows and a bare header when
 * their list is empty, while section 2 always has at least one row.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.view.TableViewAdapter;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.model.ReceivedGiftItem;

import java.util.List;

class NewsFeedListViewAdapter extends TableViewAdapter {
    /**
     * Elements are cast to StormHashMap in getView.
     */
    private List commentList = null;
    /**
     * Elements are cast to ReceivedGiftItem in getView.
     */
    private List receivedGifts = null;
    private List partRequests = null;
    private Context context;
    private String profileId;
    /**
     * False until refreshFromServerCallResult runs; while false, the news section shows a loading
     * row.
     */
    private boolean loaded;

    public NewsFeedListViewAdapter(Context context, String profileId) {
        this.context = context;
        this.profileId = profileId;
    }
    
    @Override
    protected View getHeader(int section, View convertView, ViewGroup parent) {
        // An empty section gets a bare View with no content instead of a header image; the news
        // section always gets its header.
        if (section == 0) {
            if (this.receivedGifts != null && this.receivedGifts.isEmpty() == false) {
                ImageView imageView = new ImageView(this.context);
                S8Bitmap.setImageResource(imageView, R.drawable.section_header_pending_gifts);
                return imageView;
            } else {
                return new View(this.context);
            }
        } else if (section == 1) {
            if (this.partRequests != null && this.partRequests.isEmpty() == false) {
                ImageView imageView = new ImageView(this.context);
                S8Bitmap.setImageResource(imageView, R.drawable.section_header_materials_requests);
                return imageView;
            } else {
                return new View(this.context);
            }
        } else {
            ImageView imageView = new ImageView(this.context);
            S8Bitmap.setImageResource(imageView, R.drawable.section_header_news_feed);
            return imageView;
        }
    }

    @Override
    protected int getRows(int section) {
        if (section == 0) {
            if (this.receivedGifts == null) {
                return 0;
            } else {
                return this.receivedGifts.size();
            }
        } else if (section == 1) {
            if (this.partRequests == null) {
                return 0;
            } else {
                return this.partRequests.size();
            }
        } else {
            // Returns 1 when there are no comments, so that the single row can show the loading or
            // no-news text.
            if (this.commentList == null || this.commentList.size() == 0) {
                return 1;
            } else {
                return this.commentList.size();
            }
        }
    }

    @Override
    protected View getView(int section, int row, View convertView, ViewGroup parent) {
        if (section == 0) {
            ReceivedGiftRowView view;

            if (convertView == null) {
                view = new ReceivedGiftRowView(this.context);
            } else {
                view = (ReceivedGiftRowView)convertView;
            }

            view.setWithReceivedGiftItem((ReceivedGiftItem)this.receivedGifts.get(row));

            return view;
        } else if (section == 1) {
            PartRequestRowView view;

            if (convertView == null) {
                view = new PartRequestRowView(this.context);
            } else {
                view = (PartRequestRowView)convertView;
            }

            view.setWithRequestItem((StormHashMap)this.partRequests.get(row));

            return view;
        } else {
            NewsFeedRowView view;
    
            if (convertView == null) {
                view = new NewsFeedRowView(this.context);
            } else {
                view = (NewsFeedRowView)convertView;
            }
    
            // Status rows pass an empty profileId, which makes NewsFeedRowView hide the name and
            // arrow and keep the remove button hidden.
            if (!this.loaded) {
                view.setUp("", "", "", "Loading...", "", 0);
            } else if ((this.commentList == null) || (this.commentList.size() == 0)) {
                view.setUp("", "", "", "No news yet.", "", 0);
            } else {
                StormHashMap comment = (StormHashMap)this.commentList.get(row);
                // Each comment map must provide fromName, fromId, content, storyId and
                // createdTime; storyId becomes the row's message id for deletion.
                view.setUp(this.profileId, comment.getName("fromName"), comment.getString("fromId"), comment.getString("content"), comment.getString("storyId"), comment.getInt("createdTime"));
            }
            
            return view;
        }
    }
    
    @Override
    protected int getSections() {
        // The section count is fixed; empty sections are hidden through their row counts and
        // headers, not removed.
        return 3;
    }
    
    /**
     * Calling notifyDataSetChanged right after the request starts shows the loading row at once,
     * before the delegate responds.
     */
    public void hardRefresh() {
        this.loaded = false;
        this.commentList = null;
        this.receivedGifts = null;
        StormApiRequestDelegate delegate = new StormApiRequestDelegate() {
            public void apiCalledWithResult(StormHashMap response) {
                NewsFeedListViewAdapter.this.refreshFromServerCallResult(response);
            }
        };
        
        StormApi.instance().getNewsFeed(delegate);

        notifyDataSetChanged();
    }
    
    public void refresh() {
        // A cached copy that is still valid avoids a network call. Passing null is accepted
        // because the result handler does not read its argument.
        if (GameContext.instance().isKeyValid("news", 30) == false) {
            this.hardRefresh();
        } else {
            this.refreshFromServerCallResult(null);
        }
    }

    protected void refreshFromServerCallResult(StormHashMap response) {
        this.loaded = true;

        // If no news is cached, all three lists become null. Sections 0 and 1 then have no rows,
        // and section 2 shows "No news yet." because loaded is now true.
        StormHashMap news = GameContext.instance().news;
        if (news == null) {
            commentList = null;
            receivedGifts = null;
            partRequests = null;
        } else {
            commentList = news.getArray("content");
            receivedGifts = news.getArray("receivedGifts");
            partRequests = news.getArray("partRequests");
        }
        
        notifyDataSetChanged();
    }
}
