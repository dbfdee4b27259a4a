/*
 * Static app configuration: fixed flags and a cache size, a name-to-class lookup filled by init,
 * activity-name sets, a device check and a zoom factor.
 */
package com.belratix.base;

import android.os.Build;

import com.belratix.app.model.AppConstants;
import com.belratix.base.promotion.model.PromotionAdBarItem;
import com.belratix.base.promotion.model.PromotionAdDialog;
import com.belratix.base.promotion.model.PromotionAdMenuItem;
import com.belratix.base.promotion.model.PromotionAdNewsIcon;
import com.belratix.base.util.ProductInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class RootAppConfig {

    public static final boolean ENABLE_NEW_MARKET = false;

    public static final boolean IAP_DEBUGGING = false;

    public static final int LRU_CACHE_SIZE = 1000 * 1000;

    /**
     * Empty until init runs; init uses put, so calling it again just overwrites the same seven
     * entries.
     */
    public static final HashMap<String, Class<?>> nameClassMap = new HashMap<String, Class<?>>();

    public static boolean RESOURCE_HELPER_LOGGING = false;

    /**
     * Both sets start empty and nothing in this class adds to them.
     */
    public static final Set<String> activitiesThatGrabDialogs = new HashSet<String>();
    public static final Set<String> activitiesThatClearDrawables = new HashSet<String>();

    public static void init() {
        nameClassMap.put("AppConstants", AppConstants.class);
        nameClassMap.put("MandatoryNotice", MandatoryNotice.class);
        nameClassMap.put("ProductInfo", ProductInfo.class);
        nameClassMap.put("PromotionAdBarItem", PromotionAdBarItem.class);
        nameClassMap.put("PromotionAdDialog", PromotionAdDialog.class);
        nameClassMap.put("PromotionAdMenuItem", PromotionAdMenuItem.class);
        nameClassMap.put("PromotionAdNewsIcon", PromotionAdNewsIcon.class);    
    }

    public static boolean isKindleHD()
    {
    	// True only when both Build.PRODUCT and Build.MODEL match the fixed strings; calling
    	// equals on the literal avoids a null pointer when a field is null.
    	return "Kindle Fire".equals(Build.PRODUCT) && "KFTT".equals(Build.MODEL);
    }    

    public static final float zoomModifier = 1.2f;
}
