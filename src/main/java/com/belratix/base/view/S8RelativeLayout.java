package com.belratix.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Relative layout that doubles its children's sizes, margins and text once, on its first
 * changed layout.
 */
public class S8RelativeLayout extends RelativeLayout {
    private boolean scaled;
    public S8RelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
        // Only on the first changed layout; later passes keep the doubled sizes.
        if (changed && !scaled) {
            scaled = true;
            scaleChildViews(this);
        }
    }
    void scaleChildViews(final RelativeLayout rl) {
        // Each child must have RelativeLayout params, or the cast throws.
        for (int i = rl.getChildCount() - 1; i >= 0; i--) {
            View v = rl.getChildAt(i);
            Log.i(">>>", v.toString());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)v.getLayoutParams();
            
            // Let the child be double the size.
            ViewGroup.MarginLayoutParams newLayoutParams = new RelativeLayout.LayoutParams(params.width * 2, params.height * 2);
            // Right and bottom margins and all layout rules are dropped, so only the left/top
            // offset is kept.
            newLayoutParams.setMargins(params.leftMargin * 2, params.topMargin * 2, 0, 0);
            v.setLayoutParams(newLayoutParams);
            if (v instanceof TextView) {
                TextView tv = (TextView)v;
                // getTextSize returns pixels, so the doubled size is set back in pixels.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * 2.0f);
            }
            // Nested relative layouts are scaled the same way, recursively.
            if (v instanceof RelativeLayout) {
                RelativeLayout rlChild = (RelativeLayout)v;
                scaleChildViews(rlChild);
            }
        }
    }
}
