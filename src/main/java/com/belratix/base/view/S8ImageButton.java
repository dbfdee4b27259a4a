/*
 * An ImageButton that can show an image from a URL through a ButtonHolder, which is created on
 * first use and then reused. setImageUrl stores the URL in the holder and passes the holder to
 * ImageUtil.placeImageInHolder. Setting a drawable directly resets the holder's loaded URL to
 * empty. The private-drawable flag is kept on the button and copied into the holder, so it works
 * whether it is set before or after the holder exists. Background and image resources go through
 * S8Bitmap.
 */
package com.belratix.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageButton;

import com.belratix.base.util.S8Bitmap;

import java.io.File;
import java.io.FileInputStream;

public class S8ImageButton extends ImageButton {
    /**
     * Bit values for button states: Normal is zero, Highlighted, Disabled and Selected are single
     * bits, and the Application and Reserved masks cover bits 16–23 and 24–31.
     */
    public static final int UIControlStateApplication = 0xFF0000;
    public static final int UIControlStateDisabled = 2;
    public static final int UIControlStateHighlighted = 1;
    public static final int UIControlStateNormal = 0;
    public static final int UIControlStateReserved = 0xFF000000;
    public static final int UIControlStateSelected = 4;
    private boolean usePrivateDrawable;
    protected ButtonHolder holder = null;
    private boolean editImageLoaded = false;
    /**
     * Later calls return the same holder, so URL state set through it persists on the button.
     */
    public ButtonHolder getHolder() {
        if (holder == null) {
            holder = new ButtonHolder(this);
            // Copies a flag that may have been set before the holder existed.
            holder.setUsePrivateDrawable(usePrivateDrawable);
        }
        return holder;
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The flag makes the edit-mode image load at most once, even if inflation finishes again.
        if (isInEditMode() && !editImageLoaded) {
            editImageLoaded = true;
            Object tag = getTag();
            if (tag != null) {
                File file = new File(tag.toString());
                if (file.exists() && file.canRead()) {
                    try {
                        FileInputStream fis = new FileInputStream(file);
                        Bitmap bitmap = BitmapFactory.decodeStream(fis);
                        // Marks the bitmap as 160 dpi so it is scaled to the screen density like
                        // an mdpi asset.
                        bitmap.setDensity(DisplayMetrics.DENSITY_MEDIUM);
                        setImageDrawable(new BitmapDrawable(bitmap));
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
    public S8ImageButton(final Context context) {
        super(context);
    }
    public S8ImageButton(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void setBackgroundResource(int resid) {
        S8Bitmap.setBackgroundResource(this, resid);
    }
    @Override
    public void setImageDrawable(Drawable drawable) {
        // Clears the holder's loaded URL, because the image shown no longer comes from a URL.
        getHolder().setLoadedImageFullUrl("");
        super.setImageDrawable(drawable);
    }
    @Override
    public void setImageResource(int resid) {
        S8Bitmap.setImageResource(this, resid);
    }
    public void setImageUrl(final String url) {
        ButtonHolder holder = getHolder();
        holder.setFullUrl(url);
        ImageUtil.placeImageInHolder(holder);
    } 
    public final void setUsePrivateDrawable(boolean usePrivateDrawable) {
        this.usePrivateDrawable = usePrivateDrawable;
        if (holder != null) {
            // Pushes the new value into an existing holder; otherwise getHolder copies it on
            // creation.
            holder.setUsePrivateDrawable(usePrivateDrawable);
        }
    }
    /**
     * The image holder of a button.
     */
    public static class ButtonHolder extends ViewHolder {
        public ButtonHolder(ImageButton button) {
            super(button);
        }
    }
}
