/*
 * Shows the invite screen, with close, back, email and text-message buttons that onCreate wires to
 * their handlers. Both invite paths build their intent from the shared GameContext app constants.
 * onCreate also builds each intent once, only to decide whether that invite button is shown. Close
 * returns to GameActivity with a slide, and back returns to MainMenuActivity with a flip.
 */
package com.belratix.dolphin.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.AppGameConstants;

public class InviteActivity extends S8Activity {

    private ImageButton closeButton;
    private ImageButton backButton;
    private ImageButton inviteWithEmailButton;
    private ImageButton inviteWithTextButton;

    /**
     * Returns null when GameContext has no app constants loaded. Otherwise it returns a plain-text
     * send intent that carries the configured invitation subject and body.
     */
    private Intent intentForEmail() {
        AppGameConstants appConstants = GameContext.instance().appConstants;
        if (appConstants == null) {
            return null;
        }
        String subject = appConstants.invitationEmailSubject;
        String body = appConstants.invitationEmailBody;
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        sendIntent.setType("text/plain");
        return sendIntent;
    }

    /**
     * Returns null under the same condition as intentForEmail. The text body goes into both the
     * standard text extra and the "sms_body" extra.
     */
    private Intent intentForText() {
        AppGameConstants appConstants = GameContext.instance().appConstants;
        if (appConstants == null) {
            return null;
        }
        String body = appConstants.invitationTextBody;
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "",
                ""));
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        sendIntent.putExtra("sms_body", body);
        sendIntent.setType("vnd.android-dir/mms-sms");
        return sendIntent;
    }

    /**
     * Jumps to GameActivity with no enter animation and a slide-left exit, and plays the menu
     * slide sound.
     */
    public void dismissed(View view) {
        RootAppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
    }

    public int getLayout() {
        return R.layout.invite_activity;
    }

    public void goBack(View view) {
        RootAppBase.jumpToPage("MainMenuActivity", R.anim.flip_show,
                R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    /**
     * Does nothing when no intent could be built; otherwise it wraps the intent in a chooser so
     * the user picks the mail app.
     */
    public void loadInviteWithEmailView(View view) {
        Intent intent = intentForEmail();
        if (intent == null) {
            return;
        }
        startExternalActivity(Intent.createChooser(intent, "Send invite mail..."));
    }

    public void loadInviteWithTextMessageView(View view) {
        startExternalActivity(intentForText());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setContentView(getLayout());
        closeButton = (ImageButton) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                dismissed(view);
            }
        });

        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                goBack(view);
            }
        });

        inviteWithEmailButton = (ImageButton) findViewById(R.id.invite_with_email_button);
        inviteWithEmailButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                loadInviteWithEmailView(view);
            }
        });
        // The email button stays visible only if RootAppBase.isCallable accepts the intent built
        // here; otherwise it is GONE and takes no layout space.
        inviteWithEmailButton.setVisibility(RootAppBase
                .isCallable(intentForEmail()) ? View.VISIBLE : View.GONE);

        inviteWithTextButton = (ImageButton) findViewById(R.id.invite_with_text_button);
        inviteWithTextButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                loadInviteWithTextMessageView(view);
            }
        });

        // The text button follows the same visibility rule, judged on intentForText.
        inviteWithTextButton
                .setVisibility(RootAppBase.isCallable(intentForText()) ? View.VISIBLE
                        : View.GONE);
    }

    public void playTapSound(View view) {
        AppBase.instance().playTapSound();
    }

}
