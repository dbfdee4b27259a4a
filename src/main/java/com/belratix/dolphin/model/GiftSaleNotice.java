/*
 * Display notice for a gift sale item, held back until the store reports it is ready for
 * transactions, then following the base notice's rules.
 */
package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;
import com.belratix.base.util.StoreManager;

public class GiftSaleNotice extends DisplayNotice {
    public int itemId;
    public String notice;
    public int expiredTime;
    public String displayPts;

    @Override
    public boolean readyToShow() {
        if(!StoreManager.instance().readyForTransaction()) {
            return false;
        }
        return super.readyToShow();
    }
}
