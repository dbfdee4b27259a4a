/*
 * Builds the invite header of the social screen from an inflated layout and wires its buttons. The
 * text and email buttons hand off to external apps through the current S8Activity. The invite
 * button and the keyboard's Done action send the typed account name to SocialActivity. refresh
 * switches between the account and no-account panels based on whether the user's account name is
 * non-empty. init only sets the account-name row, so refresh must run before the right panel is
 * shown. The email and SMS intents take their text from the game constants held in GameContext.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.model.AppGameConstants;

public class SocialInviteViewHeader extends RelativeLayout {
    protected View accountView;
    protected View noAccountView;
    protected Button inviteWithTextButton;
    protected Button inviteWithEmailButton;
    protected Button inviteWithFBButton;
    protected Button inviteButton;
    protected Button chooseAccountNameButton1;
    protected Button chooseAccountNameButton2;
    protected View storm8IDView;
    protected TextView storm8IDLabel;
    protected EditText inviteTextField;

    public SocialInviteViewHeader(Context context) {
        super(context);
        init();
    }

    /**
     * Returns null when the game constants are not loaded yet; the caller then sends no invite.
     */
    private Intent intentForEmail(){
        AppGameConstants constants = GameContext.instance().appConstants;
        if (constants == null)
            return null;
        String sub = constants.invitationEmailSubject;
        String body = constants.invitationEmailBody;
        // ACTION_SEND with the text/plain type lets any app that accepts plain text take the
        // subject and body. loadInviteWithEmailView wraps the intent in a chooser instead of
        // targeting one app.
        Intent share = new Intent(Intent.ACTION_SEND);

        share.putExtra(Intent.EXTRA_SUBJECT, sub);
        share.putExtra(Intent.EXTRA_TEXT, body);
        share.setType("text/plain");

        return share;
    }

    /**
     * Like intentForEmail, this returns null when the game constants are not loaded yet.
     */
    private Intent intentForText(){
        AppGameConstants constants = GameContext.instance().appConstants;
        if (constants == null)
            return null;

        String body = constants.invitationTextBody;
        Intent sms = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "", ""));
        sms.putExtra(Intent.EXTRA_TEXT, body);
        // The body goes under both the standard text extra and the sms_body key, so a messaging
        // app that reads either key gets the text.
        sms.putExtra("sms_body", body);
        sms.setType("vnd.android-dir/mms-sms");

        return sms;
    }
    
    /**
     * Clicks on either of the two choose-account-name buttons come here, and the dialog is shown
     * as an overlay through ViewUtil.
     */
    public void chooseAccountName() {
        ViewUtil.showOverlay(new ChangeAccountNameDialogView(getContext()));
    }

    protected void init() {
        Context context = getContext();
        LayoutInflater inflater = S8LayoutInflater.getInflater(context);
        // Inflating with attachToRoot true makes the layout's views children of this header, so
        // the findViewById calls below can reach them. The ids are looked up by name through
        // ResourceHelper.
        inflater.inflate(ResourceHelper.getLayout("social_invite_view_header"), this, true);

        accountView = findViewById(ResourceHelper.getId("account_view"));
        noAccountView = findViewById(ResourceHelper.getId("no_account_view"));
        inviteTextField = (EditText) findViewById(ResourceHelper.getId("invite_text_field"));
        inviteWithTextButton = (Button) findViewById(ResourceHelper.getId("invite_with_text_button"));
        inviteWithEmailButton = (Button) findViewById(ResourceHelper.getId("invite_with_email_button"));
        inviteWithFBButton = (Button) findViewById(ResourceHelper.getId("invite_with_fb_button"));
        inviteButton = (Button) findViewById(ResourceHelper.getId("invite_button"));
        chooseAccountNameButton1 = (Button) findViewById(ResourceHelper.getId("choose_account_name_button1"));
        chooseAccountNameButton2 = (Button) findViewById(ResourceHelper.getId("choose_account_name_button2"));
        storm8IDView = findViewById(ResourceHelper.getId("storm8IDView"));
        storm8IDLabel = (TextView) findViewById(ResourceHelper.getId("storm8IDLabel"));

        inviteWithTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadInviteWithTextMessageView();
            }
        });

        inviteWithEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadInviteWithEmailView();
            }
        });

        inviteWithFBButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadInviteWithFBView();
            }
        });

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAccountInvite();
            }
        });

        // Only the Done action sends the invite and is consumed. Any other action returns false,
        // so the text field handles it as usual.
        inviteTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendAccountInvite();
                    return true;
                }
                return false;
            }
        });

        if("Kindle Fire".equals(Build.MODEL))
        {
        	//Padding workaround for the text field on the Kindle Fire
            inviteTextField.setPadding(4, 1, 0, 2);
        }

        chooseAccountNameButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseAccountName();
            }
        });

        chooseAccountNameButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseAccountName();
            }
        });

    	// The account-name row is shown only when the name is non-empty and the layout has the
    	// row. The label is used whenever the row is present.
    	if(GameContext.instance().userInfo.accountName != null && GameContext.instance().userInfo.accountName.length() > 0 && storm8IDView != null){
    		if(storm8IDView != null){
    			storm8IDView.setVisibility(View.VISIBLE);
    			storm8IDLabel.setText(GameContext.instance().userInfo.accountName);
    		}
    	} else {
    		if(storm8IDView != null){
    			storm8IDView.setVisibility(View.INVISIBLE);
    		}
    	}     
    }

    
    /**
     * The chooser title appears above the list of apps. When the constants are missing, nothing is
     * started.
     */
    public void loadInviteWithEmailView() {
        S8Activity activity = (S8Activity) AppBase.instance().currentActivity();
        Intent share = intentForEmail();
        if (share == null)
            return;
        share = Intent.createChooser(share, "Send invite mail...");
        activity.startExternalActivity(share);
    }
    
    public void loadInviteWithTextMessageView() {
    	S8Activity activity = (S8Activity) AppBase.instance().currentActivity();
        // Any exception from starting the SMS activity, such as a device with nothing to handle
        // it, becomes a failure dialog instead of propagating.
        try {
            	activity.startExternalActivity(intentForText());
    	} catch (Exception e) {
    		MessageDialogView messageDialogView = MessageDialogView.getViewWithFailureMessage(getContext(), "SMS is not supported on this device!");
    		messageDialogView.show();
    	}
    }

    public void loadInviteWithFBView() {
    }

    /**
     * Call this after the account name may have changed. A non-empty name shows the account panel
     * and fills the name row; otherwise the no-account panel is shown. The Facebook button state
     * is updated last.
     */
    public void refresh() {
        if(GameContext.instance().userInfo.accountName != null && GameContext.instance().userInfo.accountName.length() > 0){
            accountView.setVisibility(View.VISIBLE);
            noAccountView.setVisibility(View.INVISIBLE);

            if(storm8IDView != null){
                storm8IDView.setVisibility(View.VISIBLE);
                storm8IDLabel.setText(GameContext.instance().userInfo.accountName);
            }
        } else {
            accountView.setVisibility(View.INVISIBLE);
            noAccountView.setVisibility(View.VISIBLE);
        }

        updateFacebookButtonState();
    }

    public void sendAccountInvite() {
        // Focus is cleared and the keyboard hidden before sending, so the soft input does not stay
        // up after the Done action.
        inviteTextField.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);

        if (AppBase.instance().currentActivity() instanceof SocialActivity) {
            // The invite is sent only while SocialActivity is in front. The text is lower-cased,
            // so "Bob" is sent as "bob".
            SocialActivity.invite((SocialActivity) AppBase.instance().currentActivity(), inviteTextField.getText().toString().toLowerCase());
        }
        // The field is emptied whether or not an invite was sent.
        inviteTextField.setText("");
    }
    
    public void updateFacebookButtonState() {
    }
    
    /**
     * Returning true tells the caller the return key was handled.
     */
    public boolean textFieldShouldReturn() {
        sendAccountInvite();
        return true;
    }

    public void showEmailInviteList() {
    }
}
