/*
 * Tutorial dialog with a single visit button. A click dismisses the dialog, then opens the given
 * profile's friends board. When there is no profile id, it instead completes the tutorial step
 * through TutorialParser.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;

public class TutorialVisitDialogView extends DialogView {
    private String profileId;

    public TutorialVisitDialogView(Context context, String profileId) {
        super(context);

        this.profileId = profileId;

        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        inflater.inflate(R.layout.tutorial_visit_dialog_view, this, true);

        View visitButton = findViewById(R.id.visit_button);
        visitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                visitButtonClicked();
            }
        });
    }

    public void visitButtonClicked() {
        dismiss();

        // A null id and an empty id both go to the completion branch.
        if (profileId != null && profileId.length() > 0) {
            CallCenter.getGameActivity().gotoFriendsBoard(profileId);
        } else {
            TutorialParser.instance().complete();
        }
    }
}
