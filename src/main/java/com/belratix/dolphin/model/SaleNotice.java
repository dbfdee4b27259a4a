/*
 * A notice that is not shown while the store manager cannot take a transaction, and otherwise uses
 * the base notice's readiness check.
 */
package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;
import com.belratix.base.util.StoreManager;

public class SaleNotice extends DisplayNotice
{
    public String displayPts;
    public int discount;
    public int expiredTime;
    public int dialogStyle;

    @Override
    public boolean readyToShow()
    {
        if (!StoreManager.instance().readyForTransaction())
        {
            return false;
        }
        return super.readyToShow();
    }

}
