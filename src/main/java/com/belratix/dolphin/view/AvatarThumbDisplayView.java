/*
 * Half-scale version of the avatar display that inflates its own thumbnail layout. The static
 * check for showing thumbnails returns the root app's FASHION_STORY flag.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belratix.base.RootAppBase;
import com.belratix.base.util.ResourceHelper;

public class AvatarThumbDisplayView extends AvatarDisplayView {
    public AvatarThumbDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both constructors set the half scale, so the view gets it however it is created.
        xibScale = 0.5f;
    }

    public AvatarThumbDisplayView(Context context) {
        super(context);

        xibScale = 0.5f;
    }

    public int getLayout() {
        return ResourceHelper.getLayout("avatar_thumb_display_view");
    }

    public static boolean shouldShowAvatarThumbnail() {
        return RootAppBase.FASHION_STORY();
    }
}
