/*
 * One row of a suggested invite, with avatar, name, karma level, pending label and invite/visit
 * buttons. setup fills the row from a StormHashMap and keeps accountName and profileId. The invite
 * and visit buttons later forward those two values to the hosting SocialActivity. Calling setup
 * again on a reused row replaces them.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.Locale;

public class FriendRequestRowViewBase extends RelativeLayout {

    String accountName;
    String profileId;
    protected S8ImageView avatarImageView;
    protected Button inviteButton;
    protected Button visitButton;
    protected TextView karmaLabel;
    protected TextView nameLabel;
    protected TextView pendingLabel;

    public FriendRequestRowViewBase(Context context) {
        super(context);
        init();
    }

    protected void init() {
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.friend_request_row_view, this, true);
        avatarImageView = (S8ImageView)(findViewById(R.id.avatar_image_view));
        inviteButton = (Button)(findViewById(R.id.invite_button));
        inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    invite();
                }
            });
        visitButton = (Button)(findViewById(R.id.visit_button));
        visitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    visit();
                }
            });
        karmaLabel = (TextView)(findViewById(R.id.karma_label));
        nameLabel = (TextView)(findViewById(R.id.name_label));
        pendingLabel = (TextView)(findViewById(R.id.pending_label));
    }

    /**
     * Does nothing unless the row sits in a SocialActivity; uses the accountName stored by the
     * last setup.
     */
    protected void invite() {
        if (getContext() instanceof SocialActivity) {
            SocialActivity activity = (SocialActivity)getContext();
            activity.invite(accountName);
        }
    }

    /**
     * Reads isPending, fbuid, karmaAmount, avatar, accountName, profileId and userName from the
     * map.
     */
    public void setup(StormHashMap group) {
        boolean isPending = group.getBoolean("isPending");

        long fid = group.getLong("fbuid");

        int karma = group.getInt("karmaAmount");

        String avatar = group.getString("avatar");
        // A null or empty avatar falls back to the app's default avatar; the avatar is only shown
        // when there is no positive fbuid.
        if (avatar == null || avatar.length() == 0) {
            avatar = GameContext.instance().appConstants.defaultAvatar;
        }

        accountName = group.getString("accountName");
        profileId = group.getString("profileId");

        String name = group.getName("userName");

        // The user name wins over the account name. If both are empty, the label's text is not
        // touched.
        if (name.length() > 0) {
            nameLabel.setText(name);
        } else if (accountName.length() > 0) {
            nameLabel.setText(accountName);
        }

        // A pending invite hides the invite button and shows the pending label in its place;
        // INVISIBLE keeps the layout stable.
        if (isPending) {
            inviteButton.setVisibility(INVISIBLE);
            pendingLabel.setVisibility(VISIBLE);
        } else {
            inviteButton.setVisibility(VISIBLE);
            pendingLabel.setVisibility(INVISIBLE);
        }

        // A positive fbuid loads the Facebook Graph profile picture for that id. Locale.ENGLISH
        // keeps the digits ASCII, so fid 12345 is written as 12345. Zero or negative ids use the
        // bundled thumbnail for the avatar name.
        if (fid > 0) {
            avatarImageView.setImageUrl(String.format(Locale.ENGLISH, "http://graph.facebook.com/%d/picture", fid));
        } else {
            avatarImageView.setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(avatar));
        }

        // The layout may lack a karma label. The label shows the level KarmaHelper derives from
        // karmaAmount, not the raw amount.
        if(karmaLabel != null) {
            karmaLabel.setText(String.valueOf(KarmaHelper.getKarmaLevel(karma)));
        }
    }

    protected void visit() {
        // Does nothing unless the row sits in a SocialActivity; visits the profileId stored by the
        // last setup.
        if (getContext() instanceof SocialActivity) {
            SocialActivity activity = (SocialActivity)getContext();
            activity.visit(profileId);
        }
    }
}
