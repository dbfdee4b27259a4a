/*
 * Header above the friend list. It has a field for the account name to invite, and either shows
 * the user's own account name or a button to choose one. The IME Done action and the invite button
 * both go through sendAccountInvite. That method first makes the user choose an account name if
 * none is set, then hands the typed text to the hosting SocialActivity. refresh syncs the name
 * label and button with GameContext's userInfo and is not called from init, so the owner must call
 * it.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.model.UserInfo;

public class FriendRequestHeader extends RelativeLayout {

    protected EditText inviteField;
    protected TextView accountNameLabel;
    protected Button chooseAccountNameButton;
    protected TextView accountTextLabel;
    protected TextView chooseAccountNameLabel;

    public FriendRequestHeader(Context context) {
        super(context);
        init();
    }

    void chooseAccountName() {
        // Opens the name dialog as an overlay, then refreshes it after it has been attached.
        ChangeAccountNameDialogView dialogView = new ChangeAccountNameDialogView(getContext());
        ViewUtil.showOverlay(dialogView);
        dialogView.refresh();
    }

    void init() {
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.friend_request_header, this, true);
        inviteField = (EditText)(findViewById(R.id.invite_field));
        accountNameLabel = (TextView)(findViewById(R.id.account_name_label));
        chooseAccountNameButton = (Button)(findViewById(R.id.choose_account_name_button));

        // Extra padding for the invite field only on devices whose model string is exactly "Kindle
        // Fire".
        if ("Kindle Fire".equals(Build.MODEL)){
            inviteField.setPadding(4, 1, 0, 2);
        }

        inviteField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the Done action is consumed; returning false leaves other editor
                    // actions to the default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        sendAccountInvite();
                        return true;
                    }
                    return false;
                }
            });

        chooseAccountNameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseAccountName();
                }
            });
        Button sendButton = (Button)(findViewById(R.id.invite_friend_button));
        sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendAccountInvite();
                }
            });
    }

    void refresh() {
        UserInfo userInfo = GameContext.instance().userInfo;

        // Null and empty names both count as unset. INVISIBLE rather than GONE keeps both views'
        // layout space, so the header does not shift when the state changes.
        if (userInfo.accountName != null && userInfo.accountName.length() > 0) {
            accountNameLabel.setText(userInfo.accountName);
            accountNameLabel.setVisibility(VISIBLE);
            chooseAccountNameButton.setVisibility(INVISIBLE);
        } else {
            accountNameLabel.setVisibility(INVISIBLE);
            chooseAccountNameButton.setVisibility(VISIBLE);
        }
    }

    void sendAccountInvite() {
        UserInfo userInfo = GameContext.instance().userInfo;

        // Without an account name the invite is not sent: the name dialog opens and the typed text
        // stays in the field.
        if (userInfo.accountName == null || userInfo.accountName.length() == 0) {
            chooseAccountName();
            return;
        }

        // The text is passed as typed, even if empty. Outside a SocialActivity nothing is sent,
        // but the field is still cleared.
        if (getContext() instanceof SocialActivity) {
            SocialActivity activity = (SocialActivity)getContext();
            activity.invite(inviteField.getText().toString());
        }

        inviteField.clearFocus();
        inviteField.setText("");
    }
}
