/*
 * Shows a countdown to expiredTime as six digit views for hours, minutes and seconds. A Runnable
 * redraws the digits and reposts itself on a Handler every 900 ms. init starts this loop and
 * cleanup stops it. The current time comes from GameContext.now(). Once the expiry time has
 * passed, the digits stay at zero while the loop keeps running.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.S8LayoutInflater;

public class TimerView extends FrameLayout {
    protected TextView[] timerTexts;
    protected int expiredTime;

    /**
     * The Handler is created with the constructing thread's looper, so the ticks run on that
     * thread.
     */
    private Handler tickHandler = new Handler();

    public TimerView(Context context) {
        super(context);

        init();
    }

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    /**
     * Writes the ones digit at offset and the tens digit at offset + 1, so 47 puts 7 in
     * texts[offset] and 4 in the next view.
     */
    protected static void setNumberText(int number, TextView[] texts, int offset) {
        texts[offset].setText(String.valueOf(number % 10));
        texts[offset + 1].setText(String.valueOf(number / 10));
    }

    private Runnable updateTimer = new Runnable() {
        @Override
        public void run() {
            int now = GameContext.instance().now();
            int seconds = expiredTime - now;

            if (seconds < 0)
                seconds = 0;

            // With 3725 seconds left: hour is 1, the remainder is 125, second is 5 and minute is
            // 2, giving 01:02:05.
            int hour = seconds / 3600;
            int minute = seconds % 3600;
            int second = minute % 60;
            minute = minute / 60;

            setNumberText(second, timerTexts, 0);
            setNumberText(minute, timerTexts, 2);
            setNumberText(hour, timerTexts, 4);

            // 900 ms is under one second, so each change of the seconds digit is shown.
            tickHandler.postDelayed(this, 900);
        }
    };

    public void cleanup() {
        tickHandler.removeCallbacks(updateTimer);
    }

    public void init() {
        Context context = getContext();
        Resources resources = getResources();
        String packageName = context.getPackageName();
        LayoutInflater inflater = S8LayoutInflater.getInflater(context);
        inflater.inflate(R.layout.timer_view, this, true);

        int length = 6;
        timerTexts = new TextView[length];

        // Index i maps to the id timer_text_(i+1). Indexes 0-1 hold seconds, 2-3 minutes and 4-5
        // hours, ones digit first.
        for (int i = 0; i < length; i++) {
            timerTexts[i] = (TextView) findViewById(resources.getIdentifier("timer_text_" + (i + 1), "id", packageName));
        }

        // Removing the callback first keeps a second init call from starting a second ticking
        // loop.
        tickHandler.removeCallbacks(updateTimer);
        tickHandler.post(updateTimer);
    }

    public void setExpiredTime(int expiredTime) {
        this.expiredTime = expiredTime;
    }
}
