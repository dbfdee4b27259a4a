/*
 * Tutorial dialog that can reveal and flash an arrow image after a delay in seconds. A negative
 * tutorialDelay never reveals the arrow, and zero reveals it at once. A positive value schedules
 * the reveal on a java.util.Timer, which hops back to the UI thread. At most one timer is held at
 * a time. clearTimer cancels it on reschedule, when it fires and on dealloc.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.base.Deallocable;
import com.belratix.base.RootAppBase;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.dolphin.controllers.helpers.TutorialParserBase;

import java.util.Timer;
import java.util.TimerTask;

public class TutorialDialogView extends DialogView implements Deallocable {
    /**
     * The delay is in seconds; 1.5 schedules the reveal after 1500 ms.
     */
    public float tutorialDelay = -1;
    protected ImageView tutorialArrowImageView;
    private Timer timer;

    public TutorialDialogView(Context context) {
        super(context);
    }

    private void clearTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The timer is cleared first so a fired timer's thread is released. The null check on the
     * arrow covers the case where dealloc has already run.
     */
    private void doTimer(Timer timer) {
        clearTimer();

        if (tutorialArrowImageView != null) {
            tutorialArrowImageView.setVisibility(View.VISIBLE);
            TutorialParserBase.flashArrow(tutorialArrowImageView, 20.5f);
        }
    }

    @Override
    public void dealloc() {
        ImageUtil.deallocImageView(tutorialArrowImageView);
        tutorialArrowImageView = null;
        clearTimer();
    }

    public void flashTutorialArrow() {
        if (tutorialArrowImageView != null) {
            tutorialArrowImageView.setVisibility(View.VISIBLE);
            TutorialParser.instance();
            TutorialParserBase.flashArrow(tutorialArrowImageView, 20.5f);
        }
    }

    @Override
    public void show(DialogView.Delegate delegate) {
        if (tutorialDelay > 0) {
            clearTimer();

            // Naming the timer thread with the dialog's hash code tells apart the threads of
            // different dialogs.
            timer = new Timer("TutorialDialog - " + this.hashCode());

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // A TimerTask runs on the timer's own thread, so the view work is posted to
                    // the UI thread.
                    RootAppBase.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doTimer(null);
                        }
                    });
                }
            };

            timer.schedule(task, (long) (tutorialDelay * 1000));
        } else if (tutorialDelay == 0) {
            doTimer(null);
        }

        // The dialog is shown in every case, after any reveal has been started or scheduled.
        super.show(delegate);
    }
}
