/*
 * Draws a row of white dots, one per page, centred in the view, with the current page's dot opaque
 * and the others translucent. The setters store the page count or current page and call invalidate
 * to redraw. onMeasure asks for the width of all dots at their default spacing and a height of 8
 * dp. If the view is narrower, onDraw shrinks the spacing, but not below one radius. In edit mode
 * it shows only a grey background.
 */
package com.belratix.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class S8PageControl extends View {
    /**
     * Sizes are in dp and are multiplied by the display density before use.
     */
    protected static final float CIRCLE_RADIUS = 3.5f;
    protected static final float CIRCLE_SPACING = 15;
    protected int numberOfPages = 0;
    /**
     * -1 matches no loop index, so no dot is highlighted until a page is set.
     */
    protected int currentPage = -1;
    public S8PageControl(final Context context) {
        super(context);
        if (isInEditMode()) {
            setBackgroundColor(0xFF404040);
        }
    }
    public S8PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            setBackgroundColor(0xFF404040);
        }
    }
    public int getCurrentPage() {
        return currentPage;
    }
    public int getNumberOfPages() {
        return numberOfPages;
    }
    @Override
    protected void onDraw(final Canvas canvas) {
        if (!isInEditMode()) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(0);
            canvas.drawPaint(paint);
            float scale = getResources().getDisplayMetrics().density;
            float radius = CIRCLE_RADIUS * scale;
            float spacing = CIRCLE_SPACING * scale;
            // Total row width. For example, at density 2 the radius is 7 and the spacing 30, so 5
            // pages give 5·14 + 4·30 = 190 px.
            float circlesWidth = ((numberOfPages * radius * 2) + ((numberOfPages - 1) * spacing));
            // Needs at least two pages, because it divides by the number of gaps. With 5 pages and
            // a width of 150, spacing becomes (150−70)/4 = 20 and the row fills the width exactly.
            if (circlesWidth > getMeasuredWidth() && numberOfPages >= 2) {
                circlesWidth = getMeasuredWidth() - numberOfPages * 2 * radius;
                spacing = circlesWidth / (numberOfPages - 1);
                // With a radius-sized spacing the row can still be wider than the view.
                if (spacing < radius) {
                    spacing = radius;
                }
                circlesWidth = ((numberOfPages * radius * 2) + ((numberOfPages - 1) * spacing));
            }
            // pos is the centre of the first dot. For a width of 300 and a row of 190, it is 7 +
            // 55 = 62.
            float pos = radius + ((getMeasuredWidth() - circlesWidth) / 2);
            float y = getMeasuredHeight() / 2.0f;
            // TODO: remove hard coded color
            paint.setColor(0xFFFFFFFF);
            for (int i = 0; i < numberOfPages; i++) {
                if (i == currentPage) {
                    paint.setAlpha(255);
                } else {
                    paint.setAlpha(120);
                }
                canvas.drawCircle(pos, y, radius, paint);
                // Moves on by one diameter plus one gap to the next dot's centre.
                pos += radius * 2;
                pos += spacing;
            }
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measHeight = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Starting from the previous measured size means the view never asks to be smaller than it
        // was.
        int desiredWidth = this.getMeasuredWidth();
        int desiredHeight = this.getMeasuredHeight();
        float scale = getResources().getDisplayMetrics().density;
        // Determine the width
        if (numberOfPages <= 0) {
            desiredWidth = 0;
        } else {
            // For example, 5 pages at density 2 give (35 + 60)·2 = 190 px. The int cast truncates.
            desiredWidth = (int)((numberOfPages * CIRCLE_RADIUS * 2 + (numberOfPages-1) * CIRCLE_SPACING) * scale);
        }
        if (desiredWidth < this.getMeasuredWidth())
            desiredWidth = this.getMeasuredWidth();
        // Determine the height
        desiredHeight = (int)(8 * scale);
        // 8 dp, which is 16 px at density 2.
        if (desiredHeight < this.getMeasuredHeight())
            desiredHeight = this.getMeasuredHeight();
        // Calculate final value
        widthMeasureSpec = desiredWidth;
        heightMeasureSpec = desiredHeight;
        // AT_MOST caps the size at the parent's limit, EXACTLY takes the limit as given, and
        // UNSPECIFIED keeps the desired size.
        if (widthMode == MeasureSpec.AT_MOST) {
            widthMeasureSpec = (desiredWidth <= measWidth) ? desiredWidth : measWidth;
        } else if (widthMode == MeasureSpec.EXACTLY) {
            widthMeasureSpec = measWidth;
        }
        
        if (heightMode == MeasureSpec.AT_MOST) {
            heightMeasureSpec = (desiredHeight <= measHeight) ? desiredHeight : measHeight;
        } else if (heightMode == MeasureSpec.EXACTLY) {
            heightMeasureSpec = measHeight;
        }

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);        
    }    
    public void setCurrentPage(int newPage) {
        currentPage = newPage;
        invalidate();
    }
    /**
     * Only calls invalidate, so onDraw fits the new count into the current measured width.
     */
    public void setNumberOfPages(int newNum) {
        numberOfPages = newNum;
        invalidate();
    }
}
