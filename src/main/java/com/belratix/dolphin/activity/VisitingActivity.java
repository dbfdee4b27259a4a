/*
 * Shows the wall of the profile being visited: a name label and a comments view placed in a
 * container. Each refresh builds a new comments view from the visited profile held in the game
 * context. Posting a comment reloads that view once the server replies.
 */
package com.belratix.dolphin.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.model.ProfileInfo;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.ProfileCommentsView;

public class VisitingActivity extends S8Activity 
{
    protected TextView          nameLabel;
    protected ProfileCommentsView  commentsView;
    protected ViewGroup         xibContainer;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.visiting_activity);
        
        nameLabel = (TextView) this.findViewById(R.id.name_label);
        xibContainer = (ViewGroup) this.findViewById(R.id.xib_container);
        
        refresh();
    }

    public void dismissed(View dialogView)
    {
        RootAppBase.jumpToPage("GameActivity", 0, R.anim.slide_down, AppBase.menuSlideInSound);
    }

    public void goBack() 
    {
        dismissed(null);
    }
    
    /**
     * The processing indicator stays on until receivePostCommentResponse runs.
     */
    public void postComment(String profileId, String msg)
    {
        ViewUtil.setProcessing(true);
        StormApi.instance().postComment(profileId, msg, new StormApiRequestDelegate()
        {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            public void apiCalledWithResult(StormHashMap result)
            {
                VisitingActivity.this.receivePostCommentResponse(result);
            }
        });
    }

    /**
     * Reloads the comments first, then shows the server's result dialog.
     */
    void receivePostCommentResponse(final StormHashMap result)
    {
        ViewUtil.setProcessing(false);
        
        commentsView.hardRefresh();
        
        DialogManager.instance().showDialog(this, result);
    }

    @Override
    public void refresh()
    {
        reset();
    }

    /**
     * With no visited profile, the id and name stay empty, so the label reads just "'s Wall". The
     * new view replaces the old one both in the container and in commentsView, so postComment
     * replies refresh the latest view.
     */
    void reset()
    {
        ProfileInfo foreignProfileInfo = GameContext.instance().foreignProfileInfo;
        String profileId = "";
        String name = "";
        if (foreignProfileInfo != null)
        {
            profileId = GameContext.instance().foreignProfileInfo.profileId;
            name = GameContext.instance().foreignProfileInfo.name;
        }
        
        commentsView = new ProfileCommentsView(this, profileId);
        nameLabel.setText(name + "'s Wall");
        xibContainer.removeAllViews();
        xibContainer.addView(commentsView);
        commentsView.refresh();
    }
}
