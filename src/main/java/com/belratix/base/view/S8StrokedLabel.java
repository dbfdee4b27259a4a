package com.belratix.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text label the game means to show with an outlined font; this one draws the text plain.
 */
public class S8StrokedLabel extends TextView {
    public S8StrokedLabel(Context context) {
        super(context);
    }
    /**
     * Takes the attribute set, so the label can be inflated from an XML layout.
     */
    public S8StrokedLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
